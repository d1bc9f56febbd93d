/*
 * Lists TLRPC.Logistics entries, each drawn as a LogisticsCell showing its logistics_name, with an
 * optional header row for entries whose viewType is TYPE_HEADER. setDatas replaces the list.
 * Binding reads the entry at each position and draws a top line when the entry is in the same
 * first-letter group as the one above it. Clicks give the listener the entry and its position.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.telegram.messenger.Utilities;
import org.telegram.messenger.support.util.Pinyin;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.LogisticsCell;

public class LogisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1000;

    protected Context mContext;
    protected List<TLRPC.Logistics> mDatas;
    private View mHeaderView;
    private OnItemClickListener onItemClickListener;
    private OnItemClickLongListener onItemClickLongListener;

    public LogisticsAdapter(Context context) {
        mContext = context;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    public List<TLRPC.Logistics> getDatas() {
        return mDatas;
    }

    public void setDatas(List<TLRPC.Logistics> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without a header view, a TYPE_HEADER entry still gets a LogisticsCell, which stays
        // unbound because onBindViewHolder returns early for that type.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new ViewHolder(mHeaderView);
        }
        View itemView;
        itemView = new LogisticsCell(mContext);
        return new ViewHolder(itemView);
    }


    /**
     * The line is shown only inside a letter group; position 0 and an entry that starts a new
     * group get none.
     */
    private void showTopDividerLine(LogisticsCell cell, int position) {
        boolean showed = false;
        if (position != 0 && position < mDatas.size()) {
            showed = !isGroupFirst(mDatas.get(position - 1), mDatas.get(position));
        }
        cell.showLine(showed);
    }

    /**
     * Returns true when nextData starts a new group: preData is null, either name is empty,
     * exactly one of the two first letters from Utilities.gainFirstLetter is "#", or the
     * upper-cased Pinyin forms begin with different characters. For example, two names whose first
     * letters are both "#" go on to the Pinyin comparison.
     */
    private boolean isGroupFirst(TLRPC.Logistics preData, TLRPC.Logistics nextData) {
        if (preData == null) return true;
        String preName = preData.logistics_name;
        String nextName = nextData.logistics_name;
        if (TextUtils.isEmpty(preName) || TextUtils.isEmpty(nextName)) {
            return true;
        }
        String preLetter = Pinyin.convert(preData.logistics_name).toUpperCase();
        String nextLetter = Pinyin.convert(nextData.logistics_name).toUpperCase();

        String firstLetter = Utilities.gainFirstLetter(preData.logistics_name);
        String nextFirstLetter = Utilities.gainFirstLetter(nextData.logistics_name);
        if (firstLetter.equals("#") && !nextFirstLetter.equals("#")) {
            return true;
        } else if (!firstLetter.equals("#") && nextFirstLetter.equals("#")) {
            return true;
        }

        if (preLetter.charAt(0) != nextLetter.charAt(0)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header entries need no binding, since the header view comes already built.
        if (getItemViewType(position) == TYPE_HEADER) return;


        LogisticsCell logisticsCell = ((LogisticsCell) holder.itemView);
        logisticsCell.setText(mDatas.get(position).logistics_name);
        showTopDividerLine(logisticsCell, position);
        logisticsCell.setOnClickListener(v -> {
            if (null != onItemClickListener) {
                // The entry is read from mDatas when the click happens, at the position captured
                // when the cell was bound.
                onItemClickListener.onItemClick(mDatas.get(position), position);
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Each entry carries its own view type, which is how header entries are told apart.
        return mDatas.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemClickLongListener onItemClickLongListener) {
        this.onItemClickLongListener = onItemClickLongListener;
    }

    public interface OnItemClickListener {

        void onItemClick(TLRPC.Logistics logistics, int position);

    }

    public interface OnItemClickLongListener {

        void onItemLongClick(int itemViewType, int position);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

}
