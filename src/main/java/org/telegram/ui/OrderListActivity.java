/*
 * Shows the user's marketplace activity in three tabs, chosen by mCurrentIndex: orders bought (0),
 * orders sold (1) and goods posted (2). Orders are fetched page by page with GetOrderRequest into
 * boughtList and soldList, and posts arrive as one full list into postList; adapter() then
 * attaches or refreshes the adapter for the current tab. Row actions either open another fragment
 * whose callback reloads page 1, or store index and type in fields and show the ChooseDialog,
 * whose onSureListener sends the cancel, delete or shelf request. Paying and confirming receipt
 * both go through PayDialog: the entered password goes to checkPassword, which uses optionIndex to
 * choose between requestPay(info) and sureReceive(index).
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoria.highperformancefriendscircle.utils.Utils;
import com.legocity.longchat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.MyBoughtAdapter;
import org.telegram.ui.Adapters.MyPostAdapter;
import org.telegram.ui.Adapters.MySoldAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LineItemDecoration;
import org.telegram.ui.Components.PasswordEditView;
import org.telegram.ui.Components.dialog.ChooseDialog;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.ui.Components.dialog.PayDialog;

/**
 * 我的订单列表
 */

public class OrderListActivity extends BaseFragment implements View.OnClickListener {

    /**
     * Rows asked for per order request, also used by load-more to guess whether more exist: a list
     * whose size is not a multiple of 12 must have ended on a short page.
     */
    private static final int PAGE_SIZE = 12;
    private View vwIndicator;
    private TextView tvMyBought, tvMySold, tvMyPost;
    private RecyclerView list;
    private MyBoughtAdapter boughtAdapter;
    private MySoldAdapter soldAdapter;
    private MyPostAdapter postAdapter;
    /**
     * The three lists are handed to the adapters' constructors and are cleared and refilled in
     * place, never reassigned, so the adapters see each change after notifyDataSetChanged.
     */
    private List<TLRPC.OrderInfo> boughtList = new ArrayList<>();
    private List<TLRPC.OrderInfo> soldList = new ArrayList<>();
    private List<TLRPC.GoodsInfo> postList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * reqId keeps the id returned for the latest getOrders request; walletState is written from
     * the wallet reply, and payment only proceeds while it is above 0.
     */
    private int reqId, walletState = 0;
    /**
     * Pending-action state shared between a row listener and a later dialog or password callback;
     * -1 means nothing pending. For orders type 0 is cancel and 1 is delete; for posts type is
     * sent as oper_type (1 down-shelf, 3 delete). optionIndex 0 means pay and 1 means confirm
     * receipt.
     */
    private int index = -1, type = -1, optionIndex = -1;
    private TextView tip;
    private ChooseDialog dialog;
    /**
     * Set by saveSelfArgs so the next adapter() call builds a new adapter even if one exists; the
     * tab that rebuilds first clears it.
     */
    private boolean isKilled = false;
    private PayDialog payDialog;
    private MessageDialog messageDialog, pwdErrorTooManyDialog;
    /**
     * Order chosen in onPay, kept here until the password check succeeds and requestPay sends it.
     */
    private TLRPC.OrderInfo info;
    private LoadingDialog loadingDialog;
    private TLRPC.Address currentAddress;
    /**
     * Listener for the wrong-password dialog: confirm (Retry) reopens the same pay dialog, so
     * optionIndex, info and index still apply; the other button opens password recovery.
     */
    private MessageDialog.OnClickListener onMessageListener = new MessageDialog.OnClickListener() {
        @Override
        public void onClick(boolean confirm) {
            if (confirm)
                payDialog.show();
            else
                presentFragment(new PayVerificationCodeActivity());//找回密码
        }
    };
    private ChooseDialog.OnSureListener onSureListener = new ChooseDialog.OnSureListener() {
        @Override
        public void onSure() {
            // On the posts tab type is 1 or 3 from postListener and goes straight to the server as
            // oper_type.
            if (mCurrentIndex == 2) {
                if (index != -1 && type != -1) {
                    requestDownOrDelGoods(type, index);
                }
            } else {
                //根据type来判断 是取消订单还是删除订单
                if (index < 0)
                    return;
                // type 0 comes from an onCancel handler and type 1 from an onDelete handler, on
                // either order tab.
                if (type == 0) {
                    cancelOrder(index);
                } else if (type == 1) {
                    deleteOrder(index);
                }
                // Clears the pending action so a later confirm cannot act on the old row.
                index = -1;
                type = -1;
            }

        }
    };
    /**
     * Actions for bought-order rows; every action except onContact first refuses frozen orders
     * (is_freeze == 1) with an OrderBlocked toast.
     */
    private MyBoughtAdapter.OnClickListener boughtListener = new MyBoughtAdapter.OnClickListener() {
        @Override
        public void onContact(int position) {
            // A seller the local MessagesController cannot find is treated as unknown, and no chat
            // is opened.
            boolean isDeleted = MessagesController.getInstance(currentAccount).getUser(boughtList.get(position).seller.user_id) == null;
            if (isDeleted) {
                ToastUtil.show(LocaleController.getString("UnknownUser", R.string.UnknownUser));
                return;
            }
            OrderListActivity.this.toChat(position);
        }

        @Override
        public void onRefund(int position) {

            TLRPC.OrderInfo order = boughtList.get(position);
            if (order.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            ApplyForRefundActivity activity = new ApplyForRefundActivity(order);
            // Reloads page 1 when the refund screen returns, so the row shows the new order state.
            activity.setOnBackListener(() -> getOrders(1));
            presentFragment(activity);
        }

        @Override
        public void onDelete(int position) {

            if (boughtList.get(position).is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }

            // Marks the pending action as delete; the order is only deleted after the user
            // confirms in onSureListener.
            type = 1;
            index = position;
            dialog.setContent(LocaleController.getString("SureDeleteOrder", R.string.SureDeleteOrder));
            dialog.show();
        }

        @Override
        public void onRefundDetail(int position) {
            TLRPC.OrderInfo info = boughtList.get(position);
            if (info.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBuyer", true);
            OrderRefundDetailActivity activity = new OrderRefundDetailActivity(bundle,info);
            activity.setOnBackListener(() -> getOrders(1));
            presentFragment(activity);
        }

        @Override
        public void onCancel(int position) {
            if (boughtList.get(position).is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            type = 0;
            index = position;
            dialog.setContent(LocaleController.getString("SureCancelOrder", R.string.SureCancelOrder));
            dialog.show();
        }

        @Override
        public void onPay(int position) {
            TLRPC.OrderInfo info = boughtList.get(position);
            if (info.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            OrderListActivity.this.info = info;
            // optionIndex 0 makes checkPassword call requestPay(info); the pay dialog itself is
            // opened only after getWalletInfo finds the wallet usable.
            optionIndex = 0;
            getWalletInfo();
        }

        @Override
        public void onWL(int position) {
            TLRPC.OrderInfo order = boughtList.get(position);
            if (order.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            OrderListActivity.this.presentFragment(new LogisticsDetailsActivity(order, false));
        }

        @Override
        public void onSureReceive(int position) {

            if (boughtList.get(position).is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            // Confirming receipt skips the wallet check and opens the pay dialog at once with the
            // order amount; index stays set for sureReceive after the password passes.
            OrderListActivity.this.index = position;
            optionIndex = 1;
            OrderListActivity.this.payDialog.setAmount(boughtList.get(position).money);
            OrderListActivity.this.payDialog.setTitle(LocaleController.getString("CommodityAmount", R.string.CommodityAmount));
            OrderListActivity.this.payDialog.isHide(true);
            OrderListActivity.this.payDialog.show();
        }
    };
    /**
     * Actions for sold-order rows, mirroring the bought listener but using the buyer and
     * seller-side screens; most actions also refuse frozen orders.
     */
    private MySoldAdapter.OnClickListener soldListener = new MySoldAdapter.OnClickListener() {
        @Override
        public void onContact(int position) {
            boolean isDeleted = MessagesController.getInstance(currentAccount).getUser(soldList.get(position).buyer.user_id) == null;
            if (isDeleted) {
                ToastUtil.show(LocaleController.getString("UnknownUser", R.string.UnknownUser));
                return;
            }
            // toChat picks the buyer here because mCurrentIndex is 1 while this tab's rows are
            // shown.
            OrderListActivity.this.toChat(position);
        }

        @Override
        public void onCancel(int position) {
            if (soldList.get(position).is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            type = 0;
            index = position;
            dialog.setContent(LocaleController.getString("SureCancelOrder", R.string.SureCancelOrder));
            dialog.show();
        }

        @Override
        public void onToDeliver(int position) {
            TLRPC.OrderInfo order = soldList.get(position);
            if (order.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            // Passes the order to the delivery screen and reloads page 1 on return so the shipped
            // state appears.
            OrderDeliverGoodsActivity activity = new OrderDeliverGoodsActivity(order, false);
            activity.setOnBackListener(() -> getOrders(1));
            presentFragment(activity);
        }

        @Override
        public void onOrderDetail(int position) {
            TLRPC.OrderInfo orderInfo = soldList.get(position);
            if (orderInfo.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            Bundle args = new Bundle();
            args.putBoolean("isBuyer", false);
            OrderDetailsActivity activity = new OrderDetailsActivity(args,orderInfo);
            presentFragment(activity);
            // The delegate reloads page 1 when the details screen reports a change.
            activity.setDelegate(()->{
                getOrders(1);
            });
        }

        @Override
        public void onRefundDetail(int position) {
            TLRPC.OrderInfo info = soldList.get(position);
            if (info.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBuyer", false);
            OrderRefundDetailActivity activity = new OrderRefundDetailActivity(bundle,info);
            activity.setOnBackListener(() -> getOrders(1));
            presentFragment(activity);
        }

        @Override
        public void onWL(int position) {
            TLRPC.OrderInfo order = soldList.get(position);
            if (order.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            OrderListActivity.this.presentFragment(new LogisticsDetailsActivity(order, false));
        }

        @Override
        public void onDelete(int position) {
            if (soldList.get(position).is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            type = 1;
            index = position;
            dialog.setContent(LocaleController.getString("SureDeleteOrder", R.string.SureDeleteOrder));
            dialog.show();
        }
    };
    /**
     * Actions for posted goods; delete stores type 3 and down-shelf stores type 1, matching
     * requestDownOrDelGoods' oper_type values.
     */
    private MyPostAdapter.OnClickListener postListener = new MyPostAdapter.OnClickListener() {
        @Override
        public void onEdit(int pos) {
            PostActivity activity = new PostActivity(postList.get(pos));//此处去修改信息
            // Reloads the whole goods list after the edit screen reports a post.
            activity.setOnPostListener(() -> getGoodsInfo());
            presentFragment(activity);
        }

        @Override
        public void onDelete(int pos) {
            OrderListActivity.this.index = pos;
            OrderListActivity.this.type = 3;
            dialog.setContent(LocaleController.getString("SureDeleteGoods", R.string.SureDeleteGoods));
            dialog.show();
        }

        @Override
        public void onDownShelf(int pos) {
            OrderListActivity.this.index = pos;
            OrderListActivity.this.type = 1;
            dialog.setContent(LocaleController.getString("SureShelfOffGoods", R.string.SureShelfOffGoods));
            dialog.show();
        }

        @Override
        public void onItemClick(int pos) {
        }
    };
    /**
     * Runs when the PayDialog password entry is complete, for both paying and confirming receipt.
     */
    private PasswordEditView.OnInputFinishListener onInputFinishListener = s -> {
        checkPassword(s);
    };
    /**
     * Current tab: 0 bought, 1 sold, 2 posts. getOrders sends it plus one as type_id, and it
     * changes only in onIndexSelected.
     */
    private int mCurrentIndex = 0;

    @Override
    public View createView(Context context) {
        // The action bar is hidden because the inflated layout has its own back button and tab
        // row; the top padding equal to the status bar height keeps that row below the status bar.
        actionBar.setVisibility(View.GONE);
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_order_list, null);
        view.setPadding(0, Utils.getStatusBarHeight(context), 0, 0);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    /**
     * The selected tab gets bold dark text and the others normal grey text.
     */
    private void setTitleStyle(TextView textView, boolean isSelected) {
        int style = isSelected ? Typeface.BOLD : Typeface.NORMAL;
        textView.setTypeface(Typeface.defaultFromStyle(style));
        textView.setTextColor(Color.parseColor(isSelected ? "#131313" : "#999999"));
    }

    private void initView(View view) {
        vwIndicator = view.findViewById(R.id.vwIndicator);
        tvMyBought = view.findViewById(R.id.tvMyBought);
        tvMySold = view.findViewById(R.id.tvMySold);
        tvMyPost = view.findViewById(R.id.tvMyPost);
        tvMyBought.setOnClickListener(this);
        tvMySold.setOnClickListener(this);
        tvMyPost.setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getParentActivity()));
        list.setItemAnimator(new DefaultItemAnimator());
        // Guard so the divider decoration is added only once even if the list already has one.
        if (list.getItemDecorationCount() == 0) {
            list.addItemDecoration(new LineItemDecoration(AndroidUtilities.dp(10)));
        }
        tip = view.findViewById(R.id.tip);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The dialogs are built once here and reused for every row; onFragmentDestroy dismisses
        // the ChooseDialog and both message dialogs.
        payDialog = new PayDialog(getParentActivity());//支付
        payDialog.setOnInputFinishListener(onInputFinishListener);
        messageDialog = new MessageDialog(getParentActivity());//密码错误
        messageDialog.setMessageContent(LocaleController.getString("PwdError", R.string.PwdError));
        messageDialog.setCancleText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        messageDialog.setConfirmText(LocaleController.getString("Retry", R.string.Retry));
        messageDialog.setBottonClickListener(onMessageListener);
        pwdErrorTooManyDialog = new MessageDialog(getParentActivity());//密码错误次数过多
        pwdErrorTooManyDialog.setMessageContent(LocaleController.getString("PwdErrorTooMany", R.string.PwdErrorTooMany));
        pwdErrorTooManyDialog.hiddenCancleBotton();
        pwdErrorTooManyDialog.setConfirmText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        pwdErrorTooManyDialog.setBottonClickListener(isConfirm -> presentFragment(new SetPasswordActivity()));
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        loadingDialog.setCancelable(true);
        dialog = new ChooseDialog(getParentActivity());
        dialog.setOnSureListener(onSureListener);
        initRefreshLayout();
        // First load: mCurrentIndex starts at 0, so this fetches page 1 of bought orders.
        getOrders(1);
    }

    /**
     * 请求下架或者删除商品
     *
     * @param oper_type 操作类型：1-下架，3-删除
     * @param pos       商品在list中所在pos
     */
    private void requestDownOrDelGoods(int oper_type, int pos) {
        // Sends a shelf or delete request for the post at pos; a TL_boolTrue reply shows a success
        // toast and reloads the goods list, other replies show a failure toast, and errors are
        // split into timeout and other messages.
        final TLRPC.DownOrDelItemRequest request = new TLRPC.DownOrDelItemRequest();
        request.item_id = postList.get(pos).item_id;
        request.oper_type = oper_type;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                if (response instanceof TLRPC.TL_boolTrue) {
                    // oper_type 3 picks the delete strings; any other value picks the down-shelf
                    // strings.
                    ToastUtil.show(LocaleController.getString(oper_type == 3 ? "DeleteGoodsSuccess" : "DownShelfSuccess",
                            oper_type == 3 ? R.string.DeleteGoodsSuccess : R.string.DownShelfSuccess));
                    getGoodsInfo();//刷新数据
                } else {
                    ToastUtil.show(LocaleController.getString(oper_type == 3 ? "DeleteGoodsFail" : "DownShelfFail",
                            oper_type == 3 ? R.string.DeleteGoodsFail : R.string.DownShelfFail));
                }
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT)
                    ToastUtil.show(LocaleController.getString(oper_type == 3 ? "DeleteGoodsTimeOut" : "DownShelfTimeOut",
                            oper_type == 3 ? R.string.DeleteGoodsTimeOut : R.string.DownShelfTimeOut));
                else
                    ToastUtil.show(LocaleController.getString(oper_type == 3 ? "DeleteGoodsError" : "DownShelfError",
                            oper_type == 3 ? R.string.DeleteGoodsError : R.string.DownShelfError));
            }
        }));
    }

    /**
     * Attaches the current tab's adapter on first use (or after isKilled) together with its row
     * listeners; otherwise it only notifies the existing adapter, whose list setData or
     * getGoodsInfo has already changed.
     */
    private void adapter() {
        if (mCurrentIndex == 0) {
            if (boughtAdapter == null || isKilled) {
                if (isKilled)
                    isKilled = false;
                boughtAdapter = new MyBoughtAdapter(getParentActivity(), boughtList);
                boughtAdapter.setOnClickListener(boughtListener);
                list.setAdapter(boughtAdapter);

                //支持item点击事件
                boughtAdapter.setOnItemClickListener((view, pos) -> {
                    Bundle args = new Bundle();
                    args.putBoolean("isBuyer", true);
                    OrderDetailsActivity activity = new OrderDetailsActivity(args,boughtList.get(pos));
                    presentFragment(activity);
                    activity.setDelegate(()->{
                        getOrders(1);
                    });
                });
            } else
                boughtAdapter.notifyDataSetChanged();
        } else if (mCurrentIndex == 1) {
            if (soldAdapter == null || isKilled) {
                if (isKilled)
                    isKilled = false;
                soldAdapter = new MySoldAdapter(getParentActivity(), soldList);
                soldAdapter.setOnClickListener(soldListener);
                list.setAdapter(soldAdapter);
                //支持item点击事件
                soldAdapter.setOnItemClickListener((view, pos) -> {
                    Bundle args = new Bundle();
                    args.putBoolean("isBuyer", false);
                    OrderDetailsActivity activity = new OrderDetailsActivity(args,soldList.get(pos));
                    presentFragment(activity);
                    activity.setDelegate(()->{
                        getOrders(1);
                    });
                });
            } else
                soldAdapter.notifyDataSetChanged();
        } else if (mCurrentIndex == 2) {
            if (postAdapter == null || isKilled) {
                if (isKilled)
                    isKilled = false;
                postAdapter = new MyPostAdapter(getParentActivity(), postList);
                postAdapter.setOnClickListener(postListener);
                list.setAdapter(postAdapter);
                postAdapter.setOnItemClickListener((view, pos) -> {
                });
            } else
                postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pull-to-refresh reloads page 1 of the current order tab; the posts tab has no paging, so it
     * ends the refresh at once and refetches the whole goods list.
     */
    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getParentActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getParentActivity()));
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            if (mCurrentIndex == 2) {
                refreshLayout.finishRefresh(true);
                getGoodsInfo();
                return;
            }
            getOrders(1);
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The posts tab has no more pages, so load-more just stops.
            if (mCurrentIndex == 2) {
                refreshLayout.finishLoadMore(true);
                return;
            }
            // Example: 30 rows gives 30 % 12 = 6, so the last page was short and NoMore is shown
            // without a request.
            int size = mCurrentIndex == 0 ? boughtList.size() : soldList.size();
            if (size % PAGE_SIZE != 0) {
                refreshLayout.finishLoadMore(true);
                ToastUtil.show(LocaleController.getString("NoMore", R.string.NoMore));
                return;
            }
            // Example: 24 rows means two full pages, so page 3 is requested and appended.
            int page = size / PAGE_SIZE + 1;
            getOrders(page);
        });
    }

    private void toChat(int position) {
        // For bought orders the other party is the seller, for sold orders the buyer.
        int id = mCurrentIndex == 0 ? boughtList.get(position).seller.user_id : soldList.get(position).buyer.user_id;
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", id);
        presentFragment(new ChatActivity(bundle));
    }

    /**
     * 获取钱包信息
     */
    private void getWalletInfo() {
        // Asks for the wallet before payment; the reply is cast to GetUserWalletResponse and its
        // state decides whether the pay dialog opens.
        TLRPC.GetUserWalletRequest req = new TLRPC.GetUserWalletRequest();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (null == error) {
                TLRPC.GetUserWalletResponse res = (TLRPC.GetUserWalletResponse) response;
                // Written on the network callback thread and read in the UI runnable below.
                walletState = res.state;
                AndroidUtilities.runOnUIThread(() -> {
                    // A state above 0 opens the pay dialog with the stored order's amount; 0 or
                    // below shows NoAuth.
                    if (walletState > 0) {
                        payDialog.setAmount(info.money);
                        payDialog.setTitle(LocaleController.getString("CommodityAmount", R.string.CommodityAmount));
                        payDialog.isHide(true);
                        payDialog.show();
                    } else {
                        ToastUtil.show(LocaleController.getString("NoAuth", R.string.NoAuth));
                    }
                });
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT)
                    ToastUtil.show(LocaleController.getString("GetWalletInfoTimeOut", R.string.GetWalletInfoTimeOut));
                else
                    ToastUtil.show(LocaleController.getString("GetWalletInfoError", R.string.GetWalletInfoError));
                Log.e("Error", "ErrorCode:" + error.code + "  ErrorText:" + error.text);
            }
        }, 10);
    }

    /**
     * Replaces (isMore false) or appends to the current order tab's list; on the posts tab it does
     * nothing.
     */
    private void setData(List<TLRPC.OrderInfo> list, boolean isMore) {
        if (mCurrentIndex == 0) {
            if (!isMore)
                boughtList.clear();
            boughtList.addAll(list);
        } else if (mCurrentIndex == 1) {
            if (!isMore)
                soldList.clear();
            soldList.addAll(list);
        }
    }

    /**
     * 获取订单列表
     */
    private void getOrders(int page) {
        // The loading dialog is dismissed in the callback, whether the request succeeds or fails.
        loadingDialog.show();
        final TLRPC.GetOrderRequest request = new TLRPC.GetOrderRequest();
        request.page = page;
        request.per_page = PAGE_SIZE;
        // Also sets which list the reply will fill, through mCurrentIndex in setData.
        request.type_id = mCurrentIndex + 1;//1-购买的商品列表，2-出售的订单列表
        // Captures the tab at send time so a reply for a tab the user has since left is dropped.
        final int tab = mCurrentIndex;
        reqId = ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            // Page 1 comes from the first load or a pull-to-refresh, later pages from load-more,
            // so the matching indicator is stopped.
            if (page == 1)
                refreshLayout.finishRefresh(true);
            else
                refreshLayout.finishLoadMore(true);
            // Runs after the indicators are stopped so they never stay spinning, but before any
            // list or view is touched.
            if (tab != mCurrentIndex)
                return;
            if (error == null) {
                TLRPC.GetOrderResponse res = (TLRPC.GetOrderResponse) response;
                // An empty later page leaves the list as it was and only shows NoMore; an empty
                // page 1 clears the list and the empty-list check below shows the tip.
                if (res.order_list.size() > 0 || page == 1) {
                    // page != 1 tells setData to append; page 1 replaces the list.
                    setData(res.order_list, page != 1);
                    adapter();
                } else {//补充数据为空的操作
                    if (page > 1)
                        ToastUtil.show(LocaleController.getString("NoMore", R.string.NoMore));
                }
                // With no rows on the current order tab, the list is hidden and a tab-specific
                // empty tip is shown.
                if ((mCurrentIndex == 0 && boughtList.size() == 0) || (mCurrentIndex == 1 && soldList.size() <= 0)) {
                    list.setVisibility(View.GONE);
                    tip.setVisibility(View.VISIBLE);
                    tip.setText(mCurrentIndex == 1 ? LocaleController.getString("NoSold", R.string.NoSold) : LocaleController.getString("NoBuy", R.string.NoBuy));
                } else {
                    list.setVisibility(View.VISIBLE);
                    tip.setVisibility(View.GONE);
                }
            } else {
                // On error with an empty list the error goes into the tip; with rows already shown
                // only a toast appears, so the old rows stay visible.
                if ((mCurrentIndex == 0 && boughtList.size() == 0) || (mCurrentIndex == 1 && soldList.size() <= 0)) {
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT)
                        tip.setText(LocaleController.getString("GetOrderTimeOut", R.string.GetOrderTimeOut));
                    else
                        tip.setText(LocaleController.getString("GetOrderFail", R.string.GetOrderError));
                    list.setVisibility(View.GONE);
                    tip.setVisibility(View.VISIBLE);
                } else {
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT)
                        ToastUtil.show(LocaleController.getString("GetOrderTimeOut", R.string.GetOrderTimeOut));
                    else
                        ToastUtil.show(LocaleController.getString("GetOrderFail", R.string.GetOrderError));
                }
            }
        }));
    }

    /**
     * 确认收货
     */
    private void sureReceive(int position) {
        // Sends the receipt confirmation for the bought order at position, which checkPassword
        // passes in from the stored index; success reloads page 1.
        TLRPC.SureReciveReq req = new TLRPC.SureReciveReq();
        req.oper_type = 1;//1-确认收货
        req.order_id = boughtList.get(position).order_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (null == error) {
                if (response instanceof TLRPC.TL_boolTrue) {
                    ToastUtil.show(LocaleController.getString("ConfirmReceiptSuccess", R.string.ConfirmReceiptSuccess));
                    getOrders(1);
                } else {
                    ToastUtil.show(LocaleController.getString("FailedToConfirmReceipt", R.string.FailedToConfirmReceipt));
                }
            } else {
                // A generic error also reloads page 1 so the list matches the server; timeout and
                // frozen orders only show a toast.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT)
                    ToastUtil.show(LocaleController.getString("ConfirmReceiptTimeOut", R.string.ConfirmReceiptTimeOut));
                else if (error.code == 400)//订单被冻结
                    ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                else {
                    ToastUtil.show(LocaleController.getString("ConfirmReceiptError", R.string.ConfirmReceiptError));
                    getOrders(1);
                }
            }
        }));
    }

    /*删除订单*/
    private void deleteOrder(int index) {
        TLRPC.DelOrderDetailReq req = new TLRPC.DelOrderDetailReq();
        // Reads the order from whichever order tab is current, at the index stored before the
        // dialog.
        req.order_id = (mCurrentIndex == 0 ? boughtList : soldList).get(index).order_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                if (response instanceof TLRPC.TL_boolTrue) {
                    ToastUtil.show(LocaleController.getString("DeleteOrderSuccess", R.string.DeleteOrderSuccess));
                    getOrders(1);
                } else
                    ToastUtil.show(LocaleController.getString("DeleteOrderFail", R.string.DeleteOrderFail));
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT)
                    ToastUtil.show(LocaleController.getString("DeleteOrderTimeOut", R.string.DeleteOrderTimeOut));
                else if (error.code == 400)//订单被冻结
                    ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                else {
                    ToastUtil.show(LocaleController.getString("DeleteOrderError", R.string.DeleteOrderError));
                    getOrders(1);
                }
            }
        }));
    }

    /*取消订单*/
    private void cancelOrder(int index) {
        TLRPC.CancelOrderReq req = new TLRPC.CancelOrderReq();
        // Same index handling as deleteOrder; success and generic errors reload page 1.
        req.order_id = (mCurrentIndex == 0 ? boughtList : soldList).get(index).order_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (null == error) {
                if (response instanceof TLRPC.TL_boolTrue) {
                    ToastUtil.show(LocaleController.getString("CancelOrderSuccess", R.string.CancelOrderSuccess));
                    getOrders(1);
                } else
                    ToastUtil.show(LocaleController.getString("CancelOrderFail", R.string.CancelOrderFail));
            } else {
                if (error.code == 400)//订单被冻结
                    ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                else if (error.code == ConnectionsManager.ERROR_TIMEOUT)
                    ToastUtil.show(LocaleController.getString("CancelOrderTimeOut", R.string.CancelOrderTimeOut));
                else {
                    ToastUtil.show(LocaleController.getString("CancelOrderError", R.string.CancelOrderError));
                    getOrders(1);
                }
            }
        }));
    }

    /**
     * 验证支付密码
     *
     * @param password 密码
     */
    private void checkPassword(String password) {
        // Checks the payment password; the pay dialog is dismissed first in every outcome.
        // error_code 0 continues with the pending action, -1 opens the retry dialog, -2 opens the
        // too-many-attempts dialog, and any other code does nothing more.
        TLRPC.WalletCheckPayPasswordRequest request = new TLRPC.WalletCheckPayPasswordRequest();
        request.password = password;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            payDialog.dismiss();
            if (error == null) {
                TLRPC.WalletCommonResponse res = (TLRPC.WalletCommonResponse) response;
                if (res.error_code == 0) {//密码正确
                    if (optionIndex == 0) { //支付
                        // Uses the order stored by onPay.
                        requestPay(info);
                    } else { //确认收货
                        // sureReceive reads the order id before returning, so clearing index
                        // afterward does not change the request.
                        sureReceive(index);
                        index = -1;
                    }
                } else if (res.error_code == -1) {//密码不正确
                    messageDialog.show();
                } else if (res.error_code == -2) {//密码错误的次数过多
                    pwdErrorTooManyDialog.show();
                }
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT)
                    ToastUtil.show(LocaleController.getString("CheckPasswordTimeOut", R.string.CheckPasswordTimeOut));
                else
                    ToastUtil.show(LocaleController.getString("CheckPasswordError", R.string.CheckPasswordError));
                // Logs the raw error code and text after the user has seen the toast.
                Log.e("Error", "ErrorCode:" + error.code + " ErrorMsg:" + error.text);
            }
        }));
    }

    /**
     * 支付订单
     */
    private void requestPay(TLRPC.OrderInfo info) {
        // Pays for the order; state 0 reloads page 1 and opens the details screen as buyer, 1003
        // shows a balance toast, and other states give no feedback.
        TLRPC.OrderPayRequest request = new TLRPC.OrderPayRequest();
        request.order_id = info.order_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.ShopUnifyResponse res = (TLRPC.ShopUnifyResponse) response;
                if (res.state == 0) { //SUCCESS
                    getOrders(1);
                    Bundle args = new Bundle();
                    args.putBoolean("isBuyer", true);
                    info.state = 10;//手动设置订单的状态
                    // Opens details with the locally updated info object, not the copy fetched by
                    // the reload above.
                    presentFragment(new OrderDetailsActivity(args,info));
                } else if (res.state == 1003) {//余额不足
                    ToastUtil.show(LocaleController.getString("BalanceNotEnough", R.string.BalanceNotEnough));
                }
            } else {
                if (error.code == 400)//订单被冻结
                    ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                else if (error.code == ConnectionsManager.ERROR_TIMEOUT)
                    ToastUtil.show(LocaleController.getString("PayTimeOut", R.string.PayTimeOut));
                else {
                    ToastUtil.show(LocaleController.getString("PayError", R.string.PayError));
                    // Only the generic error branch reloads page 1; frozen and timeout errors
                    // leave the list as it was.
                    getOrders(1);
                }
            }
        }));
    }

    /**
     * Fetches all posted goods at once (oper_type 1, no paging) and replaces postList with the
     * reply.
     */
    private void getGoodsInfo() {
        loadingDialog.show();
        final TLRPC.UpOrDownAllItemRequest request = new TLRPC.UpOrDownAllItemRequest();
        request.oper_type = 1;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null) {
                TLRPC.UpOrDownAllItemResponse res = (TLRPC.UpOrDownAllItemResponse) response;
                // When the reply is empty, postList is cleared and the tip is shown.
                if (res.item_list.size() > 0) {
                    // Cleared first because each reply is the full list, not a page.
                    postList.clear();
                    postList.addAll(res.item_list);
                    adapter();
                    tip.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                } else {
                    postList.clear();
                    // Tells an existing adapter about the cleared list so old rows do not reappear
                    // when the list is shown again.
                    if (postAdapter != null)
                        postAdapter.notifyDataSetChanged();
                    tip.setText(LocaleController.getString("NoPost", R.string.NoPost));
                    tip.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }
            } else {
                // Any error hides the list and shows the message in the tip, even if goods were
                // shown before.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT)
                    tip.setText(LocaleController.getString("GetGoodsTimeOut", R.string.GetGoodsTimeOut));
                else
                    tip.setText(LocaleController.getString("GetGoodsError", R.string.GetGoodsError));
                tip.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }));
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (dialog.isShowing()) dialog.dismiss();
        if (messageDialog.isShowing()) messageDialog.dismiss();
        if (pwdErrorTooManyDialog.isShowing()) pwdErrorTooManyDialog.dismiss();
    }

    @Override
    public void saveSelfArgs(Bundle outState) {
        // Set before the state is saved so adapter() later rebuilds the adapter instead of reusing
        // the old one.
        isKilled = true;
        super.saveSelfArgs(outState);
    }

    @Override
    public void onClick(View view) {
        // Back closes the fragment; the three tab labels switch tabs through setTabIndex.
        switch (view.getId()) {
            case R.id.iv_back:
                finishFragment();
                break;
            case R.id.tvMyBought:
                setTabIndex(0);
                break;
            case R.id.tvMySold:
                setTabIndex(1);
                break;
            case R.id.tvMyPost:
                setTabIndex(2);
                break;
        }
    }

    /**
     * Slides the indicator from the current tab's offset to the target's and then sets
     * mCurrentIndex. Offsets are multiples of tvMyBought's layout-param width: with 120 px, going
     * from tab 0 to tab 2 animates from 0 to 240.
     */
    public void onIndexSelected(int toIndex) {
        int tabWidth = tvMyBought.getLayoutParams().width;
        int[] positionX = new int[3];
        for (int i = 1; i < 3; i++) {
            positionX[i] = tabWidth * i;
        }
        TranslateAnimation animation = new TranslateAnimation(positionX[mCurrentIndex], positionX[toIndex], 0, 0);
        mCurrentIndex = toIndex;
        // Keeps the indicator at the end position after the 300 ms animation, since the view
        // itself is not moved.
        animation.setFillAfter(true);
        animation.setDuration(300);
        vwIndicator.startAnimation(animation);
    }

    /**
     * Switches tabs: choosing the current tab does nothing. A tab's first visit loads its data;
     * later visits only reattach the cached adapter and show the list without a refetch.
     */
    private void setTabIndex(int index) {
        if (index == mCurrentIndex)
            return;
        setTitleStyle(tvMyBought, index == 0);
        setTitleStyle(tvMySold, index == 1);
        setTitleStyle(tvMyPost, index == 2);
        // Must run before the branches below, because it is what updates mCurrentIndex to the new
        // tab.
        onIndexSelected(index);
        if (mCurrentIndex == 0) {
            if (boughtAdapter == null) {
                getOrders(1);
            } else {
                // The tip is made invisible because the cached adapter already holds this tab's
                // last rows.
                tip.setVisibility(View.INVISIBLE);
                list.setAdapter(boughtAdapter);
                list.setVisibility(View.VISIBLE);
            }
        } else if (mCurrentIndex == 1) {
            if (soldAdapter == null) {
                getOrders(1);
            } else {
                tip.setVisibility(View.INVISIBLE);
                list.setAdapter(soldAdapter);
                list.setVisibility(View.VISIBLE);
            }
        } else if (mCurrentIndex == 2) {
            if (postAdapter == null) {
                getGoodsInfo();
            } else {
                tip.setVisibility(View.INVISIBLE);
                list.setAdapter(postAdapter);
                list.setVisibility(View.VISIBLE);
            }
        }
    }

}
