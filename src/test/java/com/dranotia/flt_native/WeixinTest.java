/*
 * Tests the plugin's WeChat methods without WeChat installed. register wraps FltApplication.wxapi
 * in a dynamic proxy that records each sendReq into sent and passes every other call on to the
 * previous api. weixinAnswers imitates WeChat's answer: it packs a response into an intent through
 * the SDK's MMessageActV2 and creates the app's entry activity from that intent. Each test checks
 * the fields of the recorded requests and the value its Reply carries.
 */
package com.dranotia.flt_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.dranotia.clrj.wxapi.WXEntryActivity;
import com.dranotia.clrj.wxapi.WXPayEntryActivity;
import com.dranotia.flt_native.example.FltNativeExample.Host;
import com.dranotia.flt_native.example.FltNativeExample.Reply;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeixinTest {

    Host host;
    /** What the app sent to WeChat, which isn't installed here. */
    final List<BaseReq> sent = new ArrayList<>();

    @Before
    public void register() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        // The previous api is kept so that calls such as the installed check still reach it.
        IWXAPI api = FltApplication.wxapi;
        // List.add returns true, so sendReq looks successful to the caller.
        FltApplication.wxapi = (IWXAPI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add((BaseReq) args[0]) : method.invoke(api, args));
    }

    /** WeChat answers by starting the app's entry activity with the response in its intent. */
    void weixinAnswers(Class<? extends WXEntryActivity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = host.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        // Under Robolectric the start is only recorded. The next lines take the recorded intent
        // and create the entry activity from it, and create is enough for the reply to arrive.
        MMessageActV2.send(host, args);
        Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(entry, intent).create();
    }

    @Test
    public void loginRepliesTheCodeOrNull() {
        Reply login = host.call("weixinLogin", null);
        // The first recorded request is the login's SendAuth.Req.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-1";
        weixinAnswers(WXEntryActivity.class, resp);
        assertEquals("code-1", login.value);
        // The pending result is cleared once the reply is sent, so a later login starts fresh.
        assertNull(FltNativePlugin.WeixinResult);

        Reply refused = host.call("weixinLogin", null);
        // The same response is reused and still carries "code-1". The reply is null anyway, so
        // errCode decides the reply, not whether a code is present.
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        weixinAnswers(WXEntryActivity.class, resp);
        assertTrue(refused.answered);
        assertNull(refused.value);
    }

    @Test
    public void payRepliesItsErrCode() {
        Reply pay = host.call("weixinPay", FltNativePluginTest.args("partnerId", "p1", "prepayId", "wx1"));
        assertEquals("wx1", ((PayReq) sent.get(0)).prepayId);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weixinAnswers(WXPayEntryActivity.class, resp);
        // ERR_USER_CANCEL is -2, and the pay reply is the errCode itself.
        assertEquals(-2, pay.value);
    }

    @Test
    public void sharesSendARequestAndReplyNull() {
        // Only the type is checked, because the proxy passes this call to the real api and the
        // answer depends on the device.
        assertTrue(host.call("isWeixinInstalled", null).value instanceof Boolean);
        Reply empty = host.call("weixinShareText", FltNativePluginTest.args("scene", 0, "text", ""));
        // Empty text is answered at once and sends no request.
        assertTrue(empty.answered && sent.isEmpty());
        // Each method gets every argument it might read, and each one sends exactly one request,
        // which makes three in total.
        for (String method : new String[]{"weixinShareText", "weixinShareImage", "weixinShareWebpage"}) {
            Reply reply = host.call(method, FltNativePluginTest.args("scene", 1, "text", "hi",
                    "imageData", FltNativePluginTest.PNG, "webpageUrl", "https://example.com"));
            assertTrue(reply.answered);
            assertNull(reply.value);
        }
        assertEquals(3, sent.size());
        // Index 2 is the request from weixinShareWebpage, and its scene comes straight from the
        // "scene" argument.
        assertEquals(1, ((SendMessageToWX.Req) sent.get(2)).scene);
    }

}
