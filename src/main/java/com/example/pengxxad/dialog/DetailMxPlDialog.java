/*
 * Lets the logged-in user post a reply to an existing comment from the article detail screen.
 * onCreate sets the layout, then initData reads the stored user id and head image path from the
 * userInfo preferences, and two click handlers are wired. The submit icon checks login, article
 * id, parent comment id and text in turn before POSTing the reply, and the cancel icon dismisses.
 * On a successful response the server's msg is toasted, the owning activity refetches its data and
 * the dialog closes.
 */
package com.example.pengxxad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.activity.DetailPublishActivity;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.ui.CircularImage;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class DetailMxPlDialog extends Dialog {

	public Context context;
	public int layoutRes;
	private DetailPublishActivity mActivity;
	private HttpUtils utils;
	private BitmapUtils bUtils;
	/**
	 * Filled by initData from the userInfo preferences, where 0 means no stored id; the reply
	 * sends this value, while the login check uses Utils.getUserId.
	 */
	private int userId;
	private String articleId;
	/**
	 * Id of the comment being replied to; a null or empty value blocks submission with a prompt to
	 * choose a comment.
	 */
	private String parentDisId;

	public DetailMxPlDialog(Context context, DetailPublishActivity mActivity,
			String articleId,String parentDisId) {
		super(context);
		this.context = context;
		this.mActivity = mActivity;
		this.articleId = articleId;
		this.parentDisId = parentDisId;

	}

	public DetailMxPlDialog(Context context, int layoutRes,
			DetailPublishActivity mActivity, String articleId,String parentDisId) {
		super(context);
		this.context = context;
		this.layoutRes = layoutRes;
		this.mActivity = mActivity;
		this.articleId = articleId;
		this.parentDisId = parentDisId;
	}

	public DetailMxPlDialog(Context context, int theme, int layoutRes,
			DetailPublishActivity mActivity, String articleId, String parentDisId) {
		// Only this constructor passes a theme to Dialog and creates the utils field; the submit
		// handler builds its own HttpUtils.
		super(context, theme);
		this.context = context;
		this.layoutRes = layoutRes;
		this.mActivity = mActivity;
		this.articleId = articleId;
		this.parentDisId = parentDisId;
		this.utils = new HttpUtils();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must hold iv_submitDia and iv_cancel, because the wiring steps below call
		// setOnClickListener on them directly.
		setContentView(layoutRes);
		// bUtils has to exist before initData, which uses it to load the head image.
		bUtils = new BitmapUtils(mActivity);
		initData();
		addReDisAPP();
		closeDialog();
	}

	/**
	 * 数据填充
	 */
	private void initData() {

		SharedPreferences sp = mActivity.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		userId = sp.getInt("id", 0);
		if (userId != 0) {
			String headimg = sp.getString("headImage", "");//用户头像

			CircularImage ci = (CircularImage) this.findViewById(R.id.iv_headImgDia);

			// Clearing the cached copy first makes the image load from the server again, so a new
			// picture stored at the same path is shown.
			bUtils.clearCache(GlobalContants.SERVER_URL+headimg);
			bUtils.display(ci, GlobalContants.SERVER_URL+headimg);
		}

	}

	/**
	 * 点击发布回复评论
	 */
	private void addReDisAPP() {
		ImageView iv_submitDia = (ImageView) this
				.findViewById(R.id.iv_submitDia);
		iv_submitDia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText et_pinglunDia = (EditText) DetailMxPlDialog.this
						.findViewById(R.id.et_pinglunDia);
				
				// Checks run in order and only the first failing one is toasted; e.g. a logged-in
				// user with articleId "12" and an empty parentDisId sees the prompt to choose a
				// comment and nothing is sent.
				if (Utils.getUserId(mActivity) == 0) {
					Utils.showToast(mActivity, "请先登录！");
				}else if (articleId==null||"".equals(articleId)) {
					Utils.showToast(mActivity, "文章id不可为空！");
				}else if (parentDisId==null||"".equals(parentDisId)) {
					Utils.showToast(mActivity, "请选择评论！");
				}else {
					String v_content = et_pinglunDia.getText().toString();
					// getText().toString() yields a string rather than null, so in practice only
					// empty text is rejected; text of only spaces is sent as typed.
					if (v_content == null || "".equals(v_content)) {
						Utils.showToast(mActivity, "评论不可为空！");
					} else {
						//发送请求
						HttpUtils utils = new HttpUtils();
						RequestParams params = new RequestParams();
						params.addBodyParameter("discuss.articleId", articleId);
						// userId becomes its decimal text through string concatenation.
						params.addBodyParameter("discuss.user.id", userId+"");
						params.addBodyParameter("discuss.content", v_content);
						params.addBodyParameter("discuss.parentDisId", parentDisId);
						
						utils.send(HttpRequest.HttpMethod.POST,GlobalContants.ADD_RE_DIS_APP, params, 
								new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException exception,
											String arg1) {
										Utils.showToast(mActivity, "评论失败！");
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										// The response body is parsed as a JSON object and its msg
										// field is shown whatever outcome it reports.
										JSONObject obj = JSONObject.parseObject(responseInfo.result);
										Utils.showToast(mActivity, obj.getString("msg"));
										// The detail activity fetches its data again before this
										// dialog is dismissed.
										DetailMxPlDialog.this.mActivity.getDataFromServer();
										DetailMxPlDialog.this.dismiss();
									}
								});
					}
				}
				
			}
		});

	}
	
	/**
	 * 关闭弹出框
	 */
	private void closeDialog() {
		// 关闭
		ImageView iv = (ImageView) this.findViewById(R.id.iv_cancel);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailMxPlDialog.this.dismiss();
			}
		});
	}

}
