/*
 * Contract for a product property or requirement group: a name, an id and the list of options it
 * offers.
 */
package io.ixdenor.pc.cashdesk.model.data;

import java.util.List;

/**
 * 产品要求或属性接口
 */
public interface PropertyMethodData {
    public String getName();
    public long getId();
    public List<? extends PropertyMethodChooseData> getChooseList();
}
