/*
 * Shows a small floating window with a call icon and the elapsed call time, kept as one static
 * instance. show builds it unless paused. When float permission is granted, and on Xiaomi ROMs
 * background start as well, it is attached to the application context as an overlay; otherwise it
 * is attached through the activity. The window registers as a VoIP state listener, and once the
 * call becomes established or reconnecting, a posted runnable refreshes the time every 500 ms.
 * Tapping it opens NewVoIPActivity, or dismisses the window if no VoIPService exists. close
 * removes the view, unregisters the listener and clears the static reference.
 */
package org.telegram.ui.call;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.voip.VoIPBaseService;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.NewVoIPActivity;

public class CallDurationWindow implements VoIPBaseService.StateListener {

    /**
     * The single instance shared by show and dismiss. close also sets it to null, so the next show
     * builds a new window.
     */
    private static CallDurationWindow sWindow;

    private TextView tvDuration;
    private WindowManager mWindowManager;
    private LinearLayout mRootView;

    private int currentCallState;
    /**
     * Static so that pause and resume affect every show call. While it is set, show does nothing,
     * but a window that is already visible stays.
     */
    private static boolean isPaused;
    private int prevCallState;

    public static void show(Activity context) {
        if (isPaused) return;
        if (sWindow == null) {
            sWindow = new CallDurationWindow();
        }
        // A window that is attached and visible is not added a second time.
        if (!sWindow.isShown()) {
            if (isFloatWindowAllow(context)) {
                sWindow.showInternal(context.getApplicationContext());
            } else {
                sWindow.showInternal(context);
            }
        }
    }

    /**
     * True only with float permission. On a Xiaomi ROM it also requires background start
     * permission.
     */
    public static boolean isFloatWindowAllow(Context context) {
        return AndroidUtilities.checkFloatPermission(context) &&
                (!AndroidUtilities.isXiaomiRom() || AndroidUtilities.canBackgroundStart(context));
    }

    public static void dismiss() {
        if (sWindow != null) {
            sWindow.close();
        }
        sWindow = null;
    }

    public static void pause() {
        isPaused = true;
    }

    public static void resume() {
        isPaused = false;
    }

    /**
     * Does nothing before showInternal has created the text view or after close has cleared it.
     */
    private void updateInternal() {
        if (tvDuration == null) {
            return;
        }
        Runnable updater = new Runnable() {
            @Override
            public void run() {
                // The loop ends once the call service is gone or the window was closed, because
                // close nulls tvDuration.
                if (VoIPService.getSharedInstance() == null) return;
                if(tvDuration == null) return;
                // The text is reset to 00:00 first. If the call is not in an active state, it
                // stays 00:00 and the runnable is not reposted, so the loop stops.
                tvDuration.setText("00:00");
                if (currentCallState == VoIPService.STATE_ESTABLISHED || currentCallState == VoIPService.STATE_RECONNECTING) {
                    long duration = (VoIPService.getSharedInstance().getCallDuration() / 1000);
                    // The duration is in seconds. Above 3600 it shows h:mm:ss, so 3725 shows
                    // 1:02:05. Otherwise it shows m:ss, so 125 shows 2:05, and exactly 3600 shows
                    // 60:00.
                    tvDuration.setText(duration > 3600? String.format("%d:%02d:%02d", duration / 3600, (duration % 3600) / 60, (duration % 60)) : String.format("%d:%02d", duration / 60, (duration % 60)));
                    // The runnable reposts itself every 500 ms for as long as the state stays
                    // established or reconnecting.
                    tvDuration.postDelayed(this, 500);
                }
            }
        };
        this.tvDuration.post(updater);
    }

    private void showInternal(Context context) {
        mRootView = new LinearLayout(context);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setGravity(Gravity.CENTER);
        mRootView.setBackgroundResource(R.drawable.ic_call_circle_rectange_white);

        View top = new View(context);
        // The spacer weights are 2 above, 1 between the icon and the text, and 2 below, which
        // keeps the icon and text grouped near the vertical middle.
        mRootView.addView(top, LayoutHelper.createLinear(0, 0, 2.0f));

        ImageView ivVoiceCallIcon = new ImageView(context);
        ivVoiceCallIcon.setImageResource(R.drawable.ic_voice_call_blue);
        mRootView.addView(ivVoiceCallIcon, LayoutHelper.createFrame(28, 28));

        View middle = new View(context);
        mRootView.addView(middle, LayoutHelper.createLinear(0, 0, 1.0f));

        tvDuration = new TextView(context);
        tvDuration.setTextColor(0xFF2E78F5);
        tvDuration.setSingleLine();
        tvDuration.setEllipsize(TextUtils.TruncateAt.END);
        tvDuration.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        tvDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tvDuration.setGravity(Gravity.CENTER);
        mRootView.addView(tvDuration, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        View bottom = new View(context);
        mRootView.addView(bottom, LayoutHelper.createLinear(0, 0, 2.0f));

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window is not focusable, so key and input-method focus stay with the window beneath.
        // It is not touch modal, so touches outside the window reach other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Anchored to the top-end corner: x is measured from the end edge (8dp) and y from the top
        // (90dp).
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = AndroidUtilities.dp(68);
        layoutParams.height = AndroidUtilities.dp(84);
        layoutParams.y = AndroidUtilities.dp(90);
        layoutParams.x = AndroidUtilities.dp(8);
        if (context instanceof Activity) {
            layoutParams.type = 1000;
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Log.e("rowan", activity + "@onActivityPaused");
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Log.e("rowan", activity + "@onActivityStopped");
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    Log.e("rowan", activity + "@onActivitySaveInstanceState");
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Log.e("rowan", activity + "@onActivityDestroyed");
                    if(activity instanceof LaunchActivity && !AndroidUtilities.checkFloatPermission(activity)){
                        close();
                    }
                }
            });
        } else {
            // TYPE_APPLICATION_OVERLAY is the overlay type on Android O and later; TYPE_TOAST is
            // used on earlier versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        FileLog.d("rowan layoutParams.type : " + layoutParams.type);
        wm.addView(mRootView, layoutParams);
        mWindowManager = wm;

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.d("rowan click call window");
                if (VoIPService.getSharedInstance() == null) {
                    CallDurationWindow.dismiss();
                    return;
                }
                // FLAG_ACTIVITY_NEW_TASK is needed because context may be the application context,
                // which cannot start an activity without it.
                context.startActivity(new Intent(context, NewVoIPActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        // State updates, and so the timer, start only if a call service exists when the window is
        // shown.
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().registerStateListener(this);
        }
        FileLog.d(this + " rowan add call window");
    }

    /**
     * True only while the root view exists and is attached and visible.
     */
    private boolean isShown() {
        return mRootView != null && mRootView.isShown();
    }

    private void close() {
        // The view is removed only if it was added; the rest of the cleanup runs either way.
        if (mWindowManager != null && mRootView != null) {
            mWindowManager.removeViewImmediate(mRootView);
            FileLog.d(this + " rowan close window");
        }
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().unregisterStateListener(this);
        }

        mWindowManager = null;
        mRootView = null;
        if (tvDuration != null) {
            tvDuration.removeCallbacks(null);
        }
        tvDuration = null;
        sWindow = null;
    }

    /**
     * updateInternal starts only when the state moves into established or reconnecting from a
     * different state. Moving between those two states does not start a second timer loop.
     * currentCallState starts at 0.
     */
    @Override
    public void onStateChanged(int state) {
        if (state == VoIPService.STATE_ESTABLISHED || state == VoIPService.STATE_RECONNECTING) {
            if (currentCallState != VoIPService.STATE_ESTABLISHED && currentCallState != VoIPService.STATE_RECONNECTING) {
                updateInternal();
            }
        }
        // The previous state is kept, while currentCallState is what the timer runnable checks on
        // each tick.
        prevCallState = currentCallState;
        currentCallState = state;
    }

    @Override
    public void onAudioSettingsChanged() {
    }

    @Override
    public void onSignalBarsCountChanged(int count) {

    }
}
