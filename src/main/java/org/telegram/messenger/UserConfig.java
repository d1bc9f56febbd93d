package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.NativeByteBuffer;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/**
 * The signed-in user of an account and the account's own flags, kept in the SharedPreferences
 * "userconfig" (one file per account).
 */
public class UserConfig {

    /**
     * Account numbers run from 0 to 2. Every per-account instance array is sized by this.
     */
    public static final int MAX_ACCOUNT_COUNT = 3;
    public static int selectedAccount;
    /** The user's contact tags as last loaded in full; updated by the grouping screen. */
    public static TLRPC.UserListAllUserTagResponse TagResponse;

    private static final UserConfig[] Instance = new UserConfig[MAX_ACCOUNT_COUNT];

    /**
     * Guards loading, saving and currentUser.
     */
    private final Object sync = new Object();
    private final int currentAccount;
    private boolean configLoaded;
    private TLRPC.User currentUser;
    public int clientUserId;
    public boolean registeredForPush;
    public boolean syncContacts = true;
    public boolean suggestContacts = true;
    public boolean hasSecureData;
    /** The short-lived password token of the payment settings; not saved. */
    public TLObject tmpPassword;

    public static UserConfig getInstance(int num) {
        UserConfig localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (UserConfig.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new UserConfig(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * Reads preferences at once, so applicationContext must be set before the first getInstance.
     */
    public UserConfig(int instance) {
        currentAccount = instance;
        loadConfig();
    }

    private SharedPreferences getPreferences() {
        // Account 0 uses "userconfig"; others add their number, as in "userconfig1".
        return ApplicationLoader.applicationContext.getSharedPreferences(currentAccount == 0 ? "userconfig" : "userconfig" + currentAccount, Context.MODE_PRIVATE);
    }

    private void loadConfig() {
        synchronized (sync) {
            // Loads once. Later changes to the file made elsewhere are not read back.
            if (configLoaded) {
                return;
            }
            SharedPreferences preferences = getPreferences();
            registeredForPush = preferences.getBoolean("registeredForPush", false);
            syncContacts = preferences.getBoolean("syncContacts", true);
            suggestContacts = preferences.getBoolean("suggestContacts", true);
            hasSecureData = preferences.getBoolean("hasSecureData", false);
            String user = preferences.getString("user", null);
            if (user != null) {
                try {
                    NativeByteBuffer data = new NativeByteBuffer(Base64.decode(user, Base64.DEFAULT));
                    // The first int is the TL constructor id. If it fails, currentUser stays null
                    // and the account counts as not signed in.
                    currentUser = TLRPC.User.TLdeserialize(data, data.readInt32(false), false);
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
            if (currentUser != null) {
                // clientUserId stays 0 when no user is stored.
                clientUserId = currentUser.id;
            }
            configLoaded = true;
        }
    }

    /** Writes the flags and the current user; withFile is kept for callers, everything is written. */
    public void saveConfig(boolean withFile) {
        synchronized (sync) {
            loadConfig();
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean("registeredForPush", registeredForPush);
            editor.putBoolean("syncContacts", syncContacts);
            editor.putBoolean("suggestContacts", suggestContacts);
            editor.putBoolean("hasSecureData", hasSecureData);
            if (currentUser != null) {
                NativeByteBuffer data = new NativeByteBuffer(256);
                currentUser.serializeToStream(data);
                // Same TL-then-Base64 form that loadConfig reads.
                editor.putString("user", Base64.encodeToString(data.toByteArray(), Base64.DEFAULT));
            } else {
                // A null user removes the stored one, so a sign-out survives a restart.
                editor.remove("user");
            }
            // commit writes synchronously, so the file is up to date when this returns.
            editor.commit();
        }
    }

    public boolean isClientActivated() {
        synchronized (sync) {
            loadConfig();
            return currentUser != null;
        }
    }

    public int getClientUserId() {
        synchronized (sync) {
            loadConfig();
            return currentUser != null ? currentUser.id : 0;
        }
    }

    public TLRPC.User getCurrentUser() {
        synchronized (sync) {
            loadConfig();
            return currentUser;
        }
    }

    /** Makes the user the signed-in one; requests that waited for a sign-in then go out. */
    public void setCurrentUser(TLRPC.User user) {
        synchronized (sync) {
            loadConfig();
            // This does not save; callers follow with saveConfig.
            currentUser = user;
            clientUserId = user != null ? user.id : 0;
        }
        // Runs outside the lock and only for a non-null user.
        if (user != null) {
            ConnectionsManager.getInstance(currentAccount).sendWaitingRequests();
        }
    }

    /**
     * The sign-in at start: when no user is stored, asks the backend for the user this session is
     * signed in as, stores it, posts mainUserInfoChanged and sends the stored push token; onDone
     * then runs on the UI thread (at once when a user is already stored). A failed sign-in is
     * logged and tried again on the next call.
     */
    public void signIn(Runnable onDone) {
        // With a user already stored, onDone is posted to the UI thread, not run inline.
        if (isClientActivated()) {
            if (onDone != null) {
                AndroidUtilities.runOnUIThread(onDone);
            }
            return;
        }
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        req.id.add(new TLRPC.TL_inputUserSelf());
        // Sent with RequestFlagWithoutLogin, as no user is signed in yet.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // On failure onDone never runs; the next signIn call sends the request again.
            if (error != null || !(response instanceof TLRPC.Vector) || ((TLRPC.Vector) response).objects.isEmpty()) {
                FileLog.e("sign-in failed: " + (error != null ? error.code + " " + error.text : "no user"));
                return;
            }
            // The first object is taken as the user.
            TLRPC.User user = (TLRPC.User) ((TLRPC.Vector) response).objects.get(0);
            setCurrentUser(user);
            // Saved before the post below, so observers of mainUserInfoChanged find the user
            // stored.
            saveConfig(true);
            MessagesController.getInstance(currentAccount).putUser(user, false);
            ArrayList<TLRPC.User> users = new ArrayList<>();
            users.add(user);
            MessagesStorage.getInstance(currentAccount).putUsersAndChats(users, null, true, true);
            // The callback is on a network thread; the post, push registration and onDone run on
            // the UI thread.
            AndroidUtilities.runOnUIThread(() -> {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
                GcmInstanceIDListenerService.sendRegistrationToServer();
                if (onDone != null) {
                    onDone.run();
                }
            });
        }, ConnectionsManager.RequestFlagWithoutLogin);
    }
}
