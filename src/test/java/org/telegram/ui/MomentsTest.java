/*
 * Exercises moments (own and others' timelines, detail, likes, comments, publishing, unread
 * notices) and location picking and sharing from app launch under Robolectric. start() boots a
 * TestServer from the seed JSON, stores the guide and agreement preferences, launches
 * LaunchActivity and waits until the account is activated. Helpers find shown views with
 * findViewsWithText and tap them, then run frames(), which advances the main looper by 100 ms so
 * posted work and answers land. Test data goes straight into server.state under its lock, and
 * asUser sends requests as another user on a separate connection. tearDown only stops the server
 * and clears the server property; the activity is not destroyed.
 */
package org.telegram.ui;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.legocity.longchat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.server.BackendServer;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.TestServer;
import org.telegram.ui.Components.WechatMaterialHeader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Moments and location from the program's start, against the backend stand-in with the README's seed. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    private BackendServer server;
    private LaunchActivity launch;
    private View root;

    @After
    public void tearDown() {
        // Assumes start() ran: every test here calls it, so server is set.
        server.stop();
        System.clearProperty("longchat.server");
    }

    private void start() throws Exception {
        server = TestServer.start(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", 1).commit();
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        root = launch.getWindow().getDecorView();
        // Screens are used only after the client reports itself activated.
        assertTrue(TestServer.waitFor(() -> UserConfig.getInstance(0).isClientActivated()));
    }

    /** Lets the UI run a little (frames, posted work, answers). */
    private static void frames() {
        // Advances virtual time by 100 ms, which is enough for one round of posted UI work and
        // server answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * findViewsWithText matches views whose text contains the given text, ignoring case; the first
     * shown one is returned, or null.
     */
    private View find(String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Clicks the found view itself, not an ancestor; clickRow climbs instead.
     */
    private void click(String text) {
        View view = find(text);
        assertTrue("no " + text, view != null);
        view.performClick();
        frames();
    }

    /**
     * A synthetic gesture: DOWN, ten MOVE events in equal steps 10 ms apart, then UP at 110 ms.
     * From y 400 to y 0 the moves land at 360, 320 and so on down to 0.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = 0;
        view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Me tab, then the Moments row: the user's own timeline. */
    private RecyclerView openOwnTimeline() {
        // The Me tab holds the Moments row that opens the user's own timeline.
        root.findViewById(R.id.bt_mine).performClick();
        frames();
        click("Moments");
        return root.findViewById(R.id.recycler_view);
    }

    /**
     * Ids run from 100 to 100 + count - 1, with text "Moment i"; the day of the month is 1 + i %
     * 28, so i = 23 gives day 24. The lock keeps the server from reading the list mid-change.
     */
    private void addMoments(int userId, int count) {
        synchronized (server.state) {
            for (int i = 0; i < count; i++) {
                TLRPC.friend_circle_UserDynamic m = new TLRPC.friend_circle_UserDynamic();
                m.publish_message_id = 100 + i;
                m.publish_user_id = userId;
                m.publish_content = "Moment " + i;
                m.publish_time = String.format("2024-04-%02d 12:00:00", 1 + i % 28);
                server.state.moments.add(m);
            }
        }
    }

    /** Clicks the nearest clickable view holding the text (e.g. a list row). */
    private void clickRow(String text) {
        // Climbs to the first ancestor with a click listener, since list rows handle clicks on the
        // row rather than on the text.
        View view = find(text);
        assertTrue("no " + text, view != null);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        frames();
    }

    /** A picture in the backend's files; its path for moment media. */
    private String picture(String name) throws Exception {
        // A 40 × 30 PNG is written with AWT into the backend's files directory; the returned
        // relative path is what moment media refer to.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", new java.io.File(server.getFilesDir(), name));
        return "files/" + name;
    }

    /**
     * Builds {"media_urls":[...]} with one object per path whose raw and small entries are both
     * that path; the comma is skipped while the last character is still "[". Two paths a and b
     * give {"media_urls":[{"raw":"a","small":"a"},{"raw":"b","small":"b"}]}.
     */
    private void setMedia(long messageId, String... paths) {
        StringBuilder json = new StringBuilder("{\"media_urls\":[");
        for (String path : paths) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"raw\":\"").append(path).append("\",\"small\":\"").append(path).append("\"}");
        }
        synchronized (server.state) {
            for (TLRPC.friend_circle_UserDynamic m : server.state.moments) {
                if (m.publish_message_id == messageId) {
                    // Set on every stored moment with that id, under the server's lock.
                    m.publish_urls = json + "]}";
                }
            }
        }
    }

    /**
     * Returns null when no stored moment has the id, as after a delete.
     */
    private TLRPC.friend_circle_UserDynamic moment(long id) {
        synchronized (server.state) {
            for (TLRPC.friend_circle_UserDynamic m : server.state.moments) {
                if (m.publish_message_id == id) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Opens the own moment with the text from the own timeline. */
    private void openOwnMoment(String text) throws Exception {
        // The row is clicked only after the text has appeared; the Details title marks the detail
        // page.
        openOwnTimeline();
        assertTrue(TestServer.waitFor(() -> find(text) != null));
        clickRow(text);
        assertTrue(TestServer.waitFor(() -> find("Details") != null));
    }

    /**
     * The RecyclerView is looked up on each call, since pages are replaced while the test runs.
     */
    private RecyclerView.Adapter<?> adapter(int id) {
        return ((RecyclerView) root.findViewById(id)).getAdapter();
    }

    @Test
    public void ownTimelineShowsCoverAndPagesOf20WithFadingToolbar() throws Exception {
        // With 24 added moments plus the seeded own moment there are 25; the first page shows 20
        // of them after a header row, so 21 items.
        start();
        addMoments(1001, 24);
        RecyclerView list = openOwnTimeline();
        assertTrue(TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21));
        frames();
        SmartRefreshLayout refresh = root.findViewById(R.id.smart_refresh_layout);
        boolean header = false;
        for (int i = 0; i < refresh.getChildCount(); i++) {
            // The pull-to-refresh layout must hold the custom header among its children.
            header |= refresh.getChildAt(i) instanceof WechatMaterialHeader;
        }
        assertTrue(header);
        assertTrue(root.findViewById(R.id.ivCover).isShown());
        assertTrue(find("Moment 23").isShown());
        TextView title = root.findViewById(R.id.tvTitle);
        // The toolbar title stays hidden over the cover and shows after scrolling to row 20.
        assertEquals(View.INVISIBLE, title.getVisibility());
        list.scrollToPosition(20);
        frames();
        assertEquals(View.VISIBLE, title.getVisibility());
        int[] inserted = {-1};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        // Dragging upward from y 400 to y 0 on the refresh layout asks for the next page; 26 =
        // header + all 25 moments.
        drag(refresh, 100, 400, 100, 0);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 26));
        // The second page follows the header and the first 20 rows.
        assertEquals(21, inserted[0]);
    }

    @Test
    public void profileShowsThreeThumbnailsAndOpensTheVisibleTimeline() throws Exception {
        // Gives seeded moments 1 to 3 one picture each and adds moments 100 and 101 for user 1002,
        // only 100 with a picture.
        start();
        setMedia(1, picture("a.png"));
        setMedia(2, picture("b.png"));
        setMedia(3, picture("c.png"));
        addMoments(1002, 2);
        setMedia(100, picture("d.png"));
        root.findViewById(R.id.bt_contacts).performClick();
        assertTrue(TestServer.waitFor(() -> find("Na Wang") != null));
        clickRow("Na Wang");
        int[] slots = {R.id.ivMomentPhoto1, R.id.ivMomentPhoto2, R.id.ivMomentPhoto3};
        // Each of the three thumbnail slots on the profile of 1002 must get a picture loaded.
        for (int slot : slots) {
            android.widget.ImageView view = root.findViewById(slot);
            assertTrue(TestServer.waitFor(() -> view.getDrawable() != null));
        }
        root.findViewById(R.id.rlMomentPhoto).performClick();
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // The visible timeline has the header and four moments, newest id first: 101, 100, 2, 1;
        // moment 3 is not among them.
        assertTrue(TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5));
        StringBuilder shown = new StringBuilder();
        for (com.elnoria.highperformancefriendscircle.beans.FriendCircleBean bean
                : ((com.elnoria.highperformancefriendscircle.adapters.MomentLineAdapter) list.getAdapter()).getFriendCircleBeans()) {
            shown.append(bean.getMessageId()).append(' ');
        }
        assertEquals("101 100 2 1 ", shown.toString());
        // The publish button is hidden on another user's timeline.
        assertEquals(View.GONE, root.findViewById(R.id.ivPublish).getVisibility());

        // The moment's page asks its publisher's moment again: a comment made since shows.
        TLRPC.TL_friend_circle_commentUserDynamic comment = new TLRPC.TL_friend_circle_commentUserDynamic();
        comment.message_id = 1;
        comment.content = "Me too";
        // User 1005 comments on moment 1 through its own connection, after the timeline was
        // loaded.
        assertTrue(asUser(1005, comment) instanceof TLRPC.TL_boolTrue);
        list.scrollToPosition(4);
        frames();
        View row = list.findViewHolderForAdapterPosition(4).itemView;
        // In the row at position 4, moment 1, the photo count sits below the content text.
        assertTrue(row.findViewById(R.id.tvPhotoCount).getTop() >= row.findViewById(R.id.tvMomentContent).getBottom());
        row.performClick();
        assertTrue(TestServer.waitFor(() -> adapter(R.id.recycler_comment) != null && adapter(R.id.recycler_comment).getItemCount() == 3));
    }

    @Test
    public void detailShowsLikesCommentsAndPicturesFullScreen() throws Exception {
        // Seeded moment 4 gets two pictures so its detail page shows a two-image grid.
        start();
        setMedia(4, picture("p1.png"), picture("p2.png"));
        openOwnMoment("Hello, LongChat moments!");
        assertTrue(TestServer.waitFor(() -> adapter(R.id.recycler_comment) != null && adapter(R.id.recycler_comment).getItemCount() == 1));
        frames();
        assertEquals(1, adapter(R.id.recycler_praise).getItemCount());
        RecyclerView praise = root.findViewById(R.id.recycler_praise);
        // Each avatar in the likes row takes one eighth of the list's width.
        assertEquals(praise.getWidth() / 8, praise.getChildAt(0).getWidth());
        assertTrue(find("Welcome!") != null);
        assertTrue(find("Na Wang") != null);
        com.elnoria.highperformancefriendscircle.widgets.NineGridView grid = root.findViewById(R.id.nine_grid_view);
        assertEquals(2, grid.getImageViews().size());
        // Tapping the second picture opens the full-screen watcher and hides the comment bar's
        // emoji panel; back closes the watcher, shows the panel again and stays on the detail
        // page.
        grid.getImageViews().get(1).performClick();
        View watcher = root.findViewById(R.id.image_watcher);
        View panel = root.findViewById(R.id.emoji_panel_view);
        assertTrue(watcher.isShown());
        assertEquals(View.GONE, panel.getVisibility());
        launch.onBackPressed();
        frames();
        assertEquals(View.GONE, watcher.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(find("Details") != null);
    }

    /**
     * Opens the like/comment popup and taps the item, requiring exactly one view in the popup to
     * contain the text.
     */
    private void popup(String item) {
        root.findViewById(R.id.img_click_praise_or_comment).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> views = new ArrayList<>();
        popup.getContentView().findViewsWithText(views, item, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(item, 1, views.size());
        views.get(0).performClick();
        frames();
    }

    /**
     * Sets the comment field's text and taps send, then lets the answer arrive.
     */
    private void typeAndSend(String text) {
        ((TextView) root.findViewById(R.id.et_comment)).setText(text);
        root.findViewById(R.id.tv_send).performClick();
        frames();
    }

    /**
     * Counts the moment's info entries of the given type from userId; a negative target skips the
     * target check. moment(id) must exist.
     */
    private int countInfo(long id, int type, int userId, int target) {
        int n = 0;
        synchronized (server.state) {
            for (TLRPC.friend_circle_DynamicInfo info : moment(id).info_list) {
                if (info.message_type == type && info.user_id == userId && (target < 0 || info.target_user_id == target)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void likeUnlikeCommentAndReplyToACommentersName() throws Exception {
        // Moment 4 starts with one comment and one like.
        start();
        openOwnMoment("Hello, LongChat moments!");
        assertTrue(TestServer.waitFor(() -> adapter(R.id.recycler_comment) != null && adapter(R.id.recycler_comment).getItemCount() == 1));
        popup("Like");
        assertTrue(TestServer.waitFor(() -> adapter(R.id.recycler_praise).getItemCount() == 2));
        // A like is stored as type 3 from 1001; Cancel in the same popup removes it again.
        assertEquals(1, countInfo(4, 3, 1001, -1));
        popup("Cancel");
        assertTrue(TestServer.waitFor(() -> adapter(R.id.recycler_praise).getItemCount() == 1));
        assertEquals(0, countInfo(4, 3, 1001, -1));

        popup("Comment");
        typeAndSend("Thanks all");
        assertTrue(TestServer.waitFor(() -> adapter(R.id.recycler_comment).getItemCount() == 2));
        // A plain comment is stored as type 2 with target 0.
        assertEquals(1, countInfo(4, 2, 1001, 0));

        RecyclerView comments = root.findViewById(R.id.recycler_comment);
        // Tapping the first comment, by 1002, turns the next comment into a reply: the hint names
        // the commenter and the stored target becomes 1002.
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCommentContent).performClick();
        frames();
        assertEquals("Reply to Na Wang", ((TextView) root.findViewById(R.id.et_comment)).getHint().toString());
        typeAndSend("See you soon");
        assertTrue(TestServer.waitFor(() -> adapter(R.id.recycler_comment).getItemCount() == 3));
        assertEquals(1, countInfo(4, 2, 1001, 1002));
        assertTrue(find("Wei Li回复Na Wang:") != null || find("See you soon") != null);

        // Tapping a commenter's head photo opens that user's profile with its moment thumbnails.
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivHeadPhoto).performClick();
        assertTrue(TestServer.waitFor(() -> root.findViewById(R.id.rlMomentPhoto) != null && root.findViewById(R.id.rlMomentPhoto).isShown()));
    }

    @Test
    public void deleteOwnMomentFromTheTimeline() throws Exception {
        // The own timeline holds the header and seeded moment 4, so the delete button is in row 1.
        start();
        RecyclerView list = openOwnTimeline();
        assertTrue(TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        frames();
        View delete = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_delete);
        assertTrue(delete.isShown());
        delete.performClick();
        // Deleting removes the row and the moment from the backend.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertTrue(moment(4) == null);
    }

    /**
     * A 64 × 48 PNG in the app's cache directory, handed back as the picked gallery file.
     */
    private static java.io.File pictureFile(String name) throws Exception {
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Clicks the action bar item with the text (not the title). */
    private void clickMenu(String text) {
        // The action bar's text sits in a child of ActionBarMenuItem, so the parent is clicked; a
        // title with the same text is skipped because its parent is not a menu item.
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown() && view.getParent() instanceof org.telegram.ui.ActionBar.ActionBarMenuItem) {
                ((View) view.getParent()).performClick();
                frames();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Waits for the own timeline to load before the publish button is tapped.
     */
    private void publishScreen() throws Exception {
        openOwnTimeline();
        assertTrue(TestServer.waitFor(() -> find("Hello, LongChat moments!") != null));
        root.findViewById(R.id.ivPublish).performClick();
        frames();
    }

    @Test
    public void publishTextPhotoAndRangeFromOwnTimeline() throws Exception {
        // The first cell of the photo list opens the picture dialog; choosing the gallery starts a
        // GET_CONTENT request for a result.
        start();
        publishScreen();
        ((TextView) root.findViewById(R.id.etContent)).setText("First post");
        RecyclerView photos = root.findViewById(R.id.rvPhoto);
        frames();
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPhoto).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ArrayList<View> items = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(items, "Choose from gallery", View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(launch).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(pictureFile("shot.png"))));
        frames();
        // After the pick, the photo list holds two items.
        assertEquals(2, photos.getAdapter().getItemCount());

        root.findViewById(R.id.llRange).performClick();
        frames();
        // Choosing the contacts range shows "Contacts" and is stored as visible_range 1.
        root.findViewById(R.id.tvContact).performClick();
        frames();
        assertEquals("Contacts", ((TextView) root.findViewById(R.id.tvRange)).getText().toString());

        clickMenu("Post");
        assertTrue(TestServer.waitFor(() -> find("First post") != null && root.findViewById(R.id.recycler_view) != null));
        // Posting stores the new moment with id 6 and returns to the timeline, which then holds
        // the header and two moments.
        TLRPC.friend_circle_UserDynamic posted = moment(6);
        assertEquals("First post", posted.publish_content);
        assertEquals(1, posted.visible_range);
        assertTrue(posted.publish_urls.contains("_320_"));
        RecyclerView list = root.findViewById(R.id.recycler_view);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3));
    }

    /**
     * Grants location permissions, enables GPS and feeds one fix with the current time; the shadow
     * delivers it to listeners.
     */
    private void grantLocation(double lat, double lng) {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        android.location.LocationManager manager = (android.location.LocationManager) launch.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // A mock provider's fix: the location options take those.
        fix.setMock(true);
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Lets the list rebind, then reads the title of row 0; the row must be bound by then.
     */
    private String firstPlace(RecyclerView places) {
        frames();
        return ((TextView) places.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void pickALocationNearTheFixAndMoveTheMap() throws Exception {
        // The place list near the fix has five entries, nearest first.
        start();
        grantLocation(39.9140, 116.4108);
        publishScreen();
        root.findViewById(R.id.llLocation).performClick();
        RecyclerView places = root.findViewById(R.id.recyclerview);
        assertTrue(TestServer.waitFor(() -> places.getAdapter() != null && places.getAdapter().getItemCount() == 5));
        assertEquals("Wangfujing Street", firstPlace(places));
        View map = root.findViewById(R.id.mapview);
        // Two rightward drags move the map centre, so the nearest place listed first changes.
        drag(map, 20, 100, 220, 100);
        frames();
        drag(map, 20, 100, 220, 100);
        assertTrue(TestServer.waitFor(() -> "The Palace Museum".equals(firstPlace(places))));
        // Picks row 1; Send returns to the publish screen and shows that row's title as the
        // location.
        places.findViewHolderForAdapterPosition(1).itemView.performClick();
        frames();
        String picked = ((TextView) places.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title)).getText().toString();
        clickMenu("Send");
        assertEquals(picked, ((TextView) root.findViewById(R.id.tvLocation)).getText().toString());
    }

    @Test
    public void sharedLocationShowsThePlaceAndOpensNavigation() throws Exception {
        // The location screen is built from a venue message rather than opened from a chat.
        start();
        grantLocation(39.9140, 116.4108);
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.media = new TLRPC.TL_messageMediaVenue();
        message.media.geo = new TLRPC.TL_geoPoint();
        message.media.geo.lat = 39.9163;
        message.media.geo._long = 116.3972;
        message.media.title = "The Palace Museum";
        message.media.address = "4 Jingshan Front Street";
        GDLocationActivity view = new GDLocationActivity(1);
        view.setMessageObject(new org.telegram.messenger.MessageObject(0, message, false));
        launch.presentFragment(view, false);
        frames();
        assertEquals("The Palace Museum", ((TextView) root.findViewById(R.id.tv_location_name)).getText().toString());
        // When showing a shared place the nearby list is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.ll_list).getVisibility());
        // Without the map app installed, the navigation button only shows a toast.
        root.findViewById(R.id.iv_map_send2).performClick();
        assertTrue(TestServer.waitFor(() -> "请安装高德地图后重试".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(launch.getPackageManager()).installPackage(amap);
        // After installing the package the tap is repeated until an activity start is recorded,
        // since the app may check for the package asynchronously.
        assertTrue(TestServer.waitFor(() -> {
            root.findViewById(R.id.iv_map_send2).performClick();
            return shadowOf(launch).peekNextStartedActivity() != null;
        }));
        android.content.Intent navi = shadowOf(launch).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", navi.getPackage());
        // Destination and start come from the venue and the fix; Java prints 39.9140 as 39.914, so
        // the start latitude reads that way.
        assertTrue(navi.getDataString().contains("&dlat=39.9163&dlon=116.3972&dname=The%20Palace%20Museum"));
        assertTrue(navi.getDataString().contains("&slat=39.914&slon=116.4108"));
    }

    /** Sends the request to the backend as another user (that user's own app). */
    private org.telegram.tgnet.TLObject asUser(int userId, org.telegram.tgnet.TLObject request) throws Exception {
        // Binds connection name "user" plus the id, such as "user1005", to that user, then sends
        // the request on it.
        server.bind("user" + userId, userId);
        return TestServer.send(server, "user" + userId, request);
    }

    @Test
    public void commentsOnMyMomentArriveAsNotificationsFromTheUnreadStrip() throws Exception {
        // User 1002 comments on the own moment 4, which carries a picture so the notice can show a
        // thumbnail.
        start();
        setMedia(4, picture("m.png"));
        TLRPC.TL_friend_circle_commentUserDynamic comment = new TLRPC.TL_friend_circle_commentUserDynamic();
        comment.message_id = 4;
        comment.content = "Great start!";
        assertTrue(asUser(1002, comment) instanceof TLRPC.TL_boolTrue);
        // The unread count on the client rises to 1 once the update arrives.
        assertTrue(TestServer.waitFor(() -> MessagesController.getInstance(0).unreadMomentMessages == 1));
        openOwnTimeline();
        View strip = root.findViewById(R.id.llUnReadMsg);
        assertTrue(TestServer.waitFor(() -> strip.isShown()));
        // The strip on the own timeline shows the count; opening it resets the count to 0 and
        // lists the comment with its author.
        assertEquals("1 new messages", ((TextView) root.findViewById(R.id.tvUnReadMsg)).getText().toString());
        strip.performClick();
        assertTrue(TestServer.waitFor(() -> find("Great start!") != null && find("Na Wang") != null));
        assertEquals(0, MessagesController.getInstance(0).unreadMomentMessages);
        // Next to the comment: the moment's small picture.
        android.widget.ImageView photo = root.findViewById(R.id.ivMomentPhoto);
        assertTrue(photo.isShown());
        assertTrue(TestServer.waitFor(() -> photo.getDrawable() != null));
        // Tapping the notice opens the moment's detail page.
        clickRow("Great start!");
        assertTrue(TestServer.waitFor(() -> find("Details") != null && find("Hello, LongChat moments!") != null));
    }
}
