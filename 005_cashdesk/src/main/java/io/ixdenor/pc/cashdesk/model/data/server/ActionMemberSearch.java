/*
 * Carries the filter values for a member list request, all as strings so that an empty value can
 * mean no filter. The fields are independent and can be combined; the codes for cardStatus and
 * hasMoney are given in the class comment.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

/**
 * 会员列表的筛选条件（action 6002），空字符串表示不按该条件筛选。cardStatus "1" 无卡、"2" 有卡；hasMoney "1" 只要余额不为空的。
 */
public class ActionMemberSearch {

    /**
     * Free-text filter value; empty means the text filter is not applied.
     */
    private String like = "";
    /**
     * Chip number filter; it starts empty, like every field in this class.
     */
    private String chipNumber = "";
    private String cardStatus = "";
    private String hasMoney = "";
    /**
     * Member level kept as text, so that an empty string can stand for all levels.
     */
    private String memberLevelId = "";

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getChipNumber() {
        return chipNumber;
    }

    public void setChipNumber(String chipNumber) {
        this.chipNumber = chipNumber;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getHasMoney() {
        return hasMoney;
    }

    public void setHasMoney(String hasMoney) {
        this.hasMoney = hasMoney;
    }

    public String getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(String memberLevelId) {
        this.memberLevelId = memberLevelId;
    }
}
