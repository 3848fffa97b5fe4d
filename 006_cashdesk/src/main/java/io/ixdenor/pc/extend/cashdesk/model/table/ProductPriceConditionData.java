/*
 * Holds the limits attached to one product price setting, located by productPriceSettingId, as
 * several lists of time ranges and string keys or ids. It only stores them; nothing here checks
 * whether a condition is met.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.util.List;

public class ProductPriceConditionData extends CateTableData {

    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(ProductPriceConditionData.class);

    public ProductPriceConditionData() {
        super(reflection);
    }

    /**
     * Starts at 0 until linked to a setting.
     */
    private long productPriceSettingId = 0;
    /**
     * No list has an initializer, so each is null until set, and readers must check for null
     * before iterating.
     */
    private List<UseTimeData> limitUseTime;
    private List<String> moduleKeyList;
    /**
     * Ids are kept as strings here, although the price setting id above is a long.
     */
    private List<String> tableId;
    private List<String> memberLevelId;
    private List<String> payTypeKey;

    public long getProductPriceSettingId() {
        return productPriceSettingId;
    }

    public void setProductPriceSettingId(long productPriceSettingId) {
        this.productPriceSettingId = productPriceSettingId;
    }

    public List<String> getModuleKeyList() {
        return moduleKeyList;
    }

    public void setModuleKeyList(List<String> moduleKeyList) {
        this.moduleKeyList = moduleKeyList;
    }

    public List<String> getTableId() {
        return tableId;
    }

    public void setTableId(List<String> tableId) {
        this.tableId = tableId;
    }

    public List<String> getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(List<String> memberLevelId) {
        this.memberLevelId = memberLevelId;
    }

    public List<String> getPayTypeKey() {
        return payTypeKey;
    }

    public void setPayTypeKey(List<String> payTypeKey) {
        this.payTypeKey = payTypeKey;
    }

    public List<UseTimeData> getLimitUseTime() {
        return limitUseTime;
    }

    public void setLimitUseTime(List<UseTimeData> limitUseTime) {
        this.limitUseTime = limitUseTime;
    }
}
