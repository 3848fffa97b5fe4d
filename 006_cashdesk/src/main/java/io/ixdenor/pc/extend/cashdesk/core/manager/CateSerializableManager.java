/*
 * Keeps the restaurant cashier client's working data in one shared in-memory object: the current
 * branch, staff member, shift, order and table, plus cached maps of tables, products, categories,
 * orders, trades, members, marketing records, printers and settings, and flags telling screens to
 * refresh. Loaders hand whole maps in through setters, and some setters and the create/sync
 * methods then build secondary indexes from them: staff by id, pay models by pay type, reasons by
 * type, the category tree, products by category, method choices, table share and combine links,
 * and pending-cart table rows. Those steps must run after their source data is set. Query methods
 * scan the cached maps and return new lists filtered by id, module key or status. Getters return
 * the stored maps and lists themselves, so changes made by callers land in the shared state; only
 * the two order-info maps are concurrent maps.
 */
package io.ixdenor.pc.extend.cashdesk.core.manager;

import com.alibaba.fastjson.JSONArray;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.extend.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.extend.cashdesk.model.table.AppNoticeData;
import io.ixdenor.pc.extend.cashdesk.model.table.BuyerAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.model.table.EatSubbranchCashRegisterSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.ExtentionPrintDetail;
import io.ixdenor.pc.extend.cashdesk.model.table.ExtentionPrintSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketLuckyDrawActivityData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketLuckyDrawProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketLuckyDrawRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketSecondKillActivityData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketSecondKillProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketSecondKillRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberWalletRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PackageGroupData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterTemplateData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductMakeData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductMethodChooseData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPriceConditionData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPriceData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPriceSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPropertyChooseData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPropertyData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductTempData;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueTableData;
import io.ixdenor.pc.extend.cashdesk.model.table.SettingAmountData;
import io.ixdenor.pc.extend.cashdesk.model.table.ShoppingCartData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.scene.image.Image;

/**
 * Reached through getInstance, which returns the instance built when the class loads. The
 * constructor is public, so any further instance gets its own empty containers and blanks the
 * saved scale values again.
 */
public class CateSerializableManager implements Serializable{

	/**
	 * Fixed stream version id for Java serialization; changing it makes instances written with the
	 * old id unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/***餐饮缓存数据管理类*/

	private static CateSerializableManager instance = new CateSerializableManager();//单例
	/**
	 * Written by both setSubbranchData and setCurSubbranchData. getIdHead and the two special
	 * floor-id methods read its number and throw if it is still null.
	 */
	private SubbranchData curSubbranchData;//顾客当前网点信息
	private SubbranchSettingData subbranchSettingData; //网点功能设置
	private ActionMessageLogin actionMessageLogin;
	/**
	 * Read by getUserId, which yields 0 while no staff account is set.
	 */
	private StaffAccountData staffAccount;//当前员工
	private OrderTradeData orderTradeData;//顾客当前订单合计
	private OrderInfoData curTakeoutOrderData;//当前外卖订单
	/**
	 * Table id that getCurrSubbranchTableData looks up in subbranchTableMap; an id missing from
	 * the map yields null there.
	 */
	private long curSubbranchTableId = 0;//顾客当前桌台id
	/**
	 * Stored as an id, not an order object, so getCurrOrderInfoData reads whatever entry
	 * orderInfoDataHashMap holds for it at call time. setCurrOrderInfoData(null) resets it.
	 */
	private long curOrderInfoId = 0;//顾客当前营业订单id
	/**
	 * Read by getWorkRecordDataId and getWorkDutyTimeId, which return 0 while it is null.
	 */
	private WorkRecordData curWorkRecordData;//当前点单的班次

	/**
	 * Created empty and never replaced here; there is no setter, so it is filled through the list
	 * that getFloorDataArrayList returns.
	 */
	private ArrayList<SubbranchFloorData> floorDataArrayList;//所有营业楼层
	/**
	 * Snapshot of the reason values, rebuilt by each setDictReasonDataHashList call; null until
	 * the first call.
	 */
	private ArrayList<DictReasonData> dictReasonDatas;//所有原因
	/**
	 * Holds the top-level categories (parent id 0), sorted, as built by setCategoryDataArrayList.
	 * Child categories reach it only as ids added to their parents.
	 */
	private ArrayList<ProductCategoryData> categoryDataArrayList;//按照层级的所有营业商品类别
	/**
	 * Same list object throughout; setProductMakeDataList refills it in place, so held references
	 * see the new contents.
	 */
	private ArrayList<ProductMakeData> productMakeDataList;//所有周期性做法
	private ArrayList<OrderInfoData> curOrderInfoDatas;//顾客当前订单详情
	/**
	 * Stays null until setCurTakeoutOrderDetailList runs.
	 */
	private ArrayList<OrderDetailData> curTakeoutOrderDetailDataList;//当前外卖订单所有详情数据

	/**
	 * Null until setSubbranchFloorDataMap runs; unlike floorDataArrayList it is not created in the
	 * constructor.
	 */
	private HashMap<Long, SubbranchFloorData> subbranchFloorDataMap;//网点楼层
	/**
	 * Keyed by staff number text. Its setter also rebuilds staffAccountDataMap, which holds the
	 * same accounts keyed by numeric id.
	 */
	private HashMap<String, StaffAccountData> allStaffAccountHashMap;//工号对应的员工字典
	/**
	 * Maps a reason type to the reasons of that type. It is created on the first
	 * setDictReasonDataHashList call and cleared and refilled on later calls.
	 */
	private HashMap<Integer, ArrayList<DictReasonData>> dictReasonDataHashListHashMap;//所有原因根据类型排序
	/**
	 * Null until setSubbranchTableMap runs. The table queries and the share/combine methods read
	 * it, and several of them dereference it without a null check.
	 */
	private HashMap<Long, SubbranchTableData> subbranchTableMap;//全部网点桌台
	/**
	 * Read by getCategoryData for module-filtered lookups by id.
	 */
	private HashMap<Long, ProductCategoryData> categoryDataMap;//所有商品类别
	private HashMap<Long, BuyerAccountData> buyerAccountDataHashMap;//所有买家账户
	/**
	 * Created empty; createProductMethodDatas flattens the choices of its methods into
	 * orderDetailMethodDataMap.
	 */
	private HashMap<Long, ProductMethodData> productMethodDataMap;//所有固定做法
	/**
	 * Source for productListMap, for the bar-code and name scans, and for the clones made from
	 * pending carts.
	 */
	private HashMap<Long, ProductData> productDataHashMap;//所有商品
	/**
	 * Its setter rebuilds payTypeDataHashMap from it.
	 */
	private HashMap<Long, PayModelData> payModelDataHashMap;//所有支付方式
	private HashMap<Long, NotifyData> notifyDataHashMap;//所有推送
	/**
	 * Read by getAppNoticeDataByReadStatus.
	 */
	private HashMap<Long, AppNoticeData> noticeDataHashMap;//所有公告
	private HashMap<Long, QueueTableData> queueTableDataHashMap;//所有排队桌台分类，未分配桌台
	private HashMap<Long, QueueOrderData> queueOrderDataHashMap;//所有等位订单，未分配桌台
	/**
	 * Unlike queueOrderDataHashMap, this map also holds waiting orders that already have a table.
	 * The two maps are set separately and are not kept in step here.
	 */
	private HashMap<Long, QueueOrderData> queueOrderDataAllHashMap;//所有等位订单，含分配桌台
	/**
	 * Concurrent map keyed by order id. curOrderInfoId, the table and trade grouping queries, and
	 * the on-duty and wait-list queries all read it.
	 */
	private ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap;//所有营业订单
	private HashMap<Long, OrderDetailData> orderDetailDataHashMap;//所有详情订单
	/**
	 * Keyed by trade id. getOriginalTradeData walks old-trade links through it, and
	 * findRefundDataByTradeId looks a trade up directly here.
	 */
	private HashMap<Long, OrderTradeData> orderTradeDataHashMap;//所有商品合计订单
	/**
	 * Flat detail map scanned by getRealTradeDetailDataByTradeId, separate from the detail lists
	 * nested inside each trade.
	 */
	private HashMap<Long, OrderTradeDetailData> orderTradeDetailDataHashMap;//所有商品支付详情订单
	/**
	 * Keyed by method choice id; cleared and refilled by createProductMethodDatas.
	 */
	private HashMap<Long, OrderDetailMethodData> orderDetailMethodDataMap;//所有订单详情做法
	private HashMap<Long, MemberLevelData> memberLevelDataHashMap;//会员等级
	private HashMap<Long, MemberWalletRecordData> memberWalletRecordDataHashMap;//所有会员钱包记录
	private HashMap<Long, MemberRechargeSettingData> memberRechargeSettingDataHashMap;//所有会员充值设置
	private HashMap<Long, MarketSecondKillActivityData> marketSecondKillActivityDataHashMap;//秒杀活动
	/**
	 * Scanned by getMarketSecondKillProductDataByActivityID to collect the products of one
	 * activity.
	 */
	private HashMap<Long, MarketSecondKillProductData> marketSecondKillProductDataHashMap;//所有营销秒杀活动商品
	private HashMap<Long, MarketSecondKillRecordData> marketSecondKillRecordDataHashMap;//所有营销秒杀参与记录
	private HashMap<Long, MarketLuckyDrawActivityData> marketLuckyDrawActivityDataHashMap;//抽奖活动
	private HashMap<Long, MarketLuckyDrawProductData> marketLuckyDrawProductDataHashMap;//所有营销抽奖品
	private HashMap<Long, MarketLuckyDrawRecordData> marketLuckyDrawRecordDataHashMap;//所有营销抽奖记录

	private HashMap<Long, PrinterTemplateData> printerTemplateDataHsahMap; //商户模板设置缓存
	private HashMap<Long, ProductPriceData> productPriceHashMap; //商品设置缓存

	/**
	 * Scanned by getMarketDiscountDataByLevelId to pick the discounts of one member level.
	 */
	private HashMap<Long, MarketDiscountData> marketDiscountHashMap; //营销优惠设置缓存
	private HashMap<Long, EatSubbranchCashRegisterSettingData> eatSubbranchCashRegisterSettingHashMap; //所有网点收银台设置
	private HashMap<Long, CreditUserData> creditUserDataHashMap; //会员赊账记录
	/**
	 * Holds a list of credit records per key, not a single record.
	 */
	private HashMap<Long, ArrayList<CreditRecordData>> creditRecordDataHashMap; //赊账交易记录
	/**
	 * The three take-self maps below hold the same kind of order but are stored and set
	 * independently; nothing here keeps them in step.
	 */
	private HashMap<Long, OrderInfoData> takeSelfOndutyOrderinfoHashMap;//自取可提取 onDuty
	private HashMap<Long, OrderInfoData> takeSelfBookingTimeOrderinfoHashMap;//自取可提取 bookingTime
	private HashMap<Long, OrderInfoData> takeSelfCreateTimeOrderinfoHashMap;//自取可提取  createTime
	private HashMap<Long, OrderTradeData> takeSelfOrderTradeDataHashMap;//自取可提取
	/**
	 * Maps a category id to the products in that category; cleared and rebuilt by createProductMap
	 * from productDataHashMap.
	 */
	private HashMap<Long, ArrayList<ProductData>> productListMap;//按照所属二级类别分好的商品列表
	/**
	 * Created empty and returned by reference through getCurMemberMap, with no setter.
	 */
	private HashMap<Long, MemberInfoData> curMemberMap;//全部会员信息

	/**
	 * Both lists are created empty and handed out by reference; nothing in this class fills them.
	 */
	private ArrayList<MemberWalletRecordData> memberConsumeList, memberRechargeList; //会员消费记录
	/**
	 * Created empty and filled by callers through getCombineIndexList.
	 */
	private ArrayList<String> combineIndexList; //并台数据
	/**
	 * Keyed by text; created empty and filled by callers through getMainCombineTableMap.
	 */
	private HashMap<String, SubbranchTableData> mainCombineTableMap; //主桌台和并台桌台数据

	private MemberInfoData curMemberInfoData;//当前会员信息

	/**
	 * Plain int passed through setActionCode and getActionCode.
	 */
	private int actionCode = 0;

	/**
	 * The refresh flags are set by one screen and read by another; this class only stores them.
	 */
	private boolean needRefreshAdvance = false; //是否需要刷新预点单界面
	private boolean needRefreshCheckout = false; //是否需要刷新结账界面
	private boolean needRefreshMember = false; //是否需要刷新会员列表界面
	/**
	 * Starts true, unlike the other refresh flags, so the first isNeedRefreshMemberLevel check
	 * asks for a refresh.
	 */
	private boolean needRefreshMemberLevel = true; //是否需要刷新会员等级设置界面
	
	/**
	 * Null until setPrinterDeviceMap runs.
	 */
	private HashMap<Long, PrinterDeviceData> printerDeviceMap;//所有打印机设备对象
	/**
	 * Scanned by getOrderRefundDatasByOrderTradeId; null until it is set.
	 */
	private HashMap<Long, OrderRefundData> orderRefundMap; //所有退款订单
	/**
	 * Created empty; getShoppingCartDataByStatus and createShoppingCartData read it.
	 */
	private HashMap<Long, ShoppingCartData> shoppingCartMap;
	private HashMap<Long, ExtentionPrintSettingData> extentionPrintSettingMap;
	/**
	 * Chosen by setExtentionPrintSettingMap as the active setting bound to deviceUUID;
	 * existPrintSetting checks its status and binding again before using it.
	 */
	private ExtentionPrintSettingData curEextentionPrintSetting;
	/**
	 * Plain stored page count.
	 */
	private int curMemberPageMax;

	//设备连接
	private int tryCount = 0;//重连次数
	/**
	 * Set and read through setStartTime and getStartTime, alongside tryCount.
	 */
	private long startTime = 0;
	private boolean isReconnect = false;//当前不在重连中
	/**
	 * Read back through getCurOrderType; starts at 1.
	 */
	private int orderType = 1; //当前点单订单类型

	private OrderInfoData memberOrder;//会员当前订单
	private OrderTradeData memberTrade; //会员当前交易订单
	/**
	 * Same list object throughout; setMemberOrderDetailList refills it in place.
	 */
	private ArrayList<OrderDetailData> memberOrderDeitalList;//当前会员订单详单列表

	/**
	 * Null until setCouponDataMap runs.
	 */
	private HashMap<Long, CouponData> couponDataHashMap; //所有卡券数据

	/**
	 * Must be set before setExtentionPrintSettingMap, because that setter compares each setting's
	 * bound device id with it.
	 */
	private String deviceUUID;
	/**
	 * Stays null until setShowTakeOutOrderinfoDatas runs.
	 */
	private ArrayList<OrderInfoData> showTakeOutOrderinfoDatas; //当前页面展示订单

	private boolean needRefresh = false; //是否需要刷新延迟的界面
	private boolean needRefreshQueue = false; //是否需要刷新叫号界面
	/**
	 * Built on the first getIdHead call from the branch number and kept afterwards, so a later
	 * branch change does not update it.
	 */
	private String idHead = "";
	private boolean isExtentionCheckout; //是否走的是扩展结账
	private boolean isOpenUnionPay;
	private boolean isOpenOpenTableSelectTea;
	private boolean isEatinAutoReceive;
	private boolean isTakeoutAutoReceive;

	private boolean isHoliday = false;
	/**
	 * Holds a list of details per key; created empty, with no setter.
	 */
	private HashMap<Long, ArrayList<OrderDetailData>> orderDetailDataHsahMap;
	private OrderInfoData currTakeselfOrderInfoData;
	private String curWorkRecordId = "";
	//收银台相关界面缓存数据
	private ArrayList<OrderTradeData> tradeDatas = new ArrayList<>();
	/**
	 * A second concurrent map of orders, separate from orderInfoDataHashMap; nothing here copies
	 * between the two.
	 */
	private ConcurrentHashMap<Long, OrderInfoData> orderHashMap = new ConcurrentHashMap<>();
	
	/**
	 * Rebuilt by createShoppingCartData from pending carts.
	 */
	private ArrayList<SubbranchTableData> waitTableList; //外卖订单桌台列表
	private HashMap<Long, ProductPriceSettingData> productPriceSettingMap;
	private HashMap<Long, ProductPriceConditionData> productPriceConditionMap;
	/**
	 * Maps a price-setting id to its conditions; rebuilt by createProductPriceData from
	 * productPriceConditionMap.
	 */
	private HashMap<Long, ArrayList<ProductPriceConditionData>> priceDataConditionMap;
	/**
	 * JavaFX images keyed by text, created empty.
	 */
	private HashMap<String,Image> imageMap;
	/**
	 * Maps pay type text to a pay model; rebuilt from payModelDataHashMap by
	 * createPayTypeDataHashMap.
	 */
	private HashMap<String,PayModelData> payTypeDataHashMap;
	/**
	 * Maps a staff id to the account; rebuilt by setAllStaffAccountHashMap.
	 */
	private HashMap<Long,StaffAccountData> staffAccountDataMap;//所有员工
	/**
	 * Created empty and replaceable through its setter.
	 */
	private HashMap<Long,SettingAmountData> settingAmountDataMap;

	/**
	 * Creates the containers that the derive and refill methods clear or append to, so those
	 * methods do not meet null. Maps that have only a plain setter stay null until they are
	 * loaded. The shared instance is built during class loading, so this runs for it once per
	 * class load.
	 */
	public CateSerializableManager(){
		orderTradeDataHashMap = new HashMap<>();
		orderDetailDataHsahMap = new HashMap<>();
		floorDataArrayList = new ArrayList<>();
		categoryDataArrayList = new ArrayList<>();
		productMakeDataList = new ArrayList<>();
		productDataHashMap = new HashMap<>();
		curOrderInfoDatas = new ArrayList<>();
		orderDetailMethodDataMap = new HashMap<>();
		productListMap = new HashMap<>();
		productMethodDataMap = new HashMap<>();
		orderInfoDataHashMap = new ConcurrentHashMap<>();
		takeSelfOrderTradeDataHashMap = new HashMap<>();
		combineIndexList = new ArrayList<>();
		mainCombineTableMap = new HashMap<>();
		curMemberMap = new HashMap<>();
		takeSelfOndutyOrderinfoHashMap = new HashMap<>();
		takeSelfBookingTimeOrderinfoHashMap = new HashMap<>();
		takeSelfCreateTimeOrderinfoHashMap = new HashMap<>();
		memberConsumeList = new ArrayList<>();
		memberRechargeList = new ArrayList<>();
		memberOrderDeitalList = new ArrayList<>();
		eatSubbranchCashRegisterSettingHashMap = new HashMap<>();
		creditUserDataHashMap = new HashMap<>();
		creditRecordDataHashMap = new HashMap<>();
		orderTradeDetailDataHashMap = new HashMap<>();
		shoppingCartMap = new HashMap<>();
		extentionPrintSettingMap = new HashMap<>();
		waitTableList = new ArrayList<>();
		productPriceSettingMap = new HashMap<>();
		productPriceConditionMap = new HashMap<>();
		priceDataConditionMap = new HashMap<>();
		imageMap = new HashMap<>();
		payTypeDataHashMap = new HashMap<>();
		staffAccountDataMap = new HashMap<>();
		settingAmountDataMap = new HashMap<>();
		// Config errors are swallowed here. If the constructor threw while the static instance was
		// being built, the class would fail to initialise and getInstance could not be used.
		try {
			//清空之前保存的电子秤配置
			CateXmlConfig.getUserConfig()
					.setValue("electronic_weight", "")
					.setValue("electronic_unit_price", "")
					.setValue("electronic_total_price", "")
					.saveConfig();
		} catch (Exception e) {

		}
	}

	/**
	 * Returned by reference and null until setSubbranchFloorDataMap runs.
	 */
	public HashMap<Long, SubbranchFloorData> getSubbranchFloorDataMap(){
		return subbranchFloorDataMap;
	}

	public HashMap<Long, MemberInfoData> getCurMemberMap() { return curMemberMap; }

	/**
	 * One of several refresh flags that this class only stores.
	 */
	public boolean isNeedRefresh() {
		return needRefresh;
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	public SubbranchData getCurSubbranchData() {
		return curSubbranchData;
	}

	/**
	 * Returns the instance created with the class, so no locking or lazy creation is involved.
	 */
	public static CateSerializableManager getInstance(){
		return instance;
	}

	/**
	 * Returned by reference; changes made through it show up in createProductMethodDatas and
	 * getProductMethodDatasByType.
	 */
	public HashMap<Long, ProductMethodData> getProductMethodDataMap() {
		return productMethodDataMap;
	}

	/**
	 * Replacing the map does not rebuild orderDetailMethodDataMap; createProductMethodDatas must
	 * be called for that.
	 */
	public void setProductMethodDataMap(HashMap<Long, ProductMethodData> productMethodDataMap) {
		this.productMethodDataMap = productMethodDataMap;
	}

	public ArrayList<String> getCombineIndexList() { return combineIndexList; }
	public HashMap<String, SubbranchTableData> getMainCombineTableMap() { return mainCombineTableMap; }
	public void setTryCount(int tryCount){
		this.tryCount = tryCount;
	}
	public void setStartTime(long startTime) { this.startTime = startTime; }
	/**
	 * Adds one to the reconnect count; setTryCount sets it back.
	 */
	public void plusTryCount() {
		this.tryCount += 1;
	}
	public int getTryCount() { return tryCount; }
	public long getStartTime() { return startTime; }

	/**
	 * Returned by reference; it is empty until createProductMap runs.
	 */
	public HashMap<Long, ArrayList<ProductData>> getProductListMap() {
		return productListMap;
	}

	/**
	 * Writes the same field as setCurSubbranchData; a value already cached by getIdHead is not
	 * rebuilt.
	 */
	public void setSubbranchData(SubbranchData subbranchData) {
		this.curSubbranchData = subbranchData;
	}

	/**
	 * The online-method, multi-shift and custom-store checks read these settings, and the
	 * share/combine table methods need them to be non-null.
	 */
	public void setSubbranchSettingData(SubbranchSettingData subbranchSettingData) {
		this.subbranchSettingData = subbranchSettingData;
	}

	public SubbranchSettingData getSubbranchSettingData() {
		return this.subbranchSettingData;
	}

	/**
	 * Keeps the passed map by reference and rebuilds the id index from its values, skipping null
	 * accounts; a null map throws. If two accounts carry the same id, the one met last in the
	 * map's iteration order wins.
	 */
	public void setAllStaffAccountHashMap(HashMap<String, StaffAccountData> staffAccountDataHashMap) {
		this.allStaffAccountHashMap = staffAccountDataHashMap;

		// Clearing first drops accounts that are missing from the new map.
		this.staffAccountDataMap.clear();
		for(StaffAccountData data : allStaffAccountHashMap.values()){
			if(data != null){
				this.staffAccountDataMap.put(data.getId(),data);
			}
		}


	}

	/**
	 * Returned by reference; edits made to it do not refresh staffAccountDataMap.
	 */
	public HashMap<String, StaffAccountData> getAllStaffAccountHashMap() {
		return allStaffAccountHashMap;
	}

	public HashMap<Long,StaffAccountData> getStaffAccountDataMap(){
		return this.staffAccountDataMap;
	}

	public boolean isReconnect() {
		return isReconnect;
	}

	public void setReconnect(boolean b) {
		this.isReconnect = b;
	}

	public ActionMessageLogin getActionMessageLogin() {
		return actionMessageLogin;
	}

	public void setActionMessageLogin(ActionMessageLogin actionMessageLogin){
		this.actionMessageLogin = actionMessageLogin;
	}

	public void setSubbranchFloorDataMap(HashMap<Long, SubbranchFloorData> subbranchFloorDataMap){
		this.subbranchFloorDataMap = subbranchFloorDataMap;
	}

	/**
	 * The same list object for the life of the instance.
	 */
	public ArrayList<SubbranchFloorData> getFloorDataArrayList() {
		return floorDataArrayList;
	}

	/**
	 * Takes a snapshot of the reasons and groups them by reason type. For reasons A and C of type
	 * 1 and B of type 2, the result is {1: [A, C], 2: [B]}, with the order inside each list
	 * following the map's iteration order. The grouping map is reused through clear, so references
	 * to it stay valid. A null argument throws.
	 */
	public void setDictReasonDataHashList(HashMap<Long, DictReasonData> longDictReasonDataHashMap){
		dictReasonDatas = new ArrayList<>(longDictReasonDataHashMap.values());
		if(dictReasonDataHashListHashMap == null){
			dictReasonDataHashListHashMap = new HashMap<>();
		}else{
			dictReasonDataHashListHashMap.clear();
		}
		for(DictReasonData dictReasonData : dictReasonDatas){
			// The first reason of a type opens a new list, and later reasons of that type join it.
			if(dictReasonDataHashListHashMap.containsKey(dictReasonData.getReasonType())){
				dictReasonDataHashListHashMap.get(dictReasonData.getReasonType()).add(dictReasonData);
			}else{
				ArrayList<DictReasonData> dictReasonDataTmp = new ArrayList<>();
				dictReasonDataTmp.add(dictReasonData);
				dictReasonDataHashListHashMap.put(dictReasonData.getReasonType(),dictReasonDataTmp);
			}
		}
	}

	/**
	 * Null until the first setDictReasonDataHashList call.
	 */
	public ArrayList<DictReasonData> getDictReasonDatas() {
		return dictReasonDatas;
	}

	public HashMap<Long, SubbranchTableData> getSubbranchTableMap() {
		return subbranchTableMap;
	}

	/**
	 * Replacing the map does not rebuild share or combine links; the create methods do that.
	 */
	public void setSubbranchTableMap(HashMap<Long, SubbranchTableData> subbranchTableMap) {
		this.subbranchTableMap = subbranchTableMap;
	}

	/**
	 * Stored by reference; setCategoryDataArrayList builds the tree separately from whichever map
	 * it is given.
	 */
	public void setCategoryDataMap(HashMap<Long, ProductCategoryData> categoryDataMap){
		this.categoryDataMap = categoryDataMap;
	}

	public HashMap<Long, ProductCategoryData> getCategoryDataMap(){
		return categoryDataMap;
	}

	/**
	 * Returns the category only when its module list contains moduleKey; an unknown id, a null
	 * module list or a module mismatch yields null. A null categoryDataMap makes the call throw.
	 */
	public ProductCategoryData getCategoryData(long id, String moduleKey){
		if(categoryDataMap.get(id) != null && categoryDataMap.get(id).getModuleList() != null && categoryDataMap.get(id).getModuleList().contains(moduleKey)){
			return categoryDataMap.get(id);
		}else{
			return null;
		}
	}

	/**
	 * Builds the category tree from the given map. Categories with parent id 0 go into the root
	 * list, and any other category's id is added to its parent's children, provided the parent is
	 * in the same map. A category whose parent is absent appears neither as a root nor as a child.
	 * With a null map, the root list is left empty.
	 */
	public void setCategoryDataArrayList(final HashMap<Long, ProductCategoryData> values) {
		// Cleared first because the same list object is reused across reloads.
		categoryDataArrayList.clear();
		if(values != null){
			values.forEach(new BiConsumer<Long, ProductCategoryData>() {
				@Override
				public void accept(Long t, ProductCategoryData u) {
					if(u.getParentId() == 0){
						categoryDataArrayList.add(u);
					}else{
						if(values.containsKey(u.getParentId())){
							values.get(u.getParentId()).addChildren(t);
						}
					}
				}

			});
			// Sorted by the categories' own natural ordering, since ProductCategoryData is handed
			// to Collections.sort.
			Collections.sort(categoryDataArrayList);
		}
	}

	public ArrayList<ProductCategoryData> getCategoryDataArrayList() {
		return categoryDataArrayList;
	}

	/**
	 * Filters the sorted root categories by module key into a new list; a root with a null module
	 * list is left out. Child categories are not searched.
	 */
	public ArrayList<ProductCategoryData> getProductCategoryDataStandard(String moduleKey) {
		ArrayList<ProductCategoryData> categoryDatas = new ArrayList<>();
		for(ProductCategoryData data : categoryDataArrayList){
			if(data.getModuleList() != null && data.getModuleList().contains(moduleKey)){
				categoryDatas.add(data);
			}
		}
		return categoryDatas;
	}

	/**
	 * Same filter as getProductCategoryDataStandard, returning a new list in the sorted root
	 * order.
	 */
	public ArrayList<ProductCategoryData> getCategoryDataArrayList(String moduleKey) {
		ArrayList<ProductCategoryData> categoryDatas = new ArrayList<>();
		for(ProductCategoryData data : categoryDataArrayList){
			if(data.getModuleList() != null && data.getModuleList().contains(moduleKey)){
				categoryDatas.add(data);
			}
		}
		return categoryDatas;
	}

	/**
	 * Replacing the map does not rebuild productListMap; createProductMap must follow.
	 */
	public void setProductDataHashMap(HashMap<Long, ProductData> productDataHashMap) {
		this.productDataHashMap = productDataHashMap;
	}

	public HashMap<Long, ProductData> getProductDataHashMap() {
		return productDataHashMap;
	}

	/**
	 * A new list of the method values, so callers can reorder or edit it without touching the map.
	 */
	public ArrayList<ProductMethodData> getProductMethodDataList(){
		return new ArrayList<>(productMethodDataMap.values());
	}
	/**
	 * Refills the existing list in place; a null collection throws from addAll.
	 */
	public void setProductMakeDataList(Collection<ProductMakeData> productMakeDatas) {
		this.productMakeDataList.clear();
		this.productMakeDataList.addAll(productMakeDatas);
	}

	public ArrayList<ProductMakeData> getProductMakeDataList(){
		return productMakeDataList;
	}

	public void setBuyerAccountDataHashMap(HashMap<Long, BuyerAccountData> buyerAccountDataHashMap){
		this.buyerAccountDataHashMap = buyerAccountDataHashMap;
	}
	public HashMap<Long, BuyerAccountData> getBuyerAccountDataHashMap(){
		return buyerAccountDataHashMap;
	}

	public HashMap<Long, PayModelData> getPayModelDataHashMap() {
		return payModelDataHashMap;
	}
	/**
	 * Rebuilds the pay-type index straight away, so the argument must not be null.
	 */
	public void setPayModelDataHashMap(HashMap<Long, PayModelData> payModelDataHashMap) {
		this.payModelDataHashMap = payModelDataHashMap;
		createPayTypeDataHashMap();

	}
	public HashMap<String, PayModelData> getPayTypeDataHashMap(){
		return this.payTypeDataHashMap;
	}
	/**
	 * Indexes models by pay type and skips null entries. If two models share a pay type, the one
	 * met last in iteration wins.
	 */
	public void createPayTypeDataHashMap(){
		payTypeDataHashMap.clear();
		for(PayModelData data:payModelDataHashMap.values()){
			if(data != null){
				payTypeDataHashMap.put(data.getPayType(),data);
			}
		}
	}
	public void setNotifyDataHashMap(HashMap<Long, NotifyData> notifyDataHashMap){
		this.notifyDataHashMap = notifyDataHashMap;
	}
	public HashMap<Long, NotifyData> getNotifyDataHashMap() {
		return notifyDataHashMap;
	}

	/**
	 * A new list of the pushes; it throws if the map has never been set.
	 */
	public ArrayList<NotifyData> getAllNotifyDataList(){
		ArrayList<NotifyData> dataArrayList = new ArrayList<>(this.notifyDataHashMap.values());
		return dataArrayList;
	}

	public void setStaffAccount(StaffAccountData staffAccount) {
		this.staffAccount = staffAccount;
	}

	public StaffAccountData getStaffAccount() {
		return staffAccount;
	}
	
	public void setNoticeDataHashMap(HashMap<Long, AppNoticeData> noticeDataHashMap){
		this.noticeDataHashMap = noticeDataHashMap;
	}
	public HashMap<Long, AppNoticeData> getNoticeDataHashMap() {
		return noticeDataHashMap;
	}
	
	public void setQueueTableDataHashMap(HashMap<Long, QueueTableData> queueTableDataHashMap){
		this.queueTableDataHashMap = queueTableDataHashMap;
	}
	public HashMap<Long, QueueTableData> getQueueTableDataHashMap() {
		return queueTableDataHashMap;
	}

	public HashMap<Long, MemberLevelData> getMemberLevelDataHashMap() {
		return memberLevelDataHashMap;
	}

	public void setMemberLevelDataHashMap(HashMap<Long, MemberLevelData> memberLevelDataHashMap) {
		this.memberLevelDataHashMap = memberLevelDataHashMap;
	}

	public HashMap<Long, MemberWalletRecordData> getMemberWalletRecordDataHashMap() {
		return memberWalletRecordDataHashMap;
	}

	public void setMemberWalletRecordDataHashMap(HashMap<Long, MemberWalletRecordData> memberWalletRecordDataHashMap) {
		this.memberWalletRecordDataHashMap = memberWalletRecordDataHashMap;
	}

	public HashMap<Long, MemberRechargeSettingData> getMemberRechargeSettingDataHashMap() {
		return memberRechargeSettingDataHashMap;
	}

	public void setMemberRechargeSettingDataHashMap(HashMap<Long, MemberRechargeSettingData> memberRechargeSettingDataHashMap) {
		this.memberRechargeSettingDataHashMap = memberRechargeSettingDataHashMap;
	}

	/**
	 * Direct lookup by product id; null when the id is absent.
	 */
	public ProductData findProductData(long productId){
		return productDataHashMap.get(productId);
	}

	/**
	 * Returns the shared list for the category, or null when the category has no entry. If the
	 * lookup throws, it retries on a copy of the map taken with putAll.
	 */
	public ArrayList<ProductData> findProductList(long categoryId){
		try {
			if(!productListMap.containsKey(categoryId)){
				return null;
			}
			return productListMap.get(categoryId);
		} catch (Exception e) {
			HashMap<Long, ArrayList<ProductData>> categoryMap = new HashMap<>();
			categoryMap.putAll(productListMap);
			if(categoryMap != null && categoryMap.containsKey(categoryId)){
					return categoryMap.get(categoryId);
			}else{
				return null;
			}
		}
	}

	/**
	 * Returns a new list of the category's products whose module list contains moduleKey, skipping
	 * null products and null module lists. It returns null when the category is unknown or maps to
	 * null. The loop runs over a copy of the category list, so changes to the shared list during
	 * the scan do not disturb it.
	 */
	public ArrayList<ProductData> findProductList(long categoryId, String moduleKey){
		if(productListMap.containsKey(categoryId) && productListMap.get(categoryId) != null){
			ArrayList<ProductData> productDatas = new ArrayList<>();
			for(ProductData data : new ArrayList<>(productListMap.get(categoryId))){
				if(data != null && data.getModuleList() != null && data.getModuleList().contains(moduleKey)){
					productDatas.add(data);
				}
			}
			return productDatas;
		}else{
			return null;
		}
	}

	/**
	 * Returned by reference; callers add and remove orders on it directly.
	 */
	public ConcurrentHashMap<Long, OrderInfoData> getOrderInfoDataHashMap(){
		return orderInfoDataHashMap;
	}

	/**
	 * Replacing the map changes what getCurrOrderInfoData and every order query see.
	 */
	public void setOrderInfoDataHashMap(ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap){
		this.orderInfoDataHashMap = orderInfoDataHashMap;
	}

	public HashMap<Long, OrderDetailData> getOrderDetailDataHashMap(){
		return orderDetailDataHashMap;
	}

	public void setOrderDetailDataHashMap(HashMap<Long, OrderDetailData> orderDetailDataHashMap){
		this.orderDetailDataHashMap = orderDetailDataHashMap;
	}

	public HashMap<Long, OrderTradeData> getOrderTradeDataHashMap() {
		return orderTradeDataHashMap;
	}

	public void setOrderTradeDataHashMap(HashMap<Long, OrderTradeData> orderTradeDataHashMap) {
		this.orderTradeDataHashMap = orderTradeDataHashMap;
	}

	public HashMap<Long, OrderTradeDetailData> getOrderTradeDetailDataHashMap() {
		return orderTradeDetailDataHashMap;
	}

	public void setOrderTradeDetailDataHashMap(HashMap<Long, OrderTradeDetailData> orderTradeDetailDataHashMap) {
		this.orderTradeDetailDataHashMap = orderTradeDetailDataHashMap;
	}

	/**
	 * Current trade total, stored separately from the trade map.
	 */
	public OrderTradeData getOrderTradeData(){
		return orderTradeData;
	}

	public void setOrderTradeData(OrderTradeData orderTradeData){
		this.orderTradeData = orderTradeData;
	}

	/**
	 * Reads through the singleton's order map using curOrderInfoId; null when the map holds no
	 * order with the stored id.
	 */
	public OrderInfoData getCurrOrderInfoData(){
		return CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(curOrderInfoId);
	}

	/**
	 * Sets the id directly; setCurrOrderInfoData does the same from an order object.
	 */
	public void setCurOrderInfoId(long curOrderInfoId) {
		this.curOrderInfoId = curOrderInfoId;
	}

	public ArrayList<OrderInfoData> getCurOrderInfoDatas(){
		return curOrderInfoDatas;
	}

	public void setCurOrderInfoDatas(ArrayList<OrderInfoData>curOrderInfoDatas){
		this.curOrderInfoDatas = curOrderInfoDatas;
	}

	public HashMap<Long, OrderDetailMethodData> getOrderDetailMethodDataMap(){
		return orderDetailMethodDataMap;
	}

	/**
	 * Lookup by choice id in the map built by createProductMethodDatas. It returns null before
	 * that method runs, and for choices that it skipped as deleted.
	 */
	public OrderDetailMethodData findOrderDetailMethodData(long id){
		return orderDetailMethodDataMap.get(id);
	}

	public HashMap<Long, MarketSecondKillActivityData> getMarketSecondKillActivityDataHashMap() {
		return marketSecondKillActivityDataHashMap;
	}

	public void setMarketSecondKillActivityDataHashMap(HashMap<Long, MarketSecondKillActivityData> marketSecondKillActivityDataHashMap) {
		this.marketSecondKillActivityDataHashMap = marketSecondKillActivityDataHashMap;
	}

	public HashMap<Long, MarketSecondKillProductData> getMarketSecondKillProductDataHashMap() {
		return marketSecondKillProductDataHashMap;
	}

	public void setMarketSecondKillProductDataHashMap(HashMap<Long, MarketSecondKillProductData> marketSecondKillProductDataHashMap) {
		this.marketSecondKillProductDataHashMap = marketSecondKillProductDataHashMap;
	}

	public HashMap<Long, MarketSecondKillRecordData> getMarketSecondKillRecordDataHashMap() {
		return marketSecondKillRecordDataHashMap;
	}

	public void setMarketSecondKillRecordDataHashMap(HashMap<Long, MarketSecondKillRecordData> marketSecondKillRecordDataHashMap) {
		this.marketSecondKillRecordDataHashMap = marketSecondKillRecordDataHashMap;
	}

	public HashMap<Long, MarketLuckyDrawActivityData> getMarketLuckyDrawActivityDataHashMap() {
		return marketLuckyDrawActivityDataHashMap;
	}
	public void setMarketLuckyDrawActivityDataHashMap(HashMap<Long, MarketLuckyDrawActivityData> marketLuckyDrawActivityDataHashMap) {
		this.marketLuckyDrawActivityDataHashMap = marketLuckyDrawActivityDataHashMap;
	}
	public HashMap<Long, MarketLuckyDrawProductData> getMarketLuckyDrawProductDataHashMap() {
		return marketLuckyDrawProductDataHashMap;
	}
	public void setMarketLuckyDrawProductDataHashMap(HashMap<Long, MarketLuckyDrawProductData> marketLuckyDrawProductDataHashMap) {
		this.marketLuckyDrawProductDataHashMap = marketLuckyDrawProductDataHashMap;
	}
	public HashMap<Long, MarketLuckyDrawRecordData> getMarketLuckyDrawRecordDataHashMap() {
		return marketLuckyDrawRecordDataHashMap;
	}
	public void setMarketLuckyDrawRecordDataHashMap(HashMap<Long, MarketLuckyDrawRecordData> marketLuckyDrawRecordDataHashMap) {
		this.marketLuckyDrawRecordDataHashMap = marketLuckyDrawRecordDataHashMap;
	}

	public void setPrinterTemplateDataHsahMap(HashMap<Long, PrinterTemplateData> printerTemplateDataHsahMap) {
		this.printerTemplateDataHsahMap = printerTemplateDataHsahMap;
	}
	public HashMap<Long, PrinterTemplateData> getPrinterTemplateDataHsahMap() {
		return printerTemplateDataHsahMap;
	}
	public HashMap<Long, ProductPriceData> getProductPriceHashMap(){
		return this.productPriceHashMap;
	}
	public void setProductPriceHashMap(HashMap<Long, ProductPriceData> productPriceHashMap){
		this.productPriceHashMap = productPriceHashMap;
	}
	public HashMap<Long, MarketDiscountData> getMarketDiscountHashMap() {
		return marketDiscountHashMap;
	}
	public void setMarketDiscountHashMap(HashMap<Long, MarketDiscountData> marketDiscountHashMap) {
		this.marketDiscountHashMap = marketDiscountHashMap;
	}

	public HashMap<Long, EatSubbranchCashRegisterSettingData> getEatSubbranchCashRegisterSettingHashMap(){
		return this.eatSubbranchCashRegisterSettingHashMap;
	}

	public void setEatSubbranchCashRegisterSettingHashMap(HashMap<Long, EatSubbranchCashRegisterSettingData> eatSubbranchCashRegisterSettingHashMap){
		this.eatSubbranchCashRegisterSettingHashMap = eatSubbranchCashRegisterSettingHashMap;
	}

	public HashMap<Long, CreditUserData> getCreditUserDataHashMap() {
		return creditUserDataHashMap;
	}

	public void setCreditUserDataHashMap(HashMap<Long, CreditUserData> creditUserDataHashMap) {
		this.creditUserDataHashMap = creditUserDataHashMap;
	}

	public HashMap<Long, ArrayList<CreditRecordData>> getCreditRecordDataHashMap() {
		return creditRecordDataHashMap;
	}

	public void setCreditRecordDataHashMap(HashMap<Long, ArrayList<CreditRecordData>> creditRecordDataHashMap) {
		this.creditRecordDataHashMap = creditRecordDataHashMap;
	}
	
	public HashMap<Long, OrderTradeData> getTakeSelfOrderTradeDataHashMap() {
		return takeSelfOrderTradeDataHashMap;
	}

	public void setTakeSelfOrderTradeDataHashMap(HashMap<Long, OrderTradeData> takeSelfOrderTradeDataHashMap) {
		this.takeSelfOrderTradeDataHashMap = takeSelfOrderTradeDataHashMap;
	}

	public HashMap<Long, OrderInfoData> getTakeSelfOndutyOrderinfoHashMap() {
		return takeSelfOndutyOrderinfoHashMap;
	}

	public void setTakeSelfOndutyOrderinfoHashMap(HashMap<Long, OrderInfoData> takeSelfOndutyOrderinfoHashMap) {
		this.takeSelfOndutyOrderinfoHashMap = takeSelfOndutyOrderinfoHashMap;
	}

	public HashMap<Long, OrderInfoData> getTakeSelfBookingTimeOrderinfoHashMap() {
		return takeSelfBookingTimeOrderinfoHashMap;
	}

	public void setTakeSelfBookingTimeOrderinfoHashMap(HashMap<Long, OrderInfoData> takeSelfBookingTimeOrderinfoHashMap) {
		this.takeSelfBookingTimeOrderinfoHashMap = takeSelfBookingTimeOrderinfoHashMap;
	}

	public HashMap<Long, OrderInfoData> getTaKeSelfCreateTimeOrderinfoHashMap() {
		return takeSelfCreateTimeOrderinfoHashMap;
	}

	public void setTaKeSelfCreateTimeOrderinfoHashMap(HashMap<Long, OrderInfoData> taleSelfCreateTimeOrderinfoHashMap) {
		this.takeSelfCreateTimeOrderinfoHashMap = taleSelfCreateTimeOrderinfoHashMap;
	}

	/**
	 * Linear scan of the kill products, collecting those whose activity id matches; an empty list
	 * when none do.
	 */
	public ArrayList<MarketSecondKillProductData> getMarketSecondKillProductDataByActivityID(long activityId){
		ArrayList<MarketSecondKillProductData> arrayList = new ArrayList<>();
		for(MarketSecondKillProductData data : marketSecondKillProductDataHashMap.values()){
			if(data.getActivityId() == activityId){
				arrayList.add(data);
			}
		}
		return arrayList;
	}

	/**
	 * Flattens the product methods' choices into orderDetailMethodDataMap, keyed by choice id.
	 * Each entry is built by OrderDetailMethodData.createNewInstance from the method and the
	 * choice, and methods without a choice list are skipped. A method with choices 21 and 22,
	 * where 22 is marked deleted, adds one entry under 21. Run it after productMethodDataMap is
	 * loaded; if two methods share a choice id, the later one overwrites the earlier.
	 */
	public void createProductMethodDatas(){
		// Cleared first, so choices removed since the last load disappear.
		orderDetailMethodDataMap.clear();
		productMethodDataMap.values().forEach(new Consumer<ProductMethodData>() {
			@Override
			public void accept(ProductMethodData t1) {
				if(t1.getChooseList() != null){
					t1.getChooseList().forEach(new Consumer<ProductMethodChooseData>() {
						@Override
						public void accept(ProductMethodChooseData t2) {
							// Choices whose delete flag is anything other than FALSE are left out.
							if(t2.getIsDelete() == MixunTableData.FALSE){
								orderDetailMethodDataMap.put(t2.getId(), OrderDetailMethodData.createNewInstance(t1, t2));
							}
						}
					});
				}
			}


		});
	}

	/**
	 * Returns the tables on the given floor. On the floor id from getRecheckoutFloorId, only
	 * tables with status 3 are kept; on any other floor, the floor's tables are all kept. The
	 * special id is computed for each table on the floor, so the current branch must be set
	 * whenever the floor has tables. Unlike getTableListByFloorId, this method does not exclude
	 * the wait-list floor.
	 */
	public ArrayList<SubbranchTableData> findSubbranchTableDataByFloorId(long floorId){
		ArrayList<SubbranchTableData> datas = new ArrayList<>();
		for(SubbranchTableData data : subbranchTableMap.values()){
			if(data.getFloorId() == floorId && floorId == getRecheckoutFloorId()){
				if(data.getStatus() == 3){
					datas.add(data);
				}
			}else if(data.getFloorId() == floorId){
				datas.add(data);
			}
		}
		return datas;
	}

	/**
	 * Builds the id as the text "10", then the branch number, then "9999", and parses it; a branch
	 * number of 12 gives 10129999. The leading text matches what getIdHead builds. A branch number
	 * that is not digits makes Long.valueOf throw NumberFormatException.
	 */
	public long getRecheckoutFloorId(){
		String id = "9999";
		String tmpId = String.format("%s%s%s", "10", curSubbranchData.getNum(), id);
		return Long.valueOf(tmpId);
	}

	/**
	 * Same construction with "8888", so branch number 12 gives 10128888. getTableListByFloorId
	 * returns no tables for this floor.
	 */
	public long getWaitListFloorId(){
		String id = "8888";
		String tmpId = String.format("%s%s%s", "10", curSubbranchData.getNum(), id);
		return Long.valueOf(tmpId);
	}

	public void setCurSubbranchData(SubbranchData curSubbranchData) {
		this.curSubbranchData = curSubbranchData;
	}

	public long getCurSubbranchTableId() {
		return curSubbranchTableId;
	}

	public void setCurSubbranchTableId(long curSubbranchTableId) {
		this.curSubbranchTableId = curSubbranchTableId;
	}

	/**
	 * Null when the current table id is not in the table map; throws if the map was never set.
	 */
	public SubbranchTableData getCurrSubbranchTableData(){
		if(subbranchTableMap.containsKey(curSubbranchTableId)){
			return subbranchTableMap.get(curSubbranchTableId);
		}else{
			return null;
		}
	}

	public HashMap<Long, QueueOrderData> getQueueOrderDataHashMap() {
		return queueOrderDataHashMap;
	}

	public void setQueueOrderDataHashMap(HashMap<Long, QueueOrderData> queueOrderDataHashMap) {
		this.queueOrderDataHashMap = queueOrderDataHashMap;
	}

	public HashMap<Long,QueueOrderData> getQueueOrderDataAllHashMap(){
		return this.queueOrderDataAllHashMap;
	}
	public void setQueueOrderDataAllHashMap(HashMap<Long,QueueOrderData> queueOrderDataAllHashMap){
		this.queueOrderDataAllHashMap = queueOrderDataAllHashMap;
	}

	/**
	 * Rebuilds productListMap in two passes over productDataHashMap. In the first pass, each
	 * product builds its order-detail property data and is filed under its category id, with a new
	 * list opened for a category's first product. In the second pass, each product builds its
	 * package data, so that step runs only after every product has finished the first pass. The
	 * products in one category list follow the map's iteration order.
	 */
	public void createProductMap(){
		// Cleared first, otherwise products would be appended a second time on reload.
		productListMap.clear();

		productDataHashMap.forEach(new BiConsumer<Long,ProductData>(){

			@Override
			public void accept(Long t, ProductData u) {
				u.createOrderDetailPropertyData();
				if(productListMap.containsKey(u.getCategoryId())){
					productListMap.get(u.getCategoryId()).add(u);
				}else{
					ArrayList<ProductData> productDatas = new ArrayList<>();
					productDatas.add(u);
					productListMap.put(u.getCategoryId(), productDatas);
				}
			}
			
		});  

		//创建套餐属性
		productDataHashMap.forEach(new BiConsumer<Long,ProductData>(){

			@Override
			public void accept(Long t,ProductData u) {
				u.createOrderDetailPackage();
			}
			
		});

	}

	public int getCurOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	/**
	 * Stores the order's id, or 0 for null, rather than the object, so getCurrOrderInfoData reads
	 * whatever the map holds for that id.
	 */
	public void setCurrOrderInfoData(OrderInfoData orderInfoData){
		if(orderInfoData == null) {
			curOrderInfoId = 0;
		}else{
			curOrderInfoId = orderInfoData.getId();
		}
	}

	public int getActionCode() {
		return actionCode;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	/**
	 * A new list of all cached tables in the map's order; throws if the map was never set.
	 */
	public ArrayList<SubbranchTableData> getTableDatas(){
        ArrayList<SubbranchTableData> daArrayList = new ArrayList<SubbranchTableData>();
        for(SubbranchTableData tableData : subbranchTableMap.values()){
            daArrayList.add(tableData);
        }
        return daArrayList;
    }

	public void setCurrTakeoutOrderInfoData(OrderInfoData orderInfoData) {
		this.curTakeoutOrderData = orderInfoData;
	}
	public OrderInfoData getCurTakeoutOrderData(){
		return curTakeoutOrderData;
	}

	public void setCurTakeoutOrderDetailList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
		this.curTakeoutOrderDetailDataList = orderDetailDataArrayList;
	}
	public ArrayList<OrderDetailData> getCurTakeoutOrderDetailList(){
		return curTakeoutOrderDetailDataList;
	}

	/**
	 * Groups orders by table id into new lists, skipping orders whose module key is "kill". For
	 * orders A and B on table 5 and a kill order on table 6, the result is {5: [A, B]}, and table
	 * 6 gets no entry. A null module key makes the scan throw.
	 */
	public HashMap<Long, ArrayList<OrderInfoData>> getOrderInfoDatasByTableId(){
		HashMap<Long, ArrayList<OrderInfoData>> datas = new HashMap<>();
		for(OrderInfoData data : orderInfoDataHashMap.values()){
			if(datas.containsKey(data.getTableId())){
				if(!data.getModuleKey().equals("kill")){
					datas.get(data.getTableId()).add(data);
				}
			}else{
				if(!data.getModuleKey().equals("kill")){
					ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
					orderInfoDatas.add(data);
					datas.put(data.getTableId(), orderInfoDatas);
				}
			}
		}
		return datas;
	}

	/**
	 * Scans the orders for those whose trade id matches; several orders can share one trade.
	 */
	public ArrayList<OrderInfoData> getOrderInfoDatasByTradeId(long tradeId){
		ArrayList<OrderInfoData> datas = new ArrayList<>();
		for(OrderInfoData data : orderInfoDataHashMap.values()){
			if(data.getTradeId() == tradeId ){
				datas.add(data);
			}
		}
		return datas;
	}

	/**
	 * On first use, builds "10" followed by the branch number (for example "1012" for branch 12)
	 * and caches it. Later calls return the cached text even if the branch changes. The branch
	 * must be set before the first call.
	 */
	public String getIdHead(){
		if(idHead.isEmpty()){
			idHead = new StringBuilder("10")
					.append(curSubbranchData.getNum())
					.toString();
		}
		return idHead;
	}

	public boolean isExtentionCheckout() {
		return isExtentionCheckout;
	}
	public void setExtentionCheckout(boolean isExtentionCheckout) {
		this.isExtentionCheckout = isExtentionCheckout;
	}

	public boolean isOpenUnionPay() {
		return isOpenUnionPay;
	}

	public void setOpenUnionPay(boolean isOpenUnionPay) {
		this.isOpenUnionPay = isOpenUnionPay;
	}
	public boolean isOpenOpenTableSelectTea(){
		return isOpenOpenTableSelectTea;
	}
	public void setOpenOpenTableSelectTea(boolean isOpenOpenTableSelectTea){
		this.isOpenOpenTableSelectTea = isOpenOpenTableSelectTea;
	}

	public boolean isEatinAutoReceive(){
		return isEatinAutoReceive;
	}
	public void setEatinAutoReceive(boolean isEatinAutoReceive){
		this.isEatinAutoReceive = isEatinAutoReceive;
	}
	public boolean isTakeoutAutoReceive(){
		return isTakeoutAutoReceive;
	}
	public void setTakeoutAutoReceive(boolean isTakeoutAutoReceive){
		this.isTakeoutAutoReceive = isTakeoutAutoReceive;
	}

	public boolean isNeedRefreshMember() {
		return needRefreshMember;
	}

	public void setNeedRefreshMember(boolean needRefreshMember) {
		this.needRefreshMember = needRefreshMember;
	}

	public boolean isNeedRefreshMemberLevel() {
		return needRefreshMemberLevel;
	}

	public void setNeedRefreshMemberLevel(boolean needRefreshMemberLevel) {
		this.needRefreshMemberLevel = needRefreshMemberLevel;
	}

	public void setCurMemberPageMax(int curMemberPageMax) {
		this.curMemberPageMax = curMemberPageMax;
	}

	/**
	 * Returns the first product whose bar code equals the argument, in map iteration order, or
	 * null. If several products share a bar code, which one comes back is not fixed. Each product
	 * reached before a match needs a non-null bar code for the scan to go on.
	 */
	public ProductData findProductDataByBarCode(String barCode){
		for(ProductData data : productDataHashMap.values()){
			if(data.getBarCode().equals(barCode)){
				return data;
			}
		}
		return null;
	}

	public int getCurMemberPageMax() {
		return curMemberPageMax;
	}

	public void setNeedRefreshAdvance(boolean needRefreshAdvance) {
		this.needRefreshAdvance = needRefreshAdvance;
	}

	public boolean isNeedRefreshAdvance() {
		return needRefreshAdvance;
	}

	public boolean isNeedRefreshCheckout() {
		return needRefreshCheckout;
	}

	public void setNeedRefreshCheckout(boolean needRefreshCheckout) {
		this.needRefreshCheckout = needRefreshCheckout;
	}

	public void setCurMemberInfoData(MemberInfoData curMemberInfoData) {
		this.curMemberInfoData = curMemberInfoData;
	}
	public MemberInfoData getCurMemberInfoData() { return curMemberInfoData; }

	/**
	 * Returned by reference and filled by callers.
	 */
	public ArrayList<MemberWalletRecordData> getMemberConsumeList() { return memberConsumeList; }
	public ArrayList<MemberWalletRecordData> getMemberRechargeList() { return memberRechargeList; }

	public void setMemberOrder(OrderInfoData orderData) {
		this.memberOrder = orderData;
	}
	public OrderInfoData getMemberOrder(){
		return memberOrder;
	}

	public void setMemberTrade(OrderTradeData tradeData) { this.memberTrade = tradeData; }
	public OrderTradeData getMemberTrade(){
		return memberTrade;
	}

	/**
	 * Refills the existing list rather than swapping it, so holders of getMemberOrderDeitalList
	 * see the new details; a null argument throws.
	 */
	public void setMemberOrderDetailList(ArrayList<OrderDetailData> orderDetailList) {
		memberOrderDeitalList.clear();
		memberOrderDeitalList.addAll(orderDetailList);
	}
	public ArrayList<OrderDetailData> getMemberOrderDeitalList(){
		return memberOrderDeitalList;
	}

	public boolean isHoliday() {
		return isHoliday;
	}

	public void setHoliday(boolean isHoliday) {
		this.isHoliday = isHoliday;
	}

	/**
	 * Reads the first setting only: its vice-screen logo when that is not blank, and the
	 * background URLs parsed by fastjson from its JSON array text. One download is started per
	 * URL, all sharing one latch sized to the URL count, and each file name is the text after the
	 * last slash. A logo ending "/a.png" plus backgrounds ["x/b.jpg", "x/c.jpg"] gives a latch of
	 * 3 and files a.png, b.jpg and c.jpg. Null comes back for an empty list or when there are no
	 * URLs, so callers must check before awaiting.
	 */
	public CountDownLatch createEatSubbranchCashRegisterSettingData(ArrayList<EatSubbranchCashRegisterSettingData> settingDatas){
		CountDownLatch countDown = null;
		if(settingDatas.size()>0){
			ArrayList<String> urls = new ArrayList<>();
			if(settingDatas.get(0).getViceScreenLogo()!=null&&!settingDatas.get(0).getViceScreenLogo().trim().isEmpty()){
				urls.add(settingDatas.get(0).getViceScreenLogo());
			}
			// A null or empty parse result adds no URLs.
			List<String> images = JSONArray.parseArray(settingDatas.get(0).getViceScreenBg(),String.class);
			if(images!=null && images.size()>0){
				urls.addAll(images);
			}
			if(urls.size()>0){
				// One count per URL; whether each download counts the latch down is up to
				// downLoadDualPanePhoto.
				countDown = new CountDownLatch(urls.size());
				for(String string:urls){
					CateAppManager.getInstance().getRestaurantWorker().downLoadDualPanePhoto(string,string.substring(string.lastIndexOf("/") + 1),countDown);
				}
				return countDown;
			}
		}
		return countDown;
	}

	public HashMap<Long, PrinterDeviceData> getPrinterDeviceMap() {
		return printerDeviceMap;
	}

	public void setPrinterDeviceMap(HashMap<Long, PrinterDeviceData> printerDeviceMap) {
		this.printerDeviceMap = printerDeviceMap;
	}

	public HashMap<Long, OrderRefundData> getOrderRefundMap() {
		return orderRefundMap;
	}

	public void setOrderRefundMap(HashMap<Long, OrderRefundData> orderRefundMap) {
		this.orderRefundMap = orderRefundMap;
	}

	/**
	 * Scans the refunds for those of the given trade; throws if the refund map was never set.
	 */
	public ArrayList<OrderRefundData> getOrderRefundDatasByOrderTradeId(long tradeId){
		ArrayList<OrderRefundData> orderRefundDatas = new ArrayList<>();
		for(OrderRefundData orderRefundData : orderRefundMap.values()){
			if(orderRefundData.getTradeId() == tradeId){
				orderRefundDatas.add(orderRefundData);
			}
		}
		return orderRefundDatas;
	}


	public HashMap<Long,ShoppingCartData> getShoppingCartMap() {
		return shoppingCartMap;
	}
	public void setShoppingCartMap(HashMap<Long, ShoppingCartData> shoppingCartMap) {
		this.shoppingCartMap = shoppingCartMap;
	}

	/**
	 * Methods of one type, skipping null entries; an empty list when none match.
	 */
	public ArrayList<ProductMethodData> getProductMethodDatasByType(int type){
		ArrayList<ProductMethodData> methodDatas = new ArrayList<>();
		for(ProductMethodData data : productMethodDataMap.values()){
			if(data != null && data.getType() == type){
				methodDatas.add(data);
			}
		}
		return methodDatas;
	}

	/**
	 * Returned by reference; with no setter, callers fill it.
	 */
	public HashMap<Long, ArrayList<OrderDetailData>> getOrderDetailDataHsahMap(){
		return orderDetailDataHsahMap;
	}

	/**
	 * Discounts for one member level, skipping null entries; throws if the discount map was never
	 * set.
	 */
	public ArrayList<MarketDiscountData> getMarketDiscountDataByLevelId(long levelId){
		ArrayList<MarketDiscountData> marketDiscountDatas = new ArrayList<>();
		for(MarketDiscountData marketDiscountData : marketDiscountHashMap.values()){
			if(marketDiscountData != null && marketDiscountData.getMemberLevelId() == levelId){
				marketDiscountDatas.add(marketDiscountData);
			}
		}
		return marketDiscountDatas;
	}

	/**
	 * Searches the detail lists nested inside the non-null cached trades, not just the trade with
	 * this id, and keeps details whose own trade id matches. Compare findRefundDataByTradeId,
	 * which looks up one trade, and getRealTradeDetailDataByTradeId, which scans the flat detail
	 * map.
	 */
	public ArrayList<OrderTradeDetailData> getTradeDetailDataByTradeId(long tradeId){
		ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<>();
		for(OrderTradeData orderTradeData : orderTradeDataHashMap.values()){
			if(orderTradeData != null && orderTradeData.getOrderTradeDetailDatas() != null){
				for(OrderTradeDetailData orderTradeDetailData : orderTradeData.getOrderTradeDetailDatas()){
					if(orderTradeDetailData != null && orderTradeDetailData.getTradeId() == tradeId){
						tradeDetailDatas.add(orderTradeDetailData);
					}
				}
			}
		}
		return tradeDetailDatas;
	}

	/**
	 * Looks up the trade by id and keeps its details that have a matching trade id and cash type
	 * 4. It returns an empty list when the trade is absent or has no details.
	 */
	public ArrayList<OrderTradeDetailData> findRefundDataByTradeId(long tradeId) { //部分退所有款式优惠券退款列表
		ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<>();
		OrderTradeData orderTradeData = orderTradeDataHashMap.get(tradeId);
		if(orderTradeData != null && orderTradeData.getOrderTradeDetailDatas() != null){
			for(OrderTradeDetailData orderTradeDetailData : orderTradeData.getOrderTradeDetailDatas()){
				if(orderTradeDetailData != null && orderTradeDetailData.getTradeId() == tradeId && orderTradeDetailData.getCashType() == 4){
					tradeDetailDatas.add(orderTradeDetailData);
				}
			}
		}
		return tradeDetailDatas;
	}

	/**
	 * Scans the flat detail map rather than the lists nested in trades; the two sources are not
	 * kept in step here.
	 */
	public ArrayList<OrderTradeDetailData> getRealTradeDetailDataByTradeId(long tradeId){
		ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<>();
		if(orderTradeDetailDataHashMap != null ){
			for(OrderTradeDetailData orderTradeDetailData : orderTradeDetailDataHashMap.values()){
				if(orderTradeDetailData != null && orderTradeDetailData.getTradeId() == tradeId){
					tradeDetailDatas.add(orderTradeDetailData);
				}
			}
		}
		return  tradeDetailDatas;
	}

	/**
	 * Works on a copy of the table values. For the floor id from getRecheckoutFloorId, only
	 * status-3 tables are returned; for the getWaitListFloorId floor, nothing is returned; for
	 * other floors, the floor's tables are all returned. With branch 12, id 10129999 yields its
	 * status-3 tables and 10128888 yields an empty list. A null table map yields an empty list.
	 */
	public ArrayList<SubbranchTableData> getTableListByFloorId(long id){
		ArrayList<SubbranchTableData> dataList = new ArrayList<>();
		if(subbranchTableMap != null){
			ArrayList<SubbranchTableData> tableDatas = new ArrayList<>();
			tableDatas.addAll(subbranchTableMap.values());
			for(SubbranchTableData data : tableDatas){
				if(id == data.getFloorId()){
					if(id == getRecheckoutFloorId()){
						if(data.getStatus() == 3){
							dataList.add(data);
						}
					}else{
						if(id != getWaitListFloorId()) { //外卖等位桌台不显示给前台
							dataList.add(data);
						}
					}
				}
			}
		}
		return dataList;
	}

	/**
	 * Tables on the floor with no status filter, and with the wait-list floor included.
	 */
	public ArrayList<SubbranchTableData> getTableDatas(long id){
		ArrayList<SubbranchTableData> daArrayList = new ArrayList<SubbranchTableData>();
		for(SubbranchTableData tableData : subbranchTableMap.values()){
			if(tableData.getFloorId() == id){
				daArrayList.add(tableData);
			}
		}
		return daArrayList;
	}

	/**
	 * When the branch's online method is 1, appends each table that has a share id to its main
	 * table's share list, skipping main ids that are missing from the map. It appends without
	 * checking for an existing entry, so run it once per freshly loaded table set. Branch settings
	 * must be set first.
	 */
	public void createSubbranchTableShareDatas(){
        if(subbranchSettingData.getOnlineMethod() == 1){
            for(SubbranchTableData tableData : subbranchTableMap.values()){
                if(tableData.getShareId() != 0){
                    SubbranchTableData mainTable = subbranchTableMap.get(tableData.getShareId());
                    if(mainTable != null){
                        mainTable.getShareTableDataList().add(tableData);
                    }
                }
            }
        }
	}

	/**
	 * Same condition and lookup for combined tables. It also sets each combined table's parent to
	 * its main table and skips tables already in the main table's list, so rerunning it adds no
	 * repeats.
	 */
	public void createSubbranchTableCombineDatas(){
		if(subbranchSettingData.getOnlineMethod() == 1){
			for(SubbranchTableData tableData : subbranchTableMap.values()){
				if(tableData.getCombineId() != 0){
					SubbranchTableData mainTable = subbranchTableMap.get(tableData.getCombineId());
					if(mainTable != null){
						if(!mainTable.getCombineTableDataList().contains(tableData)){
							mainTable.getCombineTableDataList().add(tableData);
							tableData.setParentData(mainTable);
						}
					}
				}
			}
		}
	}

	/**
	 * Links newly synced tables to main tables found in the cached map, without a duplicate check;
	 * the synced tables themselves are not added to the map here.
	 */
	public void syncSunnranchTableShareDatas(ArrayList<SubbranchTableData> syncSubbranchTables){
        if(subbranchSettingData.getOnlineMethod() == 1){
            for(SubbranchTableData tableData : syncSubbranchTables){
                if(tableData.getShareId() != 0){
                    SubbranchTableData mainTable = subbranchTableMap.get(tableData.getShareId());
                    if(mainTable != null){
                        mainTable.getShareTableDataList().add(tableData);
                    }
                }
            }
        }
	}

	/**
	 * Combine counterpart for synced tables: it appends to the main table's list and sets the
	 * parent, without the contains check that createSubbranchTableCombineDatas uses.
	 */
	public void syncSunnranchTableCombineDatas(ArrayList<SubbranchTableData> syncSubbranchTables){
		if(subbranchSettingData.getOnlineMethod() == 1){
			for(SubbranchTableData tableData : syncSubbranchTables){
				if(tableData.getCombineId() != 0){
					SubbranchTableData mainTable = subbranchTableMap.get(tableData.getCombineId());
					if(mainTable != null){
						mainTable.getCombineTableDataList().add(tableData);
						tableData.setParentData(mainTable);
					}
				}
			}
		}
	}

	/**
	 * Substring match on the stored phone number, so a partial number finds every user whose
	 * number contains it. A user with a null phone makes the scan throw.
	 */
	public ArrayList<CreditUserData> findCreditUserDataByPhone(String phone){
		ArrayList<CreditUserData> creditUserDatas = new ArrayList<>();
		if(creditUserDataHashMap != null){
			for(CreditUserData creditUserData : creditUserDataHashMap.values()){
				if(creditUserData != null && creditUserData.getCellphone().contains(phone)){
					creditUserDatas.add(creditUserData);
				}
			}
		}
		return creditUserDatas;
	}

	/**
	 * Exact, case-sensitive match on the user name; the scan stops at the first match.
	 */
	public boolean existCreditUserByName(String name){ //名字可以重复，但为了方便用于判断名字是否存在
		boolean isExist = false;
		if(creditUserDataHashMap != null){
			for(CreditUserData creditUserData : creditUserDataHashMap.values()){
				if(creditUserData.getUsername().equals(name)){
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	/**
	 * The first product with exactly this name in map iteration order, or null; duplicate names
	 * give no fixed choice.
	 */
	public ProductData findDataByProductName(String name){
		ProductData product = null;
		for(ProductData data : productDataHashMap.values()){
			if(data.getName().equals(name)){
				product = data;
				break;
			}
		}
		return product;
	}

	/**
	 * Notices whose read flag equals the argument; throws if the notice map was never set.
	 */
	public ArrayList<AppNoticeData> getAppNoticeDataByReadStatus(int isRead){
		ArrayList<AppNoticeData> appNoticeDatas = new ArrayList<>();
		for(AppNoticeData data : noticeDataHashMap.values()){
			if(data.getIsRead() == isRead){
				appNoticeDatas.add(data);
			}
		}
		return appNoticeDatas;
	}

	/**是否开启多班次交班*/
	public boolean isMultiShif() {
		// Missing settings count as off, and only a multi-shift value of 1 turns it on.
		if (subbranchSettingData == null) {
			return false;
		}
		if (subbranchSettingData.getIsMultiShift() == 1) {
			return true;//开启
		}
		return false;
	}
	public WorkRecordData getCurWorkRecordData() {
		return curWorkRecordData;
	}
	public void setCurWorkRecordData(WorkRecordData curWorkRecordData) {
		this.curWorkRecordData = curWorkRecordData;
	}

	/**
	 * 0 when no shift record is set.
	 */
	public long getWorkRecordDataId(){
		if(curWorkRecordData == null){
			return 0L;
		}else{
			return curWorkRecordData.getId();
		}
	}

	public OrderInfoData getCurrTakeselfOrderInfoData() {
		return currTakeselfOrderInfoData;
	}

	public void setCurrTakeselfOrderInfoData(OrderInfoData currTakeselfOrderInfoData) {
		this.currTakeselfOrderInfoData = currTakeselfOrderInfoData;
	}

	/**
	 * Follows old-trade ids back through the trade map until it reaches a trade whose old id is 0
	 * or whose predecessor is not cached, and returns that trade. For C (old B), B (old A) and A
	 * (old 0), it returns A; if B is not cached, it returns C. The chain must end, since each step
	 * recurses once.
	 */
	public OrderTradeData getOriginalTradeData(OrderTradeData orderTradeData){//最初的付款订单

		if(orderTradeData.getOldTradeId() == 0 ){
			return orderTradeData;
		}else{
			if(orderTradeDataHashMap.get(orderTradeData.getOldTradeId()) != null){
				return getOriginalTradeData(orderTradeDataHashMap.get(orderTradeData.getOldTradeId()));
			}

		}
		return orderTradeData;
	}

    public String getCurWorkRecordId() {
        return curWorkRecordId;
    }

    public void setCurWorkRecordId(String curWorkRecordId) {
        this.curWorkRecordId = curWorkRecordId;
    }

    public ExtentionPrintSettingData getCurEextentionPrintSetting() {
        return curEextentionPrintSetting;
    }

    public void setCurEextentionPrintSetting(ExtentionPrintSettingData curEextentionPrintSetting) {
        this.curEextentionPrintSetting = curEextentionPrintSetting;
    }

	/**
	 * Returned by reference; starts as an empty list.
	 */
	public ArrayList<OrderTradeData> getTradeDatas() {
		return tradeDatas;
	}

	public void setTradeDatas(ArrayList<OrderTradeData> tradeDatas) {
		this.tradeDatas = tradeDatas;
	}

	public ConcurrentHashMap<Long, OrderInfoData> getOrderHashMap() {
		return orderHashMap;
	}

	public void setOrderHashMap(ConcurrentHashMap<Long, OrderInfoData> orderHashMap) {
		this.orderHashMap = orderHashMap;
	}

	public void setShowTakeOutOrderinfoDatas(ArrayList<OrderInfoData> showTakeOutOrderinfoDatas) {
		this.showTakeOutOrderinfoDatas = showTakeOutOrderinfoDatas;
	}

	public ArrayList<OrderInfoData> getShowTakeOutOrderinfoDatas(){
		return showTakeOutOrderinfoDatas;
	}

	/**
	 * 0 when no staff account is set.
	 */
	public long getUserId(){
		return staffAccount == null ? 0 : staffAccount.getId();
	}

	/**
	 * 0 when no shift record is set.
	 */
	public long getWorkDutyTimeId(){
		return curWorkRecordData == null ? 0 : curWorkRecordData.getWorkDutyTimeId();
	}

	/**
	 * Constant false in this class.
	 */
	public boolean isUnionPos(){
		return false;
	}

	public void setNeedRefreshQueue(boolean needRefreshQueue) {
		this.needRefreshQueue = needRefreshQueue;
	}

	public boolean isNeedRefreshQueue(){
		return needRefreshQueue;
	}

	/**根据状态拿预点单数据**/
	public ArrayList<ShoppingCartData> getShoppingCartDataByStatus(int status){
		// Pending carts whose status equals the argument, skipping null entries;
		// createShoppingCartData asks for status 0.
		ArrayList<ShoppingCartData> shoppingCartDatas = new ArrayList<>();
		for(ShoppingCartData shoppingCartData : shoppingCartMap.values()){
			if(shoppingCartData != null && shoppingCartData.getStatus() == status){
				shoppingCartDatas.add(shoppingCartData);
			}
		}
		return shoppingCartDatas;
	}

	/**
	 * Rebuilds waitTableList from the status-0 carts, sorted by the carts' natural ordering. For
	 * each cart whose table is cached, a new table object copies the table's id, floor, name,
	 * status and people count. It also carries the cart plus an order whose details are converted
	 * from it, and the cached table itself is left untouched. Carts whose table is not cached are
	 * skipped.
	 */
	public void createShoppingCartData(){
		waitTableList.clear();
		ArrayList<ShoppingCartData> shoppingCartDatas = getShoppingCartDataByStatus(0);
		Collections.sort(shoppingCartDatas);
		for(final ShoppingCartData data : shoppingCartDatas){
			if(data != null){
				SubbranchTableData tableData = subbranchTableMap.get(data.getTableId());
				if(tableData != null){
					SubbranchTableData subbranchTableData = new SubbranchTableData();
					subbranchTableData.setId(tableData.getId());
					subbranchTableData.setFloorId(tableData.getFloorId());
					subbranchTableData.setShoppingCartData(data);
					subbranchTableData.setTableName(tableData.getTableName());
					subbranchTableData.setStatus(tableData.getStatus());
					subbranchTableData.setPeopleCount(tableData.getPeopleCount());
					OrderInfoData orderInfoData = new OrderInfoData();
					orderInfoData.setOrderDetailDatas(shoppingCartTurnOrderDetail(data));
					subbranchTableData.setOrderInfoData(orderInfoData);
					waitTableList.add(subbranchTableData);
				}
			}
		}
	}

	/**
	 * Turns each cart item into an order detail, starting from a clone of the cached product.
	 * Property choices sent in the cart are marked selected, package groups that have details get
	 * type 1 and are attached to the clone, and the clone's own choices are then re-marked to
	 * match the cart. A clone failure skips that item; a cart product id missing from the product
	 * map is not caught.
	 */
	private ArrayList<OrderDetailData> shoppingCartTurnOrderDetail(ShoppingCartData data) {
		ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
		if(data != null && data.getProductList() != null){
			for(ProductTempData productTempData : data.getProductList()){
				try{
					// Cloned so the selections written below stay on this cart's copy and not on
					// the cached product.
					ProductData productData = productDataHashMap.get(productTempData.getProductId()).clone();
					if(productTempData.getProperties() != null){
						for(ProductPropertyData productPropertyData : productTempData.getProperties()){
							if(productPropertyData.getChooseList() != null){
								for(ProductPropertyChooseData productPropertyChooseData : productPropertyData.getChooseList()){
									productPropertyChooseData.setDefaultSelected(MixunTableData.TRUE);
								}
							}
						}
					}

					if(productTempData.getGroupList() != null){
						for(PackageGroupData packageGroupData : productTempData.getGroupList()){
							if(packageGroupData.getDetailList() != null){
								packageGroupData.setType(1);
							}
						}
						productData.setGroupList(productTempData.getGroupList());
						productData.createShoppingCartPackage();
					}

					if(productTempData.getProperties() != null && productData.getProperties() != null){
						// Maps a property id to the chosen ids from the cart; a property with id 5
						// and choices 11 and 12 gives {5: [11, 12]}.
						HashMap<Long, ArrayList<Long>> chooseMap = new HashMap<>();
						for(ProductPropertyData productPropertyData : productTempData.getProperties()){
							if(productPropertyData.getChooseList() != null){
								for(ProductPropertyChooseData propertyChooseData : productPropertyData.getChooseList()){
									if(propertyChooseData != null){
										if(chooseMap.get(productPropertyData.getPropertyId()) != null){
											chooseMap.get(productPropertyData.getPropertyId()).add(Long.valueOf(propertyChooseData.getChooseId()));
										}else{
											ArrayList<Long> chooseList = new ArrayList<>();
											chooseList.add(Long.valueOf(propertyChooseData.getChooseId()));
											chooseMap.put(productPropertyData.getPropertyId(), chooseList);
										}
									}
								}
							}
						}
						// A clone choice is selected when the cart's list for its property holds
						// its choose id and cleared otherwise, so properties absent from the cart
						// end up with nothing selected.
						for(ProductPropertyData productPropertyData : productData.getProperties()){
							if(productPropertyData.getChooseList() != null){
								for(ProductPropertyChooseData propertyChooseData : productPropertyData.getChooseList()){
									if(propertyChooseData != null){
										if(chooseMap.get(productPropertyData.getPropertyId()) != null &&
												chooseMap.get(productPropertyData.getPropertyId()).contains(propertyChooseData.getChooseId())){
											propertyChooseData.setDefaultSelected(MixunTableData.TRUE);
										}else{
											propertyChooseData.setDefaultSelected(MixunTableData.FALSE);
										}
									}
								}
							}
						}
					}

					// Rebuilt after selection so the detail property data reflects the cart's
					// choices.
					productData.createOrderDetailPropertyData();

					// Built as an "eatIn" detail with the cart item's count.
					OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData,"eatIn",productTempData.getCount());
					// Package and property prices are computed here for package lines not yet tied
					// to an order.
					if(orderDetailData.getIsPackage() == MixunTableData.TRUE && orderDetailData.getOrderId() == 0){
						orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
						orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
					}
					// For coupon type 2, the discount is set to 1 and the coupon to the full
					// amount without privilege.
					if(productTempData.getCouponType() == 2){
						orderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
						orderDetailData.setBaseCoupon(orderDetailData.getAmountWithoutPrivilege());
						orderDetailData.setCouponType(2);
					}
					orderDetailData.setRemark(productTempData.getRemark());
					orderDetailData.setTruePrice(orderDetailData.getAmountWithPrivilege());//orderDetailData算出来的是原价，算实价
					orderDetailData.setTrueAmount();
					orderDetailDatas.add(orderDetailData);
				}catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			return orderDetailDatas;
		}else{
			return orderDetailDatas;
		}
	}

	/**
	 * Returned by reference; createShoppingCartData clears and refills it.
	 */
	public ArrayList<SubbranchTableData> getWaitTableList(){
		return waitTableList;
	}

	public void setWaitTableList(ArrayList<SubbranchTableData> waitTableList){
		this.waitTableList = waitTableList;
	}

	/**获取外卖订单排队数据**/
	public ArrayList<OrderInfoData> getWaitListOrderInfoData(){
		// Orders with deliver status 1 and module key "eatIn"; a null module key makes the scan
		// throw.
		ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
		for(OrderInfoData orderInfo : orderInfoDataHashMap.values()){
			if(orderInfo != null && orderInfo.getDeliverStatus() == 1 && orderInfo.getModuleKey().equals("eatIn")){
				orderInfoDatas.add(orderInfo);
			}
		}
		return orderInfoDatas;
	}

	public HashMap<Long, ProductPriceSettingData> getProductPriceSettingMap() {
		return productPriceSettingMap;
	}

	public void setProductPriceSettingMap(HashMap<Long, ProductPriceSettingData> productPriceSettingMap) {
		this.productPriceSettingMap = productPriceSettingMap;
	}

	public HashMap<Long, ProductPriceConditionData> getProductPriceConditionMap() {
		return productPriceConditionMap;
	}

	public void setProductPriceConditionMap(HashMap<Long, ProductPriceConditionData> productPriceConditionMap) {
		this.productPriceConditionMap = productPriceConditionMap;
	}

	public HashMap<Long, ArrayList<ProductPriceConditionData>> getPriceDataConditionMap() {
		return priceDataConditionMap;
	}

	public void setPriceDataConditionMap
			(HashMap<Long, ArrayList<ProductPriceConditionData>> priceDataConditionMap) {
		this.priceDataConditionMap = priceDataConditionMap;
	}

	/**
	 * Buckets each price condition under its price-setting id in priceDataConditionMap, clearing
	 * the map first. A condition is appended to an existing bucket when that bucket does not yet
	 * hold it; in the other cases, a new one-item list is put under the id.
	 */
	public void createProductPriceData(){
		priceDataConditionMap.clear();
		for(ProductPriceConditionData productPriceConditionData : productPriceConditionMap.values()){
			if(priceDataConditionMap.get(productPriceConditionData.getProductPriceSettingId()) != null && !priceDataConditionMap.get(productPriceConditionData.getProductPriceSettingId()).contains(productPriceConditionData)){
				priceDataConditionMap.get(productPriceConditionData.getProductPriceSettingId()).add(productPriceConditionData);
			}else{
				ArrayList<ProductPriceConditionData> priceConditionDatas = new ArrayList<>();
				priceConditionDatas.add(productPriceConditionData);
				priceDataConditionMap.put(productPriceConditionData.getProductPriceSettingId(),priceConditionDatas);
			}
		}
	}
	/**
	 * Products of type 6 whose module list contains the key, with status 1, and which
	 * productOfferTime accepts; a product of type 6 with a null module list makes the scan throw.
	 */
	public ArrayList<ProductData> getTeaProductByModuleKey(String moduleKey) {
		ArrayList<ProductData> productDatas = new ArrayList<>();
		for(ProductData productData : productDataHashMap.values()){
			if(productData != null && productData.getType() == 6 && productData.getModuleList().contains(moduleKey) && productData.getStatus() == 1 && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)){
				productDatas.add(productData);
			}
		}
		return productDatas;
	}
	/**
	 * "eatIn" orders whose deliver status is not 1, 3 or 5. With an empty input, all of them are
	 * returned; otherwise an order matches when its id text or table name contains the input, so
	 * "12" matches order 1012 or table A12. The input must not be null.
	 */
	public ArrayList<OrderInfoData> getOrderByOnDuty(String inputString) {
		ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
		for(OrderInfoData orderInfoData:orderInfoDataHashMap.values()){
			if(orderInfoData != null && orderInfoData.getDeliverStatus()!= 1 && orderInfoData.getDeliverStatus() != 5 && orderInfoData.getDeliverStatus() != 3 &&orderInfoData.getModuleKey().equals("eatIn")){
				if(!inputString.isEmpty()){
					if(String.valueOf(orderInfoData.getId()).contains(inputString) || orderInfoData.getTableName().contains(inputString)){
						orderInfoDatas.add(orderInfoData);
					}
				}else{
					orderInfoDatas.add(orderInfoData);
				}
			}
		}
		return orderInfoDatas;
	}

	public void setCouponDataMap(HashMap<Long, CouponData> couponDataHashMap) {
		this.couponDataHashMap = couponDataHashMap;
	}
	public HashMap<Long, CouponData> getCouponDataHashMap() {
		return couponDataHashMap;
	}

	public HashMap<String,Image> getImageMap(){
		return this.imageMap;
	}
	public void setImageMap(HashMap<String,Image> imageMap){
		this.imageMap = imageMap;
	}

	public HashMap<Long, ExtentionPrintSettingData> getExtentionPrintSettingMap() {
		return extentionPrintSettingMap;
	}
	/**
	 * Stores the map, then picks the first active setting (status 1) whose bound device id equals
	 * deviceUUID, in map iteration order. If none matches, the previous current setting is kept,
	 * not cleared. deviceUUID must be set before this call for a match.
	 */
	public void setExtentionPrintSettingMap(HashMap<Long, ExtentionPrintSettingData> extentionPrintSettingMap) {
		this.extentionPrintSettingMap = extentionPrintSettingMap;
		for(ExtentionPrintSettingData ext : extentionPrintSettingMap.values()){
			if(ext.getBindDeviceId() != null && ext.getStatus() == 1){
				if(ext.getBindDeviceId().equals(deviceUUID)){
					curEextentionPrintSetting = ext;
					break;
				}
			}
		}
	}

	/**
	 * Set this before setExtentionPrintSettingMap, which compares against it.
	 */
	public void setDeviceUUID(String uuid){
		this.deviceUUID = uuid;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}



	/**
	 * True when at least one non-deleted printer device exists, the current setting is active and
	 * bound to this device, and one of its print details has this type name and status 1.
	 * Otherwise false, including when no current setting has been chosen.
	 */
	public boolean existPrintSetting(String typeName){
		boolean contain = false;
		if(CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete().size() > 0){
			if(curEextentionPrintSetting != null && curEextentionPrintSetting.getStatus() == 1){
				if(curEextentionPrintSetting.getBindDeviceId().equals(deviceUUID)){
					for(ExtentionPrintDetail detail : curEextentionPrintSetting.getPrintSetting()){
						if(detail.getTypeName().equals(typeName) && detail.getStatus() == 1){
							contain = true;
							break;
						}
					}
				}
			}
		}

		return contain;
	}
	
	/**
	 * Missing settings count as off; a custom-store value of 2 turns it on.
	 */
	public boolean isCateCity(){
	    if (subbranchSettingData == null) {
            return false;
        }
        if (subbranchSettingData.getIsCustomStore() == 2) {
            return true;//开启
        }
        return false;
    }

	/**
	 * Returned by reference; created empty in the constructor.
	 */
	public HashMap<Long,SettingAmountData> getSettingAmountDataMap(){
		return this.settingAmountDataMap;
	}
	public void setSettingAmountDataMap(HashMap<Long,SettingAmountData> settingAmountDataMap){
		this.settingAmountDataMap = settingAmountDataMap;
	}
}
