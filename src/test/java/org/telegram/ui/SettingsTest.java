/*
 * Drives the settings screens reached from the Me tab under Robolectric, against a test server
 * started from a JSON seed, and checks both the UI and the server's stored state. Each test first
 * calls start, which fills the shared fields server, launch and controller that every helper
 * reads. Navigation goes through text-based helpers (click, clickInDialog, confirm, item), and
 * asynchronous server round trips are awaited with TestServer.waitFor. tearDown then destroys the
 * activity, stops the server and resets the static SharedConfig and ApplicationLoader fields, so
 * no test leaks passcode, font or update state into the next.
 */
package org.telegram.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.DataQuery;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.server.BackendServer;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.TestServer;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.CustomPasswordInputView;
import org.telegram.ui.Components.PasswordEditView;
import org.telegram.ui.Components.dialog.InputViewDialog;
import org.telegram.ui.Components.dialog.UpdateAppDialog;
import org.telegram.ui.Components.PointSeekBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings reached from the Me tab, against the backend stand-in: general settings (text
 * size, log), notifications, privacy and security.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Seed for most tests: user 1001 is signed in with an online status, and 1002 and 1004 also
     * exist. Privacy key 0 of 1001 (the key the last-seen screen writes, as the privacy test
     * shows) disallows 1004 and allows contacts. 1001 has blocked 1004, 1001 and 1002 are mutual
     * contacts, and 1001 holds a draft to 1002. The privacy, blocked-count and deletion assertions
     * rely on exactly these entries.
     */
    static final String SEED = "{\"signed_in\": 1001, \"users\": ["
            + "{\"id\": 1001, \"first_name\": \"Wei\", \"last_name\": \"Li\", \"phone\": \"8613800000001\", \"access_hash\": 11,"
            + " \"status\": {\"@type\": \"TL_userStatusOnline\", \"expires\": 2000000000}},"
            + "{\"id\": 1002, \"first_name\": \"Na\", \"last_name\": \"Wang\", \"phone\": \"8613800000002\", \"access_hash\": 12},"
            + "{\"id\": 1004, \"first_name\": \"Lei\", \"last_name\": \"Zhao\", \"phone\": \"8613800000004\", \"access_hash\": 14}],"
            + "\"privacy\": {\"1001\": {\"0\": [{\"@type\": \"TL_privacyValueDisallowUsers\", \"users\": [1004]}, {\"@type\": \"TL_privacyValueAllowContacts\"}]}},"
            + "\"blocked\": {\"1001\": [{\"user_id\": 1004, \"date\": 1709280000}]},"
            + "\"contacts\": {\"1001\": [{\"user_id\": 1002}], \"1002\": [{\"user_id\": 1001}]},"
            + "\"drafts\": {\"1001\": {\"1002\": \"See you\"}}}";

    /**
     * Set by start and used by every helper and by tearDown, so each test must call start before
     * anything else.
     */
    BackendServer server;
    LaunchActivity launch;
    ActivityController<LaunchActivity> controller;

    @After
    public void tearDown() {
        // The activity is taken down to destroyed before the server stops. Then the server system
        // property and the static settings are cleared, so the next test starts from the same
        // state.
        controller.pause().stop().destroy();
        server.stop();
        System.clearProperty("longchat.server");
        resetSharedState();
    }

    /** The passcode and update settings are static: each test starts and leaves them unset. */
    static void resetSharedState() {
        // These statics outlive any single activity. A test that sets a passcode, locks the app or
        // changes text size would otherwise carry that into the next one. autoLockIn is in
        // seconds, as the passcode test shows, so 60 * 60 is one hour.
        SharedConfig.passcodeHash = "";
        SharedConfig.appLocked = false;
        SharedConfig.lastPauseTime = 0;
        SharedConfig.autoLockIn = 60 * 60;
        SharedConfig.useFingerprint = true;
        SharedConfig.badPasscodeTries = 0;
        SharedConfig.passcodeRetryInMs = 0;
        SharedConfig.fontSize = 15;
        ApplicationLoader.isNoPrompt = false;
    }

    /** Starts the server and the app on the Me tab, signed in. */
    LaunchActivity start(String seed) throws Exception {
        // The static state is reset after the server starts and before the activity is built. The
        // guide and agreement flags are committed first, so they are stored by the time the
        // activity starts.
        server = TestServer.start(seed);
        resetSharedState();
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", 1).commit();
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        launch = controller.get();
        // Fails early if account 0 never receives a current user from the seed's signed_in entry.
        // Otherwise the Me tab would be clicked before sign-in finished.
        assertTrue(TestServer.waitFor(() -> UserConfig.getInstance(0).getCurrentUser() != null));
        launch.findViewById(R.id.bt_mine).performClick();
        return launch;
    }

    View root() {
        return launch.getWindow().getDecorView();
    }

    /** Clicks the shown view whose text is text. */
    void click(String text) {
        // findViewsWithText matches substrings case-insensitively, so the exact-equals check below
        // picks the right view. For example, click("Everybody") skips an item whose right text
        // reads "Everybody (-1)".
        ArrayList<View> found = new ArrayList<>();
        root().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The list is reversed so that views found later in traversal order, usually on the screen
        // stacked last, are tried first.
        java.util.Collections.reverse(found);
        for (View view : found) {
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                View target = view;
                // Walks up to the first clickable ancestor, because list rows usually take the
                // click rather than their inner TextView.
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                // Idling the main looper runs the work the click posted, so the next screen is in
                // place before the helper returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /**
     * Looks up an item by id across the whole decor view and returns the first match.
     */
    CommonItemView item(int id) {
        return root().findViewById(id);
    }

    /**
     * Depth-first in child order, so the indexes in out follow layout order. The two-step test
     * depends on those positions.
     */
    static void editTexts(View view, ArrayList<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int a = 0; a < ((ViewGroup) view).getChildCount(); a++) {
                editTexts(((ViewGroup) view).getChildAt(a), out);
            }
        }
    }

    /**
     * Searches only the latest dialog and clicks every exact match, without checking whether it is
     * shown or clickable. The looper is idled once afterwards.
     */
    static void clickInDialog(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The looper is not idled here, so callers follow with TestServer.waitFor or an assertion that
     * tolerates posted work.
     */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void generalSetsTextSizeAndSendsTheLog() throws Exception {
        start(SEED);
        click("General");
        click("Text size");
        PointSeekBar bar = root().findViewById(R.id.seekBar);
        // Progress 1 is the step for fontSize 15, which start restores before the screen opens.
        assertEquals(1, bar.getProgress());
        // A single down event at the horizontal middle of the bar is enough to move it to the step
        // for 18.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 10, 0));
        assertEquals(18, SharedConfig.fontSize);
        // The value is stored under the key spelled "fons_size", which is read here exactly as
        // written.
        assertEquals(18, MessagesController.getGlobalMainSettings().getInt("fons_size", 0));
        TextView sample = root().findViewById(R.id.tv_right_msg);
        // The sample bubble's text size must equal 18 sp converted to pixels with the activity's
        // display metrics, within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, launch.getResources().getDisplayMetrics()), sample.getTextSize(), 0.01f);
        launch.onBackPressed();

        File logs = new File(ApplicationLoader.getFilesDirFixed(), "logs");
        logs.mkdirs();
        // A file is written into the logs folder so that "Send log" has something to upload.
        Files.write(new File(logs, "old.txt").toPath(), "a line\n".getBytes(StandardCharsets.UTF_8));
        click("Send log");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();
        File stored = new File(server.getFilesDir(), "logs");
        // The server keeps uploads under its own logs folder. The test waits for at least one file
        // there, then for the progress dialog to close.
        assertTrue(TestServer.waitFor(() -> stored.list() != null && stored.list().length > 0));
        assertTrue(TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void notificationSwitchesReachTheServerAndResetClearsThem() throws Exception {
        start(SEED);
        click("Notifications and sounds");
        CommonItemView show = item(R.id.item_show_notification);
        // Notifications start enabled for a fresh account.
        assertTrue(show.getMySwitch().isChecked());
        show.performClick();
        assertFalse(show.getMySwitch().isChecked());
        // Switching notifications off is stored under key "users" for 1001, with mute_until set to
        // Integer.MAX_VALUE.
        assertTrue(TestServer.waitFor(() -> server.state.notify_settings.containsKey(1001)
                && server.state.notify_settings.get(1001).get("users").mute_until == Integer.MAX_VALUE));
        item(R.id.item_group_preview_msg).performClick();
        // The group preview switch is stored under key "chats" with show_previews false.
        assertTrue(TestServer.waitFor(() -> server.state.notify_settings.get(1001).containsKey("chats")
                && !server.state.notify_settings.get(1001).get("chats").show_previews));

        // A per-peer value is written straight into the notification preferences and pushed. It
        // must appear on the server under the peer id as a string key.
        MessagesController.getNotificationsSettings(0).edit().putInt("notify2_1002", 2).commit();
        org.telegram.messenger.NotificationsController.getInstance(0).updateServerNotificationsSettings(1002);
        assertTrue(TestServer.waitFor(() -> server.state.notify_settings.get(1001).containsKey("1002")));

        item(R.id.item_reset_all).performClick();
        confirm();
        // Reset must remove every entry for 1001 on the server and turn the local switch back on.
        // The local EnableAll key must be gone as well.
        assertTrue(TestServer.waitFor(() -> !server.state.notify_settings.containsKey(1001) && show.getMySwitch().isChecked()));
        assertFalse(MessagesController.getNotificationsSettings(0).contains("EnableAll"));
    }

    @Test
    public void privacyRulesAndBlockedUsers() throws Exception {
        start(SEED);
        click("Privacy and security");
        CommonItemView lastSeen = item(R.id.item_online_state);
        CommonItemView blocked = item(R.id.item_blocked_user);
        // The labels are compared exactly as the app renders them, including the bracketed suffix.
        assertTrue(TestServer.waitFor(() -> "My contacts (-1)".equals(lastSeen.getTvRight().getText().toString())));
        assertEquals("Everybody", item(R.id.item_voice_call).getTvRight().getText().toString());
        // The seed's single blocked entry yields this count label.
        assertTrue(TestServer.waitFor(() -> "1 users".equals(blocked.getTvRight().getText().toString())));

        // The seed's rules: my contacts (1002), but never 1004.
        assertTrue(seesStatus(1002));
        // The server enforces the rules: 1002 is a contact and sees the online status, while 1004
        // is disallowed.
        assertFalse(seesStatus(1004));
        lastSeen.performClick();
        click("Everybody");
        click("Done");
        assertTrue(TestServer.waitFor(() -> "Everybody (-1)".equals(lastSeen.getTvRight().getText().toString())));
        assertTrue(seesStatus(1002));
        // After switching to Everybody, 1004 still cannot see the status, so the never-allow
        // exception survived the change.
        assertFalse(seesStatus(1004));
        lastSeen.performClick();
        click("Nobody");
        click("Done");
        assertTrue(TestServer.waitFor(() -> "Nobody".equals(lastSeen.getTvRight().getText().toString())));
        // Choosing Nobody leaves exactly one stored rule, TL_privacyValueDisallowAll, under key 0.
        ArrayList<TLRPC.PrivacyRule> stored = server.state.privacy.get(1001).get(0);
        assertEquals(1, stored.size());
        assertTrue(stored.get(0) instanceof TLRPC.TL_privacyValueDisallowAll);

        // calls: my contacts, but never Na Wang, picked from the contacts; her call is refused
        item(R.id.item_voice_call).performClick();
        click("My contacts");
        click("Never allow");
        assertTrue(TestServer.waitFor(() -> isShown("Na Wang")));
        click("Na Wang");
        click("Done");
        // "Done" is clicked twice: the first closes the user picker and the second saves the call
        // rule.
        click("Done");
        assertTrue(TestServer.waitFor(() -> "My contacts (-1)".equals(item(R.id.item_voice_call).getTvRight().getText().toString())));
        TLRPC.TL_phone_requestCall call = new TLRPC.TL_phone_requestCall();
        call.user_id = 1001;
        // Sent as session viewer1002, already bound by seesStatus, a call request to 1001 must
        // fail with this error text.
        assertEquals("USER_PRIVACY_RESTRICTED", ((TLRPC.TL_error) TestServer.send(server, "viewer1002", call)).text);

        // the list loads again when it opens: unblock only after that answer is in
        int[] loads = {0};
        NotificationCenter.NotificationCenterDelegate loaded = (id, account, args) -> loads[0]++;
        NotificationCenter.getInstance(0).addObserver(loaded, NotificationCenter.blockedUsersDidLoaded);
        blocked.performClick();
        assertTrue(TestServer.waitFor(() -> loads[0] > 0));
        // The observer is removed once the reload is seen, so it does not keep counting after this
        // step.
        NotificationCenter.getInstance(0).removeObserver(loaded, NotificationCenter.blockedUsersDidLoaded);
        assertTrue(TestServer.waitFor(() -> {
            ArrayList<View> rows = new ArrayList<>();
            root().findViewsWithText(rows, "Lei Zhao", View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        }));
        click("Lei Zhao");
        // Unblocking happens only after the list has reloaded and shows the blocked row.
        clickInDialog("Unblock");
        assertTrue(TestServer.waitFor(() -> server.state.blocked.get(1001).isEmpty()));
        // Once the server's blocked list for 1001 is empty, the screen shows its empty-list text.
        assertTrue(TestServer.waitFor(() -> isShown("No blocked users")));
    }

    /** Whether viewer, asking the server for user 1001, gets the user's online status. */
    boolean seesStatus(int viewer) throws Exception {
        // Binds a session name to the viewer's id, so TestServer.send acts as that user.
        server.bind("viewer" + viewer, viewer);
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        TLRPC.TL_inputUser input = new TLRPC.TL_inputUser();
        input.user_id = 1001;
        req.id.add(input);
        TLRPC.User user = (TLRPC.User) ((TLRPC.Vector) TestServer.send(server, "viewer" + viewer, req)).objects.get(0);
        // The seed gives 1001 a TL_userStatusOnline status, so any other status means the server
        // hid it from this viewer.
        return user.status instanceof TLRPC.TL_userStatusOnline;
    }

    /**
     * Uses the same substring match as click, and is true if any matching view is shown.
     */
    boolean isShown(String text) {
        ArrayList<View> found = new ArrayList<>();
        root().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes salt, then text, then salt again with SHA-256. For example, a 16-byte salt and "1234"
     * form a 36-byte input. Both the two-step check (server salt, raw bytes) and the passcode
     * check (SharedConfig salt, hex) use it.
     */
    static byte[] hash(byte[] salt, String text) {
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[salt.length * 2 + textBytes.length];
        System.arraycopy(salt, 0, bytes, 0, salt.length);
        System.arraycopy(textBytes, 0, bytes, salt.length, textBytes.length);
        System.arraycopy(salt, 0, bytes, salt.length + textBytes.length, salt.length);
        return Utilities.computeSHA256(bytes, 0, bytes.length);
    }

    @Test
    public void twoStepPasswordIsSetAndOnlyTheRightOneTurnsItOff() throws Exception {
        start(SEED);
        click("Privacy and security");
        item(R.id.item_two_step_verify).performClick();
        assertTrue(TestServer.waitFor(() -> isShown("Set a password")));
        ArrayList<EditText> fields = new ArrayList<>();
        // As the test uses them, the fields are 0 for the current password (used to turn it off),
        // 1 for the new password, 2 for the repeat and 3 for the hint.
        editTexts(root(), fields);
        fields.get(1).setText("secret1");
        fields.get(2).setText("secret2");
        click("Set a password");
        // With mismatched entries nothing is stored for 1001.
        assertNull(server.state.passwords.get(1001));
        fields.get(2).setText("secret1");
        fields.get(3).setText("pet");
        click("Set a password");
        assertTrue(TestServer.waitFor(() -> isShown("Turn password off")));
        org.telegram.server.SettingsHandlers.Password password = server.state.passwords.get(1001);
        // The server stores the salted hash of the password, never the plain text, together with
        // the hint.
        assertArrayEquals(hash(password.salt, "secret1"), password.hash);
        assertEquals("pet", password.hint);

        fields.get(0).setText("wrong");
        click("Turn password off");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestServer.waitFor(() -> isShown("Turn password off")));
        // A wrong current password leaves the stored hash unchanged, and the screen still offers
        // to turn the password off.
        assertArrayEquals(hash(password.salt, "secret1"), server.state.passwords.get(1001).hash);
        fields.get(0).setText("secret1");
        click("Turn password off");
        // The right password clears the hash to null, though the record for 1001 itself remains.
        assertTrue(TestServer.waitFor(() -> server.state.passwords.get(1001).hash == null));
    }

    @Test
    public void draftsSuggestionsAndAccountDeletion() throws Exception {
        start(SEED);
        // A local draft and a peer rating are added so that the deletions below must clear local
        // data as well as server data.
        DataQuery.getInstance(0).saveDraft(1002, "local draft");
        DataQuery.getInstance(0).increasePeerRating(1002);
        click("Privacy and security");
        item(R.id.item_del_draft).performClick();
        confirm();
        assertTrue(TestServer.waitFor(() -> !server.state.drafts.containsKey(1001)));
        assertTrue(TestServer.waitFor(() -> DataQuery.getInstance(0).getDraft(1002) == null));

        item(R.id.item_del_contacts).performClick();
        confirm();
        // Deleting contacts empties both sides of the 1001–1002 pair on the server.
        assertTrue(TestServer.waitFor(() -> server.state.contacts.get(1001).isEmpty() && server.state.contacts.get(1002).isEmpty()));
        assertTrue(TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));

        CommonItemView suggest = item(R.id.item_recommend_contacts);
        // Contact suggestions start on, and turning them off needs a confirmation.
        assertTrue(suggest.getMySwitch().isChecked());
        suggest.performClick();
        confirm();
        assertFalse(suggest.getMySwitch().isChecked());
        // The back press comes before the wait, because the server check below only passes once
        // the screen has been left.
        launch.onBackPressed();
        assertTrue(TestServer.waitFor(() -> Boolean.FALSE.equals(server.state.top_peers_enabled.get(1001))));
        assertFalse(UserConfig.getInstance(0).suggestContacts);

        click("Privacy and security");
        item(R.id.item_account_cancellation).performClick();
        confirm();
        // Account deletion must remove 1001 from the server and clear the current user locally.
        assertTrue(TestServer.waitFor(() -> server.state.user(1001) == null && UserConfig.getInstance(0).getCurrentUser() == null));
        launch.onBackPressed();
        TextView name = root().findViewById(R.id.tv_name);
        // Back on the Me tab, the name text empties once no user remains.
        assertTrue(TestServer.waitFor(() -> name.getText().length() == 0));
    }

    /**
     * Types the code into the dialog's passcode view, confirms, and idles so the dialog's reaction
     * runs.
     */
    static void enterPasscode(Dialog dialog, String code) {
        ((CustomPasswordInputView) dialog.findViewById(R.id.custom_pwd)).setText(code);
        dialog.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passcodeLockIsSetAskedOnEntryAndAfterTheAutoLockTime() throws Exception {
        start(SEED);
        click("Privacy and security");
        item(R.id.item_pwd_lock).performClick();
        item(R.id.item_lock_switch).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        enterPasscode(input, "12");
        // "12" is not accepted, so the dialog stays open. The four-digit "1234" is accepted and
        // closes it.
        assertTrue(input.isShowing());
        enterPasscode(input, "1234");
        assertFalse(input.isShowing());
        assertEquals(16, SharedConfig.passcodeSalt.length);
        byte[] salt = SharedConfig.passcodeSalt;
        // The stored passcode hash is the hex form of hash over the 16-byte salt and the code.
        assertEquals(Utilities.bytesToHex(hash(salt, "1234")), SharedConfig.passcodeHash);
        assertTrue(item(R.id.item_lock_switch).getMySwitch().isChecked());

        item(R.id.item_fingerprint_lock).performClick();
        item(R.id.item_auto_lock).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_one_min)).performClick();
        assertEquals("If away for 1 minute", item(R.id.item_auto_lock).getTvRight().getText().toString());
        android.content.SharedPreferences saved = launch.getSharedPreferences("sharedconfig", 0);
        // The fingerprint switch starts on, so one click turns it off. One minute is saved as 60
        // seconds in the sharedconfig preferences.
        assertFalse(saved.getBoolean("useFingerprint", true));
        assertEquals(60, saved.getInt("autoLockIn", 0));

        // Opening the screen again asks for the passcode; cancelling closes it.
        launch.onBackPressed();
        // Once a passcode exists, reopening the lock screen asks for it. Cancelling keeps the
        // privacy screen in view.
        item(R.id.item_pwd_lock).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        assertTrue(entry instanceof InputViewDialog && entry.isShowing());
        entry.findViewById(R.id.tv_cancel).performClick();
        assertTrue(item(R.id.item_pwd_lock).isShown());

        // Back within the minute: still open; back after two minutes: locked until the passcode.
        controller.pause();
        // A pause followed by an immediate resume falls within the one-minute limit, so the app
        // stays unlocked.
        controller.resume();
        assertFalse(SharedConfig.appLocked);
        controller.pause();
        assertTrue(SharedConfig.lastPauseTime > 0);
        // Subtracting 120 seconds makes the pause look two minutes old, which exceeds the
        // 60-second limit, so resume locks the app.
        SharedConfig.lastPauseTime -= 120;
        controller.resume();
        assertTrue(SharedConfig.appLocked);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock instanceof InputViewDialog && lock.isShowing());
        // While locked, the main container is hidden behind the passcode dialog.
        assertFalse(launch.findViewById(R.id.launch_container).isShown());
        enterPasscode(lock, "4321");
        assertTrue(lock.isShowing());
        // A wrong code keeps the dialog open and counts one bad try. The right one unlocks and
        // shows the container again.
        assertEquals(1, SharedConfig.badPasscodeTries);
        enterPasscode(lock, "1234");
        assertFalse(lock.isShowing());
        assertFalse(SharedConfig.appLocked);
        assertTrue(launch.findViewById(R.id.launch_container).isShown());

        // With the fingerprint switch on and a finger enrolled, a touch unlocks too.
        item(R.id.item_pwd_lock).performClick();
        enterPasscode(ShadowDialog.getLatestDialog(), "1234");
        // Entering the screen again needs the passcode. The click turns the fingerprint switch
        // back on.
        item(R.id.item_fingerprint_lock).performClick();
        assertTrue(SharedConfig.useFingerprint);
        // The shadows report fingerprint hardware and one enrolled finger, so the lock can offer
        // fingerprint unlocking.
        shadowOf(launch.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        org.robolectric.shadows.ShadowFingerprintManager fingerprint = org.robolectric.shadow.api.Shadow.extract(launch.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        controller.pause();
        SharedConfig.lastPauseTime -= 120;
        controller.resume();
        assertTrue(SharedConfig.appLocked);
        // A successful fingerprint match unlocks without any passcode entry.
        fingerprint.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedConfig.appLocked);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Seed offering an update with build 2 and force 0. Force 0 is why the cancel button must be
     * shown.
     */
    static final String UPDATE_SEED = "{\"signed_in\": 1001, \"users\": [{\"id\": 1001, \"first_name\": \"Wei\", \"access_hash\": 11}],"
            + "\"app_update\": {\"build\": 2, \"version\": \"1.1.0\", \"text\": \"Faster chats\", \"force\": 0,"
            + "\"file\": \"longchat-1.1.0.apk\", \"apk\": \"bm90IGEgc2lnbmVkIHBhY2thZ2U=\"}}";

    @Test
    public void updateIsOfferedAtStartAndAnUnsignedPackageIsRefused() throws Exception {
        start(UPDATE_SEED);
        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.1.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("Faster chats", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(dialog.findViewById(R.id.tv_cancel).isShown());
        // Storage and install permissions are granted up front, so the download runs without
        // permission prompts.
        shadowOf(launch.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(launch.getPackageManager()).setCanRequestPackageInstalls(true);
        dialog.findViewById(R.id.tv_update_now).performClick();
        assertTrue(TestServer.waitFor(() -> dialog.findViewById(R.id.ll_button).isShown()));
        // The 20 bytes arrived in full, but the package is not signed like the app: it is deleted.
        assertEquals("20B/20B", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
        // After the download, no package file is left and no install activity is started.
        assertFalse(new File(launch.getExternalFilesDir(android.os.Environment.getDataDirectory().getAbsolutePath()), "longchat.apk").exists());
        assertNull(shadowOf(launch).getNextStartedActivity());

        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling closes the dialog and sets the flag that suppresses further update prompts.
        assertTrue(ApplicationLoader.isNoPrompt);
    }

    @Test
    public void phoneNumberChangesWithTheSmsCodeAfterThePayPassword() throws Exception {
        // Drops the seed's closing brace and appends a wallets entry, so 1001 has a pay password.
        String seed = SEED.substring(0, SEED.length() - 1) + ", \"wallets\": {\"1001\": {\"pay_password\": \"123456\"}}}";
        // The language is set to English so country names match the clicked texts, such as "United
        // Kingdom".
        ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", 0).edit().putString("language", "en").commit();
        start(seed);
        click("Phone number");
        TextView number = root().findViewById(R.id.tv_phone);
        assertEquals(PhoneFormat.getInstance().format("+8613800000001"), number.getText().toString());
        click("Change number");
        // "Change number" is clicked twice, once on each screen that shows it, before the
        // pay-password input appears.
        click("Change number");
        ((PasswordEditView) root().findViewById(R.id.pwd)).setText("123456");
        assertTrue(TestServer.waitFor(() -> root().findViewById(R.id.et_input_phone) != null));

        root().findViewById(R.id.rl_country).performClick();
        click("United Kingdom");
        assertEquals("United Kingdom(+44)", ((TextView) root().findViewById(R.id.tv_country)).getText().toString());
        root().findViewById(R.id.rl_country).performClick();
        // Switching back to China gives the numbers below the 86 prefix that the server records.
        click("China");
        EditText phone = root().findViewById(R.id.et_input_phone);
        EditText code = root().findViewById(R.id.et_input_code);
        View next = root().findViewById(R.id.tv_next);

        // Another user's number: the code comes, the change is refused.
        phone.setText("13800000002");
        root().findViewById(R.id.tv_get_code).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(TestServer.waitFor(() -> !sending.isShowing()));
        // Index 0 holds the code for the number just sent, as the second send also shows.
        assertEquals("8613800000002", server.state.sms_codes.get(0).phone);
        code.setText(server.state.sms_codes.get(0).code);
        next.performClick();
        // A number that belongs to another user gets a code, but the change is refused with a
        // message dialog.
        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof org.telegram.ui.Components.dialog.MessageDialog));
        ShadowDialog.getLatestDialog().dismiss();

        // A free number: a wrong code is refused, the sent one moves the account.
        phone.setText("13900000009");
        root().findViewById(R.id.tv_get_code).performClick();
        Dialog sendingAgain = ShadowDialog.getLatestDialog();
        assertTrue(TestServer.waitFor(() -> !sendingAgain.isShowing()));
        assertEquals("8613900000009", server.state.sms_codes.get(0).phone);
        String sent = server.state.sms_codes.get(0).code;
        // The wrong code always differs from the sent one: it is "11111" if the sent code is
        // "00000", and "00000" otherwise.
        code.setText(sent.equals("00000") ? "11111" : "00000");
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the wrong code the server still has the old number.
        assertEquals("8613800000001", server.state.user(1001).phone);
        code.setText(sent);
        next.performClick();
        assertTrue(TestServer.waitFor(() -> root().findViewById(R.id.ll_change_suc).isShown()));
        assertEquals("8613900000009", server.state.user(1001).phone);
        // The right code moves the account on the server and in the local user record.
        assertEquals("8613900000009", UserConfig.getInstance(0).getCurrentUser().phone);
        root().findViewById(R.id.tv_done).performClick();
        assertEquals(PhoneFormat.getInstance().format("+8613900000009"), ((TextView) root().findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void chatBackgroundIsPreviewedSavedAndShownBehindTheChat() throws Exception {
        start(SEED);
        click("General");
        click("Chat background");
        // The first RecyclerView found in the decor is the wallpaper list. Idling lets it lay out
        // its children before one is clicked.
        android.support.v7.widget.RecyclerView list = findFirst(root(), android.support.v7.widget.RecyclerView.class);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(1).performClick();
        android.widget.ImageView preview = root().findViewById(R.id.iv_background);
        // Clicking child 1 previews the drawable created from builtin_wallpaper_1.
        assertEquals(R.drawable.builtin_wallpaper_1, shadowOf(preview.getDrawable()).getCreatedFromResId());
        click("Done");
        File wallpaper = new File(ApplicationLoader.getFilesDirFixed(), "wallpaper.jpg");
        assertTrue(wallpaper.length() > 0);
        // Done writes wallpaper.jpg and stores select_id 2 and selectedBackground -1, which the
        // assertions read back.
        assertEquals(2, MessagesController.getGlobalMainSettings().getInt("select_id", 0));
        assertEquals(-1, MessagesController.getGlobalMainSettings().getInt("selectedBackground", 0));

        android.os.Bundle args = new android.os.Bundle();
        args.putInt("user_id", 1002);
        ChatActivity chat = new ChatActivity(args);
        launch.presentFragment(chat, false);
        android.graphics.drawable.Drawable background = chat.getFragmentView().getBackground();
        assertTrue(background instanceof android.graphics.drawable.BitmapDrawable);
        android.graphics.Bitmap builtin = ((android.graphics.drawable.BitmapDrawable) launch.getResources().getDrawable(R.drawable.builtin_wallpaper_1)).getBitmap();
        // A chat opened with 1002 uses a bitmap background as wide as the built-in wallpaper
        // bitmap.
        assertEquals(builtin.getWidth(), ((android.graphics.drawable.BitmapDrawable) background).getBitmap().getWidth());
    }

    @Test
    public void chatBackgroundFromTheGalleryIsPreviewedAndSaved() throws Exception {
        start(SEED);
        click("General");
        click("Chat background");
        click("From gallery");
        // "From gallery" must start an ACTION_PICK activity for a result.
        Intent pick = shadowOf(launch).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(launch.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            // A 40 by 30 PNG is written and returned as the picked image's file URI.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(launch).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        assertTrue(root().findViewById(R.id.iv_background).isShown());
        click("Done");
        assertTrue(new File(ApplicationLoader.getFilesDirFixed(), "wallpaper.jpg").length() > 0);
        // A gallery image stores select_id 0, unlike the built-in choice.
        assertEquals(0, MessagesController.getGlobalMainSettings().getInt("select_id", -1));
    }

    /**
     * Depth-first preorder: returns the view itself if it matches, otherwise the first match among
     * its children in order, or null if none is found.
     */
    static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int a = 0; a < ((ViewGroup) view).getChildCount(); a++) {
                T found = findFirst(((ViewGroup) view).getChildAt(a), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
