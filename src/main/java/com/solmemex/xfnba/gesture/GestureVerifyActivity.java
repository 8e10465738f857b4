/*
 * Asks for the stored gesture password. A pattern equal to the one saved by GestureEditActivity
 * finishes with RESULT_OK. Anything else shows an error and lets the user retry, and back finishes
 * with RESULT_CANCELED.
 */
package com.solmemex.xfnba.gesture;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.solmemex.xfnba.R;
import com.solmemex.xfnba.util.Pref;
import com.solmemex.xfnba.util.TagUtil;
import com.solmemex.xfnba.view.VideoListFragment;

public class GestureVerifyActivity extends AppCompatActivity {

    private TextView tv_gesture_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        tv_gesture_hint = findViewById(R.id.tv_gesture_hint);
        GestureLockView gestureView = findViewById(R.id.gesture_view);
        gestureView.setOnPatternListener(new GestureLockView.OnPatternListener() {
            @Override
            public void onPatternDone(String pattern) {
                // If no password was ever saved, the stored value is null and equals returns
                // false, so every attempt is rejected.
                if (pattern.equals(Pref.getString(VideoListFragment.PREF_PWD_KEY, GestureVerifyActivity.this))) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    tv_gesture_hint.setText("手势密码错误，请重新绘制");
                    TagUtil.showToast("手势密码错误，请重新绘制");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
