/*
 * Holds the conditions attached to a product price setting: that setting's id and lists of use
 * times, module keys, table ids, member level ids and pay type keys. There is no logic beyond
 * accessors; storage goes through CateTableData using a reflection descriptor built once for the
 * class.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.util.List;

public class ProductPriceConditionData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(ProductPriceConditionData.class);

    /**
     * Starts at 0 until set.
     */
    private long productPriceSettingId = 0;

    /**
     * All five lists start null, and each getter returns the stored list itself, so callers must
     * handle null, and their changes to a returned list change this object.
     */
    private List<UseTimeData> limitUseTime;
    private List<String> moduleKeyList;
    private List<String> tableId;
    private List<String> memberLevelId;
    private List<String> payTypeKey;

    public ProductPriceConditionData() {
        super(reflection);
    }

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
