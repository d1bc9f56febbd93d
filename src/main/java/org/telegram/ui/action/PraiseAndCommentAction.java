/*
 * Sends like, unlike and comment requests for a moment, then updates that moment's bean in place
 * and rebinds its view holder, so the change shows without reloading the list. A comment click
 * points the emoji panel's send action at sendComment with target user 0. Each network callback is
 * reposted to the UI thread before handleResult runs. On an error or a null response the handler
 * logs and returns, leaving the bean unchanged.
 */
package org.telegram.ui.action;

import com.elnoria.highperformancefriendscircle.beans.CommentBean;
import com.elnoria.highperformancefriendscircle.beans.FriendCircleBean;
import com.elnoria.highperformancefriendscircle.beans.PraiseBean;
import com.elnoria.highperformancefriendscircle.interfaces.OnPraiseOrCommentClickListener;
import com.elnoria.highperformancefriendscircle.widgets.EmojiPanelView;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

public class PraiseAndCommentAction implements OnPraiseOrCommentClickListener {

    private BaseFragment fragment;
    private EmojiPanelView mEmojiPanelView;

    public PraiseAndCommentAction(EmojiPanelView emojiPanelView, BaseFragment fragment) {
        this.mEmojiPanelView = emojiPanelView;
        this.fragment = fragment;
    }

    @Override
    public void onPraiseClick(final FriendCircleBean friendCircleBean, boolean isPraise) {
        final TLRPC.TL_friend_circle_likeUserDynamic req = new TLRPC.TL_friend_circle_likeUserDynamic();
        req.message_id = friendCircleBean.getMessageId();
        // isPraise true sends state 2, which handleResult treats as removing the current user's
        // praise. false sends state 1, which adds one.
        req.state = isPraise ? 2 : 1;
        ConnectionsManager.getInstance(fragment.getCurrentAccount()).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The sent state is passed along so the result handler knows whether to
                        // add or remove a praise.
                        handleResult(response, error, friendCircleBean, req.state);
                    }
                });
            }
        }, 10);
    }

    private void handleResult(TLObject object, TLRPC.TL_error tl_error, FriendCircleBean friendCircleBean, int state) {
        if (tl_error != null) {
            FileLog.e("TL_friend_circle_getUserDynamicInfo error : " + tl_error.code + " = " + tl_error.text);
            return;
        }
        if (object == null) {
            FileLog.e("TL_friend_circle_getUserDynamicInfo response is null");
            return;
        }
        //success
        int userId = UserConfig.getInstance(fragment.getCurrentAccount()).clientUserId;
        List<PraiseBean> praiseBeanList = friendCircleBean.getPraiseList();
        // On state 1, a DynamicInfo is built locally from the bean and the current user id to make
        // the new PraiseBean. The server response is not read for this.
        if (state == 1) {
            TLRPC.friend_circle_DynamicInfo info = new TLRPC.friend_circle_DynamicInfo();
            info.target_user_id = friendCircleBean.getUserId();
            info.user_id = userId;
            info.message_type = 3;
            info.message_id = friendCircleBean.getMessageId();
            praiseBeanList.add(new PraiseBean(info));
        } else {
            //cancel praise
            for (PraiseBean praiseBean : praiseBeanList) {
                if (praiseBean.getUserId() == userId) {
                    praiseBeanList.remove(praiseBean);
                    break;
                }
            }
        }
        // Rebinding through the bean's holder redraws the praise list. This assumes the holder was
        // set when the bean was bound.
        friendCircleBean.holder.bindData(friendCircleBean,fragment);
    }

    /**
     * Also callable directly with a targetUserId. The result handler copies that id and the sent
     * content into the local comment bean.
     */
    public void sendComment(final FriendCircleBean friendCircleBean, final String content, final int targetUserId) {
        final TLRPC.TL_friend_circle_commentUserDynamic req = new TLRPC.TL_friend_circle_commentUserDynamic();
        req.message_id = friendCircleBean.getMessageId();
        req.target_user_id = targetUserId;
        req.content = content;
        ConnectionsManager.getInstance(fragment.getCurrentAccount()).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(response, error, friendCircleBean, content, targetUserId);
                    }
                });
            }
        }, 10);
    }

    /**
     * The new CommentBean is made from what was sent, using the current user id, and not from the
     * server reply. It is appended to the end of the bean's comment list.
     */
    private void handleResult(TLObject object, TLRPC.TL_error tl_error, FriendCircleBean friendCircleBean, String content, int target_user_id) {
        if (tl_error != null) {
            FileLog.e("TL_friend_circle_commentUserDynamic error : " + tl_error.code + " = " + tl_error.text);
            return;
        }
        if (object == null) {
            FileLog.e("TL_friend_circle_commentUserDynamic response is null");
            return;
        }
        final int userId = UserConfig.getInstance(fragment.getCurrentAccount()).clientUserId;
        List<CommentBean> commentBeanList = friendCircleBean.getCommentList();
        TLRPC.friend_circle_DynamicInfo info = new TLRPC.friend_circle_DynamicInfo();
        info.target_user_id = target_user_id;
        info.user_id = userId;
        info.message_type = 2;
        info.message_id = friendCircleBean.getMessageId();
        info.content = content;
        commentBeanList.add(new CommentBean(info));
        friendCircleBean.holder.bindData(friendCircleBean,fragment);
    }


    @Override
    public void onCommentClick(final FriendCircleBean friendCircleBean) {
        // The listener is replaced on every comment click, so text sent from the panel always goes
        // to the most recently clicked moment.
        mEmojiPanelView.setOnSendTextListener(new EmojiPanelView.OnSendTextListener() {
            @Override
            public void onSend(String content) {
                FileLog.d("onSend : " + content);
                // A target user id of 0 is passed for comments started from the comment button.
                sendComment(friendCircleBean, content, 0);
            }
        });
        mEmojiPanelView.showEmojiPanel();
    }
}
