/*
 * A page of label articles that reports its outcome as an Integer result instead of a success
 * flag, and keeps its entries under articles.
 */
package com.example.pengxxad.bean;

import java.util.ArrayList;

/**
 * 标签对应的文章列表展示所需信息的JavaBean
 * 设置一个存在articles所有文章实体类的集合
 */
public class LabelsArticleListBean {
	public Integer result;
	public Integer total;
	public Integer totalPage;
	public ArrayList<Articles> articles;
	
	public class Articles{
		public Integer id;
		public String title;
		public String imgUrl;
		
	}

}
