/*
 * Asks a user who signed in through a third-party platform whether they already have an account.
 * The identity type and id from the launching intent are forwarded either to UserOtherBinding, to
 * link them to an existing login, or to UserRegister. Both buttons finish this screen after
 * starting the next one.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.example.pengxxad.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class UserOtherLoginConfirmActivity extends Activity {
	@ViewInject(R.id.btn_meizhanghao)
	private Button btn_meizhanghao;
	@ViewInject(R.id.btn_youzhanghao)
	private Button btn_youzhanghao;

	private String otherType;
	private String otherId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_other_login_confirm);
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		initIntent();
		youzhanghao();
		meizhanghao();
	}
	
	private void initIntent() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			otherType = bundle.getString("otherType");
			otherId = bundle.getString("otherId");
		}
	}
	
	private void youzhanghao() {
		btn_youzhanghao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserOtherLoginConfirmActivity.this, UserOtherBinding.class);
				intent.putExtra("otherType", otherType);
				intent.putExtra("otherId", otherId);
				startActivity(intent);
				UserOtherLoginConfirmActivity.this.finish();
			}
		});
	}

	public void meizhanghao() {
		btn_meizhanghao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), UserRegister.class);
				// The id goes into one of three extras chosen by type: "qq", "wx" or "wb". For
				// example, type "wx" with id X gives wxId X and leaves qqId and wbId empty. Any
				// other type leaves all three empty.
				intent.putExtra("qqId", "qq".equals(otherType) ? otherId : "");
				intent.putExtra("wxId", "wx".equals(otherType) ? otherId : "");
				intent.putExtra("wbId", "wb".equals(otherType) ? otherId : "");
				startActivity(intent);
				UserOtherLoginConfirmActivity.this.finish();
			}
		});
	}
}
