/*
 * Shows a paged, vertical list of the articles under one label, taking the label id, name and
 * count from the launching intent's extras. initIntent fills the header and initListView sets the
 * layout manager, then getDataFromServer requests page pageNo. parseData builds the adapter from
 * the first response, or appends to lalb.articles when isLoadMore is set. The scroll listener sets
 * isLoadMore and increments pageNo when the list stops near its end, and a failed request rolls
 * both back. Tapping a row reads its hidden id text and opens Detail with that article id.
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
import com.example.pengxxad.bean.LabelsArticleListBean;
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
 * 话题文章列表
 * */
public class UserLabelsArticleListActivity extends Activity {
	/**
	 * Filled by ViewUtils.inject in onCreate, so none of these views can be used before that call.
	 */
	@ViewInject(R.id.tv_labels)
	private TextView tvLabels;
	@ViewInject(R.id.tv_updateNum)
	private TextView tvUpdateNum;
	@ViewInject(R.id.lv_articleList)
	private RecyclerView lvArticleList;
	private ListAdapter listAdapter;
	private String labelsId;
	private String labelsName;
	private String num;
	/**
	 * Holds every article loaded so far; the adapter reads it directly at bind time, and later
	 * pages are appended to its list.
	 */
	private LabelsArticleListBean lalb;
	/**
	 * True while a next-page request is pending. It sends parseData down the append path and stops
	 * the scroll listener from starting another request.
	 */
	private boolean isLoadMore = false;
	/**
	 * One-based number of the last page requested, sent as the pageNo query parameter.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Taken from the first response, or 1 when the server omits it; paging stops when pageNo
	 * reaches it.
	 */
	private int totalPage;
	private LinearLayoutManager llArticleManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_huati_article_list);
		// Injection has to come first, because initIntent writes into tvLabels and tvUpdateNum.
		ViewUtils.inject(this);
		initViews();
		initData();
	}

	private void initViews() {
		
	}
	/**
	 * Order matters: initIntent must set labelsId before getDataFromServer sends it.
	 */
	public void initData() {
		initIntent();
		initListView();
		getDataFromServer();
	}
	
	private void getDataFromServer(){
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("label.id", labelsId);
		params.addQueryStringParameter("pageNo", pageNo+"");
		// Lets a repeat of the same GET within 5000 ms be answered from the xUtils cache.
		utils.configCurrentHttpCacheExpiry(5000);
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.USER_QUERY_LABELS_ARTILCE_LIST, params, new RequestCallBack<String>() {

 			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
 				parseData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the pageNo increment from the scroll listener, so the next idle scroll
				// asks for the same page again.
				if(isLoadMore){
					isLoadMore = false;
					pageNo--;
				}
				CommonUtil.netError(UserLabelsArticleListActivity.this);
			}

		});
	}
	
	protected void parseData(String result){
		// First page: the adapter and the scroll listener are attached only when at least one
		// article came back; otherwise the list stays empty and no paging can start.
		if(!isLoadMore){
			lalb = JSONObject.parseObject(result, LabelsArticleListBean.class);
			if(lalb!=null&&lalb.articles!=null&&lalb.articles.size()>0){
				// For example, a missing totalPage gives 1, so the first scroll to the end shows
				// the last-page toast.
				totalPage = (lalb.totalPage==null)?1:lalb.totalPage;
	 			listAdapter = new ListAdapter();
				lvArticleList.setAdapter(listAdapter);
				lvArticleList.setOnScrollListener(new ListViewOnScrollListener());
				OnclickListener();
			}
		}else{
			// The append path relies on lalb and listAdapter having been set up by the first-page
			// branch.
			LabelsArticleListBean labelsBean = JSONObject.parseObject(result, LabelsArticleListBean.class);
			lalb.articles.addAll(labelsBean.articles);
			listAdapter.notifyDataSetChanged();
			isLoadMore = false;
		}
	}
	//设置监听事件
	private void OnclickListener() {
		// Set right after the adapter is created, so every row click reaches forwardArticleInfo.
		listAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, String articleId) {
				System.out.println("文章id" + articleId);
				forwardArticleInfo(articleId);
			}
		});
	}
	private void forwardArticleInfo(String articleId){
		Intent intent = new Intent(this,Detail.class);
		Bundle bundle = new Bundle();
		bundle.putString("articleId", articleId + "");
		intent.putExtras(bundle);
		startActivity(intent);
	}
	private void initIntent() {
		// Expects the extras "labelId", "name" and "num" from the caller.
		Bundle bundle = this.getIntent().getExtras();
		this.labelsId = bundle.getString("labelId");
		this.labelsName = bundle.getString("name");
		this.num = bundle.getString("num");
		tvLabels.setText(labelsName);
		tvUpdateNum.setText(num);
	}
	private void initListView() {
		llArticleManager = new LinearLayoutManager(this);
		llArticleManager.setOrientation(LinearLayoutManager.VERTICAL);
		lvArticleList.setHasFixedSize(true);
		lvArticleList.setLayoutManager(llArticleManager);
	}

	/**
	 * 自定义监听接口
	 * **/
	public interface OnRecyclerViewItemClickListener {
		/**
		 * The second argument receives the article id read from the clicked row.
		 */
		void onItemClick(View view, String labelsId);
	}

	/**
	 * Binds rows straight from lalb.articles. The adapter is the one click handler for all rows
	 * and turns a click into the row's article id.
	 */
	public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListHolder> implements View.OnClickListener{
		private OnRecyclerViewItemClickListener mOnItemClickListener = null;
		BitmapUtils utils = new BitmapUtils(UserLabelsArticleListActivity.this);
		
		@Override
		public void onClick(View view) {
			
			if (mOnItemClickListener != null) {
				TextView tvId = (TextView) (view.findViewById(R.id.tv_labelsId));
				mOnItemClickListener.onItemClick(view,tvId.getText().toString());
			}
		}
		
		@Override
		public int getItemCount() {
 			// Returns 0 until a response with articles has been parsed.
 			return lalb!=null&&lalb.articles!=null?lalb.articles.size():0;
		}

		@Override
		public void onBindViewHolder(ListHolder holder, int position) {
 			holder.setData(position);
		}

		@Override
		public ListHolder onCreateViewHolder(ViewGroup parent, int arg1) {
			View view =View.inflate(UserLabelsArticleListActivity.this, R.layout.user_huati_article_list_item, null);
			view.setOnClickListener(this);
			return new ListHolder(view);
		}
		
		
		class ListHolder extends RecyclerView.ViewHolder{
			ImageView ivArticleImg;
			TextView tvLabels;
			TextView tvTitle;
			TextView tvId;
			public ListHolder(View view) {
				super(view);
				ivArticleImg = (ImageView) view.findViewById(R.id.iv_articleImg);
				tvLabels = (TextView) view.findViewById(R.id.tv_labels);
				tvTitle = (TextView) view.findViewById(R.id.tv_title);
				tvId = (TextView) view.findViewById(R.id.tv_labelsId);
			}
			public void setData(int position){
				// The image URL is SERVER_URL followed by the article's relative imgUrl.
				utils.display(ivArticleImg, GlobalContants.SERVER_URL+lalb.articles.get(position).imgUrl);
				tvLabels.setText(labelsName);
				tvTitle.setText(lalb.articles.get(position).title);
				// Stores the article id as text so onClick can recover it from the view.
				tvId.setText(lalb.articles.get(position).id+"");
 			}
		}
		public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
			mOnItemClickListener = onItemClickListener;
		}
	}
	
	public class ListViewOnScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
			// State 0 is RecyclerView's idle state. For example, with 10 loaded and the last
			// visible position at 8, 10 - 8 = 2, which is at most 2, so the next page is
			// requested.
			if(scrollState==0&&!isLoadMore){
				int visiPos = llArticleManager.findLastVisibleItemPosition();
				if(lalb!=null&&lalb.articles!=null){
					if(lalb.articles.size() - visiPos <=2){
						// When the last page is already loaded, only a toast is shown and no
						// request is sent.
						if(pageNo==totalPage){
							Utils.showToast(UserLabelsArticleListActivity.this, "最后一页了");
						}else{
							isLoadMore = true;
							pageNo++;
							getDataFromServer();
						}
						
					}
				}
				
			}
		}
		    @Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				
			}
	}
	
	
	
	/**
	 * Closes this screen and returns to the one below it.
	 */
	public void back(View view){
		finish();
	}
	
}
