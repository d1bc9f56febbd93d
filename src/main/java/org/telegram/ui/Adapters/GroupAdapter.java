/*
 * Shows a list whose first row summarises pending group notifications and whose later rows each
 * show one chat with its small photo and title. Row 0 is always present, so a null or empty chat
 * list still yields one row, and chat rows sit one position after their list index. setNum stores
 * a new count and rebinds only row 0. Both holder types report taps through the same listener with
 * the adapter position, so a listener must subtract one to index the chat list.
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

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;

public class GroupAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Pending notification count shown on row 0; zero hides the badge and switches the caption to
     * the no-notifications text.
     */
    private int num;

    private List<TLRPC.Chat> channels;

    private LayoutInflater inflater;

    private String msg;
    private OnItemClickListener onItemClickListener;

    public GroupAdapter(Context context, List<TLRPC.Chat> channels) {
        this.channels = channels;
        this.context = context;
        if (this.inflater == null && context!=null)
            this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the notification summary, so 3 chats give 4 rows.
        if (channels!=null)
            return channels.size()+1;
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // View type 0 belongs only to position 0, per getItemViewType.
        if (i==0)
            return new GroupNotifViewHolder(inflater.inflate(R.layout.item_group_notif_all, null));
        return new ViewHolder(inflater.inflate(R.layout.item_group, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The holder class picks the branch; since type 0 is only position 0, this matches
        // splitting by position.
        if (viewHolder instanceof GroupNotifViewHolder) {
            GroupNotifViewHolder holder = (GroupNotifViewHolder) viewHolder;
            if (num==0)
                holder.num.setVisibility(View.GONE);
            else {
                holder.num.setVisibility(View.VISIBLE);
                String text = String.format("%s", num);
                // The badge is capped: a count of 150 shows "99+", while 99 shows "99".
                if (num>99){
                    text = "99+";
                }
                holder.num.setText(text);
            }
            if (num==0) {
                holder.text.setText("暂无群通知");
            } else {
                // The caption uses the full count even when the badge reads "99+".
                holder.text.setText(String.format("有%s条群通知", num));
            }
        } else {
            ViewHolder holder = (ViewHolder) viewHolder;
            // Position 1 maps to channels index 0 because row 0 is the summary.
            TLRPC.Chat chat = channels.get(i-1);
            holder.image.setRoundRadius(AndroidUtilities.dp(4));
            holder.image.setImage(chat.photo.photo_small, "50_50",context.getResources().getDrawable(R.drawable.ic_head_default));
            holder.name.setText(chat.title);
        }
    }

    /**
     * Only row 0 depends on these values, so only it is rebound and the chat rows keep their bound
     * state.
     */
    public void setNum(int num, String msg) {
        this.num = num;
        this.msg = msg;
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        return position==0?0:1;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public BackupImageView image;
        public TextView name;
        public ViewHolder(@NonNull View view) {
            super(view);
            image = view.findViewById(R.id.group_image);
            name = view.findViewById(R.id.group_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener!=null){
                // The raw adapter position is passed, so a tap on the first chat reports 1, not 0.
                onItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    class GroupNotifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView num;
        public TextView text;
        public GroupNotifViewHolder(@NonNull View itemView) {
            super(itemView);
            num = itemView.findViewById(R.id.notif_num);
            text = itemView.findViewById(R.id.notif_msg);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener!=null){
                onItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

}
