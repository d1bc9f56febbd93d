/*
 * Binds a moment (publisher, text, pictures, place, time, likes and comments) into a RecyclerView
 * holder. A caller hands the holder its menu popup, like/comment action, picture viewer and
 * fragment through makeUserBaseData, which sets up the picture grid and then calls bindData.
 * bindData first makes sure every user the moment names is in MessagesController through
 * loadUsers. When a fetch is needed, bindData returns at once and binds again once the answer
 * arrives, but only if the holder still shows that moment. While attached, the holder listens for
 * ClickUpdate notifications, and a tap on one of its comments points the comment bar at a reply.
 */
package com.elnoria.highperformancefriendscircle.adapters;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ielse.view.imagewatcher.ImageWatcher;

import com.elnoria.highperformancefriendscircle.beans.CommentBean;
import com.elnoria.highperformancefriendscircle.beans.FriendCircleBean;
import com.elnoria.highperformancefriendscircle.beans.PraiseBean;
import com.elnoria.highperformancefriendscircle.widgets.CommentOrPraisePopupWindow;
import com.elnoria.highperformancefriendscircle.widgets.EmojiPanelView;
import com.elnoria.highperformancefriendscircle.widgets.NineGridView;
import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.action.PraiseAndCommentAction;
import org.telegram.ui.profile.NewProfileActivity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Binds a moment (publisher, text, pictures, place, time, likes and comments) into the views of a
 * moment layout; the holder keeps the moment's menu, actions and picture viewer for rebinding.
 */
public class FriendCircleAdapter {

    /** The views every moment has; {@link #bindData} shows a moment in them. */
    public static class BaseFriendCircleViewHolder extends RecyclerView.ViewHolder implements NotificationCenter.NotificationCenterDelegate {

        /** Likes and comments with avatars (a moment's own page) or as lines of text. */
        public boolean isShowAvatar;
        /**
         * May be null in layouts without an avatar, so bindData checks it before use; txtState and
         * emojiPanelView are checked the same way.
         */
        public BackupImageView ivAvatar;
        public TextView txtUserName;
        public TextView txtContent;
        public TextView txtState;
        public TextView txtLocation;
        public TextView txtPublishTime;
        public ImageView imgPraiseOrComment;
        public View layoutPraiseAndComment;
        public RecyclerView recyclerPraise;
        public RecyclerView recyclerComment;
        public View viewLine;
        /** The comment bar on the same screen, if any; comments and replies are typed into it. */
        public EmojiPanelView emojiPanelView;

        /**
         * These three are set by makeUserBaseData, not the constructor; the menu click set in
         * bindData uses popupWindow and praiseAndCommentAction, so makeUserBaseData must have run
         * before that click.
         */
        private CommentOrPraisePopupWindow popupWindow;
        private PraiseAndCommentAction praiseAndCommentAction;
        private ImageWatcher imageWatcher;
        /**
         * The moment last given to bindData; the user-load callback compares against it to drop
         * answers for a moment the holder no longer shows, and notifications are matched to it by
         * message id.
         */
        private FriendCircleBean bean;
        /**
         * Both adapters are created on the first bind and only get new lists afterwards, so the
         * isShowAvatar and fragment of the first bind stay in effect.
         */
        private PraiseAdapter praiseAdapter;
        private CommentAdapter commentAdapter;
        /**
         * True only during the rebind run from the load callback; that rebind skips loadUsers and
         * shows what is known, so a failed fetch does not start another fetch in a loop.
         */
        private boolean loadingUsers;

        public BaseFriendCircleViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            txtUserName = itemView.findViewById(R.id.txt_user_name);
            txtContent = itemView.findViewById(R.id.txt_content);
            txtState = itemView.findViewById(R.id.txt_state);
            txtLocation = itemView.findViewById(R.id.txt_location);
            txtPublishTime = itemView.findViewById(R.id.txt_publish_time);
            imgPraiseOrComment = itemView.findViewById(R.id.img_click_praise_or_comment);
            layoutPraiseAndComment = itemView.findViewById(R.id.layout_praise_and_comment);
            recyclerPraise = itemView.findViewById(R.id.recycler_praise);
            recyclerComment = itemView.findViewById(R.id.recycler_comment);
            viewLine = itemView.findViewById(R.id.view_line);
            emojiPanelView = itemView.findViewById(R.id.emoji_panel_view);
            // The observer is registered only while the view is attached, so detached holders get
            // no comment taps.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(BaseFriendCircleViewHolder.this, NotificationCenter.ClickUpdate);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(BaseFriendCircleViewHolder.this, NotificationCenter.ClickUpdate);
                }
            });
        }

        /** Shows the moment; users not known yet are fetched first and the moment is shown again. */
        public void bindData(final FriendCircleBean friendCircleBean, final BaseFragment fragment) {
            // Set before the fetch starts so the callback can tell whether the holder was rebound
            // meanwhile.
            bean = friendCircleBean;
            // First bind: when loadUsers sends a request, nothing is bound now. The callback
            // rebinds with loadingUsers set, so the second pass falls through to the binding
            // below.
            if (!loadingUsers && loadUsers(friendCircleBean, () -> {
                if (bean == friendCircleBean) {
                    loadingUsers = true;
                    bindData(friendCircleBean, fragment);
                    loadingUsers = false;
                }
            })) {
                return;
            }
            final int userId = friendCircleBean.getUserId();
            // Null when the user is still unknown, e.g. after a failed fetch.
            TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId);
            if (ivAvatar != null) {
                AvatarDrawable avatarDrawable = new AvatarDrawable();
                avatarDrawable.setInfo(user);
                ivAvatar.setRoundRadius(AndroidUtilities.dp(4));
                ivAvatar.setImage(user != null && user.photo != null ? user.photo.photo_small : null, "48_48", avatarDrawable);
                ivAvatar.setOnClickListener(v -> openProfile(fragment, userId));
            }
            txtUserName.setText(UserObject.getUserName(user));
            txtUserName.setOnClickListener(v -> openProfile(fragment, userId));

            txtContent.setText(friendCircleBean.getContentSpan());
            txtContent.setVisibility(TextUtils.isEmpty(friendCircleBean.getContentSpan()) ? View.GONE : View.VISIBLE);
            boolean fold = friendCircleBean.isShowCheckAll();
            // A foldable text shows 6 lines until expanded and is unlimited otherwise.
            txtContent.setMaxLines(fold && !friendCircleBean.isExpanded() ? 6 : Integer.MAX_VALUE);
            if (txtState != null) {
                txtState.setVisibility(fold ? View.VISIBLE : View.GONE);
                txtState.setText(friendCircleBean.isExpanded() ? LocaleController.getString("MomentCollapse", R.string.MomentCollapse)
                        : LocaleController.getString("MomentFullText", R.string.MomentFullText));
                // The expanded flag lives in the moment, not the holder, so it survives recycling;
                // the toggle flips it and rebinds.
                txtState.setOnClickListener(v -> {
                    friendCircleBean.setExpanded(!friendCircleBean.isExpanded());
                    bindData(friendCircleBean, fragment);
                });
            }

            String location = friendCircleBean.getLocation();
            txtLocation.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
            txtLocation.setText(location);
            txtPublishTime.setText(friendCircleBean.getTime());

            // The popup may serve many holders, so on each tap it is pointed at this moment and
            // this action before it shows.
            imgPraiseOrComment.setOnClickListener(v -> {
                popupWindow.setFriendCircleBean(friendCircleBean);
                popupWindow.setOnPraiseOrCommentClickListener(praiseAndCommentAction);
                popupWindow.showPopupWindow(v);
            });

            boolean showPraise = friendCircleBean.isShowPraise();
            boolean showComment = friendCircleBean.isShowComment();
            // Example: likes but no comments shows the block and the like list, but not the
            // dividing line or the comment list.
            layoutPraiseAndComment.setVisibility(showPraise || showComment ? View.VISIBLE : View.GONE);
            viewLine.setVisibility(showPraise && showComment ? View.VISIBLE : View.GONE);
            recyclerPraise.setVisibility(showPraise ? View.VISIBLE : View.GONE);
            recyclerComment.setVisibility(showComment ? View.VISIBLE : View.GONE);
            if (praiseAdapter == null) {
                praiseAdapter = new PraiseAdapter(friendCircleBean.getPraiseList(), isShowAvatar, fragment);
                // With avatars, likers fill an 8-column grid; otherwise they are one line of text.
                recyclerPraise.setLayoutManager(isShowAvatar ? new GridLayoutManager(itemView.getContext(), 8) : new LinearLayoutManager(itemView.getContext()));
                recyclerPraise.setAdapter(praiseAdapter);
                commentAdapter = new CommentAdapter(friendCircleBean.getCommentList(), isShowAvatar, fragment);
                recyclerComment.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                recyclerComment.setAdapter(commentAdapter);
            } else {
                praiseAdapter.setDataList(friendCircleBean.getPraiseList());
                commentAdapter.setDataList(friendCircleBean.getCommentList());
            }

            // With a bar that stays on screen, each bind resets it to a plain comment on the
            // moment being bound, dropping any pending reply target.
            if (emojiPanelView != null && emojiPanelView.isAlwaysShow) {
                commentTo(0);
            }
        }

        /** Makes the comment bar send a comment on the moment, replying to targetUserId unless 0. */
        private void commentTo(final int targetUserId) {
            // The moment is captured now, so the text goes to it even if the holder is rebound
            // before sending.
            final FriendCircleBean current = bean;
            // The bar has one listener, so the last holder to call this gets the next text.
            emojiPanelView.setOnSendTextListener(content -> {
                praiseAndCommentAction.sendComment(current, content, targetUserId);
                emojiPanelView.setHint(null);
                // After a reply is sent, the bar goes back to plain comments so the next text is
                // not a reply too.
                if (targetUserId != 0) {
                    commentTo(0);
                }
            });
        }

        /** A tap on one of this moment's comments: reply to its author (a comment of one's own: comment). */
        @Override
        public void didReceivedNotification(int id, int account, Object... args) {
            // Notifications reach every attached holder.
            if (id != NotificationCenter.ClickUpdate || bean == null || emojiPanelView == null || !(args[0] instanceof TLRPC.friend_circle_DynamicInfo)) {
                return;
            }
            TLRPC.friend_circle_DynamicInfo info = (TLRPC.friend_circle_DynamicInfo) args[0];
            // Only the holder showing the tapped comment's moment reacts.
            if (info.message_id != bean.getMessageId()) {
                return;
            }
            // A tap on one's own comment gives target 0: a plain comment with the default hint. A
            // tap on user 42's comment replies to 42 and names them in the hint.
            int target = info.user_id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId() ? 0 : info.user_id;
            commentTo(target);
            TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(target);
            emojiPanelView.setHint(target == 0 ? null : LocaleController.formatString("MomentReplyTo", R.string.MomentReplyTo, UserObject.getUserName(user)));
            emojiPanelView.showEmojiPanel();
        }
    }

    /** A moment with text and up to nine pictures. */
    public static class WordAndImagesViewHolder extends BaseFriendCircleViewHolder {

        public NineGridView nineGridView;

        public WordAndImagesViewHolder(View itemView) {
            super(itemView);
            nineGridView = itemView.findViewById(R.id.nine_grid_view);
        }
    }

    /**
     * Opens the profile screen of userId on top of the fragment.
     */
    private static void openProfile(BaseFragment fragment, int userId) {
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        fragment.presentFragment(new NewProfileActivity(args));
    }

    /**
     * Fetches the users of the moment (publisher, likers, commenters) that are not known yet;
     * returns false when all are known, else calls onLoaded on the UI thread once they are.
     */
    private static boolean loadUsers(FriendCircleBean bean, Runnable onLoaded) {
        // The set drops repeats, so a user who liked and commented twice is asked for once.
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(bean.getUserId());
        for (PraiseBean praise : bean.getPraiseList()) {
            ids.add(praise.getUserId());
        }
        for (CommentBean comment : bean.getCommentList()) {
            ids.add(comment.getUserId());
            // Reply targets are included because a reply line shows two names.
            if (comment.dynamicInfo.target_user_id != 0) {
                ids.add(comment.dynamicInfo.target_user_id);
            }
        }
        return loadUsers(ids, onLoaded);
    }

    /**
     * Fetches the users with these ids that are not in memory; false when all are there, else
     * onLoaded runs on the UI thread once the answer is in (also when it failed).
     */
    public static boolean loadUsers(Set<Integer> ids, Runnable onLoaded) {
        // The account is read once, so the answer is stored in the account that asked even if the
        // selection changes meanwhile.
        final int account = UserConfig.selectedAccount;
        // All missing users go into a single request.
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        for (Integer id : ids) {
            if (MessagesController.getInstance(account).getUser(id) == null) {
                TLRPC.TL_inputUser input = new TLRPC.TL_inputUser();
                input.user_id = id;
                req.id.add(input);
            }
        }
        // False means no request was sent and onLoaded will never run.
        if (req.id.isEmpty()) {
            return false;
        }
        // The answer is handled on the UI thread, where onLoaded rebinds views.
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Any other answer, such as an error, stores nothing, but onLoaded still runs.
            if (response instanceof TLRPC.Vector) {
                for (TLObject object : ((TLRPC.Vector) response).objects) {
                    MessagesController.getInstance(account).putUser((TLRPC.User) object, false);
                }
            }
            onLoaded.run();
        }));
        return true;
    }

    /**
     * Sets the holder up for the moment: its menu (like / comment through the action), the
     * picture grid opening the viewer, and shows it.
     */
    public static void makeUserBaseData(BaseFriendCircleViewHolder holder, FriendCircleBean bean, CommentOrPraisePopupWindow popupWindow,
                                        PraiseAndCommentAction praiseAndCommentAction, ImageWatcher imageWatcher, BaseFragment fragment) {
        // These are stored before bindData, whose menu click reads them.
        holder.popupWindow = popupWindow;
        holder.praiseAndCommentAction = praiseAndCommentAction;
        holder.imageWatcher = imageWatcher;
        if (holder instanceof WordAndImagesViewHolder) {
            final NineGridView grid = ((WordAndImagesViewHolder) holder).nineGridView;
            // The grid shows the small pictures; a tap gives the viewer the tapped view, all grid
            // views and the full-size URL list.
            grid.setAdapter(new NineImageAdapter(holder.itemView.getContext(), bean.getSmallImageUrlList()));
            grid.setOnImageClickListener((position, view) -> holder.imageWatcher.show((ImageView) view, grid.getImageViews(), bean.getImageUrlList()));
        }
        holder.bindData(bean, fragment);
    }
}
