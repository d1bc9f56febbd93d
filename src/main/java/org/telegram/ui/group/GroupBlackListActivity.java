/*
 * Shows and edits a group's blacklist. The constructor sorts the chat's participants into
 * candidates who may be banned, and createView loads the banned list from the server into a
 * four-column grid. The grid's add or remove action opens GroupChooseUserActivity over the
 * candidates or over the banned users. Picks come back through onChooseUsersListener, which sends
 * a kick or relieve request; on success the lists are changed in place, the same adapter is
 * refreshed and the full chat is reloaded. Every network callback is posted to the UI thread
 * before it touches the lists.
 */
package org.telegram.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.GroupEditUserAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SpaceItemDecoration;
import org.telegram.ui.Components.dialog.LoadingDialog;

public class GroupBlackListActivity extends BaseFragment {

    private RecyclerView adminList;
    private TLRPC.ChatFull info;
    private TLRPC.Chat chat;
    /**
     * Banned users; the adapter holds this same list, so changing it here and then calling
     * setAdapter is how the grid is updated.
     */
    private List<TLRPC.User> users = new ArrayList<>();
    private GroupEditUserAdapter adapter;
    /**
     * Participants who are neither creator nor admin, that is, those that can be banned; its size
     * is passed to the adapter as the total.
     */
    private List<TLRPC.User> memberUsers = new ArrayList<>();
    /**
     * Every participant, admins and creator included, filled by initData.
     */
    private List<TLRPC.User> groupUsers = new ArrayList<>();
    /**
     * Created in initView; shown while a kick or relieve request is in flight and dismissed in
     * that request's callback.
     */
    private LoadingDialog loadingDialog;

    /**
     * Runs from the constructor, once chat is known (the chat.admins_enabled branch reads it).
     */
    private void initData() {
        // With no participants loaded, both lists stay empty and the chooser offers nobody to ban.
        if (info.participants != null && info.participants.participants != null) {
            for (int i = 0; i < info.participants.participants.size(); i++) {
                TLRPC.ChatParticipant participant = info.participants.participants.get(i);
                // Channel-style participants carry their role in the nested channelParticipant, so
                // creator and admin are excluded by checking that object instead.
                if (participant instanceof TLRPC.TL_chatChannelParticipant) {
                    TLRPC.ChannelParticipant channelParticipant = ((TLRPC.TL_chatChannelParticipant) participant).channelParticipant;
                    if (!(channelParticipant instanceof TLRPC.TL_channelParticipantCreator)
                            && !(channelParticipant instanceof TLRPC.TL_channelParticipantAdmin)) {
                        memberUsers.add(MessagesController.getInstance(currentAccount).getUser(participant.user_id));
                    }
                } else if (!(participant instanceof TLRPC.TL_chatParticipantCreator)) {
                    // In a basic group the creator is always left out, but admins count as
                    // ordinary members unless admins are enabled for the chat. For example, with
                    // admins_enabled false an admin participant lands in memberUsers; with it
                    // true, it is skipped.
                    if (chat.admins_enabled) {
                        if (!(participant instanceof TLRPC.TL_chatParticipantAdmin))
                            memberUsers.add(MessagesController.getInstance(currentAccount).getUser(participant.user_id));
                    } else {
                        memberUsers.add(MessagesController.getInstance(currentAccount).getUser(participant.user_id));
                    }
                }
                // Runs for each participant, whatever its role.
                groupUsers.add(MessagesController.getInstance(currentAccount).getUser(info.participants.participants.get(i).user_id));
            }
        }
    }

    public GroupBlackListActivity(TLRPC.ChatFull info) {
        this.info = info;
        chat = MessagesController.getInstance(currentAccount).getChat(info.id);
        initData();
    }

    @Override
    public boolean onFragmentCreate() {
        // Reads the chat again so later requests use the controller's current copy, including its
        // access_hash.
        chat = MessagesController.getInstance(currentAccount).getChat(info.id);
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GroupBlackList", R.string.GroupBlackList));
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_group_manage_blacklist, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar reports for its back button.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        adminList = view.findViewById(R.id.admin_list);
        // The request starts before loadingDialog exists, but its callback never touches the
        // dialog; only kick and relieve do, and those start later from the chooser.
        requestGetBlackList();
        loadingDialog = new LoadingDialog(getParentActivity());
    }

    private void setAdapter() {
        // The first call builds the adapter and grid; later calls only pass the new candidate
        // count and redraw, because the adapter already shares the users list.
        if (adapter == null) {
            adapter = new GroupEditUserAdapter(getParentActivity(), users, false, memberUsers.size());
            adapter.setOnEditListener(isAdd -> {
                Bundle args = new Bundle();
                GroupChooseUserActivity fragment;
                // Adding opens the chooser over memberUsers to pick users to ban; removing opens
                // it over users, the current blacklist, to pick users to unban.
                if (isAdd) {
                    args.putBoolean("isAdd", true);
                    args.putBoolean("isEditAdmin", false);
                    fragment = new GroupChooseUserActivity(args, memberUsers);
                } else {
                    args.putBoolean("isAdd", false);
                    args.putBoolean("isEditAdmin", false);
                    fragment = new GroupChooseUserActivity(args, users);
                }
                fragment.setOnChooseUsersListener(onChooseUsersListener);
                presentFragment(fragment);
            });
            adminList.setLayoutManager(new GridLayoutManager(getParentActivity(), 4));
            adminList.addItemDecoration(new SpaceItemDecoration(4, AndroidUtilities.dp(10), false));
            adminList.setAdapter(adapter);
        } else {
            adapter.setAllSize(memberUsers.size());
            adapter.notifyDataSetChanged();
        }
    }

    private void requestGetBlackList() {
        TLRPC.TL_channels_getParticipants req = new TLRPC.TL_channels_getParticipants();
        // Asks only for banned participants, with an empty search string and just the first 50
        // from offset 0, so a longer blacklist is cut at 50.
        req.filter = new TLRPC.TL_channelParticipantsBanned();
        req.filter.q = "";
        req.limit = 50;
        req.offset = 0;
        req.channel = MessagesController.getInstance(currentAccount).getInputChannel(chat.id);
        // The reply arrives off the UI thread and is posted to it before any list or view is
        // touched.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.channels_ChannelParticipants participants = (TLRPC.channels_ChannelParticipants) response;
                // Appends to the list the adapter will share, so the grid is built only once this
                // first response arrives.
                users.addAll(participants.users);
                setAdapter();
            } else if (error.text.contains("NO_EDIT_CHAT_PERMISSION")) {
                ToastUtil.show("您没有权限获取");
            } else {
                ToastUtil.show("获取黑名单失败");
            }
        }), 2);
    }

    /**
     * The lambda's users parameter shadows the field: it is the chooser's selection, not the
     * blacklist.
     */
    private GroupChooseUserActivity.OnChooseUsersListener onChooseUsersListener = (users, isAdd) -> {
        if (isAdd) {
            loadingDialog.setContent("正在拉黑");
            requestBlack(users);
        } else {
            loadingDialog.setContent("正在取消拉黑");
            removeBlack(users);
        }
    };

    private void requestBlack(List<TLRPC.User> list) {
        loadingDialog.show();
        // The server request takes user ids, so the chosen User objects are reduced to their ids
        // in the same order.
        ArrayList<Integer> ids = new ArrayList<>();
        for (TLRPC.User user : list) {
            ids.add(user.id);
        }
        TLRPC.GroupKickOutRequest req = new TLRPC.GroupKickOutRequest();
        req.kicked_ids = ids;
        req.peer_id = chat.id;
        req.peer_type = 4;
        req.access_hash = chat.access_hash;
        req.kick_type = 2;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null) {
                // The chosen users move from the candidates to the blacklist. For example, banning
                // 2 of 5 candidates leaves memberUsers at 3, which setAdapter passes as the new
                // total, and the full chat is then reloaded.
                users.addAll(list);
                memberUsers.removeAll(list);
                setAdapter();
                MessagesController.getInstance(currentAccount).loadFullChat(chat.id, 0, true);
            } else if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                ToastUtil.show("拉黑超时");
            } else if (error.text.contains("NO_EDIT_CHAT_PERMISSION")) {
                ToastUtil.show("您没有权限拉黑");
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.GroupPermissionChanged, 2);
                finishFragment();
            } else {
                ToastUtil.show("拉黑超时");
            }
        }));
    }

    private void removeBlack(List<TLRPC.User> list) {
        loadingDialog.show();
        ArrayList<Integer> ids = new ArrayList<>();
        for (TLRPC.User user : list) {
            ids.add(user.id);
        }
        TLRPC.GroupRelieveKickOutRequest req = new TLRPC.GroupRelieveKickOutRequest();
        req.ids = ids;
        req.peer_id = chat.id;
        req.peer_type = 4;
        req.access_hash = chat.access_hash;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null) {
                // An error-free response still counts as failure unless it is TL_boolTrue.
                if (response instanceof TLRPC.TL_boolTrue) {
                    // Unbanned users are removed from the blacklist; memberUsers is left as it is.
                    users.removeAll(list);
                    setAdapter();
                    MessagesController.getInstance(currentAccount).loadFullChat(chat.id, 0, true);
                } else {
                    ToastUtil.show("解除拉黑失败");
                }
            } else if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                ToastUtil.show("解除拉黑超时");
            } else if (error.text.contains("NO_EDIT_CHAT_PERMISSION")) {
                ToastUtil.show("您没有权限解除拉黑");
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.GroupPermissionChanged, 2);
                finishFragment();
            } else if (error.text.contains("PARTICIPANT_NOT_EXISTS")) {
                ToastUtil.show("该成员不存在");
            } else {
                ToastUtil.show("解除拉黑超时");
            }
        }));
    }
}
