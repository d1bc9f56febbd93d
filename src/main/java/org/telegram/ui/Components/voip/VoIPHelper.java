package org.telegram.ui.Components.voip;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.NewVoIPActivity;

/**
 * Starts voice calls from the screens.
 */
public class VoIPHelper {

    public static final int REQUEST_RECORD_AUDIO = 101;

    /**
     * Calls the user and shows the call screen. While a call runs, its screen opens instead. The
     * microphone permission is asked first when missing; the user then taps call again.
     */
    public static void startCall(TLRPC.User user, Activity activity, TLRPC.UserFull userFull) {
        if (user == null || activity == null) {
            return;
        }
        // While a call is running, its screen is brought back and no second call is started.
        if (VoIPService.getSharedInstance() != null) {
            activity.startActivity(new Intent(activity, NewVoIPActivity.class));
            return;
        }
        // A call to the own account or to a deleted user is refused with a toast.
        if (user.id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId() || user.deleted) {
            ToastUtil.show(LocaleController.getString("VoipCallUnavailable", R.string.VoipCallUnavailable));
            return;
        }
        // From API 23 the microphone permission is asked at runtime. The result reaches the
        // activity with REQUEST_RECORD_AUDIO, and no call starts from here until the user taps
        // again.
        if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        // The call is placed on the selected account, whatever account the user came from.
        VoIPService.startCall(UserConfig.selectedAccount, user);
        activity.startActivity(new Intent(activity, NewVoIPActivity.class));
    }

    /**
     * Moves the old on/off peer-to-peer setting ("calls_p2p") to the current one
     * ("calls_p2p_new": 0 everybody, 2 nobody).
     */
    public static void upgradeP2pSetting(int account) {
        SharedPreferences prefs = MessagesController.getMainSettings(account);
        // The old key is removed in the same edit, so this upgrade runs only once. A missing value
        // counts as true, which maps to 0 (everybody). commit() writes synchronously.
        if (prefs.contains("calls_p2p")) {
            prefs.edit()
                    .putInt("calls_p2p_new", prefs.getBoolean("calls_p2p", true) ? 0 : 2)
                    .remove("calls_p2p")
                    .commit();
        }
    }
}
