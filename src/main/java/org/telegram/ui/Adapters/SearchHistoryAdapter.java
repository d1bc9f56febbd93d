/*
 * Renders message search results as rows that show the sender's avatar, the sender's name and the
 * message text, with each occurrence of the current keyword colored blue. The sender is looked up
 * by the message's from id in the current account's user cache each time a row binds. Rows are
 * inflated from item_search_history. A click passes the row's adapter position, not the message,
 * to the listener. setKeyword only changes the stored term, so rows already bound keep their old
 * highlighting until they are bound again.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {

    private List<MessageObject> messageObjects;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private String keyword;
    private int currentAccount;
    private Context context;

    public SearchHistoryAdapter(List<MessageObject> messageObjects, Context context, String keyword, int currentAccount) {
        this.messageObjects = messageObjects;
        this.keyword = keyword;
        this.currentAccount = currentAccount;
        // An inflater is created only when a context is given, and onCreateViewHolder relies on
        // that inflater.
        if (context != null && inflater == null) {
            inflater = LayoutInflater.from(context);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the inflater does not apply the layout params of
        // the XML root.
        return new ViewHolder(inflater.inflate(R.layout.item_search_history, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MessageObject messageObject = messageObjects.get(position);
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(messageObject.getFromId());
        AvatarDrawable avatarDrawable = new AvatarDrawable(user, true);
        avatarDrawable.setColor(Theme.getColor("avatar_backgroundInProfileBlue"));
        // Avatar corners are rounded to 4 dp, and the avatar drawable stands in when the user has
        // no small photo.
        holder.head.getImageReceiver().setRoundRadius(AndroidUtilities.dp(4));
        holder.head.setImage(user.photo != null ? user.photo.photo_small : null, "50x50", avatarDrawable);
        // First and last name are joined with no space between them, and a missing part becomes
        // empty.
        holder.name.setText((user.first_name != null ? user.first_name : "") + (user.last_name != null ? user.last_name : ""));
        // escape the message text so only the highlight markup is interpreted as HTML
        String str = TextUtils.htmlEncode(messageObject.messageText.toString());
        String encodedKeyword = TextUtils.htmlEncode(keyword);
        // The keyword is escaped the same way as the text, so it still matches encoded text: a&b
        // becomes a&amp;b on both sides. The replace is literal and case-sensitive.
        str = str.replace(encodedKeyword, "<font color='#2E78F5'>" + encodedKeyword + "</font>");
        // Html.fromHtml turns the font tags into colored spans and decodes the escapes back to
        // plain characters.
        holder.message.setText(Html.fromHtml(str));
    }

    @Override
    public int getItemCount() {
        return messageObjects.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        BackupImageView head;
        TextView name;
        TextView message;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.head);
            name = itemView.findViewById(R.id.name);
            message = itemView.findViewById(R.id.message);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
