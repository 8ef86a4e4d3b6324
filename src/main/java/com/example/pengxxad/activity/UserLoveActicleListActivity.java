/*
 * Shows the saved user's liked articles as a vertical list that the server returns one page at a
 * time. onCreate sets up the RecyclerView layout and reads the user id from the "userInfo"
 * preferences. If the id is non-zero, it requests page 1. The first non-empty response creates the
 * adapter and the scroll listener, and later pages are appended to the same ulab.list.
 * isLoadingMore and pageNo are shared by the scroll listener, parseData and the failure callback,
 * so a scroll starts a new page request only when none is pending. Tapping a row opens Detail with
 * the user id and that row's article id.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.bean.UserLoveArticleBean;
import com.example.pengxxad.global.GlobalContants;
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

public class UserLoveActicleListActivity extends Activity {
	@ViewInject(R.id.rv_artileList)
	private RecyclerView rvArticleList;
	/**
	 * True while a next-page request is pending. The scroll listener sets it, and parseData or
	 * onFailure clears it. It also tells parseData whether to replace the list or append to it.
	 */
	private boolean isLoadingMore = false;

	LinearLayoutManager llArticleManager;
	private int userId;
	private UserLoveArticleBean ulab;

	/**
	 * Page to request next, counting from 1. It is advanced before a load-more request and rolled
	 * back if that request fails.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Page count reported by the server; no more pages are requested once pageNo equals it.
	 */
	private int totalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_love_article_list);
		ViewUtils.inject(this);
		initViews();
		initData();

	}

	private void initViews() {
		initListView();
	}

	private void initData() {
		initUserInfo();
		// 0 is the default when no id has been saved, so nothing is requested and a login prompt
		// is shown instead.
		if (userId != 0) {
			getDataFromServer();
		} else {
			Utils.showToast(this, "请登录！");
		}
	}

	private void initUserInfo() {
		userId = getSharedPreferences("userInfo", MODE_PRIVATE).getInt("id", 0);
	}

	private void getDataFromServer() {
		HttpUtils utils = new HttpUtils();
		// A response to an identical GET URL may be served from the xUtils cache for up to 5
		// seconds.
		utils.configCurrentHttpCacheExpiry(5 * 1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("article.userId", userId + "");
		params.addQueryStringParameter("article.pageNo", pageNo + "");
		params.addQueryStringParameter("article.pageSize", pageSize + "");
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.USER_LOVE_ACTICLE_LIST,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Undo the page advance made by the scroll listener so the next scroll
						// retries the same page. A failed first load leaves pageNo at 1.
						if (isLoadingMore) {
							isLoadingMore = false;
							pageNo--;
						}
						CommonUtil.netError(UserLoveActicleListActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						parseData(arg0.result);
					}
				});
	}

	private BitmapUtils utils;

	protected void parseData(String result) {
		if (!isLoadingMore) {
			// On the first load, the parsed bean becomes the adapter's backing data. If it is null
			// or has no items, no adapter or scroll listener is installed, so the list stays empty
			// and no paging happens.
			ulab = JSONObject.parseObject(result, UserLoveArticleBean.class);
			if (ulab != null && ulab.list != null && ulab.list.size() > 0) {
				totalPage = ulab.totalPage;
				// Created before the adapter so that ListHolder.setData can load images through
				// it.
				utils = new BitmapUtils(UserLoveActicleListActivity.this);

				listAdapter = new ListAdapter();
				rvArticleList.setAdapter(listAdapter);
				rvArticleList.setOnScrollListener(new ListViewOnScrollListener());
				listAdapter
						.setOnItemClickListener(new OnRecyclerViewItemClickListener() {

							@Override
							public void onItemClick(View view, String data) {
								forwardArticleInfo(data);
							}
						});
			}
		} else {
			isLoadingMore = false;
			totalPage = ulab.totalPage;
			// On a load-more, the new page's items are appended to the existing list and the
			// adapter is refreshed in place.
			UserLoveArticleBean ulab2 = JSONObject.parseObject(result,
					UserLoveArticleBean.class);
			if (ulab2 != null && ulab2.list != null && ulab2.list.size() > 0) {
				ulab.list.addAll(ulab2.list);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	private void forwardArticleInfo(String articleId) {
		Intent intent = new Intent(this, Detail.class);
		Bundle bundle = new Bundle();
		// The user id travels as a string next to the tapped row's article id.
		bundle.putString("userId", userId + "");
		bundle.putString("articleId", articleId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void initListView() {
		System.out.println("进来initListView了");
		llArticleManager = new LinearLayoutManager(this);
		llArticleManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvArticleList.setHasFixedSize(true);
		rvArticleList.setLayoutManager(llArticleManager);
	}

	public class ListViewOnScrollListener extends
			RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
			// State 0 is RecyclerView.SCROLL_STATE_IDLE, so paging is checked only when a scroll
			// settles and no page request is pending.
			if (scrollState == 0 && !isLoadingMore) {
				int visiPos = llArticleManager.findLastVisibleItemPosition();
				// 滚动停止且接近列表底部时加载下一页
				if (ulab.list.size() - visiPos <= 2) {
					// Example: with 10 items and the last visible position at 8, 10 - 8 = 2
					// triggers a load. If pageNo already equals totalPage, a last-page toast is
					// shown and no request is made.
					if (pageNo == totalPage) {
						Utils.showToast(UserLoveActicleListActivity.this,
								"最后一页了");
						return;
					}
					isLoadingMore = true;
					pageNo++;
					getDataFromServer();
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int arg0, int arg1) {

		}
	}

	private ListAdapter listAdapter;

	public class ListAdapter extends
			RecyclerView.Adapter<UserLoveActicleListActivity.ListAdapter.ListHolder>
			implements View.OnClickListener {

		private OnRecyclerViewItemClickListener mOnItemClickListener = null;
		@Override
		public int getItemCount() {
			// Zero until the first non-empty response has been parsed.
			return ulab != null && ulab.list != null ? ulab.list.size() : 0;
		}

		@Override
		public void onBindViewHolder(ListHolder holder, int position) {
			holder.setData(position);

		}

		@Override
		public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(UserLoveActicleListActivity.this,
					R.layout.user_love_article_list_item, null);
			// The adapter itself is the click listener for every row view.
			view.setOnClickListener(this);
			return new ListHolder(view);
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				// The article id is read back from the row's tv_articleId text, which setData
				// fills from the item's id.
				TextView tvArticleId = (TextView) v
						.findViewById(R.id.tv_articleId);
				mOnItemClickListener.onItemClick(v, tvArticleId.getText()
						.toString());
			}
		}

		public void setOnItemClickListener(
				OnRecyclerViewItemClickListener listener) {
			mOnItemClickListener = listener;
		}

		class ListHolder extends RecyclerView.ViewHolder {
			ImageView ivArticleImage;
			TextView tvArticleType;
			TextView tvArticleTitle;
			TextView tvArticleWechat;
			TextView tvArticleId;

			public ListHolder(View view) {
				super(view);
				ivArticleImage = (ImageView) view
						.findViewById(R.id.iv_articleImage);
				tvArticleType = (TextView) view
						.findViewById(R.id.tv_articleType);
				tvArticleTitle = (TextView) view
						.findViewById(R.id.tv_articleTitle);
				tvArticleWechat = (TextView) view
						.findViewById(R.id.tv_articleWechat);
				tvArticleId = (TextView) view.findViewById(R.id.tv_articleId);
			}

			public void setData(int position) {
				// The image URL is the item's imgUrl appended to SERVER_URL.
				utils.display(ivArticleImage, GlobalContants.SERVER_URL
						+ ulab.list.get(position).imgUrl);
				tvArticleTitle.setText(ulab.list.get(position).title);
				tvArticleId.setText(ulab.list.get(position).id + "");
				tvArticleWechat.setText(ulab.list.get(position).wechatName);
				String labelsN = ulab.list.get(position).labelsNames;
				// Only the first comma-separated label name is shown, e.g. "news,tech" shows
				// "news". A null or empty value hides the label but keeps its space (INVISIBLE).
				if (labelsN == null || "".equals(labelsN)) {
					tvArticleType.setVisibility(View.INVISIBLE);
				} else {
					tvArticleType.setVisibility(View.VISIBLE);
					String[] ln = labelsN.split(",");
					if (ln.length > 0) {
						tvArticleType.setText(ln[0]);
					}
				}
			}

		}
	}

	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, String data);
	}

	/**
	 * Closes this screen. Its single View parameter fits the signature of a click handler declared
	 * in a layout.
	 */
	public void back(View view) {
		this.finish();
	}

}
