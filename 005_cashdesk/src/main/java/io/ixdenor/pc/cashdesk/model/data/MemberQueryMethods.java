/*
 * Pairs a numeric query type with its label, both set through the only constructor.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 查询会员的方式：1 会员号，2 手机号，3 刷卡；name 是下拉框里显示的文字。
 */
public class MemberQueryMethods {

    private int type;
    private String name = "";

    public MemberQueryMethods(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returning only the label is what makes a combo box show the text instead of the default
     * class-and-hash form.
     */
    @Override
    public String toString() {
        return name;
    }
}
