/*
 * Lays out up to nine adapter cells in square cells sized from a third of the inner width.
 * setAdapter rebuilds the children and offers the adapter the old child at the same index for
 * reuse. columns() and cellSize() both read the current child count, so measuring and layout
 * follow whatever setAdapter last added. Taps reach whichever listener is set at tap time, so the
 * listener may be set before or after the adapter.
 */
package com.elnoria.highperformancefriendscircle.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to nine pictures of a moment in a grid of three columns (two for four pictures, one larger
 * square for a single picture), made by a {@link NineGridAdapter}.
 */
public class NineGridView extends ViewGroup {

    private static final int MAX_COUNT = 9;

    /** Makes the grid's cells. */
    public interface NineGridAdapter<T> {
        int getCount();

        T getItem(int index);

        /** The cell at position; convertView is the cell it had before, to reuse, or null. */
        View getView(int position, View convertView);
    }

    public interface OnImageClickListener {
        void onImageClick(int position, View view);
    }

    /**
     * Gap between cells and rows: 4 dp in pixels, e.g. 12 px at density 3.
     */
    private final int spacing;
    private NineGridAdapter<?> adapter;
    private OnImageClickListener listener;
    /**
     * Only the cells that are ImageViews, in position order; rebuilt on each setAdapter.
     */
    private final List<ImageView> imageViews = new ArrayList<>();

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    /** Shows the adapter's cells (at most nine), reusing the cells shown before. */
    public void setAdapter(NineGridAdapter<?> adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : Math.min(adapter.getCount(), MAX_COUNT);
        // Old children are saved before removeAllViews so each can return as convertView at its
        // index; old cells beyond the new count are dropped.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        imageViews.clear();
        for (int i = 0; i < count; i++) {
            View cell = adapter.getView(i, i < old.size() ? old.get(i) : null);
            if (cell instanceof ImageView) {
                ((ImageView) cell).setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews.add((ImageView) cell);
            }
            final int position = i;
            // position is a fixed copy of i, while listener is read only when the cell is tapped.
            cell.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onImageClick(position, v);
                }
            });
            addView(cell);
        }
        // With no items the grid is GONE and takes no space.
        setVisibility(count > 0 ? VISIBLE : GONE);
        requestLayout();
    }

    /** The picture cells in order, for a viewer opening from them. */
    public List<ImageView> getImageViews() {
        return imageViews;
    }

    private int columns() {
        int count = getChildCount();
        return count == 1 ? 1 : count == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        // Inner width minus two gaps, split by three: width 300 and spacing 12 give 92. A single
        // picture spans two cells and the gap between them, 196.
        int cell = (width - spacing * 2) / 3;
        return getChildCount() == 1 ? cell * 2 + spacing : cell;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
            return;
        }
        int cell = cellSize(width);
        // Rows by ceiling division: five cells in three columns give 2, four cells in two columns
        // give 2.
        int rows = (count + columns() - 1) / columns();
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        // Two rows of 92 plus one gap of 12 give 196, plus the vertical padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * cell + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l - getPaddingLeft() - getPaddingRight());
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            // i % columns picks the column and i / columns the row; with four cells in two columns
            // the third column stays empty.
            int left = getPaddingLeft() + (i % columns) * (cell + spacing);
            int top = getPaddingTop() + (i / columns) * (cell + spacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
