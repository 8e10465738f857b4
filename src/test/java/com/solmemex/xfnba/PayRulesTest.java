/*
 * Robolectric tests for the payment rules. They cover expiry comparison, the price-to-membership
 * mapping that savePayData stores (read back with AVQuery), parsing of the pay SDK's result map,
 * and building and RSA2 signing of the order string.
 */
package com.solmemex.xfnba;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.solmemex.xfnba.alipay.OrderInfoUtil2_0;
import com.solmemex.xfnba.alipay.PayResult;
import com.solmemex.xfnba.util.HttpUtil;
import com.solmemex.xfnba.util.TimeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    /**
     * Uses the same pattern as Utility.getLastDate. Fixed-width, zero-padded fields make string
     * order match time order, which the expiry bracket below relies on.
     */
    private static String inMonths(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    @Test
    public void compareIsTrueBeforeExpiryAndForever() {
        String now = TimeUtil.getCurrentDate();
        // compare should be true only while the second date is still ahead, and true for the
        // literal "forever".
        assertFalse(TimeUtil.compare(now, inMonths(-1)));
        assertTrue(TimeUtil.compare(now, inMonths(1)));
        assertTrue(TimeUtil.compare(now, "forever"));
    }

    @Test
    public void savePayDataChoosesVipOrHighVip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Fixes ANDROID_ID so that the device id seen during the test is known.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "pay-rules-device");
        // Each row is price, expected vip field and months added to the expiry: 9.92 gives vip for
        // 1 month, while 29.92 and 2999 give highVip for 12.
        String[][] cases = {{"9.92", "vip", "1"}, {"29.92", "highVip", "12"}, {"2999", "highVip", "12"}};
        for (String[] c : cases) {
            // nanoTime makes each order id unique, so the query matches only this case's record.
            String order = "order-" + System.nanoTime();
            // Reading the clock before and after the save brackets the stored expiry, so a second
            // passing during the call cannot fail the check.
            String before = inMonths(Integer.parseInt(c[2]));
            HttpUtil.savePayData(context, 401, c[0], "", order, 9.9, new Handler(Looper.getMainLooper()));
            String after = inMonths(Integer.parseInt(c[2]));
            final List<AVObject> found = new ArrayList<>();
            new AVQuery<AVObject>("xfplayysdq").whereEqualTo("orderid", order).findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> objects, AVException e) {
                    found.addAll(objects);
                }
            });
            // Idling the main looper runs the callbacks posted there, so found is filled before
            // the assertions.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, found.size());
            // The object's toString is JSON whose serverData holds the stored fields.
            JSONObject data = new JSONObject(found.get(0).toString()).getJSONObject("serverData");
            assertEquals(c[0], c[1], data.getString("vip"));
            String expiry = data.getString("expiredate");
            assertTrue(c[0] + " " + expiry, expiry.compareTo(before) >= 0 && expiry.compareTo(after) <= 0);
        }
    }

    @Test
    public void payResultReadsAlipaysAnswer() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("result", "{\"code\":\"10000\"}");
        raw.put("memo", "处理成功");
        // PayResult should expose the three keys of the raw answer map unchanged.
        PayResult result = new PayResult(raw);
        assertEquals("9000", result.getResultStatus());
        assertEquals("{\"code\":\"10000\"}", result.getResult());
        assertEquals("处理成功", result.getMemo());
    }

    @Test
    public void orderStringAndItsSignature() throws Exception {
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(RuntimeEnvironment.getApplication(), "app1", true, 29.92);
        // The encoded string must list exactly these seven keys in sorted order, each URL-encoded
        // so that decoding gives back the map's value.
        String[] pairs = OrderInfoUtil2_0.buildOrderParam(params).split("&");
        String[] keys = {"app_id", "biz_content", "charset", "method", "sign_type", "timestamp", "version"};
        assertEquals(keys.length, pairs.length);
        for (int i = 0; i < keys.length; i++) {
            assertTrue(pairs[i], pairs[i].startsWith(keys[i] + "="));
            assertEquals(params.get(keys[i]), URLDecoder.decode(pairs[i].substring(keys[i].length() + 1), "UTF-8"));
        }
        assertEquals("app1", params.get("app_id"));
        assertEquals("RSA2", params.get("sign_type"));
        JSONObject biz = new JSONObject(params.get("biz_content"));
        assertEquals("29.92", biz.getString("total_amount"));
        assertEquals("QUICK_MSECURITY_PAY", biz.getString("product_code"));
        assertFalse(biz.getString("out_trade_no").isEmpty());
        assertFalse(biz.getString("subject").isEmpty());

        // A fresh 2048-bit key, passed as the Base64 of its PKCS#8 encoding, lets the test verify
        // the signature with the matching public key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        String sign = OrderInfoUtil2_0.getSign(params, Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()), true);
        assertTrue(sign, sign.startsWith("sign=") && sign.length() > 5);
        StringBuilder content = new StringBuilder();
        // The signed content is the sorted key=value pairs joined with & and left unencoded. The
        // signature is Base64, then URL-encoded after the sign= prefix.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            content.append(content.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keyPair.getPublic());
        verifier.update(content.toString().getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.getDecoder().decode(URLDecoder.decode(sign.substring(5), "UTF-8"))));
        // A key string that cannot be parsed yields the bare sign= prefix, not an exception.
        assertEquals("sign=", OrderInfoUtil2_0.getSign(params, "YOUR_RSA2_PRIVATE_KEY", true));
    }
}
