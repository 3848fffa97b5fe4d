package io.ixdenor.pc.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import com.drasatro.socket.server.MixunServerWorker;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastFoodMemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.FindMemberInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.MergeMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.PayEatCheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeMemberPayController;
import io.ixdenor.pc.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.cashdesk.controller.main.MainMemberManageController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.ActionGetMemberByBarcode;
import io.ixdenor.pc.cashdesk.model.data.ActionMemberCalculate;
import io.ixdenor.pc.cashdesk.model.data.MemberSearch;
import io.ixdenor.pc.cashdesk.model.data.SocketDetailData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberRecharge;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberExactly;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.model.table.MemberRechargeSettingData;
import java.util.ArrayList;

import javafx.application.Platform;

public class ClientMessageReader4Internet extends MixunReadInject<MixunClientWorker> {
    /**
     * Dereferenced without null checks in the handlers, so it must be set before any member
     * message arrives.
     */
    CateDatabaseManager cateTableManager;
    /**
     * Also dereferenced without null checks, including for the printing staff name and the
     * isCateCity() gate.
     */
    CateSerializableManager cateSM;

    //根据唯一键查询会员信息
    @MixunReadLogic(6007)
    public void queryMemberExactly(MixunClientWorker fastSocketWorker, final MixunSocketData<String> info) {
        final ActionQueryMemberExactly actionQueryMemberExactly = JSON.parseObject(info.getData(), ActionQueryMemberExactly.class);
        if (actionQueryMemberExactly.getUsername().isEmpty()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
                    MainMemberManageController mainMemberManageController = MXController.getController(MainMemberManageController.class);
                    MainCollectionController mainCollectionController = MXController.getController(MainCollectionController.class);
                    ScanCodeMemberPayController scanCodeMemberPayController = MXController.getController(ScanCodeMemberPayController.class);

                    // True while the scan-code pay dialog is open. It is passed as !b to the
                    // initMemberData calls, so those calls get false when the scan dialog is
                    // taking the result.
                    boolean b = scanCodeMemberPayController != null && scanCodeMemberPayController.isShowing();
                    // Only the first member in the list is ever used. A null or empty list is
                    // handled as "not found".
                    if (actionQueryMemberExactly.getMemberList() != null && actionQueryMemberExactly.getMemberList().size() != 0) {
                        if (MXController.getController(MergeMemberController.class) != null && MXController.getController(MergeMemberController.class).isShowing()) {
                            MXController.getController(MergeMemberController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        if (MXController.getController(FindMemberInfoController.class) != null && MXController.getController(FindMemberInfoController.class).isShowing()) {
                            MXController.getController(FindMemberInfoController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        // While the checkout member dialog is showing, the member goes to that
                        // dialog only. The checkout, pay-eat and collection views are skipped.
                        boolean isFind = MXController.getController(CheckoutMemberController.class) != null
                                && MXController.getController(CheckoutMemberController.class).isShowing();
                        if (!isFind) {
                            CheckoutController checkoutController = MXController.getController(CheckoutController.class);
                            PayEatCheckoutController payEatCheckoutController = MXController.getController(PayEatCheckoutController.class);
                            if (checkoutController != null && MXAppManager.getRootController() instanceof CheckoutController) {
                                checkoutController.initMemberData(actionQueryMemberExactly.getMemberList().get(0), !b);
                            }
                            if (payEatCheckoutController != null && payEatCheckoutController.isShowing()) {
                                payEatCheckoutController.initMemberData(actionQueryMemberExactly.getMemberList().get(0), !b);
                            }
                            if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                                mainCollectionController.initMemberData(actionQueryMemberExactly.getMemberList().get(0), !b);
                            }
                        }
                        if (isFind) {
                            MXController.getController(CheckoutMemberController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0), true, true);
                        }
                        if (b) {//如果是扫码消费，成功扫码
                            scanCodeMemberPayController.scanCodeSucceed(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        // The search field decides the fast-food outcome, and order matters. A
                        // chip number wins and means a card swipe. Otherwise a member id means a
                        // scan. Otherwise the member info is just loaded.
                        if (MXController.getController(FastFoodMemberPayController.class) != null && MXController.getController(FastFoodMemberPayController.class).isShowing()) {
                            if (!actionQueryMemberExactly.getSearch().getChipNumber().isEmpty()) {
                                MXController.getController(FastFoodMemberPayController.class).swipingCardPay(actionQueryMemberExactly.getMemberList().get(0));
                            } else if (!actionQueryMemberExactly.getSearch().getMemberId().isEmpty()) {
                                MXController.getController(FastFoodMemberPayController.class).scanCodeSucceed(actionQueryMemberExactly.getMemberList().get(0));
                            } else {
                                MXController.getController(FastFoodMemberPayController.class).initMemberInfoData(actionQueryMemberExactly.getMemberList().get(0));
                            }
                        }

                        if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isMember() && mainMemberManageController != null) {
                            mainMemberManageController.readCardSucceed(actionQueryMemberExactly.getMemberList().get(0));
                        }

                        // The collection view can receive both initMemberData above and this call
                        // for the same member. This call is skipped while the scan-code pay dialog
                        // is showing.
                        if (!b && mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                            mainCollectionController.scanCodeFindMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                        }
                    } else {
                        // The scan dialog and the collection view are exclusive here. The
                        // collection view only hears of the failure when no scan dialog is open.
                        if (b) {//如果是扫码消费，未找到用户
                            scanCodeMemberPayController.scanCodeFail();
                        } else {
                            if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                                mainCollectionController.scanCodeFail();
                            }
                        }
                        // A chip-number or member-id search reports failure. A search with neither
                        // clears the dialog by passing null.
                        if (MXController.getController(FastFoodMemberPayController.class) != null && MXController.getController(FastFoodMemberPayController.class).isShowing()) {
                            if (!actionQueryMemberExactly.getSearch().getChipNumber().isEmpty()) {
                                MXController.getController(FastFoodMemberPayController.class).scanCodeFail();
                            } else if (!actionQueryMemberExactly.getSearch().getMemberId().isEmpty()) {
                                MXController.getController(FastFoodMemberPayController.class).scanCodeFail();
                            } else {
                                MXController.getController(FastFoodMemberPayController.class).initMemberInfoData(null);
                            }
                        }
                        // The member management pane is cleared with null instead of getting a
                        // toast. Every other case shows the "card does not exist" toast, even when
                        // a dialog above already reported the failure.
                        boolean isMemberMainPane = mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isMember() && mainMemberManageController != null;
                        if (isMemberMainPane) {
                            mainMemberManageController.readCardSucceed(null);
                        }
                        if (!isMemberMainPane) {
                            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_member_card_inexistence"), 1);
                        }
                    }
                }
            });
        } else if (actionQueryMemberExactly.getMemberList() != null && actionQueryMemberExactly.getMemberList().size() >= 0) {
            // Only the first running client whose unique key equals the username gets the reply.
            // If no client matches, nothing is sent.
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryMemberExactly.getUsername())) {
                    //返回会员列表
                    MemberSearch memberSearch = new MemberSearch();
                    // MemberSearch stays empty when the list is empty, and it is still sent so the
                    // client gets an answer.
                    ArrayList<MemberInfoData> memberList = actionQueryMemberExactly.getMemberList();
                    if (memberList.size() > 0) {
                        MemberInfoData memberInfoData = memberList.get(0);
                        //通过会员信息的等级id查到，会员等级数据
                        MemberLevelData memberLevelData = cateTableManager.getMemberLevelTable().findDataById(memberInfoData.getMemberLevelId());
                        //查询这个等级下的所有折扣规则
                        ArrayList<MarketDiscountData> marketDiscountDatas = cateTableManager.getMarketDiscountTable().findDataListByLevelId(memberInfoData.getMemberLevelId());
                        memberSearch.setMemberInfoData(memberInfoData);
                        memberSearch.setMemberLevelData(memberLevelData);
                        memberSearch.setMarketDiscountDatas(marketDiscountDatas);
                    }
                    // The raw result goes out as 3010 before the enriched MemberSearch goes out as
                    // 2153. The receiver gets them in that order.
                    socketWorker.writeJsonData(new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly));
                    socketWorker.writeJsonData(new MixunSocketData().setAction(2153).setData(memberSearch));
                    return;
                }
            }
        }
    }

    //扫码查询会员信息
    @MixunReadLogic(6016)
    public void queryMemberExactlyBarcode(MixunClientWorker fastSocketWorker, final MixunSocketData<String> info) {
        // Same routing as queryMemberExactly: an empty username means a local update, anything
        // else means a relay. Here a null getMemberData() means "not found", and getErrMsg() is
        // what the user sees.
        final ActionGetMemberByBarcode actionGetMemberByBarcode = JSON.parseObject(info.getData(), ActionGetMemberByBarcode.class);
        if (actionGetMemberByBarcode.getUsername().isEmpty()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
                    MainCollectionController mainCollectionController = MXController.getController(MainCollectionController.class);
                    ScanCodeMemberPayController scanCodeMemberPayController = MXController.getController(ScanCodeMemberPayController.class);

                    boolean b = scanCodeMemberPayController != null && scanCodeMemberPayController.isShowing();
                    if (actionGetMemberByBarcode.getMemberData() == null) {
                        CateDialogHelper.showToastDialog(actionGetMemberByBarcode.getErrMsg(), 1);
                        if (b) {//如果是扫码消费，未找到用户
                            scanCodeMemberPayController.scanCodeFail();
                        } else {
                            if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                                mainCollectionController.scanCodeFail();
                            }
                        }
                        // Unlike the exact query, the fast-food dialog always gets the scan
                        // outcome, with no chip-number or member-id branching.
                        if (MXController.getController(FastFoodMemberPayController.class) != null && MXController.getController(FastFoodMemberPayController.class).isShowing()) {
                            MXController.getController(FastFoodMemberPayController.class).scanCodeFail();
                        }
                    } else {
                        boolean isFind = MXController.getController(CheckoutMemberController.class) != null
                                && MXController.getController(CheckoutMemberController.class).isShowing();
                        if (!isFind) {
                            CheckoutController checkoutController = MXController.getController(CheckoutController.class);
                            PayEatCheckoutController payEatCheckoutController = MXController.getController(PayEatCheckoutController.class);
                            if (checkoutController != null && MXAppManager.getRootController() instanceof CheckoutController) {
                                checkoutController.initMemberData(actionGetMemberByBarcode.getMemberData(), !b);
                            }
                            if (payEatCheckoutController != null && payEatCheckoutController.isShowing()) {
                                payEatCheckoutController.initMemberData(actionGetMemberByBarcode.getMemberData(), !b);
                            }
                            if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                                mainCollectionController.initMemberData(actionGetMemberByBarcode.getMemberData(), !b);
                            }
                        }
                        if (isFind) {
                            MXController.getController(CheckoutMemberController.class).initMemberInfo(actionGetMemberByBarcode.getMemberData(), true, true);
                        }
                        if (b) {//如果是扫码消费，成功扫码
                            scanCodeMemberPayController.scanCodeSucceed(actionGetMemberByBarcode.getMemberData());
                        }
                        if (MXController.getController(FastFoodMemberPayController.class) != null && MXController.getController(FastFoodMemberPayController.class).isShowing()) {
                            // Always treated as a scan success here, even when the search was by
                            // card.
                            MXController.getController(FastFoodMemberPayController.class).scanCodeSucceed(actionGetMemberByBarcode.getMemberData());
                        }
                        if (!b && mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                            mainCollectionController.scanCodeFindMemberInfo(actionGetMemberByBarcode.getMemberData());
                        }
                    }
                }
            });
        } else if (actionGetMemberByBarcode.getMemberData() != null) {
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionGetMemberByBarcode.getUsername())) {
                    //返回会员信息
                    socketWorker.writeJsonData(new MixunSocketData().setAction(2175).setData(actionGetMemberByBarcode));
                    return;
                }
            }
        }
    }

    /**
     * 为会员发卡
     */
    @MixunReadLogic(6019)
    public void memberIssuingCard(MixunClientWorker fastSocketWorker, MixunSocketData<String> info) {
        // The same payload is parsed twice. First it is read as SocketDetailData to read errCode,
        // and then, only when errCode is 0, as ActionMemberRecharge.
        SocketDetailData socketDetailData = JSON.parseObject(info.getData(), SocketDetailData.class);
        if (socketDetailData != null) {
            if (socketDetailData.getErrCode() == 0) {
                ActionMemberRecharge actionMemberRecharge = JSON.parseObject(info.getData(), ActionMemberRecharge.class);
                // Without member info there is neither a UI update nor a receipt.
                if (actionMemberRecharge.getMemberInfoData() != null) {
                    Platform.runLater(() -> {
                        MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
                        MainMemberManageController memberManageController = MXController.getController(MainMemberManageController.class);
                        // The pane is only updated when isCateCity() holds and the member
                        // management view is the active main pane.
                        if (cateSM.isCateCity() && mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isMember() && memberManageController != null) {
                            memberManageController.cardOperationSucceed(actionMemberRecharge.getMemberInfoData());
                        }
                    });
                    // Stays empty when the reply has no trade data, and the receipt prints with
                    // that empty pay name.
                    String payType = "";
                    if (actionMemberRecharge.getTradeData() != null) {
                        payType = cateTableManager.getPayModelTable().getPayName(actionMemberRecharge.getTradeData().getPayTypeList());
                    }
                    // With no recharge setting in the reply, one is built from the amount strings
                    // so the receipt still has a base and a gift. An empty string leaves that
                    // field unset.
                    if (actionMemberRecharge.getRechargeSettingData() == null) {
                        MemberRechargeSettingData settingData = new MemberRechargeSettingData();
                        try {
                            if (!actionMemberRecharge.getRechargeAmount().isEmpty()) {
                                settingData.setBaseCash(MXUtilsBigDecimal.getBigDecimal(actionMemberRecharge.getRechargeAmount()));
                            }
                            if (!actionMemberRecharge.getRechargeGiftAmount().isEmpty()) {
                                settingData.setGiftCash(MXUtilsBigDecimal.getBigDecimal(actionMemberRecharge.getRechargeGiftAmount()));
                            }
                        } catch (NumberFormatException e) {
                        }
                        actionMemberRecharge.setRechargeSettingData(settingData);
                    }
                    //打印充值小票
                    CateAppManager.getInstance()
                            .getCatePrinterManager()
                            .printMemberRecharge(
                                    actionMemberRecharge.getMemberInfoData(),
                                    actionMemberRecharge.getMemberInfoData().getUpdateTime(),
                                    actionMemberRecharge.getRechargeSettingData(),
                                    payType,
                                    cateSM.getCurStaffAccountData().getRealName(),
                                    actionMemberRecharge.getIp(), 1);
                }
            } else {
                // Any non-zero errCode shows the reply's errMsg in a warning dialog.
                Platform.runLater(() -> {
                    CateDialogHelper.showWaringDialog(socketDetailData.getErrMsg());
                });
            }
        }
    }

    /**
     * 为会员退卡
     */
    @MixunReadLogic(6020)
    public void memberReturnCard(MixunClientWorker fastSocketWorker, MixunSocketData<String> info) {
        SocketDetailData socketDetailData = JSON.parseObject(info.getData(), SocketDetailData.class);
        if (socketDetailData != null) {
            if (socketDetailData.getErrCode() == 0) {
                Platform.runLater(() -> {
                    MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
                    MainMemberManageController memberManageController = MXController.getController(MainMemberManageController.class);
                    if (cateSM.isCateCity() && mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isMember() && memberManageController != null) {
                        memberManageController.returnCardSucceed();
                    }
                });
            } else {
                Platform.runLater(() -> {
                    CateDialogHelper.showWaringDialog(socketDetailData.getErrMsg());
                });
            }
        }
    }

    /**
     * 会员精算
     */
    @MixunReadLogic(6021)
    public void memberCalculate(MixunClientWorker fastSocketWorker, MixunSocketData<String> info) {
        ActionMemberCalculate actionMemberCalculate = JSON.parseObject(info.getData(), ActionMemberCalculate.class);
        if (actionMemberCalculate != null) {
            Platform.runLater(() -> {
                MainMemberManageController memberManageController = MXController.getController(MainMemberManageController.class);
                // Unlike card issue and return, this does not check that the member pane is the
                // active root view. It only checks isCateCity() and that the controller exists.
                if (cateSM.isCateCity() && memberManageController != null) {
                    memberManageController.showSettlementData(actionMemberCalculate);
                }
            });
        }
    }
}
