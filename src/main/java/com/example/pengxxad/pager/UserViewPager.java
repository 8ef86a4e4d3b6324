/*
 * Builds the user tab page by inflating its layout, binding the annotated views, and wiring click
 * listeners that open the login, head image, point, topic, liked-article and redemption-code
 * screens. After setup, isLogined checks the stored user id. When the id is nonzero, it GETs the
 * user record, saves the fields to the "userInfo" preferences, and shows the name, point total and
 * head image. It then sends a second GET for the redemption-code count. The settings icon opens a
 * dialog sized from the display, and the share icon opens a share board. initViews must run before
 * initData because the listeners set in initData use the injected views.
 */
package com.example.pengxxad.pager;

import java.util.Date;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.activity.FuliKdhConvertListActivity;
import com.example.pengxxad.activity.HuatiUpdateListActivity;
import com.example.pengxxad.activity.UserHeadImgActivity;
import com.example.pengxxad.activity.UserLogin;
import com.example.pengxxad.activity.UserLoveActicleListActivity;
import com.example.pengxxad.activity.UserXianBeiListActivity;
import com.example.pengxxad.activity.XianbeigongluoActivity;
import com.example.pengxxad.dialog.UserSettingDialog;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.ui.CircularImage;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * <p>Title:UserViewPager </p>
 * <p>Description:[用户的ViewPager] </p>
 */
public class UserViewPager extends BasePager {
	
	private UMShareAPI mShareAPI;
	
	public Activity mActivity;
	@ViewInject(R.id.tv_login)
	private TextView tvLogin;
	@ViewInject(R.id.tv_userName)
	private TextView tvUserName;
	@ViewInject(R.id.tv_xbTotal)
	private TextView tvXbTotal;
	@ViewInject(R.id.tv_kdh)
	private TextView tvKdh;
	@ViewInject(R.id.ll_xbgl)
	private LinearLayout llXbgl;
	@ViewInject(R.id.ll_myxb)
	private LinearLayout llMyxb;
	@ViewInject(R.id.ll_kdh)
	private LinearLayout llKdh;
	@ViewInject(R.id.tv_xbgl)
	private TextView tvXbgl;
	@ViewInject(R.id.ll_huatiList)
	private LinearLayout llHuatiList;
	@ViewInject(R.id.ll_loveArticle)
	private LinearLayout llLoveArticle;
	@ViewInject(R.id.user_setting)
	private ImageView ivSetting;
	@ViewInject(R.id.headimg_center)
	private CircularImage headimgCi;
	@ViewInject(R.id.iv_share)
	private ImageView ivShare;
	@ViewInject(R.id.iv_picture)
	private ImageView ivPicture;
	private SharedPreferences sp;
	/**
	 * Filled from the stored "id" by initUserInfo (0 when absent), then overwritten with
	 * Utils.getUserId on each redemption-code click.
	 */
	private int userId;
	private BitmapUtils bUtils;
	// 分享用的图片
	UMImage image;
	
	/**
	 * The order matters: initViews inflates and injects the views that every listener and request
	 * in initData reads, so swapping the two calls would leave the view fields unbound.
	 */
	public UserViewPager(Activity mActivity,UMShareAPI mShareAPI) {
		this.mActivity = mActivity;
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		
		// initialize view
		mRootView = View.inflate(mActivity, R.layout.user_pager, null);
		// A second, separate view tree from the dialog layout is injected into this same object,
		// so any annotated field whose id exists only in that layout is bound from it; this tree
		// is never added to mRootView.
		View view = View.inflate(mActivity, R.layout.user_setting_dialog, null);
		// activity注解
		ViewUtils.inject(this, mRootView);
		// dialog 注解
		ViewUtils.inject(this, view);
		// 登录点击事件
		clickLogin();
		// 兑换事件
		clickKdh();
		// initShare
        initShare();
		
	}

	@Override
	public void initData() {
		// 头像图片加载工具
		bUtils = new BitmapUtils(mActivity);
		// The share image is decoded once here and reused by every share started from the board.
		image = new UMImage(mActivity,
				BitmapFactory.decodeResource(mActivity.getResources(),
						R.drawable.pengxx));
		// 初始化用户信息获取sp
		initUserInfo();
		// 对话框设置
		clickSetting();
		// 仙贝管理
		xbgl();
		// 仙贝列表
		xbList();
		// 话题列表
		clickHuatiList();
		// 喜欢的文章列表
		clickLoveActiceList();
		// 判断用户是否登录
		isLogined();
		// 点击头像或用户名的跳转
		onClickTOLogin();

	}
	
	// 分享面板显示数据
	final SHARE_MEDIA displaylist[] = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};
	// 分享面板监听
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// Runs after the user picks a platform on the board: it sends fixed text and title,
			// the download target url and the shared image, and reports the outcome to
			// uMShareListener.
			new ShareAction(mActivity).setPlatform(share_media).setCallback(uMShareListener)
					.withText("烹小鲜App").withTitle("烹小鲜标题")
					.withTargetUrl(GlobalContants.DOWLOAD_URL)
					.withMedia(image).share();
		}
	};
	
	// 分享监听
	private UMShareListener uMShareListener = new UMShareListener() {
		// All three callbacks have empty bodies, so a finished, failed or cancelled share changes
		// nothing on this page.
		@Override
		public void onResult(SHARE_MEDIA platform) {
		  
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		      
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			     
		 }
	};
	
	private void initShare(){
		// share button listtener
		ivShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the three platforms in displaylist are offered; the actual share is sent by
				// shareBoardlistener once a platform is tapped.
				new ShareAction(mActivity).setDisplayList( displaylist )
                .setListenerList(uMShareListener)
                .setShareboardclickCallback(shareBoardlistener)
                .open();
			}
		});
	}
	

	/**
	 * <p>Title: onClickTOLogin</p>
	 * <p>Description:[ 点击头像跳转用户头像界面，点击用户名跳转登录] </p>
	 * void
	 */
	private void onClickTOLogin() {
		headimgCi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is read again on every click instead of using the cached userId field, so
				// a login after this page was built is seen; 0 means not logged in.
				if (Utils.getUserId(mActivity) == 0)
					Utils.showToast(mActivity, "请登录！");
				else {
					Intent intent = new Intent(mActivity,
							UserHeadImgActivity.class);
					mActivity.startActivity(intent);
				}
			}
		});

		tvUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, UserLogin.class);
				// Unlike the tvLogin click, this login start carries a loginFrom extra of "1".
				intent.putExtra("loginFrom", "1");
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * <p>Title: initUserInfo</p>
	 * <p>Description:[获取sp] </p>
	 * void
	 */
	private void initUserInfo() {
		sp = mActivity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// A missing key yields 0, the same value the rest of the page treats as logged out.
		userId = sp.getInt("id", 0);
	}

	/**
	 * <p>Title: xbgl</p>
	 * <p>Description:[仙贝管理] </p>
	 * void
	 */
	private void xbgl() {
		llXbgl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						XianbeigongluoActivity.class);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * <p>Title: xbList</p>
	 * <p>Description:[仙贝列表] </p>
	 * void
	 */
	private void xbList() {
		llMyxb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						UserXianBeiListActivity.class);
				// Passes the text currently shown, so the list gets whatever isLogined or
				// parseInfoData last wrote, for example "0" while logged out.
				intent.putExtra("totalNum", tvXbTotal.getText());
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * <p>Title: clickHuatiList</p>
	 * <p>Description:[点击一期话题列表] </p>
	 * void
	 */
	private void clickHuatiList() {
		llHuatiList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						HuatiUpdateListActivity.class);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * <p>Title: clickLoveActiceList</p>
	 * <p>Description:[喜欢的文章列表]
	 * void
	 */
	private void clickLoveActiceList() {
		llLoveArticle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						UserLoveActicleListActivity.class);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * <p>Title: clickKdh</p>
	 * <p>Description:[点击已兑换兑换码列表] </p>
	 * void
	 */
	private void clickKdh() {
		llKdh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result also refreshes the shared userId field, and only a nonzero id opens
				// the code list with that id attached.
				userId = Utils.getUserId(mActivity);
				if (userId == 0) {
					Utils.showToast(mActivity, "请登录！");
				} else {
					Intent intent = new Intent(mActivity,
							FuliKdhConvertListActivity.class);
					intent.putExtra("userId", userId);
					mActivity.startActivity(intent);
				}
			}

		});
	}

	/**
	 * <p>Title: clickLogin</p>
	 * <p>Description:[点击登录]
	 * void
	 */
	private void clickLogin() {
		tvLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击登录按钮，跳转到用户登录界面
				Intent intent = new Intent(mActivity, UserLogin.class);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * <p>
	 * Title: isLogined
	 * </p>
	 * <p>
	 * Description:[ 判断用户是否登录 ]
	 * </p>
	 * 
	 * @return void
	 */
	public void isLogined() {
		// The logged-out branch resets the counts and the head image synchronously; the logged-in
		// branch fills them later, when the request returns.
		if (Utils.getUserId(mActivity) == 0) {
			tvLogin.setVisibility(View.VISIBLE);// 设置文字可视
			tvUserName.setVisibility(View.GONE);
			tvXbTotal.setText("0");
			tvKdh.setText("0");
			headimgCi.setImageResource(R.drawable.user_headimg);
		} else
			getUserInfoById();

	}

	private void getUserInfoById() {
		// 加载最新数据
		HttpUtils utils = new HttpUtils();
		// An expiry of 0 keeps responses out of the HTTP cache, so each call fetches the current
		// score and profile instead of a cached copy.
		utils.configDefaultHttpCacheExpiry(0L);
		// 拼接请求参数
		RequestParams rParams = new RequestParams();
		rParams.addQueryStringParameter("user.id", Utils.getUserId(mActivity) + "");
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.QUERY_USER_BY_ID, rParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// parseInfoData updates views directly, relying on xUtils delivering this
						// callback on the UI thread.
						parseInfoData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						System.out.println("获取专刊列表失败！");
					}
				});
	}

	protected void parseInfoData(String data) {
		// 解析user数据
		if (data != null && !"".equals(data)) {
			JSONObject root = JSON.parseObject(data);
			// Nothing is stored or shown unless the response's success flag is true.
			if (root.getBoolean("success")) {
				JSONObject obj = root.getJSONObject("user");
				String name = obj.getString("name");
				String loginName = obj.getString("loginName");
				Date regTime = obj.getDate("regTime");
				String cellPhone = obj.getString("cellPhone");
				String email = obj.getString("email");
				Integer id =obj.getInteger("id");
				Integer totalScore  = obj.getInteger("totalScore");
				Integer type = obj.getInteger("type");
				Integer status =obj.getInteger("status");
				// 保存用户信息到sp中
				SharedPreferences sp = mActivity
						.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				Editor et = sp.edit();
				// putInt unboxes these Integers, so the response must include id, totalScore, type
				// and status.
				et.putInt("id", id);
				et.putString("name", name);
				et.putString("loginName", loginName);
				// Each refresh also deletes any saved password key from the preferences.
				et.remove("password");//密码不存到本地
				et.putString("cellPhone", cellPhone);
				et.putString("email", email);
				et.putInt("totalScore", totalScore);
				et.putInt("type", type);
				et.putInt("status", status);
				et.putString("headImage",
						obj.getString("headImage"));
				// commit writes synchronously, so the preferences are updated before the views
				// below change.
				et.commit();

				tvLogin.setVisibility(View.GONE);// 隐藏登录文字
				tvUserName.setVisibility(View.VISIBLE);
				// 设置用户名称
				tvUserName.setText(name);
				// 设置总的仙贝数量
				tvXbTotal.setText(totalScore + "");
				// 显示头像
				String headimg = obj.getString("headImage");
				// 删除缓存
				bUtils.clearCache(GlobalContants.SERVER_URL+headimg);
				// The cache entry for this image URL is cleared first, so a changed head image is
				// fetched again. An empty headImage skips display and leaves whatever image is
				// already shown.
				if (!"".equals(headimg))
					bUtils.display(headimgCi, GlobalContants.SERVER_URL
							+ headimg);
				// 设置兑换码数量、显示
				setDuihuanNum(id);
			}
		}
	}

	/**
	 * <p>
	 * Title: setDuihuanNum
	 * </p>
	 * <p>
	 * Description:[设置兑换码数量，及显示 ]
	 * </p>
	 * 
	 * @param userId
	 * @return void
	 */
	private void setDuihuanNum(Integer userId) {
		// request param
		RequestParams rParams = new RequestParams();
		// The id comes from the user response just parsed, not from the stored preferences.
		rParams.addQueryStringParameter("user.id", userId.toString());
		// 获取兑换码数量
		getDataFromServer(GlobalContants.FULI_GOODS_LIST_ALL, rParams, 1);
	}

	/**
	 * type is passed through to parseData to pick how the result is parsed; setDuihuanNum uses 1.
	 */
	public void getDataFromServer(String url, RequestParams rParams,
			final int type) {
		// 加载最新数据
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, rParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						parseData(responseInfo.result, type);
					}

					@Override
					public void onFailure(HttpException exception, String error) {
						System.out.println("获取文章列表失败！！ ");
					}
				});
	}

	/**
	 * <p>
	 * Title: parseData
	 * </p>
	 * <p>
	 * Description:[解析数据 ]
	 * </p>
	 * 
	 * @param result
	 * @return void
	 */
	public void parseData(String result, int type) {
		// Only type 1 is handled: a body such as {"success":true,"total":3} sets tvKdh to "3", and
		// any other type or a false success leaves it unchanged.
		if (result != null) {
			if (type == 1) {
				JSONObject job = JSONObject.parseObject(result);
				boolean success = job.getBoolean("success");
				if (success)
					tvKdh.setText(job.getString("total"));
			}
		}
	}

	/**
	 * <p>
	 * Title: clickSetting
	 * </p>
	 * <p>
	 * Description:[点击设置后显示信息 ]
	 * </p>
	 * 
	 * @return void
	 */
	private void clickSetting() {
		ivSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSettingDialog();
			}
		});
	}

	/**
	 * <p>Title: openSettingDialog</p>
	 * <p>Description:[打开设置对话框] </p>
	 * void
	 */
	public void openSettingDialog() {
		// The dialog receives the current user id and this pager, so it can call back into the
		// page's public methods.
		UserSettingDialog dialog = new UserSettingDialog(mActivity,
				R.style.Dialog, R.layout.user_setting_dialog,
				Utils.getUserId(mActivity), this);
		dialog.show();
		// The size is applied after show(), once the dialog's window attributes exist.
		setDialogSize(dialog);
	}

	/**
	 * <p>Title: setDialogSize</p>
	 * <p>Description:[设置dialog的大小] </p>
	 * void
	 */
	@SuppressWarnings("deprecation")
	private void setDialogSize(Dialog dialog) {
		WindowManager m = mActivity.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		// Sizes are fractions of the current display. For example, a 1080x1920 portrait screen
		// gives a height of 960 and a width of 1026, and rotating the screen swaps the base
		// values.
		p.height = (int) (d.getHeight() * 0.5);
		p.width = (int) (d.getWidth() * 0.95);
		dialog.getWindow().setAttributes(p);
	}
}
