/*
 * Shows an article's comments and their replies as one flat list in a RecyclerView and lets the
 * user post a new comment or open a reply dialog on a comment. onCreate creates the BitmapUtils,
 * reads the article id and the cached avatar from the intent and preferences, then calls
 * getDataFromServer. That method sends a paged GET, and parseData either rebuilds the list and
 * adapter or, when isLoadingMore is set, appends the page. The scroll listener sets isLoadingMore
 * and advances pageNo before fetching, and the failure callback steps pageNo back. A successful
 * post refreshes the list through the same fetch path.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.bean.DetailBean;
import com.example.pengxxad.dialog.DetailMxPlDialog;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.ui.CircularImage;
import com.example.pengxxad.util.CommonUtil;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailPublishActivity extends Activity
{
	/**
	 * Header avatar for the current user, filled from the path cached in the "userInfo"
	 * preferences.
	 */
	@ViewInject(R.id.iv_headImg)
	private CircularImage ivHeadImg;

	@ViewInject(R.id.et_pinglun)
	private EditText et_pinglun;

	@ViewInject(R.id.tv_plnum)
	private TextView tvPinglunNum;
	@ViewInject(R.id.rv_artileList)
	private RecyclerView rvArticleList;

	/**
	 * Page number sent with the next fetch; reset to 1 for any fetch that is not a
	 * scroll-triggered load-more.
	 */
	private int pageNo = 1;
	private int pageSize = 10000;
	/**
	 * Page count reported by the last successful response; the scroll listener stops paging once
	 * pageNo equals it.
	 */
	private int totalPage = 0;
	private String articleId;
	/**
	 * Flat display list holding top-level comments, each followed by its replies; the adapter
	 * reads it directly.
	 */
	private List<DetailBean> detailList = new ArrayList<DetailBean>();
	BitmapUtils bUtils;
	private ListAdapter listAdapter;
	LinearLayoutManager llArticleManager;
	private String num;
	/**
	 * True from the moment the scroll listener asks for another page until that response succeeds,
	 * fails or comes back empty; it makes parseData append instead of replace.
	 */
	private boolean isLoadingMore;
	private String parentDisId = null; // 父回复Id

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 1.去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 2.设置视图布局
		setContentView(R.layout.detail_mx_list);

		ViewUtils.inject(this);
		// initViews must run before initData, because initIntent uses bUtils to load the avatar.
		initViews();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initViews()
	{
		bUtils = new BitmapUtils(this);
		initListView();
	}

	/**
	 * 初始化数据
	 */
	public void initData()
	{
		initIntent();
		getDataFromServer();
	}

	/**
	 * 获得intent
	 */
	public void initIntent()
	{
		// 获得sharepreferences用户信息文件
		SharedPreferences sp = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);

		String headImg = sp.getString("headImage", null);// 获取headImg
		// 显示本地用户头像
		if (headImg != null)
		{
			// The preference holds a server-relative path, so the base URL is prefixed.
			bUtils.display(ivHeadImg, GlobalContants.SERVER_URL + headImg);
		}

		// =============================数据分割线===============================
		Bundle bundle = getIntent().getExtras();
		articleId = bundle.getString("articleId");
		num = bundle.getString("num");
	}

	/**
	 * 初始化listview
	 */
	private void initListView()
	{
		llArticleManager = new LinearLayoutManager(this);
		llArticleManager.setOrientation(OrientationHelper.VERTICAL);
		rvArticleList.setHasFixedSize(true);
		rvArticleList.setLayoutManager(llArticleManager);
		rvArticleList.setItemAnimator(new DefaultItemAnimator());
	}

	/**
	 * getDataFromServer：从服务器上获得评论信息以及评论的评论信息
	 */
	public void getDataFromServer()
	{
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// A fetch that is not a load-more (the first load or the refresh after posting) always
		// starts again from page 1.
		if (!isLoadingMore)
		{
			pageNo = 1;
		}
		params.addQueryStringParameter("discuss.articleId", articleId);
		params.addQueryStringParameter("pageNo", pageNo + "");
		// A cache expiry of 0 keeps the GET from being answered from xUtils' HTTP cache, so a
		// refresh after posting sees the new comment.
		utils.configDefaultHttpCacheExpiry(0);
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.ARTICLE_DISSCUSS_LIST,
				params, new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException arg0, String arg1)
					{
						// Only a failed load-more rolls pageNo back and reports the error, so the
						// next scroll asks for the same page again; a failed first load leaves the
						// list as it is.
						if (isLoadingMore)
						{// 下次滚动重试这一页
							pageNo--;
							CommonUtil.netError(DetailPublishActivity.this);
						}
						isLoadingMore = false;

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0)
					{
						System.out.println("result:" + arg0.result);

						parseData(arg0.result);
					}

				});

	}

	/**
	 * Expects a JSON object with "success", "total" and "page" (holding "totalPageCount" and
	 * "data"). When "success" is false or "page" is missing, nothing changes and isLoadingMore
	 * stays set.
	 */
	protected void parseData(String result)
	{
		if (result != null && !"".equals(result))
		{
			JSONObject obj = JSONObject.parseObject(result);
			if (obj != null)
			{
				if (obj.getBoolean("success"))
				{
					JSONObject page = obj.getJSONObject("page");
					// ======================只充化评论条数==================================
					tvPinglunNum.setText("评论("
							+ ((obj.getString("total") != null) && !"".equals(obj.getString("total"))
									 ? obj.getString("total")
									 : "0")
							+ ")");
					// ============================分割线=====================================
					if (page != null)
					{
						totalPage = page.getInteger("totalPageCount");
						if (!isLoadingMore)
						{
							// First load or refresh: replaces the list and attaches a new adapter
							// and scroll listener, so earlier pages are dropped.
							detailList = initDetailList(page
									.getJSONArray("data"));
							listAdapter = new ListAdapter();
							rvArticleList.setAdapter(listAdapter);
							rvArticleList.setOnScrollListener(new ListViewOnScrollListener());

						}
						else
						{
							isLoadingMore = false;
							List<DetailBean> dbList = initDetailList(page
									.getJSONArray("data"));
							// An empty page adds nothing and leaves the adapter untouched.
							if ((dbList != null) && (dbList.size() > 0))
							{// 新添加的List不为空时
								detailList.addAll(dbList);
								listAdapter.notifyDataSetChanged();
							}

						}

					}
				}
			}
		}
		else
		{
			isLoadingMore = false;
		}

	}

	public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListHolder>
	{
		BitmapUtils bitUtils = new BitmapUtils(DetailPublishActivity.this);

		@Override
		public int getItemCount()
		{
			return detailList == null ? 0 : detailList.size();
		}

		@Override
		public void onBindViewHolder(ListHolder holder, final int position)
		{
			holder.setData(position);
		}

		@Override
		public ListHolder onCreateViewHolder(ViewGroup arg0, int arg1)
		{
			View view = View.inflate(DetailPublishActivity.this,
					R.layout.detail_mx_list_item, null);
			return new ListHolder(view);
		}

		/**
		 * 增加一行数据
		 * 
		 * @param position
		 */
		public void addData(int position, DetailBean db)
		{
			// Inserts into the shared detailList and notifies only that position, so the rows
			// below shift without a full rebind.
			detailList.add(position, db);
			notifyItemInserted(position);
		}

		class ListHolder extends RecyclerView.ViewHolder
		{
			public CircularImage ivHeadImg;
			public TextView tvUserName;
			public ImageView tvPinglun;
			public TextView tvPinglunTime;
			public TextView tvPinglunContent;
			public ImageView ivDianzan;

			public ListHolder(View view)
			{
				super(view);
				ivHeadImg = (CircularImage) view
						.findViewById(R.id.iv_headImgMxList);
				tvUserName = (TextView) view.findViewById(R.id.tv_userName);
				tvPinglun = (ImageView) view.findViewById(R.id.tv_pinglunMxList);
				ivDianzan = (ImageView) view.findViewById(R.id.iv_dianzan);
				tvPinglunTime = (TextView) view.findViewById(R.id.tv_pinglunTime);
				tvPinglunContent = (TextView) view.findViewById(R.id.tv_pinglunContent);
			}

			public void setData(int position)
			{
				final DetailBean db = detailList.get(position);
				if (db != null)
				{
					bitUtils.display(ivHeadImg, GlobalContants.SERVER_URL + db.headImage);
					String name = db.name;
					tvUserName.setText(name);
					tvPinglunTime.setText(getDistanceTime(db.createTime,
							new Date()));
					tvPinglunContent.setText(db.content);
					// Reply rows carry their parent's id, so the reply icon is hidden on them and
					// only top-level comments can be answered. Visibility is set in both branches
					// because holders are recycled between rows.
					if (detailList.get(position).parentDisId != null)
					{
						tvPinglun.setVisibility(View.GONE);
					}
					else
					{
						tvPinglun.setVisibility(View.VISIBLE);
					}
					tvPinglun.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// ============判断是否登录===================
							if (Utils
									.getUserId(DetailPublishActivity.this) == 0)
							{
								Utils.showToast(DetailPublishActivity.this,
										"请先登录！");
								Intent intent = new Intent(
										DetailPublishActivity.this,
										UserLogin.class);
								intent.putExtra("loginFrom", "2");
								startActivity(intent);
							}
							else
							{
								// The tapped comment's id is passed as the parent id of the reply.
								DetailMxPlDialog dialog = new DetailMxPlDialog(
										DetailPublishActivity.this,
										R.style.Dialog,
										R.layout.detail_mx_list_item_pl_dialog,
										DetailPublishActivity.this,
										articleId,
										db.id	+ "");// parentDisId
								dialog.show();
								WindowManager windowManager = getWindowManager();
								Display display = windowManager
										.getDefaultDisplay();
								// The window attributes are changed after show() to size the
								// dialog to 50% of the screen height and 95% of its width.
								WindowManager.LayoutParams layoutParams = dialog.getWindow()
										.getAttributes();
								layoutParams.height = (int) (display
										.getHeight() * 0.50); // 高度设置为屏幕的0.5
								layoutParams.width = (int) (display.getWidth() * 0.95);
								dialog.getWindow().setAttributes(layoutParams);
							}

						}
					});

				}
			}
		}
	}

	public class ListViewOnScrollListener extends
			RecyclerView.OnScrollListener
	{


		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int scrollState)
		{
			// 滚动状态
			if (scrollState == RecyclerView.SCROLL_STATE_IDLE)
			{
				// The remaining-row check counts replies as well, because detailList is flat.
				// Example: 20 rows with the last visible index 18 gives 20 - 18 = 2, so the next
				// page loads.
				int visiPos = llArticleManager
						.findLastVisibleItemPosition();
				// 如果剩余条数不大于2且没有正在加载的页则加载更多
				if ((detailList.size() - visiPos) <= 2 && !isLoadingMore)
				{
					// When the current page is the last one reported, only a toast is shown and no
					// request is sent.
					if (pageNo == totalPage)
					{
						Utils.showToast(DetailPublishActivity.this, "最后一页了");
					}
					else
					{
						// isLoadingMore is set before the fetch, so getDataFromServer keeps the
						// advanced pageNo and further idle scrolls do not send another request.
						isLoadingMore = true;
						pageNo++;
						getDataFromServer();
					}
				}
			}
		}


		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{

		}

	}



	/**
	 * 评论部分
	 * 
	 * @param view
	 */
	public void submit(View view)
	{
		// Top-level comments are posted only while parentDisId is null; replies go through the
		// dialog instead.
		if (parentDisId == null)
		{
			addDisAPP();
		}
	}

	/**
	 * addDisAPP：提交评论
	 */
	private void addDisAPP()
	{
		if (Utils.getUserId(this) == 0)
		{
			Utils.showToast(this, "请先登录！");
			Intent intent = new Intent(this, UserLogin.class);
			intent.putExtra("loginFrom", "2");
			startActivity(intent);

		}
		else
		{
			if ((articleId != null) && !"".equals(articleId))
			{
				String v_content = et_pinglun.getText().toString();
				// Blank input is rejected with a toast, but whitespace-only text is not.
				if ((v_content != null) && !"".equals(v_content))
				{
					HttpUtils utils = new HttpUtils();
					RequestParams params = new RequestParams();

					params.addBodyParameter("discuss.articleId", articleId);
					params.addBodyParameter("discuss.user.id", Utils.getUserId(this) + "");
					params.addBodyParameter("discuss.content", v_content);
					utils.send(HttpRequest.HttpMethod.POST,
							GlobalContants.DIS_Add_DIS_APP, params,
							new RequestCallBack<String>()
							{
								@Override
								public void onFailure(HttpException arg0,
										String arg1)
								{
									Utils.showToast(
											DetailPublishActivity.this,
											"评论失败！");
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0)
								{
									// The server's "msg" is shown whether or not the post
									// succeeded on the server side.
									JSONObject obj = JSONObject
											.parseObject(arg0.result);
									Utils.showToast(DetailPublishActivity.this,
											obj.getString("msg"));
									et_pinglun.setText("");
									xianshiLast();
								}
							});
				}
				else
				{
					Utils.showToast(DetailPublishActivity.this, "评论不可为空！");
				}

			}
			else
			{
				Utils.showToast(DetailPublishActivity.this, "文章id不可为空！");
			}
		}

	}

	/**
	 * 回复部分 xianshiLast：显示新提交的内容
	 */
	private void xianshiLast()
	{
		// isLoadingMore is false here, so this reloads page 1 and rebuilds the adapter, showing
		// the new comment in place of any pages loaded earlier.
		getDataFromServer(); // 再刷一次
	}

	/**
	 * initDetailList：为展示详情的表格赋值
	 * 
	 * @param jsonArray
	 * @return
	 */
	public List<DetailBean> initDetailList(JSONArray jsonArray)
	{
		// Flattens comments and their "disTh" replies in order. Example: comment A with two
		// replies followed by comment B gives A, A-reply1, A-reply2, B. A null or empty array
		// yields an empty list, never null.
		List<DetailBean> dList = new ArrayList<DetailBean>();

		if (jsonArray != null && jsonArray.size() > 0)
		{
			for (int i = 0; i < jsonArray.size(); i++)
			{
				JSONObject obj = jsonArray.getJSONObject(i);
				DetailBean db = new DetailBean();

				db.articleId = obj.getString("articleId");
				db.content = obj.getString("content");

				db.createTime = obj.getDate("createtime");
				db.criticId = obj.getString("criticId");
				db.name = obj.getString("name");
				db.headImage = obj.getString("headImage");
				db.id = obj.getString("id");
				db.parentDisId = null;
				dList.add(db);

				JSONArray replyArray = obj.getJSONArray("disTh");
				if (replyArray != null && replyArray.size() > 0)
				{
					for (int j = 0; j < replyArray.size(); j++)
					{
						JSONObject replyObj = replyArray.getJSONObject(j);
						DetailBean replyBean = new DetailBean();
						replyBean.articleId = replyObj.getString("articleId");
						// Each reply's text is prefixed with the parent's name so it reads as an
						// answer in the flat list.
						replyBean.content = "回复@" + db.name + "："
								+ replyObj.getString("content");

						replyBean.createTime = replyObj.getDate("createtime");
						replyBean.criticId = replyObj.getString("criticId");
						replyBean.name = replyObj.getString("name");
						replyBean.headImage = replyObj.getString("headImage");
						replyBean.id = replyObj.getString("id");
						// A non-null parentDisId marks the row as a reply; setData uses it to hide
						// the reply icon.
						replyBean.parentDisId = db.id;

						dList.add(replyBean);
					}
				}
			}
			return dList;
		}

		return dList;
	}

	/**
	 * 显示时间
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	private String getDistanceTime(Date d1, Date d2)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String msg = "";
		try
		{
			// Both dates are formatted to minute precision and parsed back, so seconds are dropped
			// before the difference is taken.
			String str1 = format.format(d1);
			String str2 = format.format(d2);
			Long beginL = format.parse(str1).getTime();
			Long endL = format.parse(str2).getTime();
			Long day = (endL - beginL) / (24 * 60 * 60 * 1000); // 算出天数
			Long hour = (endL - beginL) / (60 * 60 * 1000); // 算出小时
			Long min = (endL - beginL) / (60 * 1000); // 算出分钟

			// One day or more shows the first 10 characters, the "yyyy-MM-dd" part. Example: 215
			// minutes gives hour 3, so "3小时前". 90 minutes gives hour 1, which is not above 1, so
			// "90分钟前". Under one minute shows "刚刚".
			if (day >= 1)
			{
				msg = str1.substring(0, 10);
			}
			else
			{
				if (hour > 1)
				{
					msg = hour.toString() + "小时前";
				}
				else
				{
					msg = min.toString() + "分钟前";
					if (min < 1)
					{
						msg = "刚刚";
					}
				}
			}
		}
		catch (ParseException e)
		{
			// On a parse failure the message stays "", so the time field is left blank.
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 返回控制
	 * 
	 * @param view
	 */
	public void back(View view)
	{
		finish();
	}

}
