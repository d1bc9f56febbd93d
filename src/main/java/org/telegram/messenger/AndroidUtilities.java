package org.telegram.messenger;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Screen metrics, the UI thread, the keyboard, files and device checks shared by the screens.
 */
public class AndroidUtilities {

    public static float density = 1;
    public static Point displaySize = new Point();
    public static int statusBarHeight = 0;

    private static Handler uiHandler;
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    static {
        Context context = ApplicationLoader.applicationContext;
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        checkDisplaySize(resources, resources.getConfiguration());
    }

    /** Re-reads density, display size and status bar height, e.g. after a configuration change. */
    public static void checkDisplaySize(Context context, Configuration newConfiguration) {
        checkDisplaySize(context.getResources(), newConfiguration != null ? newConfiguration : context.getResources().getConfiguration());
    }

    private static void checkDisplaySize(Resources resources, Configuration configuration) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        density = metrics.density;
        displaySize.set(metrics.widthPixels, metrics.heightPixels);
        if (configuration != null && configuration.screenWidthDp != Configuration.SCREEN_WIDTH_DP_UNDEFINED) {
            // The configuration's dp width, when known, replaces the metrics' pixels: 360 dp at
            // density 3 gives 1080.
            displaySize.x = (int) Math.ceil(configuration.screenWidthDp * density);
        }
        if (configuration != null && configuration.screenHeightDp != Configuration.SCREEN_HEIGHT_DP_UNDEFINED) {
            displaySize.y = (int) Math.ceil(configuration.screenHeightDp * density);
        }
        // density must already be set here, because the fallback dp(24) uses it. At density 3 the
        // fallback is 72 px.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? resources.getDimensionPixelSize(id) : dp(24);
    }

    /** Density-independent pixels to pixels, rounded up; 0 stays 0. */
    public static int dp(float value) {
        // Zero returns early and stays 0. Any other value rounds up, so dp(0.5) at density 1.5
        // gives 1.
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    /** Density-independent pixels to pixels, rounded down; 0 stays 0. */
    public static int dp2(float value) {
        if (value == 0) {
            return 0;
        }
        // At density 1.75, dp2(10) gives 17 where dp(10) gives 18.
        return (int) Math.floor(density * value);
    }

    private static Handler getUiHandler() {
        // The application's handler is used once it exists. Before that, a main-looper handler is
        // made on first use, so posts run on the main thread either way.
        Handler handler = ApplicationLoader.applicationHandler;
        if (handler != null) {
            return handler;
        }
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        // A zero delay still posts to the end of the queue instead of running inline, even on the
        // main thread.
        if (delay == 0) {
            getUiHandler().post(runnable);
        } else {
            getUiHandler().postDelayed(runnable, delay);
        }
    }

    public static void cancelRunOnUIThread(Runnable runnable) {
        getUiHandler().removeCallbacks(runnable);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        try {
            // Focus comes first because the keyboard is shown for the focused view.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** Hides the keyboard of the activity behind the given context, whichever view has focus. */
    public static void hideIME(Context context) {
        // Only an Activity has a focused view to ask for; other contexts are ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still lets the keyboard be hidden.
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view);
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Returns an empty string rather than null, also when the package info cannot be read.
            return name != null ? name : "";
        } catch (Exception e) {
            FileLog.e(e);
            return "";
        }
    }

    /** The whole text of an asset file, or "" when it cannot be read. */
    public static String getFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The whole file is read into memory and decoded as UTF-8.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            FileLog.e(e);
            return "";
        }
    }

    /** Whether this device is one with Huawei's push services. */
    public static boolean canHuaWeiPush() {
        String manufacturer = Build.MANUFACTURER;
        return "huawei".equalsIgnoreCase(manufacturer) || "honor".equalsIgnoreCase(manufacturer);
    }

    public static boolean isXiaomiRom() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether the app may draw over other apps (needed by the floating call window). */
    public static boolean checkFloatPermission(Context context) {
        // Before API 23 this permission is granted at install, so there is nothing to check.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /** On MIUI, whether the "start in background" permission is granted; true where no such check exists. */
    public static boolean canBackgroundStart(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow with an int op is reached by reflection. Where the method or op is
            // missing, the catch answers true, so callers never ask for a permission that cannot
            // be checked.
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int result = (Integer) method.invoke(ops, 10021, Process.myUid(), context.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            return true;
        }
    }

    public static boolean isTablet() {
        Context context = ApplicationLoader.applicationContext;
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        // The smallest width does not change with rotation, so the answer is the same in both
        // orientations.
        return resources.getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The screen width in pixels for the given configuration. */
    public static int getDisplayWidth(Context context, Configuration configuration) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The dp width is rounded up: 411 dp at density 2.625 gives ceil(1078.875) = 1079.
        if (configuration != null && configuration.screenWidthDp != Configuration.SCREEN_WIDTH_DP_UNDEFINED) {
            return (int) Math.ceil(configuration.screenWidthDp * metrics.density);
        }
        return metrics.widthPixels;
    }

    /** The side in pixels of the photo size to show in full. */
    public static int getPhotoSize() {
        return 1280;
    }

    /** A coordinate cut to six decimals (about 0.1 m), as messages carry it. */
    public static double fixLocationCoord(double value) {
        // The cast to long cuts toward zero: 31.2345678 gives 31.234567, and -31.2345678 gives
        // -31.234567.
        return ((long) (value * 1000000)) / 1000000.0;
    }

    /** A typeface from the assets, cached; the system's medium sans-serif when the asset is missing. */
    public static Typeface getTypeface(String assetPath) {
        // The lock keeps two threads from creating the same typeface. The fallback is cached too,
        // so a missing asset is tried and logged only once.
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                } catch (Exception e) {
                    FileLog.e("Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                }
                typefaceCache.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    /** A new, not yet existing file for a camera picture, or null when there is nowhere to put it. */
    public static File generatePicturePath() {
        try {
            Context context = ApplicationLoader.applicationContext;
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                // Falls back to internal storage when external storage is unavailable.
                dir = new File(ApplicationLoader.getFilesDirFixed(), "pictures");
            }
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // Milliseconds in the name keep two pictures from the same second apart, and Locale.US
            // keeps the digits ASCII. The file itself is not created.
            String date = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
            return new File(dir, "IMG_" + date + ".jpg");
        } catch (Exception e) {
            FileLog.e(e);
        }
        return null;
    }

    /**
     * A large picture scaled down for upload: over 2048 px on a side by three, over 1024 px by two.
     * Null when the picture is small enough to send as it is, or cannot be read.
     */
    public static byte[] scaleBitmap(File file) {
        Bitmap original = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (original == null) {
            return null;
        }
        int w = original.getWidth();
        int h = original.getHeight();
        // When both sides are 1024 or less, the decoded bitmap is freed here before returning
        // null.
        if (w <= 1024 && h <= 1024) {
            original.recycle();
            return null;
        }
        // 3000x2000 becomes 1000x666; 1500x900 becomes 750x450.
        int scale = (w > 2048 || h > 2048) ? 3 : 2;
        Bitmap scaled = Bitmap.createScaledBitmap(original, w / scale, h / scale, true);
        // createScaledBitmap can return the same bitmap, so the original is recycled only when a
        // new one was made.
        if (scaled != original) {
            original.recycle();
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 80, stream);
        scaled.recycle();
        return stream.toByteArray();
    }

    /** The file path behind a file or media content Uri, or null when it has none. */
    public static String uri2File(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // A file Uri carries its own path. Any other Uri is asked of the content resolver for its
        // DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // No row, or a null cursor, gives null. Query failures are logged and also give null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        return null;
    }

    /** Whether the AMap navigation app (com.autonavi.minimap) is installed. */
    public static boolean isGdMapInstalled(org.telegram.ui.ActionBar.BaseFragment fragment) {
        // Uses the application context when the fragment has no activity. A missing package makes
        // getPackageInfo throw, which gives false.
        Context context = fragment.getParentActivity() != null ? fragment.getParentActivity() : ApplicationLoader.applicationContext;
        try {
            context.getPackageManager().getPackageInfo("com.autonavi.minimap", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
