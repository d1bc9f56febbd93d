package org.telegram.server;

import org.telegram.tgnet.TLRPC;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The backend's contacts requests: the contact list (each contact under the name the user gave
 * it), search, friend requests and their answers, phone book matching, contact tags (each change
 * raises the list's version and tells the user's app with a tagPush event), names for
 * non-contacts, reports, and the QR codes of users and groups.
 */
public class ContactsHandlers {

    /** A contact of a user, under the name the user gave it (empty: the contact's own). */
    public static class Contact {
        public int user_id;
        public String first_name;
        public String last_name;
    }

    /** A friend request: state 0 waiting, 1 accepted; first_name and tag_ids are what the sender gives the receiver. */
    public static class FriendRequest {
        public int from_id;
        public int to_id;
        public String verify_info;
        public String first_name;
        public ArrayList<Long> tag_ids = new ArrayList<>();
        public int state;
        public int date;
    }

    /** A user's code lives until replaced; a group's for seven days. */
    static final int GROUP_CODE_SECONDS = 7 * 24 * 60 * 60;
    private static final SecureRandom random = new SecureRandom();

    static void register(BackendServer server) {
        Seed state = server.state;

        // The request's hash is ignored, so the full list always comes back; Telegram answers with
        // contacts.contactsNotModified when the hash matches.
        server.on(TLRPC.TL_contacts_getContacts.class, (userId, req) -> {
            TLRPC.TL_contacts_contacts res = new TLRPC.TL_contacts_contacts();
            for (Contact contact : contacts(state, userId)) {
                TLRPC.TL_user user = asSeenBy(state, userId, state.user(contact.user_id));
                if (user != null) {
                    res.users.add(user);
                }
            }
            return res;
        });

        server.on(TLRPC.UserSearchContactsRequest.class, (userId, req) -> {
            TLRPC.UserSearchContactsResponse res = new TLRPC.UserSearchContactsResponse();
            String search = req.search == null ? "" : req.search.trim();
            String digits = search.replaceAll("[^0-9]", "");
            for (TLRPC.TL_user user : state.users) {
                if (search.length() > 0 && (search.equalsIgnoreCase(user.username)
                        || search.matches("[+0-9 -]+") && phoneMatches(user.phone, digits))) {
                    res.flags = 1;
                    res.user = asSeenBy(state, userId, user);
                    break;
                }
            }
            return res;
        });

        server.on(TLRPC.UserAddSendContactsRequest.class, (userId, req) -> {
            if (state.user(req.user_id) == null) {
                throw new BackendServer.Fail(400, "USER_ID_INVALID");
            }
            if (req.user_id == userId || contact(state, userId, req.user_id) != null) {
                return result(1);
            }
            FriendRequest request = request(state, userId, req.user_id);
            if (request == null) {
                request = new FriendRequest();
                request.from_id = userId;
                request.to_id = req.user_id;
                state.friend_requests.add(request);
            }
            request.verify_info = req.verify_info;
            request.first_name = req.first_name;
            request.tag_ids = req.tag_ids != null ? req.tag_ids : new ArrayList<>();
            request.state = 0;
            request.date = (int) (System.currentTimeMillis() / 1000);
            state.pushEvent(req.user_id, "addContacts");
            return result(0);
        });

        server.on(TLRPC.UserAddOkContactsRequest.class, (userId, req) -> {
            FriendRequest request = request(state, req.user_id, userId);
            if (request == null || request.state != 0) {
                return result(1);
            }
            if (req.state != 1) {
                state.friend_requests.remove(request);
                return result(0);
            }
            request.state = 1;
            addContact(state, userId, req.user_id, req.first_name, req.tag_ids);
            addContact(state, req.user_id, userId, request.first_name, request.tag_ids);
            state.pushEvent(req.user_id, "addContacts");
            return result(0);
        });

        server.on(TLRPC.UserListAddContactsRequest.class, (userId, req) -> {
            TLRPC.UserListAddContactsResponse res = new TLRPC.UserListAddContactsResponse();
            for (int a = state.friend_requests.size() - 1; a >= 0; a--) {
                FriendRequest request = state.friend_requests.get(a);
                if (request.from_id != userId && request.to_id != userId) {
                    continue;
                }
                TLRPC.TL_user user = asSeenBy(state, userId, state.user(request.from_id == userId ? request.to_id : request.from_id));
                if (user != null) {
                    user.verify_info = request.verify_info;
                    user.state = request.state;
                    user.is_self_add = request.from_id == userId;
                    res.users.add(user);
                }
            }
            return res;
        });

        server.on(TLRPC.UserImportContactsRequest.class, (userId, req) -> {
            TLRPC.UserListAddContactsResponse res = new TLRPC.UserListAddContactsResponse();
            for (TLRPC.TL_user user : state.users) {
                if (user.id == userId || user.deleted) {
                    continue;
                }
                for (String phone : req.phones) {
                    if (phone != null && phoneMatches(user.phone, phone.replaceAll("[^0-9]", ""))) {
                        TLRPC.TL_user found = asSeenBy(state, userId, user);
                        found.is_contacts = found.contact ? 1 : 0;
                        res.users.add(found);
                        break;
                    }
                }
            }
            return res;
        });

        server.on(TLRPC.TL_contacts_addContact.class, (userId, req) -> {
            // Unlike Telegram's contacts.addContact, which makes the user a contact, this stub
            // only renames and retags someone who already is a contact and returns is_success 1
            // for anyone else.
            Contact contact = contact(state, userId, req.user_id);
            if (contact == null) {
                return result(1);
            }
            contact.first_name = req.first_name;
            contact.last_name = req.last_name;
            boolean changed = false;
            for (TLRPC.UserTagUsers tag : tags(state, userId)) {
                boolean member = req.tag_ids != null && req.tag_ids.contains(tag.tag_id);
                if (member != tag.add_user_ids.contains((long) req.user_id)) {
                    if (member) {
                        tag.add_user_ids.add((long) req.user_id);
                    } else {
                        tag.add_user_ids.remove((long) req.user_id);
                    }
                    changed = true;
                }
            }
            if (changed) {
                tagsChanged(state, userId);
            }
            return result(0);
        });

        server.on(TLRPC.TL_contacts_deleteContacts.class, (userId, req) -> {
            for (Integer id : req.id) {
                if (removeContact(state, userId, id) | removeContact(state, id, userId)) {
                    state.friend_requests.removeIf(r -> r.from_id == userId && r.to_id == id || r.from_id == id && r.to_id == userId);
                    state.pushEvent(id, "addContacts");
                }
            }
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.TLContactsEditRemarkNonFriendReq.class, (userId, req) -> {
            if (req.peer == null || state.user(req.peer.user_id) == null) {
                throw new BackendServer.Fail(400, "USER_ID_INVALID");
            }
            state.remarks.computeIfAbsent(userId, k -> new HashMap<>()).put(req.peer.user_id, req.remark_name);
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.AuthFeedBackRequest.class, (userId, req) -> {
            if (req.phone_number == null || !req.phone_number.equals(state.user(userId).phone)) {
                throw new BackendServer.Fail(400, "PHONE_NUMBER_INVALID");
            }
            boolean userTarget = req.report_user != null && !req.report_user.isEmpty();
            boolean known = userTarget ? state.user(parse(req.report_user)) != null
                    : req.report_chat != null && !req.report_chat.isEmpty() && state.chat(parse(req.report_chat)) != null;
            if (!known) {
                throw new BackendServer.Fail(400, "PEER_ID_INVALID");
            }
            state.reports.computeIfAbsent(userId, k -> new ArrayList<>()).add(req);
            return new TLRPC.TL_boolTrue();
        });

        // ------------------------------------------------------------ tags

        server.on(TLRPC.UserListAllUserTagRequest.class, (userId, req) -> {
            TLRPC.UserListAllUserTagResponse res = new TLRPC.UserListAllUserTagResponse();
            res.version = state.tag_versions.getOrDefault(userId, 0);
            res.is_whole = 1;
            for (TLRPC.UserTagUsers tag : tags(state, userId)) {
                res.tag_users.add(BackendServer.copy(tag));
            }
            return res;
        });

        server.on(TLRPC.UserAddTagRequest.class, (userId, req) -> {
            if (req.tag_name == null || req.tag_name.trim().isEmpty() || tagByName(state, userId, req.tag_name.trim()) != null) {
                return result(1);
            }
            TLRPC.UserTagUsers tag = new TLRPC.UserTagUsers();
            tag.tag_id = ++state.last_tag_id;
            tag.tag_name = req.tag_name.trim();
            tag.add_user_ids = contactsOnly(state, userId, req.user_ids);
            tags(state, userId).add(tag);
            tagsChanged(state, userId);
            return result(0);
        });

        server.on(TLRPC.UserUpeTagRequest.class, (userId, req) -> {
            TLRPC.UserTagUsers tag = tag(state, userId, req.tag_id);
            if (tag == null) {
                return result(1);
            }
            if (req.tag_name != null && !req.tag_name.trim().isEmpty()) {
                TLRPC.UserTagUsers other = tagByName(state, userId, req.tag_name.trim());
                if (other != null && other != tag) {
                    return result(1);
                }
                tag.tag_name = req.tag_name.trim();
            }
            tag.add_user_ids = contactsOnly(state, userId, req.user_ids);
            tagsChanged(state, userId);
            return result(0);
        });

        server.on(TLRPC.UserDelTagRequest.class, (userId, req) -> {
            TLRPC.UserTagUsers tag = tag(state, userId, req.tag_id);
            if (tag == null || tag.other_id != 0) {
                return result(1);
            }
            tags(state, userId).remove(tag);
            tagsChanged(state, userId);
            return result(0);
        });

        server.on(TLRPC.UserListTagRequest.class, (userId, req) -> {
            TLRPC.UserListTagResponse res = new TLRPC.UserListTagResponse();
            for (TLRPC.UserTagUsers tag : tags(state, userId)) {
                res.tags.add(userTag(tag));
            }
            return res;
        });

        server.on(TLRPC.UserGetContactsTagRequest.class, (userId, req) -> {
            TLRPC.UserGetContactsTagResponse res = new TLRPC.UserGetContactsTagResponse();
            for (TLRPC.UserTagUsers tag : tags(state, userId)) {
                if (tag.add_user_ids.contains((long) req.user_id)) {
                    res.tags.add(userTag(tag));
                }
            }
            return res;
        });

        // ------------------------------------------------------------ QR codes

        server.on(TLRPC.TL_admin_getQRCodeInfo.class, (userId, req) -> {
            int now = (int) (System.currentTimeMillis() / 1000);
            if (req.qrcode_no == null || req.qrcode_no.isEmpty()) {
                int type = ownerType(state, userId, req.owner_id);
                TLRPC.TL_QRCodeInfoResp code = currentCode(state, req.owner_id, type);
                if (code == null || code.qrcode_until != 0 && code.qrcode_until < now) {
                    code = newCode(state, req.owner_id, type);
                }
                return BackendServer.copy(code);
            }
            TLRPC.TL_QRCodeInfoResp code = null;
            for (TLRPC.TL_QRCodeInfoResp c : state.qrcodes) {
                if (c.peer_id == req.owner_id && req.qrcode_no.equals(c.qrcode_no)) {
                    code = c;
                }
            }
            if (code == null) {
                throw new BackendServer.Fail(400, "QRCODE_NO_INVALID");
            }
            if (code != currentCode(state, code.peer_id, code.peer_type) || code.qrcode_until != 0 && code.qrcode_until < now) {
                throw new BackendServer.Fail(400, "QRCODE_NO_EXPIRED");
            }
            return BackendServer.copy(code);
        });

        server.on(TLRPC.TL_QRCodeRefreshReq.class, (userId, req) -> {
            int type = ownerType(state, userId, req.peer_id);
            long hash = type == 1 ? state.user(req.peer_id).access_hash : state.chat(req.peer_id).access_hash;
            if (type != req.peer_type || hash != req.access_hash) {
                throw new BackendServer.Fail(400, "PEER_ID_INVALID");
            }
            return BackendServer.copy(newCode(state, req.peer_id, type));
        });
    }

    private static TLRPC.ReturnUnifyResponse result(int isSuccess) {
        TLRPC.ReturnUnifyResponse res = new TLRPC.ReturnUnifyResponse();
        res.is_success = isSuccess;
        return res;
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the stored number is the one given; a phone book number may lack the country code (7+ digits). */
    static boolean phoneMatches(String stored, String digits) {
        if (stored == null || digits.isEmpty()) {
            return false;
        }
        return stored.equals(digits) || digits.length() >= 7 && stored.endsWith(digits);
    }

    static ArrayList<Contact> contacts(Seed state, int userId) {
        return state.contacts.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    static Contact contact(Seed state, int userId, int contactId) {
        for (Contact contact : contacts(state, userId)) {
            if (contact.user_id == contactId) {
                return contact;
            }
        }
        return null;
    }

    /** A copy of user as userId sees it: under the name userId gave it (as a contact, with contact set, or as a remark). */
    static TLRPC.TL_user asSeenBy(Seed state, int userId, TLRPC.TL_user user) {
        if (user == null) {
            return null;
        }
        TLRPC.TL_user copy = BackendServer.copy(user);
        copy.self = user.id == userId;
        Contact contact = contact(state, userId, user.id);
        if (contact != null) {
            copy.contact = true;
            copy.mutual_contact = contact(state, user.id, userId) != null;
            if (contact.first_name != null && !contact.first_name.isEmpty()) {
                copy.first_name = contact.first_name;
                copy.last_name = contact.last_name != null ? contact.last_name : "";
            }
        } else {
            String remark = state.remarks.getOrDefault(userId, new HashMap<>()).get(user.id);
            if (remark != null && !remark.isEmpty()) {
                copy.first_name = remark;
                copy.last_name = "";
            }
        }
        return copy;
    }

    private static FriendRequest request(Seed state, int fromId, int toId) {
        for (FriendRequest request : state.friend_requests) {
            if (request.from_id == fromId && request.to_id == toId) {
                return request;
            }
        }
        return null;
    }

    /** Makes contactId a contact of userId under name, in the given tags. */
    private static void addContact(Seed state, int userId, int contactId, String name, List<Long> tagIds) {
        Contact contact = contact(state, userId, contactId);
        if (contact == null) {
            contact = new Contact();
            contact.user_id = contactId;
            contacts(state, userId).add(contact);
        }
        contact.first_name = name;
        if (tagIds != null && !tagIds.isEmpty()) {
            for (Long tagId : tagIds) {
                TLRPC.UserTagUsers tag = tag(state, userId, tagId);
                if (tag != null && !tag.add_user_ids.contains((long) contactId)) {
                    tag.add_user_ids.add((long) contactId);
                }
            }
            tagsChanged(state, userId);
        }
    }

    private static boolean removeContact(Seed state, int userId, int contactId) {
        boolean removed = contacts(state, userId).removeIf(c -> c.user_id == contactId);
        boolean inTags = false;
        for (TLRPC.UserTagUsers tag : tags(state, userId)) {
            inTags |= tag.add_user_ids.remove((long) contactId);
        }
        if (inTags) {
            tagsChanged(state, userId);
        }
        return removed;
    }

    static ArrayList<TLRPC.UserTagUsers> tags(Seed state, int userId) {
        return state.tags.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private static TLRPC.UserTagUsers tag(Seed state, int userId, long tagId) {
        for (TLRPC.UserTagUsers tag : tags(state, userId)) {
            if (tag.tag_id == tagId) {
                return tag;
            }
        }
        return null;
    }

    private static TLRPC.UserTagUsers tagByName(Seed state, int userId, String name) {
        for (TLRPC.UserTagUsers tag : tags(state, userId)) {
            if (name.equals(tag.tag_name)) {
                return tag;
            }
        }
        return null;
    }

    private static TLRPC.UserTag userTag(TLRPC.UserTagUsers tag) {
        TLRPC.UserTag res = new TLRPC.UserTag();
        res.tag_id = tag.tag_id;
        res.tag_name = tag.tag_name;
        return res;
    }

    /** The ids that are userId's contacts, each once. */
    private static ArrayList<Long> contactsOnly(Seed state, int userId, List<Long> ids) {
        ArrayList<Long> res = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                if (id != null && !res.contains(id) && contact(state, userId, id.intValue()) != null) {
                    res.add(id);
                }
            }
        }
        return res;
    }

    private static void tagsChanged(Seed state, int userId) {
        state.tag_versions.merge(userId, 1, Integer::sum);
        state.pushEvent(userId, "tagPush");
    }

    /** 1 when ownerId is userId itself, 4 for a group userId is in; else PEER_ID_INVALID. */
    private static int ownerType(Seed state, int userId, int ownerId) throws BackendServer.Fail {
        if (ownerId == userId) {
            return 1;
        }
        if (state.chat(ownerId) != null && state.isMember(ownerId, userId)) {
            return 4;
        }
        throw new BackendServer.Fail(400, "PEER_ID_INVALID");
    }

    /** The owner's newest code of the type (older ones no longer work), or null. */
    private static TLRPC.TL_QRCodeInfoResp currentCode(Seed state, int ownerId, int type) {
        TLRPC.TL_QRCodeInfoResp current = null;
        for (TLRPC.TL_QRCodeInfoResp code : state.qrcodes) {
            if (code.peer_id == ownerId && code.peer_type == type) {
                current = code;
            }
        }
        return current;
    }

    private static TLRPC.TL_QRCodeInfoResp newCode(Seed state, int ownerId, int type) {
        TLRPC.TL_QRCodeInfoResp code = new TLRPC.TL_QRCodeInfoResp();
        code.peer_id = ownerId;
        code.peer_type = type;
        code.qrcode_no = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String url = "longchat://qrcode?owner_id=" + ownerId + "&qrcode_no=" + code.qrcode_no;
        if (type == 1) {
            TLRPC.TL_user user = state.user(ownerId);
            code.access_hash = user.access_hash;
            url += "&type=user&name=" + encode(user.first_name);
        } else {
            TLRPC.TL_chat chat = state.chat(ownerId);
            code.access_hash = chat.access_hash;
            code.qrcode_until = (int) (System.currentTimeMillis() / 1000) + GROUP_CODE_SECONDS;
            ArrayList<Integer> members = state.chat_members.get(ownerId);
            url += "&type=group&chat_id=" + ownerId + "&name=" + encode(chat.title) + "&count=" + (members != null ? members.size() : 0);
        }
        code.qrcode_url = url;
        state.qrcodes.add(code);
        return code;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value != null ? value : "", StandardCharsets.UTF_8);
    }
}
