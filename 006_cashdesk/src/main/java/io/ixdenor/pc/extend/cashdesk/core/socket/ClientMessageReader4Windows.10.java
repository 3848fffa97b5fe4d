/*
 * Applies data-change messages pushed over the socket to this cash desk client, with each public
 * method bound by @MixunReadLogic to one numeric action code. Most handlers follow the same path.
 * They parse the JSON string payload into a Sync* wrapper and walk its list. They insert or
 * replace entries by id in maps held by cateSM, treating isDelete == MixunTableData.TRUE as a
 * removal. They then call cApp.syncCurrentControl() and queue screen refreshes through
 * Platform.runLater, so JavaFX controllers are touched on the FX thread. The 2217 handler writes
 * action 24026 back on the worker, and a message carrying code 24026 is handled by
 * syncWorkRecordId. Controllers are looked up by class and refreshed only when one is present, and
 * dialogs only while showing.
 */
package io.ixdenor.pc.extend.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import io.ixdenor.pc.extend.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CancelTableController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutMemberController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.extend.cashdesk.controller.dual_panel.DualMainPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainEatInFirstController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainMemberManageController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionEatinFirstReCheckout;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionReCheck;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncCreditRecord;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncCreditUser;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncDictReason;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncEatSubbranchCashRegisterSetting;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncMarketDiscount;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncMemberLevelData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncOrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncPayModel;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncProductPrice;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncRechargeSetting;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncShoppingCart;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.model.table.EatSubbranchCashRegisterSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPriceData;
import io.ixdenor.pc.extend.cashdesk.model.table.ShoppingCartData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

/**
 * Binding the generic parameter to MixunClientWorker gives every handler the worker that delivered
 * the message, which syncWorkRecordPC uses to send its request back.
 */
public class ClientMessageReader4Windows extends MixunReadInject<MixunClientWorker> {
    /**
     * Used for the current-view refresh after each sync, for the restaurant worker's map and list
     * conversions, for toasts and for navigation back to the main pane.
     */
    private CateAppManager cApp;
    /**
     * Holds the client-side data maps keyed by record id. Handlers edit the maps returned by its
     * getters in place, so the later setter calls hand back the same map object that was just
     * edited.
     */
    private CateSerializableManager cateSM;

    /**
     * 订单详细，新增，修改
     *
     * @param worker
     * @param socketData
     */
    @MixunReadLogic(2214)
    public void syncOrderTradeDetail(MixunClientWorker worker, MixunSocketData<String> socketData) {
        // The payload is a JSON string whose list holds changed order-detail rows; this handler
        // has no delete branch, so every non-null row is kept.
        SyncOrderTradeDetailData syncData = JSON.parseObject(socketData.getData(),
                SyncOrderTradeDetailData.class);
        for (OrderTradeDetailData data : syncData.getDataArrayList()) {
            if (data != null) {
                // The flat detail map is updated first and unconditionally, so a detail whose
                // order is not cached on this client is still stored here.
                cateSM.getOrderTradeDetailDataHashMap().put(data.getId(), data);
                // The parent order is found by the detail's tradeId; when it is absent, the
                // order-side list is left alone.
                OrderTradeData orderTradeData = cateSM.getOrderTradeDataHashMap().get(data.getTradeId());
                if (orderTradeData != null) {
                    // The order's detail list is created on first use. A detail with the same id
                    // replaces the existing entry instead of being added twice.
                    if (orderTradeData.getOrderTradeDetailDatas() == null) {
                        ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<>();
                        tradeDetailDatas.add(data);
                        orderTradeData.setOrderTradeDetailDatas(tradeDetailDatas);
                    } else {
                        // 如果对应的订单信息存在 ， 并且存在订单详细信息
                        List<OrderTradeDetailData> details = orderTradeData.getOrderTradeDetailDatas();
                        boolean replaced = false;
                        // Linear search by id over the order's current details, skipping null
                        // slots. Example: details with ids [5, 7] and an incoming id 7 replace
                        // index 1 in place, while an incoming id 9 falls through and is appended,
                        // giving [5, 7, 9].
                        for (int i = 0; i < details.size(); i++) {
                            if (details.get(i) != null && Objects.equals(details.get(i).getId(), data.getId())) {
                                details.set(i, data);
                                replaced = true;
                                break;
                            }
                        }
                        if (!replaced) {
                            details.add(data);
                        }
                    }
                }
            }
        }
        // Called once after the whole batch, so the visible screen refreshes a single time per
        // message rather than per row.
        cApp.syncCurrentControl();

    }

    /**
     * 收银机设置信息，新增，删除，修改
     *
     * @param worker
     * @param socketData
     */
    @MixunReadLogic(24017)
    public void syncEatSubbranchCashRegisterSetting(MixunClientWorker worker, MixunSocketData<String> socketData) {
        SyncEatSubbranchCashRegisterSetting syncEatSubbranchCashRegisterSetting = JSON.parseObject(
                socketData.getData(), SyncEatSubbranchCashRegisterSetting.class);
        HashMap<Long, EatSubbranchCashRegisterSettingData> eatSubbranchCashRegisterSettingHsahMap = cateSM
                .getEatSubbranchCashRegisterSettingHashMap();
        for (EatSubbranchCashRegisterSettingData data : syncEatSubbranchCashRegisterSetting.getDataArrayList()) {
            if (data != null) {
                // A row flagged as deleted is removed by id; any other row inserts or replaces the
                // entry under that id.
                if (data.getIsDelete() == MixunTableData.TRUE) {
                    eatSubbranchCashRegisterSettingHsahMap.remove(data.getId());
                } else {
                    eatSubbranchCashRegisterSettingHsahMap.put(data.getId(), data);
                }
            }
        }
        cateSM.setEatSubbranchCashRegisterSettingHashMap(eatSubbranchCashRegisterSettingHsahMap);
        try {
            // The whole updated map is turned into a list and passed to cateSM. The returned
            // latch, when not null, is awaited on this thread before the dual-pane refresh is
            // queued.
            ArrayList<EatSubbranchCashRegisterSettingData> settingDatas = cApp.getRestaurantWorker()
                    .changeHashMaP2ArrayList(cateSM.getEatSubbranchCashRegisterSettingHashMap());
            CountDownLatch countDown = cateSM.createEatSubbranchCashRegisterSettingData(settingDatas);
            if (countDown != null) {
                // Blocks the socket handler until the latch reaches zero. The runLater below is
                // posted only after this returns, so initDual runs after that work.
                countDown.await();
            }
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The dual-pane controller exists only when that screen has been created;
                    // otherwise nothing is redrawn.
                    if (MXController.getController(DualMainPaneController.class) != null) {
                        ((DualMainPaneController) MXController.getController(DualMainPaneController.class)).initDual();
                    }
                }
            });

        } catch (InterruptedException e) {
            // An interrupted wait lands here after the runLater step has been skipped, so the dual
            // pane is not re-initialised for this message.
            e.printStackTrace();
        }

    }

    /**
     * 会员等级信息，新增，删除，修改
     *
     * @param worker
     * @param socketData
     */
    @MixunReadLogic(24020)
    public void syncMemberLevelPc(MixunClientWorker worker, MixunSocketData<String> socketData) {
        SyncMemberLevelData syncMemberLevelData = JSON.parseObject((String) socketData.getData(),
                SyncMemberLevelData.class);
        // The map is edited in place and then handed back through the setter below.
        HashMap<Long, MemberLevelData> memberLevelDataHashMap = cateSM.getMemberLevelDataHashMap();
        for (MemberLevelData data : syncMemberLevelData.getDataArrayList()) {
            if (data != null) {
                if (data.getIsDelete() == MixunTableData.TRUE) {
                    memberLevelDataHashMap.remove(data.getId());
                } else {
                    memberLevelDataHashMap.put(data.getId(), data);
                }
            }
        }
        cateSM.setMemberLevelDataHashMap(memberLevelDataHashMap);
        // The member-level screen is not redrawn here. If its controller exists, a flag is raised
        // instead, and the screen is expected to read it.
        if (MXController.getController(MainMemberManageController.class) != null) {
            cateSM.setNeedRefreshMemberLevel(true);
        }
        cApp.syncCurrentControl();

    }

    /**
     * 同步重算订单信息
     *
     * @param worker
     * @param socketData
     */
    @MixunReadLogic(2143)
    public void syncRecheckTrade(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ActionReCheck actionReCheck = JSON.parseObject((String) socketData.getData(), ActionReCheck.class);
        // A failed recheck changes nothing in the cache.
        if (actionReCheck.isSuccess()) {
            // 替换新的订单信息
            if (actionReCheck.getOrderTradeData() != null && actionReCheck.getOrderTradeDetailDataArrayList() != null) {
                actionReCheck.getOrderTradeData().setOrderTradeDetailDatas(actionReCheck.getOrderTradeDetailDataArrayList());
            }
            // The cached order is replaced under the action's tradeId, not under any id read from
            // the order object.
            cateSM.getOrderTradeDataHashMap().put(actionReCheck.getTradeId(), actionReCheck.getOrderTradeData());
        }
    }

    /**
     * 工作周期变更，请求同步工作周期
     *
     * @param worker
     * @param socketData
     */
    @MixunReadLogic(2217)
    public void syncWorkRecordPC(MixunClientWorker worker, MixunSocketData<String> socketData) {
        //请求工作周期进行同步
        worker.writeJsonData(new MixunSocketData().setAction(24026));
    }

    /**
     * 同步当前工作周期ID
     *
     * @param worker
     * @param socketData
     */
    @MixunReadLogic(24026)
    public void syncWorkRecordId(MixunClientWorker worker, MixunSocketData<String> socketData) {
        // Only a non-null payload whose JSON object has a workRecordId key changes the stored id.
        // The value is kept as text through toString, so {"workRecordId": 12} stores "12". The
        // payload is parsed once for the check and again for the value.
        if (socketData.getData() != null && JSONObject.parseObject(socketData.getData()).get("workRecordId") != null) {
            cateSM.setCurWorkRecordId(JSONObject.parseObject(socketData.getData()).get("workRecordId").toString());
        }
    }

    /**
     * 汇总结账，自动退款
     *
     * @param worker
     * @param socketData
     */

    @MixunReadLogic(24011)
    public void eatinFirstReCheckout(MixunClientWorker worker, MixunSocketData<String> socketData) {
        // 提示信息，提示汇总结账，自动退款
        ActionEatinFirstReCheckout actionEatinFirstReCheckout = JSON.parseObject(socketData.getData(),
                ActionEatinFirstReCheckout.class);
        // 显示提示信息
        cApp.showToastDialogInRunnable(actionEatinFirstReCheckout.getMessage(), 1);
        // The toast is requested first. The navigation then runs on the FX thread: go2MainPane
        // must happen before the floor switch so the eat-in-first view is the one being changed.
        // The floor is switched only if that controller exists.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // 返回首页
                cApp.go2MainPane();
                // 切换到汇总结账楼层
                if (MXController.getController(MainEatInFirstController.class) != null) {
                    ((MainEatInFirstController) MXController.getController(MainEatInFirstController.class))
                            .selectRecheckoutFloor();
                }
            }
        });
    }

    /**
     * 支付方式
     *
     * @param worker
     * @param socketData
     */

    @MixunReadLogic(2231)
    public void syncPayModel(MixunClientWorker worker, MixunSocketData<String> socketData) {
        // Unlike most handlers here, this loop reads isDelete on each row with no null check
        // before it.
        SyncPayModel syncPayModel = JSON.parseObject(socketData.getData(), SyncPayModel.class);
        HashMap<Long, PayModelData> payModelHashMap = cateSM.getPayModelDataHashMap();
        for (PayModelData data : syncPayModel.getDataArrayList()) {
            if (data.getIsDelete() == MixunTableData.TRUE) {
                payModelHashMap.remove(data.getId());
            } else {
                payModelHashMap.put(data.getId(), data);
            }
        }
        // The pay-type data is rebuilt from the edited pay-model map, so this must come after the
        // loop.
        cateSM.createPayTypeDataHashMap();
        Platform.runLater(() -> {
            CheckoutController checkoutController = (CheckoutController) MXController.getController(CheckoutController.class);
            // The checkout screen is updated only when its controller exists and it is the current
            // root view. It receives only the rows carried by this message.
            if (checkoutController != null && MXAppManager.getRootController() instanceof CheckoutController) {
                checkoutController.setPayment(syncPayModel.getDataArrayList());
            }
            MainMemberManageController mainMemberManageController = (MainMemberManageController) MXController
                    .getController(MainMemberManageController.class);
            // The member-management screen reloads its pay types whenever its controller exists,
            // whether or not it is the root view.
            if (mainMemberManageController != null) {
                mainMemberManageController.initPayTypeData();
            }
        });
        cApp.syncCurrentControl();
    }

    /**
     * 理由
     *
     * @param worker
     * @param socketData
     *
     */

    @MixunReadLogic(2232)
    public void syncReason(MixunClientWorker worker, MixunSocketData<String> socketData) {
        SyncDictReason syncDictReason = JSON.parseObject((String) socketData.getData(), SyncDictReason.class);
        // Unlike the other handlers, reasons are kept as a list. A fresh id-keyed map is built
        // from it, edited, and then stored back through setDictReasonDataHashList.
        HashMap<Long, DictReasonData> dictReasonHsahMap = cApp.getRestaurantWorker()
                .changeArrayList2HashMap(cateSM.getDictReasonDatas());
        for (DictReasonData data : syncDictReason.getDataArrayList()) {
            if (data.getIsDelete() == MixunTableData.TRUE) {
                dictReasonHsahMap.remove(data.getId());
            } else {
                dictReasonHsahMap.put(data.getId(), data);
            }
        }
        cateSM.setDictReasonDataHashList(dictReasonHsahMap);
        // 刷新理由
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CancelTableController cancelTableController = (CancelTableController) (Object) MXController.getController(CancelTableController.class);
                // Reason pickers are reloaded only in dialogs that are on screen; hidden or
                // never-opened dialogs are skipped.
                if (cancelTableController != null && cancelTableController.isShowing()) {
                    cancelTableController.initReasonData();
                }
                // The product-return dialog follows the same rule and reloads its reasons only
                // while it is showing.
                ProductReturnController productReturnController = (ProductReturnController) (Object) MXController.getController(ProductReturnController.class);
                if (productReturnController != null && productReturnController.isShowing()) {
                    productReturnController.initReason();
                }

            }
        });

        cApp.syncCurrentControl();

    }

    /**
     * 产品价格
     *
     * @param worker
     * @param socketData
     */

    @MixunReadLogic(2233)
    public void syncProductPrice(MixunClientWorker worker, MixunSocketData<String> socketData) {
        SyncProductPrice syncProductPrice = JSON.parseObject((String) socketData.getData(), SyncProductPrice.class);
        // Price changes only update the map. Beyond the syncCurrentControl call below, no screen
        // is refreshed here.
        HashMap<Long, ProductPriceData> productPriceHsahMap = cateSM.getProductPriceHashMap();
        for (ProductPriceData data : syncProductPrice.getDataArrayList()) {
            if (data != null) {
                if (data.getIsDelete() == MixunTableData.TRUE) {
                    productPriceHsahMap.remove(data.getId());
                } else {
                    productPriceHsahMap.put(data.getId(), data);
                }
            }
        }
        cateSM.setProductPriceHashMap(productPriceHsahMap);

        cApp.syncCurrentControl();

    }

    /**
     * 充值设置
     *
     * @param worker
     * @param socketData
     */

    @MixunReadLogic(2238)
    public void syncRechargeSetting(MixunClientWorker worker, MixunSocketData<String> socketData) {
        SyncRechargeSetting syncRechargeSetting = JSON.parseObject((String) socketData.getData(),
                SyncRechargeSetting.class);
        HashMap<Long, MemberRechargeSettingData> memberRechargeSettingDatas = cateSM
                .getMemberRechargeSettingDataHashMap();
        for (MemberRechargeSettingData data : syncRechargeSetting.getDataArrayList()) {

            if (data != null) {
                if (data.getIsDelete() == MixunTableData.TRUE) {// 充值删除数据
                    // Removing an id that is absent leaves the map unchanged, so a delete for an
                    // unknown setting is a no-op.
                    if (memberRechargeSettingDatas.containsKey(data.getId())) {
                        memberRechargeSettingDatas.remove(data.getId());
                    }
                } else {// 充值添加数据，更改数据
                    memberRechargeSettingDatas.put(data.getId(), data);
                }
            }
        }
        // This handler has no setter call; the edits live only in the map the getter returned. The
        // recharge settings are then reloaded in member management if that screen's controller
        // exists.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (MXController.getController(MainMemberManageController.class) != null) {
                    ((MainMemberManageController) MXController.getController(MainMemberManageController.class))
                            .initRechargeSetting();
                }
            }
        });
        cApp.syncCurrentControl();

    }

    /*********************************** 折扣 ************************/
    /**
     * 折扣信息
     *
     * @param worker
     * @param socketData
     */

    @MixunReadLogic(2234)
    public void syncMarketDiscount(MixunClientWorker worker, MixunSocketData<String> socketData) {
        SyncMarketDiscount syncMarketDiscount = JSON.parseObject((String) socketData.getData(),
                SyncMarketDiscount.class);
        // Discount rows follow the same delete-or-replace-by-id rule as the other maps.
        HashMap<Long, MarketDiscountData> marketDiscountHsahMap = cateSM.getMarketDiscountHashMap();
        for (MarketDiscountData data : syncMarketDiscount.getDataArrayList()) {
            if (data != null) {
                if (data.getIsDelete() == MixunTableData.TRUE) {
                    marketDiscountHsahMap.remove(data.getId());
                } else {// 更新
                    marketDiscountHsahMap.put(data.getId(), data);
                }
            }
        }
        cateSM.setMarketDiscountHashMap(marketDiscountHsahMap);
        // Only an open member-checkout dialog reloads its discounts, so discount choices already
        // on screen reflect this message.
        Platform.runLater(() -> {
            CheckoutMemberController checkoutMemberController = (CheckoutMemberController) (Object) MXController.getController(CheckoutMemberController.class);
            if (checkoutMemberController != null && checkoutMemberController.isShowing()) {
                checkoutMemberController.syncMarketDiscountData();
            }
        });
        cApp.syncCurrentControl();
    }

    /**
     * 记账用户
     *
     * @param worker
     * @param socketData
     */

    @MixunReadLogic(2239)
    public void syncCreditUser(MixunClientWorker worker, MixunSocketData<String> socketData) {

        SyncCreditUser syncCreditUser = JSON.parseObject((String) socketData.getData(), SyncCreditUser.class);
        // A message without a list skips the loop, but syncCurrentControl still runs.
        if (syncCreditUser.getDataArrayList() != null) {
            for (CreditUserData data : syncCreditUser.getDataArrayList()) {
                if (data != null) {
                    // The row is stored first and then removed if it is flagged as deleted. The
                    // net effect is that deleted ids end up absent and every other row is inserted
                    // or replaced.
                    cateSM.getCreditUserDataHashMap().put(data.getId(), data);
                    if (data.getIsDelete() == MixunTableData.TRUE) {
                        cateSM.getCreditUserDataHashMap().remove(data.getId());
                    }
                }
            }
        }
        cApp.syncCurrentControl();

    }

    /**
     * 记账记录
     *
     * @param worker
     * @param socketData
     */

    @MixunReadLogic(2240)
    public void syncCreditRecord(MixunClientWorker worker, MixunSocketData<String> socketData) {
        SyncCreditRecord syncCreditRecord = JSON.parseObject((String) socketData.getData(), SyncCreditRecord.class);
        // Credit records are grouped by credit user id, with one list of records per user.
        HashMap<Long, ArrayList<CreditRecordData>> creditRecordDataHashMap = cateSM.getCreditRecordDataHashMap();
        if (syncCreditRecord.getDataArrayList() != null) {
            for (CreditRecordData data : syncCreditRecord.getDataArrayList()) {
                if (data != null) {
                    // A user with no list yet gets one only for a non-deleted record. A delete for
                    // such a user is ignored.
                    if (creditRecordDataHashMap.get(data.getCreditUserId()) == null) {
                        if (data.getIsDelete() == MixunTableData.FALSE) {
                            ArrayList<CreditRecordData> creditRecordDatas = new ArrayList<>();
                            creditRecordDatas.add(data);
                            creditRecordDataHashMap.put(data.getCreditUserId(), creditRecordDatas);
                        }
                    } else {
                        // For an existing list, the records are re-keyed by record id and the
                        // incoming row is stored, then removed if deleted. Example: a list with
                        // ids [3, 4] and a deleted row with id 4 yields a map of {3}.
                        HashMap<Long, CreditRecordData> creditRecordListHashMap = cApp.getRestaurantWorker()
                                .changeArrayList2HashMap(creditRecordDataHashMap.get(data.getCreditUserId()));
                        creditRecordListHashMap.put(data.getId(), data);
                        if (data.getIsDelete() == MixunTableData.TRUE) {
                            creditRecordListHashMap.remove(data.getId());
                        }
                        // The same list object is cleared and refilled rather than replaced, so
                        // anything holding that list sees the change. A list emptied by deletes
                        // stays in the map under its user id.
                        creditRecordDataHashMap.get(data.getCreditUserId()).clear();
                        creditRecordDataHashMap.get(data.getCreditUserId()).addAll(
                                cApp.getRestaurantWorker().changeHashMaP2ArrayList(creditRecordListHashMap));
                    }
                }
            }
        }
        cApp.syncCurrentControl();

    }

    /**
     * Handles shopping-cart (online order) changes. It updates the cart map and then, on the FX
     * thread, refreshes the floor view and the notice, and either refreshes or opens the order
     * dialog.
     */
    @MixunReadLogic(2241)
    public void syncShoppingCart(MixunClientWorker worker, MixunSocketData<String> socketData) {
        SyncShoppingCart syncShoppingCart = JSON.parseObject(socketData.getData(), SyncShoppingCart.class);
        if (syncShoppingCart.getDataArrayList() != null) {
            for (ShoppingCartData data : syncShoppingCart.getDataArrayList()) {
                if (data != null) {
                    // As with credit users, the row is stored and then removed if flagged as
                    // deleted, which leaves deleted carts absent from the map.
                    cateSM.getShoppingCartMap().put(data.getId(), data);
                    if (data.getIsDelete() == MixunTableData.TRUE) {
                        cateSM.getShoppingCartMap().remove(data.getId());
                    }
                }
            }
            // The derived cart data, read below through getWaitTableList, is rebuilt only when the
            // message carried a list.
            cateSM.createShoppingCartData();
        }
        cApp.syncCurrentControl();
        // The screen work below is queued after syncCurrentControl and runs on the FX thread. By
        // then the cart map already holds this message's rows.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // All screen updates depend on a current work record whose handover status is 1;
                // with no record, or any other status, nothing is shown.
                if (cateSM.getCurWorkRecordData() != null
                        && cateSM.getCurWorkRecordData().getHandoverStatus() == 1) {
                    if (MXController.getController(MainEatInFirstController.class) != null) {
                        MainEatInFirstController eatInFirstController = (MainEatInFirstController) MXController
                                .getController(MainEatInFirstController.class);
                        // Floor data is reloaded before the current floor is redrawn, so the
                        // redraw uses the new cart state.
                        eatInFirstController.refreshFloorData(false);
                        eatInFirstController.initCurrFloorData();
                    }
                    //在首页显示小红点
                    if (MXController.getController(MainPaneController.class) != null) {
                        MainPaneController mainPaneController = (MainPaneController) MXController.getController(MainPaneController.class);
                        // Shows the notice marker on the main pane whenever its controller exists.
                        mainPaneController.showAppNotice();
                    }
                    // 如果有线上订单弹窗则刷新新的线上订单的数据
                    if (MXController.getController(ShoppingCartProductController.class) != null
                            && ((ShoppingCartProductController) (Object) MXController
                            .getController(ShoppingCartProductController.class)).isShowing()) {
                        ((ShoppingCartProductController) (Object) MXController
                                .getController(ShoppingCartProductController.class)).refresh1();
                    } else if (CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)
                            && cateSM.getWaitTableList().size() > 0 && syncShoppingCart.getDataArrayList() != null
                            && syncShoppingCart.getDataArrayList().size() > 0
                            && !(MXAppManager.getRootController() instanceof MainLockScreenController)) {
                        // 如果没有弹窗且没锁屏则弹出本次信息
                        ShoppingCartData shoppingCartData = syncShoppingCart.getDataArrayList().get(0);
                        // If the order dialog is already showing, it is refreshed instead.
                        // Otherwise a new dialog opens only when the user setting is on (default
                        // true), the waiting list is non-empty, this message has rows, and the
                        // lock screen is not the root. It is built from the first row only, and
                        // only if that row's status is 0.
                        if (shoppingCartData.getStatus() == 0) {
                            CateDialogHelper.showDialog(ShoppingCartProductController.class).initShoppingCartData(
                                    syncShoppingCart.getDataArrayList()
                                            .get(0));
                        }
                    }

                    // With the dialog setting off, the restaurant worker's online-order tip is
                    // used instead. This check is separate from the branch above, so with the
                    // setting on it does nothing.
                    if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
                        CateAppManager.getInstance().getRestaurantWorker().onlineOrderTips();
                    }
                }
            }
        });
    }
}
