/*
 * Turns server replies on the cashier's socket client into UI updates. Each handler is bound to an
 * action code by an annotation and parses the JSON payload with fastjson into a typed result. Most
 * work that touches controls is then handed to Platform.runLater so it runs on the JavaFX thread.
 * Controllers are looked up by class and changed only when present, and dialogs only while
 * showing; the current root controller decides which screen gets member data. Two fields carry
 * shared state, and the credit-record handler sends a follow-up payment request on the "cate"
 * client.
 */
package io.ixdenor.pc.extend.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import io.ixdenor.pc.extend.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutMemberController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.FindMemberInfoController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.MergeMemberController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlinePayStatusController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ScanCodeMemberPayController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.extend.cashdesk.controller.main.child.OrderInfoController;
import io.ixdenor.pc.extend.cashdesk.controller.member.MemberInformationController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionAddCreditRecord;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionCreditCash;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetCoupons;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetMemberByBarcode;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMemberEntitiyCard;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMemberPayCancel;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryMemberComsume;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryMemberExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryWalletRecordTimely;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionShoppingCart;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionVerifyCard;
import io.ixdenor.pc.extend.cashdesk.model.data.MemberPayData;
import io.ixdenor.pc.extend.cashdesk.model.data.OrderDetailPrintCache;
import io.ixdenor.pc.extend.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;

import javafx.application.Platform;

/*
 * Socket message handlers that update the cashier UI on the JavaFX thread.
 */
public class ClientMessageReader4Windows extends MixunReadInject<MixunClientWorker> {

    /**
     * App manager used here to close the message dialog, switch root panes, show toasts from any
     * thread, reach the printer manager and sync the current control.
     */
    private CateAppManager cApp;
    /**
     * Shared store holding the member consume and recharge lists that the member information
     * screen reads, plus the flag that blocks coupon data from reaching checkout.
     */
    private CateSerializableManager cateSM;

    /**
     * 刷新查询会员钱包记录返回的数据
     */
    @MixunReadLogic(3004)
    public void getMemberWalletRecord(MixunClientWorker worker, MixunSocketData<String> bean) {
        // The whole reply is dropped when the member information controller is absent; inside,
        // record type 2 fills the consume list, 1 fills the recharge list, and any other type does
        // nothing.
        ActionQueryWalletRecordTimely actionQueryWalletRecordTimely = JSON.parseObject(bean.getData(), ActionQueryWalletRecordTimely.class);
        if (MXController.getController(MemberInformationController.class) != null) {
            if (actionQueryWalletRecordTimely.getSearch().getRecordType() == 2){
                // Cleared before filling, so a reply with a null record list leaves the screen
                // showing an empty list rather than the old records.
                cateSM.getMemberConsumeList().clear();
                if(actionQueryWalletRecordTimely.getWalletRecordList() != null) cateSM.getMemberConsumeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                // The list is filled on the socket thread first; the FX task runs afterwards and
                // has the controller rebuild its consume view from the shared list.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        ((MemberInformationController) MXController.getController(MemberInformationController.class)).initConsumeData();
                    }
                });
            } else if (actionQueryWalletRecordTimely.getSearch().getRecordType() == 1){
                cateSM.getMemberRechargeList().clear();
                if(actionQueryWalletRecordTimely.getWalletRecordList() != null) cateSM.getMemberRechargeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        ((MemberInformationController) MXController.getController(MemberInformationController.class)).initRechargeData();
                    }
                });
            }
        }

    }


    /**
     * 查询会员消费详情查询
     */
    @MixunReadLogic(3005)
    public void queryMemberComsue(MixunClientWorker worker, MixunSocketData<String> bean) {
        // Closes the message dialog before checking the result, so it closes even when no order is
        // shown.
        cApp.closeMessageDialog();
        ActionQueryMemberComsume actionQueryMemberComsume = JSON.parseObject(bean.getData(), ActionQueryMemberComsume.class);
        // The order pane opens only when trade data exists and the detail list has at least one
        // entry; with zero details nothing more happens.
        if (actionQueryMemberComsume.getTradeData() != null && actionQueryMemberComsume.getOrderDetailList().size() > 0) {
            // Details arrive beside the order and are attached to it here, so the order handed to
            // the pane carries its own detail rows.
            actionQueryMemberComsume.getOrderData().setOrderDetailDatas(actionQueryMemberComsume.getOrderDetailList());
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Runs before the two lookups below, which give the order info controller the
                    // order and trade data and set the member information pane as the one to go
                    // back to.
                    cApp.initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
                    ((OrderInfoController) MXController.getController(OrderInfoController.class)).setOrderInfoData(actionQueryMemberComsume.getOrderData(), actionQueryMemberComsume.getTradeData());
                    ((OrderInfoController) MXController.getController(OrderInfoController.class)).setBackPane(MemberInformationController.PANE_NAME);
                }
            });
        }
    }


    /**
     * 取消会员充值
     */
    @MixunReadLogic(3006)
    public void cancelMemberRecharge(MixunClientWorker worker, MixunSocketData<String> bean) {
        // The server's message is always shown, whatever the outcome of the cancel.
        ActionMemberPayCancel actionMemberPayCancel = JSON.parseObject(bean.getData(), ActionMemberPayCancel.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.showToastDialog(actionMemberPayCancel.getErrMsg(), 1);
            }
        });
        // Called on the receiving thread straight away, without waiting for the queued toast to
        // appear.
        cApp.syncCurrentControl();
    }


    /**
     * 会员绑定实体卡
     */
    @MixunReadLogic(3008)
    public void memberAddEntityCard(MixunClientWorker worker, MixunSocketData<String> bean) {

        // Shows the server message, then refreshes the member screen with the returned member data
        // if that screen's controller exists.
        ActionMemberEntitiyCard actionMemberEntitiyCard = JSON.parseObject(bean.getData(), ActionMemberEntitiyCard.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);
                if (MXController.getController(MemberInformationController.class) != null) {
                    ((MemberInformationController) MXController.getController(MemberInformationController.class)).refreshData(actionMemberEntitiyCard.getMemberData());
                }
            }
        });

    }

    /**
     * 会员合并实体卡或者虚拟卡
     */
    @MixunReadLogic(3009)
    public void memberMergeEntityCard(MixunClientWorker worker, MixunSocketData<String> bean) {

        // Handled the same way as binding a card: toast the message, then refresh the member
        // screen with the member data from the reply.
        ActionMemberEntitiyCard actionMemberEntitiyCard = JSON.parseObject(bean.getData(), ActionMemberEntitiyCard.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);
                if (MXController.getController(MemberInformationController.class) != null) {
                    ((MemberInformationController) MXController.getController(MemberInformationController.class)).refreshData(actionMemberEntitiyCard.getMemberData());
                }
            }
        });
    }

    /**
     * 会员精确查询
     */
    @MixunReadLogic(3010)
    public void memberExactQuery(MixunClientWorker worker, MixunSocketData<String> bean) {

        // Only the first member of the result list is ever used; every screen below receives that
        // same entry.
        ActionQueryMemberExactly actionQueryMemberExactly = JSON.parseObject(bean.getData(), ActionQueryMemberExactly.class);
        Platform.runLater(() -> {
            MainPaneController mainPaneController = (MainPaneController) MXController.getController(MainPaneController.class);
            MainCollectionController mainCollectionController = (MainCollectionController) MXController.getController(MainCollectionController.class);
            ScanCodeMemberPayController scanCodeMemberPayController = (ScanCodeMemberPayController) (Object) MXController.getController(ScanCodeMemberPayController.class);
            // True while the scan-to-pay dialog is showing; it decides whether scan success or
            // failure goes to that dialog or to the collection screen, and it turns off checkout's
            // second argument.
            boolean b = scanCodeMemberPayController != null && scanCodeMemberPayController.isShowing();

            // A null or empty list counts as not found: a toast, then failure reported to the scan
            // dialog if open, else to the collection screen when the main pane is root in
            // collection mode.
            if (actionQueryMemberExactly.getMemberList() == null || actionQueryMemberExactly.getMemberList().size() == 0) {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_member_card_inexistence"), 1);
                if (b) {
                    scanCodeMemberPayController.scanCodeFail();
                } else if (mainPaneController != null &&
                        MXAppManager.getRootController() instanceof MainPaneController &&
                        mainPaneController.isCollection() && mainCollectionController != null) {
                    mainCollectionController.scanCodeFail();
                }
                return;
            }
            // The merge and find dialogs are each filled independently when showing, so both can
            // receive the member from one reply.
            if (MXController.getController(MergeMemberController.class) != null && ((MergeMemberController) (Object) MXController.getController(MergeMemberController.class)).isShowing()) {
                ((MergeMemberController) (Object) MXController.getController(MergeMemberController.class)).initMemberInfo((MemberInfoData) actionQueryMemberExactly.getMemberList().get(0));
            }
            if (MXController.getController(FindMemberInfoController.class) != null && ((FindMemberInfoController) (Object) MXController.getController(FindMemberInfoController.class)).isShowing()) {
                ((FindMemberInfoController) (Object) MXController.getController(FindMemberInfoController.class)).initMemberInfo((MemberInfoData) actionQueryMemberExactly.getMemberList().get(0));
            }
            // True while the checkout member dialog is showing; it then takes the member instead
            // of the checkout screen.
            boolean isFind = MXController.getController(CheckoutMemberController.class) != null && ((CheckoutMemberController) (Object) MXController.getController(CheckoutMemberController.class)).isShowing();
            // Example: scan dialog open over a checkout root with the member dialog closed gives
            // initMemberData(member, false), followed by scanCodeSucceed(member) below.
            if (!isFind &&
                    MXController.getController(CheckoutController.class) != null &&
                    MXAppManager.getRootController() instanceof CheckoutController) {
                ((CheckoutController) MXController.getController(CheckoutController.class)).initMemberData((MemberInfoData) actionQueryMemberExactly.getMemberList().get(0), !b);
            }
            // The member dialog gets the member with true, and the collection screen, when in
            // collection mode, also gets it with false.
            if (isFind) {
                ((CheckoutMemberController) (Object) MXController.getController(CheckoutMemberController.class)).initMemberInfo((MemberInfoData) actionQueryMemberExactly.getMemberList().get(0), true);
                if (mainPaneController != null &&
                        MXAppManager.getRootController() instanceof MainPaneController &&
                        mainPaneController.isCollection() && mainCollectionController != null) {
                    mainCollectionController.initMemberData((MemberInfoData) actionQueryMemberExactly.getMemberList().get(0), false);
                }
            }
            // Runs after the screens above are filled; the scan dialog has priority, otherwise the
            // collection screen in collection mode handles the found member.
            if (b) {
                scanCodeMemberPayController.scanCodeSucceed((MemberInfoData) actionQueryMemberExactly.getMemberList().get(0));
            } else if (mainPaneController != null &&
                    MXAppManager.getRootController() instanceof MainPaneController &&
                    mainPaneController.isCollection() && mainCollectionController != null) {
                mainCollectionController.scanCodeFindMemberInfo((MemberInfoData) actionQueryMemberExactly.getMemberList().get(0));
            }
        });
    }

    /**
     * 会员条码查询
     */
    @MixunReadLogic(2175)
    public void memberQueryBarcode(MixunClientWorker worker, MixunSocketData<String> bean) {

        // Same routing as the exact query but for a single member; a null member counts as not
        // found.
        ActionGetMemberByBarcode actionGetMemberByBarcode = JSON.parseObject(bean.getData(), ActionGetMemberByBarcode.class);
        Platform.runLater(() -> {
            MainPaneController mainPaneController = (MainPaneController) MXController.getController(MainPaneController.class);
            MainCollectionController mainCollectionController = (MainCollectionController) MXController.getController(MainCollectionController.class);
            ScanCodeMemberPayController scanCodeMemberPayController = (ScanCodeMemberPayController) (Object) MXController.getController(ScanCodeMemberPayController.class);
            boolean b = scanCodeMemberPayController != null && scanCodeMemberPayController.isShowing();

            // Not found: toast, then failure goes to the scan dialog if open, otherwise to the
            // collection screen when it is the active root in collection mode, and the task ends.
            if (actionGetMemberByBarcode.getMemberData() == null) {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_member_card_inexistence"), 1);
                if (b) {
                    scanCodeMemberPayController.scanCodeFail();
                } else if (mainPaneController != null &&
                        MXAppManager.getRootController() instanceof MainPaneController &&
                        mainPaneController.isCollection() && mainCollectionController != null) {
                    mainCollectionController.scanCodeFail();
                }
                return;
            }
            // Unlike the exact query, no member dialog check applies: a checkout root always gets
            // the member, with false as the second argument while the scan dialog is open.
            if (MXController.getController(CheckoutController.class) != null &&
                    MXAppManager.getRootController() instanceof CheckoutController) {
                ((CheckoutController) MXController.getController(CheckoutController.class)).initMemberData(actionGetMemberByBarcode.getMemberData(), !b);
            }
            if (b) {
                scanCodeMemberPayController.scanCodeSucceed(actionGetMemberByBarcode.getMemberData());
            } else if (mainPaneController != null &&
                    MXAppManager.getRootController() instanceof MainPaneController &&
                    mainPaneController.isCollection() && mainCollectionController != null) {
                mainCollectionController.scanCodeFindMemberInfo(actionGetMemberByBarcode.getMemberData());
            }
            // Runs after the branch above, so in collection mode with the scan dialog closed the
            // collection screen gets scanCodeFindMemberInfo first and then initMemberData with
            // false.
            if (mainPaneController != null &&
                    MXAppManager.getRootController() instanceof MainPaneController &&
                    mainPaneController.isCollection() && mainCollectionController != null) {
                mainCollectionController.initMemberData(actionGetMemberByBarcode.getMemberData(), false);
            }
        });


    }

    /**
     * 购物车结果
     */
    @MixunReadLogic(2179)
    public void shoppingCartOpreate(MixunClientWorker worker, MixunSocketData<String> bean) {

        ActionShoppingCart actionShoppingCart = JSON.parseObject(bean.getData(), ActionShoppingCart.class);
        // The message toast is posted whether or not the operation succeeded; the rest runs only
        // on success.
        cApp.showToastDialogInRunnable(actionShoppingCart.getMessage(), 1);
        if (actionShoppingCart.isSucceed()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Printing happens only for action code 1, and only for targets whose address
                    // equals "local_printer"; the two checks are independent, so both slips can
                    // print.
                    if (actionShoppingCart.getActionCode() == 1) {
                        if (actionShoppingCart.getIp().equals("local_printer")) {
                            // The customer total print takes a list, so the single order is
                            // wrapped after its details are replaced with the new detail list from
                            // the reply.
                            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                            OrderInfoData orderInfoData = actionShoppingCart.getOrderInfoData();
                            orderInfoData.setOrderDetailDatas(actionShoppingCart.getNewOrderDetailDataList());
                            orderInfoDatas.add(orderInfoData);
                            cApp.getCatePrinterManager().printCustomerTotalOrder(orderInfoDatas);
                        }
                        if (actionShoppingCart.getSplitIp().equals("local_printer")) {
                            OrderDetailPrintCache cache = actionShoppingCart.getCache();
                            // Leaving here ends the whole FX task, so the cart dialog update and
                            // the online order tip below are skipped when there is no cache.
                            if (cache == null)
                                return;
                            OrderInfoData orderInfoData = actionShoppingCart.getOrderInfoData();
                            // The last argument is true when the order count is above 1, e.g. 2
                            // gives true and 1 gives false.
                            cApp.getCatePrinterManager().printOrderDetail(cache.getOrderDetails(), orderInfoData, orderInfoData.getOrderCount() > 1);
                        }
                    }
                    // The cart dialog is told of success only while it is showing.
                    if (MXController.getController(ShoppingCartProductController.class) != null && ((ShoppingCartProductController) (Object) MXController.getController(ShoppingCartProductController.class)).isShowing()) {
                        ((ShoppingCartProductController) (Object) MXController.getController(ShoppingCartProductController.class)).opreateSucceed(actionShoppingCart);
                    }
                    // With the setting missing the default is true, so the tip is triggered only
                    // when the user has turned the switch off.
                    if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
                        CateAppManager.getInstance().getRestaurantWorker().onlineOrderTips();
                    }
                }
            });
        }
    }

    /**
     * 查询卡券信息
     */
    @MixunReadLogic(3012)
    public void getCardInfo(MixunClientWorker worker, MixunSocketData<String> bean) {

        // Error code 0 means success here; any other code shows a formatted error toast with 2 as
        // the second argument instead of 1.
        ActionGetCoupons actionGetCoupons = JSONObject.parseObject(bean.getData(), ActionGetCoupons.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Example: code 7 with message "x" yields the toast text "7:x".
                if (actionGetCoupons.getErrCode() == 0) {
                    if (actionGetCoupons.getCouponData() != null) {
                        // Coupon data reaches checkout only when checkout is the root and the
                        // shared store does not flag checkout as needing a refresh; otherwise it
                        // is dropped without a message.
                        if (!cateSM.isNeedRefreshCheckout() &&
                                MXController.getController(CheckoutController.class) != null &&
                                MXAppManager.getRootController() instanceof CheckoutController) {
                            ((CheckoutController) MXController.getController(CheckoutController.class)).initCardInfo(actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
                        }
                    } else {
                        // Success with no coupon data shows a fixed not-found toast.
                        CateDialogHelper.showToastDialog("没有找到卡券信息", 1);
                    }
                } else {
                    CateDialogHelper.showToastDialog(String.format("%s:%s", actionGetCoupons.getErrCode(), actionGetCoupons.getErrMsg()), 2);
                }
            }
        });
    }

    /**
     * 卡券校验结果
     */
    @MixunReadLogic(3013)
    public void verifyCard(MixunClientWorker worker, MixunSocketData<String> bean) {

        ActionVerifyCard actionVerifyCard = JSONObject.parseObject(bean.getData(), ActionVerifyCard.class);

        // A null result or an empty message means nothing is shown; otherwise the message appears
        // as a toast.
        if (actionVerifyCard == null || actionVerifyCard.getMessage().isEmpty()) return;

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.showToastDialog(actionVerifyCard.getMessage(), 1);
            }
        });
    }

    /**
     * 卡券核销结果
     */
    @MixunReadLogic(3014)
    public void creditCash(MixunClientWorker worker, MixunSocketData<String> bean) {

        ActionCreditCash actionCreditCash = JSONObject.parseObject(bean.getData(), ActionCreditCash.class);

        // Same rule as verification: a null result or empty message shows nothing.
        if (actionCreditCash == null || actionCreditCash.getMessage().isEmpty()) return;

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.showToastDialog(actionCreditCash.getMessage(), 1);
            }
        });
    }

    /**
     * 添加挂账记录后发起支付
     */
    @MixunReadLogic(3015)
    public void addCreditRecord(MixunClientWorker worker, MixunSocketData<String> bean) {

        ActionAddCreditRecord actionAddCreditRecord = JSON.parseObject(bean.getData(), ActionAddCreditRecord.class);

        // A failed result only shows a fixed retry toast; the payment request is sent only on
        // success.
        if (actionAddCreditRecord.isSuccess()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The pay type string picks the path: "member_wallet" pays from the member
                    // wallet and every other value goes through the online pay dialog.
                    if (actionAddCreditRecord.getPayType().equals("member_wallet")) {
                        MemberPayData memberPayData = new MemberPayData();
                        CreditRecordData creditRecordData = actionAddCreditRecord.getCreditRecordData();
                        VoidCheckoutData checkoutData = actionAddCreditRecord.getCheckoutData();
                        // The credit record is attached to the checkout data before it is wrapped,
                        // so the wallet payment request carries it.
                        checkoutData.setCreditRecordData(creditRecordData);
                        memberPayData.setActionMemberPay(actionAddCreditRecord.getActionMemberPay());
                        memberPayData.setCheckoutData(checkoutData);
                        // The payment request is written with action 3011 on the client registered
                        // as "cate".
                        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3011).setData(memberPayData));
                    } else {
                        // The online pay request carries the credit record too, set on it before
                        // the dialog and the request use it.
                        actionAddCreditRecord.getActionWxPay().setCreditRecordData(actionAddCreditRecord.getCreditRecordData());
                        // The status dialog is opened and put into its paying state before the
                        // request goes out, so it is already showing when a reply arrives.
                        CateDialogHelper.showDialog(OnlinePayStatusController.class).showPayInfo(actionAddCreditRecord.getActionWxPay()).initPaying();
                        // Sends the same online pay object with action 2150 on the "cate" client.
                        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2150).setData(actionAddCreditRecord.getActionWxPay()));
                    }
                }
            });
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Shown on the FX thread, like the other toasts, because this method is called
                    // on the socket thread.
                    CateDialogHelper.showToastDialog("支付异常，请重试!", 1);
                }
            });
        }
    }

}
