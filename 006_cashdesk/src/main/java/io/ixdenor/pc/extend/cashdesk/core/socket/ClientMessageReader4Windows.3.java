/*
 * Handles numbered socket actions from the server and chains most of them into a startup download.
 * Each handler in the chain parses the JSON string in the message, stores the result in the cateSM
 * cache, then writes the next action number back through the worker. The order is 2035 (which can
 * page), 2036, 2038, 2039, 2040, 2041, 2042, 2045, then 1005 or 1010, then 24025, and finally 2021
 * unless only the account changed. Later steps read cached state such as the subbranch settings
 * and the work record stored at 1005 or 1010, so the order matters. The lock, logout, printing,
 * order-detail, trade-history and queue handlers act on single messages and send no follow-up
 * request.
 */
package io.ixdenor.pc.extend.cashdesk.core.socket;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;

import io.ixdenor.pc.extend.cashdesk.controller.LoginController;
import io.ixdenor.pc.extend.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnDutySettingController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainEatInController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainTakeoutController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetFastModel;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetFastOrderDetail;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetQueueOrder;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionLockScreen;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.extend.cashdesk.model.data.GetProductPriceData;
import io.ixdenor.pc.extend.cashdesk.model.data.OnlineOrderPrintCache;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPriceConditionData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPriceData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPriceSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.extend.cashdesk.model.table.SettingAmountData;
import io.ixdenor.pc.extend.cashdesk.model.table.ShoppingCartData;
import io.ixdenor.pc.extend.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;

/**
 * Socket message reader for the cashdesk.
 * The handlers here take incoming server messages, parse their JSON payloads, update
 * the local caches for products, discounts, credit, shopping carts, work records and
 * orders, and run UI actions on the JavaFX thread.
 */
public class ClientMessageReader4Windows extends MixunReadInject<MixunClientWorker> {

    /**
     * Application-level manager used for the restaurant worker's list-to-map conversion, dialogs,
     * root-pane switching and printing.
     */
    private CateAppManager cApp;
    /**
     * Shared in-memory store that the chain fills step by step; 2045, 24025 and 2021 read values
     * that other code or earlier steps put here.
     */
    private CateSerializableManager cateSM;

        /**
         * First step of the product download. The payload is either a bare JSON array holding all
         * prices at once, or a paged wrapper object.
         */
        @MixunReadLogic(2035)
        public void getProductPrice(MixunClientWorker worker, MixunSocketData<String> socketData) {
            // A leading "[" marks the one-shot array form. Anything else is parsed as a
            // GetProductPriceData page.
            if (socketData.getData().startsWith("[")) {
                ArrayList<ProductPriceData> productPriceDataArrayList = JSONObject.parseObject(socketData.getData(),
                        new TypeReference<ArrayList<ProductPriceData>>() {
                        });
                // Converts the parsed list into a map keyed by Long and replaces the whole price
                // map in one step.
                HashMap<Long, ProductPriceData> productPriceDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(productPriceDataArrayList);
                cateSM.setProductPriceHashMap(productPriceDataHashMap);

                // The one-shot form has no paging, so the chain moves straight on to 2036.
                worker.writeJsonData(new MixunSocketData().setAction(2036));
            } else {
                GetProductPriceData getProductPriceData = JSONObject.parseObject(socketData.getData(), GetProductPriceData.class);
                // The first page resets the map, so prices left from an earlier download are not
                // mixed with the new ones.
                if (getProductPriceData.isFistData()) {
                    cateSM.setProductPriceHashMap(new HashMap<Long, ProductPriceData>());
                }
                HashMap<Long, ProductPriceData> newProductDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(getProductPriceData.getDataArrayList());
                // Pages are merged into the existing map with putAll. A Long key that appears
                // again on a later page overwrites the earlier entry.
                cateSM.getProductPriceHashMap().putAll(newProductDataHashMap);
                if (getProductPriceData.isMore()) {// 执行分页
                    // The wrapper is sent back as the request for the next page. Clearing the list
                    // keeps the records just received out of that request.
                    getProductPriceData.setDataArrayList(null);
                    // Example: with three pages, the first has isFistData true and isMore true,
                    // the second isMore true, and the third isMore false. This produces two 2035
                    // requests before 2036 is sent.
                    worker.writeJsonData(new MixunSocketData().setAction(2035).setData(getProductPriceData));
                } else {
                    worker.writeJsonData(new MixunSocketData().setAction(2036));
                }
            }
        }

        /**
         * Replaces the whole market-discount map with the received list, then requests credit
         * users with 2038.
         */
        @MixunReadLogic(2036)
        public void getMarketDiscount(MixunClientWorker worker, MixunSocketData<String> socketData) {
            ArrayList<MarketDiscountData> marketDiscountDataArrayList = JSONObject.parseObject(socketData.getData(),
                    new TypeReference<ArrayList<MarketDiscountData>>() {
                    });
            HashMap<Long, MarketDiscountData> marketDiscountDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketDiscountDataArrayList);
            cateSM.setMarketDiscountHashMap(marketDiscountDataHashMap);

            worker.writeJsonData(new MixunSocketData().setAction(2038));
        }

        /**
         * Replaces the credit-user map, then requests the credit records with 2039.
         */
        @MixunReadLogic(2038)
        public void getCreditUser(MixunClientWorker worker, MixunSocketData<String> socketData) {
            ArrayList<CreditUserData> creditUserDataArrayList = JSONObject.parseObject(socketData.getData(),
                    new TypeReference<ArrayList<CreditUserData>>() {
                    });
            HashMap<Long, CreditUserData> creditUserDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(creditUserDataArrayList);
            cateSM.setCreditUserDataHashMap(creditUserDataHashMap);

            worker.writeJsonData(new MixunSocketData().setAction(2039));
        }

        /**
         * Groups the credit records by their credit user id instead of keying each record
         * separately.
         */
        @MixunReadLogic(2039)
        public void getCreditRecord(MixunClientWorker worker, MixunSocketData<String> socketData) {
            ArrayList<CreditRecordData> creditRecordDataArrayList = JSONObject.parseObject(socketData.getData(),
                    new TypeReference<ArrayList<CreditRecordData>>() {
                    });
            HashMap<Long, ArrayList<CreditRecordData>> creditRecordDataHashMap = new HashMap<>();
            // Example: records A and B for user 7 and C for user 9 become {7: [A, B], 9: [C]}, and
            // each list keeps the order in which its records arrived.
            for (CreditRecordData creditRecordData : creditRecordDataArrayList) {
                // Null entries in the parsed array are skipped rather than grouped.
                if (creditRecordData != null) {
                    // The first record for a user creates that user's list; later records are
                    // appended to it.
                    if (creditRecordDataHashMap.get(creditRecordData.getCreditUserId()) == null) {
                        ArrayList<CreditRecordData> creditRecordList = new ArrayList<>();
                        creditRecordList.add(creditRecordData);
                        creditRecordDataHashMap.put(creditRecordData.getCreditUserId(), creditRecordList);
                    } else {
                        creditRecordDataHashMap.get(creditRecordData.getCreditUserId()).add(creditRecordData);
                    }
                }
            }
            // The grouped map is built locally and stored only when complete, replacing any
            // earlier map.
            cateSM.setCreditRecordDataHashMap(creditRecordDataHashMap);

            worker.writeJsonData(new MixunSocketData().setAction(2040));
        }

        /**
         * 锁屏
         *
         * @param worker
         * @param socketData
         */
        @MixunReadLogic(2180)
        public void lockScreen(MixunClientWorker worker, MixunSocketData<String> socketData) {
            // Declared final so the anonymous Runnable below can capture it.
            final ActionLockScreen actionLockScreen = JSONObject.parseObject(socketData.getData(), ActionLockScreen.class);

            // The controllers are JavaFX UI objects, so the switch is posted to the JavaFX
            // application thread instead of running on the socket thread.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // A true lock status locks through the main pane controller; false unlocks
                    // through the lock-screen controller.
                    if (actionLockScreen.isLockStatus()) {
                        MXController.<MainPaneController>getController(MainPaneController.class).onLock();
                    } else {
                        MXController.<MainLockScreenController>getController(MainLockScreenController.class).onUnLock();
                    }
                }
            });

        }

        /**
         * Prints an online order pushed by the server. The three flags are checked independently,
         * so any combination of checkout, customer total and detail slips can print from one
         * message.
         */
        @MixunReadLogic(2182)
        public void printOnlineOrder(MixunClientWorker worker, MixunSocketData<String> socketData) {
            OnlineOrderPrintCache cache = JSONObject.parseObject(socketData.getData(), OnlineOrderPrintCache.class);
            if (cache.isPrintTrade()) {
                ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                // The detail list is attached to the order info before printing, so the printer
                // receives the order together with its lines.
                cache.getOrderInfoData().setOrderDetailDatas(cache.getOrderDetailDatas());
                orderInfoDatas.add(cache.getOrderInfoData());
                // Checkout printing also takes the trade data, refund amount, trade details and
                // paying member from the same cache object.
                this.cApp.getCatePrinterManager().printCheckout(cache.getOrderTradeData(), orderInfoDatas, cache.getRefundAmount(),
                        cache.getTradeDetailDatas(), cache.getPayMember());
            }
            if (cache.isPrintOrder()) {
                ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                cache.getOrderInfoData().setOrderDetailDatas(cache.getOrderDetailDatas());
                orderInfoDatas.add(cache.getOrderInfoData());
                this.cApp.getCatePrinterManager().printCustomerTotalOrder(orderInfoDatas);
            }
            if (cache.isPrintOrderDetail()) {
                // Detail printing passes the detail list and order info separately.
                this.cApp.getCatePrinterManager().printOrderDetail(cache.getOrderDetailDatas(), cache.getOrderInfoData(), false);
            }
        }

        /**
         * Replaces the shopping-cart map, then builds the cart data from it before requesting
         * 2041.
         */
        @MixunReadLogic(2040)
        public void getShoppingCart(MixunClientWorker worker, MixunSocketData<String> socketData) {
            ArrayList<ShoppingCartData> shoppingCartDataArrayList = JSONObject.parseObject(socketData.getData(),
                    new TypeReference<ArrayList<ShoppingCartData>>() {
                    });
            HashMap<Long, ShoppingCartData> shoppingCartDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(shoppingCartDataArrayList);
            cateSM.setShoppingCartMap(shoppingCartDataHashMap);
            // Called only after the new map is stored, so it works on the carts just received.
            cateSM.createShoppingCartData();
            worker.writeJsonData(new MixunSocketData().setAction(2041));
        }

        /**
         * Stores the price conditions and then calls createProductPriceData. This runs before the
         * 2042 settings arrive, so that step sees the new conditions but not yet the new price
         * settings.
         */
        @MixunReadLogic(2041)
        public void getProductPriceCondition(MixunClientWorker worker, MixunSocketData<String> socketData) {
            // 保存数据到内存里面
            ArrayList<ProductPriceConditionData> productPriceConditionList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<ProductPriceConditionData>>() {
            });
            cateSM.setProductPriceConditionMap(cApp.getRestaurantWorker().changeArrayList2HashMap(productPriceConditionList));

            cateSM.createProductPriceData();
            worker.writeJsonData(new MixunSocketData().setAction(2042));
        }

        /**
         * Replaces the price-setting map, then requests the collection amounts with 2045.
         */
        @MixunReadLogic(2042)
        public void getProductPriceSetting(MixunClientWorker worker, MixunSocketData<String> socketData) {
            // 保存数据到内存里面
            ArrayList<ProductPriceSettingData> productPriceSettingList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<ProductPriceSettingData>>() {
            });
            cateSM.setProductPriceSettingMap(cApp.getRestaurantWorker().changeArrayList2HashMap(productPriceSettingList));

            worker.writeJsonData(new MixunSocketData().setAction(2045));
        }

        // 设置收款金额
        @MixunReadLogic(2045)
        public void getCollectionSettingAmount(MixunClientWorker worker, MixunSocketData<String> socketData) {
            // 保存数据到内存里面
            ArrayList<SettingAmountData> settingAmountDataList = JSONObject.parseObject(socketData.getData(),
                    new TypeReference<ArrayList<SettingAmountData>>() {
                    });
            // After storing the amounts, the next request depends on the cached multi-shift
            // setting.
            cateSM.setSettingAmountDataMap(cApp.getRestaurantWorker().changeArrayList2HashMap(settingAmountDataList));
            // Multi-shift stores request 1005 and all others request 1010. Both replies store the
            // work record and continue with 24025.
            if (cateSM.getSubbranchSettingData().getIsMultiShift() == MixunTableData.TRUE) {
                worker.writeJsonData(new MixunSocketData().setAction(1005));// 多交班||必须把营业数据下载
            } else {
                worker.writeJsonData(new MixunSocketData().setAction(1010));// 需要下载工作期间订单信息
            }
        }

        // 工作班次
        // 多交班||必须把营业数据下载
        @MixunReadLogic(1005)
        public void getWorkRecord(MixunClientWorker worker, MixunSocketData<String> socketData) {
            // 保存数据到内存里面
            WorkRecordData workRecordData = JSONObject.parseObject(socketData.getData(), WorkRecordData.class);
            // Replaces the current work record. The on-duty check at 24025 and 2021 reads this
            // value.
            cateSM.setCurWorkRecordData(workRecordData);
            worker.writeJsonData(new MixunSocketData().setAction(24025));
        }

        // 需要下载工作期间订单信息
        @MixunReadLogic(1010)
        public void getMainWorkRecord(MixunClientWorker worker, MixunSocketData<String> socketData) {
            // 保存数据到内存里面
            WorkRecordData workRecordData = JSONObject.parseObject(socketData.getData(), WorkRecordData.class);
            // Same storage and next step as 1005; only the requested action number differs.
            cateSM.setCurWorkRecordData(workRecordData);
            worker.writeJsonData(new MixunSocketData().setAction(24025));
        }

        /**
         * Stores the work record id if the payload carries one. It then either refreshes the UI
         * for an account switch or continues the chain with 2021.
         */
        @MixunReadLogic(24025)
        public void getWorkRecordId(MixunClientWorker worker, MixunSocketData<String> socketData) {
            // The null check avoids parsing a missing payload. A payload without workRecordId
            // leaves the previously cached id unchanged.
            if (socketData.getData() != null && JSONObject.parseObject(socketData.getData()).get("workRecordId") != null) {
                cateSM.setCurWorkRecordId(JSONObject.parseObject(socketData.getData()).get("workRecordId").toString());
            }
            // An account switch ends the download here and refreshes the screens already open; a
            // full login goes on to 2021.
            if (cateSM.getActionMessageLogin().isOnlyChangeAccount()) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        ClientMessageReader4Windows.this.cApp.closeMessageDialog();
                        // On-duty is needed only for multi-shift stores whose current work record
                        // is missing or has a handover status other than 1. Example: status 0
                        // shows the dialog; a single-shift store never shows it.
                        boolean isNeedOnduty = false;
                        if (ClientMessageReader4Windows.this.cateSM.getSubbranchSettingData().getIsMultiShift() == 1) {
                            WorkRecordData workRecordData = ClientMessageReader4Windows.this.cateSM.getCurWorkRecordData();
                            if (workRecordData == null || workRecordData.getHandoverStatus() != 1) {
                                isNeedOnduty = true;
                            }
                        }
                        // Each controller is refreshed only if it has been created, because
                        // getController may return null for a screen not yet loaded.
                        if (MXController.getController(MainPaneController.class) != null) {
                            MXController.<MainPaneController>getController(MainPaneController.class).initEat();
                        }
                        if (MXController.getController(MainEatInController.class) != null) {
                            MXController.<MainEatInController>getController(MainEatInController.class).reSelect();
                        }

                        if (MXController.getController(MainTakeoutController.class) != null) {
                            MXController.<MainTakeoutController>getController(MainTakeoutController.class).reSelect();
                        }

                        // Unlocks the lock screen before the optional on-duty dialog is shown.
                        MXController.<MainLockScreenController>getController(MainLockScreenController.class).doUnLock();
                        if (isNeedOnduty) {
                            // The dialog is opened without a listener here, so nothing waits for
                            // it before the eat-in orders are fetched.
                            CateDialogHelper.showDialog(OnDutySettingController.class, null);

                        }
                        if (MXController.getController(MainEatInController.class) != null) {
                            MXController.<MainEatInController>getController(MainEatInController.class).getOrder();
                        }
                    }

                });
            } else {
                // Full login path: request the fast-model switches, which finish the chain.
                worker.writeJsonData(new MixunSocketData().setAction(2021));
            }
        }

        /**
         * Last step of the login chain: caches five feature switches, then closes the message
         * dialog and opens the main pane on the UI thread.
         */
        @MixunReadLogic(2021)
        public void getFastModel(MixunClientWorker worker, MixunSocketData<String> socketData) {
            ActionGetFastModel actionGetFastModel = JSONObject.parseObject(socketData.getData(), ActionGetFastModel.class);
            // The switches are stored before the Runnable is posted, so UI code started by it can
            // read them.
            cateSM.setExtentionCheckout(actionGetFastModel.isExtentionCheckout());
            cateSM.setOpenUnionPay(actionGetFastModel.isOpenUnionPay());
            cateSM.setOpenOpenTableSelectTea(actionGetFastModel.isOpenOpenTableSelectTea());
            cateSM.setEatinAutoReceive(actionGetFastModel.isEatinAutoReceive());
            cateSM.setTakeoutAutoReceive(actionGetFastModel.isTakeoutAutoReceive());
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    ClientMessageReader4Windows.this.cApp.closeMessageDialog();
                    boolean isNeedOnduty = false;
                    // Same on-duty rule as at 24025: multi-shift with no work record, or a
                    // handover status other than 1.
                    if (ClientMessageReader4Windows.this.cateSM.getSubbranchSettingData().getIsMultiShift() == 1) {
                        WorkRecordData workRecordData = ClientMessageReader4Windows.this.cateSM.getCurWorkRecordData();
                        if (workRecordData == null || workRecordData.getHandoverStatus() != 1) {
                            isNeedOnduty = true;
                        }
                    }
                    // Controllers that already exist are refreshed before the main pane is loaded
                    // below.
                    if (MXController.getController(MainPaneController.class) != null) {
                        MXController.<MainPaneController>getController(MainPaneController.class).initEat();
                    }
                    if (MXController.getController(MainEatInController.class) != null) {
                        MXController.<MainEatInController>getController(MainEatInController.class).reSelect();
                    }

                    if (MXController.getController(MainTakeoutController.class) != null) {
                        MXController.<MainTakeoutController>getController(MainTakeoutController.class).reSelect();
                    }

                    // With on-duty needed, the main pane, printing and the online-order float
                    // start only after the dialog reports success. Otherwise they start at once.
                    if (isNeedOnduty) {
                        CateDialogHelper.showDialog(OnDutySettingController.class).setOnDutySettingListener(new OnDutySettingController.OnDutySettingListener() {
                            @Override
                            public void onSucceed() {
                                ClientMessageReader4Windows.this.cApp.initRootPaneByFxmlName(MainPaneController.PANE_NAME);
                                // Printing is started right after the main pane is set as root.
                                ClientMessageReader4Windows.this.cApp.getRestaurantWorker().startPrint();
                                // The setting defaults to true when absent. The floating
                                // online-order view is shown only when it is explicitly false.
                                boolean openOnlineorderdialog = CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true);
                                if (!openOnlineorderdialog) {
                                    CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat();
                                }
                            }
                        });
                    } else {
                        ClientMessageReader4Windows.this.cApp.initRootPaneByFxmlName(MainPaneController.PANE_NAME);
                        ClientMessageReader4Windows.this.cApp.getRestaurantWorker().startPrint();
                        boolean openOnlineorderdialog = CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true);
                        if (!openOnlineorderdialog) {
                            CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat();
                        }
                    }
                }
            });

        }

        // 退出登录
        @MixunReadLogic(4)
        public void logOut(MixunClientWorker worker, MixunSocketData<String> socketData) {
            // Handles a server-side logout: records the login flag from the message, shows its
            // text as a toast, then returns to the login pane.
            final ActionMessageLogin data = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);
            // Only the logged-in flag is copied; the rest of the cached login data is left as it
            // was.
            cateSM.getActionMessageLogin().setLogined(data.isLogined());
            cApp.showToastDialogInRunnable(data.getMessage(), 1);
            // Switching the root pane is UI work, so it is posted to the JavaFX thread.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // 回到登录页面
                    ClientMessageReader4Windows.this.cApp.initRootPaneByFxmlName(LoginController.PANE_NAME);
                    ClientMessageReader4Windows.this.cApp.getRestaurantWorker().dualPanelOrder(null, "", 0, null);
                    // The online-order float is turned off so it does not stay open over the login
                    // pane.
                    ClientMessageReader4Windows.this.cApp.getRestaurantWorker().setOnlineOrderFloatStatus(false);
                }
            });

        }

        // 获取账单变动历史
        @MixunReadLogic(2032)
        public void getOrderTradeDetailData(MixunClientWorker worker, MixunSocketData<String> socketData) {
            // Replaces the order trade-history map with the received list. No follow-up request is
            // sent.
            ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList = JSONObject.parseObject(socketData.getData(),
                    new TypeReference<ArrayList<OrderTradeDetailData>>() {
                    });
            HashMap<Long, OrderTradeDetailData> orderTradeDetailDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(orderTradeDetailDataArrayList);
            cateSM.setOrderTradeDetailDataHashMap(orderTradeDetailDataHashMap);
        }

        // 获取当前订单明细和账单
        @MixunReadLogic(2017)
        public void getCurrOrderDetail(MixunClientWorker worker, MixunSocketData<String> socketData) {
            // One message carries both the order lines and the trade data, and both cached values
            // are replaced from it.
            ActionGetFastOrderDetail actionGetFastOrderDetail = JSONObject.parseObject(socketData.getData(), ActionGetFastOrderDetail.class);
            ArrayList<OrderDetailData> orderDetailDatas = actionGetFastOrderDetail.getOrderDetailDataArrayList();
            // The detail list is converted to a map keyed by Long, replacing the previous map.
            HashMap<Long, OrderDetailData> orderDetailDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(orderDetailDatas);
            cateSM.setOrderDetailDataHashMap(orderDetailDataHashMap);
            cateSM.setOrderTradeData(actionGetFastOrderDetail.getOrderTradeData());
        }

		/**
		 * Replaces the cached map of all queue orders with the list from the message, keyed by
		 * Long.
		 */
		@MixunReadLogic(22002)
		public void getQueueOrderAll(MixunClientWorker worker, MixunSocketData<String> socketData) {
			ActionGetQueueOrder actionGetQueueOrder = JSONObject.parseObject(socketData.getData(), ActionGetQueueOrder.class);
			ArrayList<QueueOrderData> queueOrderDatas = actionGetQueueOrder.getQueueOrderDataArrayList();
			HashMap<Long, QueueOrderData> queueOrderDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(queueOrderDatas);
			cateSM.setQueueOrderDataAllHashMap(queueOrderDataHashMap);
		}

		@MixunReadLogic(22003)
		public void stardQueu(MixunClientWorker worker, MixunSocketData<String> socketData) {
		}

    }
