/*
 * Describes one selectable option: its name, id and added price, plus a selected flag that
 * implementers must keep as mutable state.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import java.math.BigDecimal;

/**
 * 选项数据
 */
public interface PropertyMethodChooseData {
    public String getChooseName();

    public long getChooseId();

    public BigDecimal getPlusPrice();

    public void setSelected(boolean isSelected);

    public boolean isSelected();
}
