/*
 * Collects a phone number and an SMS verification code so an item can be redeemed from
 * FuliConvertActivity. The send button checks the number, starts a 60-second TimeCount that locks
 * the button, and requests a code over HTTP. The parsed MsnCodeBean and isSendMsgCode then decide
 * whether the confirm button is accepted. On confirm, the code is written into the activity and
 * its goodsType picks the path: 1 posts a virtual-goods exchange from here, while 0 closes the
 * dialog and passes the phone number to mActivity.inputAddress. Exchange results go back through
 * the activity's integralSuccess and integralFail.
 */
package com.example.pengxxad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.activity.FuliConvertActivity;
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

/**
 * 输入手机号的dialog
 */
public class InputPhoneDialog extends Dialog{
	public Context context;
	public int layoutRes;//布局文件
	private TimeCount time;
	/**
	 * Set to true only inside HTTP success callbacks. validate requires it, together with a
	 * non-null msnCodeBean, before it accepts a submit.
	 */
	private boolean isSendMsgCode = false;//是否已发送了短信验证码
	private Button btnSendMsg;//发送验证码按钮
	/**
	 * The code request and the exchange post both use this one instance.
	 */
	public HttpUtils utils = new HttpUtils();
	
	private FuliConvertActivity mActivity;//福利祥情界面
	/**
	 * Stays null until a non-empty code response is parsed, so confirm is refused until then.
	 */
	private MsnCodeBean msnCodeBean;//短信验证码bean
	

	public InputPhoneDialog(Context context, int theme, int resLayout,FuliConvertActivity activity) {
		super(context, theme);
		this.context = context;
		this.layoutRes=resLayout;
		this.mActivity = activity;
	}
	
	public InputPhoneDialog(Context context, int resLayout,FuliConvertActivity activity) {
		super(context);
		this.context = context;
		this.layoutRes=resLayout;
		this.mActivity = activity;
	}
	
	public InputPhoneDialog(Context context,FuliConvertActivity activity) {
		super(context);
		this.context = context;
		this.mActivity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes); //设定一个布局
		View view = getLayoutInflater().inflate(layoutRes, null);
		
		/**
		 * 对注解的就初始化  
		 * */
		ViewUtils.inject(this, view);
		
		EditText et_phone = (EditText) findViewById(R.id.et_phone);
		EditText et_code = (EditText) findViewById(R.id.et_code);
		
		// The listeners are wired after setContentView because findViewById only finds views in
		// that layout.
		sendMsnCodeClickEvent(et_phone);
		confirmBtnClickEvent(et_phone,et_code);
		closeDialog();
	}
	
	/**
	 * 关闭当前dialog
	 */
	private void closeDialog(){
		ImageView iv = (ImageView) findViewById(R.id.iv_cancel);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	
	/**
	 * 发送验证码按钮的点击事件
	 */
	private void sendMsnCodeClickEvent(final EditText et_phone) {
		btnSendMsg = (Button) findViewById(R.id.tv_getCode);
		btnSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsgCode(et_phone);
				
			}
		});
	}
	
	
	/**
	 * dialog 确定按钮的点击事件
	 */
	private void confirmBtnClickEvent(final EditText et_phone,final EditText et_code) {
		Button btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validate shows its own toast for each failure, so nothing more is done when it
				// returns false.
				if(validate(et_phone.getText().toString(),et_code.getText().toString())){
					mActivity.msnCode = et_code.getText().toString();//由服务端在兑换时校验
					// A goodsType other than 0 or 1 passes validation but triggers nothing.
					if(mActivity.goodsType == 1){
						goodsConvertXn(et_phone.getText().toString());
					}else if(mActivity.goodsType == 0){
						// For goodsType 0 the dialog closes first, then the activity continues to
						// the address step with the phone number.
						dismiss();
						mActivity.inputAddress(et_phone.getText().toString());
					}
				}
				
				
			}

			
		});
	}
	
	/**
	 * 验证提交表单信息的合法性
	 * @param vPhone
	 * @param vCode
	 * @return
	 */
	private boolean validate(String vPhone, String vCode) {
		// Checks run in order and only the first failing one is toasted: empty phone, bad format,
		// no code requested yet, empty code. For example, a well-formed number with an empty code
		// field and no code requested shows "get the code first", not "fill in the code".
		boolean valid = false;
		if (vPhone != null && !"".equals(vPhone)){
			if(!JH.validatePhone(vPhone)){
				Utils.showToast(getContext(), "手机号格式不正确！");
			}else if ( !isSendMsgCode || msnCodeBean == null){
				Utils.showToast(getContext(), "请先获取验证码！");
			}else if (vCode == null || "".equals(vCode)){
				Utils.showToast(getContext(), "请填写验证码！");
			}else{
				valid = true;
			}
		} else{
			Utils.showToast(getContext(), "请填写手机号！");
		}
		return valid;
	}
	
	private void goodsConvertXn() {
	}
	
	/**
	 * 兑换虚拟物品
	 * @param telephone
	 */
	private void goodsConvertXn(String telephone) {
		RequestParams params = new RequestParams();
		// Every value comes from the activity's fields, and each toString() needs userInfo.id,
		// goodsId and exchangeintegralScore to be non-null.
		params.addBodyParameter("goods.userId", mActivity.userInfo.id.toString());//用户Id
		params.addBodyParameter("goods.id", mActivity.goodsId.toString());//商品id
		params.addBodyParameter("goods.exchangeintegralScore", mActivity.exchangeintegralScore.toString());// 要兑换的积分
		params.addBodyParameter("goods.telephone", telephone);//兑换手机号
		params.addBodyParameter("goods.code", mActivity.msnCode);//短信验证码
		utils.send(HttpRequest.HttpMethod.POST, GlobalContants.FULI_GOODS_CONVERT_XN, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						parseGoodsConvertDataXn(responseInfo.result);
						isSendMsgCode = true;
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						Utils.showToast(getContext(), "兑换失败，请检查网络！");
					}
				});

	}


	/**
	 *  解析兑换数据 
	 * @param data
	 */
	private void parseGoodsConvertDataXn(String data) {
		// A null or empty body takes the same failure path as an explicit unsuccessful reply.
		if (data != null && !"".equals(data)) {
			JSONObject json_data = JSONObject.parseObject(data);
			if(json_data.getBoolean("success")){
				dismiss();
				mActivity.integralSuccess();
			}else if("短信验证码错误！".equals(json_data.getString("msg"))){
				Utils.showToast(getContext(), json_data.getString("msg"));//可重填验证码
			}else{
				System.out.println("后台返回兑换失败。");
				dismiss();
				mActivity.integralFail();
			}
		}else{
			System.out.println("后台数据为空，兑换失败。");
			dismiss();
			mActivity.integralFail();
		}
	}
	
	private void sendMsgCode(final EditText et_phone) {
		
		final String v_phone = et_phone.getText().toString();
		
		if(v_phone == null || "".equals(v_phone)){
			Utils.showToast(getContext(), "请填写手机号！");
		}else if ( !JH.validatePhone(v_phone)){
			Utils.showToast(getContext(), "手机号格式不正确！");
		}else {
			//获取验证码的按钮 60秒倒计时
			if (time != null) time.cancel();
			// Runs 60000 ms in 1000 ms steps, so the button label counts down once per second from
			// about 60.
			time = new TimeCount(60000, 1000);
			time.start();
			
			RequestParams rParams = new RequestParams();
			rParams.addQueryStringParameter("goods.telephone", v_phone);
			utils.send(HttpRequest.HttpMethod.GET, GlobalContants.FULI_GOODS_CONVERT_MSNCODE, rParams,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							parseMsnData(responseInfo.result);
							isSendMsgCode = true;
							
						}
						@Override
						public void onFailure(HttpException exception, String msg) {
							System.out.println("发送短信失败！！ ");
							// The timer is stopped and onFinish is called directly, which restores
							// the button label and re-enables it at once so the user can retry.
							time.cancel();
							time.onFinish();
							CommonUtil.netError(getContext());
						}
					});
		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the countdown when the dialog stops, so later ticks no longer change the button.
		if (time != null) time.cancel();
	}
	
	/*倒数计时器*/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			btnSendMsg.setText("获取验证码");
			btnSendMsg.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			btnSendMsg.setClickable(false);//防止重复点击
			// Integer division truncates; for example, 42500 ms left shows "42秒".
			btnSendMsg.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	
	private void parseMsnData(String result) {
		if (result != null && !"".equals(result)){
			// The bean is stored even when success is false, and in that case only its msg is
			// toasted here.
			msnCodeBean = JSONObject.parseObject(result,MsnCodeBean.class);
			if(!msnCodeBean.success){
				Utils.showToast(getContext(), msnCodeBean.msg);
			}
		}
	
	}
	
	
}
