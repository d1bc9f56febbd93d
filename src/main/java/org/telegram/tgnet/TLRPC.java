package org.telegram.tgnet;

import java.util.ArrayList;

/**
 * The request and response classes exchanged with the backend, and the objects kept in local
 * storage. Constructor ids are this app's own; the stored classes write and read their fields.
 */
public class TLRPC {

    /** An error answer: code (e.g. 400, 900 for a time-out) and a text such as "USER_NOT_FOUND". */
    public static class TL_error extends TLObject {
        public int code;
        public String text;

        public TL_error() {
        }

        public TL_error(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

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
        public static int constructor = 0x4c430001;

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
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
            stream.writeInt32(constructor);
        }
    }

    // ---------------------------------------------------------------- users

    /** Online until expires, offline since expires (was_online), or unknown. */
    public static abstract class UserStatus extends TLObject {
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
        public boolean is_contacts;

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
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            access_hash = stream.readInt64(exception);
            first_name = stream.readString(exception);
            last_name = stream.readString(exception);
            username = stream.readString(exception);
            phone = stream.readString(exception);
            photo = UserProfilePhoto.TLdeserialize(stream, stream.readInt32(exception), exception);
            status = UserStatus.TLdeserialize(stream, stream.readInt32(exception), exception);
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
            is_contacts = (bits & 16384) != 0;
            bot_info_version = stream.readInt32(exception);
            restriction_reason = stream.readString(exception);
            bot_inline_placeholder = stream.readString(exception);
            lang_code = stream.readString(exception);
            about = stream.readString(exception);
            verify_info = stream.readString(exception);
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
            boolean[] bits = {self, contact, mutual_contact, deleted, bot, bot_chat_history, bot_nochats, verified,
                    restricted, min, bot_inline_geo, inactive, explicit_content, is_self_add, is_contacts};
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
            photo = ChatPhoto.TLdeserialize(stream, stream.readInt32(exception), exception);
            participants_count = stream.readInt32(exception);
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
            stream.writeInt32((creator ? 1 : 0) | (admin ? 2 : 0) | (admins_enabled ? 4 : 0) | (megagroup ? 8 : 0));
        }
    }

    // ---------------------------------------------------------------- messages

    public static abstract class Peer extends TLObject {
        public int user_id;
        public int chat_id;
        public int channel_id;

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
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_messageMediaDocument extends MessageMedia {
        public static int constructor = 0x4c43000f;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_messageMediaRedPacket extends MessageMedia {
        public static int constructor = 0x4c430010;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_messageMediaTransfer extends MessageMedia {
        public static int constructor = 0x4c430011;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
        }
    }

    /** A service message's event; its kinds are found through {@link TLVStore}. */
    public static abstract class MessageAction extends TLObject {

        public static MessageAction TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            TLObject result = TLVStore.Instance().TLdeserialize(stream, constructor, exception);
            return result instanceof MessageAction ? (MessageAction) result : null;
        }
    }

    public static class TL_messageActionRedPacket extends MessageAction {
        public static int constructor = 0x4c430012;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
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
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            from_id = stream.readInt32(exception);
            to_id = Peer.TLdeserialize(stream, stream.readInt32(exception), exception);
            date = stream.readInt32(exception);
            message = stream.readString(exception);
            out = stream.readBool(exception);
            unread = stream.readBool(exception);
            dialog_id = stream.readInt64(exception);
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
        public ArrayList<TLObject> items = new ArrayList<>();

        @Override
        public void readParams(NativeByteBuffer stream, boolean exception) {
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
            for (TLObject item : items) {
                item.serializeToStream(stream);
            }
        }
    }

    public static class TL_config_email_tlv extends TlvString {
        public static int constructor = 0x4c43001c;

        @Override
        public void serializeToStream(NativeByteBuffer stream) {
            stream.writeInt32(constructor);
            stream.writeString(value);
        }
    }

    public static class TL_config_json_tlv extends TlvString {
        public static int constructor = 0x4c43001d;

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

    public static class UserTagUsers extends TLObject {
    }

    /** The user's contact tags: the whole list (is_whole) or the changes since version (is_update). */
    public static class UserListAllUserTagResponse extends TLObject {
        public int version;
        public int is_whole;
        public int is_update;
        public ArrayList<UserTagUsers> tag_users = new ArrayList<>();
    }
}
