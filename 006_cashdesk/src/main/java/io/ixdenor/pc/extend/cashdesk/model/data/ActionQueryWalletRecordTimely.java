/*
 * Carries a paged query of member wallet records: the user name, the search criteria, the page
 * settings and the returned record list.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberWalletRecordData;

import java.util.ArrayList;

/**
 * 账户详情列表（根据条件查询）
 */
public class ActionQueryWalletRecordTimely {
    //用户名
    private String username = "";

    private ActionWalletRecordSearch search;
    private ActionPage page;
    private ArrayList<MemberWalletRecordData> walletRecordList;


    /**
     * Creates search and page up front, so both getters return objects ready to fill on a new
     * instance. walletRecordList is null until results are stored.
     */
    public ActionQueryWalletRecordTimely() {
        search = new ActionWalletRecordSearch();
        page = new ActionPage();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public ActionWalletRecordSearch getSearch() {
        return search;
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

    public void setWalletRecordList(ArrayList<MemberWalletRecordData> walletRecordList) {
        this.walletRecordList = walletRecordList;
    }

    public ArrayList<MemberWalletRecordData> getWalletRecordList() {
        return walletRecordList;
    }
}
