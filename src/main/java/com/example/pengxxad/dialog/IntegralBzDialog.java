/*
 * Shows a prompt dialog from a layout resource given at construction, tied to FuliConvertActivity.
 * Its button closes the dialog and then calls the activity's integralGl. The cancel image only
 * closes it.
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

public class IntegralBzDialog extends Dialog {
	public Context context;
	public int layoutRes;//布局文件
	private FuliConvertActivity mActivity;
	
	public IntegralBzDialog(Context context,int theme,int resLayout,FuliConvertActivity activity) {
		super(context, theme);
		this.context = context;
		this.layoutRes=resLayout;
		this.mActivity = activity;
	}
	
	public IntegralBzDialog(Context context,int resLayout,FuliConvertActivity activity) {
		super(context);
		this.context = context;
		this.layoutRes=resLayout;
		this.mActivity = activity;
	}
	
	public IntegralBzDialog(Context context,FuliConvertActivity activity) {
		super(context);
		this.context = context;
		this.mActivity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before the findViewById calls below, which look up iv_cancel and
		// bt_getXianbi in this layout.
		setContentView(layoutRes); //设定一个布局
		ImageView iv = (ImageView) findViewById(R.id.iv_cancel);
		Button btn = (Button) findViewById(R.id.bt_getXianbi);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The dialog is dismissed first, and only then does control pass to the activity's
				// integralGl.
				dismiss();
				mActivity.integralGl();
			
			}
		});
		
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
	}
	
	
}
