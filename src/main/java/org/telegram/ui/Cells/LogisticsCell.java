/*
 * A white list row that is always 50dp tall and shows one line of black text with a thin divider
 * along its bottom edge. Callers set the text and toggle the divider.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

public class LogisticsCell extends FrameLayout {

    private TextView textView;
    private View lineView;

    public LogisticsCell(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
        textView = new TextView(context);
        textView.setTextColor(0xff000000);
        textView.setTextSize(16);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The text is inset 20dp from the left, and its vertical centring fills the 50dp height
        // that onMeasure imposes.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL, 20, 0, 0, 0));

        lineView = new View(getContext());
        lineView.setBackgroundColor(getResources().getColor(R.color.line));
        addView(lineView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 0.5f, Gravity.BOTTOM, 0, 0, 0, 0));
    }

    /**
     * The row takes the width from the parent's spec and a fixed 50dp height. The children are
     * measured directly, with the divider capped at 0.5dp high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = AndroidUtilities.dp(50);
        textView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        lineView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(0.5F), MeasureSpec.AT_MOST));
        setMeasuredDimension(w, h);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showLine(boolean isChecked) {
        // Hiding uses INVISIBLE, so the row's height stays the same whether or not the line shows.
        lineView.setVisibility(isChecked ? VISIBLE : INVISIBLE);
    }
}
