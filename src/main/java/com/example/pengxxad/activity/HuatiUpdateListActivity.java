/*
 * Shows the logged-in user's labels, each with today's update count, in a vertical list, and opens
 * an article list for a label when its row is tapped. onCreate injects the views and sets up the
 * layout manager, then reads the stored user id. Only a nonzero id triggers a GET, whose JSON
 * reply is parsed into uln. The adapter reads uln directly for both the row count and the row
 * text. A row click reads the id, name and count back out of that row's TextViews and forwards
 * them as string extras.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.bean.UserLabelAndArticleNumBean;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.util.CommonUtil;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HuatiUpdateListActivity extends Activity {

	@ViewInject(R.id.rv_huatiList)
	private RecyclerView rvHuatiList;

	/**
	 * Parsed server reply, shared with the adapter. It is set before the adapter is attached, so
	 * getItemCount and setData never see an unparsed state.
	 */
	public UserLabelAndArticleNumBean uln;

	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_huati_update_list);
		ViewUtils.inject(this);
		initViews();
		initData();
	}

	private void initViews() {
		initListView();
	}

	public void initData() {
		initUserInfo();
		if (userId != 0) {
			getDataFromServer();
		}
	}

	public void initUserInfo() {
		// A missing "id" key yields 0, which counts as not logged in, and initData then sends no
		// request.
		userId = getSharedPreferences("userInfo", MODE_PRIVATE).getInt("id", 0);
		if (userId == 0) {
			Utils.showToast(this, "请登录！");
		}
	}

	/**
	 * 联网获取用户标签及更新数
	 */
	private void getDataFromServer() {
		HttpUtils utils = new HttpUtils();
		// Sets the HTTP cache expiry of this HttpUtils to 1000 * 5 = 5000 ms, so the cache time of
		// the GET below stays short.
		utils.configCurrentHttpCacheExpiry(1000 * 5);
		RequestParams params = new RequestParams();
		// The id goes out as a query string, e.g. 24 becomes user.id=24.
		params.addQueryStringParameter("user.id", "" + userId);
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.USER_QUERY_LABEL_AND_ARTICLE_NUMM, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException payload, String data) {
				CommonUtil.netError(HuatiUpdateListActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> reInfo) {
				parseData(reInfo.result);
			}
		});
	}

	// 2.解析数据
	protected void parseData(String result) {
		// A null or empty body leaves the RecyclerView with no adapter, so the list stays blank.
		if (result != null && !"".equals(result)) {
			uln = JSONObject.parseObject(result, UserLabelAndArticleNumBean.class);
			// 3.设置适配器
			if (uln != null && uln.userLebels != null && uln.userLebels.size() > 0) {
				ListAdapter listAdapter = new ListAdapter();
				rvHuatiList.setAdapter(listAdapter);
				// 条目点击时间
				listAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
					@Override
					public void onItemClick(View view, String labelsId, String labels, String upNums) {
						// All three arguments are the texts shown in the tapped row, not values
						// taken from uln.
						forwardArticleInfo(labelsId, labels, upNums);
					}
				});
			}
		}
	}

	// 跳转定制信息列表
	private void forwardArticleInfo(String labelId2, String name2, String num2) {
		Intent intent = new Intent(this, UserLabelsArticleListActivity.class);
		intent.putExtra("labelId", labelId2);
		intent.putExtra("name", name2);
		intent.putExtra("num", num2);
		startActivity(intent);
	}

	// 数据 item 构建
	public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListHolder> implements View.OnClickListener {

		private OnRecyclerViewItemClickListener mOnItemClickListener = null;

		// 获取数量
		@Override
		public int getItemCount() {
			// Guards against null so the list can be measured before any data is parsed, in which
			// case it reports 0 rows.
			return uln != null && uln.userLebels != null ? uln.userLebels.size() : 0;
		}

		// 设置数据 item
		@Override
		public void onBindViewHolder(ListHolder holder, int position) {
			holder.setData(position);
		}

		// 创建holder
		@Override
		public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// One click listener, the adapter itself, is shared by every row view, so onClick must
			// work out which row was tapped from the view it is given.
			View view = View.inflate(HuatiUpdateListActivity.this, R.layout.user_huati_update_list_item, null);
			view.setOnClickListener(this);
			ListHolder listHolder = new ListHolder(view);
			return listHolder;
		}

		// 自定义ItemClickListener中的onItemClick方法，在View的onClick方法中调用
		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				TextView tvLabelsId = (TextView) v.findViewById(R.id.tv_labelsId);
				TextView tvLabels = (TextView) v.findViewById(R.id.tv_labels);
				TextView tvUpdateNum = (TextView) v.findViewById(R.id.tv_updateNum);
				// upNums carries the displayed text, including the prefix that setData adds: a
				// label with num 3 is passed on as "今日更新 3".
				mOnItemClickListener.onItemClick(v, tvLabelsId.getText().toString(), tvLabels.getText().toString(), tvUpdateNum.getText().toString());
			}
		}

		/**
		 * 外部定义点击事件
		 *
		 * @param listener
		 *            点击事件
		 */
		public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
			mOnItemClickListener = listener;
		}

		class ListHolder extends RecyclerView.ViewHolder {
			TextView tvLabels;
			TextView tvUpdateNum;

			TextView tvLabelsId;

			public ListHolder(View view) {
				super(view);
				tvLabels = (TextView) view.findViewById(R.id.tv_labels);
				tvUpdateNum = (TextView) view.findViewById(R.id.tv_updateNum);
				tvLabelsId = (TextView) view.findViewById(R.id.tv_labelsId);
			}

			public void setData(int position) {
				tvLabels.setText(uln.userLebels.get(position).name);
				tvUpdateNum.setText("今日更新 " + uln.userLebels.get(position).num);
				// The id is shown as text so that onClick can read it back; for example, id 7
				// becomes "7".
				tvLabelsId.setText("" + uln.userLebels.get(position).id);
			}
		}
	}

	public interface OnRecyclerViewItemClickListener {
		/**
		 * 自定义点击事件接口
		 *
		 * @param view
		 *            点击的 item
		 * @param labels
		 *            标签名
		 * @param upNums
		 *            更新数
		 */
		void onItemClick(View view, String labelId, String labels, String upNums);
	}

	private void initListView() {
		// RecyclerView draws no rows without a layout manager, and initViews runs before any
		// adapter is set.
		LinearLayoutManager llManager = new LinearLayoutManager(this);
		llManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvHuatiList.setLayoutManager(llManager);
	}
	
	public void back(View v) {
		finish();
	}

}
