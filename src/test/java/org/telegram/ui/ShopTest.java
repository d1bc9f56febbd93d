/*
 * Robolectric tests that drive the shop screens of LaunchActivity against an in-process backend
 * seeded from JSON, then check both what the window shows and what server.state holds afterwards.
 * Each test calls start with a JSON fragment, which boots TestServer and builds the activity;
 * start must run before any helper, since they all read launch or server. Helpers find shown views
 * by walking the decor view tree, read the top screen from LaunchActivity's private fragment
 * stack, and fake touches for pull-to-refresh and the region wheels. waitFor advances the main
 * looper in small steps until a condition holds, and tearDown closes the activity and stops the
 * backend after every test.
 */
package org.telegram.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.server.BackendServer;
import org.telegram.server.ShopHandlers;
import org.telegram.tgnet.TestServer;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.dialog.AddAddressDialog;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.ui.Components.dialog.PayDialog;
import org.telegram.ui.Components.dialog.RefundReasonDialog;
import org.telegram.ui.Components.dialog.RegionDialog;
import org.telegram.ui.Components.dialog.WalletAuthDialog;
import org.telegram.ui.profile.NewProfileActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop from the program's start: the Shop tab, products, buying, addresses, posting, orders, sending, refunds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShopTest {

    /**
     * JSON members with no enclosing braces, which start merges into every seed: user 1001 is
     * signed in, and there are two item types. Tests depend on these exact names: seller 1002
     * appears as "Na Wang", and buyer 1003 appears as just "Qiang" because it has no last name.
     * Type 1 "Phones" maps to category 1 and type 2 "Books" to category 2, which is what the
     * category pickers list.
     */
    static final String USERS = "\"signed_in\": 1001, \"users\": [{\"id\": 1001, \"first_name\": \"Wei\", \"last_name\": \"Li\", \"access_hash\": 11},"
            + " {\"id\": 1002, \"first_name\": \"Na\", \"last_name\": \"Wang\", \"access_hash\": 12}, {\"id\": 1003, \"first_name\": \"Qiang\", \"access_hash\": 13}],"
            + " \"item_types\": [{\"type_id\": 1, \"category\": 1, \"type_name\": \"Phones\"}, {\"type_id\": 2, \"category\": 2, \"type_name\": \"Books\"}]";

    /**
     * Created in start and stopped in tearDown; tests read its state to check results and write to
     * it directly to stage cases the UI cannot reach.
     */
    private BackendServer server;
    /**
     * Kept so that tearDown can drive the activity through pause, stop and destroy.
     */
    private ActivityController<LaunchActivity> controller;
    /**
     * The running activity whose window every view search walks.
     */
    private LaunchActivity launch;

    @After
    public void tearDown() {
        // Null when start threw before the activity was built.
        if (controller != null) {
            // closes the screens, so that none of them hears the next test's events
            controller.pause().stop().destroy();
        }
        server.stop();
        // Cleared so that the property does not carry over into the next test.
        System.clearProperty("longchat.server");
    }

    /**
     * Must be the first call in each test; shop is extra JSON members placed after USERS, or an
     * empty string for none.
     */
    private void start(String shop) throws Exception {
        // screens that earlier test classes left open must not hear this test's events
        Field centers = NotificationCenter.class.getDeclaredField("instances");
        // The field is static, which is why get is called with null below.
        centers.setAccessible(true);
        ((SparseArray<?>) centers.get(null)).clear();
        // For example, start("\"goods\": [...]") seeds {"signed_in": 1001, ..., "goods": [...]},
        // while an empty shop seeds only the users and item types.
        server = TestServer.start("{" + USERS + (shop.isEmpty() ? "" : ", " + shop) + "}");
        // These settings are written with commit, which is synchronous, before the activity is
        // built, so its setup already reads them.
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", 1).commit();
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked at once.
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        launch = controller.get();
    }

    /**
     * cents goes into money, so 900 shows as price "9". desc is pasted in unescaped, so it must
     * not contain quotes or backslashes. Each photo path is files/p<id>.png and the creation time
     * is fixed.
     */
    static String goods(int id, int userId, int category, long cents, String desc, int left) {
        return "{\"item_id\": " + id + ", \"user_id\": " + userId + ", \"category\": " + category + ", \"money\": " + cents
                + ", \"desc\": \"" + desc + "\", \"photos\": [\"files/p" + id + ".png\"], \"left_num\": " + left + ", \"created_at\": \"2024-03-01 10:00:00\"}";
    }

    /** The shown views of the window that match. */
    private ArrayList<View> shown(Predicate<View> match) {
        // Views are collected in depth-first order, parent before children and earlier children
        // first, so later entries tend to be the ones drawn on top.
        ArrayList<View> found = new ArrayList<>();
        collect(launch.getWindow().getDecorView(), match, found);
        return found;
    }

    /**
     * isShown is false if the view or any ancestor is not visible. The walk still enters hidden
     * groups, but nothing under them gets collected.
     */
    private static void collect(View view, Predicate<View> match, ArrayList<View> found) {
        if (view.isShown() && match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int a = 0; a < ((ViewGroup) view).getChildCount(); a++) {
                collect(((ViewGroup) view).getChildAt(a), match, found);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        ArrayList<View> found = shown(v -> v.getId() == id);
        // Returns the last match, so when several screens in the stack carry the same id, the
        // topmost shown one wins. Returns null when nothing matches. A wrong T surfaces as a
        // ClassCastException at the caller's assignment.
        return found.isEmpty() ? null : (T) found.get(found.size() - 1);
    }

    private boolean hasText(String text) {
        // contentEquals compares characters, so styled text also matches; the whole text must be
        // equal, not just contain the string.
        return !shown(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).isEmpty();
    }

    /** Clicks the view that shows the text, or the nearest parent that takes clicks. */
    private void click(String text) {
        // The last match is used, so a label that appears on several stacked screens resolves to
        // the top one; for example, "Post" on PostActivity is chosen over the shop's "Post".
        ArrayList<View> found = shown(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertTrue("no " + text, !found.isEmpty());
        View view = found.get(found.size() - 1);
        // Climbs from a label to the container that handles the tap. The decor view's parent is
        // not a View, so the climb stops there at the latest.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // performClick does nothing useful on a view without a listener, so if the climb finds
        // none the tap is silently lost.
        view.performClick();
    }

    /** Clicks the list row that shows the text. */
    private void clickRow(String text) {
        // The text must sit inside a RecyclerView item; otherwise the climb below reaches the
        // window root and the cast fails.
        ArrayList<View> found = shown(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertTrue("no " + text, !found.isEmpty());
        View row = found.get(found.size() - 1);
        // Stops at the item view itself, the direct child of the list, because that is where row
        // click listeners are attached.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * Returns the number of adapter items, not of laid-out children, or -1 when the list or its
     * adapter does not exist yet.
     */
    private int count(int listId) {
        RecyclerView list = view(listId);
        // The shop has one products list per pager page, so the id alone is ambiguous; the list is
        // taken instead from the page whose tag equals the current page index.
        if (listId == R.id.products) {
            ViewPager pager = view(R.id.pager);
            // findViewWithTag compares with equals against the boxed Integer, so the pages must be
            // tagged with their positions.
            View page = pager == null ? null : pager.findViewWithTag(pager.getCurrentItem());
            list = page == null ? null : page.findViewById(R.id.products);
        }
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Runs the UI thread, frames included, until the condition holds (at most 10 s). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 10 s budget is real time, so slow host machines shorten the number of passes rather
        // than the simulated time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs tasks and frames due within 20 ms of simulated time; the condition is
            // checked only afterwards, so at least one idle always happens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            // This real sleep lets work on other threads progress between passes. A false result
            // means a timeout, which callers turn into a failure with assertTrue.
            Thread.sleep(5);
        }
        return false;
    }

    /**
     * Reads the public int field balance from the server's wallet object for the user, in cents; a
     * user without a wallet throws a NullPointerException.
     */
    private int balance(int user) throws ReflectiveOperationException {
        Object wallet = server.state.wallets.get(user);
        return wallet.getClass().getField("balance").getInt(wallet);
    }

    private boolean toast(String text) {
        // Only the latest toast is compared, so a message is missed once another toast replaces
        // it.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Drags on the refresh layout: down (dy > 0) refreshes, up loads more. */
    private void drag(View layout, int dy) {
        // Sends down, two moves (a third of dy, then all of it) and up, 10 ms apart, from the
        // layout's centre. For example, dy = -600 moves the finger 600 px up, which loads more,
        // and +600 pulls down to refresh.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 3f, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private void openShop() throws InterruptedException {
        // Count at least 0 only means the current page's list has an adapter; it may still be
        // empty, so callers wait for rows separately.
        launch.findViewById(R.id.bt_shopping_mall).performClick();
        assertTrue(waitFor(() -> count(R.id.products) >= 0));
    }


    /** The screen on top of the stack. */
    private BaseFragment top() {
        // Reads LaunchActivity's private fragmentsStack and takes its last entry. An empty stack
        // throws IndexOutOfBoundsException.
        try {
            Field field = LaunchActivity.class.getDeclaredField("fragmentsStack");
            field.setAccessible(true);
            List<?> stack = (List<?>) field.get(launch);
            return (BaseFragment) stack.get(stack.size() - 1);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked so that top can be called inside BooleanSupplier lambdas, which
            // cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * Format with the balance of user 1001 in cents; for example, 5000 funds a 3000 purchase and
     * leaves 2000. User 1001 has a real name and pay password "123456". User 1002 has only a zero
     * balance, which the receipt and refund tests watch grow.
     */
    private static final String WALLET = "\"wallets\": {\"1001\": {\"balance\": %d, \"real_name\": \"Li Wei\", \"pay_password\": \"123456\"}, \"1002\": {\"balance\": 0}}";
    /**
     * A single default address (is_on 1) for user 1001; its zone is shown in the buy screen as
     * "Guangdong Province, Shenzhen City, Nanshan" followed directly by the street, with no
     * separator.
     */
    private static final String ADDRESS = "\"addresses\": {\"1001\": [{\"addr_id\": 1, \"name\": \"Wei Li\", \"phone\": \"13800000001\", \"zone\": 440305, \"addr\": \"1 Keji Road\", \"is_on\": 1}]}";
    /**
     * Reason lists under the keys 3, 4 and 5. The tests only count what the dialogs load: two
     * entries in the product report dialog and one in each refund reason dialog.
     */
    private static final String REASONS = "\"refund_reasons\": {\"3\": [{\"refund_reason\": 11, \"refund_reason_desc\": \"Broken\"}], \"4\": [{\"refund_reason\": 21, \"refund_reason_desc\": \"Ordered by mistake\"}],"
            + " \"5\": [{\"refund_reason\": 31, \"refund_reason_desc\": \"Fake goods\"}, {\"refund_reason\": 32, \"refund_reason_desc\": \"Fraud\"}]}";

    /**
     * Leaves the product details screen on top, with its desc view already showing the requested
     * text, so callers can read the other fields at once.
     */
    private void openProduct(String desc) throws Exception {
        openShop();
        assertTrue(waitFor(() -> hasText(desc)));
        clickRow(desc);
        assertTrue(waitFor(() -> top() instanceof ProductDetailsActivity && view(R.id.desc) != null && desc.contentEquals(((TextView) view(R.id.desc)).getText())));
    }

    @Test
    public void productShowsDetailsReportsBuysOnlyWithBalanceAndContactsTheSeller() throws Exception {
        // The balance of 1000 cents covers the 900-cent radio but not the 150000-cent camera,
        // which drives the two buy outcomes checked below.
        start(String.format(WALLET, 1000) + ", " + REASONS + ", \"goods\": [" + goods(1, 1002, 1, 900, "Old radio", 2) + ", "
                + goods(2, 1002, 1, 150000, "Camera", 1) + "]");
        openProduct("Old radio");
        assertEquals("Na Wang", ((TextView) view(R.id.name)).getText().toString());
        // Prices are shown in whole yuan: 900 cents shows as "9" and 150000 cents as "1500".
        assertEquals("9", ((TextView) view(R.id.price)).getText().toString());
        assertEquals("2", ((TextView) view(R.id.num)).getText().toString());
        // On another user's product the op area is shown and no edit button exists;
        // ownProductOffersEditInsteadOfBuying checks the reverse.
        assertTrue(view(R.id.op).isShown());
        assertEquals(null, view(R.id.edit));

        click("Report");
        Dialog report = ShadowDialog.getLatestDialog();
        RecyclerView reasons = report.findViewById(R.id.list);
        // The list fills after the reasons arrive from the server, so its children are awaited
        // rather than read at once.
        assertTrue(waitFor(() -> reasons.getChildCount() == 2));
        reasons.getChildAt(1).performClick();
        report.findViewById(R.id.sure).performClick();
        assertTrue(waitFor(() -> toast("Report sent")));
        // The report is checked on the server: goods index 0 is the radio, and its reporters now
        // include the signed-in user.
        assertTrue(server.state.goods.get(0).reporters.contains(1001));

        view(R.id.contact_seller).performClick();
        assertTrue(waitFor(() -> top() instanceof ChatActivity));
        assertEquals(1002, top().getArguments().getInt("user_id"));
        // Returns from the chat to the product details, so the buy button found next belongs to
        // the details screen.
        launch.onBackPressed();
        view(R.id.buy).performClick();
        assertTrue(waitFor(() -> top() instanceof BuyActivity && hasText("Old radio")));
        // Two back presses leave the buy screen and then the radio's details, returning to the
        // shop list where "Camera" is shown.
        launch.onBackPressed();
        launch.onBackPressed();

        clickRow("Camera");
        assertTrue(waitFor(() -> top() instanceof ProductDetailsActivity && hasText("1500")));
        view(R.id.buy).performClick();
        // 150000 cents exceeds the 1000-cent balance, so buying is refused with a toast and the
        // details screen stays on top.
        assertTrue(waitFor(() -> toast("Your balance is too low")));
        assertTrue(top() instanceof ProductDetailsActivity);
    }

    @Test
    public void ownProductOffersEditInsteadOfBuying() throws Exception {
        // The seller is 1001, the signed-in user, which makes this the user's own product.
        start("\"goods\": [" + goods(1, 1001, 2, 500, "My lamp", 1) + "]");
        openProduct("My lamp");
        assertTrue(view(R.id.edit).isShown());
        assertEquals(null, view(R.id.op));
        assertFalse(hasText("Report"));
        view(R.id.edit).performClick();
        // The edit screen opens already filled with the product's description.
        assertTrue(waitFor(() -> top() instanceof PostActivity && "My lamp".contentEquals(((TextView) view(R.id.desc)).getText())));
    }

    @Test
    public void buyingChecksThePayPasswordCreatesAndPaysTheOrder() throws Exception {
        // A balance of 5000 cents against a price of 3000 cents, with a stock of 2, so the
        // purchase is affordable.
        start(String.format(WALLET, 5000) + ", " + ADDRESS + ", \"goods\": [" + goods(1, 1002, 1, 3000, "Old radio", 2) + "]");
        openProduct("Old radio");
        view(R.id.buy).performClick();
        assertTrue(waitFor(() -> top() instanceof BuyActivity && hasText("Wei Li")));
        // The zone and the street are joined with no separator, exactly as shown here.
        assertTrue(hasText("Guangdong Province, Shenzhen City, Nanshan1 Keji Road"));
        view(R.id.sure).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pwd)).setText("111111");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()));
        // The wrong password brings up an error message, and the server still holds no order, so
        // no order is created before the password is accepted.
        assertEquals(0, server.state.orders.size());
        // Closing the error leaves the buy screen on top, so its sure button can be tapped again.
        ShadowDialog.getLatestDialog().dismiss();

        view(R.id.sure).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pwd)).setText("123456");
        assertTrue(waitFor(() -> top() instanceof OrderDetailsActivity && hasText("To be sent")));
        // The balance goes from 5000 to 2000 cents (5000 - 3000), the stock from 2 to 1, and the
        // order is stored paid with trade_state 4, which the screen shows as "To be sent".
        assertEquals(2000, balance(1001));
        assertEquals(1, server.state.goods.get(0).left_num);
        assertEquals(4, server.state.orders.get(0).info.trade_state);
        assertEquals(3000, server.state.orders.get(0).paid);
        click("Refund");
        assertTrue(waitFor(() -> top() instanceof ApplyForRefundActivity));
        // The goods-state row is absent for an order that has not been sent yet; compare
        // receivedGoodsAreSentBackBeforeTheRefund, where it appears.
        assertEquals(null, view(R.id.rl_state));
    }


    @Test
    public void buyingSendsToRealNameAuthenticationThenToSettingThePayPassword() throws Exception {
        // This wallet has money but neither a real name nor a pay password.
        start("\"wallets\": {\"1001\": {\"balance\": 5000}}, " + ADDRESS + ", \"goods\": [" + goods(1, 1002, 1, 3000, "Old radio", 2) + "]");
        openProduct("Old radio");
        view(R.id.buy).performClick();
        assertTrue(waitFor(() -> top() instanceof BuyActivity && hasText("Wei Li")));
        view(R.id.sure).performClick();
        // With no real name, the first tap asks for identity verification instead of payment.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof WalletAuthDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().dismiss();
        Object wallet = server.state.wallets.get(1001);
        // The real name is set directly on the server's wallet so that the second tap gets past
        // identity verification; with no pay password yet, it then opens the password setup screen
        // instead.
        wallet.getClass().getField("real_name").set(wallet, "Li Wei");
        view(R.id.sure).performClick();
        assertTrue(waitFor(() -> top() instanceof SetPasswordActivity));
        // Neither tap created an order.
        assertEquals(0, server.state.orders.size());
    }

    /** Drags a wheel of the region picker far up, to its last entry. */
    private static void dragWheel(View wheel) {
        // One move 3100 px upward in a single step flings the wheel past its end, so it rests on
        // its last entry whatever the list length.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, -3000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, -3000, 0));
    }

    @Test
    public void addressesAreAddedWithTheirRegionEditedMadeDefaultDeletedAndChosen() throws Exception {
        start(String.format(WALLET, 5000) + ", " + ADDRESS + ", \"goods\": [" + goods(1, 1002, 1, 3000, "Old radio", 2) + "]");
        openProduct("Old radio");
        view(R.id.buy).performClick();
        assertTrue(waitFor(() -> top() instanceof BuyActivity && hasText("Wei Li")));
        view(R.id.address).performClick();
        // Address rows show the name and phone joined by a space.
        assertTrue(waitFor(() -> top() instanceof AddressManagerActivity && hasText("Wei Li 13800000001") && hasText("Add address")));

        click("Add address");
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof AddAddressDialog && add.isShowing());
        ((EditText) add.findViewById(R.id.name)).setText("Na Wang");
        ((EditText) add.findViewById(R.id.phone_num)).setText("13800000002");
        ((EditText) add.findViewById(R.id.info)).setText("8 Wensan Road");
        add.findViewById(R.id.region).performClick();
        Dialog region = ShadowDialog.getLatestDialog();
        assertTrue(region instanceof RegionDialog);
        // Only the province wheel is dragged; the city and district wheels keep the first values
        // the picker shows for that province.
        dragWheel(region.findViewById(R.id.province));
        region.findViewById(R.id.sure).performClick();
        assertEquals("Sichuan省 Chengdu市 Jinjiang", ((TextView) add.findViewById(R.id.address)).getText().toString());
        add.findViewById(R.id.save).performClick();
        assertTrue(waitFor(() -> hasText("Na Wang 13800000002")));
        // The new address is the second stored for user 1001, with zone 510104 for the chosen
        // region, and is not the default because one already exists.
        TLRPC.Address added = server.state.addresses.get(1001).get(1);
        assertEquals(510104, added.zone);
        assertEquals(0, added.is_on);
        assertTrue(hasText("Sichuan Province, Chengdu City, Jinjiang8 Wensan Road"));

        // Row 0 is the original address and row 1 the new one; the lines below rely on this order.
        RecyclerView list = view(R.id.address_list);
        // Making row 1 the default must clear the flag on the old default on the server, so only
        // one address stays marked.
        list.getChildAt(1).findViewById(R.id.set_default).performClick();
        assertTrue(waitFor(() -> added.is_on == 1 && server.state.addresses.get(1001).get(0).is_on == 0));
        // Edit reuses the same dialog object, filled with the row's values.
        list.getChildAt(1).findViewById(R.id.edit).performClick();
        assertEquals("Na Wang", ((EditText) add.findViewById(R.id.name)).getText().toString());
        ((EditText) add.findViewById(R.id.name)).setText("Wang Na");
        add.findViewById(R.id.save).performClick();
        // added is the server's own stored object, so waiting on its fields observes the server
        // updating it in place.
        assertTrue(waitFor(() -> "Wang Na".equals(added.name) && hasText("Wang Na 13800000002")));

        // Deletes the original address after confirming, leaving the edited one at row 0.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(waitFor(() -> server.state.addresses.get(1001).size() == 1 && !hasText("Wei Li 13800000001")));
        // backing out of an edit leaves "Add address" adding a new one
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        add.onBackPressed();
        // the list ignores an Add tap within 1.5 s of the last one, so tap until the dialog opens
        assertTrue(waitFor(() -> {
            click("Add address");
            return add.isShowing();
        }));
        ((EditText) add.findViewById(R.id.name)).setText("Qiang");
        ((EditText) add.findViewById(R.id.phone_num)).setText("13800000003");
        ((EditText) add.findViewById(R.id.info)).setText("3 Tianfu Street");
        add.findViewById(R.id.region).performClick();
        // Confirming the region without dragging accepts the picker's initial choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        add.findViewById(R.id.save).performClick();
        assertTrue(waitFor(() -> hasText("Qiang 13800000003")));
        // Two addresses remain: the edited "Wang Na" and the new "Qiang".
        assertEquals(2, server.state.addresses.get(1001).size());
        // The backed-out edit did not touch the stored address: its name and street are unchanged.
        assertEquals("Wang Na", added.name);
        assertEquals("8 Wensan Road", added.addr);
        launch.onBackPressed();
        // Back on the buy screen, the shown address is "Wang Na", the one made default above.
        assertTrue(waitFor(() -> top() instanceof BuyActivity && hasText("Wang Na")));
        assertTrue(hasText("Sichuan Province, Chengdu City, Jinjiang8 Wensan Road"));
    }


    /** Clicks the view of the latest dialog that shows the text. */
    private static void clickInDialog(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Only the latest dialog's window is searched, because dialogs are separate windows that
        // shown() does not reach.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()), found);
        assertTrue("no " + text, !found.isEmpty());
        // Unlike click, this takes the first match and taps that exact view without climbing to a
        // parent.
        found.get(0).performClick();
    }

    /** Answers the gallery that the screen opened with a picture file. */
    private void pickPicture() throws Exception {
        // Must run after the screen has started the gallery for a result; otherwise there is no
        // started intent to read, and the next line fails.
        ShadowActivity.IntentForResult gallery = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = new File(launch.getCacheDir(), "lamp.png");
        // A few bytes written into the activity's cache directory stand as the chosen picture.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        // The result is delivered as if the gallery had returned the file's Uri with RESULT_OK.
        shadowOf(launch).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void postingUploadsThePhotoAndListsTheNewProduct() throws Exception {
        start("\"goods\": [" + goods(1, 1002, 1, 900, "Old radio", 2) + "]");
        openShop();
        assertTrue(waitFor(() -> hasText("Old radio")));
        // This first "Post" is the shop's button, which opens the posting screen.
        click("Post");
        assertTrue(waitFor(() -> top() instanceof PostActivity));
        ((EditText) view(R.id.desc)).setText("Desk lamp, warm light");
        ((EditText) view(R.id.price)).setText("35");
        ((EditText) view(R.id.num)).setText(" 2 ");
        // Checks are made in order: a missing category is reported first, and a missing photo only
        // after a category is chosen.
        click("Post");
        assertTrue(waitFor(() -> toast("Choose a category")));
        view(R.id.choose_type).performClick();
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.types);
        assertTrue(waitFor(() -> types.getChildCount() == 2));
        // Row 1 is "Books", the type mapped to category 2 in USERS.
        types.getChildAt(1).performClick();
        assertEquals("Books", ((TextView) view(R.id.type)).getText().toString());
        click("Post");
        assertTrue(waitFor(() -> toast("Add at least one photo")));

        RecyclerView images = view(R.id.image_list);
        // The image list starts with one item, the add tile, and grows to two once a picture is
        // picked.
        images.getChildAt(0).performClick();
        clickInDialog("Choose from gallery");
        pickPicture();
        assertTrue(waitFor(() -> images.getAdapter().getItemCount() == 2));
        click("Post");
        // The new product is appended to the server list after the seeded radio.
        assertTrue(waitFor(() -> toast("Posted") && server.state.goods.size() == 2));
        ShopHandlers.Goods posted = server.state.goods.get(1);
        assertEquals(1001, posted.user_id);
        // "35" yuan is stored as 3500 cents, and " 2 " as a stock of 2.
        assertEquals(3500, posted.money);
        assertEquals(2, posted.left_num);
        assertEquals(2, posted.category);
        assertTrue(posted.photos.get(0).startsWith(server.getUrl() + "/files/"));
        // The photo was uploaded: its URL points under the server's /files/ path, and a file with
        // that name exists in the server's files directory.
        assertTrue(new File(server.getFilesDir(), posted.photos.get(0).substring(posted.photos.get(0).lastIndexOf('/') + 1)).isFile());
        // After posting, the shop list is back on top and shows both products.
        assertTrue(waitFor(() -> top() instanceof ShoppingMallActivity && count(R.id.products) == 2 && hasText("Desk lamp, warm light")));
    }

    @Test
    public void myGoodsAreTakenOffEditedPostedAgainAndDeleted() throws Exception {
        // Both products belong to the signed-in user, so both appear under "My goods".
        start("\"goods\": [" + goods(1, 1001, 1, 900, "Old radio", 2) + ", " + goods(2, 1001, 2, 2500, "Three novels", 1) + "]");
        launch.findViewById(R.id.bt_mine).performClick();
        assertTrue(waitFor(() -> hasText("My goods")));
        click("My goods");
        assertTrue(waitFor(() -> top() instanceof MyPostActivity && count(R.id.list) == 2 && hasText("My goods")));
        RecyclerView list = view(R.id.list);
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        // The second row's take-off is checked on goods index 0, the radio, which sets its
        // down_type to 1 and drops it from the list.
        list.getChildAt(1).findViewById(R.id.down_shelf).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(waitFor(() -> server.state.goods.get(0).down_type == 1 && count(R.id.list) == 1));

        list.getChildAt(0).findViewById(R.id.edit).performClick();
        // Editing the remaining product opens the posting screen filled with its type and its
        // price of 2500 cents, shown as "25".
        assertTrue(waitFor(() -> top() instanceof PostActivity && "Books".contentEquals(((TextView) view(R.id.type)).getText())));
        assertEquals("25", ((EditText) view(R.id.price)).getText().toString());
        ((EditText) view(R.id.price)).setText("2000000000");
        click("Post");
        // 2000000000 yuan is 200000000000 cents, which exceeds int range, so the price must travel
        // as a long all the way to the server.
        assertTrue(waitFor(() -> top() instanceof MyPostActivity && server.state.goods.get(1).money == 200000000000L && hasText("2000000000 yuan")));

        click("Taken off");
        assertTrue(waitFor(() -> top() instanceof OffShelvesActivity && hasText("Old radio")));
        // Posting the taken-off radio again opens the posting screen with its type filled, and
        // saving sets down_type back to 0.
        click("Post again");
        assertTrue(waitFor(() -> top() instanceof PostActivity && "Phones".contentEquals(((TextView) view(R.id.type)).getText())));
        click("Post");
        assertTrue(waitFor(() -> top() instanceof OffShelvesActivity && server.state.goods.get(0).down_type == 0 && hasText("No goods taken off")));
        // The radio is taken off again directly on the server; leaving and reopening the tab
        // reloads the list so "Delete" can be tested.
        server.state.goods.get(0).down_type = 1;
        launch.onBackPressed();
        assertTrue(waitFor(() -> top() instanceof MyPostActivity));
        click("Taken off");
        assertTrue(waitFor(() -> top() instanceof OffShelvesActivity && hasText("Old radio")));
        click("Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // Deleting removes the product from the server list, not just from the screen.
        assertTrue(waitFor(() -> server.state.goods.size() == 1 && toast("Goods deleted")));
    }


    @Test
    public void anotherUsersListedGoodsOpenFromTheirProfile() throws Exception {
        // User 1002 is a contact, so the name is shown on the start screen; 1002 owns three goods,
        // one of them with zero stock.
        start("\"contacts\": {\"1001\": [{\"user_id\": 1002}]}, \"goods\": [" + goods(1, 1002, 1, 900, "Old radio", 2) + ", "
                + goods(2, 1003, 2, 2500, "Three novels", 1) + ", " + goods(3, 1002, 2, 700, "Comic books", 1) + ", "
                + goods(4, 1002, 2, 100, "Sold out pen", 0) + "]");
        assertTrue(waitFor(() -> hasText("Na Wang")));
        click("Na Wang");
        assertTrue(waitFor(() -> top() instanceof NewProfileActivity && view(R.id.civ_post_product) != null));
        view(R.id.civ_post_product).performClick();
        // The profile lists two of 1002's three goods: the one with zero stock and the one owned
        // by 1003 are both left out.
        assertTrue(waitFor(() -> top() instanceof UserPostActivity && count(R.id.list) == 2 && hasText("Comic books") && hasText("Old radio")));
        assertFalse(hasText("Three novels"));
        clickRow("Comic books");
        assertTrue(waitFor(() -> top() instanceof ProductDetailsActivity && hasText("Na Wang")));
    }


    /**
     * Builds a stored order with seller, buyer and a fixed address. yuan goes into the order money
     * and, times 100, into the item money in cents; paid is kept separately in cents. For example,
     * order(1000001, 1002, 1001, 3, 0, 1, "Radio", 30, 0) has item money 3000 and nothing paid.
     */
    static String order(long id, int seller, int buyer, int tradeState, int state, int itemId, String desc, int yuan, long paid) {
        return "{\"info\": {\"order_id\": " + id + ", \"seller\": {\"user_id\": " + seller + "}, \"buyer\": {\"user_id\": " + buyer + "}, \"money\": " + yuan
                + ", \"trade_state\": " + tradeState + ", \"state\": " + state + ", \"created_at\": \"2024-03-05 09:30:00\", \"item_info\": {\"item_id\": " + itemId
                + ", \"category\": 1, \"money\": " + yuan * 100 + ", \"desc\": \"" + desc + "\", \"photos\": [\"files/p" + itemId + ".png\"], \"leftNum\": 1},"
                + " \"address_info\": {\"addr_id\": 1, \"name\": \"Wei Li\", \"phone\": \"13800000001\", \"zone\": 440305, \"addr\": \"1 Keji Road\", \"is_on\": 1}},"
                + " \"paid\": " + paid + "}";
    }

    /**
     * Returns the server's live order info, so lambdas that poll it see updates as they happen;
     * returns null when no order has the id.
     */
    private TLRPC.OrderInfo stored(long orderId) {
        for (ShopHandlers.Order order : server.state.orders) {
            if (order.info.order_id == orderId) {
                return order.info;
            }
        }
        return null;
    }

    /** The row of the list that shows the text. */
    private View row(String text) {
        // Like clickRow, but returns the item view so that a button inside it can be found by id.
        ArrayList<View> found = shown(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertTrue("no " + text, !found.isEmpty());
        View row = found.get(found.size() - 1);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private void enterPassword(String password) throws InterruptedException {
        // Fails the test if the pay dialog does not show within the wait; typing the password is
        // what submits it.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pwd)).setText(password);
    }

    @Test
    public void boughtOrdersArePaidCancelledReceivedAndDeleted() throws Exception {
        // Four orders for buyer 1001 in different states, each exercising a different row button;
        // only the vase has a goods record on the server, with zero stock.
        start(String.format(WALLET, 5000) + ", \"goods\": [" + goods(4, 1002, 1, 900, "Vase", 0) + "], \"orders\": ["
                + order(1000001, 1002, 1001, 3, 0, 1, "Radio", 30, 0) + ", " + order(1000002, 1002, 1001, 5, 20, 2, "Lamp", 20, 2000) + ", "
                + order(1000003, 1002, 1001, 1, 1, 3, "Pen", 1, 0) + ", " + order(1000004, 1002, 1001, 3, 0, 4, "Vase", 9, 0) + "]");
        launch.findViewById(R.id.bt_mine).performClick();
        assertTrue(waitFor(() -> hasText("Bought")));
        click("Bought");
        assertTrue(waitFor(() -> top() instanceof MyBoughtActivity && count(R.id.list) == 4 && hasText("Radio")));

        // Paying the unpaid radio order takes 3000 from 5000, leaving 2000, and moves it to
        // trade_state 4.
        row("Radio").findViewById(R.id.btn_3).performClick();
        enterPassword("123456");
        assertTrue(waitFor(() -> top() instanceof OrderDetailsActivity && hasText("To be sent")));
        assertEquals(4, stored(1000001).trade_state);
        assertEquals(2000, balance(1001));
        launch.onBackPressed();
        // The bought list reloads after returning, so the row now reads "To be sent".
        assertTrue(waitFor(() -> top() instanceof MyBoughtActivity && hasText("To be sent")));

        // Confirming receipt also asks for the pay password; the 2000 paid then moves to seller
        // 1002, whose balance starts at 0.
        row("Lamp").findViewById(R.id.btn_2).performClick();
        enterPassword("123456");
        assertTrue(waitFor(() -> toast("Receipt confirmed") && hasText("Completed")));
        assertEquals(2, stored(1000002).trade_state);
        assertEquals(2000, balance(1002));

        // Cancelling the unpaid vase order returns its unit to stock, 0 to 1, on goods index 0,
        // the only seeded product.
        row("Vase").findViewById(R.id.btn_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(waitFor(() -> toast("Order cancelled") && stored(1000004).trade_state == 1));
        assertEquals(1, server.state.goods.get(0).left_num);

        // Deleting the closed pen order removes its row, leaving three.
        row("Pen").findViewById(R.id.btn_3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(waitFor(() -> toast("Order deleted") && count(R.id.list) == 3));
        assertFalse(hasText("Pen"));
    }

    @Test
    public void soldOrdersShowTheBuyerAndReloadFromTheFirstPageAfterCancelling() throws Exception {
        StringBuilder orders = new StringBuilder();
        for (int a = 1; a <= 13; a++) {
            // Thirteen sold orders, one more than a page, each with buyer 1003; order a costs a
            // yuan.
            orders.append(order(1000000 + a, 1001, 1003, 3, 0, a, "Sold thing " + a, a, 0)).append(a < 13 ? ", " : "");
        }
        start("\"orders\": [" + orders + "]");
        launch.findViewById(R.id.bt_mine).performClick();
        assertTrue(waitFor(() -> hasText("Sold")));
        click("Sold");
        // The first page holds 12 rows and includes "Sold thing 13", and the buyer's name is shown
        // on each row.
        assertTrue(waitFor(() -> top() instanceof MySoldActivity && count(R.id.list) == 12 && hasText("Sold thing 13")));
        assertEquals("Qiang", ((TextView) row("Sold thing 13").findViewById(R.id.name)).getText().toString());
        RecyclerView list = view(R.id.list);
        list.scrollToPosition(11);
        // The result is not checked; this only gives the list time to reach its end before the
        // upward drag.
        waitFor(() -> !list.canScrollVertically(1));
        drag(view(R.id.refreshLayout), -600);
        // Loading more fetches the thirteenth row.
        assertTrue(waitFor(() -> count(R.id.list) == 13));
        list.scrollToPosition(0);
        assertTrue(waitFor(() -> hasText("Sold thing 13")));
        row("Sold thing 13").findViewById(R.id.btn_3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // Cancelling a sold order sets state 2 on the server, and the list reloads from the first
        // page, so the count falls back to 12.
        assertTrue(waitFor(() -> toast("Order cancelled") && stored(1000013).state == 2));
        assertTrue(waitFor(() -> count(R.id.list) == 12 && hasText("Closed")));
    }

    @Test
    public void myOrdersSwitchBetweenBoughtSoldAndPostedTabs() throws Exception {
        start("\"goods\": [" + goods(1, 1001, 1, 900, "Old radio", 2) + ", " + goods(2, 1001, 2, 2500, "Three novels", 1) + "], \"orders\": ["
                + order(1000001, 1002, 1001, 3, 0, 5, "Radio", 30, 0) + "]");
        launch.findViewById(R.id.bt_mine).performClick();
        assertTrue(waitFor(() -> hasText("My orders")));
        click("My orders");
        assertTrue(waitFor(() -> top() instanceof OrderListActivity && count(R.id.list) == 1 && hasText("Radio")));
        view(R.id.tvMySold).performClick();
        // The user sold nothing, so the Sold tab shows its empty text.
        assertTrue(waitFor(() -> hasText("No sold orders yet")));
        view(R.id.tvMyPost).performClick();
        assertTrue(waitFor(() -> count(R.id.list) == 2 && hasText("Three novels")));
        // Removes the second product on the server, so only a pull-down refresh can make it
        // disappear from the Posted tab.
        server.state.goods.remove(1);
        drag(view(R.id.refreshLayout), 600);
        assertTrue(waitFor(() -> count(R.id.list) == 1 && !hasText("Three novels")));
        view(R.id.tvMyBought).performClick();
        // Switching back to Bought shows the bought order again.
        assertTrue(waitFor(() -> count(R.id.list) == 1 && hasText("Radio")));
    }


    /**
     * Two carriers, in the order the carrier picker is expected to list them.
     */
    private static final String CARRIERS = "\"logistics\": [{\"logistics_id\": 1, \"logistics_name\": \"YTO Express\"}, {\"logistics_id\": 2, \"logistics_name\": \"SF Express\"}]";

    @Test
    public void sellerSendsTheGoodsWithACarrierAndBothSeeTheTracking() throws Exception {
        // User 1001 is the seller, and the paid order sits at trade_state 4, "To be sent".
        start(CARRIERS + ", \"orders\": [" + order(1000001, 1001, 1003, 4, 10, 1, "Desk lamp", 89, 8900) + "]");
        launch.findViewById(R.id.bt_mine).performClick();
        assertTrue(waitFor(() -> hasText("Sold")));
        click("Sold");
        assertTrue(waitFor(() -> top() instanceof MySoldActivity && hasText("To be sent")));
        row("Desk lamp").findViewById(R.id.btn_3).performClick();
        assertTrue(waitFor(() -> top() instanceof OrderDeliverGoodsActivity));
        ((EditText) view(R.id.et_odd_numbers)).setText("SF1034567890");
        view(R.id.tv_select_company).performClick();
        assertTrue(waitFor(() -> top() instanceof SelectLogisticsActivity && count(R.id.recyclerView) == 2));
        assertTrue(waitFor(() -> hasText("SF Express")));
        click("SF Express");
        assertTrue(waitFor(() -> top() instanceof OrderDeliverGoodsActivity && "SF Express".contentEquals(((TextView) view(R.id.tv_select_company)).getText())));
        view(R.id.tv_confirm).performClick();
        // Confirming opens a message dialog at once, with no wait needed; its own tv_confirm
        // submits the shipment.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(() -> top() instanceof MySoldActivity && hasText("Awaiting receipt")));
        TLRPC.OrderInfo sent = stored(1000001);
        // Sending moves the order to trade_state 5, "Awaiting receipt", and stores the tracking
        // number.
        assertEquals(5, sent.trade_state);
        assertEquals("SF1034567890", sent.rec_deliver_id);

        // On a sent order the same button opens the tracking screen, which lists one event naming
        // the carrier and the number.
        row("Desk lamp").findViewById(R.id.btn_3).performClick();
        assertTrue(waitFor(() -> top() instanceof LogisticsDetailsActivity && hasText("SF Express") && hasText("SF1034567890")));
        assertTrue(waitFor(() -> count(R.id.recyclerView) == 1));
        assertTrue(hasText("SF Express picked up the parcel from the seller, tracking number SF1034567890"));
    }

    @Test
    public void buyerAsksForARefundBeforeSendingAndTheSellerAgrees() throws Exception {
        // A paid order that has not been sent yet; the buyer starts with a balance of 0 and the
        // product with a stock of 0, so the refund's effects on both can be checked.
        start(String.format(WALLET, 0) + ", " + REASONS + ", \"goods\": [" + goods(1, 1002, 1, 3000, "Radio", 0) + "], \"orders\": ["
                + order(1000001, 1002, 1001, 4, 10, 1, "Radio", 30, 3000) + "]");
        launch.findViewById(R.id.bt_mine).performClick();
        assertTrue(waitFor(() -> hasText("Bought")));
        click("Bought");
        assertTrue(waitFor(() -> top() instanceof MyBoughtActivity && hasText("Refund")));
        row("Radio").findViewById(R.id.btn_2).performClick();
        assertTrue(waitFor(() -> top() instanceof ApplyForRefundActivity));
        // Before sending there is no goods-state row, and the next button stays disabled until a
        // reason is chosen.
        assertEquals(null, view(R.id.rl_state));
        assertFalse(view(R.id.tv_next).isEnabled());
        view(R.id.rl_reason).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof RefundReasonDialog && ShadowDialog.getLatestDialog().isShowing()));
        RecyclerView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Only one reason is offered here, and it is the one selected.
        assertTrue(waitFor(() -> reasons.getChildCount() == 1));
        reasons.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        assertEquals("Ordered by mistake", ((TextView) view(R.id.tv_reason)).getText().toString());
        ((EditText) view(R.id.et_content)).setText("Bought twice");
        view(R.id.tv_next).performClick();
        assertTrue(waitFor(() -> top() instanceof OrderRefundDetailActivity && hasText("Waiting for the seller to answer")));
        // Submitting sets state 13 and stores the typed description.
        assertEquals(13, stored(1000001).state);
        assertEquals("Bought twice", stored(1000001).refund_desc);
        launch.onBackPressed();
        assertTrue(waitFor(() -> top() instanceof MyBoughtActivity && hasText("Refunding")));

        // Binds the app's current session to user 1002 on the server, so the same activity now
        // acts as the seller.
        server.bind(launchSession(), 1002);
        launch.onBackPressed();
        click("Sold");
        assertTrue(waitFor(() -> top() instanceof MySoldActivity && hasText("Refunding")));
        row("Radio").findViewById(R.id.btn_3).performClick();
        assertTrue(waitFor(() -> top() instanceof OrderRefundDetailActivity && hasText("Reason: Ordered by mistake")));
        click("Agree");
        assertTrue(waitFor(() -> top() instanceof MySoldActivity && hasText("Refunded")));
        // Agreeing sets state 26, returns the 3000 paid to the buyer, and puts the unit back in
        // stock, 0 to 1.
        assertEquals(26, stored(1000001).state);
        assertEquals(3000, balance(1001));
        assertEquals(1, server.state.goods.get(0).left_num);
    }

    @Test
    public void receivedGoodsAreSentBackBeforeTheRefund() throws Exception {
        // A sent order at trade_state 5 with 3000 paid, so the refund form asks whether the goods
        // were received.
        start(String.format(WALLET, 0) + ", " + REASONS + ", " + CARRIERS + ", \"orders\": [" + order(1000001, 1002, 1001, 5, 20, 1, "Radio", 30, 3000) + "]");
        launch.findViewById(R.id.bt_mine).performClick();
        assertTrue(waitFor(() -> hasText("Bought")));
        click("Bought");
        assertTrue(waitFor(() -> top() instanceof MyBoughtActivity && hasText("Awaiting receipt")));
        clickRow("Radio");
        assertTrue(waitFor(() -> top() instanceof OrderDetailsActivity && hasText("Awaiting receipt")));
        click("Refund");
        assertTrue(waitFor(() -> top() instanceof ApplyForRefundActivity && view(R.id.rl_state) != null));
        view(R.id.rl_state).performClick();
        RecyclerView states = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> states.getChildCount() == 2));
        // Row 1 is "Goods received", which the form shows after tv_done.
        states.getChildAt(1).performClick();
        Dialog stateDialog = ShadowDialog.getLatestDialog();
        stateDialog.findViewById(R.id.tv_done).performClick();
        assertEquals("Goods received", ((TextView) view(R.id.tv_state)).getText().toString());
        view(R.id.rl_reason).performClick();
        // Waits for the reason dialog to replace the state dialog, because both carry the same
        // list id.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != stateDialog && ShadowDialog.getLatestDialog().isShowing()));
        RecyclerView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> reasons.getChildCount() == 1));
        reasons.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        view(R.id.tv_next).performClick();
        // A refund on received goods is stored with state 22.
        assertTrue(waitFor(() -> top() instanceof OrderRefundDetailActivity && stored(1000001).state == 22));

        // State 23 is set on the server directly, as if the seller had agreed and asked for the
        // goods back.
        stored(1000001).state = 23;
        launch.onBackPressed();
        assertTrue(waitFor(() -> top() instanceof MyBoughtActivity && hasText("Refunding")));
        row("Radio").findViewById(R.id.btn_3).performClick();
        assertTrue(waitFor(() -> top() instanceof OrderRefundDetailActivity && hasText("The seller agreed: send the goods back")));
        click("Send back");
        assertTrue(waitFor(() -> top() instanceof OrderDeliverGoodsActivity));
        ((EditText) view(R.id.et_odd_numbers)).setText("YT555");
        view(R.id.tv_select_company).performClick();
        assertTrue(waitFor(() -> top() instanceof SelectLogisticsActivity && hasText("YTO Express")));
        click("YTO Express");
        assertTrue(waitFor(() -> top() instanceof OrderDeliverGoodsActivity && "YTO Express".contentEquals(((TextView) view(R.id.tv_select_company)).getText())));
        view(R.id.tv_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Sending back returns to the bought list with state 24 and stores the return tracking
        // number.
        assertTrue(waitFor(() -> top() instanceof MyBoughtActivity && stored(1000001).state == 24));
        assertEquals("YT555", stored(1000001).out_deliver_id);
        row("Radio").findViewById(R.id.btn_3).performClick();
        // The refund details then offer return tracking, which opens the tracking screen for the
        // carrier and number.
        assertTrue(waitFor(() -> top() instanceof OrderRefundDetailActivity && hasText("The goods are on their way back")));
        click("Return tracking");
        assertTrue(waitFor(() -> top() instanceof LogisticsDetailsActivity && hasText("YTO Express") && hasText("YT555")));
    }

    private String launchSession() {
        // Reads the session the app saved in the connection0 preferences; returns null when none
        // is stored.
        return launch.getSharedPreferences("connection0", Context.MODE_PRIVATE).getString("session", null);
    }

    @Test
    public void shopTabPagesGoodsByCategoryWithRefreshLoadMoreAndPicker() throws Exception {
        StringBuilder goods = new StringBuilder();
        // Fourteen phones from 1002, the a-th priced at 100 × a cents, plus one book, which makes
        // 15 products, three more than one page of 12.
        for (int a = 1; a <= 14; a++) {
            goods.append(goods(a, 1002, 1, 100 * a, "Phone number " + a, 1)).append(", ");
        }
        goods.append(goods(15, 1003, 2, 2500, "Three novels", 2));
        start("\"goods\": [" + goods + "]");
        openShop();
        assertTrue(waitFor(() -> count(R.id.products) == 12));
        assertTrue(hasText("Three novels"));
        // The category name is shown along with the products.
        assertTrue(hasText("Phones"));

        drag(view(R.id.refreshLayout), -600);
        // The first load-more drag brings in the last three products, reaching 15.
        assertTrue(waitFor(() -> count(R.id.products) == 15));
        drag(view(R.id.refreshLayout), -600);
        // A further drag finds nothing left, shows a toast, and leaves the count at 15.
        assertTrue(waitFor(() -> toast("No more")));
        assertEquals(15, count(R.id.products));

        server.state.goods.remove(0);
        // With one product removed on the server, a refresh reloads only the first page, 12 of the
        // remaining 14.
        drag(view(R.id.refreshLayout), 600);
        assertTrue(waitFor(() -> count(R.id.products) == 12));

        view(R.id.type).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.types);
        // The picker lists three entries for the two seeded types; the third narrows the list to
        // the single book.
        assertTrue(waitFor(() -> types.getChildCount() == 3));
        types.getChildAt(2).performClick();
        assertTrue(waitFor(() -> count(R.id.products) == 1 && hasText("Three novels")));
        // The filtered list is still shown inside the pager.
        assertNotNull(view(R.id.pager));
    }
}
