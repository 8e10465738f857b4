/*
 * Main screen: a toolbar and navigation drawer whose menu is cut down to the online entry, hosting
 * a single OnLineFragment2 in main_frame. onCreate builds the toolbar, hides the other menu items
 * and creates the drawer toggle, then calls loadDatas. loadDatas wires drawer selections and
 * either shows a fresh fragment or, after a restore, picks up the fragment the manager recreated.
 * The back key first closes the drawer, then steps the fragment's web history back. Only after
 * that does it need a second press within two seconds to finish the whole task.
 */
package com.solmemex.xfnba.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.solmemex.xfnba.R;

import java.util.ArrayList;
import java.util.List;

public class MainEasyActivity extends AppCompatActivity{
    protected Toolbar toolbar;                       //Material Design风格的ToolBar
    private DrawerLayout mDrawer;                    //抽屉导航栏
    private ActionBarDrawerToggle mToggle;           //Material Design左上角的按钮
    private NavigationView navigView;                //Material Design风格的抽屉加强版
    private SharedPreferences sp;
    private int index;
    private boolean sortUp; // 升降序
    private int sortMode; // 排序方式
    private MovFragment movFragment;
    private OnLineFragment2 onLineFragment;

    private String[] itemString = {"网络 "};
    private MenuItem menuItemVip, menuItemFuLi,menuItemOnline,menu_news,menu_ge,menu_simi,menu_love,menu_version,menu_duty,menu_newys;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Kept from onCreate so loadDatas can tell a fresh start (null) from a restore.
     */
    protected Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setHomeButtonEnabled(true);                   //设置返回键可用
        getSupportActionBar().setDisplayShowTitleEnabled(true);             //设置标题显示
        // itemString holds one title, so index 0 is the only valid index.
        getSupportActionBar().setTitle(itemString[0]);             //设置标题显示

        navigView = findViewById(R.id.menu_view);
        mDrawer = findViewById(R.id.main_drawer);

        menuItemVip = navigView.getMenu().findItem(R.id.menu_vip);
        menuItemFuLi = navigView.getMenu().findItem(R.id.menu_fuli);
        menuItemOnline = navigView.getMenu().findItem(R.id.menu_online);
        menu_news = navigView.getMenu().findItem(R.id.menu_news);
        menu_ge = navigView.getMenu().findItem(R.id.menu_ge);
        menu_simi = navigView.getMenu().findItem(R.id.menu_simi);
        menu_love = navigView.getMenu().findItem(R.id.menu_love);
        menu_version = navigView.getMenu().findItem(R.id.menu_version);
        menu_duty = navigView.getMenu().findItem(R.id.menu_duty);
        menu_newys = navigView.getMenu().findItem(R.id.menu_newys);

        // Only menuItemOnline stays visible. menu_market is not looked up here, so its visibility
        // comes from the menu resource.
        menu_news.setVisible(false);
        menuItemVip.setVisible(false);
        menuItemFuLi.setVisible(false);
        menu_news.setVisible(false);
        menu_ge.setVisible(false);
        menuItemOnline.setVisible(true);
        menu_simi.setVisible(false);
        menu_version.setVisible(false);
        menu_love.setVisible(false);
        menu_duty.setVisible(false);
        menu_newys.setVisible(false);

        // The overrides only call super. The toggle is synced and registered in loadDatas.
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
        loadDatas();
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast, since now minus 0 exceeds 2000.
     */
    private long mLastTime = 0;

    /**
     * Must run after onCreate has set mDrawer, navigView and mToggle, because it uses all three.
     */
    protected void loadDatas(){
        initFragments();                                                                    //初始化碎片

        navigView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Returning true marks the item as handled; other ids return false so the drawer
                // does not select them.
                switch (menuItem.getItemId()) {
                    case R.id.menu_market:
                        try {
                            // Opens the store page for this app's own package. If no app handles
                            // market links, startActivity throws; the catch prints the error and
                            // the drawer keeps working.
                            String s="market://details?id="+ getPackageName();
                            Uri uri = Uri.parse(s);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(it);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;

                    case R.id.menu_online:
                        showOnlineFragment();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        // Aligns the toolbar icon with the drawer's current open state before the toggle starts
        // receiving slide events.
        mToggle.syncState();
        mDrawer.addDrawerListener(mToggle);

        // On restore the fragment manager brings back the fragment, so adding it again would stack
        // a second copy; the restored one is looked up instead.
        if (savedInstanceState == null) {
            showOnlineFragment();
            getSupportActionBar().setTitle(itemString[0]);
        } else {
            // The cast relies on main_frame holding an OnLineFragment2, which holds because
            // showOnlineFragment is the only code here that puts a fragment there.
            onLineFragment = (OnLineFragment2) getSupportFragmentManager().findFragmentById(R.id.main_frame);
        }

    }

    private void initFragments(){
    }

    /**
     * For a versionName of 1.2 this returns "版本: V1.2". If the package lookup throws, it prints
     * the error and returns an empty string.
     */
    public String getVersion() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            return "版本: V" + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Adds a hide for every fragment the manager holds to the given transaction; the caller still
     * has to commit it.
     */
    private void hideFragments(FragmentTransaction ft, FragmentManager supportFragmentManager) {
        List<Fragment> fragments = supportFragmentManager.getFragments();
        for (Fragment mFragment : fragments) {
            ft.hide(mFragment);
        }
    }

    public void showOnlineFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction find_ft = manager.beginTransaction();

        // replace removes whatever is in main_frame, so repeated drawer taps leave one fragment.
        // Each tap still builds a new fragment and drops the old page state. The field is assigned
        // in the same expression so that onBackPressed talks to the visible fragment.
        find_ft.replace(R.id.main_frame, onLineFragment = OnLineFragment2.newInstance());
        find_ft.commit();

        // Closes the drawer after a drawer tap; on first launch the drawer is already closed.
        mDrawer.closeDrawer(navigView);
        getSupportActionBar().setTitle(itemString[0]);
    }

    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(navigView)) {
            mDrawer.closeDrawer(navigView);
            return;
        }
        // webview is null until the fragment's view has been created, so it is checked before
        // asking for history.
        if (onLineFragment != null && onLineFragment.webview != null && onLineFragment.webview.canGoBack()) {
            onLineFragment.webview.goBack();
        }
        else {
            long mNowTime = System.currentTimeMillis();
            // Example: presses at 10000 ms and 11500 ms differ by 1500, which is not over 2000, so
            // the second press finishes. A press at 12500 after a toast at 10000 only shows the
            // toast again and resets the timer.
            if ((mNowTime - mLastTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次将退出", Toast.LENGTH_SHORT).show();
                mLastTime = mNowTime;
            } else{
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Also finishes the activities below this one in the same task, so leaving the main screen
        // closes the app's whole stack.
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
