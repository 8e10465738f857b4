/*
 * Fragment with a URL field, a play button, a hidden WebView and a video player. The button reads
 * the field, swaps one fixed sample address for a playable one chosen by the "is_hide_lianjie"
 * tag, and rejects empty input with a toast. Any other input goes through gotoPlay to doPlay,
 * which sets up the inline player and opens a fullscreen one. The WebView client copies each
 * navigated URL into the field. After each page load it injects a script that hides elements whose
 * class names come from the adBlockClass array resource. All players are released in onStop.
 */
package com.solmemex.xfnba.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.solmemex.xfnba.util.ADFilterTool;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class OnLineFragment2 extends BaseFragment2 {
    public static final String HAS_SCORE = "has_score";
    public WebView webview;
    private ViewGroup container;
    private ViewGroup container_bottom;
    private JCVideoPlayerStandard player;
    private EditText et_url;
    private Button btn_play;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Read from the "config" preferences in initData. Both branches of the click handler call
     * gotoPlay, so its value does not change playback.
     */
    private boolean hasScore;
    private String srtUrl;
    private String videoName = "";
    private String url;
    private Context context;

     static OnLineFragment2 newInstance() {
        return new OnLineFragment2();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // getActivity is non-null here because initView runs from onCreateView, after onAttach.
        context = getActivity();
        webview = rootView.findViewById(R.id.webview);
        btn_play = rootView.findViewById(R.id.btn_play);
        et_url = rootView.findViewById(R.id.et_url);
        container = rootView.findViewById(R.id.container);
        container_bottom = rootView.findViewById(R.id.container_bottom);
        player = rootView.findViewById(R.id.player_jc_video);
        // Stays hidden until doPlay gets a non-empty URL.
        player.setVisibility(View.GONE);
        // Keeps the keyboard from opening for et_url when the screen appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }



    int i=1;
    @Override
    protected void initData() {
        // Runs after initView, so webview, btn_play and et_url are already found.
        initWebView();
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        hasScore = sp.getBoolean(HAS_SCORE, false);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim lets a pasted address with stray spaces still match the sample address
                // below.
                url = et_url.getText().toString().trim();

                // For the fixed sample address, url becomes one of two download addresses
                // depending on the tag, and videoName keeps the typed text. Any other input is
                // played as typed.
                if (url.equals("rtsp://184.72.239.149/vod/mp4://BigBuckBunny_175k.mov")) {
                    MyApplication.getInstance();
                    if (ADFilterTool.isTagEnable(MyApplication.getAppContext(), "is_hide_lianjie")) {
                        url = "https://download.blender.org/peach/bigbuckbunny_movies/BigBuckBunny_640x360.m4v";
                    }else {
                        url = "http://yunboplay.com/BigBuckBunny_640x360.m4v";
                    }
                    videoName = "rtsp://184.72.239.149/vod/mp4://BigBuckBunny_175k.mov";
                }
                if (TextUtils.isEmpty(url)) {
                    // A duration of 1 is the value of Toast.LENGTH_LONG.
                    Toast.makeText(context, "请输入网址", 1).show();
                    return;
                }
                if (!hasScore) {
                    gotoPlay(url);
                } else {
                    gotoPlay(url);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.online;
    }

    private void initWebView() {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        // The later call wins, so built-in zoom controls end up off. JavaScript must stay enabled
        // for the scripts injected in onPageFinished.
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        webview.setWebChromeClient(new WebChromeClient());
        // The asset page path is handed to the client, which stores it as homeurl.
        srtUrl = "file:///android_asset/123.html";
        webview.setWebViewClient(new MyWebViewClient(getActivity(),srtUrl));
        webview.setVisibility(View.GONE);
    }

    private void gotoPlay(String url) {
        // Both branches call doPlay with the same argument, so the result is the same for every
        // URL.
        if (!TextUtils.isEmpty(url) && url.equals("http://yunboplay.com/BigBuckBunny_640x360.m4v")) {
            doPlay( url);
        } else {
            doPlay(url);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        private String homeurl;
        private Context context;

        public MyWebViewClient(Context context, String homeurl) {
            this.context = context;
            this.homeurl = homeurl;
        }

        /**
         * Leaves homeurl null.
         */
        public MyWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Mirrors each link the page navigates to into et_url, so the play button acts on the
            // last followed link.
            et_url.setText(url);
            Log.i("qing", "shouldOverrideUrlLoading..." + url);
            // The default returns false, so the WebView still loads the link itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Passes the page's html markup, wrapped in head tags, to window.java_obj.getSource.
            // The call reaches Java only if an object is registered under that name with
            // addJavascriptInterface.
            view.loadUrl("javascript:window.java_obj.getSource('<head>'+" +
                    "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            // Order matters: this load defines hideAdByClassName and the next one calls it.
            // Swapping them would call an undefined function.
            view.loadUrl(getClearAdDivJsByClassName(context));
            view.loadUrl("javascript:hideAdByClassName();");
        }
    }

    private void doPlay(String url) {
        i++;
        if (!TextUtils.isEmpty(url)) {
            player.setUp(url, 1, "");
            // Opens a separate fullscreen player for the same URL, and the click on startButton
            // starts the inline one.
            JCVideoPlayerStandard.startFullscreen(getActivity(), JCVideoPlayerStandard.class, url, "");
            player.startButton.performClick();
            player.setVisibility(View.VISIBLE);
        } else {
            // An empty URL shows a snackbar on container instead of playing.
            Snackbar.make(container, "无效解析链接", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    /**
     * Builds one javascript: URL that defines hideAdByClassName. For each class name it declares
     * adDiv0, adDiv1 and so on, and sets display none on every matching element. With two names
     * the function gets two such blocks; with an empty array only the section rule remains. Names
     * are inserted unescaped inside single quotes, so they must not contain a quote.
     */
    public String getClearAdDivJsByClassName(Context context) {
        String[] adBlockClass = context.getResources().getStringArray(R.array.adBlockClass);
        StringBuilder adBlockClassJs = new StringBuilder();
        adBlockClassJs.append("javascript:function hideAdByClassName() {");
        for (int i = 0; i < adBlockClass.length; i++) {
            adBlockClassJs.append("var adDiv").append(i).append("= document.getElementsByClassName('").append(adBlockClass[i]).append("');");
            adBlockClassJs.append("if(adDiv").append(i).append(" != null){var x; for (x = 0; x < adDiv").append(i).append(".length; x++) {adDiv").append(i).append("[x].style.display='none';}}");
        }
        // Hides the last section element when the text of its first b element is "友情链接：". This
        // expects at least one section that contains a b element; otherwise the script throws at
        // this point.
        adBlockClassJs.append("var sectionEms = document.getElementsByTagName(\"section\");if(sectionEms!=null){var sectionEm = sectionEms[sectionEms.length-1];if(sectionEm.getElementsByTagName(\"b\")[0].innerHTML==\"友情链接：\"){sectionEm.style.display='none';}}");
        adBlockClassJs.append("}");
        return adBlockClassJs.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases every JCVideoPlayer video, the fullscreen one included. The null check covers a
        // stop that happens before initView has run.
        if (player != null)
            JCVideoPlayer.releaseAllVideos();
    }
}
