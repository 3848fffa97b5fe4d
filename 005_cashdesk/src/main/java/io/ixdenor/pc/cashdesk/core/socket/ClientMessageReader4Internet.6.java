package io.ixdenor.pc.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import com.drasatro.socket.server.MixunServerWorker;
import io.ixdenor.pc.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.cashdesk.controller.dual_panel.DualMainPaneController;
import io.ixdenor.pc.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.OnlineOrderPrintCache;
import io.ixdenor.pc.cashdesk.model.data.SyncData;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.EatSubbranchCashRegisterSettingData;
import io.ixdenor.pc.cashdesk.model.table.ExtentionPrintSettingData;
import io.ixdenor.pc.cashdesk.model.table.MemberPointRule;
import io.ixdenor.pc.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceConditionData;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceSettingData;
import io.ixdenor.pc.cashdesk.model.table.ShoppingCartData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchMachineSettingData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.scene.media.AudioClip;

/**
 * Handlers for messages read by the client worker. Each method is bound to one action code by
 * MixunReadLogic.
 */
public class ClientMessageReader4Internet extends MixunReadInject<MixunClientWorker> {

	CateDatabaseManager cateTableManager;
	CateSerializableManager cateSM;

	/******************************** 同步数据 **************************************/
	@MixunReadLogic(4047)
	public void syncMemberPointRule(MixunClientWorker worker, MixunSocketData<String> data) {
		// The same pattern is used by every sync handler: parse, then initOrUpdate each record. A
		// null list skips writes and UI sync, but end still runs with the record id.
		SyncData<MemberPointRule> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberPointRule>>() {
		});
		List<MemberPointRule> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (MemberPointRule syncDataTemp : dataList) {
				cateTableManager.getMemberPointRuleTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(4048)
	public void syncCardInfo(MixunClientWorker worker, MixunSocketData<String> data) {
		SyncData<CouponData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<CouponData>>() {
		});
		List<CouponData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (CouponData syncDataTemp : dataList) {
				cateTableManager.getCouponTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(4049)
	public void syncProductNotify(MixunClientWorker worker, MixunSocketData<String> data) {
		SyncData<NotifyData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<NotifyData>>() {
		});
		List<NotifyData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (NotifyData syncDataTemp : dataList) {
				cateTableManager.getNotifyTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(4050)
	public void senCommandGetUpdate(MixunClientWorker worker, MixunSocketData<String> data) {

	}

	@MixunReadLogic(4051)
	public void syncShoppingCart(MixunClientWorker worker, MixunSocketData<String> data) {
		SyncData<ShoppingCartData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ShoppingCartData>>() {
		});
		final List<ShoppingCartData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (ShoppingCartData syncDataTemp : dataList) {
				cateTableManager.getShoppingCartTable().initOrUpdate(syncDataTemp);
			}
			// Rebuilt after the table writes and before the lookups below read the table map and
			// wait-detail map.
			cateSM.createShoppingCartData();

			boolean isShowShoppingCart = false;
			boolean isPlayNewOrder = false;

			// Auto-accepting scanned orders only happens when switch_un_receive is on (default
			// off). With it off, every sync shows the cart UI and plays the new-order sound.
			if (CateXmlConfig.getUserConfig().getBoolean("switch_un_receive", false)) {
				ArrayList<String> audios = new ArrayList<>();
				for (ShoppingCartData shoppingCartData : dataList) {
					// Only carts with status 0 are processed. A submitted cart is stored with
					// status 1 at the end of the branch.
					if (shoppingCartData != null && shoppingCartData.getStatus() == 0) {
						// 已下单修改为已支付
						SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(shoppingCartData.getTableId());
						if (tableData != null) {
							if (cateSM.getWaitTableOrderDetailMap().get(shoppingCartData.getId()).size() > 0) {
								// Auto-submit needs a table with at most one share entry and
								// status 2 or 3. Any other cart sets isShowShoppingCart, so it is
								// left for manual handling in the dialog.
								if (tableData.getShareTableDataList().size() <= 1
										&& (tableData.getStatus() == 2 || tableData.getStatus() == 3)) {

									// People count is replaced only by a positive value. Zero or
									// negative keeps the table's current count.
									if (shoppingCartData.getPeopleNum()>0){
										tableData.getOrderInfoData().setPeopleCount(shoppingCartData.getPeopleNum());
										tableData.setPeopleCount(shoppingCartData.getPeopleNum());
										cateTableManager.getSubbranchTableTable().update(tableData);
									}

									// 查找外置打印机
									ArrayList<ExtentionPrintSettingData> extentionPrintSettingDatas = cateTableManager.getExtentionPrintSettingTable().getEnableDataLis();
									// 是否有外置打印机
									boolean isFindPrintDevice = false;
									boolean isFindCustomerOrderPrintDevice = false;
									// 有设置则查找
									if (extentionPrintSettingDatas.size() > 0) {
										for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
											if (socketWorker == null) {
												continue;
											}
											// 去掉两个开的主机,去掉子母版
											if (socketWorker.getLevel() > 0 && !socketWorker.getUniqueKey().equals(socketWorker.getBaseKey())) {

												for (ExtentionPrintSettingData printSetting : extentionPrintSettingDatas) {
													isFindPrintDevice = false;
													if (CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting, "total_order2c", shoppingCartData.getTableId())) {
														// A setting matches a worker when its bound device
														// id equals the device UUID registered under that
														// worker's unique key.
														if (printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))) {
															isFindPrintDevice = true;
															isFindCustomerOrderPrintDevice = true;
														}
													}
													// 同时检测是否有加菜出单
													if (printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))) {
														if (CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting, "split_order", shoppingCartData.getTableId())) {
															isFindPrintDevice = true;
														}
													}
												}
											}
										}
									}

									ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
									orderInfoDatas.add(tableData.getOrderInfoData());

									ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
									orderDetailDatas.addAll(cateSM.getWaitTableOrderDetailMap().get(shoppingCartData.getId()));

									CateAppManager.getInstance().getRestaurantWorker().orderSubmit(true, orderInfoDatas, orderDetailDatas, true, !isFindCustomerOrderPrintDevice, true, "", false);

									// 查找打印机是否要发消息过去
									if (extentionPrintSettingDatas.size() > 0) {
										for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
											if (socketWorker == null) {
												continue;
											}
											// 去掉两个开的主机,去掉子母版
											if (socketWorker.getLevel() > 0 && !socketWorker.getUniqueKey().equals(socketWorker.getBaseKey())) {

												for (ExtentionPrintSettingData printSetting : extentionPrintSettingDatas) {
													isFindPrintDevice = false;
													OnlineOrderPrintCache cache = new OnlineOrderPrintCache();
													if (CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting, "total_order2c", shoppingCartData.getTableId())) {
														if (printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))) {
															isFindPrintDevice = true;
															isFindCustomerOrderPrintDevice = true;

															cache.setOrderInfoData(tableData.getOrderInfoData());
															cache.setOrderDetailDatas(orderDetailDatas);
															cache.setPrintOrder(true);
														}
													}

													// 同时检测是否有加菜出单
													if (printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))) {
														if (CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting, "split_order", shoppingCartData.getTableId())) {
															isFindPrintDevice = true;

															cache.setOrderDetailDatas(orderDetailDatas);
															cache.setPrintOrderDetail(true);
														}
													}

													// A worker bound to several matching settings
													// receives one message for each of them.
													if (isFindPrintDevice) {
														MixunSocketData<OnlineOrderPrintCache> socketData = new MixunSocketData<OnlineOrderPrintCache>()
																.setAction(2182).setData(cache);
														socketWorker.writeJsonData(socketData);
													}
												}
											}
										}
									}

									shoppingCartData.setStatus(1);
									cateTableManager.getShoppingCartTable().update(shoppingCartData);
									audios.add(tableData.getTableName());
									audios.add("已经扫码下单了，请关注订单动态。");
								} else {
									isShowShoppingCart = true;
								}
							}
						}
					}
				}
				// Any auto-submitted cart rebuilds cart data again and announces it. audios
				// alternates table name and sentence, so two submitted carts give four strings.
				if (audios.size() > 0) {
					cateSM.createShoppingCartData();
					CateAppManager.getInstance().getRestaurantWorker().wxReport(audios.toArray(new String[audios.size()]));
				} else {
					// The sound plays here only when nothing was auto-submitted and at least one
					// cart needed manual handling. Announced carts suppress the sound even when
					// the dialog is also shown.
					if (isShowShoppingCart) {
						isPlayNewOrder = true;
					}
				}
			} else {
				isShowShoppingCart = true;
				isPlayNewOrder = true;
			}

			if (isShowShoppingCart) {
				// No cart UI is shown while the lock screen is the root controller.
				if (!(MXAppManager.getRootController() instanceof MainLockScreenController)) {
					// Dialog work is deferred to the JavaFX application thread, because this
					// handler runs on the socket thread.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {

							// An open dialog is refreshed in place. Otherwise it opens with the
							// first synced cart, and only if carts are waiting and
							// switch_online_order_dialog is on (default on).
							if (MXController.getController(ShoppingCartProductController.class) != null && MXController.getController(ShoppingCartProductController.class).isShowing()) {
								MXController.getController(ShoppingCartProductController.class).refresh1();
							} else if (cateSM.getWaitTableList().size() > 0 && dataList.size() > 0) {
								if (CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
									CateDialogHelper.showDialog(ShoppingCartProductController.class).initShoppingCartData(dataList.get(0));
								}
							}
							// With the dialog switch off, tips are shown instead of the dialog.
							if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
								CateAppManager.getInstance().getRestaurantWorker().onlineOrderTips();
							}

						}
					});
				}
			}

			if (isPlayNewOrder) {
				// 播放音乐
				AudioClip audioClip;
				try {
					// The path is relative to the working directory. A failure only prints a stack
					// trace and does not stop the handler.
					audioClip = new AudioClip(new File("data/media/new_order.mp3").toURI().toString());
					audioClip.play();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Unlike the other sync handlers, this runs even when the sync list is null.
		CateAppManager.getInstance().syncCurrentControl();
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(4052)
	public void syncProductPriceCondition(MixunClientWorker worker, MixunSocketData<String> data) {
		SyncData<ProductPriceConditionData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductPriceConditionData>>() {
		});
		List<ProductPriceConditionData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (ProductPriceConditionData syncDataTemp : dataList) {
				cateTableManager.getProductPriceConditionTable().initOrUpdate(syncDataTemp);
			}
			// Price data is rebuilt from both condition and setting tables, so both handlers
			// rebuild it after writing.
			cateSM.createProductPriceData();
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(4053)
	public void syncProductPriceSetting(MixunClientWorker worker, MixunSocketData<String> data) {
		SyncData<ProductPriceSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductPriceSettingData>>() {
		});
		List<ProductPriceSettingData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (ProductPriceSettingData syncDataTemp : dataList) {
				cateTableManager.getProductPriceSettingTable().initOrUpdate(syncDataTemp);
			}
			cateSM.createProductPriceData();
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}
	@MixunReadLogic(4054)
	public void syncSubbranchMachineSetting(MixunClientWorker worker, MixunSocketData<String> data) {
		SyncData<SubbranchMachineSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchMachineSettingData>>() {
		});
		List<SubbranchMachineSettingData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (SubbranchMachineSettingData syncDataTemp : dataList) {
				cateTableManager.getSubbranchMachineSettingTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(4055)
	public void syncExtentionPrintSetting(MixunClientWorker worker, MixunSocketData<String> data) {
		SyncData<ExtentionPrintSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ExtentionPrintSettingData>>() {
		});
		List<ExtentionPrintSettingData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (ExtentionPrintSettingData syncDataTemp : dataList) {
				cateTableManager.getExtentionPrintSettingTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(4041)
	public void syncEatSubbranchCashRegisterSetting(final MixunClientWorker worker, MixunSocketData<String> data) {
		final SyncData<EatSubbranchCashRegisterSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<EatSubbranchCashRegisterSettingData>>() {
		});
		final List<EatSubbranchCashRegisterSettingData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (EatSubbranchCashRegisterSettingData syncDataTemp : dataList) {
				cateTableManager.getEatSubbranchCashRegisterSettingTable().initOrUpdate(syncDataTemp);
			}
			try {
				ArrayList<EatSubbranchCashRegisterSettingData> settingDatas = cateTableManager.getEatSubbranchCashRegisterSettingTable().getAllDataListNotDelete();
				// Blocks this reading thread until the latch reaches zero; a null latch means
				// there is nothing to wait for. If interrupted, the stack trace is printed,
				// initDual is skipped, and end still runs.
				CountDownLatch countDown = cateSM.createEatSubbranchCashRegisterSettingData(settingDatas);
				if (countDown != null) {
					countDown.await();
				}
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						// initDual runs only if the dual-pane controller exists, after the
						// settings data has been rebuilt.
						if (MXController.getController(DualMainPaneController.class) != null) {
							MXController.getController(DualMainPaneController.class).initDual();
						}
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		end(worker, data, syncData.getRecordId());
	}

	/******************************** 上传数据结果 **************************************/
	@MixunReadLogic(2025)
	public void updateBookRecord(MixunClientWorker worker, MixunSocketData<String> data) {
		// Upload-result handlers pass the reply to the table whose rows were uploaded under the
		// same action code.
		doWithUploadResult(data, cateTableManager.getBookRecordTable());
	}

	@MixunReadLogic(10)
	public void uploadException(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getAppExceptionTable());
	}

	@MixunReadLogic(2001)
	public void uploadOrder(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getOrderInfoTable());
	}

	@MixunReadLogic(2002)
	public void uploadOrderDetail(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getOrderDetailTable());
	}

	@MixunReadLogic(2003)
	public void uploadOrderMethod(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getOrderDetailMethodTable());
	}

	@MixunReadLogic(2004)
	public void uploadOrderProperty(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getOrderDetailPropertyTable());
	}

	@MixunReadLogic(2005)
	public void uploadTrade(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getOrderTradeTable());
	}

	@MixunReadLogic(2006)
	public void uploadTradeDetail(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getOrderTradeDetailTable());
	}

	@MixunReadLogic(2007)
	public void uploadTable(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getSubbranchTableTable());
	}

	@MixunReadLogic(2008)
	public void uploadWorkRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getWorkRecordTable());
	}

	@MixunReadLogic(2009)
	public void uploadProduct(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getProductTable());
	}

	@MixunReadLogic(2010)
	public void uploadBuyerRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getBuyerRecordTable());
	}

	@MixunReadLogic(2011)
	public void uploadOrderRefund(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getOrderRefundTable());
	}

	@MixunReadLogic(2012)
	public void uploadWorkTime(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getWorkDutyTimeTable());
	}
}
