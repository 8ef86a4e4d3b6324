/*
 * Natural order is ascending by num; comparing when either num is null throws
 * NullPointerException.
 */
package com.example.pengxxad.bean;

/**
 * 标签列表展示所需信息的JavaBean
 * 按num比较大小
 */
public class LabelsBean implements Comparable<LabelsBean>{
	public Integer id;
	public String name;
	public Integer type;
	public Integer num;
	@Override
	public int compareTo(LabelsBean another) {
		return num.compareTo(another.num);
	}
}
