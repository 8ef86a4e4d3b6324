/*
 * A bare dialog for the head-image upload prompt that only shows the layout id handed to its
 * constructor. Any buttons in that layout get no listeners here.
 */
package com.example.pengxxad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 上传头像的提示框
 * 
 */
public class UserHeadImgUploadDialog extends Dialog {
	public Context context;
	public int layoutRes;//布局文件

	
	/**
	 * theme goes to the Dialog superclass, and resLayout is read in onCreate.
	 */
	public UserHeadImgUploadDialog(Context context,int theme,int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes=resLayout;
	}
	
	public UserHeadImgUploadDialog(Context context,int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes=resLayout;
	}
	
	public UserHeadImgUploadDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes); //设定一个布局
	}
}
