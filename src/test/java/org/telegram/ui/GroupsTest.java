/*
 * Drives the app's group screens end to end under Robolectric against an in-process server loaded
 * from a JSON seed, checking both what the UI shows and what the server's state records. Each test
 * calls startServer (directly or through openHiking) before any activity exists, then starts
 * LaunchActivity either on the Contacts tab or straight into a group chat, and taps views found by
 * their exact shown text. waitFor is the one synchronization point: each poll advances the main
 * looper, forces a fixed-size layout and re-checks a condition. top reads the activity's private
 * fragment stack by reflection so assertions can name the screen in front, and tearDown closes the
 * activity and server after every test.
 */
package org.telegram.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.server.BackendServer;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.TestServer;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.GroupChooseUserAdapter;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.group.GroupActivity;
import org.telegram.ui.group.GroupBlackListActivity;
import org.telegram.ui.group.GroupChooseOwnerActivity;
import org.telegram.ui.group.GroupChooseUserActivity;
import org.telegram.ui.group.GroupInfoActivity;
import org.telegram.ui.group.GroupManageActivity;
import org.telegram.ui.group.GroupManageAdminActivity;
import org.telegram.ui.group.GroupNoticeActivity;
import org.telegram.ui.group.GroupNoticeEditActivity;
import org.telegram.ui.group.GroupNotifActivity;
import org.telegram.ui.group.GroupNotifHandleActivity;
import org.telegram.ui.group.GroupRemarksActivity;
import org.telegram.ui.profile.GroupProfileActivity;
import org.telegram.ui.profile.NewProfileActivity;

import java.io.File;
import java.io.FileOutputStream;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group management from the start against the backend stand-in with stubs/server/seed.json: Wei
 * Li (1001) owns "Weekend Hiking" (2002: admin Qiang Zhang 1003 "Qiang (guide)", member Lei Chen
 * 1004, 张伟 1005 on its blacklist, joining needs approval, Na Wang 1002 has applied) and is a
 * plain member of "LongChat Friends" (2001, owner Na Wang). A group opens as a notification tap
 * does; its title opens the group's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Server for the running test; tests read and edit its state directly, and tearDown stops it
     * when set.
     */
    private BackendServer server;
    private LaunchActivity launch;
    /**
     * Set to null by a test that closes the activity itself, so tearDown does not destroy it a
     * second time.
     */
    private ActivityController<LaunchActivity> controller;

    /**
     * Must run before the activity starts, since the activity and the cached singletons reset here
     * would otherwise hold state from the previous test.
     */
    private void startServer() throws Exception {
        // Read as UTF-8 so non-ASCII text in the seed, such as names the tests search for, keeps
        // its characters.
        server = TestServer.start(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        // ContactsController keeps a static array of per-account instances; nulling every slot
        // makes the next lookup build a fresh one against this server.
        Field field = ContactsController.class.getDeclaredField("Instance");
        field.setAccessible(true);
        Arrays.fill((Object[]) field.get(null), null);
        // A static counter outlives a test in the same JVM; the applications test expects it to
        // count from zero, then from the seed alone.
        ApplicationLoader.newGroupNotifyNum = 0;
        // commit writes synchronously, so both flags are stored before setup() creates the
        // activity.
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", 1).commit();
    }

    /** Starts the app on the Contacts tab. */
    private void startApp() throws Exception {
        // setup() runs create, start, resume and makes the activity visible, so its window exists
        // for layout and text lookups.
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        launch = controller.get();
        assertTrue(waitFor(() -> top() instanceof NewContactsActivity));
    }

    /** Starts the app on the group's chat, then taps the chat's title. */
    private GroupProfileActivity openProfile(int chatId, String title, String member) throws Exception {
        // The open-chat category and the chatId extra make the activity open on that group's chat
        // instead of the Contacts tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        intent.addCategory("com.tmessages.openchat");
        intent.putExtra("chatId", chatId);
        controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        launch = controller.get();
        // The chat header shows the name followed by the member count in parentheses, e.g.
        // "Weekend Hiking(3)" for group 2002's three members.
        click(title);
        // Waiting for a member's name, not just the fragment, means the member list has arrived
        // before a test reads its rows.
        assertTrue(waitFor(() -> top() instanceof GroupProfileActivity && shown(member) != null));
        return (GroupProfileActivity) top();
    }

    /**
     * Group 2002 with three members, opened as the signed-in account 1001, which owns it.
     */
    private GroupProfileActivity openHiking() throws Exception {
        startServer();
        return openProfile(2002, "Weekend Hiking(3)", "Lei Chen");
    }

    /**
     * Pause, stop, destroy follows the activity lifecycle order; skipped when a test already
     * closed the activity and nulled the controller.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
        // Cleared so a value set during this test is not seen by the next one.
        System.clearProperty("longchat.server");
    }

    /**
     * Condition polled by waitFor; the lambdas read test fields at each poll, not once.
     */
    private interface Check {
        boolean ok();
    }

    /**
     * Each poll idles the main looper by 20 ms of simulated time so posted main-thread work runs,
     * then re-lays out the window so isShown and child counts reflect views added since; callers
     * pass the result to assertTrue, so a condition never met fails there.
     */
    private boolean waitFor(Check check) throws InterruptedException {
        return TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layout(launch);
            return check.ok();
        });
    }

    /**
     * Measures and lays out the whole window at exactly 1080 by 4000 px; the tall height lets
     * lists lay out more rows as child views, so rows further down are reachable by text search
     * and child index.
     */
    private static void layout(Activity activity) {
        // launch is null until an app start has run.
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /**
     * The last entry of LaunchActivity's private fragmentsStack is the fragment in front; null for
     * an empty stack, and any reflection failure becomes an AssertionError that fails the test at
     * the call.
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
     * Depth-first search in layout order for shown TextViews whose whole text equals the string;
     * EditText is a TextView subclass, so an input field matches by its current content.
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

    /**
     * First match in layout order, or null, so the topmost-in-tree view wins when a text appears
     * twice.
     */
    private static TextView shownIn(View root, String text) {
        ArrayList<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Searches only the activity's own window; dialogs draw in separate windows, which dialogText
     * searches.
     */
    private TextView shown(String text) {
        return shownIn(launch.getWindow().getDecorView(), text);
    }

    /**
     * Flattens every shown text into "[a][b]..." for click's failure message.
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
     * Climbs from the matched label to the nearest clickable ancestor, since row labels usually
     * are not clickable themselves.
     */
    private static void clickView(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the shown view with the text (or its clickable parent). */
    private void click(String text) throws InterruptedException {
        // The dump below is built only so a missing text fails with the top fragment and every
        // text that was shown.
        boolean found = waitFor(() -> shown(text) != null);
        StringBuilder all = new StringBuilder();
        texts(launch.getWindow().getDecorView(), all);
        assertTrue(text + " in " + top() + ": " + all, found);
        // Looked up again because the lambda's match is not kept.
        clickView(shown(text));
    }

    /** Taps the text in the newest shown dialog that has it. */
    private void clickInDialog(String text) throws InterruptedException {
        assertTrue(text, waitFor(() -> dialogText(text) != null));
        clickView(dialogText(text));
    }

    /**
     * Walks the shown dialogs from newest to oldest and skips dismissed ones, so with a choice
     * dialog under a confirm dialog, "OK" hits the newest.
     */
    private static TextView dialogText(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int a = dialogs.size() - 1; a >= 0; a--) {
            if (dialogs.get(a).isShowing()) {
                TextView view = shownIn(dialogs.get(a).getWindow().getDecorView(), text);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the id only in the top fragment's view, so a view with the same id in a fragment
     * beneath is never returned; the generic type is cast at the call site.
     */
    private <T extends View> T view(int id) {
        return top().getFragmentView().findViewById(id);
    }

    /**
     * Compares only the latest toast, so a matching toast replaced by a newer one no longer
     * counts.
     */
    private boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The server's live list for the chat, so assertions see changes as soon as the server applies
     * them.
     */
    private List<Integer> members(int chatId) {
        return server.state.chat_members.get(chatId);
    }

    // ---------------------------------------------------------------- 1. the profile

    @Test
    public void profileShowsGroupMembersByStatusAndNoticeAndTheOwnersRows() throws Exception {
        GroupProfileActivity profile = openHiking();
        assertTrue(waitFor(() -> shown("Meet at the north gate at 8:00 on Saturday.") != null));
        assertTrue(shown("3 members") != null && shown("Weekend Hiking") != null);
        // the account first (it is online), the owner's and the admin's rows marked
        RecyclerViewRows rows = new RecyclerViewRows(view(R.id.rv_group_list));
        // Only the first row's position is fixed; the other two names may appear in either order.
        assertEquals(3, rows.names.size());
        assertEquals("Wei Li", rows.names.get(0));
        assertTrue(rows.names.containsAll(Arrays.asList("Qiang Zhang", "Lei Chen")));
        assertTrue(shown("Owner") != null && shown("Admin") != null);
        assertTrue(view(R.id.civ_manage).isShown());
        // The chat-level check is true for the account; the per-user overload gives 1 for admin
        // 1003 and 3 for plain member 1004.
        assertTrue(MessagesController.getInstance(0).isAdmin(MessagesController.getInstance(0).getChatFull(2002)));
        assertEquals(1, MessagesController.getInstance(0).isAdmin(1003, MessagesController.getInstance(0).getChatFull(2002)));
        assertEquals(3, MessagesController.getInstance(0).isAdmin(1004, MessagesController.getInstance(0).getChatFull(2002)));
        // The second half needs a fresh server and activity, so both are closed here; controller
        // is nulled so tearDown skips it, and the new server from startServer is stopped in
        // tearDown.
        controller.pause().stop().destroy();
        controller = null;
        server.stop();

        // in a group the account only belongs to, no management and no editing
        startServer();
        openProfile(2001, "LongChat Friends(4)", "Na Wang");
        assertFalse(view(R.id.civ_manage).isShown());
        assertNull(shown("Edit"));
        // In group 2001 the account gets the same value 3 as plain member 1004 did in group 2002.
        assertEquals(3, MessagesController.getInstance(0).isAdmin(1001, MessagesController.getInstance(0).getChatFull(2001)));
    }

    /** The names the list's user rows show, in order. */
    private static class RecyclerViewRows {
        final List<String> names = new ArrayList<>();

        RecyclerViewRows(ViewGroup list) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof UserCell) {
                    ArrayList<TextView> found = new ArrayList<>();
                    texts(list.getChildAt(i), found);
                    names.add(found.get(0).getText().toString());
                }
            }
        }

        /**
         * Collects the views themselves, unlike the outer texts that appends strings.
         */
        private static void texts(View view, List<TextView> out) {
            if (view instanceof TextView && view.isShown()) {
                out.add((TextView) view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
    }

    // ---------------------------------------------------------------- 2. name and photo

    @Test
    public void ownerRenamesTheGroupAndSetsItsPhoto() throws Exception {
        openHiking();
        // The rename field is found by its current content, the old title.
        click("Edit");
        assertTrue(waitFor(() -> top() instanceof ChangeChatNameActivity));
        ((EditText) shown("Weekend Hiking")).setText("Mountain Friends");
        click("Done");
        assertTrue(waitFor(() -> top() instanceof GroupProfileActivity && shown("Mountain Friends") != null));
        // The server's record proves the new name was sent, not only shown.
        assertEquals("Mountain Friends", server.state.chat(2002).title);

        // Choosing the gallery starts an ACTION_GET_CONTENT activity for result, which the test
        // answers itself instead of a picker app.
        view(R.id.iv_head).performClick();
        clickInDialog("Choose from gallery");
        Intent pick = shadowOf(launch).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // An 8 by 8 PNG written to the cache dir plays the picked image.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers the reply against the started intent, so the request code the
        // profile used is matched.
        shadowOf(launch).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(waitFor(() -> MessagesController.getInstance(0).getChat(2002).photo instanceof TLRPC.TL_chatPhoto));
        TLRPC.FileLocation location = server.state.chat(2002).photo.photo_big;
        // The server stores the upload under volume_id and local_id of the big photo; equal byte
        // length shows the whole picked file arrived.
        File stored = new File(server.getFilesDir(), location.volume_id + "_" + location.local_id + ".jpg");
        assertEquals(picture.length(), stored.length());
        launch.onBackPressed();
        // Back returns to the chat, whose header now shows the new name with count 3.
        assertTrue(waitFor(() -> top() instanceof ChatActivity && shown("Mountain Friends(3)") != null));
    }

    // ---------------------------------------------------------------- 3. members in and out

    @Test
    public void doneWithoutEditsKeepsATitleLongerThanTheNameField() throws Exception {
        startServer();
        String title = "Weekend Hiking and Climbing Club";
        // Set on the server before the app starts, so the client loads the long title with the
        // chat.
        server.state.chat(2002).title = title;
        openProfile(2002, title + "(3)", "Lei Chen");
        click("Edit");
        // The field must hold the whole title before Done is tapped.
        assertTrue(waitFor(() -> top() instanceof ChangeChatNameActivity && shown(title) instanceof EditText));
        click("Done");
        assertTrue(waitFor(() -> top() instanceof GroupProfileActivity));
        // Done without typing must leave the local chat's title exactly as loaded.
        assertEquals(title, MessagesController.getInstance(0).getChat(2002).title);
    }

    @Test
    public void ownerAddsAContactKicksAMemberAndLeaves() throws Exception {
        openHiking();
        click("Add members");
        // Adding members opens the contact picker, which lists contacts outside the group too.
        assertTrue(waitFor(() -> top() instanceof NewContactsActivity && shown("Na Wang") != null));
        // the blacklisted contact can't be picked
        click("张伟");
        assertTrue(waitFor(() -> toast("This user is on the group\'s blacklist.")));
        click("Na Wang");
        clickInDialog("OK");
        // The count rises from 3 to 4 and the server lists 1002 in the group.
        assertTrue(waitFor(() -> top() instanceof GroupProfileActivity && shown("4 members") != null && shown("Na Wang") != null));
        assertTrue(members(2002).contains(1002));

        assertTrue(shown("Lei Chen").getParent() instanceof View);
        // The long press is handled by the UserCell itself, so the walk goes up to it rather than
        // to the nearest clickable ancestor as clickView does.
        View row = shown("Lei Chen");
        while (!(row instanceof UserCell)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        clickInDialog("Remove from group");
        assertTrue(waitFor(() -> shown("3 members") != null && shown("Lei Chen") == null));
        assertFalse(members(2002).contains(1004));

        // Leaving as owner hands the group on: once 1001 is gone, the server's creator for 2002 is
        // admin 1003.
        click("Delete and leave");
        clickInDialog("OK");
        assertTrue(waitFor(() -> !members(2002).contains(1001)));
        assertEquals(1003, (int) server.state.chat_creator.get(2002));
        // Afterwards the client drops the chat, and neither the profile nor the chat screen is in
        // front.
        assertTrue(waitFor(() -> !(top() instanceof GroupProfileActivity) && !(top() instanceof ChatActivity)
                && MessagesController.getInstance(0).getChat(2002) == null));
    }

    // ---------------------------------------------------------------- 4. members list

    @Test
    public void membersListSearchesNicknamesAndOpensAProfile() throws Exception {
        openHiking();
        click("Group members");
        assertTrue(waitFor(() -> top() instanceof GroupMemberActivity && shown("Qiang (guide)") != null && shown("Lei Chen") != null));
        ((EditText) view(R.id.etSearch)).setText("guide");
        assertTrue(waitFor(() -> shown("Lei Chen") == null && shown("Qiang (guide)") != null));
        click("Qiang (guide)");
        assertTrue(waitFor(() -> top() instanceof NewProfileActivity));
        // The profile opened from the list carries the member's id under user_id.
        assertEquals(1003, top().getArguments().getInt("user_id"));
    }

    // ---------------------------------------------------------------- 5. notice

    @Test
    public void ownerReadsAndRepublishesTheNotice() throws Exception {
        openHiking();
        assertTrue(waitFor(() -> shown("Meet at the north gate at 8:00 on Saturday.") != null));
        click("Group notice");
        // The notice screen shows the author's name without the space and the publish time.
        assertTrue(waitFor(() -> top() instanceof GroupNoticeActivity && shown("WeiLi") != null && shown("2024-03-01 09:00:00") != null));
        GroupNoticeActivity notice = (GroupNoticeActivity) top();
        click("Edit");
        assertTrue(waitFor(() -> top() instanceof GroupNoticeEditActivity));
        ((EditText) view(R.id.content)).setText("  Bring water  ");
        click("Done");
        clickInDialog("发布");
        // Publishing returns to the same notice screen instance, not a new one.
        assertTrue(waitFor(() -> top() == notice && shown("Bring water") != null));
        assertEquals("Bring water", server.state.chat_notices.get(2002).notice);
        assertEquals(1001, server.state.chat_notices.get(2002).user_id);
        // the members get it as a message
        TLRPC.TL_message last = server.state.messages.get(server.state.messages.size() - 1);
        assertEquals("Bring water", last.message);
        assertEquals(2002, last.to_id.chat_id);
    }

    // ---------------------------------------------------------------- 6. nickname

    @Test
    public void ownerSetsANicknameInTheGroup() throws Exception {
        openHiking();
        click("My nickname in this group");
        assertTrue(waitFor(() -> top() instanceof GroupRemarksActivity && shown("My nickname in this group") != null));
        ((EditText) view(R.id.remark)).setText("Leader Wei");
        click("Save");
        assertTrue(waitFor(() -> top() instanceof GroupProfileActivity && shown("Leader Wei") != null));
        // The server keeps nicknames per chat, then per user.
        assertEquals("Leader Wei", server.state.chat_nicknames.get(2002).get(1001));
        // The local user object reports the new nickname too.
        assertEquals("Leader Wei", MessagesController.getInstance(0).getUser(1001).getNickName());
    }

    // ---------------------------------------------------------------- 7. the other rows

    @Test
    public void muteSaveMediaHistoryQrCodeAndReport() throws Exception {
        GroupProfileActivity profile = openHiking();
        CommonItemView notification = view(R.id.civ_notification);
        // Notifications start switched on for group 2002.
        assertTrue(notification.getMySwitch().isChecked());
        notification.performClick();
        assertFalse(notification.getMySwitch().isChecked());
        // The local key uses the negative chat id and is 2 right after the tap, before the server
        // has been reached.
        assertEquals(2, MessagesController.getNotificationsSettings(0).getInt("notify2_-2002", 0));
        // The server records the mute for peer "-2002" as lasting until Integer.MAX_VALUE.
        assertTrue(waitFor(() -> server.state.notify_settings.containsKey(1001)
                && server.state.notify_settings.get(1001).get("-2002").mute_until == Integer.MAX_VALUE));
        // A second tap turns notifications back on; only the switch is checked here.
        notification.performClick();
        assertTrue(notification.getMySwitch().isChecked());

        CommonItemView save = view(R.id.civ_mail_list);
        save.performClick();
        // The switch flips only after the server answers, hence the wait; the server then lists
        // group 2002 as saved for 1001.
        assertTrue(waitFor(() -> save.getMySwitch().isChecked()));
        assertEquals(Arrays.asList(2002), server.state.saved_chats.get(1001));
        save.performClick();
        assertTrue(waitFor(() -> !save.getMySwitch().isChecked() && server.state.saved_chats.get(1001).isEmpty()));

        // Each row opens its own screen and back returns to the same profile instance.
        click("Shared media");
        assertTrue(waitFor(() -> top() instanceof MediaActivity));
        launch.onBackPressed();
        click("Search chat history");
        assertTrue(waitFor(() -> top() instanceof SearchHistoryActivity));
        launch.onBackPressed();
        click("Group QR code");
        assertTrue(waitFor(() -> top() instanceof QrcodeActivity));
        launch.onBackPressed();
        assertTrue(waitFor(() -> top() == profile));

        click("Report");
        // Report asks for a reason, then a confirmation, in two stacked dialogs.
        clickInDialog("Fraud");
        clickInDialog("OK");
        assertTrue(waitFor(() -> toast("Report sent")));
        TLRPC.AuthFeedBackRequest report = server.state.reports.get(1001).get(0);
        // The server keeps the reported chat id as a string.
        assertEquals("2002", report.report_chat);
        assertEquals(300002, report.feedback_id);
    }

    // ---------------------------------------------------------------- 8. management

    @Test
    public void ownerMutesTheGroupAddsAnAdminAndHandsTheGroupOn() throws Exception {
        openHiking();
        click("Manage group");
        assertTrue(waitFor(() -> top() instanceof GroupManageActivity));
        CommonItemView mute = view(R.id.no_talk);
        // The join-approval switch starts on, as the seed sets it.
        assertTrue(view(R.id.group_request_confirm) instanceof CommonItemView && ((CommonItemView) view(R.id.group_request_confirm)).getMySwitch().isChecked());
        mute.performClick();
        assertTrue(waitFor(() -> mute.getMySwitch().isChecked()));
        // Muting the whole group sets send_messages in the group's default banned rights, while
        // verified stays true.
        assertTrue(server.state.chat(2002).default_banned_rights.send_messages);
        assertTrue(server.state.chat(2002).default_banned_rights.verified);

        click("Group admins");
        // The admin grid shows names without the space.
        assertTrue(waitFor(() -> top() instanceof GroupManageAdminActivity && shown("QiangZhang") != null));
        ViewGroup grid = view(R.id.admin_list);
        // the admin, then add and remove
        assertEquals(3, grid.getChildCount());
        // Child 0 is the one admin, child 1 the add icon, child 2 the remove icon.
        grid.getChildAt(1).performClick();
        assertTrue(waitFor(() -> top() instanceof GroupChooseUserActivity && shown("Lei Chen") != null));
        click("Lei Chen");
        click("Done");
        assertTrue(waitFor(() -> top() instanceof GroupManageAdminActivity && shown("LeiChen") != null));
        // The server keeps admins in the order they were added.
        assertEquals(Arrays.asList(1003, 1004), server.state.chat_admins.get(2002));
        launch.onBackPressed();

        click("Transfer ownership");
        assertTrue(waitFor(() -> top() instanceof GroupChooseOwnerActivity && shown("LeiChen") != null));
        ((EditText) view(R.id.search)).setText("Qiang");
        assertTrue(waitFor(() -> shown("LeiChen") == null));
        click("QiangZhang");
        clickInDialog("OK");
        assertTrue(waitFor(() -> server.state.chat_creator.get(2002) == 1003));
        // After the transfer the account is no longer owner, so the profile hides the manage row.
        assertTrue(waitFor(() -> top() instanceof GroupProfileActivity && !view(R.id.civ_manage).isShown()));
    }

    @Test
    public void adminGridOffersAddingAgainOnceFewerThanFive() throws Exception {
        startServer();
        // Three more members make six, so the chat header reads "(6)"; clearing the blacklist lets
        // 1005 be member and admin.
        server.state.chat_members.get(2002).addAll(Arrays.asList(1002, 1005, 1009));
        server.state.chat_banned.clear();
        server.state.chat_admins.get(2002).addAll(Arrays.asList(1004, 1002, 1005, 1009));
        openProfile(2002, "Weekend Hiking(6)", "Lei Chen");
        click("Manage group");
        click("Group admins");
        assertTrue(waitFor(() -> top() instanceof GroupManageAdminActivity && shown("QiangZhang") != null && shown("张伟") != null));
        ViewGroup grid = view(R.id.admin_list);
        // five admins: only the remove icon
        assertEquals(6, grid.getChildCount());
        grid.getChildAt(5).performClick();
        assertTrue(waitFor(() -> top() instanceof GroupChooseUserActivity && shown("Lei Chen") != null));
        click("Lei Chen");
        click("Done");
        // Removing 1004 leaves four admins on the server and takes its cell off the grid.
        assertTrue(waitFor(() -> top() instanceof GroupManageAdminActivity && shown("LeiChen") == null));
        assertEquals(4, server.state.chat_admins.get(2002).size());
        // four admins: add and remove again; add leads to the members
        ViewGroup again = view(R.id.admin_list);
        // Four admin cells plus add and remove icons make six again, so child 4 is now the add
        // icon.
        assertTrue(waitFor(() -> again.getChildCount() == 6));
        again.getChildAt(4).performClick();
        assertTrue(waitFor(() -> top() instanceof GroupChooseUserActivity && shown("Lei Chen") != null));
        // A header set on the filled list adds no row: the rows are laid out again as they were.
        RecyclerView list = view(R.id.userList);
        // Row count before the header is set, compared after the relayout.
        int rows = list.getChildCount();
        ((GroupChooseUserAdapter) list.getAdapter()).setHeaderView(new View(launch));
        assertTrue(waitFor(() -> list.getChildCount() == rows && shown("Lei Chen") != null));
    }

    @Test
    public void blacklistTakesAMemberOutAndLetsAnotherBackIn() throws Exception {
        openHiking();
        click("Manage group");
        click("Group blacklist");
        assertTrue(waitFor(() -> top() instanceof GroupBlackListActivity && shown("张伟") != null));
        ViewGroup grid = view(R.id.admin_list);
        // One banned user plus the add and remove icons; child 1 is add.
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(1).performClick();
        assertTrue(waitFor(() -> top() instanceof GroupChooseUserActivity && shown("Lei Chen") != null));
        // Admin 1003 is not offered for the blacklist.
        assertNull(shown("Qiang Zhang"));
        click("Lei Chen");
        click("Done");
        assertTrue(waitFor(() -> top() instanceof GroupBlackListActivity && shown("LeiChen") != null));
        // Banning appends 1004 after 1005 and takes it out of the group's members.
        assertEquals(Arrays.asList(1005, 1004), server.state.chat_banned.get(2002));
        assertFalse(members(2002).contains(1004));

        ViewGroup after = view(R.id.admin_list);
        // The last child is the remove icon.
        after.getChildAt(after.getChildCount() - 1).performClick();
        assertTrue(waitFor(() -> top() instanceof GroupChooseUserActivity && shown("张伟") != null));
        click("张伟");
        click("Done");
        assertTrue(waitFor(() -> top() instanceof GroupBlackListActivity && shown("张伟") == null));
        // Lifting the ban on 1005 leaves only 1004 on the list.
        assertEquals(Arrays.asList(1004), server.state.chat_banned.get(2002));
    }

    // ---------------------------------------------------------------- 9. join applications

    /** Contacts tab, group chats, then the group notifications row (the list's first). */
    private void openNotifications() throws Exception {
        click("\u7fa4\u804a");
        // Child 0 exists only once the group list has laid out at least one row.
        assertTrue(waitFor(() -> top() instanceof GroupActivity && ((ViewGroup) view(R.id.rv_group)).getChildCount() > 0));
        ((ViewGroup) view(R.id.rv_group)).getChildAt(0).performClick();
        assertTrue(waitFor(() -> top() instanceof GroupNotifActivity));
    }

    @Test
    public void newApplicationsAreCountedAndApprovedOrRefused() throws Exception {
        startServer();
        startApp();
        // the seed's count of new applications, fetched with the account's updates
        assertTrue(waitFor(() -> ApplicationLoader.newGroupNotifyNum == 1));
        // someone else applies by scanning the group's code: the count comes through the updates
        TLRPC.TL_QRCodeInfoResp code = new TLRPC.TL_QRCodeInfoResp();
        // A code for group 2002 that the server will look up by its number.
        code.peer_id = 2002;
        code.peer_type = 4;
        code.qrcode_no = "c1";
        server.state.qrcodes.add(code);
        // Binds a second session to user 1009, who sends the join request as another device would.
        server.bind("bot", 1009);
        TLRPC.TL_admin_sendGroupJoinQRCode join = new TLRPC.TL_admin_sendGroupJoinQRCode();
        join.owner_id = 2002;
        join.qrcode_no = "c1";
        // The server answers the join request with ret_code 1 and raises the owner's count through
        // updates.
        assertEquals(1, ((TLRPC.TL_GroupJoinQRCodeResp) send("bot", join)).ret_code);
        assertTrue(waitFor(() -> ApplicationLoader.newGroupNotifyNum == 2));

        openNotifications();
        assertTrue(waitFor(() -> shown("Na Wang") != null && shown("LongChat Service") != null));
        // Opening the list clears the unseen applications on the server and sets the local count
        // back to 0.
        assertFalse(server.state.applies_unseen.containsKey(1001));
        assertEquals(0, ApplicationLoader.newGroupNotifyNum);
        // Walks up to the row that is a direct child of the RecyclerView, then taps the button
        // text inside that row only, since other rows can show the same label.
        View naRow = shown("Na Wang");
        while (!(naRow.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            naRow = (View) naRow.getParent();
        }
        clickView(shownIn(naRow, "同意"));
        assertTrue(waitFor(() -> shown("已同意") != null));
        // Approving adds 1002 to the group's members.
        assertTrue(members(2002).contains(1002));

        click("LongChat Service");
        assertTrue(waitFor(() -> top() instanceof GroupNotifHandleActivity && shown("Weekend Hiking") != null));
        view(R.id.disagree).performClick();
        assertTrue(waitFor(() -> shown("已拒绝该申请") != null));
        // Refusing from the detail screen sets application 1 to state 2 and records 1001 as the
        // one who decided; 1009 stays out.
        assertEquals(2, server.state.join_applies.get(1).state);
        assertEquals(1001, server.state.join_applies.get(1).verify_user_id);
        assertFalse(members(2002).contains(1009));
        launch.onBackPressed();
        // Back on the list, the refused application shows its new state.
        assertTrue(waitFor(() -> top() instanceof GroupNotifActivity && shown("已拒绝") != null));

        click("Clear");
        assertTrue(waitFor(() -> shown("No group notifications") != null));
        // Clearing empties the list, and the server records 2 as the cleared count for 1001.
        assertEquals(2, (int) server.state.applies_cleared.get(1001));
    }

    @Test
    public void refusedApplicantAppliesAgain() throws Exception {
        startServer();
        // Seed application 0 becomes refused by 1001, and the session signs in as the applicant
        // 1002 instead of the owner.
        server.state.join_applies.get(0).state = 2;
        server.state.join_applies.get(0).verify_user_id = 1001;
        server.state.signed_in = 1002;
        startApp();
        openNotifications();
        assertTrue(waitFor(() -> shown("拒绝让你加入群聊") != null));
        click("Weekend Hiking");
        assertTrue(waitFor(() -> top() instanceof GroupNotifHandleActivity && shown("管理员拒绝了您的加群申请") != null));
        click("再次申请");
        assertTrue(waitFor(() -> toast("申请成功") && top() instanceof GroupNotifActivity));
        // Applying again resets the application to state 0.
        assertEquals(0, server.state.join_applies.get(0).state);
        // The owner 1001 is sent a GroupNotifNumPush event update for the new application.
        assertTrue(server.state.updates.get(1001).stream().anyMatch(u -> u instanceof TLRPC.TL_updateEvent
                && "GroupNotifNumPush".equals(((TLRPC.TL_updateEvent) u).event)));
    }

    /** Sends a request as the session's user, as another device would. */
    private org.telegram.tgnet.TLObject send(String session, org.telegram.tgnet.TLObject request) throws Exception {
        return TestServer.send(server, session, request);
    }

    // ---------------------------------------------------------------- 10. joining by QR code

    @Test
    public void scannedGroupCodeShowsTheGroupAndJoinsOrApplies() throws Exception {
        startServer();
        // Clearing applications and updates lets index 0 and the containsKey check below refer
        // only to this test's request; 1005 is signed in and unbanned.
        server.state.join_applies.clear();
        server.state.updates.clear();
        server.state.signed_in = 1005;
        server.state.chat_banned.clear();
        TLRPC.TL_QRCodeInfoResp code = new TLRPC.TL_QRCodeInfoResp();
        code.peer_id = 2002;
        code.peer_type = 4;
        code.qrcode_no = "q1";
        code.access_hash = 7002002;
        server.state.qrcodes.add(code);
        startApp();
        NewContactsActivity tab = (NewContactsActivity) top();
        // The scanned URL names group 2002 and code q1, the code registered on the server above.
        String url = "longchat://qrcode?owner_id=2002&qrcode_no=q1&type=group&chat_id=2002&name=Weekend%20Hiking&count=3";
        // Delivered as the scanner's result under request code 11, with the URL in SCAN_RESULT.
        tab.onActivityResultFragment(11, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", url));
        // The group info screen shows the name and the member count 3 before the user asks to
        // join.
        assertTrue(waitFor(() -> top() instanceof GroupInfoActivity && shown("Weekend Hiking") != null && shown("3人") != null));
        click("Ask to join");
        // Approval is on, so the request is stored as an application for 1005 and the owner 1001
        // receives updates.
        assertTrue(waitFor(() -> toast("Your request waits for an admin\'s approval.")));
        assertEquals(1005, server.state.join_applies.get(0).user_id);
        assertTrue(server.state.updates.containsKey(1001));

        // With approval off, the same code now joins directly.
        server.state.chat(2002).default_banned_rights.verified = false;
        // openScanned reuses the URL without going through the scanner result.
        tab.openScanned(url);
        assertTrue(waitFor(() -> top() instanceof GroupInfoActivity && shown("3人") != null));
        click("Ask to join");
        // Joined: the chat opens and its header count rises to 4.
        assertTrue(waitFor(() -> top() instanceof ChatActivity && shown("Weekend Hiking(4)") != null));
        assertTrue(members(2002).contains(1005));
    }
}
