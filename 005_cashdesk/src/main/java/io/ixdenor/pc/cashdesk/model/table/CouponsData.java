/*
 * Plain holder, not a CateTableData row, for three lists gathered from coupons: discount values,
 * reduction amounts and gift ids. Each list starts empty. The getters hand back the stored list
 * itself, so callers can append to it, and each setter swaps in the caller's list wholesale.
 */
package io.ixdenor.pc.cashdesk.model.table;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CouponsData {

    private ArrayList<BigDecimal> discountList = new ArrayList<>(); //折扣列表
    private ArrayList<BigDecimal> couponList = new ArrayList<>();   //减免列表
    private ArrayList<Long> giftIdList = new ArrayList<>();         //礼赠列表

    public void setGiftIdList(ArrayList<Long> giftIdList) {
        this.giftIdList = giftIdList;
    }

    public ArrayList<Long> getGiftIdList() {
        return giftIdList;
    }

    public ArrayList<BigDecimal> getDiscountList() {
        return discountList;
    }

    public void setDiscountList(ArrayList<BigDecimal> discountList) {
        this.discountList = discountList;
    }

    public ArrayList<BigDecimal> getCouponList() {
        return couponList;
    }

    public void setCouponList(ArrayList<BigDecimal> couponList) {
        this.couponList = couponList;
    }


}
