/*
 * A fragment that lists video files in three modes: files scanned from storage, locked "secret"
 * files, and favourites, each kept as its own List<File>. Each list is saved as JSON in the
 * "config" SharedPreferences and restored on start; the scanned list is rebuilt by walking storage
 * on an AsyncTask. Deletes, renames and locks run on small worker threads, and the storage walk
 * runs on the AsyncTask. These post Message codes to mHandler, so every list change and save
 * happens on the thread that owns the handler. The mode field picks the list that sorting, saving,
 * deleting and updateListView act on. Entering secret mode needs a gesture check, whose result
 * comes back through onActivityResult.
 */
package com.solmemex.xfnba.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmemex.xfnba.R;
import com.solmemex.xfnba.db.SettingParameter;
import com.solmemex.xfnba.gesture.GestureEditActivity;
import com.solmemex.xfnba.gesture.GestureVerifyActivity;
import com.solmemex.xfnba.util.AppFrontBackListenerUtils;
import com.solmemex.xfnba.util.Const;
import com.solmemex.xfnba.util.FileEnDecryptManager;
import com.solmemex.xfnba.util.FileSorter;
import com.solmemex.xfnba.util.FileUtils;
import com.solmemex.xfnba.util.IntentUtils;
import com.solmemex.xfnba.util.LoadImage;
import com.solmemex.xfnba.util.Pref;
import com.solmemex.xfnba.util.SortListenerUtils;
import com.solmemex.xfnba.util.TagUtil;
import com.solmemex.xfnba.util.TimeUtil;
import com.solmemex.xfnba.util.Util;
import com.solmemex.xfnba.widget.PayDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.tencent.smtt.sdk.TbsVideo;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the sort-change, click and foreground/background callbacks; the two singleton
 * listener registrations are made in initData and removed in onDestroy.
 */
public class VideoListFragment extends BaseFragment implements SortListenerUtils.SortChangeListener,
        View.OnClickListener, AppFrontBackListenerUtils.AppFrontBackListener {
    /**
     * Default for both the "SortMode" and "Index" preferences; it equals SIZE_SORT_MODE, so a
     * first launch with nothing saved sorts by the size branch of fileSortMode in descending
     * order, because "SortUp" defaults to false.
     */
    public static final int DEFAULT_SORT_MODE = 1;

    public static final String PREF_PWD_KEY = "is_pref_pwd_key";
    /**
     * Pref.getBooleanDefFalse reads this key to decide between verifying an existing gesture and
     * sending the user to set one first.
     */
    public static final String PREF_SETTED_KEY = "is_pref_setted_key";

    /**
     * Item positions in the two long-press menus, R.array.video_long_items and
     * R.array.secret_video_long_items. Values repeat across the menus (ADD_LOVE and PLAY are both
     * 0; RENAME and CANCEL_KEY are both 2) because each switch uses only the constants of its own
     * menu.
     */
    private static final int ACTION_ADD_LOVE = 0;
    private static final int ACTION_PLAY = 0;
    private static final int ACTION_DEL = 1;
    private static final int ACTION_RENAME = 2;
    private static final int ACTION_CANCEL_KEY = 2;
    private static final int ACTION_ADDKEY = 3;
    private static final int ACTION_SMALL_PLAY = 4;
    private static final int ACTION_SHOW_DETAIL = 5;
    private static final int ACTION_SHARE = 6;

    /**
     * sortMode is set straight from the index the sort dialog reports, so these values must stay
     * in the same order as the entries of R.array.sort_by.
     */
    private static final int NAME_SORT_MODE = 0;    //   名称
    private static final int SIZE_SORT_MODE = 1;    //  大小
    private static final int MODIFIED_SORT_MODE = 2;    //  修改时间
    private static final int RANDOM_SORT_MODE = 3;    //   随机


    /**
     * Message.what codes for mHandler. The worker threads, the storage walk and the menu actions
     * post these, and dispatchMessage applies them to the lists on the handler's thread.
     */
    public static final int DATA_CHANGE = 0x02;
    public static final int SCAN_DIR = 0x01;
    public static final int DEL_SUCCESS = 0x03;
    public static final int DEL_FAIL = 0x04;
    public static final int RENAME_SUCCESS = 0x05;
    public static final int RENAME_FAIL = 0x06;
    public static final int DECRYPT_SUCCESS = 0x07;
    public static final int DECRYPT_FAIL = 0x08;
    public static final int CANCEL_KEY_SUCCESS = 0x09;
    public static final int SCAN_SUCCESS = 0x0a;
    public static final int CANCEL_KEY_FAIL = 0x0b;
    public static final int DEL_SUCCESS_NO_EXISTENT = 0x0c;//已经不存在了，删除成功
    public static final int ADD_LOVE_SUCCESS = 0x0d;
    public static final int CANCEL_LOVE_SUCCESS = 0x0e;
    public static final int RESET_SUCCESS = 0x0f;


    /**
     * saveAndNotice, showSortModeChangeList, updateListView and the delete handlers all branch on
     * these three values, and any other value makes those branches do nothing.
     */
    public static final int NORMAL_MODE = 0;    //成员变量 mode 正常模式
    public static final int SERCET_MODE = 1;//成员变量 mode 私密视频模式
    public static final int LOVE_MODE = 2;    //成员变量 mode 我喜欢的模式


    private TextView tv_loading;
    private ListView lv_video;
    private Button btn_refresh;
    private Button btn_refresh_2;
    /**
     * Banner containers found in initView; adGDTLayout is also the anchor view for the Snackbars
     * shown in onActivityResult.
     */
    public ViewGroup adGDTLayout;
    public ViewGroup adGDTLayout_top;
    private LoadImage loadImage;
    private VideoAdapter videoAdapter;
    /**
     * The scanned list, created in initData. It is filled from the saved "video_list" JSON or by
     * DATA_CHANGE messages during a scan, and saved back under that key by
     * saveAndNotice(NORMAL_MODE, ...).
     */
    private List<File> videoInfos;
    /**
     * Paths of audio files met during the storage walk. The contains check keeps each path once,
     * and the whole list is saved under "music_list" each time a new one is added.
     */
    private List<String> musicList;
    private List<File> musicInfos;
    private Calendar cal;
    private SimpleDateFormat sdf;
    /**
     * Preferences file "config" holds the three list JSON strings, the music list and the sort
     * settings; the shared editor commits synchronously on whatever thread calls it.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Gson gson;
    private Context context;

    private Animation anim;

    private ListView lv_secret_video;
    private RelativeLayout rl_bar;
    private LinearLayout ll_path;
    /**
     * Fallback in-app player used when TbsVideo cannot play and by the small-window action. It
     * stays GONE until used and is hidden and released again when list scrolling stops.
     */
    private JCVideoPlayerStandard player;
    private AbsListView.OnScrollListener onScrollListener;
    /**
     * Each lock, rename or delete request creates a fresh thread; these fields only hold the most
     * recent one.
     */
    private DecryptProgressThread mDecryptThread;
    /**
     * Locked files, restored from "secret_video_list". checkisSecret also scans this list to mark
     * and block those files in the other two lists.
     */
    private List<File> secretList = new ArrayList<>();
    private SecretAdapter secretAdapter;

    private int sortMode;
    private boolean sortUp;
    /**
     * Selected row of the sort dialog, saved as "Index" so the dialog opens on the last choice.
     */
    private int index;
    private TextView title_tx;

    /**
     * Favourite files, restored from and saved under "love_video_list". They share videoAdapter
     * with the scanned list, and updateListView swaps which list the adapter holds.
     */
    private List<File> loveList = new ArrayList<>();

    /**
     * 本地已经扫描到的文件路径，避免重复加载同一文件。
     */
    private String hasGotPath = "***";

    /**
     * 当前所处的模式，可为NORMAL_MODE(本地视频)常量 或 SERCET_MODE(私密视频) 常量 或 LOVE_MODE(我喜欢的) 这里会标记VideoListFragment
     * 所处的状态，随时应对状态的变化动态加载数据
     */
    private int mode = NORMAL_MODE;
    /**
     * When true the top bar is shown; when false the path row is shown instead, but only in
     * NORMAL_MODE (see initView).
     */
    private boolean isShowBar = true;
    /**
     * True from RENAME_SUCCESS until the following SCAN_SUCCESS. While set, DATA_CHANGE appends
     * found files without saving or redrawing, so the rescan redraws once at the end.
     */
    private boolean isReNameRefresh = false;
    private RenameProgressThread mRenameThread;
    private FileEnDecryptManager fileEnDecryptManager;
    private DelProgressThread mDelThread;

    /**
     * Creates a fragment with no arguments, so initView keeps the field defaults: NORMAL_MODE and
     * the top bar shown.
     */
    public static VideoListFragment newInstance() {
        VideoListFragment newFragment = new VideoListFragment();
        return newFragment;
    }

    /**
     * 实例化对象
     *
     * @param mode 得到视频列表的模式
     * @return VideoListFragment
     */
    static VideoListFragment newInstance(int mode, boolean isShowBar) {
        VideoListFragment fragment = new VideoListFragment();
        // The "mode" and "isShowBar" keys must match the ones initView reads back.
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putBoolean("isShowBar", isShowBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSortChange(int index, boolean up) {
        TagUtil.showToast("排序模式生效");
        sortMode = index;
        sortUp = up;
        showSortModeChangeList();

    }


    /**
     * 保存指定模式的列表，并按需刷新适配器
     *
     * @param type   模式，可为NORMAL_MODE、SERCET_MODE 或 LOVE_MODE
     * @param notify 是否刷新列表（私密模式总是刷新）
     */
    private void saveAndNotice(int type, boolean notify) {
        // In secret mode secretAdapter is always notified, because it reads secretList directly.
        // For the other two modes, notify rebinds the shared videoAdapter to the saved list before
        // redrawing. So saving NORMAL_MODE with notify true while favourites are shown would put
        // the scanned list on screen.
        if (type == SERCET_MODE) {
            secretAdapter.notifyDataSetChanged();
            editor.putString("secret_video_list", gson.toJson(secretList));
            editor.commit();
        } else if (type == NORMAL_MODE) {

            if (notify) {
                videoAdapter.setList(videoInfos);
                videoAdapter.notifyDataSetChanged();
            }
            editor.putString("video_list", gson.toJson(videoInfos));
            editor.commit();
        } else if (type == LOVE_MODE) {

            if (notify) {
                videoAdapter.setList(loveList);
                videoAdapter.notifyDataSetChanged();
            }
            editor.putString("love_video_list", gson.toJson(loveList));
            editor.commit();
        }
    }

    /*
     * 按当前排序模式对当前模式的列表重新排序，然后保存并刷新
     */
    private void showSortModeChangeList() {

        // Each list is copied into an array, sorted by fileSortMode, then written back into the
        // same List object. Adapters and other code holding that reference see the new order
        // without being handed a new list.
        if (mode == SERCET_MODE) {
            if (secretList != null) {
                File[] files = new File[secretList.size()];
                secretList.toArray(files);
                fileSortMode(files);
                secretList.clear();
                for (File file : files) {
                    secretList.add(file);
                }
            }

        } else if (mode == NORMAL_MODE) {
            if (videoInfos != null) {
                File[] files = new File[videoInfos.size()];
                videoInfos.toArray(files);
                fileSortMode(files);
                videoInfos.clear();
                for (File file : files) {
                    videoInfos.add(file);
                }
            }
        } else if (mode == LOVE_MODE) {
            if (loveList != null) {
                File[] files = new File[loveList.size()];
                loveList.toArray(files);
                fileSortMode(files);
                loveList.clear();
                for (File file : files) {
                    loveList.add(file);
                }
            }
        }

        // Saving right after sorting means the next launch restores the lists already in the new
        // order.
        saveAndNotice(mode, true);

    }


    public void refreshList(boolean inNotify) {
        // Secret and favourite lists are built only by user actions, so refresh does nothing in
        // those modes; only the scanned list is rebuilt from storage.
        if (mode == SERCET_MODE || mode == LOVE_MODE) {

        } else {
            videoInfos.clear();

            // When inNotify is false (the rename path), the adapter is not told the list was
            // emptied; the single redraw comes from SCAN_SUCCESS after the rescan.
            if (inNotify) {
                videoAdapter.notifyDataSetChanged();
            }


            // getFiles skips any path already found in hasGotPath, so resetting it to the bare
            // separator is what lets every file be added again. Without it, a rescan after
            // clearing would find nothing new and leave the list empty.
            hasGotPath = "***";

            scanVideoFiles();
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.video_list;
    }

    /**
     * Only stores the value; the caller must run updateListView (or an equivalent) for the shown
     * list, title and lock state to follow.
     */
    public void setMode(int newMode) {
        this.mode = newMode;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tv_loading = view.findViewById(R.id.tv_loading);
        lv_video = view.findViewById(R.id.lv_video);
        title_tx = view.findViewById(R.id.title_tx);
        lv_secret_video = view.findViewById(R.id.lv_secret_video);
        btn_refresh = view.findViewById(R.id.btn_refresh);
        btn_refresh_2 = view.findViewById(R.id.btn_refresh_2);
        adGDTLayout = view.findViewById(R.id.ad_layout);
        adGDTLayout_top = view.findViewById(R.id.ad_layout2);
        rl_bar = view.findViewById(R.id.rl_bar);
        ll_path = view.findViewById(R.id.ll_path);

        player = view.findViewById(R.id.player_jc_video);
        player.setVisibility(View.GONE);

        fileEnDecryptManager = FileEnDecryptManager.getInstance();


        /**
         * 动态判断 本地视频show模式 私密视频 还是初始化状态
         */
        if (getArguments() != null) {
            // Bundle.getInt returns 0, that is NORMAL_MODE, if the key is missing.
            mode = getArguments().getInt("mode");
            isShowBar = getArguments().getBoolean("isShowBar");
        }


        // Example: newInstance(LOVE_MODE, false) hides both the bar and the path row, while
        // newInstance(NORMAL_MODE, false) shows the path row.
        if (isShowBar) {
            rl_bar.setVisibility(View.VISIBLE);
            ll_path.setVisibility(View.GONE);
        } else {
            rl_bar.setVisibility(View.GONE);
            if (mode == NORMAL_MODE) {
                ll_path.setVisibility(View.VISIBLE);
            } else {
                ll_path.setVisibility(View.GONE);
            }

        }

    }


    /**
     * Run after every mode change. It picks which ListView is visible, rebinds the shared adapter
     * for the normal and favourite modes, and sets the title. It unlocks every secret file when
     * entering secret mode and locks them all again when showing either other mode.
     */
    private void updateListView() {

        if (mode == SERCET_MODE) {
            lv_video.setVisibility(View.GONE);
            lv_secret_video.setVisibility(View.VISIBLE);
            title_tx.setText("私密视频 ");

            fileEnDecryptManager.openLockAll(secretList);

        } else if (mode == NORMAL_MODE) {
            videoAdapter.setList(videoInfos);
            videoAdapter.notifyDataSetChanged();

            lv_video.setVisibility(View.VISIBLE);
            lv_secret_video.setVisibility(View.GONE);
            title_tx.setText("本地视频 ");

            fileEnDecryptManager.lockAll(secretList);

        } else if (mode == LOVE_MODE) {
            videoAdapter.setList(loveList);
            videoAdapter.notifyDataSetChanged();

            lv_video.setVisibility(View.VISIBLE);
            lv_secret_video.setVisibility(View.GONE);
            title_tx.setText("我喜欢的");


            fileEnDecryptManager.lockAll(secretList);

            if (loveList != null && loveList.size() == 0) {
                TagUtil.showLongToast("您还没添加你喜欢的视频，快去本地视频添加吧");
            }

        }

    }

    @Override
    protected void initData() {
        /**
         *  私密视频 和 我喜欢的 是两个相对独立的list，我喜欢的 和 本地视频 公用一个videoAdapter
         *  videoInfos 是本地视频列表
         *  在切换 3个mode 的时候，去更新videoAdapter 里面的list
         */
        videoInfos = new ArrayList<>();


        // Registers for sort changes and foreground/background events; onDestroy removes both with
        // the same getActivity() lookup.
        SortListenerUtils.getInstance(getActivity()).addListener(this);

        AppFrontBackListenerUtils.getInstance(getActivity()).addListener(this);

        context = getActivity();
        anim = AnimationUtils.loadAnimation(context, R.anim.round_loading);
        sdf = new SimpleDateFormat("yyyy/MM/dd");
        cal = Calendar.getInstance();
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        gson = new Gson();
        musicList = new ArrayList<>();
        loadImage = LoadImage.getInstance();
        sortMode = sp.getInt("SortMode", DEFAULT_SORT_MODE);
        sortUp = sp.getBoolean("SortUp", false);

        // The first list the shared adapter holds follows the mode, so a favourites fragment never
        // briefly shows the scanned list.
        if (mode == LOVE_MODE) {
            videoAdapter = new VideoAdapter(loveList);
        } else {
            videoAdapter = new VideoAdapter(videoInfos);
        }
        lv_video.setAdapter(videoAdapter);

        secretAdapter = new SecretAdapter();
        lv_secret_video.setAdapter(secretAdapter);

        initListener();

        // A tap always goes through doPlay, which refuses a locked file unless the fragment is in
        // secret mode.
        lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File videoInfo = (File) parent.getItemAtPosition(position);
                String videoUrl = videoInfo.getPath();
                doPlay(videoUrl);
            }
        });
        lv_secret_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = (File) parent.getItemAtPosition(position);
                String fPath = f.getPath();
                doPlay(fPath);
            }
        });

        // The menu position picked is compared with the ACTION_* constants, so the order of
        // R.array.video_long_items must follow them.
        lv_video.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final File videoInfo = (File) parent.getItemAtPosition(position);

                builder.setItems(R.array.video_long_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case ACTION_ADD_LOVE:/* 我喜欢的 */
                                actionLove(videoInfo, position);
                                break;
                            case ACTION_DEL: /* 删除 */
                                // A locked file may only be deleted from the secret list, where
                                // DEL_SUCCESS also removes its path from the scanned list through
                                // deleteFile.
                                if (checkisSecret(videoInfo)) {
                                    TagUtil.showToast("请到私密视频列表删除");
                                    break;
                                }
                                actionDel(videoInfo.getPath(), position);
                                break;
                            case ACTION_RENAME:
                                /**
                                 * 本地视频的 重命名功能
                                 */
                                if (checkisSecret(videoInfo)) {
                                    TagUtil.showToast("请到私密视频先解除加锁");
                                    break;
                                }
                                showRenameDialog(videoInfo.getPath(), position);

                                break;
                            case ACTION_ADDKEY:
                                /**
                                 * 本地视频的 加锁功能，设定密码，加密文件
                                 */

                                if (checkisSecret(videoInfo)) {
                                    TagUtil.showToast("该视频已经加密了");
                                    break;
                                }

                                // With no gesture set yet the file is not locked here; the user is
                                // sent to set one (request 101) and must pick the action again
                                // afterwards.
                                boolean isSetted = Pref.getBooleanDefFalse(PREF_SETTED_KEY, getActivity());
                                if (isSetted) {
                                    actionDecrypt(videoInfo.getPath(), position);
                                } else {

                                    Intent intent = new Intent(getActivity(), GestureEditActivity.class);
                                    startActivityForResult(intent, 101);
                                }


                                break;
                            case ACTION_SMALL_PLAY:
                                /**
                                 * 支持小窗口播放
                                 */

                                if (checkisSecret(videoInfo)) {
                                    TagUtil.showToast("请到私密视频播放");
                                    break;
                                }


                                String videoUrl = videoInfo.getPath();

                                if (!TextUtils.isEmpty(videoUrl)) {

                                    // The in-app player is prepared and also opened fullscreen,
                                    // and its start button is clicked so playback begins without a
                                    // second tap.
                                    player.setUp(videoInfo.getPath(), 1, "");
                                    JCVideoPlayerStandard.startFullscreen(getActivity(), JCVideoPlayerStandard.class, videoUrl, "");
                                    player.startButton.performClick();
                                    player.setVisibility(View.VISIBLE);

                                }


                                break;

                            case ACTION_SHOW_DETAIL:
                                /**
                                 * 显示文件详情
                                 */

                                showFileDetailDialog(videoInfo);


                                break;


                            case ACTION_SHARE:
                                /**
                                 * 支持分享
                                 */

                                IntentUtils.shareVideo(getActivity(), videoInfo, videoInfo.getName());
                                break;

                        }


                    }
                });
                builder.show();
                return true;
            }
        });

        // The secret list has its own menu array, so its switch uses ACTION_PLAY, ACTION_DEL and
        // ACTION_CANCEL_KEY for positions 0, 1 and 2.
        lv_secret_video.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final File videoInfo = (File) parent.getItemAtPosition(position);

                builder.setItems(R.array.secret_video_long_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case ACTION_PLAY:/* 播放 */
                                doPlay(videoInfo.getPath());
                                break;

                            case ACTION_DEL:/* 删除 */
                                actionDel(videoInfo.getPath(), position);
                                break;


                            // The item is removed from the list only when canOpenLockSuccess succeeds.
                            case ACTION_CANCEL_KEY:

                                // The unlock runs on the main thread inside the dialog callback;
                                // only the list update is posted, with the row position as
                                // msg.obj.
                                boolean opened = fileEnDecryptManager.canOpenLockSuccess(videoInfo.getPath());
                                Message msg = mHandler.obtainMessage();
                                msg.what = opened ? CANCEL_KEY_SUCCESS : CANCEL_KEY_FAIL;
                                msg.obj = position;
                                msg.sendToTarget();
                                break;

                        }

                    }
                });
                builder.show();
                return true;
            }
        });

        // Each list is restored from its own JSON key. For "video_list" any stored value, even an
        // empty JSON array, skips the storage scan; only a missing key, as on a first launch,
        // starts scanVideoFiles.
        String videoInfosStr = sp.getString("video_list", null);
        String loveStr = sp.getString("love_video_list", null);
        String secretListStr = sp.getString("secret_video_list", null);
        TagUtil.TagDebug("loveStr = " + loveStr);
        TagUtil.TagDebug("secretListStr = " + secretListStr);
        TagUtil.TagDebug("videoInfosStr = " + videoInfosStr);

        /**
         * 集合中存了所有文件的绝对路径，在集合有数据的情况下，初始化适配器，并刷新数据
         */

        if (!TextUtils.isEmpty(secretListStr)) {

            // The anonymous TypeToken subclass carries the generic List<File> type to Gson, which
            // a plain class literal cannot.
            List<File> ls = gson.fromJson(secretListStr, new TypeToken<List<File>>() {
            }.getType());
            secretList.addAll(ls);

            secretAdapter.notifyDataSetChanged();

        }

        if (!TextUtils.isEmpty(loveStr)) {

            List<File> ls = gson.fromJson(loveStr, new TypeToken<List<File>>() {
            }.getType());
            loveList.addAll(ls);

        }


        if (videoInfosStr != null) {
            List<File> mvideoInfos = gson.fromJson(videoInfosStr, new TypeToken<List<File>>() {
            }.getType());
            videoInfos.addAll(mvideoInfos);
            videoAdapter.setList(videoInfos);

            videoAdapter.notifyDataSetChanged();
            // Puts "已扫描" ("scanned") in the loading text, so a list restored from preferences
            // looks the same as a finished scan.
            Message msg = mHandler.obtainMessage();
            msg.what = SCAN_DIR;
            msg.obj = "已扫描";
            msg.sendToTarget();
        } else {
            scanVideoFiles();
        }


        updateListView();

        btn_refresh.setOnClickListener(this);
        btn_refresh_2.setOnClickListener(this);
        title_tx.setOnClickListener(this);

        setGDTBannerADView(adGDTLayout_top);

        setTTBannerADView(adGDTLayout);


    }


    /**
     * Both refresh buttons rescan storage with an immediate redraw; the title opens the mode and
     * sort menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh: //本地的
            case R.id.btn_refresh_2: //私密的
                refreshList(true);
                break;
            case R.id.title_tx:
                showXpopup(v);
                break;
            default:
                break;
        }
    }

    /**
     * 分类模式和排序模式都放到这个顶部菜单栏
     *
     * @param v
     */
    private void showXpopup(View v) {
        // Positions 0 to 3 of the attach list are the scanned list, secret list, favourites and
        // sort dialog, matching the switch below.
        new XPopup.Builder(getContext())
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                .isCenterHorizontal(true)//是否与目标水平居中对齐
                .atView(v)  // 依附于所点击的View，内部会自动判断在上方或者下方显示
                .asAttachList(
                        new String[]{"本地视频", "私密视频", "我喜欢的", "排序模式"},
                        new int[]{
                                R.mipmap.top_home, R.mipmap.ic_fire_normal,
                                R.mipmap.ic_menu_love, R.mipmap.top_rank},

                        new OnSelectListener() {
                            public void onSelect(int position, String text) {

                                switch (position) {

                                    case 0:
                                        mode = NORMAL_MODE;
                                        updateListView();
                                        break;
                                    // Secret mode is not entered here. It is set only when request
                                    // 200 returns RESULT_OK in onActivityResult, and choosing it
                                    // while already in secret mode does nothing.
                                    case 1:
                                        //判断是否设置了密码
                                        if (mode != SERCET_MODE) { //还没到私密模式
                                            boolean isSetted = Pref.getBooleanDefFalse(PREF_SETTED_KEY, getActivity());
                                            if (isSetted) { //已经设置了密码
                                                //去验证手势
                                                Intent intent = new Intent(getActivity(), GestureVerifyActivity.class);
                                                startActivityForResult(intent, 200);

                                            } else {
                                                //去设置手势
                                                Intent intent = new Intent(getActivity(), GestureEditActivity.class);
                                                startActivityForResult(intent, 100);

                                            }
                                        }

                                        break;
                                    case 2: //我喜欢的

                                        mode = LOVE_MODE;
                                        updateListView();

                                        if (loveList != null && loveList.size() == 0) {
                                            TagUtil.showLongToast("您还没添加你喜欢的视频，快去本地视频添加吧");
                                        }

                                        break;

                                    case 3:
                                        showSortModeDialog();
                                        break;
                                    default:

                                        break;
                                }

                            }

                        }

                )
                .show();


    }

    /**
     * 操作 播放视频
     *
     * @param videoUrl
     */
    private void doPlay(String videoUrl) {

        // The lock check applies only outside secret mode, so the same file plays from the secret
        // list but is refused from the others. Paths that are not existing files skip the check
        // and go straight to the players.
        if (!TextUtils.isEmpty(videoUrl) && mode != SERCET_MODE) {
            File f = new File(videoUrl);
            if (f.isFile()) {

                if (checkisSecret(f)) {
                    TagUtil.showLongToast("该视频为私密视频，请切换到私密视频才能播放");
                    return;
                }

            }
        }


        //优先使用腾讯视频的插件播放
        if (TbsVideo.canUseTbsPlayer(getActivity())) {

            Bundle bundle = new Bundle();
            bundle.putInt("screenMode", 102);
            TbsVideo.openVideo(getActivity(), videoUrl, bundle);

        } else {
            if (!TextUtils.isEmpty(videoUrl)) {

                player.setUp(videoUrl, 1, "");
                JCVideoPlayerStandard.startFullscreen(getActivity(), JCVideoPlayerStandard.class, videoUrl, "");
                player.startButton.performClick();
                player.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * Deletion runs on a worker thread. The row position i comes back in the result message and is
     * used to remove from the current mode's list, so it must still point to the same entry when
     * the message arrives.
     */
    private void actionDel(String path, int i) {
        mDelThread = new DelProgressThread();
        mDelThread.setPath(path);
        mDelThread.setIndex(i);
        mDelThread.start();
    }

    /***
     *  加入私密视频
     *  非VIP用户最多只能添加10个
     * */
    private void actionDecrypt(String path, int i) {

        SettingParameter parameter = new SettingParameter();
        // Non-VIP users can lock a file only while fewer than 10 are locked. With 9 entries, 9 <
        // 10 allows the tenth; with 10 the request is refused and the VIP dialog opens.
        if (parameter.getIsVip() || (secretList == null || secretList.size() < 10)) {
            mDecryptThread = new DecryptProgressThread();
            mDecryptThread.setPath(path);
            mDecryptThread.setIndex(i);
            mDecryptThread.start();
        } else {
            TagUtil.showToast("普通用户只能免费添加10个私密视频");
            showVipDialog();
            return;
        }


    }

    /**
     * 我喜欢的的功能
     *
     * @param f        视频文件
     * @param position 位置
     */
    private void actionLove(File f, int position) {
        // In normal mode the file is added after a duplicate check by path; in favourites mode the
        // row at position is removed. In secret mode nothing happens.
        if (mode == NORMAL_MODE) { // 普通模式
            if (checkisLove(f)) {//判断重复
                TagUtil.showToast("该视频已经添加到我喜欢的了");
                return;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = ADD_LOVE_SUCCESS;
            msg.obj = f;
            msg.sendToTarget();
        } else if (mode == LOVE_MODE) {  //我喜欢的模式
            Message msg = mHandler.obtainMessage();
            msg.what = CANCEL_LOVE_SUCCESS;
            msg.obj = position;
            msg.sendToTarget();
        }
    }

    /**
     * The rename runs on a worker thread. Success is reported as RENAME_SUCCESS, which rescans
     * storage instead of editing the one entry.
     */
    private void actionRename(String oldpath, String newpath, int i) {
        mRenameThread = new RenameProgressThread();
        mRenameThread.setOldPath(oldpath);
        mRenameThread.setNewPath(newpath);
        mRenameThread.setIndex(i);
        mRenameThread.start();
    }


    /**
     * The dialog's two buttons dismiss it and then open either the store page or the VIP screen.
     */
    private void showVipDialog() {
        final PayDialog payDialog = PayDialog.createDialog(getActivity());
        payDialog.show();
        payDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ok_hao_btn: //点赞
                        payDialog.dismiss();
                        gotoMarket();

                        break;
                    case R.id.ok_pay_btn: //付费
                        payDialog.dismiss();
                        goToVip();

                        break;
                    default:
                        break;
                }
            }
        });

    }

    private void gotoMarket() {

        // If no installed app handles the market: URI, resolveActivity returns null and the method
        // returns. This avoids the ActivityNotFoundException that startActivity would throw.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        startActivity(intent);

    }

    private void showFileDetailDialog(File f) {
        // A file that no longer exists shows no dialog. The three rows are display only, so the
        // select callback is empty.
        if (f.exists()) {
            String date = TimeUtil.getTime(f.lastModified());

            new XPopup.Builder(getContext())
                    .asBottomList("名称：" + f.getName(),
                            new String[]{f.getPath(), "大小：" + Util.getFileSize(f.length()), "修改日期：" + date},
                            new OnSelectListener() {
                                @Override
                                public void onSelect(int position, String text) {

                                }
                            })
                    .show();
        }

    }

    /**
     * 显示修改文件名的对话框，传入的参数都是和具体文件元素有关系的。
     *
     * @param oldpath 要修改文件的旧名称，包括路径
     * @param i       位置
     */
    private void showRenameDialog(final String oldpath, final int i) {
        // The new path is the old parent directory plus "/" plus the typed name; for example
        // "/sdcard/Movies/a.mp4" typed as "b.mp4" gives "/sdcard/Movies/b.mp4". The text box
        // starts with the current name.
        final File f_old = new File(oldpath);
        View renameView = LayoutInflater.from(getActivity()).inflate(R.layout.rename_alert, null);
        final EditText renameEditText = renameView.findViewById(R.id.rename_edit);
        renameEditText.setText(f_old.getName());
        final String oldName = f_old.getName();
        android.app.AlertDialog.Builder renameDialog = new android.app.AlertDialog.Builder(getActivity());
        renameDialog.setView(renameView);
        renameDialog.setCancelable(true);
        renameDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String modName = renameEditText.getText().toString();
                String pFile = f_old.getParentFile().getPath();
                String newPath = pFile + "/" + modName;
                File f_new = new File(newPath);

                // canRename shows its own toast on each rejection, so a refused name only leaves
                // the dialog closed.
                if (canRename(oldName, modName, f_new)) {
                    actionRename(oldpath, newPath, i);//具体的重命名操作
                }

            }

        });
        renameDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        renameDialog.show();

    }

    /***
     * 获取本地存储设备的视频文件
     *
     * @param Path
     * @return
     */
    public List<File> getFiles(String Path) {
        // Walks one directory tree, recursing into subdirectories. It runs on the scan's
        // background thread, so found videos are posted to mHandler rather than added to
        // videoInfos here. The return value is the shared list as it stands at that moment.
        File[] files = new File(Path).listFiles();

        for (int i = 0; files != null && i < files.length; i++) {

            File f = files[i];
            if (f.isFile()) {

                // Files with no dot anywhere in the path, and anything under "/Android/data", are
                // skipped.
                if (f.getPath().lastIndexOf(".") == -1
                        || f.getPath().contains("/Android/data")) {
                    continue;
                }

                String filePath = f.getPath();

                // The suffix is taken from the last dot of the whole path and lowercased; for
                // example "/sdcard/DCIM/Clip.MP4" gives ".mp4", which is then looked up in
                // Const.VIDEO_FORMAT_LIST.
                String suffixLowerCase = f.getPath().substring(f.getPath().lastIndexOf(".")).toLowerCase();

                if (Const.VIDEO_FORMAT_LIST.contains(suffixLowerCase)) {
                    // hasGotPath is one long string of paths joined by "***", and a path already
                    // in it is not posted again. Because the check is a substring test, a path
                    // contained in a longer path already recorded also counts as found.
                    if (!hasGotPath.contains(filePath)) {
                        hasGotPath += filePath + "***";

                        // 交给Handler在主线程加入列表
                        File file = new File(filePath);
                        Message msg = mHandler.obtainMessage();
                        msg.what = DATA_CHANGE;
                        msg.obj = file;
                        msg.sendToTarget();
                    }

                    /**
                     * 存所有的音频数据
                     */
                } else if (Const.MUSIC_FORMAT_LIST.contains(suffixLowerCase)) {
                    if (!musicList.contains(filePath)) {
                        musicList.add(filePath);
                        editor.putString("music_list", gson.toJson(musicList));
                        editor.commit();
                    }
                }
            } else if (f.isDirectory()) {
                // Any directory whose path contains "/." is skipped with everything below it,
                // which covers hidden folders at any depth.
                if (f.getPath().indexOf("/.") != -1) {
                    continue; //不检测隐藏目录下的文件
                } else {
                    // Each directory entered is shown in tv_loading as scan progress before its
                    // contents are walked.
                    Message msg = mHandler.obtainMessage();
                    msg.what = SCAN_DIR;
                    msg.obj = f.getPath();
                    msg.sendToTarget();
                    getFiles(f.getPath());
                }
            }

        }
        return videoInfos; // 这里得到的不一定是完整的数据列表
    }

    /**
     * sortUp picks one set of FileSorter arguments and descending picks the other; the random mode
     * uses the same argument both ways. A sortMode outside 0..3 leaves the array unsorted.
     */
    private void fileSortMode(File[] files) {

        if (sortUp) {
            if (sortMode == NAME_SORT_MODE) {
                Arrays.sort(files, new FileSorter(5));
            } else if (sortMode == SIZE_SORT_MODE) {
                Arrays.sort(files, new FileSorter(4));
            } else if (sortMode == MODIFIED_SORT_MODE) {
                Arrays.sort(files, new FileSorter(2));
            } else if (sortMode == RANDOM_SORT_MODE) {
                Arrays.sort(files, new FileSorter(7));
            }
        } else {
            if (sortMode == NAME_SORT_MODE) {
                Arrays.sort(files, new FileSorter(6));
            } else if (sortMode == SIZE_SORT_MODE) {
                Arrays.sort(files, new FileSorter(3));
            } else if (sortMode == MODIFIED_SORT_MODE) {
                Arrays.sort(files, new FileSorter(1));
            } else if (sortMode == RANDOM_SORT_MODE) {
                Arrays.sort(files, new FileSorter(7));
            }
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the fragment. dispatchMessage calls super first and then applies every list
     * change and save on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case SCAN_DIR: //扫描文件目录
                    tv_loading.setText(msg.obj.toString());
                    break;

                case SCAN_SUCCESS: //扫描数据
                    // Sent from onPostExecute after the walk. The DATA_CHANGE messages were posted
                    // to this same handler earlier, so they are all handled before this one and
                    // the sort sees every found file.
                    tv_loading.setText(msg.obj.toString());

                    showSortModeChangeList();
                    isReNameRefresh = false;//重命名后的刷新结束
                    break;

                case DATA_CHANGE: //数据更新

                    // Outside a rename rescan every found file triggers a full JSON save; a scan
                    // that finds 3 videos commits the list 3 times.
                    File videoInfo = (File) msg.obj;
                    videoInfos.add(videoInfo);

                    // While a rescan after a rename is running, items are only appended; the
                    // single refresh happens on SCAN_SUCCESS. The shared adapter keeps the
                    // favourites list while that mode is shown.
                    if (!isReNameRefresh) { //重命名刷新时不逐条刷新列表
                        saveAndNotice(NORMAL_MODE, mode != LOVE_MODE);
                    }
                    break;

                case DEL_FAIL: //删除失败
                    TagUtil.showToast("删除失败");
                    break;

                case DEL_SUCCESS: //删除成功
                    // The position comes in arg1 and the deleted path in msg.obj. In secret and
                    // favourites modes deleteFile also drops that path from the scanned list,
                    // since the file is gone from disk.
                    int index = msg.arg1;
                    String path = (String) msg.obj;

                    if (mode == SERCET_MODE) {
                        if (secretList != null) {
                            secretList.remove(index);
                        }
                        deleteFile(path);
                    } else if (mode == NORMAL_MODE) {
                        if (videoInfos != null) {
                            videoInfos.remove(index);
                        }

                    } else if (mode == LOVE_MODE) {
                        if (loveList != null) {
                            loveList.remove(index);
                        }
                        deleteFile(path);
                    }

                    saveAndNotice(mode, true);

                    TagUtil.showToast("删除成功");
                    break;

                case RENAME_FAIL: //重命名失败
                    TagUtil.showToast("重命名失败");
                    break;

                case RENAME_SUCCESS: //重命名成功
                    // msg.obj and arg1 are not read. The whole storage walk is redone instead, and
                    // the flag keeps DATA_CHANGE quiet until SCAN_SUCCESS redraws once.
                    isReNameRefresh = true;
                    //重新在后台获取全部视频
                    refreshList(false);
                    TagUtil.showToast("重命名成功");
                    break;

                case DECRYPT_FAIL: //添加私密视频失败
                    TagUtil.showToast("由于权限问题或其他原因，加入私密视频失败");
                    break;

                case DECRYPT_SUCCESS: //添加私密视频成功
                    File secretfile = (File) msg.obj;
                    secretList.add(secretfile);
                    TagUtil.showToast("加入私密视频成功");

                    // Saving with notify false leaves videoAdapter on its current list; its
                    // separate notify redraws the rows so the new lock icon from checkisSecret
                    // appears.
                    saveAndNotice(SERCET_MODE, false);

                    videoAdapter.notifyDataSetChanged();
                    break;

                case CANCEL_KEY_SUCCESS: //去除密匙成功
                    // The position was taken from the secret list when the menu opened; removing
                    // it makes the file unlocked in checkisSecret, so the normal list drops its
                    // lock icon after the notify.
                    int position = (Integer) msg.obj;
                    secretList.remove(position);
                    TagUtil.showToast("移除加锁成功");

                    saveAndNotice(SERCET_MODE, true);
                    videoAdapter.notifyDataSetChanged();
                    break;

                case CANCEL_KEY_FAIL: //去除密匙失败
                    TagUtil.showToast("未知异常，解密私密视频失败,请重试");
                    break;

                case DEL_SUCCESS_NO_EXISTENT: //已经不存在了，删除成功
                    // Unlike DEL_SUCCESS, this message carries the position in msg.obj, and the
                    // scanned list is not cleaned through deleteFile.
                    int position4 = (Integer) msg.obj;

                    if (mode == SERCET_MODE) {
                        if (secretList != null) {
                            secretList.remove(position4);
                            secretAdapter.notifyDataSetChanged();
                        }

                    } else if (mode == NORMAL_MODE) {
                        if (videoInfos != null) {
                            videoInfos.remove(position4);
                            videoAdapter.notifyDataSetChanged();
                        }

                    } else if (mode == LOVE_MODE) {
                        if (loveList != null) {
                            loveList.remove(position4);
                        }
                    }

                    saveAndNotice(mode, true);
                    TagUtil.showToast("文件本身就不存在");
                    break;

                case ADD_LOVE_SUCCESS: //加入我喜欢的

                    File lovefile = (File) msg.obj;
                    loveList.add(lovefile);
                    TagUtil.showToast("成功加入我喜欢的");

                    // notify false saves favourites without rebinding the shared adapter, so the
                    // scanned list stays on screen while the item is added.
                    saveAndNotice(LOVE_MODE, false);
                    videoAdapter.notifyDataSetChanged();
                    break;

                case CANCEL_LOVE_SUCCESS: //移除我喜欢的
                    int positions = (Integer) msg.obj;
                    loveList.remove(positions);
                    TagUtil.showToast("成功移出我喜欢的");

                    // notify true rebinds the adapter to loveList, which is the list already shown
                    // in favourites mode.
                    saveAndNotice(LOVE_MODE, true);
                    videoAdapter.notifyDataSetChanged();
                    break;

                case RESET_SUCCESS: //修复重置完成
                    // Re-saves and redraws the current mode's list after cleanLock has run on the
                    // chosen file.
                    saveAndNotice(mode, true);
                    break;
            }
        }

    };


    /**
     * onPreExecute starts the loading animation on the refresh button and onPostExecute clears it.
     * doInBackground walks each storage root from Util.getSDCardPath with a "/" added. An
     * exception stops the walk and is printed, but SCAN_SUCCESS is still posted, so the files
     * found so far are sorted and saved.
     */
    private void scanVideoFiles() {
        new AsyncTask<Object, List<File>, List<File>>() {

            @Override
            protected void onPreExecute() {
                btn_refresh.startAnimation(anim);
            }

            @Override
            protected List<File> doInBackground(Object... params) {
                List<File> result = new ArrayList<>();
                try {
                    String[] paths = Util.getSDCardPath(context);
                    if (paths != null) {
                        for (String path : paths) {
                            result.addAll(getFiles(path + "/"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<File> result) {
                if (result != null) {

                    Message msg = mHandler.obtainMessage();
                    msg.what = SCAN_SUCCESS;
                    msg.obj = "扫描完毕";
                    msg.sendToTarget();
                }

                btn_refresh.clearAnimation();
            }

        }.execute();
    }


    /**
     * 显示本地视频条目的操作菜单
     */
    private void showItemXpopup(View v, File f, int itemPosition) {

        // The first item's label follows the mode: "加入我喜欢" ("add to favourites") in normal mode
        // and "移出我喜欢" ("remove from favourites") otherwise, matching what actionLove does.
        String loveStr;
        if (mode == NORMAL_MODE) {
            loveStr = "加入我喜欢";
        } else {
            loveStr = "移出我喜欢";
        }

        // Same actions as the long-press menu plus a reset at position 5; positions 0 to 6 match
        // the switch below.
        new XPopup.Builder(getContext())
                .hasShadowBg(false)
                .atView(v)  // 依附于所点击的View，内部会自动判断在上方或者下方显示
                .asAttachList(
                        new String[]{loveStr, "删除", "重命名", "设为私密视频", "小窗口播放", "修复重置", "发送"},
                        new int[]{
                                R.mipmap.ic_menu_love, R.mipmap.delete, R.mipmap.rename, R.mipmap.small_lock,
                                R.mipmap.ic_ondemand_video_black_24dp, R.mipmap.top_flower, R.mipmap.send},

                        new OnSelectListener() {
                            public void onSelect(int position, String text) {

                                switch (position) {
                                    case 0:
                                        actionLove(f, itemPosition);
                                        break;

                                    case 1:
                                        if (checkisSecret(f)) {
                                            TagUtil.showToast("请到私密视频列表删除");
                                            break;
                                        }
                                        actionDel(f.getPath(), itemPosition);
                                        break;

                                    case 2:

                                        if (checkisSecret(f)) {
                                            TagUtil.showToast("请到私密视频先解除加锁");
                                            break;
                                        }
                                        showRenameDialog(f.getPath(), itemPosition);

                                        break;

                                    case 3:

                                        // This checks for a stored gesture before checking whether
                                        // the file is already locked, so with no gesture set the
                                        // user is sent to set one even for a locked file.
                                        boolean isSetted = Pref.getBooleanDefFalse(PREF_SETTED_KEY, getActivity());

                                        if (isSetted) {

                                            //之前已经设置了密码，跳过设置手势
                                            if (checkisSecret(f)) {
                                                TagUtil.showToast("该视频已经是私密视频了");
                                                break;
                                            }

                                            actionDecrypt(f.getPath(), itemPosition);
                                        } else {
                                            //第一次点击加密，去设置手势
                                            Intent intent = new Intent(getActivity(), GestureEditActivity.class);
                                            startActivityForResult(intent, 101);
                                        }

                                        break;

                                    case 4:

                                        if (checkisSecret(f)) {
                                            TagUtil.showToast("请到私密视频播放");
                                            break;
                                        }

                                        String videoUrl = f.getPath();

                                        if (!TextUtils.isEmpty(videoUrl)) {

                                            player.setUp(f.getPath(), 1, "");
                                            JCVideoPlayerStandard.startFullscreen(getActivity(), JCVideoPlayerStandard.class, videoUrl, "");
                                            player.startButton.performClick();
                                            player.setVisibility(View.VISIBLE);
                                        }


                                        break;

                                    case 5:

                                        if (checkisSecret(f)) {
                                            TagUtil.showToast("请到私密视频修复重置");
                                            break;
                                        }

                                        // A confirmation dialog comes first; only its positive
                                        // button runs cleanLock and posts RESET_SUCCESS.
                                        new android.app.AlertDialog.Builder(getActivity(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                                .setTitle("警告")
                                                .setMessage("如果该视频不能正常播放，才能尝试用修复重置功能.否则造成视频损坏后果自负")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                        fileEnDecryptManager.cleanLock(f.getPath());

                                                        mHandler.sendEmptyMessage(RESET_SUCCESS);

                                                    }
                                                })
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                    }
                                                })
                                                .show();

                                        break;
                                    case 6:
                                        IntentUtils.shareVideo(getActivity(), f, f.getName());
                                        break;
                                    default:

                                        break;
                                }

                            }

                        }

                )
                .show();

    }


    /**
     * Compares paths one by one with every entry of secretList. VideoAdapter.getView calls it for
     * each row drawn, so the cost grows with the size of the secret list.
     */
    private boolean checkisSecret(File f) {

        if (secretList != null) {

            for (File s : secretList) {
                if (f.getPath().equals(s.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same path comparison against loveList; actionLove uses it to refuse duplicate favourites.
     */
    private boolean checkisLove(File f) {
        if (loveList != null) {
            for (File s : loveList) {
                if (f.getPath().equals(s.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes every scanned entry with this path through the Iterator, avoiding a
     * ConcurrentModificationException, and saves after each removal without redrawing.
     */
    private void deleteFile(String path) {
        if (videoInfos != null) {
            Iterator<File> it_f = videoInfos.iterator();
            while (it_f.hasNext()) {
                File file = it_f.next();
                if (path.equals(file.getPath())) {
                    it_f.remove();
                    saveAndNotice(NORMAL_MODE, false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TagUtil.TagDebug("---video Fragment onActivityResult---requestCode=" + requestCode + "   resultCode=" + resultCode);

        // Request codes: 100 means a gesture was set from the mode menu, 101 means it was set from
        // an item action, and 200 means the gesture was verified for entering secret mode. A
        // cancelled 200 in secret mode (asked for again on coming back to the front) leaves secret
        // mode; one cancelled from the title menu changes no mode.
        if (resultCode == Activity.RESULT_OK) {
            // Any RESULT_OK reloads the banner before the request code is handled.
            setGDTBannerADView(adGDTLayout);
            switch (requestCode) {

                case 100:
                    Snackbar.make(adGDTLayout, "设置密码成功，你可以去切换到本地视频添加私密视频了", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                    break;

                case 101:

                    Snackbar.make(adGDTLayout, "设置密码成功，你可以去添加私密视频了", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                    break;
                case 200:

                    // Only a successful gesture check moves the fragment into secret mode;
                    // updateListView then unlocks the secret files.
                    mode = SERCET_MODE;
                    updateListView();
                    break;

            }

        } else if (requestCode == 200 && mode == SERCET_MODE) {
            mode = NORMAL_MODE;
            updateListView();
        }
    }


    /**
     * Locks the secret files again when the fragment goes away and removes the sort and
     * foreground/background listeners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Locking on destroy leaves the secret files locked even if the fragment is closed while
        // in secret mode.
        fileEnDecryptManager.lockAll(secretList);

        SortListenerUtils.getInstance(getActivity()).removeListener(this);
        AppFrontBackListenerUtils.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onStop() {
        super.onStop();
        TagUtil.TagDebug("-onStop");
        // Releasing all JCVideoPlayer instances on stop keeps playback from going on after the
        // fragment is no longer visible.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Reloads the bottom banner; the same call is made after each successful activity result.
     */
    protected void refreshAD() {
        setGDTBannerADView(adGDTLayout);
    }

    private void initListener() {
        // Only the idle scroll state is handled: the small player is hidden, its start button is
        // clicked for the two listed player states, and every JCVideoPlayer is released.
        onScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        player.setVisibility(View.GONE);
                        if (player.currentState == 0 || player.currentState == 7) {
                            player.startButton.performClick();
                        }

                        JCVideoPlayer.releaseAllVideos();

                        break;
                }


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };

        lv_video.setOnScrollListener(onScrollListener);


    }


    /**
     * Checks run in order: forbidden characters, then an existing target, then length, each with
     * its own toast. For example "a:b.mp4" stops at ':'. A name of 51 characters fails the length
     * check, while 50 passes.
     */
    private boolean canRename(String oldFileName, String newFileName, File newFile) {
        boolean result = false;


        /*
         * 对重命名文件进行出错提示
         * error_special_characters 包含特殊字符，
         * error_revised_prompt 未进行修改
         * action_warning 存在
         */

        // 特殊字符判断
        String flag = "*\":?|{}";
        char flagChar;
        char nameChar;
        int i = 0;
        int j = 0;
        for (i = 0; i < flag.length(); i++) {
            flagChar = flag.charAt(i);
            for (j = 0; j < newFileName.length(); j++) {
                nameChar = newFileName.charAt(j);
                if (flagChar == nameChar) {
                    Toast.makeText(getActivity(), getString(R.string.error_special_characters),
                            Toast.LENGTH_SHORT).show();
                    return result;
                }
            }
        }

        // An existing target whose name equals the old name means nothing was changed; any other
        // existing target is a name clash.
        if (newFile.exists()) {
            if (!oldFileName.equals(newFileName)) {
                Toast.makeText(getActivity(), oldFileName + " " + getString(R.string.action_warning), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_revised_prompt), Toast.LENGTH_SHORT).show();
            }
        } else if (newFileName.length() > 50) {
            Toast.makeText(getActivity(), R.string.nameLengthWarnig, Toast.LENGTH_LONG).show();
        } else
            result = true;

        return result;
    }



    /**
     * Choosing a row only updates sortMode and index in memory. The two buttons save "SortUp",
     * "SortMode" and "Index" and then report through addSortChange, which reaches onSortChange and
     * re-sorts the current list.
     */
    private void showSortModeDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("排序模式");
        builder.setCancelable(true);

        /**
         * 用上次保存的选择初始化
         */
        index = sp.getInt("Index", DEFAULT_SORT_MODE);

        builder.setSingleChoiceItems(R.array.sort_by, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortMode = which;
                index = which;
            }
        });
        builder.setPositiveButton("升序", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("SortUp", true);
                editor.putInt("SortMode", sortMode);
                editor.putInt("Index", index);
                editor.commit();
                SortListenerUtils.getInstance(getActivity()).addSortChange(sortMode, true);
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
                SortListenerUtils.getInstance(getActivity()).addSortChange(sortMode, false);

            }
        });
        builder.create();
        android.app.AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Secret-list row menu. Position 2 unlocks and posts the result with the row position, and
     * position 3 runs cleanLock with no list update or save.
     */
    private void showSecretItemXpopup(View v, File f, int itemPosition) {

        new XPopup.Builder(getContext())
                .hasShadowBg(false)
                .atView(v)  // 依附于所点击的View，内部会自动判断在上方或者下方显示
                .asAttachList(
                        new String[]{"播放", "删除", "解除加密", "修复重置"},
                        new int[]{
                                R.mipmap.play_64, R.mipmap.delete,
                                R.mipmap.icon_key, R.mipmap.top_flower},
                        new OnSelectListener() {
                            public void onSelect(int position, String text) {


                                switch (position) {
                                    case 0:
                                        doPlay(f.getPath());
                                        break;

                                    case 1:
                                        actionDel(f.getPath(), itemPosition);
                                        break;

                                    // The list entry is removed only when canOpenLockSuccess
                                    // succeeds.
                                    case 2:
                                        boolean opened = fileEnDecryptManager.canOpenLockSuccess(f.getPath());
                                        Message msg = mHandler.obtainMessage();
                                        msg.what = opened ? CANCEL_KEY_SUCCESS : CANCEL_KEY_FAIL;
                                        msg.obj = itemPosition;
                                        msg.sendToTarget();
                                        break;
                                    case 3:
                                        fileEnDecryptManager.cleanLock(f.getPath());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                )
                .show();

    }

    @Override
    public void onFront() {
        TagUtil.TagDebug("video---前台");
        /**
         *  回到前台时，私密模式下需要重新验证手势
         */
        if (mode == SERCET_MODE) {
            boolean isSetted = Pref.getBooleanDefFalse(PREF_SETTED_KEY, getActivity());
            if (isSetted) {
                //去验证手势
                Intent intent = new Intent(getActivity(), GestureVerifyActivity.class);
                startActivityForResult(intent, 200);

            } else {
                //去设置手势
                Intent intent = new Intent(getActivity(), GestureEditActivity.class);
                startActivityForResult(intent, 100);

            }
        }


    }

    @Override
    public void onBack() {
        TagUtil.TagDebug("video---后台");
    }


    /**
     * Reads secretList directly instead of keeping its own list, so any change to secretList shows
     * after notifyDataSetChanged.
     */
    class SecretAdapter extends BaseAdapter {
        private class NumViewHolder {

            private ImageView img_video;
            private ImageView iv_action;
            private TextView tv_name;
            private TextView tv_create_date;
            private TextView tv_time_long;
            private TextView tv_file_size;

        }

        public SecretAdapter() {
            super();
        }

        public int getCount() {
            return secretList.size();
        }

        public File getItem(int position) {
            return secretList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new holder is filled only for a freshly inflated row; a recycled row uses the
            // holder stored in its tag instead.
            NumViewHolder vh = new NumViewHolder();
            final File vFile = getItem(position);

            String fileDate = TimeUtil.getTime(vFile.lastModified());

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.video_item, null);

                vh.img_video = convertView.findViewById(R.id.img_video);
                vh.iv_action = convertView.findViewById(R.id.iv_action);
                vh.tv_name = convertView.findViewById(R.id.tv_name);
                vh.tv_create_date = convertView.findViewById(R.id.tv_create_date);
                vh.tv_time_long = convertView.findViewById(R.id.tv_time_long);
                vh.tv_file_size = convertView.findViewById(R.id.tv_file_size);

            } else
                vh = (NumViewHolder) convertView.getTag();

            // Glide loads the video file itself as the thumbnail at original size
            // (Integer.MIN_VALUE is Glide's SIZE_ORIGINAL), with corners rounded by 80 pixels.
            Glide.with(getActivity()).load(vFile)
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.ic_launcher_round)
                            .override(Integer.MIN_VALUE)
                            .transform(new RoundedCorners(80)))
                    .into(vh.img_video);

            vh.tv_name.setText(vFile.getName());
            vh.tv_create_date.setText(fileDate);
            vh.tv_file_size.setText(Util.getFileSize(vFile.length()));
            // The listener is set again on every bind so it captures this row's file and position,
            // not those of an earlier use of the recycled view.
            vh.iv_action.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showSecretItemXpopup(view, vFile, position);
                }
            });
            // The tag is stored after the holder is filled, so the next reuse of this row finds
            // its views.
            convertView.setTag(vh);

            return convertView;
        }

    }

    /**
     * Shared by the scanned and favourites lists. It keeps a reference to whichever list it was
     * last given, not a copy, so changes to that list appear after a notify.
     */
    class VideoAdapter extends BaseAdapter {
        private class NumViewHolder {

            private ImageView img_video;
            private ImageView iv_action;
            private ImageView iv_play_center;
            private ImageView iv_simi;
            private TextView tv_name;
            private TextView tv_create_date;
            private TextView tv_time_long;
            private TextView tv_file_size;

        }

        private List<File> list;
        private List<String> nameList;

        public VideoAdapter() {
            super();
        }

        public void setName(int position, String name) {
            if (nameList != null) {
                nameList.set(position, name);
            }
        }

        /**
         * A null list is replaced with an empty one, so getCount never meets null.
         */
        public VideoAdapter(List<File> newList) {
            if (newList == null) {
                list = new ArrayList<>();
            } else {
                list = newList;
            }
        }

        public void setList(List<File> newList) {
            if (newList == null) {
                list = new ArrayList<>();
            } else {
                list = newList;
            }
        }

        public int getCount() {
            return list.size();
        }

        public File getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            NumViewHolder vh = new NumViewHolder();
            final File vFile = getItem(position);

            String fileDate = TimeUtil.getTime(vFile.lastModified());

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.video_item, null);

                vh.img_video = convertView.findViewById(R.id.img_video);
                vh.iv_action = convertView.findViewById(R.id.iv_action);
                vh.iv_play_center = convertView.findViewById(R.id.iv_play_center);
                vh.iv_simi = convertView.findViewById(R.id.iv_simi);
                vh.tv_name = convertView.findViewById(R.id.tv_name);
                vh.tv_create_date = convertView.findViewById(R.id.tv_create_date);
                vh.tv_time_long = convertView.findViewById(R.id.tv_time_long);
                vh.tv_file_size = convertView.findViewById(R.id.tv_file_size);

            } else
                vh = (NumViewHolder) convertView.getTag();

            // Files that are also in secretList get the lock play icon and the badge, so the same
            // file looks locked in both the scanned and favourites lists.
            if (checkisSecret(vFile)) {
                vh.iv_play_center.setImageResource(R.mipmap.video_play_center_lock);
                vh.iv_simi.setVisibility(View.VISIBLE);
            } else {
                vh.iv_play_center.setImageResource(R.mipmap.video_play_center_btn);
                vh.iv_simi.setVisibility(View.GONE);
            }


            Glide.with(getActivity()).load(vFile)
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.empty_photo)
                            .override(Integer.MIN_VALUE)
                            .transform(new RoundedCorners(80)))
                    .into(vh.img_video);

            vh.tv_name.setText(vFile.getName());
            vh.tv_create_date.setText(fileDate);
            vh.tv_file_size.setText(Util.getFileSize(vFile.length()));
            vh.iv_action.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showItemXpopup(view, vFile, position);
                }
            });
            convertView.setTag(vh);

            return convertView;
        }

    }

    /**
     * Deletes on a worker thread and reports one of three outcomes: removed, still present after
     * delete, or already missing. Success is judged by exists() after delete(), not by delete's
     * return value.
     */
    private class DelProgressThread extends Thread {

        String mPath;
        int index;

        public void setPath(String path) {
            mPath = path;
        }

        public void setIndex(int i) {
            index = i;
        }

        @Override
        public void run() {
            File f = new File(mPath);
            try {

                if (f.exists()) { //已经存在
                    f.delete();
                    if (!f.exists()) {//删除成功
                        Message msg = mHandler.obtainMessage();
                        msg.what = DEL_SUCCESS;
                        msg.arg1 = index;
                        msg.obj = f.getPath();
                        msg.sendToTarget();
                    } else {
                        mHandler.sendEmptyMessage(DEL_FAIL);
                    }
                } else {
                    //文件不存在啦,那就不浪费代价去删除，同步列表就好了
                    Message msg = mHandler.obtainMessage();
                    msg.what = DEL_SUCCESS_NO_EXISTENT;
                    msg.obj = index;
                    msg.sendToTarget();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Renames through FileUtils.renameFile on a worker thread and judges success by the old path
     * no longer existing. Nothing is posted when the old file was already missing at the start.
     */
    private class RenameProgressThread extends Thread {

        String oldPath;
        String newPath;
        int index;

        public void setOldPath(String opath) {
            oldPath = opath;
        }

        public void setNewPath(String npath) {
            newPath = npath;
        }

        public void setIndex(int i) {
            index = i;
        }

        @Override
        public void run() {
            File f = new File(oldPath);
            try {
                if (f.exists()) {
                    FileUtils.renameFile(oldPath, newPath);
                    if (!f.exists()) {//旧文件已经不存在，表示成功
                        Message msg = mHandler.obtainMessage();
                        msg.what = RENAME_SUCCESS;
                        msg.obj = new File(newPath);
                        msg.arg1 = index;
                        msg.sendToTarget();
                    } else {
                        mHandler.sendEmptyMessage(RENAME_FAIL);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Locks one file through FileEnDecryptManager.initLock on a worker thread; a false result and
     * an exception both post DECRYPT_FAIL. The stored index is not sent, since DECRYPT_SUCCESS
     * appends the file rather than using a position.
     */
    private class DecryptProgressThread extends Thread {

        String mPath;
        int index;

        public void setPath(String path) {
            mPath = path;
        }

        public void setIndex(int i) {
            index = i;
        }

        @Override
        public void run() {
            try {
                boolean flag = FileEnDecryptManager.getInstance().initLock(mPath);

                if (flag) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = DECRYPT_SUCCESS;
                    msg.obj = new File(mPath);
                    msg.sendToTarget();
                } else {
                    mHandler.sendEmptyMessage(DECRYPT_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DECRYPT_FAIL);
            }
        }
    }


}
