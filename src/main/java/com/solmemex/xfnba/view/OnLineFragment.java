/*
 * Lets the user type a media URL and plays it in TbsVideo's immediate fullscreen player when that
 * is available, or in the JC video player otherwise. The play button reads et_url, swaps one fixed
 * input for one of two URLs chosen by a flag, and calls gotoPlay, which counts plays against a
 * limit of 2 at night (or when a flag is set) and 3 by day, showing the VIP and rating dialog to
 * non-VIP users past the limit. A hidden platform WebView with an ad-hiding client is also set up,
 * and the ad views refresh at start, on each press and after activity results.
 */
package com.solmemex.xfnba.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solmemex.xfnba.MyApplication;
import com.solmemex.xfnba.R;
import com.solmemex.xfnba.db.SettingParameter;
import com.solmemex.xfnba.util.ADFilterTool;
import com.solmemex.xfnba.util.TagUtil;
import com.solmemex.xfnba.util.TimeUtil;
import com.solmemex.xfnba.widget.PayDialog;
import com.tencent.smtt.sdk.TbsVideo;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class OnLineFragment  extends BaseFragment{
    private SharedPreferences sp;
    private String url ;
    private String srtUrl ;
    /**
     * Preferences key in the "config" file; gotoMarket sets it to true and initData reads it into
     * hasScore.
     */
    public static final String  HAS_SCORE ="has_score";
    private Context context ;
    private boolean hasScore;
    private SharedPreferences.Editor editor;
    public WebView webview ;
    private  Button btn_play ;
    private EditText  et_url ;
    /**
     * container receives the ads from refreshAd and anchors the empty-link Snackbar;
     * container_bottom receives the banner.
     */
    private ViewGroup container;
    private ViewGroup container_bottom;
    private JCVideoPlayerStandard  player ;


    //static方法创建Fragment
    static OnLineFragment newInstance() {
        OnLineFragment newFragment =new OnLineFragment();
        return newFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.online;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // context is the host activity, used later by the preferences, toasts and the market
        // intent.
        context = getActivity();
        webview =  view.findViewById(R.id.webview);
        btn_play = view.findViewById(R.id.btn_play);
        et_url = view.findViewById(R.id.et_url);
        container = view.findViewById(R.id.container);
        container_bottom = view.findViewById(R.id.container_bottom);
        player = view.findViewById(R.id.player_jc_video);
        // The inline player stays hidden until doPlay falls back to it.
        player.setVisibility(View.GONE);
        //进入时隐藏软键盘
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void initData() {
        initWebView();
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        hasScore = sp.getBoolean(HAS_SCORE, false);
        // Each press refreshes both ad views before reading the input, so the ads load even when
        // the input turns out to be empty.
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshAd(container);
                showGDTCPAD();
                url = et_url.getText().toString().trim();
                // The is_hide_lianjie flag picks the replacement URL; when the flag is off, the
                // chosen URL is the one that gotoPlay plays without any count check.
                if(url.equals("rtsp://184.72.239.149/vod/mp4://BigBuckBunny_175k.mov")){
                    if(ADFilterTool.isTagEnable(MyApplication.getAppContext(),"is_hide_lianjie")){
                        url = "https://download.blender.org/peach/bigbuckbunny_movies/BigBuckBunny_640x360.m4v";

                    }else{
                        url = "http://video-mirror.example/BigBuckBunny_640x360.m4v";
                    }
                    videoName = "rtsp://184.72.239.149/vod/mp4://BigBuckBunny_175k.mov";
                }
                // Empty input only shows a toast; playCount is left unchanged.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(context, "请输入网址", Toast.LENGTH_LONG).show();
                } else {
                    if (hasScore) {
                        gotoPlay(url);
                    } else {
                        gotoPlay(url);
                    }
                }
            }
        });
        refreshAd(container);
        setTTBannerADView(container_bottom);
    }

    /**
     * Uses android.webkit rather than the SDK WebView used elsewhere; it stays hidden, and its
     * client injects the ad-hiding script after each page.
     */
    private void initWebView(){
        WebSettings webSettings =  webview.getSettings();
        webSettings.setJavaScriptEnabled(true);//启用支持JavaScript
        webSettings.setAllowFileAccess(true);//允许访问文件
        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(false);//隐藏原生的缩放控件
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setDomStorageEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        srtUrl = "file:///android_asset/123.html";
        webview.setWebViewClient(new MyWebViewClient(getActivity(),srtUrl));
        webview.setVisibility(View.GONE);
    }
    /**
     * 播放前按夜间/白天检查播放次数和会员状态
     * @param surl
     */
    private void gotoPlay(String surl) {
        // playCount starts at 1 and doPlay raises it. At night a non-VIP user plays once: the
        // first press runs with 1, the second sees 2 >= 2 and gets only the dialog. By day 1 and 2
        // play and 3 is blocked.
        int maxCount = 2 ;
        if(!TextUtils.isEmpty(surl)&&surl.equals("http://video-mirror.example/BigBuckBunny_640x360.m4v")){
            doPlay(surl);
        }else if(TimeUtil.isDarkNight()||ADFilterTool.isTagEnable(MyApplication.getAppContext(),"is_no_day_night_tag")){
            if(playCount>=maxCount&&!(new SettingParameter()).getIsVip()){
                showVipDialog();//show dialog
                return ;
            }else{
                // With both tags on, an even playCount also shows the dialog, but playback
                // continues, unlike the limit case, which returns.
                if(ADFilterTool.isTagEnable(MyApplication.getAppContext(),"mi_is_jj_4.1_free_tag")){
                    if(playCount%2==0&&ADFilterTool.isTagEnable(MyApplication.getAppContext(),"is_show_support")){
                        showVipDialog();//show dialog
                    }
                }
                doPlay(surl);
            }
        }else { //非夜间
            maxCount = 3 ;
            if (playCount >= maxCount&&!(new SettingParameter()).getIsVip()) {
                showVipDialog();//show dialog
                return ;
            }
            if(ADFilterTool.isTagEnable(MyApplication.getAppContext(),"mi_is_jj_4.1_free_tag")){
                if(playCount%2==0&&ADFilterTool.isTagEnable(MyApplication.getAppContext(),"is_show_support")){
                    showVipDialog();//show dialog
                }
            }
            doPlay(surl);
        }


    }

    private String  videoName ="";
    /**
     * An instance field, so the count lasts only as long as this fragment object.
     */
    int  playCount = 1 ;
    private void doPlay(String strUrl){
        // The count rises before the empty check, so every call counts, even one that only shows
        // the Snackbar.
        playCount++ ;
        if(!TextUtils.isEmpty(strUrl)){
            if (TbsVideo.canUseTbsPlayer(getActivity())) {
                Bundle bundle = new Bundle();
                bundle.putInt("screenMode", 102);/*源码注释 默认是100：用户切换全屏播放器；101：用户切换全屏播放；
						102:立即全屏播放，不出现切换按钮，用户不能操作 */
                TbsVideo.openVideo(getActivity(), strUrl, bundle);
            } else {
                // Fallback: set up the inline player, open its fullscreen copy on the same URL,
                // simulate a press of its start button, then make the inline player visible.
                player.setUp(strUrl, 1, "");
                JCVideoPlayerStandard.startFullscreen(getActivity(), JCVideoPlayerStandard.class, strUrl, "");
                player.startButton.performClick();
                player.setVisibility(View.VISIBLE);
            }
        }else{
            Snackbar.make(container, "无效解析链接", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
        }
    }

    /**
     * Same per-class hiding as in the other fragment, with one extra step: the page's last section
     * element is hidden when its first b element reads exactly the friend-links label.
     */
    public String getClearAdDivJsByClassName(Context context){
        String  js = "javascript:function hideAdByClassName() {";
        String[] adDivs = context.getResources().getStringArray(R.array.adBlockClass);
        for(int  i  = 0 ;i<adDivs.length;i++){
            js += "var adDiv"+i+"= document.getElementsByClassName('"+adDivs[i]+"');"
                    +"if(adDiv"+i+" != null)"+"{var x; for (x = 0; x < adDiv"+i+".length; x++) {adDiv"+i+"[x].style.display='none';}}";
        }
        //友情链接文本去除
        js += "var sectionEms = document.getElementsByTagName(\"section\");"
                +"if(sectionEms!=null){var sectionEm = sectionEms[sectionEms.length-1];if(sectionEm.getElementsByTagName(\"b\")[0].innerHTML==\"友情链接：\")"
                +"{sectionEm.style.display='none';}}";
        return js+"}";
    }

    /**
     * Each clicked link is copied into et_url so the play button can use it; after each page the
     * client injects the getSource call, the hideAdByClassName definition, then the call,
     * definition before call.
     */
    private class MyWebViewClient extends WebViewClient {
        private Context context ;
        private  String homeurl ;
        public MyWebViewClient(Context context,String homeurl){
            this.context = context ;
            this.homeurl = homeurl ;
        }
        public MyWebViewClient(Context context){
            this.context = context ;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            et_url.setText(url);
            Log.i("qing", "shouldOverrideUrlLoading..."+url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl("javascript:window.java_obj.getSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            String removeByClassJs = getClearAdDivJsByClassName(context);
            view.loadUrl(removeByClassJs);
            view.loadUrl("javascript:hideAdByClassName();");
        }
    }

    //跳转应用市场留下好评
    private void gotoMarket(){
        // If no app can handle the market: URI it returns before starting anything, leaving
        // has_score false; otherwise commit() writes the flag synchronously and hasScore is reread
        // from preferences.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        startActivity(intent);
        // 给予好评后 设为已好评
        editor.putBoolean(HAS_SCORE, true);
        editor.commit();
        hasScore = sp.getBoolean(HAS_SCORE, false);
    }

    //show dialog
    private void showVipDialog(){
        // The listener is attached after show(); the pay button leads to goToVip, the rating
        // button to gotoMarket, and clicks on any other id leave the dialog open.
        final PayDialog payDialog = PayDialog.createDialog(getActivity());
        payDialog.show();
        payDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.ok_pay_btn:
                        payDialog.dismiss();
                        goToVip();
                        break;
                    case R.id.ok_hao_btn:
                        payDialog.dismiss();
                        gotoMarket();
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The next call casts the host to MainActivity, so this fragment must sit inside that
        // activity.
        TagUtil.TagDebug("---online Fragment onActivityResult---");
        ((MainActivity)getActivity()).isShowAD();
        refreshAd(container);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check only skips the release before initView has run; the static release call
        // is not tied to this player instance.
        if(player!=null){
            JCVideoPlayer.releaseAllVideos();
        }
    }
}
