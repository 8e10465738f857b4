/*
 * Tracks whether the app is in the foreground by counting started activities in a lifecycle
 * callback registered in onCreate. When that count crosses between zero and one, it tells
 * AppFrontBackListenerUtils through addBack or addFront. It also keeps static handles to itself
 * and its application context, which other classes read through the two getters.
 */
package com.solmemex.xfnba;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.solmemex.xfnba.util.AppFrontBackListenerUtils;

public class MyApplication extends Application {

    /**
     * Both statics are set only in onCreate, so the getters return null if called before the
     * application has been created.
     */
    private static MyApplication instance;
    private static Context context;

    /**
     * Counts activities between onStart and onStop. isBack starts false, so the very first launch
     * does not report a return to the foreground.
     */
    private int startedCount = 0;
    private boolean isBack = false;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A rotation stops the old activity and starts the new one, so the count dips to
                // zero and back to one. No front event fires because onActivityStopped skipped
                // setting isBack for a configuration change.
                startedCount++;
                if (startedCount == 1 && isBack) {
                    isBack = false;
                    AppFrontBackListenerUtils.getInstance(context).addFront();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                if (startedCount == 0 && !activity.isChangingConfigurations()) {
                    isBack = true;
                    AppFrontBackListenerUtils.getInstance(context).addBack();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
