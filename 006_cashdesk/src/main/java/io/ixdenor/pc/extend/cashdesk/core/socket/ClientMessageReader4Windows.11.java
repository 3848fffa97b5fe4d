/*
 * Applies data pushed by the server over the client socket to the cash desk's in-memory store,
 * then refreshes whichever screen is affected. Each handler answers one action code given in its
 * MixunReadLogic annotation. It parses the string payload with fastjson into a sync wrapper and
 * walks the wrapper's record list. Live records go into a map held by cateSM, keyed by id (staff
 * by account), and records whose delete flag is set are removed. Store changes run on the calling
 * socket thread, while screen refreshes are posted with Platform.runLater so they run on the
 * JavaFX application thread. Two handlers write back to the server: extension print settings
 * request templates with action 2249, which syncGetPrintTemplate handles on reply, and deleting
 * the logged-in staff resends the stored login with action 4.
 */
package io.ixdenor.pc.extend.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;

import io.ixdenor.pc.extend.cashdesk.controller.LoginController;
import io.ixdenor.pc.extend.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CollectionPaperCardController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ProductNotifyController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SettingAmountController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.extend.cashdesk.controller.setting.PrinterSettingController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetPrintTemplate;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderDetailOperate;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueue;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncCollectionSettingAmountData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncCouponData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncExtentionPrintSettingData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncNotifyData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncOrderRefundData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncPrintTemplateData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncPrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncProductPriceConditionData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncProductPriceSettingData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncQueueTableData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncStaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncSubbranchSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponData;
import io.ixdenor.pc.extend.cashdesk.model.table.ExtentionPrintSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterTemplateData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPriceConditionData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPriceSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueTableData;
import io.ixdenor.pc.extend.cashdesk.model.table.SettingAmountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchSettingData;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;

/**
 * Every handler receives the worker that read the message and a socket message whose data is a
 * JSON string; the number in the annotation is the action code that handler answers.
 */
public class ClientMessageReader4Windows extends MixunReadInject<MixunClientWorker> {
	/**
	 * Application helper that the handlers use to show toast dialogs, reach the restaurant worker
	 * for number calling, and run syncCurrentControl after the store changes.
	 */
	private CateAppManager cApp;
	/**
	 * Shared store that the handlers mutate: maps of synced table records, plus the current login
	 * message, staff account, subbranch setting, device UUID and current extension print setting.
	 */
	private CateSerializableManager cateSM;
	
	/**
	 * 同步新的属性定价规则
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2242)
	public void syncProductPriceCondition(MixunClientWorker worker,MixunSocketData<String> socketData){
		// If the payload carries no list, the method returns without touching the store or the UI.
		SyncProductPriceConditionData syncProductPriceConditionData = JSON.parseObject(socketData.getData(), SyncProductPriceConditionData.class);
		if(syncProductPriceConditionData.getDataArrayList()!=null){
			for(ProductPriceConditionData productPriceConditionData:syncProductPriceConditionData.getDataArrayList()){
				if(productPriceConditionData!=null){
					// The record is put first and then removed if flagged deleted, so a deleted id
					// always ends up absent and a live id always replaces any older entry.
					cateSM.getProductPriceConditionMap().put(productPriceConditionData.getId(), productPriceConditionData);
					if(productPriceConditionData.getIsDelete()==MixunTableData.TRUE){
						cateSM.getProductPriceConditionMap().remove(productPriceConditionData.getId());
					}
				}
			}
			// Derived price data is rebuilt once per batch, after every condition is applied. Only
			// this handler triggers the rebuild; the price-setting handler below does not.
			cateSM.createProductPriceData();
			Platform.runLater(new Runnable() {  
				@Override  
				public void run() {
					// The price recalculation runs only when a checkout controller exists and
					// checkout is the current root screen; on any other screen nothing is
					// refreshed.
					if(MXController.getController(CheckoutController.class)!=null&&MXAppManager.getRootController() instanceof CheckoutController){
						((CheckoutController)MXController.getController(CheckoutController.class)).aboutPrice();
					}
				}
			});
		}else{
			return;
		}
	}
	
	/**
	 * 同步新的属性设置价格
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2243)
	public void syncProductPriceSetting(MixunClientWorker worker,MixunSocketData<String> socketData){
		SyncProductPriceSettingData syncProductPriceSettingData = JSON.parseObject(socketData.getData(), SyncProductPriceSettingData.class);
		if(syncProductPriceSettingData.getDataArrayList()!=null){
			for(ProductPriceSettingData productPriceSettingData:syncProductPriceSettingData.getDataArrayList()){
				if(productPriceSettingData!=null){
					// Same put-then-remove pattern as the condition handler: a record flagged
					// deleted is briefly stored and then dropped.
					cateSM.getProductPriceSettingMap().put(productPriceSettingData.getId(), productPriceSettingData);
					if(productPriceSettingData.getIsDelete()==MixunTableData.TRUE){
						cateSM.getProductPriceSettingMap().remove(productPriceSettingData.getId());
					}
				}
			}
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					if(MXController.getController(CheckoutController.class)!=null&&MXAppManager.getRootController() instanceof CheckoutController){
						((CheckoutController)MXController.getController(CheckoutController.class)).aboutPrice();
					}
				}
			});
			return ;
		}else{
			return ;
		}
	}
	
	/**
	 * 同步新的优惠券
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2244)
	public void syncCoupon(MixunClientWorker worker,MixunSocketData<String> socketData){
		SyncCouponData syncProductPriceSettingData = JSON.parseObject(socketData.getData(), SyncCouponData.class);
		if(syncProductPriceSettingData.getDataArrayList()!=null){
			for(CouponData couponData:syncProductPriceSettingData.getDataArrayList()){
				if(couponData!=null){
					// Deleted coupons are removed by id; all others are inserted or overwritten.
					if(couponData.getIsDelete()==MixunTableData.TRUE){
						cateSM.getCouponDataHashMap().remove(couponData.getId());
					}else{
						cateSM.getCouponDataHashMap().put(couponData.getId(), couponData);
					}
				}
			}
			Platform.runLater(()->{
				CheckoutController checkoutController = 	(CheckoutController) MXController.getController(CheckoutController.class);
				// Checkout coupons are refreshed only when checkout is the root screen. The
				// paper-card dialog is refreshed independently, only while it is showing, so both
				// can update from one push.
				if(checkoutController!=null&&MXAppManager.getRootController() instanceof CheckoutController){
					checkoutController.refreshCouponData();
				}
				CollectionPaperCardController cardController =   (CollectionPaperCardController)(Object)MXController.getController(CollectionPaperCardController.class);
				if(cardController!=null&&cardController.isShowing()){
					cardController.refreshCouponData();
				}
			});
		}
	}
	
	/**
	 * 同步新的外卖设置
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2247)
	public void syncExtentionPrintSetting(MixunClientWorker worker,MixunSocketData<String> socketData){
		SyncExtentionPrintSettingData syncProductPriceSettingData = JSON.parseObject(socketData.getData(), SyncExtentionPrintSettingData.class);
		if(syncProductPriceSettingData.getDataArrayList()!=null){
			// Collects every non-deleted setting in this batch; it is sent to the server
			// afterwards to ask for the matching print templates.
			ArrayList<ExtentionPrintSettingData> extentionPrintSettingDatas = new ArrayList<>();
			for(ExtentionPrintSettingData extentionPrintSettingData:syncProductPriceSettingData.getDataArrayList()){
				if(extentionPrintSettingData!=null){
					if(extentionPrintSettingData.getIsDelete()==MixunTableData.TRUE){
						cateSM.getExtentionPrintSettingMap().remove(extentionPrintSettingData.getId());
						// Deleting the setting that is currently in use also clears the current
						// selection, so no removed setting stays active.
						if(cateSM.getCurEextentionPrintSetting()!=null&&extentionPrintSettingData.getId() == cateSM.getCurEextentionPrintSetting().getId()){
							cateSM.setCurEextentionPrintSetting(null);
						}
					}else{
						extentionPrintSettingDatas.add(extentionPrintSettingData);
						cateSM.getExtentionPrintSettingMap().put(extentionPrintSettingData.getId(), extentionPrintSettingData);
						// When a current setting exists, only an update to that same id changes
						// it. It stays current only if its status is nonzero and it still has a
						// non-empty bound device id; otherwise the selection is cleared.
						if(cateSM.getCurEextentionPrintSetting()!=null){
							if(extentionPrintSettingData.getId() == cateSM.getCurEextentionPrintSetting().getId()){
								if(extentionPrintSettingData.getStatus()!=0&&extentionPrintSettingData.getBindDeviceId()!=null&&!extentionPrintSettingData.getBindDeviceId().isEmpty()){//status = 0,表示该记录已失效
									cateSM.setCurEextentionPrintSetting(extentionPrintSettingData);
								}else{
									cateSM.setCurEextentionPrintSetting(null);
								}
							}
						}else{
							// With no current setting, a record bound to this device's UUID is
							// adopted only when its status is 1. Example: a record bound to this
							// device with status 1 becomes current; the same record with status 0
							// is stored in the map but not selected.
							if(extentionPrintSettingData.getBindDeviceId()!=null&&extentionPrintSettingData.getBindDeviceId().equals(cateSM.getDeviceUUID())){//找到设备绑定的外卖打印机
								if(extentionPrintSettingData.getStatus()==1){
									cateSM.setCurEextentionPrintSetting(extentionPrintSettingData);
								}
							}
						}
					}
				}
			}
			// Runs after the whole batch, so the current control sees the final map and current
			// selection.
			cApp.syncCurrentControl();
			ActionGetPrintTemplate actionGetPrintTemplate = new ActionGetPrintTemplate();
			actionGetPrintTemplate.setExtentionPrintSettingDatas(extentionPrintSettingDatas);
			// The request is sent even when every record was deleted, in which case the list is
			// empty. The server's reply comes back as action 2249 and is handled by
			// syncGetPrintTemplate.
			worker.writeJsonData(new MixunSocketData().setAction(2249).setData(actionGetPrintTemplate));
		}
	}
	
	
	/**
	 * 获取最新绑定的打印机打印模板
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2249)
	public void syncGetPrintTemplate(MixunClientWorker worker,MixunSocketData<String> socketData){
		// The reply carries templates in a map, and only its values are used. The stored key is
		// each template's own id, not the reply map's key.
		ActionGetPrintTemplate actionGetPrintTemplate = JSON.parseObject(socketData.getData(), ActionGetPrintTemplate.class);
		for(PrinterTemplateData printerTemplateData:actionGetPrintTemplate.getTemplateMap().values()){
			if(printerTemplateData!=null){
				// A delete flag of 0 means live; any other value removes the template.
				if(printerTemplateData.getIsDelete()==0){
					cateSM.getPrinterTemplateDataHsahMap().put(printerTemplateData.getId(), printerTemplateData);
				}else{
					// Removal is guarded by containsKey, so a delete for an unknown id leaves the
					// map unchanged.
					if(cateSM.getPrinterTemplateDataHsahMap().containsKey(printerTemplateData.getId())){
						cateSM.getPrinterTemplateDataHsahMap().remove(printerTemplateData.getId());
					}
				}
			}
		}
	}
	
	
	/**
	 * 同步新的收银金额设置
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2250)
	public void syncCollectionSettingAmount(MixunClientWorker worker,MixunSocketData<String> socketData){
		SyncCollectionSettingAmountData syncData = JSON.parseObject(socketData.getData(), SyncCollectionSettingAmountData.class);
		// Unlike the earlier handlers, the list is iterated without first checking it for null.
		for(SettingAmountData settingAmountData:syncData.getDataArrayList()){
			if(settingAmountData!=null){
				if(settingAmountData.getIsDelete()==MixunTableData.TRUE){
					cateSM.getSettingAmountDataMap().remove(settingAmountData.getId());
				}else{
					cateSM.getSettingAmountDataMap().put(settingAmountData.getId(), settingAmountData);
				}
			}
		}
		// The amount-setting dialog is refreshed only while it is showing. The main collection
		// view is refreshed only when the main pane is the root screen and in collection mode.
		Platform.runLater(()->{
			SettingAmountController amountController = (SettingAmountController)(Object) MXController.getController(SettingAmountController.class);
			if(amountController!=null&&amountController.isShowing()){
				amountController.syncSettingAmount();
			}
			MainPaneController mainPaneController = (MainPaneController) MXController.getController(MainPaneController.class);
			MainCollectionController mainCollectionController = (MainCollectionController)MXController.getController(MainCollectionController.class);
			if(mainPaneController!=null&&MXAppManager.getRootController() instanceof MainPaneController&&mainPaneController.isCollection()){
				if(mainCollectionController!=null) mainCollectionController.initSettingAmount();
			}
		});
	}
	
	/**
	 * 同步最新商品提示
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2248)
	public void syncNotify(MixunClientWorker worker,MixunSocketData<String> socketData){
		SyncNotifyData syncData = JSON.parseObject(socketData.getData(), SyncNotifyData.class);
		// Same delete-or-upsert rule as coupons, keyed by notify id.
		for(NotifyData notifyData:syncData.getDataArrayList()){
			if(notifyData!=null){
				if(notifyData.getIsDelete()==MixunTableData.TRUE){
					cateSM.getNotifyDataHashMap().remove(notifyData.getId());
				}else{
					cateSM.getNotifyDataHashMap().put(notifyData.getId(), notifyData);
				}
			}
		}
		Platform.runLater(()->{
			ProductNotifyController productNotifyController = (ProductNotifyController)(Object) MXController.getController(ProductNotifyController.class);
			// Only an open notify dialog reloads its data; otherwise the new data is used the next
			// time it is built.
			if(productNotifyController!=null&&productNotifyController.isShowing()){
				productNotifyController.initNotifyData();
			}
		});
	}
	
	
	/**
	 * 同步员工账户信息
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2224)
	public void syncStaffAccountData(MixunClientWorker worker,MixunSocketData<String> socketData){
		SyncStaffAccountData syncData = JSON.parseObject(socketData.getData(), SyncStaffAccountData.class);
		for(StaffAccountData staffAccountData : syncData.getDataArrayList()){
			// The staff map is keyed by account, while the current-login check below compares ids.
			if(staffAccountData.getIsDelete() == MixunTableData.TRUE){
				cateSM.getAllStaffAccountHashMap().remove(staffAccountData.getAccount());
				// Deleting the account that is currently logged in shows a toast and re-sends the
				// stored login message as action 4.
				if(cateSM.getStaffAccount() != null && cateSM.getStaffAccount().getId() == staffAccountData.getId()){
					cApp.showToastDialogInRunnable("当前登录账号已被删除，请重新登录！",3);
					ActionMessageLogin actionMessageLogin = cateSM.getActionMessageLogin() ;
					if(worker!=null&&actionMessageLogin!=null){//重新绑定机器
						worker.writeJsonData(new MixunSocketData().setData(actionMessageLogin).setAction(4));
					}
				}
			}else {
				cateSM.getAllStaffAccountHashMap().put(staffAccountData.getAccount(), staffAccountData);
				// When the update is for the logged-in account, the current staff object is
				// replaced as well, so the session sees the new fields.
				if(cateSM.getStaffAccount()!=null && cateSM.getStaffAccount().getId() == staffAccountData.getId()){
					cateSM.setStaffAccount(staffAccountData);
				}
				// A refresh is posted for each non-deleted record, so a batch of N live records
				// schedules N UI refreshes. Deletions schedule none.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// The lock screen and the login screen each refresh only when they are the
						// root screen.
						if(MXController.getController(MainLockScreenController.class) != null
								&&MXAppManager.getRootController() instanceof MainLockScreenController){
							((MainLockScreenController)MXController.getController(MainLockScreenController.class)).syncStaff();
						}
						if(MXController.getController(LoginController.class) != null
								&&MXAppManager.getRootController() instanceof LoginController){
							((LoginController)MXController.getController(LoginController.class)).syncStaff();
						}
						SelectOrderPersonController selectOrderPersonController = (SelectOrderPersonController)(Object)MXController.getController(SelectOrderPersonController.class);
						if(selectOrderPersonController!=null&&selectOrderPersonController.isShowing()){//refresh select order person data
							selectOrderPersonController.initStaffAccount();
						}
					}
				});
			}
		}
		// Called once after the whole batch, whether the records were deleted or updated.
		cApp.syncCurrentControl();
	}
	
	/**
	 * 同步单笔订单全额退款信息
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2225)
	public void syncOrderRefund(MixunClientWorker worker,MixunSocketData<String> socketData){
		SyncOrderRefundData syncData = JSON.parseObject(socketData.getData(), SyncOrderRefundData.class);
		// Holds the store's own map reference, so the puts and removes below act directly on the
		// shared store.
		HashMap<Long, OrderRefundData> orderRefundHashMap =  cateSM.getOrderRefundMap();
		for(OrderRefundData orderRefundData : syncData.getDataArrayList()){
			if(orderRefundData.getIsDelete() == MixunTableData.TRUE){
				orderRefundHashMap.remove(orderRefundData.getId());
			}else{
				orderRefundHashMap.put(orderRefundData.getId(), orderRefundData);
			}
		}
		cApp.syncCurrentControl();
	}
	
	/**
	 * 同步更新门店本地存储信息
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2227)
	public void syncSubbeanchSettingInfo(MixunClientWorker worker,MixunSocketData<String> socketData){
		SyncSubbranchSettingData syncData = JSON.parseObject(socketData.getData(), SyncSubbranchSettingData.class);
		for(SubbranchSettingData subbranchSettingData : syncData.getDataArrayList()){
			// Only a record whose id matches the current subbranch setting replaces it; all other
			// records in the batch are ignored.
			if(subbranchSettingData.getId() == cateSM.getSubbranchSettingData().getId()){
				cateSM.setSubbranchSettingData(subbranchSettingData);
			}
		}
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Prices are recalculated on checkout after a subbranch change, because the
				// subbranch setting can affect pricing.
				if(MXController.getController(CheckoutController.class)!=null&&MXAppManager.getRootController() instanceof CheckoutController){
					((CheckoutController)MXController.getController(CheckoutController.class)).aboutPrice();
				}
			}
		});
		cApp.syncCurrentControl();
	}
	
	/**
	 * 更新本地存储的  小票模板信息
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2236)
	public void syncPrintTemplate(MixunClientWorker worker,MixunSocketData<String> socketData){
		SyncPrintTemplateData syncData = JSON.parseObject(socketData.getData(), SyncPrintTemplateData.class);
		for(PrinterTemplateData printTemplat : syncData.getDataArrayList()){
			if(printTemplat !=null){
				// Same rule as syncGetPrintTemplate: 0 keeps or updates the template, and any
				// other value removes it if present.
				if(printTemplat.getIsDelete()==0){
					cateSM.getPrinterTemplateDataHsahMap().put(printTemplat.getId(), printTemplat);
				}else{
					if(cateSM.getPrinterTemplateDataHsahMap().containsKey(printTemplat.getId())){
						cateSM.getPrinterTemplateDataHsahMap().remove(printTemplat.getId());
					}
				}
			}
		}
	}
	
	/**
	 * 同步号码牌前缀
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2237)
	public void syncQueueTableType(MixunClientWorker worker,MixunSocketData<String> socketData){
		SyncQueueTableData syncData = JSON.parseObject(socketData.getData(), SyncQueueTableData.class);
		for(QueueTableData queueTableData : syncData.getDataArrayList()){
			if(queueTableData !=null){
				if(queueTableData.getIsDelete()==0){
					cateSM.getQueueTableDataHashMap().put(queueTableData.getId(), queueTableData);
				}else{
					if(cateSM.getQueueTableDataHashMap().containsKey(queueTableData.getId())){
						cateSM.getQueueTableDataHashMap().remove(queueTableData.getId());
					}
				}
			}
		}
		
		// The queue is flagged for refresh in the store before syncCurrentControl runs.
		cateSM.setNeedRefreshQueue(true);
		cApp.syncCurrentControl();
	}
	
	/**
	 * 更新本地存储的 打印设备信息
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2228)
	public void syncPrinterDevice(MixunClientWorker worker,MixunSocketData<String> socketData){
		SyncPrinterDeviceData syncData = JSON.parseObject(socketData.getData(), SyncPrinterDeviceData.class);
		for(PrinterDeviceData printDevice : syncData.getDataArrayList()){
			if(printDevice !=null){
				if(printDevice.getIsDelete()==0){
					// Only live devices with inType 1 are stored. Live devices of other types are
					// neither added nor removed, so an existing entry for such an id stays as it
					// was.
					if(printDevice.getInType() == 1){
						cateSM.getPrinterDeviceMap().put(printDevice.getId(), printDevice);
					}
				}else{
					if(cateSM.getPrinterDeviceMap().containsKey(printDevice.getId())){
						cateSM.getPrinterDeviceMap().remove(printDevice.getId());
					}
				}
			}
		}
		
		// The printer settings controller is flagged directly on the socket thread, not through
		// Platform.runLater.
		if(MXController.getController(PrinterSettingController.class) != null){
			((PrinterSettingController) MXController.getController(PrinterSettingController.class)).setFlag(true);
		}
		
		cApp.syncCurrentControl();
	}
	
	/**
	 * 编辑订单推送失败信息提示
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(24012)
	public void orderDetailOprate(MixunClientWorker worker,MixunSocketData<String> socketData){
		ActionOrderDetailOperate actionOrderDetailOperate = JSON.parseObject(socketData.getData(), ActionOrderDetailOperate.class);
		// Shows the server's failure message for an order-detail edit as a toast.
		cApp.showToastDialogInRunnable(actionOrderDetailOperate.getMessage(),1);
	}
	
	
	/**
	 * 餐位队列相关操作
	 * @param worker
	 * @param socketData
	 */
	@MixunReadLogic(2140)
	public void actionQueue(MixunClientWorker worker,MixunSocketData<String> socketData){
		ActionQueue actionQueue = JSON.parseObject(socketData.getData(), ActionQueue.class);
		// Action 1 announces a queue number. Example: prefix "A" and code 12 give callNumber("A",
		// "12"). Every other action only shows the server's message as a toast.
		switch (actionQueue.getAction()) {
			case 1://叫号播报
				cApp.getRestaurantWorker().callNumber(actionQueue.getQueueOrderData().getCodePrefix(), String.valueOf(actionQueue.getQueueOrderData().getCode()));
				break;
			default:
				cApp.showToastDialogInRunnable(actionQueue.getMessage(), 1);
				break;
		}
	}
	
	/**
	 * 推送异常
	 */
	@Override
	protected void doWithCoreException(MixunClientWorker worker, MixunSocketData<String> socketData, Exception e) {
		/**
		 * 仅输出异常日志
		 */
		e.printStackTrace();
	}
	
	/**
	 * JSON解析异常
	 */
	@Override
	protected void doWithJsonException(MixunClientWorker worker, String string) {
	}

	/**
	 * Exceptions from action handlers end here and are logged but not rethrown.
	 */
	@Override
	protected void doWithActionException(MixunClientWorker worker, MixunSocketData<String> socketData, Exception e) {
		// Exceptions from action handlers stop here; they are printed and the reader continues.
		e.printStackTrace();
	}
}
