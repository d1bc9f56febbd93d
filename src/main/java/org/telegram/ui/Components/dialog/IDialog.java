/*
 * Base dialog that inflates the given layout into mRootView in its constructor, using a frameless
 * style by default, and hides the soft keyboard whenever it is dismissed.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;

public abstract class IDialog extends Dialog {

    public Context mContext;
    public View mRootView;

    protected IDialog(@NonNull Context context, int contentId) {
        this(context, contentId, R.style.common_dialog_no_frame);
    }

    protected IDialog(@NonNull Context context, int contentId, int style) {
        super(context, style);
        mContext = context;
        // This hook runs from the constructor, before inflation and before any subclass field
        // initializers, so an override in this package must not rely on subclass fields.
        setContentViewBefore();
        mRootView = View.inflate(context, contentId, null);
        setContentView(mRootView);
    }

    void setContentViewBefore() {
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AndroidUtilities.hideIME(mContext);
    }
}
