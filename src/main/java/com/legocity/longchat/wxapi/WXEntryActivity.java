package com.legocity.longchat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the answer to a sign-in (auth) request or a share. An auth answer
 * is passed on as the broadcast "authlogin" with "code": the auth code, "-2" when the user
 * cancelled, "-100" for any other failure.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent on the newest answer when the screen is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent the API does not handle never reaches onResp, so the screen closes here.
        // Otherwise onResp closes it.
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Share answers send no broadcast.
        if (resp instanceof SendAuth.Resp) {
            String code;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                code = ((SendAuth.Resp) resp).code;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                code = "-2";
            } else {
                code = "-100";
            }
            // setPackage limits the broadcast to this app's own receivers.
            sendBroadcast(new Intent("authlogin").setPackage(getPackageName()).putExtra("code", code));
        }
        // The screen only relays answers, so it closes after any answer, shares included.
        finish();
    }
}
