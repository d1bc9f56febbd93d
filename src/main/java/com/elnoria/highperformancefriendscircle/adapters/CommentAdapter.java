/*
 * Shows a list of comment beans in a RecyclerView in one of two modes, chosen when the adapter is
 * built. In avatar mode each row is inflated from a layout and shows the commenter's photo and the
 * text. In text-only mode each row is a plain TextView built in code. When a row is bound, the
 * commenter is looked up for the selected account, the avatar is loaded, a tap on the avatar opens
 * that user's profile through the host fragment, and a tap on the text posts a ClickUpdate
 * notification that carries the bean's dynamicInfo.
 */
package com.elnoria.highperformancefriendscircle.adapters;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoria.highperformancefriendscircle.beans.CommentBean;
import com.elnoria.highperformancefriendscircle.span.TextMovementMethod;
import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.profile.NewProfileActivity;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private List<CommentBean> mDataList;

    private boolean isShowAvatar;
    private BaseFragment fragment;

    /**
     * The list is stored as given. The display mode is fixed for the life of the adapter, and the
     * fragment must be non-null if avatars are shown, because avatar taps call presentFragment on
     * it.
     */
    public CommentAdapter(List<CommentBean> dataList,boolean isShowAvatar,BaseFragment fragment) {
        this.mDataList = dataList;
        this.isShowAvatar=isShowAvatar;
        this.fragment=fragment;
    }

    /**
     * Swaps in the new list and redraws every row. A null list is allowed and shows as zero rows.
     */
    public void setDataList(List<CommentBean> dataList) {
        this.mDataList = dataList;
        this.notifyDataSetChanged();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if(isShowAvatar){
            itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_comment, parent, false);
        }else {
            // Text-only mode skips layout inflation. The row is a full-width, wrap-content
            // TextView with 14sp dark grey text.
            TextView tv=new TextView( parent.getContext());
            ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            tv.setTextColor(Color.parseColor("#222222"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tv.setLayoutParams(ll);
            itemView =tv;
        }
        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        final CommentBean bean = mDataList.get(position);
        // Only avatar mode has ivHeadPhoto. In text-only mode it stays null, so this guard is
        // required.
        if(isShowAvatar) {
            final int userId=bean.getUserId();
            // The user may not be loaded yet. Both photo lookups below then give null, and the
            // AvatarDrawable placeholder is shown instead.
            final TLRPC.User user=MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId);
            TLRPC.FileLocation photoPath = (user != null && user.photo != null) ? user.photo.photo_small : null;
            TLRPC.FileLocation photo = (user != null && user.photo != null) ? user.photo.photo_big : null;
            AvatarDrawable avatarDrawable=new AvatarDrawable();
            avatarDrawable.setProfile(true);
            avatarDrawable.setInfo(user);
            holder.ivHeadPhoto.setRoundRadius(AndroidUtilities.dp(4));
            holder.ivHeadPhoto.setImage(photoPath, "48_48",avatarDrawable);
            // Hides the thumbnail while PhotoViewer is showing this user's large photo. The large
            // location is used only for this check.
            holder.ivHeadPhoto.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photo), false);
            holder.ivHeadPhoto.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putInt("user_id", userId);
                fragment.presentFragment(new NewProfileActivity(args));
            });
        }
        holder.tvCommentContent.setText(bean.getCommentContentSpan(isShowAvatar));
        FileLog.e("comment content : "+holder.tvCommentContent.getText());
        // A new movement method is set on every bind so that clickable spans inside the text can
        // handle touches.
        holder.tvCommentContent.setMovementMethod(new TextMovementMethod());
        holder.tvCommentContent.setOnClickListener(v -> {
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.ClickUpdate, bean.dynamicInfo);
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for every row in avatar mode and 0 for every row otherwise. Rows never mix
        // types, because the mode does not change.
        return isShowAvatar?1:0;
    }

    @Override
    public int getItemCount() {
        return (mDataList == null || mDataList.isEmpty()) ? 0 : mDataList.size();
    }


    static class CommentViewHolder extends RecyclerView.ViewHolder {

        public BackupImageView ivHeadPhoto;
        public TextView tvCommentContent;


        public CommentViewHolder(View itemView) {
            super(itemView);
            // A bare TextView marks text-only mode. The text view is the row itself, and
            // ivHeadPhoto stays null.
            if(itemView instanceof TextView){
                tvCommentContent=(TextView)itemView;
                return;
            }
            ivHeadPhoto = itemView.findViewById(R.id.ivHeadPhoto);
            tvCommentContent = itemView.findViewById(R.id.tvCommentContent);
        }
    }
}
