/*
 * Keeps a most-recent-first search history as a JSON array string under one key in the shared
 * config preferences file.
 */
package com.solmemex.xfnba.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmemex.xfnba.MyApplication;
import com.solmemex.xfnba.util.TagUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class MySharedPreferences {

    private static final String SEARCH_HISTORY_KEY = "search_history";

    private SharedPreferences sp;

    public MySharedPreferences() {
        // Needs MyApplication.onCreate to have run, since the context comes from its static
        // getter.
        sp = MyApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void saveSearchHistory(String keyword) {
        List<String> list = getSearchList();
        // Removing before inserting keeps each keyword once and moves a repeated one to the front:
        // history [a, b] plus b becomes [b, a].
        list.remove(keyword);
        list.add(0, keyword);
        // commit writes synchronously on the calling thread.
        sp.edit().putString(SEARCH_HISTORY_KEY, new JSONArray(list).toString()).commit();
    }

    public List<String> getSearchList() {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(sp.getString(SEARCH_HISTORY_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // If the stored text cannot be parsed, the error is logged and the entries read before
            // it are returned.
            TagUtil.TagError(e.toString());
        }
        return list;
    }
}
