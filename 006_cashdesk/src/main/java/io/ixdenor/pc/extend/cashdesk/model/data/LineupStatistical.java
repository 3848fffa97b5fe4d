/*
 * Holds one row of queue statistics: a time label, how many numbers were taken, how many were
 * called to dine, a dining rate stored as text, and the take-number count split by source. An
 * object is filled either all at once by the seven-argument constructor or field by field after
 * the empty constructor. No value is checked or derived here.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

/**
 * @function:排队数据统计
 * @package:io.ixdenor.pc.extend.cashdesk.model.data
 */
public class LineupStatistical {
	private String time; //时间
	private int takeNoCount; //取号数量
	private int diningCount; //叫号就餐数量
	/**
	 * The rate is stored as a String, so whoever builds this object formats it; nothing here
	 * computes it from diningCount and takeNoCount.
	 */
	private String diningRate;
	
	private int weachatCount;//排队取号来源-微信
	private int pcCount;//PC
	private int phoneCount; //手机端
	
	public LineupStatistical() {
	}

	/**
	 * Several int parameters sit side by side (takeNoCount, diningCount, then weachatCount,
	 * pcCount, phoneCount), so swapping two arguments still compiles and silently puts counts in
	 * the wrong fields.
	 */
	public LineupStatistical(String time, int takeNoCount, int diningCount, String diningRate, int weachatCount,
			int pcCount, int phoneCount) {
		super();
		this.time = time;
		this.takeNoCount = takeNoCount;
		this.diningCount = diningCount;
		this.diningRate = diningRate;
		this.weachatCount = weachatCount;
		this.pcCount = pcCount;
		this.phoneCount = phoneCount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getTakeNoCount() {
		return takeNoCount;
	}

	public void setTakeNoCount(int takeNoCount) {
		this.takeNoCount = takeNoCount;
	}

	public int getDiningCount() {
		return diningCount;
	}

	public void setDiningCount(int diningCount) {
		this.diningCount = diningCount;
	}

	public String getDiningRate() {
		return diningRate;
	}

	public void setDiningRate(String diningRate) {
		this.diningRate = diningRate;
	}

	public int getWeachatCount() {
		return weachatCount;
	}

	public void setWeachatCount(int weachatCount) {
		this.weachatCount = weachatCount;
	}

	public int getPcCount() {
		return pcCount;
	}

	public void setPcCount(int pcCount) {
		this.pcCount = pcCount;
	}

	public int getPhoneCount() {
		return phoneCount;
	}

	public void setPhoneCount(int phoneCount) {
		this.phoneCount = phoneCount;
	}

}
