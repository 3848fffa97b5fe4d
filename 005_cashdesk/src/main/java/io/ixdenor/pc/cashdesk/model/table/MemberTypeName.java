/*
 * Holds one member level choice for the member list filter: its label, its level id and whether it
 * is currently selected.
 */
package io.ixdenor.pc.cashdesk.model.table;

/**
 * 会员管理界面的一个会员等级筛选项；id 为 0 表示全部会员。
 */
public class MemberTypeName {

    private String name = "";
    private long id;
    /**
     * Starts false; the constructor sets only name and id, so callers mark the active choice
     * through the setter.
     */
    private boolean selected;

    public MemberTypeName(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
