/*
 * Horizontal row of an icon and a label, inflated from item_view. It is configured from the
 * leftImage and itemText XML attributes, and setters can change both later.
 */
package com.solmemex.xfnba.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmemex.xfnba.R;

public class ItemView extends LinearLayout {

    private ImageView leftImage;
    private TextView textView;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot true puts the inflated views inside this layout, so the findViewById calls
        // below can reach them.
        LayoutInflater.from(context).inflate(R.layout.item_view, this, true);
        leftImage = findViewById(R.id.item_left_image);
        textView = findViewById(R.id.item_text);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        // 0 means the attribute is absent, and then the layout's own image is kept. A missing
        // itemText gives null, which shows an empty label.
        int imageRes = a.getResourceId(R.styleable.ItemView_leftImage, 0);
        if (imageRes != 0) {
            leftImage.setImageResource(imageRes);
        }
        textView.setText(a.getString(R.styleable.ItemView_itemText));
        a.recycle();
    }

    public void setTextView(String text) {
        textView.setText(text);
    }

    public void setLeftImage(int resId) {
        leftImage.setImageResource(resId);
    }
}
