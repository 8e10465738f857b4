// Stand-in for LeanCloud's AVObject: kept in an in-process store instead of the cloud.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Unlike LeanCloud, which sends saves to its cloud service, objects here live in a static
 * in-process map keyed by class name.
 */
public class AVObject {

    private static final Map<String, List<AVObject>> STORE = new HashMap<>();
    private static long saveSequence;

    final String className;
    final Map<String, Object> serverData = new LinkedHashMap<>();
    String objectId;
    Date createdAt;
    long sequence;

    public AVObject(String className) {
        this.className = className;
    }

    public synchronized void put(String key, Object value) {
        serverData.put(key, value);
    }

    /**
     * Never fails and always reports a null error; saving the same object again adds nothing,
     * where the real SDK would send an update.
     */
    public void saveInBackground(final SaveCallback callback) {
        synchronized (STORE) {
            if (objectId == null) {
                objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                createdAt = new Date();
                sequence = ++saveSequence;
                List<AVObject> objects = STORE.get(className);
                if (objects == null) {
                    objects = new ArrayList<>();
                    STORE.put(className, objects);
                }
                objects.add(this);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    static List<AVObject> snapshot(String className) {
        synchronized (STORE) {
            List<AVObject> objects = STORE.get(className);
            return objects == null ? new ArrayList<AVObject>() : new ArrayList<>(objects);
        }
    }

    synchronized Object get(String key) {
        return serverData.get(key);
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"className\":").append(quote(className));
        if (objectId != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            sb.append(",\"objectId\":").append(quote(objectId));
            sb.append(",\"createdAt\":").append(quote(format.format(createdAt)));
        }
        sb.append(",\"serverData\":{");
        boolean first = true;
        for (Map.Entry<String, Object> entry : serverData.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(quote(entry.getKey())).append(':');
            Object value = entry.getValue();
            if (value == null || value instanceof Boolean || value instanceof Number) {
                sb.append(value);
            } else {
                sb.append(quote(value.toString()));
            }
        }
        return sb.append("}}").toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
