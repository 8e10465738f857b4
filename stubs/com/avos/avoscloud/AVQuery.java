// Stand-in for LeanCloud's AVQuery: filters and sorts the in-process store of AVObject.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVQuery<T extends AVObject> {

    private final String className;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();
    private String orderKey;
    private boolean descending;

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKey = key;
        descending = true;
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orderKey = key;
        descending = false;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        final List<T> result = new ArrayList<>();
        for (AVObject object : AVObject.snapshot(className)) {
            result.add((T) object);
        }
        Iterator<T> it = result.iterator();
        while (it.hasNext()) {
            T object = it.next();
            for (Map.Entry<String, Object> entry : equalTo.entrySet()) {
                Object value = object.get(entry.getKey());
                if (value == null ? entry.getValue() != null : !value.equals(entry.getValue())) {
                    it.remove();
                    break;
                }
            }
        }
        if (orderKey != null) {
            Comparator<T> comparator = new Comparator<T>() {
                @Override
                public int compare(T a, T b) {
                    // Sorts createdAt by save order within this process rather than the server
                    // timestamp the real SDK uses.
                    if ("createdAt".equals(orderKey)) {
                        return Long.compare(a.sequence, b.sequence);
                    }
                    return compareValues(a.get(orderKey), b.get(orderKey));
                }
            };
            Collections.sort(result, descending ? Collections.reverseOrder(comparator) : comparator);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
