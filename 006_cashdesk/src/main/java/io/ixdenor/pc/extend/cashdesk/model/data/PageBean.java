/*
 * Holds paging figures for a list. The constructor or initData takes a total row count and a page
 * size and derives the page count from them, while the caller sets the current page. The setters
 * only store values and never recompute pageCount, so changing rows or page size through them
 * leaves pageCount stale until initData runs again.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

/**
 * 分页实现bean
 */
public class PageBean {

    /**
     * Starts at 0, because neither the constructor nor initData sets it.
     */
    private int curPage;        //当前页
    private int pageCount;     //总页数
    private int allCount;        //总记录数
    private int pageSize;         //每页显示的条数

    /**
     * Example of the page count: 20 rows at 10 per page gives 2 pages, 0 rows gives 0, 3 rows
     * gives 1, and 23 rows gives 23 / 10 + 1 = 3.
     */
    public PageBean(int rows, int pageSize) {
        /**
         * 初始化总记录数
         */
        setPageSize(pageSize);
        setRowsCount(rows);
        /**
         * 计算总页数开始
         */

        if (allCount % this.pageSize == 0) {
            //如果使用总记录数%每页的记录数==0则相除
            pageCount = allCount / this.pageSize;
        } else if (rows < this.pageSize) {
            pageCount = 1;
        } else {
            pageCount = allCount / this.pageSize + 1;
        }
    }

    /**
     * Repeats the constructor's computation so an existing bean can take new totals; a page size
     * of 0 makes the remainder throw ArithmeticException.
     */
    public void initData(int count, int pageSize) {
        /**
         * 初始化总记录数
         */
        setPageSize(pageSize);
        setRowsCount(count);
        /**
         * 计算总页数开始
         */
        if (allCount % this.pageSize == 0) {
            //如果使用总记录数%每页的记录数==0则相除
            pageCount = allCount / this.pageSize;
        } else if (count < this.pageSize) {
            pageCount = 1;
        } else {
            pageCount = allCount / this.pageSize + 1;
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
