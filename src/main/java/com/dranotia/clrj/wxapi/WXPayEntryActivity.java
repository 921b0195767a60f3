/*
 * WeChat starts this screen to answer a payment: a waiting weixinPay gets the errCode (0 paid,
 * -2 cancelled, -1 failed).
 */
package com.dranotia.clrj.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    protected boolean answers(BaseResp resp) {
        return resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    protected Object reply(BaseResp resp) {
        return resp.errCode;
    }

}
