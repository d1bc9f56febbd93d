/*
 * Shows a simple tip with a message and one button that dismisses it; taps outside do not cancel
 * it. The layout is inflated and its views found in the constructor, so setContent and setBtn may
 * be called before show, which attaches the view and sizes the window.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;

public class TipDialog extends Dialog {

    private View root;
    private TextView content;
    private TextView btn;

    public TipDialog(@NonNull Context context) {
        // Theme 0 is the default theme, as Dialog(context) gives; both constructors inflate the
        // layout and find the content and btn views.
        this(context, 0);
    }

    public TipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        if (root==null){
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip,null);
        }
        content = root.findViewById(R.id.content);
        setCanceledOnTouchOutside(false);
        btn = root.findViewById(R.id.btn);
        btn.setOnClickListener(view -> dismiss());
    }

    @Override
    public void show() {
        setContentView(root);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is the display width from AndroidUtilities.getDisplayWidth for the current
        // configuration, less AndroidUtilities.dp(72), and the height follows the content; these
        // are applied again before super.show on every call.
        params.width = AndroidUtilities.getDisplayWidth(getContext(),getContext().getResources().getConfiguration()) - AndroidUtilities.dp(72);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        super.show();
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setBtn(String text) {
        btn.setText(text);
    }
}
