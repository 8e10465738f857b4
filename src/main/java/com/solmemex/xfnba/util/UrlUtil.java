/*
 * Builds a search-page address by appending the keyword URL-encoded as UTF-8, so "a b" becomes
 * a+b; every Java platform supports UTF-8, so the catch is not expected to run.
 */
package com.solmemex.xfnba.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {

    public static String getYunBoUrl(Context context, String keyword) {
        try {
            return "http://m.520boxtv.com/search.php?name=" + URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
