package org.telegram.tgnet;

import java.util.ArrayList;

/**
 * The request and response classes exchanged with the backend, and the objects kept in local
 * storage. Constructor ids are this app's own; the stored classes write and read their fields.
 */
public class TLRPC {

    /** An error answer: code (e.g. 400, 900 for a time-out) and a text such as "USER_NOT_FOUND". */
    public static class TL_error extends TLObject {
        /**
         * Like every class here without a static constructor field, this has no binary form and
         * travels only as JSON through TLJson; its field names are the JSON keys, so renaming one
         * changes the wire form.
         */
        public int code;
        public String text;

        public TL_error() {
        }

        public TL_error(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    /**
     * Bool answers come back as TL_boolTrue or TL_boolFalse; neither has fields, so callers tell
     * them apart by class.
     */
    public static abstract class Bool extends TLObject {
    }

    public static class TL_boolTrue extends Bool {
    }

    public static class TL_boolFalse extends Bool {
    }

    /** A list answer, e.g. the users of {@link TL_users_getUsers}. */
    public static class Vector extends TLObject {
        public ArrayList<TLObject> objects = new ArrayList<>();
    }

    // ---------------------------------------------------------------- files and photos

    public static abstract class FileLocation extends TLObject {
        public int dc_id;
        public long volume_id;
        public int local_id;
        public long secret;

        /**
         * Any id other than TL_fileLocation's gives null and reads nothing more, leaving the
         * stream right after that id.
         */
        public static FileLocation TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            if (constructor != TL_fileLocation.constructor) {
                return null;
            }
            FileLocation result = new TL_fileLocation();
            result.readParams(stream, exception);
            return result;
        }
    }

    /** A stored file; the backend serves it as files/{volume_id}_{local_id}.jpg. */
    public static class TL_fileLocation extends FileLocation {
        /**
         * Written first by serializeToStream and compared in TLdeserialize. It must stay unchanged
         * and differ from every other stored class's id, or stored data reads back as another
         * class or as null.
         */
        public static int constructor = 0x4c430001;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            // Same order and widths as serializeToStream after the id: 4 + 8 + 4 + 8 = 24 bytes,
            // 28 with the id.
            dc_id = stream.readInt32(exception);
            volume_id = stream.readInt64(exception);
            local_id = stream.readInt32(exception);
            secret = stream.readInt64(exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(dc_id);
            stream.writeInt64(volume_id);
            stream.writeInt32(local_id);
            stream.writeInt64(secret);
        }
    }

    public static abstract class UserProfilePhoto extends TLObject {
        public long photo_id;
        public FileLocation photo_small;
        public FileLocation photo_big;

        public static UserProfilePhoto TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            // An unknown id gives null without reading its fields, as in every TLdeserialize here.
            UserProfilePhoto result = null;
            if (constructor == TL_userProfilePhoto.constructor) {
                result = new TL_userProfilePhoto();
            } else if (constructor == TL_userProfilePhotoEmpty.constructor) {
                result = new TL_userProfilePhotoEmpty();
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    public static class TL_userProfilePhoto extends UserProfilePhoto {
        public static int constructor = 0x4c430002;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            photo_id = stream.readInt64(exception);
            // Each nested object starts with its own id, which this readInt32 takes before the
            // factory picks the class.
            photo_small = FileLocation.TLdeserialize(stream, stream.readInt32(exception), exception);
            photo_big = FileLocation.TLdeserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(photo_id);
            stream.writeObject(photo_small);
            stream.writeObject(photo_big);
        }
    }

    public static class TL_userProfilePhotoEmpty extends UserProfilePhoto {
        public static int constructor = 0x4c430003;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            // Only the id is stored: a reloaded empty photo has photo_id 0 and null locations,
            // since the inherited TLObject.readParams reads nothing.
            stream.writeInt32(constructor);
        }
    }

    public static abstract class ChatPhoto extends TLObject {
        public FileLocation photo_small;
        public FileLocation photo_big;

        public static ChatPhoto TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            ChatPhoto result = null;
            if (constructor == TL_chatPhoto.constructor) {
                result = new TL_chatPhoto();
            } else if (constructor == TL_chatPhotoEmpty.constructor) {
                result = new TL_chatPhotoEmpty();
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    public static class TL_chatPhoto extends ChatPhoto {
        public static int constructor = 0x4c430004;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            photo_small = FileLocation.TLdeserialize(stream, stream.readInt32(exception), exception);
            photo_big = FileLocation.TLdeserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeObject(photo_small);
            stream.writeObject(photo_big);
        }
    }

    public static class TL_chatPhotoEmpty extends ChatPhoto {
        public static int constructor = 0x4c430005;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            // Only the id is stored; the locations come back null.
            stream.writeInt32(constructor);
        }
    }

    // ---------------------------------------------------------------- users

    /** Online until expires, offline since expires (was_online), or unknown. */
    public static abstract class UserStatus extends TLObject {
        /**
         * All three kinds share one layout, the id and then expires, so even TL_userStatusEmpty
         * writes and reads expires and the three stay the same length.
         */
        public int expires;

        public static UserStatus TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            UserStatus result = null;
            if (constructor == TL_userStatusOnline.constructor) {
                result = new TL_userStatusOnline();
            } else if (constructor == TL_userStatusOffline.constructor) {
                result = new TL_userStatusOffline();
            } else if (constructor == TL_userStatusEmpty.constructor) {
                result = new TL_userStatusEmpty();
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            expires = stream.readInt32(exception);
        }

        /**
         * Each subclass passes its own static constructor; the field is static per class, so the
         * base cannot pick the right id by itself.
         */
        protected void write(NativeByteBuffer stream, int constructor) {
            stream.writeInt32(constructor);
            stream.writeInt32(expires);
        }
    }

    public static class TL_userStatusEmpty extends UserStatus {
        public static int constructor = 0x4c430006;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            write(stream, constructor);
        }
    }

    public static class TL_userStatusOnline extends UserStatus {
        public static int constructor = 0x4c430007;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            write(stream, constructor);
        }
    }

    public static class TL_userStatusOffline extends UserStatus {
        public static int constructor = 0x4c430008;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            write(stream, constructor);
        }
    }

    public static abstract class User extends TLObject {
        public int id;
        public String first_name;
        public String last_name;
        public String username;
        public long access_hash;
        public String phone;
        public UserProfilePhoto photo;
        public UserStatus status;
        public int flags;
        public boolean self;
        public boolean contact;
        public boolean mutual_contact;
        public boolean deleted;
        public boolean bot;
        public boolean bot_chat_history;
        public boolean bot_nochats;
        public boolean verified;
        public boolean restricted;
        public boolean min;
        public boolean bot_inline_geo;
        public int bot_info_version;
        public String restriction_reason;
        public String bot_inline_placeholder;
        public String lang_code;
        public boolean inactive;
        public boolean explicit_content;
        /** The signature shown on the profile. */
        public String about;
        /** The message sent with a friend request. */
        public String verify_info;
        public int state;
        public boolean is_self_add;
        /** 1 when the user is already a contact (phone book match), else 0. */
        public int is_contacts;
        /** The user's nickname in the group being shown, when there is one. */
        public String nick_name;

        public String getNickName() {
            return nick_name;
        }

        /**
         * Only TL_user is stored; any other id gives null without reading its fields.
         */
        public static User TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            if (constructor != TL_user.constructor) {
                return null;
            }
            User result = new TL_user();
            result.readParams(stream, exception);
            return result;
        }
    }

    public static class TL_user extends User {
        public static int constructor = 0x4c430009;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            // flags is stored as a whole int, apart from the booleans packed below. Every read
            // here must stay in the order and width of serializeToStream, or all later fields
            // shift.
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            access_hash = stream.readInt64(exception);
            first_name = stream.readString(exception);
            last_name = stream.readString(exception);
            username = stream.readString(exception);
            phone = stream.readString(exception);
            photo = UserProfilePhoto.TLdeserialize(stream, stream.readInt32(exception), exception);
            status = UserStatus.TLdeserialize(stream, stream.readInt32(exception), exception);
            // One int holds 15 booleans, bit i for the i-th entry of the array in
            // serializeToStream: self 1, contact 2, ... is_self_add 8192, is_contacts 16384. E.g.
            // 3 reads as self and contact.
            int bits = stream.readInt32(exception);
            self = (bits & 1) != 0;
            contact = (bits & 2) != 0;
            mutual_contact = (bits & 4) != 0;
            deleted = (bits & 8) != 0;
            bot = (bits & 16) != 0;
            bot_chat_history = (bits & 32) != 0;
            bot_nochats = (bits & 64) != 0;
            verified = (bits & 128) != 0;
            restricted = (bits & 256) != 0;
            min = (bits & 512) != 0;
            bot_inline_geo = (bits & 1024) != 0;
            inactive = (bits & 2048) != 0;
            explicit_content = (bits & 4096) != 0;
            is_self_add = (bits & 8192) != 0;
            // is_contacts is an int but only one bit is stored, so any non-zero value, e.g. 2,
            // comes back as 1.
            is_contacts = (bits & 16384) != 0 ? 1 : 0;
            bot_info_version = stream.readInt32(exception);
            restriction_reason = stream.readString(exception);
            bot_inline_placeholder = stream.readString(exception);
            lang_code = stream.readString(exception);
            about = stream.readString(exception);
            verify_info = stream.readString(exception);
            // nick_name is not part of the stored form, so a reloaded user has it null.
            state = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeInt64(access_hash);
            stream.writeString(first_name);
            stream.writeString(last_name);
            stream.writeString(username);
            stream.writeString(phone);
            stream.writeObject(photo);
            stream.writeObject(status);
            // The array index is the bit number, so this order must match the masks in readParams;
            // a flag added at the end takes the next mask, 32768, on both sides.
            boolean[] bits = {self, contact, mutual_contact, deleted, bot, bot_chat_history, bot_nochats, verified,
                    restricted, min, bot_inline_geo, inactive, explicit_content, is_self_add, is_contacts != 0};
            // E.g. self, contact and bot give 1 + 2 + 16 = 19.
            int packed = 0;
            for (int i = 0; i < bits.length; i++) {
                if (bits[i]) {
                    packed |= 1 << i;
                }
            }
            stream.writeInt32(packed);
            stream.writeInt32(bot_info_version);
            stream.writeString(restriction_reason);
            stream.writeString(bot_inline_placeholder);
            stream.writeString(lang_code);
            stream.writeString(about);
            stream.writeString(verify_info);
            stream.writeInt32(state);
        }
    }

    public static abstract class InputUser extends TLObject {
        public int user_id;
        public long access_hash;
    }

    public static class TL_inputUser extends InputUser {
    }

    /** The user this session is signed in as. */
    public static class TL_inputUserSelf extends InputUser {
    }

    /** Answers a {@link Vector} of the users found, in the order asked; unknown ids are left out. */
    public static class TL_users_getUsers extends TLObject {
        /**
         * The JSON key is "id" although the list holds InputUsers.
         */
        public ArrayList<InputUser> id = new ArrayList<>();
    }

    /** Registers this device's push token (token_type 7: the push service's device token). */
    public static class TL_account_registerDevice extends TLObject {
        public int token_type;
        public String token;
    }

    public static abstract class UserFull extends TLObject {
        public User user;
        public String about;
    }

    public static class TL_userFull extends UserFull {
    }

    // ---------------------------------------------------------------- chats

    public static abstract class Chat extends TLObject {
        public int id;
        public long access_hash;
        public String title;
        public ChatPhoto photo;
        public int participants_count;
        public boolean creator;
        public boolean admin;
        public boolean admins_enabled;
        public boolean megagroup;
        /** The group's default member restrictions (not kept in local storage). */
        public TL_ChatBannedRights default_banned_rights;

        public static Chat TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            if (constructor != TL_chat.constructor) {
                return null;
            }
            Chat result = new TL_chat();
            result.readParams(stream, exception);
            return result;
        }
    }

    public static class TL_chat extends Chat {
        public static int constructor = 0x4c43000a;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            id = stream.readInt32(exception);
            access_hash = stream.readInt64(exception);
            title = stream.readString(exception);
            // default_banned_rights is not read, so a reloaded chat has it null.
            photo = ChatPhoto.TLdeserialize(stream, stream.readInt32(exception), exception);
            participants_count = stream.readInt32(exception);
            // Four flags packed in one int; see serializeToStream for the masks.
            int bits = stream.readInt32(exception);
            creator = (bits & 1) != 0;
            admin = (bits & 2) != 0;
            admins_enabled = (bits & 4) != 0;
            megagroup = (bits & 8) != 0;
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(id);
            stream.writeInt64(access_hash);
            stream.writeString(title);
            stream.writeObject(photo);
            stream.writeInt32(participants_count);
            // Masks match readParams: creator 1, admin 2, admins_enabled 4, megagroup 8; e.g.
            // creator and megagroup give 9.
            stream.writeInt32((creator ? 1 : 0) | (admin ? 2 : 0) | (admins_enabled ? 4 : 0) | (megagroup ? 8 : 0));
        }
    }

    // ---------------------------------------------------------------- messages

    public static abstract class Peer extends TLObject {
        public int user_id;
        public int chat_id;
        public int channel_id;

        /**
         * Only user and chat peers are stored; any other id gives null, and channel_id is never
         * stored.
         */
        public static Peer TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            Peer result = null;
            if (constructor == TL_peerUser.constructor) {
                result = new TL_peerUser();
            } else if (constructor == TL_peerChat.constructor) {
                result = new TL_peerChat();
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    public static class TL_peerUser extends Peer {
        public static int constructor = 0x4c43000b;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            // Only user_id is stored; chat_id and channel_id stay 0 on a reloaded user peer.
            user_id = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(user_id);
        }
    }

    public static class TL_peerChat extends Peer {
        public static int constructor = 0x4c43000c;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            // Only chat_id is stored; user_id and channel_id stay 0.
            chat_id = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
        }
    }

    /** What a message carries besides text; kinds other than empty are found through {@link TLVStore}. */
    public static abstract class MessageMedia extends TLObject {
        /** A location's point, name and address (venues). */
        public GeoPoint geo;
        public String title;
        public String address;
        public String provider;
        public String venue_id;
        public String venue_type;
        /** The photo of a photo message; the file of a document message (voice, video, music, file). */
        public Photo photo;
        public Document document;

        /**
         * The empty kind stores only its id, so it is built here without reading; any other id
         * goes to TLVStore, and a result that is not a MessageMedia gives null.
         */
        public static MessageMedia TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            if (constructor == TL_messageMediaEmpty.constructor) {
                return new TL_messageMediaEmpty();
            }
            TLObject result = TLVStore.Instance().TLdeserialize(stream, constructor, exception);
            return result instanceof MessageMedia ? (MessageMedia) result : null;
        }
    }

    public static class TL_messageMediaEmpty extends MessageMedia {
        public static int constructor = 0x4c43000d;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_messageMediaPhoto extends MessageMedia {
        public static int constructor = 0x4c43000e;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            // Only photo is stored; geo, document and the text fields of the base come back at
            // their defaults.
            photo = Photo.TLdeserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeObject(photo);
        }
    }

    public static class TL_messageMediaDocument extends MessageMedia {
        public static int constructor = 0x4c43000f;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            // Only document is stored; the other base fields come back at their defaults.
            document = Document.TLdeserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeObject(document);
        }
    }

    /**
     * A red packet (wallet): flowing_id names it; redpack_type 1 one-to-one, 2 random shares,
     * 3 equal shares; amount in cents; remark is the sender's greeting.
     */
    public static class TL_messageMediaRedPacket extends MessageMedia {
        public static int constructor = 0x4c430010;
        public int flowing_id;
        public int redpack_type;
        public int amount;
        public int count;
        public String remark;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            // Order must mirror serializeToStream. amount is int cents, e.g. 1288 for 12.88, at
            // most 2147483647.
            flowing_id = stream.readInt32(exception);
            redpack_type = stream.readInt32(exception);
            amount = stream.readInt32(exception);
            count = stream.readInt32(exception);
            remark = stream.readString(exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(flowing_id);
            stream.writeInt32(redpack_type);
            stream.writeInt32(amount);
            stream.writeInt32(count);
            stream.writeString(remark);
        }
    }

    /** A transfer (wallet): flowing_id names it; amount in cents; remark is the sender's note. */
    public static class TL_messageMediaTransfer extends MessageMedia {
        public static int constructor = 0x4c430011;
        public int flowing_id;
        public int amount;
        public String remark;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            // Same rule as the red packet: order mirrors serializeToStream, amount in int cents.
            flowing_id = stream.readInt32(exception);
            amount = stream.readInt32(exception);
            remark = stream.readString(exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(flowing_id);
            stream.writeInt32(amount);
            stream.writeString(remark);
        }
    }

    /** A service message's event; its kinds are found through {@link TLVStore}. */
    public static abstract class MessageAction extends TLObject {
        /** The action of a secret chat's service message (TL_messageEncryptedAction). */
        public DecryptedMessageAction encryptedAction;

        /**
         * Every kind goes through TLVStore; a result that is not a MessageAction, e.g. from a
         * media id in this slot, gives null.
         */
        public static MessageAction TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            TLObject result = TLVStore.Instance().TLdeserialize(stream, constructor, exception);
            return result instanceof MessageAction ? (MessageAction) result : null;
        }
    }

    public static class TL_messageActionRedPacket extends MessageAction {
        public static int constructor = 0x4c430012;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            // Actions store only their id and read nothing, so encryptedAction is not kept across
            // a reload.
            stream.writeInt32(constructor);
        }
    }

    public static class TL_messageActionScreenShotNotice extends MessageAction {
        public static int constructor = 0x4c430013;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_messageActionGroupTransfer extends MessageAction {
        public static int constructor = 0x4c430014;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_messageActionGroupKickOut extends MessageAction {
        public static int constructor = 0x4c430015;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_messageActionGroupAdminRights extends MessageAction {
        public static int constructor = 0x4c430016;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_messageActionGroupDefaultBannedRights extends MessageAction {
        public static int constructor = 0x4c430017;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
        }
    }

    public static abstract class Message extends TLObject {
        public int flags;
        public int id;
        public int from_id;
        public Peer to_id;
        public int date;
        public String message;
        public boolean out;
        public boolean unread;
        public long dialog_id;
        public MessageMedia media;
        public MessageAction action;

        public static Message TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            if (constructor != TL_message.constructor) {
                return null;
            }
            Message result = new TL_message();
            result.readParams(stream, exception);
            return result;
        }
    }

    public static class TL_message extends Message {
        public static int constructor = 0x4c430018;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            // Order mirrors serializeToStream; to_id, media and action each read their own id
            // first, and out and unread are stored as Bools.
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            from_id = stream.readInt32(exception);
            to_id = Peer.TLdeserialize(stream, stream.readInt32(exception), exception);
            date = stream.readInt32(exception);
            message = stream.readString(exception);
            out = stream.readBool(exception);
            unread = stream.readBool(exception);
            dialog_id = stream.readInt64(exception);
            // media and action are read in this order after dialog_id; a null from either factory
            // leaves the field null.
            media = MessageMedia.TLdeserialize(stream, stream.readInt32(exception), exception);
            action = MessageAction.TLdeserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeInt32(from_id);
            stream.writeObject(to_id);
            stream.writeInt32(date);
            stream.writeString(message);
            stream.writeBool(out);
            stream.writeBool(unread);
            stream.writeInt64(dialog_id);
            stream.writeObject(media);
            stream.writeObject(action);
        }
    }

    // ---------------------------------------------------------------- configuration items

    /** A text item of the configuration. */
    public static class TlvString extends TLObject {
        /**
         * readParams is shared with TL_config_email_tlv and TL_config_json_tlv, which keep this
         * one-string layout and differ only in the id they write.
         */
        public static int constructor = 0x4c430019;
        public String value;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            value = stream.readString(exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeString(value);
        }
    }

    /** A named number of the configuration. */
    public static class TlvStringInt extends TLObject {
        public static int constructor = 0x4c43001a;
        public String key;
        public int value;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            key = stream.readString(exception);
            value = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeString(key);
            stream.writeInt32(value);
        }
    }

    /** A list of configuration items, each read through {@link TLVStore}. */
    public static class TLConfigTlv extends TLObject {
        public static int constructor = 0x4c43001b;
        /**
         * readParams appends to items, so it expects a fresh object; reading into one that already
         * has items keeps the old ones in front.
         */
        public ArrayList<TLObject> items = new ArrayList<>();

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            // count is the number written, but an item TLVStore returns null for ends the loop:
            // items then holds fewer than count and the bytes after that item are not consumed.
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                TLObject item = TLVStore.Instance().TLdeserialize(stream, stream.readInt32(exception), exception);
                if (item == null) {
                    return;
                }
                items.add(item);
            }
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(items.size());
            // Each item is written with its own serializeToStream, which starts with the item's
            // id; readParams reads that id before TLVStore picks the class. A null entry throws
            // NullPointerException here.
            for (TLObject item : items) {
                item.serializeToStream(stream);
            }
        }
    }

    public static class TL_config_email_tlv extends TlvString {
        public static int constructor = 0x4c43001c;

        /**
         * This override is needed: TlvString.serializeToStream writes TlvString.constructor, the
         * static field of its own class, so without it the item would be stored and read back as a
         * plain TlvString.
         */
        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeString(value);
        }
    }

    public static class TL_config_json_tlv extends TlvString {
        public static int constructor = 0x4c43001d;

        /**
         * Needed for the same reason as in TL_config_email_tlv: the inherited serializeToStream
         * would write TlvString's id instead of this one.
         */
        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeString(value);
        }
    }

    /** A user's nickname in a group. */
    public static class TL_NickName extends TLObject {
        public static int constructor = 0x4c43001e;
        public int user_id;
        public String nick_name;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            user_id = stream.readInt32(exception);
            nick_name = stream.readString(exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(user_id);
            stream.writeString(nick_name);
        }
    }

    // ---------------------------------------------------------------- contact tags

    /**
     * A tag with its members (add_user_ids). In an update of the list: is_add / is_del mark a new
     * or deleted tag, else add_user_ids and del_user_ids are the members added and removed.
     * other_id is not 0 for a tag the account can't delete. Equal when the tag ids are.
     */
    public static class UserTagUsers extends TLObject {
        public long tag_id;
        public String tag_name;
        public int other_id;
        public int is_add;
        public int is_del;
        public ArrayList<Long> add_user_ids = new ArrayList<>();
        public ArrayList<Long> del_user_ids = new ArrayList<>();

        @Override
        public boolean equals(Object o) {
            // Only tag_id counts, so contains, remove and hash sets treat two UserTagUsers with
            // the same id as one, whatever their names and member lists.
            return o instanceof UserTagUsers && ((UserTagUsers) o).tag_id == tag_id;
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals: equal tag ids give equal hashes.
            return Long.hashCode(tag_id);
        }
    }

    /** The user's contact tags: the whole list (is_whole) or the changes since version (is_update). */
    public static class UserListAllUserTagResponse extends TLObject {
        public int version;
        public int is_whole;
        public int is_update;
        public ArrayList<UserTagUsers> tag_users = new ArrayList<>();
    }

    // ---------------------------------------------------------------- gold coins, tasks, the popup ad

    /** A task that earns gold coins: status 0 not taken, 1 taken, 2 done; rewards is the sum of its conditions'. */
    public static class Task extends TLObject {
        public int id;
        public String title;
        public String picture;
        public String desc;
        public String start_time;
        public String end_time;
        public int rewards;
        public int status;
    }

    /** The tasks, page from 1; answers {@link GetTaskListRsp}. */
    public static class GetTaskListReq extends TLObject {
        /**
         * Pages count from 1: page 2 with per_page 10 is the 11th to 20th task.
         */
        public int page;
        public int per_page;
    }

    public static class GetTaskListRsp extends TLObject {
        public ArrayList<Task> tasks = new ArrayList<>();
    }

    /** Takes on a task; answers TL_boolTrue, or TL_boolFalse when it was taken already. */
    public static class SetUserTaskReq extends TLObject {
        public int task_id;
    }

    /**
     * One condition of a task: task_status -1 task not taken, 0 in progress (cond_value of
     * dest_value), 1 done and its rewards paid.
     */
    public static class TaskCondition extends TLObject {
        public String condition;
        public int rewards;
        public int task_status;
        public int cond_value;
        public int dest_value;
    }

    /** The conditions of a task; answers {@link GetTaskConditionListRsp}. */
    public static class GetTaskConditionListReq extends TLObject {
        public int task_id;
    }

    public static class GetTaskConditionListRsp extends TLObject {
        public ArrayList<TaskCondition> task_conditions = new ArrayList<>();
    }

    /**
     * A gold-coin bill: tx_type 9 bought goods, 10 goods refund, 11 goods income, 12 system
     * recharge, 13 system deduct, 14 check-in, 15 task reward; amount in whole coins.
     */
    public static class WalletBill extends TLObject {
        public String tx_no;
        public int tx_type;
        /**
         * Whole coins, unlike the wallet's cents.
         */
        public int amount;
        public int state;
        public String created_at;
    }

    /**
     * The check-in streak and a page of the gold-coin bills: tx_type_flag 1 income, 2 expense;
     * page_no from 0. Answers {@link TL_walletUserClockInInfoResp}.
     */
    public static class TL_walletUserClockInInfoReq extends TLObject {
        public int tx_type_flag;
        /**
         * Pages count from 0 here, unlike the task list: page_no 1 with page_size 20 is the 21st
         * to 40th bill.
         */
        public int page_no;
        public int page_size;
    }

    /** Checks in for today; answers {@link TL_walletUserClockInInfoResp} with the new streak, no bills. */
    public static class TL_walletUserClockInReq extends TLObject {
    }

    /**
     * sign_count: days checked in in a row up to today or yesterday; next_coin: the coins of the
     * next check-in day; signed_today: whether today is checked in.
     */
    public static class TL_walletUserClockInInfoResp extends TLObject {
        public int sign_count;
        public int next_coin;
        public boolean signed_today;
        public ArrayList<WalletBill> bills = new ArrayList<>();
    }

    /** The popup ad: ad_content is HTML whose links open screens of the app. */
    public static class Adtop extends TLObject {
        public int id;
        public String ad_content;
    }

    /** The current popup ad; answers {@link GetAdtopResp} (ad null when there is none). */
    public static class GetAdtopReq extends TLObject {
    }

    public static class GetAdtopResp extends TLObject {
        public Adtop ad;
    }

    /** Reports that the ad was seen (view_type 1) or a link of it clicked (2); answers TL_boolTrue. */
    public static class SetAdtopViewRep extends TLObject {
        public int ad_id;
        public int view_type;
    }

    // ---------------------------------------------------------------- locations

    public static abstract class GeoPoint extends TLObject {
        public double lat;
        /**
         * The JSON key is "_long", so renaming the field changes the wire form.
         */
        public double _long;
    }

    public static class TL_geoPoint extends GeoPoint {
    }

    /** A place: its point, name (title) and address. */
    public static class TL_messageMediaVenue extends MessageMedia {
        public static int constructor = 0x4c430a01;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            // A new point is made on every read, so geo is never null after reading, even when it
            // was null when written.
            geo = new TL_geoPoint();
            geo.lat = Double.longBitsToDouble(stream.readInt64(exception));
            geo._long = Double.longBitsToDouble(stream.readInt64(exception));
            // Only the point, title and address are stored; provider, venue_id and venue_type come
            // back null.
            title = stream.readString(exception);
            address = stream.readString(exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            // The doubles are stored as their raw 64 bits, which round-trips them exactly; a null
            // geo is written as 0, 0 and comes back as a point at 0, 0.
            stream.writeInt64(Double.doubleToLongBits(geo != null ? geo.lat : 0));
            stream.writeInt64(Double.doubleToLongBits(geo != null ? geo._long : 0));
            stream.writeString(title);
            stream.writeString(address);
        }
    }

    // ---------------------------------------------------------------- moments

    /** A like (message_type 3) or a comment (message_type 2) on a moment; target_user_id is the user a comment replies to, 0 for none. */
    public static class friend_circle_DynamicInfo extends TLObject {
        public long message_id;
        public int user_id;
        public int target_user_id;
        public int message_type;
        public String content;
        /** "yyyy-MM-dd HH:mm:ss" */
        public String create_at;
    }

    /**
     * A moment: text, media (JSON {"media_urls":[{"raw","big","middle","small"}]}), location (JSON
     * {lat, lng, title, address}), visible_range (0 all, 1 contacts, 2 only the publisher) and its
     * likes and comments.
     */
    public static class friend_circle_UserDynamic extends TLObject {
        /**
         * publish_urls and location are JSON texts carried inside the JSON, so they arrive as
         * strings and are parsed separately.
         */
        public long publish_message_id;
        public int publish_user_id;
        public String publish_content;
        public String publish_urls;
        public String location;
        /** "yyyy-MM-dd HH:mm:ss" */
        public String publish_time;
        public int visible_range;
        public ArrayList<friend_circle_DynamicInfo> info_list = new ArrayList<>();
    }

    /** A page (page_no from 0) of user_id's moments that the asking user may see; sub_flags 1 own timeline, 2 someone else's. */
    public static class TL_friend_circle_getUserDynamics extends TLObject {
        public int user_id;
        public int sub_flags;
        public int page_no;
        public int page_size;
    }

    public static class TL_friend_circle_UserDynamics extends TLObject {
        public ArrayList<friend_circle_UserDynamic> dynamic_list = new ArrayList<>();
        public String front_cover_url;
    }

    /** The small pictures (full URLs) of user_id's latest moments that the asking user may see, at most 3. */
    public static class TL_friend_circle_getUserDynamicThumbnails extends TLObject {
        public int user_id;
    }

    public static class TL_friend_circle_UserDynamicThumbnails extends TLObject {
        public ArrayList<String> thumbnail_list = new ArrayList<>();
    }

    /** The likes and comments of user_id's moment message_id. */
    public static class TL_friend_circle_getUserDynamicInfo extends TLObject {
        public int user_id;
        public long message_id;
    }

    public static class TL_friend_circle_UserDynamicInfo extends TLObject {
        public ArrayList<friend_circle_DynamicInfo> info_list = new ArrayList<>();
    }

    /** state 1 likes the moment, 2 takes the like back; answers TL_boolTrue. */
    public static class TL_friend_circle_likeUserDynamic extends TLObject {
        public long message_id;
        public int state;
    }

    /** A comment, or a reply to target_user_id's comment; answers TL_boolTrue. */
    public static class TL_friend_circle_commentUserDynamic extends TLObject {
        public long message_id;
        public int target_user_id;
        public String content;
    }

    /** Deletes the asking user's own moment; answers TL_boolTrue. */
    public static class TL_friend_circle_removeMyDynamics extends TLObject {
        public long message_id;
    }

    /** Publishes a moment (fields as in friend_circle_UserDynamic); answers TL_boolTrue. */
    public static class TL_friend_circle_publishDynamic extends TLObject {
        /**
         * media_urls and location are JSON texts in the forms described at
         * friend_circle_UserDynamic, sent as plain strings.
         */
        public String content;
        public String media_urls;
        public String location;
        public int visible_range;
    }

    // ---------------------------------------------------------------- places (map search stand-in)

    /** A place of the backend's map data. */
    public static class TL_place extends TLObject {
        public String id;
        public String title;
        public String address;
        public String province;
        public String city;
        public String district;
        public String township;
        public String business_area;
        public String adcode;
        public String citycode;
        public double lat;
        public double lng;
    }

    /** Places matching keyword (empty for any) in city (empty for any) within radius metres of lat/lng (radius 0: anywhere), nearest first. */
    public static class TL_places_search extends TLObject {
        public String keyword;
        public String city;
        public double lat;
        public double lng;
        /**
         * radius is in metres: 500 keeps places within half a kilometre of lat/lng; 0 drops the
         * distance limit.
         */
        public int radius;
        public int page_num;
        public int page_size;
    }

    public static class TL_places_found extends TLObject {
        public ArrayList<TL_place> places = new ArrayList<>();
        public int page_count;
    }

    /** The address of a point: the area of the nearest place, and the places within radius metres. */
    public static class TL_places_regeocode extends TLObject {
        public double lat;
        public double lng;
        public int radius;
    }

    public static class TL_places_address extends TLObject {
        public String neighborhood;
        public String province;
        public String city;
        public String district;
        public String township;
        public String building;
        public String business_area;
        public String adcode;
        public String citycode;
        public String format_address;
        public ArrayList<TL_place> pois = new ArrayList<>();
    }

    // ---------------------------------------------------------------- settings: notifications

    /** Which chats a notification setting is for. */
    public static abstract class InputNotifyPeer extends TLObject {
    }

    /** All private chats. */
    public static class TL_inputNotifyUsers extends InputNotifyPeer {
    }

    /** All group chats. */
    public static class TL_inputNotifyChats extends InputNotifyPeer {
    }

    /** mute_until: unix time until which notifications are off (0 on). */
    public static class TL_inputPeerNotifySettings extends TLObject {
        public int flags;
        public boolean show_previews;
        public boolean silent;
        public int mute_until;
        public String sound;
    }

    /** Stores the settings for peer; answers Bool. */
    public static class TL_account_updateNotifySettings extends TLObject {
        public InputNotifyPeer peer;
        public TL_inputPeerNotifySettings settings;
    }

    /** Drops all of the user's notification settings; answers Bool. */
    public static class TL_account_resetNotifySettings extends TLObject {
    }

    // ---------------------------------------------------------------- settings: privacy

    /** One rule of a privacy setting; users holds the user ids of the *Users rules. */
    public static abstract class PrivacyRule extends TLObject {
        /**
         * Gson reads the numbers as Integer from the field's generic type.
         */
        public ArrayList<Integer> users = new ArrayList<>();
    }

    public static class TL_privacyValueAllowAll extends PrivacyRule {
    }

    public static class TL_privacyValueDisallowAll extends PrivacyRule {
    }

    public static class TL_privacyValueAllowContacts extends PrivacyRule {
    }

    public static class TL_privacyValueAllowUsers extends PrivacyRule {
    }

    public static class TL_privacyValueDisallowUsers extends PrivacyRule {
    }

    /** key: 0 last seen, 1 group invites, 2 calls. Answers TL_account_privacyRules. */
    public static class TL_account_getPrivacy extends TLObject {
        public int key;
    }

    /** Replaces the rules of key; answers the stored TL_account_privacyRules. */
    public static class TL_account_setPrivacy extends TLObject {
        public int key;
        public ArrayList<PrivacyRule> rules = new ArrayList<>();
    }

    /** The rules of one setting and the users they name. */
    public static class TL_account_privacyRules extends TLObject {
        public ArrayList<PrivacyRule> rules = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** Answers TL_contacts_blocked: the blocked users from offset, at most limit. */
    public static class TL_contacts_getBlocked extends TLObject {
        /**
         * E.g. offset 20 with limit 20 is the 21st to 40th blocked user, and count in the answer
         * is the whole number.
         */
        public int offset;
        public int limit;
    }

    public static class TL_contactBlocked extends TLObject {
        public int user_id;
        public int date;
    }

    /** count: all blocked users, of which blocked is the asked part. */
    public static class TL_contacts_blocked extends TLObject {
        public ArrayList<TL_contactBlocked> blocked = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public int count;
    }

    /** Answers Bool. */
    public static class TL_contacts_block extends TLObject {
        public InputUser id;
    }

    /** Answers Bool. */
    public static class TL_contacts_unblock extends TLObject {
        public InputUser id;
    }

    /** Turns contact suggestions on or off; answers Bool. */
    public static class TL_contacts_toggleTopPeers extends TLObject {
        public boolean enabled;
    }

    /** Deletes all of the user's message drafts; answers Bool. */
    public static class TL_messages_clearAllDrafts extends TLObject {
    }

    /** Deletes the signed-in account and all its data; answers Bool. */
    public static class TL_account_deleteAccount extends TLObject {
        public String reason;
    }

    // ---------------------------------------------------------------- settings: two-step verification

    /** Answers TL_account_password. */
    public static class TL_account_getPassword extends TLObject {
    }

    /**
     * The two-step password state. Password hashes are SHA-256 of salt + password + salt:
     * current_salt for the set password, new_salt for a new one.
     */
    public static class TL_account_password extends TLObject {
        public boolean has_password;
        public boolean has_secure_values;
        public String hint;
        /**
         * byte[] fields travel in Gson's JSON as arrays of numbers.
         */
        public byte[] current_salt;
        public byte[] new_salt;
    }

    /**
     * Sets (new_password_hash with new_salt), changes or (empty new_password_hash) removes the
     * password; current_password_hash must match a set password. Answers Bool or
     * PASSWORD_HASH_INVALID.
     */
    public static class TL_account_updatePasswordSettings extends TLObject {
        /**
         * The hashes are SHA-256 over salt, then password, then salt again, using the salts from
         * TL_account_password.
         */
        public byte[] current_password_hash;
        public byte[] new_salt;
        public byte[] new_password_hash;
        public String hint;
    }

    // ---------------------------------------------------------------- settings: phone number

    /** Sends a code to phone_number (digits with country code); answers TL_auth_sentCode. */
    public static class TL_account_sendChangePhoneCode extends TLObject {
        public boolean allow_flashcall;
        public String phone_number;
        public boolean current_number;
    }

    public static class TL_auth_sentCode extends TLObject {
        public String phone_code_hash;
        public int timeout;
    }

    /**
     * Moves the account to phone_number with the code sent for phone_code_hash; answers the User,
     * or PHONE_NUMBER_OCCUPIED, PHONE_CODE_INVALID, PHONE_CODE_EXPIRED.
     */
    public static class TL_account_changePhone extends TLObject {
        public String phone_number;
        public String phone_code_hash;
        public String phone_code;
    }

    // ---------------------------------------------------------------- settings: app update

    /** build: the app's version code. Answers TL_help_appUpdate or TL_help_noAppUpdate. */
    public static class TL_help_getAppUpdate extends TLObject {
        public int build;
    }

    public static abstract class AppUpdate extends TLObject {
    }

    /** A newer version: its name, what changed, where the package is; ForceUpdate 1 must update. */
    public static class TL_help_appUpdate extends AppUpdate {
        public int build;
        public String version;
        public String text;
        public String url;
        /**
         * The JSON key is "ForceUpdate" with a capital letter; the field name must stay as it is.
         */
        public int ForceUpdate;
    }

    public static class TL_help_noAppUpdate extends AppUpdate {
    }

    // ---------------------------------------------------------------- chats: photos, documents, dialogs, updates

    /** One size of a photo ("s" small ... "x" big) stored at location. */
    public static abstract class PhotoSize extends TLObject {
        public String type;
        public FileLocation location;
        public int w;
        public int h;
        public int size;

        public static PhotoSize TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            if (constructor != TL_photoSize.constructor) {
                return null;
            }
            PhotoSize result = new TL_photoSize();
            result.readParams(stream, exception);
            return result;
        }
    }

    public static class TL_photoSize extends PhotoSize {
        public static int constructor = 0x4c435001;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            type = stream.readString(exception);
            location = FileLocation.TLdeserialize(stream, stream.readInt32(exception), exception);
            w = stream.readInt32(exception);
            h = stream.readInt32(exception);
            size = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeString(type);
            stream.writeObject(location);
            stream.writeInt32(w);
            stream.writeInt32(h);
            stream.writeInt32(size);
        }
    }

    public static abstract class Photo extends TLObject {
        public long id;
        public int date;
        public ArrayList<PhotoSize> sizes = new ArrayList<>();

        public static Photo TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            if (constructor != TL_photo.constructor) {
                return null;
            }
            Photo result = new TL_photo();
            result.readParams(stream, exception);
            return result;
        }
    }

    public static class TL_photo extends Photo {
        public static int constructor = 0x4c435002;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            id = stream.readInt64(exception);
            date = stream.readInt32(exception);
            // readParams appends to sizes and expects a fresh object; an unknown size id stops the
            // loop with the rest unread.
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                PhotoSize size = PhotoSize.TLdeserialize(stream, stream.readInt32(exception), exception);
                if (size == null) {
                    return;
                }
                sizes.add(size);
            }
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(id);
            stream.writeInt32(date);
            // The count comes first, then each size through its own serializeToStream, which
            // writes its id; a null entry throws NullPointerException.
            stream.writeInt32(sizes.size());
            for (PhotoSize size : sizes) {
                size.serializeToStream(stream);
            }
        }
    }

    /** What a document is: a video or audio (duration; voice for a voice message) and its name. */
    public static abstract class DocumentAttribute extends TLObject {
        public int duration;
        public boolean voice;
        public int w;
        public int h;
        public String file_name;

        /**
         * All three kinds store the same five fields, so a file name attribute also carries
         * duration, voice, w and h (0 and false unless set), and a video carries file_name.
         */
        public static DocumentAttribute TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            DocumentAttribute result = null;
            if (constructor == TL_documentAttributeVideo.constructor) {
                result = new TL_documentAttributeVideo();
            } else if (constructor == TL_documentAttributeAudio.constructor) {
                result = new TL_documentAttributeAudio();
            } else if (constructor == TL_documentAttributeFilename.constructor) {
                result = new TL_documentAttributeFilename();
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            duration = stream.readInt32(exception);
            voice = stream.readBool(exception);
            w = stream.readInt32(exception);
            h = stream.readInt32(exception);
            file_name = stream.readString(exception);
        }

        /**
         * Each subclass passes its own static constructor, as the base cannot pick it; all three
         * kinds share this layout.
         */
        protected void write(NativeByteBuffer stream, int constructor) {
            stream.writeInt32(constructor);
            stream.writeInt32(duration);
            stream.writeBool(voice);
            stream.writeInt32(w);
            stream.writeInt32(h);
            stream.writeString(file_name);
        }
    }

    public static class TL_documentAttributeVideo extends DocumentAttribute {
        public static int constructor = 0x4c435003;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            write(stream, constructor);
        }
    }

    public static class TL_documentAttributeAudio extends DocumentAttribute {
        public static int constructor = 0x4c435004;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            write(stream, constructor);
        }
    }

    public static class TL_documentAttributeFilename extends DocumentAttribute {
        public static int constructor = 0x4c435005;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            write(stream, constructor);
        }
    }

    /** A file sent in a chat (video, voice, music, other); url is where the backend serves it. */
    public static abstract class Document extends TLObject {
        public long id;
        public int date;
        public String mime_type;
        public int size;
        public String url;
        public PhotoSize thumb;
        public ArrayList<DocumentAttribute> attributes = new ArrayList<>();

        public static Document TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            if (constructor != TL_document.constructor) {
                return null;
            }
            Document result = new TL_document();
            result.readParams(stream, exception);
            return result;
        }
    }

    public static class TL_document extends Document {
        public static int constructor = 0x4c435006;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
            id = stream.readInt64(exception);
            date = stream.readInt32(exception);
            mime_type = stream.readString(exception);
            size = stream.readInt32(exception);
            url = stream.readString(exception);
            // thumb, like every nested object, is preceded by its own id.
            thumb = PhotoSize.TLdeserialize(stream, stream.readInt32(exception), exception);
            // Same rule as Photo.sizes: readParams appends, and an unknown attribute id stops the
            // loop.
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                DocumentAttribute attribute = DocumentAttribute.TLdeserialize(stream, stream.readInt32(exception), exception);
                if (attribute == null) {
                    return;
                }
                attributes.add(attribute);
            }
        }

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(id);
            stream.writeInt32(date);
            stream.writeString(mime_type);
            stream.writeInt32(size);
            stream.writeString(url);
            stream.writeObject(thumb);
            // Each attribute writes its own id before its fields; readParams reads that id before
            // DocumentAttribute.TLdeserialize.
            stream.writeInt32(attributes.size());
            for (DocumentAttribute attribute : attributes) {
                attribute.serializeToStream(stream);
            }
        }
    }

    /** A group's default restrictions for its members (set by the group's admins). */
    public static class TL_ChatBannedRights extends TLObject {
        public boolean send_messages;
        public boolean send_media;
        public boolean send_stickers;
        public boolean send_gifs;
        public boolean send_polls;
        public boolean send_inline;
        /** Members may not start one-to-one chats with each other. */
        public boolean ban_whisper;
        /** Joining needs an admin's approval. */
        public boolean verified;
        /** Members' screenshots are announced in the group. */
        public boolean screenShot;

        /** The rights as bits: send_messages 1, send_media 2, stickers 4, gifs 8, polls 16, inline 32, ban_whisper 64, verified 128, screenShot 256. */
        public int getRights() {
            // Bit i is the i-th entry of this array and fromRights uses the same masks; e.g.
            // send_messages and ban_whisper give 1 | 64 = 65.
            boolean[] bits = {send_messages, send_media, send_stickers, send_gifs, send_polls, send_inline, ban_whisper, verified, screenShot};
            int rights = 0;
            for (int i = 0; i < bits.length; i++) {
                if (bits[i]) {
                    rights |= 1 << i;
                }
            }
            return rights;
        }

        /**
         * Inverse of getRights for bits 0 to 8; higher bits are ignored, so fromRights(512) has
         * every right false.
         */
        public static TL_ChatBannedRights fromRights(int rights) {
            TL_ChatBannedRights result = new TL_ChatBannedRights();
            result.send_messages = (rights & 1) != 0;
            result.send_media = (rights & 2) != 0;
            result.send_stickers = (rights & 4) != 0;
            result.send_gifs = (rights & 8) != 0;
            result.send_polls = (rights & 16) != 0;
            result.send_inline = (rights & 32) != 0;
            result.ban_whisper = (rights & 64) != 0;
            result.verified = (rights & 128) != 0;
            result.screenShot = (rights & 256) != 0;
            return result;
        }
    }

    /** A group's details beyond the Chat (set by the group management screens). */
    public static abstract class ChatFull extends TLObject {
        public int id;
        public String about;
        public int participants_count;
        public int migrated_from_chat_id;
        /** The members with their roles (only for a group the account is in). */
        public ChatParticipants participants;
    }

    public static class TL_chatFull extends ChatFull {
    }

    /** The details of a supergroup (every group of this app is one). */
    public static class TL_channelFull extends ChatFull {
    }

    public static abstract class PeerNotifySettings extends TLObject {
        public int flags;
        /** Muted until this time (seconds); Integer.MAX_VALUE for always. */
        public int mute_until;
    }

    public static class TL_peerNotifySettings extends PeerNotifySettings {
    }

    /** One chat in the chat list: id is the dialog id (user id, or -chat id for a group). */
    public static class TL_dialog extends TLObject {
        /**
         * E.g. user 7 has dialog id 7, group 42 has -42; long so that a negative int id fits with
         * its sign.
         */
        public long id;
        public Peer peer;
        public int top_message;
        public int read_inbox_max_id;
        public int read_outbox_max_id;
        public int unread_count;
        public int last_message_date;
        public PeerNotifySettings notify_settings;
    }

    /** A change that reached the account while it was away; fetched with {@link TL_updates_getDifference}. */
    public static abstract class Update extends TLObject {
    }

    /** A message sent to one of the account's dialogs (by someone else, or by itself elsewhere). */
    public static class TL_updateNewMessage extends Update {
        /**
         * message is read through TLJson, so its media and action keep their own classes.
         */
        public Message message;
    }

    /** The peer read the account's messages in the dialog up to max_id. */
    public static class TL_updateReadHistoryOutbox extends Update {
        public Peer peer;
        public int max_id;
    }

    /** Hands out (and forgets) the account's pending updates. */
    public static class TL_updates_getDifference extends TLObject {
    }

    public static class TL_updates_difference extends TLObject {
        public ArrayList<Update> updates = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    /** The account's dialogs with their last messages. */
    public static class TL_messages_getDialogs extends TLObject {
    }

    public static class TL_messages_dialogs extends TLObject {
        public ArrayList<TL_dialog> dialogs = new ArrayList<>();
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    /** A dialog's messages older than offset_id (0: the newest), newest first, at most limit. */
    public static class TL_messages_getHistory extends TLObject {
        public Peer peer;
        /**
         * E.g. offset_id 100 with limit 20 gives at most 20 messages older than message 100.
         */
        public int offset_id;
        public int limit;
    }

    public static class TL_messages_messages extends TLObject {
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    /** Sends a text (message) or a file (media: a document) to peer; answers the stored Message. */
    public static class TL_messages_sendMessage extends TLObject {
        public Peer peer;
        public String message;
        public MessageMedia media;
        public long random_id;
    }

    /** Tells the peer that the account took a screenshot of the chat; answers the service Message. */
    public static class TL_messages_sendScreenshotNotification extends TLObject {
        public Peer peer;
    }

    /** Marks the dialog's messages up to max_id as read; answers TL_boolTrue. */
    public static class TL_messages_readHistory extends TLObject {
        public Peer peer;
        public int max_id;
    }

    /** The groups the account belongs to. */
    public static class GroupContactsRequest extends TLObject {
    }

    public static class GroupContactsResponse extends TLObject {
        public ArrayList<Chat> channels = new ArrayList<>();
    }

    // ---------------------------------------------------------------- shop: goods, orders, addresses

    /** A goods category; category is the id that goods and searches name. */
    public static class ItemType extends TLObject {
        public int type_id;
        public int category;
        public String type_name;
    }

    /** The goods categories; answers {@link ItemTypeListResponse}. */
    public static class ItemTypeListRequest extends TLObject {
    }

    public static class ItemTypeListResponse extends TLObject {
        public ArrayList<ItemType> item_types = new ArrayList<>();
    }

    /** A seller or buyer as the shop shows them. */
    public static class ShopUser extends TLObject {
        public int user_id;
        public String user_name;
        public UserProfilePhoto user_photo;
    }

    /**
     * A posted product: money is the price in cents, leftNum the stock; down_type 0 listed, 1 taken
     * off by its seller, 5 taken off after reports.
     */
    public static class GoodsInfo extends TLObject {
        public int item_id;
        public ShopUser user_info;
        public int category;
        /**
         * Cents as a long; getMoney gives whole yuan, so 1999 shows as 19.
         */
        public long money;
        public String desc;
        public ArrayList<String> photos = new ArrayList<>();
        public int leftNum;
        public int down_type;
        public String created_at;

        /** The price in whole yuan. */
        public int getMoney() {
            // Integer division truncates toward zero before the cast: 1999 cents give 19, and -150
            // gives -1.
            return (int) (money / 100);
        }
    }

    /**
     * Searches goods, page from 1: one product by item_id (also when taken off), a user's listed
     * goods by user_id, or the listed goods of a category (0 all). Answers {@link SearchItemResponse}.
     */
    public static class SearchItemRequest extends TLObject {
        public int item_id;
        public int user_id;
        public int category;
        /**
         * Pages count from 1: page 2 with per_page 20 is the 21st to 40th product.
         */
        public int page;
        public int per_page;
    }

    public static class SearchItemResponse extends TLObject {
        public ArrayList<GoodsInfo> item_list = new ArrayList<>();
    }

    /** Posts a product (item_id 0) or edits and lists again one's own; money in cents. Answers TL_boolTrue. */
    public static class UpItemRequest extends TLObject {
        public int item_id;
        public int category;
        /**
         * Cents, e.g. 1999 for 19.99; a new product is posted with item_id 0.
         */
        public long money;
        public String desc;
        public int num;
        public ArrayList<String> photos = new ArrayList<>();
    }

    /** One's own goods: oper_type 1 not taken off by oneself, 2 taken off. Answers {@link UpOrDownAllItemResponse}. */
    public static class UpOrDownAllItemRequest extends TLObject {
        public int oper_type;
    }

    public static class UpOrDownAllItemResponse extends TLObject {
        public ArrayList<GoodsInfo> item_list = new ArrayList<>();
    }

    /** Takes one's own product off (oper_type 1) or deletes it (3). Answers TL_boolTrue. */
    public static class DownOrDelItemRequest extends TLObject {
        public int item_id;
        public int oper_type;
    }

    /** Reports a product for the reason oper_type; TL_boolFalse when this user reported it already. */
    public static class TipItemRequest extends TLObject {
        public int item_id;
        public int oper_type;
        public String other_desc;
    }

    public static class RefundReason extends TLObject {
        public int refund_reason;
        public String refund_reason_desc;
    }

    /**
     * The reasons for refund_logistics: 2 refund of goods not received, 3 of goods received, 4 of
     * goods not sent, 5 reasons to report a product. Answers {@link RefundReasonListRsp}.
     */
    public static class RefundReasonListReq extends TLObject {
        public int refund_logistics;
    }

    public static class RefundReasonListRsp extends TLObject {
        public ArrayList<RefundReason> refund_reasons = new ArrayList<>();
    }

    /** A receiving address; zone is the area id of the region data, is_on 1 the default. */
    public static class Address extends TLObject {
        public int addr_id;
        public String name;
        public String phone;
        public int zone;
        public String addr;
        public int is_on;
    }

    /** One's receiving addresses; answers {@link GetAddressResponse}. */
    public static class GetAddressRequest extends TLObject {
    }

    public static class GetAddressResponse extends TLObject {
        public ArrayList<Address> address_list = new ArrayList<>();
    }

    /** Adds (addr_id 0, at most 10) or changes an address. Answers TL_boolTrue. */
    public static class AddOrUpdateAddressRequest extends TLObject {
        public int addr_id;
        public String name;
        public String phone;
        public int zone;
        public String addr;
    }

    /** Makes an address the default (oper_type 1) or deletes it (2). Answers TL_boolTrue. */
    public static class SetDelAddressRequest extends TLObject {
        public int oper_type;
        public int addr_id;
    }

    /**
     * An order; money is the price paid in whole yuan. trade_state 3 unpaid, 4 paid, 5 sent, 2
     * done, 1 closed (cancelled or refunded). state: 0 unpaid, 10 paid, 20 sent, 40 received, 1
     * cancelled by the buyer, 2 by the seller; refunds: 13 asked before sending, 21 asked for goods
     * not received, 22 for goods received, 23 agreed and the goods to be sent back, 24 sent back,
     * 26 refunded, 27 refunded after the goods came back. is_freeze 1: every action is blocked.
     */
    public static class OrderInfo extends TLObject {
        public long order_id;
        public ShopUser seller;
        public ShopUser buyer;
        public GoodsInfo item_info;
        /**
         * Whole yuan, unlike GoodsInfo.money and UpItemRequest.money, which are cents.
         */
        public int money;
        public int trade_state;
        public int state;
        public int is_freeze;
        public Address address_info;
        public String created_at;
        /** The tracking number of the sending and of the sending back. */
        public String rec_deliver_id;
        public String out_deliver_id;
        public String refund_reason_desc;
        public String refund_desc;
        public ArrayList<String> refund_photos = new ArrayList<>();
    }

    /** Orders one item to the address; answers {@link BuyItemRsp}, error 400 when out of stock. */
    public static class BuyItemReq extends TLObject {
        public int item_id;
        public int addr_id;
    }

    public static class BuyItemRsp extends TLObject {
        public OrderInfo order_info;
    }

    /** Pays an order from the wallet balance; answers {@link ShopUnifyResponse}. */
    public static class OrderPayRequest extends TLObject {
        public long order_id;
    }

    /** state 0 done, 1003 the balance is too low. */
    public static class ShopUnifyResponse extends TLObject {
        public int state;
    }

    /** A page (from 1) of the orders one bought (type_id 1) or sold (2), newest first. */
    public static class GetOrderRequest extends TLObject {
        public int page;
        public int per_page;
        public int type_id;
    }

    public static class GetOrderResponse extends TLObject {
        public ArrayList<OrderInfo> order_list = new ArrayList<>();
    }

    /** One's order as it is now; answers {@link OrderInfo}. */
    public static class GetOrderInfoReq extends TLObject {
        public long order_id;
    }

    /** Cancels an unpaid order. Answers TL_boolTrue. */
    public static class CancelOrderReq extends TLObject {
        public long order_id;
    }

    /** Removes a closed or done order from one's own list. Answers TL_boolTrue. */
    public static class DelOrderDetailReq extends TLObject {
        public long order_id;
    }

    /** The buyer confirms the goods came (oper_type 1), or the seller that the goods came back (2). */
    public static class SureReciveReq extends TLObject {
        public long order_id;
        public int oper_type;
    }

    /**
     * The seller sends the goods, or the buyer sends them back: oper_type 1 by carrier deliver_type
     * with tracking number deliver_id, 2 without mail. Answers TL_boolTrue.
     */
    public static class SetDeliveryInfoReq extends TLObject {
        public long order_id;
        public int oper_type;
        public String deliver_id;
        public int deliver_type;
    }

    /** A carrier; indexed by its name in the carrier list. */
    public static class Logistics extends TLObject implements org.telegram.ui.Components.IndexBar.IndexItem {
        public int logistics_id;
        public String logistics_name;
        /**
         * viewType is not part of the JSON answer's meaning; it defaults to 0 unless set.
         */
        public int viewType;

        @Override
        public String getIndexName() {
            return logistics_name;
        }
    }

    /** The carriers by name; answers {@link LogisticsListRsp}. */
    public static class LogisticsListReq extends TLObject {
    }

    public static class LogisticsListRsp extends TLObject {
        public ArrayList<Logistics> logistics_list = new ArrayList<>();
    }

    public static class LogisticsStatus extends TLObject {
        public String exp_status;
        public String exp_time;
    }

    /** The tracking of a sending of one's order, newest first; answers {@link GetLogisticsRsp}. */
    public static class GetLogisticsReq extends TLObject {
        public String delivery_id;
    }

    public static class GetLogisticsRsp extends TLObject {
        public String logistics_name;
        public ArrayList<LogisticsStatus> logistics_list = new ArrayList<>();
    }

    /**
     * The buyer asks for a refund of a paid order: refund_logistics 4 not sent, 2 not received, 3
     * received (the goods go back); refund_reason from {@link RefundReasonListReq}. Answers TL_boolTrue.
     */
    public static class RefundOrderReq extends TLObject {
        public long order_id;
        public int refund_logistics;
        public int refund_reason;
        public String refund_desc;
        public ArrayList<String> photos = new ArrayList<>();
    }

    /** The seller agrees to (oper_type 1) or refuses (2) a refund asked for. Answers TL_boolTrue. */
    public static class DealRefundReq extends TLObject {
        public long order_id;
        public int oper_type;
    }

    // ---------------------------------------------------------------- push

    public static abstract class InputPhoneCall extends TLObject {
        public long id;
    }

    /** A call by its id. */
    public static class TL_inputPhoneCall extends InputPhoneCall {
    }

    /**
     * Asks again for a call that rang while the app was not running (peer.id 0: any such call of
     * the user; a push names the call by its id). Answers TL_boolTrue.
     */
    public static class TL_phone_getOfflineCall extends TLObject {
        public InputPhoneCall peer;
    }

    // ---------------------------------------------------------------- voice calls

    /** A voice call: admin_id called participant_id; state "waiting", "accepted", "busy" or "discarded". */
    public static class TL_phoneCall extends TLObject {
        public long id;
        public int admin_id;
        public int participant_id;
        public int date;
        public int start_date;
        public int duration;
        public String state;
    }

    /** The call changed at the other end (answered, refused as busy, hung up). */
    public static class TL_updatePhoneCall extends Update {
        public TL_phoneCall phone_call;
    }

    /** Calls the user; answers the TL_phoneCall ("waiting", or "busy" when either side is in a call). */
    public static class TL_phone_requestCall extends TLObject {
        public int user_id;
    }

    /** Hangs up the call; duration in seconds as the caller counted it. Answers the ended TL_phoneCall. */
    public static class TL_phone_discardCall extends TLObject {
        public long id;
        public int duration;
    }

    // ---------------------------------------------------------------- wallet (money in int cents)

    /** The signed-in user's wallet; answers {@link GetUserWalletResponse}. */
    public static class GetUserWalletRequest extends TLObject {
    }

    /**
     * balance in cents; state 0 not real-name authenticated, 1 no pay password yet, 2 ready;
     * virtual_coin: the gold coins.
     */
    public static class GetUserWalletResponse extends TLObject {
        /**
         * Cents: 12345 is 123.45 yuan.
         */
        public int balance;
        public int state;
        public int virtual_coin;
    }

    /** error_code 0 success; the meaning of other codes is given by the request. */
    public static class WalletCommonResponse extends TLObject {
        public int error_code;
    }

    /**
     * Checks the pay password; answers {@link WalletCommonResponse} error_code 0 right, -1 wrong,
     * -2 locked after too many wrong tries (until it is reset).
     */
    public static class WalletCheckPayPasswordRequest extends TLObject {
        public String password;
    }

    /** Sets the six-digit pay password (after real-name authentication); answers TL_boolTrue, TL_boolFalse if refused. */
    public static class WalletSetPayPasswordRequest extends TLObject {
        public String password;
    }

    /** Real-name authentication (auth_type 1: identity card); answers TL_boolTrue, TL_boolFalse if refused. */
    public static class WalletAuthUserRequest extends TLObject {
        public String auth_name;
        public String auth_no;
        public int auth_type;
    }

    /** Sends an SMS code to the user's own phone (before a pay password reset); answers TL_boolTrue. */
    public static class WalletGetAuthCodeRequest extends TLObject {
        public String phone;
    }

    /** Checks the SMS code; TL_boolTrue opens one pay password reset. */
    public static class WalletCheckAuthCodeRequest extends TLObject {
        public String phone;
        public String auth_code;
    }

    /** A recharge order: account_type 1 WeChat, 2 Alipay; answers {@link WalletGetRechargeSignResponse}. */
    public static class WalletGetRechargeSignRequest extends TLObject {
        public String client_ip;
        public int account_type;
        /**
         * Cents, as every wallet amount.
         */
        public int amount;
        public String subject;
    }

    /** sign_data: the signed order for the payment SDK (empty or "forbidden..." if the channel is refused); tx_no: the order number. */
    public static class WalletGetRechargeSignResponse extends TLObject {
        public String sign_data;
        public String tx_no;
    }

    /** The state of a recharge order; answers {@link WalletCommonResponse} error_code 0 paid, -1 failed, 1 not paid yet. */
    public static class WalletGetRechargeStateRequest extends TLObject {
        public int account_type;
        public String token;
        public String tx_no;
    }

    /** The fee of a withdrawal; answers {@link WalletGetWithdrawFeeResponse}. */
    public static class WalletGetWithdrawFeeRequest extends TLObject {
        public int account_type;
        public int amount;
    }

    /** status -1 channel blocked, 0 open; mini_fee: the fee below 100 yuan; fee: amount x fee_rate. */
    public static class WalletGetWithdrawFeeResponse extends TLObject {
        public int status;
        /**
         * E.g. with fee_rate 0.006, an amount of 10000 cents has a fee of 60.
         */
        public int mini_fee;
        public int fee;
        public double fee_rate;
    }

    /** Whether a WeChat (1) / Alipay (2) account is bound for withdrawals: TL_boolTrue or TL_boolFalse. */
    public static class WalletGetThirdPartyRequest extends TLObject {
        public int account_type;
    }

    /** The signed request the Alipay SDK needs to authorise an account; answers {@link WalletGetAliAccountAuthInfoResponse}. */
    public static class WalletGetAliAccountAuthInfoRequest extends TLObject {
    }

    public static class WalletGetAliAccountAuthInfoResponse extends TLObject {
        public String auth_info;
    }

    /**
     * Binds the WeChat (tpId 1) / Alipay (2) account that the auth code stands for; answers
     * {@link TL_auth_ThirdLoginResponse}, error 410 if that account is bound to another user.
     */
    public static class AuthThirdPartyLoginRequest extends TLObject {
        public int tpId;
        public String tokenCode;
    }

    public static class TL_auth_ThirdLoginResponse extends TLObject {
    }

    /**
     * Withdraws to the bound account; answers {@link WalletWithdrawApplyResponse} state 0 applied,
     * 1 wrong password, 2 balance too low, 3 password locked, 4/5 fee changed, -1 channel blocked.
     */
    public static class WalletWithdrawApplyRequest extends TLObject {
        public int account_type;
        /**
         * Cents; fee and fee_rate are sent back as the fee request gave them, and state 4 or 5
         * answers a fee that no longer matches.
         */
        public int amount;
        public String pay_password;
        public String remark;
        public double fee_rate;
        public int fee;
        public String client_ip;
    }

    public static class WalletWithdrawApplyResponse extends TLObject {
        public int state;
    }

    /**
     * A money movement. tx_type 1 recharge, 2 withdrawal, 3/4 transfer out/in, 5 transfer refund,
     * 6/7 red packet out/in, 8 red packet refund, 9 bought goods, 10 goods refund, 11 goods income,
     * 12 system recharge, 13 system deduct, 17/18 QR code pay/receipt. state: recharge 0 unpaid,
     * 1 paid, 3 failed; withdrawal 1 waiting, 2 done, 3 failed. peer_type 2 user, 3 group, 4 supergroup.
     */
    public static class Bill extends TLObject {
        public String tx_no;
        public int tx_type;
        /**
         * Cents, e.g. 500 for 5.00; the bill type says whether it came in or went out.
         */
        public int amount;
        public int state;
        public int peer_type;
        public int peer_id;
        public String created_at;
    }

    /**
     * A page of bills, newest first; tx_type is the filter of the bill type dialog: 0 all,
     * 1 red packets, 2 transfers, 3 recharge and withdrawal, 4 refunds, 5 purchases, 6 system,
     * 7 QR code payments. page_no from 0. Answers {@link WalletGetBillsResponse}.
     */
    public static class WalletGetBillsRequest extends TLObject {
        /**
         * Pages count from 0: page_no 2 with page_size 20 is the 41st to 60th bill.
         */
        public int page_no;
        public int page_size;
        public int tx_type;
    }

    /** The page's bills and the income / expense of that page. */
    public static class WalletGetBillsResponse extends TLObject {
        public ArrayList<Bill> bills = new ArrayList<>();
        /**
         * long, wider than the int amounts of the bills they sum.
         */
        public long total_income;
        public long total_expend;
    }

    /**
     * Sends money into a chat: flowing_type 1 red packet (redpack_type 1 one-to-one, 2 equal
     * shares, 3 random shares; amount is the total), 2 transfer; peer_type 2 user, 3 group,
     * 4 supergroup. Answers {@link TL_walletCreateFlowingPackResp}; the chat gets a message with
     * TL_messageMediaRedPacket / TL_messageMediaTransfer.
     */
    public static class TL_walletCreateFlowingPackReq extends TLObject {
        public int peer_type;
        public int peer_id;
        public long access_hash;
        /**
         * amount is the total in cents for all count shares, e.g. 1000 over 4 equal shares is 250
         * each.
         */
        public int amount;
        public int flowing_type;
        public int redpack_type;
        public int count;
        public String pay_password;
        public String remark;
    }

    /** state 0 sent, 1 wrong password, 2 balance too low, 3 password locked, 4 bad parameters, 5 amount over the limit, 6 too many shares. */
    public static class TL_walletCreateFlowingPackResp extends TLObject {
        public int state;
        public int flowing_id;
    }

    /** Pays a scanned receipt code; answers {@link TL_walletQRCodePayResp}. */
    public static class TL_walletQRCodePayReq extends TLObject {
        public int peer_id;
        public long access_hash;
        public int amount;
        public String qrcode_no;
        public String pay_password;
        public String remarks;
    }

    /**
     * ret_code 0 paid, 1 invalid code, 2 expired code, 3 balance too low, 4 account frozen,
     * 5 account invalid, 6 wrong password, 7 password locked, 8 amount over the limit.
     */
    public static class TL_walletQRCodePayResp extends TLObject {
        public int ret_code;
    }

    /** A red packet (flowing_type 1) or transfer (2); answers {@link TL_walletGetFlowingStateResp}. */
    public static class TL_walletGetFlowingPackStateReq extends TLObject {
        public int flowing_id;
        public int flowing_type;
    }

    /**
     * state 0 waiting, 1 all received, 3 expired and the rest refunded to the sender (after 24 h).
     * receivers: who got how much, flag 1 marks the best luck of a finished packet.
     */
    public static class TL_walletGetFlowingStateResp extends TLObject {
        public int flowing_id;
        public int flowing_type;
        public int redpack_type;
        public int state;
        public User sender;
        /**
         * After expiry (state 3), total_amount - received_amount is what went back to the sender,
         * e.g. 1000 - 750 = 250.
         */
        public int total_amount;
        public int received_amount;
        public int count;
        public String remark;
        public String created_at;
        public ArrayList<TL_walletFlowingReceiver> receivers = new ArrayList<>();
    }

    public static class TL_walletFlowingReceiver extends TLObject {
        public User user;
        public int amount;
        public String created_at;
        public int flag;
    }

    /**
     * Grabs a share of a red packet (flowing_type 1) or collects a transfer (2): TL_boolTrue when
     * the caller got money, TL_boolFalse when there is nothing for them (taken already, none left,
     * expired, or not theirs).
     */
    public static class TL_walletOpenFlowingPackReq extends TLObject {
        public int flowing_id;
        public int flowing_type;
    }

    /** The user's receipt code, with an optional amount and note; answers TL_QRCodeInfoResp. */
    public static class TL_PaymentQRCodeReq extends TLObject {
        public int amount;
        public String remarks;
    }

    /**
     * Another part's event for the account (e.g. GroupNotifNumPush with the number of new join
     * applications): the app posts the NotificationCenter event named event with ints, then texts.
     */
    public static class TL_updateEvent extends Update {
        public String event;
        /**
         * ints and texts keep their order, as the NotificationCenter event takes them in that
         * order.
         */
        public ArrayList<Integer> ints = new ArrayList<>();
        public ArrayList<String> texts = new ArrayList<>();
    }

    // ---------------------------------------------------------------- contacts, friend requests, tags, QR codes

    /** A plain answer: is_success 0 means done, anything else failed. */
    public static class ReturnUnifyResponse extends TLObject {
        public int is_success;
    }

    /** The account's contacts (each with the name the account gave it); answers TL_contacts_contacts. */
    public static class TL_contacts_getContacts extends TLObject {
    }

    public static class TL_contacts_contacts extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
    }

    /** Sets a contact's name (remark) and tags; answers ReturnUnifyResponse (CONTACT_ID_INVALID for a non-contact). */
    public static class TL_contacts_addContact extends TLObject {
        public int user_id;
        public String first_name;
        public String last_name;
        public ArrayList<Long> tag_ids = new ArrayList<>();
    }

    /** Ends the contact with each user, on both sides; answers Bool. */
    public static class TL_contacts_deleteContacts extends TLObject {
        public ArrayList<Integer> id = new ArrayList<>();
    }

    /** Finds a user by account name or phone; answers UserSearchContactsResponse. */
    public static class UserSearchContactsRequest extends TLObject {
        public String search;
    }

    /** flags 1: user found, 0: no such user. */
    public static class UserSearchContactsResponse extends TLObject {
        public int flags;
        public User user;
    }

    /** Asks user_id to become a contact, with the name and tags to give them once accepted; answers ReturnUnifyResponse. */
    public static class UserAddSendContactsRequest extends TLObject {
        public int user_id;
        public ArrayList<Long> tag_ids = new ArrayList<>();
        public String first_name;
        public String verify_info;
    }

    /** Answers user_id's request (state 1 accept), with the name and tags to give them; answers ReturnUnifyResponse. */
    public static class UserAddOkContactsRequest extends TLObject {
        public int user_id;
        public int state;
        public ArrayList<Long> tag_ids = new ArrayList<>();
        public String first_name;
    }

    /**
     * The friend requests of the account, newest first: users with verify_info, state (0 waiting,
     * 1 accepted) and is_self_add (sent by the account); answers UserListAddContactsResponse.
     */
    public static class UserListAddContactsRequest extends TLObject {
    }

    /** Users found for a phone book (is_contacts 1 when already a contact) or the friend requests. */
    public static class UserListAddContactsResponse extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
    }

    /** Finds the users with these phone numbers; answers UserListAddContactsResponse. */
    public static class UserImportContactsRequest extends TLObject {
        public ArrayList<String> phones = new ArrayList<>();
    }

    /** A contact tag; tags are equal when their ids are. */
    public static class UserTag extends TLObject {
        public long tag_id;
        public String tag_name;

        @Override
        public boolean equals(Object o) {
            // Only tag_id counts, so a renamed tag still equals its old copy in lists and sets.
            return o instanceof UserTag && ((UserTag) o).tag_id == tag_id;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(tag_id);
        }
    }

    /** The account's tags; answers UserListAllUserTagResponse (whole list when version is not the current one). */
    public static class UserListAllUserTagRequest extends TLObject {
        public int version;
    }

    /** Makes a tag; answers ReturnUnifyResponse. */
    public static class UserAddTagRequest extends TLObject {
        public String tag_name;
        public ArrayList<Long> user_ids = new ArrayList<>();
    }

    /** Renames a tag and sets its members; answers ReturnUnifyResponse. */
    public static class UserUpeTagRequest extends TLObject {
        public long tag_id;
        public String tag_name;
        public ArrayList<Long> user_ids = new ArrayList<>();
    }

    /** Deletes a tag; answers ReturnUnifyResponse. */
    public static class UserDelTagRequest extends TLObject {
        public long tag_id;
    }

    /** The account's tags without members; answers UserListTagResponse. */
    public static class UserListTagRequest extends TLObject {
    }

    public static class UserListTagResponse extends TLObject {
        public ArrayList<UserTag> tags = new ArrayList<>();
    }

    /** The tags the account gave user_id; answers UserGetContactsTagResponse. */
    public static class UserGetContactsTagRequest extends TLObject {
        public int user_id;
    }

    public static class UserGetContactsTagResponse extends TLObject {
        public ArrayList<UserTag> tags = new ArrayList<>();
    }

    /**
     * A QR code's owner: owner_id with qrcode_no "" asks for that owner's current code (the
     * account's own, or a group's); with a qrcode_no, for the code scanned (400 QRCODE_NO_EXPIRED
     * when it is no longer valid). Answers TL_QRCodeInfoResp.
     */
    public static class TL_admin_getQRCodeInfo extends TLObject {
        public int owner_id;
        public String qrcode_no;
    }

    /** Makes a new code for a user (peer_type 1) or group (4); the old one stops working. Answers TL_QRCodeInfoResp. */
    public static class TL_QRCodeRefreshReq extends TLObject {
        public int peer_id;
        public int peer_type;
        public long access_hash;
    }

    /**
     * A QR code: qrcode_url is what the code holds, a link whose query has "type" (user, group,
     * pay: the screen a scan opens) and the string arguments that screen reads (owner_id,
     * qrcode_no, name, chat_id ...). qrcode_until: unix time it is valid until (0 for always).
     */
    public static class TL_QRCodeInfoResp extends TLObject {
        public int peer_id;
        public int peer_type;
        public long access_hash;
        public String qrcode_no;
        public String qrcode_url;
        public int qrcode_until;
    }

    public static abstract class InputPeer extends TLObject {
        public int user_id;
        public int chat_id;
        public long access_hash;
    }

    public static class TL_inputPeerUser extends InputPeer {
    }

    /** Sets the name the account shows for a user who is not a contact; answers Bool. */
    public static class TLContactsEditRemarkNonFriendReq extends TLObject {
        public InputPeer peer;
        public String remark_name;
    }

    /** A reason of a report. */
    public static class TL_feedback_types extends TLObject {
        public int code;
        public String type;
    }

    /** Reports a user (feedback_type 2, report_user) or a group (report_chat); answers Bool. */
    public static class AuthFeedBackRequest extends TLObject {
        public String content;
        public int feedback_id;
        public int feedback_type;
        public String phone_number;
        public String report_user;
        public String report_chat;
    }

    /** A secret chat; the backend has none, so none is ever held. */
    public static class EncryptedChat extends TLObject {
        public int id;
    }

    public static abstract class DecryptedMessageAction extends TLObject {
    }

    public static class TL_decryptedMessageActionSetMessageTTL extends DecryptedMessageAction {
        public int ttl_seconds;
    }

    /** A secret chat's service message. */
    public static class TL_messageEncryptedAction extends MessageAction {
    }

    /** The notification settings of one chat (dialog_id: a user id, or -chat id for a group). */
    public static class TL_inputNotifyPeer extends InputNotifyPeer {
        public long dialog_id;
    }

    /** A like or comment (info) on one of the account's moments, or a reply to its comment; moment is the moment without its list. */
    public static class TL_updateFriendCircle extends Update {
        public friend_circle_UserDynamic moment;
        public friend_circle_DynamicInfo info;
    }

    // ---------------------------------------------------------------- group management

    /** A member of a group as ChatFull lists it. */
    public static abstract class ChatParticipant extends TLObject {
        public int user_id;
        public int inviter_id;
        public int date;
    }

    public static class TL_chatParticipant extends ChatParticipant {
    }

    public static class TL_chatParticipantCreator extends ChatParticipant {
    }

    public static class TL_chatParticipantAdmin extends ChatParticipant {
    }

    /** A member of a supergroup: the kind of channelParticipant is the member's role. */
    public static class TL_chatChannelParticipant extends ChatParticipant {
        public ChannelParticipant channelParticipant;
    }

    public static abstract class ChatParticipants extends TLObject {
        public int chat_id;
        public ArrayList<ChatParticipant> participants = new ArrayList<>();
    }

    public static class TL_chatParticipants extends ChatParticipants {
    }

    public static abstract class ChannelParticipant extends TLObject {
        public int user_id;
        public int inviter_id;
        public int date;
        public TL_channelAdminRights admin_rights;
        public TL_ChatBannedRights banned_rights;
    }

    public static class TL_channelParticipant extends ChannelParticipant {
    }

    public static class TL_channelParticipantCreator extends ChannelParticipant {
    }

    public static class TL_channelParticipantAdmin extends ChannelParticipant {
    }

    /** With {@link TL_channels_editAdmin}: add_admins makes the users admins, else plain members again. */
    public static class TL_channelAdminRights extends TLObject {
        public boolean add_admins;
    }

    /** A group as a request names it. */
    public static abstract class InputChannel extends TLObject {
        public int channel_id;
        public long access_hash;
    }

    public static class TL_inputChannel extends InputChannel {
    }

    /** A supergroup. */
    public static class TL_channel extends Chat {
    }

    /** A file uploaded to the backend: url is what the upload answered. */
    public static abstract class InputFile extends TLObject {
        public String name;
        public String url;
    }

    public static class TL_inputFile extends InputFile {
    }

    /**
     * A group's details: its members only for a member (their users carry their nicknames in the
     * group), else just the chat (a non-member names it with the access_hash of its QR code).
     * Answers TL_messages_chatFull.
     */
    public static class TL_channels_getFullChannel extends TLObject {
        public InputChannel channel;
    }

    public static class TL_messages_chatFull extends TLObject {
        public ChatFull full_chat;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static abstract class ChannelParticipantsFilter extends TLObject {
        /** Only users whose name contains q. */
        public String q;
    }

    /** The group's blacklist. */
    public static class TL_channelParticipantsBanned extends ChannelParticipantsFilter {
    }

    /** A page (offset, limit) of a group's users of a kind (filter); answers channels_ChannelParticipants. */
    public static class TL_channels_getParticipants extends TLObject {
        public InputChannel channel;
        public ChannelParticipantsFilter filter;
        /**
         * E.g. offset 50 with limit 50 is the 51st to 100th user of the kind.
         */
        public int offset;
        public int limit;
    }

    public static class channels_ChannelParticipants extends TLObject {
        public int count;
        public ArrayList<ChannelParticipant> participants = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /**
     * Adds the users to the group (any member may; in a group whose joining needs approval a
     * plain member's invitation becomes a join application: 400 INVITE_REQUEST_SENT); answers Bool.
     */
    public static class TL_channels_inviteToChannel extends TLObject {
        public InputChannel channel;
        public ArrayList<InputUser> users = new ArrayList<>();
    }

    /** The account leaves the group (its creator's group goes to an admin, else a member); answers Bool. */
    public static class TL_channels_leaveChannel extends TLObject {
        public InputChannel channel;
    }

    /** Renames the group (admins); answers the Chat. */
    public static class TL_channels_editTitle extends TLObject {
        public InputChannel channel;
        public String title;
    }

    /** Sets the group's photo (admins) from an uploaded picture; answers the Chat. */
    public static class TL_channels_editPhoto extends TLObject {
        public InputChannel channel;
        public InputFile photo;
    }

    /** Makes members admins or takes that back (the creator; at most 5 admins); answers Bool. */
    public static class TL_channels_editAdmin extends TLObject {
        public InputChannel channel;
        public ArrayList<InputUser> users = new ArrayList<>();
        public TL_channelAdminRights admin_rights;
    }

    /** The group's notice (peerType 4: a group); answers GroupNoticeInfoResponse. */
    public static class GroupNoticeInfoRequest extends TLObject {
        public int peerId;
        public int peerType;
        public long access_hash;
    }

    /** notice: JSON {user_id, notice, create_time "yyyy-MM-dd HH:mm:ss"}, or "" when there is none. */
    public static class GroupNoticeInfoResponse extends TLObject {
        public String notice;
    }

    /** Publishes the group's notice (admins); the members get it as a message. Answers Bool. */
    public static class GroupNoticeRequest extends TLObject {
        public int peerId;
        public int peerType;
        public long access_hash;
        public String group_notice;
    }

    /** Sets the account's nickname in the group ("" drops it); answers Bool. */
    public static class GroupNickNameRequest extends TLObject {
        public int peerId;
        public int peerType;
        public long access_hash;
        public String nickName;
    }

    /** Saves the group to the account's contacts, or with isRemove takes it out; answers Bool. */
    public static class GroupAddContactRequest extends TLObject {
        public boolean isRemove;
        public int peerId;
        public int peerType;
        public long access_hash;
    }

    /** Sets the group's default member restrictions (admins): rights as {@link TL_ChatBannedRights#getRights}. Answers Bool. */
    public static class GroupEditChatDefaultBannedRights extends TLObject {
        public int peer_id;
        public int peer_type;
        public long access_hash;
        public int rights;
    }

    /** Hands the group to another member (its creator, who becomes a plain member); answers Bool. */
    public static class GroupTransferRequest extends TLObject {
        public int peer_id;
        public int peer_type;
        public long access_hash;
        public int transfer_user_id;
    }

    /** Removes members from the group (admins): kick_type 1, or 2 also puts them on its blacklist. Answers Bool. */
    public static class GroupKickOutRequest extends TLObject {
        public ArrayList<Integer> kicked_ids = new ArrayList<>();
        public int peer_id;
        public int peer_type;
        public long access_hash;
        public int kick_type;
    }

    /** Takes users off the group's blacklist (admins); answers Bool. */
    public static class GroupRelieveKickOutRequest extends TLObject {
        public ArrayList<Integer> ids = new ArrayList<>();
        public int peer_id;
        public int peer_type;
        public long access_hash;
    }

    /** An application to join a group: state 0 waiting, 1 approved, 2 refused (verify_user: by whom). */
    public static class GroupJoinApplyInfo extends TLObject {
        public int apply_id;
        public User user;
        public Chat chat;
        public int state;
        public String verify_user;
    }

    /**
     * The applications to the groups the account manages and its own refused ones, newest first;
     * the count of new ones (GroupNotifNumPush) starts again from 0. Answers GroupJoinAppliesResp.
     */
    public static class GroupJoinAppliesReq extends TLObject {
    }

    public static class GroupJoinAppliesResp extends TLObject {
        public ArrayList<GroupJoinApplyInfo> applies = new ArrayList<>();
    }

    /** Approves (verify_result 1) or refuses (2) an application; answers GroupJoinVerifyResp. */
    public static class GroupJoinVerifyReq extends TLObject {
        public int apply_id;
        public int verify_result;
    }

    /** ret_code 0 done, 1 handled already, 2 no such application for the account. */
    public static class GroupJoinVerifyResp extends TLObject {
        public int ret_code;
    }

    /** Empties the account's list of applications; answers GroupNotifyCleanResp (ret_code 0). */
    public static class GroupNotifyCleanReq extends TLObject {
    }

    public static class GroupNotifyCleanResp extends TLObject {
        public int ret_code;
    }

    /** Applies again (the account's refused application); answers GroupJoinReapplyResp. */
    public static class GroupJoinReapplyReq extends TLObject {
        public int apply_id;
    }

    /** ret_code 0 sent, 1 the account is on the group's blacklist, 2 no such refused application. */
    public static class GroupJoinReapplyResp extends TLObject {
        public int ret_code;
    }

    /** Joins the group of a scanned code (owner_id: the group); answers TL_GroupJoinQRCodeResp. */
    public static class TL_admin_sendGroupJoinQRCode extends TLObject {
        public int owner_id;
        public String qrcode_no;
    }

    /**
     * ret_code 0 joined, 1 waiting for an admin's approval, 2 on the group's blacklist, 3 unknown
     * code, 4 a member already, 5 the admins allow no invitations (this backend never answers it), 6 the
     * code expired; peer_id: the group.
     */
    public static class TL_GroupJoinQRCodeResp extends TLObject {
        public int ret_code;
        public int peer_id;
    }

    /** Makes a group of the account (its owner) and the users, named title; answers the new Chat. */
    public static class TL_messages_createChat extends TLObject {
        public ArrayList<InputUser> users = new ArrayList<>();
        public String title;
    }
}
