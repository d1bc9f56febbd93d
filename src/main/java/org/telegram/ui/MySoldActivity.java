/*
 * Lists orders page by page with pull-to-refresh and load-more, and sends each row action to a
 * detail, delivery, logistics, refund-detail or chat screen, passing isBuyer as false where a
 * bundle is used. getOrders requests the current page and page size, then either replaces infos
 * (page 1) or appends to it, and finally calls adapter(), which creates the adapter once and later
 * only notifies it. Cancel and delete share one confirmation dialog: the row button stores type
 * and index, and the sure listener dispatches to cancelOrder or deleteOrder and then resets both.
 * Screens opened from here reset page to 1 and reload when they report back, and a successful
 * cancel or delete does the same.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.MySoldAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LineItemDecoration;
import org.telegram.ui.Components.dialog.ChooseDialog;
import org.telegram.ui.Components.dialog.LoadingDialog;

public class MySoldActivity extends BaseFragment {

    private RecyclerView list;
    private TextView tip;
    private LoadingDialog loadingDialog;
    private MySoldAdapter adapter;
    /**
     * Shared with each MySoldAdapter and refilled in place; row positions from the adapter index
     * straight into it.
     */
    private List<TLRPC.OrderInfo> infos = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * pageNum is sent as per_page on every request, and page is the 1-based page last requested.
     */
    private int pageNum = 12;
    private int page = 1;
    private ChooseDialog dialog;
    private int type = -1;
    private int index = -1;
    private int reqId;
    /**
     * Set by saveSelfArgs so the next adapter() call rebuilds the adapter and its layout manager,
     * then cleared there.
     */
    private boolean isKilled = false;

    /**
     * type 0 cancels and type 1 deletes. Both fields go back to -1 after dispatch, so a repeated
     * accept does nothing until a row button sets them again.
     */
    private ChooseDialog.OnSureListener onSureListener = () -> {
        if (index >= 0) {
            if (type == 0) {
                cancelOrder(index);
            } else if (type == 1) {
                deleteOrder(index);
            }
            index = -1;
            type = -1;
        }
    };

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ISold", R.string.ISold));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        // The inflated layout fills the fragment's root FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_my_sold, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        list = view.findViewById(R.id.list);
        tip = view.findViewById(R.id.tip);
        // Drives both refresh (reset to page 1) and load-more (next page); getOrders ends
        // whichever gesture is running.
        refreshLayout = view.findViewById(R.id.refreshLayout);

        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        // Its text is set by onCancel or onDelete just before each show.
        dialog = new ChooseDialog(getParentActivity());
        dialog.setOnSureListener(onSureListener);
        initRefreshLayout();
        // The first load runs with page still 1, so it replaces infos.
        getOrders();
    }

    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getParentActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getParentActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting page before the request makes the callback replace infos instead of
                // appending.
                page = 1;
                getOrders();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is advanced before the request and rolled back in the callback on an empty
                // or failed result; for example, a failed load of page 3 sets page back to 2, so
                // the next pull asks for 3 again.
                page++;
                getOrders();
            }
        });
    }

    private void adapter() {
        // On the first load adapter is null, so this takes the build branch; later loads only
        // notify, because infos was changed in place.
        if (adapter != null && !isKilled) {
            adapter.notifyDataSetChanged();
        } else {
            if (isKilled) {
                isKilled = false;
            }
            adapter = new MySoldAdapter(getParentActivity(), infos);
            adapter.setOnClickListener(onClickListener);
            LinearLayoutManager manager = new LinearLayoutManager(getParentActivity());
            list.setLayoutManager(manager);
            list.setItemAnimator(new DefaultItemAnimator());
            // This guard stops a second divider from being added when the adapter is rebuilt after
            // isKilled.
            if (list.getItemDecorationCount() == 0) {
                list.addItemDecoration(new LineItemDecoration(AndroidUtilities.dp(10f)));
            }
            list.setAdapter(adapter);
            // Opens details for the tapped row; the delegate reloads from page 1 when the details
            // screen calls back.
            adapter.setOnItemClickListener((view, position) -> {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBuyer", false);
                OrderDetailsActivity activity = new OrderDetailsActivity(bundle, infos.get(position));
                presentFragment(activity);
                activity.setDelegate(() -> {
                    page = 1;
                    getOrders();
                });
            });
        }
    }

    private MySoldAdapter.OnClickListener onClickListener = new MySoldAdapter.OnClickListener() {
        @Override
        public void onOrderDetail(int position) {     //点击订单 查看详情
            TLRPC.OrderInfo order = infos.get(position);
            // An order with is_freeze equal to 1 is refused with the blocked toast. Every row
            // action below except onContact runs this check first.
            if (order.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBuyer", false);
            OrderDetailsActivity activity = new OrderDetailsActivity(bundle, order);
            presentFragment(activity);
            activity.setDelegate(() -> {
                page = 1;
                getOrders();
            });
        }

        @Override
        public void onToDeliver(int position) {   //待发货
            TLRPC.OrderInfo order = infos.get(position);
            if (order.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            // The delivery screen's back listener reloads from page 1.
            OrderDeliverGoodsActivity activity = new OrderDeliverGoodsActivity(order, false);
            activity.setOnBackListener(() -> {
                page = 1;
                getOrders();
            });
            presentFragment(activity);
        }

        @Override
        public void onCancel(int position) {    //取消
            if (infos.get(position).is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            // Stores type 0 so the sure listener routes to cancelOrder for this row.
            type = 0;
            index = position;
            dialog.setContent(LocaleController.getString("SureCancelOrder", R.string.SureCancelOrder));
            dialog.show();
        }

        @Override
        public void onWL(int position) {       //物流
            TLRPC.OrderInfo orderInfo = infos.get(position);
            if (orderInfo.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            // Opens LogisticsDetailsActivity for the row with false as its second argument; no
            // reload follows.
            presentFragment(new LogisticsDetailsActivity(orderInfo, false));
        }

        @Override
        public void onRefundDetail(int position) {     //退款详情
            TLRPC.OrderInfo info = infos.get(position);
            if (info.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBuyer", false);
            OrderRefundDetailActivity detailActivity = new OrderRefundDetailActivity(bundle, info);
            detailActivity.setOnBackListener(() -> {
                page = 1;
                getOrders();
            });
            presentFragment(detailActivity);
        }

        @Override
        public void onDelete(int position) {        //删除订单
            if (infos.get(position).is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            // Stores type 1 so the sure listener routes to deleteOrder for this row.
            type = 1;
            index = position;
            dialog.setContent(LocaleController.getString("SureDeleteOrder", R.string.SureDeleteOrder));
            dialog.show();
        }

        @Override
        public void onContact(int position) {     //联系买家
            // The chat opens only when MessagesController already holds this buyer for the current
            // account; otherwise an unknown-user toast is shown.
            int buyer_id = infos.get(position).buyer.user_id;
            if (MessagesController.getInstance(currentAccount).getUser(buyer_id) == null) {
                ToastUtil.show(LocaleController.getString("UnknownUser", R.string.UnknownUser));
            } else {
                toChat(position);
            }
        }
    };

    /**
     * 跳转至与买家的聊天界面
     */
    private void toChat(int position){
        // The buyer's user id is passed to ChatActivity under the user_id key.
        int buyer_id = infos.get(position).buyer.user_id;
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", buyer_id);
        presentFragment(new ChatActivity(bundle));
    }

    /**
     * 获取所有订单
     */
    private void getOrders() {
        // The check avoids calling show again when a refresh starts while the dialog is still up.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        TLRPC.GetOrderRequest request = new TLRPC.GetOrderRequest();
        request.page = page;
        request.per_page = pageNum;
        request.type_id = 2;
        // The returned request id is kept in reqId; the response is handled on the UI thread.
        reqId = ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null) {
                TLRPC.GetOrderResponse getOrderResponse = (TLRPC.GetOrderResponse) response;
                // For page 1, infos is replaced and the refresh header is closed as successful.
                if (page == 1) {

                    infos.clear();
                    infos.addAll(getOrderResponse.order_list);
                    refreshLayout.finishRefresh(true);
                } else {
                    refreshLayout.finishLoadMore(true);
                    // An empty later page shows NoMore and steps page back, so page still names
                    // the last page that returned rows.
                    if (getOrderResponse.order_list.size() > 0) {
                        infos.addAll(getOrderResponse.order_list);
                    } else {
                        ToastUtil.show(LocaleController.getString("NoMore", R.string.NoMore));
                        page--;
                    }
                }
                // The tip replaces the list only when no orders are held at all, after either a
                // refresh or a load-more.
                if (infos.size() == 0) {
                    list.setVisibility(View.GONE);
                    tip.setVisibility(View.VISIBLE);
                    tip.setText(LocaleController.getString("NoSold", R.string.NoSold));
                } else {
                    list.setVisibility(View.VISIBLE);
                    tip.setVisibility(View.GONE);
                }
                adapter();
            } else {
                // A failed refresh leaves page at 1, while a failed load-more steps page back by
                // one.
                if (page == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                    page--;
                }
                // The full-screen tip is used only when nothing is loaded; with rows already
                // shown, the error goes to a toast and the rows stay visible.
                if (infos.size() == 0) {
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                        tip.setText(LocaleController.getString("GetOrderTimeOut", R.string.GetOrderTimeOut));
                    } else {
                        tip.setText(LocaleController.getString("GetOrderError", R.string.GetOrderError));
                    }
                    list.setVisibility(View.GONE);
                    tip.setVisibility(View.VISIBLE);
                } else {
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                        ToastUtil.show(LocaleController.getString("GetOrderTimeOut", R.string.GetOrderTimeOut));
                    } else {
                        ToastUtil.show(LocaleController.getString("GetOrderError", R.string.GetOrderError));
                    }
                }
            }
        }));
    }

    /**
     * 取消订单
     */
    private void cancelOrder(int position) {
        TLRPC.CancelOrderReq request = new TLRPC.CancelOrderReq();
        request.order_id = infos.get(position).order_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                // Only a TL_boolTrue reply counts as success and reloads from page 1.
                if (response instanceof TLRPC.TL_boolTrue) {
                    ToastUtil.show(LocaleController.getString("CancelOrderSuccess", R.string.CancelOrderSuccess));
                    page = 1;
                    getOrders();
                } else {
                    ToastUtil.show(LocaleController.getString("CancelOrderFail", R.string.CancelOrderFail));
                }
            } else {
                // Error code 400 shows the blocked text and a timeout shows the timeout text, with
                // no reload for either; any other error reloads from page 1.
                if (error.code == 400) {
                    ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                } else if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("CancelOrderTimeOut", R.string.CancelOrderTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("CancelOrderError", R.string.CancelOrderError));
                    page = 1;
                    getOrders();
                }
            }
        }));
    }

    /**
     * 删除订单
     */
    private void deleteOrder(int position) {
        TLRPC.DelOrderDetailReq request = new TLRPC.DelOrderDetailReq();
        // Follows the same reply and error mapping as cancelOrder, using the delete texts.
        request.order_id = infos.get(position).order_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                if (response instanceof TLRPC.TL_boolTrue) {
                    ToastUtil.show(LocaleController.getString("DeleteOrderSuccess", R.string.DeleteOrderSuccess));
                    page = 1;
                    getOrders();
                } else {
                    ToastUtil.show(LocaleController.getString("DeleteOrderFail", R.string.DeleteOrderFail));
                }
            } else {
                if (error.code == 400) {
                    ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                } else if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("DeleteOrderTimeOut", R.string.DeleteOrderTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("DeleteOrderError", R.string.DeleteOrderError));
                    page = 1;
                    getOrders();
                }
            }
        }));
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Both dialogs are closed with the fragment so neither outlives it.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void saveSelfArgs(Bundle args) {
        // Forces the next adapter() call to build a new adapter.
        isKilled = true;
        super.saveSelfArgs(args);
    }
}
