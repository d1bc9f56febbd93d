/*
 * Drives the app's contacts features end to end under Robolectric, checking both what the screens
 * show and what the backend stored. Each UI test first calls start(), which boots a TestServer
 * from the seed JSON, empties the cached per-account ContactsController instances and the tag
 * response, stores the guide and agreement preferences, and launches LaunchActivity. Helpers find
 * shown TextViews by exact text in the window's view tree, read the top fragment from
 * LaunchActivity's fragmentsStack by reflection, and tap by climbing to the nearest clickable
 * ancestor. waitFor alternates 20 ms main-looper steps with a check, and call() sends raw TL
 * requests through ConnectionsManager to test backend rules directly. tearDown destroys the
 * activity and stops the server, so every test starts from the seed again.
 */
package org.telegram.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.king.zxing.util.CodeUtils;
import com.legocity.longchat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.server.BackendServer;
import org.telegram.server.ContactsHandlers;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.TestServer;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.profile.NewProfileActivity;
import org.telegram.ui.profile.ProfileEditActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Contacts tab and what it leads to (friends, profiles, tags, QR codes), from the start
 * against the backend stand-in with stubs/server/seed.json: Wei Li (1001) has the contacts Na Wang
 * (1002) and 张伟 (1005), a request from Qiang Zhang (1003) and the tags Family and Work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

    /**
     * Created by start() for each test; tests read and change server.state directly, and tearDown
     * stops it.
     */
    private BackendServer server;
    private LaunchActivity launch;
    /**
     * Kept so tearDown can move the activity through pause, stop and destroy; stays null in a test
     * that never calls start().
     */
    private org.robolectric.android.controller.ActivityController<LaunchActivity> controller;

    private void start() throws Exception {
        server = TestServer.start(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        // Emptying the static Instance array by reflection keeps controllers created in an earlier
        // test in this JVM from carrying their contacts into this one.
        Field field = ContactsController.class.getDeclaredField("Instance");
        field.setAccessible(true);
        Arrays.fill((Object[]) field.get(null), null);
        // Clearing the cached tag response makes the Groups screen fetch tags again;
        // tagsAreListedAndCreatedWithMembers relies on seeing version 1 from the server first.
        UserConfig.TagResponse = null;
        // These preferences are written before the activity is built, so the first launch already
        // reads them.
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", 1).commit();
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        launch = controller.get();
        // Later steps assume the contacts list has loaded, so start() blocks until the tab is on
        // top and a seeded contact row is visible.
        assertTrue(waitFor(() -> top() instanceof NewContactsActivity && shown("Na Wang") != null));
    }

    @After
    public void tearDown() {
        // Null when the test failed before launch or never called start(), as
        // scanDecodesPickedPicture does.
        if (controller != null) {
            // closes the screens, so that none of them hears the next test's events
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
        // Leaves the longchat.server system property unset for whichever test runs next.
        System.clearProperty("longchat.server");
    }

    /**
     * A condition that waitFor evaluates again after every looper step.
     */
    private interface Check {
        boolean ok();
    }

    /** Runs the UI (frames included) until the check holds, at most 10 s. */
    private boolean waitFor(Check check) throws InterruptedException {
        // Each poll first advances the main looper by 20 ms, so posted UI work, frames and server
        // callbacks delivered to the main thread run between checks.
        return TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return check.ok();
        });
    }

    /**
     * The visible fragment is the last entry of LaunchActivity's private stack; an empty stack
     * gives null, and any reflection failure is rethrown as an AssertionError so the test fails
     * with its cause.
     */
    @SuppressWarnings("unchecked")
    private BaseFragment top() {
        try {
            Field field = LaunchActivity.class.getDeclaredField("fragmentsStack");
            field.setAccessible(true);
            List<BaseFragment> stack = (List<BaseFragment>) field.get(launch);
            return stack.isEmpty() ? null : stack.get(stack.size() - 1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first in child order, so matches are collected in view order; a match needs the whole
     * text to be equal and the view to be shown, which also requires every ancestor to be visible.
     */
    private static void collect(View view, String text, List<TextView> out) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
    }

    /** The shown text view with exactly this text, in view (list) order. */
    private TextView shown(String text) {
        return shownIn(launch.getWindow().getDecorView(), text);
    }

    /**
     * Searches any root, such as a popup's content view, and returns the first match in view order
     * or null.
     */
    private static TextView shownIn(View root, String text) {
        ArrayList<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Position in the window; tests compare index 1, the y coordinate, to check which of two rows
     * is higher.
     */
    private static int[] position(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy;
    }

    /**
     * Collects every shown text as "[text]" so failure messages list what the screen actually
     * showed.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append('[').append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The failure message names the top fragment and all shown texts, which tells which screen the
     * flow got stuck on.
     */
    private void click(String text) throws InterruptedException {
        StringBuilder all = new StringBuilder();
        boolean found = waitFor(() -> shown(text) != null);
        texts(launch.getWindow().getDecorView(), all);
        assertTrue(text + " in " + top() + ": " + all, found);
        // Looked up again after the wait rather than reused, since the list may have rebound the
        // text to another cell meanwhile.
        clickView(shown(text));
    }

    /**
     * Labels are usually inside a clickable row or button, so the click goes to the first
     * clickable ancestor; the climb assumes one exists before the window root.
     */
    private static void clickView(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Looks in the top fragment's view only; setText fires the field's text watchers as typing
     * would.
     */
    private void typeInto(int id, String text) {
        ((EditText) top().getFragmentView().findViewById(id)).setText(text);
    }

    /** Types the account on the search screen and taps the result row. */
    private void search(String account) {
        typeInto(R.id.et_search, account);
        // The result row is clicked directly, without waiting for the search answer to arrive.
        top().getFragmentView().findViewById(R.id.ll_search_result).performClick();
    }

    /** Sends a request as the app does and returns the answer (or the TL_error). */
    private TLObject call(TLObject req) throws InterruptedException {
        // A one-element array lets the callback lambda store the answer; an error takes precedence
        // over the response.
        TLObject[] answer = new TLObject[1];
        // Account 0 is the app's signed-in account, the same connection the screens use.
        ConnectionsManager.getInstance(0).sendRequest(req, (response, error) -> answer[0] = error != null ? error : response);
        assertTrue(waitFor(() -> answer[0] != null));
        return answer[0];
    }

    /** Opens the tab's "+" menu and taps the item. */
    private void menu(String item) throws InterruptedException {
        // The first shown ActionBarMenuItem in the window is taken as the tab's "+" button.
        menuItem(launch.getWindow().getDecorView()).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        clickView(shownIn(popup.getContentView(), item));
        // Tapping an item is expected to close the popup as well.
        assertFalse(popup.isShowing());
    }

    /**
     * Reads the backend's contact list of owner; an owner with no list yields an empty one, so the
     * result is null rather than an exception.
     */
    private ContactsHandlers.Contact contact(int owner, int id) {
        for (ContactsHandlers.Contact c : server.state.contacts.getOrDefault(owner, new ArrayList<>())) {
            if (c.user_id == id) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void contactsTabShowsEntryRowsBadgeAndContactsByLetter() throws Exception {
        start();
        assertNotNull(shown("New friends"));
        assertNotNull(shown("Groups"));
        assertNotNull(shown("Invite friends"));
        StringBuilder all = new StringBuilder();
        // The badge is a TextView reading "1" for the single pending friend request; waited for,
        // since the count may arrive after the list.
        boolean badge = waitFor(() -> shown("1") != null);
        texts(launch.getWindow().getDecorView(), all);
        assertTrue(all.toString(), badge);
        TextView na = shown("Na Wang");
        TextView zhang = shown("张伟");
        // The row of contact 1002 must lie above the row of contact 1005 in the letter-grouped
        // list.
        assertTrue(position(na)[1] < position(zhang)[1]);
        // User 1003 has only sent a request, so no contact row shows that name.
        assertNull(shown("Qiang Zhang"));
        click("New friends");
        assertTrue(waitFor(() -> top() instanceof NewFriendsActivity && shown("Hi, I am Qiang from the club") != null));
    }

    @Test
    public void searchOpensChatForContactAndCardForStranger() throws Exception {
        start();
        // The "+" menu's New contact item opens AddFriendActivity; the search field is reached
        // through the "Account or phone number" row.
        menu("New contact");
        assertTrue(waitFor(() -> top() instanceof AddFriendActivity));
        click("Account or phone number");
        // Account chenlei belongs to user 1004, not a contact, so the search ends on a profile
        // card with the user's name and signature.
        search("chenlei");
        assertTrue(waitFor(() -> top() instanceof AddFriendProfileActivity && shown("Lei") != null));
        assertNotNull(shown("Photographer"));
        launch.onBackPressed();
        // A phone number that finds an existing contact goes straight to a chat instead of a card.
        search("8613800000002");
        assertTrue(waitFor(() -> top() instanceof ChatActivity));
        launch.onBackPressed();
        // An unknown account keeps the search screen and only shows a message.
        search("nobody");
        assertTrue(waitFor(() -> shown("This user does not exist") != null));
    }

    @Test
    public void scannedUserCodeOpensCardAndReplacedCodeIsRefused() throws Exception {
        start();
        // Registers code a1 for user 1004 in the backend state so the scanned link below is valid.
        TLRPC.TL_QRCodeInfoResp old = new TLRPC.TL_QRCodeInfoResp();
        old.peer_id = 1004;
        old.peer_type = 1;
        old.qrcode_no = "a1";
        server.state.qrcodes.add(old);
        NewContactsActivity tab = (NewContactsActivity) top();
        menu("Scan");
        // Scan starts CaptureActivity for a result; the test hands back a decoded link as if the
        // camera had read it.
        Intent scan = shadowOf(launch).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(launch).receiveResult(scan, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "longchat://qrcode?owner_id=1004&qrcode_no=a1&type=user&name=Lei"));
        assertTrue(waitFor(() -> shown("Photographer") != null));
        // Opening the card also stores the user with the access_hash the backend answered.
        assertEquals(5001004, MessagesController.getInstance(0).getUser(1004).access_hash);
        launch.onBackPressed();
        // A newer code b2 for the same user makes a1 stale on the backend.
        TLRPC.TL_QRCodeInfoResp newer = new TLRPC.TL_QRCodeInfoResp();
        newer.peer_id = 1004;
        newer.peer_type = 1;
        newer.qrcode_no = "b2";
        server.state.qrcodes.add(newer);
        // The old link is fed to the tab directly, skipping the capture screen; it must be refused
        // with a toast and leave the tab on top.
        tab.openScanned("longchat://qrcode?owner_id=1004&qrcode_no=a1&type=user&name=Lei");
        assertTrue(waitFor(() -> "This QR code has expired.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> top() == tab));
    }

    @Test
    public void friendRequestIsSentAndReceivedOneAccepted() throws Exception {
        start();
        menu("New contact");
        click("Account or phone number");
        search("chenlei");
        click("Add to contacts");
        assertTrue(waitFor(() -> top() instanceof SendAgreeFriendActivity));
        typeInto(R.id.et_info, "Hello Lei");
        click("Send");
        // Waits until the backend's newest request targets user 1004, then checks the text typed
        // into the verify field.
        assertTrue(waitFor(() -> !server.state.friend_requests.isEmpty()
                && server.state.friend_requests.get(server.state.friend_requests.size() - 1).to_id == 1004));
        assertEquals("Hello Lei", server.state.friend_requests.get(server.state.friend_requests.size() - 1).verify_info);
        assertTrue(waitFor(() -> top() instanceof AddFriendProfileActivity));
        // Each back press pops one screen until the contacts tab is on top; the loop has no limit
        // of its own.
        while (!(top() instanceof NewContactsActivity)) {
            launch.onBackPressed();
        }

        click("New friends");
        // The single seeded request is from user 1003, so the one "Accept" button shown belongs to
        // it.
        click("Accept");
        assertTrue(waitFor(() -> top() instanceof SendAgreeFriendActivity));
        typeInto(R.id.et_remarks, "Qiang");
        click("Send");
        assertTrue(waitFor(() -> top() instanceof ChatActivity));
        // The remark typed on the accept screen becomes first_name of 1003 in 1001's contact list,
        // and the contact is stored in both directions.
        assertEquals("Qiang", contact(1001, 1003).first_name);
        assertNotNull(contact(1003, 1001));
        // The app's cached user 1003 must also flip to contact once the update reaches the client.
        assertTrue(waitFor(() -> MessagesController.getInstance(0).getUser(1003) != null && MessagesController.getInstance(0).getUser(1003).contact));
    }

    /** The device's phone book (the Phone table): answers the columns asked for. */
    public static class PhoneBook extends android.content.ContentProvider {
        /**
         * Column order of each ROWS entry; indexOf maps a requested column to its position in a
         * row.
         */
        private static final List<String> COLUMNS = Arrays.asList(Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME);
        /**
         * Each row holds contact id, number and display name, in the order of COLUMNS.
         */
        private static final String[][] ROWS = {{"1", "13900000009", "Mum"}, {"2", "13800000004", "Mr Chen"}, {"3", "13800000002", "Nana"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores uri, selection, args and order: every query returns all three rows,
            // projected to the asked columns in the asked order. For projection {NUMBER,
            // DISPLAY_NAME} the first row is ("13900000009", "Mum"). A column outside COLUMNS
            // gives index -1 and fails with an out-of-bounds exception.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    builder.add(row[COLUMNS.indexOf(column)]);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the write methods below change nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Gives the app the contacts permission and the phone book above. */
    private static void phoneBook() {
        // Both tests call this before start(), so the provider and permission exist when the app
        // first reads the phone book.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void inviteListsPhoneBookAndOpensMessage() throws Exception {
        // The invite list shows phone-book entries; the first "Invite" button belongs to the first
        // row, 13900000009.
        phoneBook();
        start();
        click("Invite friends");
        assertTrue(waitFor(() -> top() instanceof InviteContactsActivity && shown("Mum") != null));
        click("Invite");
        // The SMS intent is addressed with smsto: to that number and carries a body containing the
        // download path.
        Intent sms = shadowOf(launch).getNextStartedActivity();
        assertEquals(Uri.parse("smsto:13900000009"), sms.getData());
        assertTrue(sms.getStringExtra("sms_body").contains("/download"));
        launch.onBackPressed();
        menu("New contact");
        // This item must leave AddFriendActivity on top and start no activity at all.
        click("Invite WeChat friends");
        assertTrue(top() instanceof AddFriendActivity);
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void phoneBookMatchListsUsersSortedWithAddState() throws Exception {
        // Of the three phone-book numbers, two match users, shown by their profile names Lei and
        // Na.
        phoneBook();
        start();
        menu("New contact");
        click("Phone book");
        assertTrue(waitFor(() -> shown("Lei") != null && shown("Na") != null));
        // Lei's row sits above Na's row.
        assertTrue(position(shown("Lei"))[1] < position(shown("Na"))[1]);
        // One matched row shows the already-added label and the other an enabled add button.
        assertTrue(shown("已添加").isShown());
        assertTrue(shown("添加").isEnabled());
    }

    @Test
    public void tagsAreListedAndCreatedWithMembers() throws Exception {
        // Listing the tags stores the server's tag response with version 1.
        start();
        click("Groups");
        assertTrue(waitFor(() -> top() instanceof GroupingActivity && shown("Family") != null && shown("Work") != null));
        assertEquals(1, UserConfig.TagResponse.version);
        click("New group");
        typeInto(R.id.et_group_name, "Friends");
        click("Add members");
        assertTrue(waitFor(() -> top() instanceof GroupingMemberChooseActivity && shown("张伟") != null));
        click("张伟");
        click("Done");
        assertTrue(waitFor(() -> top() instanceof CreateGroupingActivity && shown("张伟") != null));
        click("Done");
        assertTrue(waitFor(() -> top() instanceof GroupingActivity && shown("Friends") != null));
        // The new tag is the third for 1001, after the two seeded ones, and holds exactly user
        // 1005.
        TLRPC.UserTagUsers friends = server.state.tags.get(1001).get(2);
        assertEquals("Friends", friends.tag_name);
        assertEquals(Arrays.asList(1005L), friends.add_user_ids);
        // Creating a tag raises the stored version from 1 to 2.
        assertEquals(2, UserConfig.TagResponse.version);
    }

    @Test
    public void profileShowsTagsAndEditsBlockReportAndDelete() throws Exception {
        // Opening contact 1002 shows that contact's tag Work and the phone number in masked form.
        start();
        click("Na Wang");
        assertTrue(waitFor(() -> top() instanceof NewProfileActivity && shown("Work") != null));
        assertNotNull(shown("*****0000****"));
        // The first shown action bar item on the profile opens ProfileEditActivity.
        menuItem(launch.getWindow().getDecorView()).performClick();
        assertTrue(waitFor(() -> top() instanceof ProfileEditActivity));
        click("Add to blacklist");
        // Blacklisting adds 1002 to 1001's blocked list on the backend.
        assertTrue(waitFor(() -> server.state.blocked.containsKey(1001) && server.state.blocked.get(1001).stream().anyMatch(b -> b.user_id == 1002)));
        click("Report");
        // Report and Delete each ask through a dialog whose tv_confirm button must be pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(() -> server.state.reports.containsKey(1001)));
        assertEquals("1002", server.state.reports.get(1001).get(0).report_user);
        assertEquals(200000, server.state.reports.get(1001).get(0).feedback_id);
        click("Delete contact");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Deleting removes the contact on both sides, and the cached user loses its contact flag.
        assertTrue(waitFor(() -> contact(1001, 1002) == null && contact(1002, 1001) == null));
        assertTrue(waitFor(() -> !MessagesController.getInstance(0).getUser(1002).contact));
    }

    @Test
    public void strangersProfileReportsHim() throws Exception {
        // Reaches the non-contact 1003 through a group chat's member list, the way a stranger's
        // profile is opened.
        start();
        click("\u7fa4\u804a");
        click("LongChat Friends");
        click("LongChat Friends(4)");
        click("Qiang Zhang");
        // A stranger's profile offers "Add to contacts"; reporting works the same as for a
        // contact.
        assertTrue(waitFor(() -> top() instanceof NewProfileActivity && shown("Add to contacts") != null));
        click("Report");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(() -> server.state.reports.containsKey(1001)));
        assertEquals("1003", server.state.reports.get(1001).get(0).report_user);
    }

    /** The first action bar item shown. */
    private static View menuItem(View view) {
        // Depth-first in child order; returns the first shown ActionBarMenuItem, or null if none
        // is shown.
        if (view instanceof org.telegram.ui.ActionBar.ActionBarMenuItem && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuItem(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void scanDecodesPickedPicture() throws Exception {
        // Needs no start(): only CaptureActivity is built. The QR bitmap holds the link as its
        // text, and its PNG bytes are served at a content URI through the shadow resolver.
        Bitmap code = CodeUtils.createQRCode("longchat://qrcode?type=user&owner_id=1004", 300, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        code.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picture, new java.io.ByteArrayInputStream(png.toByteArray()));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The gallery button asks for a picture with ACTION_GET_CONTENT; answering with the URI
        // makes the activity decode it and finish.
        capture.findViewById(R.id.ivGallery).performClick();
        Intent pick = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(capture).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(waitFor(capture::isFinishing));
        // The decoded text comes back unchanged under SCAN_RESULT.
        assertEquals("longchat://qrcode?type=user&owner_id=1004", shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void myQrCodeShowsAndResetReplacesIt() throws Exception {
        start();
        // Opens the Me tab, which holds the "My QR code" row.
        launch.findViewById(R.id.bt_mine).performClick();
        click("My QR code");
        // Opening the screen makes the backend create the user's first code; the image is drawn
        // asynchronously, so its drawable is awaited.
        assertTrue(waitFor(() -> top() instanceof QrcodeActivity && server.state.qrcodes.size() == 1));
        ImageView code = top().getFragmentView().findViewById(R.id.ivQrcodePhoto);
        assertTrue(waitFor(() -> code.getDrawable() != null));
        String first = server.state.qrcodes.get(0).qrcode_no;
        click("Reset QR code");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming the reset adds a second code; asking about the first number then answers
        // QRCODE_NO_EXPIRED.
        assertTrue(waitFor(() -> server.state.qrcodes.size() == 2));
        TLObject old = call(request(1001, first));
        assertEquals("QRCODE_NO_EXPIRED", ((TLRPC.TL_error) old).text);
    }

    private static TLRPC.TL_admin_getQRCodeInfo request(int owner, String no) {
        // An empty qrcode_no asks for the owner's current code, as
        // backendRefusesWhatTheRulesForbid shows.
        TLRPC.TL_admin_getQRCodeInfo req = new TLRPC.TL_admin_getQRCodeInfo();
        req.owner_id = owner;
        req.qrcode_no = no;
        return req;
    }

    // ---------------------------------------------------------------- the backend's rules

    private static int isSuccess(TLObject answer) {
        // The cast fails with ClassCastException when a TL_error comes back, which fails the test
        // at that point.
        return ((TLRPC.ReturnUnifyResponse) answer).is_success;
    }

    private static String errorText(TLObject answer) {
        return ((TLRPC.TL_error) answer).text;
    }

    @Test
    public void backendRefusesWhatTheRulesForbid() throws Exception {
        // Calls go straight through ConnectionsManager as user 1001, without screens, so each
        // answer can be checked.
        start();
        TLRPC.UserSearchContactsRequest search = new TLRPC.UserSearchContactsRequest();
        // Spaces and the plus sign in a number do not stop it from finding user 1004.
        search.search = "+86 138 0000 0004";
        assertEquals(1004, ((TLRPC.UserSearchContactsResponse) call(search)).user.id);
        search.search = "wang";
        // A name fragment finds no one: the response's flags stay 0.
        assertEquals(0, ((TLRPC.UserSearchContactsResponse) call(search)).flags);

        TLRPC.UserAddSendContactsRequest send = new TLRPC.UserAddSendContactsRequest();
        send.user_id = 1001;
        // A request to 1001 itself and to existing contact 1002 are both answered with is_success
        // 1; an unknown id gives USER_ID_INVALID.
        assertEquals(1, isSuccess(call(send)));
        send.user_id = 1002;
        assertEquals(1, isSuccess(call(send)));
        send.user_id = 999;
        assertEquals("USER_ID_INVALID", errorText(call(send)));
        TLRPC.UserAddOkContactsRequest ok = new TLRPC.UserAddOkContactsRequest();
        ok.user_id = 1004;
        ok.state = 1;
        assertEquals(1, isSuccess(call(ok)));

        TLRPC.UserAddTagRequest add = new TLRPC.UserAddTagRequest();
        // A blank and a duplicate tag name both get is_success 1, while the list with a repeated
        // id gets 0.
        add.tag_name = " ";
        assertEquals(1, isSuccess(call(add)));
        add.tag_name = "Family";
        assertEquals(1, isSuccess(call(add)));
        add.tag_name = "Club";
        add.user_ids.addAll(Arrays.asList(1002L, 1004L, 1002L));
        assertEquals(0, isSuccess(call(add)));
        // The stored member list of the new tag is just [1002]: the repeat is dropped and so is
        // 1004.
        assertEquals(Arrays.asList(1002L), server.state.tags.get(1001).get(2).add_user_ids);
        // Sets other_id of the first tag; then one of the two deletes below succeeds, leaving 2
        // tags.
        server.state.tags.get(1001).get(0).other_id = 1;
        TLRPC.UserDelTagRequest del = new TLRPC.UserDelTagRequest();
        del.tag_id = 1;
        assertEquals(1, isSuccess(call(del)));
        del.tag_id = 2;
        assertEquals(0, isSuccess(call(del)));
        assertEquals(2, server.state.tags.get(1001).size());
        TLRPC.UserGetContactsTagRequest tagsOf = new TLRPC.UserGetContactsTagRequest();
        tagsOf.user_id = 1002;
        // Tags of user 1002 now begin with Club.
        assertEquals("Club", ((TLRPC.UserGetContactsTagResponse) call(tagsOf)).tags.get(0).tag_name);

        // An unknown number for 1004 gives QRCODE_NO_INVALID, and an empty one gives
        // PEER_ID_INVALID.
        assertEquals("QRCODE_NO_INVALID", errorText(call(request(1004, "zz"))));
        assertEquals("PEER_ID_INVALID", errorText(call(request(1004, ""))));
        TLRPC.TL_QRCodeInfoResp mine = (TLRPC.TL_QRCodeInfoResp) call(request(1001, ""));
        // Asking twice with an empty number gives the same code, with qrcode_until 0 and a URL
        // whose type is user.
        assertEquals(mine.qrcode_no, ((TLRPC.TL_QRCodeInfoResp) call(request(1001, ""))).qrcode_no);
        assertEquals(0, mine.qrcode_until);
        assertEquals("user", Uri.parse(mine.qrcode_url).getQueryParameter("type"));
        // Asking with that code's number answers the owner's access_hash.
        mine = (TLRPC.TL_QRCodeInfoResp) call(request(1001, mine.qrcode_no));
        assertEquals(5001001, mine.access_hash);

        TLRPC.TLContactsEditRemarkNonFriendReq remark = new TLRPC.TLContactsEditRemarkNonFriendReq();
        remark.peer = new TLRPC.TL_inputPeerUser();
        remark.peer.user_id = 999;
        // A remark for a non-friend needs an existing user; the remark then shows as the user's
        // first_name in users.getUsers.
        assertEquals("USER_ID_INVALID", errorText(call(remark)));
        remark.peer.user_id = 1004;
        remark.remark_name = "Lei Photo";
        call(remark);
        TLRPC.TL_users_getUsers users = new TLRPC.TL_users_getUsers();
        users.id.add(new TLRPC.TL_inputUser());
        users.id.get(0).user_id = 1004;
        assertEquals("Lei Photo", ((TLRPC.User) ((TLRPC.Vector) call(users)).objects.get(0)).first_name);
        TLRPC.AuthFeedBackRequest report = new TLRPC.AuthFeedBackRequest();
        report.phone_number = "8613800000002";
        report.report_user = "1002";
        // A report giving both a phone number and a user is answered with PHONE_NUMBER_INVALID.
        assertEquals("PHONE_NUMBER_INVALID", errorText(call(report)));

        TLRPC.UserImportContactsRequest book = new TLRPC.UserImportContactsRequest();
        book.phones.add("0004");
        // Importing the four-digit tail of a number matches no user.
        assertTrue(((TLRPC.UserListAddContactsResponse) call(book)).users.isEmpty());
    }

    @Test
    public void contactAvatarComesFromTheBackendsFile() throws Exception {
        // The file name follows volume_id and local_id of photo_small, "77_1.jpg" for 77 and 1,
        // and is written into the backend's files directory before the photo is set.
        start();
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff00ff00);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(server.getFilesDir(), "77_1.jpg"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TLRPC.TL_userProfilePhoto photo = new TLRPC.TL_userProfilePhoto();
        photo.photo_small = new TLRPC.TL_fileLocation();
        photo.photo_small.volume_id = 77;
        photo.photo_small.local_id = 1;
        server.state.user(1002).photo = photo;
        // Reloading contacts makes the client fetch user 1002 with the new photo and download the
        // file into the cache path FileLoader reports.
        ContactsController.getInstance(0).loadContacts(false, 0);
        assertTrue(waitFor(() -> org.telegram.messenger.FileLoader.getPathToAttach(photo.photo_small, true).exists()));
        // the row is looked up on each try: a list refresh may bind Na Wang to another cell
        assertTrue(waitFor(() -> {
            View row = shown("Na Wang");
            while (row != null && !(row instanceof org.telegram.ui.Cells.UserCell)) {
                row = (View) row.getParent();
            }
            return row != null && avatar(row).getDrawable() instanceof BitmapDrawable;
        }));
    }

    /**
     * Depth-first; returns the first BackupImageView under the row as an ImageView, or null.
     */
    private static ImageView avatar(View view) {
        if (view instanceof org.telegram.ui.Components.BackupImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = avatar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void newGroupMakesGroupOfChosenContactsAndOpensItsChat() throws Exception {
        // New group chat reuses the member chooser; the two contacts 1002 and 1005 are picked.
        start();
        menu("New group chat");
        assertTrue(waitFor(() -> top() instanceof GroupingMemberChooseActivity && shown("张伟") != null));
        click("Na Wang");
        click("张伟");
        click("Done");
        // Waits for a chat with an id above 2002; its arguments give the chat id.
        assertTrue(waitFor(() -> top() instanceof ChatActivity && top().getArguments().getInt("chat_id") > 2002));
        int chatId = top().getArguments().getInt("chat_id");
        // The title joins the chosen names with "、", and the members list the creator 1001 first,
        // then the chosen users in order.
        assertEquals("Na、张伟", server.state.chat(chatId).title);
        assertEquals(Arrays.asList(1001, 1002, 1005), server.state.chat_members.get(chatId));
        assertEquals(1001, (int) server.state.chat_creator.get(chatId));
        TLRPC.GroupContactsResponse groups = (TLRPC.GroupContactsResponse) call(new TLRPC.GroupContactsRequest());
        // The group list ends with the new chat, and it has no photo yet.
        assertEquals(chatId, groups.channels.get(groups.channels.size() - 1).id);
        assertTrue(groups.channels.get(groups.channels.size() - 1).photo instanceof TLRPC.TL_chatPhotoEmpty);
    }
}
