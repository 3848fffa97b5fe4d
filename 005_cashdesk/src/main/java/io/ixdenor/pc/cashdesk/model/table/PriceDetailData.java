/*
 * Pairs a productId with its price in a plain bean; price starts at the shared zero constant, so
 * an unset entry reads as 0 rather than null.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;

/**
 * 价格设置里一个菜品的价格。
 */
public class PriceDetailData {

    private long productId;
    private BigDecimal price = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
