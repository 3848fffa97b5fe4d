/*
 * Models one line of a cashdesk order: identifiers, counts, price parts, display flags and child
 * lines for set meals, plus the arithmetic and ticket text built from them. Pricing runs from
 * getAmountWithoutPrivilege (basePrice plus property, method and package add-ons) through
 * getPrivilege (a discount on a base chosen by a flag string, plus a flat coupon) to
 * getAmountWithPrivilege, which setTrueAmount() multiplies by count. The discount base is read
 * from CateSerializableManager, so pricing depends on that manager's cached settings and orders.
 * The name builders share getSplitOrderName and getMethodAndPropertyText; some read the stored
 * methodText/propertyText fields and others rebuild text from the property and method lists.
 * Getters annotated @JSONField(serialize=false) are left out of fastjson output.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderDetailData extends CateTableData implements Comparable<OrderDetailData>{
	
	/**
	 * Parsed once when the class loads and shared by every instance; the constructor hands it to
	 * CateTableData.
	 */
	@MXNotReflection
	public static final MXClassReflection reflection 	= MXClassParser.getClassReflection(OrderDetailData.class);
	
	private long userId;
	private long memberId;
	private long packageId;
	private long productId;
	private long categoryId;
	private long productMakeId;
	private long orderId;
	private long parentId;
	
	private long cancelReasonId;
	private long giftReasonId;
	
	private int isBooking;
	private int productType;
	private int count;				//总数量
	private int deliverCount;		//上菜数量
	private int cancelCount;		//退菜数量
	private int remindCount;
	private int isSelfGift;
	
	private int isOrderDiscount;
	private int isSelfDiscount;
	private int isSuperposedDiscount;
	
	private int applyCancelCount;
	private int isPackage;
	/**
	 * Several int codes start at 1; code below tests status against 3 and 6, couponType against 2
	 * and orderMethod against 5.
	 */
	private int orderMethod 		= 1;
	private int saleType 			= 1;
	private int printCount 			= 0;
	private int status 				= 1;
	private int couponType			= 1;
	private int discountType		= 1;
	private int recommendType		= 1;
	private int star				= 1;
	private int makeType			= 1;
	private int packageType			= 1;
	
	private int isPickProduct		= 0;//否
	
	private int isHandChanged       = 0;//是否手改价
	private int refundCount         = 0;//额外退款数量
	private int isCooking         	= 0;//是否在等待烹饪
	private int cookingTime         = 0;//预计烹饪时间
	private int cookingFire         = 1;//烹饪火候
	private int isCooked         	= 0;//是否已经烹饪完成	
	private int cookingTimeSecond   = 0;//当前烹饪进行了多少时间(秒)	
	
	private String moduleKey		= "";
	private String priceTypeKey		= "";
	private String productName		= "";
	private String productCode		= "";
	private String unit				= "";
	private String weightUnit		= "";
	private String propertyText		= "";
	private String methodText		= "";
	private String remark			= "";
	private String cancelReasonText	= "";
	private String defaultPrice		= "";
	private String giftReasonText	= "";

	private BigDecimal point				= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cost					= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal basePrice			= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal baseCoupon			= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Starts at 1 so that getDiscountPrivilege gives base × (1 − 1) = 0 until a smaller factor is
	 * set.
	 */
	private BigDecimal baseDiscount			= MXUtilsBigDecimal.getBigDecimal("1");
	private BigDecimal methodPrice			= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal propertyPrice		= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal weight				= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal truePrice			= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal trueAmount			= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal timePrice			= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal packagePrice			= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		
	/**
	 * fastjson writes and parses these timestamps with this pattern; both start at
	 * CateTableData.DEFAULT_TIME.
	 */
	@JSONField(format="yyyy-MM-dd HH:mm:ss")
	private Timestamp remindLastTime 	= CateTableData.DEFAULT_TIME;
	@JSONField(format="yyyy-MM-dd HH:mm:ss")
	private Timestamp returnTime 		= CateTableData.DEFAULT_TIME;
	
	@MXNotReflection
	private String packageFirstName			= "";
	@MXNotReflection
	private BigDecimal baseDiscountTmp 		= MXUtilsBigDecimal.getBigDecimal("1");
	@MXNotReflection
	private BigDecimal baseCouponTmp		= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	/**
	 * Replaced by an empty list in the constructor; calculatePropertyPrice, calculateMethodPrice
	 * and getPropertyMethodName iterate these lists without a null check, so a setter must not put
	 * null here before those run.
	 */
	@MXNotReflection
	private ArrayList<OrderDetailPropertyData> propertyDataList 	=null;
	@MXNotReflection
	private ArrayList<OrderDetailMethodData> methodDataList 		=null;
	/**
	 * Child lines of a set meal; their stored prices, counts and packageDetailCount feed the
	 * calculate*Price methods, and their names and counts feed getAllName and
	 * getPackageDetailName.
	 */
	@MXNotReflection
	private ArrayList<OrderDetailData> orderDetailDatas				= null;
	@MXNotReflection
	private boolean printSplitOrder	= true;
	
	@MXNotReflection
	private OrderInfoData orderInfoData;
	private String mtOrderNumber	= "";
	
	@MXNotReflection
	private long chooseId;
	
	@MXNotReflection
	private int giveCount	= 0;
	
	@MXNotReflection
	private BigDecimal totalAmount 	= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	@MXNotReflection
	private boolean isSelected		= false;
	@MXNotReflection
	private boolean isCheck 		= false;
	
	@MXNotReflection
	private boolean isOrder			= false;
	
	@MXNotReflection
	private boolean packageReSelect	= false;//套餐重选
	@MXNotReflection
	private int max = 0;
	@MXNotReflection
	private int min = 0;
	
	/**
	 * Read directly by the parent's calculatePackagePrice as the divisor for this child's share of
	 * packagePrice × count.
	 */
	@MXNotReflection
	private int packageDetailCount =0;//数量
	@MXNotReflection
	private ArrayList<OrderDetailData> detailDatas 	= null;
	
	@MXNotReflection
	private ArrayList<Long>selectPackageIds;//套餐组选中数据
	
	@MXNotReflection
	private int turnCount	= 0;
	
	@MXNotReflection
	private ArrayList<StaffAuthorizationRecordsData> authorizationRecordsDatas;

	
	/**
	 * Field initializers run after super returns and before this body, so these assignments
	 * replace the null starting values with empty lists.
	 */
	public OrderDetailData() {
		super(reflection);
		propertyDataList 	= new ArrayList<OrderDetailPropertyData>();
		methodDataList		= new ArrayList<OrderDetailMethodData>();
		orderDetailDatas	= new ArrayList<OrderDetailData>();
		detailDatas			= new ArrayList<OrderDetailData>();//套餐组详情
		selectPackageIds    =new ArrayList<Long>();//套餐id集合
		authorizationRecordsDatas = new ArrayList<StaffAuthorizationRecordsData>();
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
	
	public BigDecimal getTimePrice() {
		return timePrice;
	}
	
	public void setTimePrice(BigDecimal timePrice) {
		this.timePrice = timePrice;
	}
	
	public BigDecimal getPackagePrice() {
		return packagePrice;
	}
	
	public void setPackagePrice(BigDecimal packagePrice) {
		this.packagePrice = packagePrice;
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
	public BigDecimal getTrueAmount() {
		return trueAmount;
	}
	public void setTrueAmount() {
		// Per-unit price after privilege times count. Example: basePrice 20, propertyPrice 3,
		// discount flags "100", baseDiscount 0.9, baseCoupon 1: discount 20 × 0.1 = 2, privilege
		// 3, unit 23 − 3 = 20.00, count 2 gives 40.00. The overload below stores a given value
		// without computing.
		this.trueAmount = getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(getCount())));
	}
	public void setTrueAmount(BigDecimal trueAmount) {
		this.trueAmount = trueAmount;
	}
	
	/**
	 * Accumulates onto the current value with no rounding; the result keeps the larger scale of
	 * the two operands.
	 */
	public void plusTrueAmount(BigDecimal amount) {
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
	public long getGiftReasonId() {
		return giftReasonId;
	}
	public void setGiftReasonId(long giftReasonId) {
		this.giftReasonId = giftReasonId;
	}
	public String getCancelReasonText() {
		return cancelReasonText;
	}
	public void setCancelReasonText(String cancelReasonText) {
		this.cancelReasonText = cancelReasonText;
	}
	public String getGiftReasonText() {
		return giftReasonText;
	}
	public void setGiftReasonText(String giftReasonText) {
		this.giftReasonText = giftReasonText;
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
	public ArrayList<OrderDetailPropertyData> getPropertyDataList() {
		return propertyDataList;
	}
	public void setPropertyDataList(
			ArrayList<OrderDetailPropertyData> propertyDataList) {
		this.propertyDataList = propertyDataList;
	}
	public ArrayList<OrderDetailMethodData> getMethodDataList() {
		return methodDataList;
	}
	public void setMethodDataList(ArrayList<OrderDetailMethodData> methodDataList) {
		this.methodDataList = methodDataList;
	}
	
	public ArrayList<OrderDetailData> getOrderDetailDatas() {
		return orderDetailDatas;
	}
	
	public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
		this.orderDetailDatas = orderDetailDatas;
	}
	
	public boolean isPrintSplitOrder() {
		return printSplitOrder;
	}

	public void setMtOrderNumber(String mtOrderNumber) {
		this.mtOrderNumber = mtOrderNumber;
	}

	public String getMtOrderNumber() {
		return mtOrderNumber;
	}

	public void setPrintSplitOrder(boolean printSplitOrder) {
		this.printSplitOrder = printSplitOrder;
	}

	@JSONField(serialize=false)
	public BigDecimal getUnitPrice(){
		return MXUtilsBigDecimal.getBigDecimal("1");	
	}
	
	@JSONField(serialize=false)
	public BigDecimal calculatePropertyPrice(){
		BigDecimal allPlusPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailPropertyData propertyData : propertyDataList) {
			allPlusPrice = allPlusPrice.add(propertyData.getPlusPrice());
		}
		for (OrderDetailData childDetail : orderDetailDatas) {
			allPlusPrice = allPlusPrice.add(childDetail.getPropertyPrice());
		}
		allPlusPrice = MXUtilsBigDecimal.bigDecimalFloor_2(allPlusPrice);
		return allPlusPrice;
	}
	
	@JSONField(serialize=false)
	public BigDecimal calculateMethodPrice(){
		BigDecimal allPlusPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailMethodData methodData : methodDataList) {
			allPlusPrice = allPlusPrice.add(methodData.getPlusPrice());
		}
		for (OrderDetailData childDetail : orderDetailDatas) {
			allPlusPrice = allPlusPrice.add(childDetail.getMethodPrice());
		}
		allPlusPrice = MXUtilsBigDecimal.bigDecimalFloor_2(allPlusPrice);
		return allPlusPrice;
	}
	
	/**
	 * Each child adds packagePrice × count ÷ its packageDetailCount. Example: 10 × 3 ÷ 2 = 15.
	 * BigDecimal.divide uses DECIMAL128 precision, so a quotient such as 10 ÷ 3 is rounded; it
	 * throws ArithmeticException when packageDetailCount is 0.
	 */
	@JSONField(serialize=false)
	public BigDecimal calculatePackagePrice(){
		BigDecimal allPlusPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailData orderDetailData : orderDetailDatas) {
			// Each child's share is divided before it is added, so rounding from DECIMAL128
			// happens per child; a child with count 0 contributes 0 but still needs a nonzero
			// packageDetailCount.
			allPlusPrice = allPlusPrice.add(orderDetailData.getPackagePrice().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount())))
					.divide(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.packageDetailCount)), MathContext.DECIMAL128));
		}
		allPlusPrice = MXUtilsBigDecimal.bigDecimalFloor_2(allPlusPrice);
		return allPlusPrice;
	}
	
	@JSONField(serialize=false)
	public int plusCount(){
		return ++count;
	}
	
	@JSONField(serialize=false)
	public int plusPrintCount(){
		return ++printCount;
	}
	
	@JSONField(serialize=false)
	public int plusCount(int count){
		// Adds and returns the new total; a negative argument lowers the count.
		return this.count += count;
	}
	
	@JSONField(serialize=false)
	public int plusPrintCount(int count){
		return printCount += count;
	}
	
	@JSONField(serialize=false)
	public int minusCount(){
		return --count;
	}
	
	@JSONField(serialize=false)
	public int minusPrintCount(){
		return --printCount;
	}
	
	@JSONField(serialize=false)
	public int minusCount(int count){
		// No bound keeps count at zero or above: a count of 1 minus 3 leaves −2.
		this.count -= count;
		return this.count;
	}
	
	@JSONField(serialize=false)
	public String getPackageFirstName() {
		return packageFirstName;
	}

	@JSONField(serialize=false)
	public void setPackageFirstName(String packageFirstName) {
		this.packageFirstName = packageFirstName;
	}

	@JSONField(serialize=false)
	public BigDecimal getAmountWithoutPrivilege(){
		return basePrice.add(getPlusAmountWithoutDiscount());
	}
	
	@JSONField(serialize=false)
	public BigDecimal getProductDiscountBaseAmount(){
		// Picks the flag string: an unsaved line (orderId 0) or an order missing from the cached
		// map uses the branch setting; otherwise the cached order's own setting wins. The string
		// must be non-null for toCharArray below.
		BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		String productDiscountBase = "";
		if(orderId == 0){
			productDiscountBase = CateSerializableManager.getInstance().getSubbranchSettingData().getProductDiscountBase();
		}else{
			OrderInfoData curOrder = CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(orderId);
			if(curOrder == null){
				productDiscountBase = CateSerializableManager.getInstance().getSubbranchSettingData().getProductDiscountBase();
			}else{
				productDiscountBase = curOrder.getProductDiscountBase();
			}
		}
		// 每一位为'1'时依次计入基础价、规格价、做法价
		char[] discountBase = productDiscountBase.toCharArray();
		// Only the first three positions matter; a character other than '1' skips its component,
		// and later characters are ignored. Example: "101" adds basePrice and methodPrice.
		// packagePrice is never part of the base.
		for (int i=0;i<discountBase.length;i++) {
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
		// Sums the three add-on prices with no discount; basePrice is not included.
		BigDecimal plus = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		
		plus = plus.add(propertyPrice);
		plus = plus.add(methodPrice);
		plus = plus.add(packagePrice);
				
		return plus;
	}
	
	@JSONField(serialize=false)
	public BigDecimal getCouponPrivilege(){
		// A flat amount per unit; setTrueAmount subtracts it before multiplying by count.
		return baseCoupon;
	}
		
	@JSONField(serialize=false)
	public BigDecimal getDiscountPrivilege(){
		// Discount base × (1 − baseDiscount). Example: base 30 at 0.8 gives 30 × 0.2 = 6. A
		// baseDiscount above 1 makes this negative and so raises the price.
		return (getProductDiscountBaseAmount().multiply((MXUtilsBigDecimal.getBigDecimal("1").subtract(baseDiscount))));
	}
	
	@JSONField(serialize=false)
    public BigDecimal getAmountWithPrivilege(){		
		// Subtracts the privilege, rounds half-up to two places, then passes the result through
		// bigDecimalFloor_2. Example: 24 − (2.345 + 1) = 20.655, rounded to 20.66. Nothing stops
		// the result going below zero when the privilege exceeds the amount.
		return MXUtilsBigDecimal.bigDecimalFloor_2(getAmountWithoutPrivilege().subtract(getPrivilege()).setScale(2, BigDecimal.ROUND_HALF_UP));
	}
	
	@JSONField(serialize=false)
	public BigDecimal getPrivilege(){
		// Discount and coupon added together; both are per-unit values.
		return getDiscountPrivilege().add(getCouponPrivilege());
	}
	
	@JSONField(serialize=false)
	public String getTotalOrderTrueName(){
		StringBuilder dishName = new StringBuilder();
		if(getStatus() == 3){
			dishName.append("叫起");
		}
		if(!isPrintSplitOrder()){
			dishName.append("免做");
		}
		return getTotalOrderName(dishName);
	}
	
	@JSONField(serialize=false)
	public String getSplitOrderTrueName(){
		StringBuilder dishName = new StringBuilder();
		if(getStatus() == 3){
			dishName.append("叫起");
		}
		return getSplitOrderName(dishName);
	}
	
	@JSONField(serialize=false)
	private String getTotalOrderName(StringBuilder dishName){
		// compareTo ignores scale, so 0.00 counts as zero; the separator depends on whether an
		// earlier marker was added.
		if(getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==0){
			if(dishName.toString().trim().isEmpty()){
				dishName.append("送");
			}else{
				dishName.append(",送");
			}
		}
		return getSplitOrderName(dishName);
	}
	
	@JSONField(serialize=false)
	private String getSplitOrderName(StringBuilder dishName){
		
		if(!dishName.toString().trim().isEmpty()){
			dishName.insert(0, "[")
			.append("]");
		}
		
		String methodAndPropertyText = getMethodAndPropertyText(methodText, propertyText);
		if(methodAndPropertyText.isEmpty()){
			return dishName
			.insert(0, productName)
			.toString()
			.trim();
		}else{
			return dishName					
					.insert(0, productName)
					.append("(")
					.append(methodAndPropertyText)
					.append(")")
					.toString()
					.trim();
		}
	}
	
	@JSONField(serialize=false)
	public String createPropertyText(){
		StringBuilder propertyText = new StringBuilder();
		if(propertyDataList!=null){
			for (OrderDetailPropertyData propertyData : propertyDataList) {
				if(!propertyData.getChooseName().isEmpty()){
					propertyText
					.append(propertyData.getChooseName())
					.append(",");
				}
			}
		}
		
		if(propertyText.length()>0){
			propertyText.deleteCharAt(propertyText.length()-1);
		}
		
		propertyText.trimToSize();
		
		return propertyText.toString();
	}
	
	@JSONField(serialize=false)
	public String createMethodText(){
		StringBuilder methodText = new StringBuilder();
		if(methodDataList!=null){
			for (OrderDetailMethodData methodData : methodDataList) {
				if(!methodData.getChooseName().isEmpty()){
					methodText
					.append(methodData.getChooseName())
					.append(",");
				}
			}
		}
		
		if(methodText.length()>0){
			methodText.deleteCharAt(methodText.length()-1);
		}
			
		methodText.trimToSize();
		
		return methodText.toString();
	}
	
	@JSONField(serialize = false)
	public String getPropertyMethodName() {
		StringBuilder allName = new StringBuilder();	
		String finalName = "";
		// Rebuilds the text from the lists rather than the stored fields; when a list is non-empty
		// but every chooseName is empty the result is "Fish\n()".
		if(propertyDataList.size() > 0 || methodDataList.size() > 0){
			finalName = String.format("%s\n(%s)", productName, getMethodAndPropertyText(createMethodText(), createPropertyText()));
		}else {
			finalName = productName;
		}
	
		allName.append(finalName);
		
		// Tags follow in fixed order: 【送】 for couponType 2, 【叫】 for status 3, 【免做】, 【套】 for a set
		// meal, then price per unit and weight, approximate weight, and remark.
		if(this.getCouponType() == 2){
			allName.append(" 【送】");
		}
		if(this.getStatus() == 3){
			allName.append(" 【叫】");
		}
		if(!isPrintSplitOrder()){
			allName.append(" 【免做】");
		}
		if(this.getIsPackage() == MixunTableData.TRUE){
			allName.append(" 【套】");
		}
		
		// BigDecimal.compareTo returns −1, 0 or 1, so this test means timePrice above zero; weight
		// is formatted here with bigDecimal2String_2.
		if(getTimePrice() != null && getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			allName.append(String.format("【%s元/%s】【共%s%s】", MXUtilsBigDecimal.bigDecimal2String_2(getTimePrice()), getWeightUnit(), MXUtilsBigDecimal.bigDecimal2String_2(getWeight()), getWeightUnit()));
		}
		
		if(getIsPickProduct() == 1) {
			allName.append(String.format("【约%s%s】", MXUtilsBigDecimal.bigDecimal2String_2(getWeight()), getWeightUnit()));
		}
		
		if(getRemark() != null && !getRemark().isEmpty()) {
			allName.append(String.format("【备注:%s】", getRemark()));
		}
		
		return allName.toString();
	}
	
	/**
	 * 商品名与做法、规格之间以冒号分隔
	 */
	@JSONField(serialize = false)
	public String getNamePropertyMethod(){
		String finalName = "";
		// Example: productName "Fish", methods "spicy", properties "large" give
		// "Fish:spicy,large"; with both lists empty it gives "Fish".
		if(propertyDataList.size() > 0 || methodDataList.size() > 0){
			finalName = String.format("%s:%s", productName, getMethodAndPropertyText(createMethodText(), createPropertyText()));
		}else {
			finalName = productName;
		}
		return finalName;
	}
	
	@JSONField(serialize = false)
	public String getPropertyMethodNameA() {
		return getPropertyMethodName()+"song";
	}
	
	@JSONField(serialize=false)
	public String getPackageName(){
		// Example: "Fish" with count 2 gives "Fish x 2".
		return String.format("%s x %d",productName, count);
	}
	
	@JSONField(serialize = false)
	public ProductData getProductData(){
		// Looks the product up by productId in the shared manager's cache on each call; nothing is
		// kept on this line.
		return CateSerializableManager.getInstance().findProductData(productId);
	}

	@JSONField(serialize=false)
	@Override
	public OrderDetailData clone() throws CloneNotSupportedException {
		
		// Casts the copy made by the superclass; no list field is replaced here.
		OrderDetailData detailData = (OrderDetailData) super.clone();
		
		return detailData;
	}
	
	@JSONField(serialize=false)
	public static String getMethodAndPropertyText(String methodText, String propertyText){
		if(methodText.equals("")){
			methodText = propertyText;
		}else if(!propertyText.equals("")){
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

	public int getGiveCount() {
		return giveCount;
	}

	public void setGiveCount(int giveCount) {
		this.giveCount = giveCount;
	}
	
	public String getSplitOrderCallName(){
		// The fixed marker makes the result look like "Fish[起菜](spicy)".
		StringBuilder dishName = new StringBuilder();
		dishName.append("起菜");
		return getSplitOrderName(dishName);
	}
	
	
	public void plusDeliverCount(int addCount){
		// Status becomes 6 only when deliverCount lands exactly on count: count 3 with 2 delivered
		// plus 1 sets it, while 2 plus 2 overshoots to 4 and leaves status unchanged. Status is
		// never reset here.
		deliverCount += addCount;
		if(deliverCount == count){
			status = 6;
		}
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}
	
	public String getProductTotalAmount(){
		// Formats the raw value, so a negative total shows here although getTotalAmount reports it
		// as zero.
		return MXUtilsBigDecimal.bigDecimal2String_2(totalAmount);
	}

	public BigDecimal getTotalAmount() {
		// A negative total reads as zero: −5 returns 0; the stored value is left unchanged.
		if(totalAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1){
			return MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}
		return totalAmount;
	}
	
	public void plusTotalAmount(BigDecimal amount){
		totalAmount = totalAmount.add(amount);
	}
	
	@JSONField(serialize=false)
	public int getRealCancelCount() {
		// For orderMethod 5 the whole remaining count counts as cancelled as well. Example: count
		// 2, cancelCount 1, refundCount 1 gives 4 there and 2 otherwise.
		if(this.orderMethod == 5){
			return this.count + this.cancelCount + this.refundCount;
		}else{
			return this.cancelCount + this.refundCount;
		}				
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

	@JSONField(serialize=false)
	public void setChooseId(long chooseId) {
		this.chooseId = chooseId;
	}
	
	@JSONField(serialize=false)
	public long getChooseId() {
		return chooseId;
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
	
	@JSONField(serialize=false)
	public String getAllName() {
		StringBuilder allName = new StringBuilder();
		String finalName = "";
		// Reads the stored methodText/propertyText rather than the lists; one trailing comma is
		// cut from the joined text before it is wrapped in parentheses.
		if (!this.getMethodText().toString().isEmpty() || !this.getPropertyText().toString().isEmpty()) {
			String methodAndPropertyText = getMethodAndPropertyText(this.getMethodText(), this.getPropertyText());
			if(methodAndPropertyText.endsWith(",")){
				methodAndPropertyText = methodAndPropertyText.substring(0, methodAndPropertyText.length()-1);
			}
			finalName = String.format("%s\n(%s)", productName, methodAndPropertyText);
		}else {
			finalName = productName;
		}
		allName.append(finalName);
		
		if(this.getCouponType() == 2){
			allName.append(" 【送】");
		}
		if(this.getStatus() == 3){
			allName.append(" 【叫】");
		}
		if(!isPrintSplitOrder()){
			allName.append(" 【免做】");
		}
		if(this.getIsPackage() == MixunTableData.TRUE){
			StringBuilder packageDetail = new StringBuilder();
			// Lists children as "Ricex2" joined by commas, skipping null entries; one final comma
			// is removed afterwards.
			for (OrderDetailData packageOrderDetailData : this.getOrderDetailDatas()) {
				if(packageOrderDetailData != null){
					packageDetail.append(String.format("%sx%d,", packageOrderDetailData.getProductName(), packageOrderDetailData.getCount()));
				}
			}
			if(packageDetail.toString().endsWith(",")){
				packageDetail.deleteCharAt(packageDetail.length() - 1);
			}
			// When the child text runs past 20 characters a single line break goes in at index 20,
			// even inside a word; longer text gets no further breaks.
			allName.append(String.format(" 【套】\n(%s)", packageDetail.length() > 20 ?  packageDetail.insert(20,"\n"):packageDetail));
		}
		
		if(getTimePrice() != null && getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			// Unlike getPropertyMethodName, weight here goes through BigDecimal's own toString, so
			// it keeps its stored scale.
			allName.append(String.format("【%s元/%s】【共%s%s】", MXUtilsBigDecimal.bigDecimal2String_2(getTimePrice()),getWeightUnit(), getWeight(), getWeightUnit()));
		}
		
		if(getIsPickProduct() == 1) {
			allName.append(String.format("【约%s%s】", getWeight(), getWeightUnit()));
		}
		
		return allName.toString();
	}
	
	@JSONField(serialize=false)
	public String getPackageDetailName(){
		// A line that is not a set meal, or one with no non-null children, still gets " Fish【套】";
		// otherwise the result is " Fish【套】\n(Ricex2,Soupx1)".
		StringBuilder packageDetail = new StringBuilder();
		if(this.getIsPackage() == MixunTableData.TRUE){
			StringBuilder packageDetail1 = new StringBuilder();
			for (OrderDetailData packageOrderDetailData : this.getOrderDetailDatas()) {
				if(packageOrderDetailData != null){
					packageDetail1.append(String.format("%sx%d,", packageOrderDetailData.getProductName(), packageOrderDetailData.getCount()));
				}
			}
			for (OrderDetailData packageOrderDetailData : this.getOrderDetailDatas()) {
				if(packageOrderDetailData != null){
					packageDetail.append(String.format("%sx%d,", packageOrderDetailData.getProductName(), packageOrderDetailData.getCount()));
				}
			}
			if(packageDetail.toString().endsWith(",")){
				packageDetail.deleteCharAt(packageDetail.length() - 1);
			}
		}
		return packageDetail.toString().isEmpty() ? String.format(" %s【套】", this.getProductName()):String.format(" %s【套】\n(%s)", this.getProductName(), packageDetail);
	}

	public void minusApplyCancelCount() {
		// No lower bound; the count can go below zero.
		applyCancelCount--;
	}
	public void plusApplyCancelCount() {
		applyCancelCount++;		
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

	@JSONField(serialize=false)
	public ArrayList<OrderDetailData> getDetailDatas() {
		return detailDatas;
	}

	@JSONField(serialize=false)
	public void setDetailDatas(ArrayList<OrderDetailData> detailDatas) {
		this.detailDatas = detailDatas;
	}

	@JSONField(serialize=false)
	public ArrayList<Long> getSelectPackageIds() {
		return selectPackageIds;
	}

	@JSONField(serialize=false)
	public void setSelectPackageIds(ArrayList<Long> selectPackageIds) {
		this.selectPackageIds = selectPackageIds;
	}

	public int getTurnCount() {
		return turnCount;
	}

	public void setTurnCount(int turnCount) {
		this.turnCount = turnCount;
	}
	
	
	

	/**
	 * Sorts by ascending id. null and the same instance compare as 0. Two distinct objects with
	 * equal ids also compare as 0.
	 */
	@Override
	public int compareTo(OrderDetailData another) {		
		if (null ==another){
			return 0;
		}else {
			if (another == this){
				return 0;
			}else{
				return Long.compare(getId(), another.getId());
			}									
			
		}
	}

	public ArrayList<StaffAuthorizationRecordsData> getAuthorizationRecordsDatas() {
		return authorizationRecordsDatas;
	}

	public void setAuthorizationRecordsDatas(
			ArrayList<StaffAuthorizationRecordsData> authorizationRecordsDatas) {
		this.authorizationRecordsDatas = authorizationRecordsDatas;
	}

	@JSONField(serialize=false)
	public void updateAuthorizationRecordsDatas(StaffAuthorizationRecordsData data) {

		StaffAuthorizationRecordsData removeData = null;
		
		for (StaffAuthorizationRecordsData recordsData : authorizationRecordsDatas) {
			if(recordsData != null && data != null &&  data.getPermissionKey().equals(recordsData.getPermissionKey()) && 
					(!data.getPermissionKey().equals("eat_product_discount") || data.getProductDiscountType() == recordsData.getProductDiscountType())){
				removeData = recordsData;
			}
		}
		
		if(removeData != null){
			authorizationRecordsDatas.remove(removeData);
		}
		authorizationRecordsDatas.add(data);

		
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
