/*
 * A frameless loading dialog showing a label and three dots whose drawables rotate on a timer. The
 * Runnable built in initView is posted in onStart and reposts itself every 500 ms until onStop
 * removes it. setContent updates the label at once if the view exists; otherwise the stored text
 * is applied in initView. The window dimming is switched off.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.List;

public class LoadingDialog extends Dialog {

    private TextView txt_content;
    /**
     * A Handler made with no arguments binds to the looper of the constructing thread, so the
     * dialog must be built on a thread with a looper.
     */
    private Handler mHandle = new Handler();
    private Runnable mDotRunnable;
    private Context mContext;
    private int[] drawables = {R.drawable.shape_pay_loading_point_one, R.drawable.shape_pay_loading_point_two,
            R.drawable.shape_pay_loading_point_three};
    private List<View> mViews = new ArrayList<>();
    /**
     * Picks the dot arrangement by count % 3: 1 gives drawables 2,0,1; 2 gives 2,1,0; 0 gives
     * 0,1,2. It starts at 1 and is not reset in onStop, so a reshown dialog resumes the cycle.
     */
    private int count = 1;
    /**
     * Default label, shown unless setContent is called before onCreate.
     */
    private String content = "闪聊支付";

    public LoadingDialog(Context context) {
        super(context, R.style.common_dialog_no_frame);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_pay_loading);

        // Clears the dim flag so the screen behind stays undarkened.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        initView();
    }

    private void initView() {
        txt_content = findViewById(R.id.tv_name);
        txt_content.setText(content);

        final View pointOne = findViewById(R.id.pointOne);
        final View pointTwo = findViewById(R.id.pointTwo);
        final View pointThree = findViewById(R.id.pointThree);

        mViews.add(pointOne);
        mViews.add(pointTwo);
        mViews.add(pointThree);
        // rotates the three dot drawables every 500 ms
        mDotRunnable = new Runnable() {
            @Override
            public void run() {
                if (count % 3 == 0) {
                    pointOne.setBackground(mContext.getResources().getDrawable(drawables[0]));
                    pointTwo.setBackground(mContext.getResources().getDrawable(drawables[1]));
                    pointThree.setBackground(mContext.getResources().getDrawable(drawables[2]));
                } else if (count % 3 == 1) {
                    pointOne.setBackground(mContext.getResources().getDrawable(drawables[2]));
                    pointTwo.setBackground(mContext.getResources().getDrawable(drawables[0]));
                    pointThree.setBackground(mContext.getResources().getDrawable(drawables[1]));
                } else {
                    pointOne.setBackground(mContext.getResources().getDrawable(drawables[2]));
                    pointTwo.setBackground(mContext.getResources().getDrawable(drawables[1]));
                    pointThree.setBackground(mContext.getResources().getDrawable(drawables[0]));
                }
                count++;
                // Reposts itself while the dialog is shown; onStop removes it from the handler.
                mHandle.postDelayed(this, 500);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart follows onCreate, so mDotRunnable already exists; post runs the first frame
        // without delay.
        mHandle.post(mDotRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending callback breaks the self-repost chain, which would otherwise keep
        // running after the dialog is hidden.
        mHandle.removeCallbacks(mDotRunnable);
    }

    public void setContent(String content) {
        if (txt_content != null) {
            txt_content.setText(content);
        }
        // Kept so a later onCreate shows this text instead of the default.
        this.content = content;
    }

}
