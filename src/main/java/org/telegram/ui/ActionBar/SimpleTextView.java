package org.telegram.ui.ActionBar;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * A one-line text view that ends with an ellipsis when the text does not fit.
 */
public class SimpleTextView extends TextView {

    public SimpleTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Sets the text unless it equals the current one and force is false; returns whether the text
     * was set.
     */
    public boolean setText(CharSequence value, boolean force) {
        // TextUtils.equals compares content and treats two nulls as equal, so an unchanged text
        // skips setText and its layout pass.
        if (!force && TextUtils.equals(value, getText())) {
            return false;
        }
        setText(value);
        return true;
    }
}
