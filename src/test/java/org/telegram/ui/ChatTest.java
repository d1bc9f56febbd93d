/*
 * Runs the chat screens end to end against a locally started server loaded from the seed file.
 * Each test starts the server and launches LaunchActivity straight into a chat through openChat.
 * It then drives views found by text or by type and waits for results with TestServer.waitFor.
 * Checks cover both what the screen shows and what the server recorded, always read under the lock
 * on server.state. The helpers here are shared with ChatLocationTest, and so is the static
 * controller, which must be destroyed after each test as stop does.
 */
package org.telegram.ui;

import android.Manifest;
import android.view.MotionEvent;
import com.legocity.longchat.R;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessagesStorage;
import org.telegram.screen.ScreenManager;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.RecordAudioView;
import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import static org.junit.Assert.assertFalse;
import android.app.Dialog;
import android.app.Activity;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.ui.call.CallDurationWindow;
import java.lang.reflect.Field;
import java.util.Calendar;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.server.BackendServer;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.tgnet.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat screen from the start: history, sending and receiving, with the seed's chats. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private BackendServer server;

    /**
     * The relative path resolves against the working directory, so tests must run from the folder
     * that holds stubs/server.
     */
    static String seed() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
    }

    /** Starts the server and the app, opening the chat as a notification tap does (userId or chatId). */
    static ActivityController<LaunchActivity> controller;

    /**
     * Builds the activity with an intent that carries the open-chat category and one int extra:
     * userId for a person or chatId for a group. The controller is kept in the static field so
     * stop can tear it down. setup runs the activity through to resumed and visible.
     */
    static LaunchActivity openChat(String extra, int id) {
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", ApplicationLoader.isAgree).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        intent.addCategory("com.tmessages.openchat");
        intent.putExtra(extra, id);
        controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        return controller.get();
    }

    /** Lays the window out (the looper does not run frames by itself) and finds a view showing text. */
    static View find(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 1920 specs give every view a real size, so rows added since the last pass
        // are laid out and the widths compared later are meaningful.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        // Matching uses the framework's case-insensitive substring search, so "LongChat Friends"
        // also finds a view showing "LongChat Friends(4)". The first shown match wins, and null
        // means none is shown.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Walks depth-first, parent before children, checking root itself first. Returns the first
     * shown view of the type, or null when none is shown.
     */
    static <T extends View> T findOf(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the chat's menu and taps the item. */
    static void menu(LaunchActivity activity, String item) {
        // Called only for its layout step and its result is ignored, so the menu button below has
        // been measured before it is clicked.
        find(activity, "");
        // The first shown ActionBarMenuItem in tree order is taken as the chat's menu button. Its
        // click opens the dialog that ShadowDialog returns as the latest one.
        findOf(activity.getWindow().getDecorView(), ActionBarMenuItem.class).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        // The item name doubles as the failure message. Zero matches, or several, fail the test
        // instead of clicking a guess.
        assertEquals(item, 1, found.size());
        found.get(0).performClick();
    }

    /** Taps the row (the nearest clickable parent) that shows the view. */
    static void clickRow(View view) {
        // Precondition: some ancestor has a click listener. The loop climbs until it finds one, so
        // a text view inside a list row reaches the row's own handler.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Destroys the activity before the server it talks to is stopped. The null checks let a test
     * that failed early still clean up.
     */
    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void chatWithUserShowsHistorySendsAndReceives() throws Exception {
        server = TestServer.start(seed());
        LaunchActivity activity = openChat("userId", 1002);
        // The title and the seed's first message must both be shown before anything is typed, so
        // the history has loaded.
        assertTrue(TestServer.waitFor(() -> find(activity, "Na Wang") != null && find(activity, "Hi Wei, are you coming on Friday?") != null));
        assertTrue(find(activity, "Yes, see you at seven") != null);

        EditText edit = findOf(activity.getWindow().getDecorView(), EditText.class);
        edit.setText("Fine, I bring the cake");
        find(activity, "Send").performClick();
        assertTrue(TestServer.waitFor(() -> find(activity, "Fine, I bring the cake") != null));
        TLRPC.TL_message sent;
        // The newest message is read under the state's lock so it cannot change while being taken.
        // The assertions expect it sent from 1001 to user 1002.
        synchronized (server.state) {
            sent = server.state.messages.get(server.state.messages.size() - 1);
        }
        assertEquals("Fine, I bring the cake", sent.message);
        assertEquals(1001, sent.from_id);
        assertEquals(1002, sent.to_id.user_id);

        // A message from 1002 to 1001 is added on the server side while the chat is open. The app
        // has to pick it up with no further action from the test.
        TLRPC.TL_peerUser toMe = new TLRPC.TL_peerUser();
        toMe.user_id = 1001;
        synchronized (server.state) {
            server.state.addMessage(1002, toMe, "Great, thanks!", null, null);
        }
        assertTrue(TestServer.waitFor(() -> find(activity, "Great, thanks!") != null));
        // Read while the chat is open: the server keeps the marker and tells the sender.
        assertTrue(TestServer.waitFor(() -> {
            synchronized (server.state) {
                // Looks up reader 1001 first, then peer 1002 as a long key. The marker must equal
                // the newest message's id, and the Integer is unboxed for that comparison only
                // after the null check.
                Integer read = server.state.read_inbox.get(1001).get(1002L);
                return read != null && read == server.state.messages.get(server.state.messages.size() - 1).id;
            }
        }));
        // Once the marker has been sent, the client's dialog for 1002 must count no unread
        // messages.
        assertEquals(0, MessagesController.getInstance(0).dialogs_dict.get(1002).unread_count);
        assertTrue(((TextView) find(activity, "Great, thanks!")).isShown());
        // the menu offers red packets (and transfers) once
        menu(activity, "red packet");
    }

    @Test
    public void searchHistoryJumpsToHitAndOpensSharedMedia() throws Exception {
        server = TestServer.start(seed());
        LaunchActivity activity = openChat("userId", 1002);
        assertTrue(TestServer.waitFor(() -> find(activity, "Yes, see you at seven") != null));
        // Waits until local storage holds the three messages of the chat with 1002, so the history
        // search has them to look through.
        assertTrue(TestServer.waitFor(() -> MessagesStorage.getInstance(0).getMessages(1002, 0, 10).size() == 3));
        menu(activity, "Search chat history");
        EditText keyword = activity.findViewById(R.id.keyWord);
        keyword.setText("nothing like this");
        // A keyword with no hit must be echoed back in the empty-result text.
        assertTrue(find(activity, "\u201cnothing like this\u201d") != null);
        keyword.setText("seven");
        View hit = find(activity, "Yes, see you at seven");
        // The hit's text view must be wider than the view showing WeiLi, which checks how the
        // result row lays out its message.
        assertTrue(hit.getWidth() > find(activity, "WeiLi").getWidth());
        // Tapping the result row jumps back to the chat, where the wait below needs both the title
        // and the hit on screen.
        clickRow(hit);
        // Back in the chat, the hit is shown.
        assertTrue(TestServer.waitFor(() -> find(activity, "Na Wang") != null && find(activity, "Yes, see you at seven") != null));

        menu(activity, "Search chat history");
        // The second search opens the media view through pic_video. Its tab counts must read one
        // photo or video and no files for this chat.
        activity.findViewById(R.id.pic_video).performClick();
        assertTrue(TestServer.waitFor(() -> find(activity, "Photos and videos(1)") != null));
        assertTrue(find(activity, "Files(0)") != null);
        // The first shown thumbnail is the single photo counted above. Tapping it must bring up
        // the viewer, which is closed again so it does not outlive the test.
        BackupImageView thumb = findOf(activity.getWindow().getDecorView(), BackupImageView.class);
        thumb.performClick();
        assertTrue(PhotoViewer.getInstance().isVisible());
        PhotoViewer.getInstance().closePhoto();
    }

    @Test
    public void photoInChatOpensFullScreen() throws Exception {
        server = TestServer.start(seed());
        LaunchActivity activity = openChat("userId", 1002);
        assertTrue(TestServer.waitFor(() -> find(activity, "Yes, see you at seven") != null));
        ArrayList<BackupImageView> photos = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), photos);
        // Keeps the last clickable image in tree order. If there is none, photo stays null and the
        // click below fails.
        BackupImageView photo = null;
        for (BackupImageView view : photos) {
            if (view.hasOnClickListeners()) {
                photo = view;
            }
        }
        photo.performClick();
        assertTrue(PhotoViewer.getInstance().isVisible());
        // The viewer must be showing a file location with these ids. The wait below also needs
        // that file downloaded to the path FileLoader gives for it.
        TLRPC.TL_fileLocation big = new TLRPC.TL_fileLocation();
        big.volume_id = 9001;
        big.local_id = 2;
        assertTrue(PhotoViewer.isShowingImage(big));
        assertTrue(TestServer.waitFor(() -> org.telegram.messenger.FileLoader.getPathToAttach(big, true).exists()));
        PhotoViewer.getInstance().closePhoto();
        assertFalse(PhotoViewer.getInstance().isVisible());
    }

    /**
     * Same walk as findOf, but it adds every shown BackupImageView instead of stopping at the
     * first.
     */
    static void collect(View root, ArrayList<BackupImageView> out) {
        if (root instanceof BackupImageView && root.isShown()) {
            out.add((BackupImageView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    @Test
    public void recordedVoiceMessageIsUploadedAndSent() throws Exception {
        server = TestServer.start(seed());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LaunchActivity activity = openChat("userId", 1002);
        assertTrue(TestServer.waitFor(() -> find(activity, "Yes, see you at seven") != null));
        // No recording panel is shown yet. Only after the button described as Record voice is
        // tapped does iv_record appear.
        RecordAudioView panel = findOf(activity.getWindow().getDecorView(), RecordAudioView.class);
        assertTrue(panel == null);
        ArrayList<View> voiceButton = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(voiceButton, "Record voice", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        voiceButton.get(0).performClick();
        View record = activity.findViewById(R.id.iv_record);
        assertTrue(record.isShown());
        // A press without a release starts recording. After 3000 ms of idled looper time, the
        // timer must read 0:02 or 0:03.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(((TextView) activity.findViewById(R.id.tv_record_time)).getText().toString().matches("0:0[23]"));
        // Idling moves only the looper's clock. This real 1.2 s lets wall-clock time pass as well
        // before release, and the assertions below accept a duration of 3 or 4 seconds.
        Thread.sleep(1200);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The upload counts as done once the newest server message carries media.
        assertTrue(TestServer.waitFor(() -> {
            synchronized (server.state) {
                return server.state.messages.get(server.state.messages.size() - 1).media != null;
            }
        }));
        TLRPC.TL_message voice;
        synchronized (server.state) {
            voice = server.state.messages.get(server.state.messages.size() - 1);
        }
        TLRPC.Document document = voice.media.document;
        int duration = document.attributes.get(0).duration;
        assertTrue(document.attributes.get(0).voice);
        assertTrue(duration == 3 || duration == 4);
        // At least 44 + 3000 * 32 = 96044 bytes must have been uploaded.
        assertTrue(document.size >= 44 + 3000 * 32);
        // The chat shows the duration followed by two apostrophes, for example [Voice message] 3''
        // for 3 seconds.
        assertTrue(TestServer.waitFor(() -> find(activity, "[Voice message] " + duration + "''") != null));
        // The stored file is named by the last path segment of the document's url, and its length
        // must equal the size the message reports.
        File stored = new File(server.getFilesDir(), document.url.substring(document.url.lastIndexOf('/') + 1));
        assertEquals(document.size, stored.length());
    }

    /** Has the screenshot watcher report a new screenshot file. */
    static void takeScreenshot() throws Exception {
        // handle is private and static, so it is called by reflection with null as the receiver.
        // The nanoTime suffix makes each call report a new file name.
        Method handle = ScreenManager.class.getDeclaredMethod("handle", String.class);
        handle.setAccessible(true);
        handle.invoke(null, "/storage/emulated/0/Pictures/Screenshots/Screenshot_" + System.nanoTime() + ".png");
    }

    @Test
    public void screenshotIsAnnouncedWhereTheGroupAsksForIt() throws Exception {
        server = TestServer.start(seed());
        LaunchActivity activity = openChat("chatId", 2001);
        // Group 2001's title with its member count and the welcome text together confirm that the
        // group chat is open.
        assertTrue(TestServer.waitFor(() -> find(activity, "LongChat Friends(4)") != null && find(activity, "Welcome to the group! Our album: http://example.com/album") != null));
        takeScreenshot();
        assertTrue(TestServer.waitFor(() -> find(activity, "You took a screenshot!") != null));
        int count;
        synchronized (server.state) {
            // The screenshot must have produced a screenshot notice as the newest message. The
            // group's default rights on the server then stop allowing that notice.
            assertTrue(server.state.messages.get(server.state.messages.size() - 1).action instanceof TLRPC.TL_messageActionScreenShotNotice);
            server.state.chat(2001).default_banned_rights.screenShot = false;
            count = server.state.messages.size();
        }
        // The client's cached rights are switched too, so both sides agree before the second
        // screenshot.
        MessagesController.getInstance(0).getChatBannedRights(2001).screenShot = false;
        takeScreenshot();
        // A condition that never holds runs the full 10 s of looper work. The message count must
        // then be unchanged, meaning no second notice was sent.
        TestServer.waitFor(() -> false);
        synchronized (server.state) {
            assertEquals(count, server.state.messages.size());
        }
    }

    @Test
    public void botChatOffersQuickQuestions() throws Exception {
        server = TestServer.start(seed());
        LaunchActivity activity = openChat("userId", 1009);
        // The numbered quick question and the bot's greeting must both appear before a question is
        // picked.
        assertTrue(TestServer.waitFor(() -> find(activity, "1.\u5145\u503c\u95ee\u9898") != null));
        assertTrue(TestServer.waitFor(() -> find(activity, "Hello, I am the LongChat service bot. Pick a question above.") != null));
        // Tapping the second question's row must send its text, without the numeric prefix, to bot
        // 1009 as the newest server message.
        clickRow(find(activity, "2.\u5151\u6362\u95ee\u9898"));
        assertTrue(TestServer.waitFor(() -> {
            synchronized (server.state) {
                TLRPC.TL_message last = server.state.messages.get(server.state.messages.size() - 1);
                return "\u5151\u6362\u95ee\u9898".equals(last.message) && last.to_id.user_id == 1009;
            }
        }));
    }

    @Test
    public void quickFindShowsPhotosByMonthAndOpensOne() throws Exception {
        server = TestServer.start(seed());
        LaunchActivity activity = openChat("userId", 1002);
        assertTrue(TestServer.waitFor(() -> find(activity, "Yes, see you at seven") != null));
        assertTrue(TestServer.waitFor(() -> MessagesStorage.getInstance(0).getMessages(1002, 0, 10).size() == 3));
        menu(activity, "Find chat content");
        Calendar month = Calendar.getInstance();
        // The seconds value becomes milliseconds for the calendar. The label uses the local year
        // and a 1-based month, because Calendar.MONTH counts from 0 (0 gives 1).
        month.setTimeInMillis(1709280120L * 1000);
        String label = month.get(Calendar.YEAR) + "\u5e74" + (month.get(Calendar.MONTH) + 1) + "\u6708";
        assertTrue(TestServer.waitFor(() -> find(activity, label) != null));
        ArrayList<BackupImageView> thumbs = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), thumbs);
        // Exactly one shown thumbnail must be listed under that month, and tapping it must open
        // the same photo that the chat opens.
        assertEquals(1, thumbs.size());
        thumbs.get(0).performClick();
        TLRPC.TL_fileLocation big = new TLRPC.TL_fileLocation();
        big.volume_id = 9001;
        big.local_id = 2;
        assertTrue(PhotoViewer.isShowingImage(big));
        PhotoViewer.getInstance().closePhoto();
    }

    @Test
    public void voiceCallRunsTimerAndFloatingBadge() throws Exception {
        server = TestServer.start(seed());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LaunchActivity activity = openChat("userId", 1002);
        assertTrue(TestServer.waitFor(() -> find(activity, "Na Wang") != null));
        menu(activity, "Voice call");
        // Robolectric records started activities without launching them, so the call screen is
        // built here from the captured intent.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewVoIPActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NewVoIPActivity> call = Robolectric.buildActivity(NewVoIPActivity.class, intent).setup();
        TextView status = call.get().findViewById(2);
        assertTrue(TestServer.waitFor(() -> VoIPService.getSharedInstance().getCallState() == VoIPService.STATE_ESTABLISHED));
        // After the call is established, 5200 ms of looper time must make the status view read
        // 0:05.
        ShadowLooper.idleMainLooper(5200, TimeUnit.MILLISECONDS);
        assertEquals("0:05", status.getText().toString());

        // Leaving the call screen shows the floating badge, which keeps counting.
        call.get().onBackPressed();
        // The badge and its text view are private, so both are read by reflection. Another 2300 ms
        // brings the total to 7.5 s, which shows as 0:07.
        Field window = CallDurationWindow.class.getDeclaredField("sWindow");
        window.setAccessible(true);
        Object badge = window.get(null);
        Field text = CallDurationWindow.class.getDeclaredField("tvDuration");
        text.setAccessible(true);
        ShadowLooper.idleMainLooper(2300, TimeUnit.MILLISECONDS);
        assertEquals("0:07", ((TextView) text.get(badge)).getText().toString());

        // Reopening the call screen removes the badge and leaves sWindow null.
        ActivityController<NewVoIPActivity> again = Robolectric.buildActivity(NewVoIPActivity.class, intent).setup();
        assertTrue(window.get(null) == null);
        find(again.get(), "Hang up").performClick();
        assertTrue(TestServer.waitFor(() -> VoIPService.getSharedInstance() == null));
        synchronized (server.state) {
            TLRPC.TL_phoneCall done = server.state.calls.get(0);
            assertEquals("discarded", done.state);
            assertEquals(1002, done.participant_id);
            assertEquals(7, done.duration);
            // calling again and hanging up at once, before the backend has answered: its call is discarded too
            menu(activity, "Voice call");
            // The lock on server.state is still held while the second call is placed and hung up.
            // This keeps out any server work that synchronizes on the same state until after the
            // hang-up.
            find(Robolectric.buildActivity(NewVoIPActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get(), "Hang up").performClick();
        }
        // Once the lock is released, the second recorded call must reach the discarded state as
        // well.
        assertTrue(TestServer.waitFor(() -> {
            synchronized (server.state) {
                return server.state.calls.size() == 2 && "discarded".equals(server.state.calls.get(1).state);
            }
        }));
        synchronized (server.state) {
            // the callee's calls rule refuses everybody: the call screen shows the failure
            server.state.privacy.put(1002, new java.util.HashMap<>());
            // A rule list holding only disallow-all is stored under key 2 of 1002's privacy map,
            // replacing any earlier rules there.
            server.state.privacy.get(1002).put(2, new ArrayList<>(java.util.Arrays.asList(new TLRPC.TL_privacyValueDisallowAll())));
        }
        menu(activity, "Voice call");
        // The view with id 2 on the freshly built call screen must end up reading Call failed.
        TextView refused = Robolectric.buildActivity(NewVoIPActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(2);
        assertTrue(TestServer.waitFor(() -> "Call failed".equals(refused.getText().toString())));
    }

    @Test
    public void groupListFromContactsShowsJoinApplicationsAndOpensGroupChat() throws Exception {
        server = TestServer.start(seed());
        // Launches without a chat extra, so the activity starts on its main screen instead of
        // inside a chat.
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", ApplicationLoader.isAgree).commit();
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        assertTrue(TestServer.waitFor(() -> find(activity, "\u7fa4\u804a") != null));
        // The entry found by this text opens the group list, where the seed's group must be
        // listed.
        clickRow(find(activity, "\u7fa4\u804a"));
        assertTrue(TestServer.waitFor(() -> find(activity, "LongChat Friends") != null));
        // The seed holds one application that the account has not seen yet.
        assertTrue(TestServer.waitFor(() -> find(activity, "\u67091\u6761\u7fa4\u901a\u77e5") != null));
        synchronized (server.state) {
            // A server-pushed count of 3 must replace the shown count and also set
            // ApplicationLoader.newGroupNotifyNum.
            server.state.pushEvent(1001, "GroupNotifNumPush", 3);
        }
        assertTrue(TestServer.waitFor(() -> find(activity, "\u67093\u6761\u7fa4\u901a\u77e5") != null));
        assertEquals(3, ApplicationLoader.newGroupNotifyNum);
        // Tapping the group row opens chat 2001, which shows the same title and welcome text as in
        // the screenshot test.
        clickRow(find(activity, "LongChat Friends"));
        assertTrue(TestServer.waitFor(() -> find(activity, "LongChat Friends(4)") != null
                && find(activity, "Welcome to the group! Our album: http://example.com/album") != null));
    }
}
