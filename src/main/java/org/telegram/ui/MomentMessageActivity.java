/*
 * Lists the account's moment messages, taken straight from MessagesController.momentMessages, and
 * clears their unread count once they are on screen. The fragment observes momentMessagesChanged
 * between create and destroy. createView builds a frame holding the list with the empty text over
 * it, then calls showMessages. showMessages may first hand the authors' ids to
 * FriendCircleAdapter.loadUsers and wait for its callback before it fills the list. Later change
 * notifications run it again only while unread messages remain.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoria.highperformancefriendscircle.adapters.FriendCircleAdapter;
import com.elnoria.highperformancefriendscircle.beans.FriendCircleBean;
import com.legocity.longchat.R;

import org.telegram.bean.MomentMessage;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.CommonAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.holder.MomentMessageHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * The likes and comments on the user's moments (and replies to the user's comments), newest
 * first, as they came in through the updates; opening it marks them read. A row opens its moment.
 */
public class MomentMessageActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Wraps the controller's own list rather than a copy, so the notifyDataSetChanged in
     * showMessages is what makes new entries appear.
     */
    private CommonAdapter<MomentMessage> adapter;
    private TextView emptyView;
    /**
     * True only while the loadUsers callback re-enters showMessages, so that pass skips loadUsers
     * and fills the list instead of asking again.
     */
    private boolean loadingUsers;

    @Override
    public boolean onFragmentCreate() {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.momentMessagesChanged);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.momentMessagesChanged);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("MomentMessages", R.string.MomentMessages));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CommonAdapter<>(MessagesController.getInstance(currentAccount).momentMessages, MomentMessageHolder.class, v -> {
            // Expects each row view's tag to be its MomentMessage; that message's userDynamic is
            // wrapped for the detail page.
            MomentMessage message = (MomentMessage) v.getTag();
            presentFragment(new MomentDetailActivity(new Bundle(), new FriendCircleBean(message.userDynamic)));
        });
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(LocaleController.getString("MomentNoMessages", R.string.MomentNoMessages));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // The list gets no adapter here; showMessages attaches it once the users are ready.
        showMessages(recyclerView);
        return fragmentView;
    }

    /** Shows the messages once their users are known, and marks them read. */
    private void showMessages(RecyclerView recyclerView) {
        MessagesController controller = MessagesController.getInstance(currentAccount);
        // A set, so an author with several messages is asked for only once; an empty message list
        // gives an empty set.
        Set<Integer> ids = new HashSet<>();
        for (MomentMessage message : controller.momentMessages) {
            ids.add(message.getUserId());
        }
        // When loadUsers returns true the method stops and waits for the callback, which calls it
        // again with loadingUsers set; when it returns false the list is shown right away.
        if (!loadingUsers && FriendCircleAdapter.loadUsers(ids, () -> {
            loadingUsers = true;
            showMessages(recyclerView);
            loadingUsers = false;
        })) {
            return;
        }
        // The first pass that gets this far attaches the adapter; every later pass only redraws
        // the rows.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        emptyView.setVisibility(controller.momentMessages.isEmpty() ? View.VISIBLE : View.GONE);
        // The count is zeroed before momentMessagesChanged is posted, so this fragment's own
        // handler, which needs unread messages, does not run showMessages again, while other
        // observers still get the change.
        if (controller.unreadMomentMessages != 0) {
            controller.unreadMomentMessages = 0;
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.momentMessagesChanged);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.momentMessagesChanged && fragmentView != null && MessagesController.getInstance(currentAccount).unreadMomentMessages != 0) {
            // The list is the frame's first child because createView adds it before the empty
            // text.
            showMessages((RecyclerView) ((FrameLayout) fragmentView).getChildAt(0));
        }
    }
}
