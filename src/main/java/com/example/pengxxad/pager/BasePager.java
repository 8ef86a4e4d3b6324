package com.example.pengxxad.pager;

import android.app.Activity;
import android.view.View;

/**
 * <p>Title:BasePager </p>
 * <p>Description:[首页五个ViewPager页面的基类] </p>
 * 子类在构造方法中设置mActivity，再依次调用initViews()、initData()；
 * initViews()负责填充mRootView，MainActivity把mRootView作为页面显示。
 */
public abstract class BasePager {

	/** 所在的Activity */
	public Activity mActivity;
	/** 页面的根布局 */
	public View mRootView;

	/**
	 * 初始化布局，给mRootView赋值
	 */
	public abstract void initViews();

	/**
	 * 初始化数据
	 */
	public abstract void initData();
}
