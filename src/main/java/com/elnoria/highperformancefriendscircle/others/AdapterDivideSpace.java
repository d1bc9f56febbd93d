/*
 * RecyclerView decoration that leaves an empty gap under every item. The height is given in dp and
 * converted to pixels once, in the constructor. Nothing is drawn, so the gap shows the list's
 * background.
 */
package com.elnoria.highperformancefriendscircle.others;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoria.highperformancefriendscircle.utils.Utils;

public class AdapterDivideSpace extends RecyclerView.ItemDecoration {

    private int mDividerHeight;

    public AdapterDivideSpace(int dividerHeight) {
        this.mDividerHeight = Utils.dp2px(dividerHeight);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mDividerHeight);
    }
}
