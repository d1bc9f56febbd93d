/*
 * Unit tests of the test backend's gold-coin rules. Each test starts a BackendServer seeded with
 * user 1, a check-in reward table of 10, 15, 20 and its own gold JSON, then sends requests through
 * TestServer.send. The tests cover check-in streaks and balances, splitting and paging coin bills,
 * listing, taking and rewarding tasks, and counting ad views and clicks.
 */
package org.telegram.server;

import org.junit.After;
import org.junit.Test;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TestServer;
import org.telegram.tgnet.TLRPC;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The backend stand-in's gold-coin rules: check-in streaks, coin bills, tasks and the popup ad. */
public class GoldRulesTest {

    private BackendServer server;

    @After
    public void tearDown() {
        // Every test calls start, so the server is always set here.
        server.stop();
    }

    private void start(String gold) throws Exception {
        // The reward for streak day n is clock_in_coins[min(n − 1, 2)]. Day 1 pays 10, day 2 pays
        // 15, and day 3 onward pays 20, as the streak test shows.
        server = new BackendServer(Seed.parse("{\"signed_in\": 1, \"users\": [{\"id\": 1, \"first_name\": \"Ann\"}],"
                + " \"clock_in_coins\": [10, 15, 20], " + gold + "}")).start(0);
    }

    private TLObject send(TLObject request) throws Exception {
        return TestServer.send(server, "test", request);
    }

    private static String day(int daysAgo) {
        // An ISO yyyy-MM-dd date. A negative daysAgo gives a future day, which is used for a task
        // not yet open.
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    private TLRPC.TL_walletUserClockInInfoResp bills(int flag, int page, int size) throws Exception {
        TLRPC.TL_walletUserClockInInfoReq req = new TLRPC.TL_walletUserClockInInfoReq();
        // Flag 1 selects income and 2 selects expense; any other value is rejected.
        req.tx_type_flag = flag;
        req.page_no = page;
        req.page_size = size;
        return (TLRPC.TL_walletUserClockInInfoResp) send(req);
    }

    private TLObject take(int taskId) throws Exception {
        TLRPC.SetUserTaskReq req = new TLRPC.SetUserTaskReq();
        req.task_id = taskId;
        return send(req);
    }

    @Test
    public void streakGrowsDayByDayStartsAgainAfterAGapAndCountsOncePerDay() throws Exception {
        // Last check-in was yesterday with a 5-day streak and 3 coins. The streak is still alive,
        // so the next check-in is day 6 and pays the capped 20.
        start("\"clock_ins\": {\"1\": {\"last_day\": \"" + day(1) + "\", \"count\": 5}}, \"coins\": {\"1\": 3}");
        TLRPC.TL_walletUserClockInInfoResp info = bills(1, 0, 10);
        assertEquals(5, info.sign_count);
        assertFalse(info.signed_today);
        assertEquals(20, info.next_coin);
        info = (TLRPC.TL_walletUserClockInInfoResp) send(new TLRPC.TL_walletUserClockInReq());
        assertEquals(6, info.sign_count);
        assertTrue(info.signed_today);
        // 3 + 20 = 23.
        assertEquals(23, (int) server.state.coins.get(1));
        // A second check-in on the same day is refused and pays nothing.
        TLRPC.TL_error again = (TLRPC.TL_error) send(new TLRPC.TL_walletUserClockInReq());
        assertEquals("ALREADY_CLOCKED_IN", again.text);
        assertEquals(23, (int) server.state.coins.get(1));

        // A last check-in two days ago breaks the streak. The info already reports 0 before
        // checking in, even with page size 0.
        server.state.clock_ins.get(1).last_day = day(2);
        assertEquals(0, bills(1, 0, 0).sign_count);
        info = (TLRPC.TL_walletUserClockInInfoResp) send(new TLRPC.TL_walletUserClockInReq());
        assertEquals(1, info.sign_count);
        assertEquals(15, info.next_coin);
        // The new streak starts at day 1 and pays 10 (23 + 10 = 33). Day 2 would pay 15.
        assertEquals(33, (int) server.state.coins.get(1));
    }

    @Test
    public void billsAreSplitIntoIncomeAndExpenseAndPagedFromZero() throws Exception {
        start("\"coin_bills\": {\"1\": [{\"tx_no\": \"a\", \"tx_type\": 9, \"amount\": 5}, {\"tx_no\": \"b\", \"tx_type\": 14, \"amount\": 10},"
                + " {\"tx_no\": \"c\", \"tx_type\": 13, \"amount\": 1}, {\"tx_no\": \"d\", \"tx_type\": 15, \"amount\": 30},"
                + " {\"tx_no\": \"e\", \"tx_type\": 12, \"amount\": 200}]}");
        // Income keeps seed order (b, d, e). Pages count from zero: page 0 of size 2 holds b and
        // d, page 1 holds e, and page 2 is empty.
        TLRPC.TL_walletUserClockInInfoResp page = bills(1, 0, 2);
        assertEquals("b", page.bills.get(0).tx_no);
        assertEquals("d", page.bills.get(1).tx_no);
        assertEquals("e", bills(1, 1, 2).bills.get(0).tx_no);
        assertEquals(0, bills(1, 2, 2).bills.size());
        // Types 9 and 13 are listed as expense, and 12, 14 and 15 as income.
        page = bills(2, 0, 10);
        assertEquals(2, page.bills.size());
        assertEquals("a", page.bills.get(0).tx_no);
        assertEquals("c", page.bills.get(1).tx_no);
        TLRPC.TL_walletUserClockInInfoReq bad = new TLRPC.TL_walletUserClockInInfoReq();
        bad.tx_type_flag = 3;
        assertEquals("BAD_REQUEST", ((TLRPC.TL_error) send(bad)).text);
    }

    @Test
    public void taskIsTakenOnceWhileOpenAndPaysEachConditionWhenReached() throws Exception {
        // Two clock-in conditions: reaching 1 pays 7 and reaching 2 pays 9. The task's listed
        // reward is their sum, 16.
        String conditions = "\"conditions\": [{\"condition\": \"once\", \"kind\": \"clock_in\", \"dest_value\": 1, \"rewards\": 7},"
                + " {\"condition\": \"twice\", \"kind\": \"clock_in\", \"dest_value\": 2, \"rewards\": 9}]";
        // Task 5 ended yesterday and task 6 starts tomorrow. The user's one-day streak last
        // checked in yesterday.
        start("\"tasks\": [{\"id\": 4, \"title\": \"Check in\", " + conditions + "},"
                + " {\"id\": 5, \"title\": \"Over\", \"end_time\": \"" + day(1) + "\"}, {\"id\": 6, \"title\": \"Soon\", \"start_time\": \"" + day(-1) + "\"}],"
                + " \"clock_ins\": {\"1\": {\"last_day\": \"" + day(1) + "\", \"count\": 1}}");
        TLRPC.GetTaskListReq list = new TLRPC.GetTaskListReq();
        // Task pages count from 1, unlike bill pages. With 2 per page, page 1 holds tasks 4 and 5,
        // and page 2 holds task 6.
        list.page = 1;
        list.per_page = 2;
        TLRPC.GetTaskListRsp tasks = (TLRPC.GetTaskListRsp) send(list);
        assertEquals(2, tasks.tasks.size());
        assertEquals(16, tasks.tasks.get(0).rewards);
        assertEquals(0, tasks.tasks.get(0).status);
        list.page = 2;
        assertEquals("Soon", ((TLRPC.GetTaskListRsp) send(list)).tasks.get(0).title);

        TLRPC.GetTaskConditionListReq conditionsReq = new TLRPC.GetTaskConditionListReq();
        conditionsReq.task_id = 4;
        // A condition reports −1 until its task has been taken.
        assertEquals(-1, ((TLRPC.GetTaskConditionListRsp) send(conditionsReq)).task_conditions.get(0).task_status);
        assertTrue(take(4) instanceof TLRPC.TL_boolTrue);
        // Taking a task again answers false rather than raising an error.
        assertTrue(take(4) instanceof TLRPC.TL_boolFalse);
        // Tasks outside their open window, and unknown ids, are refused with errors.
        assertEquals("TASK_NOT_OPEN", ((TLRPC.TL_error) take(5)).text);
        assertEquals("TASK_NOT_OPEN", ((TLRPC.TL_error) take(6)).text);
        assertEquals("TASK_NOT_FOUND", ((TLRPC.TL_error) take(9)).text);

        // The check-in is streak day 2 and pays 15. Progress counts check-ins made since the task
        // was taken: 1, which completes the first condition (+7). The second condition stays open
        // at value 1.
        send(new TLRPC.TL_walletUserClockInReq());
        TLRPC.GetTaskConditionListRsp progress = (TLRPC.GetTaskConditionListRsp) send(conditionsReq);
        assertEquals(1, progress.task_conditions.get(0).task_status);
        assertEquals(0, progress.task_conditions.get(1).task_status);
        assertEquals(1, progress.task_conditions.get(1).cond_value);
        assertEquals(15 + 7, (int) server.state.coins.get(1));
        assertEquals(15, server.state.coin_bills.get(1).get(0).tx_type);

        // Moving the last check-in back to yesterday allows another check-in today as streak day
        // 3. That pays 20, and the second condition reaches 2 and pays 9: 15 + 7 + 20 + 9 = 51.
        server.state.clock_ins.get(1).last_day = day(1);
        send(new TLRPC.TL_walletUserClockInReq());
        assertEquals(15 + 7 + 20 + 9, (int) server.state.coins.get(1));
        list.page = 1;
        // With every condition paid, the task's status becomes 2.
        assertEquals(2, ((TLRPC.GetTaskListRsp) send(list)).tasks.get(0).status);
    }

    @Test
    public void adViewsAndClicksAreCountedForTheCurrentAdOnly() throws Exception {
        start("\"ad\": {\"id\": 3, \"ad_content\": \"<p>hi</p>\"}");
        assertEquals("<p>hi</p>", ((TLRPC.GetAdtopResp) send(new TLRPC.GetAdtopReq())).ad.ad_content);
        TLRPC.SetAdtopViewRep rep = new TLRPC.SetAdtopViewRep();
        rep.ad_id = 3;
        // view_type 1 counts a view and 2 counts a click. ad_stats holds {views, clicks} per ad
        // id, so one view and two clicks give 1 and 2.
        rep.view_type = 1;
        assertTrue(send(rep) instanceof TLRPC.TL_boolTrue);
        rep.view_type = 2;
        send(rep);
        send(rep);
        assertEquals(1, server.state.ad_stats.get(3)[0]);
        assertEquals(2, server.state.ad_stats.get(3)[1]);
        rep.ad_id = 4;
        // Only the current ad's id is accepted.
        assertEquals("AD_INVALID", ((TLRPC.TL_error) send(rep)).text);
    }
}
