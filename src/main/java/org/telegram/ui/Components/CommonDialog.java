/*
 * A frameless dialog with title, content, cancel and delete text views, given localized default
 * texts for the title and buttons. The views are looked up only in onCreate, which runs once the
 * dialog is created or first shown. setTitle, setContent, setDelListener and the getters therefore
 * need that to have happened first, since until then the fields are null.
 */
package org.telegram.ui.Components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;

public class CommonDialog extends Dialog {

    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvCancel;
    private TextView mTvDelete;

    public CommonDialog(Context context) {
        super(context, R.style.common_dialog_no_frame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_bottom);
        // Tapping outside dismisses the dialog, and so does the cancel button. Delete has no
        // default action; its listener comes from setDelListener.
        setCanceledOnTouchOutside(true);

        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(LocaleController.getString("Alert", R.string.Alert));

        mTvContent = findViewById(R.id.tv_content);

        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setText(LocaleController.getString("Cancel", R.string.Cancel));

        mTvDelete = findViewById(R.id.tv_delete);
        mTvDelete.setText(LocaleController.getString("Delete", R.string.Delete));

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Overrides Dialog.setTitle so the text goes into the custom title view rather than a window
     * title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public void setContent(CharSequence content) {
        mTvContent.setText(content);
    }

    public void setDelListener(View.OnClickListener onClickListener) {
        mTvDelete.setOnClickListener(onClickListener);
    }

    /**
     * The getters expose the views so callers can restyle them or replace their listeners.
     */
    public TextView getTvCancel() {
        return mTvCancel;
    }

    public TextView getTvDelete() {
        return mTvDelete;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public TextView getTvContent() {
        return mTvContent;
    }
}
