/*
 * Shows a single moment with its text, images, comments and praises, inflating a layout and
 * binding it through the shared friend-circle view holder. createView wires the action bar, the
 * emoji input panel, the full-screen image viewer and the comment/praise popup, binds the moment's
 * basic data, then stores the holder on the bean and requests the moment's details. The reply
 * arrives off the UI thread, is posted back to it, split into comment and praise lists and rebound
 * through that stored holder. The image viewer fetches pictures through this class, and while it
 * is open the emoji panel is hidden; back presses close the viewer first.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ch.ielse.view.imagewatcher.ImageWatcher;

import com.bumptech.glide.Glide;
import com.elnoria.highperformancefriendscircle.adapters.FriendCircleAdapter;
import com.elnoria.highperformancefriendscircle.adapters.NineImageAdapter;
import com.elnoria.highperformancefriendscircle.beans.CommentBean;
import com.elnoria.highperformancefriendscircle.beans.FriendCircleBean;
import com.elnoria.highperformancefriendscircle.beans.PraiseBean;
import com.elnoria.highperformancefriendscircle.others.GlideSimpleTarget;
import com.elnoria.highperformancefriendscircle.utils.Utils;
import com.elnoria.highperformancefriendscircle.widgets.CommentOrPraisePopupWindow;
import com.elnoria.highperformancefriendscircle.widgets.EmojiPanelView;
import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.action.PraiseAndCommentAction;

public class MomentDetailActivity extends BaseFragment implements ImageWatcher.Loader {
    private EmojiPanelView mEmojiPanelView;
    private ImageWatcher mImageWatcher;
    private CommentOrPraisePopupWindow mCommentOrPraisePopupWindow;
    private PraiseAndCommentAction mPraiseAndCommentAction;

    /**
     * The moment shown here; this class mutates it by storing the view holder on it and replacing
     * its comment and praise lists when the details arrive.
     */
    private FriendCircleBean friendCircleBean;

    public MomentDetailActivity(Bundle args, FriendCircleBean friendCircleBean) {
        super(args);
        this.friendCircleBean = friendCircleBean;
    }

    @Override
    public View createView(Context context) {
        final FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        // Inflated with no parent, so its layout params come only from the createFrame call when
        // it is added to the frame below.
        View activityView = LayoutInflater.from(context).inflate(R.layout.activity_moment_detail, null);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Detail", R.string.Detail));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is handled as the back button; an open image viewer is closed first and
                // the emoji panel, hidden when the viewer opened, comes back; otherwise the
                // fragment closes.
                if (id == -1) {
                    if (!mImageWatcher.handleBackPressed()) {
                        finishFragment();
                    }else {
                        mEmojiPanelView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mEmojiPanelView = activityView.findViewById(R.id.emoji_panel_view);
        mEmojiPanelView.setVisibility(View.VISIBLE);
        mEmojiPanelView.isAlwaysShow = true;

        mImageWatcher = activityView.findViewById(R.id.image_watcher);
        mImageWatcher.setTranslucentStatus(Utils.calcStatusBarHeight(context));
        mImageWatcher.setErrorImageRes(R.mipmap.error_picture);
        // Registers this fragment as the viewer's loader, so every picture the viewer shows is
        // fetched through load below.
        mImageWatcher.setLoader(this);

        mCommentOrPraisePopupWindow = new CommentOrPraisePopupWindow(getParentActivity());
        mPraiseAndCommentAction = new PraiseAndCommentAction(mEmojiPanelView, this);

        FriendCircleAdapter.WordAndImagesViewHolder holder = new FriendCircleAdapter.WordAndImagesViewHolder(activityView);
        holder.isShowAvatar = true;
        // Fills in the holder's user and text data before the image grid is configured; the holder
        // is reused later by handleResult.
        FriendCircleAdapter.makeUserBaseData(holder, friendCircleBean, mCommentOrPraisePopupWindow, mPraiseAndCommentAction, mImageWatcher, this);

        // The grid shows the small URLs but the viewer gets the full-size list, matched by
        // position to the grid's image views; the emoji panel is hidden so it does not cover the
        // viewer.
        holder.nineGridView.setOnImageClickListener((position, itemView) -> {
            mImageWatcher.show(((ImageView) itemView), holder.nineGridView.getImageViews(), friendCircleBean.getImageUrlList());
            mEmojiPanelView.setVisibility(View.GONE);
        });
        holder.nineGridView.setAdapter(new NineImageAdapter(getParentActivity(), friendCircleBean.getSmallImageUrlList()));


        frameLayout.addView(activityView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Must be set before the request goes out, because handleResult binds through this holder
        // and would hit a null holder otherwise.
        friendCircleBean.holder = holder;
        getDetailList();

        return frameLayout;
    }


    private void getDetailList() {
        TLRPC.TL_friend_circle_getUserDynamicInfo req = new TLRPC.TL_friend_circle_getUserDynamicInfo();
        req.user_id = friendCircleBean.getUserId();
        req.message_id = friendCircleBean.getMessageId();
        // The delegate runs on a network thread, so the result is posted to the UI thread before
        // any view is touched.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(response, error);
                    }
                });
            }
        }, 10);
    }

    /**
     * Any error, null response or empty info list only logs and returns, leaving the bean's
     * existing comment and praise lists and the bound views unchanged.
     */
    private void handleResult(TLObject response, TLRPC.TL_error error) {
        if (error != null) {
            FileLog.e("TL_friend_circle_getUserDynamicInfo error : " + error.code + " = " + error.text);
            return;
        }
        if (response == null) {
            FileLog.e("TL_friend_circle_getUserDynamicInfo response is null");
            return;
        }
        TLRPC.TL_friend_circle_UserDynamicInfo result = (TLRPC.TL_friend_circle_UserDynamicInfo) response;
        if (result.info_list.isEmpty()) {
            FileLog.e("TL_friend_circle_getUserDynamicInfo info_list is empty");
            return;
        }

        List<CommentBean> commentBeans = new ArrayList<>();
        List<PraiseBean> praiseBeans = new ArrayList<>();
        // message_type 2 is a comment, 3 is a praise
        for (TLRPC.friend_circle_DynamicInfo infoItem:result.info_list) {
            // Items of any other type fall through both branches and are dropped.
            if (infoItem.message_type == 2) {
                commentBeans.add(new CommentBean(infoItem));
            } else if(infoItem.message_type == 3){
                praiseBeans.add(new PraiseBean(infoItem));
            }
        }
        friendCircleBean.setCommentList(commentBeans);
        friendCircleBean.setPraiseList(praiseBeans);

        // Rebinding through the holder stored on the bean redraws the comments and praises that
        // were just set.
        friendCircleBean.holder.bindData(friendCircleBean, this);
    }

    @Override
    public void load(Context context, String url, ImageWatcher.LoadCallback lc) {

        // Decodes the URL as a bitmap; GlideSimpleTarget passes the loaded bitmap or failure back
        // to the viewer through the callback.
        Glide.with(context).asBitmap().load(url).into(new GlideSimpleTarget(lc));
    }


    @Override
    public boolean onBackPressed() {
        // Returning false when the viewer took the press keeps this fragment open and brings the
        // emoji panel back; true lets the back press proceed as normal.
        if (mImageWatcher.handleBackPressed()) {
            mEmojiPanelView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

}
