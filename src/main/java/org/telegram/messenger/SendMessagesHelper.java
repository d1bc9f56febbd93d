/*
 * Sends the account's outgoing messages to the backend. Text, location and screenshot requests go
 * straight to send. Voice messages and shared documents first run on a background queue: the file
 * is uploaded by an HTTP multipart POST, and the returned URL is wrapped in a TL_document sent as
 * media. send handles the reply on the UI thread. A returned message is fed in as a new message
 * and raises the peer's rating, while an error is logged and shown as a toast chosen by its code
 * or text.
 */
package org.telegram.messenger;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.legocity.longchat.R;

import org.telegram.bean.UploadPhotoResp;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLJson;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the account's messages: texts, voice messages (the file is uploaded first) and
 * screenshot notices. A sent message comes back from the backend and is taken in like a received
 * one (MessagesController.processNewMessages).
 */
public class SendMessagesHelper {

    /** A picked photo or video: its file path (or content uri). */
    public static class SendingMediaInfo {
        public String path;
        public Uri uri;
        public boolean isVideo;
        public String caption;
    }

    /**
     * One helper per account slot. The account number must be below MAX_ACCOUNT_COUNT.
     */
    private static final SendMessagesHelper[] Instance = new SendMessagesHelper[UserConfig.MAX_ACCOUNT_COUNT];
    /**
     * A single worker thread shared by all accounts, so uploads run one at a time in submission
     * order.
     */
    private static final ExecutorService uploadQueue = Executors.newSingleThreadExecutor();

    private final int currentAccount;

    public static SendMessagesHelper getInstance(int num) {
        SendMessagesHelper localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (SendMessagesHelper.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new SendMessagesHelper(num);
                }
            }
        }
        return localInstance;
    }

    public SendMessagesHelper(int num) {
        currentAccount = num;
    }

    /** Sends the text to the dialog; blank text is not sent. */
    public void sendMessage(String text, long dialogId) {
        // Whitespace-only text such as "  " is dropped, but text that is sent keeps its
        // surrounding spaces.
        if (text == null || text.trim().length() == 0) {
            return;
        }
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = MessagesController.getPeer(dialogId);
        req.message = text;
        send(req, dialogId);
    }

    /** Sends a picked place (TL_messageMediaVenue: point, title, address) to the dialog. */
    public void sendLocation(TLRPC.MessageMedia media, long dialogId) {
        sendMedia(media, dialogId);
    }

    /** Sends a message that carries only the media. */
    private void sendMedia(TLRPC.MessageMedia media, long dialogId) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = MessagesController.getPeer(dialogId);
        // A media-only message carries empty text.
        req.message = "";
        req.media = media;
        send(req, dialogId);
    }

    /** Uploads the recorded voice file (duration in seconds), then sends it to the dialog. */
    public void sendVoice(final File file, final int duration, final long dialogId) {
        // upload blocks on the network, so it runs on the queue thread. sendMedia is then called
        // from that thread, and the reply still reaches the UI thread through send.
        uploadQueue.execute(() -> {
            String url = upload(file);
            if (url == null) {
                AndroidUtilities.runOnUIThread(() -> ToastUtil.show(LocaleController.getString("ErrorSendMessage", R.string.ErrorSendMessage)));
                return;
            }
            TLRPC.TL_document document = new TLRPC.TL_document();
            document.mime_type = "audio/wav";
            document.size = (int) file.length();
            document.url = url;
            TLRPC.TL_documentAttributeAudio attribute = new TLRPC.TL_documentAttributeAudio();
            attribute.voice = true;
            attribute.duration = duration;
            document.attributes.add(attribute);
            TLRPC.TL_messageMediaDocument media = new TLRPC.TL_messageMediaDocument();
            media.document = document;
            sendMedia(media, dialogId);
        });
    }

    /** Tells the dialog's peer that the account took a screenshot of the chat. */
    public void sendScreenshotMessage(long dialogId) {
        TLRPC.TL_messages_sendScreenshotNotification req = new TLRPC.TL_messages_sendScreenshotNotification();
        req.peer = MessagesController.getPeer(dialogId);
        send(req, dialogId);
    }

    private void send(org.telegram.tgnet.TLObject req, long dialogId) {
        // The reply is moved to the UI thread, so processNewMessages and the toasts run there.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // A message reply wins even if an error is also set. A reply that is neither a message
            // nor an error is dropped without notice.
            if (response instanceof TLRPC.Message) {
                ArrayList<TLRPC.Message> messages = new ArrayList<>();
                messages.add((TLRPC.Message) response);
                MessagesController.getInstance(currentAccount).processNewMessages(messages);
                DataQuery.getInstance(currentAccount).increasePeerRating(dialogId);
            } else if (error != null) {
                FileLog.e("send failed: " + error.code + " " + error.text);
                // A timeout code picks the timeout text first. Then the exact text
                // CHAT_WRITE_FORBIDDEN picks the forbidden text, and anything else gets the
                // generic send error.
                ToastUtil.show(error.code == ConnectionsManager.ERROR_TIMEOUT ? LocaleController.getString("ErrorSendTimeout", R.string.ErrorSendTimeout)
                        : "CHAT_WRITE_FORBIDDEN".equals(error.text) ? LocaleController.getString("ErrorSendForbidden", R.string.ErrorSendForbidden)
                        : LocaleController.getString("ErrorSendMessage", R.string.ErrorSendMessage));
            }
        }));
    }

    /** Posts the file to the backend's upload address; its URL, or null on failure. */
    private String upload(File file) {
        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
        // With no current user the form cannot be built, so the method returns null and callers
        // show their error toast.
        if (user == null || file == null || !file.exists()) {
            return null;
        }
        // The file part is named after the file, and file_names repeats that name.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("access_hash", String.valueOf(user.access_hash))
                .addFormDataPart("user_id", String.valueOf(user.id))
                .addFormDataPart("file_names", file.getName())
                .addFormDataPart(file.getName(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(BuildVars.getUploadPhotoUrl()).post(body).build();
        // A blocking call. The response is closed by try-with-resources even when parsing fails.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            UploadPhotoResp resp = TLJson.gson.fromJson(response.body().string(), UploadPhotoResp.class);
            // Success needs error code 0 and at least one list entry. Only the first entry's path
            // is returned.
            if (resp != null && resp.error == 0 && resp.data != null && resp.data.list != null && !resp.data.list.isEmpty()) {
                return resp.data.list.get(0).path;
            }
        } catch (Exception e) {
            // Network and parse exceptions are logged and end as null, the same as a rejected
            // upload.
            FileLog.e(e);
        }
        return null;
    }

    /**
     * Sends a file that another app shared (a content or file uri): it is copied, uploaded and
     * sent to the dialog as a document with its name and type.
     */
    public void sendDocument(final Uri uri, final long dialogId) {
        uploadQueue.execute(() -> {
            ContentResolver resolver = ApplicationLoader.applicationContext.getContentResolver();
            String name = null;
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            if (name == null) {
                // If the provider gives no display name, the uri's last path segment is used, and
                // failing that, "file".
                name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file";
            }
            // Characters other than letters, digits, dot, underscore and dash become underscores,
            // so "my photo (1).jpg" becomes "my_photo__1_.jpg". The millisecond prefix keeps two
            // shares of the same name apart.
            File file = new File(ApplicationLoader.applicationContext.getCacheDir(), "share_" + System.currentTimeMillis() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
            boolean copied = false;
            try (InputStream in = resolver.openInputStream(uri); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // A null stream copies nothing and leaves copied false. An empty stream still
                // counts as copied and produces an empty file.
                while (in != null && (read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                copied = in != null;
            } catch (Exception e) {
                FileLog.e(e);
            }
            // Nothing is uploaded unless the copy finished.
            String url = copied ? upload(file) : null;
            if (url == null) {
                // The temporary cache file is removed on every failure path.
                file.delete();
                AndroidUtilities.runOnUIThread(() -> ToastUtil.show(LocaleController.getString("ErrorSendMessage", R.string.ErrorSendMessage)));
                return;
            }
            // The provider's type is preferred. Otherwise the type comes from the sanitized name's
            // lowercased extension, so "Report.PDF" maps to application/pdf, and an unknown
            // extension falls back below.
            String type = resolver.getType(uri);
            if (type == null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase());
            }
            TLRPC.TL_document document = new TLRPC.TL_document();
            document.mime_type = type != null ? type : "application/octet-stream";
            // The size is read before the delete two lines down. Read after it, the size would be
            // 0.
            document.size = (int) file.length();
            document.url = url;
            file.delete();
            TLRPC.TL_documentAttributeFilename attribute = new TLRPC.TL_documentAttributeFilename();
            // The shown name is the provider's original, not the sanitized cache name.
            attribute.file_name = name;
            document.attributes.add(attribute);
            TLRPC.TL_messageMediaDocument media = new TLRPC.TL_messageMediaDocument();
            media.document = document;
            sendMedia(media, dialogId);
        });
    }

    /** Uploads the file to the backend (blocking; call off the UI thread); its URL, or null on failure. */
    public String uploadFile(File file) {
        // Blocks on the network, and returns null when there is no current user, the file is
        // missing or the upload fails.
        return upload(file);
    }
}
