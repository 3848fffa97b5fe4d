package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class ProductPriceSettingData extends CateTableData {

    /**
     * Values for settingType; a new setting uses TYPE_PRICE. The constants are kept out of
     * reflection.
     */
    @MXNotReflection
    public final static int TYPE_PRICE = 1;    //方案类型：金额
    @MXNotReflection
    public final static int TYPE_DISCOUNT = 2;    //方案类型：折扣
    @MXNotReflection
    public final static int TYPE_CONPON = 3;    //方案类型：全免

    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(ProductPriceSettingData.class);

    private String settingName = "";
    private int settingType = TYPE_PRICE;    //方案类型 1=金额,2=折扣,3=全免
    private int productCount = 0;
    private BigDecimal settingDiff = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private List<PriceDetailData> priceDetail;
    /**
     * A derived cache kept out of reflection and JSON. The getter fills it from priceDetail.
     */
    @MXNotReflection
    private HashMap<Long, BigDecimal> productPriceMap = new HashMap<>();

    public ProductPriceSettingData() {
        super(reflection);
    }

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

    /**
     * Each call refills the map from every non-null priceDetail entry as productId to price, so a
     * product no longer in priceDetail drops out. A later duplicate productId wins: (5, 10.00) then
     * (5, 12.00) leaves {5=12.00}. A null priceDetail returns the map unchanged.
     */
    @JSONField(serialize = false)
    public HashMap<Long, BigDecimal> getProductPriceMap() {
        if (this.priceDetail != null) {
            this.productPriceMap.clear();
            for (PriceDetailData priceDetailData : this.priceDetail) {
                if (priceDetailData != null) {
                    this.productPriceMap.put(priceDetailData.getProductId(), priceDetailData.getPrice());
                }
            }
        }

        return productPriceMap;
    }

    /**
     * A map set here is refilled from priceDetail by the next getter call, when priceDetail is set.
     */
    @JSONField(serialize = false)
    public void setProductPriceMap(HashMap<Long, BigDecimal> productPriceMap) {
        this.productPriceMap = productPriceMap;
    }
}
