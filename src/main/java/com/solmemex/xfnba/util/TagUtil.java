/*
 * Logs under one fixed tag and shows short or long toasts through the application context, which
 * is available only after MyApplication.onCreate has run.
 */
package com.solmemex.xfnba.util;

import android.util.Log;
import android.widget.Toast;

import com.solmemex.xfnba.MyApplication;

public class TagUtil {

    private static final String TAG = "xfnba";

    public static void TagDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void TagError(String msg) {
        Log.e(TAG, msg);
    }

    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }
}
