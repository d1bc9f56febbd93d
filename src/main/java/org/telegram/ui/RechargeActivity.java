/*
 * Runs a wallet top-up screen where the user picks Alipay or WeChat Pay, types an amount on an
 * in-app numeric keypad shown in a popup, and pays through PayManager. Confirming a valid amount
 * calls getInfo, which asks the server for a signed order. recharge then hands that signature to
 * the chosen payment SDK. When the SDK reports success or failure, getRechargeState polls the
 * server with the stored transaction number until it answers paid, failed or still pending too
 * many times, and then opens PayResultActivity. payIndex, sign, txNo and loopCount carry state
 * between these steps.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.lang.reflect.Method;
import java.util.Objects;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.messenger.voip.JNIUtilities;
import org.telegram.pay.PayManager;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.KeyBoardView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.util.DecimalDigitsInputFilter;

public class RechargeActivity extends BaseFragment implements View.OnClickListener {
    private View weChatPay, aliPay;
    private TextView text_aliPay, text_weChatPay;
    private ImageView ic_aliPay, ic_weChatPay, ic_weChatPay_choose, ic_aliPay_choose;
    private EditText edit_amount;
    private PopupWindow keyboard;
    private KeyBoardView keyBoardView;
    private String sign, txNo;
    /**
     * Sent as account_type in both the sign and state requests and read by onEnter, recharge and
     * changeChooseStyle, so it picks the SDK, the server account and the 3000 limit together.
     */
    private int payIndex = 2;//2支付宝支付  1微信支付

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The keypad callbacks replace the whole text with setText, so this keeps the cursor
            // after the last character on each change.
            edit_amount.setSelection(s.length());
        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                keyBoardView.setVisibility(View.VISIBLE);
                // The keypad opens only when focus is gained. Losing focus does not close it;
                // onEnter and onFragmentDestroy dismiss it.
                keyboard.showAtLocation(getFragmentView(), Gravity.BOTTOM, 0, -AndroidUtilities.dp(238));
            }
        }
    };

    private KeyBoardView.OnKeyClickListener onKeyClickListener = new KeyBoardView.OnKeyClickListener() {
        @Override
        public void onNumber(int position, String key) {
            // Each callback writes key as the whole field content, so key is the full amount
            // string built by the keypad, not a single digit.
            edit_amount.setText(key);
        }

        @Override
        public void onDian(String key) {
            edit_amount.setText(key);
        }

        @Override
        public void onEnter(String key) {
            // Checks run in order: empty, then zero, then the WeChat ceiling. For example "3000"
            // passes with WeChat but "3000.01" is rejected; with Alipay (payIndex 2) there is no
            // upper limit here.
            if (TextUtils.isEmpty(key)) {
                ToastUtil.show(LocaleController.getString("EnterRechargeAmount", R.string.EnterRechargeAmount));
            } else {
                if (Float.parseFloat(key) == 0) {
                    ToastUtil.show(LocaleController.getString("RechargeCannotZero", R.string.RechargeCannotZero));
                } else if (Float.parseFloat(key) > 3000 && payIndex == 1) {
                    ToastUtil.show(LocaleController.getString("WeChatMax", R.string.WeChatMax));
                } else {
                    // Focus is cleared before the popup is dismissed so a later tap on the field
                    // fires onFocusChange again and reopens the keypad.
                    edit_amount.clearFocus();
                    keyboard.dismiss();
                    getInfo();
                }
            }
        }

        @Override
        public void onDelete(String key) {
            edit_amount.setText(key);
        }
    };

    private PayManager.PayResult onPayResult = new PayManager.PayResult() {
        @Override
        public void onSuccess() {
            // Success and failure both go through the same server query with an empty token, so
            // the result screen follows errCode from the server rather than the SDK callback.
            getRechargeState("");
        }

        @Override
        public void onFail() {
            getRechargeState("");
        }

        @Override
        public void onCancel() {//手动退出支付取消
            // Cancel skips the server query and opens the result screen directly with state
            // "cancel".
            ToastUtil.show(LocaleController.getString("CancelPay", R.string.CancelPay));
            Bundle bundle = new Bundle();
            bundle.putBoolean("PayResult", false);
            bundle.putString("amount", edit_amount.getText().toString());
            bundle.putString("state", "cancel");
            PayResultActivity fragment = new PayResultActivity(bundle);
            presentFragment(fragment);
        }
    };

    RechargeActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Recharge", R.string.Recharge));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // An id of -1 comes from the back button set above.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_wallet_recharge, null);
        frameLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // initView must run here, before any focus or click can reach the listeners, because they
        // use the views and the popup it assigns.
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        edit_amount = view.findViewById(R.id.amount);
        // The two-decimal limit matches getInfo, which multiplies by 100 and rounds to a whole
        // number of hundredths.
        edit_amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        edit_amount.addTextChangedListener(watcher);
        edit_amount.setOnFocusChangeListener(onFocusChangeListener);
        // hide runs after edit_amount is assigned because it passes that field to the reflective
        // call.
        hide();

        // The amount field matches no case in onClick, so this click does nothing there; the focus
        // listener shows the keypad instead.
        edit_amount.setOnClickListener(this);
        weChatPay = view.findViewById(R.id.weChat_pay);

        ic_weChatPay = view.findViewById(R.id.ic_weChat);
        text_weChatPay = view.findViewById(R.id.text_weChat);
        ic_weChatPay_choose = view.findViewById(R.id.weChat_choose);

        aliPay = view.findViewById(R.id.ali_pay);
        ic_aliPay = view.findViewById(R.id.ic_aliPay);
        text_aliPay = view.findViewById(R.id.text_aliPay);
        ic_aliPay_choose = view.findViewById(R.id.ali_pay_choose);

        keyBoardView = (KeyBoardView) LayoutInflater.from(getParentActivity()).inflate(R.layout.layout_keyboard, null);
        keyBoardView.setOnKeyClickListener(onKeyClickListener);
        weChatPay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        // The popup is created after the keypad view and its listener, and before any focus change
        // can call showAtLocation on it.
        keyboard = new PopupWindow(keyBoardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void hide() {
        // Stops the system keyboard for the window, and the reflective call below stops it for
        // this field on focus, so only the custom keypad appears.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(edit_amount, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getInfo() {
        TLRPC.WalletGetRechargeSignRequest request = new TLRPC.WalletGetRechargeSignRequest();

        // Takes index 1 of the array from JNIUtilities; requireNonNull throws before the request
        // is sent if that array is null.
        request.client_ip = Objects.requireNonNull(JNIUtilities.getLocalNetworkAddressesAndInterfaceName())[1];
        request.account_type = payIndex;
        // Converts the entered amount to hundredths before sending; for example "12.5" becomes
        // 1250. The product is rounded to the nearest hundredth.
        int amount = (int) Math.round(Double.parseDouble(edit_amount.getText().toString()) * 100);
        request.amount = amount;
        request.subject = "闪聊充值";
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.WalletGetRechargeSignResponse res = (TLRPC.WalletGetRechargeSignResponse) response;
                // An empty sign_data or one containing "forbidden" means this method is blocked,
                // and the toast names Alipay or WeChat from payIndex.
                if (res.sign_data.length() == 0 || res.sign_data.contains("forbidden")) {
                    ToastUtil.show(String.format(LocaleController.getString("RechargeBlocked", R.string.RechargeBlocked),
                            payIndex == 2 ? LocaleController.getString("AliPay", R.string.AliPay) : LocaleController.getString("WeChat", R.string.WeChat)));
                } else {
                    // sign is used once by recharge, and txNo is kept because every later
                    // getRechargeState call sends it to identify this order.
                    sign = res.sign_data;
                    txNo = res.tx_no;
                    recharge();
                }
            } else {
                // Only a timeout gets its own message; every other error code shares a generic
                // one, and nothing is retried.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("GetRechargeSignTimeOut", R.string.GetRechargeSignTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("GetRechargeSignError", R.string.GetRechargeSignError));
                }
            }
        }));
    }

    private void recharge() {
        // The fragment may be detached by the time the server answers; without an activity the SDK
        // cannot be launched.
        if (getParentActivity() == null) {
            return;
        }
        // The listener is set before the payment starts so the SDK result reaches onPayResult.
        PayManager.getInstance().setPayResult(onPayResult);
        if (payIndex == 1) {
            // sign_data is turned into the request object that suits the chosen SDK, so the same
            // sign string serves both methods.
            PayManager.getInstance().payByWeChatPay(getParentActivity(), PayManager.getInstance().getWeChatPayBean(sign));
        } else {
            PayManager.getInstance().payByAliPay(getParentActivity(), PayManager.getInstance().getAliPayBean(sign));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weChat_pay:
                payIndex = 1;
                changeChooseStyle();
                break;
            case R.id.ali_pay:
                payIndex = 2;
                changeChooseStyle();
                break;
        }
    }

    /**
     * Created lazily by showDialog and reused across polls; it cannot be cancelled by touch or
     * back, so only the polling branches or onFragmentDestroy close it.
     */
    AlertDialog progressDialog;

    private void showDialog() {
        if (progressDialog == null) {
            AlertDialog.Builder dbuilder = new AlertDialog.Builder(getParentActivity(), 1);
            dbuilder.setMessage(LocaleController.getString("ResultConfirm", R.string.ResultConfirm));
            // show() returns the dialog, and the cancel flags are set on it right after it is
            // shown.
            progressDialog = dbuilder.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Counts pending answers already retried for the current order. Each branch that ends polling
     * resets it to 0 so the next payment starts a fresh count.
     */
    int loopCount = 0;
    /**
     * state is passed unchanged to each retry and to the failure screen; onPayResult always passes
     * an empty string.
     */
    private void getRechargeState(String state) {
        TLRPC.WalletGetRechargeStateRequest request = new TLRPC.WalletGetRechargeStateRequest();
        request.account_type = payIndex;
        request.token = state;
        request.tx_no = txNo;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.WalletCommonResponse res = (TLRPC.WalletCommonResponse) response;
                int errCode = res.error_code;
                // errCode 0 is paid, -1 is failed, and any other value is treated as still
                // pending.
                if (errCode == 0) {//支付成功
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    loopCount = 0;
                    ToastUtil.show(LocaleController.getString("RechargeSuccess", R.string.RechargeSuccess));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("PayResult", true);
                    bundle.putString("amount", edit_amount.getText().toString());
                    PayResultActivity fragment = new PayResultActivity(bundle);
                    presentFragment(fragment, true);
                } else if (errCode == -1) {//支付失败
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    loopCount = 0;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("PayResult", false);
                    bundle.putString("amount", edit_amount.getText().toString());
                    bundle.putString("state",state);
                    PayResultActivity fragment = new PayResultActivity(bundle);
                    presentFragment(fragment);
                    ToastUtil.show(LocaleController.getString("RechargeFail", R.string.RechargeFail));
                } else {//待确认
                    // Trace: pending answers seen with loopCount 0, 1, 2 and 3 each schedule a
                    // retry, so the fifth pending answer sees 4 and stops. That is about 12
                    // seconds of waiting in 3000 ms steps. The dialog exists by then because
                    // earlier pending answers called showDialog.
                    if (loopCount > 3) {
                        progressDialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("PayResult", false);
                        bundle.putString("amount", edit_amount.getText().toString());
                        bundle.putString("state","ServerTimeout");
                        PayResultActivity fragment = new PayResultActivity(bundle);
                        presentFragment(fragment);
                        loopCount = 0;
                    } else {
                        // showDialog shows the dialog only when it is hidden, so repeated pending
                        // answers do not stack dialogs.
                        showDialog();
                        loopCount++;
                        // The retry is posted with a delay on the UI thread, so polling keeps
                        // going even if the fragment is closed meanwhile.
                        AndroidUtilities.runOnUIThread(() -> getRechargeState(state), 3000);
                    }
                }
            } else {
                // A network error ends polling at once with no retry and no result screen, only a
                // toast.
                loopCount = 0;
                if (progressDialog != null) {
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("RechargeTimeOut", R.string.RechargeTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("RechargeError", R.string.RechargeError));
                }
            }
        }));
    }

    private void changeChooseStyle() {
        // Both colors are read on every call, and the branch uses the current payIndex, so callers
        // must set payIndex first.
        int check = getParentActivity().getResources().getColor(R.color.color_4285f6);
        int uncheck = getParentActivity().getResources().getColor(R.color.color_131313);
        // Each branch sets all eight views so that exactly one method shows the selected icon,
        // color, check mark and background.
        if (payIndex == 1) {
            ic_weChatPay.setImageResource(R.drawable.ic_pay_wechat_p);
            text_weChatPay.setTextColor(check);
            ic_weChatPay_choose.setImageResource(R.drawable.ic_pay_choice_p);
            weChatPay.setBackgroundResource(R.drawable.bg_wallet_recharge_payitem_choose);
            ic_aliPay.setImageResource(R.drawable.ic_pay_alipay_n);
            text_aliPay.setTextColor(uncheck);
            ic_aliPay_choose.setImageResource(R.drawable.ic_pay_choice_n);
            aliPay.setBackgroundResource(R.drawable.bg_wallet_recharge_payitem);
        } else {
            ic_weChatPay.setImageResource(R.drawable.ic_pay_wechat_n);
            text_weChatPay.setTextColor(uncheck);
            ic_weChatPay_choose.setImageResource(R.drawable.ic_pay_choice_n);
            weChatPay.setBackgroundResource(R.drawable.bg_wallet_recharge_payitem);
            ic_aliPay.setImageResource(R.drawable.ic_pay_alipay_p);
            text_aliPay.setTextColor(check);
            ic_aliPay_choose.setImageResource(R.drawable.ic_pay_choice_p);
            aliPay.setBackgroundResource(R.drawable.bg_wallet_recharge_payitem_choose);
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Dismissing the popup and the dialog here keeps neither window on screen after the
        // fragment is gone.
        if (keyboard.isShowing()) {
            keyboard.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
