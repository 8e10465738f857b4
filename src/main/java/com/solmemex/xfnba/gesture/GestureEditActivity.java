/*
 * Sets a gesture password in two rounds. GestureLockView reports each finished pattern to
 * onPattern, which requires at least four dots and holds the first drawing in firstPattern. On a
 * matching second drawing it saves the pattern under VideoListFragment's keys and finishes with
 * RESULT_OK.
 */
package com.solmemex.xfnba.gesture;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.solmemex.xfnba.R;
import com.solmemex.xfnba.util.Pref;
import com.solmemex.xfnba.util.TagUtil;
import com.solmemex.xfnba.view.VideoListFragment;

public class GestureEditActivity extends AppCompatActivity {

    private TextView tv_gesture_hint;
    /**
     * Null until a valid first pattern is drawn, and reset to null on a mismatch so the user
     * starts again from the first round.
     */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_edit);
        tv_gesture_hint = findViewById(R.id.tv_gesture_hint);
        GestureLockView gestureView = findViewById(R.id.gesture_view);
        gestureView.setOnPatternListener(new GestureLockView.OnPatternListener() {
            @Override
            public void onPatternDone(String pattern) {
                onPattern(pattern);
            }
        });
    }

    private void onPattern(String pattern) {
        // Pattern length equals the number of dots, because each dot index is a single digit; for
        // example, 0124 joins four dots.
        if (pattern.length() < 4) {
            showMessage("至少连接4个点，请重新绘制");
            return;
        }
        if (firstPattern == null) {
            firstPattern = pattern;
            tv_gesture_hint.setText("请再次绘制手势密码");
            return;
        }
        if (!firstPattern.equals(pattern)) {
            firstPattern = null;
            showMessage("两次绘制不一致，请重新设置手势密码");
            return;
        }
        // Stores the password before the flag that marks it as set. Both use apply, so the writes
        // finish asynchronously.
        Pref.saveString(VideoListFragment.PREF_PWD_KEY, pattern, this);
        Pref.saveBoolean(VideoListFragment.PREF_SETTED_KEY, true, this);
        TagUtil.showToast("手势密码设置成功");
        setResult(RESULT_OK);
        finish();
    }

    private void showMessage(String message) {
        tv_gesture_hint.setText(message);
        TagUtil.showToast(message);
    }
}
