/*
 * One page of the user's articles with total and totalPage for paging; each entry carries title,
 * image, account name and label names.
 */
package com.example.pengxxad.bean;

import java.util.ArrayList;

public class UserLoveArticleBean {
	public boolean success;
	public Integer total;
	public Integer totalPage;
	public ArrayList<Article> list;

	public class Article {
		public Integer id;
		public String title;
		public String imgUrl;
		public String wechatName;
		public String labelsNames;

	}
}
