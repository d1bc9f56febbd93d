package org.telegram.messenger;

/**
 * The account's contacts.
 */
public class ContactsController {

    /** First and last name joined by a space, each trimmed; either may be null or empty. */
    public static String formatName(String firstName, String lastName) {
        firstName = firstName == null ? "" : firstName.trim();
        lastName = lastName == null ? "" : lastName.trim();
        if (firstName.length() == 0) {
            return lastName;
        }
        if (lastName.length() == 0) {
            return firstName;
        }
        return firstName + " " + lastName;
    }
}
