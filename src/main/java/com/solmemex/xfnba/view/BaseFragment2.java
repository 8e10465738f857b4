/*
 * Base fragment that turns the lifecycle into three template hooks. The subclass names a layout
 * with getLayoutId, finds and wires its views in initView, and loads data in initData once the
 * host activity is created, so views exist before data arrives.
 */
package com.solmemex.xfnba.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment2 extends Fragment {
  private static final String TAG = "BaseFragment";
  protected Activity mActivity;

  //第一步
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Stored so onCreateView can inflate with the activity's context; this override is the only
    // place it is set.
    this.mActivity = activity;
  }

  //第二步
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    // Passes false for attach because the fragment manager adds the returned view to the container
    // itself.
    View v = LayoutInflater.from(mActivity).inflate(getLayoutId(), container, false);
    initView(v, savedInstanceState);//初始化 view
    return v;
  }

  //第三步
  //加载数据
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initData();
  }

  //第四步
  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  protected abstract int getLayoutId();
  protected abstract void initView(View view, Bundle savedInstanceState);
  protected abstract void initData();
}
