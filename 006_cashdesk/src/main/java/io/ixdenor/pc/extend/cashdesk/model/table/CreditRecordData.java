/*
 * Describes one credit record: a branch id, a credit user id, a trade id, an amount, a record
 * type, a paid flag and a pay type. The no-argument constructor hands this class's shared
 * reflection descriptor to CateTableData. compareTo sorts records newest first by the create time
 * inherited from that base.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.math.BigDecimal;

public class CreditRecordData extends CateTableData implements Comparable<CreditRecordData> {
	@MXNotReflection
	final public static MXClassReflection reflection = MXClassParser.getClassReflection(CreditRecordData.class);
	private long subbranchId = 0;
	private long creditUserId = 0;
	/**
	 * tradeId and amount get no initializer, so amount stays null until setAmount runs. recordType
	 * starts at 1 and isPay starts at 0.
	 */
	private long tradeId;
	private BigDecimal amount;
	private int recordType = 1;
	private int isPay = 0;
	private String payType = "";
	public CreditRecordData() {
		super(reflection);
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getPayType() {
		return payType;
	}
	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}
	public int getIsPay() {
		return isPay;
	}
	public long getSubbranchId() {
		return subbranchId;
	}
	public void setSubbranchId(long subbranchId) {
		this.subbranchId = subbranchId;
	}
	public long getCreditUserId() {
		return creditUserId;
	}
	public void setCreditUserId(long creditUserId) {
		this.creditUserId = creditUserId;
	}
	public long getTradeId() {
		return tradeId;
	}
	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}
	public BigDecimal getAmount() {
		return amount;
	}
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
	public int getRecordType() {
		return recordType;
	}
	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	/**
	 * Orders newest first: a later create time gives a negative result. Example: this at 2000 ms,
	 * another at 1000 ms gives c = -1000, so -1. Equal times return 0.
	 */
	@Override
	public int compareTo(CreditRecordData another) {
		long c;
		if(another == this)
			return 0;
		// c stays a long and only its sign is returned, so a gap wider than the int range cannot
		// flip the result.
		c = another.getCreateTime().getTime()-this.getCreateTime().getTime();
		if(c<0){
			return -1;
		}
		if(c==0)
			return 0;
		return 1;
	}
	

}
