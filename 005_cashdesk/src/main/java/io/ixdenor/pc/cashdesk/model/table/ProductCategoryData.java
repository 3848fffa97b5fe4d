/*
 * Models a dish category as a CateTableData row that also sorts itself. Stored fields are
 * parentId, name, sort, picture and moduleList, while children, saleCount and saleAmount are
 * runtime values filled by other code. addChildren builds the child id list lazily without
 * duplicates, and compareTo orders categories by sort and then by id.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜品分类（product_category）。parentId 为 0 的是一级分类，其子分类 id 由 CateSerializableManager 收集到 children；
 * 没有子分类时 children 为 null（点餐页据此直接显示该分类的菜品）。
 * 销量与销售额是统计时填入的运行期数据，不入库。
 */
public class ProductCategoryData extends CateTableData implements Comparable<ProductCategoryData> {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(ProductCategoryData.class);

    private long parentId;
    private String name = "";
    private int sort;
    private String picture = "";
    /**
     * Null until set; no empty list is created here.
     */
    private List<String> moduleList;    // 可用的模块
    @MXNotReflection
    private List<Long> children;
    @MXNotReflection
    private int saleCount;
    @MXNotReflection
    private BigDecimal saleAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public ProductCategoryData() {
        super(reflection);
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<String> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<String> moduleList) {
        this.moduleList = moduleList;
    }

    /**
     * Kept out of JSON output by the serialize flag, as are the two sale getters below.
     */
    @JSONField(serialize = false)
    public List<Long> getChildren() {
        return children;
    }

    public void setChildren(List<Long> children) {
        this.children = children;
    }

    @JSONField(serialize = false)
    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    @JSONField(serialize = false)
    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    /**
     * Creates the list on the first call and skips ids already present, so adding 5, 7, 5 leaves
     * [5, 7].
     */
    public void addChildren(long id) {
        if (children == null) {
            children = new ArrayList<>();
        }
        // The long argument is boxed to Long, so contains compares by value.
        if (!children.contains(id)) {
            children.add(id);
        }
    }

    /**
     * Ascending sort; on equal sort the smaller id comes first. Equal sort and id compare as 0.
     */
    @Override
    public int compareTo(ProductCategoryData another) {
        if (another == this) {
            return 0;
        }
        if (another.getSort() == getSort()) {
            return Long.compare(getId(), another.getId());
        }
        // Otherwise ascending by sort: with this at 2 and another at 5, the difference 3 is
        // positive and -1 places this first.
        return another.getSort() - getSort() > 0 ? -1 : 1;
    }
}
