/*
 * Lays out a fixed 56dp white row with a 40dp icon on the left, a single line of text and an
 * optional red pill holding a number on the right. Each setter decides again which of the icon and
 * badge are visible, so a reused cell drops what an earlier call showed. onDraw adds a one-pixel
 * bottom line only after showLine turned it on; its start depends on lineType.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * An entry row: icon, text and an optional red number badge, with a bottom line.
 */
public class TextCell extends FrameLayout {

    private final ImageView imageView;
    private final TextView textView;
    private final TextView numTextView;
    private final Paint linePaint = new Paint();
    /**
     * Read by onDraw; changed only through showLine, which also triggers the redraw.
     */
    private boolean needLine;
    private int lineType;

    public TextCell(Context context) {
        super(context);
        // A FrameLayout normally skips its own onDraw, which would leave the bottom line undrawn.
        setWillNotDraw(false);
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        linePaint.setColor(0xffe5e5e5);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
        textView = new TextView(context);
        textView.setTextSize(16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setSingleLine(true);
        // The text starts 69dp in, past the icon; its 60dp right margin keeps it clear of the
        // badge.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 69, 0, 60, 0));
        numTextView = new TextView(context);
        numTextView.setTextSize(12);
        numTextView.setTextColor(0xffffffff);
        numTextView.setGravity(Gravity.CENTER);
        // With a 20dp height, the 20dp minimum width and 10dp corner radius make one digit a
        // circle; longer numbers stretch it into a pill.
        numTextView.setMinWidth(AndroidUtilities.dp(20));
        numTextView.setPadding(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(5), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xfff33925);
        badge.setCornerRadius(AndroidUtilities.dp(10));
        numTextView.setBackground(badge);
        numTextView.setVisibility(GONE);
        addView(numTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 20, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    public void setText(String text) {
        textView.setText(text);
        // Text only: the icon and the badge are both hidden, whatever an earlier call showed.
        imageView.setVisibility(GONE);
        numTextView.setVisibility(GONE);
    }

    public void setTextAndIcon(String text, int resId) {
        textView.setText(text);
        imageView.setImageResource(resId);
        imageView.setVisibility(VISIBLE);
        numTextView.setVisibility(GONE);
    }

    /** As setTextAndIcon, with num in a badge at the end. */
    public void setTextAndNumAndIcon(String text, String num, int resId) {
        // setTextAndIcon hides the badge first, so it must run before the badge is shown again
        // below.
        setTextAndIcon(text, resId);
        numTextView.setText(num);
        numTextView.setVisibility(VISIBLE);
    }

    public void showLine(boolean show) {
        showLine(show, 0);
    }

    /** type 1 draws the line across the whole width (the last row of a block), else after the icon. */
    public void showLine(boolean show, int type) {
        needLine = show;
        lineType = type;
        // Redraws so that onDraw picks up the new flag and type.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 56dp, which places the line at 55 px from the top for
        // any content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needLine) {
            // The line is drawn on the last pixel row. It starts at 0 for type 1, otherwise at
            // 69dp, where the text begins.
            canvas.drawLine(lineType == 1 ? 0 : AndroidUtilities.dp(69), getHeight() - 1, getWidth(), getHeight() - 1, linePaint);
        }
    }
}
