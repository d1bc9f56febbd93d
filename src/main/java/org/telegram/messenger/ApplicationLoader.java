package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.heytap.mcssdk.PushManager;

import org.telegram.push.UmengPushMessageHandler;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.io.File;

/**
 * The application: keeps the application context and the process-wide state that screens share.
 */
public class ApplicationLoader extends Application {

    /**
     * Set in onCreate and null before that, so readers that may run earlier check it or use the
     * system resources.
     */
    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;

    /** Version of the user agreement; the agreement dialog stores it once the user accepts. */
    public static int isAgree = 1;
    /** Set when the user asked not to be prompted for this app update again. */
    public static boolean isNoPrompt;
    /** Wallet state: 0 no real-name check, 1 no pay password, 2 ready. */
    public static int walletState;
    /** Whether the Me tab marks the earn-gold row until the user has visited it. */
    public static boolean isShowTaskPoint = true;
    public static int newGroupNotifyNum;
    /** The popup ad of the shop tab, asked from the server at start ({@link #loadAd}); cleared once it was seen. */
    public static TLRPC.GetAdtopResp adResp;

    /** Asks the server for the current popup ad and keeps it in {@link #adResp}. */
    public static void loadAd(int account) {
        // Cleared first, so an ad from an earlier call is never shown while the new answer is
        // pending. A failed request leaves it null.
        adResp = null;
        ConnectionsManager.getInstance(account).sendRequest(new TLRPC.GetAdtopReq(), (response, error) -> {
            if (response instanceof TLRPC.GetAdtopResp) {
                // Stored on the UI thread, not on the thread that delivered the response.
                AndroidUtilities.runOnUIThread(() -> adResp = (TLRPC.GetAdtopResp) response);
            }
        });
    }

    public static File getFilesDirFixed() {
        // Requires onCreate to have run, because applicationContext is used without a null check.
        File path = applicationContext.getFilesDir();
        if (!path.exists()) {
            path.mkdirs();
        }
        return path;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        // The context and handler are set before anything else, as the AndroidUtilities helpers
        // read them.
        applicationHandler = new Handler(applicationContext.getMainLooper());
        registerPushHandlers();
    }

    /** The app's key and secret at the heytap push service. */
    private static final String HEYTAP_APP_KEY = "longchat";
    private static final String HEYTAP_APP_SECRET = "longchat-push-secret";
    /** The handler that the push services hand their device tokens, messages and taps to. */
    public static UmengPushMessageHandler pushHandler;

    /**
     * Makes the push handler and registers it with the heytap push service on the devices that
     * have it. Huawei's push service reaches its receiver (HuaweiPushReceiver, in the manifest)
     * by broadcasts.
     */
    private void registerPushHandlers() {
        pushHandler = new UmengPushMessageHandler();
        // pushHandler is set on every device, so callers need not check it for null; registration
        // happens only where the service is supported.
        if (PushManager.isSupportPush(this)) {
            PushManager.getInstance().register(this, HEYTAP_APP_KEY, HEYTAP_APP_SECRET, pushHandler);
        }
    }
}
