package com.elnoria.highperformancefriendscircle.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Screen measures for the moments screens and the screens that draw under the status bar.
 */
public class Utils {

    /** Moment texts longer than this many lines are shown folded with a "full text" toggle. */
    private static final int MAX_FOLDED_LINES = 6;

    public static int dp2px(float dp) {
        // Uses the system's display metrics, not any metrics the app's resources override.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The status bar height of the system, 0 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The status bar height, or 24dp when the system names none. */
    public static int calcStatusBarHeight(Context context) {
        int height = getStatusBarHeight(context);
        return height > 0 ? height : dp2px(24);
    }

    /** Whether a moment's text takes more lines than a folded moment shows. */
    public static boolean calculateShowCheckAllText(String content) {
        TextPaint paint = new TextPaint();
        // The measure assumes 15sp text.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, Resources.getSystem().getDisplayMetrics()));
        // The text width is the screen less 74dp, e.g. 1080 px at density 3 gives 1080 - 222 = 858
        // px. Math.max keeps it at least 1 for StaticLayout.
        int width = Math.max(1, getScreenWidth() - dp2px(74));
        StaticLayout layout = new StaticLayout(content, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // Exactly 6 lines still shows unfolded.
        return layout.getLineCount() > MAX_FOLDED_LINES;
    }
}
