/*
 * Shows the account's new-contacts list from ContactsController, where each entry's own viewType
 * field decides its row kind. The constructor and updateDatas store the current list in mDatas,
 * and updateDatas then redraws everything; getDatas reads the list again without touching mDatas.
 * onCreateViewHolder builds a user cell, a text cell, a contacts section header, or a divider for
 * any other type, and onBindViewHolder fills only type 0 rows. setCheckedMap, setIsScrolling and
 * setOnItemClickListener supply the state read while binding those user rows.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class RecentlyContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean scrolling;
    private SparseArray<?> checkedMap;
    private SparseArray<TLRPC.User> ignoreUsers;
    private NewContactsAdapter.OnItemClickListener onItemClickListener;
    /**
     * Fixed to the account that was selected when the adapter was created.
     */
    private int currentAccount = UserConfig.selectedAccount;
    protected List<NewContacts> mDatas;
    protected Context mContext;

    public RecentlyContactsAdapter(Context mContext, SparseArray<TLRPC.User> ignoreUsers) {
        this.mContext = mContext;
        this.ignoreUsers = ignoreUsers;
        mDatas = ContactsController.getInstance(currentAccount).getNewContacts();
    }

    public void setCheckedMap(SparseArray<?> map) {
        checkedMap = map;
    }

    public void setIsScrolling(boolean value) {
        scrolling = value;
    }

    public List<NewContacts> getDatas() {
        return ContactsController.getInstance(currentAccount).getNewContacts();
    }

    public void updateDatas(boolean sort) {
        mDatas = ContactsController.getInstance(currentAccount).getNewContacts();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case 0:
                UserCell mCell = new UserCell(mContext, 9, 1, false);
                view = mCell;
                break;
            case 1:
                view = new TextCell(mContext);
                break;
            case 2:
                GraySectionCell sectionCell = new GraySectionCell(mContext);
                sectionCell.setText(LocaleController.getString("Contacts", R.string.Contacts).toUpperCase());
                view = sectionCell;
                break;
            default:
                view = new DividerCell(mContext);
                // The divider is inset 72dp on the avatar side and 28dp on the other side, and the
                // two insets swap when the layout is right-to-left.
                view.setPadding(AndroidUtilities.dp(LocaleController.isRTL ? 28 : 72), 0, AndroidUtilities.dp(LocaleController.isRTL ? 72 : 28), 0);
                break;
        }
        return new ViewHolder(view);
    }

    private void showTopDividerLine(UserCell userCell, int position) {
        userCell.showTopDividerLine(position == 0 || position >= mDatas.size() ? false : (isGroupFirst(mDatas.get(position - 1), mDatas.get(position)) ? false : true));
    }

    private boolean isGroupFirst(NewContacts contact1, NewContacts currentContacts) {
        if (contact1 == null) {
            return true;
        }
        String preContact = contact1.getContactName();
        String currentContact = currentContacts.getContactName();
        if (TextUtils.isEmpty(preContact) || TextUtils.isEmpty(currentContact)) {
            return true;
        }
        String preLetter = Utilities.gainFirstLetter(contact1.getContactName());
        String currentLetter = Utilities.gainFirstLetter(currentContacts.getContactName());
        if(preLetter.equals("#") && !currentLetter.equals("#")){
            return true;
        }else if(!preLetter.equals("#") && currentLetter.equals("#"))
            return true;

        String pre = Pinyin.convert(contact1.getContactName()).toUpperCase();
        String current = Pinyin.convert(currentContacts.getContactName()).toUpperCase();
        return pre.charAt(0) != current.charAt(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                UserCell mCell = (UserCell) holder.itemView;
                // Type 0 entries are cast to TLRPC.User, so any entry reporting view type 0 has to
                // be a user object.
                TLRPC.User user = (TLRPC.User) mDatas.get(position);
                mCell.setData(user, null, null, 0);
                // Every row except the first draws a top divider line.
                mCell.showTopDividerLine(position != 0);
                if (checkedMap != null) {
                    // A user counts as checked when its id is a key in checkedMap. The change is
                    // animated only while the list is not scrolling.
                    mCell.setChecked(checkedMap.indexOfKey(user.id) >= 0, !scrolling);
                }

                if (ignoreUsers != null) {
                    // Users whose id is in ignoreUsers are drawn at half opacity, and the others
                    // are set back to full opacity because cells are reused.
                    if (ignoreUsers.indexOfKey(user.id) >= 0) {
                        mCell.setAlpha(0.5f);
                    } else {
                        mCell.setAlpha(1.0f);
                    }
                }

                // A new listener is set on each bind and holds that bind's position. It passes the
                // position and view type 0 to the listener, if one is set.
                mCell.setOnClickListener((view)->{
                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(holder.getItemViewType(), position);
                    }
                });

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The list entry itself decides which cell kind each row gets.
        return mDatas.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mDatas != null ? mDatas.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }
    public void setOnItemClickListener(NewContactsAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int viewType, int position);
    }
}
