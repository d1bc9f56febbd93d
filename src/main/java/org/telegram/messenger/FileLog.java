/*
 * Writes each log line to logcat and, when logs are enabled, appends it to a file opened lazily on
 * first use and named after the time it was opened, so there is one file per process run. One
 * daemon thread writes queued lines in order, under the class lock that also guards opening the
 * file. upLoadLogs reads every file in the logs folder into a multipart form with the signed-in
 * user's id and access_hash, wraps it to report progress, and posts it with OkHttp. cancel stops
 * the call in flight, and a canceled call reports no outcome.
 */
package org.telegram.messenger;

import android.util.Log;

import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * The app's log: every line goes to logcat and, when {@link BuildVars#LOGS_ENABLED} is set, to a
 * file of this process's run under {@code files/logs}, written on a background thread.
 */
public class FileLog {

    private static final String TAG = "tmessages";

    private static ExecutorService logQueue;
    private static OutputStreamWriter streamWriter;
    private static File currentFile;
    /**
     * dateFormat names the file, to the second; lineFormat stamps each line, with milliseconds.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss", Locale.US);
    private static final SimpleDateFormat lineFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss.SSS", Locale.US);

    static File getLogsDir() {
        File dir = new File(ApplicationLoader.getFilesDirFixed(), "logs");
        dir.mkdirs();
        return dir;
    }

    /**
     * Static synchronized, so only one writer and one queue are ever made. Before the application
     * context exists it returns false, and those lines reach logcat only. A failed open caches
     * nothing, so the next call tries again.
     */
    private static synchronized boolean ensureWriter() {
        if (streamWriter != null) {
            return true;
        }
        if (ApplicationLoader.applicationContext == null) {
            return false;
        }
        try {
            currentFile = new File(getLogsDir(), dateFormat.format(new Date()) + ".txt");
            // Opened in append mode, so a run that starts in the same second as an earlier one
            // adds to that run's file.
            streamWriter = new OutputStreamWriter(new FileOutputStream(currentFile, true), StandardCharsets.UTF_8);
            // A single thread keeps lines in the order they were queued. Daemon, so it never keeps
            // the process alive.
            logQueue = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "logQueue");
                thread.setDaemon(true);
                return thread;
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, "cannot open log file", e);
            streamWriter = null;
            return false;
        }
    }

    private static void write(String level, String message, Throwable throwable) {
        if (!BuildVars.LOGS_ENABLED || !ensureWriter()) {
            return;
        }
        // Time, thread name and stack trace are taken on the caller's thread. Taken on the queue
        // thread, every line would carry "logQueue" and the time it was written.
        final String time = lineFormat.format(new Date());
        final String thread = Thread.currentThread().getName();
        final String trace = throwable != null ? Log.getStackTraceString(throwable) : null;
        logQueue.execute(() -> {
            try {
                // Same lock as ensureWriter, so a write never runs against a writer that is still
                // being set up.
                synchronized (FileLog.class) {
                    streamWriter.write(time + " " + level + "/" + TAG + "(" + thread + "): " + message + "\n");
                    if (trace != null) {
                        streamWriter.write(trace);
                        streamWriter.write("\n");
                    }
                    // Flushed after each line, so the file already holds that line if the process
                    // dies before the next one.
                    streamWriter.flush();
                }
            } catch (Exception e) {
                Log.e(TAG, "cannot write log file", e);
            }
        });
    }

    public static void e(String message) {
        Log.e(TAG, message);
        write("E", message, null);
    }

    public static void e(Throwable e) {
        Log.e(TAG, "exception", e);
        // The line holds the exception's toString, and its full trace follows on the next lines.
        write("E", String.valueOf(e), e);
    }

    public static void d(String message) {
        Log.d(TAG, message);
        write("D", message, null);
    }

    /** Hears a log upload on the UI thread: progress (0..1), then one of the outcomes. */
    public interface OnUpLoadLogListener {
        void onFail();

        void onSuccess();

        void onTimeOut();

        void onProgress(float progress);
    }

    private static volatile Call uploadCall;

    /**
     * Sends the log files to the backend (BuildVars.getServerUrl() + "/logs") as the account's
     * signed-in user, who is checked there by user_id and access_hash.
     */
    public static void upLoadLogs(int account, final OnUpLoadLogListener listener) {
        TLRPC.User user = UserConfig.getInstance(account).getCurrentUser();
        File[] files = getLogsDir().listFiles();
        // listFiles gives null when the folder can't be listed, which is treated like an empty
        // folder: onFail without any request.
        if (user == null || files == null || files.length == 0) {
            AndroidUtilities.runOnUIThread(listener::onFail);
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", String.valueOf(user.id))
                .addFormDataPart("access_hash", String.valueOf(user.access_hash));
        StringBuilder names = new StringBuilder();
        try {
            for (File file : files) {
                // read now, as the current file keeps growing while it is sent
                byte[] content = Files.readAllBytes(file.toPath());
                builder.addFormDataPart(file.getName(), file.getName(), RequestBody.create(MediaType.parse("text/plain"), content));
                // Names are joined with commas, for example "a.txt,b.txt", and sent in the
                // file_names field.
                names.append(names.length() == 0 ? "" : ",").append(file.getName());
            }
        } catch (IOException e) {
            // One unreadable file fails the whole upload, and nothing is sent.
            e(e);
            AndroidUtilities.runOnUIThread(listener::onFail);
            return;
        }
        final MultipartBody body = builder.addFormDataPart("file_names", names.toString()).build();
        RequestBody counting = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The total comes from the multipart body's length. When that is 0 or unknown
                // (-1), each write reports progress 1.
                final long total = contentLength();
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    long sent;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        sent += byteCount;
                        // For example, 4096 of 16384 bytes sent gives 0.25. Each chunk the sink
                        // takes posts its own update to the UI thread.
                        final float progress = total > 0 ? (float) sent / total : 1f;
                        AndroidUtilities.runOnUIThread(() -> listener.onProgress(progress));
                    }
                });
                // The buffered sink keeps bytes until flushed. Without the flush, the tail of the
                // body would not pass through the counting sink before writeTo returns.
                body.writeTo(counted);
                counted.flush();
            }
        };
        // Each upload builds its own client: 15 s to connect, 60 s to write the body, 30 s to read
        // the reply.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        Call call = client.newCall(new Request.Builder().url(BuildVars.getServerUrl() + "/logs").post(counting).build());
        // Volatile, so cancel on another thread sees the latest call.
        uploadCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    // A socket timeout goes to onTimeOut; any other failure goes to onFail.
                    AndroidUtilities.runOnUIThread(e instanceof SocketTimeoutException ? listener::onTimeOut : listener::onFail);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                // The reply body is never read. Closing the response frees its connection.
                response.close();
                if (!call.isCanceled()) {
                    AndroidUtilities.runOnUIThread(ok ? listener::onSuccess : listener::onFail);
                }
            }
        });
    }

    /** Stops a running log upload; its listener hears no outcome. */
    public static void cancel() {
        // Read once into a local, so the field can be cleared before the cancel.
        Call call = uploadCall;
        uploadCall = null;
        if (call != null) {
            call.cancel();
        }
    }
}
