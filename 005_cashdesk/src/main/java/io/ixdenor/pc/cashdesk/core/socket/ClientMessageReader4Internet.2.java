package io.ixdenor.pc.cashdesk.core.socket;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.core.MixunStatusListenerThrowable;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.dialog.ActivateStatusController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.ActionGetLastOrder;
import io.ixdenor.pc.cashdesk.model.data.OrderData;
import io.ixdenor.pc.cashdesk.model.socket4server.DownLoadDataCondition;
import io.ixdenor.pc.cashdesk.model.table.EatSubbranchCashRegisterSettingData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillRecordData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import java.util.List;

import javafx.application.Platform;

/**
 * Reads the server replies of the data download in order: 1050, 1054, 6001 (repeated while more
 * pages remain), then 17, after which registerEnd switches the app to the login pane.
 */
public class ClientMessageReader4Internet extends MixunReadInject<MixunClientWorker> {
    private CateAppManager applicationManager;
    CateDatabaseManager cateTableManager;
    private DownLoadDataCondition dlOrderAndTradCondition;
    /**
     * Progress counters. The percent shown is (int)(index / all * 100), so with all = 55 and index
     * = 11 the dialog shows 20. Both are float so the division does not truncate to 0 before
     * scaling.
     */
    private float index = 0;
    private float all = 55;

    /**
     * 拉取秒杀数据
     */
    @MixunReadLogic(1050)
    public void getSecondKillRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // The number argument matches the @MixunReadLogic value of the handler that follows in
        // this class, and the key is the one that handler shows as its status text.
        actionGetData(fastSocketWorker, data, "marketSecondKillRecordList", MarketSecondKillRecordData.class, cateTableManager.getMarketSecondKillRecordTable(), 1054, "get_eat_subbranch_cash_register_setting");
    }

    /**
     * 拉取门店收银机设置数据
     */
    @MixunReadLogic(1054)
    public void getEatSubbranchCashRegisterSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "subbranchCashRegisterSettingList", EatSubbranchCashRegisterSettingData.class, cateTableManager.getEatSubbranchCashRegisterSettingTable(), 6001, "get_order_and_trade");
    }

    /**
     * 订单和订单详情和订单付款方式数据
     */
    @MixunReadLogic(6001)
    public void getOrderAndTradInfo(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        if (data.getData() != null) {
            if (JSONObject.parseObject(data.getData()).get("orderData") != null) {

                String transData = JSONObject.parseObject(data.getData()).get("orderData").toString();
                // When the list below is not empty, isMore must be present. Unboxing it at the if
                // needs a non-null value.
                Boolean isMore = (Boolean) JSONObject.parseObject(data.getData()).get("isMore");
                List<OrderData> orderDatas = JSONArray.parseArray(transData, OrderData.class);
                // Only the first element of orderData is used. Each page carries all four order
                // tables in that one element.
                if (!orderDatas.isEmpty() && orderDatas.get(0) != null) {
                    OrderData orderData = orderDatas.get(0);
                    if (orderData.getOrder() != null) {
                        cateTableManager.getOrderInfoTable().initDataList(orderData.getOrder());
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatusInfo(String.format("正在拉取服务数据,已经拉取%s条数据", cateTableManager.getOrderInfoTable().getAllCount()));
                            }
                        });
                    }
                    if (orderData.getOrderDetail() != null) {

                        cateTableManager.getOrderDetailTable().initDataList(orderData.getOrderDetail());
                    }
                    if (orderData.getOrderTrade() != null) {

                        cateTableManager.getOrderTradeTable().initDataList(orderData.getOrderTrade());
                    }
                    if (orderData.getOrderCashDetail() != null) {

                        cateTableManager.getOrderTradeDetailTable().initDataList(orderData.getOrderCashDetail());
                    }


                    // A new 6001 request is sent with the cursor moved forward, and the progress
                    // step is counted only once, on the last page.
                    if (isMore) {
                        // continue paging from the id of the last order received
                        dlOrderAndTradCondition.setId(orderData.getOrder().get(orderData.getOrder().size() - 1).getId());
                        fastSocketWorker.writeJsonData(new MixunSocketData<DownLoadDataCondition>().setAction(6001).setData(dlOrderAndTradCondition));
                    } else {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                index++;
                                MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatus(String.valueOf((int) (index / all * 100)), MXUtilsResources.getDefaultResourceBundle().getString("get_order_and_trade"));
                            }
                        });
                        // Each way out of this handler adds exactly one progress step and then
                        // sends action 17 with no data. The step count stays the same whether the
                        // server had orders or not.
                        fastSocketWorker.writeJsonData(new MixunSocketData<String>().setAction(17));
                    }
                } else {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            index++;
                            MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatus(String.valueOf((int) (index / all * 100)), MXUtilsResources.getDefaultResourceBundle().getString("get_order_and_trade"));
                        }
                    });
                    fastSocketWorker.writeJsonData(new MixunSocketData<String>().setAction(17));
                }

            } else {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        index++;
                        MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatus(String.valueOf((int) (index / all * 100)), MXUtilsResources.getDefaultResourceBundle().getString("get_order_and_trade"));
                    }
                });
                fastSocketWorker.writeJsonData(new MixunSocketData<String>().setAction(17));
            }
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    index++;
                    MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatus(String.valueOf((int) (index / all * 100)), MXUtilsResources.getDefaultResourceBundle().getString("get_order_and_trade"));
                }
            });
            fastSocketWorker.writeJsonData(new MixunSocketData<String>().setAction(17));
        }
    }

    /**
     * 最新订单数据
     */
    @MixunReadLogic(17)
    public void getLastOrderAndTradInfo(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        ActionGetLastOrder actionGetLastOrder;
        // Cleared before the latest order is applied. The value is written to disk only by
        // saveConfig in registerEnd, after both branches below.
        CateXmlConfig.getUserConfig().setValue("get_data", -1);
        if (data.getData() != null) {
            actionGetLastOrder = JSONObject.parseObject(data.getData(), ActionGetLastOrder.class);
            if (actionGetLastOrder.getOrder() != null) {
                // This uses initOrUpdate instead of initDataList. The latest order may already
                // have arrived in a 6001 page, so it must update the row instead of adding it
                // again.
                cateTableManager.getOrderInfoTable().initOrUpdate(actionGetLastOrder.getOrder());
            }
            if (actionGetLastOrder.getOrderDetailMethod() != null) {
                cateTableManager.getOrderDetailMethodTable().initOrUpdate(actionGetLastOrder.getOrderDetailMethod());
            }
            if (actionGetLastOrder.getOrderDetailProperty() != null) {
                cateTableManager.getOrderDetailPropertyTable().initOrUpdate(actionGetLastOrder.getOrderDetailProperty());
            }
            if (actionGetLastOrder.getOrderAddress() != null) {
                cateTableManager.getOrderAddressTable().initOrUpdate(actionGetLastOrder.getOrderAddress());
            }
            if (actionGetLastOrder.getOrderDetail() != null) {
                cateTableManager.getOrderDetailTable().initOrUpdate(actionGetLastOrder.getOrderDetail());
            }
            if (actionGetLastOrder.getOrderTrade() != null) {
                cateTableManager.getOrderTradeTable().initOrUpdate(actionGetLastOrder.getOrderTrade());
            }

            if (actionGetLastOrder.getOrderCashDetail() != null) {
                cateTableManager.getOrderTradeDetailTable().initOrUpdate(actionGetLastOrder.getOrderCashDetail());
            }
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    index++;
                    MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatus(String.valueOf((int) (index / all * 100)), "完成数据拉取，正在初始化收银系统...");
                }
            });
            // Both branches end the download here, so a null payload still finishes activation.
            registerEnd(fastSocketWorker);
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    index++;
                    MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatus(String.valueOf((int) (index / all * 100)), "完成数据拉取，正在初始化收银系统...");
                }
            });
            registerEnd(fastSocketWorker);
        }
    }

    private boolean isNew = false;

    private void registerEnd(MixunClientWorker mixunSocketWorker) {
        // Persists the values set during the download, including get_data, before the UI changes.
        CateXmlConfig.getUserConfig().saveConfig();
        // The broken-connection listener is attached only once the download is done. A drop during
        // paging is not handled by it.
        mixunSocketWorker.getController().setBrokenListener(brokenListener);
        Platform.runLater(() -> {
            MXController.<ActivateStatusController>getController(ActivateStatusController.class).close();
            // Needs at least one subbranch row, which the earlier download steps must have stored.
            // Its id is saved as the current subbranch.
            SubbranchData subbranchData = cateTableManager.getSubbranchTable().getFirstData();
            CateXmlConfig.getUserConfig().setValue("subbranch_id", String.valueOf(subbranchData.getId())).saveConfig();
            applicationManager.initRootPaneByFxmlName(LoginController.PANE_NAME);
            // The customer-facing panel is reloaded only when a scene manager under that name is
            // registered.
            if (MXStateManager.findSceneManager("dual_panel_state") != null) {
                MXStateManager.findSceneManager("dual_panel_state").getCurrentRootManager().initRootPaneByFxmlName("dual_panel/dual_main_pane");
            }
        });
        isNew = false;

    }

    private MixunStatusListenerThrowable<MixunClientWorker> brokenListener;


}
