/*
 * Describes one account entry and sorts entries by the pinyin of their name, which is worked out
 * once in the constructor.
 */
package com.example.pengxxad.bean;

import com.example.pengxxad.util.PinyinUtils;

/**
 * 公众号列表展示所需信息的JavaBean
 * appid 公众号ID
 * introduce 公众号介绍信息
 * headImg 公众号头像 
 * pinyin 公众号名字的拼音，用于排序
 */
public class WechatBean implements Comparable<WechatBean>{
	public String name;
	public String appid;
	public String introduce;
	public String headImg;
	public Integer id;
	public String url;
	public String pinyin;
	@Override
	public int compareTo(WechatBean another) {
		// Compares pinyin strings lexicographically, so uppercase letters sort before lowercase
		// ones; a null pinyin throws NullPointerException.
		return pinyin.compareTo(another.pinyin);
	}
	//构造方法
	public WechatBean(Integer id, String appid, String name, String introduce, String url, String headImg) {
		super();
		this.id = id;
		this.appid = appid;
		this.name = name;
		this.introduce = introduce;
		this.url = url;
		this.headImg = headImg;
		// Pinyin is derived only here, so assigning name later leaves it out of date for sorting.
		this.pinyin = PinyinUtils.getPinyin(name);
	}
}
