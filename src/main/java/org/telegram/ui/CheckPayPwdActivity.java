/*
 * Collects a payment password, asks the server to check it, and sends the user on according to the
 * reply. When the input field reports that it is finished, the field is locked, wiped and the
 * keyboard hidden, and then checkPassword shows a loading dialog and sends a wallet check request.
 * The reply is handled on the UI thread. There it closes the dialog and unlocks the field, then
 * either opens ChangePhoneFinalActivity, opens an error dialog through showErrorDialog, or shows a
 * toast for a transport error. initView has to run before any check, because it creates
 * loadingDialog.
 */
package org.telegram.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.PasswordEditView;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;

public class CheckPayPwdActivity extends BaseFragment {

    private PasswordEditView editView;
    private LoadingDialog loadingDialog;
    private int state;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_pay_yhk_close);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        // The layout is inflated without a parent, so the layout params on its XML root are not
        // applied; the MATCH_PARENT frame params below size it instead.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_check_pay_pwd, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        editView = view.findViewById(R.id.pwd);
        // The entered text is cleared from the field before the request is built, but the lambda
        // already holds it as content. The field stays disabled until the reply callback enables
        // it again.
        editView.setOnInputFinishListener(content -> {
            editView.setEnabled(false);
            editView.clearFocus();
            editView.clear();
            AndroidUtilities.hideKeyboard(editView);
            checkPassword(content);
        });
        // The dialog can be cancelled with back. That only hides it: the request keeps running and
        // its reply is still handled.
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        loadingDialog.setCancelable(true);
    }

    private void checkPassword(String content) {
        loadingDialog.show();
        TLRPC.WalletCheckPayPasswordRequest request = new TLRPC.WalletCheckPayPasswordRequest();
        request.password = content;
        // The network callback can arrive off the main thread, so every dialog and view change is
        // posted to the UI thread.
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            editView.setEnabled(true);
            // Only error_code 0, -1 and -2 are handled; any other code just closes the loading
            // dialog. The input takes digits again for the next try.
            if (error == null){
                // The cast requires the server to answer this request with a WalletCommonResponse.
                TLRPC.WalletCommonResponse rsp = (TLRPC.WalletCommonResponse)response;
                int errorCode = rsp.error_code;
                if (errorCode == 0){
                    // An error code of 0 counts as a correct password and moves on to the phone
                    // change screen.
                    presentFragment(new ChangePhoneFinalActivity(),true);
                }else if (errorCode == -1){
                    showErrorDialog(1);
                }else if (errorCode == -2){
                    showErrorDialog(2);
                }
            }else {
                // A timeout gets its own toast, and every other error gets a generic one. Both
                // cases are logged with the code and the text.
                if (error.code==ConnectionsManager.ERROR_TIMEOUT){
                    ToastUtil.show(LocaleController.getString("CheckPasswordTimeOut", R.string.CheckPasswordTimeOut));
                }else {
                    ToastUtil.show(LocaleController.getString("CheckPasswordError", R.string.CheckPasswordError));
                }
                Log.e("Error","ErrorCode:" + error.code + " ErrorMsg:" + error.text);
            }
        }));
    }

    /**
     * Builds the dialog for a wrong password. State 1 is a plain mistake: cancel is labelled
     * forget password and confirm is labelled retry. State 2 is too many attempts: only confirm is
     * shown, and it leads to recovery. With any other value no text is set, and the button only
     * dismisses.
     */
    private void showErrorDialog(int state){
        MessageDialog messageDialog = new MessageDialog(getParentActivity());
        if (state == 1){
            messageDialog.setMessageContent(LocaleController.getString("PwdError", R.string.PwdError));
            messageDialog.setCancleText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
            messageDialog.setConfirmText(LocaleController.getString("Retry", R.string.Retry));
        }else if (state == 2){
            messageDialog.setMessageContent(LocaleController.getString("PwdErrorTooMany", R.string.PwdErrorTooMany));
            messageDialog.hiddenCancleBotton();
            messageDialog.setConfirmText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        }
        messageDialog.setBottonClickListener(new MessageDialog.OnClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm){
                    if (state == 1){
                        // Retry only clears the field.
                        editView.clear();
                    }else if (state == 2){
                        // Both forget password routes open PayVerificationCodeActivity: confirm in
                        // state 2 and cancel in state 1.
                        presentFragment(new PayVerificationCodeActivity());
                    }
                }else {
                    if (state == 1){
                        presentFragment(new PayVerificationCodeActivity());
                    }
                }
                // Runs after each branch, so every button press closes the dialog.
                messageDialog.dismiss();
            }
        });
        messageDialog.show();
    }

}
