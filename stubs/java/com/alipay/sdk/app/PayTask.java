package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk), a billing service that can't be had
 * here: no payment is ever made, so every call answers resultStatus "6001" (the user left the
 * payment, unpaid). Only a test's own call to {@link #answerNext} makes the next call answer
 * otherwise (e.g. "9000" paid, "4000" failed); the backend still decides whether money arrived.
 */
public class PayTask {

    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus of the next payV2 call only. */
    public static synchronized void answerNext(String resultStatus) {
        nextStatus = resultStatus;
    }

    private static synchronized String takeStatus() {
        String status = nextStatus != null ? nextStatus : "6001";
        nextStatus = null;
        return status;
    }

    /** Pays the signed order; answers resultStatus, result and memo as the SDK does. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = takeStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        // On 9000 this echoes orderInfo; the Alipay SDK returns its own signed response instead.
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "" : "6001".equals(status) ? "user cancelled" : "payment failed");
        return result;
    }
}
