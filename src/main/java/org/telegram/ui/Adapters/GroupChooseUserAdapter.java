/*
 * Builds a selectable contact list for choosing group members: the constructor copies each user
 * into a NewContacts entry, and each entry's own viewType decides whether its row is a checkbox
 * user row, a text row, a section title or a divider. Check state lives in a position-keyed array
 * rather than in the holders, so recycled rows restore the right state on bind. Checking is gated
 * by rSize: when it is zero, boxes can still be cleared but not newly set. Each accepted change is
 * reported to the listener with the row position and its new state.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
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

public class GroupChooseUserAdapter extends RecyclerView.Adapter<GroupChooseUserAdapter.ViewHolder> {
    /**
     * Selection allowance set from outside; only the value zero is acted on here, where it blocks
     * new checks, and the default -1 imposes no limit.
     */
    private int rSize=-1;

    private int currentAccount = UserConfig.selectedAccount;

    private View mHeaderView ;
    /**
     * View type for entries that want the external header view; it takes effect only once
     * setHeaderView has been given a view.
     */
    public static final int TYPE_HEADER=1000;

    protected Context mContext;
    // 填充的数据
    protected List<NewContacts> mDatas;
    /** The rows checked, by position (a recycled holder shows another row). */
    private final SparseBooleanArray checked = new SparseBooleanArray();
    private OnItemClickListener onItemClickListener;

    public GroupChooseUserAdapter(Context context, List<TLRPC.User> datas) {
        mContext = context;
        // The adapter keeps its own list, so adding or removing users in the passed list later has
        // no effect here.
        mDatas = new ArrayList<NewContacts>();
        for (int i = 0; i < datas.size(); i++) {
            TLRPC.User user = datas.get(i);
            NewContacts contacts = new NewContacts(
                    user.id, user.first_name, user.last_name, user.username, user.access_hash, user.phone,
                    user.photo, user.status, user.flags, user.self, user.contact,
                    user.mutual_contact, user.deleted, user.bot, user.bot_chat_history, user.bot_nochats,
                    user.verified, user.restricted, user.min, user.bot_inline_geo, user.bot_info_version,
                    user.restriction_reason, user.bot_inline_placeholder, user.lang_code,
                    user.inactive, user.explicit_content
            );
            mDatas.add(contacts);
        }
    }

    private void sort() {
        // Names whose first letter maps to "#" sort after all others; within each side the order
        // is by uppercase pinyin, so for two non-"#" names "BOB" and "CHEN" compare as strings and
        // B comes first.
        Collections.sort(mDatas, (contacts1, contact2) -> {
            String pinyin1 = Pinyin.convert(contacts1.getContactName()).toUpperCase();
            String pinyin2 = Pinyin.convert(contact2.getContactName()).toUpperCase();
            String firstLetter = Utilities.gainFirstLetter(contacts1.getContactName());
            String secondLetter = Utilities.gainFirstLetter(contact2.getContactName());
            if (firstLetter.equals("#") && !secondLetter.equals("#")) {
                return 1;
            } else if (!firstLetter.equals("#") && secondLetter.equals("#")) {
                return -1;
            }
            return pinyin1.compareTo(pinyin2);
        });
    }

    public void setrSize(int rSize) {
        this.rSize = rSize;
    }
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // getItemCount and getItemViewType add no header row (positions map straight onto mDatas),
        // so the rows are rebound rather than an insert reported.
        notifyDataSetChanged();
    }

    public List<NewContacts> getDatas(){
        return mDatas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // One external view serves the header; type 1000 without a header set falls through the
        // switch to the divider default.
        if(mHeaderView != null && viewType == TYPE_HEADER){
            v = mHeaderView;
        } else {
            switch (viewType) {
                // Type 0: a checkbox at the left and a UserCell, both found again on bind by the
                // ids set here.
                case 0:
                    LinearLayout linearLayout = new LinearLayout(mContext);
                    v = linearLayout;
                    CheckBox checkBox = new CheckBox(mContext);
                    checkBox.setButtonDrawable(R.drawable.selector_check_box);
                    LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(
                            AndroidUtilities.dp(20), AndroidUtilities.dp(20));
                    checkBoxParams.leftMargin = AndroidUtilities.dp(16);
                    checkBoxParams.gravity = Gravity.CENTER_VERTICAL;
                    checkBox.setLayoutParams(checkBoxParams);
                    checkBox.setId(R.id.checkBox);
                    linearLayout.addView(checkBox);
                    FrameLayout userCell = new UserCell(mContext, 9, 0, false);
                    LinearLayout.LayoutParams userCellParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    userCellParams.leftMargin = AndroidUtilities.dp(10);
                    userCellParams.gravity = Gravity.CENTER_VERTICAL;
                    userCell.setId(R.id.content_layout);
                    linearLayout.addView(userCell);
                    break;
                case 1:
                    v = new TextCell(mContext);
                    break;
                case 2:
                    GraySectionCell sectionCell = new GraySectionCell(mContext);
                    sectionCell.setText(LocaleController.getString("Contacts", R.string.Contacts).toUpperCase());
                    v = sectionCell;
                    break;
                default:
                    v = new DividerCell(mContext);
                    // Inset of 72dp at the start side and 28dp at the end, swapped for
                    // right-to-left layouts.
                    v.setPadding(AndroidUtilities.dp(LocaleController.isRTL ? 28 : 72), 0, AndroidUtilities.dp(LocaleController.isRTL ? 72 : 28), 0);
                    break;
            }
        }
        return new ViewHolder(v);
    }

    /**
     * The top divider separates rows within one letter group; it is hidden for position 0, for
     * positions past the list, and for a row that begins a new group.
     */
    private void showTopDividerLine(UserCell userCell, int position) {
        boolean showTopDivider = true;
        if (position == 0 || position >= mDatas.size()){
            showTopDivider = false;
        } else {
            NewContacts current = mDatas.get(position);
            NewContacts last = mDatas.get(position - 1);
            showTopDivider = !isGroupFirst(last, current);
        }
        userCell.showTopDividerLine(showTopDivider);
    }

    /**
     * Two neighbours share a group only when both names are non-empty, both or neither have first
     * letter "#", and their uppercase pinyin starts with the same character; pinyin "ANNA" after
     * "ALEX" shares 'A', so no new group begins.
     */
    private boolean isGroupFirst(NewContacts last, NewContacts current) {
        if (last == null) {
            return true;
        }
        String lastName = last.getContactName();
        String name = current.getContactName();
        if(TextUtils.isEmpty(lastName) || TextUtils.isEmpty(name)){
            return true;
        }
        String pinyin1 = Pinyin.convert(last.getContactName()).toUpperCase();
        String pinyin2 = Pinyin.convert(current.getContactName()).toUpperCase();
        String firstLetter = Utilities.gainFirstLetter(last.getContactName());
        String secondLetter = Utilities.gainFirstLetter(current.getContactName());
        if (firstLetter.equals("#") && !secondLetter.equals("#")) {
            return true;
        } else if (!firstLetter.equals("#") && secondLetter.equals("#")) {
            return true;
        } else {
            return pinyin1.charAt(0) != pinyin2.charAt(0);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // In a grid, header rows take the full span count and all others one cell.
        if(manager instanceof GridLayoutManager){
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid the row at layout position 0 is stretched across all spans.
        if(lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && holder.getLayoutPosition() == 0){
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        getItemViewType(position);
        if (holder.getItemViewType()==0) {
            UserCell userCell = holder.itemView.findViewById(R.id.content_layout);
            userCell.setData((TLRPC.User) mDatas.get(position), null, null, 0);
            showTopDividerLine(userCell, position);
            ((CheckBox) holder.itemView.findViewById(R.id.checkBox)).setOnCheckedChangeListener(null);
            // The listener was cleared just above so that restoring the saved state on a recycled
            // holder does not run the previous row's listener, which would record the change under
            // that row's position and notify the caller; positions never recorded read as false.
            holder.isChecked = checked.get(position);
            ((CheckBox) holder.itemView.findViewById(R.id.checkBox)).setChecked(holder.isChecked);
            ((CheckBox) holder.itemView.findViewById(R.id.checkBox)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                // With rSize zero a new check is undone at once; that undo re-enters this listener
                // with false, which records the row unchecked and notifies with false.
                if (rSize==0 && isChecked) {
                    buttonView.setChecked(false);
                } else {
                    holder.isChecked = isChecked;
                    // Keyed by the position captured at bind time; inserting or moving rows
                    // without a rebind would leave states on the old positions.
                    checked.put(position, isChecked);
                    if (onItemClickListener!=null)
                        onItemClickListener.onItemClick(position, isChecked);
                }
            });
            holder.itemView.setOnClickListener(view -> {
                // With rSize zero a tap on an unchecked row does nothing; otherwise it toggles the
                // checkbox, which runs the listener above.
                if (rSize==0 && !holder.isChecked) {
                    return;
                }
                ((CheckBox)holder.itemView.findViewById(R.id.checkBox)).setChecked(!holder.isChecked);
            });
        }  else if (holder.getItemViewType()==1) {
            TextCell cell = (TextCell) holder.itemView;
            cell.setText(mDatas.get(position).getContactName());
        }
    }


    @Override
    public int getItemViewType(int i) {
        // Each entry chooses its own row kind; the section title of type 2 is set at creation, so
        // types other than 0 and 1 need no binding.
        return mDatas.get(i).viewType;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Mirror of the checkbox for the current bind, read by the row tap to choose which way to
         * toggle.
         */
        public boolean isChecked = false;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(int pos, boolean isChecked);
    }
}
