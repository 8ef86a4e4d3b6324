/*
 * Shows a paged list of items fetched from the server, with an image and a short date per row, and
 * loads the next page when the user scrolls to the bottom. Each page is requested by an HTTP GET
 * that sends pageNo and pageSize. The response is parsed into ZhuankanListBean: the first page
 * builds the adapter and listeners, and later pages are appended to the same list. The
 * isLoadingMore flag picks between these two paths and blocks a second request while one is in
 * flight. Tapping a row opens MainActivity on pager 3 with that row's url.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.bean.ZhuankanListBean;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.util.CommonUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;

public class ZhuankanListActivity extends Activity {

	@ViewInject(R.id.iv_zhuankan_back)
	private ImageView iv_back;
	@ViewInject(R.id.gv_zhuankan)
	private ListView zhuankanGridView;
	@ViewInject(R.id.tv_gLoadimgMore)// 刷新条
	private TextView mFooterView;
	/**
	 * The page counter starts at 1 and is sent with each request; it only grows once the next page
	 * is confirmed to exist.
	 */
	private Integer pageNo = 1;
	private Integer pageSize = 12;
	/**
	 * Set when a bottom-scroll load starts and cleared by refreshComplete; parseData reads it to
	 * choose between replacing and appending.
	 */
	private boolean isLoadingMore;
	/**
	 * Holds every row loaded so far; the adapter, click listener and scroll listener all read it,
	 * and it stays null until the first successful response.
	 */
	private ZhuankanListBean zklBean;
	private ZhuanKanAdapter zhuanKanAdapter;
	/**
	 * Formats dates as a two-digit year, month and day joined by hyphens.
	 */
	private SimpleDateFormat sFormat = new SimpleDateFormat("yy-MM-dd");
	private Integer currentRow = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhuankan_gridview);
		// Fills the @ViewInject fields from the layout just set, so it must follow setContentView
		// and come before initViews uses mFooterView.
		ViewUtils.inject(this);
		initViews();
		initData();

	}

	private void initViews() {
		View contentView = getLayoutInflater().inflate(R.layout.zhuankan_grid_content, null);
		ViewUtils.inject(this, contentView);
		initFooterView();
	}

	/**
	 * The View parameter lets this be bound as a click handler; it starts MainActivity on pager 3
	 * instead of finishing this screen.
	 */
	public void back(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("currentPagerId", 3);
		startActivity(intent);
	}

	public void close(View view) {
		finish();
	}

	/**
	 * 初始化加载更多的Foot布局
	 */
	private void initFooterView() {
		// The footer stays hidden until a bottom-scroll load begins.
		mFooterView.setVisibility(View.GONE);
	}

	private void initData() {
		getZhuankanListFromServer();
	}

	private void getZhuankanListFromServer() {
		HttpUtils utils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		rParams.addQueryStringParameter("article.pageNo", pageNo.toString());
		rParams.addQueryStringParameter("article.pageSize", pageSize.toString());
		// The request runs asynchronously; on success the body goes to parseData.
		utils.send(HttpMethod.GET, GlobalContants.ZHUANKAN_LIST, rParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("获取专刊列表失败！");
				// A failed next page is asked for again on the next scroll to the bottom.
				if (isLoadingMore) {
					// Example: a scroll raised pageNo from 2 to 3, and the failure puts it back to
					// 2, so the next try asks for 3 again.
					pageNo--;
					refreshComplete();
				}
				// The network error notice shows for failures on the first page and on later
				// pages.
				CommonUtil.netError(ZhuankanListActivity.this);
			}
		});
	}

	private void parseData(String result) {
		// A null or empty body changes no state.
		if (result == null || "".equals(result)) {
			return;
		}
		// The adapter and listeners are attached only after the first page is parsed, so they
		// never run while zklBean is null.
		if (!isLoadingMore) {
			zklBean = JSONObject.parseObject(result, ZhuankanListBean.class);
			zhuankanGridView.setOnScrollListener(new ZhuanGridViewOnScrollListener());
			zhuankanGridView.setOnItemClickListener(new GridOnItemClickListener());
			zhuanKanAdapter = new ZhuanKanAdapter();
			zhuankanGridView.setAdapter(zhuanKanAdapter);
		} else {
			ZhuankanListBean zklBeanMore = JSONObject.parseObject(result, ZhuankanListBean.class);
			// Later pages are added to the end of the existing list, so row positions keep
			// counting up; notifyDataSetChanged then redraws the list.
			zklBean.list.addAll(zklBeanMore.list);
			zhuanKanAdapter.notifyDataSetChanged();
			refreshComplete();
		}
	}

	/**
	 * Has no effect unless a bottom-scroll load is in progress, so the first-page path never hides
	 * or resets anything.
	 */
	private void refreshComplete() {
		if (isLoadingMore) {
			mFooterView.setVisibility(View.GONE);
			isLoadingMore = false;
		}
	}

	class ZhuanKanAdapter extends BaseAdapter {
		/**
		 * Loads each row's image asynchronously into its ImageView.
		 */
		BitmapUtils utils = new BitmapUtils(ZhuankanListActivity.this);

		@Override
		public int getCount() {
			return zklBean.list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder vHolder;
			// Recycled rows reuse the child views stored in their tag, so findViewById runs only
			// once for each newly inflated row.
			if (convertView == null) {
				view = View.inflate(ZhuankanListActivity.this, R.layout.zhuankan_grid_content, null);
				vHolder = new ViewHolder();
				vHolder.iv1 = (ImageView) view.findViewById(R.id.iv_zhuankanContent);
				vHolder.tv = (TextView) view.findViewById(R.id.tv_date);
				view.setTag(vHolder);
			} else {
				view = convertView;
				vHolder = (ViewHolder) view.getTag();
			}
			if (zklBean != null) {
				// The item's imgUrl is a path appended to SERVER_URL.
				String imgUrl = GlobalContants.SERVER_URL + zklBean.list.get(position).imgUrl;
				System.out.println("图片地址：" + imgUrl);
				utils.display(vHolder.iv1, imgUrl);
				String s;
				// A row with no date shows empty text.
				if (zklBean.list.get(position).createDate != null
						&& !"".equals(zklBean.list.get(position).createDate)) {
					s = sFormat.format(zklBean.list.get(position).createDate);
				} else {
					s = "";
				}
				vHolder.tv.setText(s);
			}
			return view;
		}

	}

	static class ViewHolder {
		ImageView iv1;
		TextView tv;
	}

	class GridOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes zklBean.list directly because no header views are added to the
			// list.
			String url = zklBean.list.get(position).url;
			Intent intent = new Intent(ZhuankanListActivity.this, MainActivity.class);
			intent.putExtra("currentPagerId",3);
			intent.putExtra("url", url);
			startActivity(intent);
		}

	}

	class ZhuanGridViewOnScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The bottom check runs when scrolling comes to rest or flings, not while the finger
			// is dragging.
			if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
				System.out.println("LastVisiblePosition:" + zhuankanGridView.getLastVisiblePosition());
				System.out.println("Count:" + zhuankanGridView.getCount());
				// Example: with 12 rows, the check passes when the last visible position is 11.
				if (zhuankanGridView.getLastVisiblePosition() == zhuankanGridView.getCount() - 1) {
					if (!isLoadingMore) {
						mFooterView.setVisibility(View.VISIBLE);
						isLoadingMore = true;
						// Example: with totalPage 3 and pageNo 3, no request is sent; the flag is
						// reset and a "last page" toast is shown.
						if (zklBean.totalPage > pageNo) {
							pageNo++;
							getZhuankanListFromServer();
						} else {
							refreshComplete();
							Toast.makeText(ZhuankanListActivity.this, "最后一页了", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

	}

}
