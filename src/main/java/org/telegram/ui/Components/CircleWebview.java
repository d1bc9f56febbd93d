/*
 * A WebView whose drawing is clipped to a rectangle with 4dp rounded corners. onMeasure records
 * the measured size. onDraw builds the clip from that size, offset by the current scroll position.
 * A scrolled view's canvas is in content coordinates, so without that offset the rounded window
 * would move away with the scrolled content.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.telegram.messenger.AndroidUtilities;

public class CircleWebview extends WebView {

    private float top_left = 0;
    private float top_right = 0;
    private float bottom_left = 0;
    private float bottom_right = 0;
    private Paint paint1;
    private Paint paint2;
    private int circle = AndroidUtilities.dp(4);
    /**
     * Eight values, an x and a y radius for each of the four corners, all set to 4dp.
     */
    private float[] radiusArray = {
            circle, circle, circle, circle, circle, circle, circle, circle
    };
    private int vHeight;
    private int vWidth;
    private int x;
    private int y;

    /**
     * Only the AttributeSet constructors exist, so this view is built from a layout or with
     * explicit attrs.
     */
    public CircleWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context mContext, AttributeSet attrs) {
        paint1 = new Paint();
        paint1.setColor(0xffffffff);
        paint1.setAntiAlias(true); // 抗锯齿
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)); // xfermode

        paint2 = new Paint();
        paint2.setXfermode(null); // xfermode
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        vWidth = this.getMeasuredWidth();
        // Cached for onDraw, which runs after measurement.
        vHeight = this.getMeasuredHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        x = this.getScrollX();
        y = this.getScrollY();

        // clip the visible area to a rounded rectangle that follows the scroll position
        Path path = new Path();
        RectF rectf = new RectF(x, y, x + vWidth, y + vHeight);
        path.addRoundRect(rectf, radiusArray, Path.Direction.CW);
        canvas.clipPath(path);
        // The clip must be applied before super.onDraw so the page content is drawn inside the
        // rounded shape.
        super.onDraw(canvas);
    }
}
