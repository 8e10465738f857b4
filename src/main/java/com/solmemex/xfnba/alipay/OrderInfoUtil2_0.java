/*
 * Builds and signs a payment order request. buildOrderParamMap fills the fixed request fields plus
 * a JSON biz_content holding the price and a trade number. buildOrderParam turns that map into a
 * URL-encoded query string, and getSign signs the same map and returns a ready sign= pair. The
 * query and the signature match only when both come from the same map, since the timestamp and
 * trade number are fixed when the map is built.
 */
package com.solmemex.xfnba.alipay;

import android.content.Context;
import android.util.Base64;

import com.solmemex.xfnba.util.TagUtil;
import com.solmemex.xfnba.wxapi.WXPayUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderInfoUtil2_0 {

    public static Map<String, String> buildOrderParamMap(Context context, String appId, boolean rsa2, double price) {
        // Insertion order is already alphabetical by key, so buildOrderParam lists the fields in
        // the same order that getSign sorts them into.
        Map<String, String> keyValues = new LinkedHashMap<String, String>();
        keyValues.put("app_id", appId);
        keyValues.put("biz_content", buildBizContent(context, price));
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Uses the device's default time zone, at second precision.
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        keyValues.put("version", "1.0");
        return keyValues;
    }

    private static String buildBizContent(Context context, double price) {
        JSONObject biz = new JSONObject();
        try {
            biz.put("timeout_express", "30m");
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            // String.valueOf keeps Java's double formatting, so 9.9 becomes "9.9" and 10 becomes
            // "10.0".
            biz.put("total_amount", String.valueOf(price));
            biz.put("subject", "赞助");
            biz.put("body", "赞助中心");
            biz.put("out_trade_no", WXPayUtils.getOutTradeNo(context));
        } catch (JSONException e) {
            // On a JSON error the object built so far is still returned, without the fields after
            // the failing put.
            TagUtil.TagError("biz_content: " + e);
        }
        return biz.toString();
    }

    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Only values are URL-encoded; keys are appended as they are.
            sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
        // Sorting the keys makes the signed text independent of map order. Values are used raw
        // here, unlike in buildOrderParam, so the signature covers the unencoded content.
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            if (content.length() > 0) {
                content.append("&");
            }
            content.append(key).append("=").append(map.get(key));
        }
        String sign = "";
        try {
            // The key must be Base64 text of a PKCS#8 RSA private key. rsa2 picks SHA256withRSA,
            // otherwise SHA1withRSA is used.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            signature.update(content.toString().getBytes("UTF-8"));
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure while decoding or signing is only logged, leaving sign empty, so the
            // method returns just "sign=".
            TagUtil.TagError("alipay sign failed: " + e);
        }
        // Standard Base64 output can contain +, / and =, which URL encoding turns into %2B, %2F
        // and %3D.
        return "sign=" + encode(sign);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it
            // would return the value unchanged.
            return value;
        }
    }
}
