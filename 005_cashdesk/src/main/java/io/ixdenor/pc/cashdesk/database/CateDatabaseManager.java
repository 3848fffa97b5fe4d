/*
 * Builds the cash desk's local database layer on top of MixunDatabaseManager. It holds many table
 * objects, each built with this manager and handed out through getters. createTables runs a series
 * of SQL table scripts and then adds indexes. checkVersion compares the version stored under
 * database_version in the user config with the inherited databaseVertion; for an older non-zero
 * value it replays cumulative schema changes in onUpdateTables and then saves the new version.
 * initialize calls createStartLong on a subset of the table objects, and all direct SQL here goes
 * through the overridden execute, which discards SQLException so a failed statement never stops
 * the steps after it.
 */
package io.ixdenor.pc.cashdesk.database;

import com.drasatro.javafx.config.MXXmlConfig;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.table.AphorismTable;
import io.ixdenor.pc.cashdesk.database.table.AppExceptionTable;
import io.ixdenor.pc.cashdesk.database.table.AppModuleTable;
import io.ixdenor.pc.cashdesk.database.table.AppNoticeTable;
import io.ixdenor.pc.cashdesk.database.table.BookRecordTable;
import io.ixdenor.pc.cashdesk.database.table.BookSettingTable;
import io.ixdenor.pc.cashdesk.database.table.BookTableTypeTable;
import io.ixdenor.pc.cashdesk.database.table.BuyerAccountTable;
import io.ixdenor.pc.cashdesk.database.table.BuyerRecordTable;
import io.ixdenor.pc.cashdesk.database.table.ChatIsReceiveTable;
import io.ixdenor.pc.cashdesk.database.table.ChatTable;
import io.ixdenor.pc.cashdesk.database.table.CheckoutTable;
import io.ixdenor.pc.cashdesk.database.table.CouponLogTable;
import io.ixdenor.pc.cashdesk.database.table.CouponTable;
import io.ixdenor.pc.cashdesk.database.table.CreditRecordTable;
import io.ixdenor.pc.cashdesk.database.table.CreditUserTable;
import io.ixdenor.pc.cashdesk.database.table.DictReasonTable;
import io.ixdenor.pc.cashdesk.database.table.EatSubbranchCashRegisterSettingTable;
import io.ixdenor.pc.cashdesk.database.table.ExtentionPrintSettingTable;
import io.ixdenor.pc.cashdesk.database.table.LogConfirmPayRecordTable;
import io.ixdenor.pc.cashdesk.database.table.MarketDiscountTable;
import io.ixdenor.pc.cashdesk.database.table.MarketLuckyDrawActivityTable;
import io.ixdenor.pc.cashdesk.database.table.MarketLuckyDrawProductTable;
import io.ixdenor.pc.cashdesk.database.table.MarketLuckyDrawRecordTable;
import io.ixdenor.pc.cashdesk.database.table.MarketSecondKillActivityTable;
import io.ixdenor.pc.cashdesk.database.table.MarketSecondKillProductTable;
import io.ixdenor.pc.cashdesk.database.table.MarketSecondKillRecordTable;
import io.ixdenor.pc.cashdesk.database.table.MemberAddressTable;
import io.ixdenor.pc.cashdesk.database.table.MemberInfoTable;
import io.ixdenor.pc.cashdesk.database.table.MemberLevelTable;
import io.ixdenor.pc.cashdesk.database.table.MemberPointLogTable;
import io.ixdenor.pc.cashdesk.database.table.MemberPointRuleTable;
import io.ixdenor.pc.cashdesk.database.table.MemberRechargeSettingTable;
import io.ixdenor.pc.cashdesk.database.table.MemberWalletRecordTable;
import io.ixdenor.pc.cashdesk.database.table.NotifyTable;
import io.ixdenor.pc.cashdesk.database.table.OrderAddressTable;
import io.ixdenor.pc.cashdesk.database.table.OrderDetailMethodTable;
import io.ixdenor.pc.cashdesk.database.table.OrderDetailPropertyTable;
import io.ixdenor.pc.cashdesk.database.table.OrderDetailTable;
import io.ixdenor.pc.cashdesk.database.table.OrderInfoTable;
import io.ixdenor.pc.cashdesk.database.table.OrderReceiptTable;
import io.ixdenor.pc.cashdesk.database.table.OrderRefundTable;
import io.ixdenor.pc.cashdesk.database.table.OrderTradeDetailTable;
import io.ixdenor.pc.cashdesk.database.table.OrderTradeTable;
import io.ixdenor.pc.cashdesk.database.table.PayModelTable;
import io.ixdenor.pc.cashdesk.database.table.PreventRepeatActionTable;
import io.ixdenor.pc.cashdesk.database.table.PrinterCacheTable;
import io.ixdenor.pc.cashdesk.database.table.PrinterDeviceTable;
import io.ixdenor.pc.cashdesk.database.table.PrinterSettingTable;
import io.ixdenor.pc.cashdesk.database.table.PrinterSwitchTable;
import io.ixdenor.pc.cashdesk.database.table.PrinterTemplateTable;
import io.ixdenor.pc.cashdesk.database.table.ProductCategoryTable;
import io.ixdenor.pc.cashdesk.database.table.ProductMakeTable;
import io.ixdenor.pc.cashdesk.database.table.ProductMethodTable;
import io.ixdenor.pc.cashdesk.database.table.ProductPriceConditionTable;
import io.ixdenor.pc.cashdesk.database.table.ProductPriceSettingTable;
import io.ixdenor.pc.cashdesk.database.table.ProductPriceTable;
import io.ixdenor.pc.cashdesk.database.table.ProductTable;
import io.ixdenor.pc.cashdesk.database.table.QueueOrderTable;
import io.ixdenor.pc.cashdesk.database.table.QueueSettingTable;
import io.ixdenor.pc.cashdesk.database.table.QueueTableTable;
import io.ixdenor.pc.cashdesk.database.table.SettingAmountTable;
import io.ixdenor.pc.cashdesk.database.table.ShoppingCartTable;
import io.ixdenor.pc.cashdesk.database.table.StaffAccountTable;
import io.ixdenor.pc.cashdesk.database.table.StaffAuthorizationRecordsTable;
import io.ixdenor.pc.cashdesk.database.table.SubbranchBusinessTimeTable;
import io.ixdenor.pc.cashdesk.database.table.SubbranchCashboxTable;
import io.ixdenor.pc.cashdesk.database.table.SubbranchFloorTable;
import io.ixdenor.pc.cashdesk.database.table.SubbranchMachineSettingTable;
import io.ixdenor.pc.cashdesk.database.table.SubbranchSettingTable;
import io.ixdenor.pc.cashdesk.database.table.SubbranchTable;
import io.ixdenor.pc.cashdesk.database.table.SubbranchTableClearRecordTable;
import io.ixdenor.pc.cashdesk.database.table.SubbranchTableTable;
import io.ixdenor.pc.cashdesk.database.table.UnionRecordTable;
import io.ixdenor.pc.cashdesk.database.table.WorkDutyTimeTable;
import io.ixdenor.pc.cashdesk.database.table.WorkRecordDetailTable;
import io.ixdenor.pc.cashdesk.database.table.WorkRecordTable;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.sql.SQLException;

/**
 * Every table object receives this manager in its constructor. The fields fall into two groups:
 * the first group is built by field initializers and the rest are assigned in the constructor, so
 * both are in place once construction finishes.
 */
public class CateDatabaseManager extends MixunDatabaseManager {
    /**
     * User-level XML config from CateXmlConfig. checkVersion reads and writes only its
     * database_version key, so the schema version is kept in this config rather than in a database
     * table.
     */
    private MXXmlConfig userconfig = CateXmlConfig.getUserConfig();

    /**
     * Java runs super(currentVersion) first, then the field initializers such as userconfig and
     * appExceptionTable in declaration order, and only then the assignments below. The fields set
     * here have no initializer, so nothing overwrites them afterwards. A table object that is
     * given neither an initializer nor an assignment here stays null, and initialize would throw
     * NullPointerException if it calls createStartLong on it.
     */
    public CateDatabaseManager(int currentVersion) {
        super(currentVersion);

        workRecordDetailTable = new WorkRecordDetailTable(this);
        queueSettingTable = new QueueSettingTable(this);
        queueOrderTable = new QueueOrderTable(this);
        queueTableTable = new QueueTableTable(this);

        productTable = new ProductTable(this);
        productCategoryTable = new ProductCategoryTable(this);
        productMakeTable = new ProductMakeTable(this);
        productMethodTable = new ProductMethodTable(this);

        printerDeviceTable = new PrinterDeviceTable(this);
        printerSettingTable = new PrinterSettingTable(this);
        printerSwitchTable = new PrinterSwitchTable(this);
        printerTemplateTable = new PrinterTemplateTable(this);

        printerCacheTable = new PrinterCacheTable(this);
        orderAddressTable = new OrderAddressTable(this);
        orderInfoTable = new OrderInfoTable(this);
        orderRefundTable = new OrderRefundTable(this);
        orderDetailTable = new OrderDetailTable(this);
        orderDetailMethodTable = new OrderDetailMethodTable(this);
        orderDetailPropertyTable = new OrderDetailPropertyTable(this);
        orderTradeTable = new OrderTradeTable(this);
        orderTradeDetailTable = new OrderTradeDetailTable(this);
        orderReceiptTable = new OrderReceiptTable(this);
        marketSecondKillActivityTable = new MarketSecondKillActivityTable(this);
        marketSecondKillProductTable = new MarketSecondKillProductTable(this);
        marketSecondKillRecordTable = new MarketSecondKillRecordTable(this);
        marketLuckyDrawActivityTable = new MarketLuckyDrawActivityTable(this);
        marketLuckyDrawProductTable = new MarketLuckyDrawProductTable(this);
        marketLuckyDrawRecordTable = new MarketLuckyDrawRecordTable(this);
        preventRepeatActionTable = new PreventRepeatActionTable(this);
        chatTable = new ChatTable(this);
        chatIsReceiveTable = new ChatIsReceiveTable(this);
        aphorismTable = new AphorismTable(this);
        marketDiscountTable = new MarketDiscountTable(this);
        productPriceTable = new ProductPriceTable(this);
        bookTableTypeTable = new BookTableTypeTable(this);
        bookRecordTable = new BookRecordTable(this);
        checkoutTable = new CheckoutTable(this);
        bookSettingTable = new BookSettingTable(this);
        subbranchBusinessTimeTable = new SubbranchBusinessTimeTable(this);
        creditRecordTable = new CreditRecordTable(this);
        creditUserTable = new CreditUserTable(this);
        subbranchTableClearRecordTable = new SubbranchTableClearRecordTable(this);
        eatSubbranchCashRegisterSettingTable = new EatSubbranchCashRegisterSettingTable(this);
        unionRecordTable = new UnionRecordTable(this);
        memberPointRuleTable = new MemberPointRuleTable(this);
        memberPointLogTable = new MemberPointLogTable(this);
        logConfirmPayRecordTable = new LogConfirmPayRecordTable(this);
        couponTable = new CouponTable(this);
        couponLogTable = new CouponLogTable(this);
        appModuleTable = new AppModuleTable(this);
        shoppingCartTable = new ShoppingCartTable(this);
        productPriceConditionTable = new ProductPriceConditionTable(this);
        productPriceSettingTable = new ProductPriceSettingTable(this);
        subbranchMachineSettingTable = new SubbranchMachineSettingTable(this);
        extentionPrintSettingTable = new ExtentionPrintSettingTable(this);
        staffAuthorizationRecordsTable = new StaffAuthorizationRecordsTable(this);
        settingAmountTable = new SettingAmountTable(this);
    }
    
	/**
	 * Builds a fresh schema by running each table script through the inherited
	 * createTablesFromFile, then adds six indexes. Scripts are grouped roughly by area: branch,
	 * member, payment and staff, queue, product, printer, order and marketing. Tables that came
	 * later are also created by a block of onUpdateTables: subbranchMachineSetting,
	 * extention_print_setting, staffAuthorizationRecords and settingAmount. As a result, a fresh
	 * database and an upgraded one both end up with those tables.
	 */
	public void createTables() {
    	System.out.println("createTables");
    	createTablesFromFile("/table/appException.sql");        
    	createTablesFromFile("/table/subbranch.sql");       
    	createTablesFromFile("/table/subbranchSetting.sql");  
 		createTablesFromFile("/table/subbranchFloor.sql");    
 		createTablesFromFile("/table/subbranchTable.sql");    
 		createTablesFromFile("/table/subbranchCashbox.sql"); 
 		
 		createTablesFromFile("/table/memberInfo.sql");
 		createTablesFromFile("/table/memberAddress.sql");
 		createTablesFromFile("/table/memberLevel.sql");
 		createTablesFromFile("/table/memberWalletRecord.sql");
 		createTablesFromFile("/table/memberRechargeSetting.sql");
 		
    	createTablesFromFile("/table/payModel.sql");            
    	createTablesFromFile("/table/dictReason.sql");          
    	createTablesFromFile("/table/buyerAccount.sql");       
    	createTablesFromFile("/table/buyerRecord.sql");        
		createTablesFromFile("/table/notify.sql");              
		createTablesFromFile("/table/appNotice.sql");           
		createTablesFromFile("/table/staffAccount.sql");        
		createTablesFromFile("/table/workRecord.sql");          
		createTablesFromFile("/table/workDutyTime.sql");      
		createTablesFromFile("/table/queueSetting.sql");        
		createTablesFromFile("/table/queueOrder.sql");          
		createTablesFromFile("/table/queueTable.sql");          
		createTablesFromFile("/table/product.sql");             
		createTablesFromFile("/table/productCategory.sql");   
		createTablesFromFile("/table/productMake.sql");        
		createTablesFromFile("/table/productMethod.sql");       
		 
		createTablesFromFile("/table/printerDevice.sql");       
		createTablesFromFile("/table/printerSetting.sql");      
		createTablesFromFile("/table/printerSwitch.sql");       
		createTablesFromFile("/table/printerTemplate.sql");    
		
		createTablesFromFile("/table/printerCache.sql"); 
		createTablesFromFile("/table/orderAddress.sql");         
		createTablesFromFile("/table/orderDetail.sql");          
		createTablesFromFile("/table/orderDetailMethod.sql");    
		createTablesFromFile("/table/orderDetailProperty.sql");  
		createTablesFromFile("/table/orderInfo.sql");            
		createTablesFromFile("/table/orderRefund.sql");          
		createTablesFromFile("/table/orderTrade.sql");           
		createTablesFromFile("/table/orderTradeDetail.sql"); 
		
		createTablesFromFile("/table/orderReceiptTable.sql");
		
		createTablesFromFile("/table/workRecordDetail.sql");
		createTablesFromFile("/table/marketSecondKillActivity.sql");
		createTablesFromFile("/table/marketSecondKillProduct.sql");
		createTablesFromFile("/table/marketSecondKillRecord.sql");
		createTablesFromFile("/table/marketLuckyDrawRecord.sql");
		createTablesFromFile("/table/marketLuckyDrawActivity.sql");
		createTablesFromFile("/table/marketLuckyDrawProduct.sql");
		createTablesFromFile("/table/preventRepeatAction.sql");
		createTablesFromFile("/table/ChatData.sql");
		createTablesFromFile("/table/ChatIsReceive.sql");
		createTablesFromFile("/table/aphorism.sql");
		// Sits directly after aphorism.sql, so it is reached only after that table's script has
		// run; moving it above that line would reverse that order. It also requires
		// CateAppManager.getInstance().getRestaurantWorker() to return a worker whenever
		// createTables is called, or this line throws NullPointerException.
		CateAppManager.getInstance().getRestaurantWorker().inputAphorismDat2DB();
		
		createTablesFromFile("/table/marketDiscount.sql");
		createTablesFromFile("/table/productPrice.sql");
		createTablesFromFile("/table/bookTableType.sql");
		createTablesFromFile("/table/bookRecord.sql");
		createTablesFromFile("/table/Checkout.sql");
		createTablesFromFile("/table/bookSetting.sql");
		createTablesFromFile("/table/subbranchBusinessTime.sql");
		createTablesFromFile("/table/creditRecord.sql");
		createTablesFromFile("/table/creditUser.sql");
		createTablesFromFile("/table/subbranchClearTableRecord.sql");
		
		 createTablesFromFile("/table/eatSubbranchCashRegisterSetting.sql");
		
		 createTablesFromFile("/table/unionRecord.sql");
		
		createTablesFromFile("/table/memberPointRule.sql");
		createTablesFromFile("/table/memberPointLog.sql");
		
		createTablesFromFile("/table/logConfirmPayRecord.sql");
		
		createTablesFromFile("/table/coupon.sql");
		createTablesFromFile("/table/couponLog.sql");
		
		createTablesFromFile("/table/appModule.sql");//模块开关表
		
		createTablesFromFile("/table/shoppingCart.sql");
		createTablesFromFile("/table/productPriceCondition.sql");
		createTablesFromFile("/table/productPriceSetting.sql");
		createTablesFromFile("/table/subbranchMachineSetting.sql");

		createTablesFromFile("/table/extention_print_setting.sql"); //扩展打印表

		createTablesFromFile("/table/staffAuthorizationRecords.sql");

		createTablesFromFile("/table/settingAmount.sql");

		
		// Indexes come last because each needs its table's script to have run first. They go
		// through the overridden execute, so an index that already exists or a missing table only
		// drops that one statement and the rest still run. The same six statements, with the same
		// names, also appear in the oldVersion <= 4 and oldVersion <= 5 blocks of onUpdateTables.
		System.out.println("createIndexs");
		
		//创建索引
		
		//order_info
		execute("create index order_info_work_record_id_index on order_info(workRecordId)");
		execute("create index order_info_trade_id_index on order_info(tradeId)");
		//order_detail
		execute("create index order_detail_order_id_index on order_detail(orderId)");
		
		//order_trade
		execute("create index order_trade_work_record_id_index on order_trade(workRecordId)");
		//order_trade_detail
		execute("create index order_trade_detail_trade_id_index on order_trade_detail(tradeId)");
		//prevent_repeat_action
		execute("create index prevent_repeat_action_uuid_index on prevent_repeat_action(uuid)");

	}
    
    /**
     * Reads the stored version with a default of "0" and parses it in base 10, so a non-numeric
     * value throws NumberFormatException. A stored 0, whether the key was never written or was
     * saved as 0, skips upgrading, and this method then writes nothing. A value equal to or above
     * databaseVertion also does nothing. Example: a stored "4" with a databaseVertion of 13 calls
     * onUpdateTables(4), which applies the blocks bounded 4 through 12, then saves "13".
     */
    public void checkVersion() {
    	int oldVersion = Integer.parseInt(userconfig.getString("database_version", "0"), 10);    	
    	if (oldVersion!=0&&oldVersion<databaseVertion) {
    		onUpdateTables(oldVersion);
    		// The new version is saved only after onUpdateTables returns. Because execute swallows
    		// SQL errors, a statement that failed still counts as applied, and its block is not
    		// replayed on the next start.
    		userconfig.setValue("database_version", String.valueOf(databaseVertion)).saveConfig();
    	}
    }
    
    /**
     * Passes all statements to MixunDatabaseManager.execute and discards any SQLException without
     * logging it, so callers never see a failure. This lets createTables and onUpdateTables issue
     * create index or ALTER TABLE ADD statements that fail when the object already exists without
     * aborting what follows. Being public, this behaviour also applies to every other caller that
     * uses this manager to run SQL.
     */
    @Override
	public void execute(String... sqls) {
		try {
			super.execute(sqls);
		} catch (SQLException e) {
		}
	}
    
    /**
     * Applies schema changes as a cascade of independent if blocks, not else-if, so every block
     * whose bound is at or above oldVersion runs, in ascending order. Example: oldVersion 7 runs
     * the blocks bounded 7, 8, 9, 10, 11 and 12 and skips those bounded 1 to 6. Each block holds
     * the changes that a database stored at its bound or below still lacks. checkVersion never
     * passes 0, so the first block is reached only for a stored version of 1.
     */
    private void onUpdateTables(int oldVersion) {
    	System.err.println("oldVersion>>"+oldVersion);
		if(oldVersion <= 1) {
			// ADD with a DEFAULT gives every existing order_info row that default, so older orders
			// read autoLoadingCount as 0 rather than NULL.
			execute("ALTER TABLE order_info ADD autoLoadingCount SMALLINT DEFAULT 0");
		    // Changes a column's type in four steps: add a temporary column with the new type,
		    // copy the values into it, drop the old column, then rename the temporary one to the
		    // old name. The UPDATE has to run before the DROP, or the stored values are lost when
		    // the old column goes.
		    execute("ALTER TABLE member_point_log ADD point1 INT DEFAULT 0");
		    execute("UPDATE member_point_log SET point1 = point");
		    execute("ALTER TABLE member_point_log DROP COLUMN point");
		    execute("RENAME COLUMN member_point_log.point1 to point");

		    // Same four-step swap for product.weightPer, moving it to DECIMAL(11,5). The rename at
		    // the end frees the name weightPer1 for the next block.
		    execute("ALTER TABLE product ADD weightPer1 DECIMAL(11,5) DEFAULT 0.00000");
		    execute("UPDATE product SET weightPer1 = weightPer");
		    execute("ALTER TABLE product DROP COLUMN weightPer");
		    execute("RENAME COLUMN product.weightPer1 to weightPer");

		    execute("ALTER TABLE work_record ADD peopleCount INT DEFAULT 0");
		    execute("ALTER TABLE product ALTER COLUMN introduction SET DATA TYPE VARCHAR(50)");
		}

		if(oldVersion <= 2) {
		    // Repeats the swap to move weightPer from DECIMAL(11,5) to DECIMAL(14,8). A database
		    // stored at version 1 gets both swaps in turn. Reusing the temporary name weightPer1
		    // works only because the previous block has already renamed it back to weightPer.
		    execute("ALTER TABLE product ADD weightPer1 DECIMAL(14,8) DEFAULT 0.00000000");
		    execute("UPDATE product SET weightPer1 = weightPer");
		    execute("ALTER TABLE product DROP COLUMN weightPer");
		    execute("RENAME COLUMN product.weightPer1 to weightPer");

		}

		if(oldVersion <= 3) {
		    // labelConfig has no DEFAULT, so existing printer_device rows hold NULL in it.
		    execute("ALTER TABLE printer_device ADD labelConfig LONG VARCHAR");
		}

		if (oldVersion <= 4) {
			// The same five indexes that createTables builds at the end, with the same names.
			// Databases stored at version 4 or below gain them here. If one already exists,
			// execute drops the error and the next statement still runs.
			execute("create index order_info_work_record_id_index on order_info(workRecordId)");
			execute("create index order_info_trade_id_index on order_info(tradeId)");
			execute("create index order_detail_order_id_index on order_detail(orderId)");
			execute("create index order_trade_work_record_id_index on order_trade(workRecordId)");
			execute("create index order_trade_detail_trade_id_index on order_trade_detail(tradeId)");

		}

		if (oldVersion <= 5){
			execute("create index prevent_repeat_action_uuid_index on prevent_repeat_action(uuid)");
			// Creates this table only on upgrade. A fresh database gets it from the same script in
			// createTables.
			createTablesFromFile("/table/subbranchMachineSetting.sql");

			// Changes telephone to VARCHAR(32) in place with SET DATA TYPE, unlike the
			// copy-and-rename swap used for weightPer.
			execute("ALTER TABLE order_info ALTER COLUMN telephone SET DATA TYPE VARCHAR(32)");
		}

		if (oldVersion <= 6) {
			// cacheSource has no DEFAULT, so existing printer_cache rows hold NULL in it.
			execute("ALTER TABLE printer_cache ADD cacheSource LONG VARCHAR");
			// As with subbranchMachineSetting in the previous block, this table is created by its
			// script here for upgrades and is also listed in createTables.
			createTablesFromFile("/table/extention_print_setting.sql");
			execute("ALTER TABLE subbranch_setting ADD isNewPayEatModel SMALLINT DEFAULT 0");

			execute("ALTER TABLE member_level ADD deductionPercentage SMALLINT DEFAULT 100");
			execute("ALTER TABLE member_level ADD specialLevel SMALLINT DEFAULT 0");

			execute("ALTER TABLE order_info ADD isTakeAway SMALLINT DEFAULT 0");
		}

		if(oldVersion <=7){
			execute("ALTER TABLE order_detail ADD returnTime TIMESTAMP DEFAULT '2010-01-01 08:00:00'");
		}

		if(oldVersion <=8){
			execute("ALTER TABLE order_detail ADD refundCount SMALLINT DEFAULT 0");
		}
		
		if(oldVersion <=9){
			// Third table that is both created here for upgrades and listed in createTables, so
			// databases of either origin end up with it.
			createTablesFromFile("/table/staffAuthorizationRecords.sql");
			
			execute("ALTER TABLE subbranch_setting ADD isCustomStore SMALLINT DEFAULT 0");
			
			execute("ALTER TABLE member_info ADD lastActivateTime TIMESTAMP DEFAULT '2010-01-01 08:00:00'");
			
			execute("ALTER TABLE member_info ADD lastDepositAmount DECIMAL(9,2) DEFAULT 0.00");
			
			execute("ALTER TABLE staff_account ADD maxRechargeBase DECIMAL(11,2) DEFAULT 0.00");
			execute("ALTER TABLE staff_account ADD maxRechargeGift DECIMAL(11,2) DEFAULT 0.00");
		}
		
		if(oldVersion <=10){
			// settingAmount.sql runs here for upgrades and near the end of createTables for fresh
			// databases.
			createTablesFromFile("/table/settingAmount.sql");
			
			execute("ALTER TABLE work_record ADD rechargeAlipayAmount DECIMAL(9,2) DEFAULT 0.00");
			execute("ALTER TABLE work_record ADD rechargeCashCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record ADD rechargeUnionCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record ADD rechargeWxpayCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record ADD rechargeAlipayCount SMALLINT DEFAULT 0");
			// rechargeOtherPayType has no DEFAULT, so existing work_record rows hold NULL there.
			// Every other column added in this block states a default.
			execute("ALTER TABLE work_record ADD rechargeOtherPayType LONG VARCHAR");
			
			execute("ALTER TABLE staff_account ADD isSlotCard SMALLINT DEFAULT 0");
			execute("ALTER TABLE staff_account ADD tableId BIGINT DEFAULT 0");
			execute("ALTER TABLE staff_account ADD steamerIp VARCHAR(50) DEFAULT ''");
			execute("ALTER TABLE staff_account ADD tvIp VARCHAR(30) DEFAULT ''");
			execute("ALTER TABLE staff_account ADD steamerBluetooth VARCHAR(30) DEFAULT ''");
			execute("ALTER TABLE staff_account ADD cashBoxPwd VARCHAR(64) DEFAULT ''");
			
			execute("ALTER TABLE subbranch_setting ADD teachingVideoUrl LONG VARCHAR DEFAULT ''");
			execute("ALTER TABLE subbranch_setting ADD gejiangDeviceNum SMALLINT DEFAULT 0");
			execute("ALTER TABLE subbranch_setting ADD videoVersionCode SMALLINT DEFAULT 0");
			execute("ALTER TABLE subbranch_setting ADD padPicture VARCHAR(50) DEFAULT ''");

			execute("ALTER TABLE product ADD isCooking SMALLINT DEFAULT 0");
			execute("ALTER TABLE product ADD cookingTime SMALLINT DEFAULT 0");
			execute("ALTER TABLE product ADD cookingFire SMALLINT DEFAULT 1");
			execute("ALTER TABLE product ADD productVideoUrl LONG VARCHAR DEFAULT ''");
			execute("ALTER TABLE product ADD videoVersionCode SMALLINT DEFAULT 0");
			execute("ALTER TABLE product ADD isCirculation SMALLINT DEFAULT 0");
			execute("ALTER TABLE product ADD isPadShow SMALLINT DEFAULT 1");
			
			// order_detail receives isCooking, cookingTime and cookingFire with the same defaults
			// as the product columns added above, cookingFire starting at 1 in both tables.
			execute("ALTER TABLE order_detail ADD isCooked SMALLINT DEFAULT 0");
			execute("ALTER TABLE order_detail ADD isCooking SMALLINT DEFAULT 0");
			execute("ALTER TABLE order_detail ADD cookingTime SMALLINT DEFAULT 0");
			execute("ALTER TABLE order_detail ADD cookingFire SMALLINT DEFAULT 1");
			
			execute("ALTER TABLE product_category ADD picture VARCHAR(50) DEFAULT ''");

			execute("ALTER TABLE subbranch ADD localPhotoList LONG VARCHAR DEFAULT ''");
		}
		
		if(oldVersion <=11){
			execute("ALTER TABLE CHECKOUT ADD isCollection SMALLINT DEFAULT 0");
		}
		
		if(oldVersion <=12){
			execute("ALTER TABLE work_record ADD orderOriginalAmount DECIMAL(9,2) DEFAULT 0.00");
			execute("ALTER TABLE work_record ADD openTableCount SMALLINT DEFAULT 0");

			execute("ALTER TABLE order_detail ADD cookingTimeSecond SMALLINT DEFAULT 0");
			// cookingTimeSecond is added to both order_detail and product in the same block, each
			// defaulting to 0.
			execute("ALTER TABLE product ADD cookingTimeSecond SMALLINT DEFAULT 0");

			execute("ALTER TABLE creditRecord ADD couponAmount DECIMAL(9,2) DEFAULT 0.00");
			// DECIMAL(3,2) holds values from -9.99 to 9.99 with two decimals, so the default 1.00
			// fits.
			execute("ALTER TABLE staff_account ADD minCreditBackDiscount DECIMAL(3,2) DEFAULT 1.00");
		}
		
	}
    
    /**
     * Fields from here through workDutyTimeTable are created by their own initializers, which Java
     * runs after super(currentVersion) and before the constructor body, in declaration order. The
     * constructor does not assign them again.
     */
    private AppExceptionTable appExceptionTable = new AppExceptionTable(this);
    public AppExceptionTable getAppExceptionTable() {
    	return appExceptionTable;
    }
    
    private SubbranchTable subbranchTable = new SubbranchTable(this);
    public SubbranchTable getSubbranchTable() {
    	return subbranchTable;
    }
    
    private SubbranchSettingTable subbranchSettingTable = new SubbranchSettingTable(this);
    public SubbranchSettingTable getSubbranchSettingTable() {
    	return subbranchSettingTable;
    }
    
    private SubbranchFloorTable subbranchFloorTable = new SubbranchFloorTable(this);
    public SubbranchFloorTable getSubbranchFloorTable() {
    	return subbranchFloorTable;
    }
    
    private SubbranchTableTable subbranchTableTable = new SubbranchTableTable(this);
    public SubbranchTableTable getSubbranchTableTable() {
    	return subbranchTableTable;
    }
    
    private SubbranchCashboxTable subbranchCashboxTable = new SubbranchCashboxTable(this);
    public SubbranchCashboxTable getSubbranchCashboxTable() {
    	return subbranchCashboxTable;
    }
    
    /**
     * Has no getter in this class; here it is used only by initialize.
     */
    private MemberInfoTable memberInfoTable = new MemberInfoTable(this);
    
    private MemberAddressTable memberAddressTable = new MemberAddressTable(this);
    public MemberAddressTable getMemberAddressTable() {
    	return memberAddressTable;
    }
    
    private MemberLevelTable memberLevelTable = new MemberLevelTable(this);
    public MemberLevelTable getMemberLevelTable() {
    	return memberLevelTable;
    }
    
    /**
     * Also has no getter here; initialize is its only use in this class.
     */
    private MemberWalletRecordTable memberWalletRecordTable = new MemberWalletRecordTable(this);
    
    private MemberRechargeSettingTable memberRechargeSettingTable = new MemberRechargeSettingTable(this);
    public MemberRechargeSettingTable getMemberRechargeSettingTable() {
    	return memberRechargeSettingTable;
    }
    
    private PayModelTable payModelTable = new PayModelTable(this);
    public PayModelTable getPayModelTable() {
    	return payModelTable;
    }

    private DictReasonTable dictReasonTable = new DictReasonTable(this);
	public DictReasonTable getDictReasonTable() {
		return dictReasonTable;
	}
	
    private BuyerAccountTable buyerAccountTable = new BuyerAccountTable(this);
    public BuyerAccountTable getBuyerAccountTable() {
    	return buyerAccountTable;
    }
    
    private BuyerRecordTable buyerRecordTable = new BuyerRecordTable(this);
    public BuyerRecordTable getBuyerRecordTable() {
    	return buyerRecordTable;
    }
    
    private NotifyTable notifyTable = new NotifyTable(this);
    public NotifyTable getNotifyTable() {
    	return notifyTable;
    }
    
    private AppNoticeTable appNoticeTable = new AppNoticeTable(this);
    public AppNoticeTable getAppNoticeTable() {
    	return appNoticeTable;
    }
    
    private StaffAccountTable staffAccountTable = new StaffAccountTable(this);
    public StaffAccountTable getStaffAccountTable() {
    	return staffAccountTable;
    }
    
    private WorkRecordTable workRecordTable = new WorkRecordTable(this);
    public WorkRecordTable getWorkRecordTable() {
    	return workRecordTable;
    }
    
    private WorkDutyTimeTable workDutyTimeTable = new WorkDutyTimeTable(this);
    public WorkDutyTimeTable getWorkDutyTimeTable() {
    	return workDutyTimeTable;
    }
    
    /**
     * First of the fields left without an initializer; from here on, each is assigned in the
     * constructor. It is the only table field with a setter, so a caller can swap in another
     * WorkRecordDetailTable after construction. initialize then calls createStartLong on whichever
     * instance is set at that moment.
     */
    private WorkRecordDetailTable workRecordDetailTable;
    public void setWorkRecordDetailTable(WorkRecordDetailTable workRecordDetailTable) {
    	this.workRecordDetailTable = workRecordDetailTable;
    }
    public WorkRecordDetailTable getWorkRecordDetailTable() {
    	return workRecordDetailTable;
    }
    
    private QueueSettingTable queueSettingTable;
    public QueueSettingTable getQueueSettingTable() {
    	return queueSettingTable;
    }
    
    private QueueOrderTable queueOrderTable;
    public QueueOrderTable getQueueOrderTable() {
    	return queueOrderTable;
    }
    
    private QueueTableTable queueTableTable;
    public QueueTableTable getQueueTableTable() {
    	return queueTableTable;
    }
    
    private ProductTable productTable;
    public ProductTable getProductTable() {
    	return productTable;
    }
    
    private ProductCategoryTable productCategoryTable;
    public ProductCategoryTable getProductCategoryTable() {
    	return productCategoryTable;
    }
    
    private ProductMakeTable productMakeTable;
    public ProductMakeTable getProductMakeTable() {
    	return productMakeTable;
    }
    
    private ProductMethodTable productMethodTable;
    public ProductMethodTable getProductMethodTable() {
    	return productMethodTable;
    }
    
    private PrinterDeviceTable printerDeviceTable;
    public PrinterDeviceTable getPrinterDeviceTable() {
    	return printerDeviceTable;
    }
    
    private PrinterSettingTable printerSettingTable;
    public PrinterSettingTable getPrinterSettingTable() {
    	return printerSettingTable;
    }
    
    private PrinterSwitchTable printerSwitchTable;
    public PrinterSwitchTable getPrinterSwitchTable() {
    	return printerSwitchTable;
    }
    
    private PrinterTemplateTable printerTemplateTable;
    public PrinterTemplateTable getPrinterTemplateTable() {
    	return printerTemplateTable;
    }
    
    private PrinterCacheTable printerCacheTable;
    public PrinterCacheTable getPrinterCacheTable() {
    	return printerCacheTable;
    }
    
    private OrderAddressTable orderAddressTable;
    public OrderAddressTable getOrderAddressTable() {
    	return orderAddressTable;
    }
    
    private OrderInfoTable orderInfoTable;
    public OrderInfoTable getOrderInfoTable() {
    	return orderInfoTable;
    }
    
    private OrderRefundTable orderRefundTable;
    public OrderRefundTable getOrderRefundTable() {
    	return orderRefundTable;
    }
    
    private OrderDetailTable orderDetailTable;
    public OrderDetailTable getOrderDetailTable() {
    	return orderDetailTable;
    }
    
    private OrderDetailMethodTable orderDetailMethodTable;
    public OrderDetailMethodTable getOrderDetailMethodTable() {
    	return orderDetailMethodTable;
    }
    
    private OrderDetailPropertyTable orderDetailPropertyTable;
    public OrderDetailPropertyTable getOrderDetailPropertyTable() {
    	return orderDetailPropertyTable;
    }
    
    private OrderTradeTable orderTradeTable;
    public OrderTradeTable getOrderTradeTable() {
    	return orderTradeTable;
    }
    
    private OrderTradeDetailTable orderTradeDetailTable;
    public OrderTradeDetailTable getOrderTradeDetailTable() {
    	return orderTradeDetailTable;
    }
    
    private OrderReceiptTable orderReceiptTable;
    public OrderReceiptTable getOrderReceiptTable() {
    	return orderReceiptTable;
    }

    /**
     * Its table gets an index on uuid, created at the end of createTables and in the oldVersion <=
     * 5 block.
     */
    private PreventRepeatActionTable preventRepeatActionTable;
    public PreventRepeatActionTable getPreventRepeatActionTable() {
        return preventRepeatActionTable;
    }
    
    private MarketSecondKillActivityTable marketSecondKillActivityTable;
    public MarketSecondKillActivityTable getMarketSecondKillActivityTable() {
    	return marketSecondKillActivityTable;
    }
    
    private MarketSecondKillProductTable marketSecondKillProductTable;
    public MarketSecondKillProductTable getMarketSecondKillProductTable() {
    	return marketSecondKillProductTable;
    }
    
    private MarketSecondKillRecordTable marketSecondKillRecordTable;
    public MarketSecondKillRecordTable getMarketSecondKillRecordTable() {
    	return marketSecondKillRecordTable;
    }
    
    private MarketLuckyDrawProductTable marketLuckyDrawProductTable;
    public MarketLuckyDrawProductTable getMarketLuckyDrawProductTable(){
    	return marketLuckyDrawProductTable;
    }
    
    private MarketLuckyDrawActivityTable marketLuckyDrawActivityTable;
    public MarketLuckyDrawActivityTable getMarketLuckyDrawActivityTable() {
    	return marketLuckyDrawActivityTable;
    }
    
    private MarketLuckyDrawRecordTable marketLuckyDrawRecordTable;
    public MarketLuckyDrawRecordTable getMarketLuckyDrawRecordTable() {
    	return marketLuckyDrawRecordTable;
    }
    private MarketDiscountTable marketDiscountTable;
    public MarketDiscountTable getMarketDiscountTable() {
    	return marketDiscountTable;
    }
    
    private ProductPriceTable productPriceTable;
    public ProductPriceTable getProductPriceTable() {
    	return productPriceTable;
    }
    
    private BookTableTypeTable bookTableTypeTable;
    public BookTableTypeTable getBookTableTypeTable(){
    	return bookTableTypeTable;
    }
    
    private CheckoutTable checkoutTable;
    public CheckoutTable getCheckoutTable(){
    	return checkoutTable;
    }
    
    private BookRecordTable bookRecordTable;
    public BookRecordTable getBookRecordTable(){
    	return bookRecordTable;
    }
    
    private BookSettingTable bookSettingTable;
    public BookSettingTable getBookSettingTable() {
    	return bookSettingTable;
    }

    private SubbranchBusinessTimeTable subbranchBusinessTimeTable;
    public SubbranchBusinessTimeTable getSubbranchBusinessTimeTable() {
    	return subbranchBusinessTimeTable;
    }
    
    private CreditRecordTable creditRecordTable;
    public CreditRecordTable getCreditRecordTable() {
    	return creditRecordTable;
    }
    
    private CreditUserTable creditUserTable;
    public CreditUserTable getCreditUserTable() {
    	return creditUserTable;
    }
    
    private ChatTable chatTable;
    public ChatTable getChatTable(){
		return chatTable;
	}
    
    private ChatIsReceiveTable chatIsReceiveTable;
    public ChatIsReceiveTable getChatIsReceiveTable(){
		return chatIsReceiveTable;
	}
    
    /**
     * In createTables its script is followed directly by the restaurant worker call, which depends
     * on that ordering.
     */
    private AphorismTable aphorismTable;
    public AphorismTable getAphorismTable(){
		return aphorismTable;
	}

    private SubbranchTableClearRecordTable subbranchTableClearRecordTable;
    public SubbranchTableClearRecordTable getSubbranchTableClearRecordTable() {
    	return subbranchTableClearRecordTable;
    }

    private EatSubbranchCashRegisterSettingTable eatSubbranchCashRegisterSettingTable;
    public EatSubbranchCashRegisterSettingTable getEatSubbranchCashRegisterSettingTable() {
    	return eatSubbranchCashRegisterSettingTable;
    }
	
	private UnionRecordTable unionRecordTable;
    public UnionRecordTable getUnionRecordTable() {
        return unionRecordTable;
    }

    private MemberPointRuleTable memberPointRuleTable;
    public MemberPointRuleTable getMemberPointRuleTable() {
    	return memberPointRuleTable;
    }

    private MemberPointLogTable memberPointLogTable;
    public MemberPointLogTable getMemberPointLogTable() {
    	return memberPointLogTable;
    }

    private LogConfirmPayRecordTable logConfirmPayRecordTable;
    public LogConfirmPayRecordTable getLogConfirmPayRecordTable(){
    	return logConfirmPayRecordTable;
    }

	private CouponTable couponTable;
	public CouponTable getCouponTable() {
		return couponTable;
	}
    private CouponLogTable couponLogTable;
	public CouponLogTable getCouponLogTable() {
		return couponLogTable;
	}

	/**
	 * Its script appModule.sql runs in createTables, and initialize calls createStartLong on this
	 * object.
	 */
	private AppModuleTable appModuleTable;//模块开关表
	public AppModuleTable getAppModuleTable(){return appModuleTable;}

	private ShoppingCartTable shoppingCartTable;
	public ShoppingCartTable getShoppingCartTable(){return shoppingCartTable;}

	private ProductPriceConditionTable productPriceConditionTable;
	public ProductPriceConditionTable getProductPriceConditionTable(){return productPriceConditionTable;}

	private ProductPriceSettingTable productPriceSettingTable;
	public ProductPriceSettingTable getProductPriceSettingTable(){return productPriceSettingTable;}

	/**
	 * subbranchMachineSetting.sql runs in createTables and in the oldVersion <= 5 block.
	 * initialize does not call createStartLong on this object.
	 */
	private SubbranchMachineSettingTable subbranchMachineSettingTable;
	public SubbranchMachineSettingTable getSubbranchMachineSettingTable(){ return subbranchMachineSettingTable;}

	/**
	 * extention_print_setting.sql runs in createTables and in the oldVersion <= 6 block. This
	 * object is also left out of initialize.
	 */
	private ExtentionPrintSettingTable extentionPrintSettingTable;
	public ExtentionPrintSettingTable getExtentionPrintSettingTable(){ return extentionPrintSettingTable;}

	/**
	 * staffAuthorizationRecords.sql runs in createTables and in the oldVersion <= 9 block, and
	 * initialize calls createStartLong on this object.
	 */
	private StaffAuthorizationRecordsTable staffAuthorizationRecordsTable;
	public StaffAuthorizationRecordsTable getStaffAuthorizationRecordsTable(){ return staffAuthorizationRecordsTable;}


	/**
	 * settingAmount.sql runs in createTables and in the oldVersion <= 10 block. This object is the
	 * last one that initialize handles.
	 */
	private SettingAmountTable settingAmountTable;
	public SettingAmountTable getSettingAmountTable(){ return settingAmountTable;}

    /**
     * Calls createStartLong on a subset of the table objects. productTable, printerDeviceTable,
     * payModelTable and subbranchSettingTable, among others, are not included. It reads fields
     * assigned in the constructor and through setWorkRecordDetailTable, so it works only on a
     * fully constructed manager.
     */
    public void initialize() {
    	subbranchTableTable.createStartLong();
    	appExceptionTable.createStartLong();
    	memberInfoTable.createStartLong();
    	memberAddressTable.createStartLong();
    	memberWalletRecordTable.createStartLong();
    	memberRechargeSettingTable.createStartLong();
        appExceptionTable.createStartLong();
        buyerRecordTable.createStartLong();
        appNoticeTable.createStartLong();
        staffAccountTable.createStartLong();
        workRecordTable.createStartLong();
        workRecordDetailTable.createStartLong();
        workDutyTimeTable.createStartLong();
        queueSettingTable.createStartLong();
        queueOrderTable.createStartLong();
        queueTableTable.createStartLong();
        printerCacheTable.createStartLong();
        orderAddressTable.createStartLong();
        orderInfoTable.createStartLong();
        orderRefundTable.createStartLong();
        orderDetailTable.createStartLong();
        orderDetailMethodTable.createStartLong();
        orderDetailPropertyTable.createStartLong();
        orderTradeTable.createStartLong();
        orderTradeDetailTable.createStartLong();
        orderReceiptTable.createStartLong();
        marketSecondKillActivityTable.createStartLong();
        marketSecondKillProductTable.createStartLong();
        marketSecondKillRecordTable.createStartLong();
        marketLuckyDrawActivityTable.createStartLong();
        marketLuckyDrawProductTable.createStartLong();
        marketLuckyDrawRecordTable.createStartLong();
        chatTable.createStartLong();
        chatIsReceiveTable.createStartLong();
        aphorismTable.createStartLong();
        marketDiscountTable.createStartLong();
        productPriceTable.createStartLong();
        bookTableTypeTable.createStartLong();
        checkoutTable.createStartLong();
        bookRecordTable.createStartLong();
        bookSettingTable.createStartLong();
        subbranchBusinessTimeTable.createStartLong();
        creditRecordTable.createStartLong();
        creditUserTable.createStartLong();
        subbranchTableClearRecordTable.createStartLong();
        eatSubbranchCashRegisterSettingTable.createStartLong();
        unionRecordTable.createStartLong();
        memberPointLogTable.createStartLong();

        logConfirmPayRecordTable.createStartLong();

        couponTable.createStartLong();
        couponLogTable.createStartLong();

        appModuleTable.createStartLong();

        staffAuthorizationRecordsTable.createStartLong();
        
        settingAmountTable.createStartLong();
    }
}
