/*
 * Shows one article in a single-row list. The row holds a WebView that loads the article page,
 * plus a preview of the comment count and the first two comments, fetched by a POST keyed on the
 * article id. The id and title come from the launching intent's extras. They are read in initData
 * before the list is built, because the row, the share target and the favourite and comment
 * actions all use them. A bottom bar offers sharing through a platform board, adding the article
 * to favourites for a signed-in user, opening the comment screen with the fetched count, and going
 * back.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.ui.CircularImage;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Detail extends Activity {

	/**
	 * Made anew each time the comment preview is filled, then used to load avatar images into the
	 * circular views.
	 */
	BitmapUtils bitUtils;
	@ViewInject(R.id.lv_articleMx)
	private ListView lvArticleMxListVew;
	private MAdapter mAdapter;
	//页面暂停过的标记，恢复时重新加载列表
	private boolean paused = false;
	/**
	 * Comment count shown in the bottom bar; it is set from the server total, or to "0" when the
	 * request fails.
	 */
	@ViewInject(R.id.detail_disList_size_tv)
	public TextView disListSizeTv;
	//页面中的图片按钮 分享
	@ViewInject(R.id.detail_share_imagebtn)
	private ImageButton detail_share_imagebtn;
	private String artileTitle;
	/**
	 * Last comment count from the server, passed to the comment screen; it stays null until a
	 * successful response is parsed.
	 */
	private String num;
	//分享
	private UMShareAPI mShareAPI;
	//获取文章文id
	String articleId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail);
		// Injection must run before initData, because DetailShare attaches its listener to the
		// injected share button and the adapter is set on the injected list view.
		ViewUtils.inject(this);
		mShareAPI=UMShareAPI.get(this);
		initViews();
		initData();

	}
	
	private void initViews() {}
	
	private void initData() {
		//分享用的图片
		image = new UMImage(this, BitmapFactory.decodeResource(getResources(),R.drawable.pengxx));

		// The share image is built first so it is ready when a platform is picked, and the intent
		// extras are read before the list so the row's page URL and comment request carry the
		// article id.
		DetailShare();
		initIntent();
		initListView();
	}
	
	public void initIntent() {
		Bundle extras = getIntent().getExtras();
		//获取文章id
		articleId = extras.getString("articleId");
		artileTitle = extras.getString("artileTitle");
	}
	
	UMImage image;
	/**
	 * Platforms offered on the share board, in display order.
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.SINA,};
	
	//分享面板中平台图标的点击事件
	private  ShareBoardlistener shareBoardlistener= new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// Shares fixed text, the article title, the same page URL the WebView loads and the
			// app image, and reports the outcome to uMShareListener.
			new ShareAction(Detail.this)
			.setPlatform(share_media).setCallback(uMShareListener)
			.withText("烹小鲜")
			.withTitle(artileTitle)
			.withTargetUrl(GlobalContants.GET_ARTICLE_WEBVIEW + articleId)
			.withMedia(image)
			.share();
		}
	};
	//分享按钮点击后打开分享面板
	private void DetailShare() {
		detail_share_imagebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the board limited to displaylist; picking a platform calls
				// shareBoardlistener, which performs the actual share.
				new ShareAction(Detail.this)
				.setDisplayList(displaylist)
				.setListenerList(uMShareListener)
				.setShareboardclickCallback(shareBoardlistener)
				.open();
			}
		});
	}

	//分享后的回调方法
	private UMShareListener uMShareListener = new UMShareListener() {
		// These callbacks are empty, so share success, failure and cancellation give the user no
		// feedback.
		@Override
		public void onResult(SHARE_MEDIA platform) {
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};
	//加载初始化所有评论listview的数据
	private void initListView() {
		
		// A new adapter makes the list redraw its row, which reloads the page and fetches the
		// comments again.
		mAdapter = new MAdapter();
		lvArticleMxListVew.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// paused is never set back to false, so after the first pause every resume rebuilds the
		// list; for example, coming back from the comment screen refreshes the count and the
		// preview.
		if (paused) {
			initListView();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		paused=true;
	}
	/**
	 * Caches the row's views for the comment header and the two preview blocks; rl_plTitle and
	 * rlPlTitle look up the same id.
	 */
	public class Holder {
		public RelativeLayout rl_plTitle;
		public TextView tvPinglunNum;
		public ImageView tvPinglunMore;
		public CircularImage ivHeadImg;
		public TextView tvUserName;
		public ImageView tvChakanPinglun;
		public ImageView ivDianzan;
		public TextView tvPinglunTime;
		public TextView tvPinglunContent;
		public CircularImage ivHeadImg2;
		public TextView tvUserName2;
		public ImageView tvChakanPinglun2;
		public ImageView ivDianzan2;
		public TextView tvPinglunTime2;
		public TextView tvPinglunContent2;
		public RelativeLayout rlPlh1;
		public RelativeLayout rlPlh2;
		public View vHx;
		public RelativeLayout rlPlTitle;
		

		public Holder(View view) {
			this.rl_plTitle = ((RelativeLayout) view.findViewById(R.id.rl_plTitle));
			this.rlPlh1 = ((RelativeLayout) view.findViewById(R.id.rl_plh1));
			this.rlPlh2 = ((RelativeLayout) view.findViewById(R.id.rl_plh2));
			this.vHx = view.findViewById(R.id.v_hx);
			this.rlPlTitle =(RelativeLayout) view.findViewById(R.id.rl_plTitle);
			this.tvPinglunNum =((TextView) view.findViewById(R.id.tv_pinglunNum));
			this.tvPinglunMore =((ImageView) view.findViewById(R.id.tv_pinglunMore));
			this.ivHeadImg =((CircularImage) view.findViewById(R.id.iv_headImg));
			this.tvUserName =((TextView) view.findViewById(R.id.tv_userName));
			this.tvChakanPinglun =((ImageView) view.findViewById(R.id.tv_chakanPinglun));
			this.ivDianzan =((ImageView) view.findViewById(R.id.iv_dianzan));
			this.tvPinglunTime =((TextView) view.findViewById(R.id.tv_pinglunTime));
			this.tvPinglunContent =((TextView) view.findViewById(R.id.tv_pinglunContent));
			this.ivHeadImg2 =((CircularImage) view.findViewById(R.id.iv_headImg2));
			this.tvUserName2 =((TextView) view.findViewById(R.id.tv_userName2));
			this.tvChakanPinglun2 =((ImageView) view.findViewById(R.id.tv_chakanPinglun2));
			this.ivDianzan2 =((ImageView) view.findViewById(R.id.iv_dianzan2));
			this.tvPinglunTime2 =((TextView) view.findViewById(R.id.tv_pinglunTime2));
			this.tvPinglunContent2 =((TextView) view.findViewById(R.id.tv_pinglunContent2));
		}
	}
	
	// listview的适配器
	public class MAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The list always has exactly one row, which holds both the article page and the
			// comment preview.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row without reusing convertView, so every time the list
			// asks for the row, the page loads again and a new comment request is sent.
			View view = View.inflate(Detail.this, R.layout.detail_list_item, null);
			WebView webview = (WebView) view.findViewById(R.id.detail_webview);
			Holder holder = new Holder(view);
			initWebView(webview);
			getDataFromServer(holder);
			return view;
		}
	}
	
	//获取服务器的评论总数，评论内容
	private void getDataFromServer(final Holder holder) {
		//联网请求
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The article id goes as a query parameter on a POST; string concatenation turns a null id
		// into the text "null".
		params.addQueryStringParameter("discuss.articleId", articleId+"");
		utils.send(HttpRequest.HttpMethod.POST,GlobalContants.ARTICLE_DISSCUSS_LIST, params, new RequestCallBack<String>() {

			//成功的回调方法
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null body leaves the count bar and the preview as they were.
				if (responseInfo.result != null) {
					parseData(responseInfo.result,holder);
				}
			}

			//请求失败的回调方法
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure only the bottom-bar count is reset; the row's comment header keeps
				// its layout defaults.
				disListSizeTv.setText("0");
			}
		});
	}

	//将获取到的data数据，给listview列表初始化数据
	private void parseData(String result,Holder holder) {
		JSONObject json = JSONObject.parseObject(result);
		// Nothing is shown unless the success flag is true; the total sits at the top level, while
		// the comment array sits under page.data.
		boolean success = json.getBoolean("success");
		if (success) {
			JSONObject page = json.getJSONObject("page");
			// A missing or empty total becomes "0"; for example, a total of "12" gives 12 in the
			// bar and 评论(12) in the row header, and num keeps "12" for the comment screen.
			String ct = json!=null && json.getString("total")!=null?json.getString("total"):"0";
			String v_num = ct!=null && !"".equals(ct)?ct:"0";
			disListSizeTv.setText(v_num);
			num = v_num;
			holder.tvPinglunNum.setText(ct!=null && !"".equals(ct)?"评论(" + ct + ")":"评论(0)");
			JSONArray ja = page.getJSONArray("data");
			 setPinglunTop2(holder, ja);
		}
	}
	//评论的前2条 
	private void setPinglunTop2(final Holder holder, JSONArray ja) {
		 bitUtils=new BitmapUtils(this);
		 // The comment header is shown whenever a successful response arrives, even with no
		 // comments; each preview block appears only if that many comments exist.
		 holder.rl_plTitle.setVisibility(View.VISIBLE);
		// The first comment fills block one; its avatar URL is the server base plus the relative
		// headImage path, and its time becomes a relative label.
		if (ja != null && ja.size() >= 1) {
			 JSONObject obj = ja.getJSONObject(0);
			if (obj != null) {
				bitUtils.display(holder.ivHeadImg,
						GlobalContants.SERVER_URL + obj.getString("headImage"));
				holder.tvUserName.setText(obj.getString("name"));
				Date d1 = obj.getDate("createtime");   //获取createtime的时间
				String str=getDistanceTime(d1,new Date());
				holder.tvPinglunTime.setText(str);
				holder.tvPinglunContent.setText(obj.getString("content"));
				holder.rlPlh1.setVisibility(View.VISIBLE);
			}
		}
		// A second comment also reveals the divider between the two blocks, so with one comment no
		// divider shows.
		if (ja != null && ja.size() >= 2) {
			 JSONObject obj = ja.getJSONObject(1);
			if (obj != null) {
				bitUtils.display(holder.ivHeadImg2,
						GlobalContants.SERVER_URL + obj.getString("headImage"));
				holder.tvUserName2.setText(obj.getString("name"));
				Date d1 = obj.getDate("createtime");   //获取createtime的时间
				String str=getDistanceTime(d1,new Date());
				holder.tvPinglunTime2.setText(str);
				holder.tvPinglunContent2.setText(obj.getString("content"));
				holder.rlPlh2.setVisibility(View.VISIBLE);
				holder.vHx.setVisibility(View.VISIBLE);
			}
		}
	}
	/** 
     * 获取两个日期之间的间隔 
     * @param start 
     * @param end 
     * @return 
     */  
    private String getDistanceTime(Date start, Date end){  
        // Both dates are formatted to the minute and parsed back, which drops the seconds so the
        // gap counts whole clock minutes; for example, 10:05:59 to 10:06:01 gives one minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
        String str2 = "";  
        try {  
            String s1 = sdf.format(start);  
            String s2 = sdf.format(end);  
            Long l1 = sdf.parse(s1).getTime();  
            Long l2 = sdf.parse(s2).getTime();  
            Long d = (l2 - l1) / (1000 * 60 * 60 * 24);  
            Long h = (l2 - l1) / (1000 * 60 * 60);  
            Long m = (l2 - l1) / (1000 * 60);  
            // Worked cases: 30 hours shows the start date as yyyy-MM-dd; 3 hours shows 3小时前; 90
            // minutes gives h of 1, which is not above 1, so it shows 90分钟前; 0 minutes, or a start
            // in the future, shows 刚刚.
            if(d >= 1){  
                str2 = s1.substring(0, 10);  
            } else if(h > 1){  
            	str2 = h + "小时前";  
            } else {  
                str2 = m + "分钟前"; 
                if (m<1) {
                	  str2 = "刚刚"; 
				}
            }  
        } catch (ParseException e) {  
            // A parse failure returns the empty string, which leaves the time label blank.
            e.printStackTrace();  
        }  
        return str2;  
    }  

	


	@SuppressWarnings("deprecation")
	private void initWebView(final WebView webview) {
		WebSettings webSettings = webview.getSettings();
		// Scripts and DOM storage are enabled for the article page, and the wide viewport with
		// NARROW_COLUMNS fits the text to the screen width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		// setDisplayZoomControls exists only from API level 11, so the call is guarded; built-in
		// zoom is off on every level.
		if (Build.VERSION.SDK_INT >= 11) {
			webSettings.setDisplayZoomControls(false);
		}

		// 链接在当前WebView中打开
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps followed links inside this WebView
				// instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		//调用webview加载网络数据
		loadUrl(webview);
	}
	
	private void loadUrl(WebView webview) {
		// The same URL serves as the share target: the page base address followed by the article
		// id.
		webview.loadUrl(GlobalContants.GET_ARTICLE_WEBVIEW + articleId);	
	}
	//收藏按钮执行回调事件
	@OnClick(R.id.detail_like_imagebtn)
	public void detailLikeimageBtnOnclick(View view) {
		// A user id of 0 is treated as not signed in and only shows a toast; otherwise the user
		// and article ids are posted to the favourites endpoint.
		if (Utils.getUserId(this) == 0) {
			Utils.showToast(this, "请先登录！");
		} else {
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams();
			// 设置请求参数
			params.addQueryStringParameter("article.userId", Utils.getUserId(this)+"");
			params.addQueryStringParameter("article.id", articleId+"");
			utils.send(HttpRequest.HttpMethod.POST,GlobalContants.URL_ADDARTICLEUSER, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo.result != null) {
						System.out.println(responseInfo.result.toString());
						JSONObject parse = (JSONObject) JSONObject.parse(responseInfo.result.toString());
						String msg = parse.getString("msg");
						System.out.println(msg);
						// Any non-empty msg from the server is shown as a toast; a missing or
						// empty msg shows nothing.
						if (msg!= null && !msg.equals("")){
							Toast.makeText(Detail.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					System.out.println(arg0);
					System.out.println(arg1);
					// A network or HTTP failure shows a fixed failure toast.
					Toast.makeText(Detail.this, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	@OnClick(R.id.detail_boback_imgbtn)
    public void testButtonClick(View v) {
		// The back button only finishes this activity.
		finish();
	}
	//评论按钮执行回调事件
	@OnClick(R.id.detail_disList_imagebtn)
	public void detail_disList_imagebtn(View view) {
		// Passes the article id and the last fetched count; num is null if no successful comment
		// response has arrived yet.
		Intent intent = new Intent(this, DetailPublishActivity.class);
		Bundle extras = new Bundle();
		extras.putString("articleId", articleId);
		extras.putString("num", num);
		intent.putExtras(extras);
		startActivity(intent);
	}
}
