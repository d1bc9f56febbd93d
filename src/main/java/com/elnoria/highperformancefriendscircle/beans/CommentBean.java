/*
 * Wraps one comment record from a moment's dynamic-info list and turns it into styled display
 * text. getCommentContentSpan picks a format string by whether the comment replies to another user
 * and by the expanded flag, then hands the record and the format to SpanUtils to build the span.
 */
package com.elnoria.highperformancefriendscircle.beans;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.elnoria.highperformancefriendscircle.utils.SpanUtils;

import java.io.Serializable;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.tgnet.TLRPC;

/**
 * 评论的实体类
 */

public class CommentBean implements Serializable {

    public TLRPC.friend_circle_DynamicInfo dynamicInfo;

    public CommentBean(TLRPC.friend_circle_DynamicInfo info) {
        this.dynamicInfo = info;
    }

    /**
     * 评论人ID
     *
     * @return
     */
    public int getUserId() {
        return dynamicInfo.user_id;
    }

    /**
     * A target_user_id of 0 means a plain comment, and its format has two placeholders. Any other
     * value takes the reply form with three placeholders, the commenter 回复 the target, then the
     * text. When isExpanded is true the colon is followed by a newline instead of a space, so the
     * comment text starts on its own line.
     */
    public SpannableStringBuilder getCommentContentSpan(boolean isExpanded) {
        Context context = ApplicationLoader.applicationContext;
        /**
         * 回复评论要分为两种情况（区分普通段落和点击查看全文）显示
         */
        SpannableStringBuilder spannableStringBuilder;
        if (dynamicInfo.target_user_id == 0) {
            String commentContentStr;
            if (isExpanded) {
                commentContentStr = "%s:\n%s";
            } else {
                commentContentStr = "%s: %s";
            }
            spannableStringBuilder = SpanUtils.makeSingleCommentSpan(context, dynamicInfo, commentContentStr);
        } else {
            String commentContentStr;
            if (isExpanded) {
                commentContentStr = "%s回复%s:\n%s";
            } else {
                commentContentStr = "%s回复%s: %s";
            }
            spannableStringBuilder = SpanUtils.makeReplyCommentSpan(context, dynamicInfo, commentContentStr);
        }
        return spannableStringBuilder;
    }


    public String getContent() {
        return dynamicInfo.content;
    }
}
