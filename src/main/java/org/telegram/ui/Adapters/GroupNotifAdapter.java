/*
 * Lists group join applications, and each row's content depends on whether the record's user is
 * the current account. Rows about the current user show the group and a rejection note with no
 * action button; other rows show the applicant, the requested group and a button whose label and
 * enabled state follow the application state. setData replaces the list and rebinds every row.
 * Taps on a row hand its record to the item listener, and taps on an enabled button hand the
 * application id to the operation listener.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class GroupNotifAdapter extends RecyclerView.Adapter<GroupNotifAdapter.ViewHolder> {
    private Context context;

    AvatarDrawable avatarDrawable = new AvatarDrawable();

    private LayoutInflater inflater;

    /**
     * Starts empty and may later be replaced with null by setData, which getItemCount treats as
     * zero rows.
     */
    private ArrayList<TLRPC.GroupJoinApplyInfo> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnOperationListener onOperationListener;

    public GroupNotifAdapter(Context context) {
        this.context = context;
        if (this.context!=null && inflater==null) {
            inflater = LayoutInflater.from(this.context);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.item_group_notif, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        TLRPC.GroupJoinApplyInfo info = datas.get(i);
        // Compared against the account selected at bind time, so switching accounts needs a rebind
        // to update these rows.
        if (info.user.id==UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) {
            avatarDrawable.setProfile(true);
            avatarDrawable.setInfo(info.chat);
            holder.image.setImage(info.chat.photo.photo_small, "50_50",context.getResources().getDrawable(R.drawable.ic_head_default_group));
            holder.channelName.setText(info.chat.title);
            holder.message.setText("拒绝让你加入群聊");
            // Hidden so no action is offered on this row.
            holder.op.setVisibility(View.GONE);
        } else {
            holder.channelName.setText(ContactsController.formatName(info.user.first_name, info.user.last_name));
            holder.message.setText("申请加入："+info.chat.title);
            avatarDrawable.setInfo(info.user);
            holder.image.setImage(info.user.photo != null ? info.user.photo.photo_small : null, "50_50",context.getResources().getDrawable(R.drawable.ic_head_default));
            // Made visible again because a recycled holder may come from a current-user row that
            // hid it.
            holder.op.setVisibility(View.VISIBLE);
            // State 0 shows the clickable approve label; 1 shows the approved label; any other
            // value shows the rejected label.
            if (info.state ==0) {
                holder.op.setText("同意");
                holder.op.setEnabled(true);
                holder.op.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onOperationListener!=null){
                            // Only the application id is passed; the caller must find the record
                            // itself if it needs more.
                            onOperationListener.onOperation(info.apply_id);
                        }
                    }
                });
            } else if (info.state ==1) {
                holder.op.setText("已同意");
                // Disabled buttons do not deliver clicks, so a listener left on a recycled holder
                // by a state-0 row is not run.
                holder.op.setEnabled(false);
            } else {
                holder.op.setText("已拒绝");
                holder.op.setEnabled(false);
            }
        }
        // Set on every bind so a recycled holder reports the record it now shows, not its previous
        // one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener!=null)
                    onItemClickListener.onItemClick(info);
            }
        });
    }

    public void setData(ArrayList<TLRPC.GroupJoinApplyInfo> datas) {
        // The given list is kept by reference, so later changes to it show only after another
        // notify call.
        this.datas = datas;
        notifyDataSetChanged();
    }

    private void toResult(TextView view) {
        view.setBackground(null);
        view.setTextColor(context.getResources().getColor(R.color.color_999999));
        view.setOnClickListener(null);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    @Override
    public int getItemCount() {
        if (datas!=null)
            return datas.size();
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public BackupImageView image;
        public TextView channelName;
        public TextView message;
        public TextView op;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.channel_image);
            channelName = itemView.findViewById(R.id.channel_name);
            message = itemView.findViewById(R.id.message);
            op = itemView.findViewById(R.id.op);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(TLRPC.GroupJoinApplyInfo info);
    }

    public interface OnOperationListener{
        void onOperation(int i);
    }
}
