/*
 * Shows group members in a five-column grid with a search box, and opens a member's profile on
 * tap. initView resolves the member_ids argument into users and fills both memberList and
 * showList. Each text change calls searchMember, which rebuilds showList from memberList and
 * notifies the adapter. The adapter binds only from showList, tagging each cell with its position
 * so that onClick can look the user up there and open NewProfileActivity.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.NewContacts;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.profile.NewProfileActivity;

/**
 * 群员列表
 */
public class GroupMemberActivity extends BaseFragment implements View.OnClickListener {
    private RecyclerView rvGroupMember;
    private ImageView ivDelete;
    /**
     * Every member resolved in initView; searchMember filters this list and never changes it.
     */
    private List<TLRPC.User> memberList = new ArrayList<>();
    /**
     * The rows the grid shows, refilled in place by searchMember and indexed by the position tags
     * set in onBindViewHolder.
     */
    private List<TLRPC.User> showList = new ArrayList<>();

    private RecyclerView.Adapter mAdapter = new RecyclerView.Adapter<GroupMemberHolder>() {
        @Override
        public GroupMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_member, parent, false);
            return new GroupMemberHolder(view);
        }

        @Override
        public void onBindViewHolder(GroupMemberHolder holder, int position) {
            TLRPC.User user = showList.get(position);
            holder.bindViewHolder(user, position);
            // The position tag is how onClick finds the tapped user in showList; the fragment
            // itself handles the click.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(GroupMemberActivity.this);
        }

        @Override
        public int getItemCount() {
            return showList.size();
        }
    };

    public GroupMemberActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_group_member, null, false);
        initView(context, view);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        // The title comes from the "title" argument, while initView reads "member_ids" and onClick
        // reads "basic_info".
        actionBar.setTitle(arguments.getString("title"));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        return fragmentView;
    }

    private void initView(Context context, View view) {
        // Ids that MessagesController returns no user for are skipped, so the grid can have fewer
        // cells than ids. A null or empty array leaves the grid empty.
        int[] memberIds = arguments.getIntArray("member_ids");
        if (memberIds != null && memberIds.length > 0) {
            for (int id : memberIds) {
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(id);
                if (user != null) {
                    memberList.add(user);
                    showList.add(user);
                }
            }
        }
        rvGroupMember = view.findViewById(R.id.cvGroupMember);
        // Five members per row.
        rvGroupMember.setLayoutManager(new GridLayoutManager(context, 5));
        rvGroupMember.setAdapter(mAdapter);
        EditText etSearch = view.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so whitespace-only input counts as empty and restores the
                // full list.
                searchMember(s.toString().trim());
            }
        });
        ivDelete = view.findViewById(R.id.ivDelete);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which restores
                // every member and hides this button.
                etSearch.setText("");
            }
        });
    }

    private void searchMember(String searchName) {
        showList.clear();
        if (TextUtils.isEmpty(searchName)) {
            // INVISIBLE keeps the button's space in the layout while it is hidden.
            ivDelete.setVisibility(View.INVISIBLE);
            showList.addAll(memberList);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            // Fields are tried in order: nickname, first name, last name, phone, username. The
            // first field containing the text adds the user, and continue stops that user from
            // being added twice. The match is case-sensitive, so "al" does not match a first name
            // "Alex".
            for (TLRPC.User user : memberList) {
                String nickName = user.getNickName();
                if (!TextUtils.isEmpty(nickName) && nickName.contains(searchName)) {
                    showList.add(user);
                    continue;
                }
                String firstName = user.first_name;
                if (!TextUtils.isEmpty(firstName) && firstName.contains(searchName)) {
                    showList.add(user);
                    continue;
                }
                String lastName = user.last_name;
                if (!TextUtils.isEmpty(lastName) && lastName.contains(searchName)) {
                    showList.add(user);
                    continue;
                }
                String phone = user.phone;
                if (!TextUtils.isEmpty(phone) && phone.contains(searchName)) {
                    showList.add(user);
                    continue;
                }
                String username = user.username;
                if (!TextUtils.isEmpty(username) && username.contains(searchName)) {
                    showList.add(user);
                }
            }
        }

        // An empty result hides the grid. The adapter is notified in both cases so the grid never
        // lays out rows that are no longer in showList.
        if (showList.isEmpty()) {
            rvGroupMember.setVisibility(View.INVISIBLE);
            mAdapter.notifyDataSetChanged();
        } else {
            rvGroupMember.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        TLRPC.User user = showList.get(position);

        boolean isContact = false;
        // The "basic_info" argument is overridden to false for the current user and for anyone
        // found among the contacts.
        boolean isFromChannel = arguments.getBoolean("basic_info");
        if (user.id == UserConfig.getInstance(currentAccount).clientUserId) {
            isFromChannel = false;
        }
        // Scans the contacts returned by ContactsController for the tapped user's id.
        for (NewContacts contacts : ContactsController.getInstance(currentAccount).getNewContacts(true, false)) {
            if (contacts.id == user.id) {
                isContact = true;
                break;
            }
        }
        // contacts always get the full profile
        if (isContact)
            isFromChannel = false;

        Bundle args = new Bundle();
        args.putInt("user_id", user.id);
        args.putBoolean("basic_info", isFromChannel);
        // fromChannel is always sent as true, whatever basic_info ends up as.
        args.putBoolean("fromChannel", true);
        presentFragment(new NewProfileActivity(args));
    }

    private static class GroupMemberHolder extends RecyclerView.ViewHolder {
        private BackupImageView ivHeadPhoto;
        private TextView tvName;

        public GroupMemberHolder(View itemView) {
            super(itemView);
            ivHeadPhoto = itemView.findViewById(R.id.ivHeadPhoto);
            tvName = itemView.findViewById(R.id.tvName);
        }

        public void bindViewHolder(TLRPC.User user, int position) {
            String userName;
            // The nickname is shown when set; otherwise UserObject.getUserName builds the name.
            if (TextUtils.isEmpty(user.getNickName())) {
                userName = UserObject.getUserName(user);
            } else {
                userName = user.getNickName();
            }
            tvName.setText(userName);

            // A user without a photo object gets no photo locations, so the default head is shown.
            TLRPC.FileLocation photo = user.photo != null ? user.photo.photo_small : null;
            TLRPC.FileLocation bigphoto = user.photo != null ? user.photo.photo_big : null;
            AvatarDrawable avatarDrawable = new AvatarDrawable();
            avatarDrawable.setProfile(true);
            avatarDrawable.setInfo(user);
            ivHeadPhoto.setRoundRadius(AndroidUtilities.dp(4));
            ivHeadPhoto.setImage(photo, "78_78", ivHeadPhoto.getResources().getDrawable(R.drawable.ic_head_default));
            // The cell's image is hidden while PhotoViewer is showing this user's big photo, and
            // visible otherwise.
            ivHeadPhoto.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(bigphoto), false);
        }
    }
}
