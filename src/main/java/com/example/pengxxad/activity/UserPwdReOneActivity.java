/*
 * First step of password retrieval: the user enters a phone number, requests an SMS code, then
 * submits both. sendMsgCode checks the number, starts a 60-second countdown that disables the code
 * button, and sends the code request. Its response sets msnCodeBean and isSendMsgCode, which
 * validate requires before submit posts the phone and code to the server. When the server reports
 * success, toNet passes both values to UserPwdReTwoActivity and closes this screen.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.bean.MsnCodeBean;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.util.CommonUtil;
import com.example.pengxxad.util.JH;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class UserPwdReOneActivity extends Activity {

	@ViewInject(R.id.et_phone)
	private EditText etPhone;// 手机号
	@ViewInject(R.id.et_code)
	private EditText etCode;
	@ViewInject(R.id.tv_back)
	private TextView tv_back;// 返回
	// 获取验证码
	@ViewInject(R.id.tv_getCode)
	private Button btnSendMsg;

	/**
	 * Countdown that drives the code button. It is cancelled when a new code is requested, when
	 * the request fails and when the activity is destroyed.
	 */
	private TimeCount time;// 时间计时器
	/**
	 * Becomes true once the SMS request gets an HTTP response, whatever that response's parsed
	 * success flag.
	 */
	private boolean isSendMsgCode = false;
	private MsnCodeBean msnCodeBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_password_retrieve_one);
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		back();
	}

	/**
	 * 发送短信
	 */
	public void sendMsgCode(View view) {
		String v_phone = etPhone.getText().toString();
		if (v_phone != null && !"".equals(v_phone)) {
			if (!JH.validatePhone(v_phone)) {
				Utils.showToast(this, "手机号格式不正确！");
			} else {
				// Cancel any running countdown so that two timers never update the button at the
				// same time.
				if (time != null)
					time.cancel();
				// 60000 ms in total with 1000 ms ticks, so the button counts down one second at a
				// time.
				time = new TimeCount(60000, 1000);
				time.start();
				HttpUtils utils = new HttpUtils();
				RequestParams rParams = new RequestParams();
				rParams.addQueryStringParameter("goods.telephone", v_phone);
				utils.send(HttpRequest.HttpMethod.GET,
						GlobalContants.FULI_GOODS_CONVERT_MSNCODE, rParams,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								parseMsnData(arg0.result);
								isSendMsgCode = true;
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								System.out.println("发送短信失败！！ ");
								// cancel() does not call onFinish, so it is called directly to
								// restore the button text and make the button clickable again.
								time.cancel();
								time.onFinish();
								CommonUtil.netError(UserPwdReOneActivity.this);
							}
						});
			}

		} else {
			Utils.showToast(this, "请填写手机号！");
		}
	}

	private void parseMsnData(String result) {
		// An empty response leaves msnCodeBean as it was, which is null before any code has
		// arrived, so validate keeps asking for a code.
		if (result == null || "".equals(result)) {

		} else {
			msnCodeBean = JSONObject
					.parseObject(result, MsnCodeBean.class);
			// A failed send shows the server's message, but the countdown keeps running.
			if (!msnCodeBean.success) {
				Utils.showToast(this, msnCodeBean.msg);
			}
		}
	}

	/**
	 * 下一步
	 */
	public void submit(View view) {

		if (validate(etPhone.getText().toString(), etCode.getText().toString())) {

			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("user.cellPhone", etPhone.getText()
					.toString());
			// 验证码由服务端按手机号校验
			params.addBodyParameter("user.code", etCode.getText().toString());
			utils.send(HttpRequest.HttpMethod.POST, GlobalContants.GET_IS_PHONE, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Utils.showToast(UserPwdReOneActivity.this, "校验手机号失败！");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							if (result != null && !"".equals(result)) {
								JSONObject root = JSONObject.parseObject(result);
								boolean success = root.getBoolean("success");
								// 手机号校验通过则进入下一步，否则提示服务端返回的错误信息
								if (success) {
									toNet();
								} else {
									Utils.showToast(UserPwdReOneActivity.this,
											root.getString("msg"));
								}
							}
						}
					});
		}

	}

	private void toNet() {
		// finish() only schedules this screen's removal, so the EditText values and this context
		// can still be used for the intent below.
		finish();
		Intent intent = new Intent(this, UserPwdReTwoActivity.class);
		intent.putExtra("phone", etPhone.getText().toString());
		intent.putExtra("code", etCode.getText().toString());
		startActivity(intent);
	}

	/**
	 * 校验数据准确性
	 */
	private boolean validate(String phone, String code) {
		boolean valid = false;
		// Checks run in order and only the first failure is shown. The code itself is not compared
		// here, only required to be non-empty.
		if (phone == null || "".equals(phone)) {
			Utils.showToast(this, "请填写手机号！");
		} else if (!JH.validatePhone(phone)) {
			Utils.showToast(this, "手机号格式不正确！");
		} else if (!isSendMsgCode || msnCodeBean == null) {
			Utils.showToast(this, "请先获取验证码！");
		} else if (code == null || "".equals(code)) {
			Utils.showToast(this, "请填写验证码！");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks from updating the button once the activity is gone.
		if (time != null)
			time.cancel();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnSendMsg.setText("获取验证码");
			btnSendMsg.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnSendMsg.setClickable(false);
			// Shows whole seconds left; for example, 45300 ms shows 45.
			btnSendMsg.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	public void back() {
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserPwdReOneActivity.this.finish();
			}
		});
	}
}
