package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.ui.Components.LayoutHelper;

/**
 * One item of an {@link ActionBarMenu}: an icon or a text.
 */
public class ActionBarMenuItem extends FrameLayout {

    private final View contentView;

    /**
     * The content is centred in the item and kept, so getTextView can tell text items from icon
     * items.
     */
    ActionBarMenuItem(Context context, View content) {
        super(context);
        contentView = content;
        addView(content, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));
    }

    /** The text of a text item; null for an icon item. */
    public TextView getTextView() {
        // Callers must check for null, since icon items have no text.
        return contentView instanceof TextView ? (TextView) contentView : null;
    }
}
