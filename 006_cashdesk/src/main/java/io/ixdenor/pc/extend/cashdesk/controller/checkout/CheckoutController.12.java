/*
 * Drives the checkout screen of a cash desk. The current order list and the running money totals
 * are held in fields, and the handlers act on them: pre-checkout, remark, cash box, table and
 * people edits, member choice, hybrid payment and going back to ordering. Permission-gated actions
 * first check the logged-in staff's permission list. If that check fails, they open a verification
 * dialog whose callback checks the permissions of the staff who authorised instead. Order changes
 * and pre-checkouts are sent as JSON over the "cate" socket client. Several handlers read element
 * 0 of currOrderInfoDataList, so that list must be set and non-empty before they run.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CashBoxPwdController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutMemberController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OrderUpdateInfoController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PreCheckOutConfirmController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.RemarkController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderOperate;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionPreCheckout;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class CheckoutController extends MXController {
    /**
     * Supplies the logged-in staff account, subbranch settings, the table map keyed by table id
     * and the print settings used below.
     */
    private CateSerializableManager cateSM;

    /**
     * Element 0 is treated as the order being checked out: its module key, trade id and table id
     * decide which paths run.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    /**
     * Stays null until a pay model is chosen; the payment clamp in onMember and all of onHybridPay
     * are skipped while it is null.
     */
    private PayModelData curPayModelData = null;


    private int count = 0;
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//商品原价
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    /**
     * These amounts are only read here, to fill the pre-checkout action as two-decimal strings;
     * maLingPrivilege is the one reset to zero, when a member is confirmed.
     */
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Amount already paid; the cap in onMember allows at most shouldAmount minus this, and never
     * less than zero.
     */
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * Multipliers on curDiscount, which is on a 100 scale; with both at their default of 1 the
     * real discount equals curDiscount.
     */
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");

    /**
     * Its text is parsed after trim as the amount of the payment being entered.
     */
    @FXML
    private TextFieldDecimalImagePane lfPayment;
    /**
     * Starts empty and is only replaced by non-null text confirmed in the remark dialog.
     */
    private String remark = "";

    /**
     * 预结账
     */
    @FXML
    public void onPreCheckout() {

            // Pre-checkout is refused for orders that are not eat-in and for orders with a
            // non-zero trade id; preCheckout checks the trade id again when the confirm dialog is
            // answered.
            if (!currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                CateDialogHelper.showToastDialog("该订单不能进行预结账！", 1);
                return;
            }
            if(currOrderInfoDataList.get(0).getTradeId() != 0){
                CateDialogHelper.showToastDialog("该订单不能进行预结账！", 1);
                return;
            }
            // Uses isContains, so only a whole comma-separated token "eat_pre_order" grants the
            // action.
            if (isContains(cateSM.getStaffAccount().getPermissionList(), "eat_pre_order")){
                //通过验证则继续

                preCheckout();
            }else {
                //弹出权限验证
                CateDialogHelper.showToastDialog("您没有该权限！",1);
                // Lets another staff member authorise; the callback tests that staff's permission
                // list, not the logged-in one's.
                CateDialogHelper.showDialog(PermissionVerificationController.class)
                        .initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_pre_order",currOrderInfoDataList.get(0))
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                if(isContains(staffAccountData.getPermissionList() , "eat_pre_order")){

                                    preCheckout();
                                }else {
                                    CateDialogHelper.showToastDialog("您没有该权限！",1);
                                }
                            }
                        });
            }

    }

    /**
     * Splits on commas and compares each token exactly, so "eat_pre_order_cancel,x" does not
     * contain "eat_pre_order", while "a,eat_pre_order" does; an empty list gives one empty token
     * and returns false.
     */
    private boolean isContains(String permissionList, String permission) {
        String[] list = permissionList.split(",");
        for (String s : list) {
            if (s.equals(permission)){
                return  true;
            }
        }
        return false;
    }

    /**
     * Opens the confirm dialog; only its listener builds and sends the pre-checkout, from the
     * totals held in this controller's fields at the moment of confirmation.
     */
    protected void preCheckout() {
        CateDialogHelper.showDialog(PreCheckOutConfirmController.class)
                .setPreCheckOutConfirmListener(new PreCheckOutConfirmController.PreCheckOutConfirmListener() {
                    @Override
                    public void onListening() {
                        // With no order list nothing is sent and no message is shown.
                        if (currOrderInfoDataList != null) {
                            if (currOrderInfoDataList.get(0).getTradeId() == 0) {
                                ActionPreCheckout actionPreCheckout = new ActionPreCheckout();
                                // The printer IP is set only when a "pre_checkout" print setting
                                // exists; otherwise it is left unset on the action.
                                if (cateSM.existPrintSetting("pre_checkout")) {
                                    actionPreCheckout.setIp("local_printer");
                                }
                                actionPreCheckout.setCouponPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
                                actionPreCheckout.setDiscountPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
                                actionPreCheckout.setDiscount(MXUtilsBigDecimal.bigDecimal2String_2(curDiscount));
                                // When this privilege equals the zero constant it is sent as an
                                // empty string, not as a formatted zero.
                                actionPreCheckout.setMaLingPrivilege(maLingPrivilege.equals(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) ? ""
                                        : MXUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege));
                                actionPreCheckout.setRoundAmount(MXUtilsBigDecimal.bigDecimal2String_2(roundAmount));
                                actionPreCheckout.setOrderInfoDatas(currOrderInfoDataList);
                                actionPreCheckout.setAllAmount(MXUtilsBigDecimal.bigDecimal2String_2(allAmount));
                                // Real discount is curDiscount times both multipliers, rounded
                                // half-up to a whole number; for example 90 × 0.95 × 1 = 85.5
                                // becomes 86.
                                actionPreCheckout.setRealDiscount(MXUtilsBigDecimal.bigDecimal2String_2(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,4)));
                                actionPreCheckout.setCardCouponPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(cardCouponPrivilege));
                                actionPreCheckout.setShouldAmount(MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
                                actionPreCheckout.setServiceAmount(MXUtilsBigDecimal.bigDecimal2String_2(serverAmount));
                                // The whole order list goes in the payload, and the action code
                                // 2158 marks the message as a pre-checkout.
                                MixunSocketMain.getInstance().getClient("cate").getWorker()
                                        .writeJsonData(new MixunSocketData().setAction(2158).setData(actionPreCheckout));
                                // Returns to the main pane unless the user config switch is true;
                                // a missing key counts as false.
                                if (!CateXmlConfig.getUserConfig().getBoolean("switch_pre_checkout_go_2_main",false)) {
                                    CateAppManager.getInstance().go2MainPane();
                                }
                            } else {
                                CateAppManager.getInstance().showToastDialogInRunnable("已经结账的订单不能进行预结账操作.", 1);
                            }
                        }
                    }


                });

    }
    /**
     * 备注信息
     */
    @FXML
    public void onRemark() {
        // The dialog opens with the current remark; a null result keeps the old remark.
        CateDialogHelper.showDialog(RemarkController.class).setRemark(remark).setRemarkListener(new RemarkController.RemarkListener() {
            @Override
            public void onConfirm(String remarkText) {
                if (remarkText != null) {
                    remark = remarkText;
                }
            }

        });
    }

    /**
     * 打开钱箱
     */
    @FXML
    public void onOpenCashBox() {
        // Checks by substring containment on the raw permission string, not through isContains.
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_open_cash_box")){
            openCashBox(cateSM.getStaffAccount());
        }else {
            CateDialogHelper.showToastDialog("您没有该权限",1);
            // The fallback dialog reads element 0 of the order list, so it needs a non-empty list
            // even though opening the box does not use the order.
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(currOrderInfoDataList.get(0).getModuleKey(),"eat_open_cash_box",currOrderInfoDataList.get(0))
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_open_cash_box")){
                                openCashBox(staffAccountData);
                            }else {
                                CateDialogHelper.showToastDialog("您没有该权限",1);
                            }
                        }
                    });
        }

    }

    /**
     * A null or empty cash-box password opens the box at once; otherwise the box opens only from
     * the password dialog's listener.
     */
    private void openCashBox(StaffAccountData staffAccountData) {
        if (staffAccountData.getCashBoxPwd()==null|| staffAccountData.getCashBoxPwd().isEmpty()){
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }else {
            CateDialogHelper.showDialog(CashBoxPwdController.class)
                    .initData(staffAccountData, MixunTableData.FALSE)
                    .setCashBoxPwdListener(()-> CateAppManager.getInstance().getCatePrinterManager().openCashBox());
        }
    }

    /**
     * When selected, the screen is in hybrid payment mode; onMember's clamp and onHybridPay act
     * only then.
     */
    @FXML
    private CheckBox checkBoxPay;

    /**
     * Clearing hybrid mode wipes the entered payment data; turning it on changes nothing here.
     */
    private void isHybridPay(boolean isHybridPay) {
        if (!isHybridPay) {
            clearPaymentDatas();
        }
    }

    private HashMap<String, BigDecimal> paidDataMap;

    /**
     * Returns the field's own map reference, so callers see and can change the same map.
     */
    public HashMap<String, BigDecimal> getPaidDataMap() {
        return paidDataMap;
    }

    /**
     * Eat-in orders under online method 1 only change the people count; every other case reassigns
     * the table through the full update dialog.
     */
    @FXML
    public void onEditInfo() {
        if(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") &&cateSM.getSubbranchSettingData().getOnlineMethod()==1){//点餐模式为1是还有人数的
            CateDialogHelper.showDialog(CountController.class)
                    .setType(CountController.COUNT_TYPE_CHANGE_PEOPLE, "修改人数", "人数:", "")
                    .setConfirmListener(new CountController.CountConfirmListener() {
                        @Override
                        public void onConfirm(int count) {
                            // If the order's table id is missing from the table map, nothing is
                            // changed and nothing is sent.
                            SubbranchTableData curTableData = cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId());
                                OrderInfoData orderInfoData = currOrderInfoDataList.get(0);

                            if(curTableData != null){
                                // The cached table and the order are both updated before the
                                // change goes to the server with action 24009, under a progress
                                // message.
                                curTableData.setPeopleCount(count);
                                orderInfoData.setPeopleCount(count);
                                CateAppManager.getInstance().showMessageDialog("修改信息中...");
                                ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
                                actionOrderOperate.setOrderInfoData(orderInfoData);
                                MixunSocketMain.getInstance().getClient("cate").getWorker()
                                        .writeJsonData(new MixunSocketData().setAction(24009).setData(actionOrderOperate));

                            }
                        }
                    });
        }else{
            // Copies the chosen table's people count, id, name, code, hold count and floor onto
            // order element 0, then sends it with the same action as the eat-in path.
            CateDialogHelper.showDialog(OrderUpdateInfoController.class)
                    .initData()
                    .setOrderUpdateInfoListener(new OrderUpdateInfoController.OrderUpdateInfoListener() {
                        @Override
                        public void setConfirm(SubbranchTableData tableData) {
                            if (tableData != null) {
                                OrderInfoData orderInfoData = currOrderInfoDataList.get(0);
                                if (tableData != null) {
                                    orderInfoData.setPeopleCount(tableData.getPeopleCount());
                                    orderInfoData.setTableId(tableData.getId());
                                    orderInfoData.setTableName(tableData.getTableName());
                                    orderInfoData.setTakeNumber(tableData.getTableCode());
                                    orderInfoData.setHoldCount(tableData.getNum());
                                    orderInfoData.setSubbranchFloorId(tableData.getFloorId());
                                }
                                CateAppManager.getInstance().showMessageDialog("修改信息中...");
                                ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
                                actionOrderOperate.setOrderInfoData(orderInfoData);
                                MixunSocketMain.getInstance().getClient("cate").getWorker()
                                        .writeJsonData(new MixunSocketData().setAction(24009).setData(actionOrderOperate));
                            }
                        }
                    });
        }
    }

    /**
     * Whatever the table id comparison gives, the method ends by calling showData.
     */
    public void editInfoSucceed(OrderInfoData orderInfoData) {
        if (orderInfoData.getTableId() == currOrderInfoDataList.get(0).getTableId()) {
            orderInfoData.getPeopleCount();
            currOrderInfoDataList.get(0).getPeopleCount();
        }
        showData();
    }

    /**
     * Passed to the member dialog as the member already chosen for this payment.
     */
    private MemberInfoData payMember;

    /**
     * Confirming a member zeroes maLingPrivilege and applies the member through initMemberData
     * before the amount clamp is checked.
     */
    @FXML
    public void onMember() {
        CateDialogHelper.showDialog(CheckoutMemberController.class)
                .initMemberInfo(payMember, false)
                .setCheckoutMemberListener(new CheckoutMemberController.CheckoutMemberListener() {
                    @Override
                    public void onConfirm(MemberInfoData memberInfoData) {
                        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                        initMemberData(memberInfoData, true);
                        // Since && binds tighter than ||, alipay counts only when the subbranch
                        // has alipay enabled, while wx, member_wallet and credit always count.
                        if(checkBoxPay.isSelected()&&curPayModelData!=null&&(curPayModelData.getPayType().equals("wx")
                                ||cateSM.getSubbranchSettingData().getIsUseAlipay()==1&&curPayModelData.getPayType().equals("alipay")
                                ||curPayModelData.getPayType().equals("member_wallet")
                                ||curPayModelData.getPayType().equals("credit"))){
                            // 支付金额不能超过剩余应付金额
                            BigDecimal maxAmount = shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ?
                                    MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2,4);
                            // For example, shouldAmount 100.00, allPayAmount 30.00 and an entered
                            // 80 give a cap of 70.00, which is written back; if the amount paid
                            // exceeds the amount due, the cap is 0.00.
                            if(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(maxAmount)==1){
                                lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                            }

                        }
                    }
                });
    }
    /**
     * The debtor picked in the credit dialog, kept after the dialog closes and passed to
     * creditCheckout.
     */
    private CreditUserData curCreditUser;
    /**
     * Runs only in hybrid mode with a pay model chosen; compareTo(...) < 1 rejects zero and
     * negative amounts, such as "0.00".
     */
    @FXML
    public void onHybridPay() {

        if (checkBoxPay.isSelected()&&curPayModelData!=null){
            if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1){
                CateDialogHelper.showToastDialog("支付金额必须大于0!", 1);
                return;
            }
            // Combined wx and alipay models go to one shared handler; pay types not listed here do
            // nothing.
            switch (curPayModelData.getPayType()) {
                case "wx":
                    if(curPayModelData.isCombine()){
                        wxOrAlipay();
                    }else {
                        wx();
                    }

                    break;
                case "alipay":
                    if(curPayModelData.isCombine()){
                        wxOrAlipay();
                    }else {
                        alipay();
                    }
                    break;
                case "member_wallet":
                    member();
                    break;
                case "union_online":
                    unionOnline();
                    break;
                case "credit":

                    // Choosing a debtor checks out on credit; cancelling calls selectOLdPayModel.
                    CateDialogHelper.showDialog(FindDebtorController.class).setConfirmListener(new FindDebtorController.ConfirmListener() {
                        @Override
                        public void onConfirm(CreditUserData data) {
                            curCreditUser = data;
                            creditCheckout(curCreditUser);
                        }

                        @Override
                        public void onCancel() {
                            selectOLdPayModel();
                        }
                    });
                    break;
                }

        }
    }

    /**
     * Only eat-in orders may go back to ordering; with the staff-selection switch on, the chosen
     * staff is passed on, otherwise null.
     */
    @FXML
    public void onGonoOrder() {
        if(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")){
            if (CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff", false)){
                CateDialogHelper.showDialog(SelectOrderPersonController.class).initData(true).setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {
                    @Override
                    public void onConfirm(StaffAccountData accountData) {
                        gonoOrder(accountData);
                    }
                });
            }else {
                gonoOrder(null);
            }

        }else{
            CateDialogHelper.showToastDialog("该订单暂时不支持继续点餐",1);
        }
    }

    /**
     * A table flagged as pre-checked out must have that cancelled first; otherwise prices are
     * reset and the order pane opens for the order's module key.
     */
    private void gonoOrder(StaffAccountData accountData) {
        SubbranchTableData tableData;
        // A table id of 0, or an id missing from the table map, skips the cancel path; the
        // assignment inside the condition supplies tableData to the call below.
        if(currOrderInfoDataList.get(0).getTableId()!=0&&(tableData=cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId()))!=null&&tableData.getHasPreCheckout()==1) {
            cancelPreCheckout(tableData,accountData);
        }
        else{
            CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
            // Only under online method 2 is order element 0 stored as the current order in cateSM
            // before the pane switch.
            if(cateSM.getSubbranchSettingData().getOnlineMethod()== 2){
                cateSM.setCurrOrderInfoData(currOrderInfoDataList.get(0));
            }
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
            MXController.getController(OrderPaneController.class).orderType(currOrderInfoDataList.get(0).getModuleKey(),accountData);
        }
    }
    /**
     * accountData is the staff chosen for ordering and is passed through unchanged, even when a
     * different staff authorises the cancel.
     */
    private void cancelPreCheckout(SubbranchTableData currTableData,StaffAccountData accountData) {
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_pre_order_cancel")){
           goCancelPreCheckout(currTableData,accountData);
        }else {
            // The toast uses duration argument 3, and the verification dialog below asks for the
            // "eat_pre_order_cancel" permission.
            CateDialogHelper.showToastDialog("该订单已经做了预结账处理，继续下单需先取消预结账，您没有取消预结账的权限", 3);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_pre_order_cancel",currOrderInfoDataList.get(0))
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_pre_order_cancel")){
                               goCancelPreCheckout(currTableData,accountData);
                            }else {
                                CateDialogHelper.showToastDialog("您没有取消预结账权限！",1);
                            }
                        }
                    });
        }
    }

}
