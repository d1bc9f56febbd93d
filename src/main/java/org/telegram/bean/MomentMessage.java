/*
 * Wraps a moment post and one of its dynamic entries, reading the entry's author, type, comment
 * text and formatted time, and the post's text and first photo URL. Every getter dereferences one
 * of the two constructor arguments, so each must be non-null before its getters are called.
 */
package org.telegram.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.util.TimeUtils;
import org.telegram.util.UrlUtils;

public class MomentMessage {
    public TLRPC.friend_circle_UserDynamic userDynamic;
    private TLRPC.friend_circle_DynamicInfo dynamicInfo;

    public MomentMessage(TLRPC.friend_circle_UserDynamic userDynamic, TLRPC.friend_circle_DynamicInfo info) {
        this.userDynamic = userDynamic;
        this.dynamicInfo = info;
    }

    public int getUserId() {
        return dynamicInfo.user_id;
    }

    public int getMsgType() {
        return dynamicInfo.message_type;
    }

    public String getCommentContent() {
        return dynamicInfo.content;
    }

    public String getCreateTime() {
        return TimeUtils.formatTime(dynamicInfo.create_at);
    }

    /**
     * Accepts publish_urls either as a JSON object holding a media_urls array or as a bare JSON
     * array; any other leading character leaves url null and the method returns null.
     */
    public String getMomentPhotoUrl() {

        if (!TextUtils.isEmpty(userDynamic.publish_urls)) {

            JSONArray url = null;
            try {
                if (userDynamic.publish_urls.startsWith("{")) {//字符串以{开头
                    url = new JSONObject(userDynamic.publish_urls).optJSONArray("media_urls");
                } else if (userDynamic.publish_urls.startsWith("[")) {
                    url = new JSONArray(userDynamic.publish_urls);
                }

                // An empty array or a missing "media_urls" key yields null rather than an empty
                // string. An entry of sizes gives its small picture.
                if (url != null && url.length() > 0) {
                    JSONObject item = url.optJSONObject(0);
                    // A plain string entry is passed through as is, e.g. ["a.jpg"] gives
                    // parseUri("a.jpg").
                    return UrlUtils.parseUri(item != null ? item.optString("small") : url.optString(0));
                }

            } catch (JSONException e) {
                // Malformed JSON is swallowed here and the method falls through to return null.
                e.printStackTrace();
            }
        }

        return null;

    }

    public String getMomentContent() {

        return userDynamic.publish_content;
    }
}
