/*
 * Drives the wallet handlers of a BackendServer through TLRPC requests sent as the seeded users,
 * then checks the replies and also the balances, bills, messages and flowings kept in
 * server.state. Each test calls start() to build a fresh server from SEED and bind one session per
 * user, and tearDown stops it. Helpers wrap the common requests. Some tests change server.state
 * directly, under its lock, to age flowings, expire a code or add bills; the next request then
 * works on the changed data.
 */
package org.telegram.server;

import org.junit.After;
import org.junit.Test;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TestServer;
import org.telegram.tgnet.TLRPC;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The backend stand-in's wallet rules: pay password lockout and reset, real-name checks, splitting
 * red packets, refunds after 24 hours, receipt codes, withdrawal checks, and the bills.
 */
public class WalletRulesTest {

    /**
     * Users 1 and 2 have wallets with balances 10000 and 500, real names, ID numbers and pay
     * passwords. User 3 has no wallet, so the real-name test starts from nothing. Group 50 holds
     * users 1 to 3, which leaves user 4 outside it. User 2 already has an account of type 2 bound,
     * which the withdrawal test needs.
     */
    private static final String SEED = "{\"signed_in\": 1, \"users\": ["
            + "{\"id\": 1, \"first_name\": \"Ann\", \"phone\": \"8613900000001\", \"access_hash\": 11},"
            + "{\"id\": 2, \"first_name\": \"Bob\", \"phone\": \"8613900000002\", \"access_hash\": 12},"
            + "{\"id\": 3, \"first_name\": \"Cid\", \"access_hash\": 13}, {\"id\": 4, \"first_name\": \"Dan\", \"access_hash\": 14}],"
            + "\"chats\": [{\"id\": 50, \"title\": \"Club\", \"megagroup\": true, \"access_hash\": 5}],"
            + "\"chat_members\": {\"50\": [1, 2, 3]},"
            + "\"wallets\": {\"1\": {\"balance\": 10000, \"real_name\": \"Ann Lee\", \"id_no\": \"110101199003071233\", \"pay_password\": \"123456\"},"
            + " \"2\": {\"balance\": 500, \"real_name\": \"Bob Wu\", \"id_no\": \"110101199208154569\", \"pay_password\": \"222222\", \"accounts\": {\"2\": \"bob@example.com\"}}}}";

    /**
     * Built anew by start() in each test; tearDown stops it, so every test must call start()
     * before anything else.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private void start() throws Exception {
        server = new BackendServer(Seed.parse(SEED)).start(0);
        // Binds sessions "u1" to "u4" to ids 1 to 4 so that send() can act as any seeded user; no
        // other id has a session.
        for (int id = 1; id <= 4; id++) {
            server.bind("u" + id, id);
        }
    }

    private TLObject send(int userId, TLObject request) throws Exception {
        return TestServer.send(server, "u" + userId, request);
    }

    private int balance(int userId) {
        // Takes the same lock the tests hold when they change server.state directly.
        synchronized (server.state) {
            return WalletHandlers.wallet(server.state, userId).balance;
        }
    }

    /**
     * Returns the handler's error_code; in these tests 0 means right, -1 wrong and -2 locked.
     */
    private int checkPassword(int userId, String password) throws Exception {
        TLRPC.WalletCheckPayPasswordRequest req = new TLRPC.WalletCheckPayPasswordRequest();
        req.password = password;
        return ((TLRPC.WalletCommonResponse) send(userId, req)).error_code;
    }

    /**
     * Sends a red packet (flowing_type 1) and returns the reply whose state the tests check.
     * peerType 2 targets a user and copies that user's access_hash from the state, while peerType
     * 3 targets a group with hash 0. redpackType 2 splits evenly (300 over 3 gives 100 each), and
     * 3 splits at random.
     */
    private TLRPC.TL_walletCreateFlowingPackResp packet(int userId, int peerType, int peerId, int redpackType, int amount, int count, String password) throws Exception {
        TLRPC.TL_walletCreateFlowingPackReq req = new TLRPC.TL_walletCreateFlowingPackReq();
        req.flowing_type = 1;
        req.peer_type = peerType;
        req.peer_id = peerId;
        req.access_hash = peerType == 2 ? server.state.user(peerId).access_hash : 0;
        req.redpack_type = redpackType;
        req.amount = amount;
        req.count = count;
        req.pay_password = password;
        req.remark = "Hi";
        return (TLRPC.TL_walletCreateFlowingPackResp) send(userId, req);
    }

    private TLObject open(int userId, int flowingId, int type) throws Exception {
        TLRPC.TL_walletOpenFlowingPackReq req = new TLRPC.TL_walletOpenFlowingPackReq();
        req.flowing_id = flowingId;
        req.flowing_type = type;
        return send(userId, req);
    }

    private TLRPC.TL_walletGetFlowingStateResp flowingState(int userId, int flowingId, int type) throws Exception {
        TLRPC.TL_walletGetFlowingPackStateReq req = new TLRPC.TL_walletGetFlowingPackStateReq();
        req.flowing_id = flowingId;
        req.flowing_type = type;
        return (TLRPC.TL_walletGetFlowingStateResp) send(userId, req);
    }

    @Test
    public void payPasswordLocksAfterFiveWrongTriesUntilResetBySmsCode() throws Exception {
        start();
        assertEquals(-1, checkPassword(1, "000000"));
        assertEquals(0, checkPassword(1, "123456"));
        // The right password just before resets the count: after it, four wrong tries still give
        // -1 and only the fifth gives -2. So it takes five wrong tries in a row to lock.
        for (int a = 0; a < 4; a++) {
            assertEquals(-1, checkPassword(1, "000000"));
        }
        assertEquals(-2, checkPassword(1, "000000"));
        // Once locked, even the right password returns -2.
        assertEquals(-2, checkPassword(1, "123456"));
        // A locked password also stops payments.
        assertEquals(3, packet(1, 2, 2, 1, 100, 1, "123456").state);

        TLRPC.WalletSetPayPasswordRequest set = new TLRPC.WalletSetPayPasswordRequest();
        set.password = "654321";
        // A new password can't be set while locked until the phone has passed the SMS check.
        assertTrue(send(1, set) instanceof TLRPC.TL_boolFalse);
        TLRPC.WalletGetAuthCodeRequest sms = new TLRPC.WalletGetAuthCodeRequest();
        sms.phone = "8613900000002";
        // A code is only sent to the caller's own phone; user 2's number is refused.
        assertTrue(send(1, sms) instanceof TLRPC.TL_boolFalse);
        sms.phone = "8613900000001";
        assertTrue(send(1, sms) instanceof TLRPC.TL_boolTrue);
        TLRPC.WalletCheckAuthCodeRequest check = new TLRPC.WalletCheckAuthCodeRequest();
        check.phone = sms.phone;
        check.auth_code = "x";
        assertTrue(send(1, check) instanceof TLRPC.TL_boolFalse);
        // Reads the code the server stored in the wallet, since the test has no other way to learn
        // it.
        check.auth_code = server.state.wallets.get(1).sms_code;
        assertTrue(send(1, check) instanceof TLRPC.TL_boolTrue);
        set.password = "12345";
        // Five digits are refused. The failed attempt doesn't use up the SMS check, because the
        // next set still succeeds.
        assertTrue(send(1, set) instanceof TLRPC.TL_boolFalse);
        set.password = "654321";
        assertTrue(send(1, set) instanceof TLRPC.TL_boolTrue);
        // The new password is accepted, so the lock is lifted.
        assertEquals(0, checkPassword(1, "654321"));
        // The reset is used up.
        set.password = "111111";
        assertTrue(send(1, set) instanceof TLRPC.TL_boolFalse);
    }

    @Test
    public void realNameNeedsAValidIdNumberUsedOnceAndComesBeforeThePassword() throws Exception {
        start();
        // state counts the setup steps: 0 with nothing, 1 after the real-name check and 2 once a
        // pay password is set, as the later checks show.
        TLRPC.GetUserWalletResponse wallet = (TLRPC.GetUserWalletResponse) send(3, new TLRPC.GetUserWalletRequest());
        assertEquals(0, wallet.state);
        TLRPC.WalletSetPayPasswordRequest set = new TLRPC.WalletSetPayPasswordRequest();
        set.password = "333333";
        // A pay password can't come before the real-name check.
        assertTrue(send(3, set) instanceof TLRPC.TL_boolFalse);
        TLRPC.WalletAuthUserRequest auth = new TLRPC.WalletAuthUserRequest();
        auth.auth_type = 1;
        auth.auth_name = "Cid Ma";
        auth.auth_no = "110101199003071234";
        // Refused; this number differs from the next one only in its last digit.
        assertTrue(send(3, auth) instanceof TLRPC.TL_boolFalse);
        auth.auth_no = "110101199003071233";
        // SEED already gives this number to user 1, so it is refused as used.
        assertTrue(send(3, auth) instanceof TLRPC.TL_boolFalse);
        auth.auth_no = "310104198811207890";
        assertTrue(send(3, auth) instanceof TLRPC.TL_boolTrue);
        assertEquals(1, ((TLRPC.GetUserWalletResponse) send(3, new TLRPC.GetUserWalletRequest())).state);
        assertTrue(send(3, set) instanceof TLRPC.TL_boolTrue);
        assertEquals(2, ((TLRPC.GetUserWalletResponse) send(3, new TLRPC.GetUserWalletRequest())).state);
    }

    @Test
    public void groupRedPacketsSplitTheWholeAmountAndMarkTheBestLuck() throws Exception {
        start();
        // Bad requests fail before any money moves: 100 can't split evenly by 3 (4), 101 parts
        // (6), 50000 (5), unknown chat 99 (4), and Bob's 600 against his 500 balance (2). The 9000
        // balance below shows that only the 1000 packet was charged.
        assertEquals(4, packet(1, 3, 50, 2, 100, 3, "123456").state);
        assertEquals(6, packet(1, 3, 50, 3, 10000, 101, "123456").state);
        assertEquals(5, packet(1, 3, 50, 3, 50000, 2, "123456").state);
        assertEquals(4, packet(1, 3, 99, 3, 100, 2, "123456").state);
        assertEquals(2, packet(2, 3, 50, 3, 600, 3, "222222").state);
        TLRPC.TL_walletCreateFlowingPackResp random = packet(1, 3, 50, 3, 1000, 3, "123456");
        assertEquals(0, random.state);
        assertEquals(9000, balance(1));
        // The sender may open their own group packet, but only once.
        assertTrue(open(1, random.flowing_id, 1) instanceof TLRPC.TL_boolTrue);
        assertTrue(open(1, random.flowing_id, 1) instanceof TLRPC.TL_boolFalse);
        assertTrue(open(2, random.flowing_id, 1) instanceof TLRPC.TL_boolTrue);
        // User 4 isn't in group 50, so the server answers with a TL_error, not a Bool.
        assertEquals(403, ((TLRPC.TL_error) open(4, random.flowing_id, 1)).code);
        // state is 0 while parts remain. After the third opening it turns 1 and received_amount
        // equals the full 1000.
        assertEquals(0, flowingState(3, random.flowing_id, 1).state);
        assertTrue(open(3, random.flowing_id, 1) instanceof TLRPC.TL_boolTrue);
        TLRPC.TL_walletGetFlowingStateResp state = flowingState(1, random.flowing_id, 1);
        assertEquals(1, state.state);
        assertEquals(1000, state.received_amount);
        int best = 0;
        int flagged = 0;
        for (TLRPC.TL_walletFlowingReceiver receiver : state.receivers) {
            assertTrue(receiver.amount >= 1);
            best = Math.max(best, receiver.amount);
            // Exactly one receiver is flagged, and the next loop checks that it holds the largest
            // share; another equal share is allowed.
            flagged += receiver.flag;
        }
        assertEquals(1, flagged);
        for (TLRPC.TL_walletFlowingReceiver receiver : state.receivers) {
            assertTrue(receiver.flag == 0 || receiver.amount == best);
        }
        // No money is lost: Ann and Bob together are down the 1000 and get back their two shares.
        // Ann's share is read at index 0 and Bob's at index 1, which relies on receivers being
        // listed in opening order.
        assertEquals(10000 + 500 - 1000 + state.receivers.get(0).amount + state.receivers.get(1).amount, balance(1) + balance(2));
        // A fully taken packet can't be opened again.
        assertTrue(open(3, random.flowing_id, 1) instanceof TLRPC.TL_boolFalse);

        TLRPC.TL_walletCreateFlowingPackResp equal = packet(1, 3, 50, 2, 300, 3, "123456");
        assertTrue(open(2, equal.flowing_id, 1) instanceof TLRPC.TL_boolTrue);
        assertEquals(100, flowingState(2, equal.flowing_id, 1).receivers.get(0).amount);
        // The message with the red packet is in the group.
        TLRPC.TL_message message = server.state.messages.get(server.state.messages.size() - 1);
        assertEquals(50, message.to_id.chat_id);
        assertEquals(equal.flowing_id, ((TLRPC.TL_messageMediaRedPacket) message.media).flowing_id);
    }

    @Test
    public void untakenMoneyGoesBackToTheSenderAfterADay() throws Exception {
        start();
        // Bob takes one of two random parts, which leaves the other part untaken.
        TLRPC.TL_walletCreateFlowingPackResp packet = packet(1, 3, 50, 3, 1000, 2, "123456");
        assertTrue(open(2, packet.flowing_id, 1) instanceof TLRPC.TL_boolTrue);
        TLRPC.TL_walletCreateFlowingPackReq transfer = new TLRPC.TL_walletCreateFlowingPackReq();
        // flowing_type 2 is a transfer to user 2, using Bob's access_hash 12 from SEED.
        transfer.flowing_type = 2;
        transfer.peer_type = 2;
        transfer.peer_id = 2;
        transfer.access_hash = 12;
        transfer.count = 1;
        transfer.amount = 2000;
        transfer.pay_password = "123456";
        int transferId = ((TLRPC.TL_walletCreateFlowingPackResp) send(1, transfer)).flowing_id;
        // The sender can't claim their own transfer.
        assertTrue(open(1, transferId, 2) instanceof TLRPC.TL_boolFalse);
        int received = flowingState(1, packet.flowing_id, 1).received_amount;
        // 10000 - 1000 packet - 2000 transfer = 7000.
        assertEquals(7000, balance(1));
        synchronized (server.state) {
            for (WalletHandlers.Flowing flowing : server.state.flowings) {
                // Moves every flowing one second past FLOWING_SECONDS, so the next requests treat
                // them as expired.
                flowing.date -= WalletHandlers.FLOWING_SECONDS + 1;
            }
        }
        // state 3 marks the packet expired, and Bob can no longer take the transfer.
        assertEquals(3, flowingState(1, packet.flowing_id, 1).state);
        assertTrue(open(2, transferId, 2) instanceof TLRPC.TL_boolFalse);
        // Refunds return the untaken part (1000 - received) and the whole 2000: 7000 + 3000 -
        // received = 10000 - received.
        assertEquals(10000 - received, balance(1));
        TLRPC.WalletGetBillsRequest bills = new TLRPC.WalletGetBillsRequest();
        // Filtering by tx_type 4 lists the two refunds, and total_income adds them up.
        bills.tx_type = 4;
        bills.page_size = 20;
        TLRPC.WalletGetBillsResponse refunds = (TLRPC.WalletGetBillsResponse) send(1, bills);
        assertEquals(2, refunds.bills.size());
        assertEquals(1000 - received + 2000, refunds.total_income);
    }

    @Test
    public void receiptCodesChargeTheFixedAmountOnceCheckedAndMoveTheMoney() throws Exception {
        start();
        TLRPC.TL_PaymentQRCodeReq make = new TLRPC.TL_PaymentQRCodeReq();
        make.amount = 1234;
        make.remarks = "Tea";
        TLRPC.TL_QRCodeInfoResp code = (TLRPC.TL_QRCodeInfoResp) send(2, make);
        // The code's URL carries its kind and the fixed amount 1234.
        assertTrue(code.qrcode_url.contains("type=pay") && code.qrcode_url.contains("qrcode_type=3") && code.qrcode_url.contains("amount=1234"));
        TLRPC.TL_walletQRCodePayReq pay = new TLRPC.TL_walletQRCodePayReq();
        pay.peer_id = 2;
        pay.access_hash = 12;
        pay.qrcode_no = code.qrcode_no;
        pay.amount = 1000;
        pay.pay_password = "123456";
        // Paying 1000 against a fixed 1234 gives 1, even with the right password.
        assertEquals(1, ((TLRPC.TL_walletQRCodePayResp) send(1, pay)).ret_code);
        pay.amount = 1234;
        pay.pay_password = "111111";
        assertEquals(6, ((TLRPC.TL_walletQRCodePayResp) send(1, pay)).ret_code);
        // The wrong password is still set, yet the payee paying their own code gives 5, so that
        // check comes before the password check.
        assertEquals(5, ((TLRPC.TL_walletQRCodePayResp) send(2, pay)).ret_code);
        pay.pay_password = "123456";
        // With the right amount and password, 1234 moves from Ann to Bob.
        assertEquals(0, ((TLRPC.TL_walletQRCodePayResp) send(1, pay)).ret_code);
        assertEquals(10000 - 1234, balance(1));
        assertEquals(500 + 1234, balance(2));
        pay.amount = 1234;
        // Puts the code's expiry in the past, so paying again gives 2.
        server.state.receipt_codes.get(0).until = WalletHandlers.now() - 1;
        assertEquals(2, ((TLRPC.TL_walletQRCodePayResp) send(1, pay)).ret_code);
        TLRPC.WalletGetBillsRequest bills = new TLRPC.WalletGetBillsRequest();
        bills.tx_type = 7;
        bills.page_size = 20;
        // Bob's bill found by filter 7 has tx_type 18 and names Ann as peer, so filter values and
        // stored types differ.
        TLRPC.Bill bill = ((TLRPC.WalletGetBillsResponse) send(2, bills)).bills.get(0);
        assertEquals(18, bill.tx_type);
        assertEquals(1, bill.peer_id);
    }

    @Test
    public void withdrawalsNeedABoundAccountTheQuotedFeeAndTheBalance() throws Exception {
        start();
        TLRPC.WalletWithdrawApplyRequest apply = new TLRPC.WalletWithdrawApplyRequest();
        apply.account_type = 2;
        apply.amount = 400;
        apply.pay_password = "222222";
        apply.fee = 100;
        apply.fee_rate = 0.01;
        // Ann has no account of type 2 bound, so the request fails with error 400.
        assertEquals(400, ((TLRPC.TL_error) send(1, apply)).code);
        TLRPC.AuthThirdPartyLoginRequest bind = new TLRPC.AuthThirdPartyLoginRequest();
        bind.tpId = 2;
        bind.tokenCode = "bob@example.com";
        // Bob's account name is already bound to Bob, so binding it for Ann gives 410.
        assertEquals(410, ((TLRPC.TL_error) send(1, bind)).code);
        apply.fee = 50;
        // A fee of 50 differs from the 100 the server expects and gives state 4; the later
        // requests send 100.
        assertEquals(4, ((TLRPC.WalletWithdrawApplyResponse) send(2, apply)).state);
        apply.fee = 100;
        apply.amount = 600;
        // 600 against Bob's 500 balance gives 2.
        assertEquals(2, ((TLRPC.WalletWithdrawApplyResponse) send(2, apply)).state);
        apply.amount = 400;
        assertEquals(0, ((TLRPC.WalletWithdrawApplyResponse) send(2, apply)).state);
        // The balance drops by the 400 amount alone: 500 - 400 = 100.
        assertEquals(100, balance(2));
        server.state.blocked_channels.add(2);
        TLRPC.WalletGetWithdrawFeeRequest fee = new TLRPC.WalletGetWithdrawFeeRequest();
        fee.account_type = 2;
        // With account type 2 in blocked_channels, the fee query returns status -1.
        assertEquals(-1, ((TLRPC.WalletGetWithdrawFeeResponse) send(2, fee)).status);
    }

    @Test
    public void billsPageNewestFirstWithEachPagesTotals() throws Exception {
        start();
        synchronized (server.state) {
            for (int a = 1; a <= 25; a++) {
                // Adds 25 bills T1 to T25 with amount a, typed 4 when a is even and 3 when odd. R1
                // is added last, with type 1 and amount 999.
                WalletHandlers.addBill(server.state, 1, "T" + a, a % 2 == 0 ? 4 : 3, a, 1, 2, 2);
            }
            WalletHandlers.addBill(server.state, 1, "R1", 1, 999, 0, 0, 0);
        }
        TLRPC.WalletGetBillsRequest req = new TLRPC.WalletGetBillsRequest();
        req.page_size = 20;
        TLRPC.WalletGetBillsResponse first = (TLRPC.WalletGetBillsResponse) send(1, req);
        assertEquals(20, first.bills.size());
        // Newest first: R1, added last, leads, and T25 down to T7 follow, making twenty bills.
        assertEquals("R1", first.bills.get(0).tx_no);
        // The unpaid recharge counts for nothing; transfers in (even) are income.
        long income = 0;
        long expend = 0;
        // Totals cover only this page, so the sums run from 25 down to 7, not over all 25.
        for (int a = 25; a >= 7; a--) {
            if (a % 2 == 0) {
                income += a;
            } else {
                expend += a;
            }
        }
        assertEquals(income, first.total_income);
        assertEquals(expend, first.total_expend);
        req.page_no = 1;
        // The second page holds the rest, T6 to T1.
        assertEquals(6, ((TLRPC.WalletGetBillsResponse) send(1, req)).bills.size());
        req.page_no = 0;
        req.tx_type = 3;
        TLRPC.WalletGetBillsResponse recharges = (TLRPC.WalletGetBillsResponse) send(1, req);
        // Filter 3 returns one bill, not the thirteen odd bills stored with type 3, and its income
        // is 0.
        assertEquals(1, recharges.bills.size());
        assertEquals(0, recharges.total_income);
    }
}
