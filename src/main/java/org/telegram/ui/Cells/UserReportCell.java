/*
 * A 36dp radio-style row with a selector-drawn checkbox, a single-line label and a top divider
 * that is hidden by default. setContent stores a code and a display type and shows only the type.
 * The checkbox is not clickable, so its checked state changes only through setChecked.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.L;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class UserReportCell extends FrameLayout {

    private SimpleTextView nameTextView;
    private CharSequence currentCode;
    private CharSequence currentType;
    private CheckBox checkBox;
    private View lineView;

    public UserReportCell(Context context) {
        super(context);
        nameTextView = new SimpleTextView(context);
        nameTextView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        nameTextView.setTextSize(16);
        nameTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // Margins mirror for RTL. In LTR the label starts 63dp from the left, clearing the
        // checkbox, and ends 28dp from the right; in RTL those sides swap to 28dp and 72dp.
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 28 : 63, 0, LocaleController.isRTL ? 72 : 28, 0));
        checkBox = new CheckBox(context);
        // Removing the button drawable lets the background selector alone draw the radio look.
        checkBox.setButtonDrawable(null);
        checkBox.setBackgroundResource(R.drawable.radiobutton_selector);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setClickable(false);
        // The 22dp box sits 16dp in from the left in LTR, or 20dp in from the right in RTL.
        addView(checkBox, LayoutHelper.createFrame(22, 22, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 16, 0, LocaleController.isRTL ? 20 : 0, 0));
        lineView = new View(getContext());
        lineView.setBackgroundColor(getResources().getColor(R.color.line));
        // The divider is inset 94dp on the start side: the left in LTR, the right in RTL.
        addView(lineView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 0.5f, Gravity.TOP, LocaleController.isRTL ? 0 : 94, 0, LocaleController.isRTL ? 94 : 0, 0));
        lineView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only type is displayed. code is kept in currentCode alongside it.
     */
    public void setContent(CharSequence code, CharSequence type) {
        currentCode = code;
        currentType = type;
        L.e("=====================" + type);
        nameTextView.setText(currentType, true);
    }

    public void setChecked(boolean value) {
        checkBox.setChecked(value);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply alpha to this view without an offscreen buffer.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's size exactly, and the height is fixed at 36dp whatever
        // the parent asks.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(36), MeasureSpec.EXACTLY));
    }

    public void showTopDividerLine(boolean value) {
        lineView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }
}
