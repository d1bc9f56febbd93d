/*
 * Lists which of the device's phone-book contacts are registered users, and lets the user open a
 * contact's profile or start adding a new one. onFragmentCreate subscribes to contactsImported and
 * loads the askAboutContacts preference and the syncContacts flag. createView inflates the layout,
 * and initView builds the list and calls fetchContacts. fetchContacts sends the first number of
 * each local contact to the server and, on the UI thread, fills MyAdapter with the sorted users or
 * shows the empty text. On API 23 and up, onResume may start the permission flow; a grant calls
 * forceImportContacts, whose contactsImported notification runs fetchContacts again.
 */
package org.telegram.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.Collections;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.support.util.Pinyin;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.NewContacts;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SuspensionDecoration;
import org.telegram.ui.profile.NewProfileActivity;

public class PhoneBookMatchActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Starts as the account's syncContacts flag and is cleared on the first onResume that reaches
     * the check, so the permission prompt is attempted at most once per fragment instance.
     */
    private boolean checkPermission = true;
    private AlertDialog permissionDialog;
    /**
     * Mirrors the stored "askAboutContacts" preference; when false, askForPermissons(true) skips
     * the explanatory dialog and goes straight to the system request.
     */
    private boolean askAboutContacts = true;
    private RecyclerView mRecyclerView;
    private TextView mTvEmpty;
    private MyAdapter mMyAdapter;
    /**
     * Reused on every fetch: it is cleared first and then handed to the request as its phone list.
     */
    private ArrayList<String> phones = new ArrayList<>();
    /**
     * Kept so the previous decoration can be removed before a new one is added; otherwise each
     * refetch would stack another set of section headers.
     */
    private SuspensionDecoration mDecoration;

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // Registered here and removed in onFragmentDestroy, so contactsImported refreshes the list
        // only while the fragment is alive.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsImported);
        SharedPreferences preferences = MessagesController.getGlobalNotificationsSettings();
        askAboutContacts = preferences.getBoolean("askAboutContacts", true);
        checkPermission = UserConfig.getInstance(currentAccount).syncContacts;
        return super.onFragmentCreate();
    }

    /**
     * Snapshot of the controller's phone-book contacts taken at each fetch.
     */
    private ArrayList<ContactsController.Contact> phoneBookContacts;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("AddressTitle", R.string.AddressTitle));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.activity_phone_book_match, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getParentActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);
        // Runs after the views and adapter are set, because the response callback writes to
        // mTvEmpty, mRecyclerView and mMyAdapter.
        fetchContacts();

    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsImported);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runtime permissions exist only from Android M; on older versions nothing is asked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = getParentActivity();
            if (activity == null) {
                return;
            }
            if (checkPermission) {
                checkPermission = false;
                if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // A true rationale means the user has denied before; the dialog stores the
                    // user's choice and then calls askForPermissons(false), so the system request
                    // follows without a second dialog.
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        permissionDialog = AlertsCreator.createContactsPermissionDialog(activity, new MessagesStorage.IntCallback() {
                            @Override
                            public void run(int param) {
                                askAboutContacts = param != 0;
                                MessagesController.getGlobalNotificationsSettings().edit().putBoolean("askAboutContacts", askAboutContacts).commit();
                                askForPermissons(false);
                            }
                        }).create();
                        showDialog(permissionDialog);
                    } else {
                        askForPermissons(true);
                    }
                }
            }
        }
    }

    /**
     * Returns early when there is no activity, when contact sync is off or when READ_CONTACTS is
     * already granted. With alert set and askAboutContacts true, it first shows the explanation
     * dialog, whose callback calls back in with alert false. Otherwise it requests READ_CONTACTS,
     * WRITE_CONTACTS and GET_ACCOUNTS with request code 1, which
     * onRequestPermissionsResultFragment matches.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void askForPermissons(boolean alert) {
        Activity activity = getParentActivity();
        if (activity == null) {
            return;
        }
        UserConfig userConfig = UserConfig.getInstance(currentAccount);
        if (!userConfig.syncContacts) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (alert && askAboutContacts) {
                AlertDialog.Builder builder = AlertsCreator.createContactsPermissionDialog(activity, new MessagesStorage.IntCallback() {
                    @Override
                    public void run(int param) {
                        askAboutContacts = param != 0;
                        MessagesController.getGlobalNotificationsSettings().edit().putBoolean("askAboutContacts", askAboutContacts).commit();
                        askForPermissons(false);
                    }
                });
                showDialog(builder.create());
                return;
            }
            ArrayList<String> permissons = new ArrayList<>();
            permissons.add(Manifest.permission.READ_CONTACTS);
            permissons.add(Manifest.permission.WRITE_CONTACTS);
            permissons.add(Manifest.permission.GET_ACCOUNTS);
            activity.requestPermissions(permissons.toArray(new String[permissons.size()]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; it belongs to READ_CONTACTS because that permission is
        // added first in askForPermissons.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ContactsController.getInstance(currentAccount).forceImportContacts();
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Fires after contacts are imported, including the forced import started by a permission
        // grant, so the list is rebuilt from the updated phone book.
        if (id == NotificationCenter.contactsImported) {
            fetchContacts();
        }
    }

    private void fetchContacts() {

        // Copies the controller's list so later changes to it do not affect the loop below.
        phoneBookContacts = new ArrayList(ContactsController.getInstance(currentAccount).phoneBookContacts);
        phones.clear();
        for (int i = 0; i < phoneBookContacts.size(); i++) {
            ContactsController.Contact contact = phoneBookContacts.get(i);
            // Each contact is expected to have at least one number; only the first is sent, so
            // extra numbers of the same contact are never matched.
            phones.add(contact.phones.get(0));
        }
        TLRPC.UserImportContactsRequest userImportContactsRequest = new TLRPC.UserImportContactsRequest();
        userImportContactsRequest.phones = phones;
        ConnectionsManager.getInstance(currentAccount).sendRequest(userImportContactsRequest, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // On error the callback does nothing, leaving the previous list and visibility as they
            // were.
            if (error == null) {
                TLRPC.UserListAddContactsResponse userListAddContactsResponse = (TLRPC.UserListAddContactsResponse) response;
                if (userListAddContactsResponse != null) {
                    ArrayList<NewContacts> list = getContacts(userListAddContactsResponse.users);
                    // getContacts never returns null, so an empty result is the usual path to the
                    // empty-state text.
                    if (list == null || list.size() == 0) {
                        mTvEmpty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        mMyAdapter.setData(list);
                        if (mDecoration != null) {
                            mRecyclerView.removeItemDecoration(mDecoration);
                        }
                        // Built from the same sorted list given to the adapter, so the headers
                        // line up with the rows.
                        mDecoration = new SuspensionDecoration(getParentActivity(), list);
                        //如果add两个，那么按照先后顺序，依次渲染。
                        mRecyclerView.addItemDecoration(mDecoration);
                        mTvEmpty.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTvEmpty.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
        }), 10);
    }

    /**
     * Skips null, self and deleted users, copies each remaining user's fields into a NewContacts,
     * and sorts the result for display. The comparator puts names whose first letter from
     * Utilities.gainFirstLetter is "#" after all others. For example, with first1 = "#" and first2
     * = "B" it returns 1, so o1 goes after o2. When both names are "#" or neither is, it compares
     * their upper-cased pinyin. A null users list yields an empty list.
     */
    private ArrayList<NewContacts> getContacts(ArrayList<TLRPC.User> users) {
        ArrayList<NewContacts> list = new ArrayList<>();
        if (users == null) {
            return list;
        }
        for (int i = 0; i < users.size(); i++) {
            TLRPC.User user = users.get(i);
            if (user != null && !user.self && !user.deleted) {
                NewContacts contacts = new NewContacts(user.id, user.first_name, user.last_name, user.username, user.access_hash, user.phone, user.photo, user.status, user.flags, user.self, user.contact, user.mutual_contact, user.deleted, user.bot, user.bot_chat_history, user.bot_nochats, user.verified, user.restricted, user.min, user.bot_inline_geo, user.bot_info_version, user.restriction_reason, user.bot_inline_placeholder, user.lang_code, user.inactive, user.explicit_content, user.about, user.verify_info, user.state, user.is_self_add, user.is_contacts);
                list.add(contacts);
            }
        }
        Collections.sort(list, (o1, o2) -> {
            String s1 = Pinyin.convert(o1.getContactName()).toUpperCase();
            String s2 = Pinyin.convert(o2.getContactName()).toUpperCase();
            String first1 = Utilities.gainFirstLetter(o1.getContactName());
            String first2 = Utilities.gainFirstLetter(o2.getContactName());

            if (first1.equals("#") && !first2.equals("#")) {
                //o1放到o2的后面，o1.compareTo(o2) == 1
                return 1;
            } else if (!first1.equals("#") && first2.equals("#")) {
                //o1放到o2的前面，o1.compareTo(o2) == -1
                return -1;
            } else {
                // Upper-casing makes the order ignore case, and pinyin lets Chinese names sort
                // among Latin ones by their spelling.
                return s1.compareTo(s2);
            }
        });
        return list;
    }

    /**
     * Holds the rows for the list; setData swaps in a new list and redraws every row.
     */
    public class MyAdapter extends RecyclerView.Adapter {
        private ArrayList<NewContacts> users = new ArrayList<>();

        public void setData(ArrayList<NewContacts> list) {
            this.users = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getParentActivity());
            View view = inflater.inflate(R.layout.item_new_friend, viewGroup, false); // 加载布局
            MyViewHolder box = new MyViewHolder(view); // 创建ViewHolder
            return box;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
            // The title is only first_name; the second line shows the username.
            myViewHolder.tvName.setText(users.get(i).first_name);
            myViewHolder.tvMsg.setText(users.get(i).username);
            TLRPC.FileLocation photo = null;
            if (users.get(i).photo != null) {
                photo = users.get(i).photo.photo_small;
            }
            // Serves as the placeholder when the user has no photo or while the photo loads; the
            // shared field is replaced on every bind.
            avatarDrawable = new AvatarDrawable(users.get(i), true);
            avatarDrawable.setColor(Theme.getColor("avatar_backgroundInProfileBlue"));
            myViewHolder.ivHead.setImage(photo, "50_50", avatarDrawable);

            // is_contacts 0 shows an enabled "add" button and 1 a disabled "already added" one.
            switch (users.get(i).is_contacts) {
                case 0:
                    myViewHolder.tvAgree.setText("添加");
                    myViewHolder.tvAgree.setEnabled(true);
                    break;
                case 1:
                    myViewHolder.tvAgree.setText("已添加");
                    myViewHolder.tvAgree.setEnabled(false);
                    break;
            }
            // The button acts only for users not yet in contacts and passes the whole NewContacts
            // object to the add-friend screen.
            myViewHolder.tvAgree.setOnClickListener(view -> {
                if (users.get(i).is_contacts == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", users.get(i));
                    presentFragment(new AddFriendProfileActivity(bundle));
                }
            });
            // A row tap opens the profile by id for existing contacts; for anyone else it opens
            // the same add-friend screen as the button.
            myViewHolder.itemView.setOnClickListener(view -> {
                if (users.get(i).is_contacts == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", users.get(i).id);
                    presentFragment(new NewProfileActivity(bundle));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", users.get(i));
                    presentFragment(new AddFriendProfileActivity(bundle));
                }
            });
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            private BackupImageView ivHead;
            private TextView tvName;
            private TextView tvMsg;
            private TextView tvAgree;

            public MyViewHolder(View itemView) {
                super(itemView);
                ivHead = itemView.findViewById(R.id.iv_head);
                tvName = itemView.findViewById(R.id.tv_name);
                tvMsg = itemView.findViewById(R.id.tv_msg);
                tvAgree = itemView.findViewById(R.id.tv_agree);
            }
        }

        private AvatarDrawable avatarDrawable;

        @Override
        public int getItemCount() {
            // Guards against a null list, which counts as zero rows.
            if (users != null) {
                return users.size();
            }
            return 0;
        }
    }
}
