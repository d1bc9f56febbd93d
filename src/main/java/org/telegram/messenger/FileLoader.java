package org.telegram.messenger;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the backend's stored files (photos, avatars) into the cache folder, where each file
 * is named {volume_id}_{local_id}.jpg as the backend serves it.
 */
public class FileLoader {

    public static final int MEDIA_DIR_CACHE = 4;

    /** Called on the UI thread with the file, or null when it could not be loaded. */
    public interface FileLoadCallback {
        void onLoaded(File file);
    }

    private static final OkHttpClient client = new OkHttpClient();
    /**
     * At most two downloads run at once.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Maps a file name to the callbacks waiting on its download. Only touched under its own lock.
     */
    private static final HashMap<String, ArrayList<FileLoadCallback>> loading = new HashMap<>();

    public static File getDirectory(int type) {
        File dir = new File(ApplicationLoader.applicationContext.getCacheDir(), "media");
        dir.mkdirs();
        return dir;
    }

    public static String getAttachFileName(TLObject attach) {
        if (attach instanceof TLRPC.FileLocation) {
            TLRPC.FileLocation location = (TLRPC.FileLocation) attach;
            return location.volume_id + "_" + location.local_id + ".jpg";
        }
        return "";
    }

    /** Where the file of the location is (or will be) kept. */
    public static File getPathToAttach(TLObject attach, boolean forceCache) {
        return new File(getDirectory(MEDIA_DIR_CACHE), getAttachFileName(attach));
    }

    /** The backend's address of the file. */
    public static String getFileUrl(TLRPC.FileLocation location) {
        return BuildVars.getServerUrl() + "/files/" + getAttachFileName(location);
    }

    /** Hands the cached file to callback, downloading it first when it is not there. */
    public static void loadFile(TLRPC.FileLocation location, FileLoadCallback callback) {
        File file = getPathToAttach(location, true);
        // A cached file is handed over at once, on the calling thread.
        if (file.exists()) {
            callback.onLoaded(file);
            return;
        }
        String name = file.getName();
        synchronized (loading) {
            ArrayList<FileLoadCallback> waiting = loading.get(name);
            // A second request for the same file joins the running download instead of starting
            // another.
            if (waiting != null) {
                waiting.add(callback);
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(callback);
            loading.put(name, waiting);
        }
        String url = getFileUrl(location);
        executor.execute(() -> {
            // On failure every waiter gets null.
            File result = download(url, file) ? file : null;
            ArrayList<FileLoadCallback> waiting;
            synchronized (loading) {
                // The entry is removed before the callbacks run, so a later call starts a fresh
                // download.
                waiting = loading.remove(name);
            }
            AndroidUtilities.runOnUIThread(() -> {
                for (FileLoadCallback c : waiting) {
                    c.onLoaded(result);
                }
            });
        });
    }

    private static boolean download(String url, File file) {
        // The download goes to a .temp file that is renamed only when complete, so the exists
        // check never sees a partial file.
        File temp = new File(file.getPath() + ".temp");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return temp.renameTo(file);
        } catch (Exception e) {
            FileLog.e(e);
            temp.delete();
            return false;
        }
    }

    /** The size whose longer side is nearest to side (the bigger one of two as near), or null. */
    public static TLRPC.PhotoSize getClosestPhotoSizeWithSize(ArrayList<TLRPC.PhotoSize> sizes, int side) {
        TLRPC.PhotoSize closest = null;
        int best = Integer.MAX_VALUE;
        if (sizes != null) {
            for (TLRPC.PhotoSize size : sizes) {
                if (size == null) {
                    continue;
                }
                int longer = Math.max(size.w, size.h);
                int distance = Math.abs(longer - side);
                // On a tie the larger size wins. With side 100, sizes with longer sides 90 and 110
                // are both 10 away, so 110 is taken.
                if (closest == null || distance < best || distance == best && longer > Math.max(closest.w, closest.h)) {
                    closest = size;
                    best = distance;
                }
            }
        }
        return closest;
    }
}
