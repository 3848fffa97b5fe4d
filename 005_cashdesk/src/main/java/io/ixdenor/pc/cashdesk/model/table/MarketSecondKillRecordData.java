/*
 * Maps one flash-sale order row, linking the activity, the sale entry and the order. It keeps the
 * product name, the normal price beside the sale price, a status code, a verify flag and the
 * verify time. Prices start at zero and the time at the base type's DEFAULT_TIME, so no field
 * reads as null before it is filled.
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
 * 秒杀订单记录（market_second_kill_record）。isVerify 为 1 已核销；status 为 3 已退款。
 */
public class MarketSecondKillRecordData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(MarketSecondKillRecordData.class);

    /**
     * Three separate links are kept: the activity, the flash-sale entry and the resulting order.
     */
    private long activityId;
    private long killId;
    private long orderId;
    private String productName = "";
    /**
     * Both prices are stored, so the normal and sale amounts can be shown side by side; nothing
     * here derives one from the other.
     */
    private BigDecimal originPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal killPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Status code; per the class comment, 3 marks a refund. It starts at 0.
     */
    private int status;
    /**
     * Verify flag, separate from status, so a record carries both a status code and its verify
     * state.
     */
    private int isVerify;
    /**
     * Starts at DEFAULT_TIME rather than null until a verify time is written.
     */
    private Timestamp verifyTime = DEFAULT_TIME;

    public MarketSecondKillRecordData() {
        super(reflection);
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getKillId() {
        return killId;
    }

    public void setKillId(long killId) {
        this.killId = killId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(BigDecimal originPrice) {
        this.originPrice = originPrice;
    }

    public BigDecimal getKillPrice() {
        return killPrice;
    }

    public void setKillPrice(BigDecimal killPrice) {
        this.killPrice = killPrice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsVerify() {
        return isVerify;
    }

    public void setIsVerify(int isVerify) {
        this.isVerify = isVerify;
    }

    public Timestamp getVerifyTime() {
        return verifyTime;
    }

    public void setVerifyTime(Timestamp verifyTime) {
        this.verifyTime = verifyTime;
    }
}
