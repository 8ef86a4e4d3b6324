/*
 * Builds a home page from server JSON: a scrolling article list whose header holds an image
 * carousel and a pinned article, plus a footer that loads further pages. The constructor inflates
 * and injects the views, then initData sends requests for the update count and the first article
 * page. When the first page arrives, parseArticleListData attaches the header, footer, adapter and
 * listeners, and only then requests the pinned article and the carousel images. Scrolling to the
 * bottom increments pageNo and fetches the next page, which is appended to klvb.list.
 * isLoadingMore marks a page load in progress and refreshComplete clears it. The carousel uses a
 * near-endless adapter whose positions are taken modulo the image count, and a handler that
 * advances it every 4 seconds until stopCarousel.
 */
package com.example.pengxxad.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.activity.Detail;
import com.example.pengxxad.activity.KaiyanSetXingqiuActivity;
import com.example.pengxxad.bean.ArticleBean;
import com.example.pengxxad.bean.KaiyanImageBean;
import com.example.pengxxad.bean.KaiyanListViewBean;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Date;
import java.util.List;

public class KaiyanViewPager extends BasePager {

	@ViewInject(R.id.lv_articleList)
	private ListView articleListView;
	
	@ViewInject(R.id.vp_kaiyanViewPager)
	public ViewPager mViewPager;
	
	@ViewInject(R.id.dot_layout)
	private LinearLayout dot_layout;
	
	@ViewInject(R.id.tv_kaiyan_imageBottom_left)
	public TextView kyBottomLeftTv;
	@ViewInject(R.id.tv_kaiyan_imageBottom_right)
	private TextView tv_kaiyan_imageBottom_right;
	@ViewInject(R.id.tv_kaiyan_imageBottom_left)
	private TextView tvKyLeft;
	@ViewInject(R.id.iv_xingqu)
	private ImageView ivXingqiu;
	
	private List<KaiyanImageBean> kImageList;
	
	/**
	 * Article list model. It is created from the first page, and each later page is appended to
	 * its list. Both the adapter and the item click listener read it.
	 */
	public KaiyanListViewBean klvb;
	/**
	 * Carousel model. parseData replaces it with the server response, and the image adapter,
	 * initDots and updateDot all read it.
	 */
	private KaiyanImageBean kib;
	
	private View mFooterView;
	private View headView; 
	
	private ImageView imageView;
	
	/**
	 * Measured footer height. Used as a negative top padding, it hides the footer.
	 */
	private int mFooterViewHeight;
	/**
	 * Set to true when a bottom scroll starts a load and cleared by refreshComplete. It blocks a
	 * second load and tells parseArticleListData to append instead of building the list.
	 */
	private boolean isLoadingMore; 
	
	/**
	 * Screen width in pixels, used only to size the pinned article image.
	 */
	private int width;
	private int height;
	private Integer userId;
	/**
	 * Computed after each page result. It stays null until the first page is parsed.
	 */
	private Integer totalPage;
	/**
	 * One-based page number to request. It is incremented before a load-more request and
	 * decremented when that request fails.
	 */
	private Integer pageNo=1;
	private Integer pageSize=10;
	
	public  Handler handler;
	
	private ArticleAdapter articleAdapter;
	
	/**
	 * initViews must run first, because initData and initListener use the views it injects.
	 */
	public KaiyanViewPager(Activity activity){
		this.mActivity = activity;
		initViews();
		initData();
		initListener();
		kib= new KaiyanImageBean();
	}
	
	
	@Override
	public void initViews() {
		mRootView = View.inflate(mActivity, R.layout.kaiyan_pager, null);
		headView = View.inflate(mActivity, R.layout.kaiyan_headview_pager, null);
		View headImageView = View.inflate(mActivity, R.layout.kaiyan_imageview, null);
		// Injection runs against each inflated tree, so every @ViewInject field is found in
		// whichever layout holds it. headView is kept because it becomes the list header.
		ViewUtils.inject(this, mRootView);
		ViewUtils.inject(this, headView);
		ViewUtils.inject(this, headImageView);
	}

	@Override
	public void initData() {
		// initBottom and getWidthHeight finish at once. The two requests complete later, through
		// their callbacks.
		initBottom();
		getWidthHeight();
		initArticleUpdateCount();
		getArticleListDataFromServer();
		clickXingqiu();
	}
	
	/**
	 * 获取文章更新数...
	 */
	private void initArticleUpdateCount(){
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.GET, GlobalContants.GET_ARTICLE_UPDATE_COUNT, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseArticleUpdateData(responseInfo.result); 
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("获取轮播图片失败！！ ");
			}
		});
	
	}
	
	/**
	 * 解析文章更新数...
	 * @param result
	 */
	protected void parseArticleUpdateData(String result) {
		if (result != null) {
			JSONObject job = JSONObject.parseObject(result);
			// Only a response with success true updates the label. A missing or empty count shows
			// as zero, e.g. count "" gives "0篇更新".
			if (job.getBoolean("success")) {
				String s = job.getString("count");
				if (s == null || "".equals(job.getString("count"))) {
					s = "0";
				}
				tv_kaiyan_imageBottom_right.setText(s+"篇更新");
			}
		}
	
	}
	
	/**
	 * 设置星球
	 */
	private void clickXingqiu(){
		ivXingqiu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A user id of 0 means no one is logged in, so only a toast appears.
				if (Utils.getUserId(mActivity)==0) {
					Utils.showToast(mActivity, "请先登录！");
				}else {
					Intent intent = new Intent(mActivity, KaiyanSetXingqiuActivity.class);
					mActivity.startActivity(intent);
				}
			}
		});
	}
	

	/**
	 * 初始化底部
	 */
	private void initBottom(){
		// The left caption shows today's weekday text as produced by Utils.getWeekOfDate.
		String week = Utils.getWeekOfDate(new Date());
		tvKyLeft.setText(week);
	}
	
	
	private void initListener() {
		// Each page change re-highlights the dot for the image now shown.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {// 设置页面监听

					@Override
					public void onPageSelected(int arg0) {// 当某个页面被选中
						updateDot();
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}
	
	/**
	 * 获取屏幕宽、高 
	 */
	private void getWidthHeight(){
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		// Display size in pixels. Only width is read later.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
	}

	/**
	 * 获取服务器数据
	 */
	private void getDataFromServer(){
		HttpUtils utils = new HttpUtils();
		// Carousel images are requested once, after the first article page has been parsed.
		utils.send(HttpMethod.GET, GlobalContants.GETHOMEPAGEVIEWLIST_URL, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseData(responseInfo.result); 
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("获取轮播图片失败！！ ");
			}
		});
	}
	
	/**
	 * 获取置顶文章...
	 */
	private void getTopArticleDataFromServer(){
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.GET, GlobalContants.getArticleIsSetTopForAndroid, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseTopArticleData(responseInfo.result); 
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("获取置顶文章失败！！ ");
			}
		});
	}
	
	/**
	 * 获取文章列表数据
	 */
	private void getArticleListDataFromServer(){
		HttpUtils utils = new HttpUtils();
		// Paging parameters. For example, pageNo 2 with pageSize 10 asks for the second block of
		// ten articles.
		RequestParams rParams = new RequestParams();
		rParams.addQueryStringParameter("article.pageNo", pageNo.toString());
		rParams.addQueryStringParameter("article.pageSize", pageSize.toString());
		utils.send(HttpMethod.GET, GlobalContants.GET_ARTICLELIST_USER_URL, rParams,  new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseArticleListData(responseInfo.result); 
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("获取文章列表失败！！ ");
				// A failed next page is asked for again on the next scroll to the bottom.
				if (isLoadingMore) {
					pageNo = pageNo - 1;
					refreshComplete();
				}
				CommonUtil.netError(mActivity);
			}
		});
	}
	
	/**
	 * 解析置顶文章数据
	 * @param result
	 */
	private void parseTopArticleData(String result){
		final ArticleBean ab = JSONObject.parseObject(result, ArticleBean.class);
		if (ab.success) {
			//数据对应的控件赋值....
			BitmapUtils utils = new BitmapUtils(mActivity);
			// The views are looked up in mRootView, and each null check skips any view that tree
			// does not contain.
			ImageView topView = (ImageView) mRootView.findViewById(R.id.iv_articleTopImage);
			TextView tvTitle=(TextView) mRootView.findViewById(R.id.tv_articleTitleTop);
			TextView tvRecMsg=(TextView) mRootView.findViewById(R.id.tv_articleMemoTop);
			TextView tvLabels=(TextView) mRootView.findViewById(R.id.tv_topLabelText);
			
			if (topView != null) {
				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) topView.getLayoutParams();
				// The image height is kept in proportion to the width. For example, width 1080
				// gives (1077 * 16) / 30 = 574 after integer division.
				para.height=(width-3)*16/30;
				topView.setLayoutParams(para);
				utils.display(topView, GlobalContants.SERVER_URL+ab.imgUrl);
				topView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The image, title, memo and label each open the same article.
						forwardArticleInfo(ab.id,ab.title);
					}
				});
			}
			if (tvTitle!= null) {
				tvTitle.setText(ab.title);
				tvTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						forwardArticleInfo(ab.id,ab.title);
					}
				});
			}
			if (tvRecMsg!= null) {
				tvRecMsg.setText(ab.recMsg);
				tvRecMsg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						forwardArticleInfo(ab.id,ab.title);
					}
				});
			}
			// Only the first comma-separated label is shown, e.g. "a,b" shows "a". A null or empty
			// label string leaves the label untouched.
			if (ab.labelsNames == null || "".equals(ab.labelsNames)) {
			}else {
				String[] labels = ab.labelsNames.split(",");
				if (tvLabels != null && labels.length>0) {
					tvLabels.setText(labels[0]);
					tvLabels.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							forwardArticleInfo(ab.id,ab.title);
						}
					});
				}
			}
			
			
		}
	}
	
	/**
	 * 解析文章列表
	 * @param result
	 */
	private void parseArticleListData(String result){
		if (result == null || "".equals(result)) {
			System.out.println("返回文章列表数据为空！");
		}else {
			
			System.out.println("文章列表："+result);
		
			// Only the initial request is sent while isLoadingMore is false, so the header,
			// footer, adapter and listeners are attached once. The header and footer are added
			// before setAdapter, which older ListView versions require.
			if(!isLoadingMore){
			//文章列表
			klvb = JSONObject.parseObject(result, KaiyanListViewBean.class);
			//头部轮播图、置顶文章
			articleListView.addHeaderView(headView);
			
			//listview注册滚动监听
			articleListView.setOnScrollListener(new ArticleListViewOnScrollListener());
			
			//Footer View
			initFooterView();
			
			//创建adapter
			articleAdapter = new ArticleAdapter();
			articleListView.setAdapter(articleAdapter);
			//listview item点击监听...
			articleListView.setOnItemClickListener(new ArticleListOnItemClickListener());
			
			//置顶文章
			getTopArticleDataFromServer();
			//轮播图片...
			getDataFromServer();
			
			}else {
				// A later page is parsed separately and its items appended to the existing list,
				// so earlier rows keep their positions.
				KaiyanListViewBean	klvbMore = JSONObject.parseObject(result, KaiyanListViewBean.class);
				klvb.list.addAll(klvbMore.list);
				
				//刷新adapter
				articleAdapter.notifyDataSetChanged();
				
				// Hides the footer again and clears isLoadingMore, so that the next bottom scroll
				// can load.
				refreshComplete();
			}
			
			if (klvb != null) {
				//获取总页数...
				if (klvb.total%pageSize == 0) {
					totalPage = klvb.total/pageSize; 
				} else {
					totalPage = klvb.total/pageSize + 1; 
				}
			}
			
		}
	}
	

	
	/**ListView item监听器*/
	class ArticleListOnItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//position 0 为头部，超出列表的为底部
			if (klvb != null && klvb.list != null && klvb.list.size() >0
					&& position > 0 && position <= klvb.list.size()) {
				forwardArticleInfo(klvb.list.get(position-1).id, klvb.list.get(position-1).title);
			}
		}
	}
	
	
	/** 文章列表adapter **/
	class ArticleAdapter extends BaseAdapter{
		 BitmapUtils utils = new BitmapUtils(mActivity);

		public ArticleAdapter() {}

		@Override
		public int getCount() {
			// The count comes straight from klvb.list. The adapter is created only after klvb has
			// been parsed.
			return klvb.list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object or id. The click listener reads klvb by position instead.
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
			// A recycled row already holds its ViewHolder in its tag, so no lookup is repeated.
			if (convertView == null) {
				view = View.inflate(mActivity, R.layout.list_article_item, null);
				vHolder=new ViewHolder();
				
				vHolder.iv= (ImageView) view.findViewById(R.id.iv_articleImage);
				vHolder.articleTypeTv = (TextView) view.findViewById(R.id.tv_articleType);
				vHolder.articleTitleTv = (TextView) view.findViewById(R.id.tv_articleTitle);
				vHolder.wechatTv = (TextView) view.findViewById(R.id.tv_articleWechat);
				/**
				 * 之所以出现ViewHolder的原因也是因为android在设置一个view时，必须先查找到这个view，在不断循环中，findViewByld是耗时的操作！如果频繁调用的话，也会影响性能！因此我们最好做一下缓存index 只调用一次findViewById，然后将内容都存放到ViewHolder中，
				 * 
				 */
				view.setTag(vHolder);
			} else {
				view = convertView;
				vHolder = (ViewHolder) view.getTag();
			}
			
			if (klvb != null && klvb.list != null) {
				vHolder.articleTitleTv.setText(klvb.list.get(position).title);
				
				String names = klvb.list.get(position).labelsNames;
				System.out.println("标签："+names);
				String[] lNames;
				// A null label string hides the type tag. Otherwise the first comma-separated
				// label is shown, e.g. "x,y" shows "x".
				if (names == null) {
					lNames= "".split(",");
				}else {
					lNames= names.split(",");
				}
				if (names != null && lNames.length >0) {
					vHolder.articleTypeTv.setVisibility(View.VISIBLE);
					vHolder.articleTypeTv.setText(lNames[0]);
				}else {
					vHolder.articleTypeTv.setVisibility(View.INVISIBLE);
				}
				
				vHolder.wechatTv.setText(klvb.list.get(position).wechatName);
				// Image paths from the server are relative and are joined to SERVER_URL.
				utils.display(vHolder.iv, GlobalContants.SERVER_URL+klvb.list.get(position).imgUrl);
			}
			return view;
		}
		
	}
	
	
	/**
	 * FooterView
	 */
	private void initFooterView(){
		mFooterView = View.inflate(mActivity, R.layout.refresh_listview_footer, null);//FooterView
		articleListView.addFooterView(mFooterView);
		
		// measure(0, 0) measures with an unspecified size, so getMeasuredHeight returns the
		// footer's natural height. A top padding of minus that height hides it, e.g. a height of
		// 60 gives padding -60.
		mFooterView.measure(0, 0);// 主动通知系统,重新测量宽高
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
	}
	
	/**
	 * 加载更多
	 */
	class ArticleListViewOnScrollListener implements OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Both the idle and fling states are checked, so a fling that ends at the bottom also
			// loads.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				
				//判断是否到底部...
				if (articleListView.getLastVisiblePosition() ==  articleListView.getCount()-1 && !isLoadingMore) {
					//显示加载提示...
					mFooterView.setPadding(0,0,0,0);
					// Jumps to the footer so that its loading text is on screen.
					articleListView.setSelection(articleListView.getCount()-1);//重定向到最后一条
					isLoadingMore=true;
					// For example, with totalPage 3 and pageNo 2, page 3 is requested. At pageNo 3
					// the footer is hidden again and a toast says it is the last page.
					if (totalPage>pageNo) {
						pageNo = pageNo + 1;
						getArticleListDataFromServer();
					}else {
						refreshComplete();
						Toast.makeText(mActivity, "最后一页了", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
	}
	
	

	
	/**
	 * 加载完成，恢复状态
	 */
	private void refreshComplete() {
		// The guard means a second call does nothing.
		if (isLoadingMore) {//加载...
			//隐藏加载提示...
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
			isLoadingMore=false;
		}
	}
	
	/**
	 * 文章详情
	 * @param articleId
	 * @param title
	 */
	private void forwardArticleInfo(Integer articleId,String title){
		Intent intent = new Intent(mActivity, Detail.class);
		Bundle bundle = new Bundle();
		// Both ids are passed as strings; the user id is the one logged in now, 0 for none.
		userId = Utils.getUserId(mActivity);
		// The user id is read fresh on each call.
		bundle.putString("userId", userId+"");
		bundle.putString("articleId", articleId+"");
		bundle.putString("artileTitle", title);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}
	
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the pager.
	 */
	private Handler handlerChange = new Handler(){
		public void handleMessage(Message msg) {
				// Each message moves one page forward and posts the next one, so once started the
				// carousel advances every 4 seconds until stopCarousel.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				handlerChange.sendEmptyMessageDelayed(0, 4000);
		};
	};
	
	/**
	 * 停止轮播，宿主Activity销毁时调用
	 */
	public void stopCarousel() {
		// Removes every pending message, and with them the self-reposted advance, so the carousel
		// stops.
		handlerChange.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 解析轮播图片数据
	 * @param result
	 */
	private void parseData(String result){
		// The adapter, dots and first highlight are set before the first delayed advance is
		// posted.
		kib = JSONObject.parseObject(result, KaiyanImageBean.class);
		//ViewPager与PagerAdapter关联.
		mViewPager.setAdapter(new ImageAdapter());
		//初始化小圆点
		initDots();
		//默认第一张显示...
		updateDot();
		//自动翻页
		handlerChange.sendEmptyMessageDelayed(0, 4000);
	}
	
	/**ViewPager的适配器*/
	class ImageAdapter extends PagerAdapter {
		BitmapUtils utils = new BitmapUtils(mActivity);

		public ImageAdapter() {}
		
		@Override
		public int getCount() {
			// A count of Integer.MAX_VALUE allows swiping in one direction almost without end.
			// Real images are picked by position modulo the list size.
			return Integer.MAX_VALUE;
		}

		/**
		 * view: 当前创建的view
		 * object: instantiateItem()中返回的对象
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself as the page key, so identity
			// comparison matches them.
			return view == object;
		}

		/**
		 * 初始化一个条目
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A fresh view is inflated for each page. It is added to the container only when image
			// data exists.
			View view = View.inflate(mActivity, R.layout.kaiyan_imageview,null);
			
			//设置数据
			if (kib != null && kib.list != null && kib.list.size()>0) {
				imageView = (ImageView) view.findViewById(R.id.iv_ky_image);
				
				// For example, with 3 images, position 7 shows index 7 % 3 = 1, the second image.
				// The click handler uses the same index.
				String imagUrl = GlobalContants.SERVER_URL+kib.list.get(position % kib.list.size()).imgUrl;
				utils.display(imageView, imagUrl);
				
				container.addView(view);
				// 设置监听
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							forwardArticleInfo(kib.list.get(position % kib.list.size()).articleId,kib.list.get(position % kib.list.size()).title);
						}
				}); 
			}
			
			return view;
		}

		/**
		 * 销毁一个条目 
		 * @param container: ViewPager
		 * @param position: 要销毁的对象的索引 
		 * @param object: 要销毁的对象
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned as the key.
			container.removeView((View) object);

		}

	}
	
	/**
	 * 初始化小圆点。
	 */
	public void initDots() {
		// Creates one 13×13 px dot per image, each spaced 5 px from the previous one except the
		// first.
		for (int i = 0; i < kib.list.size(); i++) { 
			// 初始化小圆点
			View view = new View(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					13, 13);
			if (i != 0) {
				params.leftMargin = 5;
			}
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.dot_selectot);

			// 把布局文件添加到线性布局中
			dot_layout.addView(view);
		}
	}
	
	/**
	 * 更新选中的小圆点。
	 */
	private void updateDot() {

		int currentPage;
		if (kib != null && kib.list != null && kib.list.size() > 0) {
			// For example, current item 10 with 4 images selects dot 2. With no images, dot 0 is
			// used.
			currentPage = mViewPager.getCurrentItem() % kib.list.size();
		} else {
			currentPage = 0;
		}

		for (int i = 0; i < dot_layout.getChildCount(); i++) {
			View view = dot_layout.getChildAt(i);
			// Only the dot for the current image is enabled, and the rest are disabled. The
			// enabled state drives the dot's background.
			view.setEnabled(i == currentPage);
		}

	}
	/**
	 * Holds the four row views found once per inflated row, so that recycled rows reuse them.
	 */
	static class ViewHolder {
		ImageView iv;
		TextView articleTypeTv,articleTitleTv,wechatTv;
	}
}
