/*
 * Shows a paged list of reward goods fetched from the server and loads the next page when the user
 * scrolls to the bottom. The constructor inflates the views and sends the first request.
 * parseGoodsData then either builds the list, adapter, listeners and hidden footer on the first
 * response, or appends later pages to the shared fuliListBean. The scroll listener, the request
 * callbacks and refreshComplete share pageNo and isLoadingMore: the listener sets the flag and
 * advances the page, and refreshComplete hides the footer and clears the flag. Tapping an item
 * opens FuliConvertActivity with that item's fields.
 */
package com.example.pengxxad.pager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.activity.FuliConvertActivity;
import com.example.pengxxad.bean.FuliListBean;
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

/**
 * 福利模块
 */
public class FuliViewPager extends BasePager {
	
	/**
	 * Filled by ViewUtils.inject in initViews and must be set before the first response arrives,
	 * since parseGoodsData configures it.
	 */
	@ViewInject(R.id.lv_fuliList)
	private ListView listView;
	/**请求当前页的页数 **/
	private Integer pageNo = 1;
	/**请求时一页的数据量 **/
	private Integer pageSize = 10;
	/**
	 * Parsed from the first page; later pages only append to its list, so totalPage keeps the
	 * value from the first response.
	 */
	public FuliListBean fuliListBean;
	private GoodsAdapter goodsAdapter;
	/** listView的FooterView**/
	private View mFooterView;
	/**
	 * Natural footer height, reused as negative top padding to hide the footer.
	 */
	private  int mFooterViewHeight;
	/** 是否加载更多 */
	private boolean isLoadingMore;
	
	/**
	 * mActivity must be assigned before initViews inflates with it; initData then starts the first
	 * network request.
	 */
	public FuliViewPager(Activity activity) {
		mActivity = activity;
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		mRootView = View.inflate(mActivity, R.layout.fuli_pager, null);
		View listPagerView = View.inflate(mActivity, R.layout.fuli_list_pager, null);
		// Fields are injected from both inflated layouts; the second layout is not kept after
		// injection.
		ViewUtils.inject(this, mRootView);
		ViewUtils.inject(this, listPagerView);
	}

	@Override
	public void initData() {
		getGoodsListDataFromServer();
	}
	
	
	/** 
	 * 到服务器查询所有商品
	 */
	private void getGoodsListDataFromServer(){
		HttpUtils utils =new HttpUtils();
		RequestParams rParams =new RequestParams();
		// A request is sent only for a nonzero user id; otherwise nothing loads and the list
		// listeners are never installed.
		if(Utils.getUserId(mActivity) !=0){
			rParams.addQueryStringParameter("user.id", Utils.getUserId(mActivity)+"");
			rParams.addQueryStringParameter("pageNo", pageNo.toString());
			rParams.addQueryStringParameter("pageSize", pageSize.toString());
			utils.send(HttpRequest.HttpMethod.GET, GlobalContants.FULI_GOODS_LIST_ALL, rParams, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					parseGoodsData(responseInfo.result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println("获取商品列表失败！！ ");
					// Undoes the page increment made by the scroll listener. For example, a failed
					// page 2 puts pageNo back to 1, so the next scroll asks for page 2 again.
					if (isLoadingMore)
						pageNo--;
					refreshComplete();
					CommonUtil.netError(mActivity);
				}
			});
		}
		
	}
	
	/**
	 * 解析服务器返回数据
	 * @param result
	 */
	private void parseGoodsData( String result) {
		if (result != null) {
			System.out.println("****返回结果：" + result);
			// The first-load branch also installs the scroll and click listeners, so they exist
			// only after one successful response.
			if (!isLoadingMore) { // 非加载更多,还是第一次加载
				fuliListBean = JSONObject.parseObject(result, FuliListBean.class);
				// The footer is added here, before setAdapter, which older ListView versions
				// require for footers.
				listView.setOnScrollListener(new GoodsListViewOnScrollListener());
				initFooterView();
				goodsAdapter = new GoodsAdapter();
				listView.setAdapter(goodsAdapter);
				listView.setOnItemClickListener(new GoodsListOnItemClickListener());
			} else { // 走到这里，代表为加载更多功能
				FuliListBean moreFuliListBean = JSONObject.parseObject(result, FuliListBean.class);
				// The adapter reads fuliListBean directly, so appending and then notifying is
				// enough to show the new rows.
				fuliListBean.list.addAll(moreFuliListBean.list);
				goodsAdapter.notifyDataSetChanged();
				// Hides the footer and clears the flag so the next bottom scroll can load again.
				refreshComplete();
			}
		}
	}
	/**
	 * 添加listView的FooterView,并先隐藏起来
	 */
	private void initFooterView() {
		mFooterView = View.inflate(mActivity, R.layout.fuli_listview_footer, null);
		listView.addFooterView(mFooterView);
		// UNSPECIFIED specs let the footer report its natural height. A 60px footer gets top
		// padding -60, which collapses it out of view.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mFooterView.measure(w, h);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
	}

	/**
	 * 隐藏FooterView，加载更多成功完
	 */
	private void refreshComplete() {
		// Acts only during load-more, so a failed first load leaves the state unchanged.
		if (isLoadingMore) {
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
			isLoadingMore = false;
		}
	}
	private void forwardGoodsConvert(Integer goodsId,Integer exchangeintegralScore,Integer type,String h5Url,String activityName) {
		Intent intent =new Intent(mActivity,FuliConvertActivity.class);
		intent.putExtra("goodsId", goodsId);
		intent.putExtra("exchangeintegralScore", exchangeintegralScore);
		intent.putExtra("type", type);
		intent.putExtra("h5Url", h5Url);
		intent.putExtra("activityName", activityName);
		// Request code 10 identifies this launch when the result returns to mActivity.
		mActivity.startActivityForResult(intent, 10);
	}
	
	
	class GoodsAdapter extends BaseAdapter{
		/**
		 * One BitmapUtils instance is shared by all rows of this adapter.
		 */
		BitmapUtils utils =new BitmapUtils(mActivity);
		@Override
		public int getCount() {
			// Returns zero when nothing has been parsed yet, so the list is empty until data
			// arrives.
			return (fuliListBean != null && fuliListBean.list != null) ? fuliListBean.list.size() : 0;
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
			View view ;
			ViewHolder vHolder ;
			// Recycled rows keep their ViewHolder in the tag, which avoids a new inflate and
			// findViewById lookups for each row.
			if(convertView == null){
				view =View.inflate(mActivity, R.layout.fuli_list_pager, null);
				vHolder =new ViewHolder();
				vHolder.tvGoods =(ImageView) view.findViewById(R.id.tv_goods);
				vHolder.nameTv =(TextView) view.findViewById(R.id.tv_activityName);
				view.setTag(vHolder);
			}else{
				view=convertView;
				vHolder=(ViewHolder) view.getTag();
			}
			
			if(fuliListBean !=null && fuliListBean.list !=null){
				if(fuliListBean.list.size()>0){
					// Image URL is SERVER_URL followed by the item's imgUrl.
					utils.display(vHolder.tvGoods, GlobalContants.SERVER_URL+fuliListBean.list.get(position).imgUrl);
					if(fuliListBean.list.get(position) !=null && fuliListBean.list.get(position).activityName !=null)
						vHolder.nameTv.setText(fuliListBean.list.get(position).activityName);
				}
			}
			
			return view;
		}
		
	}
	static class ViewHolder{
		ImageView tvGoods;
		TextView nameTv;
	}
	
	class GoodsListOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer's position equals the list size, so the bounds check ignores taps on the
			// footer.
			if(fuliListBean != null && fuliListBean.list !=null && fuliListBean.list.size() >0 && position < fuliListBean.list.size()){
				forwardGoodsConvert(fuliListBean.list.get(position).id,fuliListBean.list.get(position).exchangeintegralScore,
						fuliListBean.list.get(position).type,fuliListBean.list.get(position).url,fuliListBean.list.get(position).activityName);
			}
		}
		
	}
	
	/**
	 * 商品列表监听滑动事件的listener
	 */
	class GoodsListViewOnScrollListener implements AbsListView.OnScrollListener {
		// 滚动状态改变的时候调用
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 静止或惯性滑动时，判断当前显示的条目是不是商品列表里面的最后一条
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) && listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
				// Footer View应该展示出来
				if (!isLoadingMore) // 当前不处于加载更多，可以加载更多
				{
					// Zero padding reveals the footer, and setSelection scrolls it into view.
					mFooterView.setPadding(0, 0, 0, 0);
					listView.setSelection(listView.getCount() - 1);
					// Set before the request so repeated idle or fling events at the bottom cannot
					// send duplicate requests.
					isLoadingMore = true;
					// 去请求服务器端更多数据
					if (fuliListBean.totalPage > pageNo) // 还有下一页
					{
						// With totalPage 3, pages 2 and 3 are requested in turn. When pageNo
						// reaches 3 the else branch hides the footer and shows the toast.
						pageNo++;
						getGoodsListDataFromServer();
					} else {
						refreshComplete();
						Toast.makeText(mActivity, "最后一页了", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		// 滚动的时候调用
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
