package org.telegram.ui.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * A settings row: a title on the left (with an optional line under it), and on the right a text,
 * a switch (civShowSwitch) or an arrow (civShowArrow, the default); or one centred text (a button
 * row). The switch follows the row's own click handler, which sets it.
 */
public class CommonItemView extends FrameLayout {

    private final TextView tvLeft;
    private final TextView tvSubContent;
    private final TextView tvRight;
    private final TextView tvCenter;
    private final Switch mySwitch;
    private final ImageView ivArrow;

    public CommonItemView(Context context) {
        this(context, null);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        }
        setMinimumHeight(AndroidUtilities.dp(52));
        LinearLayout left = new LinearLayout(context);
        left.setOrientation(LinearLayout.VERTICAL);
        addView(left, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 12, 120, 12));
        tvLeft = new TextView(context);
        tvLeft.setTextSize(16);
        tvLeft.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        left.addView(tvLeft);
        tvSubContent = new TextView(context);
        tvSubContent.setTextSize(13);
        tvSubContent.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        tvSubContent.setVisibility(GONE);
        left.addView(tvSubContent);

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        addView(right, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 12, 0));
        tvRight = new TextView(context);
        tvRight.setTextSize(14);
        tvRight.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        tvRight.setSingleLine(true);
        tvRight.setEllipsize(TextUtils.TruncateAt.END);
        tvRight.setMaxWidth(AndroidUtilities.dp(180));
        right.addView(tvRight);
        mySwitch = new Switch(context);
        mySwitch.setClickable(false);
        mySwitch.setFocusable(false);
        right.addView(mySwitch);
        ivArrow = new ImageView(context);
        ivArrow.setImageResource(R.drawable.ic_item_arrow);
        right.addView(ivArrow);

        tvCenter = new TextView(context);
        tvCenter.setTextSize(16);
        tvCenter.setGravity(Gravity.CENTER);
        tvCenter.setVisibility(GONE);
        addView(tvCenter, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 0, 16, 0));

        boolean showSwitch = false;
        boolean showArrow = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
            tvLeft.setText(a.getString(R.styleable.CommonItemView_civLeftText));
            tvRight.setText(a.getString(R.styleable.CommonItemView_civRightText));
            showSwitch = a.getBoolean(R.styleable.CommonItemView_civShowSwitch, false);
            showArrow = a.getBoolean(R.styleable.CommonItemView_civShowArrow, !showSwitch);
            a.recycle();
        }
        mySwitch.setVisibility(showSwitch ? VISIBLE : GONE);
        ivArrow.setVisibility(showArrow ? VISIBLE : GONE);
    }

    public void setLeftText(CharSequence text) {
        tvLeft.setText(text);
    }

    public void setRightText(CharSequence text) {
        tvRight.setText(text);
    }

    /** Shows text under the title. */
    public void setSubText(CharSequence text) {
        tvSubContent.setText(text);
        tvSubContent.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** Makes the row one centred text (e.g. a delete button). */
    public void setCenterText(CharSequence text) {
        tvCenter.setText(text);
        tvCenter.setVisibility(VISIBLE);
        tvLeft.setVisibility(GONE);
        mySwitch.setVisibility(GONE);
        ivArrow.setVisibility(GONE);
    }

    /** Shows the switch (in place of the arrow) in the given state. */
    public void setSwitchChecked(boolean checked) {
        mySwitch.setVisibility(VISIBLE);
        ivArrow.setVisibility(GONE);
        mySwitch.setChecked(checked);
    }

    public Switch getMySwitch() {
        return mySwitch;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public TextView getTvSubContent() {
        return tvSubContent;
    }

    public TextView getTvCenter() {
        return tvCenter;
    }
}
