/*
 * Holds one integer resource id; the private constructor prevents instances.
 */
package com.tencent.bugly.nativecrashreport;

public final class R$string {
    public static final int app_name = 2131757949;
    private R$string() {
    }
}
