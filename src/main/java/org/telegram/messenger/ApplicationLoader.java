package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import java.io.File;

/**
 * The application: keeps the application context and the process-wide state that screens share.
 */
public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;

    /** Version of the user agreement; the agreement dialog stores it once the user accepts. */
    public static int isAgree = 1;
    /** Set when the user asked not to be prompted for this app update again. */
    public static boolean isNoPrompt;
    /** Wallet state: 0 no real-name check, 1 no pay password, 2 ready. */
    public static int walletState;
    /** Whether the Me tab marks the earn-gold row until the user has visited it. */
    public static boolean isShowTaskPoint = true;
    public static int newGroupNotifyNum;

    public static File getFilesDirFixed() {
        File path = applicationContext.getFilesDir();
        if (!path.exists()) {
            path.mkdirs();
        }
        return path;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(applicationContext.getMainLooper());
    }
}
