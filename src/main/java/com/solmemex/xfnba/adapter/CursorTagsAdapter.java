/*
 * Supplies the tag cloud view with one plain TextView per string in the list, built fresh on each
 * getView call with centered dark gray 15sp text.
 */
package com.solmemex.xfnba.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.moxun.tagcloudlib.view.TagsAdapter;

import java.util.List;

public class CursorTagsAdapter extends TagsAdapter {

    private final List<String> list;

    public CursorTagsAdapter(List<String> list) {
        // Keeps the caller's list itself, not a copy, so getCount and getItem follow any later
        // changes to it.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(Context context, int position, ViewGroup parent) {
        TextView tv = new TextView(context);
        tv.setText(list.get(position));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Converts 4dp to pixels for the current screen, for example 8 pixels at a density of 2.0,
        // truncated by the int cast.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
}
