/*
 * Confirmation dialog with a text, a confirm button and a cancel button. show() inflates the
 * layout once, applies content if it was set, and shows the dialog at wrap-content size on a
 * transparent window. Either button closes it; confirm calls onSureListener first.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.legocity.longchat.R;

public class ChooseDialog extends Dialog implements View.OnClickListener {
    private View root;
    private TextView sure, cancel, txt_content;
    private OnSureListener onSureListener;
    /**
     * When null, the layout's own text stays; a value set after show() appears at the next show().
     */
    private String content;

    public ChooseDialog(@NonNull Context context) {
        super(context);
    }

    public ChooseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOnSureListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    public interface OnSureListener {
        void onSure();
    }

    @Override
    public void show() {
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_address, null);
            sure = root.findViewById(R.id.sure);
            cancel = root.findViewById(R.id.cancel);
            txt_content = root.findViewById(R.id.content);
            sure.setOnClickListener(this);
            cancel.setOnClickListener(this);
        }
        if (content != null) {
            txt_content.setText(content);
        }
        // The same root is set as the content on every show.
        setContentView(root);
        // A transparent window background lets the layout's own background set the dialog's look.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sure) {
            // onSureListener must be set before confirm is tapped, as it has no null check; any
            // other click only closes the dialog.
            this.onSureListener.onSure();
        }
        dismiss();
    }
}
