/*
 * Shows one public account's profile (head image, name and intro from the launching Intent's
 * extras), a paged list of its articles and follow/unfollow buttons, all backed by xUtils GET
 * requests. onCreate injects the views, then initData reads the extras, asks whether the user
 * follows the account, requests page 1 and wires both buttons; getWechatId must run first because
 * every request reads wechatId. The first page's reply builds the adapter and listeners over
 * adLBean. Later pages, requested by the scroll listener while isLoadingMore is set, are appended
 * to adLBean.list, which the adapter and click listener read directly. Tapping an article opens
 * Detail with its id.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.bean.DusheArticleListBean;
import com.example.pengxxad.dialog.GuanzhuDialog;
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

/**
 * 独社公众号详情
 */
public class DusheArticleListActivity extends Activity{

	/**
	 * Filled by ViewUtils.inject in onCreate from the annotated ids, so any method touching these
	 * views must run after that call.
	 */
	@ViewInject(R.id.lv_articleList)
	private ListView articleListView;
	
	@ViewInject(R.id.iv_fl_convert_back)
	private ImageView iv_fl_convert_back;
	
	@ViewInject(R.id.ci_headImg)
	private CircularImage ciHeadImg;
	
	
	@ViewInject(R.id.tv_name)
	private TextView tvName;
	
	@ViewInject(R.id.tv_introduce)
	private TextView tvIntroduce;
	
	@ViewInject(R.id.tv_dingyue)
	private TextView tv_dingyue; //订阅
	
	@ViewInject(R.id.tv_dingyueQx)
	private TextView tv_dingyueQx; //取消订阅
	
	
	/**
	 * Sent as "wechat.id" to the list and follow endpoints and as "user.wechatId" to the status
	 * query; when null or empty the follow buttons are hidden and clicks only toast.
	 */
	private String wechatId;

	/**
	 * Copied from the Intent extras in getWechatId; headImg is a path that gets appended to
	 * GlobalContants.SERVER_URL.
	 */
	public String headImg;
	public String name;
	public String introduce;
	public String url;
	
	private ArticleAdapter articleAdapter;
	/**
	 * Both values are sent as strings. pageNo starts at 1 and grows by one per load-more; a failed
	 * load-more takes it back.
	 */
	private Integer pageSize = 10;//每页显示行数
	private Integer pageNo = 1;//页码
	/**
	 * Set only from the first page's reply. The scroll listener loads more only while it exceeds
	 * pageNo, e.g. with totalPage 3 two scrolls fetch pages 2 and 3 and the third shows the
	 * last-page toast.
	 */
	private Integer totalPage;
	/**
	 * Holds the first page; later pages' rows are appended to its list, so it is the single data
	 * source for the adapter and the click listener.
	 */
	private DusheArticleListBean adLBean;
	
	
	/**
	 * True from the start of a load-more until its page is appended or its request fails. It
	 * decides whether parseData replaces or appends, and it blocks a second request while set.
	 */
	private boolean isLoadingMore;
	/**
	 * Hidden by a negative top padding equal to its measured height and shown again with padding
	 * 0.
	 */
	private View mFooterView; 										// 底部的view
	private int mFooterViewHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, which is when Android fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dushe_article_list);
		// Must precede initViews and initData, which both dereference the injected fields.
		ViewUtils.inject(this);
		
		initViews();
		initData();
	}

	private void initViews() {
		//底部加载更多
		mFooterView = View.inflate(this, R.layout.dushe_article_list_footer, null);
		// Zero for both specs means UNSPECIFIED, so the footer reports its natural height, which
		// is then used to push it out of sight.
		mFooterView.measure(0, 0);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		
		iv_fl_convert_back(); //返回
		
	}

	/**
	 * Only the first two calls touch the network; the last two just attach click listeners.
	 */
	private void initData() {
		getWechatId();
		getDataFromServer(); //专刊列表
		dingyueWechat(); //订阅
		quxiaodingyueWechat(); //取消订阅
	}
	
	
	// 刷新完成
	private void refreshComplete() {
		// Does nothing outside a load-more, so calling it after a first-page reply leaves the
		// footer and flag as they are.
		if (isLoadingMore) {
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
			isLoadingMore = false;
		}
	}

	/**
	 * 接收传过来的wechatId
	 */
	private void getWechatId() {
		Bundle bundle = getIntent().getExtras();
		wechatId = bundle.getString("wechatId");
		headImg = bundle.getString("headImg");
		name = bundle.getString("name");
		introduce = bundle.getString("introduce");
		url = bundle.getString("url");
		
		BitmapUtils utils = new BitmapUtils(this);
		// With no image path the CircularImage keeps whatever its layout gives it.
		if(headImg != null && !"".equals(headImg)){
			utils.display(ciHeadImg, GlobalContants.SERVER_URL + headImg);
		}
		
		// Null extras become empty text rather than a null passed to setText.
		tvName.setText(name == null? "" : name);
		tvIntroduce.setText(introduce == null? "" : introduce);
		
		//取用户id
		if(Utils.getUserId(DusheArticleListActivity.this) !=0 && wechatId != null && !"".equals(wechatId)){
			// The follow buttons keep their layout state until this reply arrives and picks one of
			// them; a failed query hides both.
			queryWechatIsGuanzhuByUserIdWechatId(Utils.getUserId(DusheArticleListActivity.this) + "", wechatId);
		}else{
			tv_dingyue.setVisibility(View.GONE);
			tv_dingyueQx.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 判断用户是否关注微信公众号
	 * @param userid
	 * @param wechatid
	 */
	private void queryWechatIsGuanzhuByUserIdWechatId(String userid,
			String wechatid) {
		HttpUtils	utils	= new HttpUtils();
		// Zero expiry keeps xUtils from answering this GET from its HTTP cache, so the follow
		// state is always fresh.
		utils.configDefaultHttpCacheExpiry(0);
		RequestParams rParams	= new RequestParams();
		rParams.addQueryStringParameter("user.id", userid);
		rParams.addQueryStringParameter("user.wechatId", wechatid);
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.QUERY_WECHAT_IS_GUANZHU_BY_USERID_WECHATID, rParams,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//公众号关注信息
				parseWechatGuanzhuData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				System.out.println("查询公众号是否关注失败！");
				tv_dingyue.setVisibility(View.GONE);
				tv_dingyueQx.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 解析公众号关注数据
	 * @param result
	 */
	protected void parseWechatGuanzhuData(String result) {
		if (result != null) {
			//1.得到json对象
			JSONObject root = JSONObject.parseObject(result);
			//2.解析成功与否
			boolean success = root.getBoolean("success");
			if (success) {
				//关注公众号
				tv_dingyueQx.setVisibility(View.VISIBLE);
				tv_dingyue.setVisibility(View.GONE);
			}else{
				//取消关注公众号
				tv_dingyue.setVisibility(View.VISIBLE);
				tv_dingyueQx.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 订阅
	 */
	private void dingyueWechat() {
		// A user id of 0 is treated as not logged in, so no request is sent.
		tv_dingyue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.getUserId(DusheArticleListActivity.this)==0){
					Utils.showToast(DusheArticleListActivity.this, "请登录");
				}else{
					if(wechatId != null && !"".equals(wechatId)){
						userAttentionWechApp(Utils.getUserId(DusheArticleListActivity.this) + "", wechatId);
					}else{
						Utils.showToast(DusheArticleListActivity.this, "公众号id不能为空！");
					}
				}
				
			}
		});
	}
	
	/**
	 * 添加用户公众号关注
	 * @param userid 用户id
	 * @param wechatid 公众号id
	 */
	private void userAttentionWechApp(String userid, String wechatid) {
		HttpUtils	utils	= new HttpUtils();
		// Zero expiry for this instance so repeated follow taps reach the server instead of a
		// cached reply.
		utils.configCurrentHttpCacheExpiry(0);
		RequestParams rParams	= new RequestParams();
		rParams.addQueryStringParameter("user.id", userid);
		rParams.addQueryStringParameter("wechat.id", wechatid);
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.USER_ATTENTION_WECH_APP, rParams,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//公众号关注信息
				parseUserWechatGuanzhuData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				System.out.println("公众号关注失败！");
				CommonUtil.netError(DusheArticleListActivity.this);
			}
		});
	}
	
	/**
	 * 解析公众号关注信息
	 * @param result
	 */
	protected void parseUserWechatGuanzhuData(String result) {
		if (result != null) {
			//1.得到json对象
			JSONObject root = JSONObject.parseObject(result);
			//2.解析成功与否
			boolean success = root.getBoolean("success");
			// Only a successful reply swaps the buttons; on failure the server's msg is toasted
			// and the buttons stay as they were.
			if (success) {
				Utils.showToast(DusheArticleListActivity.this, root.getString("msg"));
				tv_dingyue.setVisibility(View.GONE);
				tv_dingyueQx.setVisibility(View.VISIBLE);
			}else{
				Utils.showToast(DusheArticleListActivity.this, root.getString("msg"));
			}
		}
	}

	/**
	 * 取消订阅
	 */
	private void quxiaodingyueWechat() {
		tv_dingyueQx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.getUserId(DusheArticleListActivity.this)==0){
					Utils.showToast(DusheArticleListActivity.this, "请登录");
				}else{
					if(wechatId != null && !"".equals(wechatId)){
						unUserAttentionWechApp(Utils.getUserId(DusheArticleListActivity.this) + "", wechatId);
					}else{
						Utils.showToast(DusheArticleListActivity.this, "公众号id不能为空！");
					}
				}
			}
		});
	}
	
	/**
	 * 取消用户公众号关注
	 * @param userid 用户id
	 * @param wechatid 公众号id
	 */
	private void unUserAttentionWechApp(String userid, String wechatid) {
		HttpUtils	utils	= new HttpUtils();
		utils.configCurrentHttpCacheExpiry(0);
		RequestParams rParams	= new RequestParams();
		rParams.addQueryStringParameter("user.id", userid);
		rParams.addQueryStringParameter("wechat.id", wechatid);
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.USER_UN_ATTENTION_WECH_App, rParams,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//公众号关注信息
				parseUnUserWechatGuanzhuData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				System.out.println("取消公众号关注失败！");
				CommonUtil.netError(DusheArticleListActivity.this);
			}
		});
	}
	
	/**
	 * 解析取消公众号关注信息
	 * @param result
	 */
	protected void parseUnUserWechatGuanzhuData(String result) {
		if (result != null) {
			//1.得到json对象
			JSONObject root = JSONObject.parseObject(result);
			//2.解析成功与否
			boolean success = root.getBoolean("success");
			// Mirror of the follow reply: success shows the follow button again, failure only
			// toasts msg.
			if (success) {
				Utils.showToast(DusheArticleListActivity.this, root.getString("msg"));
				tv_dingyue.setVisibility(View.VISIBLE);
				tv_dingyueQx.setVisibility(View.GONE);
			}else{
				Utils.showToast(DusheArticleListActivity.this, root.getString("msg"));
			}
		}
	}

	/**
	 * 调用服务获取独社专刊列表信息
	 */
	private void getDataFromServer() {
		HttpUtils utils = new HttpUtils();
		utils.configDefaultHttpCacheExpiry(0);
		RequestParams rParams = new RequestParams();
		rParams.addQueryStringParameter("wechat.id", wechatId);
		// Parameters are read when the request is built, so the scroll listener increments pageNo
		// before calling this.
		rParams.addQueryStringParameter("pageNo", pageNo.toString());
		rParams.addQueryStringParameter("pageSize", pageSize.toString());
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.DUSHE_WECHAT_ARTICLE_LIST, rParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("获取专刊列表失败！");
				// A failed next page is asked for again on the next scroll to the bottom.
				if (isLoadingMore) {
					pageNo--;
					refreshComplete();
				}
				CommonUtil.netError(DusheArticleListActivity.this);
			}
		});
	}

	private void parseData(String result) {
		if (result != null) {
			// isLoadingMore tells the two kinds of reply apart: false means page 1, which replaces
			// the bean and rebuilds the adapter and listeners, true means a later page, which is
			// appended.
			if (!isLoadingMore) {
				//将json数据 解析成bean对象
				adLBean = JSONObject.parseObject(result, DusheArticleListBean.class);
				// Taken from page 1 only; later replies never update it.
				totalPage = adLBean.totalPage;
				
				//监听滚动
				articleListView.setOnScrollListener(new wechatArcitleListViewOnScrollListener());
				//listView 点击
				articleListView.setOnItemClickListener(new ArticleListOnItemClickListener());
				//绑定数据 适配器 加载数据
				articleAdapter = new ArticleAdapter();
				articleListView.setAdapter(articleAdapter);
			} else {
				//将json数据 解析成bean对象
				DusheArticleListBean adLBeanMore = JSONObject.parseObject(result, DusheArticleListBean.class);
				// 当前页的数据要追加到原来集合的后面
				adLBean.list.addAll(adLBeanMore.list);
				//通知listview数据适配器更新ui
				articleAdapter.notifyDataSetChanged();
				// 收起加载更多的布局
				refreshComplete();
			}
			
		}
	}

	/**
	 * 专刊列表数据适配器
	 */
	class ArticleAdapter extends BaseAdapter {
		BitmapUtils utils = new BitmapUtils(DusheArticleListActivity.this);

		@Override
		public int getCount() {
			// Zero until page 1 has been parsed, so an adapter set early shows an empty list.
			return (adLBean != null && adLBean.list != null)? adLBean.list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return adLBean.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position; the click listener maps positions back to articles
			// through adLBean.list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder vHolder = null;
			// Recycled rows reuse the holder stored in the tag, avoiding findViewById on every
			// bind.
			if(convertView == null){
				view = View.inflate(DusheArticleListActivity.this, R.layout.dushe_article_list_item, null);
				vHolder = new ViewHolder();
				vHolder.ivArticleImg = (ImageView) view.findViewById(R.id.iv_articleImg);
				vHolder.tvLabels = (TextView) view.findViewById(R.id.tv_labels);
				vHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
				//把holder与view绑定起来
				view.setTag(vHolder);
			}else{
				view = convertView;
				//获取holder
				vHolder = (ViewHolder) view.getTag();
			}
			
			//设置数据
			utils.display(vHolder.ivArticleImg, GlobalContants.SERVER_URL + adLBean.list.get(position).imgUrl);
			
			String v_labels = adLBean.list.get(position).labelsNames;
			
			if(v_labels != null && !"".equals(v_labels)){
				// Only the first comma-separated label is shown, e.g. "news,tech" shows "news".
				String[] v_label = v_labels.split(",");
				vHolder.tvLabels.setText(v_label[0]);
				vHolder.tvLabels.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the label's space so titles stay aligned across
				// rows.
				vHolder.tvLabels.setVisibility(View.INVISIBLE);
			}
			
			vHolder.tvTitle.setText(adLBean.list.get(position).title);
		
			return view;
		}
	}

	/**
		 * viewHolder 减少重复加载item 提高listView效率
		 */
	static class ViewHolder {
		ImageView ivArticleImg;
		TextView tvTitle;
		TextView tvLabels;
	}
	
	/**
	 * ListView滚动事件监听
	 */
	class wechatArcitleListViewOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//当到底部，空闲状态 和 惯性滑动状态
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					&& articleListView.getLastVisiblePosition() == articleListView.getCount() -1 && !isLoadingMore) {
				// 显示加载更多...的布局
				mFooterView.setPadding(0, 0, 0, 0);
				
			    //跳转到listView的最后一条
				articleListView.setSelection(articleListView.getCount() -1);
				
				//修改加载更多的状态
				isLoadingMore = true;
				
				//从服务器加载更多
				if(totalPage > pageNo){
					pageNo++;
					getDataFromServer();
				}else{
					refreshComplete();
					Toast.makeText(DusheArticleListActivity.this, "最后一页了", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}
	
	/**
	 * 专刊列表点击事件
	 */
	class ArticleListOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list guard ensures the tapped position indexes a loaded row.
			if(adLBean != null && adLBean.list != null && adLBean.list.size() > 0){
				forwardArticleInfo(adLBean.list.get(position).id);
			}
		}
	}
	
	//文章详情
	private void forwardArticleInfo(Integer articleId) {
		Intent	intent	=	new	Intent(DusheArticleListActivity.this,	Detail.class);
		Bundle b	=	new	Bundle();
		// Detail receives an empty user id and the article id as a decimal string.
		b.putString("userId", "");//用户id
		b.putString("articleId", articleId + "");//文章id
		intent.putExtras(b);
		startActivity(intent);
	}
	
	/**
	 * 点击关注添加公众号关注
	 * @param v
	 */
	public void guanzhuClick(View v){
		guanzhuDia();
	}
	
	/**
	 * 返回上一页
	 */
	private void iv_fl_convert_back() {
		iv_fl_convert_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 关注公众号弹出框
	 */
	public void guanzhuDia(){
		GuanzhuDialog dialog = new GuanzhuDialog(DusheArticleListActivity.this, R.style.Dialog, R.layout.dushe_guanzhu_dialog, DusheArticleListActivity.this);

		dialog.show();
		// Sized after show; setDialogSize overwrites the window's height and width only.
		setDialogSize(dialog);
	}
	
    private void setDialogSize(Dialog dialog) {  
        WindowManager m = getWindowManager();  
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  

		// Sizes are fractions of the display, e.g. a 1920 by 1080 display gives 1344 high and 1026
		// wide.
		p.height = (int) (d.getHeight() * 0.7);
		p.width = (int) (d.getWidth() * 0.95);

		dialog.getWindow().setAttributes(p);
    }  

}
