package io.ixdenor.pc.extend.cashdesk.core.socket;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainMemberManageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetPrintTemplate;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetQueueOrder;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetRecheckoutTradeData;
import io.ixdenor.pc.extend.cashdesk.model.data.LoadOrderData;
import io.ixdenor.pc.extend.cashdesk.model.data.LoadOrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.AppNoticeData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketLuckyDrawActivityData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketLuckyDrawProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketLuckyDrawRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketSecondKillActivityData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketSecondKillProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketSecondKillRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueTableData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;

/**
 * Receives socket messages on the Windows cash desk client. Each handler parses the
 * incoming JSON, stores the result in the shared state, and replies with the next action code.
 */
public class ClientMessageReader4Windows extends MixunReadInject<MixunClientWorker> {

    private CateAppManager cApp;
    private CateSerializableManager cateSM;

    /**
     * First step of the load chain. Each handler stores its data, then sends the action of the
     * next step. Reordering the action codes changes which data is present when later handlers
     * read it. For example, 21002 reads subbranch settings and tables, and 24010 writes into the
     * trade map.
     */
    @MixunReadLogic(2016)
    public void getPayModel(MixunClientWorker worker, MixunSocketData<String> socketData) {
        // The payload is a JSON array. It is turned into a map keyed by id, which replaces the
        // stored map, so entries missing from this payload are gone afterwards.
        ArrayList<PayModelData> payModelDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<PayModelData>>() {
        });
        HashMap<Long, PayModelData> longPayModelDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(payModelDataArrayList);
        cateSM.setPayModelDataHashMap(longPayModelDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(23001));
    }

    @MixunReadLogic(23001)
    public void getMemberLevel(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MemberLevelData> memberLevelDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MemberLevelData>>() {
        });
        HashMap<Long, MemberLevelData> longMemberLevelDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(memberLevelDataArrayList);
        cateSM.setMemberLevelDataHashMap(longMemberLevelDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(23003));
    }

    @MixunReadLogic(23003)
    public void getMemberRechargeSetting(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MemberRechargeSettingData> memberRechargeSettingDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MemberRechargeSettingData>>() {
        });
        HashMap<Long, MemberRechargeSettingData> longMemberRechargeSettingDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(memberRechargeSettingDataArrayList);
        cateSM.setMemberRechargeSettingDataHashMap(longMemberRechargeSettingDataHashMap);
        // The member manage view is refreshed only if its controller already exists. The update is
        // posted to the FX application thread because this handler runs on the socket worker
        // thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (MXController.getController(MainMemberManageController.class) != null) {
                    ((MainMemberManageController) MXController.getController(MainMemberManageController.class)).initRechargeSetting();
                }
            }
        });
        worker.writeJsonData(new MixunSocketData().setAction(2011));
    }

    @MixunReadLogic(2011)
    public void getNotify(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<NotifyData> notifyDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<NotifyData>>() {
        });
        HashMap<Long, NotifyData> longNotifyDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(notifyDataArrayList);
        cateSM.setNotifyDataHashMap(longNotifyDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(2026));
    }

    @MixunReadLogic(2026)
    public void getStaffAccount(MixunClientWorker worker, MixunSocketData<String> socketData) {
        StaffAccountData staffAccountData = JSONObject.parseObject(socketData.getData(), StaffAccountData.class);
        cateSM.setStaffAccount(staffAccountData);
        // When the user is only switching account, the load chain stops here. Notices, queue
        // tables, orders and the later steps are not requested again, and the data already held is
        // kept.
        if (cateSM.getActionMessageLogin().isOnlyChangeAccount()) {//仅仅是切换账号
            // With shift handover enabled, the chain goes on with action 1005. Otherwise the lock
            // screen is unlocked directly.
            if (cateSM.getSubbranchSettingData().getIsMultiShift() == MixunTableData.TRUE) {//启用交接班模式
                worker.writeJsonData(new MixunSocketData().setAction(1005));
            } else {
                // This handler runs on the socket worker thread, and JavaFX changes must run on
                // the FX application thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        cApp.closeMessageDialog();
                        ((MainLockScreenController) MXController.getController(MainLockScreenController.class)).doUnLock();
                    }
                });
            }
        } else {
            worker.writeJsonData(new MixunSocketData().setAction(2027));
        }
    }

    @MixunReadLogic(2027)
    public void getNotice(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<AppNoticeData> noticeDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<AppNoticeData>>() {
        });
        HashMap<Long, AppNoticeData> longNoticeDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(noticeDataArrayList);
        cateSM.setNoticeDataHashMap(longNoticeDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(2028));
    }

    @MixunReadLogic(2028)
    public void getQueueTable(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<QueueTableData> queueTableDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<QueueTableData>>() {
        });
        HashMap<Long, QueueTableData> queueTableDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(queueTableDataArrayList);
        cateSM.setQueueTableDataHashMap(queueTableDataHashMap);
        // An empty LoadOrderData starts the paged order load.
        LoadOrderData loadOrderData = new LoadOrderData();
        worker.writeJsonData(new MixunSocketData().setData(loadOrderData).setAction(21001));
    }

    @MixunReadLogic(21001)
    public void getOrderInfoData(MixunClientWorker worker, MixunSocketData<String> socketData) {
        // A page carries a flag saying whether it is the first page, and a flag saying whether
        // more pages follow.
        LoadOrderData loadOrderData = JSONObject.parseObject(socketData.getData(), LoadOrderData.class);
        // Each order gets its detail list by looking up its own id in the detail map. Orders are
        // attached only when both the order list and the detail map are present.
        if (loadOrderData.getOrderlist() != null && loadOrderData.getDetailMapList() != null) {
            for (OrderInfoData data : loadOrderData.getOrderlist()) {
                data.setOrderDetailDatas(loadOrderData.getDetailMapList().get(data.getId()));
            }
        }
        // Pages after the first are merged by order id into the existing map. The first page
        // replaces the whole map, so orders left over from an earlier load are dropped only at
        // that point.
        if (!loadOrderData.isFistData()) {//不是第一次加载，则在现有基础上补充
            ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap = cateSM.getOrderInfoDataHashMap();
            if (loadOrderData.getOrderlist() != null) {
                for (OrderInfoData order : loadOrderData.getOrderlist()) {
                    orderInfoDataHashMap.put(order.getId(), order);
                }
            }
        } else {//是第一次加载则覆盖
            ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap = cApp.getRestaurantWorker().changeArrayList2ConHashMap(loadOrderData.getOrderlist());
            cateSM.setOrderInfoDataHashMap(orderInfoDataHashMap);
        }

        // The same LoadOrderData object is sent back as the next page request. Its order and
        // detail lists are emptied first so the request carries only the paging state, not the
        // orders already received. Action 21002 is requested only once the server reports no more
        // pages, so trades always load after every order page.
        if (loadOrderData.isMore()) {
            if (loadOrderData.getDetailMapList() != null) {
                loadOrderData.getDetailMapList().clear();
            }
            if (loadOrderData.getOrderlist() != null) {
                loadOrderData.getOrderlist().clear();
            }
            worker.writeJsonData(new MixunSocketData().setData(loadOrderData).setAction(21001));
        } else {
            worker.writeJsonData(new MixunSocketData().setAction(21002));
        }
    }

    @MixunReadLogic(21002)
    public void getOrderTradeData(MixunClientWorker worker, MixunSocketData<String> socketData) {
        LoadOrderTradeData loadOrderTradeData = JSONObject.parseObject(socketData.getData(), LoadOrderTradeData.class);
        // Trade details are added one by one to the shared detail map and never replace it, so
        // details from earlier loads stay in place.
        if (loadOrderTradeData.getDetailMapList() != null) {
            for (ArrayList<OrderTradeDetailData> tradeDetailList : loadOrderTradeData.getDetailMapList().values()) {
                for (OrderTradeDetailData orderTradeDetailData : tradeDetailList) {
                    cateSM.getOrderTradeDetailDataHashMap().put(orderTradeDetailData.getId(), orderTradeDetailData);
                }
            }
        }
        for (OrderTradeData data : loadOrderTradeData.getTradeDatas()) {
            if (loadOrderTradeData.getDetailMapList() != null) {
                data.setOrderTradeDetailDatas(loadOrderTradeData.getDetailMapList().get(data.getId()));
            }
        }
        // Unlike the detail map, the trade map is replaced as a whole on every load.
        HashMap<Long, OrderTradeData> orderTradeDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(loadOrderTradeData.getTradeDatas());
        cateSM.setOrderTradeDataHashMap(orderTradeDataHashMap);
        // Online method 1 asks the server for recheckout trades before queue orders. Any other
        // value goes straight to the queue order request. Both paths end at action 22001.
        if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
            ActionGetRecheckoutTradeData actionGetRecheckoutTradeData = new ActionGetRecheckoutTradeData();//获取需要复结的订单
            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
            // The request holds only the orders currently sitting on tables of the recheckout
            // floor. Tables with no order are skipped.
            for (SubbranchTableData data : cateSM.findSubbranchTableDataByFloorId(cateSM.getRecheckoutFloorId())) {
                if (data.getOrderInfoData() != null) {
                    orderInfoDatas.add(data.getOrderInfoData());
                }
            }
            actionGetRecheckoutTradeData.setOrderInfoDatas(orderInfoDatas);
            worker.writeJsonData(new MixunSocketData().setAction(24010).setData(actionGetRecheckoutTradeData));
        } else {
            ActionGetQueueOrder actionGetQueueOrder = new ActionGetQueueOrder();//获取取餐订单
            actionGetQueueOrder.setCodePrefix("%");
            // The queue order request is limited to the current date, formatted as yyyy-MM-dd.
            actionGetQueueOrder.setDate(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
            worker.writeJsonData(new MixunSocketData().setAction(22001).setData(actionGetQueueOrder));
        }
    }

    @MixunReadLogic(24010)
    public void getRecheckoutTradeData(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ActionGetRecheckoutTradeData actionGetRecheckoutTradeData = JSONObject.parseObject(socketData.getData(), ActionGetRecheckoutTradeData.class);
        // Recheckout trades are put into the trade map set by the 21002 handler, so this handler
        // has to run after it. A trade with the same id is overwritten.
        for (OrderTradeData data : actionGetRecheckoutTradeData.getTradeDatas()) {
            data.setOrderTradeDetailDatas(actionGetRecheckoutTradeData.getDetailMapList().get(data.getId()));
            cateSM.getOrderTradeDataHashMap().put(data.getId(), data);
        }
        ActionGetQueueOrder actionGetQueueOrder = new ActionGetQueueOrder();//获取取餐订单
        actionGetQueueOrder.setCodePrefix("%");
        actionGetQueueOrder.setDate(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
        worker.writeJsonData(new MixunSocketData().setAction(22001).setData(actionGetQueueOrder));
    }

    @MixunReadLogic(22001)
    public void getQueueOrder(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ActionGetQueueOrder actionGetQueueOrder = JSONObject.parseObject(socketData.getData(), ActionGetQueueOrder.class);
        ArrayList<QueueOrderData> queueOrderDatas = actionGetQueueOrder.getQueueOrderDataArrayList();
        HashMap<Long, QueueOrderData> queueOrderDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(queueOrderDatas);
        cateSM.setQueueOrderDataHashMap(queueOrderDataHashMap);
        // Queue orders rejoin the main chain at 2033, the same step the marketing chain leads to.
        worker.writeJsonData(new MixunSocketData().setAction(2033));
    }

    /**************************************营销活动**************************************/
    @MixunReadLogic(24001)
    public void getMarketSecondKillActivity(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MarketSecondKillActivityData> marketSecondKillActivityDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MarketSecondKillActivityData>>() {
        });
        HashMap<Long, MarketSecondKillActivityData> marketSecondKillActivityDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketSecondKillActivityDataArrayList);
        cateSM.setMarketSecondKillActivityDataHashMap(marketSecondKillActivityDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(24002));
    }

    @MixunReadLogic(24002)
    public void getMarketSecondKillProduct(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MarketSecondKillProductData> marketSecondKillProductDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MarketSecondKillProductData>>() {
        });
        HashMap<Long, MarketSecondKillProductData> marketSecondKillProductDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketSecondKillProductDataArrayList);
        cateSM.setMarketSecondKillProductDataHashMap(marketSecondKillProductDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(24003));
    }

    @MixunReadLogic(24003)
    public void getMarketSecondKillRecord(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MarketSecondKillRecordData> marketSecondKillRecordDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MarketSecondKillRecordData>>() {
        });
        HashMap<Long, MarketSecondKillRecordData> marketSecondKillRecordDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketSecondKillRecordDataArrayList);
        cateSM.setMarketSecondKillRecordDataHashMap(marketSecondKillRecordDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(24004));
    }

    @MixunReadLogic(24004)
    public void getMarketLuckyDrawActivity(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MarketLuckyDrawActivityData> marketLuckyDrawActivityDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MarketLuckyDrawActivityData>>() {
        });
        HashMap<Long, MarketLuckyDrawActivityData> marketLuckyDrawActivityDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketLuckyDrawActivityDataArrayList);
        cateSM.setMarketLuckyDrawActivityDataHashMap(marketLuckyDrawActivityDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(24005));
    }

    @MixunReadLogic(24005)
    public void getMarketLuckyDrawProduct(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MarketLuckyDrawProductData> marketLuckyDrawProductDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MarketLuckyDrawProductData>>() {
        });
        HashMap<Long, MarketLuckyDrawProductData> marketLuckyDrawProductDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketLuckyDrawProductDataArrayList);
        cateSM.setMarketLuckyDrawProductDataHashMap(marketLuckyDrawProductDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(24006));
    }

    @MixunReadLogic(24006)
    public void getMarketLuckyDrawRecord(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MarketLuckyDrawRecordData> marketLuckyDrawRecordDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MarketLuckyDrawRecordData>>() {
        });
        HashMap<Long, MarketLuckyDrawRecordData> marketLuckyDrawRecordDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketLuckyDrawRecordDataArrayList);
        cateSM.setMarketLuckyDrawRecordDataHashMap(marketLuckyDrawRecordDataHashMap);
        // This sends the chain on to order refunds, so the refund, printer and template steps also
        // follow a marketing load.
        worker.writeJsonData(new MixunSocketData().setAction(2033));
    }
    /**************************************营销活动**************************************/

    @MixunReadLogic(2033)
    public void getOrderRefund(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<OrderRefundData> refundDatas = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<OrderRefundData>>() {
        });
        HashMap<Long, OrderRefundData> printerDeviceMap = cApp.getRestaurantWorker().changeArrayList2HashMap(refundDatas);
        cateSM.setOrderRefundMap(printerDeviceMap);

        worker.writeJsonData(new MixunSocketData().setAction(2034));
    }

    @MixunReadLogic(2034)
    public void getPrintDevice(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<PrinterDeviceData> printerDeviceDatas = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<PrinterDeviceData>>() {
        });
        HashMap<Long, PrinterDeviceData> printerDeviceMap = cApp.getRestaurantWorker().changeArrayList2HashMap(printerDeviceDatas);
        cateSM.setPrinterDeviceMap(printerDeviceMap);

        worker.writeJsonData(new MixunSocketData().setAction(24007));
    }

    @MixunReadLogic(24007)
    public void getPrintTemplate(MixunClientWorker worker, MixunSocketData<String> socketData) {
        // The template map is stored exactly as received, without being rebuilt by id like the
        // other steps.
        ActionGetPrintTemplate actionGetPrintTemplate = JSONObject.parseObject(socketData.getData(), ActionGetPrintTemplate.class);
        cateSM.setPrinterTemplateDataHsahMap(actionGetPrintTemplate.getTemplateMap());

        // Printer templates are the last step handled here. Action 2036 continues the chain.
        worker.writeJsonData(new MixunSocketData().setAction(2036));
    }
}
