/*
 * Shows a user's moment timeline as a pull-to-refresh, load-more list under a custom toolbar that
 * fades from transparent to white as the header scrolls away. The user id and flags come from the
 * arguments; one MomentListAction object serves the refresh, load-more and delete callbacks, and
 * the first page loads through autoRefresh at the end of createView. On the signed-in user's own
 * timeline a publish button opens the publish screen, and a successful result rebinds the action
 * and reloads. A moment-change notification, observed between create and destroy, redraws the
 * list's first item.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoria.highperformancefriendscircle.adapters.MomentLineAdapter;
import com.elnoria.highperformancefriendscircle.utils.Utils;
import com.legocity.longchat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LinearLayoutManagerAccurateOffset;
import org.telegram.ui.Components.WechatMaterialHeader;
import org.telegram.ui.action.MomentListAction;

public class MomentLineActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /** Request code of the publish screen, opened from the own timeline. */
    private static final int CODE_PUBLISH = 1;

    private MomentLineAdapter mAdapter;
    private SmartRefreshLayout smartRefreshLayout;

    private int user_id;
    private int sub_flags;

    /**
     * args must not be null; Bundle.getInt yields 0 for a key that is absent, so a missing user_id
     * or sub_flags becomes 0.
     */
    public MomentLineActivity(Bundle args) {
        super(args);
        user_id = args.getInt("user_id");
        sub_flags = args.getInt("sub_flags");
    }

    @Override
    public View createView(Context context) {
        // The built-in action bar is hidden; the layout's own toolbar with back button and title
        // replaces it.
        actionBar.setVisibility(View.GONE);

        final View activityView = LayoutInflater.from(context).inflate(R.layout.activity_moment_line, null);
        fragmentView = activityView;
        RecyclerView recyclerView = activityView.findViewById(R.id.recycler_view);
        LinearLayoutManagerAccurateOffset layoutManager = new LinearLayoutManagerAccurateOffset(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the timeline owner's id, and the same id is passed to the list action
        // below.
        mAdapter = new MomentLineAdapter(this, user_id);
        recyclerView.setAdapter(mAdapter);

        smartRefreshLayout = fragmentView.findViewById(R.id.smart_refresh_layout);
        smartRefreshLayout.setRefreshHeader(new WechatMaterialHeader(fragmentView.getContext()));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(fragmentView.getContext()));
        bindListAction();

        // The own timeline has a button to publish a moment; the list reloads after a publish.
        View ivPublish = fragmentView.findViewById(R.id.ivPublish);
        if (user_id == UserConfig.getInstance(currentAccount).getClientUserId()) {
            ivPublish.setVisibility(View.VISIBLE);
            ivPublish.setOnClickListener(v -> {
                PublishMomentActivity publish = new PublishMomentActivity(new Bundle());
                publish.setTargetFragment(this, CODE_PUBLISH);
                presentFragment(publish);
            });
        }

        ImageView ivBack = fragmentView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishFragment();
            }
        });
        TextView tvTitle = fragmentView.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.FriendCircle);
        View rlToolbar = fragmentView.findViewById(R.id.rlToolbar);
        int statusBarHeight = Utils.getStatusBarHeight(context);
        // Top padding by the status bar height lets the toolbar draw under a translucent status
        // bar while its buttons stay below it.
        rlToolbar.setPadding(0, statusBarHeight, 0, 0);

        // distance is the scroll offset at which the toolbar becomes solid; height is the
        // toolbar's full height including the status bar, the span over which it fades.
        float distance = Utils.dp2px(270);
        int height = statusBarHeight + Utils.dp2px(54);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Offset is taken from the list as a whole rather than summing dy, so it stays
                // right after jumps and refreshes; the accurate-offset layout manager supplies it.
                int offset = recyclerView.computeVerticalScrollOffset();
                Log.e("momentline", "dx : " + dx + " - dy : " + dy + " - offset : " + offset);
                if (offset <= distance) {
                    // fade the toolbar in over the last toolbar-height of the header
                    float percentage = 1 - (distance - (float) offset) / (float) (height);
                    Log.e("momentline", "percentage : " + percentage);

                    if (percentage <= 1 && percentage >= 0) {
                        rlToolbar.setBackgroundColor(argb(percentage, 1.0f, 1.0f, 1.0f));
                    }else{
                        rlToolbar.setBackgroundColor(0);
                    }

                    // Until the header has scrolled past, the toolbar sits over it with a white
                    // back icon and no title; past it the toolbar is opaque white with the dark
                    // icon and the title.
                    ivBack.setImageResource(R.drawable.ic_white_back);
                    tvTitle.setVisibility(View.INVISIBLE);
                } else {
                    rlToolbar.setBackgroundColor(0xFFFFFFFF);
                    ivBack.setImageResource(R.drawable.ic_ab_back);
                    tvTitle.setVisibility(View.VISIBLE);
                }


            }

            // Scales each 0..1 channel to 0..255, rounds by adding 0.5 before truncating, and
            // packs alpha, red, green, blue from high byte to low; alpha 0.5 with white gives
            // 0x80FFFFFF.
            private int argb(float alpha, float red, float green, float blue) {
                return ((int) (alpha * 255.0f + 0.5f) << 24) | ((int) (red * 255.0f + 0.5f) << 16) | ((int) (green * 255.0f + 0.5f) << 8) | (int) (blue * 255.0f + 0.5f);
            }
        });

        // Triggers the refresh listener set in bindListAction, which loads the first page when the
        // screen opens.
        smartRefreshLayout.autoRefresh();

        return fragmentView;
    }

    /** A new action for the list (paging, pull to refresh, deleting own moments). */
    private void bindListAction() {
        // One action object serves load-more, refresh and delete, so all three share its state;
        // calling this again replaces it on both the layout and the adapter.
        MomentListAction momentListAction = new MomentListAction(smartRefreshLayout, mAdapter, this, user_id, sub_flags);
        smartRefreshLayout.setOnLoadMoreListener(momentListAction);
        smartRefreshLayout.setOnRefreshListener(momentListAction);
        mAdapter.setOnDeleteClickListener(momentListAction);
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // smartRefreshLayout is null until createView has run, so a result arriving before that is
        // ignored.
        if (requestCode == CODE_PUBLISH && resultCode == Activity.RESULT_OK && smartRefreshLayout != null) {
            // A fresh action, so that the reload is not held back by the last pull's time.
            bindListAction();
            smartRefreshLayout.autoRefresh();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // Registered here and removed in onFragmentDestroy, so notifications reach this fragment
        // only while it exists; mAdapter is checked because one may come before createView.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.momentMessagesChanged);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.momentMessagesChanged);
        super.onFragmentDestroy();
    }

    /** New or read moment notifications: the cover's unread strip changes. */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.momentMessagesChanged && mAdapter != null) {
            // Only position 0 is redrawn, so the moments below keep their state and scroll
            // position.
            mAdapter.notifyItemChanged(0);
        }
    }
}
