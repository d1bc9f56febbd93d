/*
 * A single-choice list of refund reasons, where each row has a checkbox and the reason text, and
 * checkedIndex holds the one selected position, with -1 meaning none. Binding checks only the row
 * at checkedIndex. Tapping a row or checking its box moves checkedIndex, tells the
 * OnItemCheckListener and redraws all rows, which clears the old selection.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;

public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ViewHolder> {

    private List<TLRPC.RefundReason> refundReasons;

    private LayoutInflater inflater;

    private int checkedIndex = -1;

    private Context context;

    private OnItemCheckListener onItemCheckListener;

    public interface OnItemCheckListener {
        void onCheck(int index);
    }

    public ReportListAdapter(List<TLRPC.RefundReason> refundReasons, Context context) {
        this.refundReasons = refundReasons;
        this.context = context;
        if(context != null && inflater == null){
            inflater = LayoutInflater.from(context);
        }

    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener){
        this.onItemCheckListener = onItemCheckListener;
    }

    public int getCheckedIndex(){
        return checkedIndex;
    }

    public void setCheckedIndex(int checkedIndex){
        this.checkedIndex = checkedIndex;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_report, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Setting the box here can fire the change listener, but because the state matches
        // checkedIndex, that listener changes nothing.
        if(checkedIndex == position){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }

        holder.desc.setText(refundReasons.get(position).refund_reason_desc);

    }

    @Override
    public int getItemCount() {
        return refundReasons.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CheckBox checkBox;
        TextView desc;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.box_check);
            desc = itemView.findViewById(R.id.text_box);

            CompoundButton.OnCheckedChangeListener check = (buttonView, isChecked) -> {
                // Checking a new row makes it the selection and tells the listener, and the redraw
                // is posted to the UI thread rather than run inside this callback. Checking the
                // row that is already selected does nothing.
                if(isChecked){
                    if(checkedIndex != getAdapterPosition()){
                        checkedIndex = getAdapterPosition();
                        if(onItemCheckListener != null){
                            onItemCheckListener.onCheck(checkedIndex);
                        }
                        AndroidUtilities.runOnUIThread(()->{
                            notifyDataSetChanged();
                        });
                    }
                }else{
                    if(checkedIndex == getAdapterPosition()){
                        checkBox.setChecked(true);
                    }else{
                        checkBox.setChecked(false);
                    }
                }
            };
            checkBox.setOnCheckedChangeListener(check);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap anywhere on the row selects it directly and redraws at once. Unlike the
            // checkbox path, it calls the listener even when the row was already selected.
            checkedIndex = getAdapterPosition();
            if(onItemCheckListener != null){
                onItemCheckListener.onCheck(checkedIndex);
            }
            notifyDataSetChanged();

        }
    }
}
