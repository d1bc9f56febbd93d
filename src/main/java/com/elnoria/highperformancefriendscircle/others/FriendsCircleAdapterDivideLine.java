/*
 * RecyclerView decoration that reserves a thin strip under each item except the one at adapter
 * position 0 and paints a light grey rectangle under each visible child.
 */
package com.elnoria.highperformancefriendscircle.others;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elnoria.highperformancefriendscircle.utils.Utils;

public class FriendsCircleAdapterDivideLine extends RecyclerView.ItemDecoration {

    private Paint mPaint;

    /**
     * Half a dp converted to pixels, used both for the reserved offset and for the painted height.
     */
    private int mDividerHeight = Utils.dp2px(0.5f);

    public FriendsCircleAdapterDivideLine() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#eeeeee"));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childPosition = parent.getChildAdapterPosition(view);
        if (0 == childPosition) {
            //第一项不留分隔线的空间
            return;
        }
        outRect.set(0, 0, 0, mDividerHeight);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The strip spans the list's inner width, between its left and right padding.
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childSize = parent.getChildCount();
        // Loops over the currently attached children only, not over all adapter items.
        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            // The rectangle starts below the child's bottom margin, in the gap that getItemOffsets
            // adds. The cast requires RecyclerView.LayoutParams on every child.
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + mDividerHeight;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

}
