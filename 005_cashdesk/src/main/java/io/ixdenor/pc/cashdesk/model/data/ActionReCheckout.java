/*
 * Reports a success flag and an order id for a re-checkout action. Both keep Java's defaults,
 * false and 0, until set.
 */
package io.ixdenor.pc.cashdesk.model.data;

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
