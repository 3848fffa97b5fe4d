/*
 * Holds the query for a member's wallet record list: a member id string and a record type code.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

public class ActionWalletRecordSearch {

    private String memberId = "";

    public void setMemberId(String memberId) { this.memberId = memberId; }

    public String getMemberId() { return memberId; }

    //充值记录类型 0:消费 1:充值
    private int recordType;

    /**
     * No check is made, so a value other than 0 or 1 is stored as given.
     */
    public void setRecordType(int recordType) { this.recordType = recordType; }

    public int getRecordType() {
        return recordType;
    }
}
