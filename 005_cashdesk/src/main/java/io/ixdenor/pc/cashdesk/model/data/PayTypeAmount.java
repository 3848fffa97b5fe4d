/*
 * Running total for one custom pay type: set the type once, then call plusCount and plusAmount for
 * each payment.
 */
package io.ixdenor.pc.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;

/**
 * 一种自定义支付方式在一个班次里的笔数与金额（以 json 数组存在工作记录里）。
 */
public class PayTypeAmount {

    private String type = "";
    private int count;
    private BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void plusCount(int count) {
        this.count += count;
    }

    /**
     * The result is reassigned because BigDecimal.add returns a new object, which leaves the
     * shared zero constant unchanged. For example, 0 plus 5.00 plus 3.50 gives 8.50.
     */
    public void plusAmount(BigDecimal amount) {
        this.amount = this.amount.add(amount);
    }
}
