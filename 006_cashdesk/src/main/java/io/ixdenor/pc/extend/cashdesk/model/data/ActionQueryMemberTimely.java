/*
 * Carries a paged member search: the criteria, the page settings, the returned member list and the
 * user name.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;

import java.util.ArrayList;

public class ActionQueryMemberTimely {

    private ActionMemberSearch search;
    private ActionPage page;
    private ArrayList<MemberInfoData> memberList;

    //用户名：
    private String username = "";

    /**
     * Creates both search and page here, so a fresh instance can have criteria and paging filled
     * in through the getters without null checks. memberList stays null until results are stored,
     * and username starts as an empty string.
     */
    public ActionQueryMemberTimely() {//无参数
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

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
