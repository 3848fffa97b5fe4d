package io.ixdenor.pc.cashdesk.core.socket;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import com.drasatro.socket.server.MixunServerWorker;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlineOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowPayInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowUntreatedTakeoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowUntreatedTakeselfController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.InformationController;
import io.ixdenor.pc.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.ActionDownloadWxOrder;
import io.ixdenor.pc.cashdesk.model.data.ActionDownloadWxOrderSyncData;
import io.ixdenor.pc.cashdesk.model.data.OnlineOrderPrintCache;
import io.ixdenor.pc.cashdesk.model.table.ExtentionPrintSettingData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PreventRepeatAction;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.scene.media.AudioClip;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

public class ClientMessageReader4Internet extends MixunReadInject<MixunClientWorker>{

	private CateAppManager applicationManager;
	CateDatabaseManager cateTableManager;
	CateSerializableManager cateSM;
	/**
	 * Holds the last self-take dialog, so later orders are appended to it while it is open. It is
	 * read and written only inside Platform.runLater.
	 */
	private ShowUntreatedTakeselfController takeselfDialog;
	
	/**
	 * 处理下载的线上订单(微信、外卖、自提): 保存订单、交易和详情, 打印小票并播放提示音
	 */
	@MixunReadLogic(4001)
	public void syncWxOrder(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {

		// With no current work record id there is no open shift, so the message is dropped. This
		// return comes before end(), so the message is not acknowledged.
		if (cateSM.getWorkRecordDataId() == 0) {
			return;
		}

		WorkRecordData workRecordData = cateTableManager.getWorkRecordTable().findDataById(cateSM.getWorkRecordDataId());
		// Orders are only processed while the shift's handover status is 1. A work record id with
		// no matching row is not treated as a reason to stop.
		if (workRecordData != null && workRecordData.getHandoverStatus() != 1) {
			return;
		}

		// Parsed before the repeat check because end() needs the record id from it on every path
		// past this point.
		ActionDownloadWxOrder actionDownloadWxOrder = JSONObject.parseObject(data.getData(),
			ActionDownloadWxOrder.class);
		
		PreventRepeatAction repeatAction = isRepeatAction(data, 4001);
		// A message already recorded under action 4001 is not processed again, but it still
		// reaches end() below and is acknowledged with its record id.
		if (repeatAction != null) {}
		else {
			// The message is recorded before any entry is processed, so a repeat of the same
			// message is skipped even if this run stops part way through the batch.
			addPreventRepeatAction(data, 4001, "");

			boolean containWx =false;
			boolean containTakeout=false;
			boolean containSelfTake=false;
			boolean isMeituan=false;
			// 美团自动接单
			boolean isAotuMeituan=false;
			// With no sync list nothing is processed, but the view is still synchronized and the
			// message acknowledged.
			if (actionDownloadWxOrder.getSyncList() != null) {
				for (ActionDownloadWxOrderSyncData syncData : actionDownloadWxOrder.getSyncList()) {
					if (syncData == null) {
						continue;
					}
					boolean isQuickPay = syncData.getIsQuickPay() == MixunTableData.TRUE;
					// The same object as downLoadTradeData further down; both come from
					// syncData.getOrderTrade().
					OrderTradeData tradeData = syncData.getOrderTrade();

					if(tradeData!=null)
					{
						// A trade id that already exists locally marks this entry as a status
						// update of a known order rather than a new order.
						OrderTradeData oldTradeData= cateTableManager.getOrderTradeTable().findDataById(tradeData.getId());

						if(oldTradeData != null) {
							// 饿了么外卖订单
							if (tradeData.getPayTypeList().contains("elemepay") && syncData.getOrder() != null && syncData.getOrder().getModuleKey().equals("takeOut")) {

								OrderInfoData elemeOrder = syncData.getOrder();
								elemeOrder.setOrderDetailDatas(syncData.getOrderDetail());
								OrderInfoData oldElemeOrder = cateTableManager.getOrderInfoTable().findDataById(syncData.getOrder().getId());

								// An order not yet bound to a shift is bound to the current one
								// and written through update(). An order that already has a shift
								// is written with updateNotUpload().
								if (elemeOrder.getWorkRecordId() == 0) {
									elemeOrder.setWorkRecordId(cateSM.getWorkRecordDataId());
									cateTableManager.getOrderInfoTable().update(elemeOrder);
								}
								else {
									cateTableManager.getOrderInfoTable().updateNotUpload(elemeOrder);
								}

								if (tradeData.getWorkRecordId() == 0) {
									tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
									cateTableManager.getOrderTradeTable().update(tradeData);
								}
								else {
									cateTableManager.getOrderTradeTable().updateNotUpload(tradeData);
								}

								// 接单
								if(oldElemeOrder != null && oldElemeOrder.getDeliverStatus() == 1
										&& elemeOrder.getDeliverStatus() == 2)
								{
									if(oldElemeOrder.getTradeId() != 0){

										elemeOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(elemeOrder.getId()));
										CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(elemeOrder,tradeData,"");
									}
									applicationManager.getRestaurantWorker().finishTakeoutOrder(elemeOrder);
								}

								// 取消订单操作打印
								if(oldElemeOrder != null && (oldElemeOrder.getDeliverStatus() == 2
										|| oldElemeOrder.getDeliverStatus() == 4)
										&& elemeOrder.getDeliverStatus() == 5)
								{
									elemeOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(elemeOrder.getId()));

									CateAppManager.getInstance().getRestaurantWorker().printCancelOrder(elemeOrder);
								}

							}
							// 美团线上支付与到店付款订单
							else if((tradeData.getPayTypeList().contains("mt_wm_online")||tradeData.getPayTypeList().contains("mt_wm_cash"))
									&&syncData.getOrder()!=null&&syncData.getOrder().getModuleKey().equals("takeOut"))
							{
								OrderInfoData oldMeituanOrder = cateTableManager.getOrderInfoTable().findDataById(syncData.getOrder().getId());

								OrderInfoData meituanOrder = syncData.getOrder();
								meituanOrder.setOrderDetailDatas(syncData.getOrderDetail());
								// Unlike the Eleme branch, Meituan order and trade are always
								// written with update(), whether or not a shift was already set.
								if (meituanOrder.getWorkRecordId() == 0) {
									meituanOrder.setWorkRecordId(cateSM.getWorkRecordDataId());
								}
								cateTableManager.getOrderInfoTable().update(meituanOrder);

								if (tradeData.getWorkRecordId() == 0) {
									tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
								}
								cateTableManager.getOrderTradeTable().update(tradeData);

								// 商家接单
								if(oldMeituanOrder != null && oldMeituanOrder.getDeliverStatus() == 1
										&& meituanOrder.getDeliverStatus() == 2)
								{

									if(oldMeituanOrder.getTradeId() != 0){
										meituanOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(meituanOrder.getId()));
										CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(meituanOrder,tradeData,"");
									}

									CateAppManager.getInstance().getRestaurantWorker().finishTakeoutOrder(meituanOrder);
								}
								// 美团申请退款
								if(CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
									if (oldTradeData != null) {
										// The refund sound plays when after-sale status moves from
										// 0 or 2 to 1. A missing sound file is only logged and
										// processing continues.
										if (((oldTradeData.getAfterSaleStatus() == 0
												|| oldTradeData.getAfterSaleStatus() == 2)
												&& tradeData.getAfterSaleStatus() == 1)) {

											try {
												AudioStream refundReceive = new AudioStream(new FileInputStream("data/media/refundsound.wav"));
												AudioPlayer.player.start(refundReceive);
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								}
								// 取消订单操作打印
								if(oldMeituanOrder != null && (oldMeituanOrder.getDeliverStatus() == 2
										|| oldMeituanOrder.getDeliverStatus() == 4)
										&& meituanOrder.getDeliverStatus() == 5)
								{
									meituanOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(meituanOrder.getId()));

									CateAppManager.getInstance().getRestaurantWorker().printCancelOrder(meituanOrder);

								}
								// 退货申请
								else if(oldTradeData != null && oldTradeData.getAfterSaleStatus() == 1
										&& tradeData.getAfterSaleStatus() == 2)
								{
									if(syncData.getOrderDetail() != null && syncData.getOrderDetail().size() > 0) {
										cateTableManager.getOrderDetailTable().update(syncData.getOrderDetail());
										ArrayList<OrderDetailData> orderDetailDataArrayList=new ArrayList<>();
										// Lines are keyed by id, so for a duplicate id the last
										// one wins. A child is attached to its parent's list only
										// when the parent is in this batch; otherwise it is left
										// out of the rebuilt tree. Only top-level lines are set on
										// the order.
										HashMap<Long,OrderDetailData> dataHashMap=new HashMap<>();
										for(OrderDetailData orderDetailData:syncData.getOrderDetail())
										{
											dataHashMap.put(orderDetailData.getId(),orderDetailData);
										}
										for(OrderDetailData orderDetailData:dataHashMap.values())
										{
											if(orderDetailData.getParentId()==0)
											{
												orderDetailDataArrayList.add(orderDetailData);
											}else {
												if(dataHashMap.get(orderDetailData.getParentId())!=null)
												dataHashMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
											}
										}
										meituanOrder.setOrderDetailDatas(orderDetailDataArrayList);
									}
									if(syncData.getOrderDetail() != null && syncData.getOrderDetail().size() > 0){
										ArrayList<OrderDetailData> cancelDetailDatas = new ArrayList<>();
										for(OrderDetailData cancelDetailData :syncData.getOrderDetail()){
											// Only lines with cancelCount above 0 print, and the
											// whole cancelled count is printed as the applied
											// count.
											if(cancelDetailData != null && cancelDetailData.getCancelCount() > 0){
												cancelDetailData.setOrderInfoData(meituanOrder);
												cancelDetailData.setApplyCancelCount(cancelDetailData.getCancelCount());
												cancelDetailDatas.add(cancelDetailData);
											}
										}
										applicationManager.getCatePrinterManager().printCancelProduct(cancelDetailDatas, cateSM.getCurStaffAccountData().getRealName());
									}

								}

							}
							// Any trade already stored locally ends here, whatever its channel.
							// Only Eleme and Meituan takeout updates are applied above; everything
							// below handles trades not yet stored or entries without a trade.
							continue;
						}
					}

					SubbranchTableData downTableData = syncData.getTable();
					OrderInfoData downLoadOrder = syncData.getOrder();

					boolean isOnlyCheckout = false;
					boolean isExitOrder = false;
					// 订单已存在, 更新订单信息
					if (downLoadOrder != null &&cateTableManager.getOrderInfoTable().findDataById(downLoadOrder.getId()) != null) {
						// Any existing eat-in order is treated as checkout only, so later prints
						// for it are limited to the checkout flow.
						if(downLoadOrder.getModuleKey().equals("eatIn")) {
							isOnlyCheckout = true;
							if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1)
							{
								// With online method 1, details come from the open table order
								// held in memory, falling back to the database. After the save,
								// the downloaded fields are copied onto that in-memory order so
								// the open table view shows them.
								OrderInfoData tableOrder = cateSM.findTableOrder(downLoadOrder.getId());
								if(tableOrder!=null)
								{
									downLoadOrder.setOrderDetailDatas(tableOrder.getOrderDetailDatas());
								}else {
									downLoadOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(downLoadOrder.getId()));
								}
								cateTableManager.getOrderInfoTable().updateNotUpload(downLoadOrder);
								if(tableOrder!=null)
								{
									MXClassParser.convertBean2Bean(downLoadOrder,tableOrder);
								}
							}
							else if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
								if(syncData.getOrderDetail()!=null) {
									downLoadOrder.setOrderDetailDatas(syncData.getOrderDetail());
								}
								cateTableManager.getOrderInfoTable().updateNotUpload(downLoadOrder);
							}
						}
						else {
							if(syncData.getOrderDetail()!=null) {
								downLoadOrder.setOrderDetailDatas(syncData.getOrderDetail());
							}
							cateTableManager.getOrderInfoTable().updateNotUpload(downLoadOrder);
						}
					}

					// 更新桌号状态信息
					if(downTableData!=null)
					{
						SubbranchTableData tableData=cateSM.getSubbranchTableDataMap().get(downTableData.getId());
						// The current order is refreshed from the table's order before the table
						// status changes below.
						if(cateSM.getCurrOrderInfoData() != null && tableData != null && cateSM.getCurrOrderInfoData().getId() == tableData.getOrderId()){
							cateSM.setCurrOrderInfoData(tableData.getOrderInfoData());
						}
						// Unknown tables and tables in status 1 or 5 keep their status. A table
						// moving to 5 goes through tableAfterCheckout instead of a plain update.
						if(!(tableData==null||tableData.getStatus()==1||tableData.getStatus()==5))
						{
							tableData.setStatus(downTableData.getStatus());
							if(tableData.getStatus()==5)
							{
								CateAppManager.getInstance().getRestaurantWorker().tableAfterCheckout(tableData);
							}
							else{
								cateTableManager.getSubbranchTableTable().update(tableData);
							}
						}
					}

					// 更新CashDetail
					if(syncData.getOrderCashDetail()!=null)
					{
						cateTableManager.getOrderTradeDetailTable().initDataList(syncData.getOrderCashDetail());
					}

					OrderTradeData downLoadTradeData = syncData.getOrderTrade();
					if (downLoadOrder != null) {
						// Checked after the update above, so it reflects whether the order is now
						// stored locally.
						isExitOrder = cateTableManager.getOrderInfoTable().findDataById(downLoadOrder.getId()) != null;
					}
					if (downLoadTradeData != null) {
						// 工作记录
						if(cateSM.isMultiShif()) {
							if (downLoadOrder != null && downLoadOrder.getWorkRecordId() > 0) {
								downLoadTradeData.setWorkRecordId(downLoadOrder.getWorkRecordId());
							} else {
								downLoadTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
							}
						}else{
							downLoadTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
						}

						// 更新已有订单的详情
						if(isExitOrder && syncData.getOrderDetail() != null ) {
							cateTableManager.getOrderDetailTable().updateNotUpload(syncData.getOrderDetail());
						}
						cateTableManager.getOrderTradeTable().initAndUploadData(downLoadTradeData);

						// For eat-in orders, online method 1 always prints a checkout. Method 2
						// prints only for an order that already existed and has a trade: order
						// slip and checkout, then the cash details are pushed to clients.
						if(downLoadTradeData.getModuleKey().equals("eatIn")) {
							OrderInfoData printOrder = syncData.getOrder();

							if(printOrder != null) {
								printOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(printOrder.getId()));
								if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1)
								{
									String customerIp=checkPrintIp(downTableData);
									CateAppManager.getInstance().getCatePrinterManager()
											.printCheckout(downLoadTradeData, printOrder,customerIp,syncData.getMemberData(),null);
								}
								else if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2 &&
										isOnlyCheckout&&printOrder.getTradeId()!=0)
								{
									String customerIp=checkPrintIp(downTableData);
									CateAppManager.getInstance().getCatePrinterManager().printOrder(printOrder, printOrder.getOrderDetailDatas(),"",customerIp,true,true);
									CateAppManager.getInstance().getCatePrinterManager()
											.printCheckout(downLoadTradeData, printOrder,customerIp,syncData.getMemberData(),null);
									if(syncData.getOrderCashDetail()!=null)
									{
										for(OrderTradeDetailData orderTradeDetailData:syncData.getOrderCashDetail())
										{
											if(orderTradeDetailData!=null)
											{
												cateTableManager.getOrderTradeDetailTable().syncData2Client(orderTradeDetailData);
											}
										}

									}
								}
							}
						}
						// 显示支付信息
						if(!cateSM.isMultiShif()&& !downLoadTradeData.getModuleKey().equals("kill") &&downLoadTradeData.getTradeStatus()==1 && downLoadTradeData.getPayStatus()==3)
						{
							OrderInfoData order=syncData.getOrder();
							Platform.runLater(()->{

								ShowPayInfoController controller=MXController.getController(ShowPayInfoController.class);
								if(controller != null && controller.isShowing()) {
									controller.showInfo(downLoadTradeData.getPayTypeList(), MXUtilsBigDecimal.bigDecimal2String_2(downLoadTradeData.getIncomeAmount()),order);
								}else {
									CateDialogHelper.showDialog(ShowPayInfoController.class).showInfo(downLoadTradeData.getPayTypeList(),
											MXUtilsBigDecimal.bigDecimal2String_2(downLoadTradeData.getIncomeAmount()),order);
								}

							});
						}

					}

					// 语音播报与结账提醒
					if (downLoadOrder != null) {

						if(CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
							if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1){
								if(downLoadOrder.getModuleKey().equals("eatIn")){
									String payType = "";
									if (downLoadTradeData!=null){
										// Pay types other than these three leave payType empty, so
										// nothing is announced.
										switch (downLoadTradeData.getPayTypeList()){
											// 微信支付单
											case "wx":
												payType = "已用微信支付结账";
												break;
											//支付宝支付单
											case "alipay":
												payType = "已用支付宝结账";
												break;
											case "member_wallet":
												payType = "已用会员钱包结账";
												break;
										}
									}
									if(downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty() && !payType.isEmpty()){
										CateAppManager.getInstance().getRestaurantWorker().wxReport(downLoadOrder.getTableName(), payType);
									}
								}

							}else if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2){
								if(downLoadTradeData!=null&&downLoadOrder.getModuleKey().equals("eatIn")){
									String payType = "";
									switch (downLoadTradeData.getPayTypeList()){
										// 微信支付单
										case "wx":
											// Quick pay announces an amount instead of a table,
											// e.g. payType 微信 and income 12.50 give "微信收款12.50元".
											// The amount is printed with the BigDecimal's own
											// scale.
											if (isQuickPay) {
												payType = "微信";
											}else{
												if(isExitOrder)
													payType = "已用微信支付结账";
												else
													payType = "已用微信支付自助下单并支付";
											}
											break;
										//支付宝支付单
										case "alipay":
											if (isQuickPay) {
												payType = "支付宝";
											}else{
												if(isExitOrder)
													payType = "已用支付宝结账";
												else
													payType = "已用支付宝自助下单并支付";
											}
											break;
										case "member_wallet":
											if (isQuickPay) {
												payType = "会员钱包";
											}else{
												if(isExitOrder)
													payType = "已用会员钱包结账";
												else
													payType = "已用会员钱包自助下单并支付";
											}
											break;
									}
									String message = "";

									if(downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()){
										message = downLoadOrder.getTableName();
									}else
										message = "有客户";

									if(isQuickPay) {
										if (!payType.isEmpty()) {
											CateAppManager.getInstance().getRestaurantWorker().wxReportByCollection(String.format("%s收款%s元", payType, downLoadTradeData.getIncomeAmount()));
										}
									}
									else if(!message.isEmpty() && !payType.isEmpty() &&
											(isExitOrder||CateXmlConfig.getUserConfig().getBoolean("switch_un_receive",false))) {
										CateAppManager.getInstance().getRestaurantWorker().wxReport(message,payType);
									}
								}
							}
						}

						// For an existing order, table status 4 means a checkout request: a voice
						// prompt when voice is on, plus an information dialog. The entry then
						// ends, so existing orders never reach the new-order steps below.
						if(isExitOrder)
						{
							if(syncData.getTable()!=null&&syncData.getTable().getStatus()==4)
							{
								String message="";

									if(downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()){
										message = downLoadOrder.getTableName();
									}else
										message = "有客户";

									if(!message.isEmpty()) {
										if(CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
											CateAppManager.getInstance().getRestaurantWorker().wxReport(String.format("%s申请结账", message));
										}
										Platform.runLater(()->{
											InformationController controller=MXController.getController(InformationController.class);
											if(controller != null && controller.isShowing()) {
												controller.setMessage(String.format("%s申请结账", downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()?downLoadOrder.getTableName():"有客户"));
											}else {
												CateDialogHelper.showInformationDialog(String.format("%s申请结账", downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()?downLoadOrder.getTableName():"有客户"));
											}
										});

									}
							}
							continue; // 已存在的订单不再继续处理
						}
					}

					if (downLoadOrder != null) {
						// Runs only for orders not yet stored locally, because existing orders
						// continued above.
						downLoadOrder.plusOrderCount();

						if (downLoadOrder.getWorkRecordId() == 0) {
							downLoadOrder.setWorkRecordId(cateSM.getWorkRecordDataId());
						}
						if (downLoadOrder.getModuleKey().equals("eatIn")) {
							//更新每日取号
							if (CateXmlConfig.getUserConfig().getBoolean("switch_take_number_starting", false)) {
								// Serial number when no server pad work record is found: starting
								// value + 1. Otherwise it is the count of eat-in orders on that
								// record, plus 1, plus the starting value. For example, starting
								// 100 with 7 orders gives "0108". %04d pads to four digits, and
								// values above 9999 print in full. A non-numeric
								// take_number_starting throws NumberFormatException.
								if (CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData() == null) {
									downLoadOrder.setDailySerialNumber(String.format("%04d", (Integer.valueOf(CateXmlConfig.getUserConfig().getString("take_number_starting", "0")) + 1)));
								} else {
									downLoadOrder.setDailySerialNumber(String.format("%04d", (cateTableManager.getOrderInfoTable().getDataEatinCountOndutyByWorkRecordId(String.valueOf(CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData().getId())) + 1) + Integer.valueOf(CateXmlConfig.getUserConfig().getString("take_number_starting", "0"))));
								}
							} else {
								// Without the switch the count simply starts at 1. For example, 7
								// orders on duty gives "0008".
								if (CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData() == null) {
									downLoadOrder.setDailySerialNumber(String.format("%04d", (1)));
								} else {
									downLoadOrder.setDailySerialNumber(String.format("%04d", (cateTableManager.getOrderInfoTable().getDataEatinCountOndutyByWorkRecordId(String.valueOf(CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData().getId())) + 1)));
								}
							}
							if (downLoadOrder.getOrderFrom() == 1) {
								containWx=true;
							}
							// 弹出窗口收银
							if(!isQuickPay&&cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2)
							{
								// 未收款订单接单提示
								if(!CateXmlConfig.getUserConfig().getBoolean("switch_un_receive",false))
									{
									Platform.runLater(() -> {
										if (CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
											try {
												AudioClip audioClip;
												audioClip= new AudioClip(new File("data/media/new_order.mp3").toURI().toString());
												audioClip.play();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										OnlineOrderController onlineOrderController=MXController.getController(OnlineOrderController.class);
										if(onlineOrderController != null && onlineOrderController.isShowing()){
											onlineOrderController.refresh1();
										}else{
											// The order dialog is never opened over the lock
											// screen. If the dialog switch is off, voice tips play
											// instead.
											if(CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)&& !(MXAppManager.getRootController() instanceof MainLockScreenController)) {
												CateDialogHelper.showDialog(OnlineOrderController.class).initOrderInfo(downLoadOrder);
											}
										}
										//用户未开启弹窗，则启动语音播报
										if(!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)){
											CateAppManager.getInstance().getRestaurantWorker().onlineOrderTips();
										}

									});
								}else if(downLoadTradeData==null){

									String message="";

									if(downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()){
										message = downLoadOrder.getTableName();
									}else
										message = "有客户";
									if(!message.isEmpty()) {
									//如果是线上支付订单不播报语音
										if(!isQuickPay&&CateXmlConfig.getUserConfig().getBoolean("switch_voice", true))
											CateAppManager.getInstance().getRestaurantWorker().wxReport(String.format("%s申请结账", message));

										Platform.runLater(()->{
											InformationController controller=MXController.getController(InformationController.class);
											if(controller != null && controller.isShowing()) {
												controller.setMessage(String.format("%s申请结账", downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()?downLoadOrder.getTableName():"有客户"));
											}else {
												CateDialogHelper.showInformationDialog(String.format("%s申请结账", downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()?downLoadOrder.getTableName():"有客户"));
											}
										});

									}
								}

							}
						}
						else if (downLoadOrder.getModuleKey().equals("takeOut")) {
							if(downLoadOrder.getOrderFrom()==1)
								containTakeout=true;

						} else if (downLoadOrder.getModuleKey().equals("selfTake")) {
							if(downLoadOrder.getOrderFrom()==1)
								containSelfTake=true;

						} else if (downLoadOrder.getModuleKey().equals("kill")) {
						}
						// 美团
						if(tradeData!=null) {
							if(tradeData.getPayTypeList().contains("mt_wm_online")||
									tradeData.getPayTypeList().contains("mt_wm_cash")){
								// A Meituan order still at deliver status 1 needs manual
								// acceptance. Any other status counts as auto-accepted, which
								// selects a different sound after the loop.
								if(downLoadOrder.getDeliverStatus()==1)
								isMeituan=true;// 美团语音提醒（手动）
								else
								isAotuMeituan=true;// 美团自动接单
							}
						}
					}


					ArrayList<OrderDetailData> mainOrderDetailList = new ArrayList<>();
					ArrayList<OrderDetailData> downLoadOrderDetailDataList = syncData.getOrderDetail();
					// 更新订单详情
					if (downLoadOrderDetailDataList != null) {
						HashMap<Long,OrderDetailData> orderDetailDataHashMap=new HashMap<>();
						for (OrderDetailData orderDetailData : downLoadOrderDetailDataList) {
							final ProductData productData = cateSM.getProductMap().get(orderDetailData.getProductId());

							if (productData!=null&&productData.getIsStock() == MixunTableData.TRUE){
								// Stock is consumed by the line count. Once sales reach stock the
								// product gets status 2. For example, stock 10 with 8 sold and a
								// new line of 3 gives 11, so the status becomes 2.
								productData.setSaleNum(productData.getSaleNum() + orderDetailData.getCount());
								if (productData.getSaleNum() >= productData.getStockNum()){
									productData.setStatus(2);
								}

								cateTableManager.getProductTable().update(productData);
							}
							orderDetailData.setPrintCount(orderDetailData.getCount());
							cateTableManager.getOrderDetailTable().initData(orderDetailData);
							// Only top-level lines are keyed. Children are attached in a second
							// pass, so a child may come before its parent in the list. The order
							// of the result follows HashMap order, not download order.
							if(orderDetailData.getParentId()==0)
								orderDetailDataHashMap.put(orderDetailData.getId(),orderDetailData);
						}

						for (OrderDetailData orderDetailData : downLoadOrderDetailDataList) {
							if(orderDetailData.getParentId()!=0)
								orderDetailDataHashMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
						}

						mainOrderDetailList.addAll(orderDetailDataHashMap.values());
						// 追加到已有桌台订单
						if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
							OrderInfoData orderInfoData = cateSM.findTableOrder(mainOrderDetailList.get(0).getOrderId());
							if (orderInfoData != null) {
								orderInfoData.getOrderDetailDatas().addAll(mainOrderDetailList);

								SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());
								if (tableData != null && tableData.getStatus() == 2) {
									tableData.setStatus(3);
									cateTableManager.getSubbranchTableTable().update(tableData);
								}
								orderInfoData.plusProductCount(OrderInfoData.getAllCount(downLoadOrderDetailDataList));
								orderInfoData.plusProductAmount(OrderInfoData.getAllAmountWithoutPrivilege(mainOrderDetailList));
								orderInfoData.plusProductCouponAmount(OrderInfoData.getAllCouponAmount(mainOrderDetailList));
								orderInfoData.plusProductDiscountAmount(OrderInfoData.getAllDiscountAmount(mainOrderDetailList));

								cateTableManager.getOrderInfoTable().update(orderInfoData);

								String customerIp=checkPrintIp(downTableData);
								CateAppManager.getInstance().getCatePrinterManager().printOrder(orderInfoData, mainOrderDetailList,"",customerIp,true,true);
							}else{
								if(downLoadOrder!=null&&mainOrderDetailList!=null)
									downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
							}
						}else{
							if(downLoadOrder!=null&&mainOrderDetailList!=null)
								downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
						}

					}
					if (downLoadOrder != null) {
						// Stored after the details are written and attached.
						cateTableManager.getOrderInfoTable().initAndUploadData(downLoadOrder);
					}
					// 更新做法
					if(syncData.getOrderDetailMethod()!=null)
					{
						cateTableManager.getOrderDetailMethodTable().initDataList(syncData.getOrderDetailMethod());
					}
					// 更新属性
					if(syncData.getOrderDetailProperty()!=null)
					{
						cateTableManager.getOrderDetailPropertyTable().initDataList(syncData.getOrderDetailProperty());
					}
					// 如果在线支付了，或者未收款订单接单提醒，直接结单
					if (isQuickPay || CateXmlConfig.getUserConfig().getBoolean("switch_un_receive",false)) {
						if (downLoadOrder != null && (!downLoadOrder.getModuleKey().equals("takeOut"))
								&&(!downLoadOrder.getModuleKey().equals("selfTake"))){

							// 订单未点菜,不结单
							if (mainOrderDetailList.size() == 0) {
								break;
							}
							downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
							if (cateSM.getCurStaffAccountData() == null) {
								CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder,downLoadTradeData,0L,0L);
							}else {
								CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder, downLoadTradeData,cateSM.getCurStaffAccountData().getId(),0L);
							}
							
							//添加桌台打印机相关操作
							String customerIp=checkPrintIp(downTableData);

							ArrayList<ExtentionPrintSettingData> extentionPrintSettingDatas = cateTableManager.getExtentionPrintSettingTable().getEnableDataLis();
							boolean isFindPrintDevice = false;
							boolean isFindTradePrintDevice = false;
							boolean isFindCustomerOrderPrintDevice = false;
							// Extension printers are used only for orders that are not quick pay,
							// and only when enabled print settings exist.
							if(!isQuickPay&&extentionPrintSettingDatas.size() > 0) {
								MixunServerWorker[] mixunServerWorkers = MixunSocketMain.getInstance().getServer("server").getAllClients();

								for (MixunServerWorker socketWorker : mixunServerWorkers) {
										// Skips empty slots, clients with level 0 or below, and
										// clients whose unique key equals their base key.
										if (socketWorker == null || socketWorker.getLevel() <= 0
												|| socketWorker.getUniqueKey().equals(socketWorker.getBaseKey())) {
											continue;
										}

										for (ExtentionPrintSettingData printSetting : extentionPrintSettingDatas) {
											// Reset for each setting, so each matching setting
											// sends its own cache as action 2182. The trade and
											// customer-order flags are not reset; they record
											// whether any client matched at all.
											isFindPrintDevice = false;
											OnlineOrderPrintCache cache = new OnlineOrderPrintCache();

											if(CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting,"checkout",downLoadOrder.getTableId()) && printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))){
												isFindPrintDevice = true;
												isFindTradePrintDevice = true;
												cache.setOrderTradeData(downLoadTradeData);
												cache.setOrderInfoData(downLoadOrder);
												cache.setPayMember(syncData.getMemberData());
												cache.setRefundAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
												ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<>();
												for(OrderTradeDetailData orderTradeDetailData : cateTableManager.getOrderTradeDetailTable().findCombineDataByTradeId(cache.getOrderTradeData().getId()).values()){
													tradeDetailDatas.add(orderTradeDetailData);
												}
												cache.setTradeDetailDatas(tradeDetailDatas);
												cache.setOrderDetailDatas(mainOrderDetailList);
												cache.setPrintTrade(true);
											}
											if(CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting,"total_order2c",downLoadOrder.getTableId()) && printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))){
												isFindPrintDevice = true;
												isFindCustomerOrderPrintDevice = true;
												cache.setOrderInfoData(downLoadOrder);
												cache.setOrderDetailDatas(mainOrderDetailList);
												cache.setPrintOrder(true);
											}
											if(printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))) {
												if (CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting, "split_order", downLoadOrder.getTableId())) {
													isFindPrintDevice = true;
													cache.setOrderDetailDatas(mainOrderDetailList);
													cache.setPrintOrderDetail(true);
												}
											}

											if(isFindPrintDevice){
												MixunSocketData<OnlineOrderPrintCache> socketData = new MixunSocketData<OnlineOrderPrintCache>()
													.setAction(2182).setData(cache);
												socketWorker.writeJsonData(socketData);
											}
										}

								}

								// If no extension device took the checkout, a paid eat-in order
								// prints its checkout locally.
								if (!isFindTradePrintDevice && downLoadOrder.getTradeId() != 0 && downLoadOrder.getModuleKey().equals("eatIn")) {

									String chooseIp="";
									CateAppManager.getInstance().getCatePrinterManager()
											.printCheckout(downLoadTradeData, downLoadOrder, chooseIp,syncData.getMemberData(),null);
								}
								// The customer order prints locally in both cases, but with the
								// last flag set to false when an extension device already took it.
								if (!isFindCustomerOrderPrintDevice) {
									if (downLoadOrder.getTradeId() != 0 && downLoadOrder.getModuleKey().equals("eatIn")) {
										String chooseIp="";

										CateAppManager.getInstance().getCatePrinterManager().printOrder(downLoadOrder, mainOrderDetailList,chooseIp,customerIp,true,true);
									}
								}else {
									CateAppManager.getInstance().getCatePrinterManager().printOrder(downLoadOrder, mainOrderDetailList,"",customerIp,true,false);
								}

							}

							else {
								// 已支付
								if(downLoadOrder.getTradeId()!=0) {
									if (isQuickPay) {
										ArrayList<OrderInfoData> orderInfoDatas=new ArrayList<>();
										orderInfoDatas.add(downLoadOrder);
										// Without a member the remaining amount is printed as
										// zero.
										BigDecimal RemainAmount=syncData.getMemberData()==null? MXUtilsBigDecimal.BIG_DECIMAL_ZERO :syncData.getMemberData().getRemainAmount();
										CateAppManager.getInstance().getCatePrinterManager().printCollectionCheckout(downLoadTradeData, orderInfoDatas, MXUtilsBigDecimal.BIG_DECIMAL_ZERO,
												MXUtilsBigDecimal.bigDecimal2String_2(RemainAmount), customerIp, syncData.getMemberData(),null,2);
									} else {
										if(downLoadOrder.getModuleKey().equals("eatIn")) {
											CateAppManager.getInstance().getCatePrinterManager().printOrder(downLoadOrder, mainOrderDetailList, "", customerIp, true, true);
											CateAppManager.getInstance().getCatePrinterManager().printCheckout(downLoadTradeData, downLoadOrder, customerIp, syncData.getMemberData(), null);
										}
									}
								}
								// 未付款 未结 默认不打印
								else {
									if(downLoadOrder.getModuleKey().equals("eatIn")&&CateXmlConfig.getUserConfig().getBoolean("switch_un_check_print", false))
										CateAppManager.getInstance().getCatePrinterManager().printOrder(downLoadOrder, mainOrderDetailList,"",customerIp,true,true);
								}

							}
							}
						
					}
					// Auto acceptance needs switch_auto_receive_takeout on, outOfRange equal to 1
					// and a trade. Eleme and Meituan orders go to their own handlers; other
					// takeout orders are confirmed, finished and printed if paid.
					if(downLoadOrder!=null&&downLoadOrder.getModuleKey().equals("takeOut")&&CateXmlConfig.getUserConfig().getBoolean("switch_auto_receive_takeout", false)
							&& downLoadOrder.getOutOfRange() == 1 && tradeData != null) {
						if(tradeData.getPayTypeList().contains("elemepay")){
							// 饿了么
							CateAppManager.getInstance().getRestaurantWorker().confirmElemeOrder(downLoadOrder);
						}else if(tradeData != null && ( tradeData.getPayTypeList().contains("mt_wm_online")
								|| tradeData.getPayTypeList().contains("mt_wm_cash"))){
							try {
								// Blocks this reader thread for two seconds per Meituan order
								// before it is handled.
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// 美团
							CateAppManager.getInstance().getRestaurantWorker().meituanOrderDeal(downLoadOrder,MixunTableData.TRUE,0,"","");
						}else{
							// 订单未点菜,不结单
							if (mainOrderDetailList.size() == 0) {
								break;
							}
							downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
							if (cateSM.getCurStaffAccountData() == null) {
								CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder,downLoadTradeData,0L,0L);
							}else {
								CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder, downLoadTradeData,cateSM.getCurStaffAccountData().getId(),0L);
							}
						
						applicationManager.getRestaurantWorker().finishTakeoutOrder(downLoadOrder);
						
						if(downLoadOrder.getTradeId()!=0)
							CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(downLoadOrder,downLoadTradeData,"");
						
						}

					}
					if(downLoadOrder!=null&&downLoadOrder.getModuleKey().equals("selfTake") )
					{
						ArrayList<OrderInfoData> orderInfoDatas  = new ArrayList<>();
						orderInfoDatas.add(downLoadOrder);
						if(downLoadTradeData != null ) {
							// Self-take orders confirm automatically only when the switch for
							// their pay type is on and there are detail lines. Other pay types are
							// left for manual handling.
							switch (downLoadTradeData.getPayTypeList()){
								// 微信支付单
								case "wx":
									if(CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_wechat", false) && mainOrderDetailList.size() != 0 && downLoadOrder != null)
									{
										downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
										if (cateSM.getCurStaffAccountData() == null) {
											CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0L,true);
										} else {
											CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId(),true);
										}
										CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, "");
									}
									break;
								//支付宝支付单
								case "alipay":
									if(CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_aliPay", false) && mainOrderDetailList.size() != 0 && downLoadOrder != null)
									{
										downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
										if (cateSM.getCurStaffAccountData() == null) {
											CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0L,true);
										} else {
											CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId(),true);
										}
										CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, "");
									}
									break;
								case "member_wallet":
									if(CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_member", false) && mainOrderDetailList.size() != 0 && downLoadOrder != null)
									{
										downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
										if (cateSM.getCurStaffAccountData() == null) {
											CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0L,true);
										} else {
											CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId(),true);
										}
										CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, "");

									}
									break;
							}
						}else{
							// A self-take order without a trade is handled as cash and uses the
							// cash switch.
							if(CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_cash", false) )
							{
								if (mainOrderDetailList.size() == 0 || downLoadOrder == null) {
									break;
								}
								downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
								if(cateSM.getCurStaffAccountData()==null) {
									CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0L);
								}else {
									CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId());
								}
								CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData,orderInfoDatas, "");
							}
						}

					}

					if(downLoadOrder!=null){
						// Dialogs open on the FX thread and never on multiple shifts. If the list
						// dialog is already showing, the order is appended to it. Otherwise the
						// list is replaced by this order alone.
						Platform.runLater(()->{
							if(CateXmlConfig.getUserConfig().getBoolean("switch_takeout_weachat_dialog", true)&&downLoadOrder.getModuleKey().equals("takeOut")) {
								if(mainOrderDetailList.size()>0)
									downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
								if(!cateSM.isMultiShif()) {
								if(MXController.getController(ShowUntreatedTakeoutController.class) != null && MXController.getController(ShowUntreatedTakeoutController.class).isShowing()) {
									cateSM.getShowTakeOutOrderinfoDatas().add(downLoadOrder);
									MXController.getController(ShowUntreatedTakeoutController.class).initData();
								}else {
									ArrayList<OrderInfoData> datas=new ArrayList<>();
									datas.add(downLoadOrder);
									cateSM.setShowTakeOutOrderinfoDatas(datas);
									CateDialogHelper.showDialog(ShowUntreatedTakeoutController.class);
								}
								}
							}else if(CateXmlConfig.getUserConfig().getBoolean("switch_takeself_weachat_dialog", true)&&downLoadOrder.getModuleKey().equals("selfTake")){
								if(mainOrderDetailList.size()>0)
								downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
								if(!cateSM.isMultiShif()) {
									if(takeselfDialog != null && takeselfDialog.isShowing()) {
										cateSM.getShowTakeselfOrderinfoDatas().add(downLoadOrder);
										takeselfDialog.initData();
									}
									else{
										ArrayList<OrderInfoData> datas=new ArrayList<>();
										datas.add(downLoadOrder);
										cateSM.setShowTakeselfOrderinfoDatas(datas);
										takeselfDialog = CateDialogHelper.showDialog(ShowUntreatedTakeselfController.class);
									}
								}
							}
						});
					}

				}

			}
			// Synchronized once per batch, after all entries.
			CateAppManager.getInstance().syncCurrentControl();
			
			if(CateXmlConfig.getUserConfig().getBoolean("switch_voice", true))	{
					try {

						// The flags cover the whole batch, so at most one takeout sound plays per
						// message. It plays only when the batch had no WeChat eat-in order and no
						// Meituan order.
						if(!containWx&&containTakeout&&!isMeituan&&!isAotuMeituan) {
							AudioStream in=new AudioStream(new FileInputStream("data/media/takeout_tips.wav"));
							AudioPlayer.player.start(in);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
					try {

						// An auto-accepted Meituan order takes priority over the manual-acceptance
						// sound when a batch has both.
						if(isAotuMeituan){
							AudioStream in=new AudioStream(new FileInputStream("data/media/autoOrderSound1.wav"));
							AudioPlayer.player.start(in);
						}else if(isMeituan) {
							AudioStream in=new AudioStream(new FileInputStream("data/media/mtsound.wav"));
							AudioPlayer.player.start(in);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			// Self-take sound uses its own switch, independent of switch_voice.
			if(CateXmlConfig.getUserConfig().getBoolean("switch_selftake_voice",true))	{

				if(containSelfTake) {
					try {
						AudioStream in = new AudioStream(new FileInputStream("data/media/selftake_tips.wav"));
						AudioPlayer.player.start(in);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

		this.end(fastSocketWorker, data, actionDownloadWxOrder.getRecordId());
	}

}
