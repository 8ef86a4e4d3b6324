/*
 * Shows the web page at GlobalContants.H5_XBGL in a WebView, with the title bar removed,
 * JavaScript and DOM storage on, network images allowed and zoom controls hidden. The back handler
 * only closes the activity.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.pengxxad.R;
import com.example.pengxxad.global.GlobalContants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class XianbeigongluoActivity extends Activity {
	@ViewInject(R.id.wv_xbgl)
	public WebView wv_xbgl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xianbeigongluo);
		ViewUtils.inject(this);
		initData();
	}

	public void initData() {
		WebSettings webSettings = wv_xbgl.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		wv_xbgl.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each followed link in this same WebView and returns true, so navigation
				// stays inside the page.
				view.loadUrl(url);
				return true;				
			}			
		});
		
		//解决图片不显示
		webSettings.setBlockNetworkImage(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		// setDisplayZoomControls exists only from API level 11, hence the version check.
		if(Build.VERSION.SDK_INT>=11){
			webSettings.setDisplayZoomControls(false);
		}
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
		
		wv_xbgl.loadUrl(GlobalContants.H5_XBGL);
	}


	public void back(View view) {
		finish();
	}

}
