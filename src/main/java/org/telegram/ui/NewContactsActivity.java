/*
 * The Contacts screen and contact picker built on NewContactsAdapter. onFragmentCreate reads the
 * mode flags from the arguments, subscribes to four notifications and asks ContactsController to
 * load contacts; createView builds the list, the side IndexBar and the title or add button, then
 * updateRows fills them. Contact loads and group-notice counts rebuild the rows and badges, while
 * updateInterfaces only redraws. A tap goes through onItemClick: fixed entries open their pages,
 * and a contact opens its profile in the normal tab. In picker mode or with a delegate, the
 * contact is checked against ignored and blacklisted users, optionally confirmed, and handed to
 * the delegate.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.NewContacts;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Adapters.NewContactsAdapter;
import org.telegram.ui.Components.IBottomTabActivity;
import org.telegram.ui.Components.IndexBar;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SuspensionDecoration;
import org.telegram.ui.Components.dialog.TabTopMenu;
import org.telegram.ui.profile.NewProfileActivity;

import java.util.List;

/**
 * The Contacts tab: the fixed rows (new friends with the number of requests waiting, group
 * chats, grouping, invite), then the contacts by letter with an index at the side; "+" opens the
 * menu (new contact, new group, scan, receipt). With onlyUsers it is a picker of one contact
 * (e.g. to add to a group): the contact goes to the delegate.
 */
public class NewContactsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Receives the chosen user; this class passes null for param and itself as the activity.
     */
    public interface ContactsActivityDelegate {
        void didSelectContact(TLRPC.User user, String param, NewContactsActivity activity);
    }

    private static final int add_button = 1;
    /**
     * Request code that ties the scanner's result back to onActivityResultFragment.
     */
    private static final int REQUEST_SCAN = 11;

    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    private NewContactsAdapter adapter;
    private IndexBar indexBar;
    private SuspensionDecoration decoration;
    private ContactsActivityDelegate delegate;
    /**
     * Handed to the adapter by createView; in onItemClick a tap on one of these users does
     * nothing.
     */
    private SparseArray<TLRPC.User> ignoreUsers;
    /**
     * Only checked on tap, where a hit shows the blacklist toast instead of selecting.
     */
    private SparseArray<TLRPC.User> blackUsers;
    private boolean onlyUsers;
    /**
     * Either flag makes didSelect remove this fragment after the delegate has been told.
     */
    private boolean destroyAfterSelect;
    private boolean returnAsResult;
    private boolean groupInfo;
    private String selectAlertString;
    private ActionBarMenuItem addItem;

    public NewContactsActivity() {
        super();
    }

    public NewContactsActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Without arguments every flag stays false and selectAlertString stays null, which gives
        // the normal Contacts tab.
        if (arguments != null) {
            onlyUsers = arguments.getBoolean("onlyUsers", false);
            destroyAfterSelect = arguments.getBoolean("destroyAfterSelect", false);
            returnAsResult = arguments.getBoolean("returnAsResult", false);
            groupInfo = arguments.getBoolean("groupInfo", false);
            selectAlertString = arguments.getString("selectAlertString");
        }
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.addContacts);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.GroupNotifNumPush);
        // The load is requested at once; updateRows runs again when contactsDidLoaded arrives.
        ContactsController.getInstance(currentAccount).loadContacts(false, 0);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.addContacts);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.GroupNotifNumPush);
    }

    public void setDelegate(ContactsActivityDelegate delegate) {
        this.delegate = delegate;
    }

    /** Users shown dimmed that can't be picked (e.g. the group's members). */
    public void setIgnoreUsers(SparseArray<TLRPC.User> users) {
        ignoreUsers = users;
    }

    public SparseArray<TLRPC.User> getIgnoreUsers() {
        // Created on first use, so the adapter and callers share one non-null map that entries can
        // be put into.
        if (ignoreUsers == null) {
            ignoreUsers = new SparseArray<>();
        }
        return ignoreUsers;
    }

    /** Users that can't be picked and say so (e.g. the group's blacklist). */
    public void setBlackUsers(SparseArray<TLRPC.User> users) {
        blackUsers = users;
    }

    /** Shows the rows again (e.g. after the ignored users changed). */
    public void notifyChange() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {
        if (onlyUsers) {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setTitle(LocaleController.getString("SelectContact", R.string.SelectContact));
        } else {
            actionBar.setTitle(LocaleController.getString("Contacts", R.string.Contacts));
            // Only the normal tab has the add button. addItem is also the anchor of the menu that
            // showAddMenu opens, and picker mode never creates that item id.
            addItem = actionBar.createMenu().addItem(add_button, R.drawable.ic_ab_add);
            addItem.setContentDescription(LocaleController.getString("AddContactTitle", R.string.AddContactTitle));
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == add_button) {
                    showAddMenu();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        fragmentView = frameLayout;
        listView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setVerticalScrollBarEnabled(false);
        // Gets the same ignore map that the tap check in onItemClick reads.
        adapter = new NewContactsAdapter(context, onlyUsers, getIgnoreUsers(), false, groupInfo);
        adapter.setOnItemClickListener(this::onItemClick);
        listView.setAdapter(adapter);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        indexBar = new IndexBar(context);
        // A 24dp column pinned to the right edge, drawn over the list.
        frameLayout.addView(indexBar, LayoutHelper.createFrame(24, LayoutHelper.MATCH_PARENT, Gravity.RIGHT, 0, 0, 0, 0));
        indexBar.setNeedRealIndex(true).setmLayoutManager(layoutManager);
        // updateRows needs the adapter, listView and indexBar, so it runs only after all three
        // exist.
        updateRows();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badges are read again on every resume, not only when a notification arrives.
        updateBadges();
    }

    /** Takes the contacts as ContactsController now holds them. */
    private void updateRows() {
        // Notifications can arrive before createView; then there is nothing to fill yet.
        if (adapter == null) {
            return;
        }
        adapter.updateDatas(onlyUsers);
        List<NewContacts> rows = adapter.getDatas();
        // The index bar and the decoration both read the same rows list that the adapter now
        // holds.
        indexBar.setmSourceDatas(rows).invalidate();
        // The old decoration is removed before the new one is added; otherwise both would keep
        // drawing over the list.
        if (decoration != null) {
            listView.removeItemDecoration(decoration);
        }
        decoration = new SuspensionDecoration(getParentActivity(), rows);
        listView.addItemDecoration(decoration);
        updateBadges();
    }

    private void updateBadges() {
        // Picker mode shows no badges and leaves the bottom-tab count alone.
        if (adapter == null || onlyUsers) {
            return;
        }
        int newFriends = ContactsController.getInstance(currentAccount).getNewFriendCount();
        adapter.setNewFriendNum(newFriends);
        // The group-notice count is a static on ApplicationLoader; GroupNotifNumPush brings this
        // fragment back here through updateRows.
        adapter.setNewGroupNotifNum(ApplicationLoader.newGroupNotifyNum);
        Activity activity = getParentActivity();
        // Only a host implementing IBottomTabActivity gets the new-friend count as its unread
        // number; any other parent is left alone.
        if (activity instanceof IBottomTabActivity) {
            ((IBottomTabActivity) activity).setUnReadCount(newFriends);
        }
    }

    private void onItemClick(int type, int position) {
        // Fixed rows are told apart by position: 0 new friends, 1 group chats, 2 grouping, 3
        // invite; any other position does nothing.
        if (type == NewContacts.TYPE_ENTRY) {
            switch (position) {
                case 0:
                    presentFragment(new NewFriendsActivity());
                    break;
                case 1:
                    presentFragment(new org.telegram.ui.group.GroupActivity());
                    break;
                case 2:
                    presentFragment(new GroupingActivity());
                    break;
                case 3:
                    presentFragment(new InviteContactsActivity());
                    break;
            }
            return;
        }
        TLRPC.User user = adapter.getDatas().get(position);
        // The row's user is replaced by the cached copy from MessagesController; a user not in
        // that cache ends the tap.
        user = MessagesController.getInstance(currentAccount).getUser(user.id);
        if (user == null) {
            return;
        }
        // Opening a profile is the normal tab's action; with onlyUsers or a delegate set, the tap
        // becomes a selection.
        if (!onlyUsers && delegate == null) {
            Bundle args = new Bundle();
            args.putInt("user_id", user.id);
            presentFragment(new NewProfileActivity(args));
            return;
        }
        // Ignored users are checked before blacklisted ones, so a user in both maps is skipped
        // silently.
        if (ignoreUsers != null && ignoreUsers.indexOfKey(user.id) >= 0) {
            return;
        }
        if (blackUsers != null && blackUsers.indexOfKey(user.id) >= 0) {
            Toast.makeText(getParentActivity(), LocaleController.getString("UserInBlacklist", R.string.UserInBlacklist), Toast.LENGTH_SHORT).show();
            return;
        }
        // selectAlertString is a format string whose %s is filled with the user's name. Without a
        // parent activity, the user is selected with no dialog.
        if (selectAlertString != null && getParentActivity() != null) {
            // user is reassigned above, so the lambda needs this final copy.
            final TLRPC.User selected = user;
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setMessage(String.format(selectAlertString, UserObject.getUserName(user)));
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, which) -> didSelect(selected));
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            showDialog(builder.create());
        } else {
            didSelect(user);
        }
    }

    private void didSelect(TLRPC.User user) {
        if (delegate != null) {
            // The delegate is called before the fragment can leave the stack below.
            delegate.didSelectContact(user, null, this);
        }
        if (destroyAfterSelect || returnAsResult) {
            removeSelfFromStack();
        }
    }

    private void showAddMenu() {
        TabTopMenu.show(addItem, true, new TabTopMenu.OnFriendChatMenuListener() {
            @Override
            public void onCreateGroupClick() {
                GroupingMemberChooseActivity activity = new GroupingMemberChooseActivity(new Bundle());
                // The chooser hands the picked ids to createGroup.
                activity.setDelegate(NewContactsActivity.this::createGroup);
                presentFragment(activity);
            }

            @Override
            public void onNewContactClick() {
                presentFragment(new AddFriendActivity());
            }

            @Override
            public void onScan() {
                // The result comes back through onActivityResultFragment with REQUEST_SCAN.
                startActivityForResult(new Intent(getParentActivity(), CaptureActivity.class), REQUEST_SCAN);
            }

            @Override
            public void onReceipt() {
                presentFragment(new ReceiptQrcodeActivity());
            }
        });
    }

    /**
     * Makes a group of the account and the chosen contacts, named by their first three first names
     * joined by "、", and opens its chat.
     */
    private void createGroup(java.util.ArrayList<Integer> ids) {
        // An empty pick sends no request.
        if (ids.isEmpty()) {
            return;
        }
        TLRPC.TL_messages_createChat req = new TLRPC.TL_messages_createChat();
        StringBuilder title = new StringBuilder();
        for (int id : ids) {
            TLRPC.TL_inputUser input = new TLRPC.TL_inputUser();
            input.user_id = id;
            req.users.add(input);
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(id);
            // The size check counts every id added so far, cached or not. For ids 5, 7, 9, 11 with
            // first names A, B, C, D the title is "A、B、C"; if user 5 is not cached it is "B、C".
            if (user != null && req.users.size() <= 3) {
                // A missing or empty first name falls back to UserObject.getUserName.
                String name = user.first_name != null && user.first_name.length() > 0 ? user.first_name : UserObject.getUserName(user);
                title.append(title.length() > 0 ? "、" : "").append(name);
            }
        }
        req.title = title.toString();
        // The handling is posted to the UI thread, where the toast and presentFragment run.
        org.telegram.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // An error, or any reply that is not a Chat, counts as failure and shows a toast.
            if (error != null || !(response instanceof TLRPC.Chat)) {
                Toast.makeText(ApplicationLoader.applicationContext, LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
                return;
            }
            TLRPC.Chat chat = (TLRPC.Chat) response;
            // Puts the new chat into MessagesController's cache before the chat is opened by
            // chat_id.
            MessagesController.getInstance(currentAccount).putChat(chat, false);
            Bundle args = new Bundle();
            args.putInt("chat_id", chat.id);
            presentFragment(new ChatActivity(args));
        }));
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and results without data are dropped; the scanned text is in the
        // SCAN_RESULT extra.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            openScanned(data.getStringExtra("SCAN_RESULT"));
        }
    }

    /**
     * Opens what a scanned code points at (see {@link TLRPC.TL_QRCodeInfoResp}): a user's card or
     * a payment to a receipt code or a group to join; other codes are told as not known.
     */
    public void openScanned(String text) {
        Uri uri = text == null ? null : Uri.parse(text);
        // Opaque URIs have no query to read, and Uri.getQueryParameter throws on them. So they
        // count as having no type, the same as null text or a missing type parameter.
        String type = uri != null && uri.isHierarchical() ? uri.getQueryParameter("type") : null;
        if (type == null) {
            Toast.makeText(getParentActivity(), LocaleController.getString("NotFoundQrcode", R.string.NotFoundQrcode), Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle args = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            args.putString(name, uri.getQueryParameter(name));
        }
        if ("user".equals(type)) {
            presentFragment(new AddFriendProfileActivity(args));
        } else if ("pay".equals(type)) {
            presentFragment(new TransferActivity(args));
        } else if ("group".equals(type)) {
            presentFragment(new org.telegram.ui.group.GroupInfoActivity(args));
        } else {
            Toast.makeText(getParentActivity(), LocaleController.getString("NotFoundQrcode", R.string.NotFoundQrcode), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Both a contact load and a new group-notice count rebuild the rows, which also refreshes
        // the badges.
        if (id == NotificationCenter.contactsDidLoaded || id == NotificationCenter.GroupNotifNumPush) {
            updateRows();
        } else if (id == NotificationCenter.addContacts) {
            // New contacts trigger a reload; the rows are rebuilt only when contactsDidLoaded
            // comes.
            ContactsController.getInstance(currentAccount).loadContacts(false, 0);
        } else if (id == NotificationCenter.updateInterfaces) {
            // Only redraws with the data the adapter already has.
            notifyChange();
        }
    }
}
