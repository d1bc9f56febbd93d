package org.telegram.server;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

/**
 * The backend's settings requests: notification settings, privacy rules, blocked users, contact
 * suggestions, drafts, account deletion, the two-step password, changing the phone number (the
 * code "sent by SMS" is kept in {@link Seed#sms_codes}) and the app update.
 */
public class SettingsHandlers {

    /** A user's two-step password: SHA-256 of salt + password + salt. */
    public static class Password {
        public byte[] salt;
        public byte[] hash;
        public String hint;
        /** Whether the user keeps secure (identity) data behind the password. */
        public boolean secure_values;
    }

    /** A code sent to a phone number for a user's number change; expires is unix time. */
    public static class SmsCode {
        public int user_id;
        public String phone;
        public String code;
        public String hash;
        public int expires;
    }

    /** The newest version of the app; apk is the package, base64, served as /files/{file}. */
    public static class AppUpdate {
        public int build;
        public String version;
        public String text;
        public int force;
        public String file;
        public String apk;
    }

    private static final SecureRandom random = new SecureRandom();

    static void register(BackendServer server) {
        Seed state = server.state;
        server.on(TLRPC.TL_account_updateNotifySettings.class, (userId, req) -> {
            String key;
            if (req.peer instanceof TLRPC.TL_inputNotifyUsers) {
                key = "users";
            } else if (req.peer instanceof TLRPC.TL_inputNotifyChats) {
                key = "chats";
            } else if (req.peer instanceof TLRPC.TL_inputNotifyPeer && ((TLRPC.TL_inputNotifyPeer) req.peer).dialog_id != 0) {
                key = String.valueOf(((TLRPC.TL_inputNotifyPeer) req.peer).dialog_id);
            } else {
                throw new BackendServer.Fail(400, "PEER_ID_INVALID");
            }
            if (req.settings == null) {
                throw new BackendServer.Fail(400, "SETTINGS_INVALID");
            }
            state.notify_settings.computeIfAbsent(userId, k -> new HashMap<>()).put(key, req.settings);
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.TL_account_resetNotifySettings.class, (userId, req) -> {
            state.notify_settings.remove(userId);
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.TL_account_getPrivacy.class, (userId, req) -> privacyRules(state, userId, checkKey(req.key)));
        server.on(TLRPC.TL_account_setPrivacy.class, (userId, req) -> {
            checkKey(req.key);
            for (TLRPC.PrivacyRule rule : req.rules) {
                for (int id : rule.users) {
                    if (state.user(id) == null) {
                        throw new BackendServer.Fail(400, "USER_ID_INVALID");
                    }
                }
            }
            state.privacy.computeIfAbsent(userId, k -> new HashMap<>()).put(req.key, req.rules);
            return privacyRules(state, userId, req.key);
        });

        server.on(TLRPC.TL_contacts_getBlocked.class, (userId, req) -> {
            ArrayList<TLRPC.TL_contactBlocked> all = state.blocked.getOrDefault(userId, new ArrayList<>());
            TLRPC.TL_contacts_blocked res = new TLRPC.TL_contacts_blocked();
            res.count = all.size();
            int limit = req.limit > 0 ? req.limit : 100;
            for (int a = Math.max(req.offset, 0); a < all.size() && res.blocked.size() < limit; a++) {
                TLRPC.TL_contactBlocked blocked = all.get(a);
                res.blocked.add(blocked);
                TLRPC.TL_user user = state.user(blocked.user_id);
                if (user != null) {
                    res.users.add(BackendServer.copy(user));
                }
            }
            return res;
        });
        server.on(TLRPC.TL_contacts_block.class, (userId, req) -> {
            int id = otherUser(state, userId, req.id);
            ArrayList<TLRPC.TL_contactBlocked> list = state.blocked.computeIfAbsent(userId, k -> new ArrayList<>());
            if (findBlocked(list, id) < 0) {
                TLRPC.TL_contactBlocked blocked = new TLRPC.TL_contactBlocked();
                blocked.user_id = id;
                blocked.date = now();
                list.add(0, blocked);
            }
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.TL_contacts_unblock.class, (userId, req) -> {
            int id = otherUser(state, userId, req.id);
            ArrayList<TLRPC.TL_contactBlocked> list = state.blocked.getOrDefault(userId, new ArrayList<>());
            int index = findBlocked(list, id);
            if (index >= 0) {
                list.remove(index);
            }
            return index >= 0 ? new TLRPC.TL_boolTrue() : new TLRPC.TL_boolFalse();
        });

        server.on(TLRPC.TL_contacts_toggleTopPeers.class, (userId, req) -> {
            state.top_peers_enabled.put(userId, req.enabled);
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.TL_messages_clearAllDrafts.class, (userId, req) -> {
            state.drafts.remove(userId);
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.TL_account_deleteAccount.class, (userId, req) -> {
            state.users.remove(state.user(userId));
            state.notify_settings.remove(userId);
            state.privacy.remove(userId);
            state.blocked.remove(userId);
            state.drafts.remove(userId);
            state.passwords.remove(userId);
            for (ArrayList<TLRPC.TL_contactBlocked> list : state.blocked.values()) {
                int index = findBlocked(list, userId);
                if (index >= 0) {
                    list.remove(index);
                }
            }
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.TL_account_getPassword.class, (userId, req) -> {
            Password password = state.passwords.get(userId);
            TLRPC.TL_account_password res = new TLRPC.TL_account_password();
            res.has_password = password != null && password.hash != null;
            res.has_secure_values = password != null && password.secure_values;
            res.hint = res.has_password ? password.hint : null;
            res.current_salt = res.has_password ? password.salt : null;
            res.new_salt = new byte[8];
            random.nextBytes(res.new_salt);
            return res;
        });
        server.on(TLRPC.TL_account_updatePasswordSettings.class, (userId, req) -> {
            Password password = state.passwords.computeIfAbsent(userId, k -> new Password());
            if (password.hash != null && !Arrays.equals(password.hash, req.current_password_hash)) {
                throw new BackendServer.Fail(400, "PASSWORD_HASH_INVALID");
            }
            if (req.new_password_hash == null || req.new_password_hash.length == 0) {
                password.hash = null;
                password.salt = null;
                password.hint = null;
            } else {
                if (req.new_salt == null || req.new_salt.length == 0 || req.new_password_hash.length != 32) {
                    throw new BackendServer.Fail(400, "NEW_SALT_INVALID");
                }
                password.salt = req.new_salt;
                password.hash = req.new_password_hash;
                password.hint = req.hint;
            }
            return new TLRPC.TL_boolTrue();
        });

        server.on(TLRPC.TL_account_sendChangePhoneCode.class, (userId, req) -> {
            String phone = req.phone_number == null ? "" : req.phone_number;
            if (!phone.matches("[0-9]{5,15}")) {
                throw new BackendServer.Fail(400, "PHONE_NUMBER_INVALID");
            }
            state.sms_codes.removeIf(c -> c.user_id == userId);
            SmsCode code = new SmsCode();
            code.user_id = userId;
            code.phone = phone;
            code.code = String.format("%05d", random.nextInt(100000));
            code.hash = Long.toHexString(random.nextLong());
            code.expires = now() + 300;
            state.sms_codes.add(code);
            TLRPC.TL_auth_sentCode res = new TLRPC.TL_auth_sentCode();
            res.phone_code_hash = code.hash;
            res.timeout = 60;
            return res;
        });
        server.on(TLRPC.TL_account_changePhone.class, (userId, req) -> {
            SmsCode code = null;
            for (SmsCode c : state.sms_codes) {
                if (c.user_id == userId && c.hash.equals(req.phone_code_hash)) {
                    code = c;
                }
            }
            if (code == null || code.expires < now()) {
                throw new BackendServer.Fail(400, "PHONE_CODE_EXPIRED");
            }
            if (!code.phone.equals(req.phone_number)) {
                throw new BackendServer.Fail(400, "PHONE_NUMBER_INVALID");
            }
            for (TLRPC.TL_user user : state.users) {
                if (user.id != userId && code.phone.equals(user.phone)) {
                    throw new BackendServer.Fail(400, "PHONE_NUMBER_OCCUPIED");
                }
            }
            if (!code.code.equals(req.phone_code)) {
                throw new BackendServer.Fail(400, "PHONE_CODE_INVALID");
            }
            state.sms_codes.remove(code);
            TLRPC.TL_user user = state.user(userId);
            user.phone = code.phone;
            TLRPC.TL_user answer = BackendServer.copy(user);
            answer.self = true;
            return answer;
        });

        AppUpdate update = state.app_update;
        if (update != null && update.file != null) {
            try {
                Files.write(new File(server.getFilesDir(), update.file).toPath(), update.apk == null ? new byte[0] : Base64.getDecoder().decode(update.apk));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        server.on(TLRPC.TL_help_getAppUpdate.class, (userId, req) -> {
            AppUpdate current = state.app_update;
            if (current == null || current.build <= req.build) {
                return new TLRPC.TL_help_noAppUpdate();
            }
            TLRPC.TL_help_appUpdate res = new TLRPC.TL_help_appUpdate();
            res.build = current.build;
            res.version = current.version;
            res.text = current.text;
            res.url = server.getUrl() + "/files/" + current.file;
            res.ForceUpdate = current.force;
            return res;
        });
    }

    /**
     * Whether viewer may see owner's data of a privacy key (0 last seen, 1 group invites, 2 calls):
     * a rule naming the viewer decides, else the base rule; no rules stored: everybody.
     */
    static boolean allows(Seed state, int owner, int key, int viewer) {
        HashMap<Integer, ArrayList<TLRPC.PrivacyRule>> rules = state.privacy.get(owner);
        if (owner == viewer || rules == null || rules.get(key) == null) {
            return true;
        }
        boolean base = false;
        for (TLRPC.PrivacyRule rule : rules.get(key)) {
            if (rule.users.contains(viewer) && (rule instanceof TLRPC.TL_privacyValueAllowUsers || rule instanceof TLRPC.TL_privacyValueDisallowUsers)) {
                return rule instanceof TLRPC.TL_privacyValueAllowUsers;
            }
            if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
                base = true;
            } else if (rule instanceof TLRPC.TL_privacyValueAllowContacts) {
                base = MomentsHandlers.isContact(state, owner, viewer);
            }
        }
        return base;
    }

    private static int checkKey(int key) throws BackendServer.Fail {
        if (key < 0 || key > 2) {
            throw new BackendServer.Fail(400, "PRIVACY_KEY_INVALID");
        }
        return key;
    }

    private static TLObject privacyRules(Seed state, int userId, int key) {
        TLRPC.TL_account_privacyRules res = new TLRPC.TL_account_privacyRules();
        HashMap<Integer, ArrayList<TLRPC.PrivacyRule>> rules = state.privacy.get(userId);
        if (rules != null && rules.get(key) != null) {
            res.rules.addAll(rules.get(key));
        } else {
            res.rules.add(new TLRPC.TL_privacyValueAllowAll());
        }
        for (TLRPC.PrivacyRule rule : res.rules) {
            for (int id : rule.users) {
                TLRPC.TL_user user = state.user(id);
                if (user != null) {
                    res.users.add(BackendServer.copy(user));
                }
            }
        }
        return res;
    }

    private static int otherUser(Seed state, int userId, TLRPC.InputUser input) throws BackendServer.Fail {
        if (input == null || input instanceof TLRPC.TL_inputUserSelf || input.user_id == userId || state.user(input.user_id) == null) {
            throw new BackendServer.Fail(400, "CONTACT_ID_INVALID");
        }
        return input.user_id;
    }

    private static int findBlocked(ArrayList<TLRPC.TL_contactBlocked> list, int id) {
        for (int a = 0; a < list.size(); a++) {
            if (list.get(a).user_id == id) {
                return a;
            }
        }
        return -1;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
