/*
 * An order number is the local time to the second (14 digits) plus six zero-padded random digits,
 * 20 characters in all; a random value of 42 adds 000042.
 */
package com.solmemex.xfnba.wxapi;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class WXPayUtils {

    public static String getOutTradeNo(Context context) {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        return time + String.format(Locale.US, "%06d", new Random().nextInt(1000000));
    }
}
