/*
 * Keeps one SQLite store per account and reads and writes messages, users, chats and per-dialog
 * state in it. getInstance creates the store for an account on first use, and the constructor
 * opens the file and creates any missing tables and the index right away. Every message and dialog
 * writer, and putUsersAndChats when useQueue is set, posts its work to the account's single
 * storageQueue, so those writes run one after another in posting order. The readers query the
 * database directly on the calling thread. Message, user and chat rows hold the TL object
 * serialized into a BLOB, which readers turn back into an object with TLdeserialize after reading
 * its leading constructor int.
 */
package org.telegram.messenger;

import org.telegram.SQLite.SQLiteCursor;
import org.telegram.SQLite.SQLiteDatabase;
import org.telegram.SQLite.SQLiteException;
import org.telegram.SQLite.SQLitePreparedStatement;
import org.telegram.tgnet.NativeByteBuffer;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.util.ArrayList;

/**
 * The account's local database (files/cache4.db, or files/account{n}/cache4.db): tables messages
 * (the serialized TLRPC.Message in data), users and chats. Writes run on the storage queue.
 */
public class MessagesStorage {

    public interface IntCallback {
        void run(int param);
    }

    /**
     * One slot per account index, filled lazily by getInstance; an index outside 0 to
     * MAX_ACCOUNT_COUNT - 1 throws ArrayIndexOutOfBoundsException.
     */
    private static final MessagesStorage[] Instance = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    /**
     * All queued writes of this account share this one queue, so a later queued write to a row
     * lands after an earlier one.
     */
    private final DispatchQueue storageQueue = new DispatchQueue("storageQueue");
    /**
     * Stays null if the SQLiteDatabase constructor throws in openDatabase.
     */
    private SQLiteDatabase database;

    /**
     * The unlocked read handles the common case. The second read under the class lock stops two
     * threads that both saw null from creating two stores for the same account.
     */
    public static MessagesStorage getInstance(int num) {
        MessagesStorage localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesStorage.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesStorage(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * Opens the database on the calling thread, so the first getInstance call for an account does
     * file work.
     */
    public MessagesStorage(int instance) {
        currentAccount = instance;
        openDatabase();
    }

    private void openDatabase() {
        // Account 0 keeps its database directly in the files directory; any other account n gets
        // the subdirectory "account" + n, created if missing.
        File dir = ApplicationLoader.getFilesDirFixed();
        if (currentAccount != 0) {
            dir = new File(dir, "account" + currentAccount);
            dir.mkdirs();
        }
        try {
            // Each statement is stepped and disposed at once. If one throws, the log entry is the
            // only trace and the statements after it are not run.
            database = new SQLiteDatabase(new File(dir, "cache4.db"));
            // The primary key is (mid, uid), so the same message id can exist in several dialogs;
            // the extra index covers lookups by dialog and date.
            database.executeFast("CREATE TABLE IF NOT EXISTS messages(mid INTEGER, uid INTEGER, date INTEGER, data BLOB, PRIMARY KEY(mid, uid))").stepThis().dispose();
            database.executeFast("CREATE INDEX IF NOT EXISTS uid_date_mid_idx_messages ON messages(uid, date, mid)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS users(uid INTEGER PRIMARY KEY, name TEXT, data BLOB)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS chats(uid INTEGER PRIMARY KEY, name TEXT, data BLOB)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS dialogs(did INTEGER PRIMARY KEY, inbox_max INTEGER, outbox_max INTEGER, flags INTEGER)").stepThis().dispose();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }

    /** Stores (replaces) the users and chats, on the storage queue when useQueue is set. */
    public void putUsersAndChats(final ArrayList<TLRPC.User> users, final ArrayList<TLRPC.Chat> chats, final boolean withTransaction, boolean useQueue) {
        // Returns early only when both lists are present and empty. A null list means that table
        // is left alone, so (null, empty) still reaches the write path and writes nothing.
        if (users != null && users.isEmpty() && chats != null && chats.isEmpty()) {
            return;
        }
        if (useQueue) {
            // When useQueue is false this runs on the caller's thread, outside the queue's
            // ordering.
            storageQueue.postRunnable(() -> putUsersAndChatsInternal(users, chats, withTransaction));
        } else {
            putUsersAndChatsInternal(users, chats, withTransaction);
        }
    }

    private void putUsersAndChatsInternal(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction) {
        // Without withTransaction no transaction is begun or committed here, so each row goes into
        // whatever transaction state the connection already has.
        if (withTransaction) {
            database.beginTransaction();
        }
        try {
            if (users != null) {
                // REPLACE overwrites a row with the same uid, so storing a user again swaps in the
                // new serialized object and name.
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO users VALUES(?, ?, ?)");
                for (TLRPC.User user : users) {
                    putRow(state, user.id, ContactsController.formatName(user.first_name, user.last_name).toLowerCase(), user);
                }
                state.dispose();
            }
            if (chats != null) {
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO chats VALUES(?, ?, ?)");
                for (TLRPC.Chat chat : chats) {
                    // A chat without a title is stored with an empty name rather than null; user
                    // names are the lower-cased result of formatName.
                    putRow(state, chat.id, chat.title == null ? "" : chat.title.toLowerCase(), chat);
                }
                state.dispose();
            }
        } catch (Exception e) {
            FileLog.e(e);
        } finally {
            // The commit sits in finally, so rows written before a failing row are still
            // committed.
            if (withTransaction) {
                database.commitTransaction();
            }
        }
    }

    private static void putRow(SQLitePreparedStatement state, int id, String name, TLObject object) throws Exception {
        // Each object is serialized into its own 256-byte NativeByteBuffer.
        NativeByteBuffer data = new NativeByteBuffer(256);
        object.serializeToStream(data);
        // requery resets the shared statement so it can be bound and stepped again for the next
        // row; bindings 1 to 3 follow the column order uid, name, data.
        state.requery();
        state.bindInteger(1, id);
        state.bindString(2, name);
        state.bindByteBuffer(3, data);
        state.stepThis();
    }

    // ---------------------------------------------------------------- messages and dialogs

    /** Stores (replaces) the messages, each under its dialog (uid); on the storage queue. */
    public void putMessages(final ArrayList<TLRPC.Message> messages) {
        // A null or empty list posts nothing.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        storageQueue.postRunnable(() -> {
            // All messages of one call go into one transaction, committed in finally even if a row
            // fails, so rows before the failure are kept.
            database.beginTransaction();
            try {
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO messages VALUES(?, ?, ?, ?)");
                for (TLRPC.Message message : messages) {
                    NativeByteBuffer data = new NativeByteBuffer(256);
                    message.serializeToStream(data);
                    state.requery();
                    state.bindInteger(1, message.id);
                    // The dialog id, not the sender, is the uid: a message in group 2001 is stored
                    // under -2001. Two messages with id 7, one in dialog 1002 and one in -2001,
                    // are kept side by side by the (mid, uid) key.
                    state.bindLong(2, MessageObject.getDialogId(message));
                    state.bindInteger(3, message.date);
                    state.bindByteBuffer(4, data);
                    state.stepThis();
                }
                state.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            } finally {
                database.commitTransaction();
            }
        });
    }

    /** The stored messages of the dialog older than offsetId (0: the newest), newest first. */
    public ArrayList<TLRPC.Message> getMessages(long dialogId, int offsetId, int limit) {
        // Returns an empty list rather than null when nothing matches or the query fails.
        ArrayList<TLRPC.Message> result = new ArrayList<>();
        try {
            // offsetId is exclusive. With offsetId 5 and limit 3, ids 4, 3 and 2 come back if
            // stored; with offsetId 0 the newest limit rows are returned. The order follows mid,
            // not date.
            SQLiteCursor cursor = offsetId != 0
                    ? database.queryFinalized("SELECT data FROM messages WHERE uid = ? AND mid < ? ORDER BY mid DESC LIMIT ?", dialogId, offsetId, limit)
                    : database.queryFinalized("SELECT data FROM messages WHERE uid = ? ORDER BY mid DESC LIMIT ?", dialogId, limit);
            while (cursor.next()) {
                NativeByteBuffer data = cursor.byteBufferValue(0);
                // The first int32 of the blob is the constructor id that TLdeserialize needs. Rows
                // with no data, or that deserialize to null, are left out, so the result can be
                // shorter than limit.
                TLRPC.Message message = data == null ? null : TLRPC.Message.TLdeserialize(data, data.readInt32(false), false);
                if (message != null) {
                    result.add(message);
                }
            }
            cursor.dispose();
        } catch (Exception e) {
            FileLog.e(e);
        }
        return result;
    }

    /** Runs a statement with its values bound to the "?" in order. */
    private void execute(String sql, long... values) throws SQLiteException {
        // Every value is bound as a long at positions 1, 2 and so on, in the order given, so the
        // number of values must match the count of "?"; int arguments widen to long.
        SQLitePreparedStatement state = database.executeFast(sql);
        for (int a = 0; a < values.length; a++) {
            state.bindLong(a + 1, values[a]);
        }
        state.stepThis().dispose();
    }

    /** Keeps the dialog's read markers (inbox: read by the account; outbox: read by the peer). */
    public void putDialogReadMax(final long dialogId, final int inboxMax, final int outboxMax) {
        storageQueue.postRunnable(() -> {
            try {
                // Creates the dialog row with both markers and the flags at 0 if it is missing, so
                // the UPDATE below always has a row to change.
                execute("INSERT OR IGNORE INTO dialogs VALUES(?, 0, 0, 0)", dialogId);
                // MAX keeps each marker from going backwards. With a stored inbox_max of 10, a
                // call with 7 leaves 10 and a call with 12 stores 12; passing 0 leaves a marker as
                // it was.
                execute("UPDATE dialogs SET inbox_max = MAX(inbox_max, ?), outbox_max = MAX(outbox_max, ?) WHERE did = ?", inboxMax, outboxMax, dialogId);
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /** The id of the last read message of the dialog: read by the peer (outbox) or by the account. */
    public int getDialogReadMax(boolean outbox, long dialogId) {
        // 0 is returned when the dialog has no row or the query fails.
        int max = 0;
        try {
            // Only one of two fixed column names is concatenated into the SQL; the dialog id is
            // bound.
            SQLiteCursor cursor = database.queryFinalized("SELECT " + (outbox ? "outbox_max" : "inbox_max") + " FROM dialogs WHERE did = ?", dialogId);
            if (cursor.next()) {
                max = cursor.intValue(0);
            }
            cursor.dispose();
        } catch (Exception e) {
            FileLog.e(e);
        }
        return max;
    }

    /** Keeps the dialog's notification flags: bit 1 muted, the high 32 bits the mute's end time. */
    public void setDialogFlags(final long dialogId, final long flags) {
        storageQueue.postRunnable(() -> {
            try {
                execute("INSERT OR IGNORE INTO dialogs VALUES(?, 0, 0, 0)", dialogId);
                // Unlike the read markers, the flags are overwritten whole, so the value passed
                // replaces any earlier one.
                execute("UPDATE dialogs SET flags = ? WHERE did = ?", flags, dialogId);
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /** Deletes the dialog's stored messages (and with them its settings unless onlyHistory). */
    public void deleteDialog(final long dialogId, final boolean onlyHistory) {
        storageQueue.postRunnable(() -> {
            try {
                // Messages are deleted first; with onlyHistory the dialogs row, and with it the
                // read markers and flags, is kept.
                execute("DELETE FROM messages WHERE uid = ?", dialogId);
                if (!onlyHistory) {
                    execute("DELETE FROM dialogs WHERE did = ?", dialogId);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /** The stored chat, or null; call on the storage queue. */
    public TLRPC.Chat getChat(int chatId) {
        // Stays null when the chat is not stored, its data is null or the query fails.
        TLRPC.Chat chat = null;
        try {
            SQLiteCursor cursor = database.queryFinalized("SELECT data FROM chats WHERE uid = ?", chatId);
            if (cursor.next()) {
                NativeByteBuffer data = cursor.byteBufferValue(0);
                if (data != null) {
                    chat = TLRPC.Chat.TLdeserialize(data, data.readInt32(false), false);
                }
            }
            cursor.dispose();
        } catch (Exception e) {
            FileLog.e(e);
        }
        return chat;
    }
}
