/*
 * Runs as a JUnit test. It mounts emulated external storage, optionally seeds it, starts the
 * launcher activity through its lifecycle and lets queued main-thread work run. It then renders
 * the window to a PNG and walks the view tree for text.
 */
package com.solmemex.xfnba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the manifest's launcher activity under Robolectric, lets it settle,
 * saves target/screen.png and prints the texts it shows. -Dvideos=DIR first copies DIR's files into the
 * device's external storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Marks storage as mounted, so code that checks MEDIA_MOUNTED, such as Util.getSDCardPath,
        // sees the external directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String videos = System.getProperty("videos");
        File[] files = videos == null ? null : new File(videos).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Only plain files at the top level are copied; Files.copy throws if a file with that
            // name already exists.
            if (files[i].isFile()) {
                Files.copy(files[i].toPath(), new File(Environment.getExternalStorageDirectory(), files[i].getName()).toPath());
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launcher entry, so whichever activity is declared
        // there is the one started.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start and resume, then makes the window visible.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // About two seconds of real time. The main looper is idled after each pause, so work
        // posted from background threads, such as BasicOkhttp's handler posts, gets run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = activity.getWindow().getDecorView();
        // setup has already laid out the decor view, so its size sets the bitmap size; NATIVE
        // graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png);
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // Skips invisible and gone subtrees entirely. Buttons are TextViews, so their labels are
        // printed as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
