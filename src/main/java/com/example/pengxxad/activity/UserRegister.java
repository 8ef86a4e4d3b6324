/*
 * Registration screen. The code button starts a 60-second countdown plus a background thread that
 * asks the server to send an SMS code for the typed phone. The done handler checks the phone, user
 * name and password, then starts a second thread that posts the form together with any qqId, wxId
 * and wbId extras. Both threads read the cellphone, userName, password and autoCode fields
 * assigned just before they start. The register thread maps the server's numeric result to a
 * Message for the main-thread handler, which shows the outcome and may log in before closing. A
 * login reply fills the "userInfo" preferences and opens MainActivity.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.util.CommonUtil;
import com.example.pengxxad.util.HttpUtil;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class UserRegister extends Activity {
	private String cellphone;

	private String userName;

	private String autoCode;

	private String password;

	/**
	 * The three ids come from the intent extras and stay null when the activity is started without
	 * an extras bundle.
	 */
	private String qqId;

	private String wxId;

	private String wbId;

	@ViewInject(R.id.r_cellphone)
	private EditText et_cellphone;

	@ViewInject(R.id.r_userName)
	private EditText et_userName;

	@ViewInject(R.id.r_autoCode)
	private EditText et_autoCode;

	@ViewInject(R.id.r_password)
	private EditText et_password;

	@ViewInject(R.id.r_agreeCheck)
	private CheckBox cb_agreeCheck;

	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	
	@ViewInject(R.id.codeBtn)
	private TextView tv_codebtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register);
		ViewUtils.inject(this);
		initViews();
		initData();
	}

	private void initViews() {

	}

	private void initData() {
		initIntent();
		// Only attaches click listeners; no network work happens until a button is tapped.
		onCodeBtnClick();
		back();
	}

	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			qqId = bundle.getString("qqId");
			wxId = bundle.getString("wxId");
			wbId = bundle.getString("wbId");
		}
	}

	private void back() {
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onCodeBtnClick() {
		tv_codebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode(v);
			}
		});
	}

	/**
	 * An empty phone only shows a toast. Otherwise the tapped view is disabled at once and stays
	 * disabled until onFinish re-enables it 60 seconds later.
	 */
	public void getCode(View view) {
		cellphone = et_cellphone.getText().toString();
		if(CommonUtil.isEmpty(cellphone)){
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else{
			final TextView tv = (TextView) view;
			tv.setEnabled(false);
			CountDownTimer cdt = new CountDownTimer(60000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division of the remaining milliseconds: 59400 ms shows 59 followed
					// by the resend text.
					tv.setText(millisUntilFinished / 1000+"秒后可重发");
				}
				
				@Override
				public void onFinish() {
					tv.setText("获取验证码");
					tv.setEnabled(true);
				}
			};
			cdt.start();
			// The SMS request runs on a separate thread; AutoCodeThread reads the cellphone field
			// assigned at the top of this method.
			Thread t = new Thread(new AutoCodeThread());
			t.start();
		}
	}

	/**
	 * Validation stops at the first empty field among phone, user name and password. The SMS code
	 * is not checked here and is sent as typed, even when empty.
	 */
	public void registerDone(View view) {
		cellphone = et_cellphone.getText().toString();
		if(CommonUtil.isEmpty(cellphone)){
			CommonUtil.showDefaultMsg(this,"手机号不能为空",Toast.LENGTH_SHORT);
		}else{
			userName = et_userName.getText().toString();
			if(CommonUtil.isEmpty(userName)){
				CommonUtil.showDefaultMsg(this,"用户名不能为空",Toast.LENGTH_SHORT);
			}else{
				password = et_password.getText().toString();
				if(CommonUtil.isEmpty(password)){
					CommonUtil.showDefaultMsg(this,"密码不能为空",Toast.LENGTH_SHORT);
				}else{
					autoCode = et_autoCode.getText().toString();
					this.getSharedPreferences("pengxx", Context.MODE_PRIVATE);
					Thread t = new Thread(new RegisterDone());
					t.start();
				}
			}
		}
	}

	class AutoCodeThread implements Runnable{
		@Override
		public void run() {
			try{
				String url = GlobalContants.USER_SENDMSG_URL+ "?user.cellPhone=" + cellphone;
				String result = HttpUtil.getRequest(url);
				JSONObject obj = JSONObject.parseObject(result);
				// Expects JSON with an integer "result". When it is 1, the "code" value is saved
				// under "code" in the "pengxx" preferences; any other value is ignored. A missing
				// result fails on unboxing and lands in the catch below.
				if(obj.getInteger("result") == 1){
					String code = obj.getString("code");
					SharedPreferences sp = UserRegister.this.getSharedPreferences("pengxx", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("code", code);
					ed.commit();
				}
			}catch(Exception e){
				e.printStackTrace() ;
				// Any exception from the request or the parsing ends here and shows the network
				// error through the application context.
				CommonUtil.netError(UserRegister.this.getApplicationContext());
			}
		}
	};

	class RegisterDone implements Runnable{
		@Override
		public void run() {
			try{
				Map<String, String> params = new HashMap<String, String>();
				params.put("user.cellPhone", cellphone);
				params.put("user.loginName", userName);
				params.put("user.password", password);
				params.put("user.code", autoCode);
				params.put("user.qqId", qqId);
				params.put("user.wxId", wxId);
				params.put("user.wbId", wbId);
				String result = HttpUtil.postRequest(GlobalContants.USER_REGISTER_URL, params);
				// The result code is nested under a "user" object, unlike the flat reply read in
				// AutoCodeThread.
				int backResult = JSONObject.parseObject(result).getJSONObject("user").getInteger("result");
				Looper.prepare();
				Message msg = handler.obtainMessage();
				// Server codes 1 to 4 become what values 0 to 3 for the handler. Any other code
				// sends no message, so the screen stays open with no feedback.
				if(backResult == 1){
					//注册成功
					msg.what = 0;
					handler.sendMessage(msg);
				}else if(backResult == 2){
					//手机号已注册
					msg.what = 1;
					handler.sendMessage(msg);
				}else if(backResult == 3){
					msg.what  = 2;
					handler.sendMessage(msg);
				}else if(backResult == 4){
					//验证码错误
					msg.what  = 3;
					handler.sendMessage(msg);
				}
			}catch(Exception e){
				e.printStackTrace() ;
				CommonUtil.netError(UserRegister.this.getApplicationContext());
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may show
	 * toasts and finish the activity.
	 */
	Handler handler = new Handler(){
		boolean flag = true;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					CommonUtil.showDefaultMsg(getApplicationContext(),"注册成功",Toast.LENGTH_SHORT);
					// When any of the three extras is non-empty, login() is called with the name
					// and password just registered, before finish(). Its reply arrives later
					// through parseData.
					if((qqId != null && !"".equals(qqId)) || (wxId != null && !"".equals(wxId)) || (wbId != null && !"".equals(wbId))){
						login();
					}
					UserRegister.this.finish();
					break;
				case 1:
					CommonUtil.showDefaultMsg(getApplicationContext(),"手机号已注册",Toast.LENGTH_SHORT);
					flag = false;
					break;
				case 2:
					CommonUtil.showDefaultMsg(getApplicationContext(),"用户名已存在",Toast.LENGTH_SHORT);
					flag = false;
					break;
				case 3:
					CommonUtil.showDefaultMsg(getApplicationContext(),"短信验证码错误！",Toast.LENGTH_SHORT);
					flag = false;
					break;
			}
			if(!flag){
				return;
			}
		}
	};

	public void login() {
		HttpUtils utils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		// The login name goes in the query string, while the password goes in the POST body.
		rParams.addQueryStringParameter("user.loginName", userName);
		rParams.addBodyParameter("user.password", password);
		utils.send(HttpRequest.HttpMethod.POST, GlobalContants.USER_LOGIN_URL, rParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				parseData(arg0.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("登录失败！");
			}
		});
	}

	/**
	 * Needs a reply with a "user" object whose integer "result" picks the outcome: 0, 2 and 3 show
	 * errors and 1 stores the profile. Other values, a missing object and an empty body do
	 * nothing.
	 */
	public void parseData(String data) {
		if(null != data && !"".equals(data)){
			JSONObject obj = JSON.parseObject(data);
			obj = obj.getJSONObject("user");
			if(obj!=null && obj.getInteger("result") == 0){
				Utils.showToast(this, "系统错误！");
			}else if(obj != null && obj.getInteger("result") == 2){
				Utils.showToast(this, "用户名或密码错误！");
			}else if(obj != null && obj.getInteger("result") == 3){
				Utils.showToast(this, "用户不存在！");
			}else if(obj!=null && obj.getInteger("result") == 1){
				String name = obj.getString("name");
				String userName = obj.getString("loginName");
				String cellPhone = obj.getString("cellPhone");
				String email = obj.getString("email");
				String headImage = obj.getString("headImage");
				Integer id = obj.getInteger("id");
				Integer totalScore = obj.getInteger("totalScore");
				Integer type = obj.getInteger("type");
				Integer status = obj.getInteger("status");
				SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				// putInt takes an int, so id, totalScore, type and status are unboxed and each
				// must be present in the reply.
				et.putInt("id", id);
				et.putString("name", name);
				et.putString("loginName", userName);
				et.remove("password");//密码不存到本地
				et.putString("cellPhone", cellPhone);
				et.putString("email", email);
				et.putInt("totalScore", totalScore);
				et.putInt("type", type);
				et.putInt("status", status);
				et.putString("headImage", headImage);
				et.commit();
				Utils.showToast(this, "登录成功！");
				Intent intent = new Intent(this, MainActivity.class);
				// MainActivity receives 2 as its currentPagerId extra.
				intent.putExtra("currentPagerId", 2);
				startActivity(intent);
			}
		}
	}
}
