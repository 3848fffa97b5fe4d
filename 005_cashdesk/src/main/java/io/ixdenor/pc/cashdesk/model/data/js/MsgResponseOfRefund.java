/*
 * Pairs one Order with a list of RefundData records; both fields stay null until set, and
 * setRefundList keeps the caller's list reference rather than a copy.
 */
package io.ixdenor.pc.cashdesk.model.data.js;

import java.util.ArrayList;

public class MsgResponseOfRefund {
    private Order order;
    private ArrayList<RefundData> refundList;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public ArrayList<RefundData> getRefundList() {
        return refundList;
    }

    public void setRefundList(ArrayList<RefundData> refundList) {
        this.refundList = refundList;
    }
}
