package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.SQLite.SQLiteCursor;
import org.telegram.tgnet.NativeByteBuffer;
import org.telegram.tgnet.TLRPC;

/**
 * The account's chat extras kept on the device: drafts (the unsent text of each chat), the top
 * peers (the people chatted with most, as suggestions) and the media counts of a dialog.
 */
public class DataQuery {

    /** Media kinds of the media screen, in its tab order. */
    public static final int MEDIA_PHOTOVIDEO = 0;
    public static final int MEDIA_FILE = 1;
    public static final int MEDIA_AUDIO = 2;
    public static final int MEDIA_URL = 3;
    public static final int MEDIA_MUSIC = 4;

    private static final DataQuery[] Instance = new DataQuery[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static DataQuery getInstance(int num) {
        DataQuery localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (DataQuery.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new DataQuery(num);
                }
            }
        }
        return localInstance;
    }

    public DataQuery(int num) {
        currentAccount = num;
    }

    /**
     * Account 0 uses the bare name and other accounts append their index: "drafts" for 0,
     * "drafts2" for 2.
     */
    private SharedPreferences preferences(String name) {
        return ApplicationLoader.applicationContext.getSharedPreferences(currentAccount == 0 ? name : name + currentAccount, Context.MODE_PRIVATE);
    }

    /** Whether the message is of the media kind (MEDIA_*). */
    public static boolean isMediaOfType(MessageObject message, int type) {
        switch (type) {
            case MEDIA_PHOTOVIDEO:
                // Photos and videos share one tab.
                return message.type == MessageObject.TYPE_PHOTO || message.type == MessageObject.TYPE_VIDEO;
            case MEDIA_FILE:
                return message.type == MessageObject.TYPE_FILE;
            case MEDIA_AUDIO:
                return message.type == MessageObject.TYPE_VOICE;
            case MEDIA_URL:
                // Any text message containing "http" anywhere counts as a link.
                return message.type == MessageObject.TYPE_TEXT && message.messageText.toString().contains("http");
            case MEDIA_MUSIC:
                return message.type == MessageObject.TYPE_MUSIC;
        }
        return false;
    }

    /** Counts the dialog's stored messages of the media kind; posts mediaCountDidLoaded(dialogId, count, fromCache, type). */
    public void getMediaCount(final long dialogId, final int type, final int classGuid, final boolean fromCache) {
        // The count runs on the storage queue, off the UI thread. The result is posted on the UI
        // thread.
        MessagesStorage.getInstance(currentAccount).getStorageQueue().postRunnable(() -> {
            int count = 0;
            try {
                // Every stored message of the dialog is read and deserialized, so the cost grows
                // with the dialog's length.
                SQLiteCursor cursor = MessagesStorage.getInstance(currentAccount).getDatabase().queryFinalized("SELECT data FROM messages WHERE uid = ?", dialogId);
                while (cursor.next()) {
                    NativeByteBuffer data = cursor.byteBufferValue(0);
                    // The leading int32 read here is passed to TLdeserialize. Rows without data
                    // are skipped.
                    TLRPC.Message message = data == null ? null : TLRPC.Message.TLdeserialize(data, data.readInt32(false), false);
                    if (message != null && isMediaOfType(new MessageObject(currentAccount, message, false), type)) {
                        count++;
                    }
                }
                cursor.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
            final int result = count;
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mediaCountDidLoaded, dialogId, result, fromCache, type));
        });
    }

    public String getDraft(long dialogId) {
        return preferences("drafts").getString(String.valueOf(dialogId), null);
    }

    /** Keeps the chat's unsent text; an empty text removes the draft. */
    public void saveDraft(long dialogId, CharSequence text) {
        SharedPreferences.Editor editor = preferences("drafts").edit();
        // Text that is only whitespace counts as empty.
        if (text == null || text.toString().trim().length() == 0) {
            editor.remove(String.valueOf(dialogId));
        } else {
            editor.putString(String.valueOf(dialogId), text.toString());
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    public void clearAllDrafts() {
        preferences("drafts").edit().clear().commit();
    }

    /** Counts a message the account sent to the user, which ranks the user among the top peers. */
    public void increasePeerRating(long dialogId) {
        // Only positive dialog ids are counted, and only with suggestions on.
        if (dialogId <= 0 || !UserConfig.getInstance(currentAccount).suggestContacts) {
            return;
        }
        SharedPreferences preferences = preferences("toppeers");
        // The count starts at 0, so the first message stores 1.
        preferences.edit().putInt(String.valueOf(dialogId), preferences.getInt(String.valueOf(dialogId), 0) + 1).commit();
    }

    public void clearTopPeers() {
        preferences("toppeers").edit().clear().commit();
    }
}
