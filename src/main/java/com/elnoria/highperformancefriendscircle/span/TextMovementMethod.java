/*
 * Lets the clickable spans of a text take taps while leaving other touches to the TextView. A down
 * on a span marks it with a grey background until the finger lifts, and a click fires only if the
 * finger lifts on that same span.
 */
package com.elnoria.highperformancefriendscircle.span;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets the clickable spans of a text (names in moments) take taps, marking the pressed span
 * meanwhile; a touch elsewhere is left to the view, so its own click listener still works.
 */
public class TextMovementMethod extends BaseMovementMethod {

    /**
     * A single instance, so only one span is marked at a time.
     */
    private final BackgroundColorSpan pressedSpan = new BackgroundColorSpan(0xFFCCCCCC);
    /**
     * The span pressed at ACTION_DOWN; null when the down was not on a span.
     */
    private ClickableSpan pressed;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = spanAt(widget, buffer, event);
            if (pressed != null) {
                buffer.setSpan(pressedSpan, buffer.getSpanStart(pressed), buffer.getSpanEnd(pressed), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            }
            // Not consuming the down hands the whole gesture to the view, so its own click
            // listener still works.
            return false;
        }
        if (pressed == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            buffer.removeSpan(pressedSpan);
            ClickableSpan span = pressed;
            pressed = null;
            // Lifting on another span or on plain text cancels the click.
            if (action == MotionEvent.ACTION_UP && span == spanAt(widget, buffer, event)) {
                span.onClick(widget);
            }
        }
        return true;
    }

    private static ClickableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // A touch past the end of a line counts as no span, since getOffsetForHorizontal would
        // return the line's last character.
        if (x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
