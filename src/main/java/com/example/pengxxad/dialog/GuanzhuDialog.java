/*
 * Shows a public account's profile taken from the list activity that opened it: head image, name,
 * introduction and an optional website. After the layout is set, initData copies the name and url
 * from the activity into fields, and the click handlers later read those fields. Two handlers copy
 * the name to the clipboard with a toast, one opens the url through an ACTION_VIEW intent, and the
 * cancel icon dismisses. Only the four-argument constructor sets mActivity, which initData reads.
 */
package com.example.pengxxad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pengxxad.R;
import com.example.pengxxad.activity.DusheArticleListActivity;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.ui.CircularImage;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.BitmapUtils;

public class GuanzhuDialog extends Dialog {
	
	public Context context;
	public int layoutRes;
	private DusheArticleListActivity mActivity;
	private String wechatName;
	private String url;
	
	
	public GuanzhuDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public GuanzhuDialog(Context context, int layoutRes) {
		super(context);
		this.context = context;
		this.layoutRes = layoutRes;
	}

	/**
	 * The activity passed here supplies every displayed value, and initData dereferences it.
	 */
	public GuanzhuDialog(Context context, int theme2, int layoutRes, DusheArticleListActivity mActivity) {
		super(context, theme2);
		this.context = context;
		this.layoutRes = layoutRes;
		this.mActivity = mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(layoutRes);
		initData();
		weiboCopy();
		weixinCopy();
		openWy();
		closeDialog();
	}
	
	
	
	/**
	 * 数据填充
	 */
	private void initData() {
		BitmapUtils utils = new BitmapUtils(context);
		CircularImage ci = (CircularImage) this.findViewById(R.id.iv_headImg);
		TextView tvName = (TextView) this.findViewById(R.id.tv_name);
		TextView tvIntroduce = (TextView) this.findViewById(R.id.tv_introduce);
		TextView tvNameWb = (TextView) this.findViewById(R.id.tv_nameWb);
		TextView tvNameWx = (TextView) this.findViewById(R.id.tv_namexin);
		RelativeLayout rlWangZhi = (RelativeLayout) this.findViewById(R.id.rl_wangzhi);
		TextView tvWz = (TextView) this.findViewById(R.id.tv_wangzhi);
		// Kept in fields because the click handlers run later and read these values instead of the
		// activity.
		wechatName = mActivity.name;
		url = mActivity.url;
		
		
		utils.display(ci, GlobalContants.SERVER_URL+mActivity.headImg);
		tvName.setText(wechatName);
		tvIntroduce.setText(mActivity.introduce);
		tvNameWb.setText(mActivity.name);
		tvNameWx.setText(mActivity.name);
		// A null or empty url hides the whole website row; otherwise the row shows the address.
		if (url==null||"".equals(url)) {
			rlWangZhi.setVisibility(View.GONE);
		}else {
			tvWz.setText(mActivity.url);
		}
	}
	
	
	/**
	 * 点击复制微博
	 */
	private void weiboCopy() {
		TextView tvCopyWb = (TextView) this.findViewById(R.id.tv_copyWb);
		tvCopyWb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both copy buttons put the same name on the clipboard.
				copy(wechatName);
				Utils.showToast(context, "复制成功！");
			}
		});
		
	}
	
	/**
	 * 点击复制微信
	 */
	private void weixinCopy() {
		TextView tvCopyWb = (TextView) this.findViewById(R.id.tv_copyXin);
		tvCopyWb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copy(wechatName);
				Utils.showToast(context, "复制成功！");
			}
		});
		
	}
	/**
	 * 点击访问网站
	 */
	private void openWy() {
		TextView tvCopyWb = (TextView) this.findViewById(R.id.tv_fangwenwangzhi);
		tvCopyWb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The url is passed on as given, so it needs a scheme such as http for a browser
				// to match the intent; if no app handles it, startActivity throws
				// ActivityNotFoundException.
				Uri uri = Uri.parse(url);  
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		        context.startActivity(it);  
			}
		});
		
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
		    	GuanzhuDialog.this.dismiss();
		    }
		});
	}
	
	// 将数据放到剪切板上
	private void copy(String text) {
		// The older android.text.ClipboardManager is used; its setText replaces the current clip
		// with plain text.
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text);
	}

}
