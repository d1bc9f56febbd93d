/*
 * Contract for whatever holds the moment list. It sets the cover image by URL, replaces or appends
 * FriendCircleBean items, removes an item given both the bean and its position, and returns items
 * by position.
 */
package com.elnoria.highperformancefriendscircle.interfaces;

import com.elnoria.highperformancefriendscircle.beans.FriendCircleBean;

import java.util.List;

public interface MomentProvider {

    void setCoverImage(String imageUrl);

    void setFriendCircleBeans(List<FriendCircleBean> friendCircleBeanList);

    List<FriendCircleBean> getFriendCircleBeans();

    void addFriendCircleBeans(List<FriendCircleBean> friendCircleBeanList);

    void remove(FriendCircleBean friendCircleBean, int position);

    FriendCircleBean getItem(int position);
}
