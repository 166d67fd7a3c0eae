/*
 * Holds one time-limited discount slot as six strings, and is Serializable so it can be passed as
 * a whole, with a getter and a setter for each field.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;

public class LimitedDiscounts implements Serializable {

	/**
	 * isInTime is a string, not a boolean, so callers compare its text themselves.
	 */
	private String	isInTime			= "";
	private String	date				= "";
	private String	weekday				= "";
	private String	time				= "";
	private String	timeLimitedDiscount	= "";
	private String	costDiscount		= "";

	/**
	 * The only constructor takes isInTime, date, weekday and time; timeLimitedDiscount and
	 * costDiscount stay empty strings until their setters run.
	 */
	public LimitedDiscounts(String isInTime, String date, String weekday, String time) {
		super();
		this.isInTime = isInTime;
		this.date = date;
		this.weekday = weekday;
		this.time = time;
	}

	public String getTimeLimitedDiscount() {
		return timeLimitedDiscount;
	}

	public void setTimeLimitedDiscount(String timeLimitedDiscount) {
		this.timeLimitedDiscount = timeLimitedDiscount;
	}

	public String getCostDiscount() {
		return costDiscount;
	}

	public void setCostDiscount(String costDiscount) {
		this.costDiscount = costDiscount;
	}

	public String getIsInTime() {
		return isInTime;
	}

	public void setIsInTime(String isInTime) {
		this.isInTime = isInTime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
