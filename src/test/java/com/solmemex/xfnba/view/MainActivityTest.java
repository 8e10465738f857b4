/*
 * Robolectric test that launches the main screen and drains the main looper so posted startup work
 * has run. It then checks the toolbar title and which drawer items are visible. It taps the
 * toolbar's navigation toggle and requires the drawer to open. Finally it checks that the fragment
 * in main_frame shows the local video list with its title.
 */
package com.solmemex.xfnba.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.solmemex.xfnba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDrawerToolbarAndLocalList() {
        // setup() runs the activity through create, start, resume and making it visible before the
        // looper is drained.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // Both the support action bar and the toolbar must report the same title, so the toolbar
        // is the one installed as the action bar.
        assertEquals("首页", activity.getSupportActionBar().getTitle());
        assertEquals("首页", toolbar.getTitle());

        NavigationView nav = activity.findViewById(R.id.menu_view);
        Menu menu = nav.getMenu();
        assertTrue(menu.findItem(R.id.menu_fuli).isVisible());
        assertTrue(menu.findItem(R.id.menu_simi).isVisible());
        assertFalse(menu.findItem(R.id.menu_news).isVisible());
        assertFalse(menu.findItem(R.id.menu_ge).isVisible());

        ArrayList<View> toggle = new ArrayList<>();
        // The drawer toggle has no id of its own and is found by its content description, the
        // draw_open string; get(0) takes the first match.
        toolbar.findViewsWithText(toggle, activity.getString(R.string.draw_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        // The drawer opens by animation. Ten 100 ms steps advance one second of looper time, and
        // drawing the decor view into a 1x1 bitmap each step lets frame-driven animation progress.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) activity.findViewById(R.id.main_drawer)).isDrawerOpen(nav));

        View list = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame).getView();
        assertTrue(list.findViewById(R.id.lv_video).isShown());
        // The expected title includes a trailing space.
        assertEquals("本地视频 ", ((TextView) list.findViewById(R.id.title_tx)).getText().toString());
    }
}
