/*
 * Shows a two-button confirmation in which sure runs the OnSureListener and both buttons close the
 * dialog. The layout is inflated on the first show and reused; the window width wraps the content.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.legocity.longchat.R;

public class WalletAuthDialog extends Dialog implements View.OnClickListener {
    private View root;
    private OnSureListener onSureListener;

    public WalletAuthDialog(@NonNull Context context) {
        super(context);
    }

    public void setOnSureListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    @Override
    public void show() {
        if (null == root) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.wallet_auth_dialog, null);
            root.findViewById(R.id.cancel).setOnClickListener(this);
            root.findViewById(R.id.sure).setOnClickListener(this);
        }

        setContentView(root);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Only the width is changed here; the height keeps the window's existing value.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        super.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sure) {
            // onSureListener must be set before sure is tapped. The listener runs before dismiss.
            onSureListener.onSure();
        }
        dismiss();
    }

    public interface OnSureListener {
        void onSure();
    }

}
