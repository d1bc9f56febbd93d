/*
 * Builds the display model for one moment from a TLRPC.friend_circle_UserDynamic. The constructor
 * parses the media JSON into parallel large and small image lists, wraps the text in a span, reads
 * the location JSON with Gson and sorts the info list into comment and praise beans. Getters then
 * feed a list adapter: getViewType picks the item layout and isExpanded holds the per-item text
 * expansion state. The comment and praise lists are created once and are only cleared and refilled
 * by their setters, so list references handed out by the getters stay live.
 */
package com.elnoria.highperformancefriendscircle.beans;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.elnoria.highperformancefriendscircle.adapters.FriendCircleAdapter;
import com.elnoria.highperformancefriendscircle.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.FileLog;
import org.telegram.tgnet.TLRPC;
import org.telegram.util.GsonUtil;
import org.telegram.util.TimeUtils;
import org.telegram.util.UrlUtils;

/**
 * 朋友圈实体类
 */

public class FriendCircleBean implements Serializable {

    /**
     * 文字内容
     */
    private SpannableStringBuilder contentSpan;


    private LocationBean locationBean;

    /**
     * 评论集合
     */
    private List<CommentBean> commentList = new ArrayList<>();
    /**
     * 点赞集合
     */
    private List<PraiseBean> praiseList = new ArrayList<>();


    private TLRPC.friend_circle_UserDynamic userDynamic;

    /**
     * 发布的图片集合(大图)
     */
    private List<String> imageUrlList = new ArrayList<>();

    /**
     * Thumbnail URLs, filled in step with imageUrlList, so index i in both lists belongs to the
     * same media item.
     */
    private List<String> smallImageUrlList = new ArrayList<>();

    /**
     * 当前文字内容是否展开
     */
    private boolean isExpanded;


    /**
     * View holder reference kept on the bean; this class never reads or writes it.
     */
    public FriendCircleAdapter.BaseFriendCircleViewHolder holder;

    public FriendCircleBean(TLRPC.friend_circle_UserDynamic userDynamic) {
        this.userDynamic = userDynamic;
        imageUrlList.clear();
        if (!TextUtils.isEmpty(userDynamic.publish_urls)) {
            JSONArray media_array;
            try {
                // Only this constructor can throw JSONException here, because the opt calls below
                // return null or an empty string instead. Malformed JSON therefore leaves both
                // image lists empty.
                JSONObject object = new JSONObject(userDynamic.publish_urls);
                media_array = object.optJSONArray("media_urls");
                if (media_array != null && media_array.length() > 0) {
                    for (int i = 0; i < media_array.length(); i++) {
                        JSONObject jsonObject = media_array.optJSONObject(i);
                        if (jsonObject != null) {
                            // Entries that are not objects are skipped, and a missing raw or small
                            // key passes an empty string to parseUri.
                            imageUrlList.add(UrlUtils.parseUri(jsonObject.optString("raw")));
                            smallImageUrlList.add(UrlUtils.parseUri(jsonObject.optString("small")));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(userDynamic.publish_content)) {
            contentSpan = new SpannableStringBuilder(userDynamic.publish_content);
        }
        // When Gson yields null here, getLocation returns null instead of a title.
        locationBean = GsonUtil.GetGson().fromJson(userDynamic.location, LocationBean.class);

        // Type 2 becomes a comment and type 3 a praise; other types are dropped, and info_list
        // order is kept.
        for (TLRPC.friend_circle_DynamicInfo dynamicInfo : userDynamic.info_list) {
            if (dynamicInfo.message_type == 2) {
                commentList.add(new CommentBean(dynamicInfo));
            } else if (dynamicInfo.message_type == 3) {
                praiseList.add(new PraiseBean(dynamicInfo));
            }
        }
    }

    public String getLocation() {
        if (locationBean == null) {
            return null;
        }
        return locationBean.title;
    }


    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isShowCheckAll() {
        // With no text there is no expand link; otherwise Utils.calculateShowCheckAllText decides
        // from the plain string.
        if(TextUtils.isEmpty(contentSpan)){
            return false;
        }
        return Utils.calculateShowCheckAllText(contentSpan.toString());
    }

    /**
     * 决定朋友圈item展示的内容类型
     *
     * @return
     */
    public int getViewType() {
        // Images take precedence over text. A post with text and two images returns 1, text alone
        // returns 0, and a post with neither returns 2.
        if (imageUrlList != null && !imageUrlList.isEmpty()) {
            return 1;
        } else if (!TextUtils.isEmpty(userDynamic.publish_content)) {
            return 0;
        }
        return 2;
    }

    public SpannableStringBuilder getContentSpan() {
        return contentSpan;
    }


    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public List<String> getSmallImageUrlList() {
        return smallImageUrlList;
    }

    public String getTime() {
        return TimeUtils.formatTime(userDynamic.publish_time);
    }

    public String getDateTime() {
        // Parses publish_time with the full timestamp pattern and reformats it as a two-digit day,
        // then a two-digit month, then 月. An empty or unparsable time yields an empty string.
        if (TextUtils.isEmpty(userDynamic.publish_time)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        String dateString = "";
        try {
            date = (Date) sdf.parse(userDynamic.publish_time);
            dateString = new SimpleDateFormat("ddMM月", Locale.CHINA).format(date);
        } catch (ParseException e) {
            FileLog.e(e);
        }
        return dateString;
    }

    public int getUserId() {
        return userDynamic.publish_user_id;
    }

    public long getMessageId() {
        return userDynamic.publish_message_id;
    }

    public boolean isShowComment() {
        return commentList != null && !commentList.isEmpty();
    }

    public List<CommentBean> getCommentList() {
        return commentList;
    }

    /**
     * 添加新的评论
     */
    public void setCommentList(List<CommentBean> commentList) {
        // Clears before copying, so passing in the list returned by getCommentList leaves it
        // empty.
        this.commentList.clear();
        if (commentList != null && !commentList.isEmpty()) {
            this.commentList.addAll(commentList);
        }
    }

    public boolean isShowPraise() {
        return praiseList != null && !praiseList.isEmpty();
    }

    public List<PraiseBean> getPraiseList() {
        return praiseList;
    }

    /**
     * 添加的点赞的人的昵称和ID
     *
     * @param praiseList
     */
    public void setPraiseList(List<PraiseBean> praiseList) {
        // Follows the same clear-then-copy rule as setCommentList.
        this.praiseList.clear();
        if (praiseList != null && !praiseList.isEmpty()) {
            this.praiseList.addAll(praiseList);
        }
    }

}
