/*
 * A settings dialog with a message-notification toggle and a logout button. The toggle's starting
 * state is read from the "send_state" int in the "info" preferences, and each change is written
 * back there as 0 or 1. Logout clears the "userInfo" preferences, dismisses the dialog, calls
 * isLogined on the UserViewPager, and starts UserLogin. The logout button is hidden when userId is
 * 0.
 */
package com.example.pengxxad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.pengxxad.R;
import com.example.pengxxad.activity.UserLogin;
import com.example.pengxxad.pager.UserViewPager;
import com.example.pengxxad.ui.ToggleButton;

/**
 * 用户信息设置
 * 
 */
public class UserSettingDialog extends Dialog {
	public Context context;
	public int layoutRes;// 布局文件
	private Button btn_out;
	public ToggleButton toggleButton;
	public ImageView ivClose;
	private UserViewPager uvp;

	/**
	 * Read only in initViews, where 0 hides the logout button.
	 */
	private int userId;

	public UserSettingDialog(Context context) {
		super(context);
		this.context = context;
	}

	public UserSettingDialog(Context context, int resLayout, int userId,
			UserViewPager uvp) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
		this.userId = userId;
		this.uvp = uvp;
	}

	public UserSettingDialog(Context context, int theme, int resLayout,
			int userId, UserViewPager uvp) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		this.userId = userId;
		this.uvp = uvp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes); // 设定一个布局
		// initViews must run first because quit and close attach listeners to btn_out and ivClose,
		// which it assigns.
		initViews();
		quit();
		close();

	}

	private void initViews() {
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		toggleButton
				.setSlideBackgroundResource(R.drawable.slide_button_background);
		toggleButton.setSwitchBackgroundResource(R.drawable.switch_background);
		SharedPreferences sp = context.getSharedPreferences("info",
				Context.MODE_PRIVATE);
		// A missing key defaults to 0, so the toggle starts closed until the user turns it on. Any
		// nonzero value shows it open.
		int tsState = sp.getInt("send_state", 0);
		if (tsState == 0) {
			toggleButton.setToggleState(ToggleButton.ToggleState.Close); // 关闭
		} else {
			toggleButton.setToggleState(ToggleButton.ToggleState.Open); // 打开
		}

		// Registers the listener that saves later toggle changes into the same "info" file.
		getToggleState();

		ivClose = (ImageView) findViewById(R.id.iv_cancel);
		btn_out = (Button) findViewById(R.id.btn_out);

		// A userId of 0 hides the logout button, and any other value shows it.
		if (userId == 0) {
			btn_out.setVisibility(View.GONE);
		} else {
			btn_out.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 监听消息提醒开关并保存其状态
	 */
	private void getToggleState() {
		toggleButton
				.setListener(new ToggleButton.onToggleStateChangeListener() {

					@Override
					public void onToggleStateChange(
							ToggleButton.ToggleState currentToggleState) {
						SharedPreferences sp = context.getSharedPreferences(
								"info", Context.MODE_PRIVATE);
						SharedPreferences.Editor et = sp.edit();
						// Only Close and Open are handled. Each writes its value and commits
						// synchronously before returning.
						switch (currentToggleState) {
						// 关闭
						case Close:
							et.putInt("send_state", 0);
							et.commit();// 提交数据
							break;

						// 打开
						case Open:
							et.putInt("send_state", 1);
							et.commit();// 提交数据
							break;
						}

					}
				});

	}

	/**
	 * 退出登录
	 */
	private void quit() {
		btn_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = context.getSharedPreferences(
						"userInfo",
						Context.MODE_PRIVATE);

				// 把以前保存的数据清除
				sp.edit().clear().commit();
				dismiss();

				// The dialog is dismissed and the pager is refreshed before the login screen is
				// started.
				uvp.isLogined();

				Intent intent = new Intent(context, UserLogin.class);
				context.startActivity(intent);

			}
		});

	}

	/**
	 * 关闭当前的dialog
	 */
	private void close() {
	
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
	}
}
