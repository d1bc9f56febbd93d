package org.telegram.server;

import org.telegram.tgnet.TLJson;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The backend's group management: a group's details and members (with their nicknames in it),
 * its name, photo, notice, admins (at most 5), owner, default member restrictions, blacklist,
 * members joining (by invitation or QR code; in a group that wants approval, as an application
 * its admins approve or refuse: new ones are told with a GroupNotifNumPush event) and leaving.
 * Only the creator changes admins and the owner; the admins change the rest.
 */
class GroupHandlers {

    /** A group's notice: who wrote it, when ("yyyy-MM-dd HH:mm:ss") and its text. */
    public static class Notice {
        public int user_id;
        public String notice;
        public String create_time;
    }

    /** An application to join a group: state 0 waiting, 1 approved, 2 refused (verify_user_id: by whom). */
    public static class Apply {
        public int apply_id;
        public int user_id;
        public int chat_id;
        public int state;
        public int verify_user_id;
        public int date;
    }

    static final int MAX_ADMINS = 5;
    private static final int GROUP_PEER = 4;

    static void register(BackendServer server) {
        Seed state = server.state;

        server.on(TLRPC.TL_messages_createChat.class, (userId, req) -> {
            String title = req.title == null ? "" : req.title.trim();
            if (title.isEmpty()) {
                throw new BackendServer.Fail(400, "CHAT_TITLE_EMPTY");
            }
            ArrayList<Integer> members = new ArrayList<>();
            members.add(userId);
            for (TLRPC.InputUser input : req.users) {
                if (state.user(input.user_id) == null) {
                    throw new BackendServer.Fail(400, "USER_ID_INVALID");
                } else if (!SettingsHandlers.allows(state, input.user_id, 1, userId)) {
                    throw new BackendServer.Fail(403, "USER_PRIVACY_RESTRICTED");
                }
                if (!members.contains(input.user_id)) {
                    members.add(input.user_id);
                }
            }
            if (members.size() < 2) {
                throw new BackendServer.Fail(400, "USERS_TOO_FEW");
            }
            TLRPC.TL_chat chat = new TLRPC.TL_chat();
            for (TLRPC.TL_chat c : state.chats) {
                chat.id = Math.max(chat.id, c.id);
            }
            chat.id++;
            chat.title = title;
            chat.megagroup = true;
            chat.photo = new TLRPC.TL_chatPhotoEmpty();
            chat.access_hash = java.util.concurrent.ThreadLocalRandom.current().nextLong();
            state.chats.add(chat);
            state.chat_members.put(chat.id, members);
            state.chat_creator.put(chat.id, userId);
            return ChatHandlers.chatFor(state, chat, userId);
        });

        server.on(TLRPC.TL_channels_getFullChannel.class, (userId, req) -> {
            TLRPC.TL_chat chat = state.chat(req.channel == null ? 0 : req.channel.channel_id);
            if (chat == null) {
                throw new BackendServer.Fail(400, "CHANNEL_INVALID");
            }
            boolean member = state.isMember(chat.id, userId);
            if (!member && chat.access_hash != req.channel.access_hash) {
                throw new BackendServer.Fail(403, "CHANNEL_PRIVATE");
            }
            return fullChat(state, chat, userId, member);
        });

        server.on(TLRPC.TL_channels_getParticipants.class, (userId, req) -> {
            TLRPC.TL_chat chat = member(state, userId, req.channel);
            String q = req.filter == null || req.filter.q == null ? "" : req.filter.q.trim().toLowerCase();
            TLRPC.channels_ChannelParticipants res = new TLRPC.channels_ChannelParticipants();
            ArrayList<Integer> found = new ArrayList<>();
            for (int id : state.chat_banned.getOrDefault(chat.id, new ArrayList<>())) {
                TLRPC.TL_user user = state.user(id);
                if (user != null && name(user).toLowerCase().contains(q)) {
                    found.add(id);
                }
            }
            res.count = found.size();
            int limit = req.limit <= 0 ? 50 : req.limit;
            for (int a = Math.max(req.offset, 0); a < found.size() && res.users.size() < limit; a++) {
                TLRPC.TL_channelParticipant participant = new TLRPC.TL_channelParticipant();
                participant.user_id = found.get(a);
                res.participants.add(participant);
                res.users.add(seen(state, userId, found.get(a)));
            }
            return res;
        });

        server.on(TLRPC.TL_channels_inviteToChannel.class, (userId, req) -> {
            TLRPC.TL_chat chat = member(state, userId, req.channel);
            for (TLRPC.InputUser input : req.users) {
                if (state.user(input.user_id) == null) {
                    throw new BackendServer.Fail(400, "USER_ID_INVALID");
                } else if (state.isMember(chat.id, input.user_id)) {
                    throw new BackendServer.Fail(400, "USER_ALREADY_PARTICIPANT");
                } else if (isBanned(state, chat.id, input.user_id)) {
                    throw new BackendServer.Fail(400, "USER_BANNED_IN_CHANNEL");
                } else if (!SettingsHandlers.allows(state, input.user_id, 1, userId)) {
                    throw new BackendServer.Fail(403, "USER_PRIVACY_RESTRICTED");
                }
            }
            if (needsApproval(chat) && !ChatHandlers.isAdmin(state, chat, userId)) {
                for (TLRPC.InputUser input : req.users) {
                    apply(state, chat, input.user_id);
                }
                throw new BackendServer.Fail(400, "INVITE_REQUEST_SENT");
            }
            for (TLRPC.InputUser input : req.users) {
                state.chat_members.get(chat.id).add(input.user_id);
            }
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.TL_channels_leaveChannel.class, (userId, req) -> {
            TLRPC.TL_chat chat = member(state, userId, req.channel);
            removeMember(state, chat, userId);
            if (state.chat_creator.getOrDefault(chat.id, 0) == userId) {
                ArrayList<Integer> members = state.chat_members.get(chat.id);
                ArrayList<Integer> admins = state.chat_admins.getOrDefault(chat.id, new ArrayList<>());
                if (members.isEmpty()) {
                    state.chats.remove(chat);
                    state.chat_members.remove(chat.id);
                    state.chat_creator.remove(chat.id);
                } else {
                    int next = admins.isEmpty() ? members.get(0) : admins.get(0);
                    admins.remove(Integer.valueOf(next));
                    state.chat_creator.put(chat.id, next);
                }
            }
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.TL_channels_editTitle.class, (userId, req) -> {
            TLRPC.TL_chat chat = admin(state, userId, member(state, userId, req.channel));
            String title = req.title == null ? "" : req.title.trim();
            if (title.isEmpty()) {
                throw new BackendServer.Fail(400, "CHAT_TITLE_EMPTY");
            }
            chat.title = title;
            return ChatHandlers.chatFor(state, chat, userId);
        });

        server.on(TLRPC.TL_channels_editPhoto.class, (userId, req) -> {
            TLRPC.TL_chat chat = admin(state, userId, member(state, userId, req.channel));
            String url = req.photo == null || req.photo.url == null ? "" : req.photo.url;
            int at = url.lastIndexOf("/files/");
            File upload = at < 0 ? null : new File(server.getFilesDir(), url.substring(at + "/files/".length()));
            if (upload == null || upload.getName().contains("..") || !upload.isFile()) {
                throw new BackendServer.Fail(400, "PHOTO_INVALID");
            }
            TLRPC.TL_fileLocation location = new TLRPC.TL_fileLocation();
            location.volume_id = -chat.id;
            location.local_id = chat.photo != null && chat.photo.photo_big != null ? chat.photo.photo_big.local_id + 1 : 1;
            try {
                Files.copy(upload.toPath(), new File(server.getFilesDir(), location.volume_id + "_" + location.local_id + ".jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new BackendServer.Fail(500, "PHOTO_SAVE_FAILED");
            }
            TLRPC.TL_chatPhoto photo = new TLRPC.TL_chatPhoto();
            photo.photo_small = location;
            photo.photo_big = location;
            chat.photo = photo;
            return ChatHandlers.chatFor(state, chat, userId);
        });

        server.on(TLRPC.TL_channels_editAdmin.class, (userId, req) -> {
            TLRPC.TL_chat chat = creator(state, userId, member(state, userId, req.channel));
            ArrayList<Integer> admins = new ArrayList<>(state.chat_admins.getOrDefault(chat.id, new ArrayList<>()));
            boolean add = req.admin_rights != null && req.admin_rights.add_admins;
            for (TLRPC.InputUser input : req.users) {
                if (!state.isMember(chat.id, input.user_id) || input.user_id == userId) {
                    throw new BackendServer.Fail(400, "USER_NOT_PARTICIPANT");
                }
                if (add && !admins.contains(input.user_id)) {
                    admins.add(input.user_id);
                } else if (!add) {
                    admins.remove(Integer.valueOf(input.user_id));
                }
            }
            if (admins.size() > MAX_ADMINS) {
                throw new BackendServer.Fail(400, "ADMINS_TOO_MUCH");
            }
            state.chat_admins.put(chat.id, admins);
            if (!add) {
                for (TLRPC.InputUser input : req.users) {
                    state.pushEvent(input.user_id, "GroupPermissionChanged", 2);
                }
            }
            state.addMessage(userId, peer(chat), "", null, new TLRPC.TL_messageActionGroupAdminRights());
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.GroupNoticeInfoRequest.class, (userId, req) -> {
            TLRPC.TL_chat chat = member(state, userId, req.peerId, req.peerType, req.access_hash);
            TLRPC.GroupNoticeInfoResponse res = new TLRPC.GroupNoticeInfoResponse();
            Notice notice = state.chat_notices.get(chat.id);
            res.notice = notice == null ? "" : TLJson.gson.toJson(notice);
            return res;
        });

        server.on(TLRPC.GroupNoticeRequest.class, (userId, req) -> {
            TLRPC.TL_chat chat = admin(state, userId, member(state, userId, req.peerId, req.peerType, req.access_hash));
            String text = req.group_notice == null ? "" : req.group_notice.trim();
            if (text.isEmpty()) {
                throw new BackendServer.Fail(400, "MESSAGE_EMPTY");
            }
            Notice notice = new Notice();
            notice.user_id = userId;
            notice.notice = text;
            notice.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            state.chat_notices.put(chat.id, notice);
            state.addMessage(userId, peer(chat), text, null, null);
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.GroupNickNameRequest.class, (userId, req) -> {
            TLRPC.TL_chat chat = member(state, userId, req.peerId, req.peerType, req.access_hash);
            String nickName = req.nickName == null ? "" : req.nickName.trim();
            HashMap<Integer, String> nickNames = state.chat_nicknames.computeIfAbsent(chat.id, k -> new HashMap<>());
            if (nickName.isEmpty()) {
                nickNames.remove(userId);
            } else {
                nickNames.put(userId, nickName);
            }
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.GroupAddContactRequest.class, (userId, req) -> {
            TLRPC.TL_chat chat = member(state, userId, req.peerId, req.peerType, req.access_hash);
            ArrayList<Integer> saved = state.saved_chats.computeIfAbsent(userId, k -> new ArrayList<>());
            saved.remove(Integer.valueOf(chat.id));
            if (!req.isRemove) {
                saved.add(chat.id);
            }
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.GroupEditChatDefaultBannedRights.class, (userId, req) -> {
            TLRPC.TL_chat chat = admin(state, userId, member(state, userId, req.peer_id, req.peer_type, req.access_hash));
            chat.default_banned_rights = TLRPC.TL_ChatBannedRights.fromRights(req.rights);
            state.addMessage(userId, peer(chat), "", null, new TLRPC.TL_messageActionGroupDefaultBannedRights());
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.GroupTransferRequest.class, (userId, req) -> {
            TLRPC.TL_chat chat = creator(state, userId, member(state, userId, req.peer_id, req.peer_type, req.access_hash));
            if (req.transfer_user_id == userId || !state.isMember(chat.id, req.transfer_user_id)) {
                throw new BackendServer.Fail(400, "USER_NOT_PARTICIPANT");
            }
            state.chat_creator.put(chat.id, req.transfer_user_id);
            state.chat_admins.getOrDefault(chat.id, new ArrayList<>()).remove(Integer.valueOf(req.transfer_user_id));
            state.addMessage(req.transfer_user_id, peer(chat), "", null, new TLRPC.TL_messageActionGroupTransfer());
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.GroupKickOutRequest.class, (userId, req) -> {
            TLRPC.TL_chat chat = admin(state, userId, member(state, userId, req.peer_id, req.peer_type, req.access_hash));
            if (req.kick_type != 1 && req.kick_type != 2) {
                throw new BackendServer.Fail(400, "KICK_TYPE_INVALID");
            }
            boolean creator = state.chat_creator.getOrDefault(chat.id, 0) == userId;
            for (int id : req.kicked_ids) {
                if (req.kick_type == 1 && !state.isMember(chat.id, id) || state.user(id) == null) {
                    throw new BackendServer.Fail(400, "USER_NOT_PARTICIPANT");
                }
                if (id == userId || state.chat_creator.getOrDefault(chat.id, 0) == id
                        || !creator && state.chat_admins.getOrDefault(chat.id, new ArrayList<>()).contains(id)) {
                    throw new BackendServer.Fail(400, "USER_ADMIN_INVALID");
                }
            }
            for (int id : req.kicked_ids) {
                removeMember(state, chat, id);
                if (req.kick_type == 2 && !isBanned(state, chat.id, id)) {
                    state.chat_banned.computeIfAbsent(chat.id, k -> new ArrayList<>()).add(id);
                }
            }
            state.addMessage(userId, peer(chat), "", null, new TLRPC.TL_messageActionGroupKickOut());
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.GroupRelieveKickOutRequest.class, (userId, req) -> {
            TLRPC.TL_chat chat = admin(state, userId, member(state, userId, req.peer_id, req.peer_type, req.access_hash));
            for (int id : req.ids) {
                if (!isBanned(state, chat.id, id)) {
                    throw new BackendServer.Fail(400, "PARTICIPANT_NOT_EXISTS");
                }
            }
            state.chat_banned.get(chat.id).removeAll(req.ids);
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.GroupJoinAppliesReq.class, (userId, req) -> {
            TLRPC.GroupJoinAppliesResp res = new TLRPC.GroupJoinAppliesResp();
            int cleared = state.applies_cleared.getOrDefault(userId, 0);
            for (int a = state.join_applies.size() - 1; a >= 0; a--) {
                Apply apply = state.join_applies.get(a);
                TLRPC.TL_chat chat = state.chat(apply.chat_id);
                if (apply.apply_id <= cleared || chat == null) {
                    continue;
                }
                if (ChatHandlers.isAdmin(state, chat, userId) || apply.user_id == userId && apply.state == 2) {
                    TLRPC.GroupJoinApplyInfo info = new TLRPC.GroupJoinApplyInfo();
                    info.apply_id = apply.apply_id;
                    info.user = seen(state, userId, apply.user_id);
                    info.chat = ChatHandlers.chatFor(state, chat, userId);
                    info.state = apply.state;
                    TLRPC.TL_user verifier = state.user(apply.verify_user_id);
                    info.verify_user = verifier == null ? "" : name(verifier);
                    res.applies.add(info);
                }
            }
            state.applies_unseen.remove(userId);
            return res;
        });

        server.on(TLRPC.GroupJoinVerifyReq.class, (userId, req) -> {
            TLRPC.GroupJoinVerifyResp res = new TLRPC.GroupJoinVerifyResp();
            Apply apply = findApply(state, req.apply_id);
            TLRPC.TL_chat chat = apply == null ? null : state.chat(apply.chat_id);
            if (chat == null || !ChatHandlers.isAdmin(state, chat, userId) || req.verify_result != 1 && req.verify_result != 2) {
                res.ret_code = 2;
                return res;
            }
            if (apply.state != 0) {
                res.ret_code = 1;
                return res;
            }
            apply.state = req.verify_result;
            apply.verify_user_id = userId;
            if (apply.state == 1) {
                state.chat_banned.getOrDefault(chat.id, new ArrayList<>()).remove(Integer.valueOf(apply.user_id));
                if (!state.isMember(chat.id, apply.user_id)) {
                    state.chat_members.get(chat.id).add(apply.user_id);
                }
            } else {
                tell(state, apply.user_id);
            }
            return res;
        });

        server.on(TLRPC.GroupNotifyCleanReq.class, (userId, req) -> {
            state.applies_cleared.put(userId, state.join_applies.size());
            state.applies_unseen.remove(userId);
            return new TLRPC.GroupNotifyCleanResp();
        });

        server.on(TLRPC.GroupJoinReapplyReq.class, (userId, req) -> {
            TLRPC.GroupJoinReapplyResp res = new TLRPC.GroupJoinReapplyResp();
            Apply apply = findApply(state, req.apply_id);
            TLRPC.TL_chat chat = apply == null ? null : state.chat(apply.chat_id);
            if (chat == null || apply.user_id != userId || apply.state != 2 || state.isMember(chat.id, userId)) {
                res.ret_code = 2;
            } else if (isBanned(state, chat.id, userId)) {
                res.ret_code = 1;
            } else {
                apply.state = 0;
                apply.verify_user_id = 0;
                apply.date = now();
                tellAdmins(state, chat);
            }
            return res;
        });

        server.on(TLRPC.TL_admin_sendGroupJoinQRCode.class, (userId, req) -> {
            TLRPC.TL_GroupJoinQRCodeResp res = new TLRPC.TL_GroupJoinQRCodeResp();
            res.peer_id = req.owner_id;
            TLRPC.TL_chat chat = state.chat(req.owner_id);
            TLRPC.TL_QRCodeInfoResp code = null;
            TLRPC.TL_QRCodeInfoResp current = null;
            for (TLRPC.TL_QRCodeInfoResp c : state.qrcodes) {
                if (c.peer_id == req.owner_id && c.peer_type == GROUP_PEER) {
                    current = c;
                    if (c.qrcode_no.equals(req.qrcode_no)) {
                        code = c;
                    }
                }
            }
            if (chat == null || code == null) {
                res.ret_code = 3;
            } else if (code != current || code.qrcode_until != 0 && code.qrcode_until < now()) {
                res.ret_code = 6;
            } else if (state.isMember(chat.id, userId)) {
                res.ret_code = 4;
            } else if (isBanned(state, chat.id, userId)) {
                res.ret_code = 2;
            } else if (needsApproval(chat)) {
                apply(state, chat, userId);
                res.ret_code = 1;
            } else {
                state.chat_members.get(chat.id).add(userId);
            }
            return res;
        });
    }

    // ---------------------------------------------------------------- details

    /** The group as userId sees it, with its members (and their users) for a member. */
    static TLRPC.TL_messages_chatFull fullChat(Seed state, TLRPC.TL_chat chat, int userId, boolean member) {
        TLRPC.TL_messages_chatFull res = new TLRPC.TL_messages_chatFull();
        res.chats.add(ChatHandlers.chatFor(state, chat, userId));
        TLRPC.TL_channelFull full = new TLRPC.TL_channelFull();
        full.id = chat.id;
        ArrayList<Integer> members = state.chat_members.getOrDefault(chat.id, new ArrayList<>());
        full.participants_count = members.size();
        if (member) {
            TLRPC.TL_chatParticipants participants = new TLRPC.TL_chatParticipants();
            participants.chat_id = chat.id;
            HashMap<Integer, String> nickNames = state.chat_nicknames.getOrDefault(chat.id, new HashMap<>());
            for (int id : members) {
                TLRPC.ChannelParticipant role = state.chat_creator.getOrDefault(chat.id, 0) == id ? new TLRPC.TL_channelParticipantCreator()
                        : state.chat_admins.getOrDefault(chat.id, new ArrayList<>()).contains(id) ? new TLRPC.TL_channelParticipantAdmin()
                        : new TLRPC.TL_channelParticipant();
                role.user_id = id;
                TLRPC.TL_chatChannelParticipant participant = new TLRPC.TL_chatChannelParticipant();
                participant.user_id = id;
                participant.channelParticipant = role;
                participants.participants.add(participant);
                TLRPC.TL_user user = seen(state, userId, id);
                if (user != null) {
                    if (!SettingsHandlers.allows(state, id, 0, userId)) {
                        user.status = new TLRPC.TL_userStatusEmpty();
                    }
                    user.nick_name = nickNames.get(id);
                    res.users.add(user);
                }
            }
            full.participants = participants;
        }
        res.full_chat = full;
        return res;
    }

    // ---------------------------------------------------------------- checks

    /** The group userId is a member of (named by id, type 4 and access hash). */
    private static TLRPC.TL_chat member(Seed state, int userId, int chatId, int peerType, long accessHash) throws BackendServer.Fail {
        TLRPC.TL_chat chat = state.chat(chatId);
        if (chat == null || peerType != GROUP_PEER || chat.access_hash != accessHash) {
            throw new BackendServer.Fail(400, "PEER_ID_INVALID");
        }
        if (!state.isMember(chat.id, userId)) {
            throw new BackendServer.Fail(403, "CHANNEL_PRIVATE");
        }
        return chat;
    }

    private static TLRPC.TL_chat member(Seed state, int userId, TLRPC.InputChannel channel) throws BackendServer.Fail {
        if (channel == null) {
            throw new BackendServer.Fail(400, "CHANNEL_INVALID");
        }
        return member(state, userId, channel.channel_id, GROUP_PEER, channel.access_hash);
    }

    private static TLRPC.TL_chat admin(Seed state, int userId, TLRPC.TL_chat chat) throws BackendServer.Fail {
        if (!ChatHandlers.isAdmin(state, chat, userId)) {
            throw new BackendServer.Fail(403, "NO_EDIT_CHAT_PERMISSION");
        }
        return chat;
    }

    private static TLRPC.TL_chat creator(Seed state, int userId, TLRPC.TL_chat chat) throws BackendServer.Fail {
        if (state.chat_creator.getOrDefault(chat.id, 0) != userId) {
            throw new BackendServer.Fail(403, "NO_EDIT_CHAT_PERMISSION");
        }
        return chat;
    }

    private static boolean isBanned(Seed state, int chatId, int userId) {
        return state.chat_banned.getOrDefault(chatId, new ArrayList<>()).contains(userId);
    }

    /** Whether joining the group needs an admin's approval (its rights' verified). */
    private static boolean needsApproval(TLRPC.TL_chat chat) {
        return chat.default_banned_rights != null && chat.default_banned_rights.verified;
    }

    private static void removeMember(Seed state, TLRPC.TL_chat chat, int userId) {
        state.chat_members.getOrDefault(chat.id, new ArrayList<>()).remove(Integer.valueOf(userId));
        state.chat_admins.getOrDefault(chat.id, new ArrayList<>()).remove(Integer.valueOf(userId));
        state.chat_nicknames.getOrDefault(chat.id, new HashMap<>()).remove(userId);
    }

    // ---------------------------------------------------------------- applications

    /** Files userId's application to join (one waiting per user and group) and tells the admins. */
    private static void apply(Seed state, TLRPC.TL_chat chat, int userId) {
        for (Apply apply : state.join_applies) {
            if (apply.chat_id == chat.id && apply.user_id == userId && apply.state == 0) {
                return;
            }
        }
        Apply apply = new Apply();
        apply.apply_id = state.join_applies.size() + 1;
        apply.user_id = userId;
        apply.chat_id = chat.id;
        apply.date = now();
        state.join_applies.add(apply);
        tellAdmins(state, chat);
    }

    private static void tellAdmins(Seed state, TLRPC.TL_chat chat) {
        tell(state, state.chat_creator.getOrDefault(chat.id, 0));
        for (int admin : state.chat_admins.getOrDefault(chat.id, new ArrayList<>())) {
            tell(state, admin);
        }
    }

    /** One more new application for the user to see: raises the count and pushes it (GroupNotifNumPush). */
    private static void tell(Seed state, int userId) {
        if (state.user(userId) != null) {
            state.pushEvent(userId, "GroupNotifNumPush", state.applies_unseen.merge(userId, 1, Integer::sum));
        }
    }

    private static Apply findApply(Seed state, int applyId) {
        for (Apply apply : state.join_applies) {
            if (apply.apply_id == applyId) {
                return apply;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    /** The user as viewer sees it (the name viewer gave a contact); a missing name part is "". */
    private static TLRPC.TL_user seen(Seed state, int viewer, int id) {
        TLRPC.TL_user user = ContactsHandlers.asSeenBy(state, viewer, state.user(id));
        if (user != null) {
            user.first_name = user.first_name != null ? user.first_name : "";
            user.last_name = user.last_name != null ? user.last_name : "";
        }
        return user;
    }

    private static TLRPC.Peer peer(TLRPC.TL_chat chat) {
        TLRPC.TL_peerChat peer = new TLRPC.TL_peerChat();
        peer.chat_id = chat.id;
        return peer;
    }

    private static String name(TLRPC.User user) {
        return (user.first_name != null ? user.first_name : "") + (user.last_name != null && !user.last_name.isEmpty() ? " " + user.last_name : "");
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
