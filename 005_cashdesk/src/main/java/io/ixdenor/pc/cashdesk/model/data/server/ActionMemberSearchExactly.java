/*
 * Carries the value for an exact member lookup, one of five identifiers, each a string that starts
 * empty. Per the class comment only one field is filled, so the others stay empty.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

/**
 * 精确查询会员的条件（action 6007），只填一项：会员 id、会员号、手机号、卡号或芯片号。
 */
public class ActionMemberSearchExactly {

    /**
     * Each identifier defaults to an empty string so an unfilled field serializes as empty text
     * rather than null.
     */
    private String memberId = "";
    private String number = "";
    private String phone = "";
    private String cardNumber = "";
    private String chipNumber = "";

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getChipNumber() {
        return chipNumber;
    }

    public void setChipNumber(String chipNumber) {
        this.chipNumber = chipNumber;
    }
}
