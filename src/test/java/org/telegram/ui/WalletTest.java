/*
 * Exercises the wallet screens end to end against an in-process backend seeded with three users,
 * one group, two earlier payments and the chat messages that carry them. Each test starts the
 * server from a seed, then starts the app either on the Me tab or inside a chat, drives views by
 * their shown text or by id, and checks balances, bills and flowings in the server's state, all in
 * hundredths of a yuan. Replies arrive off the main thread, so checks poll with TestServer.waitFor
 * and the main looper is idled after clicks. tearDown stops the server and clears the server
 * system property after each test.
 */
package org.telegram.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.legocity.longchat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.server.BackendServer;
import org.telegram.server.WalletHandlers;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.TestServer;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.KeyBoardView;
import org.telegram.ui.Components.PasswordEditView;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet from the start against the backend stand-in: the wallet home on the Me tab,
 * recharge, withdrawal, transfers and red packets in chats, bills, the pay password, and the
 * receipt code.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Set by start or startInChat and stopped in tearDown; the tests read server.state directly.
     */
    private BackendServer server;
    /**
     * The launch activity that hosts every screen; top() reads the fragment stack it keeps.
     */
    private LaunchActivity launch;

    /** Users 1001 (ready wallet, Alipay bound), 1002 (ready wallet), 1003 (no wallet yet); group 2001 of all three. */
    static String seed(int signedIn, String more) {
        // Seconds since the epoch, so the seeded messages and flowings carry the current time.
        long now = System.currentTimeMillis() / 1000;
        // more is spliced in just before the closing brace, so a non-empty value has to begin with
        // a comma, as the bills test does. Balances are in hundredths, so 52000 shows as 520.00.
        // Flowing 1 is a 15.00 transfer from 1002 to 1001, and flowing 2 is a 3.00 red packet for
        // two in group 2001; each is carried by the message with the same flowing_id.
        return "{\"signed_in\": " + signedIn + ", \"users\": ["
                + "{\"id\": 1001, \"first_name\": \"Wei\", \"last_name\": \"Li\", \"phone\": \"8613800000001\", \"access_hash\": 11},"
                + "{\"id\": 1002, \"first_name\": \"Na\", \"last_name\": \"Wang\", \"phone\": \"8613800000002\", \"access_hash\": 12},"
                + "{\"id\": 1003, \"first_name\": \"Qiang\", \"last_name\": \"Zhang\", \"phone\": \"8613800000003\", \"access_hash\": 13}],"
                + "\"chats\": [{\"id\": 2001, \"title\": \"Club\", \"megagroup\": true, \"access_hash\": 21}],"
                + "\"chat_members\": {\"2001\": [1001, 1002, 1003]},"
                + "\"wallets\": {\"1001\": {\"balance\": 52000, \"real_name\": \"Li Wei\", \"id_no\": \"110101199003071233\", \"pay_password\": \"123456\", \"accounts\": {\"2\": \"liwei@example.com\"}},"
                + " \"1002\": {\"balance\": 8800, \"real_name\": \"Wang Na\", \"id_no\": \"110101199208154569\", \"pay_password\": \"654321\"}},"
                + "\"flowings\": [{\"id\": 1, \"flowing_type\": 2, \"sender\": 1002, \"peer_type\": 2, \"peer_id\": 1001, \"amount\": 1500, \"count\": 1, \"remark\": \"Lunch\", \"date\": " + now + "},"
                + " {\"id\": 2, \"flowing_type\": 1, \"redpack_type\": 3, \"sender\": 1002, \"peer_type\": 4, \"peer_id\": 2001, \"amount\": 300, \"count\": 2, \"remark\": \"Happy weekend\", \"date\": " + now + "}],"
                + "\"messages\": [{\"id\": 1, \"from_id\": 1002, \"to_id\": {\"@type\": \"TL_peerUser\", \"user_id\": 1001}, \"date\": " + now + ", \"message\": \"\","
                + " \"media\": {\"@type\": \"TL_messageMediaTransfer\", \"flowing_id\": 1, \"amount\": 1500, \"remark\": \"Lunch\"}},"
                + " {\"id\": 2, \"from_id\": 1002, \"to_id\": {\"@type\": \"TL_peerChat\", \"chat_id\": 2001}, \"date\": " + now + ", \"message\": \"\","
                + " \"media\": {\"@type\": \"TL_messageMediaRedPacket\", \"flowing_id\": 2, \"redpack_type\": 3, \"amount\": 300, \"count\": 2, \"remark\": \"Happy weekend\"}}]"
                + more + "}";
    }

    @After
    public void tearDown() {
        // Null when a test fails before start or startInChat has run.
        if (server != null) {
            server.stop();
        }
        // Removes the longchat.server property so that no later test in this JVM sees the value.
        System.clearProperty("longchat.server");
    }

    /** Screens left by earlier tests in this JVM stop hearing the app's events. */
    private static void freshNotificationCenter() throws Exception {
        // Both static fields are private, hence setAccessible; the names must match
        // NotificationCenter exactly, or getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field instances = NotificationCenter.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((android.util.SparseArray<?>) instances.get(null)).clear();
        java.lang.reflect.Field global = NotificationCenter.class.getDeclaredField("globalInstance");
        global.setAccessible(true);
        global.set(null, null);
    }

    /** Starts the server and the app signed in as the seed's user, on the Me tab. */
    private void start(String seed) throws Exception {
        // Runs before the activity is built, so the new screens register only with the emptied
        // centers.
        freshNotificationCenter();
        server = TestServer.start(seed);
        // Marks the guide as done and stores the agreement value, so launch lands on the main
        // screen without asking.
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", ApplicationLoader.isAgree).commit();
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Waits for the signed-in user to load from the server before the Me tab is clicked.
        assertTrue(TestServer.waitFor(() -> UserConfig.getInstance(0).getCurrentUser() != null));
        launch.findViewById(R.id.bt_mine).performClick();
    }

    /** Starts the app in the chat with the user or group, as a notification tap does. */
    private void startInChat(String extra, int id) throws Exception {
        freshNotificationCenter();
        // Chat tests always sign in as user 1001 with no extra seed data.
        server = TestServer.start(seed(1001, ""));
        launch = ChatTest.openChat(extra, id);
    }

    private View root() {
        return launch.getWindow().getDecorView();
    }

    private static View dialogRoot() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The shown view under root whose text is text (laid out first, as no frames run here). */
    private static TextView shown(View root, String text) {
        // Each call measures and lays out the whole tree again at a fixed 1080 by 1920, so views
        // added since the last call get positions too.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view containing the text, ignoring case, so the loop keeps
        // only a shown TextView whose full text is equal; for example, searching 12.50 skips a
        // view that shows ￥12.50.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
        }
        // Null when nothing matches; click turns this into an AssertionError that carries a dump
        // of the views.
        return null;
    }

    /**
     * Writes a flat depth-first listing of each view: its simple class name, + if shown or - if
     * not, the quoted text for a TextView, then a space, for example FrameLayout+
     * TextView+"Wallet".
     */
    private static void dump(View view, StringBuilder out) {
        out.append(view.getClass().getSimpleName()).append(view.isShown() ? "+" : "-");
        if (view instanceof TextView) {
            out.append('"').append(((TextView) view).getText()).append('"');
        }
        out.append(' ');
        if (view instanceof android.view.ViewGroup) {
            for (int a = 0; a < ((android.view.ViewGroup) view).getChildCount(); a++) {
                dump(((android.view.ViewGroup) view).getChildAt(a), out);
            }
        }
    }

    private TextView shown(String text) {
        return shown(root(), text);
    }

    /** Whether a dialog shows text. */
    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so text in an older dialog underneath is not seen.
        return dialog != null && dialog.isShowing() && shown(dialog.getWindow().getDecorView(), text) != null;
    }

    private static void click(View root, String text) {
        View view = shown(root, text);
        if (view == null) {
            StringBuilder texts = new StringBuilder();
            dump(root, texts);
            throw new AssertionError("no view shows " + text + ": " + texts);
        }
        // Text often sits in a non-clickable label inside a clickable row, so the click goes to
        // the nearest clickable ancestor; if none is found, the topmost view reached is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles the main looper so that handlers posted by the click run before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String text) {
        click(root(), text);
    }

    private void clickId(int id) {
        // Unlike click, there is no ancestor search, so the id must name the clickable view
        // itself.
        root().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) root().findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) root().findViewById(id)).setText(text);
    }

    /** Types the pay password into the password field of the dialog on top. */
    private static void typePassword(String password) {
        // The field is found by type in the topmost dialog; no confirm button is pressed after the
        // text is set.
        PasswordEditView field = ChatTest.findOf(dialogRoot(), PasswordEditView.class);
        assertNotNull(field);
        field.setText(password);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openChatMenu(String item) {
        // The first ActionBarMenuItem in the chat is taken as the menu button; its items are then
        // looked up in the latest dialog.
        ChatTest.findOf(root(), ActionBarMenuItem.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(dialogRoot(), item);
    }

    private int balance(int userId) {
        // Reads under the state's monitor so the read does not interleave with a change made while
        // holding it; for a user with no wallet, such as 1003 in the seed, get returns null and
        // the read throws NullPointerException.
        synchronized (server.state) {
            return server.state.wallets.get(userId).balance;
        }
    }

    /** A request as another user's app would send it. */
    private TLObject send(int userId, TLObject request) throws Exception {
        // Binds a connection named user plus the id, for example user1002, to that user, sends the
        // request on it, and returns the server's reply object.
        server.bind("user" + userId, userId);
        return TestServer.send(server, "user" + userId, request);
    }

    /** As if the Alipay app were installed: the payment manager finds it. */
    private void installAlipay() {
        // Registers a match for the view intent of the alipays scheme, so a package manager query
        // for that intent finds this activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.eg.android.AlipayGphone";
        info.activityInfo.name = "com.alipay.mobile.quinox.SchemeLauncherActivity";
        shadowOf(launch.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), info);
    }

    private void openWallet() throws Exception {
        click("Wallet");
        // The balance label stays empty until the wallet reply arrives.
        assertTrue(TestServer.waitFor(() -> text(R.id.balance).length() > 0));
    }

    // ---------------------------------------------------------------- 1. wallet home

    @Test
    public void meTabOpensTheWalletWithItsBalance() throws Exception {
        start(seed(1001, ""));
        openWallet();
        // The seed's 52000 hundredths shows as 520.00.
        assertEquals("520.00", text(R.id.balance));
        assertTrue(!root().findViewById(R.id.state_tip).isShown());
        for (String row : new String[]{"Recharge", "Withdraw", "Bills", "Receipt code", "Pay password"}) {
            assertNotNull(row, shown(row));
        }
        click("Pay password");
        assertNotNull(shown("Change pay password"));
    }

    // ---------------------------------------------------------------- 2. recharge

    private void rechargeWithKeypad(String... keys) {
        // Focusing the amount field opens the custom keypad in a popup window, which is taken as
        // the latest popup.
        EditText amount = root().findViewById(R.id.amount);
        amount.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        KeyBoardView keyboard = (KeyBoardView) popup.getContentView();
        for (String key : keys) {
            click(keyboard, key);
        }
        // The keys 1, 2, ., 5 give 12.5. In the seven-key call the leading 0 is dropped, the sixth
        // key 0 makes 12.50, and the seventh key 9 is refused, so the field still reads 12.50.
        assertEquals(keys.length > 4 ? "12.50" : "12.5", amount.getText().toString());
        click(keyboard, "OK");
    }

    @Test
    public void rechargeByAlipayIsCreditedWhenTheProviderConfirms() throws Exception {
        start(seed(1001, ""));
        installAlipay();
        openWallet();
        click("Recharge");
        // Queues this result code for the next PayTask call.
        PayTask.answerNext("9000");
        rechargeWithKeypad("0", "1", "2", ".", "5", "0", "9");
        assertTrue(TestServer.waitFor(() -> dialogShows("Confirming the payment result…")));
        WalletHandlers.Recharge order = server.state.recharges.get(0);
        // 12.50 yuan becomes 1250 hundredths; account type 2 is the same key under which the seed
        // binds user 1001's account.
        assertEquals(1250, order.amount);
        assertEquals(2, order.account_type);
        // Nothing is credited before the server is told the payment went through.
        assertEquals(52000, balance(1001));
        // Marks this order's transaction as paid on the server, as the provider's notify would.
        assertTrue(WalletHandlers.paymentNotify(server.state, order.tx_no, true));
        // Advances three seconds of main-looper time so that delayed work posted by the waiting
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(TestServer.waitFor(() -> shown("Payment successful") != null));
        assertNotNull(shown("12.50"));
        // 52000 + 1250 = 53250.
        assertEquals(53250, balance(1001));
        assertEquals(1, server.state.bills.get(1001).get(0).state);
    }

    @Test
    public void aRechargeLeftUnpaidChangesNothing() throws Exception {
        start(seed(1001, ""));
        installAlipay();
        openWallet();
        click("Recharge");
        // No PayTask result is queued for this order, and the test expects the cancelled outcome.
        rechargeWithKeypad("1", "2", ".", "5");
        assertTrue(TestServer.waitFor(() -> shown("Payment failed") != null));
        assertNotNull(shown("The payment was cancelled, nothing was charged"));
        // State 0 means the order stays unpaid.
        assertEquals(0, server.state.recharges.get(0).state);
        assertEquals(52000, balance(1001));
        // WeChat (not installed here) takes at most 3000 yuan.
        launch.onBackPressed();
        click("WeChat");
        EditText amount = root().findViewById(R.id.amount);
        amount.requestFocus();
        KeyBoardView keyboard = (KeyBoardView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Four backspaces clear the earlier amount; 5000 is over the 3000 limit, so OK shows a
        // toast instead of creating an order.
        for (String key : new String[]{"⌫", "⌫", "⌫", "⌫", "5", "0", "0", "0", "OK"}) {
            click(keyboard, key);
        }
        assertEquals("WeChat recharges are limited to 3000 yuan", ShadowToast.getTextOfLatestToast());
        // Still only one order, because the over-limit amount never reaches the server.
        assertEquals(1, server.state.recharges.size());
    }

    // ---------------------------------------------------------------- 3. withdrawal

    private void withdraw(String amount, String password) {
        // The amount is set directly, without the keypad, and then withdraw is pressed.
        type(R.id.amount, amount);
        clickId(R.id.btn_withdrawal);
    }

    @Test
    public void withdrawalToTheBoundAlipayAccount() throws Exception {
        start(seed(1001, ""));
        openWallet();
        click("Withdraw");
        // The withdrawal screen shows the balance in whole yuan after the ￥ sign.
        assertEquals("￥520", text(R.id.balance));
        withdraw("100", "123456");
        // The confirm dialog shows the amount of 100, a fee of 1 and the 1% rate; 1% of 100 is 1.
        assertTrue(TestServer.waitFor(() -> dialogShows("100")));
        assertTrue(dialogShows("￥1"));
        assertTrue(dialogShows("1%"));
        typePassword("123456");
        assertTrue(TestServer.waitFor(() -> shown("Withdrawal applied") != null));
        assertEquals("￥100", text(R.id.text_amount));
        assertEquals("￥1", text(R.id.service_charge));
        assertEquals("Alipay", text(R.id.text_way));
        // 52000 - 10000 = 42000, so the fee is not taken from the balance on top of the amount.
        assertEquals(42000, balance(1001));
        TLRPC.Bill bill = server.state.bills.get(1001).get(0);
        assertEquals(2, bill.tx_type);
        assertEquals(10000, bill.amount);
    }

    @Test
    public void withdrawalFirstBindsTheAlipayAccount() throws Exception {
        start(seed(1002, ""));
        installAlipay();
        openWallet();
        click("Withdraw");
        // Queues the account that the next AuthTask returns, because user 1002 has no bound
        // account in the seed.
        AuthTask.answerNext("wangna@example.com");
        withdraw("50", "654321");
        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ChatTest.findOf(dialogRoot(), PasswordEditView.class) != null));
        typePassword("654321");
        assertTrue(TestServer.waitFor(() -> shown("Withdrawal applied") != null));
        // Binding stores the returned account under type 2 before the withdrawal is made.
        assertEquals("wangna@example.com", server.state.wallets.get(1002).accounts.get(2));
        // 8800 - 5000 = 3800.
        assertEquals(8800 - 5000, balance(1002));
    }

    // ---------------------------------------------------------------- 4. transfers

    @Test
    public void transferFromTheChatAndCollectTheOneReceived() throws Exception {
        startInChat("userId", 1002);
        // Waits until the seeded 15.00 transfer shows, which means the chat has loaded.
        assertTrue(TestServer.waitFor(() -> ChatTest.find(launch, "15.00") != null));
        openChatMenu("Transfer");
        assertTrue(TestServer.waitFor(() -> "Na".equals(text(R.id.tv_name))));
        type(R.id.et_amount, "20");
        clickId(R.id.tv_transfer);
        typePassword("123456");
        // The seed holds two flowings, so the transfer just sent is the third, at index 2.
        assertTrue(TestServer.waitFor(() -> server.state.flowings.size() == 3));
        WalletHandlers.Flowing sent = server.state.flowings.get(2);
        assertEquals(2, sent.flowing_type);
        assertEquals(2000, sent.amount);
        assertEquals(1002, sent.peer_id);
        // 52000 - 2000 = 50000.
        assertEquals(50000, balance(1001));
        TLRPC.TL_message message = server.state.messages.get(server.state.messages.size() - 1);
        // The newest message carries the new flowing's id, which ties the chat bubble to the
        // transfer.
        assertEquals(sent.id, ((TLRPC.TL_messageMediaTransfer) message.media).flowing_id);
        assertTrue(TestServer.waitFor(() -> ChatTest.find(launch, "20.00") != null));

        // Opens the seeded transfer from 1002 so that 1001 can collect it.
        ChatTest.find(launch, "15.00").performClick();
        assertTrue(TestServer.waitFor(() -> shown("Collect") != null));
        click("Collect");
        assertTrue(TestServer.waitFor(() -> shown("Received") != null));
        // 50000 after the transfer plus the 1500 collected gives 51500.
        assertEquals(51500, balance(1001));
        // State 1 on flowing 0 marks the seeded transfer as received.
        assertEquals(1, server.state.flowings.get(0).state);
    }

    // ---------------------------------------------------------------- 5. red packets

    @Test
    public void redPacketsInAGroupAreGrabbedAndSplit() throws Exception {
        startInChat("chatId", 2001);
        assertTrue(TestServer.waitFor(() -> ChatTest.find(launch, "Happy weekend") != null));
        ChatTest.find(launch, "Happy weekend").performClick();
        assertTrue(TestServer.waitFor(() -> dialogShows("Happy weekend")));
        dialogRoot().findViewById(R.id.iv_open).performClick();
        // The seeded packet is for 2 people and holds 300; user 1001 becomes its first receiver.
        assertTrue(TestServer.waitFor(() -> server.state.flowings.get(1).receivers.size() == 1 && shown("Wei") != null));
        int got = server.state.flowings.get(1).receivers.get(0).amount;
        // The balance is checked against the share the server recorded, not against a fixed
        // number.
        assertEquals(52000 + got, balance(1001));
        launch.onBackPressed();

        openChatMenu("Send red packet");
        type(R.id.et_num, "3");
        type(R.id.et_amount, "1");
        // The entered 1 shows as a total of 1.00, which is stored as 100 hundredths below.
        assertEquals("1.00", text(R.id.tv_amount));
        clickId(R.id.tv_send_red_packet);
        typePassword("123456");
        assertTrue(TestServer.waitFor(() -> server.state.flowings.size() == 3));
        WalletHandlers.Flowing packet = server.state.flowings.get(2);
        assertEquals(3, packet.redpack_type);
        assertEquals(4, packet.peer_type);
        assertEquals(100, packet.amount);
        assertEquals(3, packet.count);
        // No remark was typed, so this default text is stored.
        assertEquals("Best wishes", packet.remark);
        TLRPC.TL_walletOpenFlowingPackReq open = new TLRPC.TL_walletOpenFlowingPackReq();
        open.flowing_id = packet.id;
        open.flowing_type = 1;
        // Users 1002 and 1003 open the packet on their own connections, which leaves the last of
        // the three shares for 1001.
        assertTrue(send(1002, open) instanceof TLRPC.TL_boolTrue);
        assertTrue(send(1003, open) instanceof TLRPC.TL_boolTrue);
        assertTrue(TestServer.waitFor(() -> ChatTest.find(launch, "Best wishes") != null));
        ChatTest.find(launch, "Best wishes").performClick();
        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogRoot().findViewById(R.id.iv_open) != null
                && dialogRoot().findViewById(R.id.iv_open).isShown()));
        dialogRoot().findViewById(R.id.iv_open).performClick();
        assertTrue(TestServer.waitFor(() -> shown("Best luck") != null));
        // Every one of the three shares is at least 1 and together they sum to the total of 100;
        // state 1 is set once all three have opened it.
        int sum = 0;
        for (WalletHandlers.Receiver receiver : packet.receivers) {
            assertTrue(receiver.amount >= 1);
            sum += receiver.amount;
        }
        assertEquals(100, sum);
        assertEquals(1, packet.state);
    }

    // ---------------------------------------------------------------- 6. bills

    @Test
    public void billsFilterByTypeAndLoadMorePages() throws Exception {
        StringBuilder bills = new StringBuilder();
        for (int a = 1; a <= 24; a++) {
            // Builds 24 bills T1..T24 with amounts of a*100; a%3 of 0 gives type 1, of 1 gives
            // type 3, and of 2 gives type 7, so T3 is type 1, T4 is type 3 and T5 is type 7.
            bills.append(a > 1 ? "," : "").append("{\"tx_no\": \"T").append(a).append("\", \"tx_type\": ").append(a % 3 == 0 ? 1 : a % 3 == 1 ? 3 : 7)
                    .append(", \"amount\": ").append(a * 100).append(", \"state\": 1, \"peer_type\": 2, \"peer_id\": 1002, \"created_at\": \"2024-03-01 12:00:00\"}");
        }
        start(seed(1001, ", \"bills\": {\"1001\": [" + bills + "]}"));
        openWallet();
        click("Bills");
        RecyclerView list = root().findViewById(R.id.bill);
        // The first page holds 20 of the 24 bills.
        assertTrue(TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20));
        // Page 0 holds bills T1..T20: income are recharges and red packets received.
        long income = 0;
        long expense = 0;
        // Types 1 and 7 count as income and type 3 as expense. Over T1..T20 the expense bills are
        // T1, T4, …, T19, giving 7000, and income is 21000 - 7000 = 14000, shown as 70 and 140
        // yuan.
        for (int a = 1; a <= 20; a++) {
            if (a % 3 == 1) {
                expense += a * 100;
            } else {
                income += a * 100;
            }
        }
        assertEquals("Income ￥" + income / 100, text(R.id.incoming));
        assertEquals("Expense ￥" + expense / 100, text(R.id.expend));

        SmartRefreshLayout refresh = root().findViewById(R.id.refresh);
        // Scrolls to the last loaded row and lays the tree out through shown, so the refresh
        // layout sees the list at its end.
        list.scrollToPosition(19);
        shown("Bills");
        long time = SystemClock.uptimeMillis();
        // A 500 px drag upward from near the bottom over 100 ms triggers load-more, which fetches
        // the remaining 4 bills.
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 500, 1000, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 500, 1000, 0));
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 24));

        clickId(R.id.bill_type);
        click(dialogRoot(), "Transfers");
        // Only the type-7 bills remain, and there are 8 of them (a%3 == 2: 2, 5, …, 23).
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 8));
        assertEquals("Transfers", text(R.id.text_type));
    }

    // ---------------------------------------------------------------- 7. identity and pay password

    @Test
    public void newWalletIsAuthenticatedGetsAPasswordAndResetsItBySms() throws Exception {
        start(seed(1003, ""));
        openWallet();
        // User 1003 has no wallet in the seed, so the balance reads 0.00 and the tip asks for
        // authentication.
        assertEquals("0.00", text(R.id.balance));
        assertEquals("Real-name authentication is needed before the wallet can be used.", text(R.id.state_tip));
        click("Recharge");
        click(dialogRoot(), "Authenticate");
        type(R.id.edit_real_name, "Zhang Qiang");
        // The server is expected to reject this number and to accept the one typed next.
        type(R.id.edit_id_number, "110101199003071234");
        click("Next");
        assertTrue(TestServer.waitFor(() -> "Real-name authentication failed".equals(ShadowToast.getTextOfLatestToast())));
        type(R.id.edit_id_number, "310104198811207890");
        click("Next");
        assertTrue(TestServer.waitFor(() -> shown("Set a six-digit pay password") != null));
        PasswordEditView field = root().findViewById(R.id.pwd);
        // The first six digits move the field on to confirmation; a mismatch shows a toast and
        // leaves the field enabled for another try.
        field.setText("135790");
        assertNotNull(shown("Enter the pay password again to confirm"));
        field.setText("135799");
        assertTrue(TestServer.waitFor(() -> "The passwords do not match".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(field.isEnabled());
        // After a mismatch, both the password and its confirmation have to be entered again.
        field.setText("135790");
        field.setText("135790");
        assertTrue(TestServer.waitFor(() -> "135790".equals(server.state.wallets.get(1003).pay_password)));

        // The success popup stays 1.5 s, then the screen closes.
        for (int a = 0; a < 50 && shown("Pay password") == null; a++) {
            // Each of at most 50 rounds advances the looper by 100 ms and sleeps 20 ms of real
            // time, so the 1.5 s delay passes and background replies can land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull(shown("Pay password"));
        click("Pay password");
        click("Forgot password");
        assertNotNull(shown("The code is sent to 861****000003"));
        click("Get code");
        assertTrue(TestServer.waitFor(() -> server.state.wallets.get(1003).sms_code != null));
        // Types a code that must differ from the stored one, choosing 111111 only when the stored
        // code is 000000.
        type(R.id.code, "000000".equals(server.state.wallets.get(1003).sms_code) ? "111111" : "000000");
        click("Next");
        assertTrue(TestServer.waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast())));
        type(R.id.code, server.state.wallets.get(1003).sms_code);
        click("Next");
        assertTrue(TestServer.waitFor(() -> shown("Set a six-digit pay password") != null));
        field = root().findViewById(R.id.pwd);
        field.setText("246802");
        field.setText("246802");
        assertTrue(TestServer.waitFor(() -> "246802".equals(server.state.wallets.get(1003).pay_password)));
    }

    @Test
    public void changingThePhoneAsksForThePayPasswordAndAllowsARetry() throws Exception {
        start(seed(1001, ""));
        click("Phone number");
        clickId(R.id.tv_change);
        ArrayList<View> buttons = new ArrayList<>();
        root().findViewsWithText(buttons, "Change number", View.FIND_VIEWS_WITH_TEXT);
        // Several views may contain this text; only those with click listeners are clicked.
        for (View button : buttons) {
            if (button.hasOnClickListeners()) {
                button.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        PasswordEditView field = root().findViewById(R.id.pwd);
        field.setText("111111");
        // A wrong password brings up a dialog that offers Retry.
        assertTrue(TestServer.waitFor(() -> dialogShows("Retry")));
        click(dialogRoot(), "Retry");
        assertTrue(field.isEnabled());
        field.setText("123456");
        assertTrue(TestServer.waitFor(() -> root().findViewById(R.id.pwd) == null));
        // Entering the right password resets the server's count of wrong tries to 0.
        assertEquals(0, server.state.wallets.get(1001).wrong_tries);
    }

    // ---------------------------------------------------------------- 8. receipt code

    @SuppressWarnings("unchecked")
    private BaseFragment top() throws Exception {
        // Reads LaunchActivity's private fragment stack by reflection; the last entry is the
        // fragment on top, and an empty stack throws.
        java.lang.reflect.Field field = LaunchActivity.class.getDeclaredField("fragmentsStack");
        field.setAccessible(true);
        java.util.List<BaseFragment> stack = (java.util.List<BaseFragment>) field.get(launch);
        return stack.get(stack.size() - 1);
    }

    @Test
    public void receiptCodeTakesAnAmountAndIsPaidByScanning() throws Exception {
        start(seed(1001, ""));
        openWallet();
        click("Receipt code");
        assertTrue(TestServer.waitFor(() -> ((ImageView) root().findViewById(R.id.ivQrcodePhoto)).getDrawable() != null));
        // Opening the screen creates a code with amount 0 at index 0.
        assertEquals(0, server.state.receipt_codes.get(0).amount);
        click("Set amount");
        type(R.id.etAmount, "12.34");
        click("Add note");
        ((EditText) dialogRoot().findViewById(R.id.et_content)).setText("Tea");
        click(dialogRoot(), "Done");
        click("OK");
        assertTrue(TestServer.waitFor(() -> shown("¥ 12.34") != null));
        assertNotNull(shown("Tea"));
        // Setting an amount creates a second code at index 1 instead of changing the first one.
        WalletHandlers.ReceiptCode mine = server.state.receipt_codes.get(1);
        assertEquals(1234, mine.amount);
        assertEquals("Tea", mine.remarks);
        click("Clear amount");
        assertTrue(TestServer.waitFor(() -> shown("Set amount") != null));
        // 0.53 yuan is 53 fen, though 0.53f * 100 lies just below 53
        click("Set amount");
        type(R.id.etAmount, "0.53");
        click("OK");
        assertTrue(TestServer.waitFor(() -> shown("Clear amount") != null));
        assertEquals(53, server.state.receipt_codes.get(server.state.receipt_codes.size() - 1).amount);

        // Na shows her receipt code; Wei scans it and the scanner's text goes to the contacts tab.
        TLRPC.TL_PaymentQRCodeReq req = new TLRPC.TL_PaymentQRCodeReq();
        req.amount = 1234;
        req.remarks = "Tea";
        // Asks the server for user 1002's code for 12.34 with the same note, as that user's app
        // would.
        String url = ((TLRPC.TL_QRCodeInfoResp) send(1002, req)).qrcode_url;
        launch.findViewById(R.id.bt_contacts).performClick();
        ((NewContactsActivity) top()).openScanned(url);
        assertTrue(TestServer.waitFor(() -> "Na".equals(text(R.id.tv_name))));
        EditText amount = root().findViewById(R.id.et_amount);
        assertEquals("12.34", amount.getText().toString());
        assertTrue(!amount.isEnabled());
        clickId(R.id.tv_transfer);
        typePassword("123456");
        assertTrue(TestServer.waitFor(() -> "Paid".equals(ShadowToast.getTextOfLatestToast())));
        // Paying moves 1234 from user 1001 to user 1002, and the payee's newest bill has type 18.
        assertEquals(52000 - 1234, balance(1001));
        assertEquals(8800 + 1234, balance(1002));
        assertEquals(18, server.state.bills.get(1002).get(0).tx_type);
    }
}
