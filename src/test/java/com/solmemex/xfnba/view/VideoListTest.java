/*
 * Robolectric tests for the local video list: scanning external storage, row contents, sort modes
 * and their saved preferences, favourites, delete, rename checks and sharing, plus FileSorter's
 * random order and Const's format lists. start() mounts storage, sets up MainActivity and waits
 * for the scan's done text. names() reads file names straight from the list adapter, so order is
 * checked without layout. Long-press menu entries are picked by position: 0 toggles favourite, 1
 * deletes, 2 renames and 6 shares.
 */
package com.solmemex.xfnba.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solmemex.xfnba.R;
import com.solmemex.xfnba.util.Const;
import com.solmemex.xfnba.util.FileSorter;
import com.solmemex.xfnba.util.TimeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (controller != null) {
            // Only tests that called start() have a controller, which is driven to destroyed here.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void scanFindsVideosButNotAudioOrHiddenFolders() throws Exception {
        // 2048 bytes must show as 2KB, and the set timestamp gives the date text a definite value
        // to compare.
        File a = file("a.mp4", 2048, 1_500_000_000_000L);
        // Found: an uppercase extension and a file in a subfolder. Skipped: audio, text, and
        // anything under a dot-folder.
        file("B.MKV", 10, 0);
        file("sub/c.avi", 10, 0);
        file("d.mp3", 10, 0);
        file("notes.txt", 10, 0);
        file(".hidden/e.mp4", 10, 0);
        start();
        assertEquals(new HashSet<>(Arrays.asList("a.mp4", "B.MKV", "c.avi")), new HashSet<>(names()));

        View row = row("a.mp4");
        assertEquals("a.mp4", text(row, R.id.tv_name));
        assertEquals("2KB", text(row, R.id.tv_file_size));
        assertEquals(TimeUtil.getTime(a.lastModified()), text(row, R.id.tv_create_date));
        // The scan result is also saved in the video_list preference, subfolder files included.
        assertTrue(prefs().getString("video_list", "").contains("c.avi"));
    }

    @Test
    public void sortDialogOrdersEachModeBothWays() throws Exception {
        // Sizes 300, 100, 200 and times 1.1e12, 1.2e12, 1.0e12 ms make the size and date orders
        // differ from the name order.
        file("a.mp4", 300, 1_100_000_000_000L);
        file("b.mp4", 100, 1_200_000_000_000L);
        file("c.mp4", 200, 1_000_000_000_000L);
        start();
        // Indexed by mode*2+down: mode 0 is name, 1 size, 2 date; the positive button sorts
        // ascending and the negative descending. For example, mode 1 with down=1 is index 3,
        // "acb", with sizes 300, 200, 100.
        String[] expected = {"abc", "cba", "bca", "acb", "cab", "bac"};
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        // Confirming without picking an item applies mode 1 ascending, so size is the preselected
        // choice when nothing is stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("b.mp4", "c.mp4", "a.mp4"), names());
        assertEquals(1, prefs().getInt("SortMode", -1));
        for (int mode = 0; mode < 4; mode++) {
            for (int down = 0; down < 2; down++) {
                shadowOf(activity).clickMenuItem(R.id.action_sort);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                shadowOf(dialog).clickOnItem(mode);
                dialog.getButton(down == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                idle();
                StringBuilder order = new StringBuilder();
                for (String name : names()) {
                    order.append(name.charAt(0));
                }
                // Mode 3 is random, so only the set of files is checked.
                if (mode < 3) {
                    assertEquals(expected[mode * 2 + down], order.toString());
                } else {
                    char[] chars = order.toString().toCharArray();
                    Arrays.sort(chars);
                    assertEquals("abc", new String(chars));
                }
            }
        }
        // The last pass, mode 3 with the negative button, leaves SortMode at 3 and SortUp false.
        assertEquals(3, prefs().getInt("SortMode", -1));
        assertFalse(prefs().getBoolean("SortUp", true));
    }

    @Test
    public void favouritesAddRefuseDuplicateAndRemove() throws Exception {
        file("a.mp4", 10, 0);
        start();
        // Long-press item 0 adds to favourites here; the same item in the favourites list removes.
        longPress(0, 0);
        assertEquals("成功加入我喜欢的", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getString("love_video_list", "").contains("a.mp4"));

        // The row's action icon opens a second menu whose item 0 also adds to favourites and
        // refuses a duplicate.
        popup(0, 0);
        assertEquals("该视频已经添加到我喜欢的了", ShadowToast.getTextOfLatestToast());

        ((NavigationView) activity.findViewById(R.id.menu_view)).getMenu().performIdentifierAction(R.id.menu_love, 0);
        idle();
        assertEquals("我喜欢的", text(fragmentView(), R.id.title_tx));
        assertEquals(Arrays.asList("a.mp4"), names());
        longPress(0, 0);
        assertEquals("成功移出我喜欢的", ShadowToast.getTextOfLatestToast());
        assertTrue(names().isEmpty());
        // Removing the last favourite stores an empty JSON array rather than dropping the key.
        assertEquals("[]", prefs().getString("love_video_list", null));
    }

    @Test
    public void deleteRemovesFileAndDropsOneAlreadyGone() throws Exception {
        File a = file("a.mp4", 20, 0);
        File b = file("b.mp4", 10, 0);
        start();
        // Item 1 deletes. The list updates asynchronously, so the test polls until only b.mp4
        // remains.
        longPress(names().indexOf("a.mp4"), 1);
        waitFor(() -> names().equals(Arrays.asList("b.mp4")));
        assertFalse(a.exists());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // b.mp4 is removed behind the list's back; deleting it from the list still drops the row
        // but reports the file was already missing.
        assertTrue(b.delete());
        longPress(0, 1);
        waitFor(() -> names().isEmpty());
        assertEquals("文件本身就不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameRefusesSpecialCharacterThenRenames() throws Exception {
        File a = file("a.mp4", 10, 0);
        start();
        // A name with a special character is refused and the file stays in place.
        rename(0, "a*b.mp4");
        assertEquals(activity.getString(R.string.error_special_characters), ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());

        rename(0, "new.mp4");
        waitFor(() -> names().equals(Arrays.asList("new.mp4")));
        assertFalse(a.exists());
        assertTrue(new File(a.getParentFile(), "new.mp4").exists());
    }

    @Test
    public void renameChecks() throws Exception {
        file("a.mp4", 20, 0);
        file("b.mp4", 10, 0);
        start();
        int a = names().indexOf("a.mp4");
        // Each of * " : ? | { } is refused.
        for (char c : "*\":?|{}".toCharArray()) {
            rename(a, "x" + c + ".mp4");
            assertEquals(activity.getString(R.string.error_special_characters), ShadowToast.getTextOfLatestToast());
        }
        // Renaming onto an existing name warns with the old name followed by the warning text.
        // Renaming to the same name shows the unchanged-name prompt.
        rename(a, "b.mp4");
        assertEquals("a.mp4 " + activity.getString(R.string.action_warning), ShadowToast.getTextOfLatestToast());
        rename(a, "a.mp4");
        assertEquals(activity.getString(R.string.error_revised_prompt), ShadowToast.getTextOfLatestToast());
        // Forty-six x's plus ".mp4" make 50 characters, which is accepted; with the extra "y" the
        // name is 51 characters and gets the length warning.
        String fifty = new String(new char[46]).replace('\0', 'x') + ".mp4";
        rename(a, "y" + fifty);
        assertEquals(activity.getString(R.string.nameLengthWarnig), ShadowToast.getTextOfLatestToast());
        // None of the refused renames changed the files on disk.
        assertEquals(new HashSet<>(Arrays.asList("a.mp4", "b.mp4")), new HashSet<>(Arrays.asList(
                Environment.getExternalStorageDirectory().list((d, n) -> n.endsWith(".mp4")))));

        rename(a, fifty);
        waitFor(() -> names().contains(fifty));
    }

    @Test
    public void shareSendsVideoChooser() throws Exception {
        File a = file("a.mp4", 10, 0);
        start();
        longPress(0, 6);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void randomSorterDrawsOneKeyPerFile() {
        // Repeated comparisons must agree and reversed ones must have opposite sign, which holds
        // only if each file gets one fixed key for seed 7 rather than a fresh random value per
        // compare.
        FileSorter sorter = new FileSorter(7);
        File[] files = new File[300];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File("/v/" + i + ".mp4");
        }
        for (int i = 1; i < files.length; i++) {
            int c = sorter.compare(files[i - 1], files[i]);
            assertEquals(c, sorter.compare(files[i - 1], files[i]));
            assertEquals(Integer.signum(c), -Integer.signum(sorter.compare(files[i], files[i - 1])));
        }
        // Sorting must neither throw nor lose files; all 300 remain distinct and in non-decreasing
        // order.
        Arrays.sort(files, sorter);
        for (int i = 1; i < files.length; i++) {
            assertTrue(sorter.compare(files[i - 1], files[i]) <= 0);
        }
        assertEquals(300, new HashSet<>(Arrays.asList(files)).size());
    }

    @Test
    public void formatListsMatchWholeSuffixes() {
        for (String s : new String[]{".mp4", ".mkv", ".avi", ".3gp", ".flv", ".rmvb", ".wmv", ".mov"}) {
            assertTrue(s, Const.VIDEO_FORMAT_LIST.contains(s));
        }
        for (String s : new String[]{".mp3", ".wav", ".aac"}) {
            assertTrue(s, Const.MUSIC_FORMAT_LIST.contains(s));
            assertFalse(s, Const.VIDEO_FORMAT_LIST.contains(s));
        }
        // Entries match only as whole strings, so a missing dot, a partial or longer extension,
        // and the empty string are all absent.
        for (String s : new String[]{"mp4", ".mp", ".mp44", ""}) {
            assertFalse(s, Const.VIDEO_FORMAT_LIST.contains(s));
        }
    }

    /**
     * Parent directories are created so paths like sub/c.avi and .hidden/e.mp4 work. A modified
     * value of 0 keeps the filesystem's own timestamp.
     */
    private static File file(String name, int size, long modified) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        if (modified > 0) {
            f.setLastModified(modified);
        }
        return f;
    }

    private void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The list fragment sets tv_loading to the done text when scanning ends, so waiting for it
        // ensures the adapter is filled.
        waitFor(() -> "扫描完毕".equals(text(fragmentView(), R.id.tv_loading)));
    }

    private View fragmentView() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame).getView();
    }

    private ListView list() {
        return fragmentView().findViewById(R.id.lv_video);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(((File) list().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private View row(String name) {
        // Builds the row from the adapter instead of the laid-out ListView, so the row exists
        // regardless of layout.
        return list().getAdapter().getView(names().indexOf(name), null, list());
    }

    private void longPress(int row, int item) {
        ListView lv = list();
        // Fires the long-press listener directly, then picks the item by position in the support
        // AlertDialog it opened.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(row), row, row);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    private void popup(int row, int item) {
        list().getAdapter().getView(row, null, list()).findViewById(R.id.iv_action).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /**
     * Rename is long-press item 2. The new name goes into rename_edit and is confirmed with the
     * positive button.
     */
    private void rename(int row, String name) {
        longPress(row, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.rename_edit)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private android.content.SharedPreferences prefs() {
        return activity.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 50 times at 100 ms, idling the looper each time, and fails if the condition is
     * still false after about 5 s.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
