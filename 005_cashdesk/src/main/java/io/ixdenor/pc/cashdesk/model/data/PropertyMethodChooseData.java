/*
 * Contract for one selectable option under a product property or requirement: its name, its id,
 * the extra price it adds and whether it is currently selected.
 */
package io.ixdenor.pc.cashdesk.model.data;

import java.math.BigDecimal;

/**
 * 产品要求或属性选择项接口
 */
public interface PropertyMethodChooseData {
    public String getChooseName();
    public long getChooseId();
    public BigDecimal getPlusPrice();
    /**
     * Selection state is kept on the option itself, so implementations hold mutable state.
     */
    public void setSelected(boolean selected);
    public boolean isSelected();
}
