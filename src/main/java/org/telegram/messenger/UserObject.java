package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/**
 * Helpers about users.
 */
public class UserObject {

    /** The user's full name, else the phone number; "" for no user. */
    public static String getUserName(TLRPC.User user) {
        if (user == null) {
            return "";
        }
        String name = ContactsController.formatName(user.first_name, user.last_name);
        // An empty name falls back to the phone with a leading "+"; a user with neither gets "".
        if (name.length() == 0 && user.phone != null && user.phone.length() != 0) {
            return "+" + user.phone;
        }
        return name;
    }
}
