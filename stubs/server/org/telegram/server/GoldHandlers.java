package org.telegram.server;

import org.telegram.tgnet.TLRPC;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Gold coins: the daily check-in and its streak, the coin bills, the tasks and their conditions,
 * and the popup ad with its view and click counts.
 */
class GoldHandlers {

    /** A task on offer; its reward is the sum of its conditions' rewards. */
    static class CoinTask {
        int id;
        String title;
        String picture;
        String desc;
        String start_time;
        String end_time;
        ArrayList<Condition> conditions = new ArrayList<>();
    }

    /** A condition of a task: dest_value times the action kind (e.g. "clock_in"). */
    static class Condition {
        String condition;
        String kind;
        int dest_value;
        int rewards;
    }

    /** A user's check-in streak: the last day checked in (yyyy-MM-dd) and the days in a row up to it. */
    static class ClockIn {
        String last_day;
        int count;
    }

    static final int TX_CLOCK_IN = 14;
    static final int TX_TASK_REWARD = 15;
    private static final int[] INCOME_TYPES = {10, 11, 12, 14, 15};
    private static int billCounter;

    static void register(BackendServer server) {
        Seed state = server.state;
        server.on(TLRPC.TL_walletUserClockInInfoReq.class, (userId, req) -> {
            if (req.page_no < 0 || req.page_size < 0 || req.tx_type_flag != 1 && req.tx_type_flag != 2) {
                throw new BackendServer.Fail(400, "BAD_REQUEST");
            }
            TLRPC.TL_walletUserClockInInfoResp resp = clockInInfo(state, userId);
            List<TLRPC.WalletBill> matching = new ArrayList<>();
            for (TLRPC.WalletBill bill : state.coin_bills.getOrDefault(userId, new ArrayList<>())) {
                if (isIncome(bill.tx_type) == (req.tx_type_flag == 1)) {
                    matching.add(bill);
                }
            }
            long from = (long) req.page_no * req.page_size;
            for (long i = from; i < Math.min(matching.size(), from + req.page_size); i++) {
                resp.bills.add(BackendServer.copy(matching.get((int) i)));
            }
            return resp;
        });
        server.on(TLRPC.TL_walletUserClockInReq.class, (userId, req) -> {
            String today = LocalDate.now().toString();
            ClockIn clockIn = state.clock_ins.computeIfAbsent(userId, id -> new ClockIn());
            if (today.equals(clockIn.last_day)) {
                throw new BackendServer.Fail(400, "ALREADY_CLOCKED_IN");
            }
            clockIn.count = LocalDate.now().minusDays(1).toString().equals(clockIn.last_day) ? clockIn.count + 1 : 1;
            clockIn.last_day = today;
            addCoins(state, userId, TX_CLOCK_IN, dayCoins(state, clockIn.count));
            advance(state, userId, "clock_in");
            return clockInInfo(state, userId);
        });
        server.on(TLRPC.GetTaskListReq.class, (userId, req) -> {
            if (req.page < 1 || req.per_page < 1) {
                throw new BackendServer.Fail(400, "BAD_REQUEST");
            }
            TLRPC.GetTaskListRsp resp = new TLRPC.GetTaskListRsp();
            long from = (long) (req.page - 1) * req.per_page;
            for (long i = from; i < Math.min(state.tasks.size(), from + req.per_page); i++) {
                resp.tasks.add(task(state, userId, state.tasks.get((int) i)));
            }
            return resp;
        });
        server.on(TLRPC.SetUserTaskReq.class, (userId, req) -> {
            CoinTask task = findTask(state, req.task_id);
            if (task.end_time != null && LocalDate.now().toString().compareTo(task.end_time) > 0
                    || task.start_time != null && LocalDate.now().toString().compareTo(task.start_time) < 0) {
                throw new BackendServer.Fail(400, "TASK_NOT_OPEN");
            }
            HashMap<Integer, ArrayList<Integer>> taken = state.user_tasks.computeIfAbsent(userId, id -> new HashMap<>());
            if (taken.containsKey(task.id)) {
                return new TLRPC.TL_boolFalse();
            }
            ArrayList<Integer> progress = new ArrayList<>();
            for (int a = 0; a < task.conditions.size(); a++) {
                progress.add(0);
            }
            taken.put(task.id, progress);
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.GetTaskConditionListReq.class, (userId, req) -> {
            CoinTask task = findTask(state, req.task_id);
            ArrayList<Integer> progress = state.user_tasks.getOrDefault(userId, new HashMap<>()).get(task.id);
            TLRPC.GetTaskConditionListRsp resp = new TLRPC.GetTaskConditionListRsp();
            for (int a = 0; a < task.conditions.size(); a++) {
                Condition c = task.conditions.get(a);
                TLRPC.TaskCondition condition = new TLRPC.TaskCondition();
                condition.condition = c.condition;
                condition.rewards = c.rewards;
                condition.dest_value = c.dest_value;
                if (progress == null) {
                    condition.task_status = -1;
                } else {
                    condition.cond_value = progress.get(a);
                    condition.task_status = condition.cond_value >= c.dest_value ? 1 : 0;
                }
                resp.task_conditions.add(condition);
            }
            return resp;
        });
        server.on(TLRPC.GetAdtopReq.class, (userId, req) -> {
            TLRPC.GetAdtopResp resp = new TLRPC.GetAdtopResp();
            resp.ad = state.ad == null ? null : BackendServer.copy(state.ad);
            return resp;
        });
        server.on(TLRPC.SetAdtopViewRep.class, (userId, req) -> {
            if (state.ad == null || state.ad.id != req.ad_id || req.view_type != 1 && req.view_type != 2) {
                throw new BackendServer.Fail(400, "AD_INVALID");
            }
            state.ad_stats.computeIfAbsent(req.ad_id, id -> new int[2])[req.view_type - 1]++;
            return new TLRPC.TL_boolTrue();
        });
    }

    static boolean isIncome(int txType) {
        for (int type : INCOME_TYPES) {
            if (type == txType) {
                return true;
            }
        }
        return false;
    }

    /** The coins of the nth day in a row; days past the list get its last entry. */
    static int dayCoins(Seed state, int day) {
        return state.clock_in_coins.isEmpty() ? 0 : state.clock_in_coins.get(Math.min(day, state.clock_in_coins.size()) - 1);
    }

    static TLRPC.TL_walletUserClockInInfoResp clockInInfo(Seed state, int userId) {
        ClockIn clockIn = state.clock_ins.get(userId);
        TLRPC.TL_walletUserClockInInfoResp resp = new TLRPC.TL_walletUserClockInInfoResp();
        if (clockIn != null && clockIn.last_day != null) {
            resp.signed_today = LocalDate.now().toString().equals(clockIn.last_day);
            if (resp.signed_today || LocalDate.now().minusDays(1).toString().equals(clockIn.last_day)) {
                resp.sign_count = clockIn.count;
            }
        }
        resp.next_coin = dayCoins(state, resp.sign_count + 1);
        return resp;
    }

    /** Adds (or with a negative amount takes) coins and records the bill, newest first. */
    static void addCoins(Seed state, int userId, int txType, int amount) {
        state.coins.merge(userId, amount, Integer::sum);
        TLRPC.WalletBill bill = new TLRPC.WalletBill();
        bill.tx_type = txType;
        bill.amount = Math.abs(amount);
        bill.state = 1;
        bill.created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        bill.tx_no = "GC" + System.currentTimeMillis() + (++billCounter);
        state.coin_bills.computeIfAbsent(userId, id -> new ArrayList<>()).add(0, bill);
    }

    /** Counts one action of the kind for every task the user took; a condition met pays its rewards. */
    static void advance(Seed state, int userId, String kind) {
        HashMap<Integer, ArrayList<Integer>> taken = state.user_tasks.get(userId);
        if (taken == null) {
            return;
        }
        for (CoinTask task : state.tasks) {
            ArrayList<Integer> progress = taken.get(task.id);
            for (int a = 0; progress != null && a < task.conditions.size(); a++) {
                Condition c = task.conditions.get(a);
                if (kind.equals(c.kind) && progress.get(a) < c.dest_value) {
                    progress.set(a, progress.get(a) + 1);
                    if (progress.get(a) >= c.dest_value) {
                        addCoins(state, userId, TX_TASK_REWARD, c.rewards);
                    }
                }
            }
        }
    }

    private static CoinTask findTask(Seed state, int id) throws BackendServer.Fail {
        for (CoinTask task : state.tasks) {
            if (task.id == id) {
                return task;
            }
        }
        throw new BackendServer.Fail(400, "TASK_NOT_FOUND");
    }

    private static TLRPC.Task task(Seed state, int userId, CoinTask coinTask) {
        TLRPC.Task task = new TLRPC.Task();
        task.id = coinTask.id;
        task.title = coinTask.title;
        task.picture = coinTask.picture;
        task.desc = coinTask.desc;
        task.start_time = coinTask.start_time;
        task.end_time = coinTask.end_time;
        ArrayList<Integer> progress = state.user_tasks.getOrDefault(userId, new HashMap<>()).get(coinTask.id);
        boolean done = progress != null;
        for (int a = 0; a < coinTask.conditions.size(); a++) {
            task.rewards += coinTask.conditions.get(a).rewards;
            done &= progress != null && progress.get(a) >= coinTask.conditions.get(a).dest_value;
        }
        task.status = progress == null ? 0 : done ? 2 : 1;
        return task;
    }
}
