/*
 * Drives Alipay and WeChat payment and authorization requests and reports outcomes through
 * listeners held on a singleton. Alipay calls block, so they run on ThreadPool and hop back to the
 * UI thread to report. WeChat requests hand off to the WeChat app, and their results come back as
 * broadcasts picked up by receivers that unregister themselves after one delivery. Callers set a
 * PayResult via setPayResult, or an OnAuthListener, before starting a request, because results go
 * to whichever listener is stored when they arrive.
 */
package org.telegram.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.legocity.longchat.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.util.ThreadPool;

public class PayManager {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Created lazily by getInstance; the lock is taken on every call, not only the first.
     */
    private volatile static PayManager manager;
    private Gson gson = new Gson();

    public static PayManager getInstance() {
        synchronized (PayManager.class) {
            if (manager == null) {
                manager = new PayManager();
            }
        }
        return manager;
    }

    private OnAuthListener onAuthListener;

    public interface OnAuthListener {
        void onAuth(String authCode);
    }

    public interface PayResult {
        void onSuccess();

        void onFail();

        void onCancel();
    }

    private PayResult payResult;

    /**
     * Takes the authlogin broadcast, passes its code extra to onAuthListener and unregisters
     * itself, so each getWeChatAuth call gets one delivery.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("authlogin")) {
                String code = intent.getStringExtra("code");
                onAuthListener.onAuth(code);
                context.unregisterReceiver(broadcastReceiver);
            }
        }
    };

    public WeChatPayBean getWeChatPayBean(String bean) {
        return gson.fromJson(bean, WeChatPayBean.class);
    }

    /**
     * Only wraps the order string; no parsing or checks happen here.
     */
    public AliPayBean getAliPayBean(String payInfo) {
        AliPayBean aliPayBean = new AliPayBean();
        aliPayBean.setPayInfo(payInfo);
        return aliPayBean;
    }

    public static final String WX_PAY_RESULT = "wx_pay_result";

    /**
     * Returns the singleton so a pay call can be chained, e.g.
     * setPayResult(r).payByAliPay(activity, bean).
     */
    public PayManager setPayResult(PayResult payResult) {
        this.payResult = payResult;
        return getInstance();
    }

    public PayResult getPayResult() {
        return payResult;
    }

    public void payByAliPay(Activity activity, AliPayBean aliPayBean) {
        if (!checkAliPayInstalled(activity)) {
            ToastUtil.show(LocaleController.getString("NoAliPay", R.string.NoAliPay));
            return;
        }
        // payV2 blocks until the Alipay flow ends, so it runs off the UI thread and the callbacks
        // are posted back to the UI thread.
        ThreadPool.execute(() -> {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(aliPayBean.getPayInfo(), true);
            AndroidUtilities.runOnUIThread(() -> {
                // resultStatus 9000 maps to onSuccess, 4000 to onFail, 6001 to onCancel, and 6002
                // to a connection toast plus onCancel; any other status produces no callback.
                if (TextUtils.equals(result.get("resultStatus"), "9000")) {
                    payResult.onSuccess();
                } else if (TextUtils.equals(result.get("resultStatus"), "4000")) {
                    payResult.onFail();
                } else if (TextUtils.equals(result.get("resultStatus"), "6001")) {
                    payResult.onCancel();
                } else if (TextUtils.equals(result.get("resultStatus"), "6002")) {
                    ToastUtil.show(LocaleController.getString("PaymentConnectionFailed", R.string.PaymentConnectionFailed));
                    payResult.onCancel();
                }
            });

        });
    }

    /**
     * True when some installed app can handle a VIEW intent on the alipays scheme; nothing is
     * launched.
     */
    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    BroadcastReceiver WXPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WX_PAY_RESULT)) {
                if (payResult != null) {
                    // A missing StatusCode defaults to -2 and counts as cancel; codes other than
                    // 0, -1 and -2 produce no callback. The receiver unregisters after any such
                    // broadcast, even with no PayResult set.
                    int errCode = intent.getIntExtra("StatusCode", -2);
                    if (errCode == 0) {
                        payResult.onSuccess();
                    } else if (errCode == -1) {
                        payResult.onFail();
                    } else if (errCode == -2) {
                        payResult.onCancel();
                    }
                }
                context.unregisterReceiver(WXPayReceiver);
            }
        }
    };

    /**
     * The receiver is registered before the request is sent so the result broadcast has a listener
     * when it comes back; request fields are copied one to one from the bean.
     */
    public void payByWeChatPay(Context context, WeChatPayBean weChatBean) {
        IntentFilter intentFilter = new IntentFilter(WX_PAY_RESULT);
        context.registerReceiver(WXPayReceiver, intentFilter);
        PayReq request = new PayReq();
        request.appId = WECHAT_APP_ID;
        request.partnerId = weChatBean.getPartnerid();
        request.prepayId = weChatBean.getPrepayid();
        request.nonceStr = weChatBean.getNoncestr();
        request.timeStamp = weChatBean.getTimestamp();
        request.packageValue = weChatBean.getPackage_value();
        request.sign = weChatBean.getSign();
        final IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
        if (api.isWXAppInstalled()) {
            api.registerApp(WECHAT_APP_ID);
            api.sendReq(request);
        } else {
            ToastUtil.show(LocaleController.getString("NoWeChat", R.string.NoWeChat));
        }
    }

    /**
     * Counts as success only when resultStatus is 9000 and resultCode is 200; the auth code then
     * goes to onAuthListener, otherwise a failure toast is shown.
     */
    public void getAliAuth(Activity activity, String aliAuthData) {
        if (!checkAliPayInstalled(activity)) {
            ToastUtil.show(LocaleController.getString("NoAliPay", R.string.NoAliPay));
            return;
        }
        ThreadPool.execute(() -> {
            AuthTask authTask = new AuthTask(activity);
            Map<String, String> result = authTask.authV2(aliAuthData, true);
            AuthResult authResult = new AuthResult(result, true);
            AndroidUtilities.runOnUIThread(() -> {
                if (authResult.getResultStatus().equals("9000") && authResult.getResultCode().equals("200")) {
                    onAuthListener.onAuth(authResult.getAuthCode());
                } else {
                    ToastUtil.show(LocaleController.getString("AuthFail", R.string.AuthFail));
                }
            });
        });
    }

    public void getWeChatAuth(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("authlogin");
        // From Android 13 a runtime receiver must state whether it is exported; not exported means
        // only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
        iwxapi.registerApp(WECHAT_APP_ID);
        if (iwxapi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // Asks WeChat for an auth code with the snsapi_userinfo scope; the code returns
            // through the authlogin broadcast handled by broadcastReceiver.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            iwxapi.sendReq(req);
        } else {
            ToastUtil.show(LocaleController.getString("NoWeChat", R.string.NoWeChat));
        }
    }

    public void setOnAuthListener(OnAuthListener onAuthListener) {
        this.onAuthListener = onAuthListener;
    }
}
