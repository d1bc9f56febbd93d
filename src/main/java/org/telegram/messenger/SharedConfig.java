package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Settings shared by all accounts: the app passcode and its lock, the push token and the chat
 * font size. Loaded when first used, written by {@link #saveConfig()}.
 */
public class SharedConfig {

    private static final String PREFS = "sharedconfig";

    /** SHA-256 hex of salt + passcode + salt; empty when no passcode is set. */
    public static String passcodeHash = "";
    /**
     * Empty together with an empty passcodeHash when no passcode is set.
     */
    public static byte[] passcodeSalt = new byte[0];
    public static boolean appLocked;
    /** Seconds in the background after which the app locks; 0: it never locks by itself. */
    public static int autoLockIn = 60 * 60;
    /** Unix time (s) the app last went to the background unlocked; 0 when it is in front. */
    public static int lastPauseTime;
    public static boolean useFingerprint = true;
    public static int badPasscodeTries;
    /** Milliseconds left before another passcode may be tried; counts down to 0 by itself. */
    public static long passcodeRetryInMs;
    public static String pushString = "";
    /** Chat text size in sp; the text size screen keeps it in the main settings as "fons_size". */
    public static int fontSize = 15;

    private static long retryDeadline;
    /**
     * Ticks at most every 100 ms on the UI thread. It works from a deadline on elapsedRealtime, so
     * clock changes do not shorten the wait. At zero it saves, so the stored wait becomes 0.
     */
    private static final Runnable retryTicker = new Runnable() {
        @Override
        public void run() {
            passcodeRetryInMs = Math.max(0, retryDeadline - SystemClock.elapsedRealtime());
            if (passcodeRetryInMs > 0) {
                AndroidUtilities.runOnUIThread(this, Math.min(passcodeRetryInMs, 100));
            } else {
                saveConfig();
            }
        }
    };

    static {
        // Runs once, on first use of the class. If applicationContext is still null then, the
        // defaults stay for the whole process, since nothing loads again.
        loadConfig();
    }

    private static void loadConfig() {
        Context context = ApplicationLoader.applicationContext;
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        passcodeHash = preferences.getString("passcodeHash", "");
        String salt = preferences.getString("passcodeSalt", "");
        passcodeSalt = salt.length() > 0 ? Base64.decode(salt, Base64.DEFAULT) : new byte[0];
        appLocked = preferences.getBoolean("appLocked", false);
        autoLockIn = preferences.getInt("autoLockIn", 60 * 60);
        lastPauseTime = preferences.getInt("lastPauseTime", 0);
        useFingerprint = preferences.getBoolean("useFingerprint", true);
        badPasscodeTries = preferences.getInt("badPasscodeTries", 0);
        pushString = preferences.getString("pushString", "");
        // The font size comes from "mainconfig", not PREFS, and saveConfig never writes it.
        fontSize = context.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getInt("fons_size", 15);
        // The stored remaining wait restarts from now, so time spent closed does not count. For
        // example, closing with 20000 ms left still means a 20 s wait at the next start.
        startRetryCountdown(preferences.getLong("passcodeRetryInMs", 0));
    }

    public static void saveConfig() {
        Context context = ApplicationLoader.applicationContext;
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("passcodeHash", passcodeHash != null ? passcodeHash : "")
                .putString("passcodeSalt", passcodeSalt != null && passcodeSalt.length > 0 ? Base64.encodeToString(passcodeSalt, Base64.DEFAULT) : "")
                .putBoolean("appLocked", appLocked)
                .putInt("autoLockIn", autoLockIn)
                .putInt("lastPauseTime", lastPauseTime)
                .putBoolean("useFingerprint", useFingerprint)
                .putInt("badPasscodeTries", badPasscodeTries)
                .putLong("passcodeRetryInMs", passcodeRetryInMs)
                .putString("pushString", pushString != null ? pushString : "")
                .apply();
    }

    /** Whether the passcode hashes, with the stored salt, to the stored hash. */
    public static boolean checkPasscode(String passcode) {
        // With no passcode set, every passcode is refused.
        if (passcode == null || passcodeHash == null || passcodeHash.length() == 0 || passcodeSalt == null) {
            return false;
        }
        byte[] passcodeBytes = passcode.getBytes(StandardCharsets.UTF_8);
        // The layout is salt, passcode, salt: 2 * salt length + passcode byte length bytes.
        byte[] bytes = new byte[passcodeSalt.length * 2 + passcodeBytes.length];
        System.arraycopy(passcodeSalt, 0, bytes, 0, passcodeSalt.length);
        System.arraycopy(passcodeBytes, 0, bytes, passcodeSalt.length, passcodeBytes.length);
        System.arraycopy(passcodeSalt, 0, bytes, passcodeSalt.length + passcodeBytes.length, passcodeSalt.length);
        // A plain string compare, so the hex case must match the stored hash.
        return passcodeHash.equals(Utilities.bytesToHex(Utilities.computeSHA256(bytes, 0, bytes.length)));
    }

    /**
     * Counts a wrong passcode. From the third wrong try on, the next try must wait 5 seconds more
     * for each further one, at most 30 seconds.
     */
    public static void increaseBadPasscodeTries() {
        badPasscodeTries++;
        if (badPasscodeTries >= 3) {
            // Tries 3, 4 and 5 wait 5, 10 and 15 s; from the 8th try on, the wait is 30 s.
            startRetryCountdown(Math.min(30000, 5000L * (badPasscodeTries - 2)));
        }
        // The count is not reset here; it only grows.
        saveConfig();
    }

    private static void startRetryCountdown(long ms) {
        // Only one ticker is ever pending; a new wait replaces the old one rather than adding to
        // it.
        AndroidUtilities.cancelRunOnUIThread(retryTicker);
        passcodeRetryInMs = ms;
        if (ms > 0) {
            retryDeadline = SystemClock.elapsedRealtime() + ms;
            AndroidUtilities.runOnUIThread(retryTicker, Math.min(ms, 100));
        }
    }

    public static void savePushString(Context context, String token) {
        pushString = token != null ? token : "";
        // Writes only the token, not the other settings.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("pushString", pushString).apply();
    }

    public static String loadPushString(Context context) {
        pushString = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("pushString", "");
        return pushString;
    }
}
