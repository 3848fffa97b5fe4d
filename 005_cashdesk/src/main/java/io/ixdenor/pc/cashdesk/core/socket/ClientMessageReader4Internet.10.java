package io.ixdenor.pc.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.excetion.MXExceptionHandler;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import com.drasatro.socket.server.MixunServerWorker;

import io.ixdenor.pc.cashdesk.controller.DailyReportControllerNew;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.ActivateStatusController;
import io.ixdenor.pc.cashdesk.controller.dialog.PayEatCheckoutController;
import io.ixdenor.pc.cashdesk.controller.main.MainFastFoodController;
import io.ixdenor.pc.cashdesk.controller.main.MainMemberManageController;
import io.ixdenor.pc.cashdesk.controller.main.MainOffDutyController;
import io.ixdenor.pc.cashdesk.controller.main.MultiShiftOffDutyController;
import io.ixdenor.pc.cashdesk.controller.member.MemberInformationController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.ActionGetCoupons;
import io.ixdenor.pc.cashdesk.model.data.ActionStatisticMember;
import io.ixdenor.pc.cashdesk.model.data.ActionVerifyCard;
import io.ixdenor.pc.cashdesk.model.data.MemberRechargeData;
import io.ixdenor.pc.cashdesk.model.data.RechargeDetial;
import io.ixdenor.pc.cashdesk.model.data.SocketDetailData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberEntitiyCard;
import io.ixdenor.pc.cashdesk.model.table.PreventRepeatAction;
import io.ixdenor.pc.cashdesk.utils.SystemTimeUtill;
import java.math.BigDecimal;
import java.util.Objects;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * Handles replies from the internet server by action code, and hands each result either to this
 * cash desk's screens or to the connected local client whose unique key equals the reply's
 * username.
 */
public class ClientMessageReader4Internet extends MixunReadInject<MixunClientWorker> {
    private static ClientMessageReader4Internet instance = null;
    CateDatabaseManager cateTableManager;
    CateSerializableManager cateSM;

    //会员信息变更
    @MixunReadLogic(6004)
    public void updateMemberInfo(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // The toast shows the server's message even on failure. The screens refresh only when the
        // error code is 0.
        SocketDetailData socketDetailData =  JSON.parseObject(data.getData(), SocketDetailData.class);
        Platform.runLater(() -> {
            CateDialogHelper.showToastDialog(socketDetailData.getErrMsg(), 1);
            if (socketDetailData.getErrCode() == 0) {
                MainMemberManageController memberManageController = MXController.getController(MainMemberManageController.class);
                if (memberManageController != null) {
                    memberManageController.refreshData();
                }
                MemberInformationController controller = MXController.getController(MemberInformationController.class);
                // A controller can exist while another screen is the root, so the root check keeps
                // the refresh off a hidden page.
                if (controller != null && MXAppManager.getRootController() instanceof MemberInformationController) {
                    controller.refreshData();
                }
            }
        });
        // Runs on the reading thread, outside runLater, so local clients get action 3003 whatever
        // the error code. Every running client gets it, not only the requester.
        for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
            if (socketWorker.isRunning()) {
                socketWorker.writeJsonData(new MixunSocketData().setAction(3003).setData(socketDetailData));
            }
        }
    }

    //添加会员制卡
    @MixunReadLogic(6013)
    public void memberAddEntityCard(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        ActionMemberEntitiyCard actionMemberEntitiyCard =  JSON.parseObject(data.getData(), ActionMemberEntitiyCard.class);
        // A non-empty username relays the card result to that local client as action 3008. If no
        // running client matches, nothing is shown on this desk either.
        if (!actionMemberEntitiyCard.getUsername().isEmpty()) {
            // forward the result to the connected client that sent the request
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberEntitiyCard.getUsername())) {
                    socketWorker.writeJsonData(new MixunSocketData().setAction(3008).setData(actionMemberEntitiyCard));
                    return;
                }
            }
        } else {
            // Local request: the toast is always shown, but the member page is refreshed with the
            // returned member data only while it is the root screen.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);
                    MemberInformationController controller = MXController.getController(MemberInformationController.class);
                    if (controller != null && MXAppManager.getRootController() instanceof MemberInformationController) {
                        controller.refreshData(actionMemberEntitiyCard.getMemberData());
                    }
                }
            });
        }
    }

    //添加会员副卡
    @MixunReadLogic(6014)
    public void mergeEntity(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        ActionMemberEntitiyCard actionMemberEntitiyCard =  JSON.parseObject(data.getData(), ActionMemberEntitiyCard.class);
        // Same routing as the entity-card reply, but relayed under action 3009.
        if (!actionMemberEntitiyCard.getUsername().isEmpty()) {
            // forward the result to the connected client that sent the request
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberEntitiyCard.getUsername())) {
                    socketWorker.writeJsonData(new MixunSocketData().setAction(3009).setData(actionMemberEntitiyCard));
                    return;
                }
            }
        }
        else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);
                    MemberInformationController controller = MXController.getController(MemberInformationController.class);
                    if (controller != null && MXAppManager.getRootController() instanceof MemberInformationController) {
                        controller.refreshData(actionMemberEntitiyCard.getMemberData());
                    }
                }
            });
        }
    }

    @MixunReadLogic(6015)
    public void memberOffDuty(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        ActionStatisticMember actionStatisticMember =  JSON.parseObject(data.getData(), ActionStatisticMember.class);
        // The totals are built and the screens touched on the JavaFX thread, because they feed
        // controller state.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // A null recharge list leaves both totals at zero. Example: base 100.00 and 50.00
                // with gift 10.00 and 0 give a base total of 150.00 and a gift total of 10.00.
                BigDecimal rechargeTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                BigDecimal rechargeGiftTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                if (actionStatisticMember.getRechargeTotal() != null) {
                    for (RechargeDetial payDetail : actionStatisticMember.getRechargeTotal()) {
                        rechargeTotal = rechargeTotal.add(payDetail.getBaseCashTotal());
                        rechargeGiftTotal = rechargeGiftTotal.add(payDetail.getGiftCashTotal());
                    }
                }

                MemberRechargeData memberRechargeData = new MemberRechargeData();
                memberRechargeData.setRemainTotal(actionStatisticMember.getRemainAmountTotal());
                memberRechargeData.setBaseTotal(MXUtilsBigDecimal.bigDecimal2String_2(rechargeTotal));
                memberRechargeData.setGiftTotal(MXUtilsBigDecimal.bigDecimal2String_2(rechargeGiftTotal));
                memberRechargeData.setRechargeDetialList(actionStatisticMember.getRechargeTotal());
                //判断此时是否为按班次统计
                if (cateSM.isMultiShif()) {
                    // The statistics are dropped when the matching screen has no controller,
                    // because nothing keeps them for later.
                    if (Objects.isNull(MXController.getController(MultiShiftOffDutyController.class))) {
                        return;
                    }
                    //按班次统计
                    MultiShiftOffDutyController multiShiftOffDutyController = MXController.getController(MultiShiftOffDutyController.class);
                    multiShiftOffDutyController.initMemberRechargeData(memberRechargeData);
                } else {
                    //按当天统计
                    if (CateSerializableManager.getInstance().getOffDutyFlag() == 1) {
                        if (Objects.isNull(MXController.getController(MainOffDutyController.class))) {
                            return;
                        }
                        MainOffDutyController mainOffDutyController = MXController.getController(MainOffDutyController.class);
                        mainOffDutyController.intMemberRechargeData(memberRechargeData);
                    } else if (CateSerializableManager.getInstance().getOffDutyFlag() == 0) {
                        if (Objects.isNull(MXController.getController(DailyReportControllerNew.class))) {
                            return;
                        }
                        DailyReportControllerNew dailyReportControllerNew = MXController.getController(DailyReportControllerNew.class);
                        dailyReportControllerNew.intMemberRechargeData(memberRechargeData);
                    }

                }
            }
        });
    }

    @MixunReadLogic(7001)
    public void checkoutUpdate(MixunClientWorker fastSocketWorker, MixunSocketData<String> data)
    {
    }
    @MixunReadLogic(6011)
    public void getCardInfo(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        ActionGetCoupons actionGetCoupons =  JSON.parseObject(data.getData(), ActionGetCoupons.class);
        // A null or empty username means this desk made the request. Any other value names a local
        // client to relay to.
        if (actionGetCoupons.getUsername() == null || actionGetCoupons.getUsername().isEmpty()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (actionGetCoupons.getErrCode() == 0) {
                        if (actionGetCoupons.getCouponData() != null) {

                            // While the checkout is flagged for refresh, the coupon result is
                            // discarded and no toast is shown.
                            if (cateSM.isNeedRefreshCheckout()) {
                                return;
                            }
                            // Each screen receives the card data only if it is the current root or
                            // a showing dialog, so a result that arrives after the user leaves is
                            // ignored.
                            if (MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController) {
                                CheckoutController controller = MXController.getController(CheckoutController.class);
                                if (controller != null) {
                                    controller.initCardInfo(actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
                                }
                            }
                            if (MXController.getController(MainPaneController.class) != null && MXAppManager.getRootController() instanceof MainPaneController) {
                                if (MXController.getController(MainPaneController.class).getFastFoodSelect()) {
                                    if (MXController.getController(MainFastFoodController.class) != null ) {
                                        MainFastFoodController mainFastFoodController = MXController.getController(MainFastFoodController.class);
                                        mainFastFoodController.initCardInfo(actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
                                    }
                                }
                            }
                            PayEatCheckoutController payEatCheckoutController = MXController.getController(PayEatCheckoutController.class);
                            if (payEatCheckoutController != null && payEatCheckoutController.isShowing()) {
                                payEatCheckoutController.initCardInfo(actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
                            }
                        } else {
                            CateDialogHelper.showToastDialog("没有找到卡券信息", 1);
                        }
                    } else {
                        // Failures are shown as "code:message" with level 2, while the
                        // missing-coupon case above uses level 1.
                        CateDialogHelper.showToastDialog(String.format("%s:%s", actionGetCoupons.getErrCode(), actionGetCoupons.getErrMsg()), 2);
                    }
                }
            });
        } else {
            // forward the result to the connected client that sent the request
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                // Only the first running client with a matching key gets action 3012. If none
                // matches, the result is dropped with no message.
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionGetCoupons.getUsername())) {
                    socketWorker.writeJsonData(new MixunSocketData().setAction(3012).setData(actionGetCoupons));
                    return;
                }
            }
        }
    }

    @MixunReadLogic(6012)
    public void verifyCard(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        String account = null;
        // The username is read from the raw JSON object rather than from the parsed
        // SocketDetailData, and null or empty counts as a local request.
        if (JSON.parseObject(data.getData()).get("username") != null) {
            account = JSON.parseObject(data.getData()).get("username").toString();
        }
        SocketDetailData socketDetailData =  JSON.parseObject(data.getData(), SocketDetailData.class);
        if (account == null || account.isEmpty()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog(socketDetailData.getErrMsg(), 1);
                }
            });
        } else {
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(account)) {
                    // Only the server's message is relayed, wrapped as ActionVerifyCard under
                    // action 3013.
                    ActionVerifyCard actionVerifyCard = new ActionVerifyCard();
                    actionVerifyCard.setMessage(socketDetailData.getErrMsg());
                    socketWorker.writeJsonData(new MixunSocketData().setAction(3013).setData(actionVerifyCard));
                    return;
                }
            }
        }
    }

    @MixunReadLogic(13)
    public void getServerTimestamp(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        String time = "";
        if (JSON.parseObject(data.getData()).get("timestamp") != null) {
            time = JSON.parseObject(data.getData()).get("timestamp").toString().trim();
        }
        if (time.isEmpty()) {
            return;
        }
        // the server sends seconds; only plausible times are applied to the system clock
        long timeLong = Long.valueOf(time) * 1000L;
        if (timeLong > 1500000000000L) {
            SystemTimeUtill.setTime(timeLong);
        }
    }

    public static ClientMessageReader4Internet getInstance() {
        return instance;
    }

    @Override
    protected void doWithActionException(MixunClientWorker worker, MixunSocketData<String> data, Exception exception) {

    }

    @Override
    protected void doWithJsonException(MixunClientWorker worker, String json) {
        // Only a fixed message reaches the global handler; the failing JSON text is not passed on.
        MXExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), new Exception("json ge shi budui"));
    }

    @Override
    protected void doWithCoreException(MixunClientWorker worker, MixunSocketData<String> data, Exception exception) {
        // The original exception is passed on, reported against the current reading thread.
        MXExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), exception);
    }

    /**
     * A repeat is keyed by the message uuid together with the action type, so the same uuid under
     * another type counts as new.
     */
    private PreventRepeatAction isRepeatAction(MixunSocketData<String> socketData, int actionType) {
        return cateTableManager.getPreventRepeatActionTable().isExistFromServer(socketData.getUuid(), actionType);
    }

    /**
     * Stores the uuid, action type and raw JSON so a later lookup with the same pair finds this
     * record.
     */
    private void addPreventRepeatAction(MixunSocketData<String> socketData, int actionType, String json) {
        PreventRepeatAction preventRepeatAction = new PreventRepeatAction();
        preventRepeatAction.setUuid(socketData.getUuid());
        preventRepeatAction.setJson(json);
        preventRepeatAction.setActionType(actionType);
        cateTableManager.getPreventRepeatActionTable().addData(preventRepeatAction);
    }

    private static void showRegisterErrorDialog(Throwable throwable, MixunClientWorker fastSocketWorker) {
        Platform.runLater(() -> {
            // The error dialog is owned by the activation dialog only while that dialog is
            // showing. Otherwise it opens without an owner.
            Stage dialogStage = null;
            ActivateStatusController controller = MXController.getController(ActivateStatusController.class);
            if (controller != null && controller.isShowing()) {
                dialogStage = controller.getDialog();
            }
            // Confirming the dialog exits the whole application.
            CateDialogHelper.showErrorDialog(dialogStage, "程序注册异常断开，请检查网络连接状态是否正常，并重新尝试", () -> {
                CateAppManager.getInstance().exit();
            });
        });
    }
}
