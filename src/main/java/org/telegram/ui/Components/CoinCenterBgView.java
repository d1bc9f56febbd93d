/*
 * Fills its bounds with a vertical yellow gradient whose bottom edge bows downward in a curve.
 * onSizeChanged rebuilds both the gradient and the shape for the new size. draw paints the shape
 * after the normal view drawing. Until the first size change path is null, so nothing extra is
 * drawn.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

public class CoinCenterBgView extends View {

    private Paint mPaint = new Paint();
    private Path path;

    public CoinCenterBgView(Context context) {
        super(context);
    }

    public CoinCenterBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CoinCenterBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initPaint();
    }

    private void initPaint() {
        mPaint.setAntiAlias(true);

        // The gradient runs from top to bottom over the full height and is clamped beyond it.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, getHeight(), Color.parseColor("#FCDF00"), Color.parseColor("#F8BB00"), Shader.TileMode.CLAMP);
        mPaint.setShader(linearGradient);


        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), getHeight() - AndroidUtilities.dp(24));
        // A quadratic curve from the right side, 24dp above the bottom, to the left side at the
        // same height. Its control point is centred 24dp below the bottom. The curve's midpoint is
        // halfway between chord and control: for height h that is ((h-24dp)+(h+24dp))/2 = h, so
        // the curve just touches the bottom edge.
        path.quadTo((getWidth() * 1f / 2), getHeight() + AndroidUtilities.dp(24), 0, getHeight() - AndroidUtilities.dp(24));
        path.lineTo(0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw runs first, so the shape is painted over any background set on the view.
        super.draw(canvas);
        if (path != null) {
            canvas.drawPath(path, mPaint);
        }
    }
}
