/*
 * Parses the answer map of an Alipay authorisation into its status, result code and auth code.
 * Missing parts stay null; the status and code getters turn null into an empty string.
 */
package org.telegram.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * An Alipay authorisation answer: resultStatus, and from its "result" text
 * (key=value pairs joined by '&amp;') the result_code and auth_code.
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves all three fields null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Each pair is split at its first '=', so a value may itself hold '=', and pairs without
        // '=' are skipped. With removeBrackets, result_code="200"&auth_code="x1" gives 200 and x1.
        // Other keys are ignored.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    /** "9000" when authorised; never null. */
    public String getResultStatus() {
        return resultStatus != null ? resultStatus : "";
    }

    /** "200" when authorised; never null. */
    public String getResultCode() {
        return resultCode != null ? resultCode : "";
    }

    /**
     * Null when the result text had no auth_code.
     */
    public String getAuthCode() {
        return authCode;
    }
}
