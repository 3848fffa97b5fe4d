/*
 * Bean for one queue row: count is an int that starts at 0, and currentNo is kept as text rather
 * than a number, starting empty until a setter assigns it.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 排队界面的一种桌型：取号数与当前叫到的号。
 */
public class LineupTableType {

    private String tableName = "";
    private int count;
    private String currentNo = "";

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCurrentNo() {
        return currentNo;
    }

    public void setCurrentNo(String currentNo) {
        this.currentNo = currentNo;
    }
}
