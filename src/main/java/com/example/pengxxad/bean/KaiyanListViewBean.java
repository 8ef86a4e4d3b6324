/*
 * A success flag, a total count and a list of article summaries; isTop is kept as an Integer
 * rather than a boolean.
 */
package com.example.pengxxad.bean;

import java.util.ArrayList;
import java.util.Date;

public class KaiyanListViewBean {
	public boolean success;
	public Integer total;
	public ArrayList<ArticleBean> list;

	public class ArticleBean {
		public Integer id;
		public String title;
		public String imgUrl;
		public Date pubTime;
		public String wechatName;
		public String labelsNames;
		public Integer isTop;

	}
}
