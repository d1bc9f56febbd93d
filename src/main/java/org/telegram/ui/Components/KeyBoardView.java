/*
 * Lays out a number pad as four rows of three keys from KEYS, plus a full-width enter row. Every
 * key click goes through press, which edits the shared amount buffer and then reports the new text
 * to the listener. Enter reports amount unchanged. press is public, so outside code can also drive
 * the same buffer.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;

/**
 * A number pad for amounts: digits, a decimal point, delete and enter. It keeps the amount text
 * itself (at most two decimals, no leading zeros, at most seven integer digits) and passes the
 * whole text with every key.
 */
public class KeyBoardView extends LinearLayout {

    public interface OnKeyClickListener {
        /** A digit was pressed; position is the digit, key the whole amount text. */
        void onNumber(int position, String key);

        void onDian(String key);

        void onEnter(String key);

        void onDelete(String key);
    }

    /**
     * Key i goes into row i / 3, so "." and "⌫" sit on either side of "0" in the last row.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "⌫"};
    /**
     * This is checked against the whole text only while it has no point, so it caps the integer
     * digits.
     */
    private static final int MAX_INTEGER_DIGITS = 7;

    private OnKeyClickListener onKeyClickListener;
    /**
     * Only press changes this buffer; the class has no call that empties it at once.
     */
    private final StringBuilder amount = new StringBuilder();

    public KeyBoardView(Context context) {
        this(context, null);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffd2d5db);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                // The 1 dp top margin lets the keyboard background show as a line above each row.
                addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 52, 0, 1, 0, 0));
            }
            String key = KEYS[i];
            TextView button = makeKey(context, key);
            button.setOnClickListener(v -> press(key));
            // A width of 0 with weight 1 splits each row into three equal keys.
            row.addView(button, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f));
        }
        TextView enter = makeKey(context, LocaleController.getString("KeyBoardEnter", R.string.KeyBoardEnter));
        enter.setBackgroundColor(0xff4285f6);
        enter.setTextColor(Color.WHITE);
        // Enter leaves amount as it is, which may be empty.
        enter.setOnClickListener(v -> {
            if (onKeyClickListener != null) {
                onKeyClickListener.onEnter(amount.toString());
            }
        });
        addView(enter, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 52, 0, 1, 0, 0));
    }

    private static TextView makeKey(Context context, String text) {
        TextView key = new TextView(context);
        key.setText(text);
        key.setTextSize(22);
        key.setGravity(Gravity.CENTER);
        key.setTextColor(0xff131313);
        key.setBackgroundColor(Color.WHITE);
        return key;
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        onKeyClickListener = listener;
    }

    /** Presses a key: "0".."9", "." or "⌫". */
    public void press(String key) {
        // The point's position is found before any edit, and every branch below relies on it.
        int dot = amount.indexOf(".");
        if (key.equals("⌫")) {
            // Deleting from empty text still notifies the listener, with empty text.
            if (amount.length() > 0) {
                amount.deleteCharAt(amount.length() - 1);
            }
            if (onKeyClickListener != null) {
                onKeyClickListener.onDelete(amount.toString());
            }
        } else if (key.equals(".")) {
            // A second point is ignored but onDian still fires with the old text. On empty input
            // the result is "0.".
            if (dot < 0) {
                if (amount.length() == 0) {
                    amount.append('0');
                }
                amount.append('.');
            }
            if (onKeyClickListener != null) {
                onKeyClickListener.onDian(amount.toString());
            }
        } else {
            if (dot >= 0) {
                // This counts the decimals after the point. For "12.5", 4 - 2 - 1 = 1 < 2, so a
                // digit is appended; a third decimal is dropped.
                if (amount.length() - dot - 1 < 2) {
                    amount.append(key);
                }
            } else if (amount.toString().equals("0")) {
                amount.setLength(0);
                amount.append(key);
            } else if (amount.length() < MAX_INTEGER_DIGITS) {
                amount.append(key);
            }
            if (onKeyClickListener != null) {
                // The listener is told even when the digit was dropped, and then gets the
                // unchanged text.
                onKeyClickListener.onNumber(Integer.parseInt(key), amount.toString());
            }
        }
    }
}
