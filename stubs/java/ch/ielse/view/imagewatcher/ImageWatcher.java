package ch.ielse.view.imagewatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ImageWatcher library (ch.ielse:imagewatcher, not served here): a full-screen
 * viewer laid over the screen that shows one picture of a group at a time, loaded through the
 * given {@link Loader}. A fling sideways shows the next or previous picture, a tap or back closes
 * it.
 */
public class ImageWatcher extends FrameLayout {

    /** Loads the picture at url and reports to the callback. */
    public interface Loader {
        void load(Context context, String url, LoadCallback lc);
    }

    public interface LoadCallback {
        void onResourceReady(Bitmap resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    private final ImageView imageView;
    private final GestureDetector gestures;
    private Loader loader;
    private int errorImageRes;
    private List<ImageView> imageGroup = new ArrayList<>();
    private List<String> urls = new ArrayList<>();
    private int position;

    public ImageWatcher(Context context) {
        this(context, null);
    }

    public ImageWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                handleBackPressed();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    showAt(position + (velocityX < 0 ? 1 : -1));
                }
                return true;
            }
        });
    }

    /** Keeps the pictures below a translucent status bar of this height. */
    public void setTranslucentStatus(int statusBarHeight) {
        setPadding(0, statusBarHeight, 0, 0);
    }

    /** The picture shown when a load fails. */
    public void setErrorImageRes(int resId) {
        errorImageRes = resId;
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    /**
     * Opens the viewer on the picture of clicked within imageGroup; urls holds the full pictures
     * in the same order.
     */
    public void show(ImageView clicked, List<ImageView> imageGroup, List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        this.imageGroup = imageGroup != null ? imageGroup : new ArrayList<>();
        this.urls = urls;
        setVisibility(VISIBLE);
        bringToFront();
        showAt(Math.max(0, this.imageGroup.indexOf(clicked)));
    }

    private void showAt(int index) {
        if (index < 0 || index >= urls.size()) {
            return;
        }
        position = index;
        ImageView thumb = index < imageGroup.size() ? imageGroup.get(index) : null;
        imageView.setImageDrawable(thumb != null ? thumb.getDrawable() : null);
        if (loader == null) {
            return;
        }
        loader.load(getContext(), urls.get(index), new LoadCallback() {
            @Override
            public void onResourceReady(Bitmap resource) {
                if (position == index) {
                    imageView.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (position == index && placeholder != null) {
                    imageView.setImageDrawable(placeholder);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (position != index) {
                    return;
                }
                if (errorImageRes != 0) {
                    imageView.setImageResource(errorImageRes);
                } else {
                    imageView.setImageDrawable(errorDrawable);
                }
            }
        });
    }

    /** Closes the viewer; true when it was open (the back press is used up). */
    public boolean handleBackPressed() {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        setVisibility(GONE);
        imageView.setImageDrawable(null);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return getVisibility() == VISIBLE && gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
