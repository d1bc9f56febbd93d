/*
 * Lets the user withdraw wallet balance to one of two payout account types chosen by payIndex. A
 * tap on the withdraw button checks the typed amount against the balance from the arguments. It
 * then fetches the fee with getFeeRate and shows the password dialog. Entering the password runs
 * getState, which either sends requestWithdrawal at once or first links the account through
 * getThirdParty and upLoadAuthInfo. Amounts travel as integer cents while the text field holds
 * yuan with two decimals. Each network callback runs on the UI thread and clears isRequesting.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.messenger.voip.JNIUtilities;
import org.telegram.pay.PayManager;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.ui.Components.dialog.PayDialog;
import org.telegram.ui.Components.dialog.WithdrawalPaymentDialog;
import org.telegram.util.BigDecimalUtil;
import org.telegram.util.DecimalDigitsInputFilter;

/**
 * 提现界面
 *
 */
public class WithdrawalActivity extends BaseFragment {

    private ImageView ic_pay;
    private TextView text_pay_name;
    private TextView text_balance;
    private TextView btn_withdrawal;
    private TextView btn_all_withdrawal;
    private View choose_type;
    /**
     * Password dialog that also carries the amount, service charge and rate set by getFeeRate;
     * requestWithdrawal reads the rate and charge back from it, so it must be filled before a
     * withdrawal request is built.
     */
    private PayDialog dialog;
    private EditText amount;
    private WithdrawalPaymentDialog paymentDialog;
    private LoadingDialog loadingDialog;

    /**
     * Available balance in cents, read once from the "balance" argument; for example 12345 is
     * shown as 123.45 and is the upper limit for a requested amount.
     */
    private int balance;
    /**
     * Payment password from the last dialog entry; it is kept and sent again when a fee warning
     * state re-enters requestWithdrawal without asking the user again.
     */
    private String password;
    /**
     * Shown for withdrawal state 3; its only button opens the verification code screen.
     */
    private MessageDialog pwdErrorTooManyDialog;
    /**
     * Shown for withdrawal state 1: confirm reopens the password dialog, cancel opens the
     * verification code screen.
     */
    private MessageDialog messageDialog;


    /**
     * Selected payout account: 1 shows the WeChat option and any other value shows AliPay; it
     * starts at 2 and is sent as account_type and as tpId.
     */
    private int payIndex = 2;
    private boolean isThirdPartyState = false;
    /**
     * Once true, getFeeRate skips the password dialog and sends the withdrawal directly with the
     * stored password; states 4 and 5 set it, and nothing in this class sets it back to false.
     */
    private boolean isRateWarning = false;
    /**
     * Checked only by the withdraw button, so a second tap sends nothing while a request is in
     * flight; it is set before each send and cleared first in each callback.
     */
    private boolean isRequesting = false;

    public WithdrawalActivity(Bundle bundle) {
        super(bundle);
    }


    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Withdrawal", R.string.Withdrawal));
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
        View view = LayoutInflater.from(context).inflate(R.layout.activity_wallet_withdrawal, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    void initView(View view) {
        // The caller must put the balance in cents under this key; a missing key reads as 0, so
        // every positive amount would then be refused as above the balance.
        balance = getArguments().getInt("balance");
        dialog = new PayDialog(getParentActivity());
        // Entering the password closes the dialog and starts the authorization check that leads on
        // to the withdrawal request.
        dialog.setOnInputFinishListener(pwd -> {
            password = pwd;
            dialog.dismiss();
            getState();
        });
        pwdErrorTooManyDialog = new MessageDialog(getParentActivity());
        pwdErrorTooManyDialog.setMessageContent(LocaleController.getString("PwdErrorTooMany", R.string.PwdErrorTooMany));
        pwdErrorTooManyDialog.hiddenCancleBotton();
        pwdErrorTooManyDialog.setConfirmText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        pwdErrorTooManyDialog.setBottonClickListener(isOk -> presentFragment(new PayVerificationCodeActivity()));

        messageDialog = new MessageDialog(getParentActivity());
        messageDialog.setMessageContent(LocaleController.getString("PwdError", R.string.PwdError));
        messageDialog.setCancleText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        messageDialog.setConfirmText(LocaleController.getString("Retry", R.string.Retry));
        messageDialog.setBottonClickListener(isOk -> {
            if (isOk) {
                dialog.show();
            } else {
                presentFragment(new PayVerificationCodeActivity());
            }
        });

        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent("提现申请中");

        text_pay_name = view.findViewById(R.id.text_pay_name);
        text_balance = view.findViewById(R.id.balance);
        // Cents are divided by 100 for display behind the U+FFE5 currency sign.
        text_balance.setText(String.format("\uffe5%s", BigDecimalUtil.div(balance, 100d)));

        ic_pay = view.findViewById(R.id.ic_pay);
        btn_withdrawal = view.findViewById(R.id.btn_withdrawal);
        // Checks run in order: empty text, zero cents, more than the balance, request in flight;
        // only then is the fee fetched, and its reply opens the password dialog.
        btn_withdrawal.setOnClickListener(view1 -> {
            String string_amount = amount.getText().toString();
            if (TextUtils.isEmpty(string_amount)) {
                ToastUtil.show(LocaleController.getString("EnterWithdrawalAmount", R.string.EnterWithdrawalAmount));
                return;
            }
            // Converts yuan text to cents through float and rounds to the nearest cent. Input is
            // limited to two decimals by the filter below, so rounding absorbs float error; for
            // example 0.53*100 gives 52.999996, which becomes 53.
            int int_amount = Math.round(Float.parseFloat(string_amount) * 100);
            // Amounts below one cent, such as "0.00", come out as 0 and are rejected here.
            if (int_amount == 0) {
                ToastUtil.show(LocaleController.getString("WithdrawalCannotZero", R.string.WithdrawalCannotZero));
                return;
            }
            // Example: with balance 5000, input 50.01 gives 5001 and is refused, while 50.00 gives
            // 5000 and passes.
            if (int_amount > balance) {
                ToastUtil.show(LocaleController.getString("AmountCannotBalance", R.string.AmountCannotBalance));
                return;
            }
            // Placed after the input checks, so a second tap still gets their toasts but starts no
            // new request.
            if (isRequesting) {
                return;
            }
            getFeeRate(int_amount);
        });

        // Choosing a row updates payIndex, the label and the icon, so every later request uses the
        // new account type.
        paymentDialog = new WithdrawalPaymentDialog(getParentActivity(), payIndex);
        paymentDialog.setOnChooseListener(position -> {
            payIndex = position;
            if (position == 1) {
                text_pay_name.setText(LocaleController.getString("WeChat", R.string.WeChat));
                ic_pay.setImageResource(R.drawable.pic_pay_tixian_wechat_s);
            } else {
                text_pay_name.setText(LocaleController.getString("AliPay", R.string.AliPay));
                ic_pay.setImageResource(R.drawable.pic_pay_tixian_alipay_s);
            }
        });
        choose_type = view.findViewById(R.id.choose_type);
        choose_type.setOnClickListener(view12 -> paymentDialog.show());

        amount = view.findViewById(R.id.amount);
        // Keeps the text to two decimals, which the float-to-cent rounding relies on.
        amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

        btn_all_withdrawal = view.findViewById(R.id.all_withdrawal);
        // Fills the field with the whole balance in yuan; the tap on withdraw still runs the same
        // checks.
        btn_all_withdrawal.setOnClickListener(view13 -> amount.setText(String.format("%s", BigDecimalUtil.div(balance, 100d).toString())));
    }


    //获取授权状态
    private void getState() {
        // The loading dialog is shown here and stays up through the check, the linking and the
        // withdrawal until a later step ends or fails.
        loadingDialog.show();
        isRequesting = true;
        TLRPC.WalletGetThirdPartyRequest request = new TLRPC.WalletGetThirdPartyRequest();
        request.account_type = payIndex;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            isRequesting = false;
            if (error == null) {
                // TL_boolTrue means the chosen account is already linked, so the withdrawal goes
                // out at once; any other successful reply starts linking first.
                if (response instanceof TLRPC.TL_boolTrue) {
                    isThirdPartyState = true;
                    requestWithdrawal();
                } else {
                    isThirdPartyState = false;
                    getThirdParty();
                }
            } else {
                dialog.clear();
                loadingDialog.dismiss();
                // On failure the chain stops here, and the user must tap withdraw again, which
                // fetches the fee again.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("GetAuthStateTimeOut", R.string.GetAuthStateTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("GetAuthStateError", R.string.GetAuthStateError));
                }
            }
        }));
    }

    private void getThirdParty() {
        // The listener is set before authorization starts so the result reaches it; "-100" and
        // "-2" end the flow, and any other code is taken as the token to upload.
        PayManager.getInstance().setOnAuthListener(resultCode -> {
            if (resultCode.equals("-100")) {
                dialog.dismiss();
                loadingDialog.dismiss();
            } else if (resultCode.equals("-2")) {
                loadingDialog.dismiss();
                ToastUtil.show("用户取消授权");
            } else {
                upLoadAuthInfo(payIndex, resultCode);
            }
        });

        // Account type 1 starts the app authorization directly; otherwise the server first
        // supplies the auth info string that getAliAuth is given.
        if (payIndex == 1) {
            PayManager.getInstance().getWeChatAuth(getParentActivity());
        } else {
            isRequesting = true;
            TLRPC.WalletGetAliAccountAuthInfoRequest request = new TLRPC.WalletGetAliAccountAuthInfoRequest();
            ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                isRequesting = false;
                if (error == null) {
                    TLRPC.WalletGetAliAccountAuthInfoResponse response1 = (TLRPC.WalletGetAliAccountAuthInfoResponse) response;
                    PayManager.getInstance().getAliAuth(getParentActivity(), response1.auth_info);
                } else {
                    loadingDialog.dismiss();
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                        ToastUtil.show(LocaleController.getString("GetAuthTimeOut", R.string.GetAuthTimeOut));
                    } else {
                        ToastUtil.show(LocaleController.getString("GetAuthError", R.string.GetAuthError));
                    }
                }
            }));
        }
    }

    /**
     * Sends the token under the account type; on success the account counts as linked and the
     * withdrawal is sent with the stored password.
     */
    private void upLoadAuthInfo(int tpId, String tpInfo) {
        isRequesting = true;
        TLRPC.AuthThirdPartyLoginRequest request = new TLRPC.AuthThirdPartyLoginRequest();
        request.tpId = tpId;
        request.tokenCode = tpInfo;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            isRequesting = false;
            if (error == null) {
                TLRPC.TL_auth_ThirdLoginResponse response1 = (TLRPC.TL_auth_ThirdLoginResponse) response;
                isThirdPartyState = true;
                ToastUtil.show(LocaleController.getString("AuthSuccess", R.string.AuthSuccess));
                requestWithdrawal();
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                loadingDialog.dismiss();
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("UploadAuthInfoTimeOut", R.string.UploadAuthInfoTimeOut));
                } else if (error.code == 410) {
                    ToastUtil.showLong(String.format(LocaleController.getString("UploadAuthInfoIsExist", R.string.UploadAuthInfoIsExist), payIndex == 1 ? LocaleController.getString("WeChat", R.string.WeChat) : LocaleController.getString("AliPay", R.string.AliPay)), 500);
                } else {
                    ToastUtil.show(LocaleController.getString("UploadAuthInfoError", R.string.UploadAuthInfoError));
                }
                dialog.dismiss();
            }
        }), 25);
    }

    //申请提现
    private void requestWithdrawal() {
        // Builds the request from the current field text, the stored password and the rate and
        // charge that getFeeRate put into the password dialog, so a successful fee lookup must
        // come first.
        isRequesting = true;
        TLRPC.WalletWithdrawApplyRequest request = new TLRPC.WalletWithdrawApplyRequest();
        request.account_type = payIndex;
        // Same float-to-cent rounding as the withdraw button, for example 12.34 becomes 1234; the
        // field is read again at send time.
        request.amount = Math.round(Float.parseFloat(amount.getText().toString()) * 100);
        request.pay_password = password;
        request.remark = "闪聊提现";
        request.fee_rate = dialog.getRate();
        request.fee = dialog.getServiceCharge();
        // Takes element 1 of the array that the native helper returns.
        request.client_ip = JNIUtilities.getLocalNetworkAddressesAndInterfaceName()[1];
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            dialog.clear();
            isRequesting = false;
            if (error == null) {
                TLRPC.WalletWithdrawApplyResponse response1 = (TLRPC.WalletWithdrawApplyResponse) response;
                // State 0 is success and opens the result screen; the bundle keys put here must
                // match those that WithdrawalResultActivity reads.
                if (response1.state == 0) {
                    loadingDialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putInt("payIndex", payIndex);
                    bundle.putInt("amount", request.amount);
                    bundle.putDouble("rate", dialog.getRate());
                    bundle.putInt("service", dialog.getServiceCharge());
                    dialog.dismiss();
                    presentFragment(new WithdrawalResultActivity(bundle), true);
                } else if (response1.state == 1) {
                    ToastUtil.show(LocaleController.getString("PasswordError", R.string.PasswordError));
                    dialog.dismiss();
                    loadingDialog.dismiss();
                    messageDialog.show();
                } else if (response1.state == 2) {
                    ToastUtil.show(LocaleController.getString("BalanceNotEnough", R.string.BalanceNotEnough));
                    dialog.dismiss();
                    loadingDialog.dismiss();
                } else if (response1.state == 3) {
                    loadingDialog.dismiss();
                    pwdErrorTooManyDialog.show();
                    dialog.dismiss();
                } else if (response1.state == 4) {
                    isRateWarning = true;
                    getFeeRate(request.amount);
                } else if (response1.state == 5) {
                    isRateWarning = true;
                    getFeeRate(request.amount);
                } else if (response1.state == -1) {
                    ToastUtil.show(LocaleController.getString(payIndex == 1 ? "Wechat" : "AliPay", payIndex == 1 ? R.string.WeChat : R.string.AliPay) + LocaleController.getString("PaymentIsBlocked", R.string.PaymentIsBlocked));
                    dialog.dismiss();
                    loadingDialog.dismiss();
                }
            } else {
                loadingDialog.dismiss();
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("WithdrawalTimeOut", R.string.WithdrawalTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("WithdrawalError", R.string.WithdrawalError));
                }
                Log.e("Error", "ErrorCode:" + error.code + " ErrorInfo:" + error.text);
            }
        }));
    }

    /**
     * Looks up the fee for the amount; status -1 means the account type is blocked, and the amount
     * must be larger than the minimum fee.
     */
    private void getFeeRate(int int_amount) {
        isRequesting = true;
        TLRPC.WalletGetWithdrawFeeRequest request = new TLRPC.WalletGetWithdrawFeeRequest();
        request.account_type = payIndex;
        request.amount = Math.round(Float.parseFloat(amount.getText().toString()) * 100);
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            isRequesting = false;
            if (error == null) {
                TLRPC.WalletGetWithdrawFeeResponse response1 = (TLRPC.WalletGetWithdrawFeeResponse) response;
                if (response1.status == -1) {
                    ToastUtil.show(LocaleController.getString(payIndex == 1 ? "Wechat" : "AliPay", payIndex == 1 ? R.string.WeChat : R.string.AliPay) + LocaleController.getString("PaymentIsBlocked", R.string.PaymentIsBlocked));
                    return;
                }
                // Example: with mini_fee 200, an amount of 200 is refused and 201 passes; on
                // refusal nothing is shown or sent.
                if (response1.mini_fee >= int_amount) {
                    ToastUtil.show(LocaleController.getString("MiniFee", R.string.MiniFee));
                    return;
                }
                dialog.setAmount(int_amount);
                // Below 10000 cents (100.00) the minimum fee is charged, otherwise the server's
                // fee; for example 5000 uses mini_fee and 20000 uses fee.
                dialog.setServiceCharge(int_amount < 10000 ? response1.mini_fee : response1.fee);
                dialog.setRate(response1.fee_rate);
                // On the first pass the password dialog is shown; after a fee warning the request
                // is sent again directly.
                if (!isRateWarning) {
                    dialog.show();
                } else {
                    requestWithdrawal();
                }
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("GetServiceRateTimeOut", R.string.GetServiceRateTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("GetServiceRateError", R.string.GetServiceRateError));
                }
            }
        }));
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (paymentDialog.isShowing()) {
            paymentDialog.dismiss();
        }
        loadingDialog.dismiss();
    }
}
