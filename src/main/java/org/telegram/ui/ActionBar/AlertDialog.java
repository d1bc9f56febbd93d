/*
 * Builds the dialog's views once, in onCreate, from fields that the Builder fills beforehand.
 * Title, items and buttons therefore must be set before the dialog is first shown; only setMessage
 * can change what is shown later. From top to bottom the layout stacks a bold title, the message
 * (beside a progress wheel when progressStyle is 1), one 48 dp row per item, and a right-aligned
 * row of buttons. Each item or button click first calls its listener, if one is set, with this
 * dialog and an index or button constant, then dismisses the dialog.
 */
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A plain dialog with a title, a message or a list of items, and up to two buttons. Progress
 * style (1) shows a spinning wheel beside the message.
 */
public class AlertDialog extends Dialog {

    /**
     * Only the value 1 changes the layout; 0, which Builder(Context) passes, and any other value
     * give the plain style.
     */
    private final int progressStyle;
    private CharSequence title;
    private CharSequence message;
    private CharSequence[] items;
    private DialogInterface.OnClickListener onItemClickListener;
    private CharSequence positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonListener;
    private CharSequence negativeButtonText;
    private DialogInterface.OnClickListener negativeButtonListener;
    /**
     * Kept so that setMessage can update the text after onCreate; it stays null until then, and
     * also in plain style when message was null.
     */
    private TextView messageTextView;

    public AlertDialog(Context context, int progressStyle) {
        super(context);
        this.progressStyle = progressStyle;
        // requestWindowFeature must run before any content is set, so it is done here, ahead of
        // setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, AndroidUtilities.dp(20), 0, AndroidUtilities.dp(8));

        // Only null skips the title; an empty title still adds a view with its 12 dp bottom
        // margin.
        if (title != null) {
            TextView titleView = createText(context, title, 18, 0xff222222);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            layout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 12));
        }
        // In progress style the message view is made even when message is null, so a later
        // setMessage call, such as the one in BaseFragment.showLoadingDialog, has a view to
        // update.
        if (progressStyle == 1) {
            LinearLayout progressLayout = new LinearLayout(context);
            progressLayout.setGravity(Gravity.CENTER_VERTICAL);
            progressLayout.addView(new ProgressBar(context), LayoutHelper.createLinear(40, 40));
            messageTextView = createText(context, message, 16, 0xff444444);
            progressLayout.addView(messageTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 0, 0, 0));
            layout.addView(progressLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 12));
        } else if (message != null) {
            messageTextView = createText(context, message, 16, 0xff444444);
            layout.addView(messageTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 8));
        }
        if (items != null) {
            for (int a = 0; a < items.length; a++) {
                // A final copy of the index for the lambda: the third item, for example, reports
                // which = 2.
                final int which = a;
                TextView itemView = createText(context, items[a], 16, 0xff222222);
                itemView.setGravity(Gravity.CENTER_VERTICAL);
                itemView.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
                // The listener runs before dismiss, so it still sees the dialog showing.
                itemView.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(this, which);
                    }
                    dismiss();
                });
                layout.addView(itemView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            }
        }
        // The button row is added only if at least one button text is non-null.
        if (positiveButtonText != null || negativeButtonText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.RIGHT);
            // Negative is added first, so in the right-aligned row it sits to the left of
            // positive. The listener gets BUTTON_NEGATIVE (-2) or BUTTON_POSITIVE (-1).
            addButton(buttons, negativeButtonText, negativeButtonListener, BUTTON_NEGATIVE);
            addButton(buttons, positiveButtonText, positiveButtonListener, BUTTON_POSITIVE);
            layout.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 4, 8, 0));
        }
        setContentView(layout);

        Window window = getWindow();
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(AndroidUtilities.dp(8));
        // Replaces the window's default background with a white shape with 8 dp corners.
        window.setBackgroundDrawable(background);
        // Screen width minus 24 dp on each side, capped at 320 dp. At density 2, a 720 px screen
        // gives min(624, 640) = 624 px, while a 1600 px screen gives min(1504, 640) = 640 px.
        int width = context.getResources().getDisplayMetrics().widthPixels - AndroidUtilities.dp(48);
        window.setLayout(Math.min(width, AndroidUtilities.dp(320)), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sets only text, dp size and colour; callers add gravity, padding or typeface themselves.
     */
    private static TextView createText(Context context, CharSequence text, int size, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        textView.setTextColor(color);
        return textView;
    }

    /**
     * A null text means no button, so a dialog may show just one of the two.
     */
    private void addButton(LinearLayout buttons, CharSequence text, DialogInterface.OnClickListener listener, int which) {
        if (text == null) {
            return;
        }
        TextView button = createText(getContext(), text, 15, 0xff2e78f5);
        button.setGravity(Gravity.CENTER);
        button.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        // listener may be null; the dialog is dismissed either way.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            dismiss();
        });
        buttons.addView(button, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 40));
    }

    /**
     * Always stores the text, so a dialog not yet created shows it. If the view exists it is
     * updated; if no message view was built, the new text is only stored.
     */
    public void setMessage(CharSequence text) {
        message = text;
        if (messageTextView != null) {
            messageTextView.setText(text);
        }
    }

    /**
     * Builds an {@link AlertDialog}; a progress style of 1 makes a progress dialog.
     */
    public static class Builder {

        /**
         * One dialog per Builder: create and show return the same instance, and setters called
         * after creation still change its fields.
         */
        private final AlertDialog alertDialog;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int progressViewStyle) {
            alertDialog = new AlertDialog(context, progressViewStyle);
        }

        public Builder setTitle(CharSequence title) {
            alertDialog.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            alertDialog.message = message;
            return this;
        }

        /** A list of items; a click calls the listener with the item's index and closes. */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
            alertDialog.items = items;
            alertDialog.onItemClickListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            alertDialog.positiveButtonText = text;
            alertDialog.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            alertDialog.negativeButtonText = text;
            alertDialog.negativeButtonListener = listener;
            return this;
        }

        /**
         * Builds no views; onCreate builds them when the dialog is first shown.
         */
        public AlertDialog create() {
            return alertDialog;
        }

        public AlertDialog show() {
            alertDialog.show();
            return alertDialog;
        }
    }
}
