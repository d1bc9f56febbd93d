package org.telegram.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.GroupAdapter;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.LayoutHelper;

/**
 * Group chat list screen. Row 0 of the adapter is the group-notification entry, and rows 1..n map
 * to channels 0..n-1.
 */
public class GroupActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private RecyclerView mRvGroup;
    private TextView mTvNoGroup;

    private GroupAdapter adapter;
    private List<TLRPC.Chat> channels = new ArrayList<>();

    /**
     * Unread group-notification count shown on row 0. It mirrors
     * ApplicationLoader.newGroupNotifyNum.
     */
    private int num;

    @Override
    public boolean onFragmentCreate() {
        // Registered here and removed in onFragmentDestroy. Both calls must use the same account,
        // or the observer stays registered after the fragment is gone.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.GroupNotifNumPush);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.GroupNotifNumPush);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("AutodownloadGroupChats", R.string.AutodownloadGroupChats));
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_group, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        mTvNoGroup = view.findViewById(R.id.tv_no_group);
        mTvNoGroup.setText(LocaleController.getString("GroupEmpty", R.string.GroupEmpty));
        mRvGroup = view.findViewById(R.id.rv_group);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRvGroup.setLayoutManager(linearLayoutManager);
        setAdapter();
        requestChannels();

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the shared count on resume, because pushes that arrive while this screen is not
        // registered only update ApplicationLoader.newGroupNotifyNum.
        num = ApplicationLoader.newGroupNotifyNum;
        // createView may not have run yet, so the adapter can still be null here.
        if (adapter != null) {
            adapter.setNum(num, "");
        }
    }

    /**
     * 获取群聊列表
     */
    private void requestChannels() {
        TLRPC.GroupContactsRequest req = new TLRPC.GroupContactsRequest();
        // The callback runs off the UI thread, so it is posted back before touching channels or
        // the adapter. Error code 900 is reported as a timeout and every other error as a general
        // failure.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.GroupContactsResponse res = (TLRPC.GroupContactsResponse) response;
                // Results are appended, not replaced. Calling this request twice would list each
                // group twice.
                channels.addAll(res.channels);
                setAdapter();
            } else if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                ToastUtil.show("获取群聊信息超时");
            } else {
                ToastUtil.show("系统错误，获取群聊信息失败");
            }
        }));
    }

    /**
     * The first call creates and attaches the adapter. Later calls only refresh it, because the
     * adapter holds the same channels list that gets mutated.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new GroupAdapter(getParentActivity(), channels);
            adapter.setOnItemClickListener(onItemClickListener);
            mRvGroup.setLayoutManager(new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false));
            mRvGroup.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private GroupAdapter.OnItemClickListener onItemClickListener = pos -> {
        if (pos == 0) {
            presentFragment(new GroupNotifActivity());
        } else {
            // pos - 1 skips the notification row at position 0. For example, pos 3 opens
            // channels.get(2).
            int chatId = channels.get(pos - 1).id;
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            presentFragment(new ChatActivity(args));
        }
    };

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.GroupNotifNumPush) {
            // The first argument is expected to be an int count. It is also written to the shared
            // field so that onResume on a new instance shows the same value.
            num = (int) args[0];
            ApplicationLoader.newGroupNotifyNum = num;
            if (adapter != null) {
                adapter.setNum(num, "");
            }
        }
    }
}
