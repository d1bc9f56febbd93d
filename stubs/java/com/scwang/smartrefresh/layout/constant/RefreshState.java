package com.scwang.smartrefresh.layout.constant;

/** Stand-in for SmartRefreshLayout 1.x: the states of a refresh layout. */
public enum RefreshState {
    /**
     * The library also has states such as RefreshReleased and LoadReleased, which this stub never
     * reaches.
     */
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish,
    PullUpToLoad, ReleaseToLoad, Loading, LoadFinish
}
