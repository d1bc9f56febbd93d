/*
 * Routes app events between parts of the app by integer event id. Each account gets its own
 * center, created on demand and kept in a shared map, and the global center is built once on first
 * use. Observers register per event id, and a post always dispatches on the main looper. During
 * dispatch the center works from a copy of the id's observer list and checks each observer again
 * before calling it. This lets callbacks add or remove observers while a post is running.
 */
package org.telegram.messenger;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Events between parts of the app: one center per account and one global. Observers register
 * for an event id and are called on the UI thread with the posting account and the arguments.
 */
public class NotificationCenter {

    /**
     * Each constant below takes the next value in declaration order, so ClickUpdate is 1 and
     * userInfoDidLoaded is 32. Inserting or moving a constant shifts every later value. The
     * counter must stay above the constants, because static fields initialize in textual order.
     */
    private static int totalEvents = 1;

    public static final int ClickUpdate = totalEvents++;
    public static final int messagesDidLoaded = totalEvents++;
    public static final int dialogsNeedReload = totalEvents++;
    public static final int didUpdatePhoneCall = totalEvents++;
    public static final int GroupNoticeChanged = totalEvents++;
    public static final int GroupNotifNumPush = totalEvents++;
    public static final int GroupPermissionChanged = totalEvents++;
    public static final int GroupRemark = totalEvents++;
    public static final int SearchHistoryMove = totalEvents++;
    public static final int ShoppingMallUpdate = totalEvents++;
    public static final int addContacts = totalEvents++;
    public static final int blockedUsersDidLoaded = totalEvents++;
    public static final int botInfoDidLoaded = totalEvents++;
    public static final int chatInfoDidLoaded = totalEvents++;
    public static final int closeChats = totalEvents++;
    public static final int contactsDidLoaded = totalEvents++;
    public static final int contactsImported = totalEvents++;
    public static final int delContacts = totalEvents++;
    public static final int didReceivedNewMessages = totalEvents++;
    public static final int didSetPasscode = totalEvents++;
    public static final int encryptedChatCreated = totalEvents++;
    public static final int encryptedChatUpdated = totalEvents++;
    public static final int mainUserInfoChanged = totalEvents++;
    /** A moment notification came in or was read; see MessagesController.momentMessages. */
    public static final int momentMessagesChanged = totalEvents++;
    public static final int mediaCountDidLoaded = totalEvents++;
    public static final int moveGroupName = totalEvents++;
    public static final int peerSettingsDidLoaded = totalEvents++;
    public static final int privacyRulesUpdated = totalEvents++;
    public static final int setReceiptAmount = totalEvents++;
    public static final int tagPush = totalEvents++;
    public static final int updateInterfaces = totalEvents++;
    public static final int userInfoDidLoaded = totalEvents++;

    /** The account number that the global center passes to its observers. */
    public static final int GLOBAL_ACCOUNT = -1;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    /**
     * Centers keyed by account number, guarded by this map's own monitor in getInstance.
     */
    private static final SparseArray<NotificationCenter> instances = new SparseArray<>();
    /**
     * Volatile so the double-checked read in getGlobalInstance sees a fully constructed center.
     */
    private static volatile NotificationCenter globalInstance;

    /**
     * Observer lists keyed by event id. A list is created on the first addObserver for its id and
     * kept even after it empties. Every read or write happens under this map's monitor.
     */
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();
    private final int currentAccount;

    /**
     * Creates a center for any account number on first request. getInstance(GLOBAL_ACCOUNT)
     * therefore returns a different center from getGlobalInstance, though both report -1 to their
     * observers.
     */
    public static NotificationCenter getInstance(int account) {
        synchronized (instances) {
            NotificationCenter center = instances.get(account);
            if (center == null) {
                center = new NotificationCenter(account);
                instances.put(account, center);
            }
            return center;
        }
    }

    public static NotificationCenter getGlobalInstance() {
        NotificationCenter center = globalInstance;
        if (center == null) {
            synchronized (NotificationCenter.class) {
                center = globalInstance;
                if (center == null) {
                    globalInstance = center = new NotificationCenter(GLOBAL_ACCOUNT);
                }
            }
        }
        return center;
    }

    private NotificationCenter(int account) {
        currentAccount = account;
    }

    /**
     * Calls every observer of the id with the arguments. Off the UI thread the call is moved onto
     * it. An observer removed by an earlier one during the same post is not called.
     */
    public void postNotificationName(int id, Object... args) {
        // Off the main looper, the same call is re-queued on the UI thread with the same args
        // array and runs from the top there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(() -> postNotificationName(id, args));
            return;
        }
        ArrayList<NotificationCenterDelegate> snapshot;
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            // No observers for the id means nothing to do, whether the list was never created or
            // has been emptied.
            if (list == null || list.isEmpty()) {
                return;
            }
            // A copy is iterated so callbacks can change the live list without breaking the loop,
            // and the lock is not held while observers run.
            snapshot = new ArrayList<>(list);
        }
        for (NotificationCenterDelegate delegate : snapshot) {
            synchronized (observers) {
                ArrayList<NotificationCenterDelegate> list = observers.get(id);
                // Checks the live list before each call. If A and B are registered and A removes B
                // in its callback, B is skipped. An observer added during the post is not in the
                // copy, so it waits for the next post.
                if (list == null || !list.contains(delegate)) {
                    continue;
                }
            }
            // Called outside the lock, so the observer may itself add, remove or post.
            delegate.didReceivedNotification(id, currentAccount, args);
        }
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(id, list);
            }
            // Duplicates are ignored, so an observer is called once per post, and a single
            // removeObserver unregisters it.
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list != null) {
                // Removing an observer that is not registered does nothing. The emptied list stays
                // in the map.
                list.remove(observer);
            }
        }
    }
}
