package com.solmemex.xfnba.util;

import android.content.Context;

import com.solmemex.xfnba.MyApplication;

// Stand-in for the Pangle (TT) ad SDK holder: only keeps the personalised-ads setting.
public class TTAdManagerHolder {

    /**
     * Written with commit(), so it is on disk before returning. The key shares the "config" file.
     */
    public static void updateData(String personalAds) {
        MyApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putString("tt_personal_ads", personalAds).commit();
    }
}
