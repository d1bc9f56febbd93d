/*
 * Stand-in for Huawei's HMS agent (a device push service that can't be had here): there are no
 * Huawei Mobile Services on this machine, so connecting and asking for a token answer
 * "not available".
 */
package com.huawei.android.hms.agent;

import android.app.Activity;

public class HMSAgent {

    /** Result code: HMS is not available on this device. */
    public static final int AGENT_CODE_NOT_AVAILABLE = -1001;

    public interface ConnectHandler {
        void onConnect(int rst);
    }

    public interface GetTokenHandler {
        void onResult(int rtnCode);
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(AGENT_CODE_NOT_AVAILABLE);
        }
    }

    public static class Push {
        public static void getToken(GetTokenHandler handler) {
            if (handler != null) {
                handler.onResult(AGENT_CODE_NOT_AVAILABLE);
            }
        }
    }
}
