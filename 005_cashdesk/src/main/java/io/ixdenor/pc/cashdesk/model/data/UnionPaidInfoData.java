/*
 * Plain bean of four text fields, all empty by default. memberNum is text, so leading zeros in a
 * member number are kept. name and phone hold either a member's or a credit holder's details, so
 * their meaning depends on moduleKey.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 银联刷卡记录附带的付款信息（以 json 存在 union_record.paidInfo）：付款所属模块与会员或挂账人的姓名、电话、会员号。
 */
public class UnionPaidInfoData {

    private String moduleKey = "";
    private String name = "";
    private String phone = "";
    private String memberNum = "";

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(String memberNum) {
        this.memberNum = memberNum;
    }
}
