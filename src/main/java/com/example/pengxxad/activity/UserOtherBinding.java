/*
 * Links a third-party login identity to an existing account. The identity type and id arrive as
 * intent extras. On submit, valid() checks them, then a PUT request is sent with the login name
 * and identity as query parameters and the password as a body parameter. If the response's
 * "success" flag is true, the returned user is saved into the "userInfo" preferences and
 * MainActivity opens on pager page 2. Otherwise the server's "msg" is shown.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class UserOtherBinding extends Activity{
	@ViewInject(R.id.loginSub)
	private Button loginSub;
	@ViewInject(R.id.loginName)
	private EditText loginName;
	@ViewInject(R.id.loginPassword)
	private EditText loginPassword;
	@ViewInject(R.id.tv_back)
	private TextView tv_back;// 返回
	
	/**
	 * Third-party identity taken from the launching intent. It stays null when the intent has no
	 * extras, and valid() rejects that case.
	 */
	private String otherType;
	private String otherId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_other_login_binding_account);
		ViewUtils.inject(this);
		
		initViews();
	}

	private void initViews() {
		initIntent();
		back();
		binding();
	}
	
	private void initIntent() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			otherType = bundle.getString("otherType");
			otherId = bundle.getString("otherId");
		}
	}
	
	private void binding() {
		loginSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(valid()){
					submit();
				}
			}
		});
	}
	
	private void submit() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user.otherType", otherType);
		params.addQueryStringParameter("user.otherId", otherId);
		params.addQueryStringParameter("user.loginName", loginName.getText().toString());
		// The password goes in the request body rather than in the query string.
		params.addBodyParameter("user.password", loginPassword.getText().toString());
		utils.send(HttpRequest.HttpMethod.PUT, GlobalContants.UPDATE_USER_BY_OTHERID, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.showToast(getApplicationContext(), "绑定失败！");
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				parseData(arg0.result);
			}
		});
	}

	protected void parseData(String result) {
		// A null result is ignored without feedback. getBoolean's result is unboxed, so the
		// response needs a "success" field.
		if(result != null){
			JSONObject job = JSONObject.parseObject(result);
			if(job.getBoolean("success")){
				saveUserInfo(job.getJSONObject("user"));
				Utils.showToast(getApplicationContext(), "绑定成功！");
				Intent intent = new Intent(this, MainActivity.class);
				// Tells MainActivity which pager page to open. finish() then removes this screen
				// so Back does not return to it.
				intent.putExtra("currentPagerId", 2);
				startActivity(intent);
				this.finish();
			}else{
				Utils.showToast(getApplicationContext(), job.getString("msg"));
			}
		}
	}
	
	private void saveUserInfo(JSONObject obj) {
		if(obj != null){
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
			//保存玩之后赋值给userInfo 的sharedPreferences
			SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			// putInt unboxes id, totalScore, type and status, so each of them must be present in
			// the returned user object.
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
			// commit() writes the preferences synchronously before returning.
			et.commit();
		}
	}
	
	private boolean valid() {
		// Checks run in a fixed order: login name, password, then third-party identity. Only the
		// first failure is shown as a toast, and the result is true only when all pass.
		boolean valid = false;
		String v_loginName = loginName.getText().toString();
		String v_loginPassword = loginPassword.getText().toString();
		if (v_loginName == null || "".equals(v_loginName)) {
			Utils.showToast(this, "登录名不能为空！");
		}else if (v_loginPassword == null || "".equals(v_loginPassword)) {
			Utils.showToast(this, "密码不能为空！");
		}else if(otherType == null || "".equals(otherType) || "".equals(otherId) ||otherId == null){
			Utils.showToast(this, "请先登录第三方平台！");
		}else{
			valid = true;
		}
		return valid;
	}
	
	private void back(){
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
