package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.SparseIntArray;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The account's in-memory users and chats, and the settings files.
 */
public class MessagesController {

    /**
     * Bit flags, combined with OR in one updateInterfaces mask, so each value must stay a distinct
     * power of two.
     */
    public static final int UPDATE_MASK_NAME = 1;
    public static final int UPDATE_MASK_AVATAR = 2;
    public static final int UPDATE_MASK_STATUS = 4;
    public static final int UPDATE_MASK_CHAT_AVATAR = 8;
    public static final int UPDATE_MASK_CHAT_NAME = 16;
    public static final int UPDATE_MASK_CHAT_MEMBERS = 32;
    public static final int UPDATE_MASK_CHANNEL = 8192;
    public static final int UPDATE_MASK_CHAT_ADMINS = 16384;

    /**
     * One controller per account slot; num must lie in 0 to MAX_ACCOUNT_COUNT - 1.
     */
    private static final MessagesController[] Instance = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    /**
     * Read and written from network callbacks and the UI thread alike.
     */
    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>(100, 1.0f, 2);
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>(100, 1.0f, 2);
    private final ConcurrentHashMap<Integer, TLRPC.TL_userFull> fullUsers = new ConcurrentHashMap<>(10, 1.0f, 2);

    public static MessagesController getInstance(int num) {
        MessagesController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesController.class) {
                // Checked again under the lock, so two threads cannot each create a controller for
                // the same account.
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
        // Account 0 uses the bare name and the others add their number, e.g. "mainconfig" and
        // "mainconfig2". The global settings are therefore account 0's file.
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
        // ConcurrentHashMap.get throws on a null key, so a null id is answered here.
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
        // A cached user never overwrites one already held; a fresh copy always does.
        if (user == null || fromCache && users.containsKey(user.id)) {
            return;
        }
        ContactsController.getInstance(currentAccount).applyContact(user);
        users.put(user.id, user);
        // Only a fresh copy of the signed-in user updates and saves UserConfig.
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

    /** The users this account blocked (user id to 1), as last loaded or changed. */
    public SparseIntArray blockedUsers = new SparseIntArray();
    /** Whether a contact's joining is notified; on again after the notifications are reset. */
    public boolean enableJoined = true;

    /** Loads the blocked users from the backend; posts blockedUsersDidLoaded. */
    public void getBlockedUsers() {
        TLRPC.TL_contacts_getBlocked req = new TLRPC.TL_contacts_getBlocked();
        // At most 200 blocked users are asked for; any more are not loaded.
        req.limit = 200;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // An error or an unexpected answer leaves the list and the listeners untouched.
            if (!(response instanceof TLRPC.TL_contacts_blocked)) {
                return;
            }
            TLRPC.TL_contacts_blocked res = (TLRPC.TL_contacts_blocked) response;
            AndroidUtilities.runOnUIThread(() -> {
                // The users are put first, so listeners of blockedUsersDidLoaded find their names.
                for (TLRPC.User user : res.users) {
                    putUser(user, false);
                }
                // The loaded list replaces the held one entirely.
                blockedUsers.clear();
                for (TLRPC.TL_contactBlocked blocked : res.blocked) {
                    blockedUsers.put(blocked.user_id, 1);
                }
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.blockedUsersDidLoaded);
            });
        });
    }

    /** Blocks the user at the backend; on success the list changes and blockedUsersDidLoaded is posted. */
    public void blockUser(int userId) {
        TLRPC.TL_contacts_block req = new TLRPC.TL_contacts_block();
        req.id = inputUser(userId);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    // The list changes only after the backend accepted; a failure changes nothing
                    // and posts nothing.
                    blockedUsers.put(userId, 1);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.blockedUsersDidLoaded);
                });
            }
        });
    }

    /** Unblocks the user at the backend; on success the list changes and blockedUsersDidLoaded is posted. */
    public void unblockUser(int userId) {
        TLRPC.TL_contacts_unblock req = new TLRPC.TL_contacts_unblock();
        req.id = inputUser(userId);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    blockedUsers.delete(userId);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.blockedUsersDidLoaded);
                });
            }
        });
    }

    private TLRPC.InputUser inputUser(int userId) {
        TLRPC.TL_inputUser input = new TLRPC.TL_inputUser();
        input.user_id = userId;
        TLRPC.User user = getUser(userId);
        if (user != null) {
            // For a user not held in memory, access_hash keeps its default.
            input.access_hash = user.access_hash;
        }
        return input;
    }

    /**
     * Deletes the account at the backend. On success the account is signed out here: its user,
     * the in-memory users and the blocked list are dropped and mainUserInfoChanged is posted.
     */
    public void userDestruction() {
        TLRPC.TL_account_deleteAccount req = new TLRPC.TL_account_deleteAccount();
        req.reason = "Forgot password";
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // A failed deletion is only logged, and the account stays signed in here.
            if (error != null) {
                FileLog.e("account deletion failed: " + error.code + " " + error.text);
                return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                // The user is cleared and saved before the caches are dropped and the event is
                // posted, so listeners already see the signed-out state.
                UserConfig.getInstance(currentAccount).setCurrentUser(null);
                UserConfig.getInstance(currentAccount).saveConfig(true);
                users.clear();
                blockedUsers.clear();
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
            });
        });
    }

    // ---------------------------------------------------------------- dialogs, messages and updates

    public static final int UPDATE_MASK_READ_DIALOG_MESSAGE = 256;
    public static final int UPDATE_MASK_NEW_MESSAGE = 2048;

    /** The account's dialogs, the latest first; each also in dialogs_dict under its id. */
    public ArrayList<TLRPC.TL_dialog> dialogs = new ArrayList<>();
    /**
     * Must stay in step with dialogs: every add and remove here touches both.
     */
    public LongSparseArray<TLRPC.TL_dialog> dialogs_dict = new LongSparseArray<>();
    /** Per dialog the id of the last message read by the account (inbox) or by the peer (outbox). */
    public ConcurrentHashMap<Long, Integer> dialogs_read_inbox_max = new ConcurrentHashMap<>(100, 1.0f, 2);
    public ConcurrentHashMap<Long, Integer> dialogs_read_outbox_max = new ConcurrentHashMap<>(100, 1.0f, 2);
    public boolean dialogsLoaded;

    /**
     * Fixed delay: one second from the end of one run to the start of the next, so runs never
     * overlap.
     */
    private static final long UPDATES_INTERVAL_MS = 1000;
    private ScheduledExecutorService updatesTimer;
    /**
     * Set by the caller's thread and cleared on the UI thread; volatile makes the clearing visible
     * to the timer thread.
     */
    private volatile boolean dialogsLoading;
    private volatile boolean gettingDifference;

    /** The peer of a dialog id: a group for a negative id, else a user. */
    public static TLRPC.Peer getPeer(long dialogId) {
        if (dialogId < 0) {
            TLRPC.TL_peerChat peer = new TLRPC.TL_peerChat();
            // The reverse of getDialogId: -42 gives chat 42.
            peer.chat_id = (int) -dialogId;
            return peer;
        }
        TLRPC.TL_peerUser peer = new TLRPC.TL_peerUser();
        peer.user_id = (int) dialogId;
        return peer;
    }

    /** Keeps the users and chats of an answer, in memory and in storage. */
    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats) {
        if (users != null) {
            for (TLRPC.User user : users) {
                putUser(user, false);
            }
        }
        if (chats != null) {
            for (TLRPC.Chat chat : chats) {
                putChat(chat, false);
            }
        }
        MessagesStorage.getInstance(currentAccount).putUsersAndChats(users, chats, true, true);
    }

    /**
     * Starts fetching the account's changes (the backend keeps them until they are fetched): once
     * signed in, the dialogs are loaded, then the pending updates are asked for every second
     * while this controller is the account's.
     */
    public void startUpdates() {
        // A second call keeps the running timer, so there is only one per controller.
        if (updatesTimer != null) {
            return;
        }
        updatesTimer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "updates" + currentAccount);
            // A daemon thread, so the timer does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        });
        updatesTimer.scheduleWithFixedDelay(() -> {
            try {
                // A controller that is no longer the account's registered instance stops its own
                // timer.
                if (Instance[currentAccount] != this) {
                    updatesTimer.shutdown();
                } else if (UserConfig.getInstance(currentAccount).isClientActivated()) {
                    // Updates are fetched only once the dialog list has loaded at least once.
                    if (!dialogsLoaded) {
                        loadDialogs();
                    } else {
                        getDifference();
                    }
                }
            } catch (Throwable e) {
                FileLog.e(e);
            }
        }, 0, UPDATES_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /** Loads the dialog list from the backend; posts dialogsNeedReload and updateInterfaces. */
    public void loadDialogs() {
        // Skips while a load is in flight; the one-second ticks would otherwise stack requests.
        if (dialogsLoading) {
            return;
        }
        dialogsLoading = true;
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_messages_getDialogs(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Cleared before the answer is checked, so a failed load does not block later ones.
            dialogsLoading = false;
            if (!(response instanceof TLRPC.TL_messages_dialogs)) {
                return;
            }
            TLRPC.TL_messages_dialogs res = (TLRPC.TL_messages_dialogs) response;
            putUsersAndChats(res.users, res.chats);
            int self = UserConfig.getInstance(currentAccount).getClientUserId();
            for (TLRPC.Message message : res.messages) {
                // out is derived from the sender and overrides whatever the backend sent.
                message.out = message.from_id == self;
                // Fills dialog_id before the messages are stored.
                MessageObject.getDialogId(message);
            }
            MessagesStorage.getInstance(currentAccount).putMessages(res.messages);
            // The backend's list replaces the held one entirely.
            dialogs.clear();
            dialogs_dict.clear();
            for (TLRPC.TL_dialog dialog : res.dialogs) {
                dialogs.add(dialog);
                dialogs_dict.put(dialog.id, dialog);
                // The backend's read markers overwrite the held ones, even lower ones.
                dialogs_read_inbox_max.put(dialog.id, dialog.read_inbox_max_id);
                dialogs_read_outbox_max.put(dialog.id, dialog.read_outbox_max_id);
                MessagesStorage.getInstance(currentAccount).putDialogReadMax(dialog.id, dialog.read_inbox_max_id, dialog.read_outbox_max_id);
            }
            sortDialogs();
            dialogsLoaded = true;
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, UPDATE_MASK_READ_DIALOG_MESSAGE);
        }));
    }

    private void sortDialogs() {
        // Newest first by date. Collections.sort is stable, so dialogs with equal dates keep their
        // order.
        Collections.sort(dialogs, (a, b) -> Integer.compare(b.last_message_date, a.last_message_date));
    }

    /**
     * Loads the dialog's messages older than offsetId (0: the newest) from the backend, stores
     * them and posts messagesDidLoaded(dialogId, messages newest first, classGuid). Offline, the
     * stored messages are posted instead.
     */
    public void loadMessages(long dialogId, int offsetId, int count, int classGuid) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = getPeer(dialogId);
        req.offset_id = offsetId;
        req.limit = count;
        // This runs off the UI thread, and storage is read and written on it.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            ArrayList<TLRPC.Message> messages;
            if (response instanceof TLRPC.TL_messages_messages) {
                TLRPC.TL_messages_messages res = (TLRPC.TL_messages_messages) response;
                messages = res.messages;
                int self = UserConfig.getInstance(currentAccount).getClientUserId();
                for (TLRPC.Message message : messages) {
                    message.out = message.from_id == self;
                    // Every message is filed under the dialog that was asked for.
                    message.dialog_id = dialogId;
                }
                MessagesStorage.getInstance(currentAccount).putMessages(messages);
                AndroidUtilities.runOnUIThread(() -> putUsersAndChats(res.users, res.chats));
            } else {
                // Any error or unexpected answer falls back to the stored messages with the same
                // offset and count.
                messages = MessagesStorage.getInstance(currentAccount).getMessages(dialogId, offsetId, count);
            }
            AndroidUtilities.runOnUIThread(() -> {
                ArrayList<MessageObject> objects = new ArrayList<>();
                for (TLRPC.Message message : messages) {
                    objects.add(new MessageObject(currentAccount, message, true));
                }
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messagesDidLoaded, dialogId, objects, classGuid);
            });
        });
    }

    /**
     * Takes in new messages (sent by the account or received): stores them, moves their dialogs
     * up (an incoming one counts as unread) and posts didReceivedNewMessages(dialogId, messages)
     * per dialog. Call on the UI thread.
     */
    public void processNewMessages(ArrayList<TLRPC.Message> messages) {
        int self = UserConfig.getInstance(currentAccount).getClientUserId();
        LongSparseArray<ArrayList<MessageObject>> byDialog = new LongSparseArray<>();
        ArrayList<TLRPC.Message> fresh = new ArrayList<>();
        for (TLRPC.Message message : messages) {
            message.out = message.from_id == self;
            // Reset so the dialog id is computed again from the peer rather than kept from before.
            message.dialog_id = 0;
            long did = MessageObject.getDialogId(message);
            TLRPC.TL_dialog dialog = dialogs_dict.get(did);
            // A message for an unknown dialog creates the dialog; sortDialogs places it later.
            if (dialog == null) {
                dialog = new TLRPC.TL_dialog();
                dialog.id = did;
                dialog.peer = getPeer(did);
                dialogs.add(dialog);
                dialogs_dict.put(did, dialog);
            }
            // A message the dialog list knows already (it came with the list) is not counted again.
            if (message.id > dialog.top_message) {
                dialog.top_message = message.id;
                dialog.last_message_date = message.date;
                // Sending counts as having read the dialog up to that message; an incoming message
                // adds one unread.
                if (message.out) {
                    dialog.read_inbox_max_id = message.id;
                    dialogs_read_inbox_max.put(did, message.id);
                } else {
                    dialog.unread_count++;
                }
            }
            // Every input message lands here, so the early return below happens only for an empty
            // input.
            fresh.add(message);
            ArrayList<MessageObject> list = byDialog.get(did);
            if (list == null) {
                list = new ArrayList<>();
                byDialog.put(did, list);
            }
            list.add(new MessageObject(currentAccount, message, true));
        }
        if (fresh.isEmpty()) {
            return;
        }
        MessagesStorage.getInstance(currentAccount).putMessages(fresh);
        sortDialogs();
        // One event per dialog, with its messages in input order.
        for (int a = 0; a < byDialog.size(); a++) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didReceivedNewMessages, byDialog.keyAt(a), byDialog.valueAt(a));
        }
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, UPDATE_MASK_NEW_MESSAGE);
    }

    /** Marks the dialog read up to maxId, here and at the backend (which tells the peer). */
    public void markDialogAsRead(long dialogId, int maxId) {
        TLRPC.TL_dialog dialog = dialogs_dict.get(dialogId);
        Integer inbox = dialogs_read_inbox_max.get(dialogId);
        // Returns for maxId of 0 or less, or when already read that far with nothing unread. For
        // example, inbox 50, maxId 40 and unread 0 does nothing; with unread 3 it still runs.
        if (maxId <= 0 || inbox != null && inbox >= maxId && (dialog == null || dialog.unread_count == 0)) {
            return;
        }
        if (dialog != null) {
            dialog.unread_count = 0;
            // Taking the max keeps the read marker from moving back.
            dialog.read_inbox_max_id = Math.max(dialog.read_inbox_max_id, maxId);
        }
        dialogs_read_inbox_max.put(dialogId, Math.max(maxId, inbox != null ? inbox : 0));
        MessagesStorage.getInstance(currentAccount).putDialogReadMax(dialogId, maxId, 0);
        TLRPC.TL_messages_readHistory req = new TLRPC.TL_messages_readHistory();
        req.peer = getPeer(dialogId);
        req.max_id = maxId;
        // No callback: the answer is ignored, and the local state has already changed.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, UPDATE_MASK_READ_DIALOG_MESSAGE);
    }

    /** Asks the backend for the account's pending updates and takes them in. */
    public void getDifference() {
        // Same guard as loadDialogs: one request at a time.
        if (gettingDifference) {
            return;
        }
        gettingDifference = true;
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_updates_getDifference(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Cleared before the answer is checked, so an error does not stop later fetches.
            gettingDifference = false;
            if (response instanceof TLRPC.TL_updates_difference) {
                TLRPC.TL_updates_difference res = (TLRPC.TL_updates_difference) response;
                // Users and chats are kept before the updates run, so new messages find their
                // senders.
                putUsersAndChats(res.users, res.chats);
                processUpdates(res.updates);
            }
        }), ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Turns updates into the app's state and events: new messages, read markers, call changes,
     * and the other parts' events (TL_updateEvent: the NotificationCenter event of that name).
     */
    public void processUpdates(ArrayList<TLRPC.Update> updates) {
        // New messages are gathered and handled as one batch after the loop.
        ArrayList<TLRPC.Message> messages = new ArrayList<>();
        for (TLRPC.Update update : updates) {
            if (update instanceof TLRPC.TL_updateNewMessage) {
                messages.add(((TLRPC.TL_updateNewMessage) update).message);
            } else if (update instanceof TLRPC.TL_updateReadHistoryOutbox) {
                TLRPC.TL_updateReadHistoryOutbox read = (TLRPC.TL_updateReadHistoryOutbox) update;
                // Same rule as getDialogId: a group gives the negated chat id.
                long did = read.peer.chat_id != 0 ? -read.peer.chat_id : read.peer.user_id;
                Integer old = dialogs_read_outbox_max.get(did);
                // Only a higher max moves the outbox marker; stale or repeated updates are
                // ignored.
                if (old == null || old < read.max_id) {
                    dialogs_read_outbox_max.put(did, read.max_id);
                    TLRPC.TL_dialog dialog = dialogs_dict.get(did);
                    if (dialog != null) {
                        dialog.read_outbox_max_id = read.max_id;
                    }
                    MessagesStorage.getInstance(currentAccount).putDialogReadMax(did, 0, read.max_id);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, UPDATE_MASK_READ_DIALOG_MESSAGE);
                }
            } else if (update instanceof TLRPC.TL_updatePhoneCall) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didUpdatePhoneCall, ((TLRPC.TL_updatePhoneCall) update).phone_call);
            } else if (update instanceof TLRPC.TL_updateEvent) {
                postEvent((TLRPC.TL_updateEvent) update);
            } else if (update instanceof TLRPC.TL_updateFriendCircle) {
                TLRPC.TL_updateFriendCircle moment = (TLRPC.TL_updateFriendCircle) update;
                // Inserted at the front, so the list stays newest first.
                momentMessages.add(0, new org.telegram.bean.MomentMessage(moment.moment, moment.info));
                unreadMomentMessages++;
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.momentMessagesChanged);
            }
        }
        if (!messages.isEmpty()) {
            processNewMessages(messages);
        }
    }

    private void postEvent(TLRPC.TL_updateEvent update) {
        int id;
        try {
            // The event string names a public static int field of NotificationCenter, read by
            // reflection. An unknown name or a non-int field is logged and the update dropped.
            id = NotificationCenter.class.getField(update.event).getInt(null);
        } catch (Exception e) {
            FileLog.e("unknown event " + update.event);
            return;
        }
        // The arguments are the ints first, then the texts, e.g. ints [3] and texts ["a"] post (3,
        // "a").
        ArrayList<Object> args = new ArrayList<>(update.ints);
        args.addAll(update.texts);
        if (id == NotificationCenter.GroupNotifNumPush && !update.ints.isEmpty()) {
            // The first int is kept as the new count; without ints the count is left as it was.
            ApplicationLoader.newGroupNotifyNum = update.ints.get(0);
        }
        NotificationCenter.getInstance(currentAccount).postNotificationName(id, args.toArray());
    }

    /** Whether the dialog's notifications are off: for good (2), or until a time not yet reached (3). */
    public boolean isDialogMuted(long dialogId) {
        SharedPreferences preferences = getNotificationsSettings(currentAccount);
        // A missing key reads as 0, which means not muted.
        int mute = preferences.getInt("notify2_" + dialogId, 0);
        if (mute == 2) {
            return true;
        } else if (mute == 3) {
            // Compared with the server's time; an until equal to now still counts as muted.
            return preferences.getInt("notifyuntil_" + dialogId, 0) >= ConnectionsManager.getInstance(currentAccount).getCurrentTime();
        }
        return false;
    }

    /** Whether the chat that args name ("user_id" or "chat_id") may open: its peer is known. */
    public boolean checkCanOpenChat(Bundle args, BaseFragment fragment) {
        if (args == null) {
            return false;
        }
        int userId = args.getInt("user_id", 0);
        int chatId = args.getInt("chat_id", 0);
        // user_id wins when both are set, and a deleted user cannot be opened.
        if (userId != 0) {
            TLRPC.User user = getUser(userId);
            return user != null && !user.deleted;
        }
        return chatId != 0 && getChat(chatId) != null;
    }

    /** Removes the dialog's messages here (and the dialog itself unless onlyHistory is 1). */
    public void deleteDialog(long dialogId, int onlyHistory) {
        TLRPC.TL_dialog dialog = dialogs_dict.get(dialogId);
        if (dialog != null) {
            // 1 keeps the dialog and only zeroes its unread count; any other value removes it.
            if (onlyHistory == 1) {
                dialog.unread_count = 0;
            } else {
                dialogs.remove(dialog);
                dialogs_dict.remove(dialogId);
            }
        }
        MessagesStorage.getInstance(currentAccount).deleteDialog(dialogId, onlyHistory == 1);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, UPDATE_MASK_READ_DIALOG_MESSAGE);
    }

    /** The group's default member restrictions, or null when the group is unknown. */
    public TLRPC.TL_ChatBannedRights getChatBannedRights(int chatId) {
        TLRPC.Chat chat = getChat(chatId);
        if (chat == null) {
            return null;
        }
        // Created and stored on the chat, so a known group never gives null and edits to the
        // returned rights stick.
        if (chat.default_banned_rights == null) {
            chat.default_banned_rights = new TLRPC.TL_ChatBannedRights();
        }
        return chat.default_banned_rights;
    }

    /** Likes and comments on the account's moments and replies to its comments, newest first. */
    public ArrayList<org.telegram.bean.MomentMessage> momentMessages = new ArrayList<>();
    /** How many of momentMessages came in since the list was last opened. */
    public int unreadMomentMessages;

    /** Secret chats don't exist with this backend, so there is none to give. */
    public TLRPC.EncryptedChat getEncryptedChat(int id) {
        return null;
    }

    /** The full user comes with the user here (its about); no load runs that could be cancelled. */
    public void cancelLoadFullUser(int userId) {
    }

    // ---------------------------------------------------------------- group management

    /** Gets a backend answer's error (null: done); called on the UI thread. */
    public interface ErrorCallback {
        void run(TLRPC.TL_error error);
    }

    /** Each group's details as last loaded. */
    private final ConcurrentHashMap<Integer, TLRPC.ChatFull> fullChats = new ConcurrentHashMap<>(10, 1.0f, 2);
    /**
     * The ids of groups whose load is in flight.
     */
    private final java.util.Set<Integer> loadingFullChats = java.util.Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** The group's details as last loaded, or null. */
    public TLRPC.ChatFull getChatFull(int chatId) {
        return fullChats.get(chatId);
    }

    public TLRPC.InputChannel getInputChannel(int chatId) {
        TLRPC.TL_inputChannel input = new TLRPC.TL_inputChannel();
        input.channel_id = chatId;
        TLRPC.Chat chat = getChat(chatId);
        if (chat != null) {
            // For a group not held in memory, access_hash keeps its default.
            input.access_hash = chat.access_hash;
        }
        return input;
    }

    /**
     * Loads the group's details and members from the backend (the members' users carry their
     * nicknames in the group) and posts chatInfoDidLoaded(ChatFull, classGuid, false). A load of
     * the group that is running already is not repeated unless force is set.
     */
    public void loadFullChat(int chatId, int classGuid, boolean force) {
        // add returns false while a load of the group runs. force sends another anyway, and the
        // first answer then clears the mark.
        if (!loadingFullChats.add(chatId) && !force) {
            return;
        }
        TLRPC.TL_channels_getFullChannel req = new TLRPC.TL_channels_getFullChannel();
        req.channel = getInputChannel(chatId);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Cleared on every answer, errors included, so the next load can run.
            loadingFullChats.remove(chatId);
            if (!(response instanceof TLRPC.TL_messages_chatFull)) {
                return;
            }
            TLRPC.TL_messages_chatFull res = (TLRPC.TL_messages_chatFull) response;
            putUsersAndChats(res.users, res.chats);
            // Stored before posting, so listeners reading getChatFull see the new details.
            fullChats.put(chatId, res.full_chat);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.chatInfoDidLoaded, res.full_chat, classGuid, false);
        }));
    }

    /**
     * Posts the group's details held here (if any) as chatInfoDidLoaded and counts the latch
     * down; loads them from the backend when none are held or force is set.
     */
    public void loadChatInfo(int chatId, java.util.concurrent.CountDownLatch countDownLatch, boolean force) {
        TLRPC.ChatFull info = fullChats.get(chatId);
        if (info != null) {
            // Details held here are posted with classGuid 0.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.chatInfoDidLoaded, info, 0, false);
        }
        if (countDownLatch != null) {
            // Counted down before any backend load, so a waiting thread never waits on the
            // network.
            countDownLatch.countDown();
        }
        if (info == null || force) {
            loadFullChat(chatId, 0, force);
        }
    }

    /** Whether the account created the group or is one of its admins, as info lists them. */
    public boolean isAdmin(TLRPC.ChatFull info) {
        int level = isAdmin(UserConfig.getInstance(currentAccount).getClientUserId(), info);
        // 0 (creator) and 1 (admin) count; 2 and 3 do not.
        return level == 0 || level == 1;
    }

    /** The user's place in the group as info lists it: 0 creator, 1 admin, 3 plain member, 2 not listed. */
    public int isAdmin(int userId, TLRPC.ChatFull info) {
        if (info == null || info.participants == null) {
            return 2;
        }
        for (TLRPC.ChatParticipant participant : info.participants.participants) {
            // The first entry with the user's id decides the answer.
            if (participant.user_id != userId) {
                continue;
            }
            // A channel participant that is neither creator nor admin falls through to 3.
            if (participant instanceof TLRPC.TL_chatChannelParticipant) {
                TLRPC.ChannelParticipant channelParticipant = ((TLRPC.TL_chatChannelParticipant) participant).channelParticipant;
                if (channelParticipant instanceof TLRPC.TL_channelParticipantCreator) {
                    return 0;
                } else if (channelParticipant instanceof TLRPC.TL_channelParticipantAdmin) {
                    return 1;
                }
            } else if (participant instanceof TLRPC.TL_chatParticipantCreator) {
                return 0;
            } else if (participant instanceof TLRPC.TL_chatParticipantAdmin) {
                return 1;
            }
            return 3;
        }
        return 2;
    }

    /** Shows why the backend refused a group change. */
    private static void showGroupError(TLRPC.TL_error error) {
        String text = error.text != null ? error.text : "";
        // The timeout is checked first, whatever the error text says.
        if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
            org.telegram.messenger.support.util.ToastUtil.show(LocaleController.getString("GroupRequestTimeout", com.legocity.longchat.R.string.GroupRequestTimeout));
        } else if (text.equals("INVITE_REQUEST_SENT")) {
            org.telegram.messenger.support.util.ToastUtil.show(LocaleController.getString("UnderReviewByAdmin", com.legocity.longchat.R.string.UnderReviewByAdmin));
        } else if (text.equals("USER_BANNED_IN_CHANNEL")) {
            org.telegram.messenger.support.util.ToastUtil.show(LocaleController.getString("UserInBlacklist", com.legocity.longchat.R.string.UserInBlacklist));
        } else if (text.equals("USER_PRIVACY_RESTRICTED")) {
            org.telegram.messenger.support.util.ToastUtil.show(LocaleController.getString("GroupInvitePrivacy", com.legocity.longchat.R.string.GroupInvitePrivacy));
        } else if (text.equals("USER_ALREADY_PARTICIPANT")) {
            org.telegram.messenger.support.util.ToastUtil.show(LocaleController.getString("UserAlreadyInGroup", com.legocity.longchat.R.string.UserAlreadyInGroup));
        } else if (text.equals("NO_EDIT_CHAT_PERMISSION")) {
            org.telegram.messenger.support.util.ToastUtil.show(LocaleController.getString("NoEditChatPermission", com.legocity.longchat.R.string.NoEditChatPermission));
        } else {
            org.telegram.messenger.support.util.ToastUtil.show(LocaleController.getString("ErrorOccurred", com.legocity.longchat.R.string.ErrorOccurred));
        }
    }

    /**
     * Adds the user to the group; done: the group's details are loaded again. A refusal (or an
     * invitation that waits for an admin's approval) is told in a toast.
     */
    public void addUserToChat(int chatId, TLRPC.User user, TLRPC.ChatFull info, int countFwd, String botHash, BaseFragment fragment) {
        // A null user sends nothing and gives no callback or toast.
        if (user == null) {
            return;
        }
        TLRPC.TL_channels_inviteToChannel req = new TLRPC.TL_channels_inviteToChannel();
        req.channel = getInputChannel(chatId);
        req.users.add(inputUser(user.id));
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                showGroupError(error);
            } else {
                loadFullChat(chatId, 0, true);
            }
        }));
    }

    /**
     * Removes the user from the group (an admin's kick) and loads its details again; for the
     * account itself it leaves the group, whose chat and dialog are then dropped here.
     */
    public void deleteUserFromChat(int chatId, TLRPC.User user, TLRPC.ChatFull info) {
        if (user == null) {
            return;
        }
        // The account removing itself leaves the group; removing anyone else is a kick.
        boolean self = user.id == UserConfig.getInstance(currentAccount).getClientUserId();
        org.telegram.tgnet.TLObject req;
        if (self) {
            TLRPC.TL_channels_leaveChannel leave = new TLRPC.TL_channels_leaveChannel();
            leave.channel = getInputChannel(chatId);
            req = leave;
        } else {
            TLRPC.GroupKickOutRequest kick = new TLRPC.GroupKickOutRequest();
            kick.kicked_ids.add(user.id);
            kick.peer_id = chatId;
            kick.peer_type = 4;
            // For a group not held in memory, this is the default access_hash.
            kick.access_hash = getInputChannel(chatId).access_hash;
            kick.kick_type = 1;
            req = kick;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                showGroupError(error);
            } else if (self) {
                // Local state is dropped only after the backend accepted. deleteDialog with 0
                // removes the dialog entirely and posts the list events.
                fullChats.remove(chatId);
                chats.remove(chatId);
                deleteDialog(-chatId, 0);
            } else {
                loadFullChat(chatId, 0, true);
            }
        }));
    }

    /** Keeps the group the backend answered with and posts updateInterfaces(mask). */
    private void applyChatChange(org.telegram.tgnet.TLObject response, TLRPC.TL_error error, int mask) {
        if (error != null) {
            showGroupError(error);
        } else if (response instanceof TLRPC.Chat) {
            ArrayList<TLRPC.Chat> changed = new ArrayList<>();
            changed.add((TLRPC.Chat) response);
            putUsersAndChats(null, changed);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, mask);
        }
    }

    /** Renames the group at the backend; done: the chat changes and updateInterfaces(CHAT_NAME) is posted. */
    public void changeChatTitle(int chatId, String title) {
        TLRPC.TL_channels_editTitle req = new TLRPC.TL_channels_editTitle();
        req.channel = getInputChannel(chatId);
        req.title = title;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> applyChatChange(response, error, UPDATE_MASK_CHAT_NAME)));
    }

    /** Makes the uploaded picture the group's photo; done: the chat changes and updateInterfaces(CHAT_AVATAR) is posted. */
    public void changeChatAvatar(int chatId, TLRPC.InputFile file) {
        TLRPC.TL_channels_editPhoto req = new TLRPC.TL_channels_editPhoto();
        req.channel = getInputChannel(chatId);
        req.photo = file;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> applyChatChange(response, error, UPDATE_MASK_CHAT_AVATAR)));
    }

    /**
     * Makes the users the group's admins (rights.add_admins) or plain members again; done: the
     * group's details are loaded again. The callback gets the error (null: done).
     */
    public void setUsersAdminRole(int chatId, java.util.List<TLRPC.User> users, TLRPC.TL_channelAdminRights rights, boolean megagroup, BaseFragment fragment, ErrorCallback callback) {
        TLRPC.TL_channels_editAdmin req = new TLRPC.TL_channels_editAdmin();
        req.channel = getInputChannel(chatId);
        for (TLRPC.User user : users) {
            req.users.add(inputUser(user.id));
        }
        req.admin_rights = rights;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // The details are reloaded only on success. The callback is called either way, on the
            // UI thread, with the error or null.
            if (error == null) {
                loadFullChat(chatId, 0, true);
            }
            if (callback != null) {
                callback.run(error);
            }
        }));
    }
}
