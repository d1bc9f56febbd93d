package com.scwang.smartrefresh.layout.api;

/** Stand-in for SmartRefreshLayout 1.x: the view shown above the content while pulling down. */
public interface RefreshHeader extends RefreshInternal {
}
