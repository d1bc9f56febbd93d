/*
 * Draws a header or footer as a single grey line of state text, where the library's classic view
 * also has arrow and progress images beside it.
 */
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Stand-in for SmartRefreshLayout 1.x: the classic header/footer, one line of text that names
 * the current state.
 */
public abstract class InternalClassics extends LinearLayout implements RefreshInternal {

    protected final TextView title;

    protected InternalClassics(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        title = new TextView(context);
        title.setTextSize(14);
        title.setTextColor(Color.GRAY);
        addView(title);
    }

    /** The text for the state, or null to keep the current one. */
    protected abstract String textFor(RefreshState state);

    public CharSequence getText() {
        return title.getText();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        String text = textFor(newState);
        if (text != null) {
            title.setText(text);
        }
    }
}
