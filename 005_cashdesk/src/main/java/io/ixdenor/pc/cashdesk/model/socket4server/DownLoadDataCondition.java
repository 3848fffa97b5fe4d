/*
 * Filter for a data download request: an id plus a start and end time kept as plain strings with
 * no parsing or checks. Each setter returns this, so calls chain, e.g. new
 * DownLoadDataCondition().setId(5).setStartTime(s).
 */
package io.ixdenor.pc.cashdesk.model.socket4server;

public class DownLoadDataCondition {

	private long id;
	private String startTime;
	private String endTime;

	public long getId() {
		return id;
	}

	public DownLoadDataCondition setId(long id) {
		this.id = id;
		return this;
	}

	public String getStartTime() {
		return startTime;
	}

	public DownLoadDataCondition setStartTime(String startTime) {
		this.startTime = startTime;
		return this;
	}

	public String getEndTime() {
		return endTime;
	}

	public DownLoadDataCondition setEndTime(String endTime) {
		this.endTime = endTime;
		return this;
	}

}
