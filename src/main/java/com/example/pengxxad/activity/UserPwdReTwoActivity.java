/*
 * Second step of a password reset by phone. The activity takes the phone number from the launching
 * intent and checks that the two typed passwords are present and equal. It then posts the phone,
 * the new password and the intent's "code" extra to the server with xUtils. When the JSON reply
 * carries a true success flag, it closes itself and opens UserPwdReOverActivity; otherwise it
 * shows the server's message. initData runs in onCreate, before any submit, so validate sees the
 * phone taken from the intent.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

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

public class UserPwdReTwoActivity extends Activity {
	@ViewInject(R.id.et_pwd)
	private EditText etPwd;
	@ViewInject(R.id.et_pwd2)
	private EditText etPwd2;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_password_retrieve_two);
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		// getExtras() is called directly, so the activity must be started with a non-null extras
		// bundle; if "phone" is absent, phone stays null and validate rejects every submit.
		phone = getIntent().getExtras().getString("phone");
	}

	/**
	 * Has the public View-argument signature Android uses for layout click handlers. Nothing is
	 * sent unless validate() returns true.
	 */
	public void submit(View view) {
		if(validate()){
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("user.cellPhone", phone);
			params.addBodyParameter("user.password", etPwd.getText().toString());
			// The code is read from the intent each time a request is built rather than kept in a
			// field.
			params.addBodyParameter("user.code", getIntent().getStringExtra("code"));
			utils.send(HttpRequest.HttpMethod.POST, GlobalContants.UPDATE_USER_PWD_BY_PHONE, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Utils.showToast(UserPwdReTwoActivity.this, "修改密码失败！");
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					parseData(arg0.result);
				}
			});
		}
	}

	/**
	 * A null body does nothing. Otherwise the reply must be JSON with a boolean "success"; its
	 * "msg" string is shown on both branches.
	 */
	protected void parseData(String result) {
		if(result != null){
			JSONObject job = JSONObject.parseObject(result);
			if(job.getBoolean("success")){
				Utils.showToast(this, job.getString("msg"));
				finish();
				Intent intent = new Intent(this, UserPwdReOverActivity.class);
				startActivity(intent);
			}else{
				Utils.showToast(this, job.getString("msg"));
			}
		}
	}

	/**
	 * Checks run in order (phone, first password, repeat, equality) and stop at the first failure
	 * with one toast. Example: "abc" and "abd" pass the three empty checks and fail at the
	 * equality test, returning false.
	 */
	private boolean validate() {
		String pwd = etPwd.getText().toString();
		String pwd2 = etPwd2.getText().toString();
		boolean valid = false;
		if(phone == null || "".equals(phone)){
			Utils.showToast(this, "手机号不能为空！");
		}else if(pwd == null || "".equals(pwd)){
			Utils.showToast(this, "请填写密码！");
		}else if(pwd2 == null || "".equals(pwd2)){
			Utils.showToast(this, "请填写重复密码！");
		}else if(!pwd.equals(pwd2)){
			Utils.showToast(this, "两次密码不一样，请检查！");
		}else{
			valid = true;
		}
		return valid;
	}

}
