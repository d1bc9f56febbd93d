/*
 * Shows the users who liked a moment in one of two modes, chosen at construction. With
 * isShowAvatar set, it shows one row for each PraiseBean, each holding the user's avatar, which
 * opens NewProfileActivity on tap. Without it, a single bold TextView row holds all the names,
 * built as one span by SpanUtils.makePraiseSpan, with a like icon on its left. setDataList swaps
 * in a new list and redraws every row.
 */
package com.elnoria.highperformancefriendscircle.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoria.highperformancefriendscircle.beans.PraiseBean;
import com.elnoria.highperformancefriendscircle.span.TextMovementMethod;
import com.elnoria.highperformancefriendscircle.utils.SpanUtils;
import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.profile.NewProfileActivity;

/**
 * 赞
 */

public class PraiseAdapter extends RecyclerView.Adapter<PraiseAdapter.PraiseViewHolder> {

    /**
     * The caller's list is kept by reference rather than copied.
     */
    private List<PraiseBean> mDataList;
    /**
     * Fixed at construction; it decides the row layout, the view type and the item count.
     */
    private boolean isShowAvatar;
    private BaseFragment fragment;

    public PraiseAdapter(List<PraiseBean> praiseBeanList, boolean isShowAvatar, BaseFragment fragment) {
        mDataList = praiseBeanList;
        this.isShowAvatar = isShowAvatar;
        this.fragment = fragment;
    }

    public void setDataList(List<PraiseBean> praiseBeanList) {
        mDataList = praiseBeanList;
        notifyDataSetChanged();
    }

    @Override
    public PraiseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (isShowAvatar) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_praise, parent, false);
        } else {
            final TextView textView = new TextView(parent.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Text-only mode: blue, bold, 14sp names across the full width.
            textView.setTextColor(Color.parseColor("#3E5E94"));
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setLayoutParams(layoutParams);

            Drawable drawable= textView.getResources().getDrawable(R.drawable.ic_moment_zan_s);
            // setCompoundDrawables draws a drawable within the bounds already set on it, so they
            // are set to the drawable's intrinsic size first.
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            textView.setCompoundDrawables(drawable,null,null,null);
            itemView = textView;
        }
        return new PraiseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PraiseViewHolder holder, int position) {
        if (isShowAvatar) {
            final int userId = mDataList.get(position).getUserId();
            final TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId);
            // A user or photo not yet cached leaves the locations null and shows the placeholder.
            final TLRPC.FileLocation photo = (user != null && user.photo != null) ? user.photo.photo_small : null;
            final TLRPC.FileLocation photoBig = (user != null && user.photo != null) ? user.photo.photo_big : null;
            AvatarDrawable avatarDrawable = new AvatarDrawable();
            avatarDrawable.setProfile(true);
            avatarDrawable.setInfo(user);
            BackupImageView image = holder.ivHeadPhoto;
            image.setRoundRadius(AndroidUtilities.dp(4));
            image.setImage(photo, "48_48", avatarDrawable);
            // The avatar is hidden while PhotoViewer reports that it is showing this user's big
            // photo.
            image.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    // The profile screen receives the liker's id under "user_id".
                    args.putInt("user_id", userId);
                    fragment.presentFragment(new NewProfileActivity(args));
                }
            });
        } else {
            // The single text row always renders the whole list, so position is not used here.
            holder.tvUserName.setText(SpanUtils.makePraiseSpan(holder.itemView.getContext(), mDataList));
            FileLog.e("makePraiseSpan : " + holder.tvUserName.getText());
            // The MovementMethod handles touch events on the TextView's text, so the spans from
            // makePraiseSpan can respond to taps.
            holder.tvUserName.setMovementMethod(new TextMovementMethod());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isShowAvatar ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no rows; otherwise avatar mode has one row per bean and text
        // mode has exactly one.
        return (mDataList == null || mDataList.isEmpty()) ? 0 : (isShowAvatar ? mDataList.size() : 1);
    }

    /**
     * The holder uses instanceof to tell the two modes apart, so only the field for the current
     * mode is set and the other stays null.
     */
    static class PraiseViewHolder extends RecyclerView.ViewHolder {

        public TextView tvUserName;
        public BackupImageView ivHeadPhoto;

        public PraiseViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof TextView) {
                tvUserName = (TextView) itemView;
            } else {
                ivHeadPhoto = (BackupImageView) itemView.findViewById(R.id.ivHeadPhoto);
            }
        }
    }
}
