package org.telegram.server;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The shop: goods and their categories, searches, posting and taking off, reports, receiving
 * addresses, orders with payment from the wallet balance, sending and its tracking, refunds.
 */
public class ShopHandlers {

    /** A posted product: money in cents, left_num the stock; the seller's name and photo come from the user. */
    public static class Goods {
        public int item_id;
        public int user_id;
        public int category;
        public long money;
        public String desc;
        public ArrayList<String> photos = new ArrayList<>();
        public int left_num;
        public int down_type;
        public String created_at;
        public HashSet<Integer> reporters = new HashSet<>();
    }

    /** An order: info as the app sees it, plus the money held since payment and the tracking. */
    public static class Order {
        public TLRPC.OrderInfo info;
        public long paid;
        public int refund_from;
        public int rec_carrier;
        public int out_carrier;
        public ArrayList<TLRPC.LogisticsStatus> rec_track = new ArrayList<>();
        public ArrayList<TLRPC.LogisticsStatus> out_track = new ArrayList<>();
        public boolean buyer_deleted;
        public boolean seller_deleted;
    }

    static final int DOWN_LISTED = 0;
    static final int DOWN_BY_SELLER = 1;
    static final int DOWN_REPORTED = 5;
    /** Reports by this many users take a product off. */
    static final int REPORTS_TO_TAKE_OFF = 3;
    static final int MAX_ADDRESSES = 10;
    static final int TX_BUY_GOODS = 9;
    static final int TX_GOODS_REFUND = 10;
    static final int TX_GOODS_INCOME = 11;

    static void register(BackendServer server) {
        Seed state = server.state;
        for (Goods goods : state.goods) {
            for (String photo : goods.photos) {
                if (photo.startsWith("files/")) {
                    seedPicture(new File(server.getFilesDir(), photo.substring(6)));
                }
            }
        }
        server.on(TLRPC.ItemTypeListRequest.class, (userId, req) -> {
            TLRPC.ItemTypeListResponse resp = new TLRPC.ItemTypeListResponse();
            for (TLRPC.ItemType type : state.item_types) {
                resp.item_types.add(BackendServer.copy(type));
            }
            return resp;
        });
        server.on(TLRPC.SearchItemRequest.class, (userId, req) -> search(server, req));
        server.on(TLRPC.UpItemRequest.class, (userId, req) -> postGoods(state, userId, req));
        server.on(TLRPC.UpOrDownAllItemRequest.class, (userId, req) -> {
            if (req.oper_type != 1 && req.oper_type != 2) {
                throw new BackendServer.Fail(400, "BAD_REQUEST");
            }
            TLRPC.UpOrDownAllItemResponse resp = new TLRPC.UpOrDownAllItemResponse();
            for (int a = state.goods.size() - 1; a >= 0; a--) {
                Goods goods = state.goods.get(a);
                if (goods.user_id == userId && (goods.down_type == DOWN_BY_SELLER) == (req.oper_type == 2)) {
                    resp.item_list.add(goodsInfo(server, goods));
                }
            }
            return resp;
        });
        server.on(TLRPC.DownOrDelItemRequest.class, (userId, req) -> {
            Goods goods = ownGoods(state, userId, req.item_id);
            if (req.oper_type == 1) {
                if (goods.down_type != DOWN_LISTED) {
                    throw new BackendServer.Fail(403, "ITEM_NOT_LISTED");
                }
                goods.down_type = DOWN_BY_SELLER;
            } else if (req.oper_type == 3) {
                state.goods.remove(goods);
            } else {
                throw new BackendServer.Fail(400, "BAD_REQUEST");
            }
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.TipItemRequest.class, (userId, req) -> {
            Goods goods = goods(state, req.item_id);
            if (goods.user_id == userId) {
                throw new BackendServer.Fail(403, "CANNOT_REPORT_OWN");
            }
            if (reason(state, 5, req.oper_type) == null) {
                throw new BackendServer.Fail(400, "REASON_INVALID");
            }
            if (!goods.reporters.add(userId)) {
                return new TLRPC.TL_boolFalse();
            }
            if (goods.reporters.size() >= REPORTS_TO_TAKE_OFF && goods.down_type == DOWN_LISTED) {
                goods.down_type = DOWN_REPORTED;
            }
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.RefundReasonListReq.class, (userId, req) -> {
            TLRPC.RefundReasonListRsp resp = new TLRPC.RefundReasonListRsp();
            for (TLRPC.RefundReason reason : state.refund_reasons.getOrDefault(req.refund_logistics, new ArrayList<>())) {
                resp.refund_reasons.add(BackendServer.copy(reason));
            }
            return resp;
        });
        server.on(TLRPC.GetAddressRequest.class, (userId, req) -> {
            TLRPC.GetAddressResponse resp = new TLRPC.GetAddressResponse();
            for (TLRPC.Address address : addresses(state, userId)) {
                resp.address_list.add(BackendServer.copy(address));
            }
            return resp;
        });
        server.on(TLRPC.AddOrUpdateAddressRequest.class, (userId, req) -> {
            if (blank(req.name) || blank(req.phone) || blank(req.addr) || req.zone <= 0) {
                throw new BackendServer.Fail(400, "ADDRESS_INVALID");
            }
            ArrayList<TLRPC.Address> list = addresses(state, userId);
            TLRPC.Address address;
            if (req.addr_id == 0) {
                if (list.size() >= MAX_ADDRESSES) {
                    throw new BackendServer.Fail(400, "ADDRESS_COUNT_MAX");
                }
                address = new TLRPC.Address();
                address.addr_id = nextAddressId(state);
                address.is_on = list.isEmpty() ? 1 : 0;
                list.add(address);
            } else {
                address = address(state, userId, req.addr_id);
            }
            address.name = req.name;
            address.phone = req.phone;
            address.zone = req.zone;
            address.addr = req.addr;
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.SetDelAddressRequest.class, (userId, req) -> {
            ArrayList<TLRPC.Address> list = addresses(state, userId);
            TLRPC.Address address = address(state, userId, req.addr_id);
            if (req.oper_type == 1) {
                for (TLRPC.Address other : list) {
                    other.is_on = other == address ? 1 : 0;
                }
            } else if (req.oper_type == 2) {
                list.remove(address);
                if (address.is_on == 1 && !list.isEmpty()) {
                    list.get(0).is_on = 1;
                }
            } else {
                throw new BackendServer.Fail(400, "BAD_REQUEST");
            }
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.BuyItemReq.class, (userId, req) -> buy(server, userId, req));
        server.on(TLRPC.OrderPayRequest.class, (userId, req) -> {
            Order order = order(state, req.order_id, userId, true, false);
            if (order.info.trade_state != 3) {
                throw new BackendServer.Fail(403, "ORDER_STATE_INVALID");
            }
            TLRPC.ShopUnifyResponse resp = new TLRPC.ShopUnifyResponse();
            long price = order.info.item_info.money;
            WalletHandlers.Wallet wallet = WalletHandlers.wallet(state, userId);
            if (wallet.frozen) {
                throw new BackendServer.Fail(403, "WALLET_FROZEN");
            }
            if (price > wallet.balance) {
                resp.state = 1003;
                return resp;
            }
            wallet.balance -= (int) price;
            WalletHandlers.addBill(state, userId, "S" + order.info.order_id, TX_BUY_GOODS, (int) price, 1, 2, order.info.seller.user_id);
            order.paid = price;
            order.info.trade_state = 4;
            order.info.state = 10;
            GoldHandlers.advance(state, userId, "buy_goods");
            return resp;
        });
        server.on(TLRPC.GetOrderRequest.class, (userId, req) -> {
            if (req.page < 1 || req.per_page < 1 || req.type_id != 1 && req.type_id != 2) {
                throw new BackendServer.Fail(400, "BAD_REQUEST");
            }
            List<Order> mine = new ArrayList<>();
            for (int a = state.orders.size() - 1; a >= 0; a--) {
                Order order = state.orders.get(a);
                if (req.type_id == 1 ? order.info.buyer.user_id == userId && !order.buyer_deleted
                        : order.info.seller.user_id == userId && !order.seller_deleted) {
                    mine.add(order);
                }
            }
            TLRPC.GetOrderResponse resp = new TLRPC.GetOrderResponse();
            long from = (long) (req.page - 1) * req.per_page;
            for (long i = from; i < Math.min(mine.size(), from + req.per_page); i++) {
                resp.order_list.add(orderInfo(server, mine.get((int) i)));
            }
            return resp;
        });
        server.on(TLRPC.GetOrderInfoReq.class, (userId, req) -> {
            Order order = find(state, req.order_id);
            if (order.info.buyer.user_id != userId && order.info.seller.user_id != userId) {
                throw new BackendServer.Fail(403, "ORDER_NOT_OWN");
            }
            return orderInfo(server, order);
        });
        server.on(TLRPC.CancelOrderReq.class, (userId, req) -> {
            Order order = order(state, req.order_id, userId, true, true);
            if (order.info.trade_state != 3) {
                throw new BackendServer.Fail(403, "ORDER_STATE_INVALID");
            }
            order.info.trade_state = 1;
            order.info.state = order.info.buyer.user_id == userId ? 1 : 2;
            restock(state, order);
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.DelOrderDetailReq.class, (userId, req) -> {
            Order order = order(state, req.order_id, userId, true, true);
            if (order.info.trade_state != 1 && order.info.trade_state != 2) {
                throw new BackendServer.Fail(403, "ORDER_STATE_INVALID");
            }
            if (order.info.buyer.user_id == userId) {
                order.buyer_deleted = true;
            } else {
                order.seller_deleted = true;
            }
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.SetDeliveryInfoReq.class, (userId, req) -> send(state, userId, req));
        server.on(TLRPC.SureReciveReq.class, (userId, req) -> {
            if (req.oper_type == 1) {
                Order order = order(state, req.order_id, userId, true, false);
                if (order.info.trade_state != 5 || order.info.state != 20) {
                    throw new BackendServer.Fail(403, "ORDER_STATE_INVALID");
                }
                order.info.trade_state = 2;
                order.info.state = 40;
                track(order.rec_track, "Delivered; the buyer confirmed receipt");
                credit(state, order, order.info.seller.user_id, TX_GOODS_INCOME);
            } else if (req.oper_type == 2) {
                Order order = order(state, req.order_id, userId, false, true);
                if (order.info.state != 24) {
                    throw new BackendServer.Fail(403, "ORDER_STATE_INVALID");
                }
                track(order.out_track, "Delivered back; the seller confirmed receipt");
                refund(state, order, 27);
            } else {
                throw new BackendServer.Fail(400, "BAD_REQUEST");
            }
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.LogisticsListReq.class, (userId, req) -> {
            TLRPC.LogisticsListRsp resp = new TLRPC.LogisticsListRsp();
            for (TLRPC.Logistics logistics : state.logistics) {
                resp.logistics_list.add(BackendServer.copy(logistics));
            }
            resp.logistics_list.sort((a, b) -> a.logistics_name.compareToIgnoreCase(b.logistics_name));
            return resp;
        });
        server.on(TLRPC.GetLogisticsReq.class, (userId, req) -> {
            if (blank(req.delivery_id)) {
                throw new BackendServer.Fail(400, "BAD_REQUEST");
            }
            for (Order order : state.orders) {
                if (order.info.buyer.user_id != userId && order.info.seller.user_id != userId) {
                    continue;
                }
                boolean rec = req.delivery_id.equals(order.info.rec_deliver_id);
                if (rec || req.delivery_id.equals(order.info.out_deliver_id)) {
                    TLRPC.GetLogisticsRsp resp = new TLRPC.GetLogisticsRsp();
                    TLRPC.Logistics carrier = carrier(state, rec ? order.rec_carrier : order.out_carrier);
                    resp.logistics_name = carrier != null ? carrier.logistics_name : "";
                    for (TLRPC.LogisticsStatus status : rec ? order.rec_track : order.out_track) {
                        resp.logistics_list.add(0, BackendServer.copy(status));
                    }
                    return resp;
                }
            }
            throw new BackendServer.Fail(404, "DELIVERY_NOT_FOUND");
        });
        server.on(TLRPC.RefundOrderReq.class, (userId, req) -> {
            Order order = order(state, req.order_id, userId, true, false);
            int next;
            if (order.info.trade_state == 4 && order.info.state == 10 && req.refund_logistics == 4) {
                next = 13;
            } else if (order.info.trade_state == 5 && order.info.state == 20 && (req.refund_logistics == 2 || req.refund_logistics == 3)) {
                next = req.refund_logistics == 2 ? 21 : 22;
            } else {
                throw new BackendServer.Fail(403, "ORDER_STATE_INVALID");
            }
            TLRPC.RefundReason reason = reason(state, req.refund_logistics, req.refund_reason);
            if (reason == null) {
                throw new BackendServer.Fail(400, "REASON_INVALID");
            }
            order.refund_from = order.info.state;
            order.info.state = next;
            order.info.refund_reason_desc = reason.refund_reason_desc;
            order.info.refund_desc = req.refund_desc;
            order.info.refund_photos = new ArrayList<>(req.photos);
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.DealRefundReq.class, (userId, req) -> {
            Order order = order(state, req.order_id, userId, false, true);
            int asked = order.info.state;
            if (asked != 13 && asked != 21 && asked != 22 || req.oper_type != 1 && req.oper_type != 2) {
                throw new BackendServer.Fail(403, "ORDER_STATE_INVALID");
            }
            if (req.oper_type == 2) {
                order.info.state = order.refund_from;
            } else if (asked == 22) {
                order.info.state = 23;
            } else {
                refund(state, order, 26);
            }
            return new TLRPC.TL_boolTrue();
        });
    }

    // ---------------------------------------------------------------- goods

    private static TLObject search(BackendServer server, TLRPC.SearchItemRequest req) throws BackendServer.Fail {
        Seed state = server.state;
        if (req.page < 1 || req.per_page < 1) {
            throw new BackendServer.Fail(400, "BAD_REQUEST");
        }
        List<Goods> found = new ArrayList<>();
        for (int a = state.goods.size() - 1; a >= 0; a--) {
            Goods goods = state.goods.get(a);
            if (req.item_id != 0) {
                if (goods.item_id == req.item_id) {
                    found.add(goods);
                }
            } else if (goods.down_type == DOWN_LISTED && goods.left_num > 0
                    && (req.user_id == 0 || goods.user_id == req.user_id)
                    && (req.category == 0 || goods.category == req.category)) {
                found.add(goods);
            }
        }
        TLRPC.SearchItemResponse resp = new TLRPC.SearchItemResponse();
        long from = (long) (req.page - 1) * req.per_page;
        for (long i = from; i < Math.min(found.size(), from + req.per_page); i++) {
            resp.item_list.add(goodsInfo(server, found.get((int) i)));
        }
        return resp;
    }

    private static TLObject postGoods(Seed state, int userId, TLRPC.UpItemRequest req) throws BackendServer.Fail {
        String desc = req.desc == null ? "" : req.desc.trim();
        if (desc.length() < 5 || desc.length() > 400 || req.money <= 0 || req.money > 200000000000L
                || req.num < 1 || req.num > 999 || req.photos == null || req.photos.isEmpty() || req.photos.size() > 6) {
            throw new BackendServer.Fail(400, "ITEM_INVALID");
        }
        boolean known = false;
        for (TLRPC.ItemType type : state.item_types) {
            known |= type.category == req.category;
        }
        if (!known) {
            throw new BackendServer.Fail(400, "CATEGORY_INVALID");
        }
        Goods goods;
        if (req.item_id == 0) {
            goods = new Goods();
            for (Goods other : state.goods) {
                goods.item_id = Math.max(goods.item_id, other.item_id);
            }
            goods.item_id++;
            goods.user_id = userId;
            goods.created_at = now();
            state.goods.add(goods);
            GoldHandlers.advance(state, userId, "post_goods");
        } else {
            goods = ownGoods(state, userId, req.item_id);
            if (goods.down_type == DOWN_BY_SELLER) {
                goods.down_type = DOWN_LISTED;
            }
        }
        goods.category = req.category;
        goods.money = req.money;
        goods.desc = desc;
        goods.left_num = req.num;
        goods.photos = new ArrayList<>(req.photos);
        return new TLRPC.TL_boolTrue();
    }

    private static Goods goods(Seed state, int itemId) throws BackendServer.Fail {
        for (Goods goods : state.goods) {
            if (goods.item_id == itemId) {
                return goods;
            }
        }
        throw new BackendServer.Fail(404, "ITEM_NOT_FOUND");
    }

    private static Goods ownGoods(Seed state, int userId, int itemId) throws BackendServer.Fail {
        Goods goods = goods(state, itemId);
        if (goods.user_id != userId) {
            throw new BackendServer.Fail(403, "ITEM_NOT_OWN");
        }
        return goods;
    }

    /** The product as the app sees it; seeded photos ("files/NAME") become the server's URLs. */
    static TLRPC.GoodsInfo goodsInfo(BackendServer server, Goods goods) {
        TLRPC.GoodsInfo info = new TLRPC.GoodsInfo();
        info.item_id = goods.item_id;
        info.user_info = shopUser(server.state, goods.user_id);
        info.category = goods.category;
        info.money = goods.money;
        info.desc = goods.desc;
        for (String photo : goods.photos) {
            info.photos.add(photo.startsWith("files/") ? server.getUrl() + "/" + photo : photo);
        }
        info.leftNum = goods.left_num;
        info.down_type = goods.down_type;
        info.created_at = goods.created_at;
        return info;
    }

    static TLRPC.ShopUser shopUser(Seed state, int userId) {
        TLRPC.ShopUser shopUser = new TLRPC.ShopUser();
        shopUser.user_id = userId;
        TLRPC.TL_user user = state.user(userId);
        shopUser.user_name = user == null ? "" : ((user.first_name == null ? "" : user.first_name) + " " + (user.last_name == null ? "" : user.last_name)).trim();
        shopUser.user_photo = user != null && user.photo != null ? BackendServer.copy(user.photo) : new TLRPC.TL_userProfilePhotoEmpty();
        return shopUser;
    }

    private static TLRPC.RefundReason reason(Seed state, int refundLogistics, int id) {
        for (TLRPC.RefundReason reason : state.refund_reasons.getOrDefault(refundLogistics, new ArrayList<>())) {
            if (reason.refund_reason == id) {
                return reason;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- addresses

    private static ArrayList<TLRPC.Address> addresses(Seed state, int userId) {
        return state.addresses.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    private static TLRPC.Address address(Seed state, int userId, int addrId) throws BackendServer.Fail {
        for (TLRPC.Address address : addresses(state, userId)) {
            if (address.addr_id == addrId) {
                return address;
            }
        }
        throw new BackendServer.Fail(404, "ADDRESS_NOT_FOUND");
    }

    private static int nextAddressId(Seed state) {
        int max = 0;
        for (ArrayList<TLRPC.Address> list : state.addresses.values()) {
            for (TLRPC.Address address : list) {
                max = Math.max(max, address.addr_id);
            }
        }
        return max + 1;
    }

    // ---------------------------------------------------------------- orders

    private static TLObject buy(BackendServer server, int userId, TLRPC.BuyItemReq req) throws BackendServer.Fail {
        Seed state = server.state;
        Goods goods = goods(state, req.item_id);
        if (goods.down_type != DOWN_LISTED) {
            throw new BackendServer.Fail(404, "ITEM_NOT_FOUND");
        }
        if (goods.user_id == userId) {
            throw new BackendServer.Fail(403, "CANNOT_BUY_OWN");
        }
        TLRPC.Address address = address(state, userId, req.addr_id);
        if (goods.left_num <= 0) {
            throw new BackendServer.Fail(400, "OUT_OF_STOCK");
        }
        goods.left_num--;
        Order order = new Order();
        TLRPC.OrderInfo info = order.info = new TLRPC.OrderInfo();
        for (Order other : state.orders) {
            info.order_id = Math.max(info.order_id, other.info.order_id);
        }
        info.order_id = Math.max(info.order_id + 1, 1000001);
        info.seller = shopUser(state, goods.user_id);
        info.buyer = shopUser(state, userId);
        info.item_info = goodsInfo(server, goods);
        info.money = info.item_info.getMoney();
        info.trade_state = 3;
        info.address_info = BackendServer.copy(address);
        info.created_at = now();
        state.orders.add(order);
        TLRPC.BuyItemRsp resp = new TLRPC.BuyItemRsp();
        resp.order_info = orderInfo(server, order);
        return resp;
    }

    /** The order, if userId is its buyer (asBuyer) or seller (asSeller); frozen orders answer 400. */
    private static Order order(Seed state, long orderId, int userId, boolean asBuyer, boolean asSeller) throws BackendServer.Fail {
        Order order = find(state, orderId);
        if (!(asBuyer && order.info.buyer.user_id == userId || asSeller && order.info.seller.user_id == userId)) {
            throw new BackendServer.Fail(403, "ORDER_NOT_OWN");
        }
        if (order.info.is_freeze == 1) {
            throw new BackendServer.Fail(400, "ORDER_FROZEN");
        }
        return order;
    }

    private static Order find(Seed state, long orderId) throws BackendServer.Fail {
        for (Order order : state.orders) {
            if (order.info.order_id == orderId) {
                return order;
            }
        }
        throw new BackendServer.Fail(404, "ORDER_NOT_FOUND");
    }

    private static TLRPC.OrderInfo orderInfo(BackendServer server, Order order) {
        TLRPC.OrderInfo info = BackendServer.copy(order.info);
        info.seller = shopUser(server.state, order.info.seller.user_id);
        info.buyer = shopUser(server.state, order.info.buyer.user_id);
        info.item_info.photos.replaceAll(photo -> photo.startsWith("files/") ? server.getUrl() + "/" + photo : photo);
        return info;
    }

    private static TLObject send(Seed state, int userId, TLRPC.SetDeliveryInfoReq req) throws BackendServer.Fail {
        Order order = order(state, req.order_id, userId, true, true);
        boolean seller = order.info.seller.user_id == userId;
        if (seller ? order.info.trade_state != 4 || order.info.state != 10 : order.info.state != 23) {
            throw new BackendServer.Fail(403, "ORDER_STATE_INVALID");
        }
        String number = "";
        TLRPC.Logistics carrier = null;
        if (req.oper_type == 1) {
            carrier = carrier(state, req.deliver_type);
            if (blank(req.deliver_id) || carrier == null) {
                throw new BackendServer.Fail(400, "DELIVERY_INVALID");
            }
            number = req.deliver_id.trim();
        } else if (req.oper_type != 2) {
            throw new BackendServer.Fail(400, "BAD_REQUEST");
        }
        String text = req.oper_type == 2 ? "Handed over without mail"
                : carrier.logistics_name + " picked up the parcel from the " + (seller ? "seller" : "buyer") + ", tracking number " + number;
        if (seller) {
            order.info.rec_deliver_id = number;
            order.rec_carrier = req.deliver_type;
            track(order.rec_track, text);
            order.info.trade_state = 5;
            order.info.state = 20;
        } else {
            order.info.out_deliver_id = number;
            order.out_carrier = req.deliver_type;
            track(order.out_track, text);
            order.info.state = 24;
        }
        return new TLRPC.TL_boolTrue();
    }

    /** Pays the held money back to the buyer and closes the order; the goods go back to stock. */
    private static void refund(Seed state, Order order, int refundedState) {
        credit(state, order, order.info.buyer.user_id, TX_GOODS_REFUND);
        order.info.trade_state = 1;
        order.info.state = refundedState;
        if (refundedState == 27 || order.refund_from == 10) {
            restock(state, order);
        }
    }

    /** Moves the money held for the order to the user's balance, with its bill. */
    private static void credit(Seed state, Order order, int userId, int txType) {
        WalletHandlers.wallet(state, userId).balance += (int) order.paid;
        int peer = userId == order.info.buyer.user_id ? order.info.seller.user_id : order.info.buyer.user_id;
        WalletHandlers.addBill(state, userId, "S" + order.info.order_id, txType, (int) order.paid, 1, 2, peer);
        order.paid = 0;
    }

    private static void restock(Seed state, Order order) {
        for (Goods goods : state.goods) {
            if (goods.item_id == order.info.item_info.item_id) {
                goods.left_num++;
            }
        }
    }

    private static TLRPC.Logistics carrier(Seed state, int id) {
        for (TLRPC.Logistics logistics : state.logistics) {
            if (logistics.logistics_id == id) {
                return logistics;
            }
        }
        return null;
    }

    private static void track(ArrayList<TLRPC.LogisticsStatus> track, String text) {
        TLRPC.LogisticsStatus status = new TLRPC.LogisticsStatus();
        status.exp_status = text;
        status.exp_time = now();
        track.add(status);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A plain picture for a seeded product's (or photo message's) photo, so that the seed's goods and messages show one. */
    static void seedPicture(File file) {
        if (file.exists()) {
            return;
        }
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((file.getName().hashCode() & 0xff) / 255f, 0.35f, 0.9f));
        graphics.fillRect(0, 0, 240, 240);
        graphics.setColor(Color.WHITE);
        graphics.fillOval(60, 60, 120, 120);
        graphics.dispose();
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException ignored) {
            // the product then shows without its picture
        }
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
