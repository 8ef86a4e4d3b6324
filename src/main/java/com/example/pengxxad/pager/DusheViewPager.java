package com.example.pengxxad.pager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.R;
import com.example.pengxxad.activity.DusheArticleListActivity;
import com.example.pengxxad.bean.WechatBean;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.ui.CircularImage;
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
 * <p>Title:DusheViewPager </p>
 * <p>Description:[独社：公众号列表，按名字拼音排序，首字母分组] </p>
 */
public class DusheViewPager extends BasePager {

	@ViewInject(R.id.lv_dusheList)
	private ListView lvDusheList;

	/** 公众号列表（按拼音排好序） */
	private List<WechatBean> wechatList;
	private WechatAdapter wechatAdapter;

	public DusheViewPager(Activity activity) {
		this.mActivity = activity;
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		mRootView = View.inflate(mActivity, R.layout.dushe_pager, null);
		ViewUtils.inject(this, mRootView);
	}

	@Override
	public void initData() {
		// 点击公众号跳转文章列表
		lvDusheList.setOnItemClickListener(new WechatOnItemClickListener());
		getWechatDataFromServer();
	}

	/**
	 * 获取公众号列表
	 */
	private void getWechatDataFromServer() {
		HttpUtils utils = new HttpUtils();
		// 不使用缓存，新增的公众号能及时显示
		utils.configDefaultHttpCacheExpiry(0);
		RequestParams rParams = new RequestParams();
		rParams.addQueryStringParameter("user.id", Utils.getUserId(mActivity) + "");
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.QUERY_WECHAT_LIST_BY_USERID, rParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						parseWechatData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						System.out.println("获取公众号列表失败！！ ");
					}
				});
	}

	/**
	 * 解析公众号列表数据，按拼音排序后显示
	 * 
	 * @param result
	 */
	private void parseWechatData(String result) {
		if (result == null || "".equals(result))
			return;
		JSONObject root = JSONObject.parseObject(result);
		if (root == null || !root.getBooleanValue("success"))
			return;
		List<WechatBean> list = new ArrayList<WechatBean>();
		JSONArray ja = root.getJSONArray("list");
		if (ja != null) {
			for (int i = 0; i < ja.size(); i++) {
				JSONObject ob = ja.getJSONObject(i);
				WechatBean wb = new WechatBean(
						ob.getInteger("id"),
						ob.getString("appid"),
						ob.getString("name"),
						ob.getString("introduce"),
						ob.getString("url"),
						ob.getString("headImg"));
				list.add(wb);
			}
		}
		// 按名字的拼音排序
		Collections.sort(list);
		wechatList = list;
		if (wechatAdapter == null) {
			wechatAdapter = new WechatAdapter();
			lvDusheList.setAdapter(wechatAdapter);
		} else {
			wechatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 取拼音的首字母（大写），不是字母的归为“#”
	 */
	private String getFirstLetter(WechatBean wb) {
		if (wb.pinyin == null || wb.pinyin.length() == 0)
			return "#";
		char c = Character.toUpperCase(wb.pinyin.charAt(0));
		if (c >= 'A' && c <= 'Z')
			return String.valueOf(c);
		return "#";
	}

	/**
	 * 公众号列表适配器
	 */
	class WechatAdapter extends BaseAdapter {
		BitmapUtils bUtils = new BitmapUtils(mActivity);

		@Override
		public int getCount() {
			return wechatList != null ? wechatList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return wechatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder vHolder;
			if (convertView == null) {
				view = View.inflate(mActivity, R.layout.dushe_list_item, null);
				vHolder = new ViewHolder();
				vHolder.tvIndex = (TextView) view.findViewById(R.id.tv_index);
				vHolder.ciHeadImg = (CircularImage) view.findViewById(R.id.ci_headImg);
				vHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
				vHolder.tvIntroduce = (TextView) view.findViewById(R.id.tv_introduce);
				view.setTag(vHolder);
			} else {
				view = convertView;
				vHolder = (ViewHolder) view.getTag();
			}

			WechatBean wb = wechatList.get(position);
			// 首字母与上一条不同时显示首字母分组
			String letter = getFirstLetter(wb);
			if (position == 0 || !letter.equals(getFirstLetter(wechatList.get(position - 1)))) {
				vHolder.tvIndex.setVisibility(View.VISIBLE);
				vHolder.tvIndex.setText(letter);
			} else {
				vHolder.tvIndex.setVisibility(View.GONE);
			}
			vHolder.tvName.setText(wb.name == null ? "" : wb.name);
			vHolder.tvIntroduce.setText(wb.introduce == null ? "" : wb.introduce);
			// 头像为相对路径，拼在服务器地址后
			if (wb.headImg != null && !"".equals(wb.headImg)) {
				bUtils.display(vHolder.ciHeadImg, GlobalContants.SERVER_URL + wb.headImg);
			} else {
				vHolder.ciHeadImg.setImageDrawable(null);
			}
			return view;
		}
	}

	static class ViewHolder {
		TextView tvIndex;
		CircularImage ciHeadImg;
		TextView tvName;
		TextView tvIntroduce;
	}

	/**
	 * 点击公众号，跳转到公众号文章列表
	 */
	class WechatOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (wechatList == null || position < 0 || position >= wechatList.size())
				return;
			WechatBean wb = wechatList.get(position);
			Intent intent = new Intent(mActivity, DusheArticleListActivity.class);
			// 公众号id以字符串传递
			intent.putExtra("wechatId", wb.id == null ? null : wb.id.toString());
			intent.putExtra("headImg", wb.headImg);
			intent.putExtra("name", wb.name);
			intent.putExtra("introduce", wb.introduce);
			intent.putExtra("url", wb.url);
			mActivity.startActivity(intent);
		}
	}
}
