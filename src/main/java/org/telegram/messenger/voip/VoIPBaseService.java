package org.telegram.messenger.voip;

import android.os.SystemClock;

import org.telegram.messenger.AndroidUtilities;

import java.util.ArrayList;

/**
 * A voice call's state, its listeners and its timer. The audio path (microphone, speaker and the
 * peer's stream) is a device and a peer that can't be had here: this stand-in keeps the audio
 * settings only.
 */
public abstract class VoIPBaseService {

    /**
     * States start at 1. A currentState of 0 means nothing has been dispatched yet.
     */
    public static final int STATE_REQUESTING = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_ESTABLISHED = 3;
    public static final int STATE_RECONNECTING = 4;
    public static final int STATE_HANGING_UP = 5;
    public static final int STATE_ENDED = 6;
    public static final int STATE_BUSY = 7;
    public static final int STATE_FAILED = 8;

    /** Told of the call's changes, on the UI thread. */
    public interface StateListener {
        void onStateChanged(int state);

        void onAudioSettingsChanged();

        void onSignalBarsCountChanged(int count);
    }

    /**
     * Cleared when the call ends, is busy or fails, but only while it still points to that call.
     */
    protected static VoIPService sharedInstance;

    /**
     * Listeners are notified from copies, so a listener may unregister itself inside its callback.
     */
    protected final ArrayList<StateListener> stateListeners = new ArrayList<>();
    protected int currentState;
    protected long callStartTime;
    protected boolean micMute;
    protected boolean speakerphone;

    public static VoIPService getSharedInstance() {
        return sharedInstance;
    }

    /** Adds the listener and tells it the current state at once. */
    public void registerStateListener(StateListener listener) {
        // A second registration adds nothing, but the listener is still told the current state
        // again.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
        // This call runs on the caller's thread at once; dispatchStateChanged posts to the UI
        // thread instead.
        if (currentState != 0) {
            listener.onStateChanged(currentState);
        }
    }

    public void unregisterStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public int getCallState() {
        return currentState;
    }

    /** Milliseconds since the call was established; 0 before. */
    public long getCallDuration() {
        // elapsedRealtime ignores wall-clock changes. For example, a start at 10000 and a current
        // 75500 give 65500 ms.
        return callStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - callStartTime;
    }

    public boolean isMicMute() {
        return micMute;
    }

    public void setMicMute(boolean mute) {
        micMute = mute;
        dispatchAudioSettings();
    }

    public boolean isSpeakerphoneOn() {
        return speakerphone;
    }

    public void toggleSpeakerphone() {
        speakerphone = !speakerphone;
        dispatchAudioSettings();
    }

    private void dispatchAudioSettings() {
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onAudioSettingsChanged();
        }
    }

    /** Moves the call to state on the UI thread; the timer starts when it is first established. */
    protected void dispatchStateChanged(int state) {
        // This is posted, so getCallState right after this call still returns the old state.
        AndroidUtilities.runOnUIThread(() -> {
            // After ENDED nothing more is announced, and a repeated state is announced once.
            if (currentState == state || currentState == STATE_ENDED) {
                return;
            }
            currentState = state;
            // Only the first ESTABLISHED starts the timer, so a reconnect keeps the original start
            // time.
            if (state == STATE_ESTABLISHED && callStartTime == 0) {
                callStartTime = SystemClock.elapsedRealtime();
            }
            if (state == STATE_ENDED || state == STATE_BUSY || state == STATE_FAILED) {
                // A newer call may already be the shared instance; it must not be cleared.
                if (sharedInstance == this) {
                    sharedInstance = null;
                }
            }
            for (StateListener listener : new ArrayList<>(stateListeners)) {
                listener.onStateChanged(state);
            }
        });
    }
}
