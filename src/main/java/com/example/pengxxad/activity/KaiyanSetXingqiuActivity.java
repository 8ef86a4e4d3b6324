/*
 * Lets a signed-in user view and toggle their followed interest-topic labels and taste labels, and
 * open any of their subscribed media accounts. Startup reads the user id, then runs two request
 * chains. The first fetches the user's followed label ids and only then fetches both label
 * catalogues, so that marking a cell as followed can rely on those ids. The second fetches the
 * followed media ids and then the media list. Each grid cell keeps its followed state as "0"/"1"
 * in a hidden TextView, which the click handlers read to choose follow or unfollow.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.bean.LabelsBean;
import com.example.pengxxad.bean.WechatBean;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.util.CommonUtil;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

//兴趣话题设置
public class KaiyanSetXingqiuActivity extends Activity{
	@ViewInject(R.id.iv_back)
	private ImageView ivBack;
	/**
	 * Media-account grid, filled from wechatList once the media list arrives.
	 */
	@ViewInject(R.id.gv_lables)
	private GridView gvlables;
	/**
	 * Interest-topic label grid (label type 2), filled from labelsList.
	 */
	@ViewInject(R.id.gv_xingquhuati)
	private GridView gvXingquhuati;
	/**
	 * Taste label grid (label type 1), filled from kwList.
	 */
	@ViewInject(R.id.gv_kouwei)
	private GridView gvKouwei;
	/**
	 * Interest-topic labels parsed from the catalogue response; null until that response succeeds,
	 * so the adapter reports zero items before then.
	 */
	private List<LabelsBean> labelsList;
	/**
	 * Taste labels parsed from the catalogue response; null until it arrives.
	 */
	private List<LabelsBean> kwList;
	/**
	 * Media accounts shown in the media grid; null until parseWechatLabelsData succeeds.
	 */
	private List<WechatBean> wechatList;
	/**
	 * Current user id from Utils.getUserId; 0 is treated throughout as not signed in, which skips
	 * the startup fetches and makes follow/unfollow show a login toast.
	 */
	private int userId;
	private Integer pageNo = 1;
	private Integer pageSize = 10000;
	/**
	 * Ids of labels the user already follows, shared by the topic and taste adapters to pick the
	 * checked style; stays null if the query fails or returns a result other than 1.
	 */
	private List<Integer> userLabelsList;
	/**
	 * Ids of media accounts the user already follows, matched against each WechatBean id in
	 * WechatAdapter.
	 */
	private List<Integer> wechatIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removing the title bar must come before setContentView, or Android rejects the window
		// feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kaiyan_xingqiu_grid);
		// Injection runs after setContentView so the annotated fields resolve against the inflated
		// layout.
		ViewUtils.inject(this);
		initViews();
		initData();
	}
	/**
	 * Runs annotation injection against a freshly inflated grid-item layout; that view is not kept
	 * or added to the screen.
	 */
	private void initViews() {
		View v = View.inflate(this, R.layout.kaiyan_xingqu_grid_item, null);
		ViewUtils.inject(this, v);
	}
	/**
	 * The user id must be read first, because both fetch methods below test it and send it as a
	 * parameter.
	 */
	private void initData() {
		getUserId_2();
		getUserLabelsDataFromServer();
		getUserWechatDataFromServer();
	}

	public void getUserId_2(){
		userId = Utils.getUserId(this);
	}
	
	//1.获取当前用户的所有关注的话题标签
	private void getUserLabelsDataFromServer() {
		// When no user is signed in, nothing is requested, so neither label grid is ever
		// populated.
		if(userId != 0){
			HttpUtils utils = new HttpUtils();
			RequestParams rParams = new RequestParams();
			// The id goes out as a query parameter, e.g. userId 42 becomes user.id=42.
			rParams.addQueryStringParameter("user.id", userId +"");
			utils.send(HttpMethod.GET, GlobalContants.QUERY_USER_LABEL, rParams, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Parsing also starts the two catalogue requests, so the followed ids are
					// ready before any label cell is drawn.
					parseUserLabelsLabelsData(responseInfo.result);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					System.out.println("获取兴趣话题列表失败！！ ");
					// CommonUtil.netError reports the network failure to the user; the label
					// catalogues are not requested on this path.
					CommonUtil.netError(KaiyanSetXingqiuActivity.this);
				}
			});
		}
		
	}

	//2.解析当前用户关注类话题的数据
	private void parseUserLabelsLabelsData(String result) {
		// Collects the "id" field of each entry in the "userLebels" array into userLabelsList,
		// then always starts both catalogue fetches, whether or not parsing produced a list.
		if(result != null){
			JSONObject job = JSONObject.parseObject(result);
			Integer res = job.getInteger("result");
			// Only a result code of 1 counts as success here, unlike the catalogue responses,
			// which use a boolean "success" field.
			if(res == 1){
				JSONArray ja = job.getJSONArray("userLebels");
				// A fresh list replaces any earlier one, so repeated calls do not accumulate ids.
				userLabelsList = new ArrayList<Integer>();
				for (int i = 0; i < ja.size(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					userLabelsList.add(jo.getInteger("id"));
				}
			}
		}
		// These run even when result is null or not 1; the grids then show every label as
		// unfollowed.
		getXqLabelsDataFromServer();
		getKwLabelsDataFromServer();
	}

	//1.获取当前用户已经关注的媒体标签
	private void getUserWechatDataFromServer() {
		// As with labels, no signed-in user means neither the followed media ids nor the media
		// list are fetched.
		if(userId != 0){
			HttpUtils utils = new HttpUtils();
			RequestParams rParams = new RequestParams();
			rParams.addQueryStringParameter("user.id", userId +"");
			utils.send(HttpMethod.GET, GlobalContants.GET_USER_WECHAT_LIST_BY_USERID, rParams, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					parseUserWechatData(responseInfo.result);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					System.out.println("获取用户关注的媒体标签失败！！ ");
					CommonUtil.netError(KaiyanSetXingqiuActivity.this);
				}
			});
		}
		
	}

	//解析已经关注的媒体标签
	private void parseUserWechatData(String result) {
		if(result != null){
			JSONObject job = JSONObject.parseObject(result);
			// Success is signalled by the boolean "success" field; each "list" entry contributes
			// its "wechatid".
			if(job.getBoolean("success")){
				JSONArray ja = job.getJSONArray("list");
				wechatIdList = new ArrayList<Integer>();
				for (int i = 0; i < ja.size(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					wechatIdList.add(jo.getInteger("wechatid"));
				}
			}
		}
		// Called regardless of the outcome above, so the media grid still loads; with wechatIdList
		// null every media cell shows as unfollowed.
		getWechatDataFromServer();
	}

	//2.获取兴趣话题标签数据
	private void getXqLabelsDataFromServer() {
		HttpUtils utils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		// Type 2 selects interest-topic labels from the same endpoint that the taste fetch queries
		// with type 1.
		rParams.addQueryStringParameter("label.type", "2");
		utils.send(HttpMethod.GET, GlobalContants.KAIYAN_GET_LABELS_LIST, rParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseXqLabelsData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("获取兴趣话题列表失败！！ ");
				CommonUtil.netError(KaiyanSetXingqiuActivity.this);
			}
		});
	}

	//3.解析兴趣话题标签数据
	private void parseXqLabelsData(String result) {
		// Empty or null bodies are ignored, leaving the topic grid without an adapter.
		if(result!=null && !"".equals(result)){
			JSONObject obj = JSONObject.parseObject(result);
			if(obj.getBoolean("success")){
				JSONArray ja = obj.getJSONArray("list");
				labelsList = new ArrayList<LabelsBean>();
				for (int i = 0; i < ja.size(); i++) {
					JSONObject job = ja.getJSONObject(i);
					LabelsBean lb = new LabelsBean();
					lb.id = job.getInteger("id");
					lb.name = job.getString("name");
					lb.num = job.getInteger("num");
					lb.type = job.getInteger("type");
					labelsList.add(lb);
				}
				// The listener and adapter are attached only after labelsList is built, so
				// getCount and onItemClick never see it null.
				gvXingquhuati.setOnItemClickListener(new XqGridOnItemClickListener());
				//配置适配器
				XingquhuatiAdapter xAdapter = new XingquhuatiAdapter();
				gvXingquhuati.setAdapter(xAdapter);
			}
		}
	}
	
	//-----------------------------------媒体标签模块开始------------------------------
	private void addUserWechat(final String wId, final TextView tv, final TextView isCheckedTv) {
		// Posts user and media ids to the follow endpoint; on success it sets the cell's hidden
		// flag to "1" and the checked border, otherwise it shows the server's "msg".
		if(userId==0){
			Utils.showToast(KaiyanSetXingqiuActivity.this, "请登录!");
		}else{
			HttpUtils utils = new HttpUtils();
			// A cache expiry of 0 stops HttpUtils from answering from its response cache, so each
			// call reaches the server.
			utils.configDefaultHttpCacheExpiry(0);
			RequestParams rParams = new RequestParams();
			rParams.addBodyParameter("user.id", userId+"");
			rParams.addBodyParameter("wechat.id", wId);
			utils.send(HttpMethod.POST, GlobalContants.USER_ATTENTION_WECH_APP, rParams, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo.result != null){
						JSONObject job = JSONObject.parseObject(responseInfo.result);
						if(job.getBoolean("success")){
							// The hidden flag is what the click handlers test, so it must change
							// together with the border.
							isCheckedTv.setText("1");
							tv.setBackground(getResources().getDrawable(R.drawable.text_border_checked));
							Utils.showToast(KaiyanSetXingqiuActivity.this, "关注媒体标签成功");
						}else{
							Utils.showToast(KaiyanSetXingqiuActivity.this, job.getString("msg"));
						}
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					System.out.println("关注媒体标签失败！ ");
				}
			});
		}
	}
	
	/**
	 * Mirror of addUserWechat against the unfollow endpoint: on success it resets the flag to "0"
	 * and the plain border.
	 */
	private void unUserWechat(String wId, final TextView tv, final TextView isCheckedTv) {
		if(userId==0){
			Utils.showToast(KaiyanSetXingqiuActivity.this, "请登录!");
		}else{
			HttpUtils utils = new HttpUtils();
			utils.configDefaultHttpCacheExpiry(0);
			RequestParams rParams = new RequestParams();
			rParams.addBodyParameter("user.id", userId+"");
			rParams.addBodyParameter("wechat.id", wId);
			utils.send(HttpMethod.POST, GlobalContants.USER_UN_ATTENTION_WECH_App, rParams, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo.result != null){
						JSONObject job = JSONObject.parseObject(responseInfo.result);
						if(job.getBoolean("success")){
							Utils.showToast(KaiyanSetXingqiuActivity.this, "取消关注媒体标签成功");
							isCheckedTv.setText("0");
							tv.setBackground(getResources().getDrawable(R.drawable.text_border));
						}else{
							Utils.showToast(KaiyanSetXingqiuActivity.this, job.getString("msg"));
						}
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					System.out.println("取消关注媒体标签失败！ ");
				}
			});
		}
	}
	

	//-----------------------------------媒体标签模块结束------------------------------
	
	// 获取口味话题标签数据
	private void getKwLabelsDataFromServer() {
		HttpUtils utils = new HttpUtils();
		// Zero cache expiry keeps HttpUtils from reusing a cached catalogue response.
		utils.configDefaultHttpCacheExpiry(0);
		RequestParams rParams = new RequestParams();
		// Type 1 selects taste labels, parsed by parseKwLabelsData into kwList.
		rParams.addQueryStringParameter("label.type", "1");
		utils.send(HttpMethod.GET, GlobalContants.KAIYAN_GET_LABELS_LIST,
				rParams, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						parseKwLabelsData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("获取兴趣话题列表失败！！ ");
						CommonUtil.netError(KaiyanSetXingqiuActivity.this);
					}
				});
	}

	//解析口味话题标签数据
	private void parseKwLabelsData(String result) {
		if(result!=null && !"".equals(result)){
			JSONObject obj = JSONObject.parseObject(result);
			if(obj.getBoolean("success")){
				JSONArray ja = obj.getJSONArray("list");
				kwList = new ArrayList<LabelsBean>();
				for (int i = 0; i < ja.size(); i++) {
					JSONObject job = ja.getJSONObject(i);
					LabelsBean lb = new LabelsBean();
					lb.id = job.getInteger("id");
					lb.name = job.getString("name");
					lb.num = job.getInteger("num");
					lb.type = job.getInteger("type");
					kwList.add(lb);
				}
				// Same order as the topic grid: kwList is filled before the listener and adapter
				// are attached.
				gvKouwei.setOnItemClickListener(new KouweiOnItemClickListener());
				//配置适配器
				KouweihuatiAdapter kwAdapter = new KouweihuatiAdapter();
				gvKouwei.setAdapter(kwAdapter);
			}
		}
	}

	//-----------------------------------关注标签模块开始------------------------------
	//取消用户关注的标签
	private void unUserLabels(String labelId, final TextView tv, final TextView isCheckedTv, final String typeName) {
		// Posts to the label update endpoint with editTag "1"; a result code of 1 clears the flag
		// to "0" and restores the plain border, and typeName only shapes the toast text.
		if(userId==0){
			Utils.showToast(KaiyanSetXingqiuActivity.this, "请登录!");
		}else{
			HttpUtils utils = new HttpUtils();
			utils.configDefaultHttpCacheExpiry(0);
			RequestParams rParams = new RequestParams();
			rParams.addBodyParameter("user.id", userId + "");
			rParams.addBodyParameter("label.id", labelId);
			rParams.addBodyParameter("editTag", "1");
			utils.send(HttpMethod.POST, GlobalContants.UPDATE_UESR_LABEL, rParams, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo.result!=null){
						JSONObject job = JSONObject.parseObject(responseInfo.result);
						Integer result = job.getInteger("result");
						// The update endpoint answers with an integer "result", unlike the add
						// endpoint's boolean "success".
						if(result == 1){
							isCheckedTv.setText("0");
							Utils.showToast(KaiyanSetXingqiuActivity.this, "取消" + typeName + "成功");
							tv.setBackground(getResources().getDrawable(R.drawable.text_border));
						}else{
							Utils.showToast(KaiyanSetXingqiuActivity.this, "取消" + typeName + "失败");
						}
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					System.out.println("关注标签失败！ ");
				}
			});
		}
	}

	//添加用户关注的标签
	private void addUserLabels(String labelId, final TextView tv, final TextView isCheckedTv, final String typeName) {
		// Follows a label: posts the user id and the label id under label.userId and label.ids,
		// and on success marks the cell "1" with the checked border.
		if(userId==0){
			Utils.showToast(KaiyanSetXingqiuActivity.this, "请登录!");
		}else{
			HttpUtils utils = new HttpUtils();
			utils.configDefaultHttpCacheExpiry(0);
			RequestParams rParams = new RequestParams();
			rParams.addBodyParameter("label.userId",userId + "");
			rParams.addBodyParameter("label.ids", labelId);
			utils.send(HttpMethod.POST, GlobalContants.Add_USER_LABELS, rParams, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo.result != null){
						JSONObject job = JSONObject.parseObject(responseInfo.result);
						if(job.getBoolean("success")){
							isCheckedTv.setText("1");
							tv.setBackground(getResources().getDrawable(R.drawable.text_border_checked));
							Utils.showToast(KaiyanSetXingqiuActivity.this, "关注" + typeName + "成功");
						}else{
							Utils.showToast(KaiyanSetXingqiuActivity.this, job.getString("msg"));
						}
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					System.out.println("关注标签失败！ ");
				}
			});
		}
	}

	/**
	 * Caches the three TextViews of a recycled grid cell so getView skips repeated findViewById
	 * calls; tvIsChecked holds the "0"/"1" follow flag.
	 */
	static class ViewWechatHolder{
		TextView tvLabels;//标签名字
		TextView tvLabelsId;//标签的id
		TextView tvIsChecked;//是否关注标签
	}
	
	//媒体标签适配器
	class WechatAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Zero items until the media list has been parsed.
			return wechatList != null ? wechatList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewWechatHolder vHolder;
			// A null convertView means a new cell must be inflated and get its holder; otherwise
			// the holder stored in the view's tag is reused.
			if (convertView == null) {
				view = View.inflate(KaiyanSetXingqiuActivity.this, R.layout.kaiyan_xingqu_grid_item, null);
				vHolder = new ViewWechatHolder();
				vHolder.tvLabels = (TextView) view.findViewById(R.id.tv_labels);
				vHolder.tvLabelsId = (TextView) view.findViewById(R.id.tv_labelsId);
				vHolder.tvIsChecked = (TextView) view.findViewById(R.id.tv_isChecked);
				view.setTag(vHolder);
			} else {
				view = convertView;
				vHolder = (ViewWechatHolder) view.getTag();
			}
			int lId = wechatList.get(position).id;
			vHolder.tvLabels.setText(wechatList.get(position).name);
			vHolder.tvLabelsId.setText(wechatList.get(position).id +"");
			// Reset to "0" first, because a recycled cell still carries the flag of whatever item
			// it showed before.
			vHolder.tvIsChecked.setText("0");// 0代表没有被选中
			
			boolean checked = false;
			// Linear scan of the followed ids; e.g. wechatIdList [5, 9] and item id 9 gives
			// checked = true on the second pass.
			if(wechatIdList != null){
				for (int i = 0; i < wechatIdList.size(); i++) {
					int id = wechatIdList.get(i);
					if(id == lId){
						checked = true;
						break;
					}
				}
			}

			// Both branches set the background, since a reused cell may still show the other
			// border.
			if(checked){
				vHolder.tvLabels.setBackground(getResources().getDrawable(R.drawable.text_border_checked));
				vHolder.tvIsChecked.setText("1");// 1代表已被选中
			}else{
				vHolder.tvLabels.setBackground(getResources().getDrawable(R.drawable.text_border));
			}
			return view;
		}
	}

	
	//口味话题适配器
	static class ViewKwHolder{
		/**
		 * Same cell fields as ViewWechatHolder, used by the taste adapter.
		 */
		TextView tvLabels;//标签名字
		TextView tvLabelsId;//标签的id
		TextView tvIsChecked;//是否关注标签
	}
	
	/**
	 * Binds kwList to the taste grid and marks the cells whose ids appear in userLabelsList.
	 */
	class KouweihuatiAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return kwList != null ? kwList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewKwHolder vHolder;
			if (convertView == null) {
				view = View.inflate(KaiyanSetXingqiuActivity.this, R.layout.kaiyan_xingqu_grid_item, null);
				vHolder = new ViewKwHolder();
				vHolder.tvLabels = (TextView) view.findViewById(R.id.tv_labels);
				vHolder.tvLabelsId = (TextView) view.findViewById(R.id.tv_labelsId);
				vHolder.tvIsChecked = (TextView) view.findViewById(R.id.tv_isChecked);
				view.setTag(vHolder);
			} else {
				view = convertView;
				vHolder = (ViewKwHolder) view.getTag();
			}
			// The id is written into the hidden tv_labelsId as text, e.g. id 7 becomes "7".
			int lId = kwList.get(position).id;
			vHolder.tvLabels.setText(kwList.get(position).name);
			vHolder.tvLabelsId.setText(lId +"");
			vHolder.tvIsChecked.setText("0");// 0代表没有被选中
			
			boolean checked = false;
			// Taste and topic labels are checked against the same userLabelsList; e.g.
			// userLabelsList [3, 7] and label id 7 make the cell checked with flag "1".
			if(userLabelsList != null){
				for (int i = 0; i < userLabelsList.size(); i++) {
					int id = userLabelsList.get(i);
					if(id == lId){
						checked = true;
						break;
					}
				}
			}

			if(checked){
				vHolder.tvLabels.setBackground(getResources().getDrawable(R.drawable.text_border_checked));
				vHolder.tvIsChecked.setText("1");// 1代表已被选中
			}else{
				vHolder.tvLabels.setBackground(getResources().getDrawable(R.drawable.text_border));
			}
			return view;
		}
	}

	static class ViewXqHolder{
		TextView tvLabels;//标签名字
		TextView tvLabelsId;//标签的id
		TextView tvIsChecked;//是否关注标签
	}
	
	/**
	 * Binds labelsList to the interest-topic grid with the same recycling and checked-state rules
	 * as the taste adapter.
	 */
	class XingquhuatiAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return labelsList != null ? labelsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewXqHolder vHolder;
			if (convertView == null) {
				view = View.inflate(KaiyanSetXingqiuActivity.this, R.layout.kaiyan_xingqu_grid_item, null);
				vHolder = new ViewXqHolder();
				vHolder.tvLabels = (TextView) view.findViewById(R.id.tv_labels);
				vHolder.tvLabelsId = (TextView) view.findViewById(R.id.tv_labelsId);
				vHolder.tvIsChecked = (TextView) view.findViewById(R.id.tv_isChecked);
				view.setTag(vHolder);
			} else {
				view = convertView;
				vHolder = (ViewXqHolder) view.getTag();
			}
			int lId = labelsList.get(position).id;
			vHolder.tvLabels.setText(labelsList.get(position).name);
			vHolder.tvLabelsId.setText(""+lId);
			vHolder.tvIsChecked.setText("0");// 0代表没有被选中
			
			boolean checked = false;
			// With userLabelsList null (query failed or result not 1), every cell keeps flag "0"
			// and the plain border.
			if(userLabelsList != null){
				for (int i = 0; i < userLabelsList.size(); i++) {
					int id = userLabelsList.get(i);
					if(id == lId){
						checked = true;
						break;
					}
				}
			}

			if(checked){
				vHolder.tvLabels.setBackground(getResources().getDrawable(R.drawable.text_border_checked));
				vHolder.tvIsChecked.setText("1");// 1代表已被选中
			}else{
				vHolder.tvLabels.setBackground(getResources().getDrawable(R.drawable.text_border));
			}
			return view;
		}
	}

	//---------------------------口味GridView列表item的处理------------------------
	class KouweiOnItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes kwList directly, which works because the adapter serves exactly
			// kwList in order.
			String ids = kwList.get(position).id.toString();
			TextView isCheckedTv = (TextView) view.findViewById(R.id.tv_isChecked);
			TextView tv = (TextView) view.findViewById(R.id.tv_labels);
			// The hidden flag decides the action: "0" follows the label and anything else
			// unfollows it. E.g. a cell bound with flag "1" for label 7 calls unUserLabels("7",
			// …).
			if(isCheckedTv.getText().equals("0")){//添加
				addUserLabels(ids,tv,isCheckedTv,"口味标签");
			}else{//取消
				unUserLabels(ids,tv,isCheckedTv,"口味标签");
			}
		}
	}

	//---------------------------兴趣话题GridView列表item的处理-------------------------
	class XqGridOnItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Same toggle as the taste listener, over labelsList with "话题标签" as the toast label.
			String ids = labelsList.get(position).id.toString();
			TextView isCheckedTv = (TextView) view.findViewById(R.id.tv_isChecked);
			TextView tv = (TextView) view.findViewById(R.id.tv_labels);
			if(isCheckedTv.getText().equals("0")){//添加
				addUserLabels(ids,tv,isCheckedTv,"话题标签");
			}else{//取消
				unUserLabels(ids,tv,isCheckedTv,"话题标签");
			}
		}
	}

	/**
	 * Closes the screen; the View parameter gives it the signature of a click handler.
	 */
	public void back(View view) {
		finish();
	}

	//获取用户订阅的公众号列表
	private void getWechatDataFromServer() {
		// Fetches the user's subscribed media accounts; it is started only from
		// parseUserWechatData, after the followed media ids were requested.
		HttpUtils utils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		// Re-reads the user id from Utils rather than using the userId field.
		rParams.addQueryStringParameter("user.id", Utils.getUserId(this) + "");
		utils.configDefaultHttpCacheExpiry(0);
		utils.send(HttpMethod.GET, GlobalContants.QUERY_WECHAT_LIST_BY_USERID, rParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseWechatLabelsData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("获取用户订阅的公众号列表失败！！ ");
				CommonUtil.netError(KaiyanSetXingqiuActivity.this);
			}
		});
	}

	private void parseWechatLabelsData(String result) {
		if(result!=null && !"".equals(result)){
			JSONObject root = JSONObject.parseObject(result);
			JSONArray ja;
			// A null "list" still leaves wechatList as an empty list, but the grid then gets no
			// listener or adapter.
			if(root.getBoolean("success")){
				ja = root.getJSONArray("list");
				
				wechatList = new ArrayList<WechatBean>();
				if(ja != null){
					for (int i = 0; i < ja.size(); i++) {
						JSONObject ob = ja.getJSONObject(i);
						WechatBean wb = new WechatBean(
								ob.getInteger("id"), 
								ob.getString("appid"), 
								ob.getString("name"), 
								ob.getString("introduce"), 
								ob.getString("url"), 
								ob.getString("headImg")
								);
						wechatList.add(wb);
					}
					// The media grid click opens an article list instead of toggling a follow, so
					// the flag kept in its cells is not read here.
					gvlables.setOnItemClickListener(new WechatOnItemClickListener());//媒体列表的点击事件
					//配置适配器
					WechatAdapter wechatAdapter = new WechatAdapter();
					gvlables.setAdapter(wechatAdapter);
				}
			}
		}
	}
	
	//------------------------媒体标签点击跳转到文章列表--------------------------
	class WechatOnItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// All fields come from the clicked WechatBean, whose position matches the adapter's
			// order.
			String wechatId = wechatList.get(position).id.toString();
			String headImagUrl = wechatList.get(position).headImg;
			String name = wechatList.get(position).name;
			String introduce = wechatList.get(position).introduce;
			String url = wechatList.get(position).url;

			//设置点击意图
			Intent intent = new Intent(KaiyanSetXingqiuActivity.this,DusheArticleListActivity.class);
			//传递数据
			intent.putExtra("wechatId",wechatId);
			intent.putExtra("headImg",headImagUrl);
			intent.putExtra("name",name);
			intent.putExtra("introduce",introduce);
			// The five extras are passed as strings under fixed keys, so the receiving activity
			// must read the same key names.
			intent.putExtra("url",url);
			//启动意图
			startActivity(intent);
			//关闭当前
			KaiyanSetXingqiuActivity.this.finish();
			
		}
	}
}
