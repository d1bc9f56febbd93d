package org.telegram.ui.Components;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

/**
 * A vertical list layout whose scroll offset is exact for rows of different heights: it counts
 * the heights of the rows above the first one shown, as they were laid out.
 */
public class LinearLayoutManagerAccurateOffset extends LinearLayoutManager {

    private final SparseIntArray heights = new SparseIntArray();

    public LinearLayoutManagerAccurateOffset(Context context) {
        super(context);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            heights.put(getPosition(child), getDecoratedMeasuredHeight(child));
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int first = findFirstVisibleItemPosition();
        View firstView = findViewByPosition(first);
        if (firstView == null) {
            return 0;
        }
        int offset = -getDecoratedTop(firstView) + getPaddingTop();
        for (int i = 0; i < first; i++) {
            offset += heights.get(i, getDecoratedMeasuredHeight(firstView));
        }
        return offset;
    }
}
