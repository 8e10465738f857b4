/*
 * Stateless storage and formatting helpers. They list the root paths of external storage volumes,
 * turn a byte count into a short readable size, and give a fixed picture folder under primary
 * external storage.
 */
package com.solmemex.xfnba.util;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Util {

    public static String[] getSDCardPath(Context context) {
        List<String> paths = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(Environment.getExternalStorageDirectory().getPath());
        }
        // Each app-specific dir ends in /Android/data/<package>/files, so cutting at that marker
        // gives the volume root: /storage/emulated/0/Android/data/x/files becomes
        // /storage/emulated/0, which the contains check skips when the primary path is already
        // listed.
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            // Entries are null for volumes that are not available at the moment.
            if (dir == null) {
                continue;
            }
            String path = dir.getPath();
            int index = path.indexOf("/Android/data");
            if (index != -1) {
                path = path.substring(0, index);
            }
            if (!paths.contains(path)) {
                paths.add(path);
            }
        }
        return paths.toArray(new String[0]);
    }

    public static String getFileSize(long size) {
        // Locale.US fixes '.' as the decimal mark, and #.## drops trailing zeros: 1536 gives
        // 1.5KB, 1048576 gives 1MB, and 1023 gives 1023B with no decimals.
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }

    public static String getPicPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/.xfnba/pic/";
    }
}
