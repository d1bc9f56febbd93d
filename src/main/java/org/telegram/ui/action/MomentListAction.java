/*
 * Loads one user's moments page by page into a MomentProvider and deletes a moment when its delete
 * view is clicked. Pull-to-refresh asks for page 0, at most once every five seconds. Load-more
 * derives the page number from how many beans the provider already holds. Both go through
 * getDataList, whose network callback moves to the UI thread, ends the SmartRefreshLayout
 * animation, and passes the response to handleResult, which either replaces or appends beans.
 * Deletion sends a removal request and, on a true response, removes the matching bean from the
 * provider.
 */
package org.telegram.ui.action;

import android.support.v4.util.ArraySet;
import android.view.View;

import com.elnoria.highperformancefriendscircle.beans.FriendCircleBean;
import com.elnoria.highperformancefriendscircle.interfaces.MomentProvider;
import com.legocity.longchat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.util.UrlUtils;

public class MomentListAction implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {
    private SmartRefreshLayout layout;
    private MomentProvider provider;
    private BaseFragment fragment;
    private int user_id;
    private int sub_flags;
    private static final int PAGE_SIZE = 20;
    /**
     * Time of the last refresh that actually sent a request. It starts at 0, so the first refresh
     * always passes the five-second check.
     */
    private long mLastRefreshTime;

    public MomentListAction(SmartRefreshLayout layout, MomentProvider provider, BaseFragment fragment, int user_id, int sub_flags) {
        this.layout = layout;
        this.provider = provider;
        this.fragment = fragment;
        this.user_id = user_id;
        this.sub_flags = sub_flags;
    }

    /**
     * A pageNo of 0 is treated as a refresh; any other value is treated as loading more. The
     * callback below relies on that rule to choose which animation to finish and whether to
     * replace or append.
     */
    private void getDataList(final int pageNo, final int page_size) {
        TLRPC.TL_friend_circle_getUserDynamics req = new TLRPC.TL_friend_circle_getUserDynamics();
        req.user_id = user_id;
        req.sub_flags = sub_flags;
        req.page_no = pageNo;
        req.page_size = page_size;
        ConnectionsManager.getInstance(fragment.getCurrentAccount()).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                // The result is reposted to the UI thread because it touches the refresh layout
                // and the provider's list.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The animation is finished before handleResult runs, so it still stops
                        // when the handler returns early on an error or a null response.
                        if (pageNo == 0) {
                            layout.finishRefresh();
                        } else {
                            layout.finishLoadMore();
                        }
                        handleResult(response, error, pageNo != 0);
                    }
                });
            }
        }, 10);
    }

    /**
     * Handles a page of moments. On error or null it only logs, leaving the provider's list and
     * the load-more state unchanged.
     */
    private void handleResult(TLObject object, TLRPC.TL_error tl_error, boolean loadMore) {
        if (tl_error != null) {
            FileLog.e("TL_friend_circle_getUserDynamics error : " + tl_error.code + " = " + tl_error.text);
            return;
        }
        if (object == null) {
            FileLog.e("TL_friend_circle_getUserDynamics response is null");
            return;
        }
        final TLRPC.TL_friend_circle_UserDynamics userDynamics = (TLRPC.TL_friend_circle_UserDynamics) object;
        FileLog.d("userDynamics : " + userDynamics.dynamic_list.size());
        // Load-more stays enabled only after a full page. For example, 20 items keeps it on, while
        // 13 items means the end was reached and turns it off. The literal 20 matches PAGE_SIZE.
        layout.setEnableLoadMore(userDynamics.dynamic_list.size() >= 20);
        String coverUrl = UrlUtils.parseUri(userDynamics.front_cover_url);
        provider.setCoverImage(coverUrl);
        // Message ids already held. The set is built only when appending, so items the server
        // returns again in a later page are not shown twice.
        Set<Long> messageIdSet = null;
        if (loadMore) {
            List<FriendCircleBean> friendCircleBeanList = provider.getFriendCircleBeans();
            if (friendCircleBeanList != null && !friendCircleBeanList.isEmpty()) {
                messageIdSet = new ArraySet<>();
                for (FriendCircleBean friendCircleBean : friendCircleBeanList) {
                    messageIdSet.add(friendCircleBean.getMessageId());
                }
            }
        }
        List<FriendCircleBean> beans = new ArrayList<>();
        for (TLRPC.friend_circle_UserDynamic userDynamic : userDynamics.dynamic_list) {
            long messageId = userDynamic.publish_message_id;
            // When nothing is held yet the set stays null and no item is skipped.
            if (loadMore && messageIdSet != null && messageIdSet.contains(messageId)) {
                continue;
            }
            FileLog.e("userDynamicInfo " + userDynamic.publish_message_id + " : " + userDynamic.info_list.size());
            beans.add(new FriendCircleBean(userDynamic));
        }
        // A refresh replaces the whole list; load-more appends only the beans that were not
        // already present.
        if (loadMore) {
            provider.addFriendCircleBeans(beans);
        } else {
            provider.setFriendCircleBeans(beans);
        }
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        long now = System.currentTimeMillis();
        // A refresh within 5000 ms of the last accepted one ends at once without a request.
        // mLastRefreshTime is not updated here, so the window is counted from the last real
        // request.
        if (now - mLastRefreshTime <= 5000) {
            FileLog.d("not reach refresh duration limit");
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            return;
        }
        mLastRefreshTime = now;
        getDataList(0, PAGE_SIZE);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page index comes from integer division of the count held. For example, 40 beans asks
        // for page 2, and so does 45; in the second case the repeated items are dropped by the
        // message-id filter in handleResult.
        getDataList(provider.getFriendCircleBeans().size() / PAGE_SIZE, PAGE_SIZE);
    }

    @Override
    public void onClick(View v) {
        // The delete view carries its FriendCircleBean as its tag; other clicks are ignored.
        if (v.getId() == R.id.txt_delete) {
            deleteMoment((FriendCircleBean) v.getTag());
        }
    }

    private void deleteMoment(final FriendCircleBean friendCircleBean) {
        TLRPC.TL_friend_circle_removeMyDynamics req = new TLRPC.TL_friend_circle_removeMyDynamics();
        req.message_id = friendCircleBean.getMessageId();
        ConnectionsManager.getInstance(fragment.getCurrentAccount()).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(response, error, friendCircleBean);
                    }
                });
            }
        }, 10);
    }

    /**
     * Handles the removal reply. Only a TL_boolTrue response changes the list; an error, a null
     * response or any other object is only logged.
     */
    private void handleResult(TLObject object, TLRPC.TL_error tl_error, FriendCircleBean friendCircleBean) {
        if (tl_error != null) {
            FileLog.e("TL_friend_circle_removeMyDynamics error : " + tl_error.code + " = " + tl_error.text);
            return;
        }
        if (object == null) {
            FileLog.e("TL_friend_circle_removeMyDynamics response is null");
            return;
        }
        if (object instanceof TLRPC.TL_boolTrue) {
            int size = provider.getFriendCircleBeans().size();
            // Scans provider positions 1 through size with getItem and compares message ids. It
            // returns after the first match, so at most one bean is removed, and the same position
            // is passed to remove.
            for (int i = 1; i <= size; i++) {
                FriendCircleBean bean = provider.getItem(i);
                if (bean.getMessageId() == friendCircleBean.getMessageId()) {
                    provider.remove(bean, i);
                    return;
                }
            }
        } else {
            FileLog.e("TL_friend_circle_removeMyDynamics response is false");
        }
    }
}
