/*
 * Lists the phone-book contacts held by ContactsController, each row with an invite button. The
 * button opens the SMS app addressed to the contact's first number, with the invitation text as
 * the message body. createView fills the list from what is already loaded, then asks for the phone
 * book to be read, requesting the contacts permission first when it is missing. The
 * contactsImported notification then refills the list. The observer is registered in
 * onFragmentCreate and removed in onFragmentDestroy.
 */
package org.telegram.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

/**
 * Invite from the phone book: each person with an "Invite" button that opens a text message with
 * the invitation to their first number.
 */
public class InviteContactsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * A copy of phoneBookContacts taken by updatePeople. The adapter reads only this list, so its
     * contents change only together with notifyDataSetChanged.
     */
    private final ArrayList<ContactsController.Contact> people = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView emptyView;

    @Override
    public boolean onFragmentCreate() {
        // Registered before the view exists. didReceivedNotification checks adapter, so a
        // notification that arrives before createView is ignored.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsImported);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsImported);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("InviteContactTitle", R.string.InviteContactTitle));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        // A single anonymous adapter over people; every row uses the item_new_friend layout.
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_friend, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ContactsController.Contact contact = people.get(position);
                String name = ContactsController.formatName(contact.first_name, contact.last_name);
                AvatarDrawable avatar = new AvatarDrawable();
                avatar.setInfo(position, contact.first_name, contact.last_name);
                ((BackupImageView) holder.itemView.findViewById(R.id.iv_head)).setImage(null, "50_50", avatar);
                ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(name);
                // A contact with no numbers gets an empty string, so its button opens an SMS with
                // an empty smsto: address.
                String phone = contact.phones.isEmpty() ? "" : contact.phones.get(0);
                ((TextView) holder.itemView.findViewById(R.id.tv_msg)).setText(phone);
                TextView invite = holder.itemView.findViewById(R.id.tv_agree);
                invite.setText(LocaleController.getString("Invite", R.string.Invite));
                // Rows are recycled, so each bind resets the button to enabled and replaces its
                // listener.
                invite.setEnabled(true);
                // The listener captures this row's phone, so a recycled view never invites the
                // contact it showed before.
                invite.setOnClickListener(v -> invite(phone));
            }

            @Override
            public int getItemCount() {
                return people.size();
            }
        };
        listView.setAdapter(adapter);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText(LocaleController.getString("NoContacts", R.string.NoContacts));
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));
        fragmentView = frameLayout;
        // Shows the contacts already loaded right away; the empty text covers the time until the
        // phone book has been read.
        updatePeople();
        Activity activity = getParentActivity();
        // With the permission granted, readPhoneBook runs now. Otherwise the answer comes back
        // through onRequestPermissionsResultFragment with request code 1.
        if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContactsController.getInstance(currentAccount).readPhoneBook();
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
        return fragmentView;
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        // Any result whose first entry is granted starts the read. A denial leaves the current
        // list and the empty text as they are.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ContactsController.getInstance(currentAccount).readPhoneBook();
        }
    }

    /** Opens a text message with the invitation to the number. */
    private void invite(String phone) {
        try {
            // The smsto: URI sends the user to an SMS app with the number as recipient. The
            // sms_body extra pre-fills the message with the text ContactsController builds for
            // argument 1.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            intent.putExtra("sms_body", ContactsController.getInstance(currentAccount).getInviteText(1));
            getParentActivity().startActivity(intent);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private void updatePeople() {
        // Clearing before adding makes a repeated import replace the list instead of appending to
        // it.
        people.clear();
        people.addAll(ContactsController.getInstance(currentAccount).phoneBookContacts);
        adapter.notifyDataSetChanged();
        // The empty text shows only while there are no contacts.
        emptyView.setVisibility(people.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // adapter stays null until createView, and updatePeople needs both the adapter and
        // emptyView.
        if (id == NotificationCenter.contactsImported && adapter != null) {
            updatePeople();
        }
    }
}
