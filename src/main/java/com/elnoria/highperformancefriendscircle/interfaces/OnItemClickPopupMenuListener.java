/*
 * Callbacks for the copy and collect actions of an item's popup menu, keyed by item position.
 */
package com.elnoria.highperformancefriendscircle.interfaces;

public interface OnItemClickPopupMenuListener {

    void onItemClickCopy(int position);

    void onItemClickCollection(int position);
}
