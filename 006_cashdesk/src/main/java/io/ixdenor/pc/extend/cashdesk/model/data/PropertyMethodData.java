/*
 * Describes a named property that groups a list of options.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import java.util.List;

/**
 * 属性
 */
public interface PropertyMethodData {
    public String getName();

    public long getId();

    /**
     * The wildcard lets each implementer return a list of its own option type; callers can read
     * options from it but cannot add any except null.
     */
    public List<? extends PropertyMethodChooseData> getChooseList();
}
