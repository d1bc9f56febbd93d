/*
 * Lets the current user pick another group member to hand ownership of the group to. The
 * constructor builds the candidate list from the ChatFull participants, and createView inflates
 * the layout and has initView wire up the search field, the list and the confirm dialog. Typing
 * filters groupUsers into disPlayUsers by name, and the list always shows disPlayUsers, so click
 * positions index into it. Tapping a row stores chooseIndex and opens a confirm dialog, and
 * confirming sends a GroupTransferRequest whose reply is handled on the UI thread. Between create
 * and destroy the screen listens for chatInfoDidLoaded and rebuilds the candidates when the
 * group's full info reloads.
 */
package org.telegram.ui.group;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import org.telegram.ui.Adapters.GroupUserAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LineItemDecoration;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;

public class GroupChooseOwnerActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private GroupUserAdapter adapter;
    private RecyclerView userList;
    private TextView no_result;
    private View search_hint;
    private EditText search;
    /**
     * Every transfer candidate, excluding the logged-in user; the search filters over this list.
     */
    private List<TLRPC.User> groupUsers = new ArrayList<>();
    /**
     * Matches from the most recent non-empty query; remove() keeps it in step when a member turns
     * out to have left.
     */
    private List<TLRPC.User> searchUsers = new ArrayList<>();
    /**
     * The rows currently on screen. Adapter positions, chooseIndex and the position passed to
     * requestChooseOwner all index into this list, so it is refilled in place rather than
     * reassigned.
     */
    private List<TLRPC.User> disPlayUsers = new ArrayList<>();
    private TLRPC.Chat chat;
    private TLRPC.ChatFull info;
    private MessageDialog messageDialog;
    private LoadingDialog loadingDialog;

    /**
     * -1 means no pending choice. A click sets it, cancelling resets it, and requestChooseOwner
     * does nothing for -1.
     */
    private int chooseIndex = -1;

    public GroupChooseOwnerActivity(TLRPC.ChatFull info) {
        this.info = info;
        // The candidates are built before any view exists, so initView can fill the list on first
        // display.
        getGroupUsers();
    }

    /**
     * Rebuilds groupUsers from info, skipping the logged-in user, who cannot be their own
     * successor.
     */
    private void getGroupUsers() {
        // chat supplies the id and access_hash that requestChooseOwner puts in the transfer
        // request.
        chat = MessagesController.getInstance(currentAccount).getChat(info.id);
        int userId = UserConfig.getInstance(currentAccount).clientUserId;
        groupUsers.clear();
        if (info.participants != null && info.participants.participants != null) {
            for (int i = 0; i < info.participants.participants.size(); i++) {
                if (info.participants.participants.get(i).user_id != userId) {
                    groupUsers.add(MessagesController.getInstance(currentAccount).getUser(info.participants.participants.get(i).user_id));
                }
            }
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // Registered here and removed in onFragmentDestroy, so updates arrive only while the
        // fragment is alive.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.chatInfoDidLoaded);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.chatInfoDidLoaded);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GroupChooseOwner", R.string.GroupChooseOwner));
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout)fragmentView;
        View cont = LayoutInflater.from(context).inflate(R.layout.activity_group_choose_owner,null);
        frameLayout.addView(cont, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,LayoutHelper.MATCH_PARENT));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back-button id.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        initView(cont);
        // Created once here and shown only while a transfer request is in flight.
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent("转让群主中");
        return fragmentView;
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the query restores the full candidate list and hides the no-result text.
            if (TextUtils.isEmpty(s)) {
                disPlayUsers.clear();
                disPlayUsers.addAll(groupUsers);
                no_result.setVisibility(View.GONE);
                userList.setVisibility(View.VISIBLE);
                setAdapter();
            } else {
                toSearch(s.toString());
            }
        }
    };

    private void toSearch(String search) {
        searchUsers.clear();
        for (int i = 0; i < groupUsers.size(); i++) {
            // First and last names are joined with no separator and matched case-sensitively with
            // contains. For example, "Ann" + "Lee" gives "AnnLee", so the query "nL" matches it
            // but "ann" does not.
            String name = groupUsers.get(i).first_name + groupUsers.get(i).last_name;
            if (name.contains(search)) {
                searchUsers.add(groupUsers.get(i));
            }
        }
        disPlayUsers.clear();
        disPlayUsers.addAll(searchUsers);
        // With zero matches the list is hidden and the query is echoed in the no-result text
        // instead.
        if (disPlayUsers.size() == 0) {
            userList.setVisibility(View.GONE);
            no_result.setVisibility(View.VISIBLE);
            no_result.setText(String.format("没有包含\"%s\"的用户",search));
        } else {
            userList.setVisibility(View.VISIBLE);
            no_result.setVisibility(View.GONE);
            setAdapter();
        }
    }

    void initView(View view) {
        search_hint = view.findViewById(R.id.hint);
        search = view.findViewById(R.id.search);
        // The hint overlay is hidden while the field has focus and shown again when it loses
        // focus.
        search.setOnFocusChangeListener((v,hasFocus) -> search_hint.setVisibility(hasFocus ? View.GONE : View.VISIBLE));
        search.addTextChangedListener(watcher);
        userList = view.findViewById(R.id.userList);
        no_result = view.findViewById(R.id.no_result);
        // With no candidates the adapter is not created yet; a later setAdapter call from the
        // watcher creates it.
        if (groupUsers.size() > 0) {
            disPlayUsers.addAll(groupUsers);
            setAdapter();
        }
        messageDialog = new MessageDialog(getParentActivity());
        messageDialog.setCancleText(LocaleController.getString("Cancel", R.string.Cancel));
        messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
        // Confirm sends the request for the stored index. Cancel clears chooseIndex so a stale
        // choice cannot be sent later.
        messageDialog.setBottonClickListener(confirm -> {
            if (confirm) {
                requestChooseOwner(chooseIndex);
            } else {
                chooseIndex = -1;
                messageDialog.dismiss();
            }
        });
    }

    /**
     * The position refers to the filtered disPlayUsers, not groupUsers, because the shown list
     * depends on the current query.
     */
    private GroupUserAdapter.OnItemClickListener onItemClickListener = position -> {
        chooseIndex = position;
        String name = disPlayUsers.get(position).first_name + disPlayUsers.get(position).last_name;
        messageDialog.setMessageContent(String.format("确认选择 %s 为新群主，你将自动放弃群主身份",name));
        messageDialog.show();
    };

    /**
     * The first call creates the adapter, layout manager and divider. Later calls only notify, so
     * the item decoration is never added twice.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new GroupUserAdapter(getParentActivity(), disPlayUsers);
            adapter.setOnItemClickListener(onItemClickListener);
            userList.setLayoutManager(new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false));
            userList.addItemDecoration(new LineItemDecoration(AndroidUtilities.dp(2),true));
            userList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first entry with this id from searchUsers and groupUsers; the caller removes the
     * row from disPlayUsers itself.
     */
    private void remove(int user_id) {
        for (int i = 0; i < searchUsers.size(); i++) {
            if (searchUsers.get(i).id == user_id) {
                searchUsers.remove(i);
                break;
            }
        }
        for (int i = 0; i < groupUsers.size(); i++) {
            if (groupUsers.get(i).id == user_id) {
                groupUsers.remove(i);
                break;
            }
        }
    }

    private void requestChooseOwner(int position) {
        if (position == -1) {
            return;
        }
        loadingDialog.show();
        TLRPC.User user = disPlayUsers.get(position);
        TLRPC.GroupTransferRequest req = new TLRPC.GroupTransferRequest();
        req.peer_id = chat.id;
        req.peer_type = 4;
        req.transfer_user_id = user.id;
        req.access_hash = chat.access_hash;
        // The reply callback may run off the main thread, so all dialog, toast and list work is
        // posted to the UI thread.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null) {
                ToastUtil.show("转让成功");
                // On success, other screens are notified through updateInterfaces and
                // GroupPermissionChanged before this screen closes.
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces,8192);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.GroupPermissionChanged,2);
                finishFragment();
            } else if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                ToastUtil.show("转让群主超时");
            } else if (error.text.contains("NO_EDIT_CHAT_PERMISSION")) {
                ToastUtil.show("您没有操作权限");
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.GroupPermissionChanged,2);
                finishFragment();
            } else if (error.text.contains("USER_NOT_PARTICIPANT")) {
                ToastUtil.show("该成员已不在本群");
                disPlayUsers.remove(position);
                remove(user.id);
                setAdapter();
                MessagesController.getInstance(currentAccount).loadFullChat(chat.id,0,false);
            } else {
                ToastUtil.show("转让群主失败");
            }
        }));
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only reloads for this screen's chat are applied; info for other chats is ignored.
        if (id == NotificationCenter.chatInfoDidLoaded && ((TLRPC.ChatFull) args[0]).id == info.id) {
            info = (TLRPC.ChatFull)args[0];
            getGroupUsers();
            // userList is null until createView has run. Replaying afterTextChanged reapplies the
            // current query to the rebuilt candidate list.
            if (userList != null) {
                watcher.afterTextChanged(search.getText());
            }
        }
    }
}
