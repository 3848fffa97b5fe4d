/*
 * Totals for the order history page: a count of orders plus order, trade and coupon sums. The sums
 * are kept as already formatted strings starting at "0.00", so callers format the numbers before
 * storing them.
 */
package io.ixdenor.pc.cashdesk.model.data;

/***
 * 记录订单历史记录页面的基本统计信息
 * 总数，总金额
 *
 */
public class StatisticalData {

    private int     count = 0;
    /**
     * The totals are strings, not numbers, so adding to them means parsing, summing and formatting
     * again outside this class.
     */
    private String  orderTotal = "0.00";
    private String  tradeTotal = "0.00";
    private String  couponTotal = "0.00";

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getTradeTotal() {
        return tradeTotal;
    }

    public void setTradeTotal(String tradeTotal) {
        this.tradeTotal = tradeTotal;
    }

    /**
     * Adds one to the count each time an order is tallied; the count starts at 0.
     */
    public void plusCount() {
        this.count = this.count+1;
    }

    public void setCouponTotal(String couponTotal) {
        this.couponTotal = couponTotal;
    }

    public String getCouponTotal() {
        return couponTotal;
    }
}
