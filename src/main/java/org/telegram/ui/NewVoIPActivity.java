/*
 * Builds a call screen in code around the running shared VoIPService, and finishes at once when
 * there is none. The activity registers as the service's state listener in onCreate and
 * unregisters in onDestroy. onStateChanged sets the status line; once the call is established, a
 * self-reposting timer rewrites the elapsed time every half second. The mute and speaker buttons
 * call the service directly, and their opacity follows the service's audio settings. Going back
 * while the same service is still current shows CallDurationWindow, and resuming this screen
 * dismisses it.
 */
package org.telegram.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.voip.VoIPBaseService;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.call.CallDurationWindow;

/**
 * The call screen: the peer's name, the call's state or duration, mute, speaker and hang up.
 * Leaving it while the call runs shows the floating duration badge instead.
 */
public class NewVoIPActivity extends Activity implements VoIPBaseService.StateListener {

    /**
     * Fixed view ids, one for each TextView made through text().
     */
    private static final int ID_NAME = 1, ID_STATUS = 2, ID_MUTE = 3, ID_SPEAKER = 4, ID_HANG_UP = 5;

    private VoIPService service;
    private TextView nameText;
    private TextView statusText;
    private TextView muteButton;
    private TextView speakerButton;
    /**
     * The timer reposts itself on statusText every 500 ms only while the service reports
     * ESTABLISHED. The first run that sees another state, or no service, stops the chain.
     * getCallDuration is divided by 1000, so it is read as milliseconds: 83500 becomes 83 seconds,
     * shown as "1:23".
     */
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (service != null && service.getCallState() == VoIPBaseService.STATE_ESTABLISHED) {
                statusText.setText(formatDuration(service.getCallDuration() / 1000));
                statusText.postDelayed(this, 500);
            }
        }
    };

    /** m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long seconds) {
        // Minutes are not zero-padded below one hour, so 83 shows as "1:23". At 3725 the hour
        // branch gives 3725/3600 = 1, (3725%3600)/60 = 2 and 3725%60 = 5, shown as "1:02:05".
        return seconds >= 3600 ? String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60)
                : String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a shared service the activity finishes before any view is made, so the text
        // fields stay null. onDestroy relies on the service check to avoid touching them.
        service = VoIPService.getSharedInstance();
        if (service == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(0xff2b2f36);
        nameText = text(ID_NAME, 26, UserObject.getUserName(service.getUser()));
        layout.addView(nameText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 120, 0, 0));
        statusText = text(ID_STATUS, 16, "");
        layout.addView(statusText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));
        // A zero-size view with weight 1 takes all the height left over, which pushes the button
        // row to the bottom.
        layout.addView(new View(this), LayoutHelper.createLinear(0, 0, 1.0f));
        LinearLayout buttons = new LinearLayout(this);
        // These click lambdas read the service field when clicked; it is already non-null by this
        // point.
        muteButton = button(ID_MUTE, LocaleController.getString("VoipMute", R.string.VoipMute), v -> service.setMicMute(!service.isMicMute()));
        speakerButton = button(ID_SPEAKER, LocaleController.getString("VoipSpeaker", R.string.VoipSpeaker), v -> service.toggleSpeakerphone());
        TextView hangUp = button(ID_HANG_UP, LocaleController.getString("VoipHangUp", R.string.VoipHangUp), v -> service.hangUp());
        hangUp.setBackgroundColor(0xffe5484d);
        // The row order is mute, hang up in the middle, then speaker. Each button gets zero width
        // and weight 1, so the three share the width equally at 56 dp high with 8 dp side margins.
        for (TextView button : new TextView[]{muteButton, hangUp, speakerButton}) {
            LinearLayout.LayoutParams params = LayoutHelper.createLinear(0, 56, 1.0f);
            params.leftMargin = params.rightMargin = AndroidUtilities.dp(8);
            buttons.addView(button, params);
        }
        layout.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 64));
        setContentView(layout);
        // Registration comes after every view exists, because the callbacks write to statusText
        // and the buttons. The status line stays empty until the service reports a state; the
        // direct call below only sets the initial button opacity.
        service.registerStateListener(this);
        onAudioSettingsChanged();
    }

    private TextView text(int id, int size, String value) {
        TextView view = new TextView(this);
        view.setId(id);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setGravity(Gravity.CENTER);
        view.setText(value);
        return view;
    }

    private TextView button(int id, String label, View.OnClickListener listener) {
        TextView view = text(id, 15, label);
        view.setBackgroundColor(0x33ffffff);
        view.setOnClickListener(listener);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this screen is in front the floating badge is not needed, so every resume hides
        // it.
        CallDurationWindow.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The check compares identity: the badge appears only if the shared instance is still the
        // very service this screen was built with.
        if (service != null && VoIPService.getSharedInstance() == service) {
            CallDurationWindow.show(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (service != null) {
            service.unregisterStateListener(this);
            // Removes a pending timer run so it cannot repost after the activity is gone.
            statusText.removeCallbacks(timer);
        }
        super.onDestroy();
    }

    @Override
    public void onStateChanged(int state) {
        // Every state change first cancels any pending timer run. ESTABLISHED then restarts it
        // through timer.run(), so repeated ESTABLISHED reports never stack two chains.
        statusText.removeCallbacks(timer);
        switch (state) {
            case VoIPBaseService.STATE_REQUESTING:
                statusText.setText(LocaleController.getString("VoipRequesting", R.string.VoipRequesting));
                break;
            case VoIPBaseService.STATE_WAITING:
                statusText.setText(LocaleController.getString("VoipWaiting", R.string.VoipWaiting));
                break;
            case VoIPBaseService.STATE_ESTABLISHED:
                timer.run();
                break;
            case VoIPBaseService.STATE_RECONNECTING:
                statusText.setText(LocaleController.getString("VoipReconnecting", R.string.VoipReconnecting));
                break;
            case VoIPBaseService.STATE_HANGING_UP:
            case VoIPBaseService.STATE_ENDED:
            case VoIPBaseService.STATE_BUSY:
            case VoIPBaseService.STATE_FAILED:
                statusText.setText(state == VoIPBaseService.STATE_BUSY ? LocaleController.getString("VoipBusy", R.string.VoipBusy)
                        : state == VoIPBaseService.STATE_FAILED ? LocaleController.getString("VoipFailed", R.string.VoipFailed)
                        : LocaleController.getString("VoipCallEnded", R.string.VoipCallEnded));
                // HANGING_UP only changes the text. ENDED, BUSY and FAILED also hide the badge and
                // finish the screen 1000 ms later, which leaves the final text on screen for that
                // second.
                if (state != VoIPBaseService.STATE_HANGING_UP) {
                    CallDurationWindow.dismiss();
                    AndroidUtilities.runOnUIThread(this::finish, 1000);
                }
                break;
        }
    }

    @Override
    public void onAudioSettingsChanged() {
        // Full opacity marks a setting as on; half opacity marks it as off.
        muteButton.setAlpha(service.isMicMute() ? 1.0f : 0.5f);
        speakerButton.setAlpha(service.isSpeakerphoneOn() ? 1.0f : 0.5f);
    }

    @Override
    public void onSignalBarsCountChanged(int count) {
    }
}
