/*
 * Maps one log row written when an online payment is confirmed. It links the trade and the order,
 * records the payment type, amount and user, and stores the confirmation time. The amount starts
 * at zero, the ids at 0, the text fields empty and the time at the base type's DEFAULT_TIME, so no
 * field reads as null before it is set.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * 确认线上支付记录的日志（log_confirm_pay_record）。
 */
public class LogConfirmPayRecordData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(LogConfirmPayRecordData.class);

    /**
     * Trade and order ids are kept side by side, so one entry can be matched to either.
     */
    private long tradeId;
    private long orderId;
    /**
     * Payment type as text here, while Order holds its payType as an int; values are not converted
     * between the two.
     */
    private String payType = "";
    /**
     * Starts at zero so sums over log rows work without null checks.
     */
    private BigDecimal payAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * User id and name are stored together, so the log can show a name without a lookup.
     */
    private long userId;
    private String username = "";
    /**
     * Starts at the base type's DEFAULT_TIME rather than null until the confirmation time is set.
     */
    private Timestamp confirmTime = DEFAULT_TIME;

    public LogConfirmPayRecordData() {
        super(reflection);
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Timestamp getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(Timestamp confirmTime) {
        this.confirmTime = confirmTime;
    }
}
