/*
 * The small menu of a moment's "more" button, built in code, with a like item and a comment item.
 * Before each show, setFriendCircleBean points it at a moment and checks whether the current
 * account liked it. Either item dismisses the menu and then calls the listener with that moment;
 * the like item also reports whether it was a like or an undo.
 */
package com.elnoria.highperformancefriendscircle.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoria.highperformancefriendscircle.beans.FriendCircleBean;
import com.elnoria.highperformancefriendscircle.beans.PraiseBean;
import com.elnoria.highperformancefriendscircle.interfaces.OnPraiseOrCommentClickListener;
import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;

/**
 * The small menu of a moment's "more" button: like (or take the like back) and comment.
 */
public class CommentOrPraisePopupWindow extends PopupWindow {

    /**
     * Its text changes with the moment; the comment item's text is fixed.
     */
    private final TextView praiseView;
    private FriendCircleBean bean;
    /**
     * Passed to onPraiseClick so the listener knows whether to add the like or take it back.
     */
    private boolean praised;
    private OnPraiseOrCommentClickListener listener;

    public CommentOrPraisePopupWindow(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF4C5154);
        background.setCornerRadius(AndroidUtilities.dp(4));
        content.setBackground(background);
        praiseView = item(context, content, R.id.tv_praise);
        TextView commentView = item(context, content, R.id.tv_comment);
        commentView.setText(LocaleController.getString("MomentComment", R.string.MomentComment));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // With both set, a tap outside closes the menu.
        setOutsideTouchable(true);
        praiseView.setOnClickListener(v -> {
            dismiss();
            // Taps before any moment was set do nothing beyond closing.
            if (listener != null && bean != null) {
                listener.onPraiseClick(bean, praised);
            }
        });
        commentView.setOnClickListener(v -> {
            dismiss();
            if (listener != null && bean != null) {
                listener.onCommentClick(bean);
            }
        });
    }

    /**
     * Items are added in call order, so the like item comes before the comment item.
     */
    private static TextView item(Context context, LinearLayout parent, int id) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        view.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(10), AndroidUtilities.dp(20), AndroidUtilities.dp(10));
        parent.addView(view);
        return view;
    }

    public void setOnPraiseOrCommentClickListener(OnPraiseOrCommentClickListener listener) {
        this.listener = listener;
    }

    /** The moment the menu acts on; the like item says "Cancel" when the user liked it already. */
    public void setFriendCircleBean(FriendCircleBean bean) {
        this.bean = bean;
        // Reset on each call because the menu is reused across moments; any like by the current
        // account counts.
        praised = false;
        int me = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
        for (PraiseBean praise : bean.getPraiseList()) {
            if (praise.getUserId() == me) {
                praised = true;
            }
        }
        praiseView.setText(praised ? LocaleController.getString("MomentUnlike", R.string.MomentUnlike) : LocaleController.getString("MomentLike", R.string.MomentLike));
    }

    /** Opens the menu to the left of the anchor. */
    public void showPopupWindow(View anchor) {
        // The menu has not been laid out yet, so it is measured first to get the offsets below.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = getContentView().getMeasuredWidth();
        int height = getContentView().getMeasuredHeight();
        // The x offset puts the menu's right edge 8dp left of the anchor. For y, the menu would
        // drop below the anchor, so it moves up. Example: anchor 40, menu 60 gives -50, which
        // lines up both centres.
        showAsDropDown(anchor, -width - AndroidUtilities.dp(8), -(anchor.getHeight() + height) / 2);
    }
}
