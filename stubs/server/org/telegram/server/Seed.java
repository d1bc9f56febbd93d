package org.telegram.server;

import org.telegram.tgnet.TLJson;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The backend stand-in's state, loaded from a JSON seed file and then changed by the requests.
 * Objects are in the JSON form of {@link TLJson}; "@type" may be left out where the field's type
 * is a concrete class, e.g. the users:
 * {"signed_in": 1001, "users": [{"id": 1001, "first_name": "Wei", "phone": "8613800000001", "access_hash": 77}]}
 */
public class Seed {

    /** The account that every new client session is signed in as (the sign-in stand-in). */
    public int signed_in;
    public ArrayList<TLRPC.TL_user> users = new ArrayList<>();
    /** Each user's push token, as the app registered it. */
    public HashMap<Integer, String> push_tokens = new HashMap<>();

    // ---------------------------------------------------------------- shop (ShopHandlers)

    /** The goods categories, the goods and the orders, oldest first. */
    public ArrayList<TLRPC.ItemType> item_types = new ArrayList<>();
    public ArrayList<ShopHandlers.Goods> goods = new ArrayList<>();
    public ArrayList<ShopHandlers.Order> orders = new ArrayList<>();
    /** Each user's receiving addresses. */
    public HashMap<Integer, ArrayList<TLRPC.Address>> addresses = new HashMap<>();
    /** The carriers. */
    public ArrayList<TLRPC.Logistics> logistics = new ArrayList<>();
    /** The refund reasons by refund_logistics (2 not received, 3 received, 4 not sent) and the report reasons (5). */
    public HashMap<Integer, ArrayList<TLRPC.RefundReason>> refund_reasons = new HashMap<>();

    /** Moments, newest last, with their likes and comments (info_list); see MomentsHandlers. */
    public ArrayList<TLRPC.friend_circle_UserDynamic> moments = new ArrayList<>();
    /** Each user's moments cover picture (a URL or a path the server serves). */
    public HashMap<Integer, String> moment_covers = new HashMap<>();
    /** The places the map search and reverse geocoding answer from. */
    public ArrayList<TLRPC.TL_place> places = new ArrayList<>();

    /** Settings: each user's notification settings for "users" (private chats), "chats" (groups) or one dialog id. */
    public HashMap<Integer, HashMap<String, TLRPC.TL_inputPeerNotifySettings>> notify_settings = new HashMap<>();
    /** Each user's privacy rules by key (0 last seen, 1 group invites, 2 calls); none: everybody. */
    public HashMap<Integer, HashMap<Integer, ArrayList<TLRPC.PrivacyRule>>> privacy = new HashMap<>();
    /** The users each user blocked, newest first. */
    public HashMap<Integer, ArrayList<TLRPC.TL_contactBlocked>> blocked = new HashMap<>();
    /** Whether each user gets contact suggestions (missing: yes). */
    public HashMap<Integer, Boolean> top_peers_enabled = new HashMap<>();
    /** Each user's message drafts: dialog id -> text. */
    public HashMap<Integer, HashMap<Long, String>> drafts = new HashMap<>();
    /** Each user's two-step password. */
    public HashMap<Integer, SettingsHandlers.Password> passwords = new HashMap<>();
    /** The codes sent for phone number changes (the SMS stand-in). */
    public ArrayList<SettingsHandlers.SmsCode> sms_codes = new ArrayList<>();
    /** The newest app version, if any. */
    public SettingsHandlers.AppUpdate app_update;

    /** Gold coins: each user's coin balance. */
    public HashMap<Integer, Integer> coins = new HashMap<>();
    /** Each user's gold-coin bills, newest first. */
    public HashMap<Integer, ArrayList<TLRPC.WalletBill>> coin_bills = new HashMap<>();
    /** The coins for the nth day in a row of checking in; the last entry holds for longer streaks. */
    public ArrayList<Integer> clock_in_coins = new ArrayList<>();
    /** Each user's check-in streak. */
    public HashMap<Integer, GoldHandlers.ClockIn> clock_ins = new HashMap<>();
    /** The tasks on offer. */
    public ArrayList<GoldHandlers.CoinTask> tasks = new ArrayList<>();
    /** The tasks each user took: task id -> progress of each of its conditions. */
    public HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> user_tasks = new HashMap<>();
    /** The popup ad, if any. */
    public TLRPC.Adtop ad;
    /** Views and clicks of each ad: ad id -> {views, clicks}. */
    public HashMap<Integer, int[]> ad_stats = new HashMap<>();

    public static Seed parse(String json) {
        Seed seed = TLJson.gson.fromJson(json, Seed.class);
        if (seed == null) {
            return new Seed();
        }
        // As the backend answers: a user or group without a photo has an empty one, never none;
        // a missing name part is "", never null.
        for (TLRPC.TL_user user : seed.users) {
            if (user.photo == null) {
                user.photo = new TLRPC.TL_userProfilePhotoEmpty();
            }
            user.first_name = user.first_name != null ? user.first_name : "";
            user.last_name = user.last_name != null ? user.last_name : "";
        }
        for (TLRPC.TL_chat chat : seed.chats) {
            if (chat.photo == null) {
                chat.photo = new TLRPC.TL_chatPhotoEmpty();
            }
        }
        return seed;
    }

    public static Seed load(File file) throws IOException {
        return parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public TLRPC.TL_user user(int id) {
        for (TLRPC.TL_user user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- chats (ChatHandlers)

    /** The groups; chat_members holds each group's member ids. */
    public ArrayList<TLRPC.TL_chat> chats = new ArrayList<>();
    public HashMap<Integer, ArrayList<Integer>> chat_members = new HashMap<>();
    /** Each group's creator, and its admins besides the creator. */
    public HashMap<Integer, Integer> chat_creator = new HashMap<>();
    public HashMap<Integer, ArrayList<Integer>> chat_admins = new HashMap<>();
    /** Every message once, in id order; each side sees it from its own side. */
    public ArrayList<TLRPC.TL_message> messages = new ArrayList<>();
    /** Per user, per dialog id (the peer's user id, or -chat id) the last message the user read. */
    public HashMap<Integer, HashMap<Long, Integer>> read_inbox = new HashMap<>();
    /** Per user the updates not yet fetched (TL_updates_getDifference). */
    public HashMap<Integer, ArrayList<TLRPC.Update>> updates = new HashMap<>();
    /** Voice calls, in the order made. */
    public ArrayList<TLRPC.TL_phoneCall> calls = new ArrayList<>();

    public TLRPC.TL_chat chat(int id) {
        for (TLRPC.TL_chat chat : chats) {
            if (chat.id == id) {
                return chat;
            }
        }
        return null;
    }

    public boolean isMember(int chatId, int userId) {
        ArrayList<Integer> members = chat_members.get(chatId);
        return members != null && members.contains(userId);
    }

    /** Queues the update for the user; the user's app fetches it with TL_updates_getDifference. */
    public void pushUpdate(int userId, TLRPC.Update update) {
        updates.computeIfAbsent(userId, k -> new ArrayList<>()).add(update);
    }

    /** Queues an app event for the user: the app posts the NotificationCenter event named event with ints. */
    public void pushEvent(int userId, String event, int... ints) {
        TLRPC.TL_updateEvent update = new TLRPC.TL_updateEvent();
        update.event = event;
        for (int value : ints) {
            update.ints.add(value);
        }
        pushUpdate(userId, update);
    }

    /**
     * Stores a message from fromId to the peer (a TL_peerUser or a TL_peerChat) with the text, or
     * the media, or the service action, and queues it for every receiver (the peer, or the
     * group's other members). Returns the stored message.
     */
    public TLRPC.TL_message addMessage(int fromId, TLRPC.Peer to, String text, TLRPC.MessageMedia media, TLRPC.MessageAction action) {
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = messages.isEmpty() ? 1 : messages.get(messages.size() - 1).id + 1;
        message.from_id = fromId;
        message.to_id = to;
        message.date = (int) (System.currentTimeMillis() / 1000);
        message.message = text != null ? text : "";
        message.media = media;
        message.action = action;
        messages.add(message);
        ArrayList<Integer> receivers = new ArrayList<>();
        if (to.chat_id != 0) {
            ArrayList<Integer> members = chat_members.get(to.chat_id);
            if (members != null) {
                receivers.addAll(members);
            }
        } else {
            receivers.add(to.user_id);
        }
        for (int receiver : receivers) {
            if (receiver != fromId) {
                TLRPC.TL_updateNewMessage update = new TLRPC.TL_updateNewMessage();
                update.message = message;
                pushUpdate(receiver, update);
            }
        }
        return message;
    }

    // ---------------------------------------------------------------- contacts, tags, QR codes (ContactsHandlers)

    /** Each user's contacts, under the names the user gave them. */
    public HashMap<Integer, ArrayList<ContactsHandlers.Contact>> contacts = new HashMap<>();
    /** Friend requests, oldest first. */
    public ArrayList<ContactsHandlers.FriendRequest> friend_requests = new ArrayList<>();
    /** Each user's contact tags with their members, and the list's version (raised on each change). */
    public HashMap<Integer, ArrayList<TLRPC.UserTagUsers>> tags = new HashMap<>();
    public HashMap<Integer, Integer> tag_versions = new HashMap<>();
    public long last_tag_id = 100;
    /** The QR codes of users (peer_type 1) and groups (4) made, oldest first; the newest of an owner works. */
    public ArrayList<TLRPC.TL_QRCodeInfoResp> qrcodes = new ArrayList<>();
    /** Each user's names for users who are not contacts. */
    public HashMap<Integer, HashMap<Integer, String>> remarks = new HashMap<>();
    /** The reports each user made. */
    public HashMap<Integer, ArrayList<TLRPC.AuthFeedBackRequest>> reports = new HashMap<>();

    // ---------------------------------------------------------------- wallet (WalletHandlers)

    /** Each user's wallet: balance in cents, real-name, pay password, bound withdrawal accounts. */
    public HashMap<Integer, WalletHandlers.Wallet> wallets = new HashMap<>();
    /** Each user's bills (money movements), newest first. */
    public HashMap<Integer, ArrayList<TLRPC.Bill>> bills = new HashMap<>();
    /** Recharge orders, oldest first. */
    public ArrayList<WalletHandlers.Recharge> recharges = new ArrayList<>();
    /** Red packets and transfers, by id (from 1). */
    public ArrayList<WalletHandlers.Flowing> flowings = new ArrayList<>();
    /** Receipt QR codes made, oldest first. */
    public ArrayList<WalletHandlers.ReceiptCode> receipt_codes = new ArrayList<>();
    /** Payment channels (1 WeChat, 2 Alipay) closed for recharges and withdrawals. */
    public ArrayList<Integer> blocked_channels = new ArrayList<>();

    // ---------------------------------------------------------------- group management (GroupHandlers)

    /** Each group's notice. */
    public HashMap<Integer, GroupHandlers.Notice> chat_notices = new HashMap<>();
    /** The members' nicknames in each group: group id -> user id -> nickname. */
    public HashMap<Integer, HashMap<Integer, String>> chat_nicknames = new HashMap<>();
    /** Each group's blacklist (users who may not join again). */
    public HashMap<Integer, ArrayList<Integer>> chat_banned = new HashMap<>();
    /** The groups each user saved to their contacts. */
    public HashMap<Integer, ArrayList<Integer>> saved_chats = new HashMap<>();
    /** Applications to join groups, oldest first (apply_id from 1). */
    public ArrayList<GroupHandlers.Apply> join_applies = new ArrayList<>();
    /** Per user: the last application cleared from their list, and how many new ones they have not seen. */
    public HashMap<Integer, Integer> applies_cleared = new HashMap<>();
    public HashMap<Integer, Integer> applies_unseen = new HashMap<>();
}
