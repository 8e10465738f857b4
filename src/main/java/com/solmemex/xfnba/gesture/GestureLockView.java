/*
 * Draws a 3x3 grid of dots and turns a touch drag into a pattern string, with dots numbered 0 to 8
 * row by row. onTouchEvent records the finger position and adds any dot under it to the ordered
 * selected list. When the finger lifts, it joins the indices into a string for the listener.
 * onDraw renders lines between selected dots, a trailing line to the finger while drawing, and
 * then the dots.
 */
package com.solmemex.xfnba.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solmemex.xfnba.R;

import java.util.ArrayList;
import java.util.List;

public class GestureLockView extends View {

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds dot indices in the order they were touched; each index appears at most once.
     */
    private final List<Integer> selected = new ArrayList<>();
    private float touchX;
    private float touchY;
    private boolean drawing;
    private final int selectedColor;
    private OnPatternListener listener;

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
        linePaint.setColor(selectedColor);
        linePaint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    private float centerX(int index) {
        // The column is index % 3 and each cell is a third of the width, so in a 300-pixel-wide
        // view index 4 sits at 100 * 1.5 = 150.
        return getWidth() / 3f * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return getHeight() / 3f * (index / 3 + 0.5f);
    }

    private float radius() {
        // Dots are drawn at a quarter of the cell size, which is 25 pixels in a 300 by 300 view.
        return Math.min(getWidth(), getHeight()) / 3f / 4f;
    }

    private int hitPoint(float x, float y) {
        // The hit area is larger than the drawn dot, 40 pixels against 25 in a 300 by 300 view,
        // and the first dot within range wins.
        float hit = Math.min(getWidth(), getHeight()) / 3f / 2.5f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= hit * hit) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous pattern.
                selected.clear();
                drawing = true;
                addHit();
                break;
            case MotionEvent.ACTION_MOVE:
                addHit();
                break;
            case MotionEvent.ACTION_UP:
                addHit();
                drawing = false;
                // Lifting without touching any dot reports nothing; otherwise indices 0, 1, 2, 5
                // produce the string 0125.
                if (!selected.isEmpty() && listener != null) {
                    StringBuilder pattern = new StringBuilder();
                    for (int i : selected) {
                        pattern.append(i);
                    }
                    listener.onPatternDone(pattern.toString());
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to the view.
        return true;
    }

    private void addHit() {
        int index = hitPoint(touchX, touchY);
        // Passing over a dot again does not add it, and dots lying between two touched ones are
        // not added automatically.
        if (index >= 0 && !selected.contains(index)) {
            selected.add(index);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
        }
        // The trailing line to the finger is shown only while the finger is down.
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            pointPaint.setColor(selected.contains(i) ? selectedColor : Color.LTGRAY);
            canvas.drawCircle(centerX(i), centerY(i), radius(), pointPaint);
        }
    }

    public interface OnPatternListener {
        void onPatternDone(String pattern);
    }
}
