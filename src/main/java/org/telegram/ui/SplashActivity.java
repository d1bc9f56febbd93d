/*
 * Shows a launch screen with the app version and registers for push. After a one-second delay on
 * each resume it opens LaunchActivity and finishes itself. Pausing cancels that pending launch, so
 * leaving early does not start LaunchActivity in the background, and the timer starts again on
 * return.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.huawei.android.hms.agent.HMSAgent;
import com.jaeger.library.StatusBarUtil;
import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.GcmInstanceIDListenerService;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;

public class SplashActivity extends Activity {

    Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ((TextView) findViewById(R.id.tv_version)).setText(LocaleController.getString("CurrentVersion", R.string.CurrentVersion) + AndroidUtilities.getAppVersionName(this));
        // Devices that support it use HMS push. Otherwise the GCM token is sent only when an
        // account is already logged in; a first sign-in sends it itself.
        if (AndroidUtilities.canHuaWeiPush()) {
            initHuaWeiPush();
        } else if (UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId() != 0) {
            GcmInstanceIDListenerService.sendRegistrationToServer();
        }

    }


    private void initHuaWeiPush() {
        // Both calls only log their result codes; nothing else acts on them.
        HMSAgent.connect(this, rst -> Log.e("====connect======>>>", rst + ""));
        HMSAgent.Push.getToken(rtnCode -> Log.e("====TokenCode=====>>>", rtnCode + ""));
    }


    @Override
    protected void onResume() {
        super.onResume();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishing removes the splash screen from the back stack, so Back from the launch
                // screen does not return here.
                startActivity(new Intent(SplashActivity.this, LaunchActivity.class));
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
    }
}
