/*
 * Reads and writes four settings in the shared config preferences file: a VIP flag, an expiry
 * string, and two strings that ADFilterTool splits on commas.
 */
package com.solmemex.xfnba.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmemex.xfnba.MyApplication;

public class SettingParameter {

    private SharedPreferences sp;

    public SettingParameter() {
        sp = MyApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Defaults to false when never written; the string getters default to an empty string.
     */
    public boolean getIsVip() {
        return sp.getBoolean("isVip", false);
    }

    public void setIsVip(boolean isVip) {
        // Each setter commits synchronously on the calling thread.
        sp.edit().putBoolean("isVip", isVip).commit();
    }

    public String getExpiredate() {
        return sp.getString("expiredate", "");
    }

    public void setExpiredate(String expiredate) {
        sp.edit().putString("expiredate", expiredate).commit();
    }

    public String getYunBos() {
        return sp.getString("yunBos", "");
    }

    public void setYunBos(String yunBos) {
        sp.edit().putString("yunBos", yunBos).commit();
    }

    public String getAdBlock() {
        return sp.getString("adBlock", "");
    }

    public void setAdBlock(String adBlock) {
        sp.edit().putString("adBlock", adBlock).commit();
    }
}
