/*
 * Plain data holder for one article's detail: title, account name, body, publish time, image path
 * and label names.
 */
package com.example.pengxxad.bean;

import java.util.Date;

/**
 * 文章详情展示所需信息的JavaBean
 * 设置一个boolean型的success
 */
public class ArticleBean {
	public boolean success;
	public Integer id;
	public String title;
	public String wechatName;
	public String content;
	public Date pubTime;
	public String recMsg;
	public String imgUrl;
	public String labelsNames;
}
