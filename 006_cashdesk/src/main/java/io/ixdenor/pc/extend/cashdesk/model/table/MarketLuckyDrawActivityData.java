/*
 * Holds a lucky-draw activity: its name and three int settings, status, activityType and
 * activityLimit. The ints start at 0 and the name starts null. Single draws are stored as
 * MarketLuckyDrawRecordData, and each carries an activityId that findRecordDataByCondition matches
 * against.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

public class MarketLuckyDrawActivityData extends CateTableData {
	@MXNotReflection
	final public static MXClassReflection reflection = MXClassParser.getClassReflection(MarketLuckyDrawActivityData.class);
	private String activityName;
	private int	   status = 0;
	private int    activityType = 0;
	private int    activityLimit = 0;
	public MarketLuckyDrawActivityData() {
		super(reflection);
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setActivityLimit(int activityLimit) {
		this.activityLimit = activityLimit;
	}
	public int getActivityLimit() {
		return activityLimit;
	}
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
	public int getActivityType() {
		return activityType;
	}
}
