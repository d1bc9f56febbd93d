/*
 * Unlike the library, nothing animates here. The content is shifted by translation without
 * springing back, the header or footer is only shown or hidden at the edge over the content, and a
 * finished state clears after a fixed 300 ms instead of the header's own delay.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which is not served here.
 * Wraps one content view (e.g. a RecyclerView): dragging down at the top of the content past a
 * threshold and releasing refreshes; dragging up at its end, or a scroll that runs past the end,
 * loads more. The header and footer show the state until finishRefresh / finishLoadMore.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private RefreshState state = RefreshState.None;
    private final int touchSlop;
    private final int threshold;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    private void attach(RefreshInternal old, RefreshInternal part, int gravity) {
        if (old != null) {
            removeView(old.getView());
        }
        View view = part.getView();
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        attach(this.header, header, Gravity.TOP);
        this.header = header;
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        attach(this.footer, footer, Gravity.BOTTOM);
        this.footer = footer;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        boolean top = newState == RefreshState.PullDownToRefresh || newState == RefreshState.ReleaseToRefresh
                || newState == RefreshState.Refreshing || newState == RefreshState.RefreshFinish;
        boolean bottom = newState == RefreshState.PullUpToLoad || newState == RefreshState.ReleaseToLoad
                || newState == RefreshState.Loading || newState == RefreshState.LoadFinish;
        if (header != null) {
            header.getView().setVisibility(top ? VISIBLE : GONE);
            // Header and footer only ever get onStateChanged, whereas the library also drives them
            // through onMoving, onStartAnimator and onFinish.
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.getView().setVisibility(bottom ? VISIBLE : GONE);
            footer.onStateChanged(this, old, newState);
        }
    }

    private boolean busy() {
        return state == RefreshState.Refreshing || state == RefreshState.Loading;
    }

    private void offset(float y) {
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
    }

    private boolean canRefresh() {
        View content = content();
        return refreshListener != null && !busy() && (content == null || !content.canScrollVertically(-1));
    }

    private boolean canLoadMore() {
        View content = content();
        return loadMoreListener != null && enableLoadMore && !busy() && (content == null || !content.canScrollVertically(1));
    }

    /**
     * Goes straight to Refreshing and calls the listener at once, whereas the library first
     * animates the header down.
     */
    @Override
    public boolean autoRefresh() {
        if (busy()) {
            return false;
        }
        setState(RefreshState.Refreshing);
        offset(threshold);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        offset(-threshold);
        loadMoreListener.onLoadMore(this);
    }

    private void reset() {
        offset(0);
        setState(RefreshState.None);
    }

    private void finish(RefreshState running, RefreshState finished) {
        if (state != running) {
            return;
        }
        offset(0);
        setState(finished);
        postDelayed(() -> {
            if (state == finished) {
                setState(RefreshState.None);
            }
        }, 300);
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // The success flag is ignored, so a failed refresh looks the same as a good one; the
        // library passes the flag to the header's onFinish.
        finish(RefreshState.Refreshing, RefreshState.RefreshFinish);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        // The success flag is ignored here too, so the footer cannot show a failed load.
        finish(RefreshState.Loading, RefreshState.LoadFinish);
        return this;
    }

    // ---------------------------------------------------------------- dragging

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                dragging = dy > touchSlop && canRefresh() || dy < -touchSlop && canLoadMore();
                if (dragging) {
                    drag(dy);
                }
                break;
        }
        return dragging;
    }

    private void drag(float dy) {
        float distance = dy / 2;
        offset(distance);
        if (distance > 0) {
            setState(distance >= threshold ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            setState(-distance >= threshold ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging) {
                    dragging = dy > touchSlop && canRefresh() || dy < -touchSlop && canLoadMore();
                }
                if (dragging) {
                    drag(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        autoRefresh();
                    } else if (state == RefreshState.ReleaseToLoad && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startLoadMore();
                    } else {
                        reset();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    // ---------------------------------------------------------------- a scroll running past the end

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * Only a scroll running past the end is handled here. An overscroll at the top does not pull
     * the header as it does in the library, so refreshing needs a drag that this layout
     * intercepts.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyUnconsumed > 0 && canLoadMore()) {
            startLoadMore();
        }
    }
}
