package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which is not served here:
 * what a header or footer shows; the layout adds its view and tells it every state change.
 */
public interface RefreshInternal {

    View getView();

    /**
     * The library also calls onFinish with the success flag; this stub has no such call.
     */
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
