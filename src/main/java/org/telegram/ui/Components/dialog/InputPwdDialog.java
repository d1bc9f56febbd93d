/*
 * Builds a rounded white pay-password dialog entirely in code. From top to bottom it shows a row
 * with a close cross and a title, a line saying what is paid, the amount prefixed with the yuan
 * sign, and a PasswordEditView. The edit view's own finish callback is forwarded to the listener
 * as inputFinish. A TextWatcher compares each new text length with the previous one and reports
 * deletions through delete. A listener can be set at any time after construction; until one is
 * set, both kinds of event are dropped.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.PasswordEditView;

/**
 * Asks for the pay password before money leaves the wallet: shows what is paid (setContent) and
 * the amount in yuan; the six typed digits go to the listener.
 */
public class InputPwdDialog extends Dialog {

    /**
     * Callbacks for the host. inputFinish receives the text that PasswordEditView hands over when
     * it finishes. delete fires once for each change that leaves the text shorter than before.
     */
    public interface OnPasswordInputFinish {
        void inputFinish(String password);

        /** A digit was deleted. */
        void delete();
    }

    private final TextView contentView;
    private final PasswordEditView passwordView;
    private OnPasswordInputFinish onFinishInput;
    /**
     * Length of the text after the previous change, so afterTextChanged can tell a shrink from a
     * growth. It starts at 0, matching the empty field.
     */
    private int lastLength;

    /** amount: the yuan text shown, e.g. "12.50". */
    public InputPwdDialog(Context context, String amount) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(12), AndroidUtilities.dp(20), AndroidUtilities.dp(24));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(AndroidUtilities.dp(8));
        root.setBackground(background);

        FrameLayout top = new FrameLayout(context);
        TextView close = new TextView(context);
        close.setText("✕");
        close.setTextSize(18);
        close.setTextColor(0xff999999);
        close.setPadding(0, AndroidUtilities.dp(4), AndroidUtilities.dp(12), AndroidUtilities.dp(4));
        // Closing only dismisses the dialog; the listener hears neither a finish nor a delete.
        close.setOnClickListener(v -> dismiss());
        top.addView(close, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0));
        TextView title = new TextView(context);
        title.setText(LocaleController.getString("InputPayPassword", R.string.InputPayPassword));
        title.setTextSize(17);
        title.setTextColor(0xff131313);
        top.addView(title, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));
        root.addView(top, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextSize(14);
        contentView.setTextColor(0xff666666);
        contentView.setGravity(Gravity.CENTER);
        root.addView(contentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 16, 0, 0));

        TextView amountView = new TextView(context);
        amountView.setText("¥" + amount);
        amountView.setTextSize(30);
        amountView.setTextColor(0xff131313);
        amountView.setGravity(Gravity.CENTER);
        root.addView(amountView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 4, 0, 20));

        passwordView = new PasswordEditView(context);
        // onFinishInput is read when the event happens, not at construction, so a listener set
        // later through setOnFinishInput still receives the password.
        passwordView.setOnInputFinishListener(text -> {
            if (onFinishInput != null) {
                onFinishInput.inputFinish(text);
            }
        });
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a shorter text counts: going from 4 digits to 3 calls delete, going from 3
                // to 4 does not. One edit that removes several digits at once still gives a single
                // call.
                if (s.length() < lastLength && onFinishInput != null) {
                    onFinishInput.delete();
                }
                // Updated on every change, even while no listener is set, so the comparison is
                // already correct once one is set.
                lastLength = s.length();
            }
        });
        root.addView(passwordView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 46));

        setContentView(root);
        // The transparent window background lets the rounded corners of root show. setLayout,
        // called after setContentView, fixes the width at 300dp and lets the height follow the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(AndroidUtilities.dp(300), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setOnFinishInput(OnPasswordInputFinish listener) {
        onFinishInput = listener;
    }

    /** What is paid, shown above the amount. */
    public void setContent(String content) {
        contentView.setText(content);
    }
}
