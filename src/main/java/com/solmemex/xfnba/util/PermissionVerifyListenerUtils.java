/*
 * Keeps a process-wide list of permission-result callbacks and fans one success or failure out to
 * every registered callback. Callers get the shared instance, register with addListener, and other
 * code reports the outcome through addSuccess or addFail. Failure callbacks receive the context
 * that the instance was first created with.
 */
package com.solmemex.xfnba.util;

import android.content.Context;

import java.util.ArrayList;

public class PermissionVerifyListenerUtils {
    /**
     * Static, so registrations outlive any one caller; addListener skips an entry that equals one
     * already present.
     */
    private static final ArrayList<PermissionVerifyListener> resultList = new ArrayList<>();
    private static PermissionVerifyListenerUtils instance;

    private Context mContext;

    private PermissionVerifyListenerUtils(Context context) {
        mContext = context;
    }

    /**
     * The context from the first call is kept for the life of the process, and later calls ignore
     * their argument.
     */
    public synchronized static PermissionVerifyListenerUtils getInstance(Context context) {
        if (instance == null) instance = new PermissionVerifyListenerUtils(context);
        return instance;
    }

    public void addListener(PermissionVerifyListener listener) {
        if (!resultList.contains(listener)) {
            resultList.add(listener);
        }
    }

    public void removeListener(PermissionVerifyListener listener) {
        if (resultList.contains(listener)) {
            resultList.remove(listener);
        }
    }

    public void addSuccess() {
        // Iterates the live list, so listeners must not add or remove themselves from inside the
        // callback.
        for (PermissionVerifyListener obj : resultList) {
            obj.onVerfiyPermissionSuccess();
        }
    }

    public void addFail() {
        for (PermissionVerifyListener obj : resultList) {
            obj.onVerfiyPermissionFail(mContext);
        }
    }

    public interface PermissionVerifyListener {
        void onVerfiyPermissionSuccess();

        void onVerfiyPermissionFail(Context mContext);
    }

}
