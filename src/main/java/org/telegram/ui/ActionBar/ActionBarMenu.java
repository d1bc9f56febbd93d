/*
 * Lays out menu items in a horizontal row, centred vertically, and sends each item's click to the
 * owning bar's onItemClick with the id the item was added with. The bar then passes that id on to
 * its listener. Icon items get a fixed 48 by 48 dp box; text items wrap their text and get 8 dp of
 * padding on each side.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The row of items on the right side of an {@link ActionBar}.
 */
public class ActionBarMenu extends LinearLayout {

    /**
     * Needed to forward clicks, since onItemClick on the bar is package-private and is the only
     * path to its listener.
     */
    private final ActionBar parentActionBar;

    ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        parentActionBar = actionBar;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** An item showing an icon. */
    public ActionBarMenuItem addItem(int id, int drawable) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(drawable);
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), imageView);
        addView(item, LayoutHelper.createLinear(48, 48));
        // The lambda captures this call's id, so each item reports its own id; ids are not
        // checked, so two items added with one id look the same to the listener.
        item.setOnClickListener(v -> parentActionBar.onItemClick(id));
        return item;
    }

    /** An item showing text in the colour of the resource colorRes. */
    public ActionBarMenuItem addItem(int id, String text, int colorRes) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // colorRes must be a colour resource id; any other value makes getColor throw
        // Resources.NotFoundException.
        textView.setTextColor(getResources().getColor(colorRes));
        textView.setGravity(Gravity.CENTER);
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), textView);
        // The padding goes on the wrapping item, not on the text view.
        item.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        addView(item, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        item.setOnClickListener(v -> parentActionBar.onItemClick(id));
        return item;
    }
}
