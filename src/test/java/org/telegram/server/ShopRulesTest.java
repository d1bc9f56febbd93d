/*
 * Runs the shop handlers of BackendServer end to end. setUp seeds four users and wallets for users
 * 1 and 2. It also seeds goods item 1 sold by user 2 with one unit in stock, an address for user
 * 1, one logistics entry, and refund reasons grouped under refund_logistics values 2 to 5. Tests
 * send requests as "u<n>" through TestServer and read error codes or reply fields. Between steps
 * they read and set server.state (goods, orders, wallets, bills, addresses). The helpers wrap one
 * request type each, so a test reads as a run of buyer and seller actions on one order.
 */
package org.telegram.server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TestServer;
import org.telegram.tgnet.TLRPC;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The backend stand-in's shop rules: goods, reports, addresses, stock and money of orders, sending, refunds. */
public class ShopRulesTest {

    /**
     * Replaced in every setUp, so stock, balances and orders start from the seed in each test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Item 1 costs 2500 and has left_num 1, so a second purchase runs out of stock. Refund
        // reasons are chosen by their group key, which must equal the request's refund_logistics.
        server = new BackendServer(Seed.parse("{\"signed_in\": 1, \"users\": [{\"id\": 1, \"first_name\": \"Ann\"}, {\"id\": 2, \"first_name\": \"Bob\"},"
                + " {\"id\": 3, \"first_name\": \"Cy\"}, {\"id\": 4, \"first_name\": \"Di\"}],"
                + " \"wallets\": {\"1\": {\"balance\": 1000}, \"2\": {\"balance\": 0}},"
                + " \"item_types\": [{\"type_id\": 1, \"category\": 1, \"type_name\": \"Books\"}],"
                + " \"goods\": [{\"item_id\": 1, \"user_id\": 2, \"category\": 1, \"money\": 2500, \"desc\": \"A book\", \"photos\": [\"http://x/1.png\"], \"left_num\": 1}],"
                + " \"addresses\": {\"1\": [{\"addr_id\": 1, \"name\": \"Ann\", \"phone\": \"1\", \"zone\": 440305, \"addr\": \"Road 1\", \"is_on\": 1}]},"
                + " \"logistics\": [{\"logistics_id\": 1, \"logistics_name\": \"SF Express\"}],"
                + " \"refund_reasons\": {\"2\": [{\"refund_reason\": 1, \"refund_reason_desc\": \"Lost\"}], \"3\": [{\"refund_reason\": 11, \"refund_reason_desc\": \"Broken\"}],"
                + " \"4\": [{\"refund_reason\": 21, \"refund_reason_desc\": \"Mistake\"}], \"5\": [{\"refund_reason\": 31, \"refund_reason_desc\": \"Fake\"}]}}")).start(0);
        // Binds "u1" to "u4" to users 1 to 4.
        for (int user = 1; user <= 4; user++) {
            server.bind("u" + user, user);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TLObject send(int user, TLObject request) throws Exception {
        return TestServer.send(server, "u" + user, request);
    }

    /**
     * Returns the error's numeric code, or 0 for any other reply.
     */
    private int error(int user, TLObject request) throws Exception {
        TLObject answer = send(user, request);
        return answer instanceof TLRPC.TL_error ? ((TLRPC.TL_error) answer).code : 0;
    }

    /**
     * Searches the live goods list and returns null once an item has been deleted.
     */
    private ShopHandlers.Goods goods(int id) {
        for (ShopHandlers.Goods goods : server.state.goods) {
            if (goods.item_id == id) {
                return goods;
            }
        }
        return null;
    }

    /**
     * Returns null when the reply is not BuyItemRsp.
     */
    private TLRPC.OrderInfo buy(int user, int itemId, int addrId) throws Exception {
        TLRPC.BuyItemReq req = new TLRPC.BuyItemReq();
        req.item_id = itemId;
        req.addr_id = addrId;
        TLObject answer = send(user, req);
        return answer instanceof TLRPC.BuyItemRsp ? ((TLRPC.BuyItemRsp) answer).order_info : null;
    }

    /**
     * Success gives the reply's state, and an error gives its code negated, so 1003 and -403 can
     * be told apart. Any other reply type fails the cast.
     */
    private int pay(int user, long orderId) throws Exception {
        TLRPC.OrderPayRequest req = new TLRPC.OrderPayRequest();
        req.order_id = orderId;
        TLObject answer = send(user, req);
        return answer instanceof TLRPC.ShopUnifyResponse ? ((TLRPC.ShopUnifyResponse) answer).state : -((TLRPC.TL_error) answer).code;
    }

    /**
     * Used by the seller for the outbound number and by the buyer for returned goods, which the
     * refund test reads from out_deliver_id.
     */
    private TLObject ship(int user, long orderId, String number) throws Exception {
        TLRPC.SetDeliveryInfoReq req = new TLRPC.SetDeliveryInfoReq();
        req.order_id = orderId;
        req.oper_type = 1;
        req.deliver_id = number;
        req.deliver_type = 1;
        return send(user, req);
    }

    /**
     * The tests use operType 1 for the buyer confirming receipt and 2 for the seller confirming
     * returned goods.
     */
    private TLObject receive(int user, long orderId, int operType) throws Exception {
        TLRPC.SureReciveReq req = new TLRPC.SureReciveReq();
        req.order_id = orderId;
        req.oper_type = operType;
        return send(user, req);
    }

    private TLObject refund(int user, long orderId, int logistics, int reason) throws Exception {
        TLRPC.RefundOrderReq req = new TLRPC.RefundOrderReq();
        req.order_id = orderId;
        req.refund_logistics = logistics;
        req.refund_reason = reason;
        return send(user, req);
    }

    /**
     * Seller's answer to a refund request: operType 1 agrees and 2 refuses in the tests.
     */
    private TLObject deal(int user, long orderId, int operType) throws Exception {
        TLRPC.DealRefundReq req = new TLRPC.DealRefundReq();
        req.order_id = orderId;
        req.oper_type = operType;
        return send(user, req);
    }

    /**
     * Returns the stored OrderInfo itself, so a test can set is_freeze on it directly.
     */
    private TLRPC.OrderInfo stored(long orderId) {
        for (ShopHandlers.Order order : server.state.orders) {
            if (order.info.order_id == orderId) {
                return order.info;
            }
        }
        return null;
    }

    private int balance(int user) {
        return WalletHandlers.wallet(server.state, user).balance;
    }

    @Test
    public void ordersTakeStockAtOnceAndMoneyOnlyWhenPaidAndReceived() throws Exception {
        // The seller cannot buy its own item. User 3 has no address with id 1.
        assertEquals(403, error(2, buyReq(1, 1)));
        assertEquals(404, error(3, buyReq(1, 1)));
        // The order gets trade_state 3 and money 25 from the price of 2500, and it names the
        // seller's first name. Stock drops to 0 at once, so the next purchase fails with 400.
        TLRPC.OrderInfo order = buy(1, 1, 1);
        assertEquals(3, order.trade_state);
        assertEquals(25, order.money);
        assertEquals("Bob", order.seller.user_name);
        assertEquals(0, goods(1).left_num);
        assertEquals(400, error(1, buyReq(1, 1)));

        // At 2499 the buyer is one short of 2500. pay answers state 1003 and the order stays
        // unpaid, and the seller cannot pay.
        WalletHandlers.wallet(server.state, 1).balance = 2499;
        assertEquals(1003, pay(1, order.order_id));
        assertEquals(3, stored(order.order_id).trade_state);
        assertEquals(-403, pay(2, order.order_id));
        WalletHandlers.wallet(server.state, 1).balance = 3000;
        // 3000 - 2500 = 500. Paying records a bill of tx_type 9, and both a second payment and
        // cancelling are refused afterwards.
        assertEquals(0, pay(1, order.order_id));
        assertEquals(500, balance(1));
        assertEquals(9, server.state.bills.get(1).get(0).tx_type);
        assertEquals(-403, pay(1, order.order_id));
        TLRPC.CancelOrderReq cancel = new TLRPC.CancelOrderReq();
        cancel.order_id = order.order_id;
        assertEquals(403, error(1, cancel));

        // Receipt before shipping is refused, and a blank delivery number is rejected.
        assertEquals(403, ((TLRPC.TL_error) receive(1, order.order_id, 1)).code);
        assertEquals(400, ((TLRPC.TL_error) ship(2, order.order_id, " ")).code);
        assertTrue(ship(2, order.order_id, "SF1") instanceof TLRPC.TL_boolTrue);
        TLRPC.GetLogisticsReq tracking = new TLRPC.GetLogisticsReq();
        tracking.delivery_id = "SF1";
        // An unrelated user cannot track the parcel.
        assertEquals(404, error(3, tracking));
        // Confirming receipt sets trade_state 2 and moves 2500 to the seller, whose balance was 0,
        // with a bill of tx_type 11. The seller's tracking then has 2 entries, the first marked
        // delivered.
        assertTrue(receive(1, order.order_id, 1) instanceof TLRPC.TL_boolTrue);
        TLRPC.GetLogisticsRsp track = (TLRPC.GetLogisticsRsp) send(2, tracking);
        assertEquals("SF Express", track.logistics_name);
        assertEquals(2, track.logistics_list.size());
        assertTrue(track.logistics_list.get(0).exp_status.startsWith("Delivered"));
        assertEquals(2, stored(order.order_id).trade_state);
        assertEquals(2500, balance(2));
        assertEquals(11, server.state.bills.get(2).get(0).tx_type);

        // Deleting hides the order only from the buyer's list (type_id 1). The seller's list
        // (type_id 2) still holds it.
        TLRPC.DelOrderDetailReq delete = new TLRPC.DelOrderDetailReq();
        delete.order_id = order.order_id;
        assertTrue(send(1, delete) instanceof TLRPC.TL_boolTrue);
        TLRPC.GetOrderRequest list = new TLRPC.GetOrderRequest();
        list.page = 1;
        list.per_page = 12;
        list.type_id = 1;
        assertEquals(0, ((TLRPC.GetOrderResponse) send(1, list)).order_list.size());
        list.type_id = 2;
        assertEquals(1, ((TLRPC.GetOrderResponse) send(2, list)).order_list.size());
    }

    /**
     * Builds the same request as buy but returns it unsent, so the test can read the error code.
     */
    private static TLRPC.BuyItemReq buyReq(int itemId, int addrId) {
        TLRPC.BuyItemReq req = new TLRPC.BuyItemReq();
        req.item_id = itemId;
        req.addr_id = addrId;
        return req;
    }

    @Test
    public void cancellingGivesStockBackAndFrozenOrdersAreBlocked() throws Exception {
        // An unrelated user cannot cancel, but the seller can. This sets state 2 and returns the
        // unit to stock.
        TLRPC.OrderInfo order = buy(1, 1, 1);
        TLRPC.CancelOrderReq cancel = new TLRPC.CancelOrderReq();
        cancel.order_id = order.order_id;
        assertEquals(403, error(3, cancel));
        assertTrue(send(2, cancel) instanceof TLRPC.TL_boolTrue);
        assertEquals(2, stored(order.order_id).state);
        assertEquals(1, goods(1).left_num);

        TLRPC.OrderInfo second = buy(1, 1, 1);
        // Freezing is set straight in state. Paying and cancelling are then both refused with 400.
        stored(second.order_id).is_freeze = 1;
        assertEquals(-400, pay(1, second.order_id));
        cancel.order_id = second.order_id;
        assertEquals(400, error(1, cancel));
    }

    @Test
    public void refundsPayBackTheHeldMoneyAfterTheSellerAgreesOrTheGoodsCameBack() throws Exception {
        // A balance of 10000 and 3 units cover both orders of this test.
        WalletHandlers.wallet(server.state, 1).balance = 10000;
        goods(1).left_num = 3;
        TLRPC.OrderInfo unsent = buy(1, 1, 1);
        pay(1, unsent.order_id);
        // Refund via logistics 2 is refused with 403 for this unshipped order. Reason 1 belongs to
        // group 2, not 4, so it gives 400.
        assertEquals(403, ((TLRPC.TL_error) refund(1, unsent.order_id, 2, 1)).code);
        assertEquals(400, ((TLRPC.TL_error) refund(1, unsent.order_id, 4, 1)).code);
        assertTrue(refund(1, unsent.order_id, 4, 21) instanceof TLRPC.TL_boolTrue);
        // The reason text comes from group 4's entry for 21.
        assertEquals(13, stored(unsent.order_id).state);
        assertEquals("Mistake", stored(unsent.order_id).refund_reason_desc);
        // While the refund is pending the seller cannot ship, and the buyer cannot decide its own
        // request.
        assertEquals(403, ((TLRPC.TL_error) ship(2, unsent.order_id, "SF2")).code);
        assertEquals(403, ((TLRPC.TL_error) deal(1, unsent.order_id, 1)).code);
        // Seller's consent sets state 26 and trade_state 1. It returns the 2500 with a bill of
        // tx_type 10 and the unit to stock, so the balance is 10000 again.
        assertTrue(deal(2, unsent.order_id, 1) instanceof TLRPC.TL_boolTrue);
        assertEquals(26, stored(unsent.order_id).state);
        assertEquals(1, stored(unsent.order_id).trade_state);
        assertEquals(10000, balance(1));
        assertEquals(10, server.state.bills.get(1).get(0).tx_type);
        assertEquals(3, goods(1).left_num);

        TLRPC.OrderInfo sent = buy(1, 1, 1);
        pay(1, sent.order_id);
        ship(2, sent.order_id, "SF3");
        assertTrue(refund(1, sent.order_id, 3, 11) instanceof TLRPC.TL_boolTrue);
        // A refusal sets state 20, and the buyer may ask again.
        assertTrue(deal(2, sent.order_id, 2) instanceof TLRPC.TL_boolTrue);
        assertEquals(20, stored(sent.order_id).state);
        refund(1, sent.order_id, 3, 11);
        assertTrue(deal(2, sent.order_id, 1) instanceof TLRPC.TL_boolTrue);
        // After consent (state 23), the 2500 stays held until the goods come back, so the balance
        // is still 7500.
        assertEquals(23, stored(sent.order_id).state);
        assertEquals(7500, balance(1));
        // The seller cannot confirm the return before the buyer ships it back.
        assertEquals(403, ((TLRPC.TL_error) receive(2, sent.order_id, 2)).code);
        assertTrue(ship(1, sent.order_id, "YT4") instanceof TLRPC.TL_boolTrue);
        assertEquals("YT4", stored(sent.order_id).out_deliver_id);
        // Confirming the return sets state 27 and refunds the buyer to 10000. The seller never
        // received the money, and the unit goes back to stock.
        assertTrue(receive(2, sent.order_id, 2) instanceof TLRPC.TL_boolTrue);
        assertEquals(27, stored(sent.order_id).state);
        assertEquals(10000, balance(1));
        assertEquals(0, balance(2));
        assertEquals(3, goods(1).left_num);
    }

    @Test
    public void addressesKeepOneDefaultAndAtMostTen() throws Exception {
        TLRPC.AddOrUpdateAddressRequest add = new TLRPC.AddOrUpdateAddressRequest();
        add.name = "Bob";
        add.phone = "2";
        add.zone = 440305;
        add.addr = "Road 2";
        // The user's first address becomes the default.
        assertTrue(send(2, add) instanceof TLRPC.TL_boolTrue);
        assertEquals(1, server.state.addresses.get(2).get(0).is_on);
        // Nine more make ten. The eleventh is refused with 400.
        for (int a = 1; a < 10; a++) {
            assertTrue(send(2, add) instanceof TLRPC.TL_boolTrue);
        }
        assertEquals(400, error(2, add));
        add.addr = " ";
        // With addr_id set, the request edits that address, and a blank addr is refused.
        add.addr_id = server.state.addresses.get(2).get(1).addr_id;
        assertEquals(400, error(2, add));
        add.addr = "Road 3";
        assertTrue(send(2, add) instanceof TLRPC.TL_boolTrue);
        assertEquals("Road 3", server.state.addresses.get(2).get(1).addr);
        // Another user cannot edit the address, so user 1 gets 404.
        assertEquals(404, error(1, add));

        TLRPC.SetDelAddressRequest req = new TLRPC.SetDelAddressRequest();
        // oper_type 1 makes the address the default and clears the old one.
        req.oper_type = 1;
        req.addr_id = add.addr_id;
        send(2, req);
        assertEquals(0, server.state.addresses.get(2).get(0).is_on);
        assertEquals(1, server.state.addresses.get(2).get(1).is_on);
        // oper_type 2 deletes it. Deleting the default hands the default to the first remaining
        // address.
        req.oper_type = 2;
        send(2, req);
        assertEquals(9, server.state.addresses.get(2).size());
        assertEquals(1, server.state.addresses.get(2).get(0).is_on);
    }

    @Test
    public void goodsArePostedCheckedSearchedAndTakenOffByReports() throws Exception {
        TLRPC.UpItemRequest post = new TLRPC.UpItemRequest();
        post.category = 1;
        post.money = 990;
        post.desc = "Tiny";
        post.num = 2;
        post.photos.add("http://x/2.png");
        // Description "Tiny" is refused, and unknown category 9 is refused too.
        assertEquals(400, error(1, post));
        post.desc = "A small lamp";
        post.category = 9;
        assertEquals(400, error(1, post));
        post.category = 1;
        assertTrue(send(1, post) instanceof TLRPC.TL_boolTrue);
        // The new item is appended after seeded item 1.
        int id = server.state.goods.get(1).item_id;
        post.item_id = id;
        // With item_id set, the request edits that item, and only its owner may.
        assertEquals(403, error(2, post));

        // Pages count from 1 and list the newest first. The user_id filter keeps one seller's
        // goods.
        TLRPC.SearchItemRequest search = new TLRPC.SearchItemRequest();
        search.page = 1;
        search.per_page = 1;
        assertEquals(id, ((TLRPC.SearchItemResponse) send(3, search)).item_list.get(0).item_id);
        search.page = 2;
        assertEquals(1, ((TLRPC.SearchItemResponse) send(3, search)).item_list.get(0).item_id);
        search.page = 1;
        search.user_id = 2;
        assertEquals(1, ((TLRPC.SearchItemResponse) send(3, search)).item_list.get(0).item_id);

        TLRPC.DownOrDelItemRequest down = new TLRPC.DownOrDelItemRequest();
        down.item_id = id;
        // oper_type 1 takes an item off sale, and only its owner may. Searching by seller then
        // skips it, while searching by item_id still finds it with down_type 1.
        down.oper_type = 1;
        assertEquals(403, error(2, down));
        assertTrue(send(1, down) instanceof TLRPC.TL_boolTrue);
        search.user_id = 1;
        assertEquals(0, ((TLRPC.SearchItemResponse) send(3, search)).item_list.size());
        search.item_id = id;
        assertEquals(1, ((TLRPC.SearchItemResponse) send(3, search)).item_list.get(0).down_type);
        // Posting again with the same item_id puts it back on sale.
        assertTrue(send(1, post) instanceof TLRPC.TL_boolTrue);
        assertEquals(0, goods(id).down_type);

        TLRPC.TipItemRequest tip = new TLRPC.TipItemRequest();
        tip.item_id = id;
        // The owner cannot report its own item, and a repeated report from the same user answers
        // TL_boolFalse.
        tip.oper_type = 31;
        assertEquals(403, error(1, tip));
        assertTrue(send(2, tip) instanceof TLRPC.TL_boolTrue);
        assertTrue(send(2, tip) instanceof TLRPC.TL_boolFalse);
        send(3, tip);
        assertEquals(0, goods(id).down_type);
        send(4, tip);
        // Reports from three different users take the item off with down_type 5, which the owner's
        // own list shows.
        assertEquals(5, goods(id).down_type);
        TLRPC.UpOrDownAllItemRequest mine = new TLRPC.UpOrDownAllItemRequest();
        mine.oper_type = 1;
        assertEquals(5, ((TLRPC.UpOrDownAllItemResponse) send(1, mine)).item_list.get(0).down_type);

        // oper_type 3 removes the item from state entirely.
        down.oper_type = 3;
        assertTrue(send(1, down) instanceof TLRPC.TL_boolTrue);
        assertEquals(null, goods(id));
    }
}
