/*
 * Binds coin bill records to rows in the same way as BillAdapter, but amounts are shown as plain
 * integers with no division, and no other user's name is looked up. parseType treats types 10, 11,
 * 12, 14 and 15 as incoming, shown with a plus sign in the accent colour. Every other type gets a
 * minus sign, except that recharge in state 0 or 3 is rewritten without a sign. The final colour
 * is applied to both amount and amount_text. getBills returns the backing list itself rather than
 * a copy.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.TLRPC;

public class CoinBillAdapter extends RecyclerView.Adapter<CoinBillAdapter.ViewHolder> {

    private List<TLRPC.WalletBill> bills;
    private Context context;
    private LayoutInflater inflater;

    /**
     * The list is held by reference, so changes made by the caller appear after the adapter is
     * notified.
     */
    public CoinBillAdapter(Context context, List<TLRPC.WalletBill> bills) {
        this.context = context;
        this.bills = bills;
        if (context != null && inflater == null) {
            inflater = LayoutInflater.from(context);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_coin_bill, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TLRPC.WalletBill bill = bills.get(position);
        int amount = bill.amount;
        int color = R.color.black;
        // For example, a type 14 bill of 5 shows "+5" in the accent colour, and a type 9 bill of 5
        // shows "-5" in black.
        if (!parseType(bill)) {
            color = R.color.black;
            holder.amount.setText("-" + amount);
        } else {
            holder.amount.setText("+" + amount);
            color = R.color.color_f5422d;
        }

        typeChange(holder.img, holder.type, bill);
        holder.time.setText(bill.created_at);
        holder.no.setText(LocaleController.getString("No", R.string.No) + bill.tx_no);
        // Withdrawals get a note for states 1, 2 and 3. Other states leave des as the recycled row
        // had it.
        if (bill.tx_type == 2) {
            if (bill.state == 1) {
                holder.des.setVisibility(View.VISIBLE);
                holder.des.setText(LocaleController.getString("WithdrawalWait", R.string.WithdrawalWait));
            } else if (bill.state == 2) {
                holder.des.setVisibility(View.VISIBLE);
                holder.des.setText(LocaleController.getString("WithdrawalSuccess", R.string.WithdrawalSuccess));
            } else if (bill.state == 3) {
                holder.des.setVisibility(View.VISIBLE);
                holder.des.setText(LocaleController.getString("WithdrawalFail", R.string.WithdrawalFail));
            }
        } else if (bill.tx_type == 1) {
            // Recharge in state 0 or 3 replaces the signed text with the bare amount in the dark
            // colour, with "Unpaid" for state 0 and "RechargeFail" for state 3.
            if (bill.state == 0 || bill.state == 3) {
                color = R.color.color_131313;
                holder.amount.setText(String.format("%s", amount));
                holder.des.setVisibility(View.VISIBLE);
                holder.des.setText(bill.state != 0 ? LocaleController.getString("RechargeFail", R.string.RechargeFail) : LocaleController.getString("Unpaid", R.string.Unpaid));
            } else {
                holder.des.setVisibility(View.GONE);
            }
        } else {
            holder.des.setVisibility(View.GONE);
        }
        // Applied after the branches so that the recharge colour override is used. amount_text
        // always matches the amount colour.
        holder.amount.setTextColor(context.getResources().getColor(color));
        holder.amount_text.setTextColor(context.getResources().getColor(color));
    }

    /**
     * Recharge, withdrawal and the coin-specific types get an icon and label; others keep whatever
     * the recycled row showed.
     */
    private void typeChange(ImageView img, TextView type, TLRPC.WalletBill bill) {
        switch (bill.tx_type) {
            case 1:
                img.setImageResource(R.drawable.pic_bill_recharge);
                type.setText(LocaleController.getString("Recharge", R.string.Recharge));
                break;
            case 2:
                img.setImageResource(R.drawable.pic_bill_enchashment);
                type.setText(LocaleController.getString("Withdrawal", R.string.Withdrawal));
                break;
            case 9:
                img.setImageResource(R.drawable.pic_bill_expense_b);
                type.setText(LocaleController.getString("BuyGoods", R.string.BuyGoods));
                break;
            case 10:
                img.setImageResource(R.drawable.pic_bill_expense_i);
                type.setText(LocaleController.getString("GoodsRefund", R.string.GoodsRefund));
                break;
            case 11:
                img.setImageResource(R.drawable.pic_bill_expense_i);
                type.setText(LocaleController.getString("GoodsIncome", R.string.GoodsIncome));
                break;
            case 12:
                img.setImageResource(R.drawable.pic_bill_system);
                type.setText(LocaleController.getString("SystemRecharge", R.string.SystemRecharge));
                break;
            case 13:
                img.setImageResource(R.drawable.pic_bill_system);
                type.setText(LocaleController.getString("SystemDeduct", R.string.SystemDeduct));
                break;
            case 14:
                img.setImageResource(R.drawable.pic_gold_signin);
                type.setText(LocaleController.getString("CheckIn", R.string.CheckIn));
                break;
            case 15:
                img.setImageResource(R.drawable.pic_bill_renwu);
                type.setText("完成任务");
                break;
        }
    }

    public List<TLRPC.WalletBill> getBills() {
        return bills;
    }

    private boolean parseType(TLRPC.WalletBill bill) {
        // These types get a plus sign and the accent colour; every other type, including 1 and 13,
        // gets a minus sign unless the recharge override applies.
        return bill.tx_type == 10 || bill.tx_type == 11 || bill.tx_type == 12 || bill.tx_type == 14 || bill.tx_type == 15;
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView img;
        /**
         * amount_text has no text set here, only its colour.
         */
        public TextView type, time, no, amount, amount_text, des;

        public ViewHolder(@NonNull View v) {
            super(v);
            img = v.findViewById(R.id.img);
            type = v.findViewById(R.id.type);
            time = v.findViewById(R.id.time);
            no = v.findViewById(R.id.no);
            amount = v.findViewById(R.id.amount);
            amount_text = v.findViewById(R.id.amount_text);
            des = v.findViewById(R.id.des);
        }
    }
}
