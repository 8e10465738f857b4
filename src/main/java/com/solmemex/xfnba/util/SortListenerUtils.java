/*
 * Passes sort changes, an id and an ascending flag, to every registered SortChangeListener through
 * one shared instance.
 */
package com.solmemex.xfnba.util;

import android.content.Context;

import java.util.ArrayList;

public class SortListenerUtils {

	private static SortListenerUtils instance;

	private final static ArrayList<SortChangeListener> resultList = new ArrayList<SortChangeListener>();

	private Context mContext;

	private SortListenerUtils(Context context) {

		mContext = context;
	}

	/**
	 * Keeps the context from the first call and ignores later ones.
	 */
	public synchronized static SortListenerUtils getInstance(Context context) {
		if (instance == null) {

			instance = new SortListenerUtils(context);
		}

		return instance;
	}

	/**
	 * Listeners already present by equals are not added twice.
	 */
	public void addListener(SortChangeListener sortChangeListener) {
		if (!resultList.contains(sortChangeListener)) {
			resultList.add(sortChangeListener);
		}
	}

	public void removeListener(SortChangeListener sortChangeListener) {
		if (resultList.contains(sortChangeListener)) {
			resultList.remove(sortChangeListener);
		}
	}

	/**
	 * Calls listeners in the order they were added, on the caller's thread.
	 */
	public void addSortChange(int id,  boolean isAsc) {
		for (SortChangeListener sortChangeListener : resultList) {

			sortChangeListener.onSortChange(id, isAsc);

		}
	}

	public interface SortChangeListener {
		public void onSortChange(int id,  boolean isAsc);
	}

}
