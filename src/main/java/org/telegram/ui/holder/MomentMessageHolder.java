/*
 * Shows one moment message as a list row: a comment if its type is 2, otherwise a like. The
 * constructor inflates the row layout into the holder's own view group and keeps its child views.
 * bindData then fills in the sender's avatar and name, the comment text or a like icon, the time,
 * and either the moment's photo or its text. The bound item is stored as the row's tag, so the
 * click listener held by the base holder can tell which message was tapped.
 */
package org.telegram.ui.holder;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.legocity.longchat.R;

import org.telegram.bean.MomentMessage;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.CommonAdapter;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.PhotoViewer;

public class MomentMessageHolder extends CommonAdapter.CommonHolder<MomentMessage> {
    private View layout;
    private TextView tvNickName;
    private TextView tvCommentContent;
    private TextView tvCommentTime;
    private BackupImageView ivHeadPhoto;
    private ImageView ivMomentPhoto;
    private TextView tvMomentContent;

    public MomentMessageHolder(View itemView) {
        super(itemView);
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        // The holder's item view must be a ViewGroup, since the row layout is inflated with it as
        // parent and then added to it.
        ViewGroup parent = (ViewGroup) itemView;
        View view = inflater.inflate(R.layout.item_moment_message, parent, false);
        parent.addView(view);
        layout = view;
        tvNickName = (TextView) view.findViewById(R.id.tvNickName);
        tvCommentContent = (TextView) view.findViewById(R.id.tvCommentContent);
        tvCommentTime = (TextView) view.findViewById(R.id.tvCommentTime);
        ivHeadPhoto = (BackupImageView) view.findViewById(R.id.ivHeadPhoto);
        // Clips the avatar to a rectangle with dp4 rounded corners; the size comes from the view's
        // own width and height.
        ivHeadPhoto.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();
                outline.setRoundRect(new Rect(0, 0, width, height), view.getResources().getDimensionPixelSize(R.dimen.dp4));
            }
        });
        // Without clipping to the outline, the rounded rectangle from the provider would have no
        // visible effect.
        ivHeadPhoto.setClipToOutline(true);
        ivMomentPhoto = (ImageView) view.findViewById(R.id.ivMomentPhoto);
        tvMomentContent = (TextView) view.findViewById(R.id.tvMomentContent);
    }

    private void setHeadPhoto(TLRPC.User user, BackupImageView imageView) {
        TLRPC.UserProfilePhoto photos = user.photo;
        // A user without a photo object gets no file locations and shows the avatar drawable.
        TLRPC.FileLocation photo = photos != null ? photos.photo_small : null;
        TLRPC.FileLocation bigPhoto = photos != null ? photos.photo_big : null;
        AvatarDrawable drawable = new AvatarDrawable();
        drawable.setProfile(true);
        drawable.setInfo(user);
        // The picture is also drawn with a 4 dp corner radius, on top of the outline clip set in
        // the constructor.
        imageView.setRoundRadius(AndroidUtilities.dp(4));
        // Loads the small photo at 78 by 78; the avatar drawable built from the user is shown when
        // there is no photo.
        imageView.setImage(photo, "78_78", drawable);
        imageView.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(bigPhoto), false);
    }

    @Override
    public void bindData(MomentMessage data, int position) {
        // The sender is looked up in the selected account's cache. setHeadPhoto reads user.photo
        // with no null check, so the user must already be loaded.
        TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(data.getUserId());
        setHeadPhoto(user, ivHeadPhoto);
        tvNickName.setText(UserObject.getUserName(user));
        // 2 为评论，其余显示点赞图标
        if (data.getMsgType() == 2) {
            tvCommentContent.setText(data.getCommentContent());
            // Clearing the drawables matters when a holder that last showed a like is reused for a
            // comment, or the like icon would stay.
            tvCommentContent.setCompoundDrawables(null, null, null, null);
        } else {
            tvCommentContent.setText("");
            Drawable drawable = tvCommentContent.getResources().getDrawable(R.drawable.ic_moment_zan_s);
            // setCompoundDrawables draws nothing for a drawable without bounds, so its bounds are
            // first set to its intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tvCommentContent.setCompoundDrawables(drawable, null, null, null);
        }
        tvCommentTime.setText(data.getCreateTime());

        String momentPhotoUrl = data.getMomentPhotoUrl();
        // Without a moment photo URL, the moment's text fills the moment area; otherwise
        // the image is loaded with Glide and the text is hidden.
        if (TextUtils.isEmpty(momentPhotoUrl)) {
            ivMomentPhoto.setVisibility(View.GONE);
            tvMomentContent.setVisibility(View.VISIBLE);
            tvMomentContent.setText(data.getMomentContent());
        } else {
            ivMomentPhoto.setVisibility(View.VISIBLE);
            tvMomentContent.setVisibility(View.GONE);
            Glide.with(ivMomentPhoto).load(momentPhotoUrl).into(ivMomentPhoto);
        }
        // Tagging the row with its data lets the shared click listener read which message the
        // tapped row shows.
        layout.setTag(data);
        layout.setOnClickListener(mListener);
    }
}
