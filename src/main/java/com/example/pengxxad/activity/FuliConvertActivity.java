/*
 * Shows one welfare item's redemption page: a WebView loads the server base URL plus the h5Url
 * extra, and a share button opens a share board for three platforms that points at the same URL.
 * When the redeem handler runs for a logged-in user, the user record is fetched again by cell
 * phone and saved into the "userInfo" preferences. Its totalScore is then compared with the item's
 * required score to open either the insufficient-points dialog or the phone-input dialog. The
 * dialog methods are public, and most of them pass this activity into the dialog's constructor.
 * Views must be injected before initViews runs, because it uses the injected share button and
 * WebView.
 */
package com.example.pengxxad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.bean.UserInfo;
import com.example.pengxxad.dialog.InputAddressDialog;
import com.example.pengxxad.dialog.InputPhoneDialog;
import com.example.pengxxad.dialog.IntegralBzDialog;
import com.example.pengxxad.dialog.IntegralFailDialog;
import com.example.pengxxad.dialog.IntegralGlDialog;
import com.example.pengxxad.dialog.IntegralSuccessXnDialog;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.util.CommonUtil;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class FuliConvertActivity extends Activity {

	/**
	 * Filled from intent extras in initData; Bundle.getInt gives 0 for a missing key, so an absent
	 * extra becomes 0 rather than null.
	 */
	public Integer goodsId;
	/**
	 * Points the item costs; jf compares the server's totalScore against it.
	 */
	public Integer exchangeintegralScore;
	public Integer goodsType; 
	public String msnCode;//输入的短信验证码，兑换时由服务端校验
	/**
	 * Assigned in initUserInfo and later used by getUserInfoFromServer and parseInfoData, so
	 * initData must have run before the redeem button works.
	 */
	private SharedPreferences sp;
	/**
	 * Snapshot of the preferences taken at creation; parseInfoData writes fresh values to sp but
	 * does not update this object.
	 */
	public UserInfo userInfo;
	/**
	 * Relative path appended to GlobalContants.SERVER_URL both for the WebView page and for the
	 * shared target URL.
	 */
	private String h5Url;
	/**
	 * FuliKdhConvertListActivity puts goodsId, exchangeintegralScore, type and h5Url but no
	 * activityName, so this is null when the page is opened from that list; it is used as the
	 * share title.
	 */
	private String activityName;
	
	@ViewInject(R.id.iv_fl_convert_back)
	public ImageView ivBack;
	
	@ViewInject(R.id.iv_fl_convert_share)
	public ImageView ivShare;
	
	@ViewInject(R.id.wv_fl_convert_bg)
	public WebView wvFlConvertBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fuli_convert);
		// Must come before initViews, because the annotated views stay null until injected.
		ViewUtils.inject(this);
		initViews();
		initData();
	}

	private void initViews() {
		View shareView = getLayoutInflater().inflate(R.layout.fuli_integral_bz_dialog, null);
		ViewUtils.inject(this, shareView);
		
		// Built before share() so the board listener always has an image to attach.
		image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.pengxx));
		initWebView();
		share();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webSettings = wvFlConvertBg.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);  
		wvFlConvertBg.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps link navigation inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			};
		});
	}
	
	@Override
	protected void onPause() {
		// Reloads the page every time the activity pauses, so the user sees it reloaded on return.
		wvFlConvertBg.reload();
		super.onPause();
	}

	private void initData() {
		Bundle extras = getIntent().getExtras();
		goodsId = extras.getInt("goodsId");
		exchangeintegralScore = extras.getInt("exchangeintegralScore");
		goodsType = extras.getInt("type");
		h5Url = extras.getString("h5Url");
		activityName = extras.getString("activityName");
		// Plain string concatenation, so h5Url must supply any separator that SERVER_URL lacks.
		wvFlConvertBg.loadUrl(GlobalContants.SERVER_URL+h5Url);		
		initUserInfo();
	}

	private void initUserInfo() {
		// The defaults 0 and "" stand for entries that were never saved, for example before login.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userInfo = new UserInfo();
		userInfo.id = sp.getInt("id", 0);
		userInfo.name = sp.getString("name", "");
		userInfo.headImage = sp.getString("headImage", "");
		userInfo.loginName = sp.getString("loginName", "");
		userInfo.password = sp.getString("password", "");
		userInfo.email = sp.getString("email", "");
		userInfo.cellPhone = sp.getString("cellPhone", "");
		userInfo.totalScore = sp.getInt("totalScore", 0);
		userInfo.type = sp.getInt("type", 0);
	}
	
	public void back(View v){
		finish();
	}
	
	/*************************** 友盟分享*********************************/
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA};
	private UMShareAPI mShareAPI;
	UMImage image;

	// 友盟分享按钮
	public void share() {
		// Registered once from initViews; each click builds a new board with displaylist, and the
		// chosen platform is passed to shareBoardlistener.
		ivShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击分享按钮出现分享界面
				new ShareAction(FuliConvertActivity.this).setDisplayList( displaylist )
			    .setListenerList(uMShareListener).setShareboardclickCallback(shareBoardlistener).open();
			}
		});
	}
	
	 /**
	  * Runs for the platform tapped on the board and sends activityName as title, the same page
	  * URL as target and the drawable image.
	  */
	 private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		 @Override
		 public void onclick(SnsPlatform snsPlatform,
				 SHARE_MEDIA share_media) {


			 new ShareAction(FuliConvertActivity.this).setPlatform(share_media).

			 setCallback(uMShareListener)

			 .withText("烹小鲜")

			 .withTitle(activityName)

			 .withTargetUrl(GlobalContants.SERVER_URL+h5Url)

			 .withMedia(image)
			 .share();
		 }

	 };
	
	private UMShareListener uMShareListener = new UMShareListener() {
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
    
	/**************************** 友盟分享*********************************/
    
    //立即兑换按钮
    public void integralConvert(View v){
    	// A user id of 0 is treated as not logged in, so no request is made.
    	if(Utils.getUserId(this)==0){
    		Utils.showToast(FuliConvertActivity.this, "请先登录！");
    	}else{
    		getUserInfoFromServer();
    	}
    }
    
    //从服务器获取最新用户信息
	private void getUserInfoFromServer() {
		HttpUtils utils = new HttpUtils();
		// A cache expiry of 0 makes the GET go to the server each time, so the score check uses a
		// current total.
		utils.configDefaultHttpCacheExpiry(0);
		RequestParams rParams = new RequestParams();
		// Looks up the user by the phone saved in preferences; an empty string is sent when none
		// is stored.
		rParams.addQueryStringParameter("user.cellPhone", sp.getString("cellPhone",""));
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.QUERY_USER_BY＿CELLPHONE, rParams, new RequestCallBack<String>() {
		
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseInfoData(responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On network failure only the error helper runs; jf is not called, so no
				// redemption dialog appears.
				System.out.println("获取专刊列表失败！");
				CommonUtil.netError(FuliConvertActivity.this);
			}
		});
	}

	/**
	 * Every path ends in jf: a null or empty body, or success false, calls jf(0). For example,
	 * with a required score of 100, a failed lookup gives 0 < 100 and opens the
	 * insufficient-points dialog.
	 */
	private void parseInfoData(String result) {
		if(result!=null){
			if(result!=null&&!"".equals(result)){
				JSONObject root = JSON.parseObject(result);
				if(root.getBoolean("success")){
					JSONObject obj = root.getJSONObject("user");
					String name = obj.getString("name");
					String loginName = obj.getString("loginName");
					obj.getDate("regTime");
					String cellPhone = obj.getString("cellPhone");
					String email = obj.getString("email");
					obj.getString("headImage");
					Integer id = obj.getInteger("id");
					Integer totalScore = obj.getInteger("totalScore");
					Integer type = obj.getInteger("type");
					Integer status = obj.getInteger("status");
					// Overwrites the cached profile with the server copy; the password key is
					// removed on each refresh.
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("id", id);
					edit.putString("name", name);
					edit.putString("loginName", loginName);
					edit.remove("password");//密码不存到本地
					edit.putString("cellPhone", cellPhone);
					edit.putString("email", email);
					edit.putInt("totalScore", totalScore);
					edit.putInt("type", type);
					edit.putInt("status", status);
					edit.putString("headImage",obj.getString("headImage"));
					edit.commit();
					// Uses the score just returned by the server, not the value cached in
					// userInfo.
					jf(totalScore);
				}else{
					jf(0);
				}
			}else{
				jf(0);
			}
		}else{
			jf(0);
		}
	}

	/**
	 * Equal scores pass: with 100 required, a total of 80 opens integralBz and a total of 100
	 * opens inputPhone.
	 */
	private void jf(int totalScore) {
		if(totalScore<exchangeintegralScore){
			integralBz();
		}else{
			inputPhone();
		}
	}
    
	//显示积分不足dialog
    public void integralBz(){
		IntegralBzDialog integralBzDialog = new IntegralBzDialog(FuliConvertActivity.this, 
				R.style.Dialog, R.layout.fuli_integral_bz_dialog, FuliConvertActivity.this);
		integralBzDialog.show();
		// Resized after show(), using the shared 0.95 × 0.5 screen proportions.
		setDialogSize(integralBzDialog);
	}
    
    //显示兑换电话号码dialog
	public void inputPhone(){
		InputPhoneDialog inputPhoneDialog = new InputPhoneDialog(FuliConvertActivity.this, 
				R.style.Dialog, R.layout.fuli_input_phone_dialog, FuliConvertActivity.this);
		inputPhoneDialog.show();
		setDialogSize(inputPhoneDialog);
	}
	
	//兑换成功dialog
	public void integralSuccess(){
		IntegralSuccessXnDialog integralSuccessXnDialog = new IntegralSuccessXnDialog(FuliConvertActivity.this, 
				R.style.Dialog, R.layout.fuli_integral_success_dialog, FuliConvertActivity.this);
		integralSuccessXnDialog.show();
		setDialogSize(integralSuccessXnDialog);
	}
	
	//兑换失败dialog
	public void integralFail(){
		IntegralFailDialog integralFailDialog = new IntegralFailDialog(FuliConvertActivity.this, 
				R.style.Dialog, R.layout.fuli_integral_fail_dialog, FuliConvertActivity.this);
		integralFailDialog.show();
		setDialogSize(integralFailDialog);
	}
	
	
	//添加地址dialog
	public void inputAddress(String phoneNumber){
		InputAddressDialog inputAddressDialog = new InputAddressDialog(FuliConvertActivity.this, 
				R.style.Dialog, R.layout.fuli_input_address_dialog, FuliConvertActivity.this, phoneNumber);
		inputAddressDialog.show();
		setDialogSize(inputAddressDialog);
	}
	
		/**
		 * Unlike setDialogSize, this sizes the dialog to the full screen width and height.
		 */
		public void integralGl(){
			IntegralGlDialog integralGlDialog = new IntegralGlDialog(FuliConvertActivity.this, 
					R.style.Dialog, R.layout.fuli_integral_gl_dialog);
			integralGlDialog.show();
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
			WindowManager.LayoutParams p = integralGlDialog.getWindow().getAttributes();  //获取对话框当前的参数值
			p.height = d.getHeight();   //高度设置为屏幕的1.0
			p.width = d.getWidth();    //宽度设置为屏幕的1.0
			integralGlDialog.getWindow().setAttributes(p);     //设置生效
		}

	//重置dialog大小
		private void setDialogSize(Dialog dialog){
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
			// The int cast truncates; on a 1080 × 1920 screen this gives a height of 960 and a
			// width of 1026.
			p.height = (int) (d.getHeight() * 0.5);   //高度设置为屏幕的0.5
			p.width = (int) (d.getWidth() * 0.95);    //宽度设置为屏幕的0.95
			dialog.getWindow().setAttributes(p);     //设置生效
		}
}
