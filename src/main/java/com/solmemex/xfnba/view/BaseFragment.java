/*
 * Fragment base that adds no-op advertising hooks and a shared way to open the VIP screen.
 */
package com.solmemex.xfnba.view;

import android.content.Intent;
import android.view.ViewGroup;

/**
 * 带广告位和赞助入口的 Fragment 基类
 */
public abstract class BaseFragment extends BaseFragment2 {

    // 广告服务不在本项目中重建：以下广告方法是占位，不改动传入的容器。
    protected void refreshAd(ViewGroup container) {
    }

    protected void showGDTCPAD() {
    }

    protected void setGDTBannerADView(ViewGroup container) {
    }

    protected void setTTBannerADView(ViewGroup container) {
    }

    /**
     * Request code 1 lets a subclass's onActivityResult recognise the return from VipActivity.
     */
    protected void goToVip() {
        startActivityForResult(new Intent(getActivity(), VipActivity.class), 1);
    }
}
