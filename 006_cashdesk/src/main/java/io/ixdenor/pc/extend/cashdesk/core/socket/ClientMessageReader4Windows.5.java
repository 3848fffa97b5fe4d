/*
 * Handles server replies that arrive on the client socket. Each public method is bound by
 * @MixunReadLogic to one numeric message code and parses the String payload with fastjson into an
 * action object. The handlers then show the payload's message as a toast, update the session data
 * held in cateSM, refresh the open JavaFX controllers through Platform.runLater, or print slips
 * when the payload's ip or splitIp equals "local_printer". Order and table handlers copy detail
 * lists from cateSM's table map into its current order list so that the screens already open match
 * the server's state.
 */
package io.ixdenor.pc.extend.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlinePayStatusController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlinePayStatusRecord;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainEatInFirstController;
import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionFastOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionManageProduct;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOpenTable;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderDish;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderOperate;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionRemind;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionShiftProduct;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionTableOperation;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionWxPay;
import io.ixdenor.pc.extend.cashdesk.model.data.CancelProductPrintCache;
import io.ixdenor.pc.extend.cashdesk.model.data.OrderDetailPrintCache;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.extend.cashdesk.resident.MessageDialog;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;

import javafx.application.Platform;

/**
 * Handles incoming client socket messages for the Windows cash desk,
 * such as table, order, product and payment actions.
 */
public class ClientMessageReader4Windows extends MixunReadInject<MixunClientWorker> {

    /**
     * Application manager used for toasts, message dialogs, the printer manager and switching the
     * root pane.
     */
    private CateAppManager cApp;
    /**
     * Session data shared by all handlers: the current order list, orders by id, tables by table
     * id and the logged-in staff account.
     */
    private CateSerializableManager cateSM;

    /**
     * The detail list is copied into the order info before printing because the printer call
     * receives only the order info and the trade data; if ip is not "local_printer", nothing
     * happens.
     */
    @MixunReadLogic(value = 2125)
    public void printTakeoutTotal(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionOrderOperate actionOrderOperate = JSON.parseObject(msd.getData(), ActionOrderOperate.class);
        actionOrderOperate.getOrderInfoData().setOrderDetailDatas(actionOrderOperate.getOrderDetailDatas());
        if (actionOrderOperate.getIp().equals("local_printer")) {
            cApp.getCatePrinterManager().printTakeOutOrder(actionOrderOperate.getOrderInfoData(), actionOrderOperate.getOrderTradeData());
        }
    }

    /**
     * Closes the pending message dialog, then toasts the server's message; no other payload field
     * is read.
     */
    @MixunReadLogic(value = 2120)
    public void updataFastOrderStatus(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionOrderOperate peActionOrderOperate = JSONObject.parseObject(msd.getData(), ActionOrderOperate.class);
        cApp.closeMessageDialog();
        cApp.showToastDialogInRunnable(peActionOrderOperate.getMessage(), 1);
    }

    /**
     * Only toasts the reminder result message.
     */
    @MixunReadLogic(value = 2109)
    public void opeRemind(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionRemind actionRemind = JSON.parseObject(msd.getData(), ActionRemind.class);
        cApp.showToastDialogInRunnable(actionRemind.getMessage(), 1);

    }

    /**
     * Runs three independent steps: it rebuilds the combined-table data and refreshes the main
     * screen, prints a change-table slip, and shows a toast.
     */
    @MixunReadLogic(value = 2134)
    public void tableOperate(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionTableOperation actionTableOperation = JSONObject.parseObject(msd.getData(), ActionTableOperation.class);
        if (actionTableOperation.isSuccess() && actionTableOperation.isCombineRefresh()) {
            // The combine data is rebuilt on the reading thread before the refresh is posted, so
            // refresh1 already sees the new grouping when it runs.
            cateSM.createSubbranchTableCombineDatas();

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The main eat-in controller may not exist if that screen was never loaded,
                    // and then the refresh is skipped.
                    if (MXController.getController(MainEatInFirstController.class) != null) {
                        MainEatInFirstController.class.cast(MXController.getController(MainEatInFirstController.class)).refresh1();
                    }
                }
            });
        }

        // Only action 1 on a successful result prints the from/target table slip with the moved
        // detail lines.
        if (actionTableOperation.isSuccess() && actionTableOperation.getAction() == 1 && actionTableOperation.getIp().equals("local_printer")) {
            cApp.getCatePrinterManager().changeTable(actionTableOperation.getFromTable(), actionTableOperation.getTargetTable(), actionTableOperation.getOrderDetailDatas());
        }
        // Toasts on success and on failure alike.
        cApp.showToastDialogInRunnable(actionTableOperation.getMessage(), 1);
    }

    /**
     * When the server confirms the table is open, everything after that, including printing, runs
     * on the JavaFX thread.
     */
    @MixunReadLogic(value = 2101)
    public void openTable(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionOpenTable actionOpenTable = JSON.parseObject(msd.getData(), ActionOpenTable.class);
        if (actionOpenTable.isOpened()) {
            Platform.runLater(() -> {
                // Reuses the session's cached order with the same id so later edits land on the
                // shared instance, and falls back to the payload's order when it is not cached.
                OrderInfoData orderInfoData = cateSM.getOrderInfoDataHashMap().get(actionOpenTable.getTableData().getOrderInfoData().getId());
                if (orderInfoData == null) {
                    orderInfoData = actionOpenTable.getTableData().getOrderInfoData();
                }
                // The current order list is replaced by exactly this one order; later handlers
                // such as the hybrid-pay check read its first element.
                cateSM.getCurOrderInfoDatas().clear();
                cateSM.getCurOrderInfoDatas().add(orderInfoData);

                // When the switch_order_select_staff setting is on (default off), the order pane
                // opens only from the staff picker's confirm callback; otherwise it opens at once
                // with no staff.
                if (CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff", false)) {
                    CateDialogHelper.showDialog(SelectOrderPersonController.class).initData(true).setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {
                        @Override
                        public void onConfirm(StaffAccountData accountData) {
                            openTableOrder(accountData);
                        }
                    });
                } else {
                    openTableOrder(null);
                }
                // Printing does not wait for staff selection. The customer total is printed only
                // when the order has at least one detail line, and it is wrapped in a one-element
                // list because the printer call takes a list.
                if (actionOpenTable.getIp().equals("local_printer") && orderInfoData != null && orderInfoData.getOrderDetailDatas().size() > 0) {
                    ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                    orderInfoDatas.add(orderInfoData);
                    cApp.getCatePrinterManager().printCustomerTotalOrder(orderInfoDatas);
                }

                if (actionOpenTable.getSplitIp().equals("local_printer")) {
                    OrderDetailPrintCache cache = actionOpenTable.getCache();
                    // This return leaves only the runnable, and it only skips the split-printer
                    // slip.
                    if (cache == null) return;
                    cApp.getCatePrinterManager().printOrderDetail(cache.getOrderDetails(), orderInfoData, false);
                }
            });

        }
    }

    /**
     * Swaps the root pane to the order pane first, so the controller lookup on the next line finds
     * it, then sets it to eat-in mode with the chosen staff or null.
     */
    private void openTableOrder(StaffAccountData accountData) {
        cApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
        OrderPaneController.class.cast(MXController.getController(OrderPaneController.class)).orderType("eatIn", accountData);

    }

    /**
     * UI syncing is posted to the JavaFX thread, while the printing below runs on the reading
     * thread right after posting, so it can finish before the screens update.
     */
    @MixunReadLogic(value = 2102)
    public void orderDish(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionOrderDish actionOrderDish = JSON.parseObject(msd.getData(), ActionOrderDish.class);
        if (actionOrderDish.isOrdered()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Orders that verify a card skip the screen sync entirely; printing, the toast
                    // and the dialog close still run.
                    if (!actionOrderDish.isVerifyCard()) {
                        if (actionOrderDish.isCombineTableOrder()) {
                            if (cateSM.getCurOrderInfoDatas() != null) {
                                // For combined tables, each current order whose id matches a
                                // payload table's order in the session map takes that table's
                                // detail list; for example, current order 7 with tables T1→order 7
                                // and T2→order 9 gets T1's details.
                                for (OrderInfoData data : cateSM.getCurOrderInfoDatas()) {
                                    for (SubbranchTableData subbranchTableData : actionOrderDish.getTableDatas()) {
                                        if (subbranchTableData != null && data.getId() == cateSM.getSubbranchTableMap().get(subbranchTableData.getId()).getOrderInfoData().getId()) {
                                            data.setOrderDetailDatas(cateSM.getSubbranchTableMap().get(subbranchTableData.getId()).getOrderInfoData().getOrderDetailDatas());
                                        }
                                    }

                                }
                            }

                            // When switch_submit_back is on (default off), the app returns to the
                            // main pane instead of updating the order pane.
                            if (CateXmlConfig.getUserConfig().getBoolean("switch_submit_back", false)) {
                                cApp.go2MainPane();
                            } else {
                                // Only acts when the order pane is the current root;
                                // eatinSubmitSucceed is called once for each table in the payload
                                // with the same new detail list, and the return ends the runnable.
                                if (MXAppManager.getRootController() instanceof OrderPaneController && MXController.getController(OrderPaneController.class) != null && actionOrderDish.getTableDatas() != null) {
                                    for (int i = 0; i < actionOrderDish.getTableDatas().size(); i++) {
                                        OrderPaneController.class.cast(MXController.getController(OrderPaneController.class)).eatinSubmitSucceed(actionOrderDish.getNewOrderDetailDataList());
                                    }
                                    return;
                                }
                            }
                        } else {
                            // The single-table path is the same sync keyed by the one payload
                            // table; the session table map must contain that table id.
                            if (cateSM.getCurOrderInfoDatas() != null) {
                                for (OrderInfoData data : cateSM.getCurOrderInfoDatas()) {
                                    if (data.getId() == cateSM.getSubbranchTableMap().get(actionOrderDish.getTableData().getId()).getOrderInfoData().getId()) {
                                        data.setOrderDetailDatas(cateSM.getSubbranchTableMap().get(actionOrderDish.getTableData().getId()).getOrderInfoData().getOrderDetailDatas());
                                    }
                                }
                            }

                            if (CateXmlConfig.getUserConfig().getBoolean("switch_submit_back", false)) {
                                cApp.go2MainPane();
                            } else {
                                if (MXAppManager.getRootController() instanceof OrderPaneController && MXController.getController(OrderPaneController.class) != null) {
                                    OrderPaneController.class.cast(MXController.getController(OrderPaneController.class)).eatinSubmitSucceed(actionOrderDish.getNewOrderDetailDataList());
                                }
                            }
                        }
                    }
                }
            });
            // print the customer's order total
            if (actionOrderDish.getIp().equals("local_printer")) {
                // Combined orders print one customer total for each table that has an order, after
                // overwriting that order's detail list with the new lines from this submit.
                if (actionOrderDish.isCombineTableOrder()) {
                    for (SubbranchTableData subbranchTableData : actionOrderDish.getTableDatas()) {
                        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                        if (subbranchTableData != null && subbranchTableData.getOrderInfoData() != null) {
                            OrderInfoData orderInfoData = subbranchTableData.getOrderInfoData();
                            orderInfoData.setOrderDetailDatas(actionOrderDish.getNewOrderDetailDataList());
                            orderInfoDatas.add(orderInfoData);
                            cApp.getCatePrinterManager().printCustomerTotalOrder(orderInfoDatas);
                        }

                    }
                } else {
                    // The single-table path prints only the newly submitted lines, written into
                    // the payload table's order before printing.
                    ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                    if (actionOrderDish.getTableData().getOrderInfoData() != null) {
                        OrderInfoData orderInfoData = actionOrderDish.getTableData().getOrderInfoData();
                        orderInfoData.setOrderDetailDatas(actionOrderDish.getNewOrderDetailDataList());
                        orderInfoDatas.add(orderInfoData);
                        cApp.getCatePrinterManager().printCustomerTotalOrder(orderInfoDatas);
                    }
                }
            }
            // print the order details on the split printer
            if (actionOrderDish.getSplitIp().equals("local_printer")) {
                OrderDetailPrintCache cache = actionOrderDish.getCache();
                // When the split printer is local but no cache is sent, printing is skipped and the
                // toast and MessageDialog.close below still run.
                if (cache != null) {
                // Each combined table is printed with the new detail list just set on its order.
                // The last flag is orderCount > 1, so a count of 2 gives true and a count of 1
                // gives false.
                if (actionOrderDish.isCombineTableOrder()) {

                    for (SubbranchTableData subbranchTableData : actionOrderDish.getTableDatas()) {
                        if (subbranchTableData != null && subbranchTableData.getOrderInfoData() != null) {
                            OrderInfoData orderInfoData = subbranchTableData.getOrderInfoData();
                            orderInfoData.setOrderDetailDatas(actionOrderDish.getNewOrderDetailDataList());

                            cApp.getCatePrinterManager().printOrderDetail(orderInfoData.getOrderDetailDatas(), orderInfoData, orderInfoData.getOrderCount() > 1);
                        }
                    }

                } else {
                    // The single-table path prints the cached detail lines against the payload
                    // table's order, using the same orderCount > 1 flag.
                    OrderInfoData orderInfoData = actionOrderDish.getTableData().getOrderInfoData();
                    cApp.getCatePrinterManager().printOrderDetail(cache.getOrderDetails(), orderInfoData, orderInfoData.getOrderCount() > 1);
                }
                }
            }
        }
        // The toast and the dialog close run whether or not the dish order succeeded.
        cApp.showToastDialogInRunnable(actionOrderDish.getMessage(), 1);
        MessageDialog.close();
    }

    /**
     * Only toasts the result of the give operation.
     */
    @MixunReadLogic(value = 2105)
    public void opeGive(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionOperateOrder actionOperateGive = JSON.parseObject(msd.getData(), ActionOperateOrder.class);
        cApp.showToastDialogInRunnable(actionOperateGive.getMessage(), 1);
    }

    /**
     * Only toasts the result of the discount operation.
     */
    @MixunReadLogic(value = 2104)
    public void opeDiscount(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionOperateOrder actionOperateDiscount = JSON.parseObject(msd.getData(), ActionOperateOrder.class);
        cApp.showToastDialogInRunnable(actionOperateDiscount.getMessage(), 1);
    }

    /**
     * Closes the dialog and toasts before printing, and prints a cancel slip only when the payload
     * carries a cancel cache.
     */
    @MixunReadLogic(value = 2132)
    public void fastOpeReturn(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionFastOperateOrder fastOperateOrder = JSON.parseObject(msd.getData(), ActionFastOperateOrder.class);
        cApp.closeMessageDialog();
        cApp.showToastDialogInRunnable(fastOperateOrder.getMessage(), 1);

        if (fastOperateOrder.getIp().equals("local_printer")) {
            CancelProductPrintCache cache = fastOperateOrder.getCancelProductPrintCache();
            if (cache != null) {
                // The slip shows the logged-in staff member's real name and the counts to cancel
                // from the cache's map.
                cApp.getCatePrinterManager().printCancelProduct(cache.getCancelDetailDatas(), cache.getApplyCancelCountMap(), cateSM.getStaffAccount().getRealName(), fastOperateOrder.getOrderInfoData());
            }
        }

    }

    /**
     * Syncs returned dishes into the current orders before closing the dialog and toasting, so the
     * open screen shows the reduced detail list.
     */
    @MixunReadLogic(value = 2123)
    public void operateReturn(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionOperateOrder fastOperateOrder = JSON.parseObject(msd.getData(), ActionOperateOrder.class);
        if (cateSM.getCurOrderInfoDatas() != null) {
            for (OrderInfoData data : cateSM.getCurOrderInfoDatas()) {
                // The lookup uses the payload's table id, so every iteration finds the same table,
                // and a miss in the table map leaves the orders unchanged.
                SubbranchTableData tableData = cateSM.getSubbranchTableMap().get(fastOperateOrder.getTableData().getId());
                if (tableData != null) {
                    if (data.getId() == tableData.getOrderInfoData().getId()) {
                        data.setOrderDetailDatas(tableData.getOrderInfoData().getOrderDetailDatas());
                    }
                }
            }
        }

        cApp.closeMessageDialog();
        cApp.showToastDialogInRunnable(fastOperateOrder.getMessage(), 1);
        if (fastOperateOrder.getIp().equals("local_printer")) {
            CancelProductPrintCache cache = fastOperateOrder.getCancelProductPrintCache();
            if (cache != null) {
                // The cancel slip is printed against the first order in the payload's order list.
                cApp.getCatePrinterManager().printCancelProduct(cache.getCancelDetailDatas(), cache.getApplyCancelCountMap(), cateSM.getStaffAccount().getRealName(), fastOperateOrder.getOrderInfoDataList().get(0));
            }
        }
    }

    /**
     * Only toasts the result of the coupon operation.
     */
    @MixunReadLogic(value = 2103)
    public void operateCoupon(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionOperateOrder actionOperateCoupon = JSON.parseObject(msd.getData(), ActionOperateOrder.class);
        cApp.showToastDialogInRunnable(actionOperateCoupon.getMessage(), 1);
    }

    /**
     * Only toasts the result of the weight operation.
     */
    @MixunReadLogic(value = 2161)
    public void operateWeight(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionOperateOrder actionOperateCoupon = JSON.parseObject(msd.getData(), ActionOperateOrder.class);
        cApp.showToastDialogInRunnable(actionOperateCoupon.getMessage(), 1);
    }

    @MixunReadLogic(value = 2165)
    public void operateProductPrice(MixunClientWorker cw, MixunSocketData<String> msd) {
    }

    /**
     * Applies a hybrid online payment to the checkout screen; the timeout loading dialog closes
     * for any parsed payload, even when the payment is not applied.
     */
    @MixunReadLogic(value = 2170)
    public void operateClientHybridpay(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionWxPay actionWxPay = JSON.parseObject(msd.getData(), ActionWxPay.class);
        if (actionWxPay != null) {
            LoadingDialog.closeTimeoutLoading();
            // Payment is applied only when checkout is the current root and its first current
            // order has the paid order's id; for example, current id 12 with a payment for id 15
            // returns early.
            if (MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController) {
                if (cateSM.getCurOrderInfoDatas().get(0).getId() != actionWxPay.getOrderInfoData().getId()) return;
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // A visible status dialog is marked successful and a visible record dialog
                        // is closed before the payment line is added.
                        if (MXController.getController(OnlinePayStatusController.class) != null && OnlinePayStatusController.class.cast(MXController.getController(OnlinePayStatusController.class)).isShowing()) {
                            OnlinePayStatusController.class.cast(MXController.getController(OnlinePayStatusController.class)).hybirdPaySuccess();
                        }
                        if (MXController.getController(OnlinePayStatusRecord.class) != null && OnlinePayStatusRecord.class.cast(MXController.getController(OnlinePayStatusRecord.class)).isShowing()) {
                            OnlinePayStatusRecord.class.cast(MXController.getController(OnlinePayStatusRecord.class)).close();
                        }
                        // The paid amount is converted with MXUtilsBigDecimal and added with its
                        // pay type, member and trade id.
                        CheckoutController.class.cast(MXController.getController(CheckoutController.class)).addPayType(actionWxPay.getPayType(), MXUtilsBigDecimal.getBigDecimal(actionWxPay.getShouldAmount()), actionWxPay.getMemberInfoData(), actionWxPay.getTradeId());
                    }
                });
            }
        }
    }

    /**
     * Only toasts the result of the label print request.
     */
    @MixunReadLogic(value = 2172)
    public void printProductLabel(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionManageProduct actionManageProduct = JSON.parseObject(msd.getData(), ActionManageProduct.class);
        cApp.showToastDialogInRunnable(actionManageProduct.getMessage(), 1);
    }

    /**
     * Prints the shift slip with the source and target table names before the toast; printing
     * depends only on ip, not on isSuccess.
     */
    @MixunReadLogic(value = 2141)
    public void shiftProduct(MixunClientWorker cw, MixunSocketData<String> msd) {
        ActionShiftProduct actionShiftProduct = JSONObject.parseObject(msd.getData(), ActionShiftProduct.class);

        if (actionShiftProduct.getIp().equals("local_printer")) {
            cApp.getCatePrinterManager().changeProductTotal(actionShiftProduct.getCurTable().getTableName(), actionShiftProduct.getTargetTable().getTableName(), actionShiftProduct.getOrderDetailDataArrayList());
        }

        cApp.closeMessageDialog();
        // The toast text is one of two fixed strings, picked by isSuccess.
        cApp.showToastDialogInRunnable(actionShiftProduct.isSuccess() ? "转菜成功！" : "转菜失败！", 1);
    }

}
