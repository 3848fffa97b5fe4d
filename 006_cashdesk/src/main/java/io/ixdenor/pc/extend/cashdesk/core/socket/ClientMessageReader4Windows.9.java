/*
 * Handles four kinds of sync messages from the socket client, each routed by the numeric code on
 * @MixunReadLogic: floors (2202), tables (2203), orders (2212) and order trades (2211). Each
 * handler parses the JSON payload with fastjson into a sync wrapper and merges its records into
 * the maps and lists held by the serializable manager. It then posts a Runnable to the JavaFX
 * application thread that refreshes whichever controllers currently exist or are showing. The
 * model is changed on the calling thread before the UI work is queued, so the UI pass reads
 * already-merged state. Every handler ends with cApp.syncCurrentControl().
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
import io.ixdenor.pc.extend.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlineOrderController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectTableController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ShowUntreatedTakeoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.TakeselfFoundTheOrderController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainEatInController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainEatInFirstController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainTakeSelfController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainTakeoutController;
import io.ixdenor.pc.extend.cashdesk.controller.main.child.OrderInfoController;
import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncFloor;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncOrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncOrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncTableData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;

/**
 * Reads sync messages for a client worker. Both fields are dereferenced by the handlers without
 * null checks, so they must be populated before the first message arrives.
 */
public class ClientMessageReader4Windows extends MixunReadInject<MixunClientWorker> {
    /**
     * Application manager; each handler calls its syncCurrentControl right after queueing the UI
     * refresh.
     */
    private CateAppManager cApp;
    /**
     * Holds the cached floors, tables, orders and trades that the handlers merge into. The
     * handlers write these collections from the calling thread, while the queued Runnables read
     * them on the FX thread.
     */
    private CateSerializableManager cateSM;


    /**
     * Merges floor changes. A record flagged deleted is dropped from the id map and the floor
     * list. Any other record replaces the cached floor under its id after its table list is
     * refilled from the locally known tables.
     */
    @MixunReadLogic(2202)
    public void syncFloorData(MixunClientWorker worker, MixunSocketData<String> socketData) {
        SyncFloor floorDatas = JSON.parseObject(socketData.getData(), SyncFloor.class);
        HashMap<Long, SubbranchFloorData> floorDataHashMap = cateSM.getSubbranchFloorDataMap();
        for(SubbranchFloorData data  : floorDatas.getDataArrayList()){
            if(data.getIsDelete() == MixunTableData.TRUE){
                // HashMap.remove returns the previously cached floor, or null for an unknown id,
                // and that same instance is then removed from the list, so the list loses exactly
                // the cached object.
                cateSM.getFloorDataArrayList().remove(floorDataHashMap.remove(data.getId()));
            }else{
                // Whatever table list arrived with the payload is discarded and rebuilt from the
                // cached tables of that floor id, so the floor keeps the table objects already
                // held locally.
                data.getTableDatas().clear();
                data.getTableDatas().addAll(cateSM.findSubbranchTableDataByFloorId(data.getId()));
                floorDataHashMap.put(data.getId(),data);
                // The list is rebuilt from the map's values after every kept record, so its order
                // follows HashMap iteration rather than arrival order. Two updated floors in one
                // message rebuild it twice.
                cateSM.getFloorDataArrayList().clear();
                cateSM.getFloorDataArrayList().addAll(floorDataHashMap.values());
            }
        }
        // refreshFloorData(true) redraws the main eat-in view, and a showing table picker reloads
        // all floors.
        Platform.runLater(new Runnable() {
            @Override
            public void run(){
                if(MXController.getController(MainEatInFirstController.class) != null){
                    ((MainEatInFirstController) MXController.getController(MainEatInFirstController.class)).refreshFloorData(true);
                }
                SelectTableController selectTableController = MXController.getController(SelectTableController.class);
                if(selectTableController != null && selectTableController.isShowing()){
                    selectTableController.initFloorData();
                }
            }
        });
        // Runs on the calling thread right after the refresh is only queued, so it may run before
        // the FX pass does.
        cApp.syncCurrentControl();
    }

    /**
     * Merges table changes. Unknown ids are added unless flagged deleted, and they are collected
     * so share and combine links can be resolved for them afterwards. Known ids have their combine
     * links and deletion handled only when the online method is 1, and then copy the incoming
     * fields via syncTable.
     */
    @MixunReadLogic(2203)
    public void syncTable(MixunClientWorker worker,MixunSocketData<String> socketData){
        SyncTableData syncTable = JSON.parseObject(socketData.getData(),SyncTableData.class);
        HashMap<Long, SubbranchFloorData> floorDataHashMap = cateSM.getSubbranchFloorDataMap();
        // Without both maps the merge is skipped entirely, but the UI refresh and
        // syncCurrentControl still run.
        if(floorDataHashMap != null && cateSM.getSubbranchTableMap() != null) {
            SubbranchTableData myTable;
            ArrayList<SubbranchTableData> newSubbranchTableDatas = new ArrayList<>();
            for (SubbranchTableData tableData : syncTable.getDataArrayList()) {
                myTable = cateSM.getSubbranchTableMap().get(tableData.getId());
                if (myTable == null) {
                    // Zero means not deleted. A new table flagged deleted is ignored, since
                    // nothing is cached to remove.
                    if (tableData.getIsDelete() == 0) {
                        // A table whose floor is not cached is still registered in the table map,
                        // just not attached to any floor.
                        if (floorDataHashMap.get(tableData.getFloorId()) != null) {
                            floorDataHashMap.get(tableData.getFloorId()).addTable(tableData);
                        }
                        newSubbranchTableDatas.add(tableData);
                        cateSM.getSubbranchTableMap().put(tableData.getId(), tableData);
                    }
                } else {
                    if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
                        // A changed combine id means the table joined, left or moved between
                        // combined groups. Its parent link is cleared first and rebuilt below.
                        // Example: cached combineId 0 and incoming 12 takes the first branch and
                        // adds this table to table 12's combine list.
                        if (myTable.getCombineId() != tableData.getCombineId()) {
                            myTable.setParentData(null);
                            if (myTable.getCombineId() == 0) {
                                SubbranchTableData mainTable = cateSM.getSubbranchTableMap().get(tableData.getCombineId());
                                mainTable.getCombineTableDataList().add(myTable);
                                myTable.setParentData(mainTable);
                            } else {
                                // The table was in a group, so it leaves its old main table's
                                // combine list. If the new combine id is nonzero, it is attached
                                // to the new main table, and the contains check keeps it from
                                // being listed twice.
                                cateSM.getSubbranchTableMap().get(myTable.getCombineId()).getCombineTableDataList().remove(myTable);
                                if (tableData.getCombineId() != 0) {
                                    try {
                                        myTable.setParentData(cateSM.getSubbranchTableMap().get(tableData.getCombineId()));
                                        if (!cateSM.getSubbranchTableMap().get(tableData.getCombineId()).getCombineTableDataList().contains(cateSM.getSubbranchTableMap().get(tableData.getId()))) {
                                            cateSM.getSubbranchTableMap().get(tableData.getCombineId()).getCombineTableDataList().add(cateSM.getSubbranchTableMap().get(tableData.getId()));
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }

                        } else if (tableData.getStatus() == 1 && myTable.getCombineTableDataList().size() > 1) {
                            // Same combine id, but status 1 with more than one entry resets the
                            // group so the list holds only the table itself. For example, [A, B,
                            // C] kept on A becomes [A].
                            myTable.getCombineTableDataList().clear();
                            myTable.getCombineTableDataList().add(myTable);
                        }
                        // Deletion detaches the table from its floor and from the table map. A
                        // virtual table is also removed from the share list of the table named by
                        // its share id.
                        if (tableData.getIsDelete() == MixunTableData.TRUE) {
                            if (floorDataHashMap.get(tableData.getFloorId()) != null) {
                                floorDataHashMap.get(tableData.getFloorId()).getTableDatas().remove(myTable);
                            }
                            cateSM.getSubbranchTableMap().remove(myTable.getId());
                            if (myTable.getIsVirtual() == MixunTableData.TRUE && cateSM.getSubbranchTableMap().get(myTable.getShareId()).getShareTableDataList().contains(myTable)) {
                                cateSM.getSubbranchTableMap().get(myTable.getShareId()).getShareTableDataList().remove(myTable);
                            }
                        }
                    }
                    // Runs for every known table whatever the online method, copying the incoming
                    // fields onto the cached instance rather than replacing it, so other holders
                    // of that object see the update.
                    myTable.syncTable(tableData);
                }
            }
            // Share and combine links are resolved only for the newly added tables, after the
            // loop, once every new table from this message is in the map.
            cateSM.syncSunnranchTableShareDatas(newSubbranchTableDatas);
            cateSM.syncSunnranchTableCombineDatas(newSubbranchTableDatas);
        }
        // refresh1 redraws the main eat-in view, while a showing table picker reloads only its
        // current floor.
        Platform.runLater(new Runnable() {
            @Override
            public void run(){
                if(MXController.getController(MainEatInFirstController.class) != null){
                    ((MainEatInFirstController) MXController.getController(MainEatInFirstController.class)).refresh1();
                }
                SelectTableController selectTableController = MXController.getController(SelectTableController.class);
                if(selectTableController != null && selectTableController.isShowing()){
                    selectTableController.initCurrFloorData();
                }
            }
        });
        cApp.syncCurrentControl();
    }

    /**
     * Merges order changes. Each order is paired with its detail list, linked to its table when
     * allowed, stored in the order map by id and swapped into the current-order list in place. The
     * FX pass then picks the views and dialogs to refresh from each order's module key.
     */
    @MixunReadLogic(2212)
    public void syncOrder(MixunClientWorker worker, MixunSocketData<String> socketData){
        SyncOrderInfoData syncOrderInfoData = JSON.parseObject(socketData.getData(), SyncOrderInfoData.class);
        HashMap<Long, SubbranchTableData> longSubbranchTableDataHashMap = cateSM.getSubbranchTableMap();
        ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap = cateSM.getOrderInfoDataHashMap();
        if(syncOrderInfoData.getDataArrayList() != null){
            for(OrderInfoData orderInfoData : syncOrderInfoData.getDataArrayList()){
                // Detail lists are matched by the order id of their first entry, and the first
                // match wins. An empty or null list never matches, so an order without a matching
                // list keeps the details it was parsed with.
                if(syncOrderInfoData.getOrderDetailDataListList() != null){
                    for(ArrayList<OrderDetailData> detailDatas : syncOrderInfoData.getOrderDetailDataListList()){
                        if(detailDatas != null && detailDatas.size() > 0 && detailDatas.get(0).getOrderId() == orderInfoData.getId()){
                            orderInfoData.setOrderDetailDatas(detailDatas);
                            break;
                        }
                    }
                }
                // With online method 1, the order is bound to its table only if the table is free
                // (order id 0) or already holds this order, so a sync never takes over a table
                // held by another order.
                if(cateSM.getSubbranchSettingData().getOnlineMethod() == 1 && longSubbranchTableDataHashMap != null && longSubbranchTableDataHashMap.containsKey(orderInfoData.getTableId()) && (longSubbranchTableDataHashMap.get(orderInfoData.getTableId()).getOrderId() == 0 || longSubbranchTableDataHashMap.get(orderInfoData.getTableId()).getOrderId() == orderInfoData.getId() )){
                    longSubbranchTableDataHashMap.get(orderInfoData.getTableId()).setOrderInfoData(orderInfoData);
                }
                // put replaces any cached order with the same id.
                orderInfoDataHashMap.put(orderInfoData.getId(),orderInfoData);
            }
            if(cateSM.getCurOrderInfoDatas() != null) {
                // Iterates over a copy because the live list is modified inside the loop. Each
                // matching entry is replaced at the same index, keeping list order. Example: ids
                // [5, 9, 3] with order 9 synced keeps the new object at index 1.
                ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                orderInfoDatas.addAll(cateSM.getCurOrderInfoDatas());
                for (OrderInfoData data : orderInfoDatas) {
                    for (OrderInfoData orderInfo : syncOrderInfoData.getDataArrayList()) {
                        if (data != null && data.getId() == orderInfo.getId()) {
                            int dex = cateSM.getCurOrderInfoDatas().indexOf(data);
                            cateSM.getCurOrderInfoDatas().remove(dex);
                            cateSM.getCurOrderInfoDatas().add(dex, orderInfo);
                            break;
                        }
                    }
                }
            }
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Nothing is refreshed when the message carried no orders.
                if(syncOrderInfoData.getDataArrayList() != null && syncOrderInfoData.getDataArrayList().size() > 0) {
                    boolean isRefreshTakeself = false, isRefreshTakeout = false;
                    for (OrderInfoData data : syncOrderInfoData.getDataArrayList()) {
                        if (data.getModuleKey().equals("selfTake")) {
                            isRefreshTakeself = true;
                        }
                        if (data.getModuleKey().equals("takeOut")) {
                            isRefreshTakeout = true;
                            //自动接单功能
                            if (data.getDeliverStatus() == 1 && (data.getOrderFrom() == 4 || data.getOrderFrom() == 1)) {
                                // A takeout order with deliver status 1 from source 4 or 1 is
                                // appended to the untreated-takeout dialog if it is showing.
                                // Otherwise a new dialog opens with just this order, unless auto
                                // receive is on or the lock screen is the root view.
                                ShowUntreatedTakeoutController takeoutController = (ShowUntreatedTakeoutController) MXController.getController(ShowUntreatedTakeoutController.class);
                                if (takeoutController != null && takeoutController.isShowing()) {
                                    cateSM.getShowTakeOutOrderinfoDatas().add(data);
                                    takeoutController.initData();
                                } else if (!cateSM.isTakeoutAutoReceive() && !(MXAppManager.getRootController() instanceof MainLockScreenController)) {
                                    ArrayList<OrderInfoData> datas = new ArrayList<>();
                                    datas.add(data);
                                    cateSM.setShowTakeOutOrderinfoDatas(datas);
                                    CateDialogHelper.showDialog(ShowUntreatedTakeoutController.class);
                                }
                            }
                        }
                        // Each order is handed to the online order dialog when it is showing.
                        // Otherwise, under online method 2, an eat-in order with deliver status 1
                        // from source 4 or 1 opens that dialog if the user setting
                        // switch_online_order_dialog is on (default true) and the screen is not
                        // locked.
                        boolean isShow = false;
                        OnlineOrderController onlineOrderController = MXController.getController(OnlineOrderController.class);
                        if (onlineOrderController != null && onlineOrderController.isShowing()) {
                            onlineOrderController.initOrderInfo(data);
                            isShow = true;
                        }
                        if (!isShow && cateSM.getSubbranchSettingData().getOnlineMethod() == 2 && data.getModuleKey().equals("eatIn") && data.getDeliverStatus() == 1 && (data.getOrderFrom() == 4 || data.getOrderFrom() == 1) && CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
                            if (!(MXAppManager.getRootController() instanceof MainLockScreenController))
                                CateDialogHelper.showDialog(OnlineOrderController.class).initOrderInfo(data);
                        }
                        // With the dialog setting off, a tip is raised through the restaurant
                        // worker for every order in the message, whatever its module.
                        if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
                            CateAppManager.getInstance().getRestaurantWorker().onlineOrderTips();
                        }
                    }
                    // The flags gathered above limit the take-self and takeout refreshes to
                    // messages that contain such orders, while the eat-in views refresh for any
                    // order.
                    if(isRefreshTakeself && MXController.getController(MainTakeSelfController.class) != null){
                        ((MainTakeSelfController) MXController.getController(MainTakeSelfController.class)).refresh1();;
                    }

                    if(isRefreshTakeself && MXController.getController(TakeselfFoundTheOrderController.class) != null && ((TakeselfFoundTheOrderController)MXController.getController(TakeselfFoundTheOrderController.class)).isShowing()){
                        ((TakeselfFoundTheOrderController)MXController.getController(TakeselfFoundTheOrderController.class)).refresh(syncOrderInfoData.getDataArrayList());;
                    }
                    if(isRefreshTakeout && MXController.getController(MainTakeoutController.class) != null){
                        ((MainTakeoutController) MXController.getController(MainTakeoutController.class)).refresh1();;

                    }
                    if(MXController.getController(MainEatInFirstController.class) != null){
                        ((MainEatInFirstController) MXController.getController(MainEatInFirstController.class)).initCurrFloorData();
                    }
                    if(MXController.getController(MainEatInController.class) != null) {
                        ((MainEatInController) MXController.getController(MainEatInController.class)).refresh1();
                    }
                    // The order pane, order info and checkout views refresh only when they are the
                    // root view, and they receive the whole synced list.
                    if(MXController.getController(OrderPaneController.class) != null && MXAppManager.getRootController() instanceof OrderPaneController && syncOrderInfoData.getDataArrayList() != null){
                        ((OrderPaneController)MXController.getController(OrderPaneController.class)).syncOrderInfo(syncOrderInfoData.getDataArrayList());
                    }

                    if(MXController.getController(OrderInfoController.class) != null && MXAppManager.getRootController() instanceof OrderInfoController && syncOrderInfoData.getDataArrayList() != null){
                        ((OrderInfoController)MXController.getController(OrderInfoController.class)).updateCurOrderList(syncOrderInfoData.getDataArrayList());
                    }
                    // Under online method 2, the app notice is shown and a showing online order
                    // dialog refreshes once, after the per-order calls above.
                    if(cateSM.getSubbranchSettingData().getOnlineMethod() == 2){
                        if(MXController.getController(MainPaneController.class) != null) {
                            ((MainPaneController) MXController.getController(MainPaneController.class)).showAppNotice();
                        }
                        OnlineOrderController onlineOrderController = MXController.getController(OnlineOrderController.class);
                        if(onlineOrderController != null && onlineOrderController.isShowing()){
                            onlineOrderController.refresh1();
                        }
                    }
                    CheckoutController checkoutController = MXController.getController(CheckoutController.class);
                    if(checkoutController != null && MXAppManager.getRootController() instanceof CheckoutController){
                        checkoutController.refresh1(syncOrderInfoData.getDataArrayList());
                    }
                }
            }
        });
        cApp.syncCurrentControl();
    }

    /**
     * Merges trade changes into the trade map and also indexes take-self trades in their own map.
     * Each incoming trade receives the detail rows of the cached trade with the same id whose
     * trade id matches.
     */
    @MixunReadLogic(2211)
    public void syncOrderTrade(MixunClientWorker worker, MixunSocketData<String> socketData){
        SyncOrderTradeData syncData = JSON.parseObject(socketData.getData(), SyncOrderTradeData.class);
        if(syncData.getDataArrayList() != null){
            for(OrderTradeData data : syncData.getDataArrayList()){
                if(data != null){
                    OrderTradeData orderTradeData = cateSM.getOrderTradeDataHashMap().get(data.getId());
                    // Details are carried over because the incoming trade replaces the cached one
                    // in the map below. The cached rows are appended to the new object's list, or
                    // to a fresh list when it arrived without one.
                    if(orderTradeData != null && orderTradeData.getOrderTradeDetailDatas() != null){
                        for(OrderTradeDetailData detailData : orderTradeData.getOrderTradeDetailDatas()){
                            if(detailData.getTradeId() == data.getId()){
                                if(data.getOrderTradeDetailDatas() != null){
                                    data.getOrderTradeDetailDatas().add(detailData);
                                }else{
                                    ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
                                    orderTradeDetailDatas.add(detailData);
                                    data.setOrderTradeDetailDatas(orderTradeDetailDatas);
                                }
                            }
                        }
                    }
                    // Replaces the cached trade by id; only trades keyed selfTake are also put in
                    // the take-self map.
                    cateSM.getOrderTradeDataHashMap().put(data.getId(),data);

                    if(data.getModuleKey().equals("selfTake")) {
                        cateSM.getTakeSelfOrderTradeDataHashMap().put(data.getId(), data);
                    }
                }
            }
        }
        // The takeout view refreshes only when a takeOut trade arrived, and the eat-in floor view
        // only for eatIn trades. The order info view reloads when it is root, and the collection
        // view reloads when the main pane is root and in collection mode.
        Platform.runLater(()->{
            if(syncData.getDataArrayList() != null && syncData.getDataArrayList().size() > 0) {
                boolean isRefreshTakeout = false, isRefreshEatin = false;
                for (OrderTradeData data2 : syncData.getDataArrayList()) {
                    if (data2.getModuleKey().equals("takeOut")) {
                        isRefreshTakeout = true;
                    }else if(data2.getModuleKey().equals("eatIn")){
                        isRefreshEatin = true;
                    }
                }
                MainTakeoutController takeoutController = MXController.getController(MainTakeoutController.class);
                MainEatInFirstController mainEatInFirstController = MXController.getController(MainEatInFirstController.class);
                if (isRefreshTakeout && takeoutController != null) {
                    takeoutController.refresh1();;
                }
                if(isRefreshEatin && mainEatInFirstController != null){
                    mainEatInFirstController.initCurrFloorData();
                }
                if(MXController.getController(OrderInfoController.class) != null && MXAppManager.getRootController() instanceof OrderInfoController && syncData.getDataArrayList() != null){
                    ((OrderInfoController)MXController.getController(OrderInfoController.class)).updateCurOrder(syncData.getDataArrayList());
                }
                MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
                MainCollectionController mainCollectionController = MXController.getController(MainCollectionController.class);
                if(mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null){
                    mainCollectionController.initTradeData();
                }

            }

        });
        cApp.syncCurrentControl();
    }
}
