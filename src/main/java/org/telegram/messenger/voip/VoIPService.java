/*
 * Places one outgoing voice call and follows it until it ends. startCall registers for phone-call
 * updates, makes the service the shared instance and sends the call request. The request's answer,
 * later updates and hangUp all lead to onCallChanged or finish, which move the state through
 * dispatchStateChanged. The call object exists only once the request answers, so a hang-up before
 * that is remembered in hungUpEarly and the call is discarded when it arrives. finish unregisters
 * the observer, after which no updates reach the service.
 */
package org.telegram.messenger.voip;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

/**
 * An outgoing voice call: asks the backend to call the user, follows the call's changes that
 * reach the account as updates (see MessagesController), and hangs up.
 */
public class VoIPService extends VoIPBaseService implements NotificationCenter.NotificationCenterDelegate {

    private final int currentAccount;
    private final TLRPC.User user;
    /**
     * Null until the request answers, and onCallChanged ignores every update while it is null, so
     * updates that come first are dropped.
     */
    private TLRPC.TL_phoneCall call;
    /**
     * Set when hangUp ran before the call existed, so the request's answer discards the call
     * instead of keeping it.
     */
    private boolean hungUpEarly;

    private VoIPService(int account, TLRPC.User user) {
        currentAccount = account;
        this.user = user;
    }

    /** Starts calling the user; the shared instance is the new call. */
    public static VoIPService startCall(int account, TLRPC.User user) {
        VoIPService service = new VoIPService(account, user);
        sharedInstance = service;
        NotificationCenter.getInstance(account).addObserver(service, NotificationCenter.didUpdatePhoneCall);
        service.dispatchStateChanged(STATE_REQUESTING);
        TLRPC.TL_phone_requestCall req = new TLRPC.TL_phone_requestCall();
        req.user_id = user.id;
        // The answer moves to the UI thread before it touches call or the state.
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null || !(response instanceof TLRPC.TL_phoneCall)) {
                FileLog.e("call failed: " + (error != null ? error.text : "no call"));
                service.finish(STATE_FAILED);
                return;
            }
            // The user hung up while the request was out. The new call is discarded with duration
            // 0, and the service, already finished as ended, is left as it is.
            if (service.call == null && service.hungUpEarly) {
                TLRPC.TL_phone_discardCall discard = new TLRPC.TL_phone_discardCall();
                discard.id = ((TLRPC.TL_phoneCall) response).id;
                discard.duration = 0;
                ConnectionsManager.getInstance(account).sendRequest(discard, (r, e) -> {});
                return;
            }
            if (service.call == null) {
                service.call = (TLRPC.TL_phoneCall) response;
            }
            // The answer itself goes through the state checks, so a call answered as "busy"
            // (either side already in a call) finishes at once with STATE_BUSY.
            service.onCallChanged((TLRPC.TL_phoneCall) response);
        }));
        return service;
    }

    public TLRPC.User getUser() {
        return user;
    }

    private void onCallChanged(TLRPC.TL_phoneCall changed) {
        // Updates for any other call id are ignored, so only the call this service started changes
        // its state.
        if (call == null || changed.id != call.id) {
            return;
        }
        if ("busy".equals(changed.state)) {
            finish(STATE_BUSY);
        } else if ("discarded".equals(changed.state)) {
            finish(STATE_ENDED);
        } else if ("accepted".equals(changed.state)) {
            dispatchStateChanged(STATE_ESTABLISHED);
        } else if ("waiting".equals(changed.state) && currentState == STATE_REQUESTING) {
            dispatchStateChanged(STATE_WAITING);
        }
    }

    /** Hangs up: the backend is told the duration and the call ends. */
    public void hangUp() {
        // Repeated hang-ups do nothing once the call is hanging up or has ended.
        if (currentState == STATE_HANGING_UP || currentState == STATE_ENDED) {
            return;
        }
        if (call == null) {
            hungUpEarly = true;
            finish(STATE_ENDED);
            return;
        }
        dispatchStateChanged(STATE_HANGING_UP);
        TLRPC.TL_phone_discardCall req = new TLRPC.TL_phone_discardCall();
        req.id = call.id;
        // The value is truncated to whole seconds, e.g. 65400 becomes 65.
        req.duration = (int) (getCallDuration() / 1000);
        // The call ends when the backend answers, whether or not the discard succeeded.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> finish(STATE_ENDED)));
    }

    private void finish(int state) {
        // Unregistered before the state is dispatched, so no further update reaches onCallChanged.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didUpdatePhoneCall);
        dispatchStateChanged(state);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didUpdatePhoneCall) {
            onCallChanged((TLRPC.TL_phoneCall) args[0]);
        }
    }
}
