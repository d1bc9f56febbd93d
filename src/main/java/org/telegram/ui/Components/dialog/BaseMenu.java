/*
 * Popup menu whose layout comes from the subclass's getContentResId(). The constructor inflates
 * the layout, measures it with no size limits and uses that size for the popup. It also installs a
 * dismiss handler that restores the host activity window's alpha and then forwards to
 * dismissListener.
 */
package org.telegram.ui.Components.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.legocity.longchat.R;

public abstract class BaseMenu extends PopupWindow implements View.OnClickListener {

    protected PopupWindow.OnDismissListener dismissListener;

    /**
     * These are static, so they are shared by every menu, and each construction overwrites them
     * with the size of the menu measured last.
     */
    public static int popupWidth;
    public static int popupHeight;

    public BaseMenu(Context context) {
        super(context);
        // Called from the base constructor before subclass fields are initialised, so it should
        // return a constant.
        final View view = LayoutInflater.from(context).inflate(getContentResId(), null);
        setContentView(view);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setFocusable(true);
        popupHeight = view.getMeasuredHeight();
        popupWidth = view.getMeasuredWidth();
        setWidth(popupWidth);
        setHeight(popupHeight);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.PopupAnimation);
        // Also runs inside the base constructor, after size and style are set.
        onInitView(view);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Requires the constructor's context to be an Activity, because it is cast here.
                setWindowAlpha((Activity) context, 1f);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }


    protected abstract int getContentResId();

    protected void onInitView(View view) {

    }

    /**
     * Sets the whole window's alpha; exactly 1f also clears FLAG_DIM_BEHIND, and any other value
     * sets it.
     */
    protected static void setWindowAlpha(Activity activity, float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        if (alpha == 1f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
    }
}
