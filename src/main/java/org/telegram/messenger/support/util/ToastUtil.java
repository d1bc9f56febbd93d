/*
 * Shows toasts from any thread by posting to the main looper and reusing one Toast object. New
 * text replaces the current toast's text and duration and shows it again. A repeat of the last
 * recorded text is shown only when more than 200 ms have passed since the previous call. The
 * delayed variants wait the given milliseconds before posting.
 */
package org.telegram.messenger.support.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.telegram.messenger.ApplicationLoader;

public class ToastUtil {
    private static Handler handler = new Handler(Looper.getMainLooper());

    private static Toast toast = null;
    private static long oneTime = 0;
    private static long twoTime = 0;
    private static String oldMsg;
    /**
     * Milliseconds; a repeated message arriving this soon after the previous call is not shown
     * again.
     */
    private static int time = 200;

    public static void show(final String msg) {
        handler.post(() -> showContent(msg));
    }
    public static void showLong(final String msg) {
        handler.post(() -> showContent(msg, true));
    }

    /**
     * Waits time ms, then posts again through showLong, so the toast still appears on the main
     * thread.
     */
    public static void showLong(final String msg,long time) {
        handler.postDelayed(() -> showLong(msg), time);
    }

    public static void show(final String msg,long time) {
        handler.postDelayed(() -> showContent(msg), time);
    }

    private static void showContent(String msg) {
        showContent(msg, false);
    }

    private static void showContent(String msg, boolean isLong) {
        if (toast == null) {
            if (isLong) {
                toast = Toast.makeText(ApplicationLoader.applicationContext, msg, Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(ApplicationLoader.applicationContext, msg, Toast.LENGTH_SHORT);
            }
            toast.show();
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            if (msg.equals(oldMsg)) {
                // oneTime takes the current call's time at the end of every later call, including
                // skipped repeats. A steady stream of identical calls, say at 1150 and 1300 ms,
                // keeps being suppressed because each gap is 150 ms.
                if (twoTime - oneTime > time) {
                    if (isLong) {
                        toast.setDuration(Toast.LENGTH_LONG);
                    } else {
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                }
            } else {
                oldMsg = msg;
                toast.setText(msg);
                if (isLong) {
                    toast.setDuration(Toast.LENGTH_LONG);
                } else {
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        }
        oneTime = twoTime;
    }

    public static void show(int resId) {
        show(ApplicationLoader.applicationContext.getResources().getString(resId));
    }
}
