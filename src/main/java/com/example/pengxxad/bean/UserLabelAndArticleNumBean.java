/*
 * A result code plus a list of label entries, each with a name, an id and a num count.
 */
package com.example.pengxxad.bean;

import java.util.ArrayList;

/**
 * 获取用户爱看标签和对应的数目
 */
public class UserLabelAndArticleNumBean {
	public Integer result;
	public ArrayList<UserLebels> userLebels;
	public class UserLebels{
		public String name;
		public Integer id;
		public Integer num;
	}
}
