/*
 * A RecyclerView that measures its height against a very large AT_MOST bound, so it grows to fit
 * all its items instead of being limited to the height its parent offers.
 */
package org.telegram.messenger.support.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class NoScrollRecyclerView extends RecyclerView {
    public NoScrollRecyclerView(Context context) {
        super(context);
    }

    public NoScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The size is MAX_VALUE shifted right by two because a MeasureSpec keeps its mode in the top
     * two bits, leaving 30 bits for the size.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Let the list take its full content height so it never scrolls itself
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
