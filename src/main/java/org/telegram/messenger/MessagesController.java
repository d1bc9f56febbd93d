package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.tgnet.TLRPC;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The account's in-memory users and chats, and the settings files.
 */
public class MessagesController {

    public static final int UPDATE_MASK_NAME = 1;
    public static final int UPDATE_MASK_AVATAR = 2;
    public static final int UPDATE_MASK_STATUS = 4;
    public static final int UPDATE_MASK_CHAT_AVATAR = 8;
    public static final int UPDATE_MASK_CHAT_NAME = 16;
    public static final int UPDATE_MASK_CHAT_MEMBERS = 32;
    public static final int UPDATE_MASK_CHANNEL = 8192;
    public static final int UPDATE_MASK_CHAT_ADMINS = 16384;

    private static final MessagesController[] Instance = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>(100, 1.0f, 2);
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>(100, 1.0f, 2);
    private final ConcurrentHashMap<Integer, TLRPC.TL_userFull> fullUsers = new ConcurrentHashMap<>(10, 1.0f, 2);

    public static MessagesController getInstance(int num) {
        MessagesController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesController(num);
                }
            }
        }
        return localInstance;
    }

    public MessagesController(int num) {
        currentAccount = num;
    }

    private static SharedPreferences preferences(String name, int account) {
        return ApplicationLoader.applicationContext.getSharedPreferences(account == 0 ? name : name + account, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getGlobalMainSettings() {
        return preferences("mainconfig", 0);
    }

    public static SharedPreferences getMainSettings(int account) {
        return preferences("mainconfig", account);
    }

    public static SharedPreferences getGlobalNotificationsSettings() {
        return preferences("Notifications", 0);
    }

    public static SharedPreferences getNotificationsSettings(int account) {
        return preferences("Notifications", account);
    }

    /** Per-group settings of the account (e.g. a group's own options). */
    public static SharedPreferences getGroupSettings(int account) {
        return preferences("groupconfig", account);
    }

    public TLRPC.User getUser(Integer id) {
        return id == null ? null : users.get(id);
    }

    public TLRPC.TL_userFull getUserFull(int id) {
        return fullUsers.get(id);
    }

    public TLRPC.Chat getChat(Integer id) {
        return id == null ? null : chats.get(id);
    }

    /**
     * Keeps the user in memory. A user read from the cache (fromCache) does not replace one
     * already held, which is newer; a fresh copy of the signed-in user also updates UserConfig.
     */
    public void putUser(TLRPC.User user, boolean fromCache) {
        if (user == null || fromCache && users.containsKey(user.id)) {
            return;
        }
        users.put(user.id, user);
        if (!fromCache && user.id == UserConfig.getInstance(currentAccount).getClientUserId()) {
            UserConfig.getInstance(currentAccount).setCurrentUser(user);
            UserConfig.getInstance(currentAccount).saveConfig(true);
        }
    }

    public void putChat(TLRPC.Chat chat, boolean fromCache) {
        if (chat == null || fromCache && chats.containsKey(chat.id)) {
            return;
        }
        chats.put(chat.id, chat);
    }
}
