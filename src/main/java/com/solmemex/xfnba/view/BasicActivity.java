/*
 * Base for the app's activities. onCreate runs three hooks in a fixed order, and the
 * setContentView override installs any toolbar in the layout as the action bar. Each activity owns
 * one OkHttp wrapper whose calls can be cancelled together, and network results come back on the
 * main thread, so callbacks may touch views directly.
 */
package com.solmemex.xfnba.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.solmemex.xfnba.R;
import com.solmemex.xfnba.model.HtmlSenderCallback;
import com.solmemex.xfnba.util.TagUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Activity基类: onCreate 依次调用 initVars、initViews、loadDatas
 */
public abstract class BasicActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected Bundle savedInstanceState;
    protected BasicOkhttp basicOkhttp = new BasicOkhttp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the hooks run, so subclasses can read restore state inside initVars,
        // initViews or loadDatas.
        this.savedInstanceState = savedInstanceState;
        initVars();
        initViews();
        loadDatas();
    }

    protected void initVars() {
    }

    protected void initViews() {
    }

    protected void loadDatas() {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Subclasses must call setContentView with a layout holding R.id.my_toolbar before they
        // use toolbar, as WebActivity does in initViews; without that id, toolbar stays null.
        toolbar = findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    protected void clearOkhttp() {
        // Cancels the queued and running calls of this activity's client only. OkHttp reports each
        // cancelled call through onFailure, so that call's OnFailed still runs on the main thread.
        basicOkhttp.client.dispatcher().cancelAll();
    }

    // 广告服务不在本项目中重建：以下广告方法是占位，不改动传入的容器。
    public void showGDTCPAD() {
    }

    protected void showBaiduCPAD() {
    }

    protected void setGDTBannerADView(ViewGroup container) {
    }

    protected void setTTBannerADView(ViewGroup container) {
    }

    /**
     * 用 OkHttp 请求网页，结果在主线程回调
     */
    public static class BasicOkhttp {
        /**
         * One client per wrapper, so cancelling in one activity leaves other activities' requests
         * running.
         */
        private final OkHttpClient client = new OkHttpClient();
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void excuteConnect(Context context, String url, final HtmlSenderCallback callback) {
            client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    TagUtil.TagError(e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.OnFailed();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read in full on OkHttp's background thread. Any HTTP status, a
                    // 404 page for example, reaches onSuccess; only transport errors reach
                    // OnFailed.
                    final String html = response.body().string();
                    response.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(html);
                        }
                    });
                }
            });
        }
    }
}
