/*
 * Flow layout of tag chips. setTags turns each string into a rounded TextView child. onMeasure and
 * onLayout place the chips left to right and start a new row when the next chip would pass the
 * right edge. A click reports the chip's index to the listener, and setRandomBg recolours chips
 * that already exist, so it must follow setTags.
 */
package com.solmemex.xfnba.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

public class TagCloudView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(int position);
    }

    /**
     * Gap in pixels between chips in a row and between rows, fixed at 8dp at construction.
     */
    private final int spacing;
    private OnTagClickListener onTagClickListener;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    public void setTags(List<String> tags) {
        // Removing old chips first makes each call replace the whole set; an empty list leaves no
        // children.
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            // The index is captured per chip. The listener field is read at click time, so the
            // listener can be set before or after setTags.
            final int position = i;
            TextView tagView = new TextView(getContext());
            tagView.setText(tags.get(i));
            tagView.setTextColor(Color.WHITE);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tagView.setPadding(dp(12), dp(6), dp(12), dp(6));
            tagView.setBackground(roundBg(Color.DKGRAY));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(position);
                    }
                }
            });
            addView(tagView);
        }
    }

    public void setRandomBg(List<String> tags) {
        Random random = new Random();
        // Recolours only the first min(tags.size(), child count) chips. Hue can be anywhere on the
        // wheel, saturation runs 0.5 to 1 and brightness 0.35 to 0.7, which keeps the backgrounds
        // dark behind the white text.
        for (int i = 0; i < tags.size() && i < getChildCount(); i++) {
            float[] hsv = {random.nextFloat() * 360f, 0.5f + random.nextFloat() * 0.5f, 0.35f + random.nextFloat() * 0.35f};
            getChildAt(i).setBackground(roundBg(Color.HSVToColor(hsv)));
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x is where the next chip would start, with the trailing spacing included. A chip
            // wraps only if its row already holds one, so an over-wide chip gets a row of its own,
            // and an UNSPECIFIED width never wraps. Example with maxWidth 200, spacing 16 and
            // chips 80 wide: two chips end at 176, and the third would reach 272, so it starts row
            // two.
            if (x > 0 && widthMode != MeasureSpec.UNSPECIFIED && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
            // Subtracting the trailing spacing gives the widest row's real width, 176 in the
            // example.
            usedWidth = Math.max(usedWidth, x - spacing);
        }
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same wrap rule as onMeasure, with padding added to both the start and the
        // limit, so rows break where the measured height expects them to.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private GradientDrawable roundBg(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(14));
        return drawable;
    }

    private int dp(int value) {
        // The cast truncates: 14dp at density 2.625 is 36.75, so the result is 36 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
