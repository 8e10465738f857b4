/*
 * Saves purchase records to a cloud table through the AVObject/AVQuery API, reads the newest
 * record for this device back, and fetches comma-joined url lists from two other tables. Every
 * call returns at once: the cloud work runs in the background and its result reaches the caller's
 * Handler as one of the message codes declared here. The id from getIMEI both tags each saved
 * record and filters the lookup, so getPayMessage only finds records saved under the same device
 * id. Replies are read by searching the record's toString() text for a quoted key, not by reading
 * fields.
 */
package com.solmemex.xfnba.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.List;
import java.util.Random;

public class HttpUtil {

    /**
     * Values for Message.what: savePayData sends either one, while getPayMessage only ever sends
     * HTTP_SUCCESS and sends nothing when it fails.
     */
    public static final int HTTP_FAIL = 18;
    public static final int HTTP_SUCCESS = 19;

    /**
     * Separate codes let one Handler tell an adBlock reply from a CloudBo reply.
     */
    public static final int HTTP_GET_ADBLOCK_SUCCESS = 111;
    public static final int HTTP_GET_CLOUDBO_SUCCESS = 888;

    private static final String TABLE_NAME = "xfplayysdq";
    private static final String TABLE_NAME_ADBLOCK = "adBlock";
    private static final String TABLE_NAME_CLOUDBO = "CloudBo";

    /**
     * Fills one record from the arguments plus device data and saves it in the background; the
     * handler then gets an empty HTTP_SUCCESS or HTTP_FAIL message. The context is needed for the
     * device id, phone info and IP, and paytype is stored as mapped by Utility.getPayType.
     */
    public static void savePayData(Context context, int paytype, String money,
                                   String address, String orderId, double price, final Handler handler) {

        final AVObject testObject = new AVObject(TABLE_NAME);
        testObject.put("orderid", orderId);

        // Joined with underscores, for example manufacturer "A", model "B" and release "9" give
        // "A_B_9".
        String mode = Build.MANUFACTURER + "_" + Build.MODEL + "_"
                + Build.VERSION.RELEASE;
        String imei = getIMEI(context);

        testObject.put("device", mode);
        testObject.put("imei", imei);
        testObject.put("paytype", Utility.getPayType(paytype));
        testObject.put("money", money);
        testObject.put("remark", "jj mi new");
        testObject.put("phoneinfo", new PhoneInfoUtils(context).getPhoneInfo());
        testObject.put("ip", Utility.getIPAddress(context));
        testObject.put("address", address);

        // money is matched as exact text: "29.92" or "2999" give highVip and getLastDate(12), and
        // any other text, including "29.920", gives vip and getLastDate(1). money must not be
        // null, or equals throws.
        if (!money.equals("29.92") && !money.equals("2999")) {
            testObject.put("vip", "vip");
            testObject.put("expiredate", Utility.getLastDate(1));
        } else {
            testObject.put("vip", "highVip");
            testObject.put("expiredate", Utility.getLastDate(12));
        }
        // Set true for both tiers.
        testObject.put("isvip", true);
        // Stored as its decimal string, so 29.9 becomes "29.9".
        testObject.put("price", price + "");

        // The callback runs after the save finishes; a failure is logged before HTTP_FAIL is sent.
        testObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    handler.sendEmptyMessage(HTTP_SUCCESS);
                } else {
                    // 执行 CRUD 操作失败
                    TagUtil.TagError(e.toString());
                    handler.sendEmptyMessage(HTTP_FAIL);
                }
            }
        });
    }

    /**
     * Asks the telephony service for the device id. A SecurityException is logged and leaves the
     * value "". A null, empty or shorter-than-5-character result is replaced by
     * Settings.Secure.ANDROID_ID, so callers usually get a non-empty id.
     */
    public static final String getIMEI(Context context) {
        TelephonyManager mTelephonyMgr;

        mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
            imei = mTelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
            TagUtil.TagError(e.toString());
        }

        if (null == imei || imei.equals("") || imei.length() < 5) {
            imei = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return imei;
    }

    /**
     * Looks up the records saved under this device's id and sends HTTP_SUCCESS whose obj is a
     * String: "forever", a 19-character date taken from expiredate, or "" when the text has no
     * expiredate key. No message is sent when the query fails or finds no rows.
     */
    public static void getPayMessage(Context context, final Handler handler) {
        AVQuery<AVObject> query = new AVQuery<AVObject>(TABLE_NAME);
        query.whereEqualTo("imei", getIMEI(context));
        // Newest first, so index 0 below is the latest record.
        query.orderByDescending("createdAt");
        try {
            query.findInBackground(new FindCallback<AVObject>() {
                public void done(List<AVObject> avObjects, AVException e) {
                    if (e == null) {
                        if (avObjects.size() > 0) {
                            Message msg = Message.obtain();

                            String serverData = avObjects.get(0).toString();

                            String urlTag = "expiredate\":\"";
                            String foreverTag = "forever";
                            String expiredate = "";

                            if (!TextUtils.isEmpty(serverData)
                                    && serverData.contains(urlTag)) {

                                // The check runs on the whole record text, so "forever" in any
                                // field gives "forever".
                                if (serverData.contains(foreverTag)) {
                                    expiredate = "forever";
                                } else {

                                    // The end index is the value start plus 19, the length of the
                                    // pattern "yyyy-MM-dd HH:mm:ss". For example, if the key text
                                    // ends at index 40, substring(40, 59) takes the next 19
                                    // characters.
                                    int temp = (serverData.indexOf(urlTag))
                                            + urlTag.length()
                                            + "yyyy-MM-dd HH:mm:ss".length();
                                    expiredate = serverData.substring(
                                            (serverData.indexOf(urlTag))
                                                    + urlTag.length(), temp);
                                    TagUtil.TagDebug("expiredate = "
                                            + expiredate);
                                }
                            }
                            msg.obj = expiredate;
                            TagUtil.TagDebug("getPayMessage = "
                                    + serverData);
                            msg.what = HTTP_SUCCESS;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // 查询失败
                        TagUtil.TagError(e.toString());
                    }
                }
            });
        } catch (Exception e) {
            TagUtil.TagError(e.toString());
        }
    }

    /**
     * Returns 16 characters, each drawn from the 15-character alphabet with a fresh Random.
     * Results are not checked against earlier ones.
     */
    public static String getOraderId() {
        String chars = "abcde0123456789";
        String res = "";
        Random rnd = new Random();
        int leng = chars.length();
        for (int i = 0; i < 16; i++) {
            res += chars.charAt(rnd.nextInt(leng));
        }

        return res;
    }

    /**
     * Reads every adBlock row, oldest first, and sends HTTP_GET_ADBLOCK_SUCCESS with the rows' url
     * values joined by commas in obj. Nothing is sent on error or when the table is empty.
     */
    public static void getAdBlock(Context context, final Handler handler) {

        AVQuery<AVObject> query = new AVQuery<AVObject>(TABLE_NAME_ADBLOCK);
        query.orderByAscending("createdAt");

        try {
            query.findInBackground(new FindCallback<AVObject>() {

                @Override
                public void done(List<AVObject> avObjects, AVException e) {

                    if (e == null) {
                        if (avObjects.size() > 0) {
                            StringBuffer sb = new StringBuffer();

                            for (int i = 0; i < avObjects.size(); i++) {
                                String serverData = avObjects.get(i).toString();
                                String urlTag = "url\":\"";

                                if (!TextUtils.isEmpty(serverData) && serverData.contains(urlTag)) {

                                    // The value ends at the first "} in the text, so a row printed
                                    // as ..."url":"a.com"} gives "a.com".
                                    String url = serverData.substring(
                                            (serverData.indexOf(urlTag))
                                                    + urlTag.length(),
                                            serverData.indexOf("\"}"));

                                    sb.append(url);

                                    // A comma goes after every row but the last. If the last row
                                    // has no url, the list ends with a comma.
                                    if (i != (avObjects.size() - 1)) {
                                        sb.append(",");
                                    }
                                }

                            }

                            // Sent even when no row had a url, in which case obj is "".
                            Message msg = Message.obtain();

                            msg.obj = sb.toString();
                            TagUtil.TagDebug("get result = "
                                    + sb.toString());
                            msg.what = HTTP_GET_ADBLOCK_SUCCESS;
                            handler.sendMessage(msg);
                        }

                    } else {
                        // 查询失败
                        TagUtil.TagError(e.toString());
                    }
                }
            });
        } catch (Exception e) {
            TagUtil.TagError(e.toString());
        }
    }

    /**
     * Parses rows the same way as getAdBlock, but reads CloudBo and replies with
     * HTTP_GET_CLOUDBO_SUCCESS.
     */
    public static void getCloudBo(Context context, final Handler handler) {
        AVQuery<AVObject> query = new AVQuery<AVObject>(TABLE_NAME_CLOUDBO);

        // Newest first, so the joined list starts with the most recent url.
        query.orderByDescending("createdAt");
        try {
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> avObjects, AVException e) {
                    if (e == null) {
                        if (avObjects.size() > 0) {
                            StringBuffer sb = new StringBuffer();

                            for (int i = 0; i < avObjects.size(); i++) {
                                String serverData = avObjects.get(i).toString();
                                String urlTag = "url\":\"";

                                if (!TextUtils.isEmpty(serverData) && serverData.contains(urlTag)) {

                                    String url = serverData.substring(
                                            (serverData.indexOf(urlTag))
                                                    + urlTag.length(),
                                            serverData.indexOf("\"}"));

                                    sb.append(url);

                                    if (i != (avObjects.size() - 1)) {
                                        sb.append(",");
                                    }
                                }

                            }

                            Message msg = Message.obtain();

                            msg.obj = sb.toString();
                            TagUtil.TagDebug("get result = "
                                    + sb.toString());
                            msg.what = HTTP_GET_CLOUDBO_SUCCESS;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // 查询失败
                        TagUtil.TagError(e.toString());
                    }
                }
            });
        } catch (Exception e) {
            TagUtil.TagError(e.toString());
        }
    }

}
