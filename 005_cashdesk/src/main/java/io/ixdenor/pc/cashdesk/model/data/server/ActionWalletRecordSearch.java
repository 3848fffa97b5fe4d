/*
 * Holds the filter for a wallet record query: a member id kept as a string, an int record type and
 * an isAll flag, each passed through unchanged by its getter and setter.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

public class ActionWalletRecordSearch {
	private String memberId = "";
	/**
	 * Defaults to zero when unset; no range check is made, so any int given to setRecordType is
	 * kept as is.
	 */
	private int recordType;

	public ActionWalletRecordSearch(){

	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberId() {
		return this.memberId;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public int getRecordType() {
		return this.recordType;
	}


	//-----是否查询全部数据, 1:查询
	private int isAll = 0;

	public int getIsAll() {
		return isAll;
	}

	/**
	 * Accepts any int; nothing here limits the value to 0 or 1.
	 */
	public void setIsAll(int isAll) {
		this.isAll = isAll;
	}
}
