/*
 * Shows a screen for sending money to a single user and submits the payment as one of two wallet
 * requests. The constructor reads the recipient and scan details from the arguments; createView
 * builds the layout, wires the views in initView, then fills in the recipient's avatar and name
 * from the user cache or from a users.getUsers request. The amount field is kept to a positive
 * value of at most 200000. The transfer button opens a password dialog, whose input and the
 * optional remark go to sendTransferById when mTransferType is 0 and to sendTransferByQrcode
 * otherwise. Network callbacks post back to the UI thread, where result codes become toasts,
 * dialogs or navigation to the wallet or password-recovery screens.
 */
package org.telegram.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.legocity.longchat.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.InputPwdDialog;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.util.BigDecimalUtil;
import org.telegram.util.DecimalDigitsInputFilter;
import org.telegram.util.NumberUtils;

/**
 * 转账
 */
public class TransferActivity extends BaseFragment {
    /**
     * Callback taking a password, an integer amount and a type; an instance can be stored with
     * setDelegate.
     */
    public interface TransferActivityDelegate {
        void sendTransfer(String pwd, int amount, int type);
    }

    private BackupImageView mIvHead;
    private TextView mTvName;
    private EditText mEtAmount;
    /**
     * The content view holds the remark shown on screen; its current text is what both send
     * methods receive as the remark, and showExplainDialog is what changes it.
     */
    private TextView mTvTransferExplain,mTvExplainContent;
    private TextView mTvTransfer;

    /**
     * Kept as a field so showPwdDialog can refuse to open a second dialog while one is showing,
     * and so inputFinish can dismiss it.
     */
    private InputPwdDialog mPwdDialog;

    /**
     * Recipient id, used to look the user up and sent as peer_id in the QR request.
     */
    private int peer_id;
    /**
     * Filled only by setUserInfo, so it stays 0 until the recipient has been shown; only the QR
     * request reads it.
     */
    private long access_hash;
    /**
     * 0 sends by user id; any other value takes the QR path in showPwdDialog, and 3 also pre-fills
     * and locks the amount in initView.
     */
    private int mTransferType = 0;// 分别是id 转账或者 QR 转账
    /**
     * Whole number that initView divides by 100 when pre-filling, so 12345 appears as 123.45.
     */
    private int mTransferAmount;  // 二维码中转账的金额
    private String mTransferQrcodeNo;  // 转账的 二维码编号
    private String mTransferRemark;  // 转账 备注信息
    private TransferActivityDelegate delegate;

    public TransferActivity(Bundle args) {
        super(args);
        // getInt returns 0 when "user_id" is absent, which is the signal to fall back to the
        // string "owner_id".
        peer_id = args.getInt("user_id");
        if (peer_id == 0) {
            peer_id = NumberUtils.toInt(args.getString("owner_id"));
        }
        // These keys arrive as strings, so the numeric ones go through NumberUtils.toInt.
        mTransferType = NumberUtils.toInt(args.getString("qrcode_type"));
        mTransferAmount = NumberUtils.toInt(args.getString("amount"));
        mTransferQrcodeNo = args.getString("qrcode_no");
        mTransferRemark = args.getString("remark");
    }

    public void setDelegate(TransferActivityDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * initView must run before setUserInfo, because setUserInfo writes into mIvHead and mTvName,
     * which initView looks up.
     */
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("transfer", R.string.transfer));
        actionBar.getTitleTextView().setGravity(Gravity.LEFT);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id; it closes the fragment.
                if (id == -1) {
                        finishFragment();
                }
            }
        });
        actionBar.setBackgroundColor(Color.parseColor("#EDEDED"));
        fragmentView = new FrameLayout(context);
        FrameLayout fragmentFrame = (FrameLayout) fragmentView;
        View inflate = LayoutInflater.from(context).inflate(R.layout.activity_transfer, null);
        fragmentFrame.addView(inflate, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT));
        initView(inflate);

        MessagesController messagesController = MessagesController.getInstance(currentAccount);
        final TLRPC.User user = messagesController.getUser(peer_id);
        // On a cache miss the header keeps its layout defaults until the network reply arrives.
        if (user == null) {
            getUserInfo();
        }else {
            setUserInfo(user);
        }
        return fragmentView;
    }

    /**
     * Requests the recipient by id with an access hash of 0, caches every returned user with
     * putUser, then shows the first one.
     */
    private void getUserInfo() {
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        TLRPC.TL_inputUser user = new TLRPC.TL_inputUser();
        user.user_id = peer_id;
        user.access_hash = 0;
        req.id.add(user);
        // The callback runs off the UI thread, so both outcomes are posted with runOnUIThread
        // before any view is touched.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, final TLRPC.TL_error error) {
                if (error == null) {
                    final TLRPC.Vector vector = (TLRPC.Vector) response;
                    // An empty result returns quietly: no message is shown and the header stays
                    // unfilled.
                    if (vector.objects.isEmpty()) {
                        return;
                    }
                    for (int a = 0; a < vector.objects.size(); a++) {
                        MessagesController.getInstance(currentAccount).putUser((TLRPC.User) vector.objects.get(a), false);
                    }
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            final TLRPC.User user = (TLRPC.User) vector.objects.get(0);
                            setUserInfo(user);
                        }
                    });
                }else {
                    // The server's error text is shown as a toast; showMsg substitutes the
                    // UnknownError string if it is empty.
                    AndroidUtilities.runOnUIThread(() -> showMsg(error.text));
                }
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }

    /**
     * Stores the access hash for the QR request and shows the small profile photo with 4dp rounded
     * corners, or the default head drawable when the user has no photo.
     */
    private void setUserInfo(final TLRPC.User user) {
        access_hash=user.access_hash;
        TLRPC.FileLocation photo = user.photo != null ? user.photo.photo_small : null;
        mIvHead.setRoundRadius(AndroidUtilities.dp(4));
        mIvHead.setImage(photo, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default));
        mTvName.setText(user.first_name);
    }


    private void initView(View inflate) {
        mTvName = (TextView) inflate.findViewById(R.id.tv_name);
        mIvHead = (BackupImageView) inflate.findViewById(R.id.iv_head);
        mEtAmount = (EditText) inflate.findViewById(R.id.et_amount);
        mTvTransfer = (TextView) inflate.findViewById(R.id.tv_transfer);
        // The amount is formatted with US symbols so the separator is a dot, which
        // Double.parseDouble later needs. The text watcher is only added further down, so it never
        // sees this text, and the button has to be enabled here directly.
        if (mTransferType == 3) {   // 扫二维码，获取的是转账
            mEtAmount.setText(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(mTransferAmount / (float)100));
            mEtAmount.setEnabled(false);
            mTvTransfer.setEnabled(true);
        }
        mTvTransferExplain = (TextView) inflate.findViewById(R.id.tv_add_transfer_explain);
        mTvExplainContent = (TextView) inflate.findViewById(R.id.tv_explain_content);
        // Tapping the add or modify label opens the remark editor with the current remark.
        mTvTransferExplain.setOnClickListener(v->{
            showExplainDialog(mTvExplainContent.getText().toString());
        });
        mTvTransfer.setOnClickListener(v->{
            showPwdDialog();
        });

        // Edits made to s inside afterTextChanged run this watcher again, so each branch must
        // leave text that ends up empty or in the final branch.
        mEtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cursor positions are read before any edit, so the over-limit branch knows where
                // the latest input went.
                int selectionStart = mEtAmount.getSelectionStart();
                int selectionEnd = mEtAmount.getSelectionEnd();
                if(TextUtils.isEmpty(s)) {
                    mTvTransfer.setEnabled(false);
                }else if (s.charAt(0) == '.') {
                    s.insert(0, "0");
                    mEtAmount.setSelection(mEtAmount.getText().length());
                }else if (s.charAt(0) == '0' && s.length() >= 2 && s.charAt(1) != '.') {
                    s.delete(0 , 1);
                    mEtAmount.setSelection(mEtAmount.getText().length());
                }else{
                    // Reached only for text starting with a nonzero digit, a lone "0" or "0."
                    // followed by anything; a zero value such as "0.00" leaves the button
                    // disabled.
                    double amount = Double.parseDouble(s.toString());
                    if (amount > 0.0) {
                        // Above the 200000 limit, the character just before the cursor, or the
                        // selected range, is removed. For example, typing "1" after "200000" gives
                        // "2000001", and the last character is deleted. Each delete runs this
                        // watcher again until the value is back within the limit.
                        if (amount > 200000) {  // 转账最大值
                            //判断光标是否是一个选中的状态
                            if (selectionStart == selectionEnd) {
                                //判断光标是否是在最后一位
                                if (selectionStart == s.length()) {
                                    s.delete(s.length() - 1, s.length());
                                } else if (selectionStart == 0) {
                                    // With the cursor at position 0 the first character is removed
                                    // instead, since nothing lies before it.
                                    s.delete(0, 1);
                                } else {
                                    s.delete(selectionStart - 1, selectionStart);
                                }
                            } else {
                                // A selection is removed whole, using the positions read before
                                // the edit.
                                s.delete(selectionStart, selectionEnd);
                            }

                        }
                        // Also reached after an over-limit deletion, once the nested watcher call
                        // returns, so the button ends enabled for the trimmed value.
                        mTvTransfer.setEnabled(true);
                    }else {
                        mTvTransfer.setEnabled(false);
                    }
                }
            }
        });
        // DecimalDigitsInputFilter(2) controls the digits after the point, and the length filter
        // caps the text at 9 characters.
        mEtAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2), new InputFilter.LengthFilter(9)});

    }

    private void showPwdDialog() {
        // Ignores repeated taps while a password dialog is already up.
        if (mPwdDialog != null && mPwdDialog.isShowing()) return;
        double amount = Double.parseDouble(mEtAmount.getText().toString());
        // The limit is checked again here because a type 3 amount is set before the watcher exists
        // and is never trimmed by it.
        if (amount > 200000) {  // 转账最大值
            MessageDialog messageDialog = new MessageDialog(getParentActivity());
            messageDialog.setMessageContent(LocaleController.getString("PwdErrorTwo", R.string.PwdErrorTwo));
            messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
            messageDialog.hiddenCancleBotton();
            messageDialog.setBottonClickListener(confirm -> messageDialog.dismiss());
            messageDialog.show();
            return;
        }
        // The dialog shows the amount with two decimals, for example "12.5" as "12.50".
        mPwdDialog = new InputPwdDialog(getParentActivity(),String.format("%.2f", Double.parseDouble(mEtAmount.getText().toString())));
        mPwdDialog.setOnFinishInput(new InputPwdDialog.OnPasswordInputFinish() {
            @Override
            public void inputFinish(String passWord) {
                if (mPwdDialog != null) {
                    mPwdDialog.dismiss();
                    // The remark is read at submission time, so the latest edit from
                    // showExplainDialog is sent; an empty remark goes out as an empty string.
                    String content = mTvExplainContent.getText().toString();
                    if (mTransferType == 0) {
                        sendTransferById(passWord, content);
                    }else {
                        sendTransferByQrcode(passWord, content);
                    }
                }
            }

            @Override
            public void delete() {
            }
        });
        mPwdDialog.show();
        mPwdDialog.setContent(LocaleController.getString("LongchatTransfer", R.string.LongchatTransfer));
    }

    /*
     * 通过Qrcode 转账
     */
    private void sendTransferByQrcode(String pwd, String remark) {
        // A loading dialog covers the request and is dismissed on the UI thread before the
        // response is handled, on success and on error.
        LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.show();
        TLRPC.TL_walletQRCodePayReq req = new TLRPC.TL_walletQRCodePayReq();
        req.peer_id = peer_id;
        req.access_hash = access_hash;
        // The typed amount goes through BigDecimalUtil.getAmountToCent, the same conversion the id
        // path uses.
        req.amount = BigDecimalUtil.getAmountToCent(mEtAmount.getText().toString());
        // Uses the scanned code number and the access hash captured by setUserInfo, which is still
        // 0 if the recipient has not been shown yet.
        req.qrcode_no = mTransferQrcodeNo;
        req.pay_password = pwd;
        req.remarks = remark;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) ->
                AndroidUtilities.runOnUIThread(() -> {
                    loadingDialog.dismiss();
                    if (error == null) {
                        handlePayResp((TLRPC.TL_walletQRCodePayResp)response);
                    }else{
                        showMsg(error.text);
                    }

        }), ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }

    /**
     * ret_code 0 shows a success toast and closes the screen; every other code goes to
     * showErrorDialog.
     */
    private void handlePayResp(TLRPC.TL_walletQRCodePayResp response) {
        if (response.ret_code == 0) {//支付成功
            String text = LocaleController.getString("TransferSuccess",R.string.TransferSuccess);
            Toast.makeText(getParentActivity(),text,Toast.LENGTH_LONG).show();
            finishFragment();
        }else {
            showErrorDialog(response);
        }
    }

    /**
     * Maps QR result codes to feedback. Codes 1, 2, 4, 5, 8 and any unknown code give a toast; 3
     * offers WalletActivity; 6 offers a password retry or PayVerificationCodeActivity; 7 offers
     * only PayVerificationCodeActivity.
     */
    private void showErrorDialog(TLRPC.TL_walletQRCodePayResp response) {
        if (response.ret_code == 1) {
            showMsg(LocaleController.getString("InvalidQrcode", R.string.InvalidReceiptQrcode));
        }else if(response.ret_code == 2) {
            showMsg(LocaleController.getString("ExpireQrcode", R.string.ExpireReceiptQrcode));
        }else if(response.ret_code == 3) {
            MessageDialog messageDialog = new MessageDialog(getParentActivity());
            messageDialog.setMessageContent(LocaleController.getString("PleaseReChage", R.string.PleaseReChage));
            messageDialog.setCancleText(LocaleController.getString("cancel", R.string.cancel));
            messageDialog.setConfirmText(LocaleController.getString("Recharge", R.string.Recharge));
            messageDialog.setBottonClickListener(new MessageDialog.OnClickListener() {
                    @Override
                    public void onClick(boolean confirm) {
                        if (confirm){
                            presentFragment(new WalletActivity());
                        }
                        messageDialog.dismiss();
                    }
            });
            messageDialog.show();
        }else if(response.ret_code == 4) {
            showMsg(LocaleController.getString("AccountFrozen", R.string.AccountFrozen));
        }else if(response.ret_code == 5) {
            showMsg(LocaleController.getString("AccountInvalid", R.string.AccountInvalid));
        }else if(response.ret_code == 6) {
            MessageDialog messageDialog = new MessageDialog(getParentActivity());
            messageDialog.setMessageContent(LocaleController.getString("PwdError", R.string.PwdError));
            messageDialog.setCancleText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
            messageDialog.setConfirmText(LocaleController.getString("Retry", R.string.Retry));
            messageDialog.setBottonClickListener(new MessageDialog.OnClickListener() {
                @Override
                public void onClick(boolean confirm) {
                    if (confirm){
                        // Retry reopens the password dialog with the same amount and remark still
                        // on screen.
                        showPwdDialog();
                    }else{
                        presentFragment(new PayVerificationCodeActivity());
                    }
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        }else if(response.ret_code == 7) {
            MessageDialog messageDialog = new MessageDialog(getParentActivity());
            messageDialog.setMessageContent(LocaleController.getString("PwdErrorTooMany", R.string.PwdErrorTooMany));
            messageDialog.hiddenCancleBotton();
            messageDialog.setConfirmText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
            messageDialog.setBottonClickListener(new MessageDialog.OnClickListener() {
                @Override
                public void onClick(boolean confirm) {
                    if (confirm){
                        presentFragment(new PayVerificationCodeActivity());
                    }
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        }else if(response.ret_code == 8) {
            showMsg(LocaleController.getString("AmountOverLimit", R.string.AmountOverLimit));
        }else{
            showMsg(LocaleController.getString("ServerError", R.string.ServerError));
        }
    }

    /*
    * 通过id 转账
    */
    private void sendTransferById(String pwd, String remark) {
        // Unlike the QR path, the recipient is taken from the user cache at send time, and the
        // cached user's own access hash is sent rather than the field.
        LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.show();
        TLRPC.TL_walletCreateFlowingPackReq req = new TLRPC.TL_walletCreateFlowingPackReq();
        MessagesController messagesController = MessagesController.getInstance(currentAccount);
        final TLRPC.User user = messagesController.getUser(peer_id);
        // Without a cached user nothing is sent; showMsg(null) falls back to the UnknownError
        // text.
        if (user == null) {
            loadingDialog.dismiss();
            showMsg(null);
            return;
        }
        // These four values are the same for every transfer on this path; only the recipient,
        // amount, password and remark vary.
        req.peer_type = 2;
        req.peer_id = user.id;
        req.access_hash = user.access_hash;
        req.amount = BigDecimalUtil.getAmountToCent(mEtAmount.getText().toString());
        req.flowing_type = 2;
        req.redpack_type = 0;
        req.count = 1;
        req.pay_password = pwd;
        req.remark = remark;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) ->
                AndroidUtilities.runOnUIThread(() -> {
                    loadingDialog.dismiss();
                    if (error == null) {
                        TLRPC.TL_walletCreateFlowingPackResp rsp = (TLRPC.TL_walletCreateFlowingPackResp)response;
                        // State 0 closes the screen without a toast, unlike the QR success path.
                        if (rsp.state == 0) {
                            finishFragment();
                        }else {
                            showErrorDialog(rsp.state);
                        }
                    }else{
                        showMsg(error.text);
                    }
                }), ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }

    /**
     * Sets the message and buttons per state first; one click handler shared by all states then
     * decides on navigation.
     */
    private void showErrorDialog(final int state) {
        MessageDialog messageDialog = new MessageDialog(getParentActivity());
            if (state == 1) {
                messageDialog.setMessageContent(LocaleController.getString("PwdError", R.string.PwdError));
                messageDialog.setCancleText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
                messageDialog.setConfirmText(LocaleController.getString("Retry", R.string.Retry));
            }else if (state == 2) {
                messageDialog.setMessageContent(LocaleController.getString("PleaseReChage", R.string.PleaseReChage));
                messageDialog.setCancleText(LocaleController.getString("cancel", R.string.cancel));
                messageDialog.setConfirmText(LocaleController.getString("Recharge", R.string.Recharge));
            }else if (state == 3) {
                messageDialog.setMessageContent(LocaleController.getString("PwdErrorTooMany", R.string.PwdErrorTooMany));
                messageDialog.hiddenCancleBotton();
                messageDialog.setConfirmText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
            }else if (state == 4) {
                messageDialog.setMessageContent(LocaleController.getString("ParameterError", R.string.ParameterError));
                messageDialog.hiddenCancleBotton();
                messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));

            }else if (state == 5) {
                messageDialog.setMessageContent(LocaleController.getString("MoneyToLarge", R.string.MoneyToLarge));
                messageDialog.hiddenCancleBotton();
                messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
            }else if (state == 6) {
                messageDialog.setMessageContent(LocaleController.getString("RedPacketNumTooLarge", R.string.RedPacketNumTooLarge));
                messageDialog.hiddenCancleBotton();
                messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
            }
            else{
                messageDialog.setMessageContent(LocaleController.getString("ServerError", R.string.ServerError));
                messageDialog.hiddenCancleBotton();
                messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
            }
            messageDialog.setBottonClickListener(new MessageDialog.OnClickListener() {
                @Override
                public void onClick(boolean confirm) {
                    // Confirm retries the password for state 1, opens WalletActivity for 2 and
                    // PayVerificationCodeActivity for 3. Cancel navigates only for state 1. Every
                    // other combination just closes the dialog.
                    if (confirm) {
                        if (state == 1) {
                            showPwdDialog();
                        }else if (state == 2) {
                            presentFragment(new WalletActivity());
                        }else if (state == 3){
                            presentFragment(new PayVerificationCodeActivity());
                        }
                    }else{
                        if (state == 1) {
                            presentFragment(new PayVerificationCodeActivity());
                        }
                    }

                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
    }


    /**
     * Edits the remark in a dialog that ignores taps outside it; Cancel leaves the remark
     * unchanged.
     */
    private void showExplainDialog(String content) {
        Dialog dialog = new Dialog(getParentActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_transfer_explain);

        EditText etContent = (EditText) dialog.findViewById(R.id.et_content);
        etContent.setText(content);
        // Places the cursor after the prefilled text.
        etContent.setSelection(content.length());
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvDone = (TextView) dialog.findViewById(R.id.tv_done);
        dialog.show();
        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        tvDone.setOnClickListener(view -> {
           // An empty remark hides the remark line and restores the add label; otherwise the label
           // becomes Modify. The text is stored in both cases, so clearing the field clears the
           // remark.
           if (TextUtils.isEmpty(etContent.getText())) {
               mTvExplainContent.setVisibility(View.GONE);
               mTvTransferExplain.setText(LocaleController.getString("AddTransferInstructions", R.string.AddTransferInstructions));
           }else{
               mTvTransferExplain.setText(LocaleController.getString("Modify", R.string.Modify));
               mTvExplainContent.setVisibility(View.VISIBLE);
           }
            mTvExplainContent.setText(etContent.getText().toString());
           dialog.dismiss();
        });
    }

    /**
     * Null or empty messages, such as showMsg(null) or an error without text, become the
     * UnknownError string.
     */
    private void showMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = LocaleController.getString("UnknownError", R.string.UnknownError);
        }
        Toast.makeText(getParentActivity(), msg, Toast.LENGTH_LONG).show();
    }
}
