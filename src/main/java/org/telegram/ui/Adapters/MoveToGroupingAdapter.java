/*
 * Shows a list of user tags as rows, each with its tag name and a check mark when the tag is in
 * the selection list, and lets taps toggle that membership. setDatas supplies the rows and
 * setSelectDatas the starting selection, and both keep the caller's list object and redraw every
 * row. A row tap calls choose, which adds or removes that tag from the selection list and redraws,
 * so getSelectDatas returns the live current choices.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public class MoveToGroupingAdapter extends   RecyclerView.Adapter<MoveToGroupingAdapter.ItemViewHolder>{
    private Context mContext;
    private int lastClickPosition = -1;
    private ArrayList<TLRPC.UserTag> mDatas = new ArrayList<>();
    /**
     * The checked subset of mDatas; it is searched with contains and remove, so it relies on
     * UserTag equality.
     */
    private ArrayList<TLRPC.UserTag> selectDatas = new ArrayList<>();


    public ArrayList<TLRPC.UserTag> getSelectDatas() {
        return selectDatas;
    }

    /**
     * Keeps the given list itself rather than a copy, so later taps also change the caller's list.
     */
    public void setSelectDatas(ArrayList<TLRPC.UserTag> selectDatas) {
        this.selectDatas = selectDatas;
        notifyDataSetChanged();
    }

    public ArrayList<TLRPC.UserTag> getDatas() {
        return mDatas;
    }

    public void setDatas(ArrayList<TLRPC.UserTag> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public MoveToGroupingAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the item layout is not given layout params from the
        // RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_move_to_grouping, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int i) {
        itemViewHolder.tvGroup.setText(mDatas.get(i).tag_name);
        // The else branch clears the background with resource 0, because a recycled holder may
        // still show the mark from another row.
        if (selectDatas.contains(mDatas.get(i))) {
            itemViewHolder.ivChoose.setBackgroundResource(R.drawable.ic_group_choice_p);
        }else {
            itemViewHolder.ivChoose.setBackgroundResource(0);
        }
        // Captures the bind-time index; since choose redraws every row, each listener is rebound
        // with a current index.
        itemViewHolder.rlItem.setOnClickListener(v -> {
            choose(i);
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvGroup;
        private ImageView ivChoose;
        private RelativeLayout rlItem;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvGroup = itemView.findViewById(R.id.tv_group);
            ivChoose = itemView.findViewById(R.id.iv_choose);
            rlItem = itemView.findViewById(R.id.rl_item);
        }
    }

    /**
     * Toggles membership: with selection [A], tapping A empties it and tapping B gives [A, B]; the
     * full redraw updates the check marks.
     */
    public void choose(int i) {
        if (selectDatas.contains(mDatas.get(i))) {
            selectDatas.remove(mDatas.get(i));
        } else {
            selectDatas.add(mDatas.get(i));
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener{
        void onItemClick(int pos);
    }
}
