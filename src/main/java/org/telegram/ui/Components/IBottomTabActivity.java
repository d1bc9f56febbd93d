package org.telegram.ui.Components;

/**
 * The activity that shows the bottom tab bar; tab screens talk to it through this.
 */
public interface IBottomTabActivity {

    /** Shows or hides the bottom tab bar. */
    void onBottomTabVisibility(boolean visible);

    /** Marks the tab with this view id (R.id.bt_*) as the current one. */
    void showIndicator(int tabId);

    /** Shows the unread message count on the Contacts tab; 0 hides it. */
    void setUnReadCount(int count);
}
