package org.telegram.messenger;

import org.telegram.SQLite.SQLiteDatabase;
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

    private static final MessagesStorage[] Instance = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final DispatchQueue storageQueue = new DispatchQueue("storageQueue");
    private SQLiteDatabase database;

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

    public MessagesStorage(int instance) {
        currentAccount = instance;
        openDatabase();
    }

    private void openDatabase() {
        File dir = ApplicationLoader.getFilesDirFixed();
        if (currentAccount != 0) {
            dir = new File(dir, "account" + currentAccount);
            dir.mkdirs();
        }
        try {
            database = new SQLiteDatabase(new File(dir, "cache4.db"));
            database.executeFast("CREATE TABLE IF NOT EXISTS messages(mid INTEGER PRIMARY KEY, uid INTEGER, date INTEGER, data BLOB)").stepThis().dispose();
            database.executeFast("CREATE INDEX IF NOT EXISTS uid_date_mid_idx_messages ON messages(uid, date, mid)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS users(uid INTEGER PRIMARY KEY, name TEXT, data BLOB)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS chats(uid INTEGER PRIMARY KEY, name TEXT, data BLOB)").stepThis().dispose();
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
        if (users != null && users.isEmpty() && chats != null && chats.isEmpty()) {
            return;
        }
        if (useQueue) {
            storageQueue.postRunnable(() -> putUsersAndChatsInternal(users, chats, withTransaction));
        } else {
            putUsersAndChatsInternal(users, chats, withTransaction);
        }
    }

    private void putUsersAndChatsInternal(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction) {
        if (withTransaction) {
            database.beginTransaction();
        }
        try {
            if (users != null) {
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO users VALUES(?, ?, ?)");
                for (TLRPC.User user : users) {
                    putRow(state, user.id, ContactsController.formatName(user.first_name, user.last_name).toLowerCase(), user);
                }
                state.dispose();
            }
            if (chats != null) {
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO chats VALUES(?, ?, ?)");
                for (TLRPC.Chat chat : chats) {
                    putRow(state, chat.id, chat.title == null ? "" : chat.title.toLowerCase(), chat);
                }
                state.dispose();
            }
        } catch (Exception e) {
            FileLog.e(e);
        } finally {
            if (withTransaction) {
                database.commitTransaction();
            }
        }
    }

    private static void putRow(SQLitePreparedStatement state, int id, String name, TLObject object) throws Exception {
        NativeByteBuffer data = new NativeByteBuffer(256);
        object.serializeToStream(data);
        state.requery();
        state.bindInteger(1, id);
        state.bindString(2, name);
        state.bindByteBuffer(3, data);
        state.stepThis();
    }
}
