package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;

/**
 * Puts an image of the backend into a {@link BackupImageView}: the thumb (placeholder) at once,
 * then the file, downloaded by {@link FileLoader} into the cache and shown with Glide.
 */
public class ImageReceiver {

    private final BackupImageView parent;
    private TLObject currentLocation;
    private boolean visible = true;

    public ImageReceiver(BackupImageView parent) {
        this.parent = parent;
    }

    /** Shows thumb, then the file of location when it is one the backend serves. */
    public void setImage(TLObject location, String filter, Drawable thumb) {
        // This records the latest request. The download callback compares against it by reference,
        // so a file that arrives for an earlier setImage call is dropped.
        currentLocation = location;
        // Cancels any running Glide request on the view, so an earlier load cannot replace the
        // thumb that is set next.
        Glide.with(parent.getContext().getApplicationContext()).clear(parent);
        parent.setImageDrawable(thumb);
        // Null and any other kind of TLObject leave only the thumb shown.
        if (!(location instanceof TLRPC.FileLocation)) {
            return;
        }
        FileLoader.loadFile((TLRPC.FileLocation) location, file -> {
            // A null file means the load gave nothing, and the thumb stays.
            if (file == null || currentLocation != location) {
                return;
            }
            // The thumb is also the error drawable, so a file that fails to decode leaves the
            // thumb in place rather than an empty view.
            Glide.with(parent.getContext().getApplicationContext()).load(file)
                    .apply(new RequestOptions().placeholder(thumb).error(thumb)).into(parent);
        });
    }

    /**
     * size, ext and cacheType are ignored; this behaves exactly like the three-argument form.
     */
    public void setImage(TLObject location, String filter, Drawable thumb, int size, String ext, int cacheType) {
        setImage(location, filter, thumb);
    }

    /** The image of location, or while there is none, the one of thumbLocation. */
    public void setImage(TLObject location, String filter, TLObject thumbLocation, String thumbFilter, int size, String ext, int cacheType) {
        // thumbLocation is loaded only when location is null. The null thumb clears the view until
        // the file arrives.
        setImage(location != null ? location : thumbLocation, location != null ? filter : thumbFilter, (Drawable) null);
    }

    /** Hides or shows the image (e.g. while the photo viewer shows it big); the view keeps its place. */
    public void setVisible(boolean value, boolean invalidate) {
        visible = value;
        // Alpha 0 hides the image but keeps its layout space. The flag is kept separately so
        // getVisible answers without reading the view.
        parent.setImageAlpha(value ? 255 : 0);
        if (invalidate) {
            parent.invalidate();
        }
    }

    public boolean getVisible() {
        return visible;
    }

    public int getRoundRadius() {
        return parent.getRoundRadius();
    }

    public void setRoundRadius(int value) {
        parent.setRoundRadius(value);
    }

    /** The bitmap shown now, or null while a placeholder shows. */
    public Bitmap getBitmapSafe() {
        Drawable drawable = parent.getDrawable();
        // Null whenever the view holds no drawable or a drawable that is not a BitmapDrawable.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private boolean needsQualityThumb;
    private boolean shouldGenerateQualityThumb;
    private MessageObject parentMessageObject;

    /** Whether the thumb shown while the file loads should be the best one at hand (chat media). */
    public void setNeedsQualityThumb(boolean value) {
        needsQualityThumb = value;
    }

    public void setShouldGenerateQualityThumb(boolean value) {
        shouldGenerateQualityThumb = value;
    }

    /** The message whose media this shows. */
    public void setParentMessageObject(MessageObject messageObject) {
        parentMessageObject = messageObject;
    }
}
