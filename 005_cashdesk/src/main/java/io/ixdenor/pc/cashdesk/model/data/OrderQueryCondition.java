/*
 * Gathers the filters for an order query: a time window and a separate statistics end time as
 * strings, a delivery status, a work record id, a table id, a row count, a staff account and an
 * order status. String fields start as empty strings rather than null, so callers can read them
 * without a null check.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;

public class OrderQueryCondition {
	private String startTime = "";
	private String endTime = "";
	private String statisticEndTime = "";
	/**
	 * Defaults to "%" instead of an empty string, unlike the other string filters.
	 */
	private String delieverStatus = "%";
	private String workReocrdId = "";
	private String tableId = "";
	/**
	 * Defaults to 15. Zero and negative values are accepted as they are.
	 */
	private int count = 15;
	/**
	 * Null until setStaffAccountData is called. It is the only filter without an initializer.
	 */
	private StaffAccountData staffAccountData;
	/**
	 * Defaults to 0 until it is set.
	 */
	private int orderStatus = 0;

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setStatisticEndTime(String statisticEndTime) {
		this.statisticEndTime = statisticEndTime;
	}

	public String getStatisticEndTime() {
		return statisticEndTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDelieverStatus() {
		return delieverStatus;
	}

	public void setDelieverStatus(String delieverStatus) {
		this.delieverStatus = delieverStatus;
	}

	public String getWorkReocrdId() {
		return workReocrdId;
	}

	/**
	 * The setter name is spelled differently from the field and from getWorkReocrdId.
	 * JavaBeans-based tools therefore see two different property names.
	 */
	public void setWorkRecordId(String workReocrdId) {
		this.workReocrdId = workReocrdId;
	}

	public StaffAccountData getStaffAccountData() {
		return staffAccountData;
	}

	public void setStaffAccountData(StaffAccountData staffAccountData) {
		this.staffAccountData = staffAccountData;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getTableId() {
		return tableId;
	}

}
