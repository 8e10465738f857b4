/*
 * Builds and signs an Alipay order, then runs the payment on a background thread and posts the
 * result to a caller-supplied Handler. pay asks getPayAppID and getRSA2Private for the app ID and
 * key. Both check the same feature tags in the same order (jianxia, then qimeng, then landeng), so
 * the ID and key always come from the same set. The QIMENG set is used when no tag is enabled.
 */
package com.solmemex.xfnba.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.solmemex.xfnba.MyApplication;
import com.solmemex.xfnba.util.ADFilterTool;

import java.util.Map;

public class AliPayUtils {

    public static final String RSA_PRIVATE = "";
    /**
     * Set as Message.what on the result message, so the receiving Handler can tell payment results
     * apart from its other messages.
     */
    public static final int SDK_PAY_FLAG = 1;


    public static final double VIP_PRICE = 9.92;
    public static final double VIP_HIGH_PRICE = 29.92;

    public Activity activity;

    public static final String PAY_APP_ID_QIMENG = "YOUR_ALIPAY_APP_ID";
    public static final String RSA2_PRIVATE_QIMENG = "YOUR_RSA2_PRIVATE_KEY";

    public static final String PAY_APP_ID_JIANXIA = "YOUR_ALIPAY_APP_ID";
    public static final String RSA2_PRIVATE_JIANXIA = "YOUR_RSA2_PRIVATE_KEY";

    public static final String PAY_APP_ID_LANDENG = "YOUR_ALIPAY_APP_ID_2";
    public static final String RSA2_PRIVATE_LANDENG = "YOUR_RSA2_PRIVATE_KEY";


    public AliPayUtils(Activity activity) {
        this.activity = activity;
    }

    public void pay(final Activity context, final double price, final Handler mHandler) {
        final String orderInfo;
        // RSA2 signing is chosen only when the selected key is non-empty. The same flag is passed
        // to both the param builder and the signer so they agree.
        boolean rsa2 = (getRSA2Private().length() > 0);
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(context, getPayAppID(), rsa2, price);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

        String privateKey = getRSA2Private();
        String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
        // The order string is the encoded params followed by the signature as one more "&"-joined
        // field.
        orderInfo = orderParam + "&" + sign;

        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(context);
                // payV2 blocks until the Alipay flow finishes, and the true argument shows its
                // loading UI. That is why this runs off the calling thread.
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Bundle bundle = new Bundle();
                // The price travels as a string in the Bundle, for example 9.92 becomes "9.92",
                // next to the raw result map in msg.obj.
                bundle.putString("price", price + "");

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                msg.setData(bundle);
                // sendMessage hands the result back to whatever thread owns mHandler, usually the
                // UI thread.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    private String getPayAppID() {
        String appId;

        // Tag order decides which account wins when several tags are enabled. For example, jianxia
        // and landeng both enabled gives jianxia.
        if (ADFilterTool.isTagEnable(MyApplication.getInstance().getAppContext(), "is_change_jianxia")) {
            appId = PAY_APP_ID_JIANXIA;
        } else if (ADFilterTool.isTagEnable(MyApplication.getInstance().getAppContext(), "is_mi_change_qimeng")) {
            appId = PAY_APP_ID_QIMENG;
        } else if (ADFilterTool.isTagEnable(MyApplication.getInstance().getAppContext(), "is_change_landeng")) {
            appId = PAY_APP_ID_LANDENG;
        } else {
            appId = PAY_APP_ID_QIMENG;
        }

        return appId;
    }

    private String getRSA2Private() {
        String rsa2;

        // Keep these branches in step with getPayAppID, or the order would be signed with a key
        // for a different app ID.
        if (ADFilterTool.isTagEnable(MyApplication.getInstance().getAppContext(), "is_change_jianxia")) {
            rsa2 = RSA2_PRIVATE_JIANXIA;
        } else if (ADFilterTool.isTagEnable(MyApplication.getInstance().getAppContext(), "is_mi_change_qimeng")) {
            rsa2 = RSA2_PRIVATE_QIMENG;
        } else if (ADFilterTool.isTagEnable(MyApplication.getInstance().getAppContext(), "is_change_landeng")) {
            rsa2 = RSA2_PRIVATE_LANDENG;
        } else {
            rsa2 = RSA2_PRIVATE_QIMENG;
        }

        return rsa2;
    }

}
