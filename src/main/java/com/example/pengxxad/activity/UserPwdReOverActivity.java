package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.pengxxad.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 密码找回第三步：提示密码修改成功，去登录
 */
public class UserPwdReOverActivity extends Activity {

	@ViewInject(R.id.tv_back)
	private TextView tv_back;// 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_password_retrieve_over);
		ViewUtils.inject(this);
		back();
	}

	/**
	 * 去登录（布局中按钮的onClick）
	 */
	public void toLogin(View view) {
		Intent intent = new Intent(this, UserLogin.class);
		startActivity(intent);
		finish();
	}

	public void back() {
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserPwdReOverActivity.this.finish();
			}
		});
	}
}
