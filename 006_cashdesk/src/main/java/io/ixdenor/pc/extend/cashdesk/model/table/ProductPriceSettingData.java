/*
 * Describes one product price setting: its name, a type taken from the three TYPE constants, a
 * product count, a difference amount and a list of per-product price details. getProductPriceMap
 * turns that list into a lookup from product id to price and refills the same HashMap on each
 * call. That map is kept out of both reflection and JSON.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class ProductPriceSettingData extends CateTableData {

    @MXNotReflection
    public final static int TYPE_PRICE = 1;

    @MXNotReflection
    public final static int TYPE_DISCOUNT = 2;

    @MXNotReflection
    public final static int TYPE_CONPON = 3;

    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(ProductPriceSettingData.class);

    public ProductPriceSettingData() {
        super(reflection);
    }

    private String settingName = "";
    /**
     * A new setting starts as TYPE_PRICE.
     */
    private int settingType = TYPE_PRICE;
    private int productCount = 0;
    private BigDecimal settingDiff = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private List<PriceDetailData> priceDetail;

    @MXNotReflection
    private HashMap<Long,BigDecimal> productPriceMap = new HashMap<>();

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public int getSettingType() {
        return settingType;
    }

    public void setSettingType(int settingType) {
        this.settingType = settingType;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public BigDecimal getSettingDiff() {
        return settingDiff;
    }

    public void setSettingDiff(BigDecimal settingDiff) {
        this.settingDiff = settingDiff;
    }

    public List<PriceDetailData> getPriceDetail() {
        return priceDetail;
    }

    public void setPriceDetail(List<PriceDetailData> priceDetail) {
        this.priceDetail = priceDetail;
    }

    @JSONField(serialize = false)
    public HashMap<Long, BigDecimal> getProductPriceMap() {
        // When priceDetail is null, the held map is returned untouched, keeping whatever
        // setProductPriceMap stored. Otherwise that same map object is cleared and refilled, so a
        // map passed to the setter is emptied too, and earlier references see the new contents.
        if(priceDetail != null){
            productPriceMap.clear();
            for(PriceDetailData priceDetailData : priceDetail){
                // Null entries are skipped, and a repeated product id keeps the last price:
                // details (7, 9.50), null, (7, 8.00) yield {7=8.00}.
                if(priceDetailData != null){
                    productPriceMap.put(priceDetailData.getProductId(),priceDetailData.getPrice());
                }
            }
        }
        return productPriceMap;
    }

    @JSONField(serialize = false)
    public void setProductPriceMap(HashMap<Long, BigDecimal> productPriceMap) {
        this.productPriceMap = productPriceMap;
    }
}
