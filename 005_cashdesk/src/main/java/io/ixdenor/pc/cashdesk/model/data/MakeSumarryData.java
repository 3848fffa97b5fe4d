/*
 * Accumulates totals for one maker: a dish count, the summed original price and the summed
 * received amount. All three start at zero, so the plus methods can be called right after
 * construction.
 */
package io.ixdenor.pc.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;

public class MakeSumarryData {
	// 制作人姓名
	private String makeName;
	// 总菜品专数
	private int count = 0;
	// 总原价
	private BigDecimal baseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 总实收价格
	private BigDecimal realAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	public MakeSumarryData() {
		super();
	}

	/**
	 * Sets only the name. The count and both amounts keep their zero starting values.
	 */
	public MakeSumarryData(String makeName) {
		super();
		this.makeName = makeName;
	}

	public String getMakeName() {
		return makeName;
	}

	public void setMakeName(String makeName) {
		this.makeName = makeName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Adds the argument to the running count. For example, a count of 3 plus 2 gives 5. A negative
	 * argument lowers the count.
	 */
	public void plusCount(int plusCount) {
		count = count + plusCount;
	}

	public void setBaseAmount(BigDecimal baseAmount) {
		this.baseAmount = baseAmount;
	}

	public BigDecimal getBaseAmount() {
		return baseAmount;
	}

	public void setRealAmount(BigDecimal realAmount) {
		this.realAmount = realAmount;
	}

	public BigDecimal getRealAmount() {
		return realAmount;
	}

	/**
	 * BigDecimal is immutable, so add returns a new value that replaces the field. A null argument
	 * throws NullPointerException, and so does calling this after setBaseAmount(null).
	 */
	public void plusBaseAmount(BigDecimal plusAmount) {
		baseAmount = baseAmount.add(plusAmount);
	}

	public void plusRealAmount(BigDecimal plusAmount) {
		realAmount = realAmount.add(plusAmount);
	}
}
