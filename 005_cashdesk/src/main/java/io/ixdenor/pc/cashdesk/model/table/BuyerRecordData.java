/*
 * Row recording an amount tied to a trade, a user and a reason, along with a module key, the
 * reason text and the consumer's name and phone. The ids start as BigInteger zero, the amount as
 * BigDecimal zero and type as 1, so a fresh row returns no null for these. The String fields start
 * as null.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsBigInteger;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.math.BigInteger;

public class BuyerRecordData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(BuyerRecordData.class);

    /**
     * BigInteger and BigDecimal are immutable, so every new row can point at the same shared zero
     * constant without one row's values affecting another's.
     */
    private BigInteger tradeId = MXUtilsBigInteger.BIG_INTEGER_ZERO;
    private BigInteger userId = MXUtilsBigInteger.BIG_INTEGER_ZERO;
    private BigInteger reasonId = MXUtilsBigInteger.BIG_INTEGER_ZERO;
    private String moduleKey;
    private String reason;
    private String consumerName;
    private String consumerPhone;
    /**
     * type starts at 1 rather than the int default of 0. This class attaches no meaning to any
     * value.
     */
    private int type = 1;
    private BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public BuyerRecordData() {
        super(reflection);
    }

    public BigInteger getTradeId() {
        return tradeId;
    }

    /**
     * Setters store whatever they receive, including null, so the zero defaults hold only until a
     * caller overwrites them.
     */
    public void setTradeId(BigInteger tradeId) {
        this.tradeId = tradeId;
    }

    public BigInteger getUserId() {
        return userId;
    }

    public void setUserId(BigInteger userId) {
        this.userId = userId;
    }

    public BigInteger getReasonId() {
        return reasonId;
    }

    public void setReasonId(BigInteger reasonId) {
        this.reasonId = reasonId;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getConsumerPhone() {
        return consumerPhone;
    }

    public void setConsumerPhone(String consumerPhone) {
        this.consumerPhone = consumerPhone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
