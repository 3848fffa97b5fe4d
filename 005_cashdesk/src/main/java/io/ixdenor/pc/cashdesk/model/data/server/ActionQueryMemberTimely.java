/*
 * Pairs a member search filter and a page setting with the resulting member list and the
 * requesting user name; the constructor builds the filter and the page so both are ready to fill,
 * while memberList is null and username is "" until set.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;

import java.util.ArrayList;

public class ActionQueryMemberTimely
{
	private ActionMemberSearch search;
	private ActionPage page;
	private ArrayList<MemberInfoData> memberList;
	private String username = "";
	
	/**
	 * Both helpers are built eagerly so getSearch and getPage return usable objects straight away;
	 * only a setter given null can make them null again.
	 */
	public ActionQueryMemberTimely()
	{
		search = new ActionMemberSearch();
		page = new ActionPage();
	}
	
	public ActionMemberSearch getSearch() {
		return search;
	}

	public void setSearch(ActionMemberSearch search) {
		this.search = search;
	}

	public ActionPage getPage() {
		return page;
	}

	public void setPage(ActionPage page) {
		this.page = page;
	}

	public void setMemberList(ArrayList<MemberInfoData> memberList) {
		this.memberList = memberList;
	}

	public ArrayList<MemberInfoData> getMemberList() {
		return memberList;
	}
	public void setUsername(String userName)
	{
		this.username = userName;
	}
	public String getUsername()
	{
		return username;
	}
}
