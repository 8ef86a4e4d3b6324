/*
 * Plain data holder with a time string, an integralNum string and a creation date.
 */
package com.example.pengxxad.bean;

import java.util.Date;

public class TodayXianBei {
	public String time;
	public String integralNum;
	public Date createDate;
}
