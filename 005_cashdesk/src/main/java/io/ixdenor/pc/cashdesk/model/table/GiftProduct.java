/*
 * Holds one dish linked to a gift coupon, by product id and name.
 */
package io.ixdenor.pc.cashdesk.model.table;

/**
 * 赠品券关联的一个菜品。
 */
public class GiftProduct {

    private long productId;
    private String name = "";

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
