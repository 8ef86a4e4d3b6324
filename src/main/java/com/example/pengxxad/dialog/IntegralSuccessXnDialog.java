/*
 * Shows an exchange-success message from a layout given at construction, picking the text from the
 * activity's goodsType. Its single OK button hands control to the activity's back method.
 */
package com.example.pengxxad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.pengxxad.R;
import com.example.pengxxad.activity.FuliConvertActivity;

/**
 *兑换成功的提示dialog
 *
 */
public class IntegralSuccessXnDialog extends Dialog {
	public Context context;
	public int layoutRes;//布局文件
	private FuliConvertActivity mActivity;
	
	public IntegralSuccessXnDialog(Context context,int theme,int resLayout,FuliConvertActivity activity) {
		super(context, theme);
		this.context = context;
		this.layoutRes=resLayout;
		this.mActivity = activity;
	}
	
	public IntegralSuccessXnDialog(Context context,int resLayout,FuliConvertActivity activity) {
		super(context);
		this.context = context;
		this.layoutRes=resLayout;
		this.mActivity = activity;
	}

	public IntegralSuccessXnDialog(Context context,FuliConvertActivity activity) {
		super(context);
		this.context = context;
		this.mActivity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes); //设定一个布局
		
		TextView tv_msg = (TextView) findViewById(R.id.tv_successMsg);
		// goodsType 0 selects the object hint and 1 the xn hint. Any other value leaves the text
		// the layout already has.
		if(mActivity.goodsType == 0){
			tv_msg.setText(R.string.fuli_integral_success_object_hint);
		}else if(mActivity.goodsType == 1){
			tv_msg.setText(R.string.fuli_integral_success_xn_hint);
			
		}
		
		continueConvert();
		
	}
	
	
	/**
	 * Gives the bt_ok button its listener. The dialog is not dismissed here, and mActivity.back
	 * receives the clicked view.
	 */
	private void continueConvert() {
		Button btn = (Button) findViewById(R.id.bt_ok);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.back(v);
			}
		});
	}
}
