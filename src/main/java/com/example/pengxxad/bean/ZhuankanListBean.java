/*
 * One page of items with totalPage, which ZhuankanListActivity uses to stop paging; its list grows
 * as later pages are appended.
 */
package com.example.pengxxad.bean;

import java.util.ArrayList;
import java.util.Date;

/**
 * 专刊列表展示所需信息的JavaBean
 * 设置一个boolean型的success来判断提交是否成功
 */
public class ZhuankanListBean {
	public boolean success;
	public Integer totalPage;
	public ArrayList<ZhuankanBean> list;
	
	public class ZhuankanBean{
		public Integer id;
		public Date createDate;
		public String url;
		public String imgUrl;
	}
}
