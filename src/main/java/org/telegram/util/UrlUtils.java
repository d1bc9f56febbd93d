package org.telegram.util;

import android.text.TextUtils;

import org.telegram.messenger.BuildVars;

/**
 * Addresses of files the backend serves.
 */
public class UrlUtils {

    /**
     * A full URL for a file address: an absolute one (with a scheme) stays as it is, a path is
     * taken relative to the backend; empty or null gives null.
     */
    public static String parseUri(String uri) {
        // The literal text "null" counts as no address.
        if (TextUtils.isEmpty(uri) || "null".equals(uri)) {
            return null;
        }
        if (uri.contains("://")) {
            return uri;
        }
        // "a/b.png" and "/a/b.png" both give the server URL + "/a/b.png".
        return BuildVars.getServerUrl() + (uri.startsWith("/") ? "" : "/") + uri;
    }
}
