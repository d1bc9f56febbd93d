/*
 * Paints a light grey background and then a faint watermark of two alternating text strings, tiled
 * in a grid and rotated thirty degrees counter-clockwise about the view centre. Every constructor
 * calls init() so that the single shared anti-aliased Paint exists before onDraw uses it for all
 * of the text.
 */
package org.telegram.ui.Components.Paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

public class BackgroundView extends View {
    private Paint mPaint;
    public String content="User："+"王小明";
    public int color;
    private StaticLayout textLayout;
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPaint.setTextSize(AndroidUtilities.dp(12));
        // The low alpha byte in this ARGB colour makes the text nearly transparent, so it reads as
        // a watermark over the background.
        mPaint.setColor(Color.parseColor("#10000000"));

    }


   public BackgroundView(Context context) {
        super(context);
        init();
    }

    public BackgroundView(Context context, AttributeSet attributes) {
        super(context, attributes);
        init();
    }

    public BackgroundView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.parseColor("#eeeeee"));

        // The rotation applies to everything drawn after it, so the whole text grid is tilted
        // rather than each string separately.
        canvas.rotate(-30,getWidth() / 2f,getHeight()/2f);

        // The grid is 10 columns by 10 rows, with x = (i-5)*width/3; on odd rows it is shifted
        // half a column right. For example, with width 300 and height 1000, column 0 sits at
        // x=-500 on even rows and x=-450 on odd rows, and row 3 sits at y=340.
        for(int i=0;i<10;i++) {
            for(int j=0;j<10;j++){
                if(j%2==0) {
                     content="LongChat";
                    canvas.drawText(content,(i-5) * getWidth() / 3f,getHeight()*j / 10f + 40,mPaint);
                }else {
                     content="测试4355";
                    canvas.drawText(content,getWidth() * (i+0.5f-5) / 3,getHeight()*j / 10f + 40,mPaint);
                }

            }

        }
        super.onDraw(canvas);
    }
}
