/*
 * Handles replies that arrive on a cashier client socket. Each handler parses the string payload
 * into an action object, then acts on it. Receipts print only when the payload's ip or splitIp
 * field equals "local_printer". Shared session state in cateSM (current orders, the member map,
 * the work record) is updated. Screen work is posted to the JavaFX Application Thread, either
 * through Platform.runLater or through cApp's toast helpers. Handlers do not call each other; they
 * interact only through cateSM and the controllers they look up.
 */
package io.ixdenor.pc.extend.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import io.ixdenor.pc.extend.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.MemberTopUpResult;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnDutySettingController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainMemberManageController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainOffDutyController;
import io.ixdenor.pc.extend.cashdesk.controller.member.MemberInformationController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionCreditUser;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetDutyData;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMemberRecharge;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOnOrOffDuty;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderChangeTable;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderOperate;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionPreCheckout;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryMemberTimely;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionReCheck;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionTakeoutOrderDish;
import io.ixdenor.pc.extend.cashdesk.model.data.SocketDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

import javafx.application.Platform;

import static com.drasatro.frame.utils.MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
import static com.drasatro.frame.utils.MXUtilsBigDecimal.getBigDecimal;
import static com.drasatro.javafx.core.MXController.getController;

/**
 * Each public handler takes the receiving worker and a MixunSocketData whose data is a JSON
 * string. Most handlers ignore the worker argument.
 */
public class ClientMessageReader4Windows extends MixunReadInject<MixunClientWorker> {
    /**
     * Application manager used for printing, dialogs, navigation to the main pane and
     * syncCurrentControl, which refreshes the current screen.
     */
    private CateAppManager cApp;
    /**
     * Session store shared by all handlers. It holds the current orders and an order map by id,
     * the member map and member page count, the current work record and the last login message.
     */
    private CateSerializableManager cateSM;

    @MixunReadLogic(2158)
    public void preCheckout(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionPreCheckout actionPreCheckout = JSON.parseObject(data.getData(), ActionPreCheckout.class);
        // Orders arrive without details. Each order whose id is a key in the detail map gets that
        // list attached; orders with no key keep what they had.
        if (actionPreCheckout.getDetailListMap() != null) {
            for (OrderInfoData orderInfoData : actionPreCheckout.getOrderInfoDatas()) {
                if (actionPreCheckout.getDetailListMap().containsKey(orderInfoData.getId())) {
                    // The map value is cast to a raw ArrayList before it is attached to the order.
                    orderInfoData.setOrderDetailDatas((ArrayList) actionPreCheckout.getDetailListMap().get(orderInfoData.getId()));
                }
            }
        }
        // The pre-checkout message only leads to printing, so when ip is anything other than
        // "local_printer" this handler has no effect.
        if(actionPreCheckout.getIp().equals("local_printer")) {
            // The amounts are converted with getBigDecimal. The last four arguments are fixed: the
            // string "1", two zero amounts, then the ip itself.
            cApp.getCatePrinterManager().printPreCheckout(   //打印预结单
                    actionPreCheckout.getOrderInfoDatas(),
                    getBigDecimal(actionPreCheckout.getAllAmount()),
                    getBigDecimal(actionPreCheckout.getCouponPrivilege()),
                    getBigDecimal(actionPreCheckout.getDiscountPrivilege()),
                    getBigDecimal(actionPreCheckout.getMaLingPrivilege()),
                    getBigDecimal(actionPreCheckout.getShouldAmount()),
                    actionPreCheckout.getDiscount(),
                    "1",
                    BIG_DECIMAL_ZERO,
                    BIG_DECIMAL_ZERO,
                    actionPreCheckout.getIp()
            );
        }
    }

    @MixunReadLogic(2110)
    public void takeoutOrderDish(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionTakeoutOrderDish actionTakeoutOrderDish = JSON.parseObject(data.getData(), ActionTakeoutOrderDish.class);
        // The waiting dialog closes before the branch, so it closes on both the ordered and the
        // failed reply.
        cApp.closeMessageDialog();
        if (actionTakeoutOrderDish.isOrdered()) {
            actionTakeoutOrderDish.getOrderInfoData().setOrderDetailDatas(actionTakeoutOrderDish.getOrderDetailDataList());  //本身是空的,需要塞进去
            // The ip and splitIp checks are independent: the takeout receipt and the detail
            // receipt can each print alone, together or not at all.
            if(actionTakeoutOrderDish.getIp().equals("local_printer")) {
                cApp.getCatePrinterManager().printTakeOutOrder(actionTakeoutOrderDish.getOrderInfoData(), actionTakeoutOrderDish.getOrderTrade());
            }
            if(actionTakeoutOrderDish.getSplitIp().equals("local_printer")){
                cApp.getCatePrinterManager().printTakeOutOrderDetail(actionTakeoutOrderDish.getOrderInfoData(), actionTakeoutOrderDish.getOrderTrade());
            }
            // Returning to the main pane is a screen change, so it is posted to the JavaFX
            // Application Thread rather than run here. Both print calls above happen first, on the
            // calling thread.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    cApp.go2MainPane();
                }
            };
            Platform.runLater(runnable);
        }else {
            // On failure the server's message is shown as a toast and nothing prints.
            cApp.showToastDialogInRunnable(actionTakeoutOrderDish.getMessage(), 1);
        }
    }

    @MixunReadLogic(24024)
    public void selfTakeOperate(MixunClientWorker worker, MixunSocketData<String> data){
        ActionOrderOperate actionOrderOperate = JSONObject.parseObject(data.getData(), ActionOrderOperate.class);
        // A payload that parses to null is skipped entirely.
        if (actionOrderOperate!=null){
            actionOrderOperate.getOrderInfoData().setOrderDetailDatas(actionOrderOperate.getOrderDetailDatas());  //本身是空的,需要塞进去
            // Same split as the takeout handler: ip controls the checkout receipt and splitIp the
            // self-take order slip, each checked separately.
            if (actionOrderOperate.getIp().equals("local_printer")){
                //打印结账单
                cApp.getCatePrinterManager().printSelfTakeCheckout(actionOrderOperate.getOrderTradeData(), actionOrderOperate.getOrderInfoData());
            }
            if (actionOrderOperate.getSplitIp().equals("local_printer")){
                //打印自取订单
                cApp.getCatePrinterManager().printSelfTakeSplitOrder(actionOrderOperate.getOrderInfoData(), actionOrderOperate.getOrderDetailDatas());
            }


        }
    }

    @MixunReadLogic(2154)
    public void reCheckout(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionReCheck actionReCheck = JSON.parseObject(data.getData(), ActionReCheck.class);
        cApp.closeMessageDialog();
        // Details are only restored on success, and only when a current order list exists.
        if (actionReCheck.isSuccess() && cateSM.getCurOrderInfoDatas() != null) {
            for (OrderInfoData orderInfoData : cateSM.getCurOrderInfoDatas()) {
                // The order with the matching id gets the detail list held by the same id in
                // cateSM's order map.
                if (orderInfoData.getId() == actionReCheck.getOrderId()) {
                    orderInfoData.setOrderDetailDatas(cateSM.getOrderInfoDataHashMap().get(actionReCheck.getOrderId()).getOrderDetailDatas());
                }
            }
        }
        // The screen is resynced whether or not the re-check succeeded.
        cApp.syncCurrentControl();
    }

    @MixunReadLogic(2155)
    public void cancelPreCheckout(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionOperateOrder cancelPreCheckout = JSON.parseObject(data.getData(), ActionOperateOrder.class);
        // A failed cancellation is ignored with no message.
        if (cancelPreCheckout.isSuccess()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    CheckoutController checkoutController = ((CheckoutController) getController(CheckoutController.class));
                    // The callback runs only while checkout is still the root screen, so a late
                    // reply after the cashier has left checkout changes nothing.
                    if (checkoutController != null && MXAppManager.getRootController() instanceof CheckoutController) {
                        checkoutController.cancelPreCheckoutSucceed(cancelPreCheckout.getAccountData());
                    }
                }
            };
            Platform.runLater(runnable);
        }
    }

    @MixunReadLogic(24013)
    public void orderChangeTable(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionOrderChangeTable actionOrderChangeTable = JSON.parseObject(data.getData(), ActionOrderChangeTable.class);
        if (actionOrderChangeTable.isSuccess()) {
            // Printing needs both a successful move and a local printer; on failure nothing
            // prints.
            if(actionOrderChangeTable.getIp().equals("local_printer")){
                cApp.getCatePrinterManager().changeTable(actionOrderChangeTable.getFromTable(), actionOrderChangeTable.getTagetTable(), actionOrderChangeTable.getOrderDetailDatas());
            }
        }
        // A toast is shown in both cases, and its text is picked by isSuccess.
        cApp.showToastDialogInRunnable(actionOrderChangeTable.isSuccess() ? "\u8f6c\u53f0\u6210\u529f" : "\u8f6c\u53f0\u5931\u8d25", 1);
    }

    //询单返回
    @MixunReadLogic(24014)
    public void queryCreditUser(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionCreditUser actionCreditUser = JSON.parseObject(data.getData(), ActionCreditUser.class);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The query results replace the debtor dialog's list.
                FindDebtorController controller = getController(FindDebtorController.class);
                controller.initQueryList(actionCreditUser.getQueryDataList());
            }
        };
        Platform.runLater(runnable);
    }

    //挂单add
    @MixunReadLogic(24015)
    public void addCreditUser(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionCreditUser actionCreditUser = JSON.parseObject(data.getData(), ActionCreditUser.class);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The server message is toasted before the success check, so it appears on failure
                // too.
                CateDialogHelper.showToastDialog(actionCreditUser.getMessage(), 1);
                if (actionCreditUser.isAddSuccess()) {
                    // On success the dialog list is replaced by a one-element list holding only
                    // the newly added credit user.
                    ArrayList<CreditUserData> list = new ArrayList<>();
                    list.add(actionCreditUser.getCreditUser());
                    FindDebtorController controller = getController(FindDebtorController.class);
                    controller.initQueryList(list);

                }
            }
        };
        Platform.runLater(runnable);
    }

    @MixunReadLogic(24021)
    public void updateCreditUser(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionCreditUser actionCreditUser = JSON.parseObject(data.getData(), ActionCreditUser.class);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.showToastDialog(actionCreditUser.getMessage(), 1);
                if (actionCreditUser.isUpdateSuccess()) {
                    // On success the current screen is resynced first. The debtor dialog is
                    // refreshed only if it exists and is showing.
                    cApp.syncCurrentControl();
                    if (getController(FindDebtorController.class) != null && ((FindDebtorController) getController(FindDebtorController.class)).isShowing())
                        ((FindDebtorController) getController(FindDebtorController.class)).refresh1();

                }
            }
        };
        Platform.runLater(runnable);
    }

    @MixunReadLogic(24022)
    public void mulitOnDuty(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionOnOrOffDuty actionOnOrOffDuty = JSON.parseObject(data.getData(), ActionOnOrOffDuty.class);
        // Success needs three things: a parsed object, the success flag and a work record. Any
        // missing one shows a fixed error toast.
        if (actionOnOrOffDuty != null && actionOnOrOffDuty.isSuccess() && actionOnOrOffDuty.getWorkRecordData() != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The work record is stored inside the posted task, so it is not yet in cateSM
                    // when this handler returns.
                    cateSM.setCurWorkRecordData(actionOnOrOffDuty.getWorkRecordData());
                    CateDialogHelper.showToastDialog("\u4e0a\u73ed\u6210\u529f!", 1);
                    // The on-duty dialog is told of success only if it exists and is still
                    // showing.
                    if (getController(OnDutySettingController.class) != null && ((OnDutySettingController) getController(OnDutySettingController.class)).isShowing())
                        ((OnDutySettingController) getController(OnDutySettingController.class)).onDutySucceed();
                }
            };
            Platform.runLater(runnable);
        } else {
            cApp.showToastDialogInRunnable("\u4e0a\u73ed\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5!", 1);
        }
    }

    @MixunReadLogic(24023)
    public void mulitOffDuty(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionOnOrOffDuty actionOnOrOffDuty = JSON.parseObject(data.getData(), ActionOnOrOffDuty.class);
        // A null parse shows a fixed toast and returns early, so the lines below can use the
        // object.
        if (actionOnOrOffDuty == null) {
            cApp.showToastDialogInRunnable("\u4e0b\u73ed\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5!", 1);
            return;
        }
        if (actionOnOrOffDuty.isSuccess() && actionOnOrOffDuty.getWorkRecordData() != null) {
            // Unlike the on-duty handler, the work record is stored right away on the calling
            // thread, before printing and before the posted task runs.
            cateSM.setCurWorkRecordData(actionOnOrOffDuty.getWorkRecordData());
            if (actionOnOrOffDuty.getIp().equals("local_printer")){
                cApp.getCatePrinterManager().printMSClientOffDuty(actionOnOrOffDuty.getWorkRecordData());
            }
            Platform.runLater(() -> {
                // An empty server message produces no toast.
                if (!actionOnOrOffDuty.getMessage().isEmpty()) {
                    CateDialogHelper.showToastDialog(actionOnOrOffDuty.getMessage(), 1);
                }
                //重新发送登录信息
                MixunClientWorker clientWorker = MixunSocketMain.getInstance().getClient("cate").getWorker();
                ActionMessageLogin actionMessageLogin = cateSM.getActionMessageLogin();
                // The resend is skipped if either the worker or the stored login message is
                // missing. Otherwise the message is written again with action code 4.
                if (clientWorker != null && actionMessageLogin != null) {
                    clientWorker.writeJsonData(new MixunSocketData<>().setData(actionMessageLogin).setAction(4));
                }
            });
        } else {
            // On failure, or with no work record, the server's message is toasted and the stored
            // record is left as it was.
            cApp.showToastDialogInRunnable(actionOnOrOffDuty.getMessage(), 1);
        }
    }

    //未下班前查询交班总数据
    @MixunReadLogic(4001)
    public void mulitGetWorkrecordDetail(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionGetDutyData actionGetDutyData = JSONObject.parseObject(data.getData(), ActionGetDutyData.class);
        // A failed reply is ignored here, with no toast. The last-or-next handler below does show
        // one.
        if (actionGetDutyData.isSuccessfull()) {
            Platform.runLater(() -> {
                MainOffDutyController mainOffDutyController = getController(MainOffDutyController.class);
                // The off-duty screen is filled only if its controller has been created.
                if (mainOffDutyController != null) {
                    mainOffDutyController.showWorkRecordData(actionGetDutyData.getWoRecordData() ,actionGetDutyData.getProductSumarryList());
                }
            });
        }
    }

    //下班上一条、下一条返回
    @MixunReadLogic(4002)
    public void mulitGetWorkrecordDetailLastOrNext(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionGetDutyData actionGetDutyData = JSONObject.parseObject(data.getData(), ActionGetDutyData.class);
        if (actionGetDutyData.isSuccessfull()) {
            Platform.runLater(() -> {
                MainPaneController managerMainController = getController(MainPaneController.class);
                MainOffDutyController mainOffDutyController = getController(MainOffDutyController.class);
                // Four checks must all pass: the main pane is the root, its controller exists, the
                // off-duty section is selected, and the off-duty controller exists. Otherwise the
                // reply is dropped.
                if (MXAppManager.getRootController() instanceof MainPaneController && managerMainController != null && managerMainController.isOffDutySelect() && mainOffDutyController != null) {
                    // With both the record and the product summary present, the full record is
                    // shown. Otherwise only the workrecord id is passed on.
                    if (actionGetDutyData.getWoRecordData() != null && actionGetDutyData.getProductSumarryList() != null) {
                        mainOffDutyController.showWorkRecordData(actionGetDutyData.getWoRecordData(), actionGetDutyData.getProductSumarryList());
                    } else {
                        mainOffDutyController.showWorkRecordId(actionGetDutyData.getWorkrecordId());
                    }
                }
            });
        } else {
            cApp.showToastDialogInRunnable(actionGetDutyData.getMessage(), 1);
        }
    }

    /**
     * 会员列表
     */
    @MixunReadLogic(3001)
    public void getMemberList(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionQueryMemberTimely actionQueryMemberTimely = JSONObject.parseObject(data.getData(), ActionQueryMemberTimely.class);
        // The member map is cleared first, so each reply replaces the whole current page rather
        // than adding to it.
        cateSM.getCurMemberMap().clear();
        if (actionQueryMemberTimely.getMemberList() != null) {
            for (MemberInfoData memberInfoData : actionQueryMemberTimely.getMemberList()) {
                // Members are keyed by id; a repeated id keeps the later entry.
                cateSM.getCurMemberMap().put(memberInfoData.getId(), memberInfoData);
            }
        }
        // The page count is updated from the reply even when the member list is null.
        cateSM.setCurMemberPageMax(actionQueryMemberTimely.getPage().getPageTotal());
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The size check runs later on the UI thread. An empty page shows the
                // "dialog_result_null" text from the default resource bundle.
                if (cateSM.getCurMemberMap().size() == 0) {
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_result_null"), 1);
                }
            }
        });
        // The resync is called directly, not through the posted task.
        cApp.syncCurrentControl();
    }

    /**
     * 会员充值
     */
    @MixunReadLogic(3002)
    public void memberRecharge(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionMemberRecharge actionMemberRecharge = JSON.parseObject(data.getData(), ActionMemberRecharge.class);
        // An error code of 0 counts as success. Any other code skips the member update and the
        // resync.
        if (actionMemberRecharge.getErrCode() == 0) {
            MemberInfoData memberInfoData = actionMemberRecharge.getMemberInfoData();
            // The returned member replaces an entry only if that id is already in the current map.
            // A member not on the loaded page is not added.
            if (memberInfoData != null && cateSM.getCurMemberMap().get(memberInfoData.getId()) != null)
                cateSM.getCurMemberMap().put(memberInfoData.getId(), memberInfoData);
            cApp.syncCurrentControl();
        }
        // The loading dialog closes and the result dialog opens for every reply, and initData gets
        // the whole action object, error or not.
        cApp.closeTimeoutLoadingDialogOnUIThread();
        Platform.runLater(() -> CateDialogHelper.showDialog(MemberTopUpResult.class).initData(actionMemberRecharge));
    }

    /**
     * 会员在线充值
     */
    @MixunReadLogic(3019)
    public void memberOnlineRecharge(MixunClientWorker worker, MixunSocketData<String> data) {
        ActionMemberRecharge actionMemberRecharge = JSON.parseObject(data.getData(), ActionMemberRecharge.class);
        // Same logic as the offline recharge handler: members are updated only if already in the
        // map, and the result dialog always opens.
        if (actionMemberRecharge.getErrCode() == 0) {
            MemberInfoData memberInfoData = actionMemberRecharge.getMemberInfoData();
            if (memberInfoData != null && cateSM.getCurMemberMap().get(memberInfoData.getId()) != null)
                cateSM.getCurMemberMap().put(memberInfoData.getId(), memberInfoData);
            cApp.syncCurrentControl();
        }
        cApp.closeTimeoutLoadingDialogOnUIThread();
        Platform.runLater(() -> CateDialogHelper.showDialog(MemberTopUpResult.class).initData(actionMemberRecharge));
    }

    /**
     * 会员修改
     */
    @MixunReadLogic(3003)
    public void updateMember(MixunClientWorker worker, MixunSocketData<String> data) {
        SocketDetailData socketDetailData = JSON.parseObject(data.getData(), SocketDetailData.class);
        Platform.runLater(() -> {
            // The server's message is toasted whatever the error code.
            CateDialogHelper.showToastDialog(socketDetailData.getErrMsg(), 1);
            if (socketDetailData.getErrCode() == 0) {
                // The member list screen is refreshed whenever its controller exists. The member
                // information screen is refreshed only when it is also the current root.
                MainMemberManageController controller = getController(MainMemberManageController.class);
                if (controller != null)
                    controller.refreshData();
                MemberInformationController memberInformationController = getController(MemberInformationController.class);
                if (memberInformationController != null && MXAppManager.getRootController() instanceof MemberInformationController)
                    memberInformationController.refreshData();
            }
        });
    }
}
