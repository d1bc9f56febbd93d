/*
 * Shows one order as the server has it now. createView builds an empty scrolling content area and
 * a fixed bottom bar, then sends GetOrderInfoReq. On the UI thread it keeps the server's order
 * when one arrives and binds it only if the fragment still has an activity. bind fills the state
 * banner, address, goods and order data, then addButtons chooses actions from isBuyer, is_freeze
 * and state. Screens opened for refund, delivery or refund details call closeLater when they go,
 * and onFragmentDestroy then tells the delegate. The static addBlock, addText and addButton
 * helpers are shared with the refund screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RoundImageView;
import org.telegram.util.RegionHelper;

/**
 * One order as its buyer ("isBuyer" true) or seller sees it: state, address, goods and the order's
 * data, with the next steps (refund, sending, tracking, refund details, contact). The delegate is
 * told when the screen closes, so a list can load the order's new state.
 */
public class OrderDetailsActivity extends BaseFragment {

    public interface OrderDetailsActivityDelegate {
        void onClosed();
    }

    /**
     * Replaced by the server's copy once it arrives; every bind and button handler reads this
     * field when it runs.
     */
    private TLRPC.OrderInfo order;
    /**
     * Read from the arguments in createView. It picks which party is named and which actions are
     * offered.
     */
    private boolean isBuyer;
    private OrderDetailsActivityDelegate delegate;

    public OrderDetailsActivity(Bundle args, TLRPC.OrderInfo order) {
        super(args);
        this.order = order;
    }

    public void setDelegate(OrderDetailsActivityDelegate delegate) {
        this.delegate = delegate;
    }

    /** The state of an order as the order lists name it; state 10 is paid. */
    public static String stateText(TLRPC.OrderInfo order) {
        // The checks run in order and the first match wins; && binds tighter than ||. A state of
        // 45 with trade_state 1 gives SuccessfulTrade, because the state range is tested before
        // trade_state. A state of 28 with trade_state 0 matches nothing and gives an empty string.
        int state = order.state;
        if (state == 10) {
            return LocaleController.getString("ToBeDelivered", R.string.ToBeDelivered);
        } else if (state == 20) {
            return LocaleController.getString("WaitReceive", R.string.WaitReceive);
        } else if (state == 13 || state >= 21 && state <= 25 || state == 29) {
            return LocaleController.getString("Refunding", R.string.Refunding);
        } else if (state == 26 || state == 27) {
            return LocaleController.getString("RefundSuccessfully", R.string.RefundSuccessfully);
        } else if (state >= 40 && state <= 49 || order.trade_state == 2) {
            return LocaleController.getString("SuccessfulTrade", R.string.SuccessfulTrade);
        } else if (order.trade_state == 1) {
            return LocaleController.getString("OrderClose", R.string.OrderClose);
        } else if (order.trade_state == 3) {
            return LocaleController.getString("WaitPay", R.string.WaitPay);
        }
        return "";
    }

    @Override
    public View createView(Context context) {
        // Missing arguments or a missing key both give false, which means the seller's view.
        isBuyer = arguments != null && arguments.getBoolean("isBuyer");
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("OrderDetails", R.string.OrderDetails));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back arrow set above reports id -1.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xfff8f8f8);
        ScrollView scrollView = new ScrollView(context);
        // Zero height with weight 1 lets the scroll view take all the height above the fixed 56 dp
        // button bar.
        root.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        buttons.setBackgroundColor(0xffffffff);
        buttons.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(16), 0);
        root.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));

        // The order passed in is as its list or the purchase had it; the screen shows it as the server has it now.
        TLRPC.GetOrderInfoReq req = new TLRPC.GetOrderInfoReq();
        req.order_id = order.order_id;
        // The callback runs off the UI thread, so all its work is posted to it. On an error or
        // another response type the order passed in is kept and still shown. With no parent
        // activity the fragment is gone, and nothing is bound.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.OrderInfo) {
                order = (TLRPC.OrderInfo) response;
            }
            if (getParentActivity() != null) {
                bind(context, content, buttons);
            }
        }));

        fragmentView = root;
        return fragmentView;
    }

    /** Shows the order as it is now. */
    private void bind(Context context, LinearLayout content, LinearLayout buttons) {
        // The banner is empty for states that stateText does not name.
        TextView state = addText(content, stateText(order), 18, 0xffffffff);
        state.setBackgroundColor(0xff2e78f5);
        state.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(20), AndroidUtilities.dp(16), AndroidUtilities.dp(20));

        TLRPC.Address address = order.address_info;
        if (address != null) {
            LinearLayout block = addBlock(content);
            addText(block, address.name + " " + address.phone, 15, 0xff131313);
            // Province, city and district come from address.zone through RegionHelper. They are
            // joined with the localized suffix words and the street address, with no separators
            // between them.
            RegionHelper.RegionInfo region = RegionHelper.getRegionInfo(address.zone, context);
            addText(block, region.getCurrentProvince() + LocaleController.getString("Province", R.string.Province) + region.getCurrentCity()
                    + LocaleController.getString("City", R.string.City) + region.getCurrentRegion() + address.addr, 13, 0xff666666);
        }

        LinearLayout goods = new LinearLayout(context);
        goods.setOrientation(LinearLayout.HORIZONTAL);
        goods.setBackgroundColor(0xffffffff);
        goods.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        content.addView(goods, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0));
        RoundImageView image = new RoundImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setRadius(AndroidUtilities.dp(4));
        goods.addView(image, LayoutHelper.createLinear(72, 72));
        // With no photos the gray placeholder resource is loaded; otherwise the first photo is.
        // The Object cast gives the conditional one type that covers both branches for Glide's
        // load.
        Glide.with(context).load(order.item_info.photos.isEmpty() ? (Object) R.drawable.shape_gray_d8d8d8_radius4 : order.item_info.photos.get(0))
                .apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(image);
        LinearLayout goodsText = new LinearLayout(context);
        goodsText.setOrientation(LinearLayout.VERTICAL);
        goodsText.setPadding(AndroidUtilities.dp(12), 0, 0, 0);
        goods.addView(goodsText, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f));
        addText(goodsText, order.item_info.desc, 14, 0xff131313).setMaxLines(2);
        // The money value is printed as stored, followed by the currency word.
        addText(goodsText, order.money + LocaleController.getString("CNY", R.string.CNY), 15, 0xffff3a30);

        LinearLayout info = addBlock(content);
        addText(info, LocaleController.formatString("OrderNumber", R.string.OrderNumber, String.valueOf(order.order_id)), 13, 0xff666666);
        addText(info, LocaleController.formatString("OrderTime", R.string.OrderTime, order.created_at), 13, 0xff666666);
        // The other party: the seller when the buyer is viewing, the buyer otherwise.
        TLRPC.ShopUser other = isBuyer ? order.seller : order.buyer;
        addText(info, LocaleController.formatString(isBuyer ? "OrderSeller" : "OrderBuyer", isBuyer ? R.string.OrderSeller : R.string.OrderBuyer, other.user_name), 13, 0xff666666);
        addButtons(buttons);
    }

    private void addButtons(LinearLayout buttons) {
        // The contact button is always added first, so frozen orders keep it too.
        addButton(buttons, LocaleController.getString(isBuyer ? "ContactSeller" : "ContactBuyer", isBuyer ? R.string.ContactSeller : R.string.ContactBuyer), v -> {
            int userId = isBuyer ? order.seller.user_id : order.buyer.user_id;
            // The chat opens only if the user is already known to MessagesController; otherwise a
            // toast shows and nothing opens.
            if (MessagesController.getInstance(currentAccount).getUser(userId) == null) {
                ToastUtil.show(LocaleController.getString("UnknownUser", R.string.UnknownUser));
                return;
            }
            Bundle args = new Bundle();
            args.putInt("user_id", userId);
            presentFragment(new ChatActivity(args));
        });
        // A frozen order (is_freeze 1) gets no further buttons.
        if (order.is_freeze == 1) {
            return;
        }
        int state = order.state;
        // The buyer can ask for a refund only in state 10 (paid) or 20 (awaiting receipt).
        if (isBuyer && (state == 10 || state == 20)) {
            addButton(buttons, LocaleController.getString("Refund", R.string.Refund), v -> {
                ApplyForRefundActivity activity = new ApplyForRefundActivity(order);
                activity.setOnBackListener(this::closeLater);
                presentFragment(activity);
            });
        }
        // The seller can send the goods only in state 10.
        if (!isBuyer && state == 10) {
            addButton(buttons, LocaleController.getString("ToDeliver", R.string.ToDeliver), v -> {
                OrderDeliverGoodsActivity activity = new OrderDeliverGoodsActivity(order, false);
                activity.setOnBackListener(this::closeLater);
                presentFragment(activity);
            });
        }
        // Tracking appears for either party whenever a delivery id is set.
        if (!TextUtils.isEmpty(order.rec_deliver_id)) {
            addButton(buttons, LocaleController.getString("ViewLogistics", R.string.ViewLogistics), v -> presentFragment(new LogisticsDetailsActivity(order, false)));
        }
        // This range, 13 and 21 to 29, is wider than the refunding range in stateText, so refund
        // details stay reachable after a refund completes. State 26, for example, shows the
        // RefundSuccessfully banner and also this button.
        if (state == 13 || state >= 21 && state <= 29) {
            addButton(buttons, LocaleController.getString("RefundDetails", R.string.RefundDetails), v -> {
                Bundle args = new Bundle();
                args.putBoolean("isBuyer", isBuyer);
                OrderRefundDetailActivity activity = new OrderRefundDetailActivity(args, order);
                activity.setOnBackListener(this::closeLater);
                presentFragment(activity);
            });
        }
    }

    /** Closes this screen once the screen above it is gone, so the list shows the order's new state. */
    private void closeLater() {
        // This runs from the child's onFragmentDestroy; posting it delays finishFragment until
        // that removal has returned.
        AndroidUtilities.runOnUIThread(this::finishFragment);
    }

    /**
     * A white vertical block with 16/8 dp padding and a 10 dp gap above it. The refund screen uses
     * it too.
     */
    static LinearLayout addBlock(LinearLayout parent) {
        LinearLayout block = new LinearLayout(parent.getContext());
        block.setOrientation(LinearLayout.VERTICAL);
        block.setBackgroundColor(0xffffffff);
        block.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        parent.addView(block, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0));
        return block;
    }

    static TextView addText(LinearLayout parent, String text, int size, int color) {
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        // The int overload of setTextSize takes scaled sp units, unlike the dip sizes on the call
        // screen.
        view.setTextSize(size);
        view.setTextColor(color);
        view.setPadding(0, AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4));
        parent.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 0));
        return view;
    }

    static TextView addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        TextView button = new TextView(parent.getContext());
        button.setText(text);
        button.setTextSize(13);
        button.setTextColor(0xff2e78f5);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.shape_border_blue_radius17);
        button.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        button.setOnClickListener(listener);
        // Each button is a fixed 34 dp high with an 8 dp left margin. They gather at the right
        // because of the bar's gravity.
        parent.addView(button, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 34, 8, 0, 0, 0));
        return button;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // The delegate is called on every destroy, whether from the back arrow or from closeLater.
        if (delegate != null) {
            delegate.onClosed();
        }
    }
}
