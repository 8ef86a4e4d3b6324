/*
 * Hosts the five main tabs as ViewPager pages and keeps them in step with the bottom RadioGroup,
 * and it checks the server for a newer app version when it starts. pageList holds the pagers in a
 * fixed order, and the adapter shows each pager's mRootView tagged with its index.
 * updateViewPagerItem swaps a new pager into pageList and records its index in curUpdatePager, so
 * getItemPosition has the ViewPager rebuild only that page. The user page is rebuilt this way when
 * its tab is selected or when request code 10 returns. Launch extras can also rebuild page 2 or 3
 * and select their tab.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.pager.BasePager;
import com.example.pengxxad.pager.DusheViewPager;
import com.example.pengxxad.pager.FuliViewPager;
import com.example.pengxxad.pager.KaiyanViewPager;
import com.example.pengxxad.pager.UserViewPager;
import com.example.pengxxad.pager.ZhuankanPager;
import com.example.pengxxad.service.MultiDownloadService;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	@ViewInject(R.id.rg_mainBottomG)
	private RadioGroup mRadioGroup;

	@ViewInject(R.id.vp_content)
	private ViewPager mViewPager;

	private UMShareAPI mShareAPI;

	private Integer pagerId;

	private Notification.Builder builder;

	private NotificationManager manager;

	public static boolean isForeground = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		// Obtained before initViews because every UserViewPager is built with it.
		mShareAPI = UMShareAPI.get(this);
		initViews();
		initUMeng();
	}

	private void initUMeng() {
		// Registers the share platform keys with the Umeng social library.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
	}

	private ContentAdapter contentAdapter;
	private List<BasePager> pageList;
	private Integer currentPagerId;
	private void initViews() {
		// The version check runs asynchronously, so the pages are built while the request is in
		// flight.
		queryAppVersionCode();
		// This is checked before the listener below is set, so no page switch fires; the ViewPager
		// starts at item 0 anyway.
		mRadioGroup.check(R.id.rb_kaiyan);//设置当前选中图标
		BasePager kaiyanPager = new KaiyanViewPager(this);
		BasePager dushePager = new DusheViewPager(this);
		BasePager userPager = new UserViewPager(this, mShareAPI);
		BasePager zhuankanPager = new ZhuankanPager(this, null);
		BasePager fuliPager = new FuliViewPager(this);

		// The insertion order fixes the index of each page (kaiyan 0, dushe 1, user 2, zhuankan 3,
		// fuli 4), and both switch statements below rely on it.
		pageList = new ArrayList<BasePager>();

		pageList.add(kaiyanPager);
		pageList.add(dushePager);
		pageList.add(userPager);
		pageList.add(zhuankanPager);
		pageList.add(fuliPager);

		contentAdapter = new ContentAdapter();

		mViewPager.setAdapter(contentAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking a different button fires onCheckedChanged, so swiping to page 2 also
				// replaces the user pager through that listener.
				switch (position) {
				case 0:
					mRadioGroup.check(R.id.rb_kaiyan);
					break;
				case 1:
					mRadioGroup.check(R.id.rb_dushe);
					break;
				case 2:
					mRadioGroup.check(R.id.rb_user);
					break;
				case 3:
					mRadioGroup.check(R.id.rb_zhuankan);
					break;
				case 4:
					mRadioGroup.check(R.id.rb_fuli);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		//底部导航被选中的时候
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				switch (id) {
				case R.id.rb_kaiyan:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.rb_dushe:
					mViewPager.setCurrentItem(1);
					break;
				case R.id.rb_user:
					// A fresh pager is built on every selection of this tab, so the user page is
					// recreated rather than reused.
					UserViewPager userViewPager = new UserViewPager(MainActivity.this, mShareAPI);
					updateViewPagerItem(userViewPager, 2);
					mViewPager.setCurrentItem(2);
					break;
				case R.id.rb_zhuankan:
					mViewPager.setCurrentItem(3);
					break;
				case R.id.rb_fuli:
					mViewPager.setCurrentItem(4);
					break;

				default:
					break;
				}
			}
		});

		// A missing currentPagerId reads as 0, which falls to default and leaves the first tab
		// showing.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			currentPagerId = bundle.getInt("currentPagerId");
			if (currentPagerId != null) {
				switch (currentPagerId) {
				case 2:
					UserViewPager userViewPager = new UserViewPager(this, mShareAPI);
					updateViewPagerItem(userViewPager, 2);
					mRadioGroup.check(R.id.rb_user);
					break;
				case 3:
					String url = bundle.getString("url");
					// The zhuankan page is rebuilt with the url from the extras; the pager built
					// in initViews got null.
					ZhuankanPager zkPager = new ZhuankanPager(this, url);
					updateViewPagerItem(zkPager, 3);
					// Checking the button fires the listener above, which moves the ViewPager to
					// this page.
					mRadioGroup.check(R.id.rb_zhuankan);
					break;
				case 4:
					mRadioGroup.check(R.id.rb_fuli);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Index of the page replaced most recently; getItemPosition compares it with each page view's
	 * tag.
	 */
	private Integer curUpdatePager;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((KaiyanViewPager) pageList.get(0)).stopCarousel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request code 10 rebuilds the user page, whatever resultCode is.
		if (requestCode == 10) {
			//线更新列表
			UserViewPager userViewPager = new UserViewPager(MainActivity.this, mShareAPI);
			updateViewPagerItem(userViewPager, 2);
		}
	}

	private void updateViewPagerItem(BasePager userPager, int pagerIndex) {
		curUpdatePager = pagerIndex;
		// Removing and then inserting at the same index keeps all five positions; for example,
		// index 3 replaces only the zhuankan pager.
		pageList.remove(pagerIndex);
		pageList.add(pagerIndex, userPager);
		// This makes the ViewPager ask getItemPosition about each live page, and that method
		// answers with curUpdatePager, which was just set.
		mViewPager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * ViewPager 适配器
	 */
	class ContentAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager basePager = pageList.get(position);
			// The view comes from the pager object itself, so a replaced pager supplies a new view
			// the next time this position is instantiated.
			View view = basePager.mRootView;
			/**
			 * 设置每个子view的tag，用来标示顺序位置
			 */
			view.setTag(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// The page just replaced (found by its tag) is rebuilt; the others stay.
			return curUpdatePager.equals(((View) object).getTag()) ? POSITION_NONE : POSITION_UNCHANGED;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own root view, which instantiateItem returns.
			return view == object;
		}
	}

	/**
	 * 首页跳转文章详情
	 * 
	 * @param view
	 */
	public void occccc(View view) {
		Toast.makeText(this, "跳转详情！", Toast.LENGTH_SHORT).show();
		// Opens Detail with fixed userId and articleId strings in the extras.
		Intent intent = new Intent(this, Detail.class);
		Bundle bundle = new Bundle();
		bundle.putString("userId", "24");
		bundle.putString("articleId", "15");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 跳转登录页
	 * 
	 * @param view
	 */
	public void toLogin(View view) {
		Intent intent = new Intent(this, UserLogin.class);
		startActivity(intent);
	}

	private void queryAppVersionCode() {
		HttpUtils utils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		rParams.addQueryStringParameter("user.appType", "android");
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.QUERY_APP_VERSIONCODE, rParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> rInfo) {
				if (rInfo.result != null) {
					JSONObject root = JSONObject.parseObject(rInfo.result);
					// Nothing is compared unless the reply parses and its success flag is true.
					if (root != null && root.getBoolean("success")) {
						Integer varCode = root.getInteger("versionCode");
						Integer vCode = Utils.getVersionCode(MainActivity.this);
						// The dialog appears only when the server's versionCode is strictly
						// greater, e.g. 5 over installed 4; an equal code, or a screen already
						// closing, shows nothing.
						if (varCode > vCode && !isFinishing()) {
							//提示，确认后开启服务去下载新版apk
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setTitle("有新版本");
							builder.setMessage("有新版本需要更新。");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Confirming starts the download service; cancelling only
									// dismisses the dialog.
									openDownloadService();
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("查询app版本号失败！");
			}
		});
	}

	private void openDownloadService() {
		Intent intent = new Intent(this, MultiDownloadService.class);
		System.out.println("准备开启服务");
		startService(intent);
	}

}
