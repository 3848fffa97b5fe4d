/*
 * Holds one ordered item of a cash-desk order: ids, counts, flag ints and BigDecimal prices, plus
 * in-memory helpers such as option lists and package child lines. Prices build upward: basePrice
 * plus property, method and package add-ons gives the amount before privilege, then a discount
 * share and a coupon are subtracted to give the per-unit amount, which setTrueAmount and
 * getCancelAMount multiply by counts. The discount share depends on a flag string read from the
 * linked order info or, failing that, from the current branch setting held by
 * CateSerializableManager, so prices and some name tags follow that shared state. Several name
 * builders join the product name, option text and bracketed tags for display and tickets, and
 * package lines list their children from orderDetailDatas or from the order detail table.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Ordered by id through compareTo; package lines hold their child lines in orderDetailDatas, and
 * each child's prices feed the parent's calculate methods.
 */
public class OrderDetailData extends CateTableData implements Comparable<OrderDetailData>{

	/**
	 * Built once for the class and handed to the CateTableData constructor by every instance.
	 */
	@MXNotReflection
	public static final MXClassReflection reflection = MXClassParser.getClassReflection(OrderDetailData.class);

	private long userId;
	private long memberId;
	private long packageId;
	private long productId;
	private long categoryId;
	private long productMakeId;
	private long orderId;
	private long parentId;
	private long cancelReasonId;
	private long giftReasonId;//赠送原因编号
	private int isBooking;
	private int productType;
	private int count;
	private int deliverCount;//已打菜数量
	private int cancelCount;
	private int remindCount;//催菜数量
	private int isSelfGift;
	private int isOrderDiscount;
	private int isSelfDiscount;
	/**
	 * Read by isDiscount together with isOrderDiscount and baseDiscount.
	 */
	private int isSuperposedDiscount;//该折扣能否叠加整单打折
	private int applyCancelCount;
	private int isPackage;//该菜品是否套餐
	/**
	 * Compared against ApplicationConfig.ORDER_METHOD_CANCEL in getRealCancelCount.
	 */
	private int orderMethod = 1;
	private int saleType = 1;
	private int printCount = 0;//打印次数
	/**
	 * Changed by plusDeliverCount and minusDeliverCount as well as by setStatus, and compared
	 * against ORDER_DETAIL_STATUS_HANG_UP by the name builders.
	 */
	private int status = 1;
	/**
	 * A value of 2 adds the 【送】 tag in getPropertyMethodName and getAllName.
	 */
	private int couponType = 1;
	private int discountType = 1;
	private int recommendType = 1;
	private int star = 1;
	private int makeType = 1;
	private int packageType = 1;
	private int isPickProduct = 0;
	private int isHandChanged = 0;	
	/**
	 * Added to cancelCount in getCancelAMount, so refunded units are priced like cancelled ones.
	 */
	private int refundCount = 0;	
	
	private int isCooking = 0;	
	private int cookingTime = 0;	
	private int cookingFire = 1;	
	private int isCooked = 0;	
	
	private int cookingTimeSecond = 0;	//秒

	private String moduleKey = "";
	private String priceTypeKey = "";
	private String productName = "";
	private String productCode = "";
	private String unit = "";
	private String weightUnit = "";
	private String propertyText = "";
	private String methodText = "";
	private String remark = "";
	private String cancelReasonText = "";
	private String defaultPrice = "";
	private String giftReasonText = "";
	/**
	 * BigDecimal fields start at zero rather than null so the add and multiply chains below never
	 * meet a null operand unless a setter passes one.
	 */
	private BigDecimal point = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cost = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
	private BigDecimal basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
	private BigDecimal baseCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * A multiplier, not an amount: 1 means no discount, because getDiscountPrivilege uses 1 minus
	 * this value, so 0.8 takes 20% off the discount base.
	 */
	private BigDecimal baseDiscount = MXUtilsBigDecimal.getBigDecimal("1");
	private BigDecimal methodPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
	private BigDecimal propertyPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
	/**
	 * Scale 3 from "0.000"; shown with two decimals by the weight tags in the name builders.
	 */
	private BigDecimal weight = MXUtilsBigDecimal.getBigDecimal("0.000");	
	private BigDecimal truePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
	private BigDecimal trueAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
	/**
	 * When above zero, the name builders add a price-per-weight-unit tag and a total-weight tag.
	 */
	private BigDecimal timePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
	/**
	 * Enters getAmountWithoutPrivilege but is never part of getProductDiscountBaseAmount, so the
	 * discount never reduces it.
	 */
	private BigDecimal packagePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	// 整单折扣均摊金额
	private BigDecimal orderDiscountAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	/**
	 * fastjson writes and reads these timestamps in the given pattern instead of as epoch numbers.
	 */
	@JSONField(format="yyyy-MM-dd HH:mm:ss")
	private Timestamp remindLastTime =CateTableData.DEFAULT_TIME;
	@JSONField(format="yyyy-MM-dd HH:mm:ss")	
	private Timestamp returnTime =CateTableData.DEFAULT_TIME;
	
	@MXNotReflection
	private long chooseId;
	@MXNotReflection
	private String packageFirstName = "";
	@MXNotReflection
	private String mtOrderNumber = "";
	@MXNotReflection	
	private BigDecimal baseDiscountTmp = MXUtilsBigDecimal.getBigDecimal("1");
	@MXNotReflection	
	private BigDecimal baseCouponTmp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	@MXNotReflection
	private ArrayList<OrderDetailPropertyData> propertyDataList = null;
	@MXNotReflection
	private ArrayList<OrderDetailMethodData> methodDataList = null;
	/**
	 * Child lines of a package; summed by the calculate methods and listed by the package name
	 * builders when getId() is 0.
	 */
	@MXNotReflection
	private ArrayList<OrderDetailData> orderDetailDatas = null;
	/**
	 * When false, the name builders add a 免做 tag.
	 */
	@MXNotReflection
	private boolean printSplitOrder = true;
	@MXNotReflection	
	private OrderInfoData orderInfoData;
	@MXNotReflection
	private int giveCount = 0 ;
	/**
	 * getTotalAmount never returns below zero, while getProductTotalAmount formats the raw value.
	 */
	@MXNotReflection
	private BigDecimal totalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	@MXNotReflection
	private boolean isSelected = false;
	@MXNotReflection
	private boolean isCheck = false;
	@MXNotReflection
	private boolean isOrder = false;
	@MXNotReflection
	private boolean packageReSelect = false;
	@MXNotReflection
	private int max = 0;
	@MXNotReflection
	private int min = 0;
	/**
	 * Divisor in calculatePackagePrice, so it must stay non-zero on any child line.
	 */
	@MXNotReflection
	private int packageDetailCount = 1;
	@MXNotReflection
	private ArrayList<OrderDetailData> detailDatas = null;
	@MXNotReflection
	private boolean isBackTemp = false;
	@MXNotReflection
	private int turnCount = 0;
	@MXNotReflection
	private ArrayList<Long> selectPackageIds;
	@MXNotReflection
	private ArrayList<StaffAuthorizationRecordsData> authorizationRecordsDatas;

	/**
	 * The lists are created here so the calculate methods and name builders can iterate without
	 * null checks; a setter given null brings back that risk.
	 */
	public OrderDetailData() {
		super(reflection);
		this.propertyDataList = new ArrayList<OrderDetailPropertyData>();
		this.methodDataList = new ArrayList<OrderDetailMethodData>();
		this.orderDetailDatas = new ArrayList<OrderDetailData>();
		this.detailDatas = new ArrayList<OrderDetailData>();
		this.selectPackageIds = new ArrayList<Long>();
		this.authorizationRecordsDatas = new ArrayList<StaffAuthorizationRecordsData>();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getMemberId() {
		return memberId;
	}
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}
	public long getPackageId() {
		return packageId;
	}
	public void setPackageId(long packageId) {
		this.packageId = packageId;
	}
	public long getProductId() {
		return productId;
	}
	public void setProductId(long productId) {
		this.productId = productId;
	}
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
	public long getOrderId() {
		return orderId;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	public long getParentId() {
		return parentId;
	}
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}	
	public void setPoint(BigDecimal point) {
		this.point = point;
	}
	public BigDecimal getPoint() {
		return point;
	}
	public int getIsBooking() {
		return isBooking;
	}
	public void setIsBooking(int isBooking) {
		this.isBooking = isBooking;
	}

	public int getProductType() {
		return productType;
	}
	public void setProductType(int productType) {
		this.productType = productType;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getDeliverCount() {
		return deliverCount;
	}
	public void setDeliverCount(int deliverCount) {
		this.deliverCount = deliverCount;
	}
	public int getCancelCount() {
		return cancelCount;
	}
	public void setCancelCount(int cancelCount) {
		this.cancelCount = cancelCount;
	}
	public int getRemindCount() {
		return remindCount;
	}
	public void setRemindCount(int remindCount) {
		this.remindCount = remindCount;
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
	public int getApplyCancelCount() {
		return applyCancelCount;
	}
	public void setApplyCancelCount(int applyCancelCount) {
		this.applyCancelCount = applyCancelCount;
	}
	public int getIsPackage() {
		return isPackage;
	}
	public void setIsPackage(int isPackage) {
		this.isPackage = isPackage;
	}
	public int getOrderMethod() {
		return orderMethod;
	}
	public void setOrderMethod(int orderMethod) {
		this.orderMethod = orderMethod;
	}
	public int getSaleType() {
		return saleType;
	}
	public void setSaleType(int saleType) {
		this.saleType = saleType;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getCouponType() {
		return couponType;
	}
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	public int getDiscountType() {
		return discountType;
	}
	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}
	public int getRecommendType() {
		return recommendType;
	}
	public void setRecommendType(int recommendType) {
		this.recommendType = recommendType;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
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


	public String getModuleKey() {
		return moduleKey;
	}
	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}
	public String getPriceTypeKey() {
		return priceTypeKey;
	}
	public void setPriceTypeKey(String priceTypeKey) {
		this.priceTypeKey = priceTypeKey;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getWeightUnit() {
		return weightUnit;
	}
	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}
	public String getPropertyText() {
		return propertyText;
	}
	public void setPropertyText(String propertyText) {
		this.propertyText = propertyText;
	}
	public String getMethodText() {
		return methodText;
	}
	public void setMethodText(String methodText) {
		this.methodText = methodText;
	}	
	public String getRemark() {
		return remark;
	}	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public BigDecimal getCost() {
		return cost;
	}
	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}
	public BigDecimal getBasePrice() {
		return basePrice;
	}
	public void setBasePrice(BigDecimal basePrice) {
		this.basePrice = basePrice;
	}
	public BigDecimal getBaseCoupon() {
		return baseCoupon;
	}
	public void setBaseCoupon(BigDecimal baseCoupon) {
		this.baseCoupon = baseCoupon;
	}
	public BigDecimal getBaseDiscount() {
		return baseDiscount;
	}
	public void setBaseDiscount(BigDecimal baseDiscount) {
		this.baseDiscount = baseDiscount;
	}
	public BigDecimal getMethodPrice() {
		return methodPrice;
	}
	public void setMethodPrice(BigDecimal methodPrice) {
		this.methodPrice = methodPrice;
	}
	public BigDecimal getPropertyPrice() {
		return propertyPrice;
	}
	public void setPropertyPrice(BigDecimal propertyPrice) {
		this.propertyPrice = propertyPrice;
	}
	public BigDecimal getWeight() {
		return weight;
	}
	public void setWeight(BigDecimal weight) {
		this.weight = weight;
	}
	public BigDecimal getTruePrice() {
		return truePrice;
	}

	public void setTruePrice(BigDecimal truePrice) {
		this.truePrice = truePrice;
	}

	@JSONField(serialize=false)
	public void setMtOrderNumber(String mtOrderNumber) {
		this.mtOrderNumber = mtOrderNumber;
	}

	@JSONField(serialize=false)
	public String getMtOrderNumber(){
		return this.mtOrderNumber;
	}

	public BigDecimal getTrueAmount() {
		return trueAmount;
	}
	
	@JSONField(serialize=false)
	public BigDecimal getCancelAMount(){
		// Prices cancelled and refunded units together at the per-unit amount after privilege; for
		// example 20.40 with cancelCount 1 and refundCount 1 gives 40.80.
		return this.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(getCancelCount()+getRefundCount())));
	}

	/**
	 * Recomputes the stored total from current prices, so it must run after the price fields and
	 * count are set; for example 20.40 times count 3 stores 61.20.
	 */
	public void setTrueAmount() {
		this.trueAmount =this.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(getCount())));
	}

	public void setTrueAmount(BigDecimal trueAmount) {
		this.trueAmount = trueAmount;
	}

	/**
	 * Accumulates onto the stored value instead of deriving it, so calling setTrueAmount()
	 * afterwards overwrites what was added.
	 */
	public void plusTrueAmount(BigDecimal amount){
		this.trueAmount = this.trueAmount.add(amount);
	}

	public Timestamp getRemindLastTime() {
		return remindLastTime;
	}
	public void setRemindLastTime(Timestamp remindLastTime) {
		this.remindLastTime = remindLastTime;
	}

	public long getCancelReasonId() {
		return cancelReasonId;
	}

	public void setCancelReasonId(long cancelReasonId) {
		this.cancelReasonId = cancelReasonId;
	}

	public String getCancelReasonText() {
		return cancelReasonText;
	}

	public void setCancelReasonText(String cancelReasonText) {
		this.cancelReasonText = cancelReasonText;
	}

	public Timestamp getReturnTime() {
		return returnTime;
	}

	public void setReturnTime(Timestamp returnTime) {
		this.returnTime = returnTime;
	}

	public String getDefaultPrice() {
		return defaultPrice;
	}

	public void setDefaultPrice(String defaultPrice) {
		this.defaultPrice = defaultPrice;
	}

	public long getGiftReasonId() {
		return giftReasonId;
	}

	public void setGiftReasonId(long giftReasonId) {
		this.giftReasonId = giftReasonId;
	}
	public String getGiftReasonText() {
		return giftReasonText;
	}

	public void setGiftReasonText(String giftReasonText) {
		this.giftReasonText = giftReasonText;
	}

	@JSONField(serialize=false)
	public ArrayList<OrderDetailPropertyData> getPropertyDataList() {
		return propertyDataList;
	}

	@JSONField(serialize=false)
	public void setPropertyDataList(ArrayList<OrderDetailPropertyData> propertyDataList) {
		this.propertyDataList = propertyDataList;
	}

	@JSONField(serialize=false)
	public ArrayList<OrderDetailMethodData> getMethodDataList() {
		return methodDataList;
	}

	@JSONField(serialize=false)
	public void setMethodDataList(ArrayList<OrderDetailMethodData> methodDataList) {
		this.methodDataList = methodDataList;
	}
	
	public ArrayList<OrderDetailData> getOrderDetailDatas() {
		return orderDetailDatas;
	}
	public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
		this.orderDetailDatas = orderDetailDatas;
	}
	
	@JSONField(serialize=false)
	public ArrayList<OrderDetailData> getDetailDatas() {
		return detailDatas;
	}

	@JSONField(serialize=false)
	public void setDetailDatas(ArrayList<OrderDetailData> detailDatas) {
		this.detailDatas = detailDatas;
	}

	@JSONField(serialize=false)
	public boolean isBackTemp() {
		return isBackTemp;
	}

	@JSONField(serialize=false)
	public void setBackTemp(boolean isBackTemp) {
		this.isBackTemp = isBackTemp;
	}

	public boolean isPrintSplitOrder() {
		return printSplitOrder;
	}
	public void setPrintSplitOrder(boolean printSplitOrder) {
		this.printSplitOrder = printSplitOrder;
	}

	/**
	 * Returns a constant 1 whatever the line's prices are.
	 */
	@JSONField(serialize=false)
	public BigDecimal getUnitPrice(){
		return MXUtilsBigDecimal.getBigDecimal("1");
	}
	/**
	 * Adds each chosen option's plusPrice to each child line's propertyPrice and passes the sum
	 * through bigDecimalFloor_2; both lists must be non-null.
	 */
	@JSONField(serialize=false)
	public BigDecimal calculatePropertyPrice(){
		BigDecimal allPlusPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailPropertyData propertyData : propertyDataList) {
			allPlusPrice = allPlusPrice.add(propertyData.getPlusPrice());
		}
		for (OrderDetailData childDetail : orderDetailDatas) {
			allPlusPrice = allPlusPrice.add(childDetail.getPropertyPrice());
		}
		return  MXUtilsBigDecimal.bigDecimalFloor_2(allPlusPrice);
	}
	/**
	 * Same sum as calculatePropertyPrice but over method options and the children's methodPrice;
	 * both lists must be non-null.
	 */
	@JSONField(serialize=false)
	public BigDecimal calculateMethodPrice(){
		BigDecimal allPlusPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailMethodData methodData : methodDataList) {
			allPlusPrice = allPlusPrice.add(methodData.getPlusPrice());
		}
		for (OrderDetailData childDetail : orderDetailDatas) {
			allPlusPrice = allPlusPrice.add(childDetail.getMethodPrice());
		}
		return MXUtilsBigDecimal.bigDecimalFloor_2(allPlusPrice);
	}
	/**
	 * Each child adds packagePrice x count / packageDetailCount, so a child at 6.00 with count 2
	 * and packageDetailCount 4 adds 3.00. divide uses DECIMAL128 precision, so packageDetailCount
	 * must be non-zero, or BigDecimal throws ArithmeticException.
	 */
	@JSONField(serialize=false)
	public BigDecimal calculatePackagePrice(){
		BigDecimal allPlusPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailData orderDetailData : orderDetailDatas) {
			allPlusPrice = allPlusPrice.add(orderDetailData.getPackagePrice().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))).divide(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.packageDetailCount)), MathContext.DECIMAL128));
		}
		return  MXUtilsBigDecimal.bigDecimalFloor_2(allPlusPrice);
	}

	/**
	 * The count helpers below apply no lower or upper bound, so repeated minus calls can drive a
	 * count negative.
	 */
	@JSONField(serialize=false)
	public int plusCount(){
		this.count++;
		return this.count;
	}

	@JSONField(serialize=false)
	public int plusPrintCount(){
		this.printCount++;
		return this.printCount;
	}

	@JSONField(serialize=false)
	public int plusCount(int count){
		this.count+=count;
		return this.count;
	}

	@JSONField(serialize=false)
	public int plusCancelCount(int cancelCount){
		this.cancelCount+=cancelCount;
		return this.cancelCount;
	}
	
	@JSONField(serialize=false)
	public int plusRefundCount(int refundCount){
		this.refundCount+=refundCount;
		return this.refundCount;
	}

	@JSONField(serialize=false)
	public int plusApplyCancelCount(int applyCancelCount){
		this.applyCancelCount+=applyCancelCount;
		return this.applyCancelCount;
	}

	@JSONField(serialize=false)
	public void setChooseId(long chooseId){
		this.chooseId =chooseId;
	}

	@JSONField(serialize=false)
	public long getChooseId(){
		return chooseId;
	}

	@JSONField(serialize=false)
	public int plusPrintCount(int count){
		this.printCount+=count;
		return this.printCount;
	}

	@JSONField(serialize=false)
	public int minusCount(){
		this.count--;
		return this.count;
	}

	@JSONField(serialize=false)
	public int minusPrintCount(){
		this.printCount--;
		return this.printCount;
	}

	@JSONField(serialize=false)
	public int minusPrintCount(int count){
		this.printCount-=count;
		return this.printCount;
	}

	@JSONField(serialize=false)
	public int minusCount(int amount){
		this.count -= amount;
		return this.count;
	}
	
	@JSONField(serialize=false)
	public String getPackageFirstName(){
		return this.packageFirstName;
	}
	@JSONField(serialize=false)
	public void setPackageFirstName(String packageFirstName){
		this.packageFirstName = packageFirstName;
	}
	
	/**
	 * Per-unit gross price: basePrice plus property, method and package add-ons, before any
	 * discount or coupon.
	 */
	@JSONField(serialize=false)
	public BigDecimal getAmountWithoutPrivilege(){
		return this.basePrice.add(getPlusAmountWithoutDiscount());
	}
	/**
	 * Builds the amount the discount applies to from a flag string: a '1' at index 0 adds
	 * basePrice, at index 1 propertyPrice, at index 2 methodPrice, and other positions or
	 * characters add nothing. For "110" with base 20, property 3 and method 2 the result is 23.
	 * The string comes from the current branch setting when orderId is 0 or no order info is
	 * linked, otherwise from orderInfoData; with no branch setting loaded the result is zero, so
	 * no discount applies at all.
	 */
	@JSONField(serialize=false)
	public BigDecimal getProductDiscountBaseAmount(){

		BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		
		if(CateSerializableManager.getInstance().getCurSubbranchSettingData() == null)
			return amount;
		
		String productDiscountBase = "";
		
		if(orderId == 0)
			productDiscountBase = CateSerializableManager.getInstance().getCurSubbranchSettingData().getProductDiscountBase();
		else{
			if(orderInfoData == null)
				productDiscountBase = CateSerializableManager.getInstance().getCurSubbranchSettingData().getProductDiscountBase();
			else
				productDiscountBase = orderInfoData.getProductDiscountBase();
		}
			
		// A null flag string from either source would throw here.
		char[] discountBase = productDiscountBase.toCharArray();
		
		for (int i=0; i< discountBase.length; i++) {
			if(discountBase[i] == '1'){
				switch (i) {
				case 0:
					amount = amount.add(basePrice);
					break;
				case 1:
					amount = amount.add(propertyPrice);
					break;
				case 2:
					amount = amount.add(methodPrice);					
					break;
				default:
					break;
				}
			}
		}
		
		return amount;
	}
	@JSONField(serialize=false)
	public BigDecimal getPlusAmountWithoutDiscount(){
		return this.propertyPrice.add(this.methodPrice).add(packagePrice);
	}
	@JSONField(serialize=false)
	public BigDecimal getCouponPrivilege(){
		return this.baseCoupon;
	}
	/**
	 * Discount share = discount base times (1 - baseDiscount); with base 23 and baseDiscount 0.8
	 * this is 23 x 0.2 = 4.6.
	 */
	@JSONField(serialize=false)
	public BigDecimal getDiscountPrivilege(){
		return this.getProductDiscountBaseAmount().multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(this.baseDiscount));
	}
	/**
	 * Per-unit net price: gross minus discount share and coupon, rounded half-up to two places and
	 * then passed through bigDecimalFloor_2. With gross 25, discount share 4.6 and coupon 0 the
	 * result is 20.40. setTrueAmount, getCancelAMount and the free-item check in getTotalOrderName
	 * all build on it.
	 */
	@JSONField(serialize=false)
	public BigDecimal getAmountWithPrivilege(){
		return MXUtilsBigDecimal.bigDecimalFloor_2(this.getAmountWithoutPrivilege().subtract(this.getPrivilege()).setScale(2, BigDecimal.ROUND_HALF_UP));
	}
	@JSONField(serialize=false)
	public BigDecimal getPrivilege(){
		return getDiscountPrivilege().add(getCouponPrivilege());
	}
	/**
	 * Collects tags for a hang-up status and for printSplitOrder false, then lets
	 * getTotalOrderName add a free-item tag before getSplitOrderName builds the final text.
	 */
	@JSONField(serialize=false)
	public String getTotalOrderTrueName(){
		StringBuilder dishName = new StringBuilder();
		if(this.getStatus() == ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP)
			dishName.append("叫起");		
		if(!this.isPrintSplitOrder())
			dishName.append("免做");
		return getTotalOrderName(dishName);
	}
	/**
	 * Like getTotalOrderTrueName but without the 免做 and free-item tags.
	 */
	@JSONField(serialize=false)
	public String getSplitOrderTrueName(){
		StringBuilder dishName = new StringBuilder();
		if(this.getStatus() == ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP)
			dishName.append("叫起");		
		return getSplitOrderName(dishName);
	}
	/**
	 * Appends 送 only when the net price is exactly zero, the line is not a pick product and
	 * productType is not 7, using a comma if another tag is already present.
	 */
	@JSONField(serialize=false)
	private String getTotalOrderName(StringBuilder dishName) {
		if(this.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && this.getIsPickProduct() == MixunTableData.FALSE && this.getProductType() != 7){
			if(dishName.toString().trim().isEmpty())
				dishName.append("送"); 
			else 
				dishName.append(",送");
		}		
		return getSplitOrderName(dishName);
	}

	/**
	 * Wraps any tags in square brackets after the name and appends stored option text in
	 * parentheses; for productName "Fish", tags "叫起,送" and option text "spicy" the result is
	 * "Fish[叫起,送](spicy)". Reads the methodText and propertyText fields, not the option lists.
	 */
	@JSONField(serialize=false)
	private String getSplitOrderName(StringBuilder dishName) {
		if(!dishName.toString().trim().isEmpty())
			dishName.insert(0, "[").append("]");
		
		String methodAndPropertyText = getMethodAndPropertyText(methodText, propertyText);
		if(methodAndPropertyText.isEmpty())
			return dishName.insert(0, productName).toString().trim();
		else
			return dishName.insert(0, productName).append("(").append(methodAndPropertyText).append(")").toString().trim();		
	}
	
	
	/**
	 * Joins the chosen option names with commas, skipping null entries and null names; for names
	 * "Large", null, "Iced" it returns "Large,Iced", and an empty or null list gives "".
	 */
	@JSONField(serialize=false)
	public String createPropertyText() {		
		StringBuilder propertyText = new StringBuilder();
		if(propertyDataList != null){			
			for (OrderDetailPropertyData propertyData : propertyDataList) {
				if(propertyData == null || propertyData.getChooseName() == null)
					continue;
				propertyText.append(propertyData.getChooseName()).append(",");
			}
		}
		// Removes the trailing comma left by the loop.
		if(propertyText.length()>0)
			propertyText.deleteCharAt(propertyText.length() - 1);
		propertyText.trimToSize();		
		return propertyText.toString();
	}
	/**
	 * Same as createPropertyText but over the method options.
	 */
	@JSONField(serialize=false)
	public String createMethodText() {
		StringBuilder methodText = new StringBuilder();
		if(methodDataList != null){
			for (OrderDetailMethodData methodData : methodDataList) {
				if(methodData == null || methodData.getChooseName() == null)
					continue;
				methodText.append(methodData.getChooseName()).append(",");
			}
		}	
		
		if(methodText.length()>0)
			methodText.deleteCharAt(methodText.length() - 1);
		methodText.trimToSize();
		return methodText.toString();
	}
	/**
	 * Builds the display name from the live option lists rather than the stored text fields: an
	 * optional 【package first name】 prefix when packageId is non-zero, the product name with
	 * options on a second line, then tags in a fixed order (gift, hang-up, 免做, package,
	 * productType 2, time price, pick weight, remark).
	 */
	@JSONField(serialize=false)
	public String getPropertyMethodName(){
		StringBuilder allName = new StringBuilder();
		String finalName;
		
		if(packageId != 0)
			allName.append(String.format("【%s】", getPackageFirstName()));
		
		// Both lists must be non-null here; when both are empty the name stands alone with no
		// parentheses.
		if(propertyDataList.size()<=0 && methodDataList.size()<=0){
			finalName = productName;
		} else {				
			finalName = String.format("%s\n(%s)", productName, getMethodAndPropertyText(createMethodText(), createPropertyText()));
		}

		allName.append(finalName);

		if(this.getCouponType()==2)
			allName.append(" 【送】");
		if(this.getStatus() == ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP)
			allName.append(" 【叫】");
		if(!this.isPrintSplitOrder()) 
			allName.append(" 【免做】");
		
		if(this.getIsPackage() == MixunTableData.TRUE)
			allName.append(" 【套】");
		
		if(this.getProductType() == 2)
			allName.append(" 【临】");
		
		if(this.getTimePrice()!=null&&this.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1)
			allName.append(String.format("【%s元/%s】【共%s%s】",MXUtilsBigDecimal.bigDecimal2String_2(this.getTimePrice()),this.getWeightUnit(),MXUtilsBigDecimal.bigDecimal2String_2(this.getWeight()),this.getWeightUnit()));
		
		if(this.getIsPickProduct() == MixunTableData.TRUE)
			allName.append(String.format("【约%s%s】",MXUtilsBigDecimal.bigDecimal2String_2(this.getWeight()),this.getWeightUnit()));

		if(this.getRemark() != null && !this.getRemark().isEmpty())
			allName.append(String.format("【备注:%s】",this.getRemark()));

		return allName.toString();
	}

	/**
	 * Same choice as getPropertyMethodName but as "name:options" on one line and with no tags.
	 */
	@JSONField(serialize=false)
	public String getNamePropertyMethod(){
		String finalName;
		if(propertyDataList.size()<=0 && methodDataList.size()<=0){
			finalName = productName;
		} else {				
			finalName = String.format("%s:%s",productName, getMethodAndPropertyText(createMethodText(), createPropertyText()));
		}
		return finalName;
	}

	/**
	 * Appends the literal "song" to the full display name.
	 */
	@JSONField(serialize=false)
	public String getPropertyMethodNameA(){
		return new StringBuilder(getPropertyMethodName()).append("song").toString();
	}

	@JSONField(serialize=false)
	public String getPackageName(){
		return String.format("%s x %d", productName,count);
	}

	@JSONField(serialize=false)
	public ProductData getProductData(){
		return CateSerializableManager.getInstance().findProductData(productId);
	}

	@JSONField(serialize=false)
	@Override
	public OrderDetailData clone() throws CloneNotSupportedException{
		return (OrderDetailData)super.clone();
	}

	/**
	 * Joins method text then property text with a comma, dropping whichever is empty: ("spicy",
	 * "large") gives "spicy,large" and ("", "large") gives "large". Neither argument may be null.
	 */
	@JSONField(serialize=false)
	public static String getMethodAndPropertyText(String methodText, String propertyText) {
		if(methodText.isEmpty())
			methodText = propertyText;
		else{
			if(!propertyText.isEmpty())
				methodText = String.format("%s,%s", methodText, propertyText);
		}
		return methodText;
	}

	@JSONField(serialize=false)
	public OrderInfoData getOrderInfoData() {
		return orderInfoData;
	}

	@JSONField(serialize=false)
	public void setOrderInfoData(OrderInfoData orderInfoData) {
		this.orderInfoData = orderInfoData;
	}

	@JSONField(serialize=false)
	public int getGiveCount() {
		return giveCount;
	}

	@JSONField(serialize=false)
	public void setGiveCount(int giveCount) {
		this.giveCount = giveCount;
	}
	
	/**
	 * Uses 起菜 as the only tag, giving for example "Fish[起菜](spicy)".
	 */
	public String getSplitOrderCallName(){
		StringBuilder dishName = new StringBuilder();
		dishName.append("起菜");
		return getSplitOrderName(dishName);
	}

	/**
	 * The status becomes 6 only when deliverCount equals count exactly; overshooting past count
	 * leaves the status unchanged.
	 */
	public void plusDeliverCount(int addCount){
		this.deliverCount += addCount;
		if(this.deliverCount == this.count){
			status = 6;			
		}
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * Formats the raw field, so a negative total shows here while getTotalAmount returns zero.
	 */
	public String getProductTotalAmount() {
		return MXUtilsBigDecimal.bigDecimal2String_2(totalAmount);
	}
	public BigDecimal getTotalAmount() {
		if(totalAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1)
			return MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		else
			return totalAmount;
	}
	public void plusTotalAmount(BigDecimal amount){
		this.totalAmount=this.totalAmount.add(amount);
	}

	/**
	 * For a line whose orderMethod is ORDER_METHOD_CANCEL, the remaining count is also treated as
	 * cancelled; count 2 with cancelCount 1 returns 3.
	 */
	@JSONField(serialize=false)
	public int getRealCancelCount(){
		if(this.orderMethod == ApplicationConfig.ORDER_METHOD_CANCEL){
			return this.count+this.cancelCount;
		}
		return this.cancelCount;
	}

	@JSONField(serialize=false)
	public boolean isSelected() {
		return isSelected;
	}

	@JSONField(serialize=false)
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@JSONField(serialize=false)
	public boolean isCheck() {
		return isCheck;
	}

	@JSONField(serialize=false)
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	@JSONField(serialize=false)
	public boolean isOrder() {
		return isOrder;
	}

	@JSONField(serialize=false)
	public void setOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}

	@JSONField(serialize=false)
	public void setBaseDiscountTmp(BigDecimal baseDiscountTmp) {
		this.baseDiscountTmp = baseDiscountTmp;
	}
	@JSONField(serialize=false)
	public BigDecimal getBaseDiscountTmp() {
		return baseDiscountTmp;
	}

	@JSONField(serialize=false)
	public void setBaseCouponTmp(BigDecimal baseCouponTmp) {
		this.baseCouponTmp = baseCouponTmp;
	}
	@JSONField(serialize=false)
	public BigDecimal getBaseCouponTmp() {
		return baseCouponTmp;
	}

	public void setPrintCount(int printCount) {
		this.printCount = printCount;
	}

	public int getPrintCount() {
		return printCount;
	}

	public int getIsPickProduct() {
		return isPickProduct;
	}

	public void setIsPickProduct(int isPickProduct) {
		this.isPickProduct = isPickProduct;
	}

	public int getIsHandChanged() {
		return isHandChanged;
	}

	public void setIsHandChanged(int isHandChanged) {
		this.isHandChanged = isHandChanged;
	}

	public int getRefundCount() {
		return refundCount;
	}

	public void setRefundCount(int refundCount) {
		this.refundCount = refundCount;
	}	

	
	/**
	 * Builds the display name from the stored text fields instead of the option lists, trimming
	 * one trailing comma and removing every literal "null" from the option text. For a package it
	 * appends the children as "namexcount" entries, with a line break inserted after the 20th
	 * character when the list is longer than 20.
	 */
	@JSONField(serialize=false)
	public String getAllName(){
		StringBuilder allName = new StringBuilder();
		String finalName;		
		if(this.getMethodText().toString().isEmpty() && this.getPropertyText().toString().isEmpty()){
			finalName = productName;
		} else {							 
			String methodAndPropertyText = getMethodAndPropertyText(this.getMethodText(), this.getPropertyText());
			if(methodAndPropertyText.endsWith(","))
				methodAndPropertyText = methodAndPropertyText.substring(0,methodAndPropertyText.length()-1);
			finalName = String.format("%s\n(%s)", productName ,methodAndPropertyText.replace("null", ""));
		}
		allName.append(finalName);

		if(this.getCouponType()==2)
			allName.append(" 【送】");
		
		if(this.getStatus() == ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP)
			allName.append(" 【叫】");
		
		if(!this.isPrintSplitOrder()) 
			allName.append(" 【免做】");
        //计算套餐组成

		if(this.getIsPackage() == MixunTableData.TRUE){
			StringBuilder packageDetail = new StringBuilder();
		    // With getId() 0 the children come from the in-memory orderDetailDatas; otherwise they
		    // are looked up in the order detail table by this id as parent, so those rows must be
		    // loaded there.
		    if(getId() == 0){
		    	for (OrderDetailData packageOrderDetailData : getOrderDetailDatas()) {
		    		if (packageOrderDetailData == null)
						continue;
		    		packageDetail.append(String.format("%sx%d,", packageOrderDetailData.getProductName(),
		    				packageOrderDetailData.getCount()));
		    	}
		    }else{
			for (OrderDetailData packageOrderDetailData : CateAppManager.getInstance().getCateTableManager()
					.getOrderDetailTable().findDataListByParentId(this.getId())) {
				packageDetail.append(String.format("%sx%d,",packageOrderDetailData.getProductName(),packageOrderDetailData.getCount()));
			}
		    }
			if(packageDetail.toString().endsWith(","))
				packageDetail.deleteCharAt(packageDetail.length()-1);
			allName.append(String.format(" 【套】\n(%s)",packageDetail.length()>20?packageDetail.insert(20, "\n"):packageDetail));
		}

		if(this.getTimePrice()!=null&&this.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1)
			allName.append(String.format("【%s元/%s】【共%s%s】",MXUtilsBigDecimal.bigDecimal2String_2(this.getTimePrice()),this.getWeightUnit(),MXUtilsBigDecimal.bigDecimal2String_2(this.getWeight()),this.getWeightUnit()));
		
		if(this.getIsPickProduct() == MixunTableData.TRUE)
			allName.append(String.format("【约%s%s】",MXUtilsBigDecimal.bigDecimal2String_2(this.getWeight()),this.getWeightUnit()));
	
		return allName.toString();
	}

	/**
	 * Returns " name【套】" alone when the line is not a package or has no children, otherwise adds
	 * the "namexcount" list in parentheses on a new line; children are sourced the same way as in
	 * getAllName.
	 */
	@JSONField(serialize=false)
	public String getPackageDetailName(){
		StringBuilder packageDetail = new StringBuilder();
		if(this.getIsPackage() == MixunTableData.TRUE){
			if(getId() == 0){
				for (OrderDetailData packageOrderDetailData : getOrderDetailDatas()) {
					if (packageOrderDetailData == null)
						continue;
					packageDetail.append(String.format("%sx%d,", packageOrderDetailData.getProductName(),
							packageOrderDetailData.getCount()));
				}
			}else {
				for (OrderDetailData packageOrderDetailData : CateAppManager.getInstance().getCateTableManager()
						.getOrderDetailTable().findDataListByParentId(this.getId())) {
					packageDetail.append(String.format("%sx%d,", packageOrderDetailData.getProductName(),
							packageOrderDetailData.getCount()));
				}
			}
			if (packageDetail.toString().endsWith(","))
				packageDetail.deleteCharAt(packageDetail.length() - 1);
		}

		return packageDetail.toString().isEmpty()?String.format(" %s【套】", this.getProductName()):String.format(" %s【套】\n(%s)", this.getProductName(),packageDetail);
	}

	public void minusApplyCancelCount(){
		this.applyCancelCount--;
	}
	public void plusApplyCancelCount(){
		this.applyCancelCount++;
	}

	public boolean isPackageReSelect() {
		return packageReSelect;
	}

	public void setPackageReSelect(boolean packageReSelect) {
		this.packageReSelect = packageReSelect;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getPackageDetailCount() {
		return packageDetailCount;
	}

	public void setPackageDetailCount(int packageDetailCount) {
		this.packageDetailCount = packageDetailCount;
	}

	public void setTimePrice(BigDecimal timePrice) {
		this.timePrice = timePrice;
	}

	public BigDecimal getTimePrice() {
		return timePrice;
	}

	/**
	 * Any count left below count sets the status to 4, even if it was already below before the
	 * call.
	 */
	@JSONField(serialize=false)
	public void minusDeliverCount(int minusCount) {
		this.deliverCount -= minusCount;
		if(this.deliverCount < this.count)
			status = 4;
	}

	public void setPackagePrice(BigDecimal packagePrice) {
		this.packagePrice = packagePrice;
	}

	public BigDecimal getPackagePrice() {
		return packagePrice;
	}

	public BigDecimal getOrderDiscountAmount() {
		return orderDiscountAmount;
	}
	public void setOrderDiscountAmount(BigDecimal orderDiscountAmount) {
		this.orderDiscountAmount = orderDiscountAmount;
	}

	/**
	 * Orders details by ascending id. The same object, or two distinct details with equal ids,
	 * compare as 0.
	 */
	@Override
	public int compareTo(OrderDetailData another) {
		if (another == this) {
			return 0;
		}

		if(another.getId() - this.getId() > 0)
			return -1;
		else if(another.getId() - this.getId() < 0)
			return 1;
		else
			return 0;
	}

	public int getTurnCount() {
		return turnCount;
	}

	public void setTurnCount(int turnCount) {
		this.turnCount = turnCount;
	}

	public ArrayList<Long> getSelectPackageIds() {
		return selectPackageIds;
	}

	public void setSelectPackageIds(ArrayList<Long> selectPackageIds) {
		this.selectPackageIds = selectPackageIds;
	}

	@JSONField(serialize=false)
	public ArrayList<StaffAuthorizationRecordsData> getAuthorizationRecordsDatas() {
		return authorizationRecordsDatas;
	}

	@JSONField(serialize=false)
	public void setAuthorizationRecordsDatas(ArrayList<StaffAuthorizationRecordsData> authorizationRecordsDatas) {
		this.authorizationRecordsDatas = authorizationRecordsDatas;
	}
	
	/**
	 * Replaces the record with the same permission key by the new one; for "eat_product_discount"
	 * a record is replaced only when productDiscountType matches as well, so different discount
	 * types coexist. If several records match, only the last one found is removed. The new data is
	 * always appended, a null one included, and a non-null data must have a non-null permission
	 * key.
	 */
	@JSONField(serialize=false)
	public void updateAuthorizationRecordsDatas(StaffAuthorizationRecordsData data){
		StaffAuthorizationRecordsData removeData = null;
		for (StaffAuthorizationRecordsData recordsData : authorizationRecordsDatas) {
			if(recordsData == null || data == null || !data.getPermissionKey().equals(recordsData.getPermissionKey()))			
				continue;
			if(data.getPermissionKey().equals("eat_product_discount")){
				if(data.getProductDiscountType() == recordsData.getProductDiscountType())
					removeData = recordsData;
			}
			else
				removeData = recordsData;
		}		
		if(removeData != null)
			authorizationRecordsDatas.remove(removeData);
		authorizationRecordsDatas.add(data);
		
	}

	/**
	 * True only when the line takes the order discount and either the discount may stack or its
	 * own baseDiscount is at least 1; baseDiscount 0.9 on a non-stacking line gives false.
	 */
	public boolean isDiscount() {
		boolean isDiscount = true;
		if(this.isOrderDiscount == MixunTableData.TRUE){
			if(this.isSuperposedDiscount == MixunTableData.FALSE){
				if(baseDiscount.compareTo(MXUtilsBigDecimal.getBigDecimal("1"))==-1)
					isDiscount = false;
			}
		}else {
			isDiscount = false;
		}
		return isDiscount;
	}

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

	public int getIsCooked() {
		return isCooked;
	}

	public void setIsCooked(int isCooked) {
		this.isCooked = isCooked;
	}

	public int getCookingTimeSecond() {
		return cookingTimeSecond;
	}

	public void setCookingTimeSecond(int cookingTimeSecond) {
		this.cookingTimeSecond = cookingTimeSecond;
	}	
	
}
