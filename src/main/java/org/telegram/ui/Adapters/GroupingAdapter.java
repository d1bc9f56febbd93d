/*
 * Feeds a two-level expandable list in which each group is one TLRPC.UserTagUsers tag, shown by
 * its tag_name. Its children are the user ids in add_user_ids, each shown as a UserCell for the
 * user looked up in the MessagesController of the selected account. setData replaces the list as a
 * whole, while updateData merges a batch of changes into the list already set, so setData must
 * come first. Group and child views are reused through holder objects kept in each view's tag.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.UserCell;

public class GroupingAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Public, and shared by reference with the caller of setData, so edits made by updateData also
     * change the caller's list.
     */
    public ArrayList<TLRPC.UserTagUsers> tag_users;

    public GroupingAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<TLRPC.UserTagUsers> data) {
        this.tag_users = data;
        notifyDataSetChanged();
    }

    public ArrayList<TLRPC.UserTagUsers> getData() {
        return tag_users;
    }

    /**
     * Applies each change entry in order. is_add == 1 appends the entry, and is checked before
     * is_del, so an entry with both flags is added. is_del == 1 removes a matching tag. Any other
     * entry is merged into the matching tag. Matching uses contains and indexOf, that is, equals
     * on TLRPC.UserTagUsers. A merge entry that matches no tag is dropped.
     */
    public void updateData(ArrayList<TLRPC.UserTagUsers> tag_users_tmp) {

        for (int i = 0; i < tag_users_tmp.size(); i++) {

            TLRPC.UserTagUsers userTagUsersTmp = tag_users_tmp.get(i);

            if (userTagUsersTmp.is_add == 1) {
                this.tag_users.add(tag_users_tmp.get(i));
            } else if (userTagUsersTmp.is_del == 1) {

                if (this.tag_users.contains(userTagUsersTmp)) {
                    this.tag_users.remove(userTagUsersTmp);
                }

            } else {
                if (this.tag_users.contains(userTagUsersTmp)) {

                    TLRPC.UserTagUsers userTagUsers = this.tag_users.get(this.tag_users.indexOf(userTagUsersTmp));

                    // An empty or null tag_name in the update keeps the current name, so a rename
                    // must carry the new name.
                    if (!TextUtils.isEmpty(userTagUsersTmp.tag_name)) {
                        userTagUsers.tag_name = userTagUsersTmp.tag_name;
                    }

                    if (userTagUsersTmp.add_user_ids != null) {
                        // New ids are appended as given, after the existing ones, with no check
                        // for ids already present.
                        userTagUsers.add_user_ids.addAll(userTagUsersTmp.add_user_ids);
                    }

                    if (userTagUsersTmp.del_user_ids != null) {

                        for (int j = 0; j < userTagUsersTmp.del_user_ids.size(); j++) {

                            // Deleted ids are removed only from the matched tag's add_user_ids,
                            // and ids not found are skipped. For example, ids [5, 7, 9] with
                            // del_user_ids [7, 8] end as [5, 9].
                            if (userTagUsers.add_user_ids.contains(userTagUsersTmp.del_user_ids.get(j))) {
                                userTagUsers.add_user_ids.remove(userTagUsersTmp.del_user_ids.get(j));
                            }

                        }

                    }

                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Before setData there are zero groups, so the list draws nothing.
        return tag_users != null ? tag_users.size() : 0;
    }

    @Override
    public int getChildrenCount(int i) {
        if (tag_users.get(i) != null && tag_users.get(i).add_user_ids != null) {
            return tag_users.get(i).add_user_ids.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int i) {
        return tag_users.get(i).tag_name;
    }

    @Override
    public Object getChild(int i, int i1) {
        return tag_users.get(i).add_user_ids.get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Group and child ids are just their positions.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returns 0 while no data has been set; otherwise groupId is the group's position and must be
     * in range.
     */
    public long getTagId(int groupId) {
        if (tag_users != null) {
            return tag_users.get(groupId).tag_id;
        } else {
            return 0;
        }
    }

    public int getOtherId(int groupId) {
        if (tag_users != null) {
            return tag_users.get(groupId).other_id;
        } else {
            return 0;
        }
    }

    @Override
    public View getGroupView(int i, boolean isExpand, View view, ViewGroup viewGroup) {
        GroupViewHolder groupViewHolder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grouping_parent, viewGroup, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.tvTitle = view.findViewById(R.id.tv_title);
            groupViewHolder.ivTitle = view.findViewById(R.id.iv_title);
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        // The arrow icon follows the expanded state passed in each time the group row is drawn.
        if (!isExpand) {
            groupViewHolder.ivTitle.setImageResource(R.drawable.icon_group_hide);
        } else {
            groupViewHolder.ivTitle.setImageResource(R.drawable.icon_group_show);
        }
        groupViewHolder.tvTitle.setText(tag_users.get(i).tag_name);


        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        ChildViewHolder childViewHolder;
        if (view == null) {

            UserCell userCell = new UserCell(mContext, 9, 1, false);
            view = userCell;

            childViewHolder = new ChildViewHolder();
            childViewHolder.userCell = userCell;
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        // The child value is a user id; the user object comes from the MessagesController of the
        // currently selected account and is passed to the cell as is.
        childViewHolder.userCell.setData(MessagesController.getInstance(UserConfig.selectedAccount).getUser(tag_users.get(i).add_user_ids.get(i1).intValue()), null, null, 0);

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    static class GroupViewHolder {
        TextView tvTitle;
        ImageView ivTitle;
    }

    static class ChildViewHolder {
        UserCell userCell;
    }
}
