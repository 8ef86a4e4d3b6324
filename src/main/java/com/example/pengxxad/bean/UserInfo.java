/*
 * Plain data holder for a user's account and profile fields, with a result code alongside them.
 */
package com.example.pengxxad.bean;

import java.util.Date;

/**
 * 用户信息展示所需信息的JavaBean
 */
public class UserInfo {
	public Integer result;
	
	public Integer id;
	public String name;
	public String headImage;
	public String loginName;
	public String password;
	public String email;
	public String cellPhone;
	public Date regTime;
	public Integer totalScore;
	public Integer type;
	public Integer status;
	
	/**
	 * Builds an empty instance whose public fields can be filled in afterwards.
	 */
	public UserInfo(){}
	
	/**
	 * Copies each argument into the field of the same name; result is not a parameter, so it stays
	 * null.
	 */
	public UserInfo(Integer id, String name, String headImage, String loginName, String password, String email,
			String cellPhone, Date regTime, Integer totalScore, Integer type, Integer status) {
		this.id = id;
		this.name = name;
		this.headImage = headImage;
		this.loginName = loginName;
		this.password = password;
		this.email = email;
		this.cellPhone = cellPhone;
		this.regTime = regTime;
		this.totalScore = totalScore;
		this.type = type;
		this.status = status;
	}
}
