/*
 * Draws an image clipped to a rounded rectangle whose four corner radii come from XML attributes
 * or setRadius. onLayout caches the size, and onDraw builds the clip path from it before the
 * normal image drawing.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import org.telegram.messenger.R;

public class RoundImageView extends AppCompatImageView{
    /**
     * The uniform radius, used only in onDraw's size check. The four-value setRadius leaves it
     * unchanged.
     */
    float radius;
    float radiusTopLeft;
    float radiusTopRight;
    float radiusBottomLeft;
    float radiusBottomRight;
    float width;
    float height;

    public RoundImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Path clipping is not hardware-accelerated below API 18, so software rendering is used
        // there.
        if(Build.VERSION.SDK_INT<18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        //读取配置
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // A non-zero value at styleable index 4 sets all four corners; otherwise indices 2, 3, 0
        // and 1 give top-left, top-right, bottom-left and bottom-right.
        radius= ta.getDimension(4,0);
        if(radius!=0){
            setRadius(radius);
        }else {
            radiusTopLeft= ta.getDimension(2,0);
            radiusTopRight= ta.getDimension(3,0);
            radiusBottomLeft= ta.getDimension(0,0);
            radiusBottomRight= ta.getDimension(1,0);
        }

    }

    public void setRadius(float radius){
        this.radius=radius;
        this.radiusTopLeft = radius;
        this.radiusTopRight = radius;
        this.radiusBottomLeft = radius;
        this.radiusBottomRight = radius;
    }
    public void setRadius(float radiusTopLeft,float radiusTopRight,float radiusBottomLeft,float radiusBottomRight){
        this.radiusTopLeft = radiusTopLeft;
        this.radiusTopRight = radiusTopRight;
        this.radiusBottomLeft = radiusBottomLeft;
        this.radiusBottomRight = radiusBottomRight;
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached as floats so onDraw can build the path without querying the size again.
        width=getWidth();
        height=getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clips only when the view is larger than the radius. Each corner of the path uses its own
        // per-corner radius, so values set by either setRadius shape the drawn outline.
        if(width>=radius && height>radius){
            // With width 100, height 50 and all radii 8, the path runs from (8,0) to (92,0) and
            // curves through control point (100,0) to (100,8), and so on around. Each corner is a
            // quadratic curve, not a circular arc.
            Path path = new Path();
            path.moveTo(radiusTopLeft, 0);
            path.lineTo(width - radiusTopRight, 0);
            path.quadTo(width, 0, width, radiusTopRight);
            path.lineTo(width , height - radiusBottomRight);
            path.quadTo(width, height, width - radiusBottomRight, height);
            path.lineTo(radiusBottomLeft, height);
            path.quadTo(0, height, 0, height - radiusBottomLeft);
            path.lineTo(0, radiusTopLeft);
            path.quadTo(0, 0, radiusTopLeft, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
