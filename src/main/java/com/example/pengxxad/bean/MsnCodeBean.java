/*
 * Holds the server's reply to an SMS code submission, including a code value.
 */
package com.example.pengxxad.bean;

/**
 * 短信验证码提交返回的JavaBean
 * 设置一个boolean型的success来判断提交是否成功
 * 设置一个String型的返回消息
 */
public class MsnCodeBean {
	public boolean success;
	public String msg;
	public String code;
}
