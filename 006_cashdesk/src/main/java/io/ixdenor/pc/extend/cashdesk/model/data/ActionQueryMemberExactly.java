/*
 * Carries an exact member search: the search criteria, the matching members and the user name.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;

import java.util.ArrayList;

/**
 * 会员查询：精确查找
 */
public class ActionQueryMemberExactly {

    private ActionMemberSearchExactly search;
    private ArrayList<MemberInfoData> memberList;

    //用户名
    private String username = "";

    /**
     * Creates an empty search object, so getSearch() returns an object ready for criteria on a new
     * instance. memberList stays null until results are set.
     */
    public ActionQueryMemberExactly() {//无参数
        search = new ActionMemberSearchExactly();
    }

    public ActionMemberSearchExactly getSearch() {
        return search;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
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
