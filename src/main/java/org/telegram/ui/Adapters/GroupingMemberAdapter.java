/*
 * Drives a contacts list built from NewContacts entries, where each entry's viewType picks the
 * row. Type 0 is a UserCell for a contact, 1 a TextCell shortcut row, 2 the Contacts section title
 * and TYPE_HEADER an external header view; any other value gives a divider. setDatas replaces the
 * list, and binding reads the entry at each position, draws a top divider between contacts in the
 * same letter group, and wires callbacks that receive the row's view type and position. A header
 * spans all columns in grid layouts, and position 0 spans all columns in staggered grids.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.support.util.Pinyin;
import org.telegram.tgnet.NewContacts;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.DividerCell;
import org.telegram.ui.Cells.GraySectionCell;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.UserCell;

public class GroupingMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type reserved for the header; entries carrying it are shown with the view passed to
     * setHeaderView.
     */
    public static final int TYPE_HEADER = 1000;

    protected Context mContext;
    protected List<NewContacts> mDatas;
    private View mHeaderView;
    private OnItemClickLongListener onItemClickLongListener;
    private OnItemClickListener onItemClickListener;

    public GroupingMemberAdapter(Context context) {
        mContext = context;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Adds no item to mDatas, so the header shows only where mDatas holds an entry of type
        // TYPE_HEADER; the rows are rebound rather than an insert reported.
        notifyDataSetChanged();
    }

    public List<NewContacts> getDatas() {
        return mDatas;
    }

    public void setDatas(List<NewContacts> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without a header view, a TYPE_HEADER entry goes through the switch and gets the default
        // divider cell.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new ViewHolder(mHeaderView);
        }
        View itemView;
        switch (viewType) {
            case 0:
                itemView = new UserCell(mContext, 9, 1, false);
                break;
            case 1:
                itemView = new TextCell(mContext);
                break;
            case 2:
                itemView = new GraySectionCell(mContext);
                ((GraySectionCell) itemView).setText(LocaleController.getString("Contacts", R.string.Contacts).toUpperCase());
                break;
            default:
                itemView = new DividerCell(mContext);
                // The divider is inset 72dp on the leading side and 28dp on the trailing side,
                // swapped for right-to-left locales.
                itemView.setPadding(AndroidUtilities.dp(LocaleController.isRTL ? 28 : 72), 0, AndroidUtilities.dp(LocaleController.isRTL ? 72 : 28), 0);
                break;
        }
        return new ViewHolder(itemView);
    }


    /**
     * A contact gets a top divider only when it continues the letter group of the row above it;
     * the row at position 0 and any row that starts a new group get none.
     */
    private void showTopDividerLine(UserCell cell, int position) {
        boolean showed = false;
        if (position != 0 && position < mDatas.size()) {
            showed = !isGroupFirst(mDatas.get(position - 1), mDatas.get(position));
        }
        cell.showTopDividerLine(showed);
    }

    /**
     * Decides whether nextData starts a new letter group after preData. Returns true when preData
     * is null, when either name is empty, when exactly one of the two first letters from
     * Utilities.gainFirstLetter is "#", or when the first characters of the upper-cased Pinyin
     * forms differ. For example, if preData's first letter is "#" and nextData's is "B", the
     * result is true and no divider is drawn above nextData.
     */
    private boolean isGroupFirst(NewContacts preData, NewContacts nextData) {
        if (preData == null) return true;
        String preName = preData.getContactName();
        String nextName = nextData.getContactName();
        if (TextUtils.isEmpty(preName) || TextUtils.isEmpty(nextName)) {
            return true;
        }
        String preLetter = Pinyin.convert(preData.getContactName()).toUpperCase();
        String nextLetter = Pinyin.convert(nextData.getContactName()).toUpperCase();

        String firstLetter = Utilities.gainFirstLetter(preData.getContactName());
        String nextFirstLetter = Utilities.gainFirstLetter(nextData.getContactName());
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
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // Replaces any span lookup already on the GridLayoutManager, so a header takes the
            // full row and every other item takes one column.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only the holder at layout position 0 is widened, whatever its view type, and only under
        // a StaggeredGridLayoutManager.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && holder.getLayoutPosition() == 0) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager
                    .LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_HEADER) {
            Log.i("Header", "is Head");
        }

        switch (holder.getItemViewType()) {
            case 0:
                UserCell userCell = ((UserCell) holder.itemView);
                // The entry is cast to TLRPC.User, so each type-0 entry in mDatas has to be a
                // TLRPC.User.
                userCell.setData((TLRPC.User) mDatas.get(position), null, null, 0);
                showTopDividerLine(userCell, position);
                // The callback gets this holder's view type and the position the holder was bound
                // at.
                userCell.setOnClickListener(v -> {
                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(holder.getItemViewType(), position);
                    }
                });
                userCell.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (null != onItemClickLongListener) {
                            onItemClickLongListener.onItemLongClick(holder.getItemViewType(), position);
                        }
                        // Returning false leaves the long press unconsumed, so the view's normal
                        // long-click handling goes on after the callback.
                        return false;
                    }
                });
                break;
            case 1:
                TextCell textCell = ((TextCell) holder.itemView);
                // Shortcut rows are told apart by position alone: positions 0, 1 and 2 get the
                // Calls, Grouping and Invite Friends labels, and a type-1 row anywhere else gets
                // no text set here.
                if (position == 0) {
                    textCell.setTextAndIcon(LocaleController.getString("Calls", R.string.Calls), R.drawable.group_chat_icon);
                    textCell.showLine(true);
                } else if (position == 1) {
                    textCell.setTextAndIcon(LocaleController.getString("Grouping", R.string.Grouping), R.drawable.grouping_icon);
                    textCell.showLine(true);
                } else if (position == 2) {
                    textCell.setTextAndIcon(LocaleController.getString("InviteFriends", R.string.InviteFriends),
                            R.drawable.invite_friends_icon);
                    textCell.showLine(true, 1);
                }
                textCell.setOnClickListener(v -> {
                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(holder.getItemViewType(), position);
                    }
                });
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The view type is stored on each entry, not worked out here.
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

        void onItemClick(int itemViewType, int position);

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
