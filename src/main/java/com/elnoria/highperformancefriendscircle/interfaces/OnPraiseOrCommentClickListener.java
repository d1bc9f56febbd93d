/*
 * Callbacks for a moment's praise and comment buttons; onPraiseClick also receives an isPraise
 * flag.
 */
package com.elnoria.highperformancefriendscircle.interfaces;

import com.elnoria.highperformancefriendscircle.beans.FriendCircleBean;

public interface OnPraiseOrCommentClickListener {

    void onPraiseClick(FriendCircleBean friendCircleBean, boolean isPraise);

    void onCommentClick(FriendCircleBean friendCircleBean);
}
