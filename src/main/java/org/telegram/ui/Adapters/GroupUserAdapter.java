/*
 * Shows a list of TLRPC.User entries in a RecyclerView, one inflated item_group_user row per user
 * with a rounded avatar and the user's name. onBindViewHolder reads the user at the bound position
 * from the list given to the constructor. Each ViewHolder sends clicks on its whole row to the
 * listener set through setOnItemClickListener, passing the adapter position.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;

public class GroupUserAdapter extends RecyclerView.Adapter<GroupUserAdapter.ViewHolder> {

    private Context context;

    /**
     * Held by reference, so a change to this list shows only after the caller notifies the
     * adapter.
     */
    private List<TLRPC.User> users;

    public GroupUserAdapter(Context context, List<TLRPC.User> users) {
        this.context = context;
        this.users = users;
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_group_user, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupUserAdapter.ViewHolder holder, int position) {
        TLRPC.User user = users.get(position);
        holder.userImage.setRoundRadius(AndroidUtilities.dp(4));
        // Without a photo, null is passed as the image location, so the default head drawable is
        // shown; "50_50" is the filter string handed to BackupImageView.
        holder.userImage.setImage(user.photo != null ? user.photo.photo_small : null, "50_50", context.getResources().getDrawable(R.drawable.ic_head_default));
        // Names are joined with no separator; a missing first or last name is left out.
        holder.userName.setText((user.first_name != null ? user.first_name : "") + (user.last_name != null ? user.last_name : ""));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public BackupImageView userImage;
        public TextView userName;

        public ViewHolder(@NonNull View view) {
            super(view);
            userImage = view.findViewById(R.id.user_image);
            userName = view.findViewById(R.id.user_name);
            // The holder handles the click itself, and onClick reads the listener field on each
            // click, so a listener set after rows exist is still reached.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != onItemClickListener) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row is clicked
                // while its item is being removed or the data is changing.
                onItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }
}
