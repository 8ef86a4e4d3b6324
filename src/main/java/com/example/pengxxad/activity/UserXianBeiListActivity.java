/*
 * Lists the logged-in user's point records. The user id comes from the "userInfo" preferences, the
 * total shown on screen comes from the intent's "totalNum" extra, and the records are fetched with
 * an xUtils GET. A reply with result 1 becomes TodayXianBei rows, and a new adapter is then set on
 * the list. Each row's date reads as today when it matches the current day, and its amount gets a
 * plus sign when positive. Without a stored id only a toast is shown and nothing is requested.
 */
package com.example.pengxxad.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.pengxxad.CommonApplication;
import com.example.pengxxad.R;
import com.example.pengxxad.bean.TodayXianBei;
import com.example.pengxxad.global.GlobalContants;
import com.example.pengxxad.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserXianBeiListActivity extends Activity {
	private CommonApplication appliction;

	private View headView;

	private int userId;

	private List<TodayXianBei> xianBeiList;

	@ViewInject(R.id.lv_xianbei)
	private ListView lvXianbei;

	@ViewInject(R.id.tv_nowTotal)
	private TextView tvNowTotal;

	@ViewInject(R.id.tv_xbNum)
	private TextView tvXbNum;
	private int nowTotal = 0;

	private DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_xianbei_list);
		ViewUtils.inject(this);
		initViews();
		initData();
	}

	/**
	 * inject(this, headView) binds annotated fields whose ids live in the header layout. The
	 * header is added before any adapter is set.
	 */
	private void initViews() {
		headView = View.inflate(this, R.layout.user_xianbei_list_head, null);
		ViewUtils.inject(this, headView);
		lvXianbei.addHeaderView(headView);
	}

	private void initData() {
		// 0 is the default when no id is stored and is treated as not logged in.
		userId = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("id", 0);
		if(userId == 0){
			Utils.showToast(this, "请登录！");
		}else{
			initIntent();
			getDataFromServer();
		}
	}

	private void initIntent() {
		// Requires a non-null extras bundle; the total is shown as the string passed, with no
		// formatting.
		String totalNum = getIntent().getExtras().getString("totalNum");
		tvXbNum.setText(totalNum);
	}

	private void getDataFromServer() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user.id", userId+"");
		utils.send(HttpRequest.HttpMethod.GET, GlobalContants.USER_GET_USER_TODAY_INTEGRAL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				parseData(arg0.result);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
	
	protected void parseData(String result) {
		if(result != null && !"".equals(result)){
			JSONObject obj = JSONObject.parseObject(result);
			// getIntValue yields 0 for a missing field, so only an explicit result of 1 fills the
			// list. Any other result, or a failed request, leaves the list without an adapter.
			if(obj.getIntValue("result") == 1){
				createList(obj);
				XianBeiAdapter xianBeiAdapter = new XianBeiAdapter();
				lvXianbei.setAdapter(xianBeiAdapter);
				
			}
		}
	}

	/**
	 * Today's date and each record's date are both formatted as yyyy.MM.dd and compared as
	 * strings, so the time of day is ignored.
	 */
	private void createList(JSONObject obj) {
		JSONArray ja = obj.getJSONArray("infos");
		xianBeiList = new ArrayList<TodayXianBei>();
		Date now = new Date();
		String nowStr = dateFormat.format(now);
		for(int i=0; i<ja.size(); i++){
			JSONObject obj2 = ja.getJSONObject(i);
			TodayXianBei txb = new TodayXianBei();
			Date d = obj2.getDate("createDate");
			txb.createDate = d;
			txb.time = dateFormat.format(d).equals(nowStr)?"今日":dateFormat.format(d);
			// Example: 5 becomes "+5", -3 stays "-3", and 0 shows "0" with no sign.
			txb.integralNum = obj2.getInteger("integralNum")>0?"+"+obj2.getInteger("integralNum"):""+obj2.getInteger("integralNum");
			xianBeiList.add(txb);
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Reads xianBeiList from the activity; getCount treats a null list as empty.
	 */
	class XianBeiAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return xianBeiList == null ? 0 : xianBeiList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null; 
			final ViewHolder vHolder;
			if(convertView == null){
				view =  View.inflate(UserXianBeiListActivity.this, R.layout.user_xianbei_list_item, null);
				vHolder = new ViewHolder();
				vHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
				vHolder.tv_Num = (TextView) view.findViewById(R.id.tv_num);
				view.setTag(vHolder);
			}else{
				view = convertView;
				vHolder = (ViewHolder) view.getTag();
			}
			vHolder.tvTime.setText(xianBeiList.get(position).time);
			vHolder.tv_Num.setText(xianBeiList.get(position).integralNum);
			return view;
		}

	}

	static class ViewHolder {
		private TextView tvTime;
		private TextView tv_Num;
	}
}
