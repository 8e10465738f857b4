/*
 * Holds listeners that MyApplication notifies through addBack when the app goes to the background
 * and through addFront when it returns.
 */
package com.solmemex.xfnba.util;

import android.content.Context;

import java.util.ArrayList;

public class AppFrontBackListenerUtils {

	private static AppFrontBackListenerUtils instance;

	private final ArrayList<AppFrontBackListener> resultList = new ArrayList<AppFrontBackListener>();

	private Context mContext;

	private AppFrontBackListenerUtils(Context context) {

		mContext = context;
	}

	public synchronized static AppFrontBackListenerUtils getInstance(Context context) {
		// A different application context replaces the instance, and with it every registered
		// listener.
		if (instance == null || instance.mContext != context.getApplicationContext()) {

			instance = new AppFrontBackListenerUtils(context.getApplicationContext());
		}

		return instance;
	}

	public void addListener(AppFrontBackListener appFrontBackListener) {
		// Registering the same listener twice keeps one entry, matched by equals.
		if (!resultList.contains(appFrontBackListener)) {
			resultList.add(appFrontBackListener);
		}
	}

	public void removeListener(AppFrontBackListener appFrontBackListener) {
		if (resultList.contains(appFrontBackListener)) {
			resultList.remove(appFrontBackListener);
		}
	}

	/**
	 * Listeners must not register or unregister during this loop or the one in addBack, or the
	 * ArrayList iterator throws ConcurrentModificationException.
	 */
	public void addFront() {
		for (AppFrontBackListener appFrontBackListener : resultList) {

			appFrontBackListener.onFront();

		}
	}

	public void addBack() {
		for (AppFrontBackListener appFrontBackListener : resultList) {

			appFrontBackListener.onBack();

		}
	}

	public interface AppFrontBackListener {
		public void onFront();

		public void onBack();
	}

}
