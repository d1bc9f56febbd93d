/*
 * Single-method callback that reports one int value named size.
 */
package org.telegram.ui.Adapters;

public interface OnItemClickLisenter {
    void onItemClick(int size);
}
