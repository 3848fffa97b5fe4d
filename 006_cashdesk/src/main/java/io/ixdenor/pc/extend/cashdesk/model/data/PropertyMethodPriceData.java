/*
 * Pairs a property name with a price that starts at BigDecimal.ZERO, while the name starts null.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import java.math.BigDecimal;

/**
 * 属性价格
 */
public class PropertyMethodPriceData {
    private String PropertyMethodName;
    private BigDecimal price = BigDecimal.ZERO;

    public String getPropertyMethodName() {
        return PropertyMethodName;
    }

    public void setPropertyMethodName(String propertyMethodName) {
        // The field name differs from the parameter only by its capital letter, so the plain
        // assignment needs no "this.".
        PropertyMethodName = propertyMethodName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
