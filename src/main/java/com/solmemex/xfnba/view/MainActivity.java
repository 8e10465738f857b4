/*
 * Runs the app's main screen: a navigation drawer whose items swap fragments into the main_frame
 * container, start child activities or show dialogs, and an action bar whose title is picked from
 * itemString by index. Setup runs in two phases: initViews binds views and reads the config
 * preferences, then loadDatas sends network requests and wires the drawer. Responses come back
 * through the handler field, which stores values in SettingParameter and refreshes banner and menu
 * visibility. Fields keep the current fragments so onBackPressed can step back through web view
 * history before exiting on a second press within two seconds.
 */
package com.solmemex.xfnba.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solmemex.xfnba.R;
import com.solmemex.xfnba.db.SettingParameter;
import com.solmemex.xfnba.gesture.GestureEditActivity;
import com.solmemex.xfnba.gesture.GestureVerifyActivity;
import com.solmemex.xfnba.util.ADFilterTool;
import com.solmemex.xfnba.util.HttpUtil;
import com.solmemex.xfnba.util.Pref;
import com.solmemex.xfnba.util.SortListenerUtils;
import com.solmemex.xfnba.util.TagUtil;
import com.solmemex.xfnba.util.TimeUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BasicActivity {

    /**
     * Sort choice being edited in the sort dialog; it is written to the SortMode preference only
     * when a dialog button is pressed.
     */
    private int sortMode;
    private NavigationView navigView;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mToggle;
    private MenuItem menuItemFuLi, menuItemOnline, menu_news;
    private boolean sortUp;
    /**
     * Action bar titles, looked up by index; the show methods and menu handlers use positions 0 to
     * 4.
     */
    private String[] itemString = {"本地视频", "私密视频", "我喜欢的", "首页", "网址播放"};
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Time in milliseconds of the last back press that showed the exit toast; zero until then, so
     * the first press always shows it.
     */
    private long mLastTime = 0L;
    private MovFragment movFragment;
    private OnLineFragment onLineFragment;
    private SearchIndexFragment searchIndexFragment;
    private VideoListFragment videoListFragment;
    private SettingParameter spf = new SettingParameter();
    /**
     * When true, back reopens the search index instead of counting toward exit; only
     * showMovFragment with type 11 sets it.
     */
    private boolean isReturnSearch = false;
    private SharedPreferences sp;
    /**
     * Checked row of the sort dialog, kept in step with the Index preference.
     */
    private int index;
    private ParseFragment parseFragment;
    private ViewGroup adGDTLayout;

    @Override
    protected void initVars() {
        super.initVars();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_main);
        // Starts with the first title; loadDatas replaces it once the first fragment is shown.
        getSupportActionBar().setTitle(itemString[0]);
        navigView = findViewById(R.id.menu_view);
        mDrawer = findViewById(R.id.main_drawer);
        menuItemFuLi = navigView.getMenu().findItem(R.id.menu_fuli);
        menuItemOnline = navigView.getMenu().findItem(R.id.menu_online);
        menu_news = navigView.getMenu().findItem(R.id.menu_news);
        // The news item is hidden here and its menu case does nothing, so it never shows a screen.
        menu_news.setVisible(false);
        mToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.draw_open, R.string.draw_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        adGDTLayout = findViewById(R.id.ad_GDTlayout);
        // The same "config" file backs the sort dialog, so Index and SortUp read here are the
        // values it last saved, with defaults 1 and true.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        index = sp.getInt("Index", 1);
        sortUp = sp.getBoolean("SortUp", true);

    }

    /**
     * Starts Bugly crash reporting and asks Beta for an upgrade check; the two false flags turn
     * off its user-facing prompts for this check.
     */
    private void initBugly() {

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        Beta.checkUpgrade(false, false);

    }


    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The pay message is fetched when the user is not a VIP, or when a stored expiry date
        // fails TimeUtil.compare against today; an empty date skips the second test.
        String expDate = spf.getExpiredate();
        if (!spf.getIsVip() || (!TextUtils.isEmpty(expDate) && !TimeUtil.compare(TimeUtil.getCurrentDate(), expDate))) {
            HttpUtil.getPayMessage(this, handler);
        }
        // Both requests answer later through handler, as messages 888 and 111, which save the
        // result and, for 888, refresh ad and menu visibility.
        HttpUtil.getCloudBo(this, handler);
        HttpUtil.getAdBlock(this, handler);
        initFragments();
        initBugly();
        // Each handled item returns true so the drawer marks it selected; an unknown id returns
        // false and leaves the selection alone.
        navigView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                boolean handled = false;
                switch (item.getItemId()) {
                    case R.id.menu_news:
                        break;
                    case R.id.menu_love:
                        // Mode 2 is the liked list; showVideoListFragment sets its own title
                        // first, so the title set next wins.
                        showVideoListFragment(2, false);
                        getSupportActionBar().setTitle(itemString[2]);
                        break;
                    case R.id.menu_fuli:
                        showVideoListFragment(0, false);
                        getSupportActionBar().setTitle(itemString[0]);
                        break;
                    case R.id.menu_simi:
                        // A stored gesture sends the user to verify it (code 200); without one, to
                        // create it (code 100). onActivityResult handles both codes.
                        boolean isSetted = Pref.getBooleanDefFalse("is_pref_setted_key", MainActivity.this);
                        if (isSetted) {
                            Intent intent = new Intent(MainActivity.this, GestureVerifyActivity.class);
                            startActivityForResult(intent, 200);

                        } else {
                            Intent intent = new Intent(MainActivity.this, GestureEditActivity.class);
                            startActivityForResult(intent, 100);

                        }
                        break;
                    case R.id.menu_duty:
                        showBaiduCPAD();
                        Intent dutyIt = new Intent(MainActivity.this, WebActivity.class);
                        dutyIt.putExtra("title", "免责声明");
                        dutyIt.putExtra("url", "file:///android_asset/duty.html");
                        startActivity(dutyIt);
                        break;
                    case R.id.menu_newys:
                        showBaiduCPAD();
                        Intent i = new Intent(MainActivity.this, WebActivity.class);
                        i.putExtra("title", "隐私政策");
                        i.putExtra("url", "file:///android_asset/yszc.html");
                        startActivity(i);
                        break;
                    case R.id.menu_vip:
                        Intent vipIntent = new Intent(MainActivity.this, VipActivity.class);
                        startActivityForResult(vipIntent, 1);
                        break;
                    case R.id.menu_market:
                        try {
                            // Opens this package's page in a store app; with no app to handle the
                            // market URI, the exception is printed and nothing else happens.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent itm = new Intent(Intent.ACTION_VIEW, uri);
                            itm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(itm);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.menu_version:
                        showBaiduCPAD();
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        // The dialog title is the installed version from getVersion; the OK button
                        // starts another Beta upgrade check.
                        builder1.setTitle(getVersion()).setMessage("当前为最新版本.");
                        builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Beta.checkUpgrade(false, false);
                            }
                        });
                        builder1.show();
                        break;

                    case R.id.menu_online:
                        showOnlineFragment();
                        break;

                    default:
                        return handled;
                }
                return true;
            }
        });
        // syncState matches the toolbar icon to the drawer's current open state before the toggle
        // begins listening for slides.
        mToggle.syncState();
        mDrawer.addDrawerListener(mToggle);
        if (savedInstanceState == null) {
            // A fresh start shows list mode 0 under title 3; after a restore the fragment manager
            // has already put back the last fragment.
            showVideoListFragment(0, false);
            getSupportActionBar().setTitle(itemString[3]);
        } else {
            // The fragment manager brings back the shown fragment; back needs its web view.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_frame);
            if (shown instanceof OnLineFragment) {
                onLineFragment = (OnLineFragment) shown;
            } else if (shown instanceof MovFragment) {
                movFragment = (MovFragment) shown;
            }
        }
    }

    /**
     * Returns the prefixed versionName of the installed package, or an empty string if the package
     * lookup throws.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return "版本: V" + version;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @SuppressLint("RestrictedApi")
    private void hideFragments(FragmentTransaction transaction, FragmentManager fragmentManager) {
        List<Fragment> shownList = fragmentManager.getFragments();
        for (Fragment f : shownList) {
            transaction.hide(f);
        }
    }

    private void initFragments() {
    }

    /**
     * Hides all fragments, then adds the fragment at position on first use or shows it again, and
     * sets the title from the same position.
     */
    private void changeFragments(int position, MenuItem item) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        hideFragments(transaction, manager);

        if (!fragments.get(position).isAdded()) {
            transaction.add(R.id.main_frame, fragments.get(position)).commit();
        } else {
            transaction.show(fragments.get(position)).commit();
        }
        Log.d("Fragment", "onCreateView");

        getSupportActionBar().setTitle(itemString[position]);
        mDrawer.closeDrawer(navigView);

    }

    /**
     * Each show method below builds a new fragment, replaces whatever is in main_frame, closes the
     * drawer and sets the title; earlier instances are not reused.
     */
    public void showParseFragment() {
        isReturnSearch = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        parseFragment = ParseFragment.getNewInstance("");
        fragmentTransaction.replace(R.id.main_frame, parseFragment);
        fragmentTransaction.commit();
        mDrawer.closeDrawer(navigView);
        getSupportActionBar().setTitle(itemString[2]);
    }

    public void showOnlineFragment() {
        isReturnSearch = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        onLineFragment = OnLineFragment.newInstance();
        fragmentTransaction.replace(R.id.main_frame, onLineFragment);
        fragmentTransaction.commit();
        mDrawer.closeDrawer(navigView);
        getSupportActionBar().setTitle(itemString[4]);
    }

    public void showMagSearchFragment() {
        isReturnSearch = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        searchIndexFragment = SearchIndexFragment.getNewInstance();
        fragmentTransaction.replace(R.id.main_frame, searchIndexFragment);
        fragmentTransaction.commit();
        mDrawer.closeDrawer(navigView);
        getSupportActionBar().setTitle(itemString[1]);
    }

    /**
     * The old list is hidden and then replaced by a new one built with the given mode; the title
     * is always index 1, so callers that want another set it afterwards.
     */
    public void showVideoListFragment(int mode, boolean isShowBar) {
        isReturnSearch = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (videoListFragment != null) {
            fragmentTransaction.hide(videoListFragment);
        }
        videoListFragment = VideoListFragment.newInstance(mode, isShowBar);
        fragmentTransaction.replace(R.id.main_frame, videoListFragment);
        fragmentTransaction.commit();
        mDrawer.closeDrawer(navigView);
        getSupportActionBar().setTitle(itemString[1]);

    }

    /**
     * Only type 11 makes back return to the search index; type 20 takes title 3, other types title
     * 0. With addToBackStack the replace is recorded under the name "tag".
     */
    public void showMovFragment(int type, String keyword, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        movFragment = MovFragment.newInstance(type, keyword);
        fragmentTransaction.replace(R.id.main_frame, movFragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack("tag");
        }
        fragmentTransaction.commit();
        mDrawer.closeDrawer(navigView);
        if (type == 20) {
            getSupportActionBar().setTitle(itemString[3]);
            isReturnSearch = false;
        } else if (type == 11) {
            isReturnSearch = true;
            getSupportActionBar().setTitle(itemString[1]);
        } else {
            isReturnSearch = false;
            getSupportActionBar().setTitle(itemString[0]);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean rst = true;
        int id = item.getItemId();

        if (id == R.id.action_vips) {
            Intent vipIntent = new Intent(MainActivity.this, VipActivity.class);
            startActivityForResult(vipIntent, 1);
        } else if (id == R.id.action_sort) {
            showSortMOdeDialog();
        } else {
            rst = super.onOptionsItemSelected(item);
        }

        return rst;
    }

    private void showSortMOdeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("排序模式");
        builder.setCancelable(true);
        // The checked row is reread from preferences each time the dialog opens and sets sortMode,
        // and 'which' updates both sortMode and index, so the saved mode is the row shown checked.
        index = sp.getInt("Index", 1);
        sortMode = index;
        builder.setSingleChoiceItems(R.array.sort_by, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortMode = which;
                index = which;

            }
        });
        // Both buttons save the chosen mode with a direction (ascending here, descending below),
        // commit at once, then tell SortListenerUtils so listeners can re-sort.
        builder.setPositiveButton("升序", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("SortUp", true);
                editor.putInt("SortMode", sortMode);
                editor.putInt("Index", index);
                editor.commit();
                SortListenerUtils.getInstance(MainActivity.this).addSortChange(sortMode, true);
            }

        });
        builder.setNegativeButton("降序", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("SortUp", false);
                editor.putInt("SortMode", sortMode);
                editor.putInt("Index", index);
                editor.commit();
                SortListenerUtils.getInstance(MainActivity.this).addSortChange(sortMode, false);
            }

        });
        builder.create();
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close the drawer, step back in the online web view, then in
        // the movie web view, return to search, and last the double-press exit.
        if (mDrawer.isDrawerOpen(navigView)) {
            mDrawer.closeDrawer(navigView);
        } else if (onLineFragment != null && onLineFragment.webview != null && onLineFragment.webview.canGoBack()) {
            onLineFragment.webview.goBack();
        } else if (movFragment != null && movFragment.webview != null && movFragment.webview.canGoBack()) {
            // The cloud flag is cleared before going back, so the movie fragment no longer treats
            // the page as having cloud playback.
            movFragment.isHasCloud = false;
            movFragment.webview.goBack();
        } else if (isReturnSearch) {
            showMagSearchFragment();
        } else
            // 判断上次点击距离，2s之内即退出
        {
            long mNowTime = System.currentTimeMillis();
            // For example, a press at 10000 ms after a last press at 0 shows the toast and saves
            // 10000; a press at 11500 is 1500 ms later, not over 2000, so the app finishes.
            if (mNowTime - mLastTime > 2000L) {
                Toast.makeText(getApplicationContext(), "再按一次将退出", Toast.LENGTH_SHORT).show();
                mLastTime = mNowTime;
            } else {
                // The list is reset to normal mode before the activity finishes.
                if (videoListFragment != null) {
                    videoListFragment.setMode(VideoListFragment.NORMAL_MODE);
                }
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After finishing, the OkHttp cleanup from BasicActivity runs, and finishAffinity also
        // closes the other activities of this task.
        clearOkhttp();
        finishAffinity();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 可以根据多个请求代码来作相应的操作
        TagUtil.TagDebug("---Main onActivityResult---");
        // Banner and menu visibility are refreshed on every result, whether or not the child
        // activity returned OK.
        isShowAD();
        if (resultCode == Activity.RESULT_OK) {
            setGDTBannerADView(adGDTLayout);
            switch (requestCode) {
                case 100:
                    Snackbar.make(adGDTLayout, "设置密码成功，你可以去切换到本地视频添加私密视频了", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    break;

                // A verified gesture opens the private list, mode 1, under title 1.
                case 200:
                    showVideoListFragment(1, false);
                    getSupportActionBar().setTitle(itemString[1]);
                    break;
                case 101:
                    Snackbar.make(adGDTLayout, "设置密码成功，你可以去添加私密视频了", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows the banner and the drawer's first video item, and hides the online item only while the
     * is_hide_lianjie tag is enabled.
     */
    public void isShowAD() {
        setGDTBannerADView(adGDTLayout);
        menuItemFuLi.setVisible(true);
        if (ADFilterTool.isTagEnable(this, "is_hide_lianjie")) {
            menuItemOnline.setVisible(false);
        } else {
            menuItemOnline.setVisible(true);
        }
    }

    /**
     * Created with the activity on the main thread, so HttpUtil results are handled there and can
     * touch views. Each case stores msg.obj as a string only when it is not empty.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 888:
                    String yunBos = msg.obj.toString();
                    if (!TextUtils.isEmpty(yunBos)) {
                        spf.setYunBos(yunBos);
                    }
                    isShowAD();
                    break;

                case 111:
                    String adUrl = msg.obj.toString();
                    if (!TextUtils.isEmpty(adUrl)) {
                        spf.setAdBlock(adUrl);
                    }
                    break;
                case 19:
                    String expiredate = msg.obj.toString();
                    if (!TextUtils.isEmpty(expiredate)) {
                        spf.setExpiredate(expiredate);
                        // The same TimeUtil.compare test as in loadDatas decides the flag, so a
                        // date that passes here also skips the pay request on the next load.
                        if (TimeUtil.compare(TimeUtil.getCurrentDate(), expiredate)) {
                            TagUtil.TagDebug(" spf.setIsVip is true =" + expiredate);
                            spf.setIsVip(true);
                        } else {
                            TagUtil.TagDebug("spf.setIsVip is false = " + expiredate);
                            spf.setIsVip(false);
                        }
                    } else {
                        // An empty expiry date always clears VIP status.
                        spf.setIsVip(false);
                    }
                    break;
            }
        }
    };
}
