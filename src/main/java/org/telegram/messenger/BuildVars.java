package org.telegram.messenger;

import android.content.Context;
import android.text.TextUtils;

/**
 * Build-wide values. The backend's address is a setting, never fixed in code: the Java system
 * property {@code longchat.server}, else the "mainconfig" preference {@code server_url}, else the
 * local default.
 */
public class BuildVars {

    /** Whether {@link FileLog} also writes its lines to the log files. */
    public static boolean LOGS_ENABLED = true;
    /** The client's channel number, shown on the About screen. */
    public static int APP_ID = 1;

    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";

    /** The backend's base address, without a trailing slash. */
    public static String getServerUrl() {
        // The system property takes precedence over the stored preference.
        String url = System.getProperty("longchat.server");
        // The preference can only be read once the application context exists; until then only the
        // property or the default applies.
        if (TextUtils.isEmpty(url) && ApplicationLoader.applicationContext != null) {
            url = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getString("server_url", null);
        }
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_SERVER_URL;
        }
        // Every trailing slash is removed so that each path added below starts with exactly one
        // "/": "x//" gives "x".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** Where photo uploads (goods, refunds) are posted. */
    public static String getUploadPhotoUrl() {
        return getServerUrl() + "/upload";
    }

    /** Where moment photos are posted (the backend scales each to its sizes). */
    public static String getMomentsUploadUrl() {
        return getServerUrl() + "/moments/upload";
    }
}
