/*
 * Receives push registration results and messages from two push SDKs, stores the device token,
 * builds and shows notifications, and turns a tapped notification or launch intent into a
 * chat-opening intent. Registration callbacks compare the new token with the stored one, report a
 * changed token to the server, then save it. Pushes carry a type and a chat id, which parseIntent
 * maps to a userId or chatId extra for LaunchActivity. The same pair forms the pending-intent
 * request code and the notification id. The static handleMsg entry also asks the server for an
 * offline call, either for a given call id or once per process with id 0.
 */
package org.telegram.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;
import com.legocity.longchat.R;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.GcmInstanceIDListenerService;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

/**
 * Serves as the message handler and token-registration callback of one push SDK and as the full
 * callback set of another, so one instance can be registered with both.
 */
public class UmengPushMessageHandler extends UmengMessageHandler implements IUmengRegisterCallback, PushCallback {

    /**
     * Set the first time handleMsg sends the offline-call request with id 0; being static, it
     * keeps that request to once per process, while requests for a specific call id are sent every
     * time.
     */
    private static boolean isGetOfflineCalled;

    /**
     * 获取到设备token
     *
     * @param deviceToken
     */
    @Override
    public void onSuccess(String deviceToken) {
        FileLog.d("deviceToken : " + deviceToken);
        // The comparison must run before the new token is saved on the next line; saving first
        // would make the stored value equal the new one, and the change would never be reported.
        replaceJpushToken(deviceToken);
        SharedConfig.savePushString(ApplicationLoader.applicationContext, deviceToken);
    }

    /**
     * Sends registrationId to the server, passing 7 as the second argument, only when a previous
     * token exists (in memory or reloaded from storage) and differs from it; on a first
     * registration, with nothing stored yet, nothing is sent here.
     */
    private static void replaceJpushToken(String registrationId) {
        String token = SharedConfig.pushString;
        if (TextUtils.isEmpty(token)) {
            token = SharedConfig.loadPushString(ApplicationLoader.applicationContext);
        }
        if (!TextUtils.isEmpty(token) && !token.equals(registrationId)) {
            GcmInstanceIDListenerService.sendRegistrationToServer(registrationId, 7);
        }
    }

    @Override
    public void onFailure(String s, String s1) {
        FileLog.e(s + " : " + s1);
        // The cached push string is cleared only when the device reports no support for this push
        // service; on a supporting device a failure leaves it as it was.
        if (!PushManager.isSupportPush(ApplicationLoader.applicationContext)) {
            SharedConfig.pushString = null;
            SharedConfig.saveConfig();
        }
    }

    @Override
    public void onRegister(int code, String registerId) {
        FileLog.d("onRegister : " + code + " - " + registerId);
        // Same compare-then-save order as onSuccess, applied to the token from the second push
        // SDK.
        replaceJpushToken(registerId);
        SharedConfig.savePushString(ApplicationLoader.applicationContext, registerId);

        //恢复推送
        PushManager.getInstance().getPushStatus();
        // Both status queries answer asynchronously through onGetPushStatus and
        // onGetNotificationStatus, which only log the codes; resumePush then asks the service to
        // resume delivery.
        PushManager.getInstance().getNotificationStatus();
        PushManager.getInstance().resumePush();
    }

    @Override
    public void onUnRegister(int code) {
        FileLog.e("onUnRegister : " + code);
        // Mirror of onFailure: here the cached push string is cleared only when the device does
        // support this push service.
        if (PushManager.isSupportPush(ApplicationLoader.applicationContext)) {
            SharedConfig.pushString = null;
            SharedConfig.saveConfig();
        }
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        FileLog.d("getNotification : " + msg.extra);
        // msg.title and msg.text become the notification title and body; the extras are only
        // logged here and are read in getClickPendingIntent to build the tap target.
        Notification.Builder builder = getNotificationBuilder(context, msg.title, msg.text);
        if (builder == null) {
            return null;
        }
        return builder.build();
    }

    /**
     * The tag, alias, push-time and user-account callbacks are required by the callback interface
     * and are ignored.
     */
    @Override
    public void onGetTags(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onGetAliases(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onSetTags(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetTags(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onSetAliases(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetAliases(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onSetPushTime(int code, String s) {

    }

    @Override
    public void onGetPushStatus(int code, int i1) {
        FileLog.d("onGetPushStatus : " + code + " - " + i1);
    }

    @Override
    public void onGetNotificationStatus(int code, int i1) {
        FileLog.d("onGetNotificationStatus : " + code + " - " + i1);
    }

    @Override
    public void onGetUserAccounts(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetUserAccounts(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onSetUserAccounts(int code, List<SubscribeResult> list) {

    }

    private static Notification.Builder getNotificationBuilder(Context context, String title, String content) {
        // Builds with the application context but decodes the large icon through the given
        // context; auto-cancel removes the notification once tapped. No content intent is set
        // here, so callers attach one when they need a tap target.
        Notification.Builder builder = new Notification.Builder(ApplicationLoader.applicationContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setAutoCancel(true) //点击后取消
                .setShowWhen(true) //设置显示通知时间
                .setContentTitle(title) //设置标题
                .setContentText(content); //设置内容
        // From Android 8 a notification without a valid channel is not shown, so the channel is
        // made to exist before its id is assigned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
            builder.setChannelId("com.legocity.longchat");
        }
        return builder;
    }

    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel is created only when absent; Android keeps an existing channel's
            // importance, lights, vibration and sound, so changing these values here does not
            // affect installs where the channel already exists.
            if (notificationManager.getNotificationChannel("com.legocity.longchat") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("com.legocity.longchat", context.getString(R.string.push), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true); //设置指示灯
                notificationChannel.setLightColor(Color.GREEN); //设置指示灯颜色
                notificationChannel.enableVibration(true); //设置震动
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300}); //震动模式
                notificationChannel.setShowBadge(true); //显示桌面角标
                notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    @Override
    public PendingIntent getClickPendingIntent(Context context, UMessage msg) {
        // Example: extras type "2" and chat_id "42" give request code 2 × 100000000 + 42 =
        // 200000042 and an intent with chatId 42; without usable extras the code is -100000000 and
        // the intent only opens the activity.
        int type = -1;
        int chatId = 0;
        // type stays -1 and chatId 0 unless both keys are present and each value is digits only;
        // String.valueOf turns a missing value into "null", which fails the digit check, and a
        // sign fails it too.
        if (msg.extra != null && msg.extra.size() > 0) {
            if (msg.extra.containsKey("type") && msg.extra.containsKey("chat_id")) {
                String typeStr = String.valueOf(msg.extra.get("type"));
                if (typeStr.matches("\\d+")) {
                    type = Integer.valueOf(typeStr);
                }
                String chatIdStr = String.valueOf(msg.extra.get("chat_id"));
                if (chatIdStr.matches("\\d+")) {
                    chatId = Integer.valueOf(chatIdStr);
                }
            }
        }
        // One request code per chat, so that each notification still shown keeps its own chat.
        return PendingIntent.getActivity(context, (type * 100000000) + chatId, parseIntent(context, type, chatId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Every intent targets LaunchActivity in a new task with the openchat category; type 1 puts
     * the id under userId, type 2 under chatId, and any other type adds no id.
     * FLAG_ACTIVITY_NEW_TASK lets callers start it from a non-activity context.
     */
    private static Intent parseIntent(Context context, int type, int chatId) {
        FileLog.d("type : " + type);
        FileLog.d("chat_id : " + chatId);
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("com.tmessages.openchat");
        switch (type) {
            case 1:
                intent.putExtra("userId", chatId);
                break;
            case 2:
                intent.putExtra("chatId", chatId);
                break;
            default:
        }
        return intent;
    }

    public static void showNotification(Context context, int type, int chatId, String title, String content) {
        // The request code and the notification id share one value, so a new notification for the
        // same type and chat replaces the one shown, and FLAG_UPDATE_CURRENT refreshes the extras
        // of the existing pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (type * 100000000) + chatId, parseIntent(context, type, chatId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = getNotificationBuilder(context, title, content);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((type * 100000000) + chatId, notification);
    }

    public static void handleMsg(Context context, Intent intent) {
        // A null intent still triggers the once-per-process offline-call request with id 0, then
        // stops.
        if (intent == null) {
            if (!isGetOfflineCalled) {
                isGetOfflineCalled = true;
                getOfflineCall(0);
            }
            return;
        }
        int type, chatId, callId = 0;
        // Three payload shapes are accepted in turn: a JSON string in body, plain type and chat_id
        // string extras, or type and chat_id query parameters on the intent's data URI.
        if (intent.hasExtra("body")) {
            String msg = intent.getStringExtra("body");
            FileLog.d("push body : " + msg);
            if (!TextUtils.isEmpty(msg)) {
                JSONObject jsonObject = null;
                try {
                    // Malformed JSON is logged and leaves jsonObject null, so the payload is
                    // dropped.
                    jsonObject = new JSONObject(msg);
                } catch (JSONException e) {
                    FileLog.e(Log.getStackTraceString(e));
                }
                if (jsonObject != null && jsonObject.length() > 0) {
                    // Fields may sit at the top level or inside an extra object; optInt yields 0
                    // for a missing or non-numeric value, so an absent or unparseable call_id
                    // means no specific call.
                    if (jsonObject.has("type") && jsonObject.has("chat_id")) {
                        type = jsonObject.optInt("type");
                        chatId = jsonObject.optInt("chat_id");
                        handleMsg(context, type, chatId);
                        callId = jsonObject.has("call_id") ? jsonObject.optInt("call_id") : 0;
                    } else if (jsonObject.has("extra")) {
                        JSONObject extra = jsonObject.optJSONObject("extra");
                        type = extra.optInt("type");
                        chatId = extra.optInt("chat_id");
                        handleMsg(context, type, chatId);
                        callId = extra.has("call_id") ? extra.optInt("call_id") : 0;
                    }
                }
            }
        } else {
            String callIdStr = null;
            if (intent.hasExtra("type") && intent.hasExtra("chat_id")) {
                String typeStr = intent.getStringExtra("type");
                // Both values must be non-empty digits; a bad type skips the chat id entirely,
                // though call_id is still read below.
                if (!TextUtils.isEmpty(typeStr) && typeStr.matches("\\d+")) {
                    type = Integer.parseInt(typeStr);
                    FileLog.d("push type : " + type);
                    String chatIdStr = intent.getStringExtra("chat_id");
                    if (!TextUtils.isEmpty(chatIdStr) && chatIdStr.matches("\\d+")) {
                        chatId = Integer.parseInt(chatIdStr);
                        FileLog.d("push chat_id : " + chatId);
                        handleMsg(context, type, chatId);
                    }
                }
                if (intent.hasExtra("call_id")) {
                    callIdStr = intent.getStringExtra("call_id");
                }
            } else if (intent.getData() != null) {
                // Handles intents opened from a URI; for example, query type=1&chat_id=42
                // dispatches an intent with userId 42.
                Set<String> keys = intent.getData().getQueryParameterNames();
                if (keys.contains("type") && keys.contains("chat_id")) {
                    String typeStr = intent.getData().getQueryParameter("type");
                    String chatIdStr = intent.getData().getQueryParameter("chat_id");
                    if (!TextUtils.isEmpty(typeStr) && typeStr.matches("\\d+")) {
                        type = Integer.valueOf(typeStr);
                        if (!TextUtils.isEmpty(chatIdStr) && chatIdStr.matches("\\d+")) {
                            chatId = Integer.valueOf(chatIdStr);
                            handleMsg(context, type, chatId);
                        }
                    }
                }
                if (keys.contains("call_id")) {
                    callIdStr = intent.getData().getQueryParameter("call_id");
                }
            }
            // callIdStr stays null unless one of the two branches found a call_id, and only a
            // digits-only value counts.
            callId = 0;
            if (!TextUtils.isEmpty(callIdStr) && callIdStr.matches("\\d+")) {
                callId = Integer.valueOf(callIdStr);
            }
        }
        // A positive call id always sends a request for that call; otherwise the id-0 request goes
        // out only once per process.
        if (callId > 0) {
            getOfflineCall(callId);
        } else {
            if (!isGetOfflineCalled) {
                isGetOfflineCalled = true;
                getOfflineCall(0);
            }
        }
    }

    /**
     * Asks the selected account's connection for the offline call with this id; the response and
     * error are only logged.
     */
    private static void getOfflineCall(int callId) {
        FileLog.d("call_id : " + callId + " -- currentAccount : " + UserConfig.selectedAccount);
        TLRPC.TL_phone_getOfflineCall req = new TLRPC.TL_phone_getOfflineCall();
        req.peer = new TLRPC.TL_inputPhoneCall();
        req.peer.id = callId;
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req, (response, error) -> FileLog.d("TL_phone_getOfflineCall, error=" + error + " \nresponse=" + response));
    }

    private static void handleMsg(Context context, int type, int chatId) {
        Intent intent = parseIntent(context, type, chatId);

        // Inside LaunchActivity the intent is handed to its handleIntent on the UI thread instead
        // of starting a new activity; from any other context startActivity relies on the new-task
        // flag set in parseIntent.
        if (context instanceof LaunchActivity) {
            AndroidUtilities.runOnUIThread(() -> ((LaunchActivity) context).handleIntent(intent, true, false, false));
        } else {
            context.startActivity(intent);
        }
    }
}
