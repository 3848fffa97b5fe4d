/*
 * Holds one sellable product's catalogue data (prices, flags, property choices and package groups)
 * and derives from it the order-line records a cashdesk order needs. createOrderDetailPropertyData
 * flattens the property choices into a lookup by chooseId and a list of preselected choices. The
 * two package builders turn each package group entry into a prefilled OrderDetailData, kept by
 * entry id, and gather lines per group id. Both builders read component products from shared
 * managers and copy their default property lists, so those products need their property data built
 * first; the cart builder also rewrites default flags on those component products. Instances order
 * by sort and then by id, and the real price is base price times discount minus coupon.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The derived maps and lists below are replaced wholesale on each builder call, so references
 * handed out earlier keep their old contents.
 */
public class ProductData extends CateTableData implements Comparable<ProductData> {
    public ProductData() {
        // Static fields are initialized before any instance exists, so the class-level reflection
        // declared further down is already set when this runs.
        super(reflection);
    }

    /**
     * 启售
     */
    @MXNotReflection
    public static final int STATUS_ONSELL = 1;

    /**
     * 售罄
     */
    @MXNotReflection
    public static final int STATUS_SELLOUT = 2;

    /**
     * 下架
     */
    @MXNotReflection
    public static final int STATUS_UNSHELVE = 3;

    /**
     * Copied onto each component order line by both package builders, like productMakeId.
     */
    private long categoryId;

    private long productMakeId;


    /**
     * 产品类型 主要看对接系统
     * 1、普通
     * 2、条码产品
     */
    private int type = 1;

    /**
     * 制作类型。
     */
    private int makeType = 1;

    /**
     * 现在暂定  1普通的  2分账产品
     */
    private int packageType = 1;

    /**
     * 启售状态。
     */
    private int status = 1;

    /**
     * 名称。
     */
    private String name;

    /**
     * 单位。
     */
    private String unit;

    /**
     * 缩略图。
     */
    private String thumbnail;

    /**
     * 货号。
     */
    private String code = "";

    private String weightUnit = "";

    private String barCode = "";

    /**
     * 介绍。
     */
    private String introduce;

    /**
     * 描述。
     */
    private String description;

    private int star = 1;


    private int recommendType = 1;

    private int isSelfGift = 1;

    private int isOrderDiscount = 1;

    private int isSelfDiscount = 1;
    private int isSuperposedDiscount = 1;

    /**
     * 是否套餐。
     */
    private int isPackage;

    /**
     * 排序。
     */
    private int sort;


    /**
     * 拼音。
     */
    private String pyCode;

    /**
     * 原价。
     */
    private BigDecimal basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 折扣。
     */
    private BigDecimal baseDiscount = MXUtilsBigDecimal.getBigDecimal("1");

    /**
     * 折扣立减
     */
    private BigDecimal baseCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 成本价
     */
    private BigDecimal cost = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 奖励积分。
     */
    private BigDecimal point = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 称重产品的默认重量
     */
    private BigDecimal weightPer = MXUtilsBigDecimal.getBigDecimal("0.000");

    private int isStock = 0;

    private int stockNum;

    private int saleNum;

    private int isAutoloading = 0;

    private String introduction = "";

    /**
     * 商品保质期
     */
    private String shelfLife = "";

    /**
     * 使用的价格模式列表。
     */
    private List<String> priceList;

    /**
     * 使用的模块列表。
     */
    private List<String> moduleList;

    /**
     * Source for createOrderDetailPropertyData; null yields an empty lookup and an empty default
     * list.
     */
    private List<ProductPropertyData> properties = null;
    /**
     * Sorted in place by both package builders through PackageGroupData's ordering.
     */
    private List<PackageGroupData> groupList;
    private List<UseTimeData> offerTime;

    /**
     * Null until createOrderDetailPropertyData first runs.
     */
    @MXNotReflection
    private List<OrderDetailPropertyData> defaultOrderDetailPropertyDatas;
    /**
     * Keyed by package detail entry id; null until a package builder runs.
     */
    @MXNotReflection
    private HashMap<Long, OrderDetailData> packageOrderDetailMap = null;
    /**
     * Keyed by package group id; each value lists the lines built for that group.
     */
    @MXNotReflection
    private HashMap<Long, ArrayList<OrderDetailData>> defaultPackageOrderDetailsMap = null;

    /**
     * Keyed by property chooseId; null until createOrderDetailPropertyData runs.
     */
    @MXNotReflection
    private HashMap<Long, OrderDetailPropertyData> orderDetailPropertyDataMap;

    /**
     * This and the cooking fields below are copied onto component order lines by both package
     * builders.
     */
    private int isCooking = 0;

    private int cookingTime;

    private int cookingFire;

    private int videoVersionCode = 0;

    private int isCirculation = 0;

    private int isPadShow = 1;

    private String productVideoUrl = "";

    private int cookingTimeSecond = 0;


    /**
     * 自动构建商品中的属性数据
     */
    @JSONField(serialize = false)
    public void createOrderDetailPropertyData() {
        // A new map and list are made on every call. With null properties both stay empty rather
        // than null.
        orderDetailPropertyDataMap = new HashMap<>();
        defaultOrderDetailPropertyDatas = new ArrayList<>();
        if (properties != null) {
            OrderDetailPropertyData orderDetailPropertyData;
            for (ProductPropertyData propertyData : properties) {
                // A property whose choose list is null contributes nothing.
                if (propertyData.getChooseList() != null) {
                    for (ProductPropertyChooseData propertyChooseData : propertyData.getChooseList()) {
                        // One record per choice. It carries the parent property's id, name and
                        // type, plus the choice's own id, name and extra price.
                        orderDetailPropertyData = new OrderDetailPropertyData();
                        orderDetailPropertyData.setPlusPrice(propertyChooseData.getPlusPrice());
                        orderDetailPropertyData.setChooseName(propertyChooseData.getChooseName());
                        orderDetailPropertyData.setChooseId(propertyChooseData.getChooseId());
                        orderDetailPropertyData.setPropertyId(propertyData.getPropertyId());
                        orderDetailPropertyData.setPropertyName(propertyData.getPropertyName());
                        orderDetailPropertyData.setType(propertyData.getType());
                        // Keyed only by chooseId. If two properties share a chooseId, the later
                        // record replaces the earlier one in the map, but both can still land in
                        // the default list.
                        orderDetailPropertyDataMap.put(propertyChooseData.getChooseId(), orderDetailPropertyData);
                        // Choices whose defaultSelected equals MixunTableData.TRUE become the
                        // product's preselected properties, which the package builders copy into
                        // each component line.
                        if (propertyChooseData.getDefaultSelected() == MixunTableData.TRUE) {
                            defaultOrderDetailPropertyDatas.add(orderDetailPropertyData);
                        }
                    }
                }
            }
        }
    }


    /**
     * 自动构建商品中的套餐数据
     */
    @JSONField(serialize = false)
    public void createOrderDetailPackage() {
        // Both maps are replaced before the isPackage check, so a product that is not a package
        // ends with two empty maps rather than null.
        packageOrderDetailMap = new HashMap<>();
        defaultPackageOrderDetailsMap = new HashMap<>();
        ProductData productDataTemp = null;
        if (isPackage == MixunTableData.TRUE && groupList != null) {
            // Sorts this product's own list in place, so the list keeps that order after the call.
            Collections.sort(groupList);
            for (PackageGroupData groupData : groupList) {
                // Null groups are skipped here.
                if (groupData == null) {
                    continue;
                }
                List<PackageDetailData> packageDetailDatas = groupData.getDetailList();
                if (packageDetailDatas != null) {
                    OrderDetailData orderDetailDataTemp;
                    // Detail entries are also sorted in place, which fixes the order in which
                    // their lines are built.
                    Collections.sort(packageDetailDatas);
                    for (PackageDetailData chooseData : packageDetailDatas) {
                        // The component product comes from CateSerializableManager. An entry whose
                        // product id is not found there produces no order line.
                        productDataTemp = CateSerializableManager.getInstance().findProductData(chooseData.getProductId());
                        if (productDataTemp != null) {
                            orderDetailDataTemp = new OrderDetailData();
                            //设置烹饪时间 和方式
                            orderDetailDataTemp.setIsCooking(productDataTemp.getIsCooking());
                            orderDetailDataTemp.setCookingTime(productDataTemp.getCookingTime());
                            orderDetailDataTemp.setCookingFire(productDataTemp.getCookingFire());
                            orderDetailDataTemp.setCookingTimeSecond(productDataTemp.getCookingTimeSecond());
                            //设置包含的属性
                            orderDetailDataTemp.getPropertyDataList().addAll(productDataTemp.getDefaultOrderDetailPropertyDatas());
                            // The package detail entry's own id, the same key used for
                            // packageOrderDetailMap below.
                            orderDetailDataTemp.setChooseId(chooseData.getId());
                            orderDetailDataTemp.setModuleKey("eatIn");
                            orderDetailDataTemp.setPriceTypeKey("general");
                            //设置基础数据
                            orderDetailDataTemp.setProductType(productDataTemp.getType());
                            orderDetailDataTemp.setProductId(productDataTemp.getId());
                            orderDetailDataTemp.setCategoryId(productDataTemp.getCategoryId());
                            orderDetailDataTemp.setProductMakeId(productDataTemp.getProductMakeId());
                            orderDetailDataTemp.setProductName(productDataTemp.getName());
                            orderDetailDataTemp.setProductCode(productDataTemp.getCode());
                            orderDetailDataTemp.setMakeType(productDataTemp.getMakeType());
                            orderDetailDataTemp.setIsPackage(productDataTemp.getIsPackage());
                            orderDetailDataTemp.setPoint(productDataTemp.getPoint());
                            // Set here for every entry; the optional-group branch below may
                            // overwrite it.
                            orderDetailDataTemp.setCount(chooseData.getCount());
                            orderDetailDataTemp.setUnit(productDataTemp.getUnit());
                            orderDetailDataTemp.setRecommendType(productDataTemp.getRecommendType());
                            orderDetailDataTemp.setStar(productDataTemp.getStar());
                            orderDetailDataTemp.setCost(productDataTemp.getCost());
                            orderDetailDataTemp.setBasePrice(productDataTemp.getBasePrice());
                            orderDetailDataTemp.setBaseDiscount(productDataTemp.getBaseDiscount());
                            orderDetailDataTemp.setBaseCoupon(productDataTemp.getBaseCoupon());

                            // These run after the property list and the base, discount and coupon
                            // prices of this line are filled in.
                            orderDetailDataTemp.setPropertyPrice(orderDetailDataTemp.calculatePropertyPrice());
                            orderDetailDataTemp.setMethodPrice(orderDetailDataTemp.calculateMethodPrice());

                            // Every component line starts with the same fixed coupon type,
                            // discount type, order method and status codes, zeroed counters, and
                            // the current time as its last remind time.
                            orderDetailDataTemp.setCouponType(1);
                            orderDetailDataTemp.setDiscountType(ApplicationConfig.DISCOUNT_TYPE_NORMAL);
                            orderDetailDataTemp.setOrderMethod(3);
                            orderDetailDataTemp.setDeliverCount(0);
                            orderDetailDataTemp.setApplyCancelCount(0);
                            orderDetailDataTemp.setCancelCount(0);
                            orderDetailDataTemp.setRemindCount(0);
                            orderDetailDataTemp.setRemindLastTime(MXUtilsDateTime.getCurrentTimestamp());
                            orderDetailDataTemp.setStatus(4);
                            // Links the line back to this package product's id.
                            orderDetailDataTemp.setPackageId(getId());
                            // The entry's addPrice becomes the line's package price before
                            // setTrueAmount is called.
                            orderDetailDataTemp.setPackagePrice(chooseData.getAddPrice());
                            orderDetailDataTemp.setTrueAmount();
                            // Keyed by entry id; a repeated entry id replaces the earlier line.
                            packageOrderDetailMap.put(chooseData.getId(), orderDetailDataTemp);

                            // Fixed-group lines are gathered into the default map; other groups
                            // are not.
                            if (groupData.getType() == ApplicationConfig.PACKAGE_GROUP_TYPE_FIXED) {
                                //套餐固定
                                orderDetailDataTemp.setPackageDetailCount(chooseData.getCount());
                                // Lines of the same fixed group are appended to one list under the
                                // group id.
                                if (defaultPackageOrderDetailsMap.containsKey(groupData.getId())) {
                                    defaultPackageOrderDetailsMap.get(groupData.getId()).add(orderDetailDataTemp);
                                } else {
                                    ArrayList<OrderDetailData> selectePackageOrderDetails = new ArrayList<>();
                                    selectePackageOrderDetails.add(orderDetailDataTemp);
                                    defaultPackageOrderDetailsMap.put(groupData.getId(), selectePackageOrderDetails);
                                }
                            } else {
                                // Optional-group lines never enter the default map in this method;
                                // they can only be reached through getPackageOrderDetail.
                                orderDetailDataTemp.setPackageReSelect(chooseData.getMax() > 1);
                                // Example: count 1, min 2, max 3 gives 1 × 2 = 2; with max 1 the
                                // count stays 1 whatever min is.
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

    @JSONField(serialize = false)
    public void createShoppingCartPackage() {
        // Reset before the isPackage check, as in createOrderDetailPackage.
        packageOrderDetailMap = new HashMap<>();
        defaultPackageOrderDetailsMap = new HashMap<>();
        ProductData productDataTemp = null;
        if (isPackage == MixunTableData.TRUE && groupList != null) {
            // Maps product id to the detail entry from the cached copy of this package. If a
            // product appears in several groups, the last entry read wins.
            HashMap<Long, PackageDetailData> packageDetailMap = new HashMap<>();
            // This package's own entry in CateSerializableManager. A null result leaves
            // packageDetailMap empty.
            ProductData productData = CateSerializableManager.getInstance().findProductData(id);
            if (productData != null && productData.getGroupList() != null) {
                for ( PackageGroupData groupData : productData.getGroupList()) {
                    if (groupData.getDetailList() != null) {
                        for (PackageDetailData packageDetailData:groupData.getDetailList()){
                            if (packageDetailData != null){
                                packageDetailMap.put(packageDetailData.getProductId(), packageDetailData);
                            }
                        }
                    }
                }
            }
            // Sorts this instance's own list in place. The cached copy read above is only used for
            // lookups.
            Collections.sort(groupList);
            for (PackageGroupData groupData : groupList) {
                List<PackageDetailData> packageDetailDatas = groupData.getDetailList();
                if (packageDetailDatas != null) {
                    OrderDetailData orderDetailDataTemp;
                    Collections.sort(packageDetailDatas);
                    for (PackageDetailData chooseData : packageDetailDatas) {
                        // Unlike createOrderDetailPackage, the component comes from the product
                        // table held by CateAppManager. An unknown product id produces no line.
                        productDataTemp = CateAppManager.getInstance().getCateTableManager().getProductTable().findDataById(chooseData.getProductId());
                        if (productDataTemp != null) {
                            orderDetailDataTemp = new OrderDetailData();
                            // Properties are handled only when the entry carries its own property
                            // list. Otherwise the line's property list is left as created.
                            if (chooseData.getProperties() != null) {
                                for (ProductPropertyData productPropertyData : chooseData.getProperties()) {
                                    if (productPropertyData.getChooseList() != null) {
                                        for (ProductPropertyChooseData productPropertyChooseData : productPropertyData.getChooseList()) {
                                            // Marks every choice on the entry's own properties as
                                            // selected, which changes the entry itself.
                                            productPropertyChooseData.setDefaultSelected(MixunTableData.TRUE);
                                        }
                                    }
                                }
                                //处理默认属性
                                if (chooseData.getProperties() != null && productDataTemp.getProperties() != null) {
                                    // Maps propertyId to the chooseIds listed on the entry.
                                    // Example: the entry lists property 5 with choices 11 and 12,
                                    // so the map holds 5 → [11, 12].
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

                                    // Rewrites defaultSelected on the component product's choices:
                                    // TRUE only when its property id and choose id pair is in
                                    // chooseMap, FALSE otherwise. With 5 → [11, 12], choice 13 of
                                    // property 5 and every choice of property 6 become FALSE. This
                                    // changes the object returned by findDataById.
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
                                // Rebuilds the component's lookup and default list from the
                                // rewritten flags, so the defaults copied next match the entry's
                                // selection.
                                productDataTemp.createOrderDetailPropertyData();
                                //设置包含的属性
                                orderDetailDataTemp.getPropertyDataList().addAll(productDataTemp.getDefaultOrderDetailPropertyDatas());
                            }
                            // When the cached package copy has an entry for this product, its
                            // addPrice becomes the package price and its id replaces the entry's
                            // id. The chooseId and the map key below then follow the cached entry.
                            // Otherwise packagePrice is not set here.
                            if (packageDetailMap.get(chooseData.getProductId()) != null) {
                                orderDetailDataTemp.setPackagePrice(packageDetailMap.get(chooseData.getProductId()).getAddPrice());
                                chooseData.setId(packageDetailMap.get(chooseData.getProductId()).getId());
                            }
                            // Uses the entry id after any replacement above.
                            orderDetailDataTemp.setChooseId(chooseData.getId());
                            orderDetailDataTemp.setModuleKey("eatIn");
                            orderDetailDataTemp.setPriceTypeKey("general");


                            //设置烹饪时间 和方式
                            orderDetailDataTemp.setIsCooking(productDataTemp.getIsCooking());
                            orderDetailDataTemp.setCookingTime(productDataTemp.getCookingTime());
                            orderDetailDataTemp.setCookingFire(productDataTemp.getCookingFire());
                            orderDetailDataTemp.setCookingTimeSecond(productDataTemp.getCookingTimeSecond());

                            //设置基础数据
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

                            // Computed after the property list and prices of this line are set, as
                            // in createOrderDetailPackage.
                            orderDetailDataTemp.setPropertyPrice(orderDetailDataTemp.calculatePropertyPrice());
                            orderDetailDataTemp.setMethodPrice(orderDetailDataTemp.calculateMethodPrice());

                            orderDetailDataTemp.setCouponType(1);
                            orderDetailDataTemp.setDiscountType(ApplicationConfig.DISCOUNT_TYPE_NORMAL);
                            orderDetailDataTemp.setOrderMethod(3);
                            orderDetailDataTemp.setDeliverCount(0);
                            orderDetailDataTemp.setApplyCancelCount(0);
                            orderDetailDataTemp.setCancelCount(0);
                            orderDetailDataTemp.setRemindCount(0);
                            orderDetailDataTemp.setRemindLastTime(MXUtilsDateTime.getCurrentTimestamp());
                            orderDetailDataTemp.setStatus(4);
                            // Links the line back to this package product's id.
                            orderDetailDataTemp.setPackageId(getId());
                            orderDetailDataTemp.setTrueAmount();
                            // A repeated entry id, including one produced by the id replacement
                            // above, replaces the earlier line.
                            packageOrderDetailMap.put(chooseData.getId(), orderDetailDataTemp);

                            if (groupData.getType() == ApplicationConfig.PACKAGE_GROUP_TYPE_FIXED) {
                                //套餐固定
                                orderDetailDataTemp.setPackageDetailCount(chooseData.getCount());
                                if (defaultPackageOrderDetailsMap.containsKey(groupData.getId())) {
                                    defaultPackageOrderDetailsMap.get(groupData.getId()).add(orderDetailDataTemp);
                                } else {
                                    ArrayList<OrderDetailData> selectePackageOrderDetails = new ArrayList<>();
                                    selectePackageOrderDetails.add(orderDetailDataTemp);
                                    defaultPackageOrderDetailsMap.put(groupData.getId(), selectePackageOrderDetails);
                                }
                            } else {
                                // Example: count 1 and selCount 2 give 2. createOrderDetailPackage
                                // uses min here instead of selCount.
                                orderDetailDataTemp.setPackageReSelect(chooseData.getMax() > 1);
                                orderDetailDataTemp.setCount(chooseData.getCount() * chooseData.getSelCount());
                                orderDetailDataTemp.setMax(chooseData.getMax());
                                orderDetailDataTemp.setMin(chooseData.getMin());
                                orderDetailDataTemp.setPackageDetailCount(chooseData.getCount());

                                // Unlike createOrderDetailPackage, optional lines are also listed
                                // in the default map under their group id, so every line built for
                                // a group appears there.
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
     * 获取默认选中的属性
     */
    @JSONField(serialize = false)
    public List<OrderDetailPropertyData> getDefaultOrderDetailPropertyDatas() {
        // Returns the field itself, so callers share the live list; null until
        // createOrderDetailPropertyData runs.
        return defaultOrderDetailPropertyDatas;
    }

    /**
     * Live map keyed by group id; null until one of the package builders runs.
     */
    public HashMap<Long, ArrayList<OrderDetailData>> getDefaultPackageOrderDetailsMap() {
        return defaultPackageOrderDetailsMap;
    }

    /**
     * 通过属性的chooseId获取商品属性数据
     */
    @JSONField(serialize = false)
    public OrderDetailPropertyData findOrderDetailPropertyData(long id) {
        // Also null when the chooseId has no record, so callers cannot tell a missing build from
        // an unknown choice.
        if (orderDetailPropertyDataMap == null) {
            return null;
        } else {
            return orderDetailPropertyDataMap.get(id);
        }

    }

    /**
     * 通过套餐Option的ID 获取 套餐具体的商品数据
     */
    @JSONField(serialize = false)
    public OrderDetailData getPackageOrderDetail(long id) {
        // Keyed by package detail entry id. The map starts null, so one of the two package
        // builders must run first; an unknown id returns null.
        return packageOrderDetailMap.get(id);
    }


    /**
     * 静态反射。
     */
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(ProductData.class);

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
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

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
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

    /**
     * Compared against the STATUS_* constants above.
     */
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

    /**
     * Read by compareTo as the primary ordering key.
     */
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

    /**
     * When this product is a package component, createShoppingCartPackage may rewrite
     * defaultSelected on the choices in this list.
     */
    public List<ProductPropertyData> getProperties() {
        return properties;
    }

    public void setProperties(List<ProductPropertyData> properties) {
        this.properties = properties;
    }


    public List<PackageGroupData> getGroupList() {
        return groupList;
    }

    /**
     * Both package builders sort the given list in place, so the caller's list changes order.
     */
    public void setGroupList(List<PackageGroupData> groupList) {
        this.groupList = groupList;
    }

    public List<UseTimeData> getOfferTime() {
        return offerTime;
    }

    public void setOfferTime(List<UseTimeData> offerTime) {
        this.offerTime = offerTime;
    }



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

    public int getIsAutoloading() {
        return isAutoloading;
    }

    public void setIsAutoloading(int isAutoloading) {
        this.isAutoloading = isAutoloading;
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
     * Sort ascending: the smaller sort value returns -1 and comes first. On equal sort the larger
     * id comes first, e.g. ids 7 and 3 give 7 before 3. The result is 0 when another is this
     * same object or has equal sort and equal id.
     */
    @Override
    public int compareTo(ProductData another) {
        // The same object compares equal without reading any field.
        if (another == this) {
            return 0;
        }
        // On equal sort, an equal id yields 0.
        if (another.getSort() == getSort()) {
            // 降序排列。
            long id = another.getId() - getId();
            if (id > 0) {
                return 1;
            } else if (id < 0) {
                return -1;
            } else {
                return 0;
            }
        } else {
            // Only 1 or -1 is returned here. Example: this sort 2 and another's sort 5 give 5 − 2
            // = 3, which is not below 0, so -1 is returned and this comes first.
            long index = another.getSort() - getSort();
            if (index < 0) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Discounts, subtracts the coupon, then passes the result through
     * MXUtilsBigDecimal.bigDecimalFloor_2. Example: 20 × 0.85 = 17.00, minus 2 gives 15.00.
     */
    public static BigDecimal getRealPrice(ProductData data) {
        return MXUtilsBigDecimal.bigDecimalFloor_2(data.getBasePrice()
                                                       .multiply(data.getBaseDiscount()).subtract(data.getBaseCoupon()));
    }

    /**
     * Not passed through bigDecimalFloor_2, so the scale of the multiplication remains. Example:
     * 19.99 × 0.85 = 16.9915, and with a zero coupon 16.9915 is returned.
     */
    public BigDecimal getRealPrice() {
        return basePrice.multiply(baseDiscount).subtract(baseCoupon);
    }

    /**
     * Read by both package builders for each component line, together with cookingTime,
     * cookingFire and cookingTimeSecond.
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

    /**
     * Copied onto component order lines next to cookingTime.
     */
    public int getCookingTimeSecond() {
        return cookingTimeSecond;
    }

    public void setCookingTimeSecond(int cookingTimeSecond) {
        this.cookingTimeSecond = cookingTimeSecond;
    }


}
