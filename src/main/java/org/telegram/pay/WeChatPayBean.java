package org.telegram.pay;

/** A WeChat pay order as the backend signs it (JSON with these field names). */
public class WeChatPayBean {

    /**
     * These names follow the JSON keys, package_value included. There are no setters, so the
     * fields are filled only by deserialisation.
     */
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String package_value;
    private String sign;

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackage_value() {
        return package_value;
    }

    public String getSign() {
        return sign;
    }
}
