/*
 * Carries the result of a pre-checkout step as a plain mutable bean. Amount and privilege figures
 * are held as strings, next to per-key lists of order detail rows, the affected order info
 * records, and a success flag with a message. No method computes anything: each getter returns
 * exactly what its setter last stored, so any arithmetic on the amounts has to parse the strings
 * in the caller. Several fields have defaults, so an instance read before it is filled reports an
 * empty ip, discounts of "100", printing on and an empty detail map rather than nulls.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionPreCheckout {
    private String message;
    private String allAmount;
    private String shouldAmount;
    /**
     * Defaults to the empty string rather than null, so getIp can be read without a null check
     * before setIp is called.
     */
    private String ip = "";
    private String roundAmount;

    /**
     * Stores the caller's map reference, not a copy, so later changes the caller makes to that map
     * show through getDetailListMap.
     */
    public void setDetailListMap(HashMap<Long, ArrayList<OrderDetailData>> detailListMap) {
        this.detailListMap = detailListMap;
    }

    /**
     * Returns the live map, so entries a caller adds through it change this object's state.
     */
    public HashMap<Long, ArrayList<OrderDetailData>> getDetailListMap() {
        return detailListMap;
    }

    /**
     * Maps a Long key to a list of detail rows. It starts empty, so iterating it before
     * setDetailListMap yields nothing instead of throwing.
     */
    private HashMap<Long, ArrayList<OrderDetailData>> detailListMap = new HashMap<>();

    private String maLingPrivilege;

    private String couponPrivilege;

    private String cardCouponPrivilege;
    /**
     * Both discount fields start as the string "100", and a caller parsing them sees that value
     * until a setter replaces it.
     */
    private String discount ="100";

    private String realDiscount ="100";

    private String discountPrivilege;
    private String serviceAmount;
    private boolean success;

    /**
     * Starts true, so printing stays requested unless a caller calls setPrint(false).
     */
    private boolean isPrint = true;

    /**
     * Has no default, unlike the detail map, so it stays null until setOrderInfoDatas is called.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;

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

    /**
     * The bean property is called print for the setter, while the field keeps the is prefix.
     */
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
