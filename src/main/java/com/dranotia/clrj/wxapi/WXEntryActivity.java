/*
 * WeChat starts this screen to answer a login or a share. It hands the intent to the WeChat API,
 * answers a waiting weixinLogin once (the code when granted, null otherwise), and finishes.
 */
package com.dranotia.clrj.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dranotia.flt_native.FltApplication;
import com.dranotia.flt_native.FltNativePlugin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.flutter.plugin.common.MethodChannel;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FltApplication.wxapi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        MethodChannel.Result result = FltNativePlugin.WeixinResult;
        if (result != null && answers(resp)) {
            FltNativePlugin.WeixinResult = null;
            result.success(reply(resp));
        }
    }

    /** Whether resp is the one a waiting call is for. */
    protected boolean answers(BaseResp resp) {
        return resp instanceof SendAuth.Resp;
    }

    protected Object reply(BaseResp resp) {
        return resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : null;
    }

}
