package org.telegram.pay;

/** An Alipay order: the signed order string the backend issued. */
public class AliPayBean {

    /**
     * Null until set; nothing here parses or checks it.
     */
    private String payInfo;

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }
}
