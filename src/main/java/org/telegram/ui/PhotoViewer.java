/*
 * Keeps one lazily created viewer that shows a photo in a fullscreen black Dialog over the parent
 * activity. openPhoto shows the provider place's thumb at once, hides that place's image receiver,
 * and asks FileLoader for the file. The decoded bitmap replaces the thumb only if the same
 * location is still showing. Any dismissal of the dialog, including a tap on the image, runs
 * onClosed, which clears the current location and provider and calls willHidePhotoViewer.
 * setParentActivity has to come first, because openPhoto returns false without an activity.
 */
package org.telegram.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import org.telegram.messenger.FileLoader;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

/**
 * Shows a photo (e.g. a user's big avatar) over the whole screen; a tap closes it. While it shows,
 * the screens hide their small copy of the photo (isShowingImage) and show it again when the
 * provider hears willHidePhotoViewer.
 */
public class PhotoViewer {

    /** Where a photo is shown on the screen that opened the viewer. */
    public static class PlaceProviderObject {
        /**
         * Hidden by openPhoto while the viewer shows this photo.
         */
        public ImageReceiver imageReceiver;
        public int viewX;
        public int viewY;
        public View parentView;
        /**
         * Shown full screen until the real file has loaded and decoded.
         */
        public Bitmap thumb;
        public long dialogId;
        public int size;
        public int radius;
        public float scale = 1.0f;
    }

    public interface PhotoViewerProvider {
        PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index);

        void willHidePhotoViewer();
    }

    public static class EmptyPhotoViewerProvider implements PhotoViewerProvider {
        @Override
        public PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            return null;
        }

        @Override
        public void willHidePhotoViewer() {
        }
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built viewer.
     */
    private static volatile PhotoViewer Instance;

    private Activity parentActivity;
    private Dialog dialog;
    private ImageView imageView;
    private TLRPC.FileLocation currentLocation;
    private PhotoViewerProvider currentProvider;

    public static PhotoViewer getInstance() {
        // Reads the field once, then checks again under the lock, so two threads cannot both
        // create a viewer.
        PhotoViewer localInstance = Instance;
        if (localInstance == null) {
            synchronized (PhotoViewer.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new PhotoViewer();
                }
            }
        }
        return localInstance;
    }

    /** Whether the viewer shows the photo of this location now. */
    public static boolean isShowingImage(TLRPC.FileLocation location) {
        PhotoViewer viewer = Instance;
        // Locations match by volume_id, local_id and dc_id rather than by object identity, so a
        // new FileLocation for the same photo matches. The result is false before any viewer
        // exists and whenever the dialog is not showing.
        return viewer != null && location != null && viewer.isVisible() && viewer.currentLocation != null
                && viewer.currentLocation.volume_id == location.volume_id && viewer.currentLocation.local_id == location.local_id
                && viewer.currentLocation.dc_id == location.dc_id;
    }

    public void setParentActivity(Activity activity) {
        if (parentActivity == activity) {
            return;
        }
        // The old dialog belongs to the previous activity, so it is dropped; the next openPhoto
        // builds a new dialog and image view for the new activity. Passing the same activity
        // changes nothing.
        closePhoto();
        parentActivity = activity;
        dialog = null;
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }

    /** Opens the photo of location (shown when its file is loaded); the thumb of the provider's place shows meanwhile. */
    public boolean openPhoto(TLRPC.FileLocation location, PhotoViewerProvider provider) {
        if (parentActivity == null || location == null || provider == null) {
            return false;
        }
        closePhoto();
        PlaceProviderObject place = provider.getPlaceForPhoto(null, location, 0);
        currentLocation = location;
        currentProvider = provider;
        if (dialog == null) {
            // The dialog and image view are built once per parent activity and reused for later
            // photos.
            dialog = new Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            imageView = new ImageView(parentActivity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(v -> closePhoto());
            dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0xff000000));
            }
            dialog.setOnDismissListener(d -> onClosed());
        }
        // Without a place, or without a thumb, the view stays blank until the file loads.
        imageView.setImageBitmap(place != null ? place.thumb : null);
        dialog.show();
        if (place != null && place.imageReceiver != null) {
            // The screen's small copy is hidden while the viewer shows; the provider's
            // willHidePhotoViewer is where the screen shows it again.
            place.imageReceiver.setVisible(false, true);
        }
        FileLoader.loadFile(location, file -> {
            // Identity checks drop a load that finishes after the viewer has closed or moved to
            // another location.
            if (file != null && currentLocation == location && isVisible()) {
                // If decoding fails the thumb stays on screen.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        return true;
    }

    public void closePhoto() {
        // Only dismisses while showing; the dialog's dismiss listener then runs onClosed.
        if (isVisible()) {
            dialog.dismiss();
        }
    }

    private void onClosed() {
        // The state is cleared before the provider is called, so isShowingImage already returns
        // false inside willHidePhotoViewer.
        PhotoViewerProvider provider = currentProvider;
        currentProvider = null;
        currentLocation = null;
        if (provider != null) {
            provider.willHidePhotoViewer();
        }
    }
}
