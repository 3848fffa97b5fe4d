/*
 * Holds one menu product as a cash-desk table row and turns it into draft order lines. The plain
 * fields mirror the stored product, while the members marked MXNotReflection are built on demand.
 * createOrderDetailPropertyData expands every property choice into an OrderDetailPropertyData and
 * collects the ones flagged as default. The two package builders look up each package item through
 * CateSerializableManager and copy that item's fields into an OrderDetailData, grouped by package
 * group. compareTo orders products by sort ascending, then by id descending, and syncProduct
 * copies another instance's stored fields in place.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The derived maps and lists stay null until one of the create methods has run, so callers must
 * build them before reading them through the getters further down.
 */
public class ProductData extends CateTableData implements Comparable<ProductData> {

    /**
     * Values for status; a new product starts as STATUS_ONSELL.
     */
    @MXNotReflection
    public final static int STATUS_ONSELL = 1;
    @MXNotReflection
    public final static int STATUS_SELLOUT = 2;
    @MXNotReflection
    public final static int STATUS_UNSHELVE = 3;

    /**
     * Parsed once when the class loads and handed to CateTableData by the constructor, so every
     * instance shares this one reflection object.
     */
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(ProductData.class);

    private long categoryId;
    private long productMakeId;
    /**
     * Of the integer flags below, only isPackage drives logic inside this class; the rest are read
     * by getters, copied onto package lines or copied by syncProduct.
     */
    private int type = 1;
    private int makeType = 1;
    private int packageType = 1;
    private int status = STATUS_ONSELL;
    private int star = 1;
    private int recommendType = 1;
    private int isSelfGift = 1;
    private int isOrderDiscount = 1;
    private int isSelfDiscount = 1;
    private int isSuperposedDiscount = 1;
    /**
     * Must equal MixunTableData.TRUE for either package builder to do more than clear its two
     * maps.
     */
    private int isPackage;
    /**
     * Primary key for compareTo, with smaller values ordered first.
     */
    private int sort;
    private int isStock = 0;
    private int stockNum;
    private int saleNum;
    private int isCooking = 0;
    private int cookingTime;
    private int cookingFire;
    private int videoVersionCode = 0;
    private int isCirculation = 0;
    private int isPadShow = 1;
    private int cookingTimeSecond = 0;
    private String name;
    private String unit;
    private String thumbnail;
    /**
     * These string fields start as empty strings rather than null, so they can be read before any
     * value has been set.
     */
    private String code = "";
    private String introduce;
    private String description;
    private String pyCode;
    private String weightUnit = "";
    private String barCode = "";
    private String introduction = "";
    private String shelfLife = "";
    private String productVideoUrl = "";
    /**
     * Inputs of both getRealPrice forms: price × discount − coupon. With the defaults of discount
     * 1 and coupon 0, the real price equals basePrice.
     */
    private BigDecimal basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal baseDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal baseCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cost = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal point = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal weightPer = MXUtilsBigDecimal.getBigDecimal("0.000");
    private List<String> priceList;
    private List<String> moduleList;
    /**
     * Source for createOrderDetailPropertyData, where each choice in each property's choose list
     * becomes one OrderDetailPropertyData.
     */
    private List<ProductPropertyData> properties = null;
    /**
     * Read by the package builders, which sort this list in place every time they run.
     */
    private List<PackageGroupData> groupList;
    private List<UseTimeData> offerTime;

    /**
     * Built by createOrderDetailPropertyData and keyed by choice id; a later choice with the same
     * id replaces the earlier one in this map.
     */
    @MXNotReflection
    private HashMap<Long, OrderDetailPropertyData> orderDetailPropertyDataMap;//属性
    /**
     * Keyed by package detail id; both package builders replace it with a new map on each call.
     */
    @MXNotReflection
    private HashMap<Long, OrderDetailData> packageOrderDetailMap = null;//套餐
    /**
     * Choices whose defaultSelected equals MixunTableData.TRUE, in property order and then choice
     * order.
     */
    @MXNotReflection
    private List<OrderDetailPropertyData> defaultOrderDetailPropertyDatas;
    @MXNotReflection
    private ArrayList<OrderDetailData> defaultPackageOrderDetails = null;
    /**
     * Only set from outside through setCategoryData; nothing in this class fills it.
     */
    @MXNotReflection
    private ProductCategoryData categoryData = null;
    /**
     * Keyed by package group id; each value lists the order lines of that group that start out
     * selected.
     */
    @MXNotReflection
    private HashMap<Long, ArrayList<OrderDetailData>> defaultPackageOrderDetailsMap = null;

    /**
     * Ranks by sort first and by id second. Only the identical instance yields 0.
     */
    @Override
    public int compareTo(ProductData another) {
        if (another == this) {
            return 0;
        }
        // Equal sort falls back to id, larger id first: this id 10 against another id 20 gives 20
        // − 10 = 10 > 0, so this returns 1 and this product sorts after.
        if (another.getSort() == getSort()) {
            long id = another.getId() - getId();
            if (id > 0) {
                return 1;
            } else {
                return -1;
            }
        }
        // Sort is ascending: this sort 5 against another sort 2 gives 2 − 5 = −3 < 0, so this
        // returns 1 and this product sorts after.
        long index = another.getSort() - getSort();
        if (index < 0) {
            return 1;
        } else {
            return -1;
        }
    }

    public ProductData() {
        super(reflection);
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public long getProductMakeId() {
        return productMakeId;
    }

    public void setProductMakeId(long productMakeId) {
        this.productMakeId = productMakeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMakeType() {
        return makeType;
    }

    public void setMakeType(int makeType) {
        this.makeType = makeType;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public int getIsSelfGift() {
        return isSelfGift;
    }


    public void setIsSelfGift(int isSelfGift) {
        this.isSelfGift = isSelfGift;
    }

    public int getIsOrderDiscount() {
        return isOrderDiscount;
    }

    public void setIsOrderDiscount(int isOrderDiscount) {
        this.isOrderDiscount = isOrderDiscount;
    }

    public int getIsSelfDiscount() {
        return isSelfDiscount;
    }

    public void setIsSelfDiscount(int isSelfDiscount) {
        this.isSelfDiscount = isSelfDiscount;
    }

    public int getIsSuperposedDiscount() {
        return isSuperposedDiscount;
    }

    public void setIsSuperposedDiscount(int isSuperposedDiscount) {
        this.isSuperposedDiscount = isSuperposedDiscount;
    }

    public int getIsPackage() {
        return isPackage;
    }

    public void setIsPackage(int isPackage) {
        this.isPackage = isPackage;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public BigDecimal getWeightPer() {
        return weightPer;
    }

    public void setWeightPer(BigDecimal weightPer) {
        this.weightPer = weightPer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPyCode() {
        return pyCode;
    }

    public void setPyCode(String pyCode) {
        this.pyCode = pyCode;
    }

    public BigDecimal getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(BigDecimal basePrice) {
        this.basePrice = basePrice;
    }

    public BigDecimal getBaseDiscount() {
        return baseDiscount;
    }

    public void setBaseDiscount(BigDecimal baseDiscount) {
        this.baseDiscount = baseDiscount;
    }

    public BigDecimal getBaseCoupon() {
        return baseCoupon;
    }

    public void setBaseCoupon(BigDecimal baseCoupon) {
        this.baseCoupon = baseCoupon;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public List<String> getPriceList() {
        return priceList;
    }


    public void setPriceList(List<String> priceList) {
        this.priceList = priceList;
    }

    public List<String> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<String> moduleList) {
        this.moduleList = moduleList;
    }

    public List<ProductPropertyData> getProperties() {
        return properties;
    }

    public void setProperties(List<ProductPropertyData> properties) {
        this.properties = properties;
    }

    public List<PackageGroupData> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<PackageGroupData> groupList) {
        this.groupList = groupList;
    }

    public List<UseTimeData> getOfferTime() {
        return offerTime;
    }

    public void setOfferTime(List<UseTimeData> offerTime) {
        this.offerTime = offerTime;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(String shelfLife) {
        this.shelfLife = shelfLife;
    }

    /**
     * Expands properties into order-line property objects. It must run before
     * getDefaultOrderDetailPropertyDatas or findOrderDetailPropertyData return anything useful.
     * createOrderDetailPackage also relies on it having run on every cached item product.
     */
    @JSONField(serialize = false)
    public void createOrderDetailPropertyData() {
        // Both collections are replaced on each call, so rebuilding after the properties change
        // drops stale entries. With null properties they stay empty rather than null.
        orderDetailPropertyDataMap = new HashMap<>();
        defaultOrderDetailPropertyDatas = new ArrayList<>();
        OrderDetailPropertyData orderDetailPropertyData = null;
        if (properties != null) {
            for (ProductPropertyData propertyData : properties) {
                // A property with a null choose list contributes nothing.
                if (propertyData.getChooseList() != null) {
                    for (ProductPropertyChooseData propertyChooseData : propertyData.getChooseList()) {
                        // Each choice gets its own object, carrying the choice's plus price, name
                        // and id together with the owning property's id, name and type.
                        orderDetailPropertyData = new OrderDetailPropertyData();
                        orderDetailPropertyData.setPlusPrice(propertyChooseData.getPlusPrice());
                        orderDetailPropertyData.setChooseName(propertyChooseData.getChooseName());
                        orderDetailPropertyData.setChooseId(propertyChooseData.getChooseId());
                        orderDetailPropertyData.setPropertyId(propertyData.getPropertyId());
                        orderDetailPropertyData.setPropertyName(propertyData.getPropertyName());
                        orderDetailPropertyData.setType(propertyData.getType());
                        orderDetailPropertyDataMap.put(propertyChooseData.getChooseId(), orderDetailPropertyData);
                        // The same object goes into the map and, when flagged default, into the
                        // list, so both collections refer to one instance per choice.
                        if (propertyChooseData.getDefaultSelected() == MixunTableData.TRUE) {
                            defaultOrderDetailPropertyDatas.add(orderDetailPropertyData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one OrderDetailData per package item from the cached item products, using each item's
     * own default property choices. Lines of type-1 groups are gathered per group as the starting
     * selection.
     */
    @JSONField(serialize = false)
    public void createOrderDetailPackage() {
        // Cleared up front, so a call on a non-package product, or on one without groups, leaves
        // both maps empty rather than null.
        packageOrderDetailMap = new HashMap<>();
        defaultPackageOrderDetailsMap = new HashMap<>();
        ProductData productDataTemp = null;
        OrderDetailData orderDetailDataTemp = null;
        if (isPackage == MixunTableData.TRUE && groupList != null) {
            // Sorts the product's own lists in place, so lines are built and default lists filled
            // in the order given by the groups' and details' compareTo.
            Collections.sort(groupList);
            for (PackageGroupData groupData : groupList) {
                // Null groups are skipped here, unlike in createShoppingCartPackage.
                if (groupData == null) {
                    continue;
                }
                List<PackageDetailData> packageDetailDatas = groupData.getDetailList();
                if (packageDetailDatas != null) {
                    Collections.sort(packageDetailDatas);
                    for (PackageDetailData chooseData : packageDetailDatas) {
                        // Package items are resolved by product id through the shared
                        // CateSerializableManager. An item whose product is not found produces no
                        // line and no map entry.
                        productDataTemp = CateSerializableManager.getInstance().findProductData(chooseData.getProductId());
                        if (productDataTemp != null) {
                            orderDetailDataTemp = new OrderDetailData();
                            // Copies the item product's default choices. That list is null until
                            // createOrderDetailPropertyData has run on the cached product, so the
                            // cache must be prepared first.
                            orderDetailDataTemp.getPropertyDataList().addAll(productDataTemp.getDefaultOrderDetailPropertyDatas());
                            orderDetailDataTemp.setChooseId(chooseData.getId());
                            // Every line gets module key eatIn, price type general, coupon and
                            // discount type 1, order method 3, status 4, zero deliver, cancel and
                            // remind counts, and the current time as its last remind time.
                            orderDetailDataTemp.setModuleKey("eatIn");
                            orderDetailDataTemp.setPriceTypeKey("general");
                            orderDetailDataTemp.setIsCooking(productDataTemp.getIsCooking());
                            orderDetailDataTemp.setCookingTime(productDataTemp.getCookingTime());
                            orderDetailDataTemp.setCookingFire(productDataTemp.getCookingFire());
                            orderDetailDataTemp.setCookingTimeSecond(productDataTemp.getCookingTimeSecond());
                            orderDetailDataTemp.setProductType(productDataTemp.getType());
                            orderDetailDataTemp.setProductId(productDataTemp.getId());
                            orderDetailDataTemp.setCategoryId(productDataTemp.getCategoryId());
                            orderDetailDataTemp.setProductMakeId(productDataTemp.getProductMakeId());
                            orderDetailDataTemp.setProductName(productDataTemp.getName());
                            orderDetailDataTemp.setProductCode(productDataTemp.getCode());
                            orderDetailDataTemp.setMakeType(productDataTemp.getMakeType());
                            orderDetailDataTemp.setIsPackage(productDataTemp.getIsPackage());
                            orderDetailDataTemp.setPoint(productDataTemp.getPoint());
                            orderDetailDataTemp.setCount(chooseData.getCount());
                            orderDetailDataTemp.setUnit(productDataTemp.getUnit());
                            orderDetailDataTemp.setRecommendType(productDataTemp.getRecommendType());
                            orderDetailDataTemp.setStar(productDataTemp.getStar());
                            orderDetailDataTemp.setCost(productDataTemp.getCost());
                            orderDetailDataTemp.setBasePrice(productDataTemp.getBasePrice());
                            orderDetailDataTemp.setBaseDiscount(productDataTemp.getBaseDiscount());
                            orderDetailDataTemp.setBaseCoupon(productDataTemp.getBaseCoupon());
                            // Runs after the property list and the base price fields are filled.
                            // setTrueAmount runs last, once the package price and package id are
                            // also set.
                            orderDetailDataTemp.setPropertyPrice(orderDetailDataTemp.calculatePropertyPrice());
                            orderDetailDataTemp.setMethodPrice(orderDetailDataTemp.calculateMethodPrice());
                            orderDetailDataTemp.setCouponType(1);
                            orderDetailDataTemp.setDiscountType(1);
                            orderDetailDataTemp.setOrderMethod(3);
                            orderDetailDataTemp.setDeliverCount(0);
                            orderDetailDataTemp.setApplyCancelCount(0);
                            orderDetailDataTemp.setCancelCount(0);
                            orderDetailDataTemp.setRemindCount(0);
                            orderDetailDataTemp.setRemindLastTime(MXUtilsDateTime.getCurrentTimestamp());

                            orderDetailDataTemp.setStatus(4);
                            // The detail's add price becomes the line's package price, and this
                            // product's id becomes the package id, which links every line back to
                            // this package.
                            orderDetailDataTemp.setPackagePrice(chooseData.getAddPrice());
                            orderDetailDataTemp.setPackageId(getId());

                            orderDetailDataTemp.setTrueAmount();

                            // The line is keyed by the package detail id whatever its group type,
                            // so both kinds of line can be found here.
                            packageOrderDetailMap.put(chooseData.getId(), orderDetailDataTemp);//套餐详情ID，详情id，修改底部套餐明细数量
                            // Lines from type-1 groups keep the detail count as package detail
                            // count and join defaultPackageOrderDetailsMap under the group id. The
                            // list is created for the group's first line.
                            if (groupData.getType() == 1) {
                                orderDetailDataTemp.setPackageDetailCount(chooseData.getCount());
                                if (defaultPackageOrderDetailsMap.containsKey(groupData.getId())) {
                                    defaultPackageOrderDetailsMap.get(groupData.getId()).add(orderDetailDataTemp);
                                } else {
                                    ArrayList<OrderDetailData> selectePackageOrderDetails = new ArrayList<>();
                                    selectePackageOrderDetails.add(orderDetailDataTemp);
                                    defaultPackageOrderDetailsMap.put(groupData.getId(), selectePackageOrderDetails);
                                }

                            } else {
                                // Other groups stay out of the default map. When max exceeds 1 the
                                // line is marked re-selectable and its count scaled by min, e.g.
                                // count 2, min 2, max 3 gives 4; with max 1 the count stays 2.
                                orderDetailDataTemp.setPackageReSelect(chooseData.getMax() > 1);
                                orderDetailDataTemp.setCount(chooseData.getMax() > 1 ? chooseData.getCount() * chooseData.getMin() : chooseData.getCount());
                                orderDetailDataTemp.setMax(chooseData.getMax());
                                orderDetailDataTemp.setMin(chooseData.getMin());
                                orderDetailDataTemp.setPackageDetailCount(chooseData.getCount());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the same two maps as createOrderDetailPackage, but from this instance's group list
     * and the property selections its details carry. Package prices and detail ids come from the
     * product that CateSerializableManager holds under this product's id.
     */
    @JSONField(serialize = false)
    public void createShoppingCartPackage() {
        packageOrderDetailMap = new HashMap<>();
        defaultPackageOrderDetailsMap = new HashMap<>();
        ProductData productDataTemp = null;
        OrderDetailData orderDetailDataTemp = null;
        if (isPackage == MixunTableData.TRUE && groupList != null) {
            HashMap<Long, PackageDetailData> packageDetailMap = new HashMap<>();
            ProductData productData = null;
            try {
                // The cached product with this id is cloned, and only its group list is read to
                // build packageDetailMap, mapping item product id to cached package detail. When
                // two details share a product id, the later one wins.
                productData = CateSerializableManager.getInstance().findProductData(id).clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (productData.getGroupList() != null) {
                for (PackageGroupData groupData : productData.getGroupList()) {
                    if (groupData.getDetailList() != null) {
                        for (PackageDetailData packageDetailData : groupData.getDetailList()) {
                            if (packageDetailData != null) {
                                packageDetailMap.put(packageDetailData.getProductId(), packageDetailData);
                            }
                        }
                    }
                }
            }
            // Sorts this instance's own groups and details in place; unlike
            // createOrderDetailPackage, a null group is not skipped here.
            Collections.sort(groupList);
            for (PackageGroupData groupData : groupList) {
                List<PackageDetailData> packageDetailDatas = groupData.getDetailList();
                if (packageDetailDatas != null) {
                    Collections.sort(packageDetailDatas);
                    for (PackageDetailData chooseData : packageDetailDatas) {
                        try {
                            // The item's cached product is cloned, and its property flags are
                            // rewritten and its property maps rebuilt on productDataTemp, the
                            // clone.
                            productDataTemp = CateSerializableManager.getInstance().findProductData(chooseData.getProductId());
                            if (productDataTemp != null) {
                                productDataTemp = productDataTemp.clone();
                            }
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        if (productDataTemp != null) {
                            orderDetailDataTemp = new OrderDetailData();
                            // Only when the detail carries its own properties are the item's
                            // selections rewritten and copied to the line. Otherwise no property
                            // choices are added, unlike createOrderDetailPackage, which copies the
                            // item's stored defaults.
                            if (chooseData.getProperties() != null) {
                                //先把套餐中设置的属性都置为默认选中
                                for (ProductPropertyData productPropertyData : chooseData.getProperties()) {
                                    if (productPropertyData.getChooseList() != null) {
                                        for (ProductPropertyChooseData productPropertyChooseData : productPropertyData.getChooseList()) {
                                            productPropertyChooseData.setDefaultSelected(MixunTableData.TRUE);
                                        }
                                    }
                                }
                                // chooseMap lists, per property id, the choice ids the detail
                                // names, and each item choice is marked default only if it is
                                // listed. E.g. detail property 5 with choices 51 and 53, against
                                // item choices 51, 52 and 53, marks 51 and 53 TRUE and 52 FALSE.
                                // Every choice of a property absent from the detail becomes FALSE.
                                if (chooseData.getProperties() != null && productDataTemp.getProperties() != null) {
                                    //再把设置的属性勾选，重新标记
                                    HashMap<Long, ArrayList<Long>> chooseMap = new HashMap<>();
                                    for (ProductPropertyData productPropertyData : chooseData.getProperties()) {
                                        if (productPropertyData.getChooseList() != null) {
                                            for (ProductPropertyChooseData propertyChooseData : productPropertyData.getChooseList()) {
                                                if (propertyChooseData != null) {
                                                    if (chooseMap.get(productPropertyData.getPropertyId()) != null) {
                                                        chooseMap.get(productPropertyData.getPropertyId()).add(propertyChooseData.getChooseId());
                                                    } else {
                                                        ArrayList<Long> chooseList = new ArrayList<>();
                                                        chooseList.add(propertyChooseData.getChooseId());
                                                        chooseMap.put(productPropertyData.getPropertyId(), chooseList);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    for (ProductPropertyData productPropertyData : productDataTemp.getProperties()) {
                                        if (productPropertyData.getChooseList() != null) {
                                            for (ProductPropertyChooseData propertyChooseData : productPropertyData.getChooseList()) {
                                                if (propertyChooseData != null) {
                                                    if (chooseMap.get(productPropertyData.getPropertyId()) != null && chooseMap.get(productPropertyData.getPropertyId()).contains(propertyChooseData.getChooseId())) {
                                                        propertyChooseData.setDefaultSelected(MixunTableData.TRUE);
                                                    } else {
                                                        propertyChooseData.setDefaultSelected(MixunTableData.FALSE);
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                                // Rebuilds the clone's property map and default list from the
                                // flags just set, so the line receives exactly those of the
                                // detail's choices that exist on the item.
                                productDataTemp.createOrderDetailPropertyData();
                                orderDetailDataTemp.getPropertyDataList().addAll(productDataTemp.getDefaultOrderDetailPropertyDatas());
                            }
                            // When the cached package has a detail for this item's product, its
                            // add price becomes the package price and its id replaces the detail
                            // id. Map keys and chooseId then match the cached package's detail
                            // ids. Otherwise no package price is set and the detail keeps its own
                            // id.
                            if (packageDetailMap.get(chooseData.getProductId()) != null) {
                                orderDetailDataTemp.setPackagePrice(packageDetailMap.get(chooseData.getProductId()).getAddPrice());
                                chooseData.setId(packageDetailMap.get(chooseData.getProductId()).getId());
                            }
                            orderDetailDataTemp.setChooseId(chooseData.getId());
                            orderDetailDataTemp.setModuleKey("eatIn");
                            orderDetailDataTemp.setPriceTypeKey("general");
                            // The cooking fields here are read from the item's product.
                            orderDetailDataTemp.setIsCooking(productDataTemp.getIsCooking());
                            orderDetailDataTemp.setCookingTime(productDataTemp.getCookingTime());
                            orderDetailDataTemp.setCookingFire(productDataTemp.getCookingFire());
                            orderDetailDataTemp.setCookingTimeSecond(productDataTemp.getCookingTimeSecond());
                            orderDetailDataTemp.setProductType(productDataTemp.getType());
                            orderDetailDataTemp.setProductId(productDataTemp.getId());
                            orderDetailDataTemp.setCategoryId(productDataTemp.getCategoryId());
                            orderDetailDataTemp.setProductMakeId(productDataTemp.getProductMakeId());
                            orderDetailDataTemp.setProductName(productDataTemp.getName());
                            orderDetailDataTemp.setProductCode(productDataTemp.getCode());
                            orderDetailDataTemp.setMakeType(productDataTemp.getMakeType());
                            orderDetailDataTemp.setIsPackage(productDataTemp.getIsPackage());
                            orderDetailDataTemp.setPoint(productDataTemp.getPoint());
                            orderDetailDataTemp.setCount(chooseData.getCount());
                            orderDetailDataTemp.setUnit(productDataTemp.getUnit());
                            orderDetailDataTemp.setRecommendType(productDataTemp.getRecommendType());
                            orderDetailDataTemp.setStar(productDataTemp.getStar());
                            orderDetailDataTemp.setCost(productDataTemp.getCost());
                            orderDetailDataTemp.setBasePrice(productDataTemp.getBasePrice());
                            orderDetailDataTemp.setBaseDiscount(productDataTemp.getBaseDiscount());
                            orderDetailDataTemp.setBaseCoupon(productDataTemp.getBaseCoupon());
                            orderDetailDataTemp.setPropertyPrice(orderDetailDataTemp.calculatePropertyPrice());
                            orderDetailDataTemp.setMethodPrice(orderDetailDataTemp.calculateMethodPrice());
                            orderDetailDataTemp.setCouponType(1);
                            orderDetailDataTemp.setDiscountType(1);
                            orderDetailDataTemp.setOrderMethod(3);
                            orderDetailDataTemp.setDeliverCount(0);
                            orderDetailDataTemp.setApplyCancelCount(0);
                            orderDetailDataTemp.setCancelCount(0);
                            orderDetailDataTemp.setRemindCount(0);
                            orderDetailDataTemp.setRemindLastTime(MXUtilsDateTime.getCurrentTimestamp());

                            orderDetailDataTemp.setStatus(4);
                            orderDetailDataTemp.setPackageId(getId());
                            // As in createOrderDetailPackage, setTrueAmount runs only after the
                            // price fields, package price and package id are in place.
                            orderDetailDataTemp.setTrueAmount();
                            packageOrderDetailMap.put(chooseData.getId(), orderDetailDataTemp);//套餐详情ID，详情id，修改底部套餐明细数量
                            // Type-1 groups are handled exactly as in createOrderDetailPackage.
                            if (groupData.getType() == 1) {
                                orderDetailDataTemp.setPackageDetailCount(chooseData.getCount());
                                if (defaultPackageOrderDetailsMap.containsKey(groupData.getId())) {
                                    defaultPackageOrderDetailsMap.get(groupData.getId()).add(orderDetailDataTemp);
                                } else {
                                    ArrayList<OrderDetailData> selectePackageOrderDetails = new ArrayList<>();
                                    selectePackageOrderDetails.add(orderDetailDataTemp);
                                    defaultPackageOrderDetailsMap.put(groupData.getId(), selectePackageOrderDetails);
                                }

                            } else {
                                // Unlike createOrderDetailPackage, other groups scale count by
                                // selCount and are also added to the default map. E.g. count 1 and
                                // selCount 3 give a line count of 3, listed under the group id.
                                orderDetailDataTemp.setPackageReSelect(chooseData.getMax() > 1);
                                orderDetailDataTemp.setCount(chooseData.getCount() * chooseData.getSelCount());
                                orderDetailDataTemp.setMax(chooseData.getMax());
                                orderDetailDataTemp.setMin(chooseData.getMin());
                                orderDetailDataTemp.setPackageDetailCount(chooseData.getCount());
                                if (defaultPackageOrderDetailsMap.containsKey(groupData.getId())) {
                                    defaultPackageOrderDetailsMap.get(groupData.getId()).add(orderDetailDataTemp);
                                } else {
                                    ArrayList<OrderDetailData> selectePackageOrderDetails = new ArrayList<>();
                                    selectePackageOrderDetails.add(orderDetailDataTemp);
                                    defaultPackageOrderDetailsMap.put(groupData.getId(), selectePackageOrderDetails);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null until createOrderDetailPropertyData runs. The field itself is returned, so changes made
     * by a caller show up in later reads and in later package builds.
     */
    @JSONField(serialize = false)
    public List<OrderDetailPropertyData> getDefaultOrderDetailPropertyDatas() {
        return defaultOrderDetailPropertyDatas;
    }

    @JSONField(serialize = false)
    public ArrayList<OrderDetailData> getDefaultPackageOrderDetails() {
        return defaultPackageOrderDetails;
    }

    /**
     * Looks up by choice id. Returns null both before the map is built and for an unknown id.
     */
    @JSONField(serialize = false)
    public OrderDetailPropertyData findOrderDetailPropertyData(long id) {
        if (orderDetailPropertyDataMap == null) {
            return null;
        }
        return orderDetailPropertyDataMap.get(id);
    }

    /**
     * Group id to the lines that start selected; null until one of the package builders has run.
     */
    @JSONField(serialize = false)
    public HashMap<Long, ArrayList<OrderDetailData>> getDefaultPackageOrderDetailsMap() {
        return defaultPackageOrderDetailsMap;
    }

    /**
     * Package detail id to its order line; null until one of the package builders has run.
     */
    @JSONField(serialize = false)
    public HashMap<Long, OrderDetailData> getPackageOrderDetailMap() {
        return packageOrderDetailMap;
    }

    /**
     * isStock, stockNum and saleNum are copied by syncProduct but not onto package lines.
     */
    public int getIsStock() {
        return isStock;
    }

    public void setIsStock(int isStock) {
        this.isStock = isStock;
    }

    public int getStockNum() {
        return stockNum;
    }

    public void setStockNum(int stockNum) {
        this.stockNum = stockNum;
    }

    public int getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(int saleNum) {
        this.saleNum = saleNum;
    }

    /**
     * Kept out of fastjson output, like the other derived members marked serialize = false.
     */
    @JSONField(serialize = false)
    public void setCategoryData(ProductCategoryData categoryData) {
        this.categoryData = categoryData;
    }

    @JSONField(serialize = false)
    public ProductCategoryData getCategoryData() {
        return categoryData;
    }

    /**
     * Copies productData's stored fields into this instance and always returns true. It does not
     * copy id, priceList, categoryData or the derived maps, which keep what they were built from
     * until a create method runs again. List fields such as properties, groupList, offerTime and
     * moduleList are assigned by reference, so both instances then share those lists.
     */
    @JSONField(serialize = false)
    public boolean syncProduct(ProductData productData) {
        setCategoryId(productData.getCategoryId());
        setProductMakeId(productData.getProductMakeId());
        setBarCode(productData.getBarCode());
        setSort(productData.getSort());

        setType(productData.getType());
        setMakeType(productData.getMakeType());
        setIsPackage(productData.getIsPackage());
        setPackageType(productData.getPackageType());

        setStatus(productData.getStatus());
        setStar(productData.getStar());
        setRecommendType(productData.getRecommendType());
        setIsSelfGift(productData.getIsSelfGift());
        setIsOrderDiscount(productData.getIsOrderDiscount());
        setIsSelfDiscount(productData.getIsSelfDiscount());
        setIsSuperposedDiscount(productData.getIsSuperposedDiscount());
        setName(productData.getName());
        setBasePrice(productData.getBasePrice());
        setUnit(productData.getUnit());
        setThumbnail(productData.getThumbnail());
        setBaseDiscount(productData.getBaseDiscount());
        setBaseCoupon(productData.getBaseCoupon());
        setCost(productData.getCost());
        setCode(productData.getCode());

        setIntroduce(productData.getIntroduce());
        setDescription(productData.getDescription());
        setPyCode(productData.getPyCode());

        setPoint(productData.getPoint());
        setProperties(productData.getProperties());
        setGroupList(productData.getGroupList());
        setIntroduction(productData.getIntroduction());
        setShelfLife(productData.getShelfLife());
        setIsStock(productData.getIsStock());
        setStockNum(productData.getStockNum());

        setSaleNum(productData.getSaleNum());
        setWeightPer(productData.getWeightPer());
        setOfferTime(productData.getOfferTime());
        setModuleList(productData.getModuleList());

        setWeightUnit(productData.getWeightUnit());
        setCookingFire(productData.getCookingFire());
        setCookingTime(productData.getCookingTime());
        setCookingTimeSecond(productData.getCookingTimeSecond());
        setIsCooking(productData.getIsCooking());
        setVideoVersionCode(productData.getVideoVersionCode());
        setProductVideoUrl(productData.getProductVideoUrl());
        setIsCirculation(productData.getIsCirculation());
        setIsPadShow(productData.getIsPadShow());
        return true;
    }

    /**
     * 通过productData计算后带舍入模式的最终销售单价
     */
    public static BigDecimal getRealPrice(ProductData productData) {
        // E.g. base price 20.00, discount 0.85 and coupon 1.00 give 17.0000 − 1.00 = 16.0000,
        // which is then passed through MXUtilsBigDecimal.bigDecimalFloor_2 before being returned.
        return MXUtilsBigDecimal.bigDecimalFloor_2(productData.getBasePrice().multiply(productData.getBaseDiscount()).subtract(productData.getBaseCoupon()));
    }

    /**
     * Same formula without the bigDecimalFloor_2 step, so the scale follows BigDecimal's rules:
     * 19.99 × 0.85 gives 16.9915 with four decimals, and a zero coupon leaves that value.
     */
    public BigDecimal getRealPrice() {
        return basePrice.multiply(baseDiscount).subtract(baseCoupon);
    }

    /**
     * Delegates to the superclass clone and narrows the type; createShoppingCartPackage calls it
     * on cached products before rewriting their flags and maps.
     */
    @Override
    @JSONField(serialize = false)
    public ProductData clone() throws CloneNotSupportedException {
        return (ProductData) super.clone();
    }

    /**
     * The four cooking fields are copied onto each package line by both builders and kept in step
     * by syncProduct.
     */
    public int getIsCooking() {
        return isCooking;
    }

    public void setIsCooking(int isCooking) {
        this.isCooking = isCooking;
    }

    public int getCookingTime() {
        return cookingTime;
    }

    public void setCookingTime(int cookingTime) {
        this.cookingTime = cookingTime;
    }

    public int getCookingFire() {
        return cookingFire;
    }

    public void setCookingFire(int cookingFire) {
        this.cookingFire = cookingFire;
    }

    /**
     * videoVersionCode, productVideoUrl, isCirculation and isPadShow are copied by syncProduct
     * within this class but are not copied onto package lines.
     */
    public int getVideoVersionCode() {
        return videoVersionCode;
    }

    public void setVideoVersionCode(int videoVersionCode) {
        this.videoVersionCode = videoVersionCode;
    }

    public int getIsCirculation() {
        return isCirculation;
    }

    public void setIsCirculation(int isCirculation) {
        this.isCirculation = isCirculation;
    }

    public int getIsPadShow() {
        return isPadShow;
    }

    public void setIsPadShow(int isPadShow) {
        this.isPadShow = isPadShow;
    }

    public String getProductVideoUrl() {
        return productVideoUrl;
    }

    public void setProductVideoUrl(String productVideoUrl) {
        this.productVideoUrl = productVideoUrl;
    }

    public int getCookingTimeSecond() {
        return cookingTimeSecond;
    }

    public void setCookingTimeSecond(int cookingTimeSecond) {
        this.cookingTimeSecond = cookingTimeSecond;
    }
}
