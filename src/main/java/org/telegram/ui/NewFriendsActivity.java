/*
 * Lists the friend requests held in ContactsController.friendRequests, with one button per row
 * whose text and state follow the request. The fragment asks ContactsController to load contacts
 * on create and refreshes the list on every contactsDidLoaded. updateRequests copies the requests
 * into the fragment's own list, which the inline adapter reads by position, and toggles the empty
 * text. Tapping an enabled button passes the user to SendAgreeFriendActivity.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

/**
 * New friends: the friend requests received and sent. A request waiting for the account is
 * accepted on {@link SendAgreeFriendActivity} (accept mode).
 */
public class NewFriendsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * The adapter's data; only updateRequests changes it, and it calls notifyDataSetChanged right
     * after.
     */
    private final ArrayList<TLRPC.User> requests = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView emptyView;

    @Override
    public boolean onFragmentCreate() {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsDidLoaded);
        // The list may stay empty until this load ends and contactsDidLoaded refills it.
        ContactsController.getInstance(currentAccount).loadContacts(false, 0);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsDidLoaded);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("NewFriend", R.string.NewFriend));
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
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract;
                // every row uses the same item layout.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_friend, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindRequest(holder.itemView, requests.get(position));
            }

            @Override
            public int getItemCount() {
                return requests.size();
            }
        };
        listView.setAdapter(adapter);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText(LocaleController.getString("NoFriendRequests", R.string.NoFriendRequests));
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, android.view.Gravity.CENTER, 0, 0, 0, 0));
        // updateRequests runs after the adapter and emptyView both exist, so the first fill also
        // sets the empty text.
        fragmentView = frameLayout;
        updateRequests();
        return fragmentView;
    }

    private void bindRequest(View view, TLRPC.User user) {
        BackupImageView ivHead = view.findViewById(R.id.iv_head);
        ivHead.setRoundRadius(org.telegram.messenger.AndroidUtilities.dp(4));
        // A user without a photo passes a null location, with the AvatarDrawable built from the
        // user as placeholder.
        ivHead.setImage(user.photo != null ? user.photo.photo_small : null, "50_50", new AvatarDrawable(user, false));
        ((TextView) view.findViewById(R.id.tv_name)).setText(UserObject.getUserName(user));
        ((TextView) view.findViewById(R.id.tv_msg)).setText(TextUtils.isEmpty(user.verify_info) ? "" : user.verify_info);
        TextView tvAgree = view.findViewById(R.id.tv_agree);
        // The checks run in order. State 1 wins over is_self_add, so a request the account sent
        // still shows FriendAdded once its state is 1, and both of those cases end disabled.
        if (user.state == 1) {
            tvAgree.setText(LocaleController.getString("FriendAdded", R.string.FriendAdded));
            tvAgree.setEnabled(false);
        } else if (user.is_self_add) {
            tvAgree.setText(LocaleController.getString("FriendWaiting", R.string.FriendWaiting));
            tvAgree.setEnabled(false);
        } else {
            tvAgree.setText(LocaleController.getString("FriendAccept", R.string.FriendAccept));
            tvAgree.setEnabled(true);
        }
        // The listener is set on every row, but a disabled TextView does not respond to taps, so
        // only the accept case opens the page.
        tvAgree.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putSerializable("user", user);
            // Type 1 is the accept mode named in the class comment.
            args.putInt("type", 1);
            presentFragment(new SendAgreeFriendActivity(args));
        });
    }

    private void updateRequests() {
        // Rebuilt from scratch, so removed requests disappear as well as new ones showing up.
        requests.clear();
        requests.addAll(ContactsController.getInstance(currentAccount).friendRequests);
        // Before createView there is no adapter or empty text to update; createView calls this
        // again once both exist.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Requests change on screen only when contacts are loaded again.
        if (id == NotificationCenter.contactsDidLoaded) {
            updateRequests();
        }
    }
}
