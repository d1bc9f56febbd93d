/*
 * Receives push-service callbacks. A new token goes through replaceJpushToken, which sends it to
 * the server unless already registered, and is then saved. Pass-through messages, notification
 * events and connection-state changes are logged, each building an ACTION_UPDATEUI intent with the
 * same text under the log extra; notification opens and button clicks also cancel the shown
 * notification by id.
 */
package org.telegram.messenger;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushReceiver extends PushReceiver {

    public static final String TAG = "HuaweiPushRevicer";
    public static final String ACTION_UPDATEUI = "action.updateUI";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.e("pushlog", "====getToken=====>>>");
        // Runs before the save so the check compares against the previously stored token rather
        // than the new one.
        replaceJpushToken(token);
        SharedConfig.savePushString(ApplicationLoader.applicationContext, token);
    }

    private static void replaceJpushToken(String token) {
        //如果与本地存的token不一致则向服务器发送token
        String currentPushString = SharedConfig.pushString;
        // An empty in-memory value falls back to the persisted one.
        if (TextUtils.isEmpty(currentPushString)) {
            currentPushString = SharedConfig.loadPushString(ApplicationLoader.applicationContext);
        }
        // Skips only when the account is registered for push and the stored token equals the new
        // one; any mismatch or empty stored value resends.
        if (UserConfig.getInstance(UserConfig.selectedAccount).registeredForPush && !TextUtils.isEmpty(currentPushString) && currentPushString.equals(token)) {
            return;
        }
        // Sending needs a logged-in user; with client user id 0 nothing is sent, though onToken
        // still saves the token.
        if (UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId() != 0) {
            GcmInstanceIDListenerService.sendRegistrationToServer(token, 7);
        }

    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Bytes are decoded as UTF-8; a decoding failure goes to the catch, which logs the
            // exception message instead.
            String content = new String(msg, "UTF-8");
            Log.e("pushlog", "Receive a push pass message with the message:" + content);
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATEUI);
            intent.putExtra("log", "Receive a push pass message with the message:" + content);
        } catch (Exception e) {
            Log.e("pushlog", "Receive push pass message, exception:" + e.getMessage());
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATEUI);
            intent.putExtra("log", "Receive push pass message, exception:" + e.getMessage());
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {

        Log.e("pushlog", "收到通知栏消息点击事件");
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        int notifyId = 0;
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // An id of 0, the default when the extra is missing, cancels nothing.
            notifyId = extras.getInt("pushNotifyId", 0);
            Log.e("pushlog", "收到通知栏消息点击事件,notifyId:" + notifyId);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        // The message is read for every event type, not just clicks, and super.onEvent runs last.
        String message = extras.getString(BOUND_KEY.pushMsgKey);
        Log.e("pushlog", "Received event,notifyId:" + notifyId + " msg:" + message);
        intent.putExtra("log",
                "Received event,notifyId:" + notifyId + " msg:" + message);

        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.e("pushlog", "The Push connection status is:" + pushState);
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "The Push connection status is:" + pushState);
    }
}
