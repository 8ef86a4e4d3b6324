/*
 * Collects a recipient name and delivery address to complete a goods exchange started in
 * FuliConvertActivity. The confirm button trims both inputs, and validate toasts the first problem
 * it finds and returns false. Only valid input goes to goodsConvertSubmit, which POSTs user,
 * goods, score, phone, code, name and address. parseGoodsConvertDataXn reads the JSON reply: on
 * success it dismisses and calls the activity's integralSuccess, otherwise it toasts the server's
 * msg. The cancel icon simply dismisses.
 */
package com.example.pengxxad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.activity.FuliConvertActivity;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class InputAddressDialog extends Dialog {
	public Context context;
	public int layoutRes;
	private FuliConvertActivity mActivity;
	private HttpUtils utils;
	/**
	 * Phone number supplied by the caller and sent as goods.telephone.
	 */
	private String phone;

	public InputAddressDialog(Context context, FuliConvertActivity mActivity, String phone) {
		super(context);
		this.context = context;
		this.mActivity = mActivity;
		this.phone = phone;
	}

	public InputAddressDialog(Context context, int layoutRes, FuliConvertActivity mActivity, String phone) {
		super(context);
		this.context = context;
		this.layoutRes = layoutRes;
		this.mActivity = mActivity;
		this.phone = phone;
		this.utils = new HttpUtils();
	}

	public InputAddressDialog(Context context, int theme, int layoutRes, FuliConvertActivity mActivity, String phone) {
		super(context, theme);
		this.context = context;
		this.layoutRes = layoutRes;
		this.mActivity = mActivity;
		this.phone = phone;
		// The constructors given a layout create utils, and goodsConvertSubmit sends its request
		// through it.
		this.utils = new HttpUtils();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(layoutRes);
		confirmBtn();
		closeDialog();
	}

	/**
	 * 确认按钮
	 */
	private void confirmBtn() {
		// Declared final so the listener can reach the fields; their text is read at click time,
		// not here.
		final EditText etName = (EditText) this.findViewById(R.id.et_name);
		final EditText etAddress = (EditText) this.findViewById(R.id.et_address);
		Button btn = (Button) this.findViewById(R.id.btn);
		
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Trimming first means input of only spaces counts as empty and fails validation.
				String name = etName.getText().toString().trim();
				String address = etAddress.getText().toString().trim();
				
				if (validate(name, address)) {
					goodsConvertSubmit(name,address);
				}
			}
		});
		
	}

	
	/**
	 * 输入验证
	 * @param name
	 * @param address
	 * @return
	 */
	private boolean validate(String name, String address) {
		// Checks run as name empty, name too long, address empty, address too long; e.g. a
		// 101-character name with an empty address reports only the name length.
		boolean valid = false;
		
		if (name==null||"".equals(name)) {
			Utils.showToast(getContext(), "请填写收货人姓名！");
		}else if (name.length()>100) {
			Utils.showToast(getContext(), "收货人姓名长度超出！");
		}else if (address==null||"".equals(address)) {
			Utils.showToast(getContext(), "请填写收货地址！");
		}else if (address.length()>150) {
			Utils.showToast(getContext(), "收货地址长度超出！");
		}else {
			valid = true;
		}
		
		return valid;
	}

	/**
	 * 提交货物兑换到服务器
	 * @param name
	 * @param address
	 */
	private void goodsConvertSubmit(String name, String address) {
		RequestParams params = new RequestParams();
		// These values are read from the activity at submit time and toString is called on them,
		// so userInfo.id, goodsId and exchangeintegralScore must be non-null by then.
		params.addBodyParameter("goods.userId", mActivity.userInfo.id.toString());
		params.addBodyParameter("goods.id", mActivity.goodsId.toString());
		params.addBodyParameter("goods.exchangeintegralScore", mActivity.exchangeintegralScore.toString());
		params.addBodyParameter("goods.telephone", phone);
		params.addBodyParameter("goods.code", mActivity.msnCode);
		params.addBodyParameter("goods.name", name);
		params.addBodyParameter("goods.address", address);

		utils.send(HttpRequest.HttpMethod.POST, GlobalContants.FULI_GOODS_CONVERT_ST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						parseGoodsConvertDataXn(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException exception, String arg1) {
						// A network or HTTP failure leaves the dialog open with the typed input,
						// so the user can press confirm again.
						Utils.showToast(getContext(), "兑换失败，请检查网络！");
					}
				});

	}

	/**
	 * 解析兑换结果
	 * @param data
	 */
	private void parseGoodsConvertDataXn(String data) {
		// A null or empty body does nothing: no toast, and the dialog stays open.
		if (data != null && !"".equals(data)) {

			JSONObject root = JSONObject.parseObject(data);
			boolean status = root.getBoolean("success");
			if (status) {
				// The dialog closes before the activity is told the exchange succeeded.
				InputAddressDialog.this.dismiss();
				mActivity.integralSuccess();
			} else {
				// On a false success flag the dialog stays open and the server's msg explains why.
				Utils.showToast(getContext(), root.getString("msg"));
			}
		}
	}
	
	/**
	 * 关闭弹出框
	 */
	private void closeDialog() {
		// 退出
		ImageView iv = (ImageView) this.findViewById(R.id.iv_cancel);
		iv.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		    	InputAddressDialog.this.dismiss();
		    }
		});
	}
}
