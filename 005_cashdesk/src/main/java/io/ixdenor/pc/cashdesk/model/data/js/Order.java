/*
 * Holds one delivery order as received in JSON from the delivery page, ready for the cash desk to
 * read. Money fields start at zero and text fields start empty, so a partly filled order gives
 * usable defaults. The order's discounts arrive as a list of Extra entries and its lines as a list
 * of Detail entries; both lists stay null until set.
 */
package io.ixdenor.pc.cashdesk.model.data.js;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;
import java.util.List;

/**
 * 外卖页面传来的一张外卖订单（json）。
 */
public class Order {

    /**
     * Internal order id, paired with orderIdView, which is kept as its own value.
     */
    private long orderId;
    private long orderIdView;
    /**
     * Day sequence number as text; Extra has a field of the same name for storing it with the
     * order's extras.
     */
    private String daySeq = "";
    /**
     * Amount for the order as received; nothing here recomputes it from originalPrice, shippingFee
     * or the discounts.
     */
    private BigDecimal total = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Price before discounts, kept apart from total so the two can be shown side by side; it
     * starts at zero.
     */
    private BigDecimal originalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shippingFee = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private int payType;    // 1 货到付款，其它为在线支付
    /**
     * Number of diners; 0 when the JSON leaves it out.
     */
    private int dinnersNumber;
    private long deliveryTime;    // 秒，0 表示尽快送达
    /**
     * Free-text note from the customer; empty rather than null by default.
     */
    private String caution = "";
    /**
     * Recipient details default to empty strings, so printing them never needs a null check unless
     * a setter is given null.
     */
    private String recipientName = "";
    private String recipientPhone = "";
    private String recipientAddress = "";
    /**
     * Null until set, unlike the money and text fields; callers must check before looping over the
     * discounts.
     */
    private List<Extra> extras;
    /**
     * List of order lines; it is null until set, just like extras.
     */
    private List<Detail> detail;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getOrderIdView() {
        return orderIdView;
    }

    public void setOrderIdView(long orderIdView) {
        this.orderIdView = orderIdView;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getDinnersNumber() {
        return dinnersNumber;
    }

    public void setDinnersNumber(int dinnersNumber) {
        this.dinnersNumber = dinnersNumber;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getCaution() {
        return caution;
    }

    public void setCaution(String caution) {
        this.caution = caution;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public void setRecipientAddress(String recipientAddress) {
        this.recipientAddress = recipientAddress;
    }

    public List<Extra> getExtras() {
        return extras;
    }

    public void setExtras(List<Extra> extras) {
        this.extras = extras;
    }

    public List<Detail> getDetail() {
        return detail;
    }

    public void setDetail(List<Detail> detail) {
        this.detail = detail;
    }
}
