/*
 * A yes/no dialog whose layout is inflated on the first show and reused. Text set with setContent
 * is applied on every show. Either button dismisses the dialog, and only yes notifies the
 * OnYesListener.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.legocity.longchat.R;

public class LogReportDialog extends Dialog implements View.OnClickListener {

    private OnYesListener onYesListener;
    private String content;

    private View root;
    private TextView yes, no;
    private TextView txt_content;

    public LogReportDialog(@NonNull Context context) {
        super(context);
    }

    public LogReportDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOnYesListener(OnYesListener onYesListener) {
        this.onYesListener = onYesListener;
    }

    public interface OnYesListener {
        void onYes();
    }

    @Override
    public void show() {
        // Inflates only once, so repeated shows reuse the same views and click wiring.
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_send_log, null);
            yes = root.findViewById(R.id.yes);
            no = root.findViewById(R.id.no);
            txt_content = root.findViewById(R.id.content);
            yes.setOnClickListener(this);
            no.setOnClickListener(this);
        }
        // A null content keeps whatever text the view already has.
        if (content != null) {
            txt_content.setText(content);
        }
        setContentView(root);
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes: {
                onYesListener.onYes();
                break;
            }
        }
        // Every click reaches here, so both buttons close the dialog, and yes does so after the
        // listener returns.
        dismiss();
    }

}
