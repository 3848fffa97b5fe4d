/*
 * Carries one member's card details (member id, card number, chip number, username and a
 * MemberInfoData object) through plain getters and setters with no validation, so each getter
 * returns exactly what its setter last stored.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

import io.ixdenor.pc.cashdesk.model.data.SocketDetailData;

import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;

/**
 * Text fields start as "" and memberId as 0. memberData stays null until setMemberData runs.
 */
public class ActionMemberEntitiyCard extends SocketDetailData {
    private long memberId;
    private String cardNumber = "";
    private String chipNumber = "";
    private String username = "";
    /**
     * Holds the reference passed to setMemberData rather than a copy, so later changes to that
     * object show through getMemberData.
     */
    private MemberInfoData memberData;

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Stores the value unchanged, so passing null makes getCardNumber return null instead of the
     * empty default.
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setChipNumber(String chipNumber) {
        this.chipNumber = chipNumber;
    }

    public String getChipNumber() {
        return chipNumber;
    }

    public void setMemberData(MemberInfoData memberData) {
        this.memberData = memberData;
    }

    public MemberInfoData getMemberData() {
        return memberData;
    }
}
