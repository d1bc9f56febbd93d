/*
 * Lets the user pick the chat font size on a stepped seek bar and previews it on three sample
 * message texts. initView reads the saved size from the global settings and turns it into a bar
 * position. The listener turns each new position back into a size, saves it, sets
 * SharedConfig.fontSize and resizes the samples.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SharedConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.PointSeekBar;

public class TextSizeActivity extends BaseFragment {

    private TextView mTvRightMsg;
    private TextView mTvLeftMsg1;
    private TextView mTvLeftMsg2;
    private PointSeekBar mSeekBar;


    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("FontSize", R.string.FontSize));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_text_size, null);

        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);

        return fragmentView;
    }

    private void initView(View view) {
        mTvRightMsg = view.findViewById(R.id.tv_right_msg);
        mTvRightMsg.setText(LocaleController.getString("TextSizeTextOne", R.string.TextSizeTextOne));
        mTvLeftMsg1 = view.findViewById(R.id.tv_left_msg1);
        mTvLeftMsg1.setText(LocaleController.getString("TextSizeTextTwo", R.string.TextSizeTextTwo));
        mTvLeftMsg2 = view.findViewById(R.id.tv_left_msg2);
        mTvLeftMsg2.setText(LocaleController.getString("TextSizeTextThree", R.string.TextSizeTextThree));
        mSeekBar = view.findViewById(R.id.seekBar);

        // Defaults to 15 when nothing is saved; the listener below writes the same key.
        int fons_size = MessagesController.getGlobalMainSettings().getInt("fons_size", 15);
        // Sizes step by 3 from 12, so 15 maps to position 1 and 18 to position 2; integer division
        // rounds an off-step value such as 16 down to position 1.
        mSeekBar.setProgress((fons_size - 12) / 3);
        // TextView.setTextSize with a single argument takes the value in sp.
        mTvRightMsg.setTextSize(fons_size);
        mTvLeftMsg1.setTextSize(fons_size);
        mTvLeftMsg2.setTextSize(fons_size);


        mSeekBar.setOnSeekBarChangedListener(new PointSeekBar.OnPointSeekBarChangedListener() {
            @Override
            public void onProgressChanged(PointSeekBar pointSeekBar, int progress) {
                SharedPreferences mPreferences = MessagesController.getGlobalMainSettings();
                SharedPreferences.Editor editor = mPreferences.edit();
                // Inverse of the mapping above: position 0 gives 12 and position 2 gives 18.
                // SharedConfig is updated together with the stored value so the new size takes
                // effect without rereading settings.
                editor.putInt("fons_size", 12 + progress * 3);
                SharedConfig.fontSize = 12 + progress * 3;
                // commit writes synchronously, so the new size is stored before the samples are
                // resized.
                editor.commit();

                mTvRightMsg.setTextSize(SharedConfig.fontSize);
                mTvLeftMsg1.setTextSize(SharedConfig.fontSize);
                mTvLeftMsg2.setTextSize(SharedConfig.fontSize);
            }
        });
    }
}
