package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An image view whose corners can be rounded; avatars and photos are shown in it.
 */
public class BackupImageView extends ImageView {

    private int roundRadius;

    public BackupImageView(Context context) {
        this(context, null);
    }

    public BackupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), roundRadius);
            }
        });
    }

    public void setRoundRadius(int value) {
        roundRadius = value;
        setClipToOutline(value > 0);
        invalidateOutline();
    }

    public int getRoundRadius() {
        return roundRadius;
    }
}
