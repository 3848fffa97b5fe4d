/*
 * Runs the dialog in which a cashier takes a repayment from a credit customer and records it.
 * initInfo loads the customer, works out the outstanding balance and pre-fills the amount;
 * listeners on the amount and discount fields keep orderAmount, the entered amount, and payAmount,
 * the discounted amount due, current through calculationAmount. onSure validates these and may
 * first require another staff member's authorization. creditBackPay then routes by pay type. Cash,
 * card-terminal and POS scan payments end in cash(), which updates the customer, writes the trade,
 * credit record and detail rows, prints and closes. WeChat, Alipay without a union POS, and
 * member-wallet payments save the credit record and hand the rest to the restaurant worker.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;
import io.ixdenor.pc.cashdesk.model.data.UnionPaidInfoData;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.math.BigDecimal;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

public class RepaymentController extends MXDialogController  {

    public static  String PANE_NAME = "dialog/repayment";

    @FXML
    private RadioButton tgCash, tgWx, tgAli,tgUnion,tgMember;

    @FXML
    private Label lbPhone, lbName, lbRepaymentIncase, lbRepaymentAllAmount,lbCreatetime;
    @FXML
    private Label lbMemberLevel,lbMemberPoint,lbMemberName,lbMemberBalance,lbMemberPhone,lbCardNumber,lbMemberNumber;

    @FXML
    private TextFieldDecimalImagePane lfPayAmount;

    /**
     * Groups the five pay-type radio buttons; the user-data string set on each in onCreate is what
     * creditBackPay switches on.
     */
    private ToggleGroup paymentGroup;

    /**
     * Customer being repaid, set by initInfo; onSure returns silently while it is null.
     */
    private CreditUserData curUserData;

    private CateDatabaseManager db;
    private CateSerializableManager cateSM;

    /**
     * Outstanding balance (credit pay amount minus amount already repaid), set in initInfo; the
     * amount field is capped at it and onSure rejects larger amounts.
     */
    private BigDecimal AllRepaymentAmount;

    /**
     * Terminal payment record made during this dialog session, if any; cash() copies the trade and
     * detail ids into it, and initInfo resets it to null.
     */
    private UnionRecordData curUnionRecordData;
    /**
     * Scratch text for the on-screen keypad, rebuilt from the target field on every press.
     */
    private String keyboardValue;
    @FXML
    private Button btnDel;
    @FXML
    private Button btnPoint;

    /**
     * Member chosen through findMember; the member-wallet pay type refuses to proceed while it is
     * null.
     */
    private MemberInfoData payMember;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        db = CateAppManager.getInstance().getCateTableManager();
        paymentGroup = new ToggleGroup();
        // These strings become the payType stored on the credit record, trade and detail rows, so
        // they must match the case labels in creditBackPay.
        tgCash.setUserData("cash");
        tgWx.setUserData("wx");
        tgAli.setUserData("alipay");
        tgUnion.setUserData("union");
        tgMember.setUserData("member_wallet");
        tgCash.setToggleGroup(paymentGroup);
        tgWx.setToggleGroup(paymentGroup);
        tgAli.setToggleGroup(paymentGroup);
        tgUnion.setToggleGroup(paymentGroup);
        tgMember.setToggleGroup(paymentGroup);
    }

    //当前折扣
    private int curDiscount = 100;
    //实收金额
    private BigDecimal orderAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //应收金额
    private BigDecimal payAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //光标定位
    private boolean isPayAmount = true;
    /**
     * Exactly one of isPayAmount and isDiscount is true at any time, starting with the amount
     * field; onClick uses them to pick the field the keypad edits.
     */
    private boolean isDiscount = false;
    /**
     * Discount in whole percent, 1 to 100, where 100 means no discount.
     */
    @FXML
    TextFieldIntegerImagePane lfDiscount;
    /**
     * Shows payAmount, the discounted amount due, as refreshed by calculationAmount.
     */
    @FXML
    Label lbShouldAmount;
    @FXML
    Label lbDiscount;
    @Override
    protected void onControl() {
        super.onControl();

        //折扣超出1~100时恢复原值
        lfDiscount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            // Text that is not an integer ends in the catch, leaving curDiscount at its previous
            // value.
            try {
                if(newValue==null){
                    return;
                }
                // Clearing the field, as initInfo does, means no discount.
                if(newValue.isEmpty()){
                    curDiscount = 100;
                    calculationAmount();
                    return;
                }
                Integer discount =  Integer.valueOf(newValue);
                // Putting back oldValue fires this listener again with a valid value, so
                // curDiscount keeps its last in-range number; typing 101 after 10 leaves 10.
                if(discount > 100 || discount<1){
                    lfDiscount.getTextField().setText(oldValue);
                    return;
                }
                curDiscount = discount;

                calculationAmount();
            }catch (Exception e){

            }
        });


        lfPayAmount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {

            try  {
                if(newValue==null || newValue.isEmpty()){
                }else{
                    // An amount above the outstanding balance is replaced by the balance; that
                    // setText re-enters this listener, which then recalculates. When parsing
                    // fails, control falls through to calculationAmount, which zeroes both
                    // amounts.
                    if(MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(AllRepaymentAmount)==1){
                        lfPayAmount.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(AllRepaymentAmount));
                        return;
                    }
                }
            }catch (Exception ex){}
            //计算应收金额
            calculationAmount();

        });

        // Runs on both gaining and losing focus, ignoring newValue, so the flags follow whichever
        // field's focus changed most recently.
        lfPayAmount.getTextField().focusedProperty().addListener((observable, oldValue, newValue) -> {
            isPayAmount = true;
            isDiscount = false;

        });
        lfDiscount.getTextField().focusedProperty().addListener((observable, oldValue, newValue) -> {
            isPayAmount = false;
            isDiscount = true;

        });
    }

    /**
     * Refreshes the discount controls each time the dialog is shown again, because the logged-in
     * staff member may have changed.
     */
    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        showDiscount();
    }

    /**
     * 显示优惠
     */
    public void showDiscount(){
        // Without the credit_back_discount permission the discount label and field are hidden and
        // taken out of layout, so curDiscount stays at whatever initInfo set, normally 100.
        lbDiscount.setVisible(cateSM.getCurStaffAccountData().getPermissionList().contains("credit_back_discount"));
        lbDiscount.setManaged(cateSM.getCurStaffAccountData().getPermissionList().contains("credit_back_discount"));
        lfDiscount.setVisible(cateSM.getCurStaffAccountData().getPermissionList().contains("credit_back_discount"));
        lfDiscount.setManaged(cateSM.getCurStaffAccountData().getPermissionList().contains("credit_back_discount"));
    }

    /**
     * 应收金额
     */
    private void  calculationAmount(){

        // Blank or unparsable text zeroes both amounts, which makes onSure reject the repayment as
        // empty.
        if(lfPayAmount.getTextField().getText().trim().isEmpty()){
            orderAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            payAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }else {
            try {
                orderAmount = MXUtilsBigDecimal.getBigDecimal(lfPayAmount.getTextField().getText().trim());
                // payAmount is orderAmount times discount over 100, rounded half-up to cents;
                // 85.50 at 88 gives 7524.00 / 100 = 75.24, and 10.01 at 95 gives 9.5095, shown as
                // 9.51.
                payAmount = orderAmount.multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(curDiscount))).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
            }catch (Exception e){
                orderAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                payAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            }

        }
        lbShouldAmount.setText(String.format("应收金额：￥%s",MXUtilsBigDecimal.bigDecimal2String_2(payAmount)));

    }

    @FXML
    public void onSure() {
        // Checks run in order: a customer, a pay type, a non-zero amount, then an amount no larger
        // than the outstanding balance.
        if (curUserData == null) {
            return;
        }
        if (paymentGroup.getSelectedToggle()==null){
            CateDialogHelper.showToastDialog("请选择支付方式", 1);
            return;
        }
        if(orderAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==0){
            CateDialogHelper.showToastDialog("请输入还款金额",1);
            return ;
        }

        if(orderAmount.compareTo(AllRepaymentAmount)==1){
            CateDialogHelper.showToastDialog("还款金额不能大于待还款金额",2);
            return ;
        }

        // A discount only needs checking against the staff member's floor when it is not 100.
        if(curDiscount!=100){
            // curDiscount is between 1 and 100, so dividing by 100 without a scale is exact, for
            // example 88 to 0.88, which is then compared to the staff minimum ratio.
            if (MXUtilsBigDecimal.getBigDecimal(String.valueOf(curDiscount)).divide(MXUtilsBigDecimal.getBigDecimal("100")).compareTo(cateSM.getCurStaffAccountData().getMinCreditBackDiscount())==-1){

                // The floor is shown in the local ten-based form: a minimum of 0.85 times 10
                // prints as 8.5.
                CateDialogHelper.showToastDialog(String.format("您的最低折扣为%s折",cateSM.getCurStaffAccountData().getMinCreditBackDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10")).stripTrailingZeros()),1);
                // Asks another staff member to verify for the credit_back_discount permission,
                // passing the requested discount; the repayment continues only from this listener.
                CateDialogHelper.showDialog(PermissionVerificationController.class, getDialog())
                        .initData("credit", "credit_back_discount", null, false, MXUtilsBigDecimal.BIG_DECIMAL_ZERO, MXUtilsBigDecimal.getBigDecimal(String.valueOf(curDiscount)))
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                                // The authorizer needs the permission and a minimum no higher than
                                // the requested discount; their authorization record travels on
                                // into cash() or the worker call.
                                if (staffAccountData.getPermissionList().contains("credit_back_discount")){
                                    if (MXUtilsBigDecimal.getBigDecimal(String.valueOf(curDiscount)).divide(MXUtilsBigDecimal.getBigDecimal("100")).compareTo(staffAccountData.getMinCreditBackDiscount())==-1){
                                        CateDialogHelper.showToastDialog(String.format("您的最低折扣为%s折",staffAccountData.getMinCreditBackDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10")).stripTrailingZeros()),1);
                                    }else {
                                        creditBackPay(staffAuthorizationRecordsData);
                                    }
                                }else {
                                    CateDialogHelper.showToastDialog("您没有该权限没有权限",1);

                                }
                            }
                        });
            }else {
                // Within the current staff member's limit, no authorization record is attached.
                creditBackPay(null);
            }
        }else {
            creditBackPay(null);
        }


    }


    /**
     * 还款操作
     */
    private void creditBackPay(StaffAuthorizationRecordsData staffAuthorizationRecordsData){
        // The credit record's amount is the full entered amount, and its coupon amount is the part
        // waived by the discount: 85.50 - 75.24 = 10.26.
        CreditRecordData creditRecordData = new CreditRecordData();
        creditRecordData.setCreditUserId(curUserData.getId());
        creditRecordData.setAmount(orderAmount);
        creditRecordData.setCouponAmount(orderAmount.subtract(payAmount));
        creditRecordData.setRecordType(ApplicationConfig.RECORD_TYPE_REPAY);
        creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
        //设置支付方式
        String payType = String.valueOf(paymentGroup.getSelectedToggle().getUserData());
        creditRecordData.setPayType(payType);

        // Cash goes straight to cash(). Card and POS scan payments reach cash() only from their
        // success listeners. The remaining pay types are completed by the restaurant worker.
        switch (payType) {
            case "cash":
                cash(creditRecordData,payType,staffAuthorizationRecordsData);
                break;

            case "union":
                // With a union POS, a card payment goes through the terminal dialog for payAmount;
                // without one, it is booked at once like cash.
                if (cateSM.isUnionPos()) {
                    // The terminal needs a configured port, so the dialog stays open and nothing
                    // is recorded until one is set.
                    if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com","").isEmpty()){
                        CateDialogHelper.showToastDialog("请先往堂食设置端口再进行刷卡!",2);
                        return;
                    }
                    // The repayment dialog is closed before the terminal dialog opens; the
                    // captured creditRecordData and amounts are still used by the success
                    // listener.
                    close();
                    CateDialogHelper.showDialog(FastMoneyPayController.class, getDialog()).payment(payAmount).setFastMoneyPayListener(new FastMoneyPayController.FastMoneyPayListener() {
                        @Override
                        public void onSucceed(String	str, RespInfoData respInfoData) {

                            // Records the terminal result and trace number, with the customer's
                            // name and phone as JSON paid info, before booking the repayment.
                            UnionRecordData unionRecordData = new UnionRecordData();
                            unionRecordData.setPayType("union");
                            unionRecordData.setAmount(payAmount);
                            unionRecordData.setResult(str);
                            unionRecordData.setIsPay(1);
                            unionRecordData.setPhoneType("kuaiqian");
                            unionRecordData.setFromType("pc_server");
                            unionRecordData.setVoucher(respInfoData.getTrace());
                            UnionPaidInfoData unionPaidInfoData = new UnionPaidInfoData();
                            unionPaidInfoData.setModuleKey("credit");
                            unionPaidInfoData.setName(curUserData.getUsername());
                            unionPaidInfoData.setPhone(curUserData.getCellphone());
                            unionRecordData.setPaidInfo(JSON.toJSONString(unionPaidInfoData));
                            CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
                            // Stored so that cash() can link this record to the trade and detail
                            // rows it creates.
                            curUnionRecordData = unionRecordData;
                            cash(creditRecordData,payType,staffAuthorizationRecordsData);

                        }
                    });
                }else {
                    cash(creditRecordData,payType,staffAuthorizationRecordsData);
                }
                break;


            case "wx":

                // A 100% discount can bring payAmount to zero, and a scan payment of zero or less
                // is refused.
                if (payAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                    CateDialogHelper.showToastDialog("应付金额不能为0", 1);
                    return;
                }
                close();
                // A union POS takes the scan itself through online(); otherwise the credit record
                // is saved as it stands, without a trade id or paid flag, and the worker handles
                // the WeChat payment.
                if (cateSM.isUnionPos()) {
                    online(creditRecordData, payType, "微信扫码支付",staffAuthorizationRecordsData);
                } else {
                    db.getCreditRecordTable().addData(creditRecordData);
                    CateAppManager.getInstance().getRestaurantWorker().creditBackWxPay(payAmount, orderAmount, String.valueOf(curDiscount), creditRecordData,staffAuthorizationRecordsData);
                }

                break;

            case "alipay":

                if (payAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) <1) {
                    CateDialogHelper.showToastDialog("应付金额不能为0", 1);
                    return;
                }
                close();
                // Same split as the WeChat case, with the Alipay prompt text and worker call.
                if (cateSM.isUnionPos()) {
                    online(creditRecordData, payType, "支付宝扫码支付",staffAuthorizationRecordsData);
                } else {
                    db.getCreditRecordTable().addData(creditRecordData);
                    CateAppManager.getInstance().getRestaurantWorker().creditBackAliPay(payAmount, orderAmount, String.valueOf(curDiscount), creditRecordData,staffAuthorizationRecordsData);
                }
                break;
            case "member_wallet":

                // A member must have been looked up before the wallet can be charged.
                if (payMember==null){
                    CateDialogHelper.showToastDialog("请先查询会员", 1);
                    return;
                }
                if (payAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) <1) {
                    CateDialogHelper.showToastDialog("应付金额不能为0", 1);
                    return;
                }
                close();
                // As with the scan payments, the credit record is saved before the worker charges
                // the member's wallet.
                db.getCreditRecordTable().addData(creditRecordData);
                CateAppManager.getInstance().getRestaurantWorker().creditBackMemberPay(payMember,payAmount, orderAmount, String.valueOf(curDiscount), creditRecordData,staffAuthorizationRecordsData);
                break;
            // The group only holds the five pay types above, so no other value is expected.
            default:
                break;
        }
    }

    /**
     * Finishes every repayment booked on this machine: it updates the customer, prints, then
     * writes trade, credit record and detail rows in that order, and closes the dialog.
     */
    private void cash(CreditRecordData creditRecordData,String payType,StaffAuthorizationRecordsData staffAuthorizationRecordsData){
        //添加还款金额
        curUserData.plusCreditBackAmount(orderAmount);
        // The customer's repaid total grows by orderAmount, the full pre-discount amount, while
        // the trade below records only payAmount as received; the discount is therefore forgiven
        // debt.
        db.getCreditUserTable().update(curUserData);

        // Prints the repayment slip with the amount due, the amount cleared, the discount and the
        // pay type.
        CateAppManager.getInstance().getCatePrinterManager().printCreditBack(curUserData,cateSM.getCurStaffAccountData().getRealName(),payAmount,creditRecordData.getAmount(),String.valueOf(curDiscount),payType);

        //创建流水
        OrderTradeData orderTradeData = new OrderTradeData();
        orderTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
        orderTradeData.setUserId(cateSM.getCurStaffAccountData().getId());
        orderTradeData.setUserName(cateSM.getCurStaffAccountData().getRealName());
        orderTradeData.setModuleKey("credit");
        // All four trade amounts equal the discounted payAmount; the discount shows up in
        // orderDiscount and orderDiscountAmount.
        orderTradeData.setPayableAmount(payAmount);
        orderTradeData.setIncomeAmount(payAmount);
        orderTradeData.setReceiveAmount(payAmount);
        orderTradeData.setPaidAmount(payAmount);
        orderTradeData.setPayTypeList(payType);
        orderTradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_COMPLETE);
        //目前都是已完成
        orderTradeData.setPayStatus(ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
        // Stored as a ratio with two decimals: 88 becomes 0.88.
        orderTradeData.setOrderDiscount(MXUtilsBigDecimal.getBigDecimal(String.valueOf(curDiscount)).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP));
        orderTradeData.setOrderDiscountAmount(orderAmount.subtract(payAmount));
        // The trade is added before its id is read for the credit record and detail row; each id
        // is read only after its own addData call.
        db.getOrderTradeTable().addData(orderTradeData);
        creditRecordData.setTradeId(orderTradeData.getId());
        creditRecordData.setIsPay(MixunTableData.TRUE);
        db.getCreditRecordTable().addData(creditRecordData);


        //创建详情
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType(payType);
        //CashType为现金类 传入1
        orderTradeDetailData.setCashType(ApplicationConfig.CASH_TYPE_CASHIER);
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailData.setModuleKey("credit");
        orderTradeDetailData.setTradeId(orderTradeData.getId());
        db.getOrderTradeDetailTable().addData(orderTradeDetailData);

        // Only repayments paid through a terminal have a union record, which here gets linked to
        // the new trade and detail ids.
        if (curUnionRecordData!=null&&orderTradeData!=null&&orderTradeDetailData!=null){
            curUnionRecordData.setTradeNumber(String.valueOf(orderTradeData.getId()));
            curUnionRecordData.setTradeDetailNumber(String.valueOf(orderTradeDetailData.getId()));
            db.getUnionRecordTable().update(curUnionRecordData);
        }

        // An authorized discount is logged against the trade it applied to.
        if (staffAuthorizationRecordsData!=null){
            staffAuthorizationRecordsData.setTradeId(orderTradeData.getId());
            CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(staffAuthorizationRecordsData);
        }

        // Closes the dialog and refreshes the current view so it shows the new balance.
        close();
        CateAppManager.getInstance().syncCurrentControl();
    }

    /**
     * Opens the scan-code dialog for payAmount; a scan that reports failure does nothing, and a
     * successful one passes the scanned code to onlinePay.
     */
    private void online(CreditRecordData creditRecordData, String payType, String tips,StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
        MXController.getController(ScanCodePayController.class).setData(getDialog(), payAmount, tips, payType, 0L, "credit").setScanSuccessLintener((str, flag) -> {
            if (flag) {
                onlinePay(str, payType, creditRecordData,staffAuthorizationRecordsData);
            }
        });
    }
    /**
     * Sends the scanned code and payAmount to the POS; only on success is a union record saved and
     * the repayment booked through cash().
     */
    private void onlinePay(String str, String payType, CreditRecordData creditRecordData,StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
        CateDialogHelper.showDialog(PosOnlinePayController.class, getDialog()).pay(payAmount, payType, str)
                .setPosOnlinePayListener(new PosOnlinePayController.PosOnlinePayListener() {
                    @Override
                    public void onSucceed(String result, RespInfoData respInfoData) {
                        // Clears the session's shared map of union records before adding this
                        // payment's record.
                        cateSM.getUnionRecordHashMap().clear();
                        UnionRecordData unionRecordData = new UnionRecordData();

                        unionRecordData.setPayType(payType);
                        unionRecordData.setAmount(payAmount);
                        unionRecordData.setResult(result);
                        unionRecordData.setIsPay(1);
                        unionRecordData.setPhoneType("kuaiqian");
                        unionRecordData.setFromType("pc_server");
                        unionRecordData.setVoucher(respInfoData.getTrace());
                        UnionPaidInfoData unionPaidInfoData = new UnionPaidInfoData();
                        unionPaidInfoData.setModuleKey("credit");
                        unionPaidInfoData.setName(curUserData.getUsername());
                        unionPaidInfoData.setPhone(curUserData.getCellphone());
                        unionRecordData.setPaidInfo(JSON.toJSONString(unionPaidInfoData));
                        CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
                        curUnionRecordData = unionRecordData;
                        cash(creditRecordData, payType, staffAuthorizationRecordsData);
                    }
                });
    }

    @FXML
    public void onCancel() {
        close();
    }

    /**
     * Opens member lookup preselected with the current member; the chosen member replaces
     * payMember and refreshes the member labels.
     */
    @FXML
    public void findMember() {
        CateDialogHelper.showDialog(CheckoutMemberController.class, getDialog()).initMemberInfo(payMember, false).setCheckoutMemberListener(member -> {
            payMember = member;
            initMemberInfo();
        });
    }

    protected void initMemberInfo() {
        // No member means all member labels are blanked.
        if (payMember == null) {
            lbMemberLevel.setText("");
            lbMemberPoint.setText("");
            lbMemberName.setText("");
            lbMemberBalance.setText("");
            lbMemberPhone.setText("");
            lbCardNumber.setText("");
            lbMemberNumber.setText("");

            return;
        }

        lbMemberLevel.setText(CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findLevelNameById(payMember.getMemberLevelId()));
        lbMemberPoint.setText(MXUtilsBigDecimal.bigDecimal2String_2(payMember.getRemainPoint()));
        lbMemberName.setText(payMember.getName());
        lbMemberBalance.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(payMember.getRemainAmount())));
        lbMemberPhone.setText(payMember.getPhone());
        lbCardNumber.setText(payMember.getCardNumber());
        lbMemberNumber.setText(payMember.getNumber());

    }

    /**
     * Must be called before the dialog is used, since curUserData, AllRepaymentAmount and the
     * reset of all per-repayment state happen here.
     */
    public void initInfo(CreditUserData curData) {
        curDiscount = 100;
        // Clearing these fields fires their listeners, which reset curDiscount to 100 and zero
        // both amounts; the amount listener does not compare empty text, so a balance left over
        // from a previous customer is not used.
        lfPayAmount.getTextField().clear();
        lfDiscount.getTextField().clear();
        tgCash.setSelected(true);
        tgUnion.setVisible(cateSM.getUnionShow());
        payMember=null;
        initMemberInfo();
        curUserData = curData;
        lbName.setText(curUserData.getUsername());
        lbPhone.setText(curUserData.getCellphone());
        lbRepaymentAllAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(curUserData.getCreditPayAmount())));
        // Outstanding balance, for example 500.00 borrowed minus 120.00 repaid gives 380.00.
        AllRepaymentAmount = curUserData.getCreditPayAmount().subtract(curUserData.getCreditBackAmount());
        lbRepaymentIncase.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(AllRepaymentAmount)));
        // Must follow the balance assignment: pre-filling the full balance fires the amount
        // listener, which checks it against this customer's balance and computes payAmount.
        lfPayAmount.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(AllRepaymentAmount));
        lbCreatetime.setText(MXUtilsDateTime.date2String(curData.getCreateTime().getTime()));
        // Drops any terminal payment link left from a previous repayment.
        curUnionRecordData=null;
    }

    /**
     * On-screen keypad for whichever field the focus flags point at: delete trims one character,
     * the point key appends a dot, and any other key appends its own label.
     */
    @FXML
    public void onClick(ActionEvent event) {

        if (isPayAmount){
            keyboardValue = lfPayAmount.getTextField().getText().trim();
        }else if (isDiscount){
            keyboardValue = lfDiscount.getTextField().getText().trim();

        }
        Button button = (Button) event.getSource();

        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        }else if (button == btnPoint) {
            // The dot is added even when one is already present, and is also added to the discount
            // field; the field listeners then validate the result.
            keyboardValue = sb.append(".").toString();
        }else {

            keyboardValue = sb.append(((Button) event.getSource()).getText()).toString();
        }

        // setText fires the field's listener, so range and cap rules apply to keypad input too;
        // selectEnd keeps the caret after the last digit for the next press.
        if (isPayAmount){
            lfPayAmount.getTextField().setText(keyboardValue.trim());
            lfPayAmount.getTextField().selectEnd();
        }else if (isDiscount){
            lfDiscount.getTextField().setText(keyboardValue.trim());
            lfDiscount.getTextField().selectEnd();
        }
    }

}
