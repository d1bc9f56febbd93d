/*
 * Binds wallet bill records to rows showing an icon, a type label, the creation time, the
 * transaction number, a signed amount and an optional status note. The integer amount goes through
 * BigDecimalUtil.div with 100 before display, and parseType chooses the sign and colour from the
 * transaction type. typeChange picks the icon and label from tx_type. For peer_type 2 bills it
 * names the other user from the MessagesController cache. When that user is missing, getUser
 * fetches them and calls notifyDataSetChanged so the row rebinds with the name. setUserId selects
 * the account index used for every controller and connection lookup; it stays 0 until set.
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

import java.util.HashMap;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.util.BigDecimalUtil;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.InfoViewHolder> {

    /**
     * Held by reference; the adapter never copies or changes this list.
     */
    private List<TLRPC.Bill> bills;
    private Context context;
    private boolean isRefresh = true;
    /**
     * Maps a user id to whether the server returned that user. It is written only on a successful
     * reply, so ids whose request failed are requested again on a later bind.
     */
    private HashMap<Integer, Boolean> ids = new HashMap<Integer, Boolean>();
    private int userId;
    private LayoutInflater inflater;

    public BillAdapter(Context context, List<TLRPC.Bill> walletBills) {
        this.context = context;
        this.bills = walletBills;
        if (inflater == null && context != null) {
            inflater = LayoutInflater.from(context);
        }
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @NonNull
    @Override
    public InfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only InfoViewHolder rows are created, since getItemViewType is not overridden and every
        // position has the same type.
        return new InfoViewHolder(inflater.inflate(R.layout.item_bill, null));
    }

    @Override
    public void onBindViewHolder(@NonNull InfoViewHolder holder, int position) {
        TLRPC.Bill bill = bills.get(position);
        int amount = bill.amount;
        int color = R.color.black;
        // Types listed in parseType are shown with a plus sign in the accent colour; all others
        // get a minus sign in black. For example, a type 3 transfer shows "-" followed by the
        // amount divided by 100.
        if (!parseType(bill)) {
            color = R.color.black;
            holder.amount.setText("-" + BigDecimalUtil.div(amount, 100d));
        } else {
            holder.amount.setText("+" + BigDecimalUtil.div(amount, 100d));
            color = R.color.color_f5422d;
        }

        // typeChange may start a network fetch for an unknown user, and that fetch later triggers
        // a rebind of the list.
        typeChange(holder.img, holder.type, bill);
        holder.time.setText(bill.created_at);
        holder.no.setText(LocaleController.getString("No", R.string.No) + bill.tx_no);

        // Withdrawals get a note for states 1, 2 and 3. Any other state leaves des with whatever
        // visibility and text the recycled row had.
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
            // Recharge is in parseType, so it was first given a plus sign. For state 0 or 3 the
            // text is replaced with the unsigned amount in the dark colour, with "Unpaid" for
            // state 0 and "RechargeFail" for state 3.
            if (bill.state == 0 || bill.state == 3) {
                color = R.color.color_131313;
                holder.amount.setText(String.format("%s", BigDecimalUtil.div(amount, 100d).toString()));
                holder.des.setVisibility(View.VISIBLE);
                holder.des.setText(bill.state != 0 ? LocaleController.getString("RechargeFail", R.string.RechargeFail) : LocaleController.getString("Unpaid", R.string.Unpaid));
            } else {
                holder.des.setVisibility(View.GONE);
            }
        } else {
            holder.des.setVisibility(View.GONE);
        }
        // The colour is applied last so that the recharge override above takes effect.
        holder.amount.setTextColor(context.getResources().getColor(color));
    }

    private void getUser(int uid) {
        // Users already recorded in ids are not requested again, whether or not the server found
        // them.
        if (ids.containsKey(uid)) return;
        TLRPC.TL_users_getUsers users = new TLRPC.TL_users_getUsers();
        TLRPC.InputUser user = new TLRPC.TL_inputUser();
        user.access_hash = 0;
        user.user_id = uid;
        users.id.add(user);
        // The reply arrives off the UI thread, so ids and the adapter are only touched after
        // posting back with runOnUIThread.
        ConnectionsManager.getInstance(userId).sendRequest(users, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    TLRPC.Vector res = (TLRPC.Vector) response;
                    // Storing the user through putUser lets the next typeChange find it with
                    // getUser instead of fetching again. An empty reply is recorded as false so
                    // the id is not fetched again.
                    if (res.objects.size() > 0) {
                        ids.put(uid, true);
                        MessagesController.getInstance(userId).putUser((TLRPC.User) res.objects.get(0), false);
                    } else {
                        ids.put(uid, false);
                    }
                    // Rebinding every row runs typeChange again, which now reads the cached user.
                    notifyDataSetChanged();
                }
            });
        });
    }

    private void typeChange(ImageView img, TextView type, TLRPC.Bill bill) {
        String name = "";
        // The counterpart name is used only in the labels for types 3, 4, 6 and 7. Peer types 3
        // and 4 show the group label, type 2 resolves a user, and any other peer type shows
        // "Self".
        if (bill.peer_type == 3 || bill.peer_type == 4) {
            name = LocaleController.getString("AutodownloadGroupChats", R.string.AutodownloadGroupChats);
        } else if (bill.peer_type == 2) {
            if (bill.peer_id == UserConfig.getInstance(userId).clientUserId) {
                name = LocaleController.getString("Self", R.string.Self);
            } else {
                TLRPC.User user = MessagesController.getInstance(userId).getUser(bill.peer_id);
                // The unknown-user label stays in place until the fetch finishes and the list
                // rebinds.
                name = LocaleController.getString("UnknownUser", R.string.UnknownUser);
                if (user == null) {
                    getUser(bill.peer_id);
                } else {
                    // First and last names are joined with no separator, and a null part becomes
                    // empty. For example, first "Ann" and last null give "Ann".
                    name = (user.first_name != null ? user.first_name : "") + (user.last_name != null ? user.last_name : "");
                }
            }
        } else {
            name = LocaleController.getString("Self", R.string.Self);
        }

        // For tx_type values not listed, the icon and label keep whatever the recycled row showed.
        switch (bill.tx_type) {
            case 2:
                img.setImageResource(R.drawable.pic_bill_enchashment);
                type.setText(LocaleController.getString("Withdrawal", R.string.Withdrawal));
                break;
            case 3:
                img.setImageResource(R.drawable.pic_bill_transfer);
                type.setText(LocaleController.getString("TransferTo", R.string.TransferTo) + name);
                break;
            case 4:
                img.setImageResource(R.drawable.pic_bill_transfer);
                type.setText(LocaleController.getString("TransferFrom", R.string.TransferFrom) + name);
                break;
            case 5:
                img.setImageResource(R.drawable.pic_bill_transfer);
                type.setText(LocaleController.getString("TransferRefund", R.string.TransferRefund));
                break;
            case 6:
                img.setImageResource(R.drawable.pic_bill_packet);
                type.setText(LocaleController.getString("RedPacketTo", R.string.RedPacketTo) + name);
                break;
            case 7:
                img.setImageResource(R.drawable.pic_bill_packet);
                type.setText(LocaleController.getString("RedPacketFrom", R.string.RedPacketFrom) + name);
                break;
            case 8:
                img.setImageResource(R.drawable.pic_bill_packet);
                type.setText(LocaleController.getString("RedPacketRefund", R.string.RedPacketRefund));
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
            case 1:
                img.setImageResource(R.drawable.pic_bill_recharge);
                type.setText(LocaleController.getString("Recharge", R.string.Recharge));
                break;
            case 12:
                img.setImageResource(R.drawable.pic_bill_system);
                type.setText(LocaleController.getString("SystemRecharge", R.string.SystemRecharge));
                break;
            case 13:
                img.setImageResource(R.drawable.pic_bill_system);
                type.setText(LocaleController.getString("SystemDeduct", R.string.SystemDeduct));
                break;
            case 17:
                img.setImageResource(R.drawable.pic_bill_code);
                type.setText(LocaleController.getString("QrCodeTransfer", R.string.QrCodeTransfer));
                break;
            case 18:
                img.setImageResource(R.drawable.pic_bill_code);
                type.setText(LocaleController.getString("QrCodeReceipt", R.string.QrCodeReceipt));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    private boolean parseType(TLRPC.Bill bill) {
        // Types counted as incoming: 1, 4, 5, 7, 8, 10, 11, 12 and 18.
        return bill.tx_type == 1 || bill.tx_type == 4 || bill.tx_type == 5 || bill.tx_type == 7 || bill.tx_type == 8 || bill.tx_type == 10 || bill.tx_type == 11 || bill.tx_type == 12 || bill.tx_type == 18;
    }

    class InfoViewHolder extends RecyclerView.ViewHolder {

        public ImageView img;
        public TextView type, time, no, amount, des;

        public InfoViewHolder(@NonNull View v) {
            super(v);
            img = v.findViewById(R.id.img);
            type = v.findViewById(R.id.type);
            time = v.findViewById(R.id.time);
            no = v.findViewById(R.id.no);
            amount = v.findViewById(R.id.amount);
            des = v.findViewById(R.id.des);
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        public View dateView;
        public TextView text_date, inComing, expenses;

        public DateViewHolder(@NonNull View v) {
            super(v);
            dateView = v.findViewById(R.id.date);
            text_date = v.findViewById(R.id.text_date);
            inComing = v.findViewById(R.id.incoming);
            expenses = v.findViewById(R.id.expenses);
            dateView.setOnClickListener(view -> {

            });
        }
    }
}
