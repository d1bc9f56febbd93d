package org.telegram.server;

import org.telegram.tgnet.TLRPC;

/**
 * Push: the device token (TL_account_registerDevice, kept in the constructor of
 * {@link BackendServer}) and the calls asked for again after a push woke the app.
 */
class PushHandlers {

    static void register(BackendServer server) {
        Seed state = server.state;
        // Each call to the user that the push named (peer.id), or each one still ringing (peer.id
        // 0), reaches the app again as a pending update.
        server.on(TLRPC.TL_phone_getOfflineCall.class, (userId, req) -> {
            long id = req.peer != null ? req.peer.id : 0;
            for (TLRPC.TL_phoneCall call : state.calls) {
                if (call.participant_id == userId && (id != 0 ? call.id == id : "waiting".equals(call.state))) {
                    TLRPC.TL_updatePhoneCall update = new TLRPC.TL_updatePhoneCall();
                    update.phone_call = BackendServer.copy(call);
                    state.pushUpdate(userId, update);
                }
            }
            return new TLRPC.TL_boolTrue();
        });
    }
}
