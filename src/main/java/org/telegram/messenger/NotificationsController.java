package org.telegram.messenger;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

/**
 * The account's notifications of chats: clears the shown ones and sends a chat's mute setting
 * (kept in the "Notifications" settings as notify2_ / notifyuntil_) to the backend.
 */
public class NotificationsController {

    /**
     * One controller per account; num must be 0 to MAX_ACCOUNT_COUNT - 1.
     */
    private static final NotificationsController[] Instance = new NotificationsController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static NotificationsController getInstance(int num) {
        NotificationsController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (NotificationsController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new NotificationsController(num);
                }
            }
        }
        return localInstance;
    }

    public NotificationsController(int account) {
        currentAccount = account;
    }

    /** Removes the notification shown for the dialog (its id is the dialog id). */
    public void removeNotificationsForDialog(long dialogId) {
        NotificationManager manager = (NotificationManager) ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The notification id is the low 32 bits of the dialog id. For example, dialog
            // 4294967297 (2^32 + 1) cancels notification 1, the same as dialog 1.
            manager.cancel((int) dialogId);
        }
    }

    /**
     * all is not used; this does the same as the one-argument form.
     */
    public void removeNotificationsForDialog(long dialogId, boolean all) {
        removeNotificationsForDialog(dialogId);
    }

    /** Sends the dialog's stored mute setting: muted for good (2), until notifyuntil_ (3), or on. */
    public void updateServerNotificationsSettings(long dialogId) {
        SharedPreferences preferences = MessagesController.getNotificationsSettings(currentAccount);
        // A missing setting reads as 0 and is sent with notifications on.
        int mute = preferences.getInt("notify2_" + dialogId, 0);
        TLRPC.TL_account_updateNotifySettings req = new TLRPC.TL_account_updateNotifySettings();
        TLRPC.TL_inputNotifyPeer peer = new TLRPC.TL_inputNotifyPeer();
        peer.dialog_id = dialogId;
        req.peer = peer;
        req.settings = new TLRPC.TL_inputPeerNotifySettings();
        req.settings.show_previews = true;
        // Any value other than 2 or 3 leaves mute_until unset.
        if (mute == 2) {
            req.settings.mute_until = Integer.MAX_VALUE;
        } else if (mute == 3) {
            // Without a stored notifyuntil_, the until-time sent is 0.
            req.settings.mute_until = preferences.getInt("notifyuntil_" + dialogId, 0);
        }
        // Only errors are logged; the stored local setting is kept even when the backend refuses
        // it.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null) {
                FileLog.e("notify settings of " + dialogId + ": " + error.text);
            }
        });
    }
}
