/*
 * Models a scanned-code cart as a CateTableData row holding tableId, status, peopleNum, orderFrom
 * and a list of ProductTempData lines. compareTo sorts carts by the base class's create time.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.util.List;

/**
 * 顾客扫码点单的购物车（shopping_cart）。status 0 待接单、1 已接单、2 已拒绝；productList 是购物车里的菜品。
 */
public class ShoppingCartData extends CateTableData implements Comparable<ShoppingCartData> {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(ShoppingCartData.class);

    private long tableId;
    /**
     * Defaults to 0, the first status in the class comment.
     */
    private int status;
    private int peopleNum;
    private int orderFrom;    // 1 微信；4 其它终端
    /**
     * Null until set; no list is created here.
     */
    private List<ProductTempData> productList;

    public ShoppingCartData() {
        super(reflection);
    }

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public int getOrderFrom() {
        return orderFrom;
    }

    public void setOrderFrom(int orderFrom) {
        this.orderFrom = orderFrom;
    }

    public List<ProductTempData> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductTempData> productList) {
        this.productList = productList;
    }

    /**
     * Older carts first.
     */
    @Override
    public int compareTo(ShoppingCartData another) {
        if (another == this) {
            return 0;
        }
        // Ascending by create time, so equal times compare as 0 even for different carts; a null
        // create time on this cart throws.
        return getCreateTime().compareTo(another.getCreateTime());
    }
}
