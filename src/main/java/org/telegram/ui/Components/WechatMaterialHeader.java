/*
 * A pull-to-refresh header for the SmartRefresh library: an indeterminate spinner centred on a
 * white disc. getView gives the library this layout to place, and onStateChanged shows the spinner
 * except when the refresh is finished or idle.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.telegram.messenger.AndroidUtilities;

/**
 * The pull-down header of the moments timeline: a spinning circle on a small white disc, shown
 * while the list is pulled and while it refreshes.
 */
public class WechatMaterialHeader extends FrameLayout implements RefreshHeader {

    private final ProgressBar progress;

    public WechatMaterialHeader(Context context) {
        super(context);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        // The white oval behind the spinner forms the disc, and the 6 dp padding keeps the spinner
        // inside it.
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(0xFFFFFFFF);
        progress.setBackground(disc);
        int padding = AndroidUtilities.dp(6);
        progress.setPadding(padding, padding, padding, padding);
        addView(progress, new LayoutParams(AndroidUtilities.dp(40), AndroidUtilities.dp(40), Gravity.CENTER));
        // This adds 10 dp above and below the 40 dp disc.
        setPadding(0, AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // INVISIBLE keeps the spinner's space, unlike GONE, so the header does not change size
        // between states.
        progress.setVisibility(newState == RefreshState.RefreshFinish || newState == RefreshState.None ? INVISIBLE : VISIBLE);
    }
}
