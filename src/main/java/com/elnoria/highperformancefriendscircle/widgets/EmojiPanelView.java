/*
 * The comment bar of moments, built in code: a text field, an emoji button and a send button, with
 * a hidden 200dp scrolling grid of emoji below. Tapping an emoji inserts it at the cursor. The
 * emoji button swaps between the grid and the keyboard. send trims the text, clears the field,
 * hides the grid and keyboard, hides the bar unless isAlwaysShow is set, and then hands the text
 * to the listener. Callers set the listener and hint before each comment or reply.
 */
package com.elnoria.highperformancefriendscircle.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoria.highperformancefriendscircle.Constants;
import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;

/**
 * The comment bar of moments: a text field, a button that opens a grid of emoji to insert, and a
 * send button that hands the text to the {@link OnSendTextListener}. Unless {@link #isAlwaysShow},
 * the bar hides again after sending.
 */
public class EmojiPanelView extends LinearLayout {

    public interface OnSendTextListener {
        void onSend(String content);
    }

    /** Whether the bar stays on screen after a text was sent. */
    public boolean isAlwaysShow;

    /**
     * The emoji grid's scroll container; GONE whenever the keyboard is meant to be up.
     */
    private final EditText editText;
    private final View emojiPanel;
    private OnSendTextListener listener;

    public EmojiPanelView(Context context) {
        this(context, null);
    }

    public EmojiPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF7F7F7);
        int pad = AndroidUtilities.dp(8);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setId(R.id.et_comment);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setMaxLines(4);
        editText.setBackgroundColor(Color.WHITE);
        editText.setPadding(pad, pad, pad, pad);
        editText.setHint(LocaleController.getString("MomentComment", R.string.MomentComment));
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        TextView emojiButton = new TextView(context);
        emojiButton.setId(R.id.iv_emoji);
        // The button face is one entry of the same code table the grid uses.
        emojiButton.setText(emoji(Constants.TYPE_EMOJI_CODE[19]));
        emojiButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        emojiButton.setPadding(pad, 0, pad, 0);
        bar.addView(emojiButton);

        TextView send = new TextView(context);
        send.setId(R.id.tv_send);
        send.setText(LocaleController.getString("SendMessage", R.string.SendMessage));
        send.setTextColor(Color.WHITE);
        send.setBackgroundResource(R.drawable.shape_blue_radius4);
        send.setPadding(pad * 2, pad, pad * 2, pad);
        bar.addView(send);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(8);
        // One cell per code, eight to a row.
        for (String code : Constants.TYPE_EMOJI_CODE) {
            TextView cell = new TextView(context);
            cell.setText(emoji(code));
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(pad, pad, pad, pad);
            // getSelectionStart is -1 when the field has no cursor; max(0, …) then inserts at the
            // start.
            cell.setOnClickListener(v -> editText.getText().insert(Math.max(0, editText.getSelectionStart()), ((TextView) v).getText()));
            grid.addView(cell);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(grid);
        emojiPanel = scroll;
        emojiPanel.setVisibility(GONE);
        addView(emojiPanel, new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(200)));

        emojiButton.setOnClickListener(v -> {
            // Opening the grid hides the keyboard, and closing it brings the keyboard back.
            boolean open = emojiPanel.getVisibility() != VISIBLE;
            emojiPanel.setVisibility(open ? VISIBLE : GONE);
            if (open) {
                AndroidUtilities.hideKeyboard(editText);
            } else {
                AndroidUtilities.showKeyboard(editText);
            }
        });
        send.setOnClickListener(v -> send());
    }

    /**
     * Each code is a hexadecimal code point, e.g. "41" gives "A"; code points above 0xFFFF become
     * two chars.
     */
    private static String emoji(String hex) {
        return new String(Character.toChars(Integer.parseInt(hex, 16)));
    }

    /** Who gets the next sent text. */
    public void setOnSendTextListener(OnSendTextListener listener) {
        this.listener = listener;
    }

    /** The text the empty field shows, e.g. whom the comment replies to; null for the default. */
    public void setHint(CharSequence hint) {
        // Null restores the default comment hint.
        editText.setHint(hint != null ? hint : LocaleController.getString("MomentComment", R.string.MomentComment));
    }

    /** Shows the bar with the keyboard on its text field. */
    public void showEmojiPanel() {
        setVisibility(VISIBLE);
        // The grid is closed so it does not sit under the keyboard.
        emojiPanel.setVisibility(GONE);
        editText.requestFocus();
        AndroidUtilities.showKeyboard(editText);
    }

    private void send() {
        String content = editText.getText().toString().trim();
        // Blank text, or no listener, does nothing and leaves the text in the field.
        if (TextUtils.isEmpty(content) || listener == null) {
            return;
        }
        // onSend may set a new listener (a sent reply resets the bar to plain comments); the old
        // one still gets this text, and the new one gets the next.
        OnSendTextListener current = listener;
        editText.setText("");
        emojiPanel.setVisibility(GONE);
        AndroidUtilities.hideKeyboard(editText);
        if (!isAlwaysShow) {
            setVisibility(GONE);
        }
        // Called last, after the field is cleared and the bar is settled, so the listener sees the
        // bar ready for the next text.
        current.onSend(content);
    }
}
