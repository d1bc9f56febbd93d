/*
 * Makes the rows of a contact list out of user objects. A user row copies a user's fields into a
 * NewContacts, whose viewType is TYPE_USER. Rows that are not users carry only their viewType.
 * getContactName and getIndexName both give a name only for user rows.
 */
package org.telegram.tgnet;

import org.telegram.messenger.UserObject;
import org.telegram.ui.Components.IndexBar;

/**
 * A row of a contact list: a user (viewType 0) or a fixed entry row (1), the section title (2)
 * or a divider (3). A user row is a copy of the user's fields.
 */
public class NewContacts extends TLRPC.User implements IndexBar.IndexItem {

    /**
     * The four row kinds that viewType takes; the constructors set only TYPE_USER themselves.
     */
    public static final int TYPE_USER = 0;
    public static final int TYPE_ENTRY = 1;
    public static final int TYPE_SECTION = 2;
    public static final int TYPE_DIVIDER = 3;

    /**
     * Public and settable, so a caller can change a row's kind after it is made.
     */
    public int viewType;

    /** A row that is not a user. */
    public NewContacts(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Assigns each argument to the matching inherited field, in the order of the parameter list. A
     * call that passes two arguments of the same type in swapped places compiles and silently
     * swaps those fields.
     */
    public NewContacts(int id, String first_name, String last_name, String username, long access_hash, String phone,
                       TLRPC.UserProfilePhoto photo, TLRPC.UserStatus status, int flags, boolean self, boolean contact,
                       boolean mutual_contact, boolean deleted, boolean bot, boolean bot_chat_history, boolean bot_nochats,
                       boolean verified, boolean restricted, boolean min, boolean bot_inline_geo, int bot_info_version,
                       String restriction_reason, String bot_inline_placeholder, String lang_code, boolean inactive,
                       boolean explicit_content) {
        this.viewType = TYPE_USER;
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.username = username;
        this.access_hash = access_hash;
        this.phone = phone;
        this.photo = photo;
        this.status = status;
        this.flags = flags;
        this.self = self;
        this.contact = contact;
        this.mutual_contact = mutual_contact;
        this.deleted = deleted;
        this.bot = bot;
        this.bot_chat_history = bot_chat_history;
        this.bot_nochats = bot_nochats;
        this.verified = verified;
        this.restricted = restricted;
        this.min = min;
        this.bot_inline_geo = bot_inline_geo;
        this.bot_info_version = bot_info_version;
        this.restriction_reason = restriction_reason;
        this.bot_inline_placeholder = bot_inline_placeholder;
        this.lang_code = lang_code;
        this.inactive = inactive;
        this.explicit_content = explicit_content;
    }

    public NewContacts(int id, String first_name, String last_name, String username, long access_hash, String phone,
                       TLRPC.UserProfilePhoto photo, TLRPC.UserStatus status, int flags, boolean self, boolean contact,
                       boolean mutual_contact, boolean deleted, boolean bot, boolean bot_chat_history, boolean bot_nochats,
                       boolean verified, boolean restricted, boolean min, boolean bot_inline_geo, int bot_info_version,
                       String restriction_reason, String bot_inline_placeholder, String lang_code, boolean inactive,
                       boolean explicit_content, String about, String verify_info, int state, boolean is_self_add,
                       int is_contacts) {
        // The short constructor sets the shared fields and TYPE_USER; the five arguments after
        // explicit_content are the extra fields the contact screens read.
        this(id, first_name, last_name, username, access_hash, phone, photo, status, flags, self, contact, mutual_contact,
                deleted, bot, bot_chat_history, bot_nochats, verified, restricted, min, bot_inline_geo, bot_info_version,
                restriction_reason, bot_inline_placeholder, lang_code, inactive, explicit_content);
        this.about = about;
        this.verify_info = verify_info;
        this.state = state;
        this.is_self_add = is_self_add;
        this.is_contacts = is_contacts;
    }

    /** A copy of the user as a user row. */
    public static NewContacts of(TLRPC.User user) {
        return new NewContacts(user.id, user.first_name, user.last_name, user.username, user.access_hash, user.phone,
                user.photo, user.status, user.flags, user.self, user.contact, user.mutual_contact, user.deleted, user.bot,
                user.bot_chat_history, user.bot_nochats, user.verified, user.restricted, user.min, user.bot_inline_geo,
                user.bot_info_version, user.restriction_reason, user.bot_inline_placeholder, user.lang_code, user.inactive,
                user.explicit_content, user.about, user.verify_info, user.state, user.is_self_add, user.is_contacts);
    }

    /** The name the list shows and sorts by; "" for a row that is not a user. */
    public String getContactName() {
        // Non-user rows give "" rather than null, so callers can compare or sort every row without
        // a null check.
        return viewType == TYPE_USER ? UserObject.getUserName(this) : "";
    }

    @Override
    public String getIndexName() {
        // Non-user rows give null, unlike getContactName, which gives "".
        return viewType == TYPE_USER ? getContactName() : null;
    }
}
