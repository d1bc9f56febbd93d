/*
 * A dialog for entering a numeric lock code. onCreate inflates the layout, sets localized texts
 * and wires the cancel and confirm buttons to an InputViewListener. A title set before creation is
 * kept in mTitle and applied in onCreate. show makes the dialog non-cancellable and forces the
 * keyboard up. Confirm leaves the dialog open, so the caller decides whether to dismiss it or call
 * clear for another try.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.Components.CustomPasswordInputView;

public class InputViewDialog extends Dialog {

    public InputViewListener mConfirmListener;
    private CustomPasswordInputView mInputView;
    private TextView mTvTitle;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    /**
     * Null means the localized default lock-code title is shown.
     */
    private String mTitle;

    public InputViewDialog(@NonNull Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_pwd_input);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(mTitle != null ? mTitle : LocaleController.getString("SetLockCode", R.string.SetLockCode));
        mInputView = findViewById(R.id.custom_pwd);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
        mTvConfirm = findViewById(R.id.tv_confirm);
        mTvConfirm.setText(LocaleController.getString("OK", R.string.OK));
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already dismissed when onCancelClick runs, which also hides
                // nothing else; the listener only gets the notification.
                dismiss();
                if (mConfirmListener != null) {
                    mConfirmListener.onCancelClick();
                }
            }
        });
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the code must have at least 4 digits
                if (mInputView.getText().length() < 4) {
                    return;
                }
                // Confirm does not dismiss; after a wrong code the listener can call clear and
                // keep the dialog open.
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirmClick(mInputView.getText().toString());
                }
            }
        });

    }

    /**
     * Before onCreate the title view does not exist yet, so the title is kept and applied when the
     * dialog is created.
     */
    public void setTitle(String str) {
        mTitle = str;
        if (mTvTitle != null) {
            mTvTitle.setText(str);
        }
    }

    public void setConfirmListener(InputViewListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    @Override
    public void show() {
        super.show();
        // With both set, neither the back key nor an outside tap closes the dialog, so only the
        // cancel button or code calling dismiss does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Keeps the keyboard open so the code can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public interface InputViewListener {
        void onConfirmClick(String password);

        void onCancelClick();
    }

    public CustomPasswordInputView getInputView() {
        return mInputView;
    }

    /**
     * The input view exists only after onCreate, which runs on the first show, so an earlier call
     * does nothing.
     */
    public void clear() {
        if (mInputView != null) {
            mInputView.clear();
        }
    }

}
