/*
 * Robolectric tests for several smaller screens and utilities. They cover the push switch
 * persisting its flag, the simplified main activity with its online fragment, back navigation
 * through web history after recreation, and the parse and full-screen web pages. They also check
 * the image loader's placeholder, thumbnail and scaling, and the magneto table refusing a repeated
 * row. Helpers create files on emulated external storage, read the last URL loaded into a platform
 * WebView through its shadow, and poll the main looper while images load.
 */
package com.solmemex.xfnba.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.solmemex.xfnba.R;
import com.solmemex.xfnba.util.LoadImage;
import com.solmemex.xfnba.util.Pref;
import com.solmemex.xfnba.util.SqlDbHelper;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes a View because the SDK WebView exposes its platform WebView through getView; the cast
     * fails for any other view.
     */
    private static String lastUrl(android.view.View webView) {
        return shadowOf((android.webkit.WebView) webView).getLastLoadedUrl();
    }

    /**
     * Writes a short text payload. Tests only need a file with a given name to exist, not valid
     * media.
     */
    private static File file(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("not a video".getBytes());
        }
        return f;
    }

    /**
     * The path is set as the view's tag before loading. The loop polls up to 50 times at 100 ms,
     * idling the looper, until a drawable appears, and returns the view even if none did.
     */
    private static ImageView loadImage(String path) throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setTag(path);
        LoadImage.getInstance().loadImageTask(path, view);
        for (int i = 0; i < 50 && view.getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        return view;
    }

    @Test
    public void geTuiSwitchSavesFlag() {
        GeTuiActivity a = Robolectric.buildActivity(GeTuiActivity.class).setup().get();
        Switch open = a.findViewById(R.id.open);
        // The switch starts checked when nothing is stored. One click stores geTui as false, and a
        // new activity instance reads it back as unchecked.
        assertTrue(open.isChecked());
        open.performClick();
        assertFalse(Pref.getBooleanDefTrue("geTui", a));
        GeTuiActivity again = Robolectric.buildActivity(GeTuiActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.open)).isChecked());
    }

    @Test
    public void mainEasyShowsOnlineFragment2AndPlaysUrl() throws Exception {
        MainEasyActivity a = Robolectric.buildActivity(MainEasyActivity.class).setup().get();
        idle();
        // The simplified activity puts OnLineFragment2 in main_frame on startup.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof OnLineFragment2);
        String url = "file://" + file("clip.mp4").getPath();
        ((EditText) a.findViewById(R.id.et_url)).setText(url);
        a.findViewById(R.id.btn_play).performClick();
        idle();
        JCVideoPlayer player = a.findViewById(R.id.player_jc_video);
        assertEquals(url, player.url);
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        assertTrue(player.isShown());
    }

    @Test
    public void backAfterRecreateStepsBackInWebHistory() {
        ActivityController<MainEasyActivity> controller = Robolectric.buildActivity(MainEasyActivity.class).setup();
        // After recreate, back must still reach the restored fragment's web view: with canGoBack
        // set, one back press calls goBack exactly once.
        controller.recreate();
        idle();
        MainEasyActivity a = controller.get();
        android.webkit.WebView web = ((OnLineFragment2) a.getSupportFragmentManager().findFragmentById(R.id.main_frame)).webview;
        shadowOf(web).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // Same check for MainActivity, after switching it to the online fragment before
        // recreating.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().showOnlineFragment();
        idle();
        main.recreate();
        idle();
        web = ((OnLineFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_frame)).webview;
        shadowOf(web).setCanGoBack(true);
        main.get().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void parseFragmentAndFullScreenLoadTheirUrl() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showParseFragment();
        idle();
        // showParseFragment by itself loads nothing; the URL comes only from the argument given to
        // getNewInstance.
        assertNull(lastUrl(main.findViewById(R.id.webview)));
        // commitNow creates the fragment's view synchronously, so its web view can be checked
        // without idling.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_frame, ParseFragment.getNewInstance("file:///android_asset/duty.html")).commitNow();
        assertEquals("file:///android_asset/duty.html", lastUrl(main.findViewById(R.id.webview)));

        Intent intent = new Intent(main, FullScreenActivity.class).putExtra("url", "file:///android_asset/yszc.html");
        FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        // FullScreenActivity places its SDK WebView as the first child of the content view and
        // loads the url extra into it.
        WebView x5 = (WebView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/yszc.html", lastUrl(x5.getView()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadImageShowsPlaceholderOrThumbnail() throws Exception {
        // A file that is not a video yields the empty_photo placeholder.
        Bitmap none = ((BitmapDrawable) loadImage(file("note.txt").getPath()).getDrawable()).getBitmap();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(none.sameAs(((BitmapDrawable) context.getDrawable(R.drawable.empty_photo)).getBitmap()));

        String video = file("clip.mp4").getPath();
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // Registers a frame at time 1 for this path so the shadow retriever returns it as the
        // video's thumbnail.
        ShadowMediaMetadataRetriever.addFrame(video, 1, frame);
        assertTrue(frame.sameAs(((BitmapDrawable) loadImage(video).getDrawable()).getBitmap()));
        // The thumbnail is also written to the pic directory under the decimal hashCode of the
        // path.
        assertTrue(new File(com.solmemex.xfnba.util.Util.getPicPath(), String.valueOf(video.hashCode())).isFile());

        // The 200-pixel side is brought to 100 and the other side is scaled by the same factor,
        // 0.5, giving 200x100.
        Bitmap zoomed = LoadImage.zoomBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 100);
        assertEquals(200, zoomed.getWidth());
        assertEquals(100, zoomed.getHeight());
    }

    @Test
    public void magnetoTableRefusesRepeatedFileUrl() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new SqlDbHelper(context, "magneto.db", null, 1).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("fileName", "a.mp4");
        row.put("fileUrl", "magnet:?xt=urn:btih:1");
        // insert returns the new row id, or -1 when the table rejects the repeated row.
        assertTrue(db.insert("magneto", null, row) > 0);
        assertEquals(-1, db.insert("magneto", null, row));
    }
}
