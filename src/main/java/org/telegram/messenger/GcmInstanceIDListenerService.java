/*
 * Registers a push token with the backend for the account selected at call time. Only on a true
 * answer does it mark that account registered, save its config and store the token, all on the UI
 * thread. The no-argument form resends the stored token, if there is one, with token type 7.
 */
package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

/**
 * Registers this device's push token with the server for the signed-in account.
 */
public class GcmInstanceIDListenerService {

    /** Sends the push token already stored, if there is one. */
    public static void sendRegistrationToServer() {
        String token = SharedConfig.loadPushString(ApplicationLoader.applicationContext);
        if (!TextUtils.isEmpty(token)) {
            sendRegistrationToServer(token, 7);
        }
    }

    public static void sendRegistrationToServer(String token, int type) {
        // The account is read once, so the callback updates the account the request went to, even
        // if the selection changes meanwhile.
        int account = UserConfig.selectedAccount;
        TLRPC.TL_account_registerDevice req = new TLRPC.TL_account_registerDevice();
        req.token_type = type;
        req.token = token;
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.TL_boolTrue) {
                AndroidUtilities.runOnUIThread(() -> {
                    UserConfig.getInstance(account).registeredForPush = true;
                    UserConfig.getInstance(account).saveConfig(false);
                    SharedConfig.savePushString(ApplicationLoader.applicationContext, token);
                });
            }
        });
    }
}
