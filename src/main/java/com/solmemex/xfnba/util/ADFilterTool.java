/*
 * Checks a URL and a tag against comma-separated lists stored in SettingParameter, read afresh on
 * every call.
 */
package com.solmemex.xfnba.util;

import android.content.Context;
import android.text.TextUtils;

import com.solmemex.xfnba.db.SettingParameter;

public class ADFilterTool {

    public static boolean hasAd(Context context, String url) {
        String adBlock = new SettingParameter().getAdBlock();
        for (String host : adBlock.split(",")) {
            // Uses a substring match: with a list of aa,bb, any URL containing bb counts as an ad.
            // Empty entries from doubled commas are skipped.
            if (!TextUtils.isEmpty(host) && url.contains(host)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTagEnable(Context context, String tag) {
        String yunBos = new SettingParameter().getYunBos();
        for (String t : yunBos.split(",")) {
            // Unlike hasAd, a tag must equal an entry exactly.
            if (!TextUtils.isEmpty(t) && t.equals(tag)) {
                return true;
            }
        }
        return false;
    }
}
