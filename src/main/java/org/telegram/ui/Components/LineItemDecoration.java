package org.telegram.ui.Components;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of a fixed height between the rows of a vertical list; with includeEdge also above the
 * first row and below the last.
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final boolean includeEdge;

    public LineItemDecoration(int height) {
        this(height, false);
    }

    public LineItemDecoration(int height, boolean includeEdge) {
        this.height = height;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position > 0 || includeEdge) {
            outRect.top = height;
        }
        if (includeEdge && position == state.getItemCount() - 1) {
            outRect.bottom = height;
        }
    }
}
