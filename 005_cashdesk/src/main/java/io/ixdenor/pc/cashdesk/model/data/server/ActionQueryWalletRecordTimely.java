/*
 * Bundles a wallet record filter and a page setting with the matching wallet records and the
 * requesting user name, as plain fields behind pass-through getters and setters.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

import io.ixdenor.pc.cashdesk.model.table.MemberWalletRecordData;

import java.util.ArrayList;

public class ActionQueryWalletRecordTimely{
	private ActionWalletRecordSearch search;
	private ActionPage page;
	private ArrayList<MemberWalletRecordData> walletRecordList;
	private String username ="";

	/**
	 * Builds the filter and page up front so a caller can set fields on getSearch and getPage
	 * immediately; walletRecordList stays null until setWalletRecordList stores a list reference.
	 */
	public ActionQueryWalletRecordTimely(){
		this.search = new ActionWalletRecordSearch();
		this.page = new ActionPage();
	}

	public ActionWalletRecordSearch getSearch() {
		return search;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setSearch(ActionWalletRecordSearch search) {
		this.search = search;
	}

	public ActionPage getPage() {
		return page;
	}

	public void setPage(ActionPage page) {
		this.page = page;
	}

	public void setWalletRecordList(ArrayList<MemberWalletRecordData> recordList) {
		this.walletRecordList = recordList;
	}

	public ArrayList<MemberWalletRecordData> getWalletRecordList() {
		return walletRecordList;
	}

}
