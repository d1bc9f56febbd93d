/*
 * Lists the user's purchase orders, each row showing the item description, first photo, price,
 * seller name and avatar, a status label and up to three action buttons. onBindViewHolder picks
 * one status case from the order's trade_state and state codes, testing them in a fixed order
 * where the first match wins. That case sets the label colour, each button's text, style and
 * visibility, and which OnClickListener callback each button calls with the row position. When the
 * seller is missing from the MessagesController cache, getUser requests that user from the server
 * and stores the answer there, and whole-row taps go to the optional OnItemClickListener.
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

public class MyBoughtAdapter extends RecyclerView.Adapter<MyBoughtAdapter.ViewHolder> {

    private Context context;
    private List<TLRPC.OrderInfo> orderInfos;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener = null;
    private OnClickListener onClickListener;

    /**
     * Keeps the list by reference, so the owner changes it in place and then notifies the adapter;
     * the inflater is only created for a non-null context.
     */
    public MyBoughtAdapter(Context context, List<TLRPC.OrderInfo> orderInfos) {
        this.context = context;
        this.orderInfos = orderInfos;
        if (inflater == null) {
            if (context != null) {
                inflater = LayoutInflater.from(context);
            }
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
        // A null parent means item_my_bought gets no layout params from the RecyclerView.
        View view = inflater.inflate(R.layout.item_my_bought, null);
        return new ViewHolder(view);
    }

    /**
     * Requests one user by id with access_hash 0; on success the first returned user is stored
     * through putUser, while errors and empty replies are ignored.
     */
    private void getUser(int user_id) {
        TLRPC.TL_users_getUsers req_users = new TLRPC.TL_users_getUsers();
        TLRPC.TL_inputUser inputUser = new TLRPC.TL_inputUser();
        inputUser.access_hash = 0;
        inputUser.user_id = user_id;
        req_users.id.add(inputUser);
        // The network callback is posted to the UI thread before the cache is touched.
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req_users, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.Vector users = (TLRPC.Vector) response;
                if (users.objects.size() > 0) {
                    MessagesController.getInstance(UserConfig.selectedAccount).putUser((TLRPC.User) users.objects.get(0), false);
                }
            }
        }));
    }

    @Override
    public void onBindViewHolder(@NonNull MyBoughtAdapter.ViewHolder holder, final int position) {
        TLRPC.OrderInfo orderInfo = orderInfos.get(position);
        // Runs on every bind until the seller appears in the cache, so a row bound again before
        // the reply arrives sends another request.
        if (MessagesController.getInstance(UserConfig.selectedAccount).getUser(orderInfo.seller.user_id) == null){
            getUser(orderInfo.seller.user_id);
        }


        holder.title.setText(orderInfo.item_info.desc);
        holder.name.setText(orderInfo.seller.user_name);
        // Prints the amount followed directly by the localized currency text, with no separator.
        holder.price.setText(String.format("%s%s", orderInfo.money, LocaleController.getString("CNY", R.string.CNY)));
        // Each branch below assigns state, and the order of the tests matters: an order with
        // trade_state 4 and state 13, or trade_state 5 and state 22, skips its trade_state case
        // and lands in the refund-in-progress case.
        String state;
        //已购买


        if (orderInfo.trade_state == 3) {  //待付款
            // trade_state 3 uses all three buttons: contact (blue), cancel (gray) and pay (blue).
            state = LocaleController.getString("WaitPay", R.string.WaitPay);
            holder.state.setTextColor(context.getResources().getColor(R.color.color_FF3A30));
            initBtnBlue(LocaleController.getString("ContactSeller", R.string.ContactSeller), holder.btn_1);
            initBtnGray(LocaleController.getString("CancelOrder", R.string.CancelOrder), holder.btn_2);
            initBtnBlue(LocaleController.getString("Pay", R.string.Pay), holder.btn_3);

            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_2.setOnClickListener(view -> onClickListener.onCancel(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onPay(position));

        }else if (orderInfo.trade_state == 4 && orderInfo.state != 13){  //待发货
            holder.state.setTextColor(context.getResources().getColor(R.color.color_FF3A30));
            state = LocaleController.getString("ToBeDelivered", R.string.ToBeDelivered);
            // btn_3 is hidden only here; the initBtn helpers set a button visible again, which
            // matters because a holder is reused for rows in other cases.
            holder.btn_3.setVisibility(View.GONE);
            initBtnBlue(LocaleController.getString("ContactSeller", R.string.ContactSeller), holder.btn_1);
            initBtnGray(LocaleController.getString("Refund", R.string.Refund), holder.btn_2);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_2.setOnClickListener(view -> onClickListener.onRefund(position));
        }else if (orderInfo.trade_state == 5 && !((orderInfo.state >= 21 && orderInfo.state <= 25) || orderInfo.state == 29)){ //待收货
            // trade_state 5 shows all three buttons in blue: contact, confirm receipt and
            // logistics.
            holder.state.setTextColor(context.getResources().getColor(R.color.color_FF3A30));
            state = LocaleController.getString("WaitReceive", R.string.WaitReceive);
            initBtnBlue(LocaleController.getString("ContactSeller", R.string.ContactSeller), holder.btn_1);
            initBtnBlue(LocaleController.getString("ConfirmReceipt", R.string.ConfirmReceipt), holder.btn_2);
            initBtnBlue(LocaleController.getString("ViewLogistics", R.string.ViewLogistics), holder.btn_3);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_2.setOnClickListener(view -> onClickListener.onSureReceive(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onWL(position));
        }else if ((orderInfo.state >= 21 && orderInfo.state <= 25) || orderInfo.state == 13 || orderInfo.state == 29){  //退款中
            // Only contact and refund details are offered, with btn_2 hidden.
            state = LocaleController.getString("Refunding", R.string.Refunding);
            holder.state.setTextColor(context.getResources().getColor(R.color.color_FF3A30));
            initBtnBlue(LocaleController.getString("ContactSeller", R.string.ContactSeller), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnBlue(LocaleController.getString("RefundDetails", R.string.RefundDetails), holder.btn_3);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onRefundDetail(position));
        }else if (orderInfo.trade_state == 1 && (orderInfo.state >= 26 && orderInfo.state <= 32) || (orderInfo.state > 13 && orderInfo.state <= 15)){  //退款成功
            state = LocaleController.getString("RefundSuccessfully", R.string.RefundSuccessfully);
            holder.state.setTextColor(context.getResources().getColor(R.color.color_B2B2B2));
            initBtnBlue(LocaleController.getString("ContactSeller", R.string.ContactSeller), holder.btn_1);
            initBtnGray(LocaleController.getString("DeleteOrder", R.string.DeleteOrder), holder.btn_2);
            initBtnBlue(LocaleController.getString("RefundDetails", R.string.RefundDetails), holder.btn_3);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_2.setOnClickListener(view -> onClickListener.onDelete(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onRefundDetail(position));
        }else if (orderInfo.trade_state == 1){  //已关闭
            state = LocaleController.getString("OrderClose", R.string.OrderClose);
            holder.state.setTextColor(context.getResources().getColor(R.color.color_B2B2B2));
            initBtnBlue(LocaleController.getString("ContactSeller", R.string.ContactSeller), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnGray(LocaleController.getString("DeleteOrder", R.string.DeleteOrder), holder.btn_3);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onDelete(position));
        }else if (orderInfo.trade_state == 2){  //交易成功
            // Uses the same button layout as the closed case; only the label text differs.
            holder.state.setTextColor(context.getResources().getColor(R.color.color_B2B2B2));
            state = LocaleController.getString("SuccessfulTrade", R.string.SuccessfulTrade);
            initBtnBlue(LocaleController.getString("ContactSeller", R.string.ContactSeller), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnGray(LocaleController.getString("DeleteOrder", R.string.DeleteOrder), holder.btn_3);
            holder.btn_1.setOnClickListener(view -> onClickListener.onContact(position));
            holder.btn_3.setOnClickListener(view -> onClickListener.onDelete(position));
        }else {
            // Codes that match no case show an empty label and hide all three buttons.
            state = "";
            holder.btn_1.setVisibility(View.GONE);
            holder.btn_2.setVisibility(View.GONE);
            holder.btn_3.setVisibility(View.GONE);
        }

        // Every branch assigns state, so the label is written once here.
        holder.state.setText(state);


        // Loads the seller avatar from photo_small, showing the default head drawable until it
        // arrives.
        holder.head.setImage(orderInfo.seller.user_photo.photo_small, "50_50", context.getResources().getDrawable(R.drawable.ic_head_default));

        // Without photos, the placeholder shape itself is loaded, so Glide replaces any image left
        // from a recycled row.
        if (orderInfo.item_info.photos.size()>0){
            Glide.with(context).load(orderInfo.item_info.photos.get(0)).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(holder.imageView);
        }else {
            Glide.with(context).load(R.drawable.shape_gray_d8d8d8_radius4).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(holder.imageView);
        }
        // Uses the bind-time position; when no OnItemClickListener is set, a row tap does nothing.
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, position);
            }
        });
    }

    /**
     * Blue outlined button style; it also sets VISIBLE so that a button hidden in an earlier bind
     * of this holder shows again.
     */
    void initBtnBlue(String text, TextView textView) {
        textView.setText(text);
        textView.setBackground(context.getResources().getDrawable(R.drawable.shape_border_blue_radius17));
        textView.setTextColor(context.getResources().getColor(R.color.color_2e78f5));
        textView.setVisibility(View.VISIBLE);
    }


    /**
     * Gray outlined variant, used for cancel, refund and delete, which also sets the button
     * visible.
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
     * The three generic buttons take their meaning from the status case chosen in
     * onBindViewHolder.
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

    /**
     * Every callback gets the position captured at bind time; the button listeners call this
     * interface without a null check, so it must be set before any button can be tapped.
     */
    public interface OnClickListener {
        void onPay(int pos); //付款

        void onContact(int pos); //联系发布者

        void onCancel(int pos); //取消订单

        void onRefund(int pos); //放弃发货

        void onSureReceive(int pos); //确认收货

        void onWL(int pos); //查看物流

        void onRefundDetail(int pos); //查看退款详情

        void onDelete(int pos); //删除订单
    }

    /**
     * An optional listener for whole-row taps, set through setOnItemClickListener.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
