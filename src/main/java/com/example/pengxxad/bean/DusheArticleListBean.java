/*
 * One page of article summaries with a success flag and totalPage; inside this class the nested
 * ArticleBean hides the top-level bean of that name.
 */
package com.example.pengxxad.bean;

import java.util.ArrayList;
import java.util.Date;

public class DusheArticleListBean {
	public boolean success;
	public ArrayList<ArticleBean> list;
	public Integer totalPage;

	public class ArticleBean {
		public Integer id;
		public String title;
		public String imgUrl;
		public Date pubTime;
		public String labelsNames;
	}
	
}
