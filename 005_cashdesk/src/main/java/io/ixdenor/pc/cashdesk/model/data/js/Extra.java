/*
 * Holds one discount entry of a delivery order, read from the delivery page's JSON and also reused
 * to store the order's ids and day sequence numbers. An Order carries a list of these, and each
 * entry may itself carry a nested list of the same type. String and amount fields start non-null,
 * so readers get an empty string or zero rather than null unless a setter is given null.
 */
package io.ixdenor.pc.cashdesk.model.data.js;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;
import java.util.List;

/**
 * 外卖订单的一项优惠（reduce_fee、type）；也用作保存在订单 extras 里的外卖订单号与当日流水号。
 */
public class Extra {

    /**
     * Discount category as received; the values are not interpreted here.
     */
    private int type;
    /**
     * Amount taken off by this discount; starts at zero so adding it to a total works before it is
     * set.
     */
    private BigDecimal reduce_fee = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private String remark = "";    // 优惠说明，如“满30减5”
    /**
     * Internal order id; orderIdView below is kept as a separate value.
     */
    private long orderId;
    private long orderIdView;
    private String daySeq = "";
    private String daySn = "";
    /**
     * Has no initializer, so it stays null until set; check for null before iterating.
     */
    private List<Extra> extras;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BigDecimal getReduce_fee() {
        return reduce_fee;
    }

    public void setReduce_fee(BigDecimal reduce_fee) {
        this.reduce_fee = reduce_fee;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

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

    public String getDaySn() {
        return daySn;
    }

    public void setDaySn(String daySn) {
        this.daySn = daySn;
    }

    public List<Extra> getExtras() {
        return extras;
    }

    public void setExtras(List<Extra> extras) {
        this.extras = extras;
    }
}
