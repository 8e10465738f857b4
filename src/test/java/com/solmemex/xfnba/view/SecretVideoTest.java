/*
 * Robolectric tests for the private-video flow: setting and verifying the gesture, and moving a
 * local video into the secret list, which changes its bytes on disk. They also cover entering and
 * leaving secret mode, re-verification after returning from background, removing the lock, the
 * non-VIP limit, and cancellation paths. Most tests store a gesture, write a known 300-byte video,
 * and start MainActivity through a kept controller so it can be paused and resumed. Menus and
 * long-press dialogs are driven directly, and secret mode is judged by the fragment title and the
 * secret list's visibility.
 */
package com.solmemex.xfnba.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solmemex.xfnba.R;
import com.solmemex.xfnba.gesture.GestureEditActivity;
import com.solmemex.xfnba.gesture.GestureVerifyActivity;
import com.solmemex.xfnba.util.FileEnDecryptManager;
import com.solmemex.xfnba.util.Pref;
import com.solmemex.xfnba.widget.PayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecretVideoTest {

    /**
     * Known content where byte i is (i*7) cast to byte; for example index 40 gives 280, stored as
     * 24. Tests compare the file against it to tell whether it is locked.
     */
    private static final byte[] ORIGINAL = new byte[300];

    static {
        for (int i = 0; i < ORIGINAL.length; i++) {
            ORIGINAL[i] = (byte) (i * 7);
        }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void leaveSecretMode() {
        // The manager comes from getInstance and persists between tests, so lockAll with an empty
        // list is called on it before each one.
        FileEnDecryptManager.getInstance().lockAll(new ArrayList<File>());
    }

    @Test
    public void gestureSetThenVerifiedOpensSecretMode() {
        start();
        // With no gesture stored, the secret item asks for GestureEditActivity with request code
        // 100, and that intent builds the editor.
        Activity edit = Robolectric.buildActivity(GestureEditActivity.class,
                requested(R.id.menu_simi, GestureEditActivity.class, 100)).setup().get();
        // The editor finishes only after two identical drawings of 0,1,2,5 in a row; the
        // three-point drawing and the 0,1,2,4 confirmation do not complete it.
        draw(edit, 0, 1, 2);
        draw(edit, 0, 1, 2, 5);
        draw(edit, 0, 1, 2, 4);
        assertFalse(edit.isFinishing());
        draw(edit, 0, 1, 2, 5);
        draw(edit, 0, 1, 2, 5);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(Pref.getBooleanDefFalse(VideoListFragment.PREF_SETTED_KEY, ctx));

        // Now that a gesture is stored, the same menu item requests GestureVerifyActivity with
        // code 200 instead.
        Activity verify = Robolectric.buildActivity(GestureVerifyActivity.class,
                requested(R.id.menu_simi, GestureVerifyActivity.class, 200)).setup().get();
        // A wrong pattern keeps the verifier open and shows the error hint; the stored pattern
        // 0,1,2,5 finishes it with RESULT_OK.
        draw(verify, 0, 3, 6, 7);
        assertFalse(verify.isFinishing());
        assertEquals("手势密码错误，请重新绘制", ((TextView) verify.findViewById(R.id.tv_gesture_hint)).getText().toString());
        draw(verify, 0, 1, 2, 5);
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // The result is delivered to MainActivity by hand, because activities built separately by
        // Robolectric do not pass results to each other.
        shadowOf(main).receiveResult(verify.getIntent(), Activity.RESULT_OK, null);
        idle();
        assertSecretMode(true);
    }

    @Test
    public void addingLocksEnteringOpensLeavingLocksOnce() throws Exception {
        File f = videoWithGestureSet();
        start();
        addSecret(0);
        // After the video is added, the file on disk no longer matches ORIGINAL.
        byte[] locked = Files.readAllBytes(f.toPath());
        assertFalse(Arrays.equals(ORIGINAL, locked));

        enterSecretMode();
        // Entering secret mode restores the original bytes on disk.
        assertArrayEquals(ORIGINAL, Files.readAllBytes(f.toPath()));
        // Returning from background asks for the gesture again. Answering OK keeps secret mode and
        // leaves the file unlocked.
        shadowOf(main).receiveResult(backFromBackground().intent, Activity.RESULT_OK, null);
        idle();
        assertSecretMode(true);
        assertArrayEquals(ORIGINAL, Files.readAllBytes(f.toPath()));

        // Title item 0 leaves secret mode and locks the file to the same bytes as before. A second
        // pick leaves them unchanged, so locking is not applied twice.
        pickTitleItem(0);
        assertArrayEquals(locked, Files.readAllBytes(f.toPath()));
        pickTitleItem(0);
        assertArrayEquals(locked, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void removingTheLockRestoresTheOriginalBytes() throws Exception {
        File f = videoWithGestureSet();
        start();
        addSecret(0);
        enterSecretMode();
        ListView secret = list(R.id.lv_secret_video);
        longPress(secret, 0);
        // Secret-list dialog item 2 removes the lock: the entry leaves the list and the file
        // returns to ORIGINAL. Leaving secret mode afterwards must not lock it again.
        pickLatestSupportDialogItem(2);
        assertEquals(0, secret.getAdapter().getCount());
        assertArrayEquals(ORIGINAL, Files.readAllBytes(f.toPath()));

        navigate(R.id.menu_fuli);
        assertSecretMode(false);
        assertArrayEquals(ORIGINAL, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void eleventhSecretFileForNonVipOpensPayDialog() throws Exception {
        File f = videoWithGestureSet();
        // Ten entries already stored in secret_video_list bring a non-VIP user to the limit, so
        // adding an eleventh shows the pay dialog and leaves the file unchanged.
        List<File> ten = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ten.add(new File(f.getParent(), "gone" + i + ".mp4"));
        }
        ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("secret_video_list", new Gson().toJson(ten)).commit();
        start();
        waitFor(() -> list(R.id.lv_video).getAdapter().getCount() > 0);
        longPress(list(R.id.lv_video), 0);
        pickLatestSupportDialogItem(3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(ORIGINAL, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void backFromBackgroundInSecretModeAsksForGesture() throws Exception {
        videoWithGestureSet();
        start();
        enterSecretMode();
        // Building and destroying a GestureVerifyActivity on its own must not make MainActivity
        // request anything; only MainActivity's own stop and resume does.
        Robolectric.buildActivity(GestureVerifyActivity.class).setup().pause().stop().destroy();
        idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(GestureVerifyActivity.class.getName(), backFromBackground().intent.getComponent().getClassName());
    }

    @Test
    public void backFromBackgroundAfterLeavingSecretListAsksNothing() throws Exception {
        videoWithGestureSet();
        start();
        enterSecretMode();
        navigate(R.id.menu_fuli);
        assertSecretMode(false);
        // After leaving secret mode, returning from background starts nothing.
        assertNull(backFromBackground());
    }

    @Test
    public void cancellingGestureBackFromBackgroundLeavesSecretModeLocked() throws Exception {
        File f = videoWithGestureSet();
        start();
        addSecret(0);
        byte[] locked = Files.readAllBytes(f.toPath());
        enterSecretMode();
        // Cancelling the re-check leaves secret mode and locks the file again, with the same bytes
        // as right after it was added.
        shadowOf(main).receiveResult(backFromBackground().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertSecretMode(false);
        assertArrayEquals(locked, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void cancellingGestureFromFavouritesStaysInFavourites() throws Exception {
        videoWithGestureSet();
        start();
        // Title item 2 opens favourites, then item 1 asks for the gesture. Cancelling it must keep
        // the favourites title.
        pickTitleItem(2);
        pickTitleItem(1);
        ShadowActivity.IntentForResult check = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GestureVerifyActivity.class.getName(), check.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("我喜欢的", ((TextView) fragment().getView().findViewById(R.id.title_tx)).getText().toString());
    }

    @Test
    public void removingTheLockOfAMissingFileKeepsItListed() throws Exception {
        File f = videoWithGestureSet();
        start();
        addSecret(0);
        enterSecretMode();
        // Deleting the file behind the secret entry makes removing the lock fail: the entry stays
        // listed and an error toast is shown.
        assertTrue(f.delete());
        ListView secret = list(R.id.lv_secret_video);
        longPress(secret, 0);
        pickLatestSupportDialogItem(2);
        assertEquals(1, secret.getAdapter().getCount());
        assertEquals("未知异常，解密私密视频失败,请重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stops and restarts MainActivity on the kept controller. It asserts nothing is requested
     * while stopped, then returns the for-result start made on resume, or null if there was none.
     */
    private ShadowActivity.IntentForResult backFromBackground() {
        controller.pause().stop();
        idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        controller.start().resume();
        idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private File videoWithGestureSet() throws Exception {
        // Stores the gesture 0,1,2,5 as the string "0125" and marks it set, mounts external
        // storage, and writes ORIGINAL to clip.mp4.
        Pref.saveString(VideoListFragment.PREF_PWD_KEY, "0125", ctx);
        Pref.saveBoolean(VideoListFragment.PREF_SETTED_KEY, true, ctx);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File f = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        Files.write(f.toPath(), ORIGINAL);
        return f;
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private void addSecret(int row) throws Exception {
        ListView local = list(R.id.lv_video);
        waitFor(() -> local.getAdapter().getCount() > row);
        longPress(local, row);
        pickLatestSupportDialogItem(3);
        // Waits until the stored secret list JSON is longer than the two-character empty array
        // "[]".
        waitFor(() -> ctx.getSharedPreferences("config", 0).getString("secret_video_list", "[]").length() > 2);
    }

    private void enterSecretMode() {
        // No drawing is needed here: the verify request is answered with OK directly.
        Intent verify = requested(R.id.menu_simi, GestureVerifyActivity.class, 200);
        shadowOf(main).receiveResult(verify, Activity.RESULT_OK, null);
        idle();
        assertSecretMode(true);
    }

    /**
     * Opens a drawer item, checks that the next for-result start targets the given activity with
     * the given request code, and returns its intent.
     */
    private Intent requested(int menuId, Class<? extends Activity> type, int requestCode) {
        navigate(menuId);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private void navigate(int menuId) {
        ((NavigationView) main.findViewById(R.id.menu_view)).getMenu().performIdentifierAction(menuId, 0);
        idle();
    }

    private void pickTitleItem(int item) {
        fragment().getView().findViewById(R.id.title_tx).performClick();
        idle();
        // The title tap opens a platform AlertDialog, while the long-press menus are
        // support-library dialogs, so each kind has its own pick helper.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    private void longPress(ListView list, int row) {
        // Calls the long-click listener directly, bypassing touch handling, with the row passed as
        // both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        idle();
    }

    private void pickLatestSupportDialogItem(int item) {
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick with a null view still fires the dialog's item listener for that
        // position.
        items.performItemClick(null, item, item);
        idle();
    }

    private void assertSecretMode(boolean secret) {
        View view = fragment().getView();
        assertEquals(secret ? "私密视频 " : "本地视频 ", ((TextView) view.findViewById(R.id.title_tx)).getText().toString());
        assertEquals(secret, view.findViewById(R.id.lv_secret_video).getVisibility() == View.VISIBLE);
    }

    private VideoListFragment fragment() {
        return (VideoListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    private ListView list(int id) {
        return (ListView) fragment().getView().findViewById(id);
    }

    /**
     * Maps each grid index 0 to 8 to the centre of its cell, column i%3 and row i/3. For example,
     * index 5 on a 300x300 view gives x=100*2.5=250 and y=100*1.5=150. The first point is a DOWN,
     * later points are MOVEs one ms apart, and an UP at the last point ends the gesture.
     */
    private static void draw(Activity activity, int... points) {
        View view = activity.findViewById(R.id.gesture_view);
        long t = SystemClock.uptimeMillis();
        for (int n = 0; n < points.length; n++) {
            int i = points[n];
            int action = n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = view.getWidth() / 3f * (i % 3 + 0.5f);
            float y = view.getHeight() / 3f * (i / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + n, action, x, y, 0));
            if (n == points.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + n + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /**
     * Polls up to 50 times, sleeping 100 ms and idling the looper each time, and fails if the
     * check is still false after about 5 s.
     */
    private static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 50 && !check.done(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(check.done());
    }

    interface Check {
        boolean done();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
