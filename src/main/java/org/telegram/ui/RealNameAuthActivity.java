/*
 * Collects a real name and an ID number and submits them to the server as a wallet authentication
 * request. The next button checks that both fields are filled, then authName trims and rechecks
 * them with a hint toast and sends the request. On a true reply it records the wallet state and
 * moves on to setting a password.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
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

/**
 * 实名认证
 */
public class RealNameAuthActivity extends BaseFragment {
    /**
     * Input fields and button are bound in initView from the inflated layout; authName reads the
     * fields directly.
     */
    private EditText edit_real_name;
    private EditText edit_id_number;
    private TextView btn_next;
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("RealNameAuthentication", R.string.RealNameAuthentication));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        //设置View
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_name_verification, null);
        frameLayout.addView(view, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }
    void initView(View view){
        edit_real_name = view.findViewById(R.id.edit_real_name);
        edit_id_number = view.findViewById(R.id.edit_id_number);
        btn_next = view.findViewById(R.id.next);
        btn_next.setOnClickListener(v -> {
            String realName = edit_real_name.getText().toString();
            String idNumber = edit_id_number.getText().toString();
            // This check is on untrimmed text, so whitespace-only input such as "  " passes here
            // and is caught by authName's trimmed check with a hint toast, while fully empty input
            // is ignored with no message.
            if (TextUtils.isEmpty(realName)||TextUtils.isEmpty(idNumber))return;
            authName();
        });
    }
    private void authName(){
        final String realName = edit_real_name.getText().toString().trim();
        final String idNumber = edit_id_number.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.show(LocaleController.getString("RealNameHint", R.string.RealNameHint));
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            ToastUtil.show(LocaleController.getString("IDNumberHint", R.string.IDNumberHint));
            return;
        }
        // Only the trimmed values are sent.
        TLRPC.WalletAuthUserRequest request = new TLRPC.WalletAuthUserRequest();
        request.auth_name = realName;
        request.auth_no = idNumber;
        request.auth_type = 1;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
            if (error == null) {
                // The reply is handled on the UI thread, since it shows a toast and changes
                // fragments.
                AndroidUtilities.runOnUIThread(() -> {
                    // Any reply other than TL_boolTrue counts as a failed authentication.
                    if (response instanceof TLRPC.TL_boolTrue) {
                        ToastUtil.show(LocaleController.getString("AuthNameSuccess", R.string.AuthNameSuccess));
                        ApplicationLoader.walletState = 1;
                        // The true flag asks for this screen to be removed as the password screen
                        // opens, so going back does not return here.
                        presentFragment(new SetPasswordActivity(),true);
                    } else {
                        ToastUtil.show(LocaleController.getString("AuthNameFail", R.string.AuthNameFail));
                    }
                });
            }else {
                // Any RPC error gives this same toast, whatever its code.
                ToastUtil.show(LocaleController.getString("AuthParamsError", R.string.AuthParamsError));
            }
        }, 10);
    }
}
