/*
 * Reports a re-checkout outcome as a success flag, false by default, and an order id, 0 by
 * default.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

public class ActionReCheckout {
    private boolean isSuccess;
    private long orderId;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}
