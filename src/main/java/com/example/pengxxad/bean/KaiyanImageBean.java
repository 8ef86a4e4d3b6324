/*
 * A success flag plus a list of image entries; toString shows the list items with Object's default
 * text because the nested class does not override it.
 */
package com.example.pengxxad.bean;

import java.util.ArrayList;

/**
 * 开眼图片
 */
public class KaiyanImageBean {
	public boolean success;
	public ArrayList<article> list;

	@Override
	public String toString() {
		return "KaiyanImageBean [success=" + success + ", list=" + list + "]";
	}

	public class article {
		public Integer articleId;
		public Integer id;
		public String imgUrl;
		public Integer viewNum;
		public String title;
	}

}
