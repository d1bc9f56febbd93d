/*
 * A slider whose value is a point from 0 to MAX. pointX maps a point to an x position spread
 * across the width, leaving padding plus 16 dp at each end. onTouchEvent maps x back to the
 * nearest point and onDraw draws with the same mapping, so touch and drawing agree. setProgress
 * changes the value silently, while touch notifies the listener.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

/**
 * A slider that stops only on its points (0 to {@link #MAX}): a line with a dot for each point and
 * a round thumb on the chosen one. Tapping or dragging moves the thumb to the nearest point; the
 * listener hears each new point.
 */
public class PointSeekBar extends View {

    /**
     * This gives five points, 0 through 4.
     */
    public static final int MAX = 4;

    public interface OnPointSeekBarChangedListener {
        void onProgressChanged(PointSeekBar pointSeekBar, int progress);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both setProgress and onTouchEvent clamp this, so it stays within 0..MAX.
     */
    private int progress;
    private OnPointSeekBarChangedListener listener;

    public PointSeekBar(Context context) {
        this(context, null);
    }

    public PointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xffc8c8c8);
        linePaint.setStrokeWidth(AndroidUtilities.dp(1));
        thumbPaint.setColor(0xffffffff);
        thumbPaint.setShadowLayer(AndroidUtilities.dp(2), 0, AndroidUtilities.dp(1), 0x40000000);
    }

    public int getProgress() {
        return progress;
    }

    /** Moves the thumb without telling the listener; out of range values are clamped. */
    public void setProgress(int value) {
        progress = Math.max(0, Math.min(MAX, value));
        invalidate();
    }

    public void setOnSeekBarChangedListener(OnPointSeekBarChangedListener listener) {
        this.listener = listener;
    }

    private float pointX(int point) {
        float start = getPaddingLeft() + AndroidUtilities.dp(16);
        float end = getWidth() - getPaddingRight() - AndroidUtilities.dp(16);
        // The points are evenly spaced. For example, start 20 and end 420 place them at 20, 120,
        // 220, 320 and 420.
        return start + (end - start) * point / MAX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to 48 dp whatever the parent asks; the width follows the usual
        // rules.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // step is 0 or less when the view is narrower than its padding plus 32 dp, and then
            // every touch maps to point 0.
            float step = pointX(1) - pointX(0);
            // Rounding picks the nearest point. With step 100 and x 170 past point 0, 1.7 rounds
            // to 2.
            int point = step <= 0 ? 0 : Math.round((event.getX() - pointX(0)) / step);
            point = Math.max(0, Math.min(MAX, point));
            // The listener hears only real changes, so a drag within one point reports nothing
            // more.
            if (point != progress) {
                progress = point;
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(this, progress);
                }
            }
            if (action == MotionEvent.ACTION_DOWN) {
                // This keeps a scrolling parent from taking over the drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        // CANCEL and other actions fall back to the default View handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        canvas.drawLine(pointX(0), cy, pointX(MAX), cy, linePaint);
        for (int a = 0; a <= MAX; a++) {
            canvas.drawCircle(pointX(a), cy, AndroidUtilities.dp(3), linePaint);
        }
        // The thumb is drawn last, so it covers the point dot beneath it.
        canvas.drawCircle(pointX(progress), cy, AndroidUtilities.dp(11), thumbPaint);
    }
}
