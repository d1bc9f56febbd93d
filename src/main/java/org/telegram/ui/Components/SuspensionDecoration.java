/*
 * Draws a letter header above the first row of each letter group and pins the current letter's
 * header to the top of the list. getTag reads a row's letter from datas, and isGroupFirst compares
 * it with the row above. getItemOffsets reserves space above first rows, which onDraw fills with a
 * band. onDrawOver paints the pinned band over the rows, and the next group's header pushes it up.
 * datas must have the same positions as the adapter.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Utilities;

import java.util.List;

/**
 * Letter headers of a sorted list: a gray band with the letter above the first row of each letter,
 * and the current letter's band held at the top while the list scrolls.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    /**
     * The list is held by reference, so edits to it show at the next layout and draw.
     */
    private final List<? extends IndexBar.IndexItem> datas;
    private final Paint bandPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is both the band height and the space reserved above each first row.
     */
    private final int height;

    public SuspensionDecoration(Context context, List<? extends IndexBar.IndexItem> datas) {
        this.datas = datas;
        bandPaint.setColor(0xfff2f2f2);
        textPaint.setColor(0xff8a8a8a);
        textPaint.setTextSize(AndroidUtilities.dp(13));
        height = AndroidUtilities.dp(26);
    }

    /** The letter of the row, or null for a row that is not indexed. */
    public String getTag(int position) {
        // Out-of-range positions give null, including -1 from a view without an adapter position.
        // As a result, the row above position 0 counts as having no letter.
        if (datas == null || position < 0 || position >= datas.size()) {
            return null;
        }
        String name = datas.get(position).getIndexName();
        return name == null || name.length() == 0 ? null : Utilities.gainFirstLetter(name);
    }

    /** Whether the row starts its letter's group (and so gets a header). */
    public boolean isGroupFirst(int position) {
        String tag = getTag(position);
        // Row 0 with a letter is always first, because equals(null) is false. Rows with no letter
        // never get a header.
        return tag != null && !tag.equals(getTag(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // All four sides are set, so rows that are not first get no offset.
        outRect.set(0, isGroupFirst(position) ? height : 0, 0, 0);
    }

    private void drawBand(Canvas c, RecyclerView parent, int bottom, String tag) {
        c.drawRect(parent.getPaddingLeft(), bottom - height, parent.getWidth() - parent.getPaddingRight(), bottom, bandPaint);
        c.drawText(tag, parent.getPaddingLeft() + AndroidUtilities.dp(16), bottom - (height - textPaint.getTextSize()) / 2 - AndroidUtilities.dp(2), textPaint);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isGroupFirst(position)) {
                // getTop is the row's own top, so a band ending there fills the gap reserved above
                // it.
                drawBand(c, parent, child.getTop(), getTag(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        String tag = getTag(position);
        if (tag == null) {
            return;
        }
        // By default the band fills the top height pixels.
        int bottom = height;
        String next = getTag(position + 1);
        // When the next row starts another letter and the top row's bottom rises above height, the
        // band ends at that bottom. With height 78 and a bottom of 40, the band spans -38..40.
        if (next != null && !next.equals(tag) && first.getBottom() < height) {
            bottom = first.getBottom();
        }
        // onDrawOver runs after the rows are drawn, so this band covers them.
        drawBand(c, parent, bottom, tag);
    }
}
