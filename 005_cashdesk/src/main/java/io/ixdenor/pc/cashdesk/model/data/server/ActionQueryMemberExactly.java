/*
 * Pairs an exact member search filter with the member list it returns and the requesting user
 * name; the filter is built by the constructor, while the result list is null until a caller
 * stores one.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;

import java.util.ArrayList;

public class ActionQueryMemberExactly
{
	private ActionMemberSearchExactly search;
	private ArrayList<MemberInfoData> memberList;
	private String username = "";
	
	/**
	 * Creating the search object here means getSearch returns a ready filter right after
	 * construction, so callers can fill its fields without a null check unless setSearch replaces
	 * it with null.
	 */
	public ActionQueryMemberExactly()
	{
		search = new ActionMemberSearchExactly();
	}
	
	public ActionMemberSearchExactly getSearch() {
		return search;
	}
	
	public void setUsername(String userName)
	{
		this.username = userName;
	}
	public String getUsername()
	{
		return username;
	}

	public void setSearch(ActionMemberSearchExactly search) {
		this.search = search;
	}
	
	public void setMemberList(ArrayList<MemberInfoData> memberList) {
		this.memberList = memberList;
	}

	public ArrayList<MemberInfoData> getMemberList() {
		return memberList;
	}
}
