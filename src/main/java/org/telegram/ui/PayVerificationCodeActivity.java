/*
 * Checks the current user's phone number with a code the server sends, and then moves on to
 * SetPasswordActivity. initView shows the number with its middle characters masked and stores the
 * raw number in phoneNumber, which both getCode and authCode send. A successful code request
 * starts a one-second Timer whose ticks count second down from 60 and post the countdown label to
 * the UI thread, and the button stays disabled until the count ends. Sending the typed code makes
 * a check request; a true reply replaces this screen with the password screen, and any other
 * result shows a toast.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.VerifiyCodeTipDialog;

public class PayVerificationCodeActivity extends BaseFragment implements View.OnClickListener{
    private String phoneNumber;
    private TextView phone;
    private EditText code;
    private TextView getCode;
    private TextView noReceiveCode;
    private TextView next;
    /**
     * Countdown state shared by the timer thread in onTime and by onFragmentDestroy; 60 means no
     * countdown is running.
     */
    private int second = 60;
    /**
     * Non-null only while a countdown runs; onTime and onFragmentDestroy cancel it and clear it.
     */
    private Timer timer;
    private VerifiyCodeTipDialog dialog;
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("VerificationPhoneNumber",R.string.VerificationPhoneNumber));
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
        View view = LayoutInflater.from(context).inflate(R.layout.activity_wallet_auth_phone, null);
        frameLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        dialog = new VerifiyCodeTipDialog(getParentActivity());
        code = view.findViewById(R.id.code);
        getCode = view.findViewById(R.id.get_code);
        getCode.setOnClickListener(this);
        noReceiveCode = view.findViewById(R.id.no_receive);
        noReceiveCode.setOnClickListener(this);
        next = view.findViewById(R.id.next);
        next.setOnClickListener(this);
        phone = view.findViewById(R.id.phone);
        // Appends the masked number to whatever text the layout already gives the label; the call
        // also fills phoneNumber, which the later requests depend on.
        phone.setText(String.format("%s", phone.getText() + getPhoneNumber()));
    }

    // Returns the current user's phone number with characters 4 to 7 masked
    private String getPhoneNumber() {
        // The unmasked number is kept in the field for getCode and authCode; only the returned
        // copy is masked.
        phoneNumber = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId()).phone;
        StringBuilder ab = new StringBuilder();
        // Indices 3 to 6 become asterisks, so 13812345678 turns into 138****5678, and a
        // five-character number such as 12345 gives 123**.
        for (int i = 0; i < phoneNumber.length(); i++) {
            if ((i > 2) && (i < 7)) {
                ab.append("*");
            } else {
                ab.append(phoneNumber.charAt(i));
            }
        }
        return ab.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // Surrounding spaces are trimmed, so input made only of spaces counts as empty.
                String inputCode = code.getText().toString().trim();
                if (TextUtils.isEmpty(inputCode)) {
                    ToastUtil.show(LocaleController.getString("InputVerificationCode",R.string.InputVerificationCode));
                    return;
                }
                authCode(inputCode);
                break;
            case R.id.no_receive:
                // Only shows the help dialog; no request is sent.
                dialog.show();
                break;
            case R.id.get_code:
                getCode();
                break;
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Stops the timer so that onTime no longer posts label updates after the fragment is gone.
        if (second > 0 && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void getCode() {
        final TLRPC.WalletGetAuthCodeRequest request = new TLRPC.WalletGetAuthCodeRequest();
        request.phone = phoneNumber;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                if (response instanceof TLRPC.TL_boolTrue) {
                    // Any earlier timer is cancelled before the new one replaces it, so two
                    // countdowns never tick at the same time.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    getCode.setEnabled(false);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            onTime();
                        }
                    }, new Date(), 1000);
                } else {
                    ToastUtil.show(LocaleController.getString("GetCodeFail",R.string.GetCodeFail));
                }
            } else {
                // Timeouts get their own message; all other errors share one generic message.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("GetCodeTimeOut",R.string.GetCodeTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("GetCodeError",R.string.GetCodeError));
                }
            }
        }));
    }

    private void authCode(String auth_code) {
        final TLRPC.WalletCheckAuthCodeRequest request = new TLRPC.WalletCheckAuthCodeRequest();
        request.auth_code = auth_code;
        request.phone = phoneNumber;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                if (response instanceof TLRPC.TL_boolTrue) {
                    // The second argument removes this fragment as the password screen is shown.
                    presentFragment(new SetPasswordActivity(),true);
                } else {
                    ToastUtil.show(LocaleController.getString("CodeError",R.string.CodeError));
                    // A rejected code is cleared so the user types a new one; on a transport error
                    // the input is kept.
                    code.setText("");
                }
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("CheckCodeTimeOut",R.string.CheckCodeTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("CodeError",R.string.CodeError));
                }
            }
        }));
    }

    /**
     * Runs on the Timer's own thread once per second; only the counter changes here, and every
     * view change is posted to the UI thread.
     */
    final void onTime() {
        // Trace from 60: the first tick shows (59), the sixtieth shows (0), and the tick after
        // that resets the counter and re-enables the button, so the button stays off for about a
        // minute.
        if (second == 0) {
            timer.cancel();
            timer = null;
            // Setting the counter back to 60 readies it for the next getCode.
            second = 60;
            AndroidUtilities.runOnUIThread(() -> {
                getCode.setEnabled(true);
                getCode.setTextColor(getParentActivity().getResources().getColor(R.color.color_2e78f5));
                getCode.setText(LocaleController.getString("GetCode",R.string.GetCode));
            });
        } else {
            second--;
            AndroidUtilities.runOnUIThread(() -> {
                getCode.setTextColor(getParentActivity().getResources().getColor(R.color.color_999999));
                getCode.setText(LocaleController.getString("GetCode",R.string.GetCode) + "(" + second + ")");
            });
        }
    }
}
