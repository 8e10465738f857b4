/*
 * Opens the system chooser to send a video file, passing a file URI as the stream extra and the
 * title as the chooser heading.
 */
package com.solmemex.xfnba.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentUtils {

    public static void shareVideo(Activity activity, File file, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
