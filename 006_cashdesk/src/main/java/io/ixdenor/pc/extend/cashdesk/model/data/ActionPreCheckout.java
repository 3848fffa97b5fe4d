/*
 * Carries the result of a pre-checkout step. It holds the order totals and privilege amounts as
 * decimal strings, a printer address, success and print flags, the orders involved, and their
 * detail rows grouped by sub-order id. Every member is a plain getter or setter with no arithmetic
 * or validation, so any agreement between the amounts, such as between the total and what is due,
 * is not enforced here. The amount fields start as the text "0.00" and both discount fields start
 * as "100". message, shouldAmount, serviceAmount and detailListMap stay null until they are set.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 预结账
 *
 * */
public class ActionPreCheckout {
    private String message; //描述
    //订单总金额
    private String allAmount="0.00";
    //应付金额
    private String shouldAmount;
    //打印机ip
    private String ip = "";
    //抹零优惠
    private String roundAmount = "0.00";
    //抹零优惠
    private String maLingPrivilege = "0.00";
    //优惠券优惠金额
    private String couponPrivilege = "0.00";
    //折扣券优惠金额
    private String cardCouponPrivilege = "0.00";
    //折扣
    private String discount = "100";
    //折扣
    private String realDiscount = "100";
    //折扣优惠金额
    private String discountPrivilege = "0.00";
    //服务费
    private String serviceAmount;
    //是否成功
    private boolean success;
    //是否需要打印
    private boolean isPrint = true;

    /**
     * The list starts empty, so getOrderInfoDatas returns a list rather than null, unless the
     * setter was given null.
     */
    private ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();

    /**
     * The given map itself is stored, not a copy, so later changes the caller makes to it are
     * visible through getDetailListMap.
     */
    public void setDetailListMap(HashMap<Long, ArrayList<OrderDetailData>> detailListMap) {
        this.detailListMap = detailListMap;
    }

    public HashMap<Long, ArrayList<OrderDetailData>> getDetailListMap() {
        return detailListMap;
    }
    //键值对形式的orderDetailData，键是子订单id

    private HashMap<Long,ArrayList<OrderDetailData>> detailListMap;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAllAmount() {
        return allAmount;
    }

    public void setAllAmount(String allAmount) {
        this.allAmount = allAmount;
    }

    public String getDiscountPrivilege() {
        return discountPrivilege;
    }

    public void setDiscountPrivilege(String discountPrivilege) {
        this.discountPrivilege = discountPrivilege;
    }

    public String getCouponPrivilege() {
        return couponPrivilege;
    }

    public void setCouponPrivilege(String couponPrivilege) {
        this.couponPrivilege = couponPrivilege;
    }

    public String getMaLingPrivilege() {
        return maLingPrivilege;
    }

    public void setMaLingPrivilege(String maLingPrivilege) {
        this.maLingPrivilege = maLingPrivilege;
    }

    public String getRoundAmount() {
        return roundAmount;
    }

    public void setRoundAmount(String roundAmount) {
        this.roundAmount = roundAmount;
    }

    public String getShouldAmount() {
        return shouldAmount;
    }

    public void setShouldAmount(String shouldAmount) {
        this.shouldAmount = shouldAmount;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isPrint() {
        return isPrint;
    }

    public void setPrint(boolean print) {
        isPrint = print;
    }

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public String getCardCouponPrivilege() {
        return cardCouponPrivilege;
    }

    public void setCardCouponPrivilege(String cardCouponPrivilege) {
        this.cardCouponPrivilege = cardCouponPrivilege;
    }

    public String getRealDiscount() {
        return realDiscount;
    }

    public void setRealDiscount(String realDiscount) {
        this.realDiscount = realDiscount;
    }

    public String getServiceAmount() {
        return serviceAmount;
    }

    public void setServiceAmount(String serviceAmount) {
        this.serviceAmount = serviceAmount;
    }
}
