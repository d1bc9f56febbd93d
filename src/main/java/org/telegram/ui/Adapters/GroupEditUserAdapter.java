/*
 * Shows a group's chosen users followed by one or two icon buttons for adding or removing users.
 * getItemCount both returns the row count and sets the isMin and isMax flags, which
 * onBindViewHolder, the button click and isMax() read, so those rely on a prior count call. The
 * button at the last position is the delete one unless the list is empty. A click reports add or
 * delete through OnEditListener.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;

public class GroupEditUserAdapter extends RecyclerView.Adapter<GroupEditUserAdapter.ViewHolder> {

    private Context context;

    private List<TLRPC.User> users;

    private boolean isEditAdmin = false; //是否是编辑管理员

    /**
     * In admin mode, reaching this many users leaves only the delete button.
     */
    private int adminMaxSize = 5; //管理员最多能添加的人数

    private boolean isMax = false;

    private boolean isMin = false;

    private int allSize = 0; //群聊最大人数

    private OnEditListener onEditListener;

    public GroupEditUserAdapter(Context context, List<TLRPC.User> users, boolean isEditAdmin, int allSize) {
        this.context = context;
        this.users = users;
        this.isEditAdmin = isEditAdmin;
        this.allSize = allSize;
    }

    public void setAllSize(int allSize) {
        this.allSize = allSize;
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = null;
        if (i==0){
            view = View.inflate(context,R.layout.item_group_edit_user, null);
        } else {
            view = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48));
            params.bottomMargin = AndroidUtilities.dp(24);
            view.setLayoutParams(params);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        if (holder.itemView instanceof ImageView) {
            if (isMin) {
                ((ImageView)holder.itemView).setImageResource(R.drawable.add_friends_icon);
            } else if (i==getItemCount()-1) {
                ((ImageView)holder.itemView).setImageResource(R.drawable.del_friends_icon);
            } else {
                ((ImageView)holder.itemView).setImageResource(R.drawable.add_friends_icon);
            }
            holder.itemView.setOnClickListener(view -> {
                // Evaluated at tap time with flags freshly set by getItemCount: when isMax the
                // button deletes; otherwise it adds if the list is empty or it is not the last
                // row.
                if (onEditListener!=null){
                    // true means add, false means delete
                    boolean isAdd = !isMax && (isMin || getItemCount()-1 != i);
                    onEditListener.onEdit(isAdd);
                }
            });
        } else {
            TLRPC.User user = users.get(i);
            holder.userImage.setRoundRadius(AndroidUtilities.dp(4));
            holder.userImage.setImage(user.photo != null ? user.photo.photo_small : null, "50_50",context.getResources().getDrawable(R.drawable.ic_head_default));
            // First and last name are joined with no separator; a null last name is left out.
            holder.userName.setText(user.first_name+(user.last_name != null ? user.last_name : ""));
        }
    }

    @Override
    public int getItemCount() {
        int size = users.size();
        // Admin mode with 0, adminMaxSize or allSize users gives one button: add when empty,
        // otherwise delete with isMax set.
        if ((users.size()==adminMaxSize || users.size()==0 || users.size()==allSize) && isEditAdmin) {
            if (users.size()==0) {
                isMin = true;
                isMax = false;
            }else {
                isMax = true;
                isMin = false;
            }
            return size+1;
        } else {
            if (users.size()>0) {
                isMin = false;
                isMax = false;
                // Outside that case, users with allSize zero give only a delete button with isMax
                // set, and a nonzero allSize gives add then delete; e.g. 3 users and allSize 200
                // give 5 rows, add at 3 and delete at 4.
                if (allSize!=0)
                    return size+2;
                else
                    isMax = true;
            } else {
                isMin = true;
                isMax = false;
            }
            return size+1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the users is a button.
        return position>=users.size()?1:0;
    }

    /**
     * Reflects the last getItemCount call.
     */
    public boolean isMax() {
        return isMax;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public BackupImageView userImage;
        public TextView userName;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Button holders keep both view fields null.
            if (!(itemView instanceof ImageView)){
                userImage = itemView.findViewById(R.id.user_image);
                userName = itemView.findViewById(R.id.user_name);
            }
        }
    }

    public interface OnEditListener{
        void onEdit(boolean b);
    }

}
