/*
 * A frameless, non-cancelable loading dialog that animates three dots by rotating three background
 * drawables among them. onCreate builds the views and the looping runnable. onStart starts the
 * loop and onStop stops it, so the animation only runs while the dialog is showing. The dots cycle
 * through three arrangements chosen by a counter that keeps counting across show and hide.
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


public class PostLoadingDialog extends Dialog {

    private Handler mHandle = new Handler();
    private Runnable mLoopRunnable;
    /**
     * The three dot backgrounds. Each frame assigns every dot a different entry, so all three
     * drawables are always on screen.
     */
    private int[] drawables = {R.drawable.shape_pay_loading_point_one,R.drawable.shape_pay_loading_point_two,R.drawable.shape_pay_loading_point_three};

    private Context mContext;

    private List<View> mViews = new ArrayList<>();

    /**
     * Starts at 1, so the first frame is the count % 3 == 1 arrangement. It is never reset, so
     * reopening the dialog continues from the last frame instead of restarting.
     */
    private int count = 1;

    public PostLoadingDialog(Context context) {
        super(context, R.style.common_dialog_no_frame);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_post_loading);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Removing the dim flag keeps the screen behind the loader at full brightness.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mLoopRunnable is created in initView, called from onCreate, which Dialog runs before
        // onStart. It is therefore never null here.
        mHandle.post(mLoopRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandle.removeCallbacks(mLoopRunnable);
    }

    private void initView() {
        TextView tv = (TextView) findViewById(R.id.tv_name);

        View pointOne = findViewById(R.id.pointOne);
        View pointTwo = findViewById(R.id.pointTwo);
        View pointThree = findViewById(R.id.pointThree);

        mViews.add(pointOne);
        mViews.add(pointTwo);
        mViews.add(pointThree);

        // The runnable reposts itself every 500ms while the dialog is shown. It is posted in
        // onStart and removed in onStop.
        mLoopRunnable = new Runnable() {
            @Override
            public void run() {
                // Frames rotate with count. At 1, dots get drawables 2,0,1. At 2, they get 2,1,0.
                // At 3, they get 0,1,2. At 4, the cycle repeats from 2,0,1.
                if (count % 3 == 0){
                    pointOne.setBackground(mContext.getResources().getDrawable(drawables [0]));
                    pointTwo.setBackground(mContext.getResources().getDrawable(drawables [1]));
                    pointThree.setBackground(mContext.getResources().getDrawable(drawables [2]));

                }else if (count % 3 ==1){
                    pointOne.setBackground(mContext.getResources().getDrawable(drawables [2]));
                    pointTwo.setBackground(mContext.getResources().getDrawable(drawables [0]));
                    pointThree.setBackground(mContext.getResources().getDrawable(drawables [1]));
                }else {
                    pointOne.setBackground(mContext.getResources().getDrawable(drawables [2]));
                    pointTwo.setBackground(mContext.getResources().getDrawable(drawables [1]));
                    pointThree.setBackground(mContext.getResources().getDrawable(drawables [0]));
                }
                // The counter must advance before the repost, so the next run picks the next
                // arrangement.
                count+=1;

                mHandle.postDelayed(this,500);
            }
        };
    }
}
