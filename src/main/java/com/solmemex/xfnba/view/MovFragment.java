/*
 * Shows a web page chosen by an integer type in an embedded WebView, hides listed ad elements
 * after each load, and swaps in the page's own view for fullscreen video. newInstance stores type
 * and keyword as arguments, initView reads them back, and initData builds the start URL with
 * getUrl, configures the WebView and loads it. MyWebViewClient keeps the current URL in srtUrl,
 * blanks requests that ADFilterTool flags, and after each page injects scripts that define and
 * then call two hiding functions. MyWebChromeClient moves the WebView out of its parent for video
 * and back again, and the banner ad is refreshed at start and after every activity result.
 */
package com.solmemex.xfnba.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solmemex.xfnba.R;
import com.solmemex.xfnba.db.SettingParameter;
import com.solmemex.xfnba.util.ADFilterTool;
import com.solmemex.xfnba.util.TagUtil;
import com.solmemex.xfnba.util.UrlUtil;
import com.solmemex.xfnba.util.Utility;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MovFragment extends BaseFragment{
    /**
     * Read from the arguments in initView; it picks the start URL in getUrl, the Snackbar notice
     * in initData and the VIP gate for value 20 in shouldOverrideUrlLoading.
     */
    private int type ;// 类型  11.内嵌在线  12.电影  13.电视剧   14.综艺 ........
    private String keyword;//查询关键词
    public WebView webview ;
    private  LinearLayout tv_loading;
    private RelativeLayout error;
    private ViewGroup adGDTLayout;//广点通广告
    private LinearLayout ll_control_error;//在线网页访问错误显示布局
    /**
     * Current page URL: first the result of getUrl, then overwritten by every onPageStarted and by
     * each link that a non-20 type lets through; fullScreen opens it and compares it with the site
     * root.
     */
    private String srtUrl ;
    /**
     * fullScreen reads these three: with isHasCloud set it opens cloud_jsj_url, otherwise it needs
     * isHasFullTag, which it clears before opening srtUrl.
     */
    private String cloud_jsj_url = "";
    public boolean  isHasCloud = false ;
    private  boolean  isHasFullTag = false ;

    //static方法创建Fragment
    static MovFragment newInstance(int type,String keyword) {
        // The values travel in the argument Bundle so they survive the system re-creating the
        // fragment; initView reads them back under the same two keys.
        MovFragment newFragment =new MovFragment();
        Bundle args =new Bundle();
        args.putInt("type", type);
        args.putString("keyword", keyword);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mov_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        webview = view.findViewById(R.id.webview);
        tv_loading = view.findViewById(R.id.tv_loading);
        adGDTLayout = view.findViewById(R.id.ad_layout);
        ll_control_error = view.findViewById(R.id.ll_control_error);
        error = view.findViewById(R.id.online_error_btn_retry);
        // Without arguments type stays 0, which has no case in getUrl and so yields its default
        // site root.
        if(getArguments()!=null) {
            type = getArguments().getInt("type");
            keyword = getArguments().getString("keyword");
        }
    }

    @Override
    protected void initData() {
        if(type==11){
            Snackbar.make(webview, "本模块是内嵌浏览器，搜索结果均来自互联网", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        // The error layout starts hidden; only onPageFinished shows it again, when the network
        // check fails.
        ll_control_error.setVisibility(View.GONE);
        // The URL must exist before the client below is built, because that client keeps it as
        // homeurl.
        srtUrl = getUrl(type,keyword);
        WebSettings webSettings =  webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        // Registered under the name java_obj, which the script injected in onPageFinished calls
        // getSource on.
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        webview.setWebChromeClient(new  MyWebChromeClient());
        webview.setWebViewClient(new MyWebViewClient(getActivity()));
        // This client carries srtUrl as homeurl, and shouldInterceptRequest compares every request
        // URL against it.
        webview.setWebViewClient(new MyWebViewClient(getActivity(), srtUrl));
        webview.loadUrl(srtUrl);
        refreshAD();//加载广点通广告
        // Retry hides the error layout and shows the loading view before reloading; onPageFinished
        // then re-checks the network and picks between page and error layout.
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_control_error.setVisibility(View.GONE);
                tv_loading.setVisibility(View.VISIBLE);
                webview.reload();
            }
        });
        /**
         * onDownloadStart方法会在用户点击某个下载链接时被调用到，
         * 这里弹框让用户确认是否下载
         */
        webview.setDownloadListener(new DownloadListener(){
            /**
             * 有url下载连接才调用重写的onDownloadStart方法
             */
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The dialog is built on getActivity(), so the fragment must still be attached
                // when the page starts a download.
                new AlertDialog.Builder(getActivity())
                        .setTitle("allow to download？")
                        .setPositiveButton("yes",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Toast.makeText(getActivity(),
                                                "fake message: i'll download...",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                })
                        .setNegativeButton("no",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Toast.makeText(getActivity(),
                                                "fake message: refuse download...",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Toast.makeText(getActivity(),
                                                "fake message: refuse download...",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }).show();
            }
        });
    }

    /***
     * 根据类型得到对应的URL
     * @param type
     * @return
     */
    private String getUrl(int type,String keyword){
        // Type 11 gets its URL from UrlUtil with the keyword; every other type goes through the
        // switch, and a type with no case, such as 0 or 15, keeps the site root set here. For
        // example, type 13 returns the nd.php page and type 25 the dm.php page.
        String url = "http://m.520boxtv.com/";
        if(type == 11){
            url = UrlUtil.getYunBoUrl(getActivity(),keyword);
        }else{
            switch (type){
                case 11:
                    url ="http://m.520boxtv.com/search.php?name="+keyword;
                    break;
                case 12:
                    url =  "http://m.520boxtv.com/mv.php";
                    break;
                case 13:
                    url = "http://m.520boxtv.com/nd.php";
                    break;
                case 14:
                    url = "http://m.520boxtv.com/zy.php";
                    break;
                case 16:
                    url = "http://www.meipai.com";
                    break;
                case 17:
                    url = "http://haokan.baidu.com/#recommend";
                    break;
                case 18:
                    url = "https://cpu.baidu.com/1081/e54d3213";
                    break;
                case 20:
                    url ="http://m.520boxtv.com/pindao.php";
                    break;
                case 25:
                    url = "http://m.520boxtv.com/dm.php";
                    break;
                default:
                    break;
            }
        }
        return url ;
    }

    /**
     * With isHasCloud set it always opens cloud_jsj_url, showing the retry toast first only when
     * that URL is non-empty and the current page is not the site root. Otherwise it opens srtUrl
     * once per raised isHasFullTag: the flag is cleared first, so a second call does nothing until
     * it is set again.
     */
    private void fullScreen(){
        if(isHasCloud){
            if(!TextUtils.isEmpty(cloud_jsj_url)&&!srtUrl.equals("http://m.520boxtv.com/")){
                Toast.makeText(getContext(), "如果不能全屏播放，请再试几次就可以", Toast.LENGTH_LONG).show();
            }
            startFullPlayAct(cloud_jsj_url);
        }else{
            if(isHasFullTag){
                isHasFullTag = false ;
                startFullScreenAct(srtUrl);
            }
        }
    }
    private void startFullScreenAct(String surl){
        // The URL goes to FullScreenActivity as the "url" extra; getActivity() must be non-null
        // here, so the fragment has to be attached.
        Intent  intent = new Intent() ;
        intent.setClass(getActivity(), FullScreenActivity.class);
        intent.putExtra("url", surl);
        getActivity().startActivity(intent);
    }

    private void startFullPlayAct(String surl){
        Intent  intent = new Intent() ;
        intent.setClass(getActivity(), FullScreenActivity.class);
        intent.putExtra("url", surl);
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TagUtil.TagDebug("---tv Fragment onActivityResult---");
        // Reloads the banner after any returning activity, whatever the request or result code.
        refreshAD();
    }

    /***
     * 加载腾讯广点通广告
     */
    protected void refreshAD(){
        // Hands the ad container found in initView to setGDTBannerADView.
        setGDTBannerADView(adGDTLayout);
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getSource(String html){
            if(!TextUtils.isEmpty(html)){
            }
        }
    }

    /**
     * Starts at 1; the first onPageFinished raises it to 2 and it then stays 2, so every later
     * finished load takes the second-load branches.
     */
    private int  pageLoadCount = 1 ;

/***********************添加WebViewClient方法处理面板相关信息************************************************************************************************/

    private class MyWebViewClient extends WebViewClient {
        /**
         * context supplies the resource arrays and ADFilterTool lookups; homeurl is set only by
         * the two-argument constructor and is read by shouldInterceptRequest.
         */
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
            // For type 20 every link is handled here and true is returned, so the WebView never
            // loads it itself: non-VIP users get a toast and goToVip, VIP users get the rewritten
            // URL loaded into webview. Other types record the URL in srtUrl and defer to the
            // default handling.
            boolean returnType = true ;
            if(type == 20){
                SettingParameter settingParameter = new SettingParameter();
                if(!settingParameter.getIsVip()){
                    Toast.makeText(getContext(), "该功能需要开通会员，开通会员观看在线更多影视资源", Toast.LENGTH_SHORT).show();
                    goToVip();
                }else{
                    // A tj.php link becomes an external search page when the is_yb_enable_tag flag
                    // is on and the site root when it is off; an ly.php link always becomes the
                    // site root, and any other link is loaded unchanged.
                    if(url.contains("520boxtv.com/tj.php")){
                        if(ADFilterTool.isTagEnable(context,"is_yb_enable_tag")){
                            url ="http://www.yunbtv.com/search.php";
                        }else{
                            url ="http://m.520boxtv.com/";
                        }
                    }else if(url.contains("520boxtv.com/ly.php")){
                        url ="http://m.520boxtv.com/";
                    }
                    webview.loadUrl(url);
                    returnType = true;
                }
            }else{
                srtUrl = url ;
                TagUtil.TagDebug("shouldOverrideUrlLoading url = "+url);
                returnType = super.shouldOverrideUrlLoading(view, url);
            }
            return returnType ;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            TagUtil.TagDebug("onPageStarted url = "+url);
            // srtUrl follows every page start, and the WebView stays hidden behind the loading
            // view until onPageFinished shows the page or the error layout.
            srtUrl = url ;
            webview.setVisibility(View.GONE);
            tv_loading.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Requests whose lowercased URL contains homeurl, or that ADFilterTool does not flag,
            // load normally; flagged requests get a response with null MIME type, encoding and
            // data, so that resource stays empty.
            String  urltoLc = url.toLowerCase();
            if(urltoLc.contains(homeurl)){
                return super.shouldInterceptRequest(view, url);
            }else if(!ADFilterTool.hasAd(context, urltoLc)){
                return super.shouldInterceptRequest(view, url);
            }else{
                return new WebResourceResponse(null,null,null);
            }
        }

        /**
         * 向页面注入JS
         * 页面finish后再调用，保证ADBlock生效
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Injects four scripts in order: the getSource call, the definition of
            // hideAdByClassName, the definition of hideAdById, then a call to both. The
            // definitions must load before the final call, or that call would hit undefined
            // functions.
            super.onPageFinished(view, url);
            String  removeByClassJs ;
            // From the second finished load on, the loading view is shown again while the scripts
            // are sent; it is hidden again at the end of this method.
            if(pageLoadCount == 2){
                tv_loading.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
            }
            view.loadUrl("javascript:window.java_obj.getSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            removeByClassJs = getClearAdDivJsByClassName(context);
            view.loadUrl(removeByClassJs);

            String removeByIdjs = getClearAdDivJsById(context);
            view.loadUrl(removeByIdjs);

            view.loadUrl("javascript:hideAdByClassName();hideAdById();");
            if(pageLoadCount == 1){
                pageLoadCount ++ ;
                TagUtil.TagDebug("i++ i = "+pageLoadCount);
            }else{
                TagUtil.TagDebug("success i = "+pageLoadCount);
            }

            tv_loading.setVisibility(View.GONE);
            // Visibility is decided only after the load, so a page that finished with no network
            // is replaced by the error layout and its retry button.
            if(Utility.checkNetwork(getActivity())){
                ll_control_error.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);
            }else{
                ll_control_error.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
            }
        }
        /**
         * 根据资源中的 adBlockClass 列表拼接出隐藏广告元素的js请求，形式大概是javascript:....
         * @param context
         * @return
         */
        public String getClearAdDivJsByClassName(Context context){
            // Builds one javascript: URL defining hideAdByClassName, with one block per name in
            // R.array.adBlockClass that sets display to none on every element of that class. With
            // two names the body holds adDiv0 and adDiv1 blocks; an empty array gives an empty
            // function. Names are pasted between single quotes as they are, so they must not
            // contain quotes.
            String  js = "javascript:function hideAdByClassName() {";
            String[] adDivs = context.getResources().getStringArray(R.array.adBlockClass);
            for(int  i  = 0 ;i<adDivs.length;i++){
                js += "var adDiv"+i+"= document.getElementsByClassName('"+adDivs[i]+"');"
                        +"if(adDiv"+i+" != null)"+"{var x; for (x = 0; x < adDiv"+i+".length; x++) {adDiv"+i+"[x].style.display='none';}}";
            }
            return js+"}";
        }

        public String getClearAdDivJsById(Context context){
            // Same pattern for R.array.adBlockId, except that each element found by id is removed
            // from its parent instead of hidden; ids missing from the page are skipped by the null
            // check.
            String  js = "javascript:function hideAdById() {";
            String[] adDivs = context.getResources().getStringArray(R.array.adBlockId);
            for(int  i  = 0 ;i<adDivs.length;i++){
                js += "var adDiv"+i+"= document.getElementById('"+adDivs[i]+"');"+"if(adDiv"+i+" != null)adDiv"+i+".parentNode.removeChild(adDiv"+i+");";
            }
            return js+"}";
        }
    }




/************************************************************************************************************************************************/

    /***************************添加WebChromeClient方法处理Video切换***********************************************************************/

    public class MyWebChromeClient  extends WebChromeClient{
        /**
         * While video is shown, myVideoView sits in the WebView's old parent and myNormalView
         * holds the removed WebView; callback is the handle used to report that the custom view
         * was dismissed.
         */
        View myVideoView;
        View myNormalView;
        IX5WebChromeClient.CustomViewCallback callback;
        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
            return super.onJsConfirm(webView, url, message, result);
        }

        /**
         * 全屏播放配置
         * @param  view
         * @param customViewCallback
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            // findViewById also matches the view it is called on, so this returns webview itself;
            // it is then swapped out of its parent for the video view that the page supplies.
            FrameLayout normalView = webview.findViewById(R.id.webview);
            ViewGroup viewGroup = (ViewGroup) normalView.getParent();
            viewGroup.removeView(normalView);
            viewGroup.addView(view);
            myVideoView = view;
            myNormalView = normalView;
            callback = customViewCallback;
        }

        @Override
        public void onHideCustomView() {
            // Reports the dismissal through the saved callback first, then puts the WebView back,
            // appended as the parent's last child; callback and myVideoView are cleared, so a
            // repeated call does nothing.
            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }
            if (myVideoView != null) {
                ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                viewGroup.removeView(myVideoView);
                viewGroup.addView(myNormalView);
                myVideoView = null;
            }
        }

        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsAlert(null, s, s1, jsResult);
        }

    }

}
