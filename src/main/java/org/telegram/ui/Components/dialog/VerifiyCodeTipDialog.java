/*
 * Shows a verification-code tip whose single button dismisses it. The layout is inflated on the
 * first show and reused afterwards. Each show sets the window width to the default display width
 * less AndroidUtilities.dp(90), and the height follows the content.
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

public class VerifiyCodeTipDialog extends Dialog {

    private View root;
    private TextView gotIt;

    public VerifiyCodeTipDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void show() {
        // Inflating only once keeps the same view and click listener across repeated shows.
        if (null == root) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_verif_phone_tip, null);
            gotIt = root.findViewById(R.id.got_it);

            gotIt.setOnClickListener(view -> {
                dismiss();
            });
        }

        setContentView(root);
        WindowManager.LayoutParams params = getWindow().getAttributes();//获取对话框当前的参数值
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        params.width = windowManager.getDefaultDisplay().getWidth()-AndroidUtilities.dp(90);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        super.show();
    }
}
