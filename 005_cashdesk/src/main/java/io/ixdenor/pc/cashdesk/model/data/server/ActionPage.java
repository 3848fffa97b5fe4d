/*
 * Carries paging input and output for list requests. The caller sets the page and page size, and
 * after the query the totals are filled in on the same object.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

/**
 * 分页：pageCurrent 从 1 开始，pageNum 是每页条数；查询后填入 pageTotal 与 recordTotal。
 */
public class ActionPage {

    /**
     * Pages start at 1, not 0, so the default asks for the first page.
     */
    private int pageCurrent = 1;
    /**
     * With the default of 20, the first request covers the first 20 records.
     */
    private int pageNum = 20;
    /**
     * Totals start at 0 and hold meaningful values only after a query has filled them.
     */
    private int pageTotal;
    private int recordTotal;

    public int getPageCurrent() {
        return pageCurrent;
    }

    public void setPageCurrent(int pageCurrent) {
        this.pageCurrent = pageCurrent;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public int getRecordTotal() {
        return recordTotal;
    }

    public void setRecordTotal(int recordTotal) {
        this.recordTotal = recordTotal;
    }
}
