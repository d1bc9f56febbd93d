/*
 * Sets a wallet payment password by asking for it twice in a PasswordEditView and sending it once
 * both entries match. The step field drives a two-stage loop: the first entry is stored, and the
 * second is compared with it. A mismatch restarts at the first stage. A match sends the password
 * to the server. On success, a shared wallet state is updated, a popup shows for 1.5 seconds, and
 * then the screen closes.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.PasswordEditView;

public class SetPasswordActivity extends BaseFragment {

    private PasswordEditView editView;
    private TextView title, text_tip;
    /**
     * The first entry, held until the second entry is compared with it and then sent as is.
     */
    private String password;
    /**
     * 0 waits for the first entry and 1 waits for the confirmation; only the listener in initView
     * changes it.
     */
    private int step = 0;
    /**
     * Created once, and reused if initView runs again, because of the null check below.
     */
    private PopupWindow success;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_pay_yhk_close);
        actionBar.setAllowOverlayTitle(true);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_set_pay_password, null);
        ((FrameLayout) fragmentView).addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    void initView(View view) {
        title = view.findViewById(R.id.title);
        text_tip = view.findViewById(R.id.text_tip);
        editView = view.findViewById(R.id.pwd);

        if (success == null) {
            View view1 = LayoutInflater.from(getParentActivity()).inflate(R.layout.pop_set_password_success, null);
            success = new PopupWindow(view1, AndroidUtilities.dp(200), AndroidUtilities.dp(160));
        }

        // Example: entering 123456 stores it and moves step to 1; entering 123456 again sends it,
        // while entering 654321 shows a mismatch toast, clears the field and goes back to step 0.
        editView.setOnInputFinishListener(pwd -> {
            if (step == 1) {
                // The field stays disabled while the request is in flight; the reply handlers in
                // setPassword enable it again after a failure.
                editView.setEnabled(false);
                if (pwd.equals(password)) {
                    editView.clearFocus();
                    AndroidUtilities.hideKeyboard(editView);
                    setPassword();
                } else {
                    ToastUtil.show(LocaleController.getString("NotMatch", R.string.NotMatch));
                    editView.clear();
                    editView.setEnabled(true);
                    step = 0;
                    text_tip.setText(LocaleController.getString("SetPaymentPWdToVerif",R.string.SetPaymentPWdToVerif));
                }
            } else {
                text_tip.setText(LocaleController.getString("FillConfirm",R.string.FillConfirm));
                password = pwd;
                editView.clear();
                step++;
            }
        });
    }

    /**
     * The isShowing check stops a second call from showing the popup twice or scheduling a second
     * dismiss and finish.
     */
    private void showSuccess(String tip) {
        if (!success.isShowing()) {
            ((TextView) success.getContentView().findViewById(R.id.tip)).setText(tip);
            success.showAtLocation(getFragmentView(), Gravity.CENTER, 0, 0);
            // After 1500 ms, the popup is dismissed and the fragment finishes, in that order.
            AndroidUtilities.runOnUIThread(() -> {
                success.dismiss();
                finishFragment();
            }, 1500);
        }
    }

    private void setPassword() {
        TLRPC.WalletSetPayPasswordRequest request = new TLRPC.WalletSetPayPasswordRequest();
        request.password = password;
        // The result is handled on the UI thread; after a refusal or an error the field is
        // cleared and takes input again.
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
            if (error == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    // Only a TL_boolTrue reply counts as success; any other reply is treated as a
                    // refusal.
                    if (response instanceof TLRPC.TL_boolTrue) {
                        // The new state goes into the static ApplicationLoader.walletState before
                        // the popup shows.
                        ApplicationLoader.walletState=2;
                        showSuccess(LocaleController.getString("SetPasswordSuccess", R.string.SetPasswordSuccess));
                    } else {
                        ToastUtil.show(LocaleController.getString("SetPasswordFail", R.string.SetPasswordFail));
                        editView.requestFocus();
                        editView.clear();
                        editView.setEnabled(true);
                    }
                });
            } else {
                // A timeout gets its own message; every other error code shares a general one.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("SetPasswordTimeOut",R.string.SetPasswordTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("SetPasswordError",R.string.SetPasswordError));
                }
                AndroidUtilities.runOnUIThread(() -> {
                    editView.clear();
                    editView.setEnabled(true);
                });
            }
        });
    }
}
