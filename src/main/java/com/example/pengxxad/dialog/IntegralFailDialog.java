/*
 * Shows an exchange-failed notice from a layout given at construction, with a close image and a
 * button. The close image only dismisses the dialog. The button passes its view to the activity's
 * back method without dismissing this dialog.
 */
package com.example.pengxxad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.pengxxad.R;
import com.example.pengxxad.activity.FuliConvertActivity;

/**
 *兑换失败时的提示dialog
 *
 */
public class IntegralFailDialog extends Dialog {
	public Context context;
	public int layoutRes;//布局文件
	private FuliConvertActivity mActivity;
	
	public IntegralFailDialog(Context context,int theme,int resLayout,FuliConvertActivity activity) {
		super(context, theme);
		this.context = context;
		this.layoutRes=resLayout;
		this.mActivity = activity;
	}
	
	public IntegralFailDialog(Context context,int resLayout,FuliConvertActivity activity) {
		super(context);
		this.context = context;
		this.layoutRes=resLayout;
		this.mActivity = activity;
	}
	
	public IntegralFailDialog(Context context,FuliConvertActivity activity) {
		super(context);
		this.context = context;
		this.mActivity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both listener helpers look up views in this layout, so they must run after it is set.
		setContentView(layoutRes); //设定一个布局

		closeDialog();
		continueConvert();
	}
	
	
	/**
	 * 关闭当前dialog
	 */
	private void closeDialog() {
		ImageView iv = (ImageView) findViewById(R.id.iv_cancel);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * 按钮的点击事件，交给界面的back处理
	 */
	private void continueConvert() {
		// Unlike the close image, this button never calls dismiss, so leaving the dialog is left
		// to mActivity.back.
		Button btn = (Button) findViewById(R.id.bt_xianbi);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.back(v);
			}
		});
	}
}
