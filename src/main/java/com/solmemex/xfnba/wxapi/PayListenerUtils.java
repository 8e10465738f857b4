/*
 * Process-wide hub for payment results. Screens register listeners, and payment code broadcasts
 * success, error or cancel to each registered listener in registration order.
 */
package com.solmemex.xfnba.wxapi;

import android.content.Context;

import java.util.ArrayList;

public class PayListenerUtils {

	private static PayListenerUtils instance;

	/**
	 * A static list shared by all callers. Listeners stay registered until they are removed. A
	 * callback must not add or remove listeners, because the for-each loops below would then throw
	 * ConcurrentModificationException.
	 */
	private final static ArrayList<PayResultListener> resultList = new ArrayList<PayResultListener>();

	private Context mContext;

	private PayListenerUtils(Context context) {

		mContext = context;
	}

	/**
	 * Only the first context passed is kept; later ones are ignored.
	 */
	public synchronized static PayListenerUtils getInstance(Context context) {
		if (instance == null) {

			instance = new PayListenerUtils(context);
		}

		return instance;
	}

	public void addListener(PayResultListener payResultListener) {
		if (!resultList.contains(payResultListener)) {
			resultList.add(payResultListener);
		}
	}

	public void removeListener(PayResultListener payResultListener) {
		if (resultList.contains(payResultListener)) {
			resultList.remove(payResultListener);
		}
	}

	public void addSuccess() {
		for (PayResultListener payResultListener : resultList) {
			payResultListener.onPaySuccess();
		}
	}

	public void addError() {
		for (PayResultListener payResultListener : resultList) {
			payResultListener.onPayError();
		}
	}

	public void addCancel() {
		for (PayResultListener payResultListener : resultList) {
			payResultListener.onPayCancel();
		}
	}

	public interface PayResultListener {
		public void onPaySuccess();

		public void onPayError();

		public void onPayCancel();
	}

}
