package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.telegram.messenger.ImageReceiver;
import org.telegram.tgnet.TLObject;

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
                // Reads roundRadius each time, so a new radius needs invalidateOutline to take
                // effect.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), roundRadius);
            }
        });
    }

    public void setRoundRadius(int value) {
        roundRadius = value;
        // A radius of 0 turns clipping off, so the plain rectangle is drawn.
        setClipToOutline(value > 0);
        invalidateOutline();
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    private ImageReceiver imageReceiver;

    public ImageReceiver getImageReceiver() {
        // Created on first use, and then the same receiver serves this view.
        if (imageReceiver == null) {
            imageReceiver = new ImageReceiver(this);
        }
        return imageReceiver;
    }

    /** Shows thumb, then the backend's file of location (see {@link ImageReceiver}). */
    public void setImage(TLObject location, String filter, Drawable thumb) {
        getImageReceiver().setImage(location, filter, thumb);
    }
}
