/*
 * Shows an article's comment count in a custom title-bar screen and offers a back button, a button
 * that opens another instance of this screen, and a favorite button. onCreate reads userId and
 * articleId from the intent extras, and init posts the article id to the count endpoint and writes
 * the returned "ct" into the title text view. The favorite handler posts the user and article ids
 * and toasts the server's "msg". Each request uses its own HttpUtils and updates the views from
 * its callback.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.global.GlobalContants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//评论界面
public class DiscussActivity extends Activity {
	@ViewInject(R.id.detail_disList_size_tv)
	public TextView disListSizeTv;//评论列表数量文本框
	private WebView webview;
	String userId,articleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A custom title has to be requested before the content view is set, and the title layout
		// is set with setFeatureInt after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		// The injection fills disListSizeTv and binds the @OnClick handlers; init writes to that
		// view, so it runs after this call.
		ViewUtils.inject(this);
		
		//获得intent
		Bundle bundle = getIntent().getExtras();
		 userId = bundle.getString("userId");
		 articleId = bundle.getString("articleId");
		//初始化页面
		init();
	}

	/**      
	 * init:   根据articleId查询评论个数并显示
	 */  
	private void init() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("discuss.articleId", articleId+"");
		
		utils.send(HttpRequest.HttpMethod.POST,
				GlobalContants.URL_QUERYALLDISSIZEAPP, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (arg0.result!=null) {
					System.out.println(arg0.result.toString());
					JSONObject jo = (JSONObject) JSONObject.parse(arg0.result.toString());
					String ct = jo.getString("ct");
					System.out.println(ct);
					// A missing or empty "ct" shows as "0", and so does a failed request.
					if (ct!=null && !ct.equals("")) {
						disListSizeTv.setText(ct);
					}else{
						disListSizeTv.setText("0");

					}
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println(arg0);
				System.out.println(arg1);
				disListSizeTv.setText("0");//若没有新的条数显示，则默认为0
			}
		});

	}
	
	/**
	 * testButtonClick:返回上一层
	 *      
	 */
	@OnClick(R.id.titlebar_back_imagebtn)
	public void testButtonClick(View v){
		finish();
	}

	/**
	 * detail_disList_imagebtn: 进入评论界面
	 *      
	 */  
	@OnClick(R.id.titlebar_search_imagebtn)
	public void detail_disList_imagebtn(View v) {

		// Starts another DiscussActivity with the same userId and articleId, leaving this one on
		// the back stack.
		Intent intent=new Intent(this,DiscussActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("userId", userId);
		bundle.putString("articleId", articleId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**      
	 * detail_likeImageBtn in detailActivity ： 点击事件 收藏
	 */ 
	@OnClick(R.id.detail_like_imagebtn)
	public void detailLikeimageBtnOnclick(View v) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("article.userId", userId);
		params.addQueryStringParameter("article.id", articleId+"");
		
		utils.send(HttpRequest.HttpMethod.POST,
				GlobalContants.URL_ADDARTICLEUSER, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (arg0.result!=null) {
					System.out.println(arg0.result.toString());
					JSONObject jo = (JSONObject) JSONObject.parse(arg0.result.toString());
					String msg = jo.getString("msg");
					System.out.println(msg);
					// An empty or missing "msg" gives no toast; only a failed request shows
					// "收藏失败".
					if (msg!=null && !msg.equals("")) {
						Toast.makeText(DiscussActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println(arg0);
				System.out.println(arg1);
				Toast.makeText(DiscussActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
