/*
 * Sends a WeChat payment request for an order. The result arrives later through WXPayEntryActivity
 * and PayListenerUtils, not from init.
 */
package com.solmemex.xfnba.wxapi;

import android.app.Activity;

import com.solmemex.xfnba.util.TagUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPay {

    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";

    private Activity activity;
    private IWXAPI api;

    public WXPay(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, APP_ID);
    }

    public void init(String outTradeNo, String body, String price) {
        // Without the WeChat app no result would come back, so the error is broadcast here to
        // inform the listeners that are waiting.
        if (!api.isWXAppInstalled()) {
            TagUtil.showToast("您还没有安装微信");
            PayListenerUtils.getInstance(activity).addError();
            return;
        }
        api.registerApp(APP_ID);

        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = outTradeNo;
        req.nonceStr = outTradeNo;
        // Seconds as text: 123456789 ms gives "123456".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        // Body and price joined by a comma, such as "VIP,9.9".
        req.extData = body + "," + price;
        api.sendReq(req);
    }
}
