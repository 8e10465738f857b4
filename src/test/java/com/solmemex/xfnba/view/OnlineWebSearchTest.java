/*
 * Robolectric tests for the main screen's online features: URL playback, the disclaimer page,
 * double-back exit, search history with VIP gating, the movie web view with ad blocking, history
 * suggestions, link rewriting on type 20, and a cloud-stored tag that hides a drawer item. Helpers
 * start MainActivity and open screens through the drawer menu. After each UI action they drain the
 * main looper so fragment switches and posted work finish before assertions. Preferences such as
 * VIP status and ad-block hosts are written through SettingParameter.
 */
package com.solmemex.xfnba.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.solmemex.xfnba.R;
import com.solmemex.xfnba.db.MySharedPreferences;
import com.solmemex.xfnba.db.SettingParameter;
import com.solmemex.xfnba.widget.PayDialog;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineWebSearchTest {

    /**
     * Builds and fully sets up MainActivity, then idles so work posted during startup has
     * completed.
     */
    private static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fires the drawer item as if it were tapped, with flags 0, then drains the looper so the
     * resulting fragment transaction or activity start is visible.
     */
    private static void drawer(MainActivity a, int id) {
        ((NavigationView) a.findViewById(R.id.menu_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Passes only if the most recent dialog is a PayDialog that is still showing.
     */
    private static void assertPayDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PayDialog && d.isShowing());
    }

    @Test
    public void urlPlaybackRefusesEmptyPlaysFileThenAsksNonVipToPay() throws Exception {
        MainActivity a = start();
        new SettingParameter().setYunBos("is_no_day_night_tag");
        drawer(a, R.id.menu_online);
        EditText url = a.findViewById(R.id.et_url);

        // The first press with an empty URL field must show a toast and not start playback.
        a.findViewById(R.id.btn_play).performClick();
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());

        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        String fileUrl = "file://" + video.getPath();
        url.setText(fileUrl);
        a.findViewById(R.id.btn_play).performClick();
        idle();
        JCVideoPlayer player = a.findViewById(R.id.player_jc_video);
        assertEquals(fileUrl, player.url);
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        assertTrue(player.isShown());
        // No dialog yet, because the first playback by a non-VIP user is allowed.
        assertNull(ShadowDialog.getLatestDialog());

        // A second play press by the same non-VIP user brings up the pay dialog instead of
        // playing.
        a.findViewById(R.id.btn_play).performClick();
        assertPayDialog();
    }

    @Test
    public void disclaimerPageLoadsItsAsset() {
        MainActivity a = start();
        drawer(a, R.id.menu_duty);
        // This drawer item starts WebActivity rather than swapping a fragment, so the intent is
        // taken from the shadow's started-activity queue.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("免责声明", intent.getStringExtra("title"));

        // The captured intent is fed to a fresh WebActivity to check that it turns the title extra
        // into its action bar title and loads the bundled duty.html asset.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("免责声明", web.getSupportActionBar().getTitle());
        android.webkit.WebView view = web.findViewById(R.id.webview);
        assertEquals("file:///android_asset/duty.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void backTwiceExitsOnceDoesNot() {
        MainActivity a = start();
        // The first back press only warns by toast. The immediate second press finishes the
        // activity.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals("再按一次将退出", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchSavesHistoryNewestFirstAndOnlineSearchNeedsVip() {
        MainActivity a = start();
        a.showMagSearchFragment();
        idle();
        TextView text = a.findViewById(R.id.search_text);
        // Searching "old" and then "new" must store history with the newest entry first.
        for (String key : new String[]{"old", "new"}) {
            text.setText(key);
            a.findViewById(R.id.search_button).performClick();
        }
        assertEquals(Arrays.asList("new", "old"), new MySharedPreferences().getSearchList());

        // With VIP not set, the online search button is gated by the pay dialog.
        a.findViewById(R.id.search_online).performClick();
        assertPayDialog();
    }

    @Test
    public void movieSearchLoadsSearchUrlAndBlocksListedAdHost() {
        MainActivity a = start();
        // Type 11 with a keyword loads the site's search page with the keyword percent-encoded as
        // UTF-8; each of the two characters becomes three %XX bytes in the expected URL.
        a.showMovFragment(11, "星球", true);
        idle();
        // The SDK WebView wraps a platform WebView returned by getView, and that platform view is
        // what the Robolectric shadow can inspect.
        WebView web = ((MovFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_frame)).webview;
        assertEquals("http://m.520boxtv.com/search.php?name=%E6%98%9F%E7%90%83",
                shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());

        // The block list is set after the page load, so shouldInterceptRequest must read it per
        // request. A listed host gets a response with null data, and any other host gets null,
        // meaning a normal load.
        new SettingParameter().setAdBlock("ads.example.com");
        WebViewClient client = web.getWebViewClient();
        WebResourceResponse blocked = client.shouldInterceptRequest(web, "http://ads.example.com/banner.js");
        assertNotNull(blocked);
        assertNull(blocked.getData());
        assertNull(client.shouldInterceptRequest(web, "http://m.520boxtv.com/style.css"));
    }

    @Test
    public void historySuggestionTappedAfterFilteringSearchesThatKeyword() throws Exception {
        // History is saved before the activity starts so the suggestion adapter is built with both
        // entries.
        MySharedPreferences history = new MySharedPreferences();
        history.saveSearchHistory("banana");
        history.saveSearchHistory("apple");
        new SettingParameter().setIsVip(true);
        MainActivity a = start();
        a.showMagSearchFragment();
        idle();
        AutoCompleteTextView text = a.findViewById(R.id.search_text);
        ((ArrayAdapter<?>) text.getAdapter()).getFilter().filter("ban");
        for (int i = 0; i < 50 && text.getAdapter().getCount() != 1; i++) {
            Thread.sleep(100);
            idle();
        }
        // The click listener reads the item from the AdapterView it is given. A throwaway ListView
        // over the same adapter makes position 0 resolve to the filtered "banana".
        ListView shown = new ListView(a);
        shown.setAdapter(text.getAdapter());
        text.getOnItemClickListener().onItemClick(shown, null, 0, 0);
        idle();
        // Tapping the suggestion switches main_frame to a MovFragment that searches that keyword.
        WebView web = ((MovFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_frame)).webview;
        assertEquals("http://m.520boxtv.com/search.php?name=banana", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
    }

    @Test
    public void vipLinkOnType20IsRewrittenAndOriginalNavigationStopped() {
        new SettingParameter().setIsVip(true);
        MainActivity a = start();
        a.showMovFragment(20, "", false);
        idle();
        MovFragment movie = (MovFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        WebView web = movie.webview;
        // Returning true cancels the original navigation; the web view loads the site root
        // instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://m.520boxtv.com/ly.php"));
        assertEquals("http://m.520boxtv.com/", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());

        // An inner-class instance needs its enclosing fragment, hence movie.new.
        MovFragment.MyWebChromeClient chrome = movie.new MyWebChromeClient();
        chrome.onShowCustomView(new FrameLayout(a), (com.tencent.smtt.export.external.interfaces.IX5WebChromeClient.CustomViewCallback) null);
        chrome.onHideCustomView();
        // Hiding twice, the second time with no custom view showing, must leave the web view still
        // attached to a parent.
        chrome.onHideCustomView();
        assertTrue(web.getParent() != null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cloudTagHidesOnlineItem() throws Exception {
        // Saves a CloudBo object in the background with a callback that ignores the result.
        AVObject tag = new AVObject("CloudBo");
        tag.put("url", "is_hide_lianjie");
        tag.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
            }
        });
        // AVObject's private static STORE map is reached by reflection so the CloudBo entry can be
        // removed in the finally block whether or not the assertion passes.
        Field store = AVObject.class.getDeclaredField("STORE");
        store.setAccessible(true);
        try {
            MainActivity a = start();
            // With the stored tag present, the online drawer item must be hidden as soon as the
            // activity starts.
            assertFalse(((NavigationView) a.findViewById(R.id.menu_view)).getMenu().findItem(R.id.menu_online).isVisible());
        } finally {
            synchronized (store.get(null)) {
                ((Map<String, ?>) store.get(null)).remove("CloudBo");
            }
        }
    }
}
