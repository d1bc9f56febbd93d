package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The bar at the top of a screen: a back button on the left, the title, and a menu of items on
 * the right. Clicks reach the {@link ActionBarMenuOnItemClick}; the back button has id -1.
 */
public class ActionBar extends FrameLayout {

    /** Receives clicks on the back button (id -1) and on the menu items (their ids). */
    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private ImageView backButtonImageView;
    private TextView titleTextView;
    private ActionBarMenu menu;
    private ActionBarMenuOnItemClick actionBarMenuOnItemClick;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setTextColor(0xff222222);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setGravity(Gravity.CENTER);
        // The 56dp insets on both sides keep the centred title clear of the 48dp back button.
        // Because they are equal, the title stays centred on the bar.
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 56, 0, 56, 0));
    }

    /** The height of the bar in pixels. */
    public static int getCurrentActionBarHeight() {
        // The 48dp is converted to pixels for the screen's density. BaseFragment gives the bar
        // exactly this height.
        return AndroidUtilities.dp(48);
    }

    /** Shows the back button with this image; it is hidden until an image is set. */
    public void setBackButtonImage(int resource) {
        getBackButton().setImageResource(resource);
        backButtonImageView.setVisibility(VISIBLE);
    }

    public ImageView getBackButton() {
        // Made on first use. It is added after the title, so it draws above the title, as later
        // children of a FrameLayout do.
        if (backButtonImageView == null) {
            backButtonImageView = new ImageView(getContext());
            backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
            // Stays GONE until setBackButtonImage, so a screen that never sets an image shows no
            // back button.
            backButtonImageView.setVisibility(GONE);
            // -1 is the back button's id, so menu item ids should not use it.
            backButtonImageView.setOnClickListener(v -> onItemClick(-1));
            addView(backButtonImageView, LayoutHelper.createFrame(48, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0));
        }
        return backButtonImageView;
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Lets the title stay visible over other content of the bar. This bar has no mode that
     * covers the title, so the title always shows.
     */
    public void setAllowOverlayTitle(boolean value) {
    }

    /** The menu on the right side of the bar, made on the first call. */
    public ActionBarMenu createMenu() {
        // Later calls return the same menu instead of adding a second one.
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            addView(menu, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP, 0, 0, 8, 0));
        }
        return menu;
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    void onItemClick(int id) {
        // With no listener set, clicks are dropped.
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }
}
