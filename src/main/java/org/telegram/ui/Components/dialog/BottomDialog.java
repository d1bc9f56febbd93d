/*
 * Bottom action sheet with Cancel, Delete and Edit, built entirely in the constructor from the
 * dialog_bottom layout. Edit reports 0 and Delete reports 1 to the listener, then the sheet
 * closes. Cancel only closes it.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;

public class BottomDialog extends IDialog implements View.OnClickListener {

    private TextView mTvCancel, mTvDelete, mTvEdit;
    private OnClickListener onClickListener;

    public BottomDialog(Context context) {
        super(context, R.layout.dialog_bottom);
        // Touches outside the sheet do not close it; the buttons are the intended way out.
        setCanceledOnTouchOutside(false);

        if (getWindow() != null) {
            // Applies the slide animation style and places the sheet at the bottom, full width.
            getWindow().setWindowAnimations(R.style.dialogWindowAnim);
            getWindow().getAttributes().gravity = Gravity.BOTTOM;
            getWindow().getAttributes().width = LinearLayout.LayoutParams.FILL_PARENT;
        }

        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
        mTvDelete = findViewById(R.id.tv_delete);
        mTvDelete.setText(LocaleController.getString("Delete", R.string.Delete));
        mTvEdit = findViewById(R.id.tv_edit);
        mTvEdit.setText(LocaleController.getString("Edit", R.string.Edit));

        mTvCancel.setOnClickListener(this);
        mTvEdit.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            // Without a listener, Delete and Edit do nothing and the sheet stays open.
            case R.id.tv_delete:
                if (onClickListener != null) {
                    onClickListener.onClick(1);
                    dismiss();
                }
                break;
            case R.id.tv_edit:
                if (onClickListener != null) {
                    onClickListener.onClick(0);
                    dismiss();
                }
                break;
        }
    }


    /**
     * Returns this so it can be chained, e.g. new
     * BottomDialog(ctx).setButtonClickListener(l).show().
     */
    public BottomDialog setButtonClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    /**
     * id is 0 for Edit and 1 for Delete.
     */
    public interface OnClickListener {
        void onClick(int id);
    }
}
