/*
 * Plain data holder tying an entry to an article and a parent by string ids, with name, head
 * image, content and time.
 */
package com.example.pengxxad.bean;

import java.util.Date;

public class DetailBean {
	public String headImage;
	public String id;
	public String parentDisId;
	public String articleId;
	public String criticId;
	public String name;
	public String content;
	public Date createTime;
}
