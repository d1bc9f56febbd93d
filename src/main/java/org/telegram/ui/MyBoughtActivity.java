/*
 * Shows the buyer's own orders as a paged list with pull-to-refresh and load-more, and lets the
 * user cancel, delete, pay for, refund, track or confirm receipt of each order. Adapter callbacks
 * record the chosen order in shared fields (index, type, info, optionIndex), then open either a
 * confirmation dialog or the pay-password dialog. Those dialogs' listeners read the fields back
 * and call cancelOrder, deleteOrder or checkPassword; checkPassword then goes on to requestPay or
 * sureReceive. Most outcomes that change an order reset page to 1 and reload through getOrders,
 * which refills infos and refreshes the adapter. Network replies are posted to the UI thread
 * before they touch views or the list.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.MyBoughtAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LineItemDecoration;
import org.telegram.ui.Components.PasswordEditView;
import org.telegram.ui.Components.dialog.ChooseDialog;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.ui.Components.dialog.PayDialog;

public class MyBoughtActivity extends BaseFragment {
    private RecyclerView list;
    private TextView tip;
    private SmartRefreshLayout refreshLayout;
    private MyBoughtAdapter adapter;
    /**
     * Rows shown by the adapter; every listener position is an index into this list, so it must
     * only change on the UI thread.
     */
    private List<TLRPC.OrderInfo> infos = new ArrayList<>();
    /**
     * One-based page number read by getOrders: 1 means replace the list, anything higher means
     * append. Load-more raises it and it is lowered again when that page comes back empty or
     * fails.
     */
    private int page = 1;
    /**
     * Page size sent as per_page on every order request.
     */
    private int pageNum = 12;
    private LoadingDialog loadingDialog;
    private int reqId;
    private ChooseDialog dialog;
    private PayDialog payDialog;
    private MessageDialog messageDialog;
    private MessageDialog pwdErrorTooManyDialog;
    /**
     * Wallet state from the last wallet reply; only a value above zero lets the pay dialog open.
     */
    private int walletState = 0;
    /**
     * Order picked by onPay; getWalletInfo's reply and checkPassword read it when paying.
     */
    private TLRPC.OrderInfo info;
    /**
     * Position in infos of the order waiting on a dialog, or -1 for none; used for cancel, delete
     * and confirm receipt.
     */
    private int index = -1;
    /**
     * Pending confirmation action: 0 cancels the order, 1 deletes it; -1 means nothing is pending.
     */
    private int type = -1;
    // 0: pay for the order, 1: confirm receipt, after the password check
    private int optionIndex = -1;
    // set when state is saved so the adapter gets rebuilt on the next load
    private boolean isKilled = false;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("MyOrder", R.string.MyOrder));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back arrow reports id -1, which closes this fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // The inflated layout is wrapped in a plain FrameLayout, which becomes fragmentView.
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_my_bought, null);
        frameLayout.addView(view, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // initView also starts the first load, so it must run after the layout is inflated and
        // attached.
        initView(view);


        return fragmentView;
    }

    /**
     * Finds the views, builds every dialog and wires its listener, then loads page 1.
     * loadingDialog and refreshLayout are set up before getOrders because that call shows the
     * loading dialog at once and its reply finishes the refresh.
     */
    private void initView(View view) {
        list = (RecyclerView) view.findViewById(R.id.list);
        tip = (TextView) view.findViewById(R.id.tip);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        payDialog = new PayDialog(getParentActivity());
        payDialog.setOnInputFinishListener(onInputFinishListener);
        messageDialog = new MessageDialog(getParentActivity());
        // Wrong-password dialog: the confirm button retries and the cancel button leads to
        // password recovery, as handled in onMessageListener.
        messageDialog.setMessageContent(LocaleController.getString("PwdError", R.string.PwdError));
        messageDialog.setCancleText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        messageDialog.setConfirmText(LocaleController.getString("Retry", R.string.Retry));
        messageDialog.setBottonClickListener(onMessageListener);
        // Shown when the server reports too many wrong tries; it has only one button, which opens
        // SetPasswordActivity.
        pwdErrorTooManyDialog = new MessageDialog(getParentActivity());
        pwdErrorTooManyDialog.setMessageContent(LocaleController.getString("PwdErrorTooMany", R.string.PwdErrorTooMany));
        pwdErrorTooManyDialog.hiddenCancleBotton();
        pwdErrorTooManyDialog.setConfirmText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        pwdErrorTooManyDialog.setBottonClickListener(new MessageDialog.OnClickListener() {
            @Override
            public void onClick(boolean isOk) {
                presentFragment(new SetPasswordActivity());
            }
        });
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        // Cancelable, so a back press can hide the loading spinner while a request is still
        // pending.
        loadingDialog.setCancelable(true);
        dialog = new ChooseDialog(getParentActivity());
        dialog.setOnSureListener(onSureListener);
        initRefreshLayout();
        getOrders();
    }

    /**
     * Called after every successful load. It builds the adapter on the first load, or again after
     * saveSelfArgs set isKilled; otherwise it only notifies the existing adapter that infos
     * changed.
     */
    private void adapter() {
        if (adapter == null || isKilled) {
            if (isKilled) {
                isKilled = false;
            }
            adapter = new MyBoughtAdapter(getParentActivity(), infos);
            adapter.setOnClickListener(onClickListener);
            list.setLayoutManager(new LinearLayoutManager(getParentActivity()));
            list.setItemAnimator(new DefaultItemAnimator());
            // The guard stops a rebuild from stacking a second 10dp spacing decoration on the same
            // list.
            if (list.getItemDecorationCount() == 0) {
                list.addItemDecoration(new LineItemDecoration(AndroidUtilities.dp(10)));
            }
            list.setAdapter(adapter);
            // A row tap opens the order details as buyer; the details screen's delegate reloads
            // from page 1 so the list shows any change made there.
            adapter.setOnItemClickListener((view, position) -> {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBuyer", true);
                OrderDetailsActivity fragment = new OrderDetailsActivity(bundle, infos.get(position));
                presentFragment(fragment);
                fragment.setDelegate(() -> {
                    page = 1;
                    getOrders();
                });
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refresh sets page to 1, so getOrders replaces infos; load-more raises page, so it appends.
     * Example: 12 orders on page 1, load-more asks for page 2; if that comes back empty or fails,
     * page drops back to 1 and the next load-more asks for page 2 again.
     */
    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getParentActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getParentActivity()));
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            page = 1;
            getOrders();
        });
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            page++;
            getOrders();
        });
    }

    /**
     * Runs when the user confirms the ChooseDialog. It acts only if a position was stored, then
     * clears index and type so a stray second confirm does nothing.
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

    /**
     * Each callback receives a row position into infos. All of them except onContact stop with an
     * "order blocked" toast when the order's is_freeze is 1.
     */
    private MyBoughtAdapter.OnClickListener onClickListener = new MyBoughtAdapter.OnClickListener() {
        @Override
        public void onContact(int position) {

            // The seller must already be in the MessagesController cache; if not, a toast is shown
            // instead of opening the chat.
            TLRPC.User user =
                MessagesController.getInstance(currentAccount).getUser(infos.get(position).seller.user_id);
            if (user == null) {
                ToastUtil.show(LocaleController.getString("UnknownUser", R.string.UnknownUser));
            } else {
                toChat(position);
            }
        }

        @Override
        public void onRefund(int position) {
            TLRPC.OrderInfo info = infos.get(position);
            if (info.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            ApplyForRefundActivity activity = new ApplyForRefundActivity(info);
            // Coming back from the refund form reloads page 1 so the order's new state shows.
            activity.setOnBackListener(() -> {
                page = 1;
                getOrders();
            });
            presentFragment(activity);
        }

        @Override
        public void onDelete(int position) {
            if (infos.get(position).is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            // Type 1 and the position are stored for onSureListener, which calls deleteOrder after
            // the user confirms.
            type = 1;
            index = position;
            dialog.setContent(LocaleController.getString("SureDeleteOrder", R.string.SureDeleteOrder));
            dialog.show();
        }

        @Override
        public void onRefundDetail(int position) {
            TLRPC.OrderInfo info = infos.get(position);
            if (info.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBuyer", true);
            OrderRefundDetailActivity activity = new OrderRefundDetailActivity(bundle, info);
            // Coming back from the refund details reloads page 1.
            activity.setOnBackListener(() -> {
                page = 1;
                getOrders();
            });
            presentFragment(activity);
        }

        @Override
        public void onCancel(int position) {
            if (infos.get(position).is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            // Type 0 and the position are stored for onSureListener, which calls cancelOrder after
            // the user confirms.
            type = 0;
            index = position;
            dialog.setContent(LocaleController.getString("SureCancelOrder", R.string.SureCancelOrder));
            dialog.show();
        }

        @Override
        public void onPay(int position) {
            TLRPC.OrderInfo info = infos.get(position);
            if (info.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            // The local variable shadows the field, so the outer instance is named explicitly.
            // optionIndex 0 makes a correct password lead to requestPay. The wallet is checked
            // first, and the pay dialog opens only from that reply.
            MyBoughtActivity.this.info = info;
            optionIndex = 0;
            getWalletInfo();
        }

        @Override
        public void onWL(int position) {
            TLRPC.OrderInfo info = infos.get(position);
            if (info.is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            // Opens the logistics screen for this order, passing false as its second argument.
            presentFragment(new LogisticsDetailsActivity(info, false));
        }

        @Override
        public void onSureReceive(int position) {
            if (infos.get(position).is_freeze == 1) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                return;
            }
            // Confirming receipt skips the wallet check and goes straight to the password dialog.
            // optionIndex 1 and the stored index make checkPassword call sureReceive for this row.
            index = position;
            optionIndex = 1;
            payDialog.setAmount(infos.get(position).money);
            payDialog.setTitle(LocaleController.getString("CommodityAmount", R.string.CommodityAmount));
            payDialog.isHide(true);
            payDialog.show();
        }
    };

    private MessageDialog.OnClickListener onMessageListener = new MessageDialog.OnClickListener() {
        // Listener of the wrong-password dialog that checkPassword shows.
        @Override
        public void onClick(boolean isOk) {
            // The confirm button reads "Retry" and reopens the password dialog; the cancel button
            // reads "ForgetPassword" and opens the verification screen.
            if (isOk) {
                payDialog.show();
            } else {
                presentFragment(new PayVerificationCodeActivity());
            }
        }
    };

    /**
     * Every finished password entry in the pay dialog is sent to the server for checking.
     */
    private PasswordEditView.OnInputFinishListener onInputFinishListener = s -> checkPassword(s);

    /**
     * Opens a private chat with the order's seller, passed as user_id.
     */
    private void toChat(int index) {
        int userId = infos.get(index).seller.user_id;
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        ChatActivity fragment = new ChatActivity(args);
        presentFragment(fragment);
    }

    /**
     * Asks for the user's wallet before a payment. On success, a state above zero shows the pay
     * dialog with the amount of info, which onPay set. Zero or below shows a "no auth" toast.
     * Failures show a timeout or generic toast and log the error code and text.
     */
    private void getWalletInfo() {
        TLRPC.GetUserWalletRequest request = new TLRPC.GetUserWalletRequest();
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
            if (error == null) {
                TLRPC.GetUserWalletResponse walletResponse = (TLRPC.GetUserWalletResponse) response;
                // Set from the network callback; the UI-thread block below reads it.
                walletState = walletResponse.state;
                AndroidUtilities.runOnUIThread(() -> {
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
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("GetWalletInfoTimeOut", R.string.GetWalletInfoTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("GetWalletInfoError", R.string.GetWalletInfoError));
                }
                Log.e("Error", "ErrorCode:" + error.code + "  ErrorText:" + error.text);
            }
        }, 10);
    }

    /**
     * Loads one page of orders with the current page and pageNum and shows the loading dialog
     * until the reply arrives. The reply decides whether to replace or append from page; reading
     * page in the reply means a refresh or load-more started in between changes how this reply is
     * applied.
     */
    private void getOrders() {
        loadingDialog.show();
        TLRPC.GetOrderRequest request = new TLRPC.GetOrderRequest();
        request.page = page;
        request.per_page = pageNum;
        request.type_id = 1;
        reqId = ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null) {
                TLRPC.GetOrderResponse orderResponse = (TLRPC.GetOrderResponse) response;
                // Page 1 replaces the whole list, so deleted or changed orders disappear after a
                // reload.
                if (page == 1) {
                    infos.clear();
                    infos.addAll(orderResponse.order_list);
                    refreshLayout.finishRefresh(true);
                } else {
                    refreshLayout.finishLoadMore(true);
                    // An empty later page means the end was reached; page is lowered so the next
                    // load-more asks for the same number again instead of skipping past it.
                    if (orderResponse.order_list.size() > 0) {
                        infos.addAll(orderResponse.order_list);
                    } else {
                        ToastUtil.show(LocaleController.getString("NoMore", R.string.NoMore));
                        page--;
                    }
                }
                // With no orders the list is hidden and the tip text says nothing was bought.
                if (infos.size() == 0) {
                    list.setVisibility(View.GONE);
                    tip.setVisibility(View.VISIBLE);
                    tip.setText(LocaleController.getString("NoBuy", R.string.NoBuy));
                } else {
                    list.setVisibility(View.VISIBLE);
                    tip.setVisibility(View.GONE);
                }
                adapter();
            } else {
                // On failure the refresh or load-more spinner is closed as failed, and a failed
                // load-more lowers page so a retry asks for the same page.
                if (page == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                    page--;
                }
                // With nothing loaded, the error replaces the list as the tip text; with rows
                // already shown, the rows stay and only a toast appears.
                if (infos.size() == 0) {
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                        tip.setText(LocaleController.getString("GetOrderTimeOut", R.string.GetOrderTimeOut));
                    } else {
                        tip.setText(LocaleController.getString("GetOrderFail", R.string.GetOrderError));
                    }
                    list.setVisibility(View.GONE);
                    tip.setVisibility(View.VISIBLE);
                } else {
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                        ToastUtil.show(LocaleController.getString("GetOrderTimeOut", R.string.GetOrderTimeOut));
                    } else {
                        ToastUtil.show(LocaleController.getString("GetOrderFail", R.string.GetOrderError));
                    }
                }
            }
        }));
    }

    /**
     * Sends the confirm-receipt request for the order at index, with oper_type 1. A TL_boolTrue
     * reply shows success and reloads page 1; any other reply shows a failure toast without
     * reloading.
     */
    private void sureReceive(int index) {
        TLRPC.SureReciveReq req = new TLRPC.SureReciveReq();
        req.oper_type = 1;
        req.order_id = infos.get(index).order_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                if (response instanceof TLRPC.TL_boolTrue) {
                    ToastUtil.show(LocaleController.getString("ConfirmReceiptSuccess", R.string.ConfirmReceiptSuccess));
                    page = 1;
                    getOrders();
                } else {
                    ToastUtil.show(LocaleController.getString("FailedToConfirmReceipt", R.string.FailedToConfirmReceipt));
                }
            } else {
                // A timeout shows a toast only. Code 400 means the order is blocked and nothing is
                // reloaded. Any other error reloads page 1 to show the order's current state.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("ConfirmReceiptTimeOut", R.string.ConfirmReceiptTimeOut));
                } else if (error.code == 400) {
                    ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                } else {
                    ToastUtil.show(LocaleController.getString("ConfirmReceiptError", R.string.ConfirmReceiptError));
                    page = 1;
                    getOrders();
                }
            }
        }));
    }

    /**
     * Deletes the order at index after the user confirms. The reply is handled like sureReceive:
     * TL_boolTrue reloads page 1, and timeout and 400 only show toasts.
     */
    private void deleteOrder(int index) {
        TLRPC.DelOrderDetailReq req = new TLRPC.DelOrderDetailReq();
        req.order_id = infos.get(index).order_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                if (response instanceof TLRPC.TL_boolTrue) {
                    ToastUtil.show(LocaleController.getString("DeleteOrderSuccess", R.string.DeleteOrderSuccess));
                    page = 1;
                    getOrders();
                } else {
                    ToastUtil.show(LocaleController.getString("DeleteOrderFail", R.string.DeleteOrderFail));
                }
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("DeleteOrderTimeOut", R.string.DeleteOrderTimeOut));
                } else if (error.code == 400) {
                    ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                } else {
                    // An unexpected error reloads page 1 so the list matches the server again.
                    ToastUtil.show(LocaleController.getString("DeleteOrderError", R.string.DeleteOrderError));
                    page = 1;
                    getOrders();
                }
            }
        }));
    }

    /**
     * Cancels the order at index after the user confirms. TL_boolTrue reloads page 1; error 400 is
     * checked before the timeout and means the order is blocked.
     */
    private void cancelOrder(int index) {
        TLRPC.CancelOrderReq req = new TLRPC.CancelOrderReq();
        req.order_id = infos.get(index).order_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                if (response instanceof TLRPC.TL_boolTrue) {
                    ToastUtil.show(LocaleController.getString("CancelOrderSuccess", R.string.CancelOrderSuccess));
                    page = 1;
                    getOrders();
                } else {
                    ToastUtil.show(LocaleController.getString("CancelOrderFail", R.string.CancelOrderFail));
                }
            } else {
                if (error.code == 400) {
                    ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                } else if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("CancelOrderTimeOut", R.string.CancelOrderTimeOut));
                } else {
                    // Other errors reload page 1, as in deleteOrder.
                    ToastUtil.show(LocaleController.getString("CancelOrderError", R.string.CancelOrderError));
                    page = 1;
                    getOrders();
                }
            }
        }));
    }

    /**
     * Checks the pay password and always closes the pay dialog when the reply arrives. error_code
     * 0 continues the pending action: optionIndex 0 pays for info, anything else confirms receipt
     * for index. -1 opens the wrong-password dialog and -2 opens the too-many-tries dialog. Other
     * codes do nothing.
     */
    private void checkPassword(String pwd) {
        TLRPC.WalletCheckPayPasswordRequest request = new TLRPC.WalletCheckPayPasswordRequest();
        request.password = pwd;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            payDialog.dismiss();
            if (error == null) {
                TLRPC.WalletCommonResponse commonResponse = (TLRPC.WalletCommonResponse) response;
                int state = commonResponse.error_code;
                if (state == 0) {
                    if (optionIndex == 0) {
                        requestPay(info);
                    } else {
                        sureReceive(index);
                        // Cleared so a later confirmation can't reuse this row.
                        index = -1;
                    }
                } else if (state == -1) {
                    messageDialog.show();
                } else if (state == -2) {
                    pwdErrorTooManyDialog.show();
                }
            } else {
                // A transport failure only shows a toast and logs the error; the pending action
                // stays in the fields.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("CheckPasswordTimeOut", R.string.CheckPasswordTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("CheckPasswordError", R.string.CheckPasswordError));
                }
                Log.e("Error", "ErrorCode:" + error.code + " ErrorMsg:" + error.text);
            }
        }));
    }

    /**
     * Pays for the given order. Reply state 0 reloads page 1 and opens the order details with the
     * passed order's state set to 10. State 1003 shows a "balance not enough" toast, and other
     * states show nothing.
     */
    private void requestPay(TLRPC.OrderInfo info) {
        TLRPC.OrderPayRequest request = new TLRPC.OrderPayRequest();
        request.order_id = info.order_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.ShopUnifyResponse payResponse = (TLRPC.ShopUnifyResponse) response;
                int state = payResponse.state;
                if (state == 0) {
                    page = 1;
                    getOrders();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBuyer", true);
                    info.state = 10;
                    presentFragment(new OrderDetailsActivity(bundle, info));
                } else if (state == 1003) {
                    ToastUtil.show(LocaleController.getString("BalanceNotEnough", R.string.BalanceNotEnough));
                }
            } else {
                // Code 400 means the order is blocked and a timeout only shows a toast; neither
                // reloads. Other errors reload page 1.
                if (error.code == 400) {
                    ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
                } else if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("PayTimeOut", R.string.PayTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("PayError", R.string.PayError));
                    page = 1;
                    getOrders();
                }
            }
        }));
    }

    /**
     * Closes the confirmation dialog and both password-result dialogs if they are still open when
     * the fragment is destroyed.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        if (pwdErrorTooManyDialog.isShowing()) {
            pwdErrorTooManyDialog.dismiss();
        }
    }

    /**
     * Marks the fragment so the next adapter() call builds a new adapter and reattaches it to the
     * list instead of only notifying the old one.
     */
    @Override
    public void saveSelfArgs(Bundle outState) {
        isKilled = true;
        super.saveSelfArgs(outState);
    }
}
