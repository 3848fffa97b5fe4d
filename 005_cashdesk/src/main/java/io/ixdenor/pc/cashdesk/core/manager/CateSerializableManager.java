/*
 * Keeps the cash desk's working data in memory as one shared object, loaded from the local
 * database tables through CateDatabaseManager. The loaded data covers the branch and its settings,
 * floors, tables with their open orders, product categories, products grouped by category,
 * cooking-method choices and price settings. It also holds session state: the current staff
 * member, order and table, takeout and take-self orders, member screens, coupons, union-pay
 * records and many UI refresh flags. initialize() must run first, because it fetches the table
 * manager and builds the caches in a fixed order. It then sets created and blocks until the
 * second-screen images have downloaded before asking the dual pane to initialize on the JavaFX
 * thread. syncSomethingData() later rebuilds only the branch, settings, logo, category, product
 * and method caches. Most getters hand out the live collections, so callers read and change the
 * same shared state.
 */
package io.ixdenor.pc.cashdesk.core.manager;

import com.alibaba.fastjson.JSONArray;
import com.drasatro.frame.core.MXOptions;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsMath;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.controller.dual_panel.DualMainPaneController;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.MTAccessTokenData;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.EatSubbranchCashRegisterSettingData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberWalletRecordData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.PackageGroupData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.PrinterSettingData;
import io.ixdenor.pc.cashdesk.model.table.PrinterSwitchData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodChooseData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceConditionData;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceSettingData;
import io.ixdenor.pc.cashdesk.model.table.ProductPropertyChooseData;
import io.ixdenor.pc.cashdesk.model.table.ProductPropertyData;
import io.ixdenor.pc.cashdesk.model.table.ProductTempData;
import io.ixdenor.pc.cashdesk.model.table.ShoppingCartData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchSettingData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.image.Image;

/**
 * Plain holder of cached data and flags. Its public methods are mostly accessors, and the create*
 * methods rebuild one cache each from the database tables.
 */
public class CateSerializableManager implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Built eagerly when the class loads, so every collection exists but stays empty until
	 * initialize() fills it.
	 */
	private static CateSerializableManager instance = new CateSerializableManager();
	
	/**
	 * Prefix for generated floor ids: "10" followed by the branch number, set in initialize(),
	 * syncSomethingData() or lazily by getIdHead().
	 */
	private String idHead = "";
	
	/**
	 * Null until initialize() runs, so every method that reads a table (create*,
	 * setCurSubbranchSettingData(), syncSomethingData()) needs initialize() to have run first.
	 */
	private CateDatabaseManager cateTableManager;
	
	/**
	 * Category id to category, replaced as a whole by createCategoryDatas(). Children record their
	 * ids on their parent entry.
	 */
	private HashMap<Long,ProductCategoryData> productCategoryDataMap;
	/**
	 * Top-level categories (parent id 0), kept sorted by the category's natural order.
	 */
	private ArrayList<ProductCategoryData> productCategoryDataStandard;
	private HashMap<Long,SubbranchFloorData> subbranchFloorDataMap;
	/**
	 * Table id to table, including the synthetic waiting and re-checkout floors' tables. It is a
	 * concurrent map, unlike the other caches here.
	 */
	private ConcurrentHashMap<Long,SubbranchTableData> subbranchTableDataMap;
	/**
	 * Product id to product for every non-deleted product, replaced as a whole on each
	 * createProductMap() call.
	 */
	private HashMap<Long, ProductData> productMap;
	/**
	 * Category id to the products in that category, filled from productMap by createProductMap().
	 */
	private HashMap<Long, ArrayList<ProductData>> productListMap;
	private ArrayList<ProductMethodData> productMethodDatas;
	/**
	 * Method-choice id to a ready-made order-detail method entry, built by
	 * createProductMethodDatas().
	 */
	private HashMap<Long,OrderDetailMethodData> orderDetailMethodDataMap;
	
	private SubbranchData curSubbranchData;// 服务器的配置数据
	private SubbranchSettingData curSubbranchSettingData;// 服务器的配置数据
	private StaffAccountData curStaffAccountData= null;
	
	private WorkRecordData workRecordData;// 上班打卡记录
	private WorkDutyTimeData workDutyTimeData;// 上下班记录
	
	private ArrayList<OrderInfoData> curOrderInfoDatas=null;
	
	/**
	 * Only the id is stored. getCurSubbranchTableData() looks it up on each call, so an id whose
	 * table was removed yields null.
	 */
	private long curSubbranchTableId;
	private OrderInfoData currOrderInfoData;
	
	private OrderInfoData currTakeoutOrderInfoData;
	private OrderInfoData currTakeselfOrderInfoData;

	private ArrayList<OrderDetailData> curTakeoutOrderDetailList=null;
	private ArrayList<OrderDetailData> curTakeselfOrderDetailList=null;
	
	/**
	 * Four-digit table activation codes in use. It is seeded from tables' active codes when tables
	 * load, grown by getCodeString() and shrunk by removeCodeString().
	 */
	private ArrayList<String> codeStringList;// code list
	private HashMap<Long, ProductData> changeProductData;/// 改变的 productData list
	
	private HashMap<Long, VoidCheckoutData> onlinePayCheckoutDataMap;

	private int actionCode=0;
	
	private ArrayList<String> combineIndexList;
	private HashMap<String,SubbranchTableData> mainCombineTableMap;
	
	private StaffAccountData kitchenPresenter;
	/**
	 * Synthetic floor holding tables waiting for an order to be accepted; its id comes from
	 * getWaitListFloorId().
	 */
	private SubbranchFloorData waitListFloor;
	/**
	 * Synthetic floor for tables being checked out again; its id comes from
	 * getRecheckoutFloorId().
	 */
	private SubbranchFloorData reCheckoutFloor;
	
	private ArrayList<SubbranchTableData> waitTableList;
	/**
	 * Shopping-cart id to the order details converted from that cart, rebuilt by
	 * createShoppingCartData().
	 */
	private HashMap<Long,ArrayList<OrderDetailData>> waitTableOrderDetailMap;
	
	/**
	 * Defaults to 1 and is read through getCurOrderType().
	 */
	private int orderType= 1;
	private ArrayList<OrderInfoData> showTakeOutOrderinfoDatas;
	private ArrayList<OrderInfoData> showTakeselfOrderinfoDatas;
	private HashMap<String,String> extentionDeviceUUIDMap;
	
	/** 会员管理 相关数据 */
	private HashMap<Long, MemberInfoData> curMemberMap;
	private ArrayList<MemberWalletRecordData> memberConsumeList;
	private ArrayList<MemberWalletRecordData> memberRechargeList;
	private MemberInfoData curMemberInfoData;
	private OrderInfoData memberOrder;
	private OrderTradeData memberTrade;
	private ArrayList<OrderDetailData> memberOrderDeitalList;

	
	/**
	 * Fixed at 1; there is no setter.
	 */
	private int clientVersionCode=1;
	
	/**
	 * Volatile so a thread that polls isCreated() sees the write made on the thread running
	 * initialize().
	 */
	private volatile boolean created=false;// 是否创建完成
	private boolean needRefresh=false;// 是否需要重新创建
	private boolean needRefreshMember=false;// 是否需要重新设置 会员信息
	private boolean needRefreshMemberLevel=true;// 是否需要重新设置 会员信息等级
	private boolean needRefreshQueue=true;// 是否需要重新排队
	private boolean needRefreshAdvance=false;
	private boolean needRefreshCheckout=false;

	private int curMemberPageMax;
	private boolean isGetData=false;
	private int  offDutyFlag= 0;//下班标志

	private MTAccessTokenData mtAccessTokenData;

	private String waimaiOrderUrl;
	
	/**
	 * Filled by a background task started in initialize(), so it reads false until that task has
	 * finished.
	 */
	private boolean isHoliday=false;
	private HashMap<Long,  List<OrderDetailData>> orderDetailDataHsahMap;
	
	private HashMap<String,Boolean> extentionLockStatus;
	
	private CouponsData curCouponsData =null;

	private ArrayList<OrderDetailData> couponOrderDetails;
	private HashMap<Long,Integer> usedCouponHahsMap;
	
	private HashMap<String,UnionRecordData> unionRecordHashMap;
	private UnionRecordData unionRecordData;
	
	private HashMap<Long,ArrayList<ProductPriceConditionData>> priceDataConditionMap;
	private ArrayList<ProductPriceSettingData> productPriceSettingList;
	/**
	 * Ids of auto-loading products, filled only by getAutoLoadingProductDatas() and read by
	 * isAddFrist().
	 */
	private ArrayList<Long> autoLoadingProduct;
	private boolean needRefreshPayEatMain= false;
	
	/**
	 * Cache of loaded images keyed by string; the map itself can be swapped with setImageMap().
	 */
	private HashMap<String, Image> imageMap;//buffer images
	
	private boolean isEnableTray = true;
	private boolean isMXCPSucceed = true;
	private String cacheKey = "";
	private ArrayList<String> padLoginedList = null;

	/**
	 * Allocates the collections so getters return empty containers before initialize().
	 * productMethodDatas, the takeout and take-self detail lists and the shown-order lists stay
	 * null until something assigns them.
	 */
	public CateSerializableManager(){
		unionRecordHashMap =new HashMap<>();
		usedCouponHahsMap = new HashMap<>();
		couponOrderDetails = new ArrayList<>();
		orderDetailDataHsahMap=new HashMap<>();
		onlinePayCheckoutDataMap=new HashMap<>();
		
		productCategoryDataMap=new HashMap<>();
		productCategoryDataStandard=new ArrayList<>();
		subbranchTableDataMap=new ConcurrentHashMap<>();
		subbranchFloorDataMap=new HashMap<>();
		productMap = new HashMap<>();
		productListMap = new HashMap<>();
		curOrderInfoDatas=new ArrayList<OrderInfoData>();
		orderDetailMethodDataMap = new HashMap<>();
		codeStringList=new ArrayList<String>();
		changeProductData=new HashMap<>();
		
		combineIndexList=new ArrayList<String>();
		mainCombineTableMap=new HashMap<String, SubbranchTableData>();
		
		curMemberMap = new HashMap<>();
		memberConsumeList=new ArrayList<MemberWalletRecordData>();
		memberRechargeList=new ArrayList<MemberWalletRecordData>();
		memberOrderDeitalList=new ArrayList<OrderDetailData>();
		waitTableList=new ArrayList<SubbranchTableData>();	
		priceDataConditionMap=new HashMap<>();
		productPriceSettingList=new ArrayList<ProductPriceSettingData>();
		autoLoadingProduct=new ArrayList<Long>();
		
		waitTableOrderDetailMap=new HashMap<>();
		
		imageMap = new HashMap<>();
		extentionLockStatus=new HashMap<>();
		extentionDeviceUUIDMap=new HashMap<>();
		padLoginedList = new ArrayList<>();
	}
	/**
	 * Startup build of every cache. The order matters: the synthetic floors are inserted before
	 * the floor map is read, so they appear in it. Branch settings load before tables, because the
	 * table pass checks the online method. Products load after categories. The call blocks on
	 * image downloads and then resets module navigation and the scale fields in the user config.
	 */
	public void initialize(){
		cateTableManager=CateAppManager.getInstance().getCateTableManager();
		curSubbranchData = cateTableManager.getSubbranchTable().getFirstData();
		if (curSubbranchData!=null) {
			// For a branch number 23 this gives "1023". The waiting floor id then becomes 10238888
			// and the re-checkout floor id 10239999.
			idHead=String.format("10%s", curSubbranchData.getNum());
			// Persists the branch id to the user config file straight away.
			CateXmlConfig.getUserConfig().setValue("subbranch_id", String.valueOf(curSubbranchData.getId()));
			CateXmlConfig.getUserConfig().saveConfig();
		}
		// Must come after idHead is set; otherwise the floor ids fall back to the "10999" prefix.
		setWaitListFloorData();
		setReCheckoutFloorData();
		setCurSubbranchSettingData();
		createSubbranchFloorDatas();
		createSubbranchTableDatas();
		createCategoryDatas();
		createProductMap();
		createProductMethodDatas();//产品属性模板数据
		createSubbranchLogo();
		createProductPriceData();
		// Set before the holiday lookup and the image downloads finish, so readers of isCreated()
		// can see true while those are still running.
		created = true;
		// Runs on a cached worker thread with today's date and stores the result in isHoliday
		// without waiting for it.
		MXThreadManager.executeCached(()->{
			isHoliday=CateAppManager.getInstance().getRestaurantWorker().isHolidayUse(new Date());
		});
		try {
			// Only non-deleted register settings are passed on, and
			// createEatSubbranchCashRegisterSettingData() uses just the first of them.
			ArrayList<EatSubbranchCashRegisterSettingData> settingDatas =cateTableManager.getEatSubbranchCashRegisterSettingTable().getAllDataListNotDelete();
			CountDownLatch countDown = createEatSubbranchCashRegisterSettingData(settingDatas);
			// A null latch means there were no image URLs, so nothing is awaited. Otherwise this
			// thread blocks until every download has counted down.
			if (countDown!=null) {
				countDown.await();
			}
			// Hands the dual-pane setup to the JavaFX thread once the images are on disk. If no
			// DualMainPaneController is registered, nothing runs.
			Platform.runLater(()->{// 副屏数据已准备完毕
				MXOptions.IfNotNullT(MXController.getController(DualMainPaneController.class))
						.then_(next -> next.initDual());
			});
		} catch (InterruptedException e) {
			// An interrupt skips the dual-pane setup, but the module reset and the scale-field
			// clearing below still run.
			e.printStackTrace();
		}
		// Runs after all caches are built, whether or not the image wait succeeded.
		CateAppManager.getInstance().getRestaurantWorker().resetAppModule();// 重置 modules 导航
		//清除电子称串口数据
		CateXmlConfig.getUserConfig().setValue("electronic_weight", "").saveConfig();
		// Each scale field is written and saved separately, so the file is saved three times.
		CateXmlConfig.getUserConfig().setValue("electronic_unit_price", "").saveConfig();
		CateXmlConfig.getUserConfig().setValue("electronic_total_price", "").saveConfig();
	}

	/**
	 * Partial refresh for data synced from the server. It re-reads the branch and settings,
	 * reloads logos, categories, products and methods, and leaves floors, tables and price
	 * settings as they are. It needs initialize() to have set cateTableManager.
	 */
	public void syncSomethingData(){

		curSubbranchData = cateTableManager.getSubbranchTable().getFirstData();
		if (curSubbranchData!=null) {
			idHead=String.format("10%s", curSubbranchData.getNum());
			CateXmlConfig.getUserConfig().setValue("subbranch_id", String.valueOf(curSubbranchData.getId()));
			CateXmlConfig.getUserConfig().saveConfig();
		}
		setCurSubbranchSettingData();
		createSubbranchLogo();
		createCategoryDatas();
		createProductMap();
		createProductMethodDatas();//产品属性模板数据
	}
	/**
	 * Downloads the branch QR code and print logo when their URLs are non-empty. Nothing happens
	 * when no branch row exists.
	 */
	private void createSubbranchLogo() {
		if (curSubbranchData==null) {
			return;
		}
		if (curSubbranchData.getQrcode().length()>0) {
			String qrCode=curSubbranchData.getQrcode().substring(curSubbranchData.getQrcode().lastIndexOf('/'));	
			CateAppManager.getInstance().getRestaurantWorker().downLoadLogoAndQR(curSubbranchData.getQrcode(), qrCode, true);
		}

		if (curSubbranchData.getPrintLogo().length()>0) {
			String logo=curSubbranchData.getPrintLogo().substring(curSubbranchData.getPrintLogo().lastIndexOf('/'));
			CateAppManager.getInstance().getRestaurantWorker().downLoadLogoAndQR(curSubbranchData.getPrintLogo(), logo, true);
		}

	}

	/**
	 * Builds the id by text concatenation, not arithmetic: prefix "1023" plus "8888" gives
	 * 10238888. With the fallback prefix it is 109998888.
	 */
	public long getWaitListFloorId() {
		String id= String.format("%s%s", getIdHead(),"8888");
		return Long.valueOf(id);
	}
	/**
	 * Same scheme with the suffix "9999", for example 10239999 for branch number 23.
	 */
	public long getRecheckoutFloorId() {
		String id= String.format("%s%s", getIdHead(),"9999");
		return Long.valueOf(id);
	}
	
	public  HashMap<Long,SubbranchFloorData> getSubbranchFloorDataMap(){
		return subbranchFloorDataMap;
	}
	public ConcurrentHashMap<Long, SubbranchTableData> getSubbranchTableDataMap() {
		return subbranchTableDataMap;
	}
	/**
	 * Null when no table has this id.
	 */
	public SubbranchTableData findSubbranchTableData(long id){
		return subbranchTableDataMap.get(id);
	}
	public WorkRecordData getWorkRecordData() {
		return workRecordData;
	}
	public void setWorkRecordData(WorkRecordData workRecordData) {
		this.workRecordData = workRecordData;
	}
	
	public void setWorkDutyTimeData(WorkDutyTimeData workDutyTimeData) {
		this.workDutyTimeData = workDutyTimeData;
	}
	public WorkDutyTimeData getWorkDutyTimeData() {
		return workDutyTimeData;
	}
	public HashMap<Long,ProductCategoryData> getProductCategoryDataMap() {
		return productCategoryDataMap;
	}
	public ProductCategoryData findProductCategoryData(long id){
		return productCategoryDataMap.get(id);
	}
	/**
	 * Returns the category only when it exists, has a module list and that list contains
	 * moduleKey; in every other case it returns null.
	 */
	public ProductCategoryData findProductCategoryData(long id,String moduleKey){
		if (productCategoryDataMap.get(id) != null 
				&& productCategoryDataMap.get(id).getModuleList() != null
				&&productCategoryDataMap.get(id).getModuleList().contains(moduleKey)) {
			return productCategoryDataMap.get(id);
		}
		return null;
	}
	public ArrayList<ProductCategoryData> getProductCategoryDataStandard() {
		return productCategoryDataStandard;
	}
	
	/**
	 * Returns a new list, filtered by module, that keeps the sorted order of the top-level list;
	 * null entries or null module lists are left out.
	 */
	public ArrayList<ProductCategoryData> getProductCategoryDataStandard(String moduleKey) {
		ArrayList<ProductCategoryData> categoryDatas= new ArrayList<>();
		for(ProductCategoryData data :productCategoryDataStandard){
			if (data!=null&&data.getModuleList()!=null&&data.getModuleList().contains(moduleKey)) {
				categoryDatas.add(data);
			}
		}
		return categoryDatas;
	}
	
	/**
	 * Picks products of the tea-seat type that are on sale, belong to the module and are offered
	 * at this moment according to the restaurant worker. The order follows HashMap iteration, so
	 * it is not fixed.
	 */
	public ArrayList<ProductData> getTeaProductByModuleKey(String moduleKey) {
		ArrayList<ProductData> productDatas= new ArrayList<>();
		for(ProductData productData :productMap.values()){
			if (productData!=null
					&& productData.getType() == ApplicationConfig.PRODUCT_TYPE_TEA_SEAT
					&&productData.getModuleList().contains(moduleKey)
					&&productData.getStatus()==ProductData.STATUS_ONSELL
					&&CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
				productDatas.add(productData);
			}
		}
		return productDatas;
	}
	public HashMap<Long,ProductData> getProductMap() {
		return productMap;
	}
	public HashMap<Long,ArrayList<ProductData>> getProductListMap() {
		return productListMap;
	}
	/**
	 * Null when the id is absent. Otherwise it returns the cached object itself, so changes to it
	 * affect every holder.
	 */
	public ProductData findProductData(long id) {
		if (productMap.containsKey(id)) {
			return productMap.get(id);
		}
		return null;
	}
	/**
	 * Returns the live per-category list, not a copy, or null for an unknown category.
	 */
	public ArrayList<ProductData> findProductList(long key){
		if (productListMap.containsKey(key)) {
			return productListMap.get(key);
		}
		return null;
	}
	/**
	 * Null when the category is unknown or maps to null. Otherwise it returns a new list, possibly
	 * empty, of that category's products in the module. It iterates a copy of the category list.
	 */
	public ArrayList<ProductData> findProductList(long key,String moduleKey){
		ArrayList<ProductData> productDatas=new ArrayList<>();
		if (productListMap.containsKey(key)&&productListMap.get(key)!=null) {
			for(ProductData data :new ArrayList<ProductData>(productListMap.get(key))){
				if (data!=null&&data.getModuleList()!=null&&data.getModuleList().contains(moduleKey)) {
					productDatas.add(data);
				}
			}
			return productDatas;
		}else{
			return null;
		}
	}
	/**
	 * Scans every cached product and keeps those whose module list contains the key; the result is
	 * unordered.
	 */
	public ArrayList<ProductData> findProductList(String moduleKey){
		ArrayList<ProductData> productDatas=new ArrayList<>();
		
		for(ProductData data :productMap.values()){
			if (data.getModuleList()!=null&&data.getModuleList().contains(moduleKey)) {
				productDatas.add(data);
			}
		}
			return productDatas;
	}
	/**
	 * @return the needRefresh
	 */
	public boolean isNeedRefresh() {
		return needRefresh;
	}
	/**
	 * @param needRefresh
	 */
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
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
	public boolean isNeedRefreshCheckout() {
		return needRefreshCheckout;
	}
	public void setNeedRefreshCheckout(boolean needRefreshCheckout) {
		this.needRefreshCheckout = needRefreshCheckout;
	}
	public boolean isNeedRefreshAdvance() {
		return needRefreshAdvance;
	}
	public void setNeedRefreshAdvance(boolean needRefreshAdvance) {
		this.needRefreshAdvance = needRefreshAdvance;
	}
	public SubbranchData getCurSubbranchData() {
		return curSubbranchData;
	}
	
	/**
	 * @return the curSubbranchSettingData
	 */
	public SubbranchSettingData getCurSubbranchSettingData() {
		return curSubbranchSettingData;
	}
	
	/**
	 * Reloads the settings from the first row of the settings table, which may be null when the
	 * table is empty.
	 */
	public void setCurSubbranchSettingData(){
		curSubbranchSettingData = cateTableManager.getSubbranchSettingTable().getFirstData();
	}
	
	public void setCurSubbranchSettingData(SubbranchSettingData curSubbranchSettingData) {
		this.curSubbranchSettingData = curSubbranchSettingData;
	}
	
	/**
	 * @return the curStaffAccountData
	 */
	public StaffAccountData getCurStaffAccountData() {
		return curStaffAccountData;
	}
	/**
	 * @param curStaffAccountData the curStaffAccountData to set
	 */
	public void setCurStaffAccountData(StaffAccountData curStaffAccountData) {
		this.curStaffAccountData = curStaffAccountData;
	}
	/**
	 * @return the idHead
	 */
	public String getIdHead() {
		// Computed lazily. When no branch is loaded, "10999" is returned but not stored, so a
		// later call after the branch loads builds the real prefix.
		if (idHead.isEmpty()) {
			if (curSubbranchData==null) {
				return "10999";
			}
			idHead=String.format("10%s", curSubbranchData.getNum());
		}
		return idHead;
	}
	
	public ArrayList<OrderInfoData> getCurOrderInfoDatas() {
		return curOrderInfoDatas;
	}
	/**
	 * @return the current table data
	 */
	public SubbranchTableData getCurSubbranchTableData() {
		// Resolves curSubbranchTableId against the current map on every call.
		if (subbranchTableDataMap.containsKey(curSubbranchTableId)) {
			return subbranchTableDataMap.get(curSubbranchTableId);
		}
		return null;
	}
	
	public void setCurTableId(SubbranchTableData subbranchTableData) {
		// Keeps only the id, so later replacements of the table object in the map are picked up.
		curSubbranchTableId=subbranchTableData.getId();
	}
	
	public void setCurSubbranchTableId(long curSubbranchTableId) {
		this.curSubbranchTableId=curSubbranchTableId;
	}
	/**
	 * @return the productMethodDatas
	 */
	public ArrayList<ProductMethodData> getProductMethodDatas() {
		return productMethodDatas;
	}
	
	public HashMap<Long,OrderDetailMethodData> getOrderDetailMethodDataMap() {
		return orderDetailMethodDataMap;
	}
	public OrderDetailMethodData findOrderDetailMethodData(long id ) {
		return orderDetailMethodDataMap.get(id);
	}
	/**
	 * Loads the waiting floor by its synthetic id, and creates and stores it on first run (sort
	 * 98). Later runs find the stored row and reuse it.
	 */
	private void setWaitListFloorData(){
		waitListFloor = cateTableManager.getSubbranchFloorTable().findDataById(getWaitListFloorId());
		if (waitListFloor==null) {
			waitListFloor= new SubbranchFloorData();
			waitListFloor.setSort(98);
			waitListFloor.setId(getWaitListFloorId());
			waitListFloor.setFloorName("待接单");
			// Stored with its generated id kept and without upload, so it exists only in the local
			// database.
			cateTableManager.getSubbranchFloorTable().addDataIncludeIdNotUpload(waitListFloor);
			
		}
	}
	
	/**
	 * Same as the waiting floor but with sort 99, placing it after the waiting floor.
	 */
	private void setReCheckoutFloorData(){
		reCheckoutFloor = cateTableManager.getSubbranchFloorTable().findDataById(getRecheckoutFloorId());
		if (reCheckoutFloor==null) {
			reCheckoutFloor= new SubbranchFloorData();
			reCheckoutFloor.setSort(99);
			reCheckoutFloor.setId(getRecheckoutFloorId());
			reCheckoutFloor.setFloorName("重新结账");
			cateTableManager.getSubbranchFloorTable().addDataIncludeIdNotUpload(reCheckoutFloor);
		}
	}

	/**
	 * Rebuilds productMap and productListMap from the product table. productMap is replaced, so
	 * references taken earlier keep the old map, while productListMap is cleared in place. The
	 * first pass builds each product's property data and groups it by category. Package details
	 * are built in a second pass only after the first pass has covered every product.
	 */
	public void createProductMap() {
		productListMap.clear();
		
		this.productMap = cateTableManager.getProductTable().getAllMapDataNotDelete();
		productMap.forEach(new BiConsumer<Long, ProductData>() {

			@Override
			public void accept(Long productId, ProductData product) {
				product.createOrderDetailPropertyData();
				// Groups by category id: products 7 and 9 in category 3 end up as
				// productListMap[3] = [7, 9], in map iteration order.
				if (productListMap.containsKey(product.getCategoryId())) {
					productListMap.get(product.getCategoryId()).add(product);
				} else {
					ArrayList<ProductData> productDatas= new ArrayList<>();
					productDatas.add(product);
					productListMap.put(product.getCategoryId() , productDatas);
				}
				
			}
		});
		productMap.forEach(new BiConsumer<Long, ProductData>() {

			@Override
			public void accept(Long productId, ProductData product) {
				product.createOrderDetailPackage();
			}
		});
	}
	/**
	 * Collects the second-screen logo and background image URLs from the first setting row and
	 * starts one download per URL. It returns a latch sized to the URL count, or null when the
	 * list is empty or yields no URLs.
	 */
	public CountDownLatch createEatSubbranchCashRegisterSettingData(final ArrayList<EatSubbranchCashRegisterSettingData> settingDatas) {
		CountDownLatch countDown = null;
		if (settingDatas.size() > 0) {
			ArrayList<String> urls = new ArrayList<>();
			// A logo that is null or only whitespace is skipped.
			if (settingDatas.get(0).getViceScreenLogo()!=null
					&& !settingDatas.get(0).getViceScreenLogo().trim().isEmpty())
				urls.add(settingDatas.get(0).getViceScreenLogo());
			// The background field holds a JSON array of URL strings. A null or empty result adds
			// nothing.
			List<String> images = JSONArray.parseArray(settingDatas.get(0).getViceScreenBg(),String.class);
			if (images!=null&&images.size()>0) urls.addAll(images);
			if (urls.size() > 0) {
				// One count per URL: a logo plus two backgrounds gives a latch of 3, and each
				// download is handed the latch to count down.
				countDown = new CountDownLatch(urls.size());
				for (String string : urls) {
					CateAppManager.getInstance().getRestaurantWorker().downLoadDualPanePhoto(
							string, string.substring(string.lastIndexOf("/") + 1), countDown);
				}
				return countDown;
			}
		}
		return countDown;
	}

	/**
	 * 获取CateSerializableManager单例
	 *
	 * @return CateSerializableManager
	 */
	public static CateSerializableManager getInstance() {
		return instance;
	}

	/**
	 * @return the currOrderInfoData
	 */
	public OrderInfoData getCurrOrderInfoData() {
		return currOrderInfoData;
	}

	public void setCurrOrderInfoData(OrderInfoData currOrderInfoData) {
		this.currOrderInfoData = currOrderInfoData;
	}

	/**
	 * @return a new random code not yet in the codeStringList
	 */
	public String getCodeString() {
		// Draws 4-digit random codes until one is not already in codeStringList, records it and
		// returns it. The code stays reserved until removeCodeString() releases it.
		boolean flag=true;
		String codeString="";
		while (flag) {
			codeString =MXUtilsMath.randomNum(4);
			if (!codeStringList.contains(codeString)) {
				codeStringList.add(codeString);
				flag= false;
			}
		}
		return codeString;
	}
	public ArrayList<PrinterSwitchData> getPrintSwitchDataList(String printActionOpenTable) {
		// Each printer lookup goes straight to the database through the app manager, not to a
		// cache here.
		return CateAppManager.getInstance().getCateTableManager().getPrinterSwitchTable().findDataListByActionName(printActionOpenTable);
	}
	public ArrayList<PrinterSettingData> getPrintSettingDataList(String typeName) {
		return CateAppManager.getInstance().getCateTableManager().getPrinterSettingTable().findDataListByTypeName(typeName);
	}
	public PrinterDeviceData getPrintDeviceData(long deviceId) {
		return CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().findDataById(deviceId);
	}
	
	/**
	 * @return the changeProductData
	 */
	public HashMap<Long, ProductData> getChangeProductData() {
		return changeProductData;
	}
	/**
	 * @param changeProductData the changeProductData to set
	 */
	public void setChangeProductData(HashMap<Long, ProductData> changeProductData) {
		this.changeProductData = changeProductData;
	}
	/**
	 * @param tableCode the code to remove from the codeStringList
	 */
	public void removeCodeString(String tableCode) {
		// An empty code is ignored; otherwise the first matching entry is removed.
		if (!tableCode.isEmpty()) {
			codeStringList.remove(tableCode);
		}
	}

	/**
	 * Reloads categories, replacing the map and clearing the top-level list. A category with
	 * parent id 0 goes into the top-level list. Any other category adds its id to its parent's
	 * children when that parent is loaded. A category whose parent is missing is neither listed
	 * nor attached.
	 */
	public void createCategoryDatas() {
		productCategoryDataStandard.clear();
		productCategoryDataMap=cateTableManager.getProductCategoryTable().getAllMapDataNotDelete();
		productCategoryDataMap.forEach(new BiConsumer<Long,ProductCategoryData>() {

			@Override
			public void accept(Long categoryId, ProductCategoryData category) {
				if (category.getParentId()==0) {
					productCategoryDataStandard.add(category);
						
				} else {
					if (productCategoryDataMap.containsKey(category.getParentId())) {
						productCategoryDataMap.get(category.getParentId()).addChildren(categoryId);
					}
				}
			}
		});
		// Sorted after the pass, because map iteration gives no order.
		Collections.sort(productCategoryDataStandard);
	}
	/**
	 * Flattens each method's choices into one map keyed by choice id. Deleted choices and methods
	 * without a choice list add nothing, and a repeated choice id keeps the entry written last.
	 */
	public void createProductMethodDatas() {
		orderDetailMethodDataMap.clear();
		productMethodDatas=cateTableManager.getProductMethodTable().getAllDataListNotDelete();
		productMethodDatas.forEach(new Consumer<ProductMethodData>() {
			@Override
			public void accept(ProductMethodData method) {
				if (method.getChooseList() != null) {
					method.getChooseList().forEach(new Consumer<ProductMethodChooseData>() {
						@Override
						public void accept(ProductMethodChooseData choice) {
							if (choice.getIsDelete()== MixunTableData.FALSE) {
								orderDetailMethodDataMap.put(choice.getId(), OrderDetailMethodData.createNewInstance(method,choice));
							}
							
						}
					});
				}
			}
		});
	}
	
	/**
	 * Reloads every non-deleted table and repairs its state. Re-checkout tables that are no longer
	 * eating are dropped. Combined and shared tables are linked to their main table, and open
	 * orders are attached with their details. Tables whose order is gone, or that are left over
	 * under online method 1, are reset. Tables queued for deletion are removed after the pass.
	 */
	public void createSubbranchTableDatas() {
		subbranchTableDataMap=cateTableManager.getSubbranchTableTable().getAllConMapDataNotDelete();
		ArrayList<Long> errTableKey= new ArrayList<>();
		subbranchTableDataMap.forEach(new BiConsumer<Long,SubbranchTableData>() {

			@Override
			public void accept(Long tableId, SubbranchTableData tableData) {
				// A table on the re-checkout floor with status below eating is queued for deletion
				// and skips linking and code reservation.
				if (tableData.getFloorId()==CateSerializableManager.getInstance().getRecheckoutFloorId()&&tableData.getStatus()<ApplicationConfig.TABLE_STATUS_EATING) {// 是否是重新结账桌号
					errTableKey.add(tableData.getId());
				} else {
					// A non-zero combineId names the main table. The child gets the main table as
					// parent and is added to its combined list, and a missing main table leaves
					// the child unlinked.
					if (tableData.getCombineId()!=0) {
						SubbranchTableData mainTable = subbranchTableDataMap.get(tableData.getCombineId());
						if (mainTable!=null) {
							tableData.setParentData(mainTable);
							mainTable.getCombineTableDataList().add(tableData);
						}
					} else if (tableData.getIsVirtual()==MixunTableData.TRUE &&tableData.getFloorId()!=getRecheckoutFloorId()) {
						SubbranchTableData mainTable = subbranchTableDataMap.get(tableData.getShareId());
						if (mainTable!=null) {
							tableData.setParentData(mainTable);
							mainTable.getShareTableDataList().add(tableData);
						} 
					}
					// Loads the table's order and its real details, and points each detail and
					// each package sub-detail back at the order.
					if (tableData.getOrderId()!=0) {
						OrderInfoData orderInfoData=cateTableManager
								.getOrderInfoTable().findDataById(tableData.getOrderId());
						if (orderInfoData!=null) {
							orderInfoData.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
							for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
								orderDetailData.setOrderInfoData(orderInfoData);
								if (orderDetailData.getOrderDetailDatas().size()>0) {
									for (OrderDetailData packageDetailData :orderDetailData.getOrderDetailDatas() ) {
										packageDetailData.setOrderInfoData(orderInfoData);
									}
								}
							}
							tableData.setOrderInfoData(orderInfoData);
						} else {
							// The order row is missing, so the table is reset to empty and
							// uncombined. A shared table is also queued for deletion, and the
							// reset is saved.
							tableData.setOrderId(0);
							tableData.setStatus(ApplicationConfig.TABLE_STATUS_EMPTY);
							tableData.setCombineId(0);
							if (tableData.getShareId()!=0) {
								tableData.setShareId(0);
								errTableKey.add(tableData.getId());
							}
							cateTableManager.getSubbranchTableTable().update(tableData);
						}
					} else if (getCurSubbranchSettingData()!=null 
							&&getCurSubbranchSettingData().getOnlineMethod()==1
							&&tableData.getStatus()>ApplicationConfig.TABLE_STATUS_EMPTY){
						// Under online method 1, an occupied table with no order is reset to
						// empty. A shared one is queued for deletion, and the reset is saved.
						tableData.setStatus(ApplicationConfig.TABLE_STATUS_EMPTY);
						tableData.setCombineId(0);
						if (tableData.getShareId()!=0) {
							tableData.setShareId(0);
							errTableKey.add(tableData.getId());
						}
						cateTableManager.getSubbranchTableTable().update(tableData);
					} else if (getCurSubbranchSettingData()!=null 
							&&getCurSubbranchSettingData().getOnlineMethod()==1
							&&tableData.getStatus()==ApplicationConfig.TABLE_STATUS_EMPTY
							&&tableData.getShareId()!=0) {
						// Under online method 1, an empty table that still has a share id is
						// queued for deletion.
						errTableKey.add(tableData.getId());
					}
					// Reserves each table's active code so getCodeString() will not hand it out
					// again.
					if (!tableData.getActiveCode().isEmpty()) {
						codeStringList.add(tableData.getActiveCode());
					}
				}
			}
		});
		// Deletion runs after the forEach. Each queued table is marked deleted, saved, then
		// removed from the in-memory map.
		for (Long key : errTableKey) {
			subbranchTableDataMap.get(key).setIsDelete(MixunTableData.TRUE);
			cateTableManager.getSubbranchTableTable().update(subbranchTableDataMap.get(key));
			subbranchTableDataMap.remove(key);
		}

	}
	/**
	 * Replaces the floor map. It includes the synthetic floors, which initialize() stores before
	 * calling this.
	 */
	public void createSubbranchFloorDatas() {
		this.subbranchFloorDataMap = cateTableManager.getSubbranchFloorTable().getAllMapDataNotDelete();
	}
	/**
	 * Linear scan over tables that have an order attached. orderId is unboxed for the comparison.
	 */
	public OrderInfoData findTableOrder(Long orderId) {
		for (SubbranchTableData tableData :subbranchTableDataMap.values()) {
			if (tableData.getOrderInfoData()!=null&&tableData.getOrderInfoData().getId()==orderId) {
				return tableData.getOrderInfoData();
			}
		}
		return null;
	}
	/**
	 * @return the clientVersionCode
	 */
	public int getClientVersionCode() {
		return clientVersionCode;
	}
	/**
	 * @return the created
	 */
	public boolean isCreated() {
		return created;
	}
	
	public void setCurrTakeoutOrderInfoData(OrderInfoData currTakeoutOrderInfoData) {
		this.currTakeoutOrderInfoData = currTakeoutOrderInfoData;
	}
	public OrderInfoData getCurrTakeoutOrderInfoData() {
		return currTakeoutOrderInfoData;
	}
	public ArrayList<OrderDetailData> getCurTakeoutOrderDetailList() {
		return curTakeoutOrderDetailList;
	}
	public void setCurTakeoutOrderDetailList(ArrayList<OrderDetailData> curTakeoutOrderDetailList) {
		this.curTakeoutOrderDetailList = curTakeoutOrderDetailList;
	}
	public HashMap<Long, VoidCheckoutData> getOnlinePayCheckoutDataMap() {
		return onlinePayCheckoutDataMap;
	}
	public void setCurrTakeselfOrderInfoData(OrderInfoData currTakeselfOrderInfoData) {
		this.currTakeselfOrderInfoData = currTakeselfOrderInfoData;
	}
	public OrderInfoData getCurrTakeselfOrderInfoData() {
		return currTakeselfOrderInfoData;
	}
	public ArrayList<OrderDetailData> getCurTakeselfOrderDetailList() {
		return curTakeselfOrderDetailList;
	}
	public void setCurTakeselfOrderDetailList(ArrayList<OrderDetailData> curTakeselfOrderDetailList) {
		this.curTakeselfOrderDetailList = curTakeselfOrderDetailList;
	}
	public long getWorkRecordDataId() {
		// 0 stands for no clock-in record.
		if (workRecordData==null) {
			return 0;
		}else {
			return workRecordData.getId();
		}
	}
	
	public long getWorkDutyTimeId() {
		// 0 stands for no duty record.
		if (workDutyTimeData==null) {
			return 0;
		}else {
			return workDutyTimeData.getId();
		}
	}
	
	/**
	 * Filters by floor with special rules. The re-checkout floor lists only tables that are
	 * eating, and the waiting floor always gives an empty list. Any other floor lists all its
	 * tables.
	 */
	public ArrayList<SubbranchTableData> getTableListByFloorId(long id) {
		ArrayList<SubbranchTableData> dataList= new ArrayList<>();
		for(SubbranchTableData data :subbranchTableDataMap.values()){
			if(id==data.getFloorId()){
			if (id==getRecheckoutFloorId()) {
				if (data.getStatus()==ApplicationConfig.TABLE_STATUS_EATING) {
				dataList.add(data);
				}
			}else if (id!=getWaitListFloorId()){
				dataList.add(data);
			}
			}
		}
		return dataList;
	}
	/**
	 * 创建待接单桌号数据
	 * */
	public void createShoppingCartData() {
		waitTableList.clear();
		waitTableOrderDetailMap.clear();
		ArrayList<ShoppingCartData> shoppingCartDatas = CateAppManager.getInstance().getCateTableManager().getShoppingCartTable().getDataByStatus(0);
		Collections.sort(shoppingCartDatas);
		for (ShoppingCartData data : shoppingCartDatas) {
			if (data!=null) {
				// Looked up in the table table, not in subbranchTableDataMap.
				SubbranchTableData tableData=CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().findDataById(data.getTableId());
				if (tableData!=null) {
					tableData.setShoppingCartData(data);
					OrderInfoData orderInfoData=new OrderInfoData();
					ArrayList<OrderDetailData> orderDetailDatas =shoppingCartTurnOrderDetail(data);
					orderInfoData.setOrderDetailDatas(orderDetailDatas);
					waitTableOrderDetailMap.put(data.getId(), orderDetailDatas);
					tableData.setOrderInfoData(orderInfoData);
					waitTableList.add(tableData);
				}
			}
		}
	}
	/**
	 * Converts one cart into order details, one per cart product still found in the product table;
	 * products that are not found are skipped. Cart property choices are copied onto the product's
	 * defaults, package groups become the product's groups, and the price fields are set from the
	 * resulting detail. A null cart or product list gives an empty list.
	 */
	private ArrayList<OrderDetailData> shoppingCartTurnOrderDetail(ShoppingCartData data) {
		ArrayList<OrderDetailData> orderDetailDatas=new ArrayList<>();
		if (data ==null||data.getProductList()==null) {
			return orderDetailDatas;
		}
		for (ProductTempData productTempData : data.getProductList()) {
			ProductData productData= CateAppManager.getInstance().getCateTableManager().getProductTable().findDataById(productTempData.getProductId());
			if (productData==null) {
				continue;
			}
			if (productTempData.getProperties()!=null) {
				for (ProductPropertyData productPropertyData :productTempData.getProperties()) {
					if(productPropertyData.getChooseList()!=null){
						for (ProductPropertyChooseData  productPropertyChooseData: productPropertyData.getChooseList()) {
							// Marks every choice sent in the cart as selected on the cart's own
							// property objects.
							productPropertyChooseData.setDefaultSelected(MixunTableData.TRUE);;
						}
					}
				}
			}
			if (productTempData.getGroupList()!=null) {
				for (PackageGroupData packageGroupData : productTempData.getGroupList()) {
					if (packageGroupData.getDetailList()!=null) {
						// Groups that carry a detail list get type 1 before being copied to the
						// product and built into its cart package.
						packageGroupData.setType(1);
					}
				}
				productData.setGroupList(productTempData.getGroupList());
				productData.createShoppingCartPackage();
			}
			if (productTempData.getProperties()!=null&&productData.getProperties()!=null) {
				// Maps property id to the choice ids picked in the cart. For example, property 5
				// with choices 11 and 12 picked gives {5: [11, 12]}.
				HashMap<Long, ArrayList<Long>> chooseMap= new HashMap<>();
				for (ProductPropertyData productPropertyData :productTempData.getProperties()) {
					if(productPropertyData.getChooseList()!=null){
						for (ProductPropertyChooseData  productPropertyChooseData: productPropertyData.getChooseList()) {
							if (productPropertyChooseData!=null) {
								if (chooseMap.get(productPropertyData.getPropertyId())!=null) {
									chooseMap.get(productPropertyData.getPropertyId()).add(productPropertyChooseData.getChooseId());
								} else {
									ArrayList<Long> chooseList= new ArrayList<>();
									chooseList.add(productPropertyChooseData.getChooseId());
									chooseMap.put(productPropertyData.getPropertyId(), chooseList);
								}
							}
						}
					}
				}
				// Sets the product's own defaults to match the cart. With {5: [11]}, choice 11 of
				// property 5 becomes selected and choice 12 unselected, and any property missing
				// from the map ends up fully unselected.
				for (ProductPropertyData productPropertyData : productData.getProperties()) {
					if(productPropertyData.getChooseList()!=null){
						for (ProductPropertyChooseData  productPropertyChooseData: productPropertyData.getChooseList()) {
							if (productPropertyChooseData!=null) {
								if (chooseMap.get(productPropertyData.getPropertyId())!=null
										&& chooseMap.get(productPropertyData.getPropertyId()).contains(productPropertyChooseData.getChooseId())) {
									productPropertyChooseData.setDefaultSelected(MixunTableData.TRUE);
								} else {
									productPropertyChooseData.setDefaultSelected(MixunTableData.FALSE);
								}
							}
						}
					}
				}
			}
			// Rebuilt after the defaults change so the detail below uses the cart's choices.
			productData.createOrderDetailPropertyData();
			OrderDetailData orderDetailData=CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", productTempData.getCount());
			// A package detail not yet tied to an order gets its package and property prices
			// computed from its contents.
			if (orderDetailData.getIsPackage()==MixunTableData.TRUE&&orderDetailData.getOrderId()==0) {
				orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
				orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
			}
			// Coupon type 2 sets the base discount to 1 and the base coupon to the full amount
			// before privileges.
			if (productTempData.getCouponType()==2) {
				orderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
				orderDetailData.setBaseCoupon(orderDetailData.getAmountWithoutPrivilege());
				orderDetailData.setCouponType(2);
			}

			orderDetailData.setRemark(productTempData.getRemark());
			// The true price is taken after any coupon adjustment above, and setTrueAmount() then
			// derives the amount from it.
			orderDetailData.setTruePrice(orderDetailData.getAmountWithPrivilege());
			orderDetailData.setTrueAmount();
			orderDetailDatas.add(orderDetailData);
		}
		return orderDetailDatas;
	}
	/**
	 * @return the waitTableList
	 */
	public ArrayList<SubbranchTableData> getWaitTableList() {
		return waitTableList;
	}
	public void setWaitTableList(ArrayList<SubbranchTableData> waitTableList) {
		this.waitTableList = waitTableList;
	}
	/**
	 * @return the waitTableOrderDetailMap
	 */
	public HashMap<Long,ArrayList<OrderDetailData>> getWaitTableOrderDetailMap() {
		return waitTableOrderDetailMap;
	}
	public void setWaitTableOrderDetailMap(HashMap<Long,ArrayList<OrderDetailData>> waitTableOrderDetailMap) {
		this.waitTableOrderDetailMap = waitTableOrderDetailMap;
	}
	/**
	 * All tables on the floor with no status filter, unlike getTableListByFloorId(); the waiting
	 * and re-checkout floors included.
	 */
	public ArrayList<SubbranchTableData> getTableDatas(long id){
		ArrayList<SubbranchTableData> daArrayList= new ArrayList<>();
		for(SubbranchTableData tableData :subbranchTableDataMap.values()){
			if (tableData.getFloorId()== id) {
				daArrayList.add(tableData);
			}
		}
		return daArrayList;
	}
	
	/**
	 * A new list of the current tables, so adding to it does not change the map.
	 */
	public ArrayList<SubbranchTableData> getTableDatas( ){
		ArrayList<SubbranchTableData> daArrayList= new ArrayList<>();
		for(SubbranchTableData tableData :subbranchTableDataMap.values()){
			daArrayList.add(tableData);
		}
		return daArrayList;
	}
	
	/**
	 * Top-level categories taken fresh from the map, unsorted, unlike productCategoryDataStandard.
	 */
	public ArrayList<ProductCategoryData> getCategoryDatas(){
		ArrayList<ProductCategoryData> categoryArrayList= new ArrayList<>();
		for(ProductCategoryData categoryData :productCategoryDataMap.values()){
			if (categoryData.getParentId()==0) {
				categoryArrayList.add(categoryData);
			}
		}
		return categoryArrayList;
	}

	public int getActionCode() {
		return actionCode;
	}
	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	
	public ArrayList<String> getCombineIndexList() {
		return combineIndexList;
	}

	public HashMap<String,SubbranchTableData> getMainCombineTableMap() {
		return mainCombineTableMap;
	}
	/**
	 * @return the waitListFloor
	 */
	public SubbranchFloorData getWaitListFloor() {
		return waitListFloor;
	}

	public SubbranchFloorData getReCheckoutFloor() {
		return reCheckoutFloor;
	}
	
	
	public void setKitchenPresenter(StaffAccountData kitchenPresenter) {
		this.kitchenPresenter = kitchenPresenter;
	}
	public StaffAccountData getKitchenPresenter() {
		return kitchenPresenter;
	}
	
	
	public int getCurOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	
	
	public HashMap<String,String> getExtentionDeviceUUIDMap() {
		return extentionDeviceUUIDMap;
	}
	
	
	
	public ArrayList<OrderInfoData> getShowTakeOutOrderinfoDatas() {
		return showTakeOutOrderinfoDatas;
	}
	public void setShowTakeOutOrderinfoDatas(ArrayList<OrderInfoData> showTakeOutOrderinfoDatas) {
		this.showTakeOutOrderinfoDatas = showTakeOutOrderinfoDatas;
	}
	
	public ArrayList<OrderInfoData> getShowTakeselfOrderinfoDatas() {
		return showTakeselfOrderinfoDatas;
	}
	public void setShowTakeselfOrderinfoDatas(ArrayList<OrderInfoData> showTakeselfOrderinfoDatas) {
		this.showTakeselfOrderinfoDatas = showTakeselfOrderinfoDatas;
	}
	public HashMap<Long, MemberInfoData> getCurMemberMap() {
		return curMemberMap;
	}
	public ArrayList<MemberWalletRecordData> getMemberConsumeList() {
		return memberConsumeList;
	}
	public ArrayList<MemberWalletRecordData> getMemberRechargeList() {
		return memberRechargeList;
	}
	
	public void setCurMemberInfoData(MemberInfoData curMemberInfoData) {
		this.curMemberInfoData=curMemberInfoData;
	}
	public MemberInfoData getCurMemberInfoData() {
		return curMemberInfoData;
	}
	
	public void setCurMemberPageMax(int pageTotal) {
		this.curMemberPageMax=pageTotal;
	}
	public int getCurMemberPageMax() {
		return curMemberPageMax;
	}
	
	public boolean isGetData() {
		return isGetData;
	}
	public void setGetData(boolean isGetData) {
		this.isGetData = isGetData;
	}
	public void setMemberOrder(OrderInfoData orderData) {
		this.memberOrder=orderData;
	}
	public OrderInfoData getMemberOrder() {
		return memberOrder;
	}
	public void setMemberTrade(OrderTradeData tradeData) {
		this.memberTrade=tradeData;
	}
	public OrderTradeData getMemberTrade() {
		return memberTrade;
	}
	public void setMemberOrderDetailList(ArrayList<OrderDetailData> orderDetailList) {
		// Copies into the existing list rather than replacing it, so references from
		// getMemberOrderDeitalList() see the new contents.
		this.memberOrderDeitalList.clear();
		this.memberOrderDeitalList.addAll(orderDetailList);
	}
	public ArrayList<OrderDetailData> getMemberOrderDeitalList() {
		return memberOrderDeitalList;
	}
	public int getOffDutyFlag() {
		return offDutyFlag;
	}
	public void setOffDutyFlag(int offDutyFlag) {
		this.offDutyFlag = offDutyFlag;
	}
	public void setMTAccessTokenDat(MTAccessTokenData mtAccessTokenData) {
		this.mtAccessTokenData=mtAccessTokenData;
	}
	public MTAccessTokenData getMtAccessTokenData() {
		return mtAccessTokenData;
	}
	public void setWaiMaiOrderUrl(String waimaiOrderUrl) {
		this.waimaiOrderUrl=waimaiOrderUrl;
	}
	public String getWaimaiOrderUrl() {
		return waimaiOrderUrl;
	}
	
	public boolean isHoliday() {
		return isHoliday;
	}
	
	public void setHoliday(boolean isHoliday) {
		this.isHoliday = isHoliday;
	}
	public HashMap<Long, List<OrderDetailData>> getOrderDetailDataHsahMap() {
		return orderDetailDataHsahMap;
	}
	
	
	/**
	 * Returns the method templates of one type. Calling it before createProductMethodDatas() finds
	 * productMethodDatas still null.
	 */
	public ArrayList<ProductMethodData> getProductMethodDatasByType(int type) {
		ArrayList<ProductMethodData> methodDatas =new ArrayList<>();
		for (ProductMethodData data : productMethodDatas) {
			if (data!=null&&data.getType()==type) {
				methodDatas.add(data);
			}
		}
		return methodDatas;
	}
	public boolean isMultiShif() {
		// False when no settings are loaded or the setting's flag is not TRUE.
		if (curSubbranchSettingData==null) {
			return false;
		}
		if (curSubbranchSettingData.getIsMultiShift()==MixunTableData.TRUE) {
			return true;
		}
		return false;
	}
	
	
	public CouponsData getCurCouponsData() {
		return curCouponsData;
	}
	
	public void setCurCouponsData(CouponsData curCouponsData) {
		this.curCouponsData = curCouponsData;
	}
	public ArrayList<OrderDetailData> getCouponOrderDetails() {
		return couponOrderDetails;
	}
	
	public void setCouponOrderDetails(ArrayList<OrderDetailData> couponOrderDetails) {
		this.couponOrderDetails = couponOrderDetails;
	}
	public HashMap<Long,Integer> getUsedCouponHahsMap() {
		return usedCouponHahsMap;
	}
	
	public void setUsedCouponHahsMap(HashMap<Long,Integer> usedCouponHahsMap) {
		this.usedCouponHahsMap = usedCouponHahsMap;
	}
	
	/**
	 * @return the id of the curStaffAccountData, or 0
	 */
	public long getUserId() {
		return curStaffAccountData==null?0:curStaffAccountData.getId();
	}
	
	/**
	 * True when the union-pay switch is off, or when it is on and the union type is "KQ". Only an
	 * enabled switch with another type hides it.
	 */
	public boolean getUnionShow(){
		//使用银联
		if (CateXmlConfig.getUserConfig().getBoolean("switch_union_pay",false) ) {
			if (!curSubbranchSettingData.getUnionType().equals("KQ")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only when the union-pay switch is on and the union type is "KQ".
	 */
	public boolean isUnionPos() {
		if (CateXmlConfig.getUserConfig().getBoolean("switch_union_pay", false) ) {
			if (curSubbranchSettingData.getUnionType().equals("KQ") ) {
				return true;
			}
		}
		return false;
	}
	public UnionRecordData getUnionRecordData() {
		return unionRecordData;
	}
	public void setUnionRecordData(UnionRecordData unionRecordData) {
		this.unionRecordData=unionRecordData;
	}
	public HashMap<String,UnionRecordData> getUnionRecordHashMap() {
		return unionRecordHashMap;
	}
	public void setUnionRecordHashMap(HashMap<String,UnionRecordData> unionRecordHashMap) {
		this.unionRecordHashMap=unionRecordHashMap;
	}
	public void setNeedRefreshQueue(boolean needRefreshQueue) {
		this.needRefreshQueue=needRefreshQueue;
	}
	public boolean isNeedRefreshQueue() {
		return needRefreshQueue;
	}

	public HashMap<Long, ArrayList<ProductPriceConditionData>> getPriceDataConditionMap() {
		return priceDataConditionMap;
	}
	
	public void setPriceDataConditionMap(HashMap<Long, ArrayList<ProductPriceConditionData>> priceDataConditionMap) {
		this.priceDataConditionMap = priceDataConditionMap;
	}
	
	public ArrayList<ProductPriceSettingData> getProductPriceSettingList() {
		return productPriceSettingList;
	}
	
	public void setProductPriceSettingList(ArrayList<ProductPriceSettingData> productPriceSettingList) {
		this.productPriceSettingList = productPriceSettingList;
	}
	public HashMap<String,Boolean> getExtentionLockStatus() {
		return extentionLockStatus;
	}

	/**
	 * Reloads price settings and their conditions and groups the conditions into lists keyed by
	 * price-setting id. The old settings list is emptied before the reference is replaced, so a
	 * caller still holding it sees an empty list.
	 */
	public void createProductPriceData() {
		productPriceSettingList.clear();
		productPriceSettingList = cateTableManager.getProductPriceSettingTable().getAllDataListNotDelete();
		priceDataConditionMap.clear();
		ArrayList<ProductPriceConditionData> productPriceConditionDatas = cateTableManager.getProductPriceConditionTable().getAllDataListNotDelete();
		for (ProductPriceConditionData productPriceConditionData : productPriceConditionDatas) {
			if (priceDataConditionMap.get(productPriceConditionData.getProductPriceSettingId())!=null
					&& !priceDataConditionMap.get(productPriceConditionData.getProductPriceSettingId()).contains(productPriceConditionData)) {
				priceDataConditionMap.get(productPriceConditionData.getProductPriceSettingId()).add(productPriceConditionData);
			}else{
				ArrayList<ProductPriceConditionData> priceConditionDatas = new ArrayList<>();
				priceConditionDatas.add(productPriceConditionData);
				priceDataConditionMap.put(productPriceConditionData.getProductPriceSettingId(), priceConditionDatas);
			}
		}
	}

	/**
	 * Returns every product whose auto-loading flag is not FALSE. It also refills
	 * autoLoadingProduct with their ids, which isAddFrist() relies on.
	 */
	public ArrayList<ProductData> getAutoLoadingProductDatas() {
		ArrayList<ProductData> productDatas= new ArrayList<>();
		autoLoadingProduct.clear();
		for (ProductData productData : productMap.values()) {
			if (productData !=null &&  productData.getIsAutoloading() != MixunTableData.FALSE) {
				productDatas.add(productData);
				autoLoadingProduct.add(productData.getId());
			}
		}
		return productDatas;
	}
	
	/**
	 * Returns false as soon as an auto-loading detail appears a second time by equals(). It
	 * returns true otherwise, including when getAutoLoadingProductDatas() has not yet recorded any
	 * ids.
	 */
	public boolean isAddFrist(ArrayList<OrderDetailData> orderDetailDatas) {
		ArrayList<OrderDetailData> list= new ArrayList<>();
		if(autoLoadingProduct.size()>0){
			for (OrderDetailData orderDetailData : orderDetailDatas) {
				if (orderDetailData!=null&&autoLoadingProduct.contains(orderDetailData.getProductId())) {
					if (!list.contains(orderDetailData)) {
						list.add(orderDetailData);
					}else {
						return false;
					}	
				}
			}
		}
		return true;
	}

	public HashMap<String, Image> getImageMap() {
		return imageMap;
	}
	public void setImageMap(HashMap<String, Image> imageMap) {
		this.imageMap = imageMap;
	}

	public boolean isNeedRefreshPayEatMain() {
		return needRefreshPayEatMain;
	}
	public void setNeedRefreshPayEatMain(boolean needRefreshPayEatMain) {
		this.needRefreshPayEatMain = needRefreshPayEatMain;
	}

	public boolean isEnableTray() {
		return isEnableTray;
	}

	public void setEnableTray(boolean isEnableTray) {
		this.isEnableTray = isEnableTray;
	}
	public boolean isMXCPSucceed() {
		return isMXCPSucceed;
	}
	public void setMXCPSucceed(boolean isMXCPSucceed) {
		this.isMXCPSucceed = isMXCPSucceed;
	}

	public boolean isCateCity(){
		// True only when settings exist and the custom-store value equals the cate-city constant.
		if (curSubbranchSettingData==null) {
			return false;
		}
		if (curSubbranchSettingData.getIsCustomStore()==ApplicationConfig.SUBBRANCH_CUSTOM_STORE_CATE_CITY) {
			return true;
		}
		return false;
	}
	public String getCacheKey(){
		return cacheKey;
	}
	public void setCacheKey(String cacheKey){
		this.cacheKey = cacheKey;
	}

	/**
	 * The live list, so callers change it directly.
	 */
	public ArrayList<String> getPadLoginedList() {
		return padLoginedList;
	}

}
