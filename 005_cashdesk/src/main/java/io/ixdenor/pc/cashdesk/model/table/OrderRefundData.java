/*
 * Holds one refund against a trade: ids, status and type codes, pay type, module key, the total
 * refund fee and its privilege part. Besides plain accessors it derives values on demand.
 * getOrderId and getRealCancelCount look data up by tradeId through the CateAppManager singleton's
 * table manager, getProductRefundFee splits the fee, and plusRefundFee accumulates it. Each
 * derived getter is marked serialize = false, so fastjson leaves it out of JSON output.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

public class OrderRefundData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(OrderRefundData.class);

    private long tradeId;
    private long userId;
    private long workRecordId;
    private int afterSaleStatus;
    private int type = 1;
    private String payType;
    /**
     * moduleKey starts empty while payType starts null, so only moduleKey is safe to use without a
     * null check on a fresh record.
     */
    private String moduleKey = "";
    private BigDecimal refundFee = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal privilegeRefundFee = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public OrderRefundData() {
        super(reflection);
    }

    /**
     * Narrows super.clone() to this type so that callers need no cast; a
     * CloneNotSupportedException from the superclass passes straight through.
     */
    @Override
    @JSONField(serialize = false)
    public OrderRefundData clone() throws CloneNotSupportedException {
        return (OrderRefundData) super.clone();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public int getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public void setAfterSaleStatus(int afterSaleStatus) {
        this.afterSaleStatus = afterSaleStatus;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public BigDecimal getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(BigDecimal refundFee) {
        this.refundFee = refundFee;
    }

    public BigDecimal getPrivilegeRefundFee() {
        return privilegeRefundFee;
    }

    public void setPrivilegeRefundFee(BigDecimal privilegeRefundFee) {
        this.privilegeRefundFee = privilegeRefundFee;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    @JSONField(serialize = false)
    public String getOrderId() {
        return CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findOrderIdByTradeId(tradeId);
    }

    /**
     * Returns the refund fee minus its privilege part. For example, refundFee 30 and
     * privilegeRefundFee 5 give 25; the result is negative if the privilege part is larger.
     */
    @JSONField(serialize = false)
    public BigDecimal getProductRefundFee() {
        return refundFee.subtract(privilegeRefundFee);
    }

    /**
     * 获取订单取消数量
     */
    @JSONField(serialize = false)
    public int getRealCancelCount() {
        // Resolves the numeric order id for this trade, then walks that order's refund detail
        // list, skipping null entries.
        long orderId = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findRealOrderIdByTradeId(tradeId);
        int count = 0;
        for (OrderDetailData data : CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findRefundDataList(orderId)) {
            if (data != null) {
                // A line whose order method is cancel adds its count as well as its cancel and
                // refund counts; any other line adds only cancel plus refund. For example, a
                // cancel line with count 2, cancelCount 1 and refundCount 0 adds 3, while another
                // line with cancelCount 1 and refundCount 1 adds 2.
                if (data.getOrderMethod() == ApplicationConfig.ORDER_METHOD_CANCEL) {
                    count += data.getCount() + data.getCancelCount() + data.getRefundCount();
                } else {
                    count += data.getCancelCount() + data.getRefundCount();
                }
            }
        }
        return count;
    }

    /**
     * BigDecimal is immutable, so the sum is reassigned; a null amount throws
     * NullPointerException.
     */
    public void plusRefundFee(BigDecimal amount) {
        refundFee = refundFee.add(amount);
    }

}
