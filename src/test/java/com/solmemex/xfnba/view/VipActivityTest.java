/*
 * Robolectric tests of VipActivity's sponsor flow. Each test opens an activity through an
 * ActivityController kept in a field, so tearDown destroys whichever one was built last. The tests
 * click views and dialog buttons, then check the outcome in three places: SettingParameter, the
 * latest toast, and the in-process AVObject store. Saves, queries and toasts finish through tasks
 * posted to the main looper, so the tests drain that looper, directly or through waitFor, before
 * asserting.
 */
package com.solmemex.xfnba.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.solmemex.xfnba.R;
import com.solmemex.xfnba.db.SettingParameter;
import com.solmemex.xfnba.util.HttpUtil;
import com.solmemex.xfnba.wxapi.PayListenerUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    /**
     * Holds only the latest controller; a test that opens twice must destroy the first one itself,
     * as showsStatusOfNewAndVipUser does.
     */
    private ActivityController<?> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private VipActivity openVip() {
        controller = Robolectric.buildActivity(VipActivity.class).setup();
        return (VipActivity) controller.get();
    }

    /**
     * Polls at most millis/100 times, checking before each sleep, so waitFor(5000) tries 50 times
     * and a value under 100 does not wait at all; on timeout it returns quietly and the caller's
     * assert fails.
     */
    private static void waitFor(long millis, Check check) throws Exception {
        for (long i = 0; i < millis / 100 && !check.done(); i++) {
            Thread.sleep(100);
            // Runs the tasks queued on the main looper, where the stub store posts its callbacks;
            // without this the check could never become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    interface Check {
        boolean done();
    }

    /**
     * The fixed-width "yyyy-MM-dd HH:mm:ss" form makes string order match time order, which the
     * year-expiry range check relies on; Calendar.add clamps the day, so day 31 plus one month
     * lands on the shorter month's last day.
     */
    private static String inMonths(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    private static String userName(VipActivity a) {
        return ((TextView) a.findViewById(R.id.user_name)).getText().toString();
    }

    @Test
    public void showsStatusOfNewAndVipUser() {
        assertEquals("点击开通赞助用户,享更多优质服务", userName(openVip()));
        // Destroyed here because openVip replaces the controller field and tearDown would miss
        // this instance.
        controller.destroy();
        String expiry = inMonths(3);
        // Written before reopening so the new activity reads VIP state on creation.
        new SettingParameter().setIsVip(true);
        new SettingParameter().setExpiredate(expiry);
        // substring(0, 10) keeps only the "yyyy-MM-dd" part of the stored expiry.
        assertEquals("欢迎尊敬的赞助用户 " + expiry.substring(0, 10), userName(openVip()));
    }

    @Test
    public void disclaimerRefusedDoesNotPayAgreedStartsAlipay() throws Exception {
        VipActivity a = openVip();
        a.findViewById(R.id.ll_pay_weichat).performClick();
        a.findViewById(R.id.open_vip).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        refused.findViewById(R.id.no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refused.isShowing());
        // No toast after refusing shows that no payment was started.
        assertNull(ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.ll_pay_ali).performClick();
        a.findViewById(R.id.open_vip).performClick();
        Dialog agreed = ShadowDialog.getLatestDialog();
        // A fresh dialog is expected for the second attempt, not the dismissed one.
        assertNotSame(refused, agreed);
        agreed.findViewById(R.id.yes).performClick();
        // Up to 200 polls of 100 ms; the test then expects the payment error toast and no VIP
        // grant.
        waitFor(20000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付异常!", ShadowToast.getTextOfLatestToast());
        assertFalse(new SettingParameter().getIsVip());
    }

    /**
     * The callback is ignored; in the stub the record enters the store at once and only the
     * callback is posted.
     */
    private static void save(String imei, String expiry) {
        AVObject record = new AVObject("xfplayysdq");
        record.put("imei", imei);
        record.put("expiredate", expiry);
        record.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
            }
        });
    }

    @Test
    public void startUpSyncTakesThisDevicesPayRecord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Gives the device a fixed ANDROID_ID before HttpUtil.getIMEI is read here and by the app.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "vip-test-device");
        String expiry = inMonths(2);
        save(HttpUtil.getIMEI(context), expiry);
        // A record for another id with a non-date expiry; the assert on 133 passes only if startup
        // picks this device's record.
        save("another-device", "forever");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(5000, () -> new SettingParameter().getIsVip());
        assertTrue(new SettingParameter().getIsVip());
        assertEquals(expiry, new SettingParameter().getExpiredate());
    }

    @Test
    public void weChatSuccessGivesAYearAndSavesRecord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "wechat-test-device");
        // HAS_DUTY is set true in the "config" preferences before opening; the test then clicks
        // high_vip with no dialog step.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(VipActivity.HAS_DUTY, true).commit();
        VipActivity a = openVip();
        a.findViewById(R.id.ll_pay_weichat).performClick();
        a.findViewById(R.id.high_vip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a plan only starts payment; VIP is granted only after success is reported.
        assertFalse(new SettingParameter().getIsVip());

        // The expiry must fall between one year from just before and one year from just after
        // addSuccess, compared as strings.
        String before = inMonths(12);
        PayListenerUtils.getInstance(context).addSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        String after = inMonths(12);
        String expiry = new SettingParameter().getExpiredate();
        assertTrue(new SettingParameter().getIsVip());
        assertTrue(expiry, expiry.compareTo(before) >= 0 && expiry.compareTo(after) <= 0);
        assertEquals("开通成功,谢谢赞助", ShadowToast.getTextOfLatestToast());

        final List<AVObject> found = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>("xfplayysdq");
        // Newest first, so index 0 on 166 is the record saved by this purchase.
        query.whereEqualTo("imei", HttpUtil.getIMEI(context)).orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> objects, AVException e) {
                found.addAll(objects);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        String saved = found.get(0).toString();
        // The stub's toString quotes string values, so the amount and plan must have been stored
        // as strings.
        assertTrue(saved, saved.contains("\"money\":\"2999\"") && saved.contains("\"vip\":\"highVip\""));
    }
}
