/*
 * Wraps one praise record from a moment's dynamic-info list. It exposes the praiser's and the
 * target's IDs and resolves the praiser's display name.
 */
package com.elnoria.highperformancefriendscircle.beans;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;

/**
 * 点赞实体
 */

public class PraiseBean {

    public TLRPC.friend_circle_DynamicInfo dynamicInfo;

    public PraiseBean(TLRPC.friend_circle_DynamicInfo dynamicInfo) {
        this.dynamicInfo = dynamicInfo;
    }

    /**
     * 返回点赞人的昵称
     *
     * @return
     */
    public String getPraiseUserName() {
        // The name comes from the user cache of the currently selected account, looked up at call
        // time.
        TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(dynamicInfo.user_id);
        return UserObject.getUserName(user);
    }

    public int getTargetUserId() {
        return dynamicInfo.target_user_id;
    }

    public int getUserId() {
        return dynamicInfo.user_id;
    }
}
