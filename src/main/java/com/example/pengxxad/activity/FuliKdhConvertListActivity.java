/*
 * Lists redeemable welfare items page by page for the userId extra and opens FuliConvertActivity
 * for a tapped row. The first response creates FuliListBean, the adapter, the scroll and click
 * listeners and a hidden footer. Later pages are requested by the scroll listener when the last
 * row comes to rest in view; they are appended to the same list and the footer is hidden again.
 * isLoadingMore decides which branch parseGoodsData takes and blocks a second page request while
 * one is pending; pageNo is raised before that request and lowered again if it fails.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.bean.FuliListBean;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.util.CommonUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FuliKdhConvertListActivity extends Activity {
	
	@ViewInject(R.id.lv_fuliList)
	private ListView listView;

	/**
	 * Read from the intent with getInt, so a missing extra becomes 0 and is still sent as "0".
	 */
	private Integer userId = null;
	/**
	 * Page numbering starts at 1; this is the last page requested, and the scroll listener
	 * compares it with totalPage.
	 */
	private Integer pageNo = 1;
	private Integer pageSize = 10;

	//底部显示正在刷新页面
	private View mFooterView;
	/**
	 * Measured height used as negative top padding, which pushes the footer out of sight.
	 */
	private int mFooterViewHeight;

	//是否正在加载更多
	private boolean isLoadingMore;
	private GoodsAdapter goodsAdapter;

	/**
	 * Holds every row loaded so far; later pages are appended to its list.
	 */
	public FuliListBean fuliListBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fuli_kdh_list);
		ViewUtils.inject(this);
		initViews();
		initData();
	}

	public void initViews() {
		View view = View.inflate(this, R.layout.fuli_kdh_list_item, null);
		ViewUtils.inject(this, view);
	}
	
	public void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		userId = bundle.getInt("userId");
		getGoodsListDataFromServer();
	}
	
	//得到所有福利数据
	private void getGoodsListDataFromServer() {
		HttpUtils utils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		rParams.addQueryStringParameter("user.id", userId.toString());
		rParams.addQueryStringParameter("pageNo", pageNo.toString());
		rParams.addQueryStringParameter("pageSize", pageSize.toString());
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.FULI_GOODS_LIST_ALL, rParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						parseGoodsData(responseInfo.result);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("获取商品列表失败！！ ");
						// Example: a failed request for page 2 returns pageNo to 1, so the next
						// scroll retries page 2.
						if(isLoadingMore)
							pageNo--;
						refreshComplete();
						CommonUtil.netError(FuliKdhConvertListActivity.this);
					}
				});
	}

	private void parseGoodsData(String result) {
		if(result!=null){
			System.out.println("****返回结果："+result);
			// The first successful response takes this branch, and only it creates the footer and
			// adapter; later responses assume both exist.
			if(!isLoadingMore){
				fuliListBean = JSONObject.parseObject(result, FuliListBean.class);
				//滚动监听
				listView.setOnScrollListener(new GoodsListViewOnScrollListener());
				//底部正在加载页面
				initFooterView();
				goodsAdapter = new GoodsAdapter();
				listView.setAdapter(goodsAdapter);

				listView.setOnItemClickListener(new GoodsListOnItemClickListener());
			}else{
				FuliListBean fuliListBean2 = JSONObject.parseObject(result, FuliListBean.class);
				// Appends the new page in place and refreshes the adapter, so rows already shown
				// keep their positions.
				fuliListBean.list.addAll(fuliListBean2.list);
				goodsAdapter.notifyDataSetChanged();
				refreshComplete();
			}
		}
	}

	//初始化底部正在加载页面
	private void initFooterView() {
		//1.写底部对应的布局文件
		mFooterView = View.inflate(this, R.layout.fuli_listview_footer, null);
		//2.给listview加底部
		listView.addFooterView(mFooterView);
		//3.提前手动测量高度，参1：代表父容器多宽，参2：代表父容器的高度
		mFooterView.measure(0, 0);
		//4.获取测量后的高度
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		//5.改变paddingTop为隐藏
		mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
	}
	
	/**
	 * Only acts during a load-more; it hides the footer and clears the flag so the next bottom
	 * scroll can request again.
	 */
	private void refreshComplete() {
		//1.加载更多的隐藏
		if(isLoadingMore){
			//2.改变paddingTop为隐藏
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
			isLoadingMore = false;
		}
	}
	
	//转向福利商品兑换页面
	private void forwardGoodsConvert(Integer goodsId,Integer exchangeintegralScore,Integer type,String h5Url) {
		// Keys must match those read in FuliConvertActivity.initData.
		Intent intent = new Intent(FuliKdhConvertListActivity.this,FuliConvertActivity.class);
		intent.putExtra("goodsId", goodsId);
		intent.putExtra("exchangeintegralScore", exchangeintegralScore);
		intent.putExtra("type", type);
		intent.putExtra("h5Url", h5Url);
		startActivity(intent);
	}
	
	//返回上一页
	public void back(View v){
		finish();
	}

	class GoodsAdapter extends BaseAdapter{

		BitmapUtils utils = new BitmapUtils(FuliKdhConvertListActivity.this);
		@Override
		public int getCount() {
			// Reports 0 rows until the first response has been parsed.
			return fuliListBean!=null&&fuliListBean.list!=null?fuliListBean.list.size():0;
		}
		@Override
		public Object getItem(int arg0) { 
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			View vi = convertView;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only for newly
			// inflated rows.
			if (vi== null) {
				vi = View.inflate(FuliKdhConvertListActivity.this, R.layout.fuli_list_pager, null);
				viewHolder = new ViewHolder();
				viewHolder.tvGoods = (ImageView) vi.findViewById(R.id.tv_goods);
				viewHolder.nameTv = (TextView) vi.findViewById(R.id.tv_activityName);
				vi.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) vi.getTag();
			}
			
			// position is always below list.size() here, because getCount returns that size and
			// the footer row is not built by this adapter.
			if(fuliListBean!=null&&fuliListBean.list!=null&&fuliListBean.list.size()>0){
				//设置图片url，进行图片的加载
				utils.display(viewHolder.tvGoods, GlobalContants.SERVER_URL+fuliListBean.list.get(position).imgUrl);
				if(fuliListBean.list.get(position)!=null&&fuliListBean.list.get(position).activityName!=null){
					viewHolder.nameTv.setText(fuliListBean.list.get(position).activityName);
				}
			}
			return vi;
		}
	}

	static class ViewHolder {
		ImageView tvGoods;
		TextView nameTv;
	}

	class GoodsListOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			//底部加载页面不对应商品
			if(fuliListBean!=null&&fuliListBean.list!=null&&fuliListBean.list.size()>0&&position<fuliListBean.list.size()){
				forwardGoodsConvert(fuliListBean.list.get(position).id,fuliListBean.list.get(position).exchangeintegralScore,
						fuliListBean.list.get(position).type,fuliListBean.list.get(position).url);
			}
		}
	}
	
	class GoodsListViewOnScrollListener implements AbsListView.OnScrollListener{
		//滚动状态改变时的回调方法
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//1.判断监听listView滑动状态,静止或飞速
			if(scrollState==SCROLL_STATE_IDLE||scrollState==SCROLL_STATE_FLING){
				//2.显示最后条目位置
				if(listView.getLastVisiblePosition()==listView.getCount()-1){
					if(!isLoadingMore){
						//3.显示正在刷新页面
						mFooterView.setPadding(0, 0, 0, 0);
						//4.显示最后条目位置
						listView.setSelection(listView.getCount()-1);
						//5.isLoadingMore为true
						isLoadingMore = true;
						//6.去服务器(网络)请求更多数据
						if(fuliListBean.totalPage>pageNo){
							pageNo ++;
							getGoodsListDataFromServer();
						}else{
							refreshComplete();
							Toast.makeText(FuliKdhConvertListActivity.this, "最后一页了", Toast.LENGTH_SHORT).show();  
						}
					}
				}
			}
		}
		//滚动中的回调
		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		}
	}
}
