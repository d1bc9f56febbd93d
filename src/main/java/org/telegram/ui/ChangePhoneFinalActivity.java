/*
 * Shows a screen for binding a new phone number to the logged-in account: the user picks a
 * country, types a number, requests a verification code, types it and confirms. The country list
 * is read from an asset file into lookup maps when the view is built, and selectCountry updates
 * the shared countryCode. getCode sends the change-phone code request, stores the returned
 * phoneHash and starts a 60 second countdown on the get-code button. next sends the number, the
 * code and that hash; on success it stores the updated user and swaps the form for a success
 * panel. Because next reuses phoneHash, a successful getCode has to come first.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;

public class ChangePhoneFinalActivity extends BaseFragment implements View.OnClickListener {

    private LinearLayout mLlContainer;
    private RelativeLayout mRlCountry;
    private TextView mTvCountry;
    private ImageView mIvPhoneDelete;
    private EditText mEtInputPhone;
    private TextView mTvGetCode;
    private ImageView mIvCodeDelete;
    private EditText mEtInputCode;
    private TextView mTvNext;
    private LinearLayout mLlChangeSuc;
    private TextView mTvPhone;
    private TextView mTvDone;
    private TextView mTvAgree;

    /**
     * Keyed by country name and holding the dial code; selectCountry reads it.
     */
    private HashMap<String, String> countriesMap = new HashMap<>();
    /**
     * Country names in reverse file order, since each line is inserted at index 0.
     */
    private ArrayList<String> countriesArray = new ArrayList<>();
    /**
     * Reverse of countriesMap: dial code to country name.
     */
    private HashMap<String, String> codesMap = new HashMap<>();
    /**
     * Dial code to the optional fourth field of a country line.
     */
    private HashMap<String, String> phoneFormatMap = new HashMap<>();
    /**
     * Used until selectCountry picks another country; prefixed to the typed number in both
     * requests.
     */
    private String countryCode = "86";
    /**
     * Stays null until getCode succeeds; next sends it as phone_code_hash.
     */
    private String phoneHash;
    private LoadingDialog mLoadingDialog;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("BindPhone", R.string.BindPhone));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {

            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, closing the fragment; the bar gets a back button image
                // here and no other menu items.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        // Inflated without a parent, so the inflated root's own layout params are ignored and the
        // frame parameters passed to addView size it instead.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_change_phone_final, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        initView(view);

        return fragmentView;
    }

    /**
     * 初始化布局
     * @param view
     */
    private void initView(View view) {
        mLoadingDialog = new LoadingDialog(getParentActivity());
        mLoadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        mLlContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        mRlCountry = (RelativeLayout) view.findViewById(R.id.rl_country);
        mTvCountry = (TextView) view.findViewById(R.id.tv_country);
        mIvPhoneDelete = (ImageView) view.findViewById(R.id.iv_phone_delete);
        mEtInputPhone = (EditText) view.findViewById(R.id.et_input_phone);
        mTvGetCode = (TextView) view.findViewById(R.id.tv_get_code);
        mIvCodeDelete = (ImageView) view.findViewById(R.id.iv_code_delete);
        mEtInputCode = (EditText) view.findViewById(R.id.et_input_code);
        mTvNext = (TextView) view.findViewById(R.id.tv_next);
        mLlChangeSuc = (LinearLayout) view.findViewById(R.id.ll_change_suc);
        mTvPhone = (TextView) view.findViewById(R.id.tv_phone);
        mTvDone = (TextView) view.findViewById(R.id.tv_done);
        mTvAgree = (TextView) view.findViewById(R.id.tv_agree);
        initSpannable();
        // Focus and the keyboard are deferred by 200 ms instead of being requested while
        // createView is still building the layout.
        AndroidUtilities.runOnUIThread(()->{
            mEtInputPhone.requestFocus();
            AndroidUtilities.showKeyboard(mEtInputPhone);
        },200);

        BufferedReader reader = null;
        HashMap<String, String> languageMap = new HashMap<>();
        try {
            // The language setting, defaulting to "zh", selects which countries asset file is
            // read.
            String currentLanguage = MessagesController.getGlobalMainSettings().getString("language", "zh");
            if (currentLanguage.equals("zh")) {
                reader = new BufferedReader(new InputStreamReader(getParentActivity().getResources().getAssets().open("countries_zh.txt")));
            } else {
                reader = new BufferedReader(new InputStreamReader(getParentActivity().getResources().getAssets().open("countries.txt")));
            }
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is split on ';': field 0 is the dial code shown as "+code", field 2
                // the country name, field 1 keys languageMap and an optional field 3 goes to
                // phoneFormatMap; e.g. a line "a;b;c" maps c to a in countriesMap and a to c in
                // codesMap.
                String[] args = line.split(";");
                countriesArray.add(0, args[2]);
                countriesMap.put(args[2], args[0]);
                codesMap.put(args[0], args[2]);
                if (args.length > 3) {
                    phoneFormatMap.put(args[0], args[3]);
                }
                languageMap.put(args[1], args[2]);
            }
            reader.close();
        } catch (Exception e) {
            FileLog.e(e);
        }

        initListener();
    }

    /**
     * 初始化事件
     */
    private void initListener() {
        mRlCountry.setOnClickListener(this);
        mIvPhoneDelete.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mIvCodeDelete.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvDone.setOnClickListener(this);

        // One watcher serves both fields, and it always rechecks both, so editing either one
        // refreshes the Next button.
        TextChange textChange = new TextChange();
        mEtInputPhone.addTextChangedListener(textChange);
        mEtInputCode.addTextChangedListener(textChange);
    }

    class TextChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Next is enabled only while both fields hold text; e.g. a typed phone with an empty
            // code leaves it disabled.
            if (!TextUtils.isEmpty(mEtInputCode.getText()) && !TextUtils.isEmpty(mEtInputPhone.getText())){
                mTvNext.setEnabled(true);
            } else {
                mTvNext.setEnabled(false);
            }
        }
    }

    /**
     * 注册协议和隐私政策
     */
    private void initSpannable(){
        // The hint is built as plain text, clickable terms link, plain text, clickable privacy
        // link.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        final String tv1 = LocaleController.getString("LoginHint5", R.string.LoginHint5);
        final SpannableString tv2 = new SpannableString(LocaleController.getString("LoginHint2", R.string.LoginHint2));
        // The span covers the whole terms text; a click opens AgreementActivity with a title and
        // an asset text chosen by the language setting.
        tv2.setSpan(new Clickable(v -> {
            Bundle args = new Bundle();
            args.putString("title", LocaleController.getString("TermsOfService", R.string.TermsOfService));
            String currentLanguage = MessagesController.getGlobalMainSettings().getString("language", "zh");
            if (currentLanguage.equals("zh")) {
                args.putString("content", AndroidUtilities.getFromAssets(getParentActivity(),"userAgreement"));
            } else {
                args.putString("content", AndroidUtilities.getFromAssets(getParentActivity(), "userAgreement_en"));
            }
            presentFragment(new AgreementActivity(args));
        }), 0, tv2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final String tv3 = LocaleController.getString("LoginHint3", R.string.LoginHint3);
        final SpannableString tv4 = new SpannableString(LocaleController.getString("LoginHint4", R.string.LoginHint4));
        tv4.setSpan(new Clickable(v -> {
            Bundle args = new Bundle();
            args.putString("title", LocaleController.getString("PrivacyPolicy", R.string.PrivacyPolicy));
            String currentLanguage = MessagesController.getGlobalMainSettings().getString("language", "zh");
            if (currentLanguage.equals("zh")) {
                args.putString("content", AndroidUtilities.getFromAssets(getParentActivity(), "privacy"));
            } else {
                args.putString("content", AndroidUtilities.getFromAssets(getParentActivity(), "privacy_en"));
            }
            presentFragment(new AgreementActivity(args));
        }), 0, tv4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(tv1);
        builder.append(tv2);
        builder.append(tv3);
        builder.append(tv4);
        mTvAgree.setText(builder);
        // Without LinkMovementMethod the TextView does not pass touches to its ClickableSpans, so
        // the links would not respond.
        mTvAgree.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Forwards span clicks to a lambda and draws the linked text in a fixed colour without
     * underline.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
                mListener = l;
        }

        @Override
        public void onClick(View v) {
                mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {     // override updateDrawState
                ds.setColor(Color.parseColor("#5A6B90"));
                ds.setUnderlineText(false); // set to false to remove underline
        }
    }

    /**
     * 选择国家
     * @param name
     * @param shortName
     */
    public void selectCountry(String name, String shortName) {
        // Names not loaded from the asset file are ignored and leave countryCode and the label
        // unchanged.
        if (countriesArray.indexOf(name) != -1) {
            countryCode = countriesMap.get(name);
            mTvCountry.setText(name + "(+" + countryCode + ")");
        }
    }

    /**
     * Counts down 60 seconds in 1 second ticks, keeping the get-code button disabled and showing
     * the seconds left; e.g. a tick with 59000 ms remaining shows 59.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            mTvGetCode.setEnabled(false);
            mTvGetCode.setText("重新获取(" + l / 1000 +"s)");
        }

        @Override
        public void onFinish() {
            // Restores the button label and re-enables it so a new code can be requested.
            mTvGetCode.setText(LocaleController.getString("GetVerificationCode", R.string.GetVerificationCode));
            mTvGetCode.setEnabled(true);
        }
    };

    /**
     * Cancels the countdown and clears the field under timerSync; called once the phone change
     * succeeds.
     */
    private void destroyTimer() {
        try {
            synchronized (timerSync) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * Lock guarding timer in destroyTimer; field initialisers run before any method, so it is set
     * before use.
     */
    private final Object timerSync = new Object();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_country:
                //选择国家
                CountrySelectActivity fragment = new CountrySelectActivity(true);
                // The country screen reports the chosen name back through selectCountry.
                fragment.setCountrySelectActivityDelegate((name, shortName)-> {
                    selectCountry(name, shortName);
                });
                presentFragment(fragment);
                break;
            case R.id.iv_phone_delete:
                mEtInputPhone.setText(""); //清空手机号码
                break;
            case R.id.tv_get_code:
                getCode(); //获取验证码
                break;
            case R.id.iv_code_delete:
                mEtInputCode.setText("");
                break;
            case R.id.tv_next:
                next(); //下一步
                break;
            case R.id.tv_done:
                // closeChats is posted before finishing so that listeners of that notification can
                // close their chat screens.
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
                finishFragment();
                break;
            default:
        }
    }

    /**
     * 下一步
     */
    private void next(){
        TLRPC.TL_account_changePhone req = new TLRPC.TL_account_changePhone();
        // The request number joins countryCode and the typed text and passes the result through
        // PhoneFormat.stripExceptNumbers; getCode builds it the same way, so both requests carry
        // the same number.
        String code = PhoneFormat.stripExceptNumbers(countryCode + mEtInputPhone.getText());
        req.phone_number = code;
        // Sent as is; it comes from the last successful getCode and is null if none succeeded.
        req.phone_code_hash = phoneHash;
        req.phone_code = mEtInputCode.getText().toString();
        // The callback is moved to the UI thread because both branches touch views and dialogs.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req,
                (response, error) -> AndroidUtilities.runOnUIThread(()-> {
                    if (null == error) {
                        TLRPC.User user = (TLRPC.User) response;
                        // On success the countdown is stopped, the returned user becomes the
                        // current user and is saved, written to storage and the in-memory cache,
                        // then mainUserInfoChanged tells other screens to refresh.
                        destroyTimer();
                        UserConfig.getInstance(currentAccount).setCurrentUser(user);
                        UserConfig.getInstance(currentAccount).saveConfig(true);
                        ArrayList<TLRPC.User> users = new ArrayList<>();
                        users.add(user);
                        MessagesStorage.getInstance(currentAccount).putUsersAndChats(users, null, true, true);
                        MessagesController.getInstance(currentAccount).putUser(user, false);
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
                        mLlChangeSuc.setVisibility(View.VISIBLE);
                        // The success panel shows the number as typed, without the country code.
                        mTvPhone.setText(mEtInputPhone.getText());
                        actionBar.setVisibility(View.GONE);
                        mLlContainer.setVisibility(View.GONE);
                    } else {
                        // Timeouts are checked by error code, an already registered number by the
                        // error text prefix, and every other error is reported as a wrong code.
                        if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                            ToastUtil.show(LocaleController.getString("GetCodeTimeOut", R.string.GetCodeTimeOut)); //验证码获取超时
                        } else if (error.text.startsWith("PHONE_NUMBER_OCCUPIED")) {
                            //该手机号已经注册
                            MessageDialog messageDialog = new MessageDialog(getParentActivity());
                            messageDialog.setMessageContent("该手机号已经注册，可直接登录");
                            messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
                            messageDialog.setConfirmTextColor(R.color.color_2E78F5);
                            // The confirm button only dismisses the dialog; the form stays open
                            // for another number.
                            messageDialog.setBottonClickListener(v -> {messageDialog.dismiss();});
                            messageDialog.setCancleText(LocaleController.getString("Cancel", R.string.Cancel));
                            messageDialog.show();
                            ToastUtil.show("该手机号已经注册，可直接登录");
                        } else {
                            ToastUtil.show(LocaleController.getString("InvalidCode", R.string.InvalidCode)); //验证码错误
                        }
                    }
                }));
    }

    /**
     * 获取验证码
     */
    private void getCode(){
        // The dialog is dismissed in the response callback whether the request succeeds or fails.
        if (null != mLoadingDialog) {
            mLoadingDialog.show();
        }
        TLRPC.TL_account_sendChangePhoneCode req = new TLRPC.TL_account_sendChangePhoneCode();
        final String phone = PhoneFormat.stripExceptNumbers(countryCode + mEtInputPhone.getText());
        req.allow_flashcall = true;
        req.phone_number = phone;
        req.current_number = false;

        ConnectionsManager.getInstance(currentAccount).sendRequest(req,
                (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                    if (null != mLoadingDialog) {
                        mLoadingDialog.dismiss();
                    }
                    if (null == error) {
                        // The countdown starts only after a successful send, so a failed request
                        // leaves the button enabled for a retry.
                        timer.start();
                        TLRPC.TL_auth_sentCode res = (TLRPC.TL_auth_sentCode) response;
                        // The response is cast to TL_auth_sentCode and its hash kept for next.
                        phoneHash = res.phone_code_hash;
                    } else {
                        // A timeout gets its own message; any other error shows the generic
                        // get-code failure.
                        if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                            ToastUtil.show(LocaleController.getString("GetCodeTimeOut", R.string.GetCodeTimeOut)); //验证码获取超时
                        } else {
                            ToastUtil.show(LocaleController.getString("GetCodeError", R.string.GetCodeError)); //验证码获取失败
                        }
                    }
                }));
    }
}
