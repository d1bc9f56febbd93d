/*
 * Shows the refund side of an order and offers each party its next step. createView builds the
 * state banner, an info block and a bottom bar, then fetches the order again; bind clears the
 * block and the bar and refills them from the current order. The seller agrees, refuses, or
 * confirms that returned goods arrived, and each of these goes through send, which closes the
 * screen on a TL_boolTrue answer. At state 23 the buyer opens the send-back screen, and when that
 * screen goes this one closes too. onFragmentDestroy then calls the back listener, which the order
 * details screen uses to close itself as well.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The refund of an order as its buyer ("isBuyer" true) or seller sees it. The seller agrees or
 * refuses; goods that came need sending back by the buyer and then the seller's confirmation that
 * they came back. The back listener is told when the screen closes.
 */
public class OrderRefundDetailActivity extends BaseFragment {

    public interface OnBackListener {
        void onBack();
    }

    private TLRPC.OrderInfo order;
    private boolean isBuyer;
    private TextView stateView;
    private LinearLayout info;
    private LinearLayout buttons;
    private OnBackListener onBackListener;

    public OrderRefundDetailActivity(Bundle args, TLRPC.OrderInfo order) {
        super(args);
        this.order = order;
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    private String refundStateText() {
        // Every state not listed, including 25, 28, 29 and non-refund states such as 10, falls to
        // the RefundRefused text.
        switch (order.state) {
            case 13:
            case 21:
            case 22:
                return LocaleController.getString("RefundWaitSeller", R.string.RefundWaitSeller);
            case 23:
                return LocaleController.getString("RefundSendBack", R.string.RefundSendBack);
            case 24:
                return LocaleController.getString("RefundGoodsOnWay", R.string.RefundGoodsOnWay);
            case 26:
            case 27:
                return LocaleController.getString("RefundSuccessfully", R.string.RefundSuccessfully);
            default:
                return LocaleController.getString("RefundRefused", R.string.RefundRefused);
        }
    }

    @Override
    public View createView(Context context) {
        isBuyer = arguments != null && arguments.getBoolean("isBuyer");
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("RefundDetails", R.string.RefundDetails));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xfff8f8f8);
        ScrollView scrollView = new ScrollView(context);
        root.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));

        // The banner stays empty until the fetch returns.
        stateView = OrderDetailsActivity.addText(content, "", 18, 0xffffffff);
        stateView.setBackgroundColor(0xff2e78f5);
        stateView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(20), AndroidUtilities.dp(16), AndroidUtilities.dp(20));
        info = OrderDetailsActivity.addBlock(content);

        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        buttons.setBackgroundColor(0xffffffff);
        buttons.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(16), 0);
        root.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));

        // The order passed in is as its list loaded it; the refund may have moved on since.
        TLRPC.GetOrderInfoReq req = new TLRPC.GetOrderInfoReq();
        req.order_id = order.order_id;
        // Same refresh as on the order details screen: on failure the order passed in is kept, and
        // nothing is bound once the fragment has no activity.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.OrderInfo) {
                order = (TLRPC.OrderInfo) response;
            }
            if (getParentActivity() != null) {
                bind();
            }
        }));

        fragmentView = root;
        return fragmentView;
    }

    /** Shows the refund of the order as it is now. */
    private void bind() {
        stateView.setText(refundStateText());
        // Clearing first means a second bind replaces the rows instead of duplicating them.
        info.removeAllViews();
        buttons.removeAllViews();
        OrderDetailsActivity.addText(info, order.item_info.desc, 14, 0xff131313).setMaxLines(2);
        // The refund amount shown is the order's whole money value.
        OrderDetailsActivity.addText(info, LocaleController.getString("RefundAmount", R.string.RefundAmount) + ": "
                + order.money + LocaleController.getString("CNY", R.string.CNY), 14, 0xffff3a30);
        // The reason and description lines appear only when their text is non-empty.
        if (!TextUtils.isEmpty(order.refund_reason_desc)) {
            OrderDetailsActivity.addText(info, LocaleController.formatString("RefundReasonLine", R.string.RefundReasonLine, order.refund_reason_desc), 13, 0xff666666);
        }
        if (!TextUtils.isEmpty(order.refund_desc)) {
            OrderDetailsActivity.addText(info, LocaleController.formatString("RefundDescLine", R.string.RefundDescLine, order.refund_desc), 13, 0xff666666);
        }
        addButtons(buttons);
    }

    private void addButtons(LinearLayout buttons) {
        // Unlike the order details screen, a frozen order here shows no buttons at all.
        if (order.is_freeze == 1) {
            return;
        }
        int state = order.state;
        // The seller decides while the refund waits for them (13, 21, 22): oper_type 2 refuses and
        // 1 agrees. Refuse is added first, so agree sits at the far right.
        if (!isBuyer && (state == 13 || state == 21 || state == 22)) {
            OrderDetailsActivity.addButton(buttons, LocaleController.getString("RefuseRefund", R.string.RefuseRefund), v -> dealRefund(2));
            OrderDetailsActivity.addButton(buttons, LocaleController.getString("AgreeRefund", R.string.AgreeRefund), v -> dealRefund(1));
        }
        if (isBuyer && state == 23) {
            OrderDetailsActivity.addButton(buttons, LocaleController.getString("SendBack", R.string.SendBack), v -> {
                OrderDeliverGoodsActivity activity = new OrderDeliverGoodsActivity(order, true);
                // When the send-back screen goes, this screen closes on a later UI turn, which in
                // turn fires its own back listener.
                activity.setOnBackListener(() -> AndroidUtilities.runOnUIThread(this::finishFragment));
                presentFragment(activity);
            });
        }
        // Return tracking is shown in states 24 and 27, passing true just as the send-back screen
        // does.
        if (state == 24 || state == 27) {
            OrderDetailsActivity.addButton(buttons, LocaleController.getString("ReturnLogistics", R.string.ReturnLogistics), v -> presentFragment(new LogisticsDetailsActivity(order, true)));
        }
        if (!isBuyer && state == 24) {
            OrderDetailsActivity.addButton(buttons, LocaleController.getString("ConfirmReturnReceipt", R.string.ConfirmReturnReceipt), v -> {
                TLRPC.SureReciveReq req = new TLRPC.SureReciveReq();
                req.order_id = order.order_id;
                req.oper_type = 2;
                send(req);
            });
        }
    }

    private void dealRefund(int operType) {
        TLRPC.DealRefundReq req = new TLRPC.DealRefundReq();
        req.order_id = order.order_id;
        req.oper_type = operType;
        send(req);
    }

    /** Sends the seller's or buyer's step; on success the screen closes so the lists load the new state. */
    private void send(TLObject req) {
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Success needs both no error and a TL_boolTrue response. Error code 400 gets its own
            // toast, and everything else, including an error-free answer that is not true, gets
            // the generic one. On any failure the screen stays open.
            if (error == null && response instanceof TLRPC.TL_boolTrue) {
                ToastUtil.show(LocaleController.getString("RefundDealt", R.string.RefundDealt));
                finishFragment();
            } else if (error != null && error.code == 400) {
                ToastUtil.show(LocaleController.getString("OrderBlocked", R.string.OrderBlocked));
            } else {
                ToastUtil.show(LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred));
            }
        }));
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // The listener runs on every destroy: after a successful step, after send-back, or after
        // the back arrow.
        if (onBackListener != null) {
            onBackListener.onBack();
        }
    }
}
