/*
 * Holds one line item as plain mutable state: each private field has a getter and setter that
 * store and return the value unchanged, with no validation, copying or derived values. The string
 * fields start as empty strings, so their getters return "" rather than null until a setter is
 * given null; the two BigDecimal amounts start as null and the two int counts start at zero.
 */
package io.ixdenor.pc.cashdesk.model.data.js;

import java.math.BigDecimal;

public class Detail {
    private String app_food_code = "";
    private int box_num;
    private String food_name = "";
    /**
     * Both BigDecimal amounts stay null until their setters run, so arithmetic on getPrice or
     * getBox_price must handle the unset case.
     */
    private BigDecimal price;
    private BigDecimal box_price;
    private int quantity;
    private String sku_id = "";
    private String spec = "";
    private String unit = "";
    private String food_property = "";
    public void setUnit(String unit) {
        this.unit = unit;
    }
    public String getUnit() {
        return unit;
    }
    public String getApp_food_code() {
        return app_food_code;
    }
    public void setApp_food_code(String app_food_code) {
        this.app_food_code = app_food_code;
    }
    public int getBox_num() {
        return box_num;
    }
    public void setBox_num(int box_num) {
        this.box_num = box_num;
    }
    public void setBox_price(BigDecimal box_price) {
        this.box_price = box_price;
    }
    public BigDecimal getBox_price() {
        return box_price;
    }
    public String getFood_name() {
        return food_name;
    }
    public void setFood_name(String food_name) {
        this.food_name = food_name;
    }
    public void setPrice(BigDecimal price) {
        this.price = price;
    }
    public BigDecimal getPrice() {
        return this.price;
    }
    public int getQuantity() {
        return quantity;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    public String getSku_id() {
        return sku_id;
    }
    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }
    public String getSpec() {
        return spec;
    }
    public void setSpec(String spec) {
        this.spec = spec;
    }

	
    public void setFood_property(String food_property) {
        this.food_property = food_property;
    }
	public String getFood_property() {
		return food_property;
	}
}
