/*
 * Lists a group's administrators in a four-column grid and lets the user add or remove them.
 * initData splits the ChatFull participants into users (creator and admins other than the current
 * account) and memberUsers (ordinary members), and counts every participant in groupUsers. An add
 * or remove tap opens GroupChooseUserActivity with the matching candidate list. Its callback,
 * onChooseUsersListener, sends the role change through MessagesController and, on success, moves
 * the chosen users between the two lists. A chatInfoDidLoaded notification for the same chat
 * rebuilds the lists and refreshes the grid.
 */
package org.telegram.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.GroupEditUserAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SpaceItemDecoration;
import org.telegram.ui.Components.dialog.LoadingDialog;

public class GroupManageAdminActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Admin entries shown in the grid, without the current account; handed to the adapter when it
     * is built, then edited in place and followed by setAdapter.
     */
    private List<TLRPC.User> users = new ArrayList<>();
    /**
     * Participants without an admin role here, offered as candidates when adding admins.
     */
    private List<TLRPC.User> memberUsers = new ArrayList<>();
    /**
     * Every participant in order, current account included; only its size is read, when the
     * adapter is created.
     */
    private List<TLRPC.User> groupUsers = new ArrayList<>();
    private TLRPC.Chat chat;
    private RecyclerView adminList;
    private GroupEditUserAdapter adapter;
    private TLRPC.ChatFull info;
    private LoadingDialog loadingDialog;

    public GroupManageAdminActivity(TLRPC.ChatFull chatFull) {
        // Cached chat for the ChatFull id; initData reads chat.admins_enabled, so this must be set
        // before initData runs.
        this.chat = MessagesController.getInstance(currentAccount).getChat(chatFull.id);
        info = chatFull;
        initData();
    }

    /**
     * Clears and refills all three lists from info, so it can run again on every
     * chatInfoDidLoaded; with no participants, all three stay empty.
     */
    private void initData() {
        users.clear();
        memberUsers.clear();
        groupUsers.clear();
        if (info.participants != null && info.participants.participants != null) {
            for (int a = 0; a < info.participants.participants.size(); a++) {
                TLRPC.ChatParticipant participant = info.participants.participants.get(a);
                // Supergroup entries wrap a ChannelParticipant whose subtype gives the role, while
                // basic group entries are typed directly.
                if (participant instanceof TLRPC.TL_chatChannelParticipant) {
                    TLRPC.ChannelParticipant channelParticipant = ((TLRPC.TL_chatChannelParticipant) participant).channelParticipant;
                    if (channelParticipant instanceof TLRPC.TL_channelParticipantCreator) {
                        // The current account is skipped, so it never becomes a removal candidate;
                        // as a creator or admin it is not put in memberUsers either.
                        if (participant.user_id != UserConfig.getInstance(currentAccount).clientUserId) {
                            users.add(MessagesController.getInstance(currentAccount).getUser(participant.user_id));
                        }
                    } else if (channelParticipant instanceof TLRPC.TL_channelParticipantAdmin) {
                        if (participant.user_id != UserConfig.getInstance(currentAccount).clientUserId) {
                            users.add(MessagesController.getInstance(currentAccount).getUser(participant.user_id));
                        }
                    } else {
                        memberUsers.add(MessagesController.getInstance(currentAccount).getUser(participant.user_id));
                    }
                } else if (participant instanceof TLRPC.TL_chatParticipantCreator) {
                    if (participant.user_id != UserConfig.getInstance(currentAccount).clientUserId) {
                        users.add(MessagesController.getInstance(currentAccount).getUser(participant.user_id));
                    }
                } else if (chat.admins_enabled && participant instanceof TLRPC.TL_chatParticipantAdmin) {
                    if (participant.user_id != UserConfig.getInstance(currentAccount).clientUserId) {
                        users.add(MessagesController.getInstance(currentAccount).getUser(participant.user_id));
                    }
                } else {
                    memberUsers.add(MessagesController.getInstance(currentAccount).getUser(participant.user_id));
                }
                // Added for every participant regardless of role; e.g. 10 participants with a
                // creator and two admins give groupUsers 10, memberUsers 7 and users 3, or users 2
                // when the current account is one of those three.
                groupUsers.add(MessagesController.getInstance(currentAccount).getUser(info.participants.participants.get(a).user_id));
            }
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GroupAdmins", R.string.GroupAdmins));
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_group_manage_admin, null);
        frameLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int i) {
                // Item id -1 is the back button, the only item handled here.
                if (i == -1) {
                    finishFragment();
                }
            }
        });
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        adminList = (RecyclerView) view.findViewById(R.id.admin_list);
        setAdapter();
        // The dialog is created only here, so onChooseUsersListener needs createView to have run
        // first.
        loadingDialog = new LoadingDialog(getParentActivity());
    }

    @Override
    public boolean onFragmentCreate() {
        // Paired with the removal in onFragmentDestroy, so chat info reloads reach
        // didReceivedNotification while the fragment is alive.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.chatInfoDidLoaded);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.chatInfoDidLoaded);
        super.onFragmentDestroy();
    }

    /**
     * The first call builds the adapter, grid and edit listener. Later calls only call
     * notifyDataSetChanged, which relies on the lists being changed in place.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new GroupEditUserAdapter(getParentActivity(), users, true, groupUsers.size() - 1);
            adapter.setOnEditListener(isAdd -> {
                GroupChooseUserActivity groupChooseUserActivity;
                Bundle bundle = new Bundle();
                // Adding offers memberUsers as candidates; removing offers the current admin list.
                if (isAdd) {
                    bundle.putBoolean("isAdd", true);
                    bundle.putBoolean("isEditAdmin", true);
                    // remaining admin slots out of five
                    bundle.putInt("size", 5 - users.size());
                    groupChooseUserActivity = new GroupChooseUserActivity(bundle, memberUsers);

                } else {
                    bundle.putBoolean("isAdd", false);
                    bundle.putBoolean("isEditAdmin", true);
                    groupChooseUserActivity = new GroupChooseUserActivity(bundle, users);
                }
                groupChooseUserActivity.setOnChooseUsersListener(onChooseUsersListener);
                presentFragment(groupChooseUserActivity);
            });
            adminList.setLayoutManager(new GridLayoutManager(getParentActivity(), 4));
            adminList.addItemDecoration(new SpaceItemDecoration(4, AndroidUtilities.dp(10), false));
            adminList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The users parameter shadows the field, so this.users below is the admin list. The whole
     * selection is sent in one call with rights whose add_admins equals isAdd.
     */
    private GroupChooseUserActivity.OnChooseUsersListener onChooseUsersListener = (users, isAdd) -> {
        loadingDialog.setContent(isAdd ? "添加管理员中" : "删除管理员中");
        loadingDialog.show();
        TLRPC.TL_channelAdminRights adminRights = new TLRPC.TL_channelAdminRights();
        adminRights.add_admins = isAdd;
        // The chat is read again from the cache for its megagroup flag and for the reload on
        // USER_NOT_PARTICIPANT.
        TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(info.id);
        MessagesController.getInstance(currentAccount).setUsersAdminRole(info.id, users, adminRights, chat.megagroup, this, error -> {
            loadingDialog.dismiss();
            if (error == null) {
                // List edits run on the UI thread because they feed the adapter. Lists change
                // locally with no reload; e.g. adding two of seven members leaves five in
                // memberUsers.
                AndroidUtilities.runOnUIThread(() -> {
                    if (isAdd) {
                        this.users.addAll(users);
                        memberUsers.removeAll(users);
                    } else {
                        memberUsers.addAll(users);
                        this.users.removeAll(users);
                    }
                    setAdapter();
                });
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show("设置管理员超时");
                } else if (error.text.contains("NO_EDIT_CHAT_PERMISSION")) {
                    ToastUtil.show("您没有操作权限");
                    // Other screens are told that permissions changed, and this one closes because
                    // further edits would fail the same way.
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.GroupPermissionChanged, 2);
                    finishFragment();
                } else if (error.text.contains("USER_NOT_PARTICIPANT")) {
                    ToastUtil.show("有成员已不在本群");
                    // Requests fresh chat info; when that posts chatInfoDidLoaded for this chat,
                    // didReceivedNotification rebuilds the lists.
                    MessagesController.getInstance(currentAccount).loadFullChat(chat.id, 0, false);
                } else {
                    ToastUtil.show("设置管理员失败");
                }
            }

        });
    };

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // The notification fires for any chat, so only an update with this group's id is applied.
        if (id == NotificationCenter.chatInfoDidLoaded && ((TLRPC.ChatFull) args[0]).id == info.id) {
            info = (TLRPC.ChatFull) args[0];
            initData();
            // Before createView there is no list view, but the lists are still rebuilt, so the
            // grid built later uses fresh data.
            if (adminList != null) {
                setAdapter();
            }
        }
    }
}
