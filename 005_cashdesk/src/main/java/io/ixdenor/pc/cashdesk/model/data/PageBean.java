/*
 * Works out how many pages a row count fills for a given page size, and keeps the current page
 * number set by the caller. The constructor and initData run the same calculation, so one instance
 * can be reused for a new count.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 *
 * 分页相关
 *
 */
public class PageBean {

    private int curPage, pageCount, allCount, pageSize;

    /**
     * A count that divides evenly gives count/pageSize pages. Otherwise a count below one page
     * gives 1, and anything else rounds up. For example, 23 rows at 10 per page gives 23/10+1 = 3,
     * 5 rows gives 1, and 0 rows gives 0. curPage is not touched here and stays 0 until setCurPage
     * is called.
     */
    public PageBean(int rows, int pageSize) {
        this.setPageSize(pageSize);
        this.setRowsCount(rows);
        if (allCount % this.pageSize == 0) {
            pageCount = allCount / this.pageSize;
        } else {
            if (rows < this.pageSize) {
                pageCount = 1;
            } else {
                pageCount = allCount / this.pageSize + 1;
            }
        }
    }

    /**
     * Recomputes pageCount for a new count and page size with the same rule as the constructor,
     * leaving curPage unchanged.
     */
    public void initData(int count, int pageSize) {
        this.setPageSize(pageSize);
        this.setRowsCount(count);
        if (allCount % this.pageSize == 0) {
            pageCount = allCount / this.pageSize;
        } else {
            if (count < this.pageSize) {
                pageCount = 1;
            } else {
                pageCount = allCount / this.pageSize + 1;
            }
        }
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getRowsCount() {
        return allCount;
    }

    public void setRowsCount(int rowsCount) {
        this.allCount = rowsCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
