/*
 * Builds a bot greeting cell: it inflates a layout, shows a user's avatar for the selected
 * account, and lists a fixed set of questions in a vertical RecyclerView. Tapping a row passes
 * that row's question text to the delegate set through setDelegate, and the host screen decides
 * what to do with it. The adapter reads questions and delegate from the enclosing cell. A delegate
 * set after construction therefore still applies to later taps.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ChatBackgroundActivity;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class ChatBotCell extends LinearLayout {

    private final BackupImageView mIvHead;
    private Context mContext;
    /**
     * Fixed labels. The adapter's item count and each row's text both come from this array, so
     * adding an entry adds a row.
     */
    private String[] questions = new String[]{"充值问题", "兑换问题", "活动问题", "代理问题", "游戏问题"};
    private int userId;
    private ChatBotCellDelegate delegate;

    public void setDelegate(ChatBotCellDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * id is the user whose avatar is shown. It is looked up in the currently selected account.
     */
    public ChatBotCell(Context context, int id) {
        super(context);
        userId = id;
        mContext = context;

        // Inflating with this cell as the root attaches the layout's views to the cell, which is
        // why findViewById below can find iv_head and recyclerView.
        LayoutInflater.from(context).inflate(R.layout.item_chat_bot, this);

        // The user may not be loaded yet for this account; a null user or a null photo leaves
        // only the placeholder avatar on the setImage call below.
        TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId);
        mIvHead = findViewById(R.id.iv_head);
        AvatarDrawable avatarDrawable = new AvatarDrawable(user, true);
        avatarDrawable.setColor(Theme.getColor("avatar_backgroundInProfileBlue"));
        mIvHead.setRoundRadius(AndroidUtilities.dp(4));
        // The photo is requested at the "50_50" size. With no user or no photo, avatarDrawable is
        // shown instead, on the theme's blue profile background.
        mIvHead.setImage(user != null && user.photo != null ? user.photo.photo_small : null, "50_50", avatarDrawable);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // 禁用默认动画
        recyclerView.setItemAnimator(null);
        // 禁用默认动画
        recyclerView.setLayoutAnimation(null);
        RecyclerView.Adapter mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    public class MyAdapter extends RecyclerView.Adapter {

        private ChatBackgroundActivity.OnItemClickListener onItemClickListener = null;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_bot_question, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            // Rows are numbered from 1. Position 0 shows "1." followed by the first label.
            myHolder.tvQuestion.setText((position + 1) + "." + questions[position]);
            myHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // delegate is read at tap time, so taps made before setDelegate is called do
                    // nothing.
                    if (delegate != null) {
                        delegate.didPress(questions[position]);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return questions.length;
        }

        public void setOnItemClickListener(ChatBackgroundActivity.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView tvQuestion;

            public MyViewHolder(View view) {
                super(view);
                tvQuestion = view.findViewById(R.id.tv_question);
            }

        }

    }

    /**
     * Receives the label text of the tapped question row.
     */
    public interface ChatBotCellDelegate {
        void didPress(String text);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
