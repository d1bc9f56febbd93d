/*
 * Base for dialogs shown full width at the bottom of the screen. show() takes the content from the
 * subclass's initView(), sets MATCH_PARENT width, WRAP_CONTENT height, bottom gravity and the
 * background, then shows the dialog.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.legocity.longchat.R;

public abstract class BaseBottomDialog extends Dialog {

    public BaseBottomDialog(@NonNull Context context) {
        super(context);
    }

    public BaseBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    public void show() {
        // initView() runs on every show(), so a subclass that keeps its view can refresh its state
        // there, as BillTypeDialog does.
        setContentView(initView());
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(setBackgroundColor()));
        super.show();
    }

    protected abstract View initView();

    /**
     * Returns a color resource id, not a color value; show() loads it as a drawable.
     */
    protected int setBackgroundColor() {
        return R.color.white;
    }
}
