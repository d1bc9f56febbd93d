/*
 * Binds a list of TLRPC.OrderInfo sold orders to rows inflated from item_my_sold, showing title,
 * buyer name, price, buyer avatar and first item photo. For each row, onBindViewHolder picks a
 * status label, its colour and up to three action buttons from trade_state and state. It wires
 * each button to one OnClickListener callback with the bound position. When the buyer is not in
 * the MessagesController cache, getUser requests that user from the server and caches it. Both
 * listeners are set after construction, and row taps are reported only when an OnItemClickListener
 * is set.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.RoundImageView;

public class MySoldAdapter extends RecyclerView.Adapter<MySoldAdapter.ViewHolder> {
    /**
     * Row-level tap callback; receives the tapped view and the adapter position captured when the
     * row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
    /**
     * Button callbacks; each receives the position of the order row whose button was tapped, and
     * which callback a button fires depends on the status branch chosen in onBindViewHolder.
     */
    public interface OnClickListener {
        void onContact(int position);
        void onWL(int position);
        void onDelete(int position);
        void onOrderDetail(int position);
        void onToDeliver(int position);
        void onCancel(int position);
        void onRefundDetail(int position);
    }

    private OnItemClickListener onItemClickListener = null;
    private OnClickListener onClickListener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The list reference is stored as given and read directly by getItemCount and
     * onBindViewHolder, so callers must notify the adapter after changing it.
     */
    private List<TLRPC.OrderInfo> orderInfos;

    public MySoldAdapter(Context context, List<TLRPC.OrderInfo> orderInfos) {
        this.context = context;
        this.orderInfos = orderInfos;
        // The inflater is created once from the context; with a null context it stays null, and
        // onCreateViewHolder relies on it.
        if (inflater == null && context != null) {
            inflater = LayoutInflater.from(context);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_my_sold, null);
        return new ViewHolder(view);
    }

    /**
     * Builds a users.getUsers request for one id with access_hash 0, then on the UI thread stores
     * the first returned user in the MessagesController cache. Errors and empty results are
     * dropped, and no row is rebound here, so the fetched user only serves later cache lookups.
     */
    private void getUser(int user_id) {
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        TLRPC.InputUser userInputUser = new TLRPC.TL_inputUser();
        userInputUser.access_hash = 0;
        userInputUser.user_id = user_id;
        req.id.add(userInputUser);
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.Vector vector = (TLRPC.Vector) response;
                if (vector.objects.size() > 0) {
                    MessagesController.getInstance(UserConfig.selectedAccount).putUser((TLRPC.User) vector.objects.get(0), false);
                }
            }
        }));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TLRPC.OrderInfo orderInfo = orderInfos.get(position);

        // Only buyers missing from the cache cause a request; a cached buyer is used as is.
        if (MessagesController.getInstance(UserConfig.selectedAccount).getUser(orderInfo.buyer.user_id) == null) {
            getUser(orderInfo.buyer.user_id);
        }

        holder.title.setText(orderInfo.item_info.desc);
        holder.name.setText(orderInfo.buyer.user_name);
        // Price is the money value followed by the localized CNY suffix, for example money 12.5
        // shows as 12.5 and then that suffix.
        holder.price.setText(String.format("%s%s", orderInfo.money, LocaleController.getString("CNY", R.string.CNY)));

        String stateString = "";

        // Branches are tested top to bottom and the first match wins, so their order matters. Each
        // branch sets all three buttons, either showing or hiding btn_2, because a recycled holder
        // may still carry the previous row's visibility and listeners.
        if (orderInfo.trade_state == 3) {
            holder.state.setTextColor(context.getResources().getColor(R.color.color_FF3A30));
            stateString = LocaleController.getString("WaitPay", R.string.WaitPay);
            //联系买家 取消订单
            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnGray(LocaleController.getString("CancelOrder", R.string.CancelOrder), holder.btn_3);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onCancel(position));
        } else if (orderInfo.trade_state == 4 && orderInfo.state != 13) {
            stateString = LocaleController.getString("ToBeDelivered", R.string.ToBeDelivered);
            holder.state.setTextColor(context.getResources().getColor(R.color.color_FF3A30));
            //联系买家 去发货
            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnBlue(LocaleController.getString("ToDeliver", R.string.ToDeliver), holder.btn_3);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onToDeliver(position));
        } else if (orderInfo.trade_state == 5 && (orderInfo.state < 21 || orderInfo.state > 25 && orderInfo.state != 29)) {
            holder.state.setTextColor(context.getResources().getColor(R.color.color_FF3A30));
            stateString = LocaleController.getString("WaitReceive", R.string.WaitReceive);
            //联系买家 查看物流
            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnBlue(LocaleController.getString("ViewLogistics", R.string.ViewLogistics), holder.btn_3);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onWL(position));
        } else if (orderInfo.state >= 21 && orderInfo.state <= 25 || orderInfo.state == 13 || orderInfo.state == 29) {
            //退款中
            holder.state.setTextColor(context.getResources().getColor(R.color.color_FF3A30));
            stateString = LocaleController.getString("Refunding", R.string.Refunding);
            //联系买家 退款详情
            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnBlue(LocaleController.getString("RefundDetails", R.string.RefundDetails), holder.btn_3);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onRefundDetail(position));
        } else if (orderInfo.trade_state == 1 && (orderInfo.state >= 26 && orderInfo.state <= 32) || orderInfo.state == 11 || orderInfo.state == 12 || orderInfo.state == 14 || orderInfo.state == 15) {
            //已退款
            stateString = LocaleController.getString("RefundSuccessfully", R.string.RefundSuccessfully);
            holder.state.setTextColor(context.getResources().getColor(R.color.color_B2B2B2));
            //联系买家 删除订单 订单详情
            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            initBtnGray(LocaleController.getString("DeleteOrder", R.string.DeleteOrder), holder.btn_2);
            initBtnBlue(LocaleController.getString("OrderDetails", R.string.OrderDetails), holder.btn_3);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_2.setOnClickListener(view -> onClickListener.onDelete(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onOrderDetail(position));
        } else if (orderInfo.trade_state == 1) {
            holder.state.setTextColor(context.getResources().getColor(R.color.color_B2B2B2));
            stateString = LocaleController.getString("OrderClose", R.string.OrderClose);
            //联系买家 删除订单
            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnGray(LocaleController.getString("DeleteOrder", R.string.DeleteOrder), holder.btn_3);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onDelete(position));
        } else if (orderInfo.state >= 40 && orderInfo.state <= 49) {
            //交易成功
            holder.state.setTextColor(context.getResources().getColor(R.color.color_B2B2B2));
            stateString = LocaleController.getString("SuccessfulTrade", R.string.SuccessfulTrade);
            //联系买家 删除订单 订单详情
            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            initBtnGray(LocaleController.getString("DeleteOrder", R.string.DeleteOrder), holder.btn_2);
            initBtnBlue(LocaleController.getString("OrderDetails", R.string.OrderDetails), holder.btn_3);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_2.setOnClickListener(view -> onClickListener.onDelete(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onOrderDetail(position));
        } else {
            // Any other combination gets an empty label and no buttons; all three are hidden
            // explicitly so no button from a recycled row stays visible.
            stateString = "";
            holder.btn_1.setVisibility(View.GONE);
            holder.btn_2.setVisibility(View.GONE);
            holder.btn_3.setVisibility(View.GONE);
        }

        holder.state.setText(stateString);
        // Buyer avatar comes from the order's small photo, with the default head drawable shown
        // until it loads.
        holder.head.setImage(orderInfo.buyer.user_photo.photo_small, "50_50", context.getResources().getDrawable(R.drawable.ic_head_default));
        // With no photos, the placeholder shape itself is loaded so a recycled image view does not
        // keep the previous order's picture.
        if (orderInfo.item_info.photos.size() > 0) {
            Glide.with(context).load(orderInfo.item_info.photos.get(0)).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(holder.imageView);
        } else {
            Glide.with(context).load(R.drawable.shape_gray_d8d8d8_radius4).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(holder.imageView);
        }


        // position is captured at bind time, so if items move without a rebind the callback
        // reports the index the row had when bound.
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, position);
            }
        });
    }

    /**
     * Styles a button as a blue outlined action and makes it visible; visibility is set here
     * because a branch may have hidden the same view on an earlier bind.
     */
    void initBtnBlue(String text, TextView textView) {
        textView.setText(text);
        textView.setBackground(context.getResources().getDrawable(R.drawable.shape_border_blue_radius17));
        textView.setTextColor(context.getResources().getColor(R.color.color_2e78f5));
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as initBtnBlue but with the neutral border and grey text; used for cancel and
     * delete actions.
     */
    void initBtnGray(String text, TextView textView) {
        textView.setText(text);
        textView.setBackground(context.getResources().getDrawable(R.drawable.shape_border_radius17));
        textView.setTextColor(context.getResources().getColor(R.color.color_666666));
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return orderInfos.size();
    }

    /**
     * Holds the row's child views, looked up once from item_my_sold so binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView imageView;
        public BackupImageView head;
        public TextView state;
        public TextView name;
        public TextView title;
        public TextView price;
        public TextView btn_1;
        public TextView btn_2;
        public TextView btn_3;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            head = itemView.findViewById(R.id.head);
            state = itemView.findViewById(R.id.state);
            name = itemView.findViewById(R.id.name);
            title = itemView.findViewById(R.id.title);
            price = itemView.findViewById(R.id.price);
            btn_1 = itemView.findViewById(R.id.btn_1);
            btn_2 = itemView.findViewById(R.id.btn_2);
            btn_3 = itemView.findViewById(R.id.btn_3);
        }
    }
}
