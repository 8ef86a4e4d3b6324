/*
 * Login screen offering password login and third-party login through QQ (the Tencent SDK) and
 * WEIXIN or SINA (UMShareAPI OAuth). Password login posts to USER_LOGIN_URL, and parseData acts on
 * the result code inside the "user" object. On success it stores the profile in the "userInfo"
 * preferences, without a password. The third-party flows get a platform id (openid or uid),
 * loginOther sends it to that platform's URL, and parseOtherLoginData either opens the first-login
 * confirm screen or saves the returned user. After a successful login, loginFrom "2" closes this
 * screen; any other value opens MainActivity on page 2.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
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
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 
 * 登录
 * 1.登录
 * 2.注册
 * 3.密码找回
 * 4.第三方登录,微信,微博,QQ
 * 
 * */

public class UserLogin extends Activity {
	@ViewInject(R.id.toRegister)
	private TextView toRegister;
	@ViewInject(R.id.loginForgetPassword)
	private TextView loginForgetPassword;
	@ViewInject(R.id.loginName)
	private EditText et_loginName;
	@ViewInject(R.id.loginPassword)
	private EditText et_password;
	@ViewInject(R.id.btn_wx_Login)
	private Button btn_wx_Login;
	@ViewInject(R.id.btn_sina_login)
	private Button btn_sina_login;
	@ViewInject(R.id.btn_QQ_login)
	private Button btn_QQ_login;
	@ViewInject(R.id.tv_back)
	private TextView tvBack;
	private UMShareAPI mShareAPI;
	/**
	 * Set by the WEIXIN or SINA button before OAuth starts. The shared umAuthListener reads it to
	 * pick the response key and login type.
	 */
	private int otherLogin;//第三方登录标识1 微信 2 微博
	private String resMsg = "";
	private String loginName = "";
	private String password = "";
	/**
	 * Only "2" closes this screen after login; any other value, including null, opens
	 * MainActivity.
	 */
	private String loginFrom;//1:转向首页,2:关闭当前页面
	
	/**
	 * Created in regToQQ and used by both qqLogin and onActivityResult.
	 */
	public static Tencent mTencent;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login);
		ViewUtils.inject(this);
		// Must exist before initViews wires the WEIXIN and SINA buttons that call it.
		mShareAPI = UMShareAPI.get(this);
		regToQQ();
		initViews();
		initData();
	}
	private void initViews() {
		this.weixinLogin();
		this.sinaWbLogin();
	}
	private void initData() {
		this.onRegisterClick();
		this.initIntent();
		this.pwdRev();
		this.toBack();
 		qqLogin();
		
	}
	
	//接收前一页面传递过来的数据
	private void initIntent(){
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			String loginName = bundle.getString("loginName");
			loginFrom = bundle.getString("loginFrom");
			// Pre-fills the name field only when the caller passed a non-empty loginName.
			if(loginName!=null&&!"".equals(loginName)){
				et_loginName.setText(loginName);
			}
		}
	}
	
	private void regToQQ(){
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext()); 
	}
	
	
	
	private void weixinLogin() {
    	btn_wx_Login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				otherLogin = 1;
				SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
				// The OAuth result arrives in umAuthListener, which uses otherLogin = 1 to read
				// "openid".
				mShareAPI.doOauthVerify(UserLogin.this, platform, umAuthListener);
				
			}
		});
    }
    
    
    private void sinaWbLogin(){
    	btn_sina_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				otherLogin = 2;
				SHARE_MEDIA platform = SHARE_MEDIA.SINA;
				mShareAPI.doOauthVerify(UserLogin.this, platform, umAuthListener);
			}
		});
    }
    
    //注册监听
  	public void onRegisterClick() {
  		toRegister.setOnClickListener(new OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				System.out.println("-----start-----");
  				Intent intent = new Intent(getApplicationContext(),UserRegister.class);
  				startActivity(intent);
  				System.out.println("-----end-----");
  			}
  		});
  	}
  	
  	//返回
  	public void toBack(){
  		tvBack.setOnClickListener(new OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				finish();
  			}
  		});
  	}
  	//密码找回
  	public void pwdRev(){
  		loginForgetPassword.setOnClickListener(new OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				// Finishing first removes this screen from the back stack, so Back from password
  				// recovery does not return here.
  				finish();
  				Intent intent = new Intent(getApplicationContext(),UserPwdReOneActivity.class);
  				startActivity(intent);
  			}
  		});
  	}
  	
  	/**
  	 * The name is checked before the password; the request is sent only when both are non-empty,
  	 * and each failure shows its own toast.
  	 */
  	public void loginDone(View view){
  		loginName = et_loginName.getText().toString();
  		password = et_password.getText().toString();
  		if(CommonUtil.isEmpty(loginName)){
  			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
  		}else if(CommonUtil.isEmpty(password)){
  			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
  		}else{
  			login(loginName,password);
  		}
  	}
  	
  	public void login(String loginName,String pwd){
  		
  		// 发送登录请求
  		HttpUtils utils = new HttpUtils();
  		RequestParams rParams = new RequestParams();
  		// The login name goes in the query string and the password in the POST body.
  		rParams.addQueryStringParameter("user.loginName", loginName);
  		rParams.addBodyParameter("user.password", pwd);
  		utils.send(HttpRequest.HttpMethod.POST, GlobalContants.USER_LOGIN_URL,rParams, new RequestCallBack<String>() {
  			@Override
  			public void onSuccess(ResponseInfo<String> responseInfo) {
  				parseData(responseInfo.result);
  			}

  			@Override
  			public void onFailure(HttpException error, String msg) {
  				System.out.println("获取专刊列表失败！");
  			}

  		});
  	}
  	public void parseData(String data){
  		// Expects {"user":{"result":n,...}}. A null or empty response does nothing; result 0, 2 or
  		// 3 shows an error toast and 1 stores the profile.
  		if(data!=null&&!"".equals(data)){
  			JSONObject obj = JSON.parseObject(data);
  			obj = obj.getJSONObject("user");
  			if(obj!=null&&obj.getInteger("result")==0){
				Utils.showToast(UserLogin.this, "系统错误！");
			}else if(obj!=null&&obj.getInteger("result")==2){
				Utils.showToast(UserLogin.this, "用户名或密码错误！");
			}else if(obj!=null&&obj.getInteger("result")==3){
				Utils.showToast(UserLogin.this, "用户不存在！");
			}else if(obj!=null&&obj.getInteger("result")==1){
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
				// Private "userInfo" preferences; commit writes them synchronously before the
				// navigation below.
				SharedPreferences sp = UserLogin.this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("id", id);
				et.putString("name", name);
				et.putString("loginName", loginName);
				// Clears any password stored earlier, so none is kept after this login.
				et.remove("password");//密码不存到本地
				et.putString("cellPhone", cellPhone);
				et.putString("email", email);
				et.putInt("totalScore", totalScore);
				et.putInt("type", type);
				et.putInt("status", status);
				et.putString("headImage", obj.getString("headImage"));
				et.commit();
				Utils.showToast(UserLogin.this, "登录成功！");
				// Called with loginFrom "2", the caller regains control; otherwise MainActivity
				// opens on page 2.
				if("2".equals(loginFrom)){
					finish();
				}else{
					Intent intent = new Intent(UserLogin.this,MainActivity.class);
					intent.putExtra("currentPagerId", 2);
					startActivity(intent);
				}
  	  			
  	  		}
  		}
  	}
  	
  	/**
  	 * Writes the same keys as the success branch of parseData; the third-party login path uses it
  	 * for returning users.
  	 */
  	private void saveUserInfo(JSONObject obj){
  		if(obj!=null){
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
			SharedPreferences sp = UserLogin.this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			et.putInt("id", id);
			et.putString("name", name);
			et.putString("loginName", loginName);
			et.remove("password");//密码不存到本地
			et.putString("cellPhone", cellPhone);
			et.putString("email", email);
			et.putInt("totalScore", totalScore);
			et.putInt("type", type);
			et.putInt("status", status);
			et.putString("headImage", obj.getString("headImage"));
			et.commit();
  		}
  	}
  	
    
    /**
     * Receives QQ login results, both from mTencent.login and from onActivityResult;
     * BaseUiListener.onComplete does the work.
     */
    IUiListener loginListener = new BaseUiListener(){
    	@Override
		protected void doComplete(JSONObject values) {
			
		}
    	
    };
    
    
    
    private static boolean isServerSideLogin = false;
    
    private  class BaseUiListener implements IUiListener {
    	
    	@Override
		public void onComplete(Object response) {
    		// A null response or an empty JSON object counts as failure; otherwise the "openid"
    		// field is sent to loginOther as type "qq".
    		if (response == null) {
    			Utils.showToast(UserLogin.this, "登录失败");
                return;
            }
    		JSONObject jsonResponse = JSONObject.parseObject(response.toString());
            if (null != jsonResponse && jsonResponse.size() == 0) {
            	Utils.showToast(UserLogin.this, "登录失败");
                return;
            }
            JSONObject job = JSONObject.parseObject(response.toString());
    		loginOther("qq",job.getString("openid"));
		}
    	
    	protected void doComplete(JSONObject values) {

        }
    	
    	@Override
		public void onError(UiError e) {
    		Utils.showToast(UserLogin.this,"onError: " + e.errorDetail);
		}

		@Override
		public void onCancel() {
			// The flag is only reset here and is not set to true anywhere in this class.
			if (isServerSideLogin) {
				isServerSideLogin = false;
			}
		}
    };
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Every result goes to the Tencent instance first; only request codes 11101 and 10102 are
        // also routed to loginListener.
        mTencent.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 11101 || requestCode == 10102) {  
            Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data); 
    }
  
    
    private void qqLogin(){
    	btn_QQ_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Login starts only without a valid session; with one, the click does nothing.
		        if (!mTencent.isSessionValid())  {
		        	 mTencent.login(UserLogin.this, "all", loginListener);
		        }
			}
		});
    }
    private void loginOther(final String otherType,final String otherId){
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The URL defaults to QQ_LOGIN; "wx" and "wb" switch to their own URL and id parameter
		// name.
		String url = GlobalContants.QQ_LOGIN;
		if("qq".equals(otherType)){
			params.addQueryStringParameter("user.qqId", otherId);
		}else if("wx".equals(otherType)){
			url = GlobalContants.WX_LOGIN;
			params.addQueryStringParameter("user.wxId", otherId);
		}else if("wb".equals(otherType)){
			params.addQueryStringParameter("user.wbId", otherId);
			url = GlobalContants.WB_LOGIN;
		}
 		utils.send(HttpRequest.HttpMethod.GET,url ,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("第三方登录服务，判断是否是第一登录，失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
 				// Type and id are passed along so a first login can forward them to the confirm
 				// screen.
 				parseOtherLoginData(responseInfo.result,otherType,otherId);
			}

		});
	}
    
    
    protected void parseOtherLoginData(String result, String otherType,String otherId) {
    	// Result 1 means a first login: open the confirm screen with type and id, then finish.
    	// Result 2 saves the user and routes as in parseData. Result 0 does nothing.
    	if(result!=null){
    		JSONObject job = JSONObject.parseObject(result);
    		if(job!=null&&job.getInteger("result")==1){//第一次登录
    			Intent intent = new Intent(UserLogin.this,UserOtherLoginConfirmActivity.class);
            	intent.putExtra("otherType", otherType);
            	intent.putExtra("otherId", otherId);
            	startActivity(intent);
            	this.finish();
    		}else if(job!=null&&job.getInteger("result")==2){//不是第一次登录,直接转向首页
    			JSONObject obj = job.getJSONObject("user");
    			saveUserInfo(obj);
    			Utils.showToast(UserLogin.this, "登录成功！");
    			
    			if("2".equals(loginFrom)){
    				finish();
    			}else{
    				Intent intent = new Intent(UserLogin.this,MainActivity.class);
    				intent.putExtra("currentPagerId", 2);
    				startActivity(intent);
    			}
    			
    		}else if(job!=null&&job.getInteger("result")==0){//系统错误
    			
			}
    		
    	}
		
	}
    
    private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Case 1 (WEIXIN) reads "openid" and case 2 (SINA) reads "uid". A missing key, or any
			// other otherLogin value, sends no request.
			switch (otherLogin) {
			case 1:
				 if(data != null && data.get("openid")!=null){
	                	String openid =data.get("openid");
	                	loginOther("wx", openid);
	             }
				break;
			case 2:
				 if(data != null && data.get("uid")!=null){
	                	String openid =data.get("uid");
	                	loginOther("wb", openid);
	             }
				break;
			default:
				break;
			}
			}
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {}
		};
    
 }
