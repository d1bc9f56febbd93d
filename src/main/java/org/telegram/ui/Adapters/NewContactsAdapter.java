/*
 * Shows contacts in a RecyclerView whose rows come from ContactsController.getNewContacts, each
 * NewContacts entry carrying its own viewType. Type 0 rows are contact UserCells with optional
 * checkmarks and dimming, type 1 rows are fixed entries at positions 0 to 3 with unread badges,
 * type 2 is a section title, TYPE_HEADER maps to an optional header view and other types become
 * dividers. A contact gets a top line only inside its letter group, as decided by isGroupFirst.
 * Taps on contact and entry rows report row type and position; count, header or data changes
 * rebind the whole list.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.support.util.Pinyin;
import org.telegram.tgnet.NewContacts;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.DividerCell;
import org.telegram.ui.Cells.GraySectionCell;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.UserCell;

public class NewContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type for the external header view; in grid layouts such a row also spans every column.
     */
    public final static int TYPE_HEADER = 1000;

    protected Context mContext;
    protected List<NewContacts> mDatas;
    private int currentAccount = UserConfig.selectedAccount;
    /**
     * Optional map of selected user ids; when set, contact rows are checked for ids present as
     * keys.
     */
    private SparseArray<?> checkedMap;
    private boolean onlyUsers;
    private boolean scrolling;
    /**
     * Users keyed by id that are drawn at half opacity.
     */
    private SparseArray<TLRPC.User> ignoreUsers;
    private boolean shareContacts;
    private boolean groupInfo;
    private View mHeaderView;
    /**
     * Badge counts for the first two entry rows; zero shows the row without a badge.
     */
    private int newFriendNum;
    private int newGroupNotifNum;

    public NewContactsAdapter(Context context, boolean onlyUser, SparseArray<TLRPC.User> arrayMap, boolean shareContact, boolean group) {
        mContext = context;
        onlyUsers = onlyUser;
        ignoreUsers = arrayMap;
        groupInfo = group;
        // The list is loaded once here; its first flag is true when either shareContact or
        // onlyUser is set.
        mDatas = ContactsController.getInstance(currentAccount).getNewContacts(shareContact || onlyUser, groupInfo);
        shareContacts = shareContact;
    }

    public void setCheckedMap(SparseArray<?> map) {
        checkedMap = map;
    }

    public void setIsScrolling(boolean value) {
        scrolling = value;
    }

    /**
     * Rebinds every row. Rows come from mDatas, so the header shows only where
     * an item has TYPE_HEADER.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    /**
     * Returns a freshly fetched list using the constructor's flags, not the list the adapter is
     * currently showing.
     */
    public List<NewContacts> getDatas() {
        return ContactsController.getInstance(currentAccount).getNewContacts(shareContacts || onlyUsers, groupInfo);
    }

    public void updateDatas(boolean onlyUsers) {
        // Unlike the constructor, the flag passed here is used alone, without combining
        // shareContacts into it.
        mDatas = ContactsController.getInstance(currentAccount).getNewContacts(onlyUsers, groupInfo);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view is used only when one is set; a TYPE_HEADER row without it falls to the
        // switch default and becomes a divider.
        if (mHeaderView != null && viewType == TYPE_HEADER)
            return new ViewHolder(mHeaderView);
        View view;
        switch (viewType) {
            case 0:
                view = new UserCell(mContext, 9, 1, false);
                break;
            case 1:
                view = new TextCell(mContext);
                break;
            case 2:
                GraySectionCell gray = new GraySectionCell(mContext);
                gray.setText(LocaleController.getString("Contacts", R.string.Contacts).toUpperCase());
                view = gray;
                break;
            default:
                view = new DividerCell(mContext);
                // The divider is inset 72dp on the leading side and 28dp on the trailing side,
                // mirrored for right-to-left layouts.
                view.setPadding(LocaleController.isRTL ? AndroidUtilities.dp(28) : AndroidUtilities.dp(72), 0, LocaleController.isRTL ? AndroidUtilities.dp(72) : AndroidUtilities.dp(28), 0);
                break;
        }

        return new ViewHolder(view);
    }

    /**
     * Hides the line on the first row and for out-of-range positions; otherwise shows it only when
     * the previous row belongs to the same letter group.
     */
    private void showTopDividerLine(UserCell userCell, int position) {
        if (position == 0 || position >= mDatas.size()) {
            userCell.showTopDividerLine(false);
        } else {
            userCell.showTopDividerLine(!isGroupFirst(mDatas.get(position - 1), mDatas.get(position)));
        }
    }

    /**
     * Returns true when data starts a new group after lastData: lastData is null, either name is
     * empty, exactly one name falls under '#' per gainFirstLetter, or the first characters of the
     * uppercased Pinyin.convert results differ. For example, a name starting with A after one
     * starting with B compares A with B, so a new group starts and no top line is drawn.
     */
    private boolean isGroupFirst(NewContacts lastData, NewContacts data) {
        if(lastData == null)return true;
        String lastName = lastData.getContactName();
        String name = data.getContactName();
        if (TextUtils.isEmpty(lastName) || TextUtils.isEmpty(name))
            return true;
        String s1 = Pinyin.convert(lastData.getContactName()).toUpperCase();
        String s2 = Pinyin.convert(data.getContactName()).toUpperCase();

        String c1 = Utilities.gainFirstLetter(lastData.getContactName());
        String c2 = Utilities.gainFirstLetter(data.getContactName());


        // Names grouped under '#' are split from lettered names even when their converted first
        // characters would match.
        if (c1.equals("#") && !c2.equals("#")) {
            return true;
        }

        if (!c1.equals("#") && c2.equals("#")) {
            return true;
        }


        if (s1.charAt(0) != s2.charAt(0))
            return true;
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // Header rows take the full grid width; every other row takes one span.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In staggered grids only the row at layout position 0 is stretched across all spans,
        // whatever its view type.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && holder.getLayoutPosition() == 0) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only contact and entry rows are bound; section, divider and header rows need no
        // per-position data.
        switch (holder.getItemViewType()) {
            case 0:
                UserCell userCell = (UserCell) holder.itemView;
                // Each NewContacts entry is used directly as a TLRPC.User.
                TLRPC.User user = mDatas.get(position);
                userCell.setData(user, null, null, 0);
                showTopDividerLine(userCell, position);
                if (checkedMap != null) {
                    // The checkmark animates only while the list is not scrolling.
                    userCell.setChecked(checkedMap.indexOfKey(user.id) >= 0, !scrolling);
                }
                // Alpha is set back to 1 for users not in the set, since the cell may be recycled
                // from a dimmed row.
                if (ignoreUsers != null) {
                    if (ignoreUsers.indexOfKey(user.id) >= 0) {
                        userCell.setAlpha(0.5f);
                    } else {
                        userCell.setAlpha(1.0f);
                    }
                }
                userCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(holder.getItemViewType(), position);
                        }
                    }
                });
                break;

            case 1:
                TextCell textCell = (TextCell) holder.itemView;
                String text2;
                // Entry rows are identified by absolute position, so the data list must place them
                // at positions 0 to 3.
                if (position == 0) {
                    if (newFriendNum == 0) {
                        textCell.setTextAndIcon(LocaleController.getString("NewFriend", R.string.NewFriend), R.drawable.icon_new_friend);
                    } else {
                        // Counts above 99 are capped for display: 150 shows as 99+, 7 shows as 7.
                        if (newFriendNum > 99) {
                            text2 = "99+";
                        } else {
                            text2 = String.valueOf(newFriendNum);
                        }
                        textCell.setTextAndNumAndIcon(LocaleController.getString("NewFriend",
                                R.string.NewFriend), text2, R.drawable.icon_new_friend);
                    }
                    textCell.showLine(true, -1);
                } else if (position == 1) {
                    textCell.setTextAndIcon("群聊", R.drawable.group_chat_icon);
                    if (newGroupNotifNum == 0) {
                        textCell.setTextAndIcon("群聊", R.drawable.group_chat_icon);
                    } else {
                        if (newGroupNotifNum > 99) {
                            text2 = "99+";
                        } else {
                            text2 = String.valueOf(newGroupNotifNum);
                        }
                        textCell.setTextAndNumAndIcon("群聊", text2, R.drawable.group_chat_icon);
                    }
                    textCell.showLine(true);
                } else if (position == 2) {
                    textCell.setTextAndIcon(LocaleController.getString("Grouping",
                            R.string.Grouping), R.drawable.grouping_icon);
                    textCell.showLine(true);
                } else if (position == 3) {
                    textCell.setTextAndIcon(LocaleController.getString("InviteFriends",
                            R.string.InviteFriends), R.drawable.invite_friends_icon);
                    textCell.showLine(true, 1);
                }
                textCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(holder.getItemViewType(), position);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Rebinds all rows so the badge on the first entry row shows the new count.
     */
    public void setNewFriendNum(int num) {
        newFriendNum = num;
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows so the badge on the second entry row shows the new count.
     */
    public void setNewGroupNotifNum(int num) {
        newGroupNotifNum = num;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the data item, so list order alone decides which cell each
        // position creates.
        return mDatas.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private NewContactsAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(NewContactsAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Receives the row's view type and the position captured when it was bound.
         */
        void onItemClick(int type, int position);

    }
}
