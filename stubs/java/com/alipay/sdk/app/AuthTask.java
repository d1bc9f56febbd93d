package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's AuthTask (account authorisation in the Alipay app, which can't be
 * had here): every call answers resultStatus "6001" (the user left, not authorised). Only a
 * test's own call to {@link #answerNext} makes the next call authorise with that auth code.
 */
public class AuthTask {

    private static String nextAuthCode;

    public AuthTask(Activity activity) {
    }

    /** For tests: the next authV2 call authorises and answers this auth code. */
    public static synchronized void answerNext(String authCode) {
        nextAuthCode = authCode;
    }

    private static synchronized String takeAuthCode() {
        String code = nextAuthCode;
        nextAuthCode = null;
        return code;
    }

    /** Answers resultStatus, memo and result ("success=true&result_code=200&auth_code=..." when authorised). */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String code = takeAuthCode();
        Map<String, String> result = new HashMap<>();
        if (code != null && authInfo != null && !authInfo.isEmpty()) {
            result.put("resultStatus", "9000");
            result.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"" + code + "\"");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "user cancelled");
        }
        return result;
    }
}
