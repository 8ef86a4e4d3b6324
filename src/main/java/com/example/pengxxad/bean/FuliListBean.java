/*
 * One page of goods with an overall total and a page count; each Goods entry carries its name,
 * image, type, balanceNum, activity and exchangeintegralScore, plus a url.
 */
package com.example.pengxxad.bean;

import java.util.ArrayList;

/**
 * 礼品展示所需信息的JavaBean
 */
public class FuliListBean {
	public boolean success;
	public Integer total;
	public Integer totalPage;
	public ArrayList<Goods> list;
	
	public class Goods{
		public Integer id;
		public String name;
		public String imgUrl;
		public Integer type;
		public Integer balanceNum;
		public Integer activityId;
		public String activityName;
		public Integer exchangeintegralScore;
		public String url;
	}
	
}
