package org.telegram.server;

import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Chats: the dialog list, a dialog's history, sending (texts, voice files, screenshot notices),
 * read markers, the pending updates, the account's groups, and voice calls. A message is stored
 * once ({@link Seed#addMessage}) and each side sees it from its own side.
 */
class ChatHandlers {

    static final int MAX_HISTORY = 100;

    static void register(BackendServer server) {
        Seed state = server.state;
        for (TLRPC.TL_message message : state.messages) {
            if (message.media instanceof TLRPC.TL_messageMediaPhoto) {
                for (TLRPC.PhotoSize size : message.media.photo.sizes) {
                    ShopHandlers.seedPicture(new File(server.getFilesDir(), size.location.volume_id + "_" + size.location.local_id + ".jpg"));
                }
            }
        }
        // Every request field is ignored here: the whole dialog list comes back at once, newest
        // first, whereas Telegram's messages.getDialogs pages it by limit and the offset fields.
        server.on(TLRPC.TL_messages_getDialogs.class, (userId, req) -> getDialogs(state, userId));
        server.on(TLRPC.TL_messages_getHistory.class, (userId, req) -> {
            long did = dialogOf(state, userId, req.peer);
            TLRPC.TL_messages_messages res = new TLRPC.TL_messages_messages();
            int limit = req.limit <= 0 ? 20 : Math.min(req.limit, MAX_HISTORY);
            for (int a = state.messages.size() - 1; a >= 0 && res.messages.size() < limit; a--) {
                TLRPC.TL_message message = state.messages.get(a);
                // Only offset_id and limit shape the page in this stub; unlike Telegram's
                // messages.getHistory, the add_offset, offset_date, max_id and min_id fields have
                // no effect.
                if ((req.offset_id == 0 || message.id < req.offset_id) && dialogId(message, userId) == did) {
                    res.messages.add(message);
                }
            }
            addPeers(state, userId, res.messages, res.users, res.chats);
            return res;
        });
        server.on(TLRPC.TL_messages_sendMessage.class, (userId, req) -> {
            dialogOf(state, userId, req.peer);
            checkRights(state, userId, req.peer, req.media != null);
            if (req.media == null && (req.message == null || req.message.trim().isEmpty())) {
                throw new BackendServer.Fail(400, "MESSAGE_EMPTY");
            }
            boolean venue = req.media instanceof TLRPC.TL_messageMediaVenue && req.media.geo != null;
            if (req.media != null && !venue && !(req.media instanceof TLRPC.TL_messageMediaDocument
                    && ((TLRPC.TL_messageMediaDocument) req.media).document != null)) {
                throw new BackendServer.Fail(400, "MEDIA_INVALID");
            }
            if (req.media != null && !venue) {
                TLRPC.Document document = ((TLRPC.TL_messageMediaDocument) req.media).document;
                document.id = state.messages.size() + 1;
                document.date = (int) (System.currentTimeMillis() / 1000);
            }
            return state.addMessage(userId, peer(req.peer), req.message, req.media, null);
        });
        server.on(TLRPC.TL_messages_sendScreenshotNotification.class, (userId, req) -> {
            dialogOf(state, userId, req.peer);
            if (req.peer.chat_id != 0) {
                TLRPC.TL_chat chat = state.chat(req.peer.chat_id);
                if (chat.default_banned_rights == null || !chat.default_banned_rights.screenShot) {
                    throw new BackendServer.Fail(403, "SCREENSHOT_NOTICE_OFF");
                }
            }
            return state.addMessage(userId, peer(req.peer), "", null, new TLRPC.TL_messageActionScreenShotNotice());
        });
        server.on(TLRPC.TL_messages_readHistory.class, (userId, req) -> {
            long did = dialogOf(state, userId, req.peer);
            HashMap<Long, Integer> read = state.read_inbox.computeIfAbsent(userId, k -> new HashMap<>());
            Integer old = read.get(did);
            if (old == null || old < req.max_id) {
                read.put(did, req.max_id);
                ArrayList<Integer> others = new ArrayList<>();
                TLRPC.Peer peer;
                if (did < 0) {
                    others.addAll(state.chat_members.get((int) -did));
                    peer = req.peer;
                } else {
                    others.add((int) did);
                    TLRPC.TL_peerUser reader = new TLRPC.TL_peerUser();
                    reader.user_id = userId;
                    peer = reader;
                }
                for (int other : others) {
                    if (other != userId) {
                        TLRPC.TL_updateReadHistoryOutbox update = new TLRPC.TL_updateReadHistoryOutbox();
                        update.peer = peer;
                        update.max_id = req.max_id;
                        state.pushUpdate(other, update);
                    }
                }
            }
            return new TLRPC.TL_boolTrue();
        });
        // The request's pts, date and qts are ignored: this stub hands over every pending update
        // of the user and clears them, where Telegram's updates.getDifference works from the state
        // the client sends.
        server.on(TLRPC.TL_updates_getDifference.class, (userId, req) -> {
            TLRPC.TL_updates_difference res = new TLRPC.TL_updates_difference();
            ArrayList<TLRPC.Update> pending = state.updates.remove(userId);
            if (pending != null) {
                res.updates.addAll(pending);
            }
            ArrayList<TLRPC.Message> messages = new ArrayList<>();
            for (TLRPC.Update update : res.updates) {
                if (update instanceof TLRPC.TL_updateNewMessage) {
                    messages.add(((TLRPC.TL_updateNewMessage) update).message);
                }
            }
            addPeers(state, userId, messages, res.users, res.chats);
            return res;
        });
        server.on(TLRPC.GroupContactsRequest.class, (userId, req) -> {
            TLRPC.GroupContactsResponse res = new TLRPC.GroupContactsResponse();
            for (TLRPC.TL_chat chat : state.chats) {
                if (state.isMember(chat.id, userId)) {
                    res.channels.add(chatFor(state, chat, userId));
                }
            }
            return res;
        });
        server.on(TLRPC.TL_phone_requestCall.class, (userId, req) -> {
            if (req.user_id == userId || state.user(req.user_id) == null) {
                throw new BackendServer.Fail(400, "USER_ID_INVALID");
            } else if (!SettingsHandlers.allows(state, req.user_id, 2, userId)) {
                throw new BackendServer.Fail(403, "USER_PRIVACY_RESTRICTED");
            }
            TLRPC.TL_phoneCall call = new TLRPC.TL_phoneCall();
            call.id = state.calls.size() + 1;
            call.admin_id = userId;
            call.participant_id = req.user_id;
            call.date = (int) (System.currentTimeMillis() / 1000);
            state.calls.add(call);
            if (inCall(state, userId, call) || inCall(state, req.user_id, call)) {
                call.state = "busy";
                return BackendServer.copy(call);
            }
            call.state = "waiting";
            TLRPC.TL_phoneCall answer = BackendServer.copy(call);
            // The callee's device is a stand-in: it answers at once.
            call.state = "accepted";
            call.start_date = call.date;
            TLRPC.TL_updatePhoneCall update = new TLRPC.TL_updatePhoneCall();
            update.phone_call = BackendServer.copy(call);
            state.pushUpdate(userId, update);
            return answer;
        });
        server.on(TLRPC.TL_phone_discardCall.class, (userId, req) -> {
            TLRPC.TL_phoneCall call = null;
            for (TLRPC.TL_phoneCall c : state.calls) {
                if (c.id == req.id && (c.admin_id == userId || c.participant_id == userId)) {
                    call = c;
                }
            }
            if (call == null) {
                throw new BackendServer.Fail(400, "CALL_PEER_INVALID");
            }
            if (!"discarded".equals(call.state) && !"busy".equals(call.state)) {
                call.duration = "accepted".equals(call.state) ? Math.max(0, req.duration) : 0;
                call.state = "discarded";
                TLRPC.TL_updatePhoneCall update = new TLRPC.TL_updatePhoneCall();
                update.phone_call = BackendServer.copy(call);
                state.pushUpdate(call.admin_id == userId ? call.participant_id : call.admin_id, update);
            }
            return BackendServer.copy(call);
        });
    }

    private static boolean inCall(Seed state, int userId, TLRPC.TL_phoneCall except) {
        for (TLRPC.TL_phoneCall call : state.calls) {
            if (call != except && (call.admin_id == userId || call.participant_id == userId)
                    && ("waiting".equals(call.state) || "accepted".equals(call.state))) {
                return true;
            }
        }
        return false;
    }

    /** The dialog id the peer is for userId; fails for an unknown user or a group userId is not in. */
    private static long dialogOf(Seed state, int userId, TLRPC.Peer peer) throws BackendServer.Fail {
        if (peer == null) {
            throw new BackendServer.Fail(400, "PEER_ID_INVALID");
        }
        if (peer.chat_id != 0) {
            if (state.chat(peer.chat_id) == null) {
                throw new BackendServer.Fail(400, "PEER_ID_INVALID");
            }
            if (!state.isMember(peer.chat_id, userId)) {
                throw new BackendServer.Fail(403, "CHANNEL_PRIVATE");
            }
            return -peer.chat_id;
        }
        if (state.user(peer.user_id) == null) {
            throw new BackendServer.Fail(400, "PEER_ID_INVALID");
        }
        return peer.user_id;
    }

    /** In a group whose rights forbid sending (or sending media), only its creator and admins may send. */
    private static void checkRights(Seed state, int userId, TLRPC.Peer peer, boolean media) throws BackendServer.Fail {
        if (peer.chat_id == 0) {
            return;
        }
        TLRPC.TL_chat chat = state.chat(peer.chat_id);
        TLRPC.TL_ChatBannedRights rights = chat.default_banned_rights;
        if (rights == null || isAdmin(state, chat, userId)) {
            return;
        }
        if (rights.send_messages || media && rights.send_media) {
            throw new BackendServer.Fail(403, "CHAT_WRITE_FORBIDDEN");
        }
    }

    /** Whether userId created the group or is one of its admins (chat_admins). */
    static boolean isAdmin(Seed state, TLRPC.TL_chat chat, int userId) {
        ArrayList<Integer> admins = state.chat_admins.get(chat.id);
        return state.chat_creator.getOrDefault(chat.id, 0) == userId || admins != null && admins.contains(userId);
    }

    private static TLRPC.Peer peer(TLRPC.Peer peer) {
        if (peer.chat_id != 0) {
            TLRPC.TL_peerChat result = new TLRPC.TL_peerChat();
            result.chat_id = peer.chat_id;
            return result;
        }
        TLRPC.TL_peerUser result = new TLRPC.TL_peerUser();
        result.user_id = peer.user_id;
        return result;
    }

    /** The message's dialog as userId sees it, or 0 when userId does not see it. */
    static long dialogId(TLRPC.Message message, int userId) {
        if (message.to_id.chat_id != 0) {
            return -message.to_id.chat_id;
        }
        if (message.from_id == userId) {
            return message.to_id.user_id;
        }
        return message.to_id.user_id == userId ? message.from_id : 0;
    }

    private static TLRPC.TL_messages_dialogs getDialogs(Seed state, int userId) {
        TLRPC.TL_messages_dialogs res = new TLRPC.TL_messages_dialogs();
        Map<Long, TLRPC.TL_dialog> dialogs = new LinkedHashMap<>();
        HashMap<Long, Integer> read = state.read_inbox.getOrDefault(userId, new HashMap<>());
        for (int a = state.messages.size() - 1; a >= 0; a--) {
            TLRPC.TL_message message = state.messages.get(a);
            long did = dialogId(message, userId);
            if (did == 0 || did < 0 && !state.isMember((int) -did, userId)) {
                continue;
            }
            TLRPC.TL_dialog dialog = dialogs.get(did);
            if (dialog == null) {
                dialog = new TLRPC.TL_dialog();
                dialog.id = did;
                dialog.peer = peer(message.to_id.chat_id != 0 ? message.to_id : userPeer((int) did));
                dialog.top_message = message.id;
                dialog.last_message_date = message.date;
                dialog.read_inbox_max_id = read.getOrDefault(did, 0);
                dialog.read_outbox_max_id = outboxRead(state, userId, did);
                dialogs.put(did, dialog);
                res.messages.add(message);
            }
            if (message.from_id != userId && message.id > dialog.read_inbox_max_id) {
                dialog.unread_count++;
            }
        }
        res.dialogs.addAll(dialogs.values());
        addPeers(state, userId, res.messages, res.users, res.chats);
        return res;
    }

    private static TLRPC.Peer userPeer(int userId) {
        TLRPC.TL_peerUser peer = new TLRPC.TL_peerUser();
        peer.user_id = userId;
        return peer;
    }

    /** The last of userId's messages in the dialog that the other side read (for a group: any other member). */
    private static int outboxRead(Seed state, int userId, long did) {
        if (did > 0) {
            HashMap<Long, Integer> read = state.read_inbox.get((int) did);
            return read != null ? read.getOrDefault((long) userId, 0) : 0;
        }
        int max = 0;
        for (int member : state.chat_members.getOrDefault((int) -did, new ArrayList<>())) {
            HashMap<Long, Integer> read = state.read_inbox.get(member);
            if (member != userId && read != null) {
                max = Math.max(max, read.getOrDefault(did, 0));
            }
        }
        return max;
    }

    /** The group as userId sees it: creator / admin flags set for userId. */
    static TLRPC.TL_chat chatFor(Seed state, TLRPC.TL_chat chat, int userId) {
        TLRPC.TL_chat copy = BackendServer.copy(chat);
        copy.creator = state.chat_creator.getOrDefault(chat.id, 0) == userId;
        ArrayList<Integer> admins = state.chat_admins.get(chat.id);
        copy.admin = admins != null && admins.contains(userId);
        ArrayList<Integer> members = state.chat_members.get(chat.id);
        copy.participants_count = members != null ? members.size() : 0;
        return copy;
    }

    /** Adds the senders and peers of the messages to users and chats (each once). */
    static void addPeers(Seed state, int userId, ArrayList<? extends TLRPC.Message> messages, ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats) {
        ArrayList<Integer> userIds = new ArrayList<>();
        ArrayList<Integer> chatIds = new ArrayList<>();
        for (TLRPC.Message message : messages) {
            for (int id : new int[]{message.from_id, message.to_id.user_id}) {
                if (id != 0 && !userIds.contains(id) && state.user(id) != null) {
                    userIds.add(id);
                    users.add(BackendServer.copy(state.user(id)));
                }
            }
            if (message.to_id.chat_id != 0 && !chatIds.contains(message.to_id.chat_id)) {
                chatIds.add(message.to_id.chat_id);
                chats.add(chatFor(state, state.chat(message.to_id.chat_id), userId));
            }
        }
    }
}
