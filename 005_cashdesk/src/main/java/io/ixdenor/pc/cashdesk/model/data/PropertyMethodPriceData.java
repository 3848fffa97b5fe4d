/*
 * Pairs the name of a chosen property or requirement with its price, for display or summing.
 */
package io.ixdenor.pc.cashdesk.model.data;

import java.math.BigDecimal;

/**
 * 产品属性与金额
 */
public class PropertyMethodPriceData {
    private String PropertyMethodName; //名称
    /**
     * Starts at zero, so an entry that was never priced adds nothing when summed.
     */
    private BigDecimal price =  BigDecimal.ZERO;//价格

    public String getPropertyMethodName() {
        return PropertyMethodName;
    }

    public void setPropertyMethodName(String propertyMethodName) {
        PropertyMethodName = propertyMethodName;
    }

    public BigDecimal getPrice() {
       return  price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }


}
