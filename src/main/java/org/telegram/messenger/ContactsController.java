package org.telegram.messenger;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.legocity.longchat.R;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.support.util.Pinyin;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.NewContacts;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The account's contacts.
 */
public class ContactsController {

    /** First and last name joined by a space, each trimmed; either may be null or empty. */
    public static String formatName(String firstName, String lastName) {
        // Null counts as empty, and trimming first makes a blank name empty too. ("  Ann ", null)
        // gives "Ann", and ("Ann", "Lee") gives "Ann Lee".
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

    private static final ContactsController[] Instance = new ContactsController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    /**
     * One instance per account, created on first use under the class lock. num must lie in
     * 0..MAX_ACCOUNT_COUNT-1, or the array index throws.
     */
    public static ContactsController getInstance(int num) {
        ContactsController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ContactsController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ContactsController(num);
                }
            }
        }
        return localInstance;
    }

    public ContactsController(int instance) {
        currentAccount = instance;
    }

    // ---------------------------------------------------------------- privacy settings

    /** The rules of each privacy setting (0 last seen, 1 group invites, 2 calls); null until loaded. */
    @SuppressWarnings("unchecked")
    private final ArrayList<TLRPC.PrivacyRule>[] privacyRules = new ArrayList[3];
    /**
     * Indexed like privacyRules. An entry is true while the request for that setting is out.
     */
    private final boolean[] loadingPrivacyInfo = new boolean[3];

    /** Loads the three privacy settings from the backend; each posts privacyRulesUpdated when in. */
    public void loadPrivacySettings() {
        for (int a = 0; a < privacyRules.length; a++) {
            // A setting whose request is still out is skipped, so repeated calls send no duplicate
            // requests.
            if (loadingPrivacyInfo[a]) {
                continue;
            }
            final int key = a;
            loadingPrivacyInfo[key] = true;
            TLRPC.TL_account_getPrivacy req = new TLRPC.TL_account_getPrivacy();
            req.key = key;
            // The answer is handled on the UI thread, so privacyRules and the flags are written
            // there.
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (response instanceof TLRPC.TL_account_privacyRules) {
                    TLRPC.TL_account_privacyRules rules = (TLRPC.TL_account_privacyRules) response;
                    // The users the rules name go to MessagesController before the rules are
                    // stored, so listeners can resolve them when notified.
                    for (TLRPC.User user : rules.users) {
                        MessagesController.getInstance(currentAccount).putUser(user, false);
                    }
                    // On an error or another kind of answer, the rules loaded before stay in
                    // place.
                    privacyRules[key] = rules.rules;
                }
                // The flag is cleared and the notification posted on failure too, so screens stop
                // waiting.
                loadingPrivacyInfo[key] = false;
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.privacyRulesUpdated);
            }));
        }
    }

    public boolean getLoadingLastSeenInfo() {
        return loadingPrivacyInfo[0];
    }

    public boolean getLoadingGroupInfo() {
        return loadingPrivacyInfo[1];
    }

    public boolean getLoadingCallsInfo() {
        return loadingPrivacyInfo[2];
    }

    /** The rules of a setting as last loaded or saved; empty when not known. */
    public ArrayList<TLRPC.PrivacyRule> getPrivacyRules(int type) {
        // A fresh empty list comes back for each call, so what a caller adds to it never becomes
        // stored rules.
        ArrayList<TLRPC.PrivacyRule> rules = privacyRules[type];
        return rules != null ? rules : new ArrayList<>();
    }

    /** Keeps the rules the backend stored for a setting and posts privacyRulesUpdated. */
    public void setPrivacyRules(ArrayList<TLRPC.PrivacyRule> rules, int type) {
        // The list is kept as given, not copied, so the caller must not change it afterwards.
        privacyRules[type] = rules;
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.privacyRulesUpdated);
    }

    // ---------------------------------------------------------------- contacts and friend requests

    /** A person of the phone book with its numbers. */
    public static class Contact {
        public String first_name;
        public String last_name;
        public ArrayList<String> phones = new ArrayList<>();
    }

    /** The phone book as last read (with the contacts permission); empty without it. */
    public ArrayList<Contact> phoneBookContacts = new ArrayList<>();
    /** The contacts as last loaded. */
    public final ArrayList<TLRPC.User> contacts = new ArrayList<>();
    /** The friend requests as last loaded (see {@link TLRPC.UserListAddContactsRequest}). */
    public final ArrayList<TLRPC.User> friendRequests = new ArrayList<>();
    /**
     * Set after the first successful load; nothing shown here resets it.
     */
    public boolean contactsLoaded;
    private boolean loadingContacts;
    /** A load was asked while one ran: it runs again when that one is in. */
    private boolean reloadContacts;

    /**
     * Loads the contacts, then the friend requests, from the backend; posts contactsDidLoaded and,
     * with sync on, reads the phone book. A load asked while one runs follows it; fromCache and
     * hash are kept for callers.
     */
    public void loadContacts(boolean fromCache, int hash) {
        // A call made while a load runs only marks a reload, which runs once that load is in.
        if (loadingContacts) {
            reloadContacts = true;
            return;
        }
        loadingContacts = true;
        // The two requests are chained: friend requests are asked for only after the contacts
        // arrive.
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_contacts_getContacts(), (response, error) -> {
            if (!(response instanceof TLRPC.TL_contacts_contacts)) {
                // Cleared on the UI thread like the success path. The reload mark stays set.
                AndroidUtilities.runOnUIThread(() -> loadingContacts = false);
                return;
            }
            // Both answers are applied in one UI-thread run, so contactsDidLoaded sees contacts
            // and friend requests together.
            ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.UserListAddContactsRequest(), (response2, error2) -> AndroidUtilities.runOnUIThread(() -> {
                loadingContacts = false;
                MessagesController messagesController = MessagesController.getInstance(currentAccount);
                // The old users lose the contact flag before the list is cleared, since the same
                // objects may still live in MessagesController.
                synchronized (contacts) {
                    for (TLRPC.User user : contacts) {
                        user.contact = false;
                    }
                    contacts.clear();
                }
                for (TLRPC.User user : ((TLRPC.TL_contacts_contacts) response).users) {
                    user.contact = true;
                    messagesController.putUser(user, false);
                    synchronized (contacts) {
                        contacts.add(user);
                    }
                }
                // If the second request failed, the previous friend requests stay while the
                // contacts are still replaced.
                if (response2 instanceof TLRPC.UserListAddContactsResponse) {
                    friendRequests.clear();
                    friendRequests.addAll(((TLRPC.UserListAddContactsResponse) response2).users);
                }
                contactsLoaded = true;
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsDidLoaded);
                // The phone book is read only when sync is on.
                if (UserConfig.getInstance(currentAccount).syncContacts) {
                    readPhoneBook();
                }
                // The queued reload runs after the notification, with fromCache false and hash 0.
                if (reloadContacts) {
                    reloadContacts = false;
                    loadContacts(false, 0);
                }
            }));
        });
    }

    /**
     * Gives a fresh copy of a user (e.g. from a chat list) what the contact list says: a contact
     * stays one, under the name the account gave it; the copy then stands in the list.
     */
    public void applyContact(TLRPC.User user) {
        // Only the first entry with the id is looked at. Users not in the list are left unchanged.
        synchronized (contacts) {
            for (int a = 0; a < contacts.size(); a++) {
                TLRPC.User contact = contacts.get(a);
                if (contact.id == user.id) {
                    // The passed object replaces the list entry, so later flag changes on list
                    // entries reach this copy.
                    if (contact != user) {
                        user.contact = true;
                        user.first_name = contact.first_name;
                        user.last_name = contact.last_name;
                        contacts.set(a, user);
                    }
                    return;
                }
            }
        }
    }

    /** The friend requests received that wait for an answer (the New friends badge). */
    public int getNewFriendCount() {
        int count = 0;
        for (TLRPC.User user : friendRequests) {
            // Requests the account sent itself (is_self_add), and those with a state other than 0,
            // are not counted.
            if (!user.is_self_add && user.state == 0) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<NewContacts> getNewContacts() {
        return getNewContacts(false, false);
    }

    /**
     * The rows of a contact list: unless onlyUsers, the four fixed entry rows (new friends, group
     * chats, grouping, invite), then the contacts sorted by name (see {@link #compareNames});
     * for groupInfo (picking group members) deleted accounts are left out.
     */
    public ArrayList<NewContacts> getNewContacts(boolean onlyUsers, boolean groupInfo) {
        ArrayList<NewContacts> rows = new ArrayList<>();
        if (!onlyUsers) {
            // With the entry rows, user rows start at index 4. With onlyUsers they start at 0.
            for (int a = 0; a < 4; a++) {
                rows.add(new NewContacts(NewContacts.TYPE_ENTRY));
            }
        }
        ArrayList<NewContacts> users = new ArrayList<>();
        // Rows are built under the lock and sorted after it, so the lock is not held while
        // sorting.
        synchronized (contacts) {
            for (TLRPC.User user : contacts) {
                // Deleted accounts are dropped only for groupInfo. Otherwise they are listed like
                // any other.
                if (!(groupInfo && user.deleted)) {
                    users.add(NewContacts.of(user));
                }
            }
        }
        Collections.sort(users, (o1, o2) -> compareNames(o1.getContactName(), o2.getContactName()));
        rows.addAll(users);
        return rows;
    }

    /** List order of names: names under "#" (not a letter) after the others, else by pinyin, upper-cased. */
    public static int compareNames(String name1, String name2) {
        // A name in the "#" group sorts after every other name, whatever its pinyin.
        boolean other1 = "#".equals(Utilities.gainFirstLetter(name1));
        boolean other2 = "#".equals(Utilities.gainFirstLetter(name2));
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        // Upper-casing the pinyin makes letter case irrelevant inside each group.
        return Pinyin.convert(name1).toUpperCase().compareTo(Pinyin.convert(name2).toUpperCase());
    }

    /**
     * Gives a contact the user's first_name / last_name as its name, and the tags; the contacts
     * load again when the backend has stored it. type is kept for callers.
     */
    public void addContact(TLRPC.User user, int type, ArrayList<Long> tagIds) {
        TLRPC.TL_contacts_addContact req = new TLRPC.TL_contacts_addContact();
        req.user_id = user.id;
        req.first_name = user.first_name;
        req.last_name = user.last_name;
        // With null tagIds, req.tag_ids keeps the request's default.
        if (tagIds != null) {
            req.tag_ids = tagIds;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // An is_success of 0 is taken as stored. Only then do the contacts load again.
            if (response instanceof TLRPC.ReturnUnifyResponse && ((TLRPC.ReturnUnifyResponse) response).is_success == 0) {
                loadContacts(false, 0);
            }
        }));
    }

    /** Ends the contact with the users; when the backend has, posts delContacts (the user ids) and contactsDidLoaded. */
    public void deleteContact(ArrayList<TLRPC.User> users) {
        // Null entries are skipped. An empty list still sends the request.
        TLRPC.TL_contacts_deleteContacts req = new TLRPC.TL_contacts_deleteContacts();
        for (TLRPC.User user : users) {
            if (user != null) {
                req.id.add(user.id);
            }
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Any answer but TL_boolTrue leaves the list as it was and posts nothing.
            if (!(response instanceof TLRPC.TL_boolTrue)) {
                return;
            }
            synchronized (contacts) {
                // The loop runs backwards so that removing an entry does not skip the next one.
                for (int a = contacts.size() - 1; a >= 0; a--) {
                    if (req.id.contains(contacts.get(a).id)) {
                        contacts.remove(a).contact = false;
                    }
                }
            }
            // The copy in MessagesController may be a different object from the list entry, so its
            // flag is cleared too.
            for (Integer id : req.id) {
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(id);
                if (user != null) {
                    user.contact = false;
                }
            }
            // The ids are copied, so listeners do not hold the request's own list.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.delContacts, new ArrayList<>(req.id));
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsDidLoaded);
        }));
    }

    /** The text of an invitation to the app, with the address to get it. */
    public String getInviteText(int type) {
        return LocaleController.formatString("InviteText", R.string.InviteText, BuildVars.getServerUrl() + "/download");
    }

    /** Reads the phone book again (when allowed) and posts contactsImported. */
    public void forceImportContacts() {
        readPhoneBook();
    }

    /** Reads the phone book's people and numbers off the UI thread; posts contactsImported. */
    public void readPhoneBook() {
        Context context = ApplicationLoader.applicationContext;
        // Without the permission nothing is read: phoneBookContacts is unchanged and nothing is
        // posted.
        if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        new Thread(() -> {
            // Keyed by the contact id, in first-seen order. The provider gives one row per number,
            // so rows of one person merge here.
            LinkedHashMap<String, Contact> read = new LinkedHashMap<>();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
                // A null cursor ends the loop at once, and an empty phone book follows.
                while (cursor != null && cursor.moveToNext()) {
                    // Numbers with no digits left are skipped, so a person with no usable number
                    // is never added.
                    String number = PhoneFormat.stripExceptNumbers(cursor.getString(1));
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    Contact contact = read.get(cursor.getString(0));
                    if (contact == null) {
                        contact = new Contact();
                        // The display name comes from the first row. last_name stays null.
                        contact.first_name = cursor.getString(2);
                        read.put(cursor.getString(0), contact);
                    }
                    contact.phones.add(number);
                }
            } catch (Exception e) {
                // After an error, the people read so far are still published.
                FileLog.e(e);
            }
            AndroidUtilities.runOnUIThread(() -> {
                // The list is replaced whole, on the UI thread, rather than changed in place.
                phoneBookContacts = new ArrayList<>(read.values());
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsImported);
            });
        }).start();
    }

    /**
     * Deletes all the account's contacts at the backend (asking it for the full list first) and
     * forgets the phone book read; onDone runs on the UI thread either way.
     */
    public void deleteAllContacts(final Runnable onDone) {
        // The full list is taken from the backend rather than the local one, so contacts not
        // loaded yet are deleted too.
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_contacts_getContacts(), (response, error) -> {
            if (!(response instanceof TLRPC.TL_contacts_contacts)) {
                // onDone also runs when the list could not be fetched.
                AndroidUtilities.runOnUIThread(onDone);
                return;
            }
            ArrayList<TLRPC.User> users = ((TLRPC.TL_contacts_contacts) response).users;
            TLRPC.TL_contacts_deleteContacts req = new TLRPC.TL_contacts_deleteContacts();
            for (TLRPC.User user : users) {
                req.id.add(user.id);
            }
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response2, error2) -> AndroidUtilities.runOnUIThread(() -> {
                // Local state is cleared only when the backend confirms.
                if (response2 instanceof TLRPC.TL_boolTrue) {
                    for (TLRPC.User user : contacts) {
                        user.contact = false;
                    }
                    contacts.clear();
                    phoneBookContacts = new ArrayList<>();
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.delContacts, new ArrayList<>(req.id));
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsDidLoaded);
                }
                onDone.run();
            }));
        });
    }
}
