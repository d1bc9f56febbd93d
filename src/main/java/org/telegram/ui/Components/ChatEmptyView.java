/*
 * A rounded grey placeholder card that stacks an icon above a centred, localized no-messages
 * caption. setText replaces the caption.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;

public class ChatEmptyView extends LinearLayout {
    private final TextView mTvMsg;

    public ChatEmptyView(Context context) {
        super(context);

        setBackgroundResource(R.drawable.shape_gray_ededed_radius4);
        // Padding in dp: 45 on each side, 31 above the icon and 25 below the caption.
        setPadding(AndroidUtilities.dp(45), AndroidUtilities.dp(31), AndroidUtilities.dp(45), AndroidUtilities.dp(25));
        setOrientation(VERTICAL);

        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.chat_no_message);
        // The icon and the caption are both centred horizontally in the vertical stack.
        addView(view, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        mTvMsg = new TextView(context);
        mTvMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTvMsg.setGravity(Gravity.CENTER);
        mTvMsg.setTextColor(Color.parseColor("#999999"));
        mTvMsg.setText(LocaleController.getString("NoMessages", R.string.NoMessages));
        // A 12dp top margin separates the caption from the icon.
        addView(mTvMsg, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 12, 0, 0));
    }

    public void setText(String msg) {
        if (mTvMsg != null) {
            mTvMsg.setText(msg);
        }
    }
}
