/*
 * Stand-in for the heytap push SDK's PushManager. The push service is a system app on the phones
 * that have it, with its own cloud; neither can be had here. As with the SDK, push is supported
 * only where that service is installed (package com.coloros.mcs or com.heytap.mcs), and calls on
 * other devices do nothing. Where it is installed, registering answers the callback with this
 * device's registration id (made once and kept); the notification status answers from the
 * app's notification setting.
 */
package com.heytap.mcssdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {

    private static final String[] SERVICE_PACKAGES = {"com.coloros.mcs", "com.heytap.mcs"};
    private static final PushManager instance = new PushManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private PushCallback callback;

    public static PushManager getInstance() {
        return instance;
    }

    /** Whether the device has the push service. */
    public static boolean isSupportPush(Context context) {
        for (String name : SERVICE_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }
        return false;
    }

    /**
     * Registers the app; the callback gets onRegister(0, registration id), or an error code
     * without an id when the app key or secret is missing.
     */
    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        if (context == null || !isSupportPush(context)) {
            return;
        }
        this.context = context.getApplicationContext();
        this.callback = callback;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            answer(() -> callback.onRegister(-2, null));
            return;
        }
        SharedPreferences preferences = this.context.getSharedPreferences("mcssdk_push", Context.MODE_PRIVATE);
        String registerId = preferences.getString("register_id", null);
        if (registerId == null) {
            // Made on the device here; the SDK gets the registration id from the push service.
            registerId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("register_id", registerId).apply();
        }
        String id = registerId;
        answer(() -> callback.onRegister(0, id));
    }

    /** Answers onGetPushStatus: 0, push on (this service is never paused). */
    public void getPushStatus() {
        if (callback != null) {
            answer(() -> callback.onGetPushStatus(0, 0));
        }
    }

    /** Answers onGetNotificationStatus: 0 the app may show notifications, 1 it may not. */
    public void getNotificationStatus() {
        if (callback != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int status = manager.areNotificationsEnabled() ? 0 : 1;
            answer(() -> callback.onGetNotificationStatus(0, status));
        }
    }

    /** Push is never paused here, so there is nothing to resume. */
    public void resumePush() {
    }

    private void answer(Runnable runnable) {
        handler.post(runnable);
    }
}
