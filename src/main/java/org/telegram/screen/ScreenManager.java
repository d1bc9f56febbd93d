/*
 * Detects screenshots by watching for new image files and passes each file's path to the
 * registered listeners. Two sources feed the same check: a FileObserver on a fixed screenshots
 * directory reports each finished write, and content observers on the external and internal
 * MediaStore image tables trigger a query for the newest image, which must be recent and at least
 * screen-sized. Both end in handle, which keeps only .jpg or .png names containing a screenshot
 * keyword, drops a repeat of the last reported path and calls every listener. Watching starts with
 * the first listener and stops when the last one is removed or clear runs.
 */
package org.telegram.screen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.Set;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

public class ScreenManager {
    /**
     * The three observers are created together in startWatch and cleared together in stopWatch;
     * all three being null means watching is off.
     */
    private static volatile ContentObserver sExternalContentObserver;
    private static volatile ContentObserver sInternalContentObserver;
    private static volatile FileObserver sFileObserver;
    private static volatile Handler sHandler;
    /**
     * Last path reported to listeners, compared case-insensitively, so a screenshot seen by both
     * the file and media sources, or written more than once, is reported only once; stopWatch does
     * not reset it.
     */
    private static volatile String sLastListenPath;
    private static Point sScreenSize;

    /**
     * Matched with case-sensitive contains, which is why several spellings are listed; for
     * example, Screenshot_1.png matches and IMG_1.png does not.
     */
    private static final String[] sKeywordArray = new String[]{"SCREENSHOT", "SCREEN_SHOT", "SCREEN-SHOT", "SCREEN SHOT",
            "SCREENCAPTURE", "SCREEN_CAPTURE", "SCREEN-CAPTURE", "SCREEN CAPTURE", "SCREENCAP", "SCREEN_CAP", "SCREEN-CAP",
            "SCREEN CAP", "截屏", "Screenshot", "screenshot", "ScreenShot"};
    /**
     * Columns read in onChange: DATE_TAKEN for the time window, WIDTH and HEIGHT for the size
     * check, DATA for the path handed to handle.
     */
    private static final String[] MEDIA_PROJECTIONS = new String[]{MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT};
    private static final String PIC_PATH = "/storage/emulated/0/Pictures/Screenshots";

    private static Set<OnScreenShotListener> sListenerSet = new ArraySet<>();
    /**
     * Time watching began, in milliseconds like DATE_TAKEN; set at each start, so images dated
     * before it are ignored.
     */
    private static long sStartListenTime = 0;

    public static void addScreenShotListener(OnScreenShotListener listener) {
        if (listener == null) return;
        // Adding a listener already present changes nothing, and startWatch does nothing if the
        // observers already exist.
        sListenerSet.add(listener);
        if (sListenerSet.size() > 0) {
            startWatch();
        }
    }

    public static void removeScreenShotListener(OnScreenShotListener listener) {
        if (listener == null) return;
        sListenerSet.remove(listener);
        // Observers are released only once no listener remains.
        if (sListenerSet.isEmpty()) {
            stopWatch();
        }
    }

    private static boolean containsKeyword(final String name) {
        if (TextUtils.isEmpty(name)) return false;

        // Only lower-case .jpg and .png endings pass, so .jpeg or .PNG names are rejected before
        // the keyword scan.
        if (!(name.endsWith(".jpg") || name.endsWith(".png"))) {
            return false;
        }

        for (String keyword : sKeywordArray) {
            if (name.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static void handle(String data) {
        if (TextUtils.isEmpty(data)) return;
        // The name after the last separator is checked; with no separator, lastIndexOf gives -1
        // and the whole string is used. Example: /a/Screenshots/Screenshot_1.png is checked as
        // Screenshot_1.png.
        int index = data.lastIndexOf(File.separatorChar);
        if (index >= data.length()) return;
        String path = data.substring(index + 1);
        if (!containsKeyword(path)) return;

        if (data.equalsIgnoreCase(sLastListenPath)) return;
        sLastListenPath = data;

        // Reaching here with no listeners stops watching, since events still arriving have no one
        // to receive them.
        if (sListenerSet.isEmpty()) {
            stopWatch();
            return;
        }

        // Listeners run on the thread that delivered the event: the FileObserver's thread or the
        // content observers' handler thread.
        for (OnScreenShotListener listener : sListenerSet) {
            listener.onShot(data);
        }
    }

    private static synchronized void startWatch() {
        if (null == sFileObserver && null == sExternalContentObserver && null == sInternalContentObserver) {
            // CLOSE_WRITE fires when a writer closes the file, so the image is complete; path is
            // relative to PIC_PATH and is joined back into a full path.
            sFileObserver = new FileObserver(PIC_PATH, FileObserver.CLOSE_WRITE) {
                @Override
                public void onEvent(int event, final String path) {
                    FileLog.d("onEvent : " + event + " - " + path);
                    if (event == FileObserver.CLOSE_WRITE) {
                        handle(PIC_PATH + File.separatorChar + path);
                    }
                }
            };
            sFileObserver.startWatching();

            // Content observers deliver onChange on the background handler thread, which keeps the
            // media query off the main thread.
            sExternalContentObserver = new ContentObserver(getHandlerThread()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // A change to the table URI itself carries no row, so the newest row of the
                    // table is queried. Item URIs are queried directly.
                    if (null == uri) {
                        return;
                    }
                    ScreenManager.onChange(selfChange, uri);
                }
            };
            // From Android 10, descendant notifications are requested, so changes reported on item
            // URIs under the table also arrive.
            ApplicationLoader.applicationContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, sExternalContentObserver);

            sInternalContentObserver = new ContentObserver(getHandlerThread()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    if (null == uri) {
                        return;
                    }
                    ScreenManager.onChange(selfChange, uri);
                }
            };
            ApplicationLoader.applicationContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, sInternalContentObserver);

            sStartListenTime = System.currentTimeMillis();
        }
    }

    private static void onChange(boolean selfChange, final Uri uri) {
        Cursor cursor = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From Android 11 the media provider refuses a limit in the sort order; it takes it as a query argument.
                Bundle queryArgs = new Bundle();
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.ImageColumns.DATE_ADDED});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = ApplicationLoader.applicationContext.getContentResolver().query(uri, MEDIA_PROJECTIONS, queryArgs, null);
            } else {
                cursor = ApplicationLoader.applicationContext.getContentResolver().query(uri, MEDIA_PROJECTIONS, null, null,
                        MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1");
            }

            Log.i("Cursor", cursor.getCount() + "");
            // Only the first row, the newest by DATE_ADDED, is examined; an empty result leaves
            // nothing to report.
            if (cursor.moveToFirst()) {
                long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                FileLog.d(dateTaken + " -- " + width + " -- " + height + " -- " + data);

                FileLog.d("selfChange : " + selfChange + " - uri : " + uri + " - dateTaken : " + dateTaken
                        + " - width : " + width + " - height : " + height + " - data : " + data);

                // only images taken after listening started, within the last 3 seconds, and at least screen-sized
                if (dateTaken >= sStartListenTime && dateTaken + 3 * 1000 >= System.currentTimeMillis()) {
                    // Example: with watching started at 1,000,000 ms, an image taken at 1,000,500
                    // is accepted while the clock reads at most 1,003,500. It must then be at
                    // least as wide and as tall as the display, e.g. 1080 by 2340.
                    Point screenSize = getRealScreenSize();
                    if (width >= screenSize.x && height >= screenSize.y) {
                        handle(data);
                    }
                }
            }
        } catch (Throwable e) {
            // Any error from the query or the cursor is logged and the change is dropped; the
            // finally block closes the cursor on every path.
            FileLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static Point getRealScreenSize() {
        // The real display size, system bars included, is measured once and cached; later rotation
        // or display changes are not re-read.
        if (sScreenSize == null) {
            sScreenSize = new Point();
            WindowManager windowManager = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = windowManager.getDefaultDisplay();
            defaultDisplay.getRealSize(sScreenSize);
        }
        return sScreenSize;
    }

    private static Handler getHandlerThread() {
        // One handler thread is created lazily and kept for later starts; stopWatch does not quit
        // it.
        if (sHandler == null) {
            HandlerThread handlerThread = new HandlerThread(ScreenManager.class.getSimpleName());
            handlerThread.start();
            sHandler = new Handler(handlerThread.getLooper());
        }
        return sHandler;
    }

    /**
     * Synchronized with startWatch, so a stop cannot interleave with creating the observers;
     * nulling each field lets the next startWatch recreate all three.
     */
    private static synchronized void stopWatch() {
        if (sFileObserver != null) {
            sFileObserver.stopWatching();
            sFileObserver = null;
        }

        Context context = ApplicationLoader.applicationContext;
        if (sExternalContentObserver != null) {
            context.getContentResolver().unregisterContentObserver(sExternalContentObserver);
            sExternalContentObserver = null;
        }

        if (sInternalContentObserver != null) {
            context.getContentResolver().unregisterContentObserver(sInternalContentObserver);
            sInternalContentObserver = null;
        }
    }

    /**
     * Drops every listener at once and releases the observers.
     */
    public static void clear() {
        sListenerSet.clear();
        stopWatch();
    }

    /**
     * onShot receives the full path of the detected image.
     */
    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }
}
