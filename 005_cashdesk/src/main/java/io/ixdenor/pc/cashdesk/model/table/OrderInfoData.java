/*
 * Holds one order record as a table row: identifiers, status codes, text fields and running money
 * totals, plus in-memory lists of details, combined table names and used coupon ids whose
 * accessors are left out of JSON output. Callers keep productCount, productAmount,
 * productDiscountAmount and productCouponAmount current through the plus and minus methods as
 * lines change, and getAllTruePrice, getTakeoutAllTruePrice and getOrderDiscountBaseAmount read
 * those totals back. Static helpers sum counts, amounts, discounts and points over OrderDetailData
 * lists, filtering by package id, coupon type and discount flags. getRealServerAmount and
 * getOndutyByTableIdAndWait also read shared state from the CateSerializableManager and
 * CateAppManager singletons, and orders sort newest createTime first.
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * 订单信息表（点菜单0级）
 * 挂单状态：查询deliverStatus=5即可,恢复挂单时间赋值为当前时间（取挂单时间使用字段@createTime）
 * 等单状态：deliverStatus=4
 * 等单时间赋值更新时间（取等单时间使用字段@createTime）
 * 结算前减菜：refundCount+=增加的数量
 * 结算前加菜：productCount-=增加的数量
 * 结算后加菜：cancelCount+=增加的数量
 * */
public class OrderInfoData extends CateTableData implements Comparable<OrderInfoData> {
    /**
     * Built once for the class and handed to the superclass by the constructor, so every instance
     * shares the same reflection description.
     */
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(OrderInfoData.class);
    private long userId;             //用户ID
    private long memberLevelId;        //点单时 会员等级ID
    private long memberId;
    private long subbranchFloorId;   //楼层ID
    private long bookingId;          //预定ID
    private long tradeId;            //交易流水信息ID
    private long reasonId;            //挂单原因ID
    private long tableId;          //点单时 桌台ID
    private long workRecordId;     //上班人员记录表ID

    private long oldTableId;         //预借台-正常台 时 老单的tableId
    private int isBooking;          //是否是预定订单，1预定订单 0非预定
    private int peopleCount;        //就餐人数
    private int holdCount;

    /**
     * Also the wrap bound used by getDetailIndex; plusProductCount and minusProductCount change it
     * in place, so it must be kept in step with the detail lines.
     */
    private int productCount;   //产品数量(套餐不算 isPackage=1)
    //======基础设置
    private int orderDiscountType = 1;          //系统参数:订单折扣方式 1-订单折扣 2-分项折扣 3-品类折扣
    private int orderCouponType = 1;              //系统参数:订单优惠方式 1-订单优惠 2-分项优惠
    private int eatType = 1;                    //就餐类型类型, 1：店内 2:外带 3：打包 4：外卖（保留），5称斤 6称重
    private int orderFrom = 1;                  //订单来源 1-点菜订单，2-外卖订单，3-预约订单
    private int orderStatus = 1;                //订单状态 1-正常订单，2-冻结订单（长时间订单，或会员点单14-CateEnumerate.USER_TYPE_MEMBER）
    private int payStatus = 1;                  //支付状态 1-未支付，2-部分支付，3-支付完成
    private int deliverStatus = 1;              //发货状态 1-未发货，2-部分发货，3-订单完成 4-等单，5-挂单
    private int deviceType = 1;                 //1.PC端收银端，2.POS端服务员点餐，3.POS端传菜 4.PC端厨房（看单用）
    private int isReCheckout = 0;               //是否加菜 0-继续点菜（默认）  1-加菜
    private int printCount = 0;                 //打印场次 0-默认，重新打印后加1
    private int outOfRange = 1;                        //1.默认配送范围内 2.配送范围外
    /**
     * orderCount and recheckoutCount are raised by one through plusOrderCount and
     * plusRecheckoutCount, or set outright by their setters.
     */
    private int orderCount = 0;                        //点菜次数
    private int recheckoutCount = 0;                   //加菜次数
    private int autoLoadingCount = 0;       //自动上菜已上数量（一张订单上的菜中，自动上菜已上的总数量，不算重复上的菜，上一次自动上菜+1）
    private int isTakeAway = 0;       //是否外卖标示
    private int clearStatus = 0;      //清台状态 0-未清台，>0 清空桌台清掉的订单（清台记录可恢复）


    private String moduleKey = "";              //表名的key
    private String dailySerialNumber = "";           //流水号
    private String takeNumber = "";             //取餐号
    private String tableName = "";              //桌台名字:本表属性
    private String username = "";               //用户姓名
    private String nickname = "";               //昵称：微信报文使用
    private String telephone = "";              //电话
    private String address = "";                //地址
    private String remark = "";                 //备注
    private String reason = "";                 //挂单原因
    /**
     * getOrderDiscountBaseAmount reads this string character by character: a '1' at positions 0 to
     * 3 adds the discountable items, freight, packageAmount or serverAmount, and later positions
     * are ignored. With this default the first three positions are '1', so the base is items plus
     * freight plus packageAmount, without serverAmount.
     */
    private String orderDiscountBase = "1110000000";    //订单总折扣基数:1-菜品 2-配送费 3-打包费 4-服务费
    private String productDiscountBase = "1000000000";         //分项折扣基数:1-菜品 2-配送费 3-打包费 4-服务费
    private String extras = "";                 //额外信息，暂时用于微信点单信息
    private String paidInfo = "";               //存储当前已收取民生银行信息
    private String couponCardInfo = "";               //存储代金券等


    //==================================================================================================================
    //  *****************************  以下是金额记录（总+分项）  *****************************
    //==================================================================================================================
    //金额（订单折扣时【由订单折扣】）
    private BigDecimal orderDiscount = MXUtilsBigDecimal.getBigDecimal("1");                //整单折扣:订单折扣,取数显示，总记录
    /**
     * Starts at zero, so plusProductAmount and minusProductAmount can add to it directly;
     * getAllTruePrice reads it as the starting point of the total.
     */
    private BigDecimal productAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;                    //产品总价
    private BigDecimal productCouponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;             //优惠金额(所有优惠券)，总的优惠金额记录，包括餐品和餐券折扣，和折扣金额对应（折扣是打折，优惠是减金额:代金券、优惠券等）
    private BigDecimal productDiscountAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;           //折扣金额，总折扣金额 分项折扣
    private BigDecimal lowestDifference = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;               //最低差额

    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;              //服务费(@eatType店内打包，单纯的服务费)，点单时老单贵了收费，降价不退！（显示金额，取值）
    /**
     * The setter replaces null with zero, which keeps the add calls in getAllTruePrice and
     * getOrderDiscountBaseAmount from meeting a null.
     */
    private BigDecimal freight = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;                   //运费(@eatType外卖自己录入) <0表示负费用 >0 表示服务费
    private BigDecimal tips = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;                      //小费(增加的手续费)
    private BigDecimal bookingAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;             //已支付的预定费(点单时老单贵了收费，降价不退！且回退退款设置，默认为预定金)
    private BigDecimal packageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;            //餐具费（ eatType 是打包算打包费，是堂食算餐具费，取值请使用!）
    private BigDecimal orderZeroAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;          //抹零
    private BigDecimal payableAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;             //应收，先不用 orderZeroAmount, packageAmount, tips
    private BigDecimal incomeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;             //实收；使用前，先更新各个值
    private BigDecimal receiveAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;             //收入金额，财务相关值（非现金收入）
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;              //找零（现金找零）
    private BigDecimal paidAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;                //代付款合计
    private BigDecimal beforeFirstRecheckoutAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//初次加菜时的金额+初次加菜时的优惠，结算时减去，否则加菜会重复减折扣和优惠



    /**
     * fastjson writes and reads this timestamp in the pattern given here rather than as a number.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp bookingTime = DEFAULT_TIME;       //预定餐品时间;
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp endTime = DEFAULT_TIME;          //订单结算完成时间
    @MXNotReflection
    private BigDecimal realGet = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //====非数据库属性
    @MXNotReflection
    private ArrayList<OrderDetailData> orderDetailDatas;///订单详情
    /**
     * Cursor advanced by getDetailIndex, cycling from 1 up to productCount; setDetailIndex can
     * move it to another position.
     */
    @MXNotReflection
    private int detailIndex = 0;
    @MXNotReflection
    private String checkoutDiscount = "";
    @MXNotReflection
    private String checkoutCoupon = "";
    @MXNotReflection
    private String checkoutZeroAmount = "";
    @MXNotReflection
    private ArrayList<String> combineTableNames;
    @MXNotReflection
    private OrderTradeData orderTradeData;
    @MXNotReflection
    private CouponsData couponsData;//结算的时候使用的价格推算,订单使用了什么价格
    /**
     * May hold the same id more than once, because getUsedCouponCountById counts the repeats;
     * since that method unboxes each element, the list must hold no null.
     */
    @MXNotReflection
    private ArrayList<Long> usedCouponIdList;//已使用的优惠券ID
    @MXNotReflection
    private ArrayList<OrderDetailData> couponOrderDetailDatas;///打折菜已选中详情
    @MXNotReflection
    private static AtomicInteger count = new AtomicInteger();
    @MXNotReflection
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp checkoutTime = DEFAULT_TIME;           //结算时间


    /**
     * All four lists start empty, so their getters return a usable list until a setter replaces
     * it; the shared reflection object goes to the superclass first.
     */
    public OrderInfoData(){
        super(reflection);
        orderDetailDatas = new ArrayList<>();
        combineTableNames = new ArrayList<>();
        usedCouponIdList = new ArrayList<>();
        couponOrderDetailDatas = new ArrayList<>();
    }


    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getExtras() {
        return extras;
    }

    public void setPaidInfo(String paidInfo) {
        this.paidInfo = paidInfo;
    }

    public String getPaidInfo() {
        return paidInfo;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(long memberLevelId) {
        this.memberLevelId = memberLevelId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getSubbranchFloorId() {
        return subbranchFloorId;
    }

    public void setSubbranchFloorId(long subbranchFloorId) {
        this.subbranchFloorId = subbranchFloorId;
    }

    public long getBookingId() {
        return bookingId;
    }

    public void setBookingId(long bookingId) {
        this.bookingId = bookingId;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public long getReasonId() {
        return reasonId;
    }

    public void setReasonId(long reasonId) {
        this.reasonId = reasonId;
    }

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public void setDetailIndex(int detailIndex){
        this.detailIndex = detailIndex;
    }

    public int getIsBooking() {
        return isBooking;
    }

    public void setIsBooking(int isBooking) {
        this.isBooking = isBooking;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public int getHoldCount() {
        return holdCount;
    }

    public void setHoldCount(int holdCount) {
        this.holdCount = holdCount;
    }


    /**
     * Like the other accessors marked serialize=false, these checkout strings are left out when
     * fastjson writes the order.
     */
    @JSONField(serialize=false)
    public String getCheckoutDiscount() {
        return checkoutDiscount;
    }

    @JSONField(serialize=false)
    public void setCheckoutDiscount(String checkoutDiscount) {
        this.checkoutDiscount = checkoutDiscount;
    }

    @JSONField(serialize=false)
    public String getCheckoutCoupon() {
        return checkoutCoupon;
    }

    @JSONField(serialize=false)
    public void setCheckoutCoupon(String checkoutCoupon) {
        this.checkoutCoupon = checkoutCoupon;
    }

    @JSONField(serialize=false)
    public String getCheckoutZeroAmount() {
        return checkoutZeroAmount;
    }

    @JSONField(serialize=false)
    public void setCheckoutZeroAmount(String checkoutZeroAmount) {
        this.checkoutZeroAmount = checkoutZeroAmount;
    }

    @JSONField(serialize=false)
    public ArrayList<String> getCombineTableNames() {
        return combineTableNames;
    }

    @JSONField(serialize=false)
    public void setCombineTableNames(ArrayList<String> combineTableNames) {
        this.combineTableNames = combineTableNames;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getOrderDiscountType() {
        return orderDiscountType;
    }

    public void setOrderDiscountType(int orderDiscountType) {
        this.orderDiscountType = orderDiscountType;
    }

    public int getOrderCouponType() {
        return orderCouponType;
    }

    public void setOrderCouponType(int orderCouponType) {
        this.orderCouponType = orderCouponType;
    }

    public int getEatType() {
        return eatType;
    }

    public void setEatType(int eatType) {
        this.eatType = eatType;
    }

    public int getOrderFrom() {
        return orderFrom;
    }

    public void setOrderFrom(int orderFrom) {
        this.orderFrom = orderFrom;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getClearStatus() {
        return clearStatus;
    }

    public void setClearStatus(int clearStatus) {
        this.clearStatus = clearStatus;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getDeliverStatus() {
        return deliverStatus;
    }

    public void setDeliverStatus(int deliverStatus) {
        this.deliverStatus = deliverStatus;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getDailySerialNumber() {
        return dailySerialNumber;
    }

    public void setDailySerialNumber(String dailySerialNumber) {
        this.dailySerialNumber = dailySerialNumber;
    }

    public String getTakeNumber() {
        return takeNumber;
    }

    public void setTakeNumber(String takeNumber) {
        this.takeNumber = takeNumber;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public BigDecimal getOrderDiscount() {
        return orderDiscount;
    }

    public void setOrderDiscount(BigDecimal orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    public BigDecimal getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(BigDecimal productAmount) {
        this.productAmount = productAmount;
    }

    public BigDecimal getProductCouponAmount() {
        return productCouponAmount;
    }

    public void setProductCouponAmount(BigDecimal productCouponAmount) {
        this.productCouponAmount = productCouponAmount;
    }

    public BigDecimal getProductDiscountAmount() {
        return productDiscountAmount;
    }

    public void setProductDiscountAmount(BigDecimal productDiscountAmount) {
        this.productDiscountAmount = productDiscountAmount;
    }

    public BigDecimal getLowestDifference() {
        return lowestDifference;
    }

    public void setLowestDifference(BigDecimal lowestDifference) {
        this.lowestDifference = lowestDifference;
    }

    public BigDecimal getServerAmount() {
        return serverAmount;
    }

    public void setServerAmount(BigDecimal serverAmount) {
        this.serverAmount = serverAmount;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    /**
     * Null is turned into zero so the total methods can add freight without a null check.
     */
    public void setFreight(BigDecimal freight) {
        if (freight == null)
            this.freight = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        else
            this.freight = freight;
    }

    public BigDecimal getTips() {
        return tips;
    }

    public void setTips(BigDecimal tips) {
        this.tips = tips;
    }

    public BigDecimal getBookingAmount() {
        return bookingAmount;
    }

    public void setBookingAmount(BigDecimal bookingAmount) {
        this.bookingAmount = bookingAmount;
    }

    public BigDecimal getPackageAmount() {
        return packageAmount;
    }

    public void setPackageAmount(BigDecimal packageAmount) {
        if (packageAmount == null)
            this.packageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        else
            this.packageAmount = packageAmount;
    }

    /**
     * An empty string gives zero; any other text is parsed by MXUtilsBigDecimal.getBigDecimal. The
     * argument must not be null, since isEmpty is called on it first.
     */
    public void setPackageAmount(String packageAmount) {
        if(packageAmount.isEmpty())
            this.packageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        else
            this.packageAmount = MXUtilsBigDecimal.getBigDecimal(packageAmount);
    }

    public BigDecimal getOrderZeroAmount() {
        return orderZeroAmount;
    }

    public void setOrderZeroAmount(BigDecimal orderZeroAmount) {
        this.orderZeroAmount = orderZeroAmount;
    }

    public BigDecimal getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(BigDecimal payableAmount) {
        this.payableAmount = payableAmount;
    }

    public BigDecimal getIncomeAmount() {
        return incomeAmount;
    }

    public void setIncomeAmount(BigDecimal incomeAmount) {
        this.incomeAmount = incomeAmount;
    }

    public BigDecimal getReceiveAmount() {
        return receiveAmount;
    }

    public void setReceiveAmount(BigDecimal receiveAmount) {
        this.receiveAmount = receiveAmount;
    }

    public BigDecimal getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        this.changeAmount = changeAmount;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getOrderDiscountBase() {
        return orderDiscountBase;
    }

    public void setOrderDiscountBase(String orderDiscountBase) {
        this.orderDiscountBase = orderDiscountBase;
    }

    public String getProductDiscountBase() {
        return productDiscountBase;
    }

    public void setProductDiscountBase(String productDiscountBase) {
        this.productDiscountBase = productDiscountBase;
    }

    public Timestamp getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(Timestamp bookingTime) {
        this.bookingTime = bookingTime;
    }

    /**
     * The detail list is kept out of the order's own JSON; getOrderDiscountBaseAmount reads this
     * same list through the field.
     */
    @JSONField(serialize=false)
    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }

    @JSONField(serialize=false)
    public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
    }

    @JSONField(serialize=false)
    public ArrayList<OrderDetailData> getCouponOrderDetailDatas() {
        return couponOrderDetailDatas;
    }

    @JSONField(serialize=false)
    public void setCouponOrderDetailDatas(ArrayList<OrderDetailData> couponOrderDetailDatas) {
        this.couponOrderDetailDatas = couponOrderDetailDatas;
    }

    /**
     * The plus methods and the matching minus methods further down are the two halves of the
     * running totals; each amount passed must be non-null because BigDecimal.add and subtract need
     * a value.
     */
    @JSONField(serialize=false)
    public void plusProductCount(int count){
        productCount += count;
    }

    @JSONField(serialize=false)
    public void plusProductAmount(BigDecimal amount){
        productAmount = productAmount.add(amount);
    }

    @JSONField(serialize=false)
    public void plusProductCouponAmount(BigDecimal amount){
        productCouponAmount = productCouponAmount.add(amount);
    }

    @JSONField(serialize=false)
    public void plusProductDiscountAmount(BigDecimal amount){
        productDiscountAmount = productDiscountAmount.add(amount);
    }

    /**
     * Non-package rows add their own count; a package row instead adds its count times each
     * child's count. For example, a package ordered 2 times with children of counts 1 and 3 adds
     * 2*1 + 2*3 = 8.
     */
    @JSONField(serialize = false)
    public static int getAllCount(List<OrderDetailData> orderDetailDatas) {
        int count = 0;
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if(orderDetailData.getIsPackage() == MixunTableData.FALSE){
                count += orderDetailData.getCount();
            }
            else{
                // Walks a copy of the child list, so the loop reads a snapshot taken at that
                // moment instead of the live list.
                for(OrderDetailData data : new ArrayList<>(orderDetailData.getOrderDetailDatas())){
                    count += orderDetailData.getCount() * data.getCount();
                }
            }
        }
        return count;
    }

    /**
     * Counts only non-null rows whose packageId equals MixunTableData.FALSE; unlike getAllCount,
     * rows that fail this test are skipped entirely rather than expanded.
     */
    @JSONField(serialize = false)
    public static int getAllCountExPackage(List<OrderDetailData> orderDetailDatas) {
        int count = 0;
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            //只统计不属于套餐的菜品
            if(orderDetailData != null && orderDetailData.getPackageId() == MixunTableData.FALSE){
                count += orderDetailData.getCount();
            }
        }
        return count;
    }

    /**
     * Sums unit price without privilege times count over every row with no filtering; each int
     * count goes through String.valueOf to become a BigDecimal before the multiply.
     */
    @JSONField(serialize=false)
    public static BigDecimal getAllAmountWithoutPrivilege(List<OrderDetailData> orderDetailDatas) {
        BigDecimal allTruePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderDetailData orderDetailData : orderDetailDatas) {
                allTruePrice = allTruePrice.add(orderDetailData.getAmountWithoutPrivilege().multiply
                        (MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
        }
        return allTruePrice;
    }

    /**
     * Builds the amount an order discount applies to from the flags in orderDiscountBase, adding
     * one component for each '1' found.
     */
    @JSONField(serialize=false)
    public BigDecimal getOrderDiscountBaseAmount(){
        BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // The local is named productDiscountBase but holds the value from getOrderDiscountBase.
        String productDiscountBase = getOrderDiscountBase();
        char [] discountBase = productDiscountBase.toCharArray();
        for(int i = 0 ; i < discountBase.length ; i++){
            if(discountBase[i] == '1' ){
                switch(i){
                    case 0:
                        // Position 0 adds only detail rows that qualify under
                        // getAllCanDiscountAmountWithPrivilege, not the whole productAmount.
                        amount = amount.add(getAllCanDiscountAmountWithPrivilege(orderDetailDatas));
                        break;
                    case 1:
                        amount = amount.add(freight);
                        break;
                    case 2:
                        amount = amount.add(packageAmount);
                        break;
                    case 3:
                        amount = amount.add(serverAmount);
                        break;
                    default:
                        break;
                }
            }
        }
        return amount;
    }

    /**
     * Sums price with privilege times count, skipping null rows, rows with a non-zero packageId,
     * couponType 2 rows and rows whose count is 0 or less. For example, rows (price 10, count 2)
     * and (price 5, count 0) give 20.
     */
    @JSONField(serialize=false)
    public static BigDecimal getAllAmountWithPrivilege(List<OrderDetailData> orderDetailDatas) {
        BigDecimal allTruePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Holds the list's own monitor while copying and summing, so other code that synchronizes
        // on the same list waits until the total is done.
        synchronized (orderDetailDatas){
            ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
            detailDatas.addAll(orderDetailDatas);
            for (OrderDetailData orderDetailData : detailDatas) {
                if(orderDetailData != null) {
                    if (orderDetailData.getPackageId() == 0L && orderDetailData.getCouponType() != 2 && orderDetailData.getCount() > 0) {
                        allTruePrice = allTruePrice.add(
                                orderDetailData.getAmountWithPrivilege().multiply
                                        (MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
                    }
                }
            }
            return allTruePrice;
        }
    }

    /**
     * Adds coupon privilege times count for every row, with no filter; a null row would stop the
     * loop with an exception.
     */
    @JSONField(serialize=false)
    public static BigDecimal getAllCouponAmount(List<OrderDetailData> orderDetailDatas) {
        BigDecimal allCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            allCoupon = allCoupon.add(
                    orderDetailData.getCouponPrivilege().multiply
                            (MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
        }
        return allCoupon;
    }

    /**
     * Holds the list's monitor for the whole loop and iterates the list directly, without the copy
     * used in getAllAmountWithPrivilege; couponType 2 rows are left out.
     */
    @JSONField(serialize=false)
    public static BigDecimal getAllDiscountAmount(List<OrderDetailData> orderDetailDatas) {
        synchronized (orderDetailDatas) {
            BigDecimal allTruePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            for (OrderDetailData orderDetailData : orderDetailDatas) {
                if (orderDetailData.getCouponType() != 2) {
                    allTruePrice = allTruePrice.add(
                            orderDetailData.getDiscountPrivilege().multiply
                                    (MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
                }
            }
            return allTruePrice;
        }
    }

    /**
     * Adds privilege times count only for rows whose packageId is 0, so rows that belong to a
     * package add nothing.
     */
    @JSONField(serialize=false)
    public static BigDecimal getAllPrivilege(List<OrderDetailData> orderDetailDatas) {
        BigDecimal allTruePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if(orderDetailData.getPackageId() == 0L) {
                allTruePrice = allTruePrice.add(
                        orderDetailData.getPrivilege().multiply
                                (MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
            }
        }
        return allTruePrice;
    }


    /**
     * Each call advances the cursor and returns it, starting over after productCount. With
     * productCount 3, successive calls from 0 return 1, 2, 3, 1, 2. Marked serialize=false so
     * fastjson does not call this getter, and move the cursor, while writing the order.
     */
    @JSONField(serialize=false)
    public int getDetailIndex(){
        // The reset only fires on an exact match; if productCount is 0 the first call returns 1
        // and later calls keep rising, because the cursor never equals 0 again.
        if(detailIndex == productCount)
            detailIndex = 0;
        return ++detailIndex;
    }

    /**
     * A row counts only if couponType is not 2, isOrderDiscount is TRUE, and either stacking is
     * allowed through isSuperposedDiscount or it carries no item discount at all.
     */
    public static BigDecimal getAllCanDiscountAmountWithPrivilege(ArrayList<OrderDetailData> orderDetailDatas) {
        BigDecimal allTruePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // For example, a row with isOrderDiscount TRUE, isSuperposedDiscount not TRUE and
            // discountPrivilege 2.00 is skipped; with discountPrivilege 0 the same row is
            // included.
            if(orderDetailData.getCouponType() != 2 && orderDetailData.getIsOrderDiscount() == MixunTableData.TRUE && (orderDetailData.getIsSuperposedDiscount() == MixunTableData.TRUE || orderDetailData.getDiscountPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0)) {
                allTruePrice = allTruePrice.add(orderDetailData.getAmountWithPrivilege().multiply
                        (MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
            }
        }
        return allTruePrice;
    }

    /**
     * Sums price with privilege times count for rows whose productType equals
     * ApplicationConfig.PRODUCT_TYPE_TEA_SEAT; callers pass the result to getRealServerAmount as
     * teaSeatAmount.
     */
    @JSONField(serialize=false)
    public static BigDecimal getTeaSeatAmount(ArrayList<OrderDetailData> orderDetailDatas){
        BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for(OrderDetailData orderDetailData : orderDetailDatas){
            if(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEA_SEAT){
                amount = amount.add(orderDetailData.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
            }
        }
        return amount;
    }
    /**
     * Picks the service-charge base from the current branch setting, then applies rate as a
     * percentage. For example, with setting 4, orderAmount 200, teaSeatAmount 20, privilege 30 and
     * rate 10, the base is 150 and the result is 150 * 10 / 100 = 15.
     */
    @JSONField(serialize=false)
    public static BigDecimal getRealServerAmount(BigDecimal orderAmount, BigDecimal teaSeatAmount, BigDecimal privilege){
        BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Both the rate and the mode come from CateSerializableManager's current branch settings,
        // so the same arguments can give different results when those settings change.
        BigDecimal rate = CateSerializableManager.getInstance().getCurSubbranchSettingData().getServiceChargeRate();
        switch (CateSerializableManager.getInstance().getCurSubbranchSettingData().getServiceChargeSetting()){
            case 2:     //按除餐位费总额
                amount = orderAmount.subtract(teaSeatAmount);
                break;
            case 3:     //按总额
                amount = orderAmount;
                break;
            case 4:     //按除餐位费和优惠券外的总额
                amount = orderAmount.subtract(teaSeatAmount).subtract(privilege);
                break;
            case 5:     //按除优惠券外的餐位费+总额
                amount = orderAmount.subtract(privilege);
                break;
            // In this mode rate is itself the charge: it is returned after bigDecimalFloor_2
            // without multiplying or dividing by 100.
            case 6:     //按固定金额
                return MXUtilsBigDecimal.bigDecimalFloor_2(rate);
            // Any other mode, including 1, leaves amount at zero, so the final line returns zero
            // whatever the rate.
            default:
                break;
        }
        // Dividing by 100 always terminates in decimal, so BigDecimal.divide with no rounding mode
        // does not throw here.
        return MXUtilsBigDecimal.bigDecimalFloor_2(amount.multiply(rate).divide(MXUtilsBigDecimal.getBigDecimal("100")));
    }

    /**
     * Counts only couponType 2 rows, the rows that getAllAmountWithPrivilege, getAllDiscountAmount
     * and getAllCanDiscountAmountWithPrivilege leave out.
     */
    @JSONField(serialize=false)
    public static int getAllGiveCount(ArrayList<OrderDetailData> orderDetailDatas) {
        int count = 0;
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if(orderDetailData.getCouponType() == 2){
                count += orderDetailData.getCount();
            }
        }
        return count;
    }

    /**
     * productAmount + packageAmount + freight - productDiscountAmount - productCouponAmount. For
     * example 100 + 5 + 10 - 8 - 12 = 95. serverAmount, tips and orderZeroAmount are not part of
     * it. Without serialize=false, fastjson can write it as a derived property.
     */
    public BigDecimal getAllTruePrice(){
        return productAmount.add(packageAmount).add(freight).subtract(productDiscountAmount).subtract(productCouponAmount);
    }

    /**
     * Same sum as getAllTruePrice, multiplied by orderDiscount. With the default of 1 the two
     * agree; with 0.9 the total of 95 becomes 85.5, and no rounding is applied.
     */
    @JSONField(serialize=false)
    public BigDecimal getTakeoutAllTruePrice(){
        return productAmount.add(packageAmount).add(freight).subtract(productDiscountAmount).subtract(productCouponAmount).multiply(orderDiscount);
    }

    /**
     * Subtracts without a lower bound, so removing more than was added leaves a negative count.
     */
    public void minusProductCount(int allCount) {
        productCount = productCount - allCount;
    }

    public void minusProductAmount(BigDecimal amount){
        productAmount = productAmount.subtract(amount);
    }

    public void minusProductCouponAmount(BigDecimal amount) {
        productCouponAmount = productCouponAmount.subtract(amount);
    }

    public void minusProductDiscountAmount(BigDecimal amount){
        productDiscountAmount = productDiscountAmount.subtract(amount);
    }

    public void setEndTime(Timestamp endTime){
        this.endTime = endTime;
    }

    /**
     * Stamps the current time from MXUtilsDateTime instead of taking a value from the caller.
     */
    public void setEndTime(){
        this.endTime = MXUtilsDateTime.getCurrentTimestamp();
    }

    public Timestamp getEndTime(){
        return endTime;
    }

    public void setRealGet(BigDecimal realGet){
        this.realGet = realGet;
    }

    public BigDecimal getRealGet(){
        return realGet;
    }

    public int getIsReCheckout() {
        return isReCheckout;
    }

    public void setIsReCheckout(int isReCheckout) {
        this.isReCheckout = isReCheckout;
    }
    public int getPrintCount() {
        return printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public void setCouponCardInfo(String couponCardInfo) {
        this.couponCardInfo = couponCardInfo;
    }

    public String getCouponCardInfo() {
        return couponCardInfo;
    }

    /**
     * Sorts newer createTime first. This order returns 1, and so goes after the other, when the
     * other is newer. The same instance, or two orders with equal createTime, give 0. Both
     * createTime values must be non-null.
     */
    @Override
    public int compareTo(OrderInfoData another) {
        if(another == this) {
            return 0;
        }
        // Subtracting the millisecond values in long keeps the sign without a cast to int. For
        // example, another at 2000 ms and this at 1000 ms gives 1000, so the method returns 1.
        long createTime = another.getCreateTime().getTime() - getCreateTime().getTime();

        if(createTime > 0) {
            return 1;
        }
        return createTime < 0 ? -1 : 0;
    }

    /**
     * Adds cancelCount plus refundCount for each non-null row. For example, rows (1, 2) and (0, 1)
     * give 4.
     */
    @JSONField(serialize=false)
    public static int getAllCancelCount(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        int count = 0;
        for(OrderDetailData orderDetailData : orderDetailDataArrayList) {
            if(orderDetailData == null){
                continue;
            }

            count += orderDetailData.getCancelCount() + orderDetailData.getRefundCount();
        }

        return count;
    }

    /**
     * Counts the orders in the list that still count as open. Status 1 always counts, statuses 3
     * and 5 never do, and any other status depends on the linked trade record.
     */
    @JSONField(serialize=false)
    public static int getOndutyByTableIdAndWait(ArrayList<OrderInfoData> orderInfoDatas){

        int count = 0;
        for(OrderInfoData orderInfoData : orderInfoDatas){
            // Statuses 2 and 4, and any value not listed, fall to the default branch.
            switch(orderInfoData.getDeliverStatus()){
                case 1:     //未发货
                    ++count;
                    break;
                case 3:     //完成
                case 5:     //挂单
                    break;
                default:
                    // Looks the trade up by tradeId in the shared trade table held by
                    // CateAppManager. The order counts when that trade has tradeStatus 4, or when
                    // no trade is found at all.
                    OrderTradeData tradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId());
                    if(tradeData != null){
                        if(tradeData.getTradeStatus() == 4){ //等单
                            ++count;
                        }
                    }
                    else {
                        // A missing trade record counts the order. For example, orders with
                        // statuses 1, 3, 4 (trade status 4) and 2 (no trade found) give 3.
                        ++count;
                    }
                    break;
            }
        }

        return count;
    }

    public int getOutOfRange() {
        return outOfRange;
    }

    public void setOutOfRange(int outOfRange) {
        this.outOfRange = outOfRange;
    }

    public void setOrderCount(int orderCount){
        this.orderCount = orderCount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setRecheckoutCount(int recheckoutCount){
        this.recheckoutCount = recheckoutCount;
    }

    public int getRecheckoutCount(){
        return recheckoutCount;
    }

    public void setBeforeFirstRecheckoutAmount(BigDecimal beforeFirstRecheckoutAmount){
        this.beforeFirstRecheckoutAmount = beforeFirstRecheckoutAmount;
    }

    public BigDecimal getBeforeFirstRecheckoutAmount(){
        return beforeFirstRecheckoutAmount;
    }

    /**
     * Sums point times count over the details of every order in the list, skipping orders whose
     * detail list is null, then passes the total through bigDecimalFloor_0.
     */
    @JSONField(serialize=false)
    public static BigDecimal getAllPoint(ArrayList<OrderInfoData> orderInfoDatas){
        BigDecimal point = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for(OrderInfoData orderInfoData : orderInfoDatas){
            if(orderInfoData.getOrderDetailDatas() != null) {
                for (OrderDetailData data : orderInfoData.getOrderDetailDatas()) {
                    // compareTo returning 1 means the point is strictly above zero, so rows with
                    // zero or negative points, or with count 0 or less, add nothing.
                    if (data.getCount() > 0 && data.getPoint().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
                        point = point.add(data.getPoint().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))));
                }
            }
        }
        return MXUtilsBigDecimal.bigDecimalFloor_0(point);
    }

    public void plusOrderCount(){
        orderCount++;
    }

    public void plusRecheckoutCount(){
        recheckoutCount++;
    }

    public void setOldTableId(long oldTableId) {
        this.oldTableId = oldTableId;
    }

    public long getOldTableId() {
        return oldTableId;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public int getAutoLoadingCount() {
        return autoLoadingCount;
    }

    public void setAutoLoadingCount(int autoLoadingCount) {
        this.autoLoadingCount = autoLoadingCount;
    }

    public int getIsTakeAway() {
        return isTakeAway;
    }

    public void setIsTakeAway(int isTakeAway) {
        this.isTakeAway = isTakeAway;
    }

    @JSONField(serialize=false)
    public CouponsData getCouponsData() {
        return couponsData;
    }

    @JSONField(serialize=false)
    public void setCouponsData(CouponsData couponsData) {
        this.couponsData = couponsData;
    }

    @JSONField(serialize=false)
    public void setUsedCouponIdList(ArrayList<Long> usedCouponIdList) {
        this.usedCouponIdList = usedCouponIdList;
    }

    @JSONField(serialize=false)
    public ArrayList<Long> getUsedCouponIdList() {
        return usedCouponIdList;
    }

    /**
     * Returns how many times myId appears in usedCouponIdList. For example, the list [5, 7, 5]
     * with myId 5 gives 2, and an empty list gives 0.
     */
    @JSONField(serialize=false)
    public int getUsedCouponCountById(long myId){
        int count = 0;
        for(Long id : usedCouponIdList){
            // Each Long is unboxed for the == test, so the comparison is by value.
            if(myId == id)
                count ++;
        }

        return count;
    }

    public Timestamp getCheckoutTime() {
        return checkoutTime;
    }

    public void setCheckoutTime(Timestamp checkoutTime) {
        this.checkoutTime = checkoutTime;
    }
}
