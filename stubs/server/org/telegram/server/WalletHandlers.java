package org.telegram.server;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The wallet (money in int cents): balances, real-name authentication, the pay password and its
 * lockout, SMS codes for a password reset, recharges (the payment provider's answer comes through
 * {@link #paymentNotify}), withdrawals to a bound WeChat / Alipay account, transfers and red
 * packets in chats (split for real, refunded after 24 hours), receipt QR codes, and a bill for
 * every money movement.
 */
public class WalletHandlers {

    /** Wrong pay passwords in a row that lock it until it is reset. */
    static final int MAX_WRONG_TRIES = 5;
    /** Red packets and transfers not taken within this time go back to the sender. */
    static final int FLOWING_SECONDS = 24 * 3600;
    static final int RECEIPT_CODE_SECONDS = 7 * 24 * 3600;
    static final double WITHDRAW_FEE_RATE = 0.01;
    static final int WITHDRAW_MINI_FEE = 100;
    static final int MAX_TRANSFER = 20000000;
    static final int MAX_SHARE = 20000;
    static final int MAX_GROUP_PACKET = 2000000;
    static final int MAX_SHARES = 100;
    static final int MAX_WECHAT_RECHARGE = 300000;

    private static final SecureRandom random = new SecureRandom();

    /** One user's wallet. */
    public static class Wallet {
        public int balance;
        /** Set by real-name authentication. */
        public String real_name;
        public String id_no;
        public String pay_password;
        public int wrong_tries;
        public boolean frozen;
        /** The SMS code sent for a pay password reset, and until when it works. */
        public String sms_code;
        public int sms_expires;
        /** After a checked SMS code: until when a new pay password may be set. */
        public int reset_until;
        /** The bound withdrawal accounts: account type (1 WeChat, 2 Alipay) -> account. */
        public HashMap<Integer, String> accounts = new HashMap<>();
    }

    /** A recharge order: state 0 unpaid, 1 paid, 3 failed. */
    public static class Recharge {
        public String tx_no;
        public int user_id;
        public int account_type;
        public int amount;
        public int state;
    }

    /** A red packet (flowing_type 1) or transfer (2); state 0 waiting, 1 all taken, 3 refunded. */
    public static class Flowing {
        public int id;
        public int flowing_type;
        public int redpack_type;
        public int sender;
        public int peer_type;
        public int peer_id;
        public int amount;
        public int count;
        public String remark;
        public int date;
        public int state;
        public ArrayList<Receiver> receivers = new ArrayList<>();
    }

    public static class Receiver {
        public int user_id;
        public int amount;
        public int date;
    }

    /** A receipt QR code: amount 0 lets the payer choose. */
    public static class ReceiptCode {
        public String qrcode_no;
        public int owner_id;
        public int amount;
        public String remarks;
        public int until;
    }

    static void register(BackendServer server) {
        Seed state = server.state;

        server.on(TLRPC.GetUserWalletRequest.class, (userId, req) -> {
            expire(state);
            Wallet wallet = wallet(state, userId);
            TLRPC.GetUserWalletResponse res = new TLRPC.GetUserWalletResponse();
            res.balance = wallet.balance;
            res.state = wallet.real_name == null ? 0 : wallet.pay_password == null ? 1 : 2;
            res.virtual_coin = state.coins.getOrDefault(userId, 0);
            return res;
        });

        // ------------------------------------------------------------ identity and pay password

        server.on(TLRPC.WalletAuthUserRequest.class, (userId, req) -> {
            Wallet wallet = wallet(state, userId);
            String name = req.auth_name == null ? "" : req.auth_name.trim();
            String idNo = req.auth_no == null ? "" : req.auth_no.trim().toUpperCase(Locale.ROOT);
            if (wallet.real_name != null || req.auth_type != 1 || name.length() < 2 || name.length() > 30 || !validIdNumber(idNo)) {
                return new TLRPC.TL_boolFalse();
            }
            for (Wallet other : state.wallets.values()) {
                if (idNo.equals(other.id_no)) {
                    return new TLRPC.TL_boolFalse();
                }
            }
            wallet.real_name = name;
            wallet.id_no = idNo;
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.WalletSetPayPasswordRequest.class, (userId, req) -> {
            Wallet wallet = wallet(state, userId);
            boolean reset = wallet.pay_password != null;
            if (wallet.real_name == null || req.password == null || !req.password.matches("[0-9]{6}") || reset && wallet.reset_until < now()) {
                return new TLRPC.TL_boolFalse();
            }
            wallet.pay_password = req.password;
            wallet.wrong_tries = 0;
            wallet.reset_until = 0;
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.WalletCheckPayPasswordRequest.class, (userId, req) -> {
            TLRPC.WalletCommonResponse res = new TLRPC.WalletCommonResponse();
            res.error_code = checkPassword(wallet(state, userId), req.password);
            return res;
        });
        server.on(TLRPC.WalletGetAuthCodeRequest.class, (userId, req) -> {
            TLRPC.TL_user user = state.user(userId);
            if (user.phone == null || !user.phone.equals(req.phone)) {
                return new TLRPC.TL_boolFalse();
            }
            Wallet wallet = wallet(state, userId);
            wallet.sms_code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            wallet.sms_expires = now() + 300;
            // The code is only printed to standard output, not sent by SMS to the phone; a real
            // backend sends it by SMS.
            System.out.println("SMS to " + user.phone + ": wallet code " + wallet.sms_code);
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.WalletCheckAuthCodeRequest.class, (userId, req) -> {
            Wallet wallet = wallet(state, userId);
            TLRPC.TL_user user = state.user(userId);
            if (wallet.sms_code == null || wallet.sms_expires < now() || !wallet.sms_code.equals(req.auth_code)
                    || user.phone == null || !user.phone.equals(req.phone)) {
                return new TLRPC.TL_boolFalse();
            }
            wallet.sms_code = null;
            wallet.reset_until = now() + 600;
            return new TLRPC.TL_boolTrue();
        });

        // ------------------------------------------------------------ recharge

        server.on(TLRPC.WalletGetRechargeSignRequest.class, (userId, req) -> {
            if (req.account_type != 1 && req.account_type != 2 || req.amount <= 0
                    || req.account_type == 1 && req.amount > MAX_WECHAT_RECHARGE) {
                throw new BackendServer.Fail(400, "AMOUNT_INVALID");
            }
            TLRPC.WalletGetRechargeSignResponse res = new TLRPC.WalletGetRechargeSignResponse();
            if (state.blocked_channels.contains(req.account_type)) {
                res.sign_data = "forbidden";
                res.tx_no = "";
                return res;
            }
            Recharge order = new Recharge();
            order.tx_no = "R" + System.currentTimeMillis() + (state.recharges.size() + 1);
            order.user_id = userId;
            order.account_type = req.account_type;
            order.amount = req.amount;
            state.recharges.add(order);
            addBill(state, userId, order.tx_no, 1, req.amount, 0, 0, 0);
            // This sign is random hex, not a signature over the order's fields made with the
            // merchant key, so WeChat Pay or Alipay would reject it; the order is paid only
            // through paymentNotify.
            String sign = Long.toHexString(random.nextLong());
            if (req.account_type == 1) {
                res.sign_data = "{\"partnerid\":\"longchat\",\"prepayid\":\"" + order.tx_no + "\",\"noncestr\":\"" + Long.toHexString(random.nextLong())
                        + "\",\"timestamp\":\"" + now() + "\",\"package_value\":\"Sign=WXPay\",\"sign\":\"" + sign + "\"}";
            } else {
                res.sign_data = "out_trade_no=" + order.tx_no + "&total_amount=" + yuan(req.amount) + "&subject=" + req.subject + "&sign=" + sign;
            }
            res.tx_no = order.tx_no;
            return res;
        });
        server.on(TLRPC.WalletGetRechargeStateRequest.class, (userId, req) -> {
            Recharge order = recharge(state, req.tx_no);
            if (order == null || order.user_id != userId) {
                throw new BackendServer.Fail(400, "TX_NO_INVALID");
            }
            TLRPC.WalletCommonResponse res = new TLRPC.WalletCommonResponse();
            res.error_code = order.state == 1 ? 0 : order.state == 3 ? -1 : 1;
            return res;
        });

        // ------------------------------------------------------------ withdrawal

        server.on(TLRPC.WalletGetWithdrawFeeRequest.class, (userId, req) -> {
            TLRPC.WalletGetWithdrawFeeResponse res = new TLRPC.WalletGetWithdrawFeeResponse();
            res.status = state.blocked_channels.contains(req.account_type) ? -1 : 0;
            res.fee_rate = WITHDRAW_FEE_RATE;
            res.mini_fee = WITHDRAW_MINI_FEE;
            res.fee = withdrawFee(req.amount);
            return res;
        });
        server.on(TLRPC.WalletGetThirdPartyRequest.class, (userId, req) ->
                wallet(state, userId).accounts.containsKey(req.account_type) ? new TLRPC.TL_boolTrue() : new TLRPC.TL_boolFalse());
        server.on(TLRPC.WalletGetAliAccountAuthInfoRequest.class, (userId, req) -> {
            TLRPC.WalletGetAliAccountAuthInfoResponse res = new TLRPC.WalletGetAliAccountAuthInfoResponse();
            // As with the recharge order, the sign is random hex, not an Alipay signature over the
            // other fields.
            res.auth_info = "apiname=com.alipay.account.auth&app_name=longchat&biz_type=openservice&target_id=" + userId + "_" + now()
                    + "&sign=" + Long.toHexString(random.nextLong());
            return res;
        });
        server.on(TLRPC.AuthThirdPartyLoginRequest.class, (userId, req) -> {
            if (req.tpId != 1 && req.tpId != 2 || req.tokenCode == null || req.tokenCode.isEmpty()) {
                throw new BackendServer.Fail(400, "AUTH_CODE_INVALID");
            }
            // The stand-in's provider names the account by the auth code it issued.
            String account = req.tokenCode;
            for (HashMap.Entry<Integer, Wallet> entry : state.wallets.entrySet()) {
                if (entry.getKey() != userId && account.equals(entry.getValue().accounts.get(req.tpId))) {
                    throw new BackendServer.Fail(410, "ACCOUNT_BOUND_TO_OTHER");
                }
            }
            wallet(state, userId).accounts.put(req.tpId, account);
            return new TLRPC.TL_auth_ThirdLoginResponse();
        });
        server.on(TLRPC.WalletWithdrawApplyRequest.class, (userId, req) -> {
            Wallet wallet = wallet(state, userId);
            TLRPC.WalletWithdrawApplyResponse res = new TLRPC.WalletWithdrawApplyResponse();
            if (state.blocked_channels.contains(req.account_type)) {
                res.state = -1;
                return res;
            }
            if (!wallet.accounts.containsKey(req.account_type)) {
                throw new BackendServer.Fail(400, "ACCOUNT_NOT_BOUND");
            }
            int check = checkPassword(wallet, req.pay_password);
            if (check != 0) {
                res.state = check == -2 ? 3 : 1;
                return res;
            }
            if (req.amount <= WITHDRAW_MINI_FEE) {
                throw new BackendServer.Fail(400, "AMOUNT_INVALID");
            }
            int fee = req.amount < 10000 ? WITHDRAW_MINI_FEE : withdrawFee(req.amount);
            if (req.fee != fee || req.fee_rate != WITHDRAW_FEE_RATE) {
                res.state = 4;
                return res;
            }
            if (req.amount > wallet.balance) {
                res.state = 2;
                return res;
            }
            // Only the balance falls and a bill is recorded; nothing is paid out to the bound
            // WeChat or Alipay account, which a real withdrawal would do.
            wallet.balance -= req.amount;
            addBill(state, userId, "W" + System.currentTimeMillis(), 2, req.amount, 1, 0, 0);
            return res;
        });

        // ------------------------------------------------------------ bills

        server.on(TLRPC.WalletGetBillsRequest.class, (userId, req) -> {
            expire(state);
            TLRPC.WalletGetBillsResponse res = new TLRPC.WalletGetBillsResponse();
            int size = req.page_size <= 0 ? 20 : Math.min(req.page_size, 100);
            int skip = Math.max(req.page_no, 0) * size;
            for (TLRPC.Bill bill : state.bills.getOrDefault(userId, new ArrayList<>())) {
                if (!inFilter(bill.tx_type, req.tx_type) || skip-- > 0) {
                    continue;
                }
                res.bills.add(bill);
                if (isIncome(bill.tx_type)) {
                    if (bill.tx_type != 1 || bill.state == 1) {
                        res.total_income += bill.amount;
                    }
                } else {
                    res.total_expend += bill.amount;
                }
                if (res.bills.size() == size) {
                    break;
                }
            }
            return res;
        });

        // ------------------------------------------------------------ red packets and transfers

        server.on(TLRPC.TL_walletCreateFlowingPackReq.class, (userId, req) -> createFlowing(state, userId, req));
        server.on(TLRPC.TL_walletGetFlowingPackStateReq.class, (userId, req) -> {
            expire(state);
            Flowing flowing = flowing(state, userId, req.flowing_id, req.flowing_type);
            TLRPC.TL_walletGetFlowingStateResp res = new TLRPC.TL_walletGetFlowingStateResp();
            res.flowing_id = flowing.id;
            res.flowing_type = flowing.flowing_type;
            res.redpack_type = flowing.redpack_type;
            res.state = flowing.state;
            res.sender = user(state, flowing.sender);
            res.total_amount = flowing.amount;
            res.count = flowing.count;
            res.remark = flowing.remark;
            res.created_at = time(flowing.date);
            int best = -1;
            for (int a = 0; a < flowing.receivers.size(); a++) {
                Receiver receiver = flowing.receivers.get(a);
                res.received_amount += receiver.amount;
                TLRPC.TL_walletFlowingReceiver item = new TLRPC.TL_walletFlowingReceiver();
                item.user = user(state, receiver.user_id);
                item.amount = receiver.amount;
                item.created_at = time(receiver.date);
                res.receivers.add(item);
                if (best < 0 || receiver.amount > flowing.receivers.get(best).amount) {
                    best = a;
                }
            }
            if (flowing.flowing_type == 1 && flowing.redpack_type == 3 && flowing.state == 1 && best >= 0) {
                res.receivers.get(best).flag = 1;
            }
            return res;
        });
        server.on(TLRPC.TL_walletOpenFlowingPackReq.class, (userId, req) -> {
            expire(state);
            Flowing flowing = flowing(state, userId, req.flowing_id, req.flowing_type);
            if (flowing.state != 0 || userId == flowing.sender && (flowing.flowing_type == 2 || flowing.redpack_type == 1)) {
                return new TLRPC.TL_boolFalse();
            }
            for (Receiver receiver : flowing.receivers) {
                if (receiver.user_id == userId) {
                    return new TLRPC.TL_boolFalse();
                }
            }
            int taken = 0;
            for (Receiver receiver : flowing.receivers) {
                taken += receiver.amount;
            }
            int left = flowing.amount - taken;
            int sharesLeft = flowing.count - flowing.receivers.size();
            int share;
            if (sharesLeft == 1) {
                share = left;
            } else if (flowing.redpack_type == 3) {
                // Random share: between 1 cent and twice the mean of what is left, leaving every
                // later share at least 1 cent.
                int max = Math.min(left / sharesLeft * 2, left - (sharesLeft - 1));
                share = 1 + random.nextInt(Math.max(max - 1, 1));
            } else {
                share = flowing.amount / flowing.count;
            }
            Receiver receiver = new Receiver();
            receiver.user_id = userId;
            receiver.amount = share;
            receiver.date = now();
            flowing.receivers.add(receiver);
            if (flowing.receivers.size() == flowing.count) {
                flowing.state = 1;
            }
            wallet(state, userId).balance += share;
            addBill(state, userId, "F" + flowing.id + "_" + userId, flowing.flowing_type == 2 ? 4 : 7, share, 1, 2, flowing.sender);
            return new TLRPC.TL_boolTrue();
        });

        // ------------------------------------------------------------ receipt codes

        server.on(TLRPC.TL_PaymentQRCodeReq.class, (userId, req) -> {
            if (req.amount < 0 || req.amount > MAX_TRANSFER) {
                throw new BackendServer.Fail(400, "AMOUNT_INVALID");
            }
            ReceiptCode code = new ReceiptCode();
            code.qrcode_no = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            code.owner_id = userId;
            code.amount = req.amount;
            code.remarks = req.amount > 0 && req.remarks != null ? req.remarks : "";
            code.until = now() + RECEIPT_CODE_SECONDS;
            state.receipt_codes.add(code);
            TLRPC.TL_user owner = state.user(userId);
            TLRPC.TL_QRCodeInfoResp res = new TLRPC.TL_QRCodeInfoResp();
            res.peer_id = userId;
            res.peer_type = 1;
            res.access_hash = owner.access_hash;
            res.qrcode_no = code.qrcode_no;
            res.qrcode_until = code.until;
            res.qrcode_url = "longchat://qrcode?type=pay&owner_id=" + userId + "&qrcode_no=" + code.qrcode_no
                    + "&qrcode_type=" + (code.amount > 0 ? 3 : 1) + "&amount=" + code.amount
                    + "&remark=" + URLEncoder.encode(code.remarks, StandardCharsets.UTF_8);
            return res;
        });
        server.on(TLRPC.TL_walletQRCodePayReq.class, (userId, req) -> {
            TLRPC.TL_walletQRCodePayResp res = new TLRPC.TL_walletQRCodePayResp();
            res.ret_code = payReceiptCode(state, userId, req);
            return res;
        });
    }

    // ---------------------------------------------------------------- the payment provider

    /**
     * The payment provider's notice that the recharge order was paid (or failed): a paid order
     * puts its amount on the balance once. Called where the provider would call the backend.
     */
    public static boolean paymentNotify(Seed state, String txNo, boolean paid) {
        synchronized (state) {
            Recharge order = recharge(state, txNo);
            if (order == null || order.state != 0) {
                return false;
            }
            order.state = paid ? 1 : 3;
            for (TLRPC.Bill bill : state.bills.getOrDefault(order.user_id, new ArrayList<>())) {
                if (txNo.equals(bill.tx_no)) {
                    bill.state = order.state;
                }
            }
            if (paid) {
                wallet(state, order.user_id).balance += order.amount;
            }
            return true;
        }
    }

    // ---------------------------------------------------------------- helpers

    static Wallet wallet(Seed state, int userId) {
        return state.wallets.computeIfAbsent(userId, id -> new Wallet());
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static String time(int date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(date * 1000L));
    }

    private static String yuan(int cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    private static TLRPC.TL_user user(Seed state, int id) {
        TLRPC.TL_user user = state.user(id);
        return user != null ? BackendServer.copy(user) : null;
    }

    /** 0 right, -1 wrong, -2 locked (after {@link #MAX_WRONG_TRIES} wrong ones in a row). */
    static int checkPassword(Wallet wallet, String password) {
        if (wallet.pay_password == null || wallet.wrong_tries >= MAX_WRONG_TRIES) {
            return -2;
        }
        if (!wallet.pay_password.equals(password)) {
            wallet.wrong_tries++;
            return wallet.wrong_tries >= MAX_WRONG_TRIES ? -2 : -1;
        }
        wallet.wrong_tries = 0;
        return 0;
    }

    /** An 18-character resident ID: 17 digits and a check character (ISO 7064 MOD 11-2). */
    static boolean validIdNumber(String id) {
        if (!id.matches("[0-9]{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int a = 0; a < 17; a++) {
            sum += (id.charAt(a) - '0') * weights[a];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static int withdrawFee(int amount) {
        return Math.max(WITHDRAW_MINI_FEE, (int) Math.round(amount * WITHDRAW_FEE_RATE));
    }

    private static Recharge recharge(Seed state, String txNo) {
        for (Recharge order : state.recharges) {
            if (order.tx_no.equals(txNo)) {
                return order;
            }
        }
        return null;
    }

    /** Records a bill for the user, newest first. */
    static void addBill(Seed state, int userId, String txNo, int txType, int amount, int billState, int peerType, int peerId) {
        TLRPC.Bill bill = new TLRPC.Bill();
        bill.tx_no = txNo;
        bill.tx_type = txType;
        bill.amount = amount;
        bill.state = billState;
        bill.peer_type = peerType;
        bill.peer_id = peerId;
        bill.created_at = time(now());
        state.bills.computeIfAbsent(userId, id -> new ArrayList<>()).add(0, bill);
    }

    /** The income types; every other type is an expense. */
    static boolean isIncome(int txType) {
        return txType == 1 || txType == 4 || txType == 5 || txType == 7 || txType == 8 || txType == 10
                || txType == 11 || txType == 12 || txType == 18;
    }

    /** Whether the bill type is in the bill type dialog's filter. */
    static boolean inFilter(int txType, int filter) {
        switch (filter) {
            case 1:
                return txType >= 6 && txType <= 8;
            case 2:
                return txType >= 3 && txType <= 5;
            case 3:
                return txType == 1 || txType == 2;
            case 4:
                return txType == 5 || txType == 8 || txType == 10;
            case 5:
                return txType == 9;
            case 6:
                return txType == 12 || txType == 13;
            case 7:
                return txType == 17 || txType == 18;
            default:
                return true;
        }
    }

    /** The red packet / transfer, if the user is in its conversation. */
    private static Flowing flowing(Seed state, int userId, int id, int type) throws BackendServer.Fail {
        for (Flowing flowing : state.flowings) {
            if (flowing.id == id && flowing.flowing_type == type) {
                boolean member = flowing.sender == userId
                        || (flowing.peer_type == 2 ? flowing.peer_id == userId : state.isMember(flowing.peer_id, userId));
                if (!member) {
                    throw new BackendServer.Fail(403, "FLOWING_FORBIDDEN");
                }
                return flowing;
            }
        }
        throw new BackendServer.Fail(400, "FLOWING_INVALID");
    }

    /** Refunds what is left of red packets and transfers older than {@link #FLOWING_SECONDS}. */
    static void expire(Seed state) {
        int limit = now() - FLOWING_SECONDS;
        for (Flowing flowing : state.flowings) {
            if (flowing.state != 0 || flowing.date > limit) {
                continue;
            }
            int left = flowing.amount;
            for (Receiver receiver : flowing.receivers) {
                left -= receiver.amount;
            }
            flowing.state = 3;
            wallet(state, flowing.sender).balance += left;
            addBill(state, flowing.sender, "B" + flowing.id, flowing.flowing_type == 2 ? 5 : 8, left, 1, flowing.peer_type, flowing.peer_id);
        }
    }

    private static TLObject createFlowing(Seed state, int userId, TLRPC.TL_walletCreateFlowingPackReq req) {
        TLRPC.TL_walletCreateFlowingPackResp res = new TLRPC.TL_walletCreateFlowingPackResp();
        Wallet wallet = wallet(state, userId);
        int check = checkPassword(wallet, req.pay_password);
        if (check != 0) {
            res.state = check == -2 ? 3 : 1;
            return res;
        }
        res.state = flowingError(state, userId, req);
        if (res.state != 0) {
            return res;
        }
        if (req.amount > wallet.balance) {
            res.state = 2;
            return res;
        }
        Flowing flowing = new Flowing();
        flowing.id = state.flowings.size() + 1;
        flowing.flowing_type = req.flowing_type;
        flowing.redpack_type = req.flowing_type == 1 ? req.redpack_type : 0;
        flowing.sender = userId;
        flowing.peer_type = req.peer_type;
        flowing.peer_id = req.peer_id;
        flowing.amount = req.amount;
        flowing.count = req.flowing_type == 1 ? req.count : 1;
        flowing.remark = req.remark != null ? req.remark : "";
        flowing.date = now();
        state.flowings.add(flowing);
        wallet.balance -= req.amount;
        addBill(state, userId, "F" + flowing.id, req.flowing_type == 2 ? 3 : 6, req.amount, 1, req.peer_type, req.peer_id);

        TLRPC.MessageMedia media;
        if (req.flowing_type == 2) {
            TLRPC.TL_messageMediaTransfer transfer = new TLRPC.TL_messageMediaTransfer();
            transfer.flowing_id = flowing.id;
            transfer.amount = flowing.amount;
            transfer.remark = flowing.remark;
            media = transfer;
        } else {
            TLRPC.TL_messageMediaRedPacket packet = new TLRPC.TL_messageMediaRedPacket();
            packet.flowing_id = flowing.id;
            packet.redpack_type = flowing.redpack_type;
            packet.amount = flowing.amount;
            packet.count = flowing.count;
            packet.remark = flowing.remark;
            media = packet;
        }
        TLRPC.Peer peer;
        if (req.peer_type == 2) {
            peer = new TLRPC.TL_peerUser();
            peer.user_id = req.peer_id;
        } else {
            peer = new TLRPC.TL_peerChat();
            peer.chat_id = req.peer_id;
        }
        // The sender's app learns of the message as the receivers' apps do.
        TLRPC.TL_updateNewMessage own = new TLRPC.TL_updateNewMessage();
        own.message = state.addMessage(userId, peer, "", media, null);
        state.pushUpdate(userId, own);
        res.flowing_id = flowing.id;
        return res;
    }

    /** 0, or the answer's state for bad parameters (4), an amount over the limit (5), too many shares (6). */
    private static int flowingError(Seed state, int userId, TLRPC.TL_walletCreateFlowingPackReq req) {
        if (req.amount <= 0) {
            return 4;
        }
        if (req.flowing_type == 2 || req.redpack_type == 1) {
            TLRPC.TL_user peer = state.user(req.peer_id);
            if (req.peer_type != 2 || peer == null || peer.id == userId || peer.access_hash != req.access_hash
                    || req.flowing_type == 1 && req.count != 1) {
                return 4;
            }
            return req.amount > (req.flowing_type == 2 ? MAX_TRANSFER : MAX_SHARE) ? 5 : 0;
        }
        if (req.flowing_type != 1 || req.redpack_type != 2 && req.redpack_type != 3 || req.peer_type != 3 && req.peer_type != 4
                || state.chat(req.peer_id) == null || !state.isMember(req.peer_id, userId) || req.count < 1) {
            return 4;
        }
        if (req.count > MAX_SHARES) {
            return 6;
        }
        if (req.amount > MAX_GROUP_PACKET || req.amount > req.count * MAX_SHARE) {
            return 5;
        }
        if (req.amount < req.count || req.redpack_type == 2 && req.amount % req.count != 0) {
            return 4;
        }
        return 0;
    }

    private static int payReceiptCode(Seed state, int userId, TLRPC.TL_walletQRCodePayReq req) {
        ReceiptCode code = null;
        for (ReceiptCode c : state.receipt_codes) {
            if (c.qrcode_no.equals(req.qrcode_no)) {
                code = c;
            }
        }
        if (code == null || code.owner_id != req.peer_id || code.amount > 0 && code.amount != req.amount || req.amount <= 0) {
            return 1;
        }
        if (code.until < now()) {
            return 2;
        }
        TLRPC.TL_user owner = state.user(code.owner_id);
        if (owner == null || owner.id == userId || owner.access_hash != req.access_hash) {
            return 5;
        }
        Wallet payer = wallet(state, userId);
        if (payer.frozen || wallet(state, owner.id).frozen) {
            return 4;
        }
        if (req.amount > MAX_TRANSFER) {
            return 8;
        }
        int check = checkPassword(payer, req.pay_password);
        if (check != 0) {
            return check == -2 ? 7 : 6;
        }
        if (req.amount > payer.balance) {
            return 3;
        }
        String txNo = "Q" + System.currentTimeMillis();
        payer.balance -= req.amount;
        wallet(state, owner.id).balance += req.amount;
        addBill(state, userId, txNo, 17, req.amount, 1, 2, owner.id);
        addBill(state, owner.id, txNo, 18, req.amount, 1, 2, userId);
        return 0;
    }
}
