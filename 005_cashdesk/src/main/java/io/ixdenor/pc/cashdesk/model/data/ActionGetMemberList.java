/*
 * Pairs an ActionPage and a MemberSearch with a member list, a member level list and a username;
 * every setter stores the reference as given.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.data.server.ActionPage;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;

import java.util.ArrayList;

public class ActionGetMemberList {
    private ActionPage page;
    /**
     * page, search and both lists start null until set; only username starts filled, as an empty
     * string.
     */
    private MemberSearch search;
    /**
     * The list getters return the stored list itself, so a caller that edits it changes this
     * object.
     */
    private ArrayList<MemberInfoData> memberList;
    private ArrayList<MemberLevelData> memberLevelList;
    private String username = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public ActionPage getPage() {
        return page;
    }

    public void setPage(ActionPage page) {
        this.page = page;
    }

    public MemberSearch getSearch() {
        return search;
    }

    public void setSearch(MemberSearch search) {
        this.search = search;
    }

    public ArrayList<MemberInfoData> getMemberList() {
        return memberList;
    }

    public void setMemberList(ArrayList<MemberInfoData> memberList) {
        this.memberList = memberList;
    }

    public ArrayList<MemberLevelData> getMemberLevelList() {
        return memberLevelList;
    }

    public void setMemberLevelList(ArrayList<MemberLevelData> memberLevelList) {
        this.memberLevelList = memberLevelList;
    }
}
