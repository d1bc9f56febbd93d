package org.telegram.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.telegram.messenger.FileLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files behind the Uris that pickers and the camera hand back.
 */
public class IntentUtils {

    /** The picture file of a picker's result intent; "" when there is none. */
    public static String getImagePath(Intent data, Context context) {
        return data == null ? "" : getImagePath(data.getData(), null, context);
    }

    /**
     * The file behind uri: a file Uri's path, a media row's file (selection narrows the query), or
     * else a copy of the content in the cache folder, named with the type's extension; "" when it
     * cannot be read.
     */
    public static String getImagePath(Uri uri, String selection, Context context) {
        if (uri == null || context == null) {
            return "";
        }
        // A Uri without a scheme is taken as a plain path.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        // The media DATA column is trusted only when it names an existing file.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // A failed query falls through to copying the content.
            FileLog.e(e);
        }
        // A type with no known extension falls back to "jpg".
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        // The timestamp gives each pick a new file in the cache folder; nothing here deletes it.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null for a provider; that gives "".
            if (in == null) {
                return "";
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            FileLog.e(e);
            return "";
        }
    }
}
