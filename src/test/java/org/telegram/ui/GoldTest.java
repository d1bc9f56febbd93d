/*
 * Tests the gold-coin features through the real UI. Each test starts a TestServer seeded with a
 * signed-in user, a check-in reward table and its own gold data, then launches LaunchActivity
 * under Robolectric and opens the tab behind bt_mine. Steps click views or text. Because answers
 * arrive asynchronously, assertions poll with TestServer.waitFor until the UI or server.state
 * shows the result. The screens covered are check-in, the earn-gold task list and task details,
 * coin bills, the rules page and the ad dialog.
 */
package org.telegram.ui;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.legocity.longchat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.server.BackendServer;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.TestServer;
import org.telegram.ui.Adapters.CoinBillAdapter;
import org.telegram.ui.Components.dialog.AdvertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gold coins from the program's start: check-in, earning tasks, task details, coin bills, rules, the ad. */
@RunWith(RobolectricTestRunner.class)
public class GoldTest {

    /**
     * The check-in reward table holds 10, 15 and 20 coins; the check-in test shows that a third
     * day in a row earns the third entry, 20.
     */
    private static final String USER = "\"signed_in\": 1001, \"users\": [{\"id\": 1001, \"first_name\": \"Wei\", \"access_hash\": 1}],"
            + " \"clock_in_coins\": [10, 15, 20]";

    private BackendServer server;
    private LaunchActivity launch;
    private View root;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("longchat.server");
    }

    private void start(String gold) throws Exception {
        // Places the shared user fields and each test's own fields inside one JSON object.
        server = TestServer.start("{" + USER + ", " + gold + "}");
        // Both settings are written before the activity is built, so the launch already sees them.
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", 1).commit();
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        root = launch.getWindow().getDecorView();
        root.findViewById(R.id.bt_mine).performClick();
    }

    private void click(String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view showing the text; if none does, get(0) throws and the test fails.
        views.get(0).performClick();
    }

    private static ArrayList<AdvertDialog> advertDialogs() {
        ArrayList<AdvertDialog> dialogs = new ArrayList<>();
        // Keeps only AdvertDialog instances among the dialogs Robolectric recorded as shown, so
        // the count stays the same when no new one opens.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AdvertDialog) {
                dialogs.add((AdvertDialog) dialog);
            }
        }
        return dialogs;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling the main looper lets the list lay out and bind the row;
        // without this the view holder can be null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String task(int id, String title, String desc) {
        // Every task has two check-in conditions, 1 check-in for 10 coins and 2 for 30, so its
        // total reward is 40.
        return "{\"id\": " + id + ", \"title\": \"" + title + "\", \"desc\": \"" + desc + "\", \"conditions\": ["
                + "{\"condition\": \"Check in once\", \"kind\": \"clock_in\", \"dest_value\": 1, \"rewards\": 10},"
                + " {\"condition\": \"Check in twice\", \"kind\": \"clock_in\", \"dest_value\": 2, \"rewards\": 30}]}";
    }

    private static String yesterday() {
        // ISO date of the day before today, so a seeded streak continues with today's check-in.
        return LocalDate.now().minusDays(1).toString();
    }

    @Test
    public void checkInFromMeTabAddsTheDaysCoinsAndCountsTheStreak() throws Exception {
        // The account starts with 5 coins and a two-day streak ending yesterday.
        start("\"coins\": {\"1001\": 5}, \"clock_ins\": {\"1001\": {\"last_day\": \"" + yesterday() + "\", \"count\": 2}}");
        View signIn = root.findViewById(R.id.ll_sign_in);
        TextView label = root.findViewById(R.id.tv_sign_in);
        assertTrue(TestServer.waitFor(signIn::isShown));
        assertEquals("Check in", label.getText().toString());
        // Checking in today makes it the third day, with reward 20 from the table. Coins go from 5
        // to 5 + 20 = 25, and one bill of type 14 for 20 is recorded.
        signIn.performClick();
        assertTrue(TestServer.waitFor(() -> "Checked in".contentEquals(label.getText())));
        // The control is disabled once the day is checked in.
        assertFalse(signIn.isEnabled());
        assertEquals(25, (int) server.state.coins.get(1001));
        assertEquals(14, server.state.coin_bills.get(1001).get(0).tx_type);
        assertEquals(20, server.state.coin_bills.get(1001).get(0).amount);
        assertTrue(TestServer.waitFor(() -> "Checked in: 3 days in a row".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void earnGoldShowsCoinsStreakAndPagedTasksAndTakesATask() throws Exception {
        StringBuilder tasks = new StringBuilder();
        // Twelve tasks, which is more than the first page of 10 asserted below.
        for (int id = 1; id <= 12; id++) {
            tasks.append(id > 1 ? "," : "").append(task(id, "Task " + id, ""));
        }
        start("\"coins\": {\"1001\": 42}, \"clock_ins\": {\"1001\": {\"last_day\": \"" + yesterday() + "\", \"count\": 2}},"
                + " \"tasks\": [" + tasks + "]");
        // Set before opening the screen so the test can see the screen clear it.
        ApplicationLoader.isShowTaskPoint = true;
        click("Earn gold coins");
        TextView coins = root.findViewById(R.id.tv_coin_num);
        TextView tips = root.findViewById(R.id.tv_tips);
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Waits for the coin count, the streak tip and the first page of 10 tasks together.
        assertTrue(TestServer.waitFor(() -> "42".contentEquals(coins.getText()) && tips.length() > 0 && list.getAdapter().getItemCount() == 10));
        // The tip states the two-day streak and tomorrow's reward of 20, the third entry of the
        // table.
        assertEquals("连续签到2天 明天继续签到赚20金币", tips.getText().toString());
        assertFalse(ApplicationLoader.isShowTaskPoint);
        // The row's reward sums the task's two conditions, 10 + 30.
        assertEquals("任务奖励：40金币", text(row(list, 0), R.id.tv_reward));

        // Brings the last row of the first page into view. A nested scroll past the end then makes
        // the refresh layout load the next page, giving all 12 tasks.
        row(list, 9);
        SmartRefreshLayout refresh = root.findViewById(R.id.refreshLayout);
        refresh.onNestedScroll(list, 0, 0, 0, 40);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 12));
        assertEquals("Task 12", text(row(list, 11), R.id.tv_name));

        // Taking task 1 records it on the server for user 1001; the row's button then changes its
        // label and is disabled.
        TextView take = row(list, 0).findViewById(R.id.tv_btn);
        assertEquals("领取任务", take.getText().toString());
        take.performClick();
        assertTrue(TestServer.waitFor(() -> server.state.user_tasks.containsKey(1001)));
        assertTrue(TestServer.waitFor(() -> "已领取".equals(text(row(list, 0), R.id.tv_btn))));
        assertFalse(row(list, 0).findViewById(R.id.tv_btn).isEnabled());
        assertTrue(server.state.user_tasks.get(1001).containsKey(1));
    }

    @Test
    public void taskDetailShowsConditionsAndProgressAndItsRulesOnFirstVisitOnly() throws Exception {
        // User 1001 already holds task 7 with the seeded pair [1, 1]; the detail screen below
        // shows one of two conditions done and 10 of 40 coins earned.
        start("\"tasks\": [" + task(7, "Check in twice", "<p>Rules of task 7</p>") + "], \"user_tasks\": {\"1001\": {\"7\": [1, 1]}}");
        click("Earn gold coins");
        RecyclerView tasks = root.findViewById(R.id.recyclerView);
        assertTrue(TestServer.waitFor(() -> tasks.getAdapter().getItemCount() == 1));
        // Opening the task the first time shows its rules in an AdvertDialog that loads the task's
        // desc HTML with the ad image hidden, and stores task_7 = true in the account's main
        // settings.
        row(tasks, 0).performClick();
        assertEquals(1, advertDialogs().size());
        AdvertDialog rules = advertDialogs().get(0);
        assertTrue(rules.isShowing());
        ShadowWebView web = shadowOf((WebView) rules.findViewById(R.id.webview));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<p>Rules of task 7</p>"));
        assertEquals(View.GONE, rules.findViewById(R.id.iv_ad).getVisibility());
        assertTrue(MessagesController.getMainSettings(0).getBoolean("task_7", false));
        rules.findViewById(R.id.iv_close).performClick();
        assertFalse(rules.isShowing());

        TextView done = root.findViewById(R.id.tv_num);
        TextView reward = root.findViewById(R.id.tv_reward);
        RecyclerView conditions = root.findViewById(R.id.recyclerView);
        // The first condition is done and its reward claimed. The second stands at 1 of 2
        // check-ins, shown as 50%.
        assertTrue(TestServer.waitFor(() -> "已完成：1/2".contentEquals(done.getText())));
        assertEquals("已获得奖励：10/40", reward.getText().toString());
        assertEquals("奖励已领取", text(row(conditions, 0), R.id.tv_btn));
        assertEquals("50%", text(row(conditions, 1), R.id.tv_btn));
        assertEquals("Check in twice", text(row(conditions, 1), R.id.tv_name));

        // Going back and opening the same task again shows the detail screen, but the dialog count
        // stays 1 because the stored task_7 flag keeps the rules from showing a second time.
        launch.onBackPressed();
        row((RecyclerView) root.findViewById(R.id.recyclerView), 0).performClick();
        assertTrue(TestServer.waitFor(() -> root.findViewById(R.id.tv_num) != null));
        assertEquals(1, advertDialogs().size());
    }

    @Test
    public void coinBillsListIncomeAndExpenseTabsAndShowTheListOnceBillsCome() throws Exception {
        // The only seeded bill is type 9 for 50, an expense, so the income tab first shows its
        // empty tip and hides the list.
        start("\"coin_bills\": {\"1001\": [{\"tx_no\": \"N2\", \"tx_type\": 9, \"amount\": 50, \"created_at\": \"2024-03-02 08:00:00\"}]}");
        click("Earn gold coins");
        root.findViewById(R.id.tv_gold_record).performClick();
        ViewPager pager = root.findViewById(R.id.pager);
        assertTrue(TestServer.waitFor(() -> pager.findViewWithTag(0) != null && pager.findViewWithTag(0).findViewById(R.id.tip).isShown()));
        View income = pager.findViewWithTag(0);
        assertFalse(income.findViewById(R.id.list).isShown());

        // Adds a check-in bill (type 14) for 10 at the head of the server's list, holding the lock
        // on server.state while the shared list changes.
        TLRPC.WalletBill bill = new TLRPC.WalletBill();
        bill.tx_no = "N3";
        bill.tx_type = 14;
        bill.amount = 10;
        bill.created_at = "2024-03-03 09:00:00";
        synchronized (server.state) {
            server.state.coin_bills.get(1001).add(0, bill);
        }
        ((SmartRefreshLayout) root.findViewById(R.id.refresh)).autoRefresh();
        RecyclerView incomeList = income.findViewById(R.id.list);
        // After the pull-to-refresh above, the income list appears with the one new row and the
        // tip is hidden.
        assertTrue(TestServer.waitFor(() -> incomeList.isShown() && incomeList.getAdapter().getItemCount() == 1));
        assertFalse(income.findViewById(R.id.tip).isShown());
        View row = row(incomeList, 0);
        // An income row shows a plus sign, the type's label and "No. " before the transaction
        // number.
        assertEquals("+10", text(row, R.id.amount));
        assertEquals("Check in", text(row, R.id.type));
        assertEquals("No. N3", text(row, R.id.no));

        // The expense tab lists the seeded purchase with a minus sign.
        pager.setCurrentItem(1);
        RecyclerView expenseList = pager.findViewWithTag(1).findViewById(R.id.list);
        assertTrue(TestServer.waitFor(() -> expenseList.getAdapter() != null && expenseList.getAdapter().getItemCount() == 1));
        assertEquals("-50", text(row(expenseList, 0), R.id.amount));
        assertEquals("Bought goods", text(row(expenseList, 0), R.id.type));
        // The row that showed the purchase, bound again to a withdrawal, shows the withdrawal's label.
        TLRPC.WalletBill withdrawal = new TLRPC.WalletBill();
        withdrawal.tx_type = 2;
        withdrawal.state = 1;
        // The withdrawal is appended to the adapter's own list at position 1 without notifying the
        // adapter, then bound by hand into the holder of position 0.
        CoinBillAdapter adapter = (CoinBillAdapter) expenseList.getAdapter();
        adapter.getBills().add(withdrawal);
        RecyclerView.ViewHolder recycled = expenseList.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) adapter).bindViewHolder(recycled, 1);
        assertEquals("Withdraw", text(recycled.itemView, R.id.type));
    }

    @Test
    public void coinRulesOpenFromEarnGoldWithTheRulesPage() throws Exception {
        start("\"coins\": {}");
        click("Earn gold coins");
        // The question icon opens one page titled "Gold coin rules", whose WebView loads the
        // bundled rule.html asset; the asset text contains the daily check-in rule.
        root.findViewById(R.id.iv_question).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<View> titles = new ArrayList<>();
        root.findViewsWithText(titles, "Gold coin rules", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        WebView web = findWebView(root);
        assertEquals("file:///android_asset/rule.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(AndroidUtilities.getFromAssets(launch, "rule.html").contains("Daily check-in"));
    }

    private static WebView findWebView(View view) {
        // Depth-first search that returns the first WebView in child order, or null.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int a = 0; a < group.getChildCount(); a++) {
                WebView found = findWebView(group.getChildAt(a));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void adShowsOnTheShopTabReportsViewsAndClicksAndItsLinksOpenScreens() throws Exception {
        start("\"ad\": {\"id\": 5, \"ad_content\": \"<pre>Gold every day</pre>\"}");
        // The ad arrives asynchronously after launch, so the test waits for
        // ApplicationLoader.adResp before switching tabs.
        assertTrue(TestServer.waitFor(() -> ApplicationLoader.adResp != null));
        root.findViewById(R.id.bt_shopping_mall).performClick();
        // Runs the main looper 3 seconds ahead so that posts delayed up to then run before the
        // dialog is looked for.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, advertDialogs().size());
        AdvertDialog ad = advertDialogs().get(0);
        assertTrue(ad.isShowing());
        // Unlike a task's rules, the ad dialog shows the ad image.
        assertEquals(View.VISIBLE, ad.findViewById(R.id.iv_ad).getVisibility());
        WebView web = ad.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Gold every day</pre>"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Finishing the page load clears ApplicationLoader.adResp and reports one view for ad 5,
        // in slot 0 of its ad_stats entry.
        client.onPageFinished(web, "about:blank");
        assertNull(ApplicationLoader.adResp);
        assertTrue(TestServer.waitFor(() -> server.state.ad_stats.containsKey(5) && server.state.ad_stats.get(5)[0] == 1));
        // The app handles an ordinary link itself: the call returns true, closes the dialog,
        // reports one click in slot 1 and starts an activity with that link as its data.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/sale"));
        assertFalse(ad.isShowing());
        assertTrue(TestServer.waitFor(() -> server.state.ad_stats.get(5)[1] == 1));
        ArrayList<String> opened = new ArrayList<>();
        // Drains every activity started so far and keeps their data strings.
        for (android.content.Intent next; (next = shadowOf(launch).getNextStartedActivity()) != null; ) {
            opened.add(next.getDataString());
        }
        assertTrue(opened.contains("http://example.com/sale"));

        // The gold coin center link instead opens the screen with the coin count and is not
        // counted as a click, so slot 1 stays 1.
        client.shouldOverrideUrlLoading(web, "http://t.me/gold_coin_center");
        TextView coins = root.findViewById(R.id.tv_coin_num);
        assertTrue(coins != null && coins.isShown());
        assertEquals(1, server.state.ad_stats.get(5)[1]);
    }
}
