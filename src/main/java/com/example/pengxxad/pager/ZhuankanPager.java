/*
 * Shows a web page in an embedded WebView. If the pager was built with a non-empty url, that url
 * is loaded directly; otherwise it GETs a top entry from the server and loads the "url" field of
 * the JSON when success is true. JavaScript and DOM storage are enabled, and pages opened from
 * links stay in the same view. A bookshelf icon opens the list activity.
 */
package com.example.pengxxad.pager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.activity.ZhuankanListActivity;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.util.CommonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * <p>Title:ZhuankanPager </p>
 * <p>Description:[专刊ViewPager] </p>
 */
public class ZhuankanPager extends BasePager {

	@ViewInject(R.id.wv_zk)
	public WebView wvZk;
	/**
	 * A non-null, non-empty value bypasses the server request entirely.
	 */
	public String url;
	@ViewInject(R.id.iv_shujia)
	private ImageView ivShujia;
	
	/**
	 * initViews must come first because initData configures the injected wvZk.
	 */
	public ZhuankanPager(Activity mActivity,String url) {
		this.mActivity = mActivity;
		this.url=url;
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		mRootView = View.inflate(mActivity, R.layout.zhuankan_pager , null);
		ViewUtils.inject(this, mRootView);
		// 点击书架
		onClickShuejia();
	}

	@Override
	public void initData() {
		// 设置控件能够执行js语句
		WebSettings settings = wvZk.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		// 打开跳转网页使用WEBView
		wvZk.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		getDataFromServer();
	}

	private void getDataFromServer() {
		HttpUtils utils = new HttpUtils();
		String serverUrl = GlobalContants.ZHUANKAN_TOP;
		// 如果跳转，使用跳转url
		if (url != null && !"".equals(url)) {
			System.out.println("url："+url);
			wvZk.loadUrl(url);
		} else {
			System.out.println("serverUrl:" + serverUrl);
			utils.send(HttpRequest.HttpMethod.GET, serverUrl,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println("结果集： " + responseInfo.result);
							parseZhuanKanData(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException exception, String error) {
							System.out.println("获取文章列表失败！！ ");
							// A failed request falls back to CommonUtil's network-error handling,
							// and the WebView stays empty.
							CommonUtil.netError(mActivity);
						}
					});
		}
	}

	/**
	 * <p>
	 * Title: parseZhuanKanData
	 * </p>
	 * <p>
	 * Description:[解析获取到的专刊数据 ]
	 * </p>
	 * 
	 * @param result
	 * @return void
	 */
	private void parseZhuanKanData(String result) {
		JSONObject zhuankanObj = JSONObject
				.parseObject(result);
		// The server's url is loaded only when success is true; otherwise nothing is loaded.
		if (zhuankanObj.getBoolean("success")) {
			System.out.println("result:"+result);
			wvZk.loadUrl(zhuankanObj.getString("url"));
		}
	}

	/**
	 * <p>Title: onClickShuejia</p>
	 * <p>Description:[点击书架，跳转到专刊书架界面] </p>
	 * void
	 */
	private void onClickShuejia() {
		ivShujia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forwardZhuankanList();
			}
		});
	}

	/**
	 * <p>Title: forwardZhuankanList</p>
	 * <p>Description:[跳转至专刊列表界面] </p>
	 * void
	 */
	private void forwardZhuankanList() {
		Intent intent = new Intent(mActivity, ZhuankanListActivity.class);
		mActivity.startActivity(intent);
	}
}
