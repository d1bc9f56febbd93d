/*
 * Robolectric tests of push handling against a test backend started fresh for each test. The
 * covered paths are: device tokens from the push handler, a vendor broadcast and a vendor service
 * registration, stored locally and landing in the server's push_tokens for user 1001; pushed
 * messages becoming notifications whose taps open their chat; launch intents and links opening
 * chats and fetching a missed call; shared text and files sent to a picked contact; and the
 * keep-alive service's foreground notification. Most effects are asynchronous, so tests poll with
 * TestServer.waitFor.
 */
package org.telegram.push;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.view.View;

import com.huawei.hms.support.api.push.PushReceiver;
import com.legocity.longchat.R;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.customtabsclient.shared.KeepAliveService;
import org.telegram.server.BackendServer;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.TestServer;
import org.telegram.ui.GuideActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
/**
 * Push: device tokens of the push services reaching the backend, pushed messages as
 * notifications that open their chat, the keep-alive service, and sharing into the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    /**
     * User 1001 is signed in and has a small profile photo at volume 7, local 1. The keep-alive
     * test serves its picture as the file "7_1.jpg". User 1002 is the second account, used as a
     * chat partner.
     */
    private static final String SEED = "{\"signed_in\": 1001, \"users\": ["
            + "{\"id\": 1001, \"first_name\": \"Wei\", \"last_name\": \"Li\", \"access_hash\": 5001001,"
            + " \"photo\": {\"@type\": \"TL_userProfilePhoto\", \"photo_small\": {\"@type\": \"TL_fileLocation\", \"volume_id\": 7, \"local_id\": 1}}},"
            + "{\"id\": 1002, \"first_name\": \"Na\", \"last_name\": \"Wang\", \"access_hash\": 5001002}]}";

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = ApplicationLoader.applicationContext;
        // The in-memory token is cleared so a token left by an earlier test cannot satisfy the
        // token assertions.
        SharedConfig.pushString = "";
        // Marks the guide as finished so LaunchActivity does not detour through GuideActivity.
        // Only the file-sharing test turns this back off.
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", ApplicationLoader.isAgree).commit();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Null when a test failed before starting a server.
            server.stop();
        }
        System.clearProperty("longchat.server");
    }

    private void start(String seed) throws Exception {
        server = TestServer.start(seed);
    }

    private void startWithRepoSeed() throws Exception {
        // The seed file is read by a path relative to the working directory, so the tests must run
        // from the module root. The chats and messages searched for below come from this seed.
        start(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
    }

    /** Lays the window out and finds a shown view with the text. */
    private static View find(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at an exact 1080×1920 gives views their sizes, so lists create
        // their rows and isShown is meaningful before the text search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The search can also return views that are not on screen, so the first shown one is
        // taken.
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        // Null while the text is not shown yet. Callers poll this inside waitFor until it appears.
        return null;
    }

    private void signIn() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        UserConfig.getInstance(0).signIn(() -> done.set(true));
        // The sign-in callback sets the flag. assertTrue fails if waitFor returns false because it
        // never became set.
        assertTrue(TestServer.waitFor(done::get));
    }

    private boolean serverHasToken(String token) throws InterruptedException {
        return TestServer.waitFor(() -> {
            // Server threads change state under this lock, so reads here take the same lock, as do
            // lastMessage and the missed-call setup.
            synchronized (server.state) {
                return token.equals(server.state.push_tokens.get(1001));
            }
        });
    }

    /** What the push SDK does with a message: the handler builds the notification and its tap, the SDK posts it. */
    private static Notification deliver(Context context, UMessage msg, int id) {
        // The handler builds both the notification and its tap intent. The test then posts it
        // under the given id, so later checks, and the click broadcast, can find it by that id.
        UmengPushMessageHandler handler = ApplicationLoader.pushHandler;
        Notification notification = handler.getNotification(context, msg);
        notification.contentIntent = handler.getClickPendingIntent(context, msg);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
        return notification;
    }

    private static UMessage message(String title, String text, String type, String chatId) throws Exception {
        // Payload shape: msg_id, display_type "notification", body with title and text, and extra
        // with type and chat_id. As the chat-opening test shows, type "1" names a private chat by
        // user id and "2" names a group.
        return new UMessage(new JSONObject().put("msg_id", "m" + chatId).put("display_type", "notification")
                .put("body", new JSONObject().put("title", title).put("text", text))
                .put("extra", new JSONObject().put("type", type).put("chat_id", chatId)));
    }

    @Test
    public void umengTokenIsStoredFirstAndSentAtStartThenReplaced() throws Exception {
        start(SEED);
        // a first token is only stored; the first sign-in sends it, and so does each start
        ApplicationLoader.pushHandler.onSuccess("umeng-1");
        // The token is persisted, since loadPushString reads it back from storage, before any
        // sign-in exists to send it to.
        assertEquals("umeng-1", SharedConfig.loadPushString(context));
        signIn();
        assertTrue(serverHasToken("umeng-1"));
        // Emptying the server's map means the next check proves the splash start sent the token
        // again.
        server.state.push_tokens.clear();
        Robolectric.setupActivity(SplashActivity.class);
        assertTrue(serverHasToken("umeng-1"));
        assertTrue(TestServer.waitFor(() -> UserConfig.getInstance(0).registeredForPush));
        // a new token replaces it on the server at once
        ApplicationLoader.pushHandler.onSuccess("umeng-2");
        // Once signed in, a new token reaches the server without a restart and replaces the stored
        // one.
        assertTrue(serverHasToken("umeng-2"));
        assertEquals("umeng-2", SharedConfig.pushString);
    }

    @Test
    public void heytapRegistersWhereItsServiceIsAndUnregisters() throws Exception {
        start(SEED);
        signIn();
        SharedConfig.savePushString(context, "old-token");
        // no heytap service on this device: nothing is registered
        ((ApplicationLoader) context).onCreate();
        // Runs the start-up work posted to the main looper before checking.
        ShadowLooper.idleMainLooper();
        assertEquals("old-token", SharedConfig.pushString);

        PackageInfo service = new PackageInfo();
        service.packageName = "com.heytap.mcs";
        // With a package of that name installed, start-up registers with the vendor service. The
        // register id it gets replaces the old token and is uploaded.
        shadowOf(context.getPackageManager()).installPackage(service);
        ((ApplicationLoader) context).onCreate();
        assertTrue(TestServer.waitFor(() -> !"old-token".equals(SharedConfig.pushString)));
        String registerId = SharedConfig.pushString;
        assertTrue(serverHasToken(registerId));

        ApplicationLoader.pushHandler.onUnRegister(0);
        // Unregistering clears the stored token to "".
        assertEquals("", SharedConfig.loadPushString(context));
        // a failure keeps the token while push is supported
        SharedConfig.savePushString(context, registerId);
        // The failure leaves the stored register id as it was.
        ApplicationLoader.pushHandler.onFailure("ACCS", "timeout");
        assertEquals(registerId, SharedConfig.pushString);
    }

    @Test
    public void huaweiTokenAndOpenedNotification() throws Exception {
        start(SEED);
        signIn();
        // The vendor registration broadcast carries the token as UTF-8 bytes. Its receiver decodes
        // and uploads it.
        context.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).putExtra("device_token", "hms-1".getBytes(StandardCharsets.UTF_8)));
        assertTrue(serverHasToken("hms-1"));
        assertEquals("hms-1", SharedConfig.pushString);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(context, message("Na Wang", "Hi", "1", "1002"), 42);
        assertNotNull(shadowOf(manager).getNotification(42));
        // The click broadcast names notification 42 with a type 1 payload. After the looper runs,
        // notification 42 is gone, so handling the click cancels the notification it names.
        context.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).putExtra(PushReceiver.BOUND_KEY.pushNotifyId, 42)
                .putExtra(PushReceiver.BOUND_KEY.pushMsgKey, "{\"type\":1}"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(manager).getNotification(42));
    }

    @Test
    public void pushedMessageShowsNotificationThatOpensItsChat() throws Exception {
        startWithRepoSeed();
        Notification first = deliver(context, message("Na Wang", "Hello", "1", "1002"), 1);
        Notification second = deliver(context, message("Group", "Hi all", "2", "5"), 2);
        // Notifications use a channel whose id is the app's package name, and the posting path
        // creates that channel.
        assertEquals("com.legocity.longchat", first.getChannelId());
        assertEquals("Hello", first.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("com.legocity.longchat"));
        // each notification keeps its own chat
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        // The tap intent carries the open-chat category. A private chat passes the user id as
        // userId; a group passes chatId, here 5.
        assertTrue(open.hasCategory("com.tmessages.openchat"));
        assertEquals(1002, open.getIntExtra("userId", 0));
        assertEquals(5, shadowOf(second.contentIntent).getSavedIntent().getIntExtra("chatId", 0));

        // Firing the tap starts LaunchActivity. Building it with that intent must show the
        // contact's name and a message from the seeded chat.
        first.contentIntent.send();
        Intent started = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, started).setup().get();
        assertTrue(TestServer.waitFor(() -> find(launch, "Na Wang") != null && find(launch, "Hi Wei, are you coming on Friday?") != null));
    }

    @Test
    public void vendorPushLaunchOpensItsChatAndAsksForTheMissedCall() throws Exception {
        startWithRepoSeed();
        // A discarded call 77 from 1002 to 1001 is placed in the server state under its lock, so
        // the app can fetch it later.
        TLRPC.TL_phoneCall missed = new TLRPC.TL_phoneCall();
        missed.id = 77;
        missed.admin_id = 1002;
        missed.participant_id = 1001;
        missed.state = "discarded";
        synchronized (server.state) {
            server.state.calls.add(missed);
        }
        ArrayList<TLRPC.TL_phoneCall> calls = new ArrayList<>();
        // Collects every call posted on didUpdatePhoneCall. The call itself is the first argument.
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> calls.add((TLRPC.TL_phoneCall) args[0]), NotificationCenter.didUpdatePhoneCall);
        // the payload as the push service hands it to the launched app
        Intent intent = new Intent(context, LaunchActivity.class)
                .putExtra("body", "{\"title\":\"Na Wang\",\"extra\":{\"type\":1,\"chat_id\":1002,\"call_id\":77}}");
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        LaunchActivity launch = controller.get();
        assertTrue(TestServer.waitFor(() -> find(launch, "Hi Wei, are you coming on Friday?") != null));
        assertTrue(TestServer.waitFor(() -> !calls.isEmpty()));
        assertEquals(77, calls.get(0).id);
        assertEquals("discarded", calls.get(0).state);

        // a later push names a group in the link it opens
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("longchat://open?type=2&chat_id=2001")));
        assertTrue(TestServer.waitFor(() -> find(launch, "LongChat Friends") != null));
    }

    @Test
    public void sharedTextIsSentToThePickedContact() throws Exception {
        startWithRepoSeed();
        // A plain-text share makes LaunchActivity show a contact picker instead of the chat list.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this shop");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, send).setup().get();
        assertTrue(TestServer.waitFor(() -> find(launch, "Select a contact") != null && find(launch, "Na Wang") != null));
        // The name's text view has no click listener of its own, so clickRow climbs to the row.
        clickRow(find(launch, "Na Wang"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        ArrayList<View> ok = new ArrayList<>();
        confirm.getWindow().getDecorView().findViewsWithText(ok, "Send to Na Wang?", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, ok.size());
        // findViewsWithText appends to the same list, which already holds the prompt view. The OK
        // button is therefore taken from the end.
        confirm.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        ok.get(ok.size() - 1).performClick();
        assertTrue(TestServer.waitFor(() -> find(launch, "Look at this shop") != null));
        // The newest server message must be the shared text, from 1001 to 1002. The picker must be
        // closed afterwards.
        TLRPC.TL_message sent = lastMessage();
        assertEquals("Look at this shop", sent.message);
        assertEquals(1001, sent.from_id);
        assertEquals(1002, sent.to_id.user_id);
        assertNull(find(launch, "Select a contact"));
    }

    @Test
    public void fileSharedOnFirstStartGoesThroughTheGuideAndIsSent() throws Exception {
        startWithRepoSeed();
        // With the guide unfinished, LaunchActivity first sends the user to GuideActivity,
        // carrying the share along.
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", false).commit();
        File photo = new File(context.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class, send).setup().get();
        Intent guide = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.tv_skip).performClick();
        // Skipping the guide restarts the share with its original action and type. Robolectric
        // only records started activities, so the test sets the class itself and launches it.
        Intent restored = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, restored.getAction());
        assertEquals("image/png", restored.getType());

        restored.setClass(context, LaunchActivity.class);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, restored).setup().get();
        assertTrue(TestServer.waitFor(() -> find(launch, "Na Wang") != null));
        clickRow(find(launch, "Na Wang"));
        ArrayList<View> ok = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // A message with media appears only once the file has been uploaded and sent.
        assertTrue(TestServer.waitFor(() -> lastMessage().media != null));
        TLRPC.Document document = ((TLRPC.TL_messageMediaDocument) lastMessage().media).document;
        assertEquals("photo.png", document.attributes.get(0).file_name);
        assertEquals(4, document.size);
        assertEquals("image/png", document.mime_type);
        // The server stores the file under the last path segment of the document URL, so the bytes
        // can be compared on disk.
        String stored = document.url.substring(document.url.lastIndexOf('/') + 1);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(server.getFilesDir(), stored).toPath()));
    }

    private TLRPC.TL_message lastMessage() {
        synchronized (server.state) {
            return server.state.messages.get(server.state.messages.size() - 1);
        }
    }

    /** Taps the row (the nearest clickable parent) that shows the view. */
    private static void clickRow(View view) {
        // Assumes some ancestor has a click listener, and climbs until it finds one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void keepAliveServiceShowsTheUsersAvatarAndOpensTheApp() throws Exception {
        start(SEED);
        // A solid red 60×40 PNG is saved as "7_1.jpg", the name that matches volume 7, local 1 of
        // the seed's profile photo, so the server serves it as the avatar.
        Bitmap avatar = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(0xffff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(server.getFilesDir(), "7_1.jpg").toPath(), png.toByteArray());

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Starting LaunchActivity starts the keep-alive service after the avatar loads, so the
        // test waits for a started service to appear.
        assertTrue(TestServer.waitFor(() -> shadowOf(launch).peekNextStartedService() != null));
        Intent start = shadowOf(launch).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), start.getComponent().getClassName());
        // the avatar was loaded into the cache on the way
        assertTrue(new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), "7_1.jpg").exists());

        // Creates the service from the recorded intent and delivers one start command with flags 0
        // and startId 1.
        ServiceController<KeepAliveService> controller = Robolectric.buildService(KeepAliveService.class, start).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        Icon large = notification.getLargeIcon();
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) large.loadDrawable(context)).getBitmap();
        // the avatar (60 x 40, shown at most 48 wide) cut to a circle: the middle is the avatar's, the corner is clear
        assertEquals(48, shown.getWidth());
        assertEquals(32, shown.getHeight());
        assertEquals(0xffff0000, shown.getPixel(24, 16));
        assertEquals(0, shown.getPixel(0, 0));
        assertEquals(LaunchActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // FLAG_NO_CLEAR keeps the ongoing notification from being cleared by the user.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
    }
}
