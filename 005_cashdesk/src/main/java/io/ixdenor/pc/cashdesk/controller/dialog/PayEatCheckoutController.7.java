package io.ixdenor.pc.cashdesk.controller.dialog;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;

/**
 * Dialog controller for dine-in checkout. paidDataMap holds one amount per pay type, and those
 * amounts are copied onto the matching PayModelData entries. Online and wallet payments are
 * written as JSON paid info onto the first order of currOrderInfoDataList.
 */
public class PayEatCheckoutController extends MXDialogController {
    CateSerializableManager cateSM;//app序列化管理器
    private ResourceBundle rb;

    private CateDatabaseManager db;//数据库管理

    private ArrayList<PayModelData> payModelDatas;//支付方式数据集
    private PayModelData curPayModelData = null;//当前选择付款方式

    HashMap<String,BigDecimal> paidDataMap;//支付信息集合

    @FXML
    TextFieldDecimalImagePane lfPayment;//支付输入框
    @FXML
    CheckBox checkBoxPay;

    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");//当前折扣 百份比 90 代表 90%
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//优惠券优惠金额
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//抹零优惠金额
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//应付
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//已经支付的营业额

    private CreditUserData curCreditUser;//选择挂账人
    private PaidInfoData curPaidInfo;
    private MemberInfoData payMember;//选择付款会员
    ArrayList<OrderInfoData> currOrderInfoDataList;

    @FXML
    private Button btnPoint;
    @FXML
    private Button btnDel;
    @FXML
    private Button btnFull;
    @FXML
    private Button btnCheckout;

    private String keyboardValue = "";

    // 特殊会员判断，主要通过会员等级判断，会员等级抵扣属性为"现金抵扣优于折扣"时，isSpecialLevel = true
    private boolean isSpecialLevel = false;
    // 如果当前会员等级为'现金抵扣优于折扣',则需要对该会员等级的抵扣比例重新赋值
    private int deductionPercentage = 100;

    /**
     * Portion still to be deducted for a special-level member. While it is above zero, wx, alipay
     * and union_online payments are followed by a wallet payment of this amount (see addPayType).
     */
    private BigDecimal deductionPercentageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private ChangeListener<Boolean> checkBoxPayListener;

    /**
     * Records a finished payment. A second call with the same payType replaces the earlier amount
     * in paidDataMap rather than adding to it.
     */
    public void addPayType(String payType, BigDecimal payAmount, MemberInfoData member, long paidTradeId, long unionRecordId) {
        //paidDataMap首先存储支付金额和支付类型
        paidDataMap.put(payType,payAmount);
        //将支付信息和付款类型绑定
        for (PayModelData data : payModelDatas) {
            if(payModelDatas != null) {
                for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                    if (data.getPayType().equals(payModelData.getKey())) {
                        data.setPayAmount(payModelData.getValue());
                    }
                }
            }
        }
        //保存会员信息
        payMember = member;
        // Special-level members keep their own pricing, so the price is only recalculated for
        // other members.
        if(!isSpecialLevel){
            aboutPrice();
        }
        //保存会员支付信息
        if(payType.equals("member_wallet")){
            //member_wallet(会员钱包)
            if (isSpecialLevel && deductionPercentageAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                // A special-level wallet payment with deduction still pending checks out at once
                // with no pay model. It skips the paid-info persistence below.
                checkout(null);
                return;
            }
            // curPaidInfo is created once and reused, so wallet, wx, alipay and union amounts
            // build up on one object. paidTradeId and unionRecordId always hold the latest call's
            // values.
            if (curPaidInfo == null) curPaidInfo = new PaidInfoData();
            // Once an online or wallet payment has been taken, the mixed-payment checkbox is
            // locked so the mode cannot change under a recorded payment.
            checkBoxPay.setDisable(true);
            curPaidInfo.setMember(member);
            curPaidInfo.setWalletPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            // The whole paid info is serialized again and saved on the first order each time, then
            // the current control is synced.
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
            CateAppManager.getInstance().syncCurrentControl();
        }
        if(payType.equals("wx")){
            //wx(微信)
            if (curPaidInfo == null) curPaidInfo = new PaidInfoData();
            checkBoxPay.setDisable(true);
            curPaidInfo.setWxPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
            CateAppManager.getInstance().syncCurrentControl();
        }
        // Alipay is only recorded when the branch setting isUseAlipay is 1. Otherwise no paid info
        // is stored for it.
        if(payType.equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1){
            //alipay(支付宝)需要判断交行类型中是否勾选支付宝才能支持支付宝
            if (curPaidInfo == null) curPaidInfo = new PaidInfoData();
            checkBoxPay.setDisable(true);
            curPaidInfo.setAliPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
            CateAppManager.getInstance().syncCurrentControl();
        }
        if(payType.equals("union_online")){
            //union_online(银联在线)
            if (curPaidInfo == null) curPaidInfo = new PaidInfoData();
            checkBoxPay.setDisable(true);
            curPaidInfo.setUnionPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
            CateAppManager.getInstance().syncCurrentControl();
        }
        // Applies only in single-payment mode, for a special-level member whose deduction amount
        // is still above zero after an online payment.
        if((payType.equals("wx") || (payType.equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) || payType.equals("union_online"))
                && !checkBoxPay.isSelected() && payMember != null && isSpecialLevel && deductionPercentageAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
            //wx Alipay union_pay 会员之前已经抵扣过了现金支付  这里剩余的抵扣部分按现金或会员钱包付款
            if(payMember.getRemainAmount().compareTo(deductionPercentageAmount) == -1){
                CateDialogHelper.showToastDialog(getDialog(),"当前会员余额不足",1);
                // The listener is removed before setSelected(true) so the programmatic switch to
                // mixed mode does not fire checkBoxPayListener. It is added back after the model
                // is reselected.
                checkBoxPay.selectedProperty().removeListener(checkBoxPayListener);
                checkBoxPay.setSelected(true);
                aboutPrice();
                selectOLdPayModel();
                checkBoxPay.selectedProperty().addListener(checkBoxPayListener);
            }else{
                //显示剩余抵扣金额，点击确认后按照会员钱包支付剩余抵扣部分
                useWalletPay(payMember,deductionPercentageAmount,true, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
            }
        }else{
            selectOLdPayModel();
        }
    }


    //--------------------------------------按钮监听部分-------------------------------------start------------
    @FXML
    public void onClick(ActionEvent btn) {

        // The field text is re-read on every click, so amounts typed directly into the field are
        // kept and keypad input appends to them.
        keyboardValue = lfPayment.getTextField().getText().trim();

        Button button = ((Button) btn.getSource());
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnCheckout) {
            if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")){
                onCheckout();
            }else{
                CateDialogHelper.showToastDialog(getDialog(),"您没有该权限！",1);
                CateDialogHelper.showDialog(PermissionVerificationController.class,getDialog())
                        .initData("eatIn","eat_checkout",currOrderInfoDataList.get(0))
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                if(staffAccountData.getPermissionList().contains("eat_checkout")){
                                    onCheckout();
                                }else{
                                    CateDialogHelper.showToastDialog(getDialog(),"您没有该权限！",1);
                                }
                            }
                        });
            }
        } else if (button == btnDel) {
            // Delete removes the last character. An empty value stays empty.
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else if (button == btnFull) {
            if(curPayModelData == null){
                CateDialogHelper.showToastDialog(getDialog(),"请选择一种支付方式",1);
                return;
            }
            /**
             * 满按钮非常用于混合支付，本质是为选中的付款方式的金额填入进去 【 应收金额 - 之前付款方式的金额总和 => 全填到这个付款方式里面】
             */
            if(!checkBoxPay.isSelected()){
                if(curPayModelData.getPayType().equals("wx") ||
                        (curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) ||
                        curPayModelData.getPayType().equals("member_wallet") ||
                        curPayModelData.getPayType().equals("credit") ||
                        curPayModelData.getPayType().equals("union_online") ||
                        curPayModelData.getPayType().equals("free")
                        ){
                    return;
                }

            }

            // Example: shouldAmount 100.00, havePaid 20.00, cash 30.00 in paidDataMap, selected
            // type wx. otherPayAmount is 50.00, so 50.00 is filled in.
            BigDecimal otherPayAmount = havePaid;//先填充上已经付款的金额  ，这个主要针对快速完成订单，合并付款的时候出现的情况
            //循环之前付款方式的付款金额，并用应收金额减去之前的付款金额
            for(Map.Entry<String,BigDecimal> payData : paidDataMap.entrySet()){
                // The selected type's own earlier amount is left out, so pressing full again
                // refills it instead of counting it twice.
                if(!payData.getKey().equals(curPayModelData.getPayType())){
                    otherPayAmount = otherPayAmount.add(payData.getValue());
                }
            }
            // A negative remainder (overpaid) is shown as "0.00".
            keyboardValue = shouldAmount.subtract(otherPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));

        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        // Without a selected pay model, keypad input is not written to the field.
        if (curPayModelData == null) return;
        //非现金/现金混合支付情况下点击键盘不影响修改键盘数字
        if(!checkBoxPay.isSelected() && (
                        ((curPayModelData.getPayType().equals("alipay")) && (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1)) ||
                        curPayModelData.getPayType().equals("wx") ||
                        curPayModelData.getPayType().equals("member_wallet") ||
                        curPayModelData.getPayType().equals("credit") ||
                        curPayModelData.getPayType().equals("union_online") ||
                        curPayModelData.getPayType().equals("free")
                )
            ){
        }else {
            // In single-payment mode, wx, enabled alipay, wallet, credit, union_online and free
            // keep their amount and ignore the keypad. Every other case shows the typed value.
            lfPayment.getTextField().setText(keyboardValue.trim());
        }
    }

    /**
     * Rate-limited by MXLimitMethod with a 3000 interval and a toast, against repeated checkout
     * clicks.
     */
    @MXLimitMethod(value = "点击过于频繁", interval = 3000, toast = 1, name = "dialog/pay_eat_checkout")
    private void onCheckout() {
        // The login check only runs when the CateJOption is enabled. Without a staff account the
        // app restarts.
        if(cateSM.getCateJOption().enabled){
            if(cateSM.getCurStaffAccountData() == null) {
                CateDialogHelper.showToastDialog(getDialog(), "请登录后继续操作", 1);
                CateAppManager.getInstance().reStart();
                return;
            }
        }
        // Checkout requires an open shift record. Without one the dialog closes.
        if(cateSM.getCurShiftRecordData() == null){
            CateDialogHelper.showToastDialog(getDialog(),"请您先交接班!",1);
            getDialog().close();
            return;
        }
        //清除扫描枪模块事件，防止商品被加入进去
        CateAppManager.getInstance().getCateScannerManager().removeReceiveListener();
        if(checkBoxPay.isSelected()){
            //检测选择了混合支付的付款方式，添加了一个或者两个付款方式
            if(curPayModelData == null) {
                CateDialogHelper.showToastDialog(getDialog(),"请添加一种支付方式",1);
                return;
            }
            //未足额支付的情況下
            BigDecimal havePayAmount = havePaid; //已经付款的金额
            // Total paid is havePaid plus every pay model's payAmount. Entries with a null amount
            // are skipped.
            for(PayModelData  payModelData : payModelDatas) {
                if(payModelData.getPayAmount() != null) {
                    havePayAmount = havePayAmount.add(payModelData.getPayAmount());
                }
            }

            // Rounded to 2 places with HALF_EVEN before comparing, so sub-cent differences do not
            // block checkout.
            BigDecimal leftAmount = shouldAmount.subtract(havePayAmount).setScale(2,BigDecimal.ROUND_HALF_EVEN);
            if(leftAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                CateDialogHelper.showToastDialog(getDialog(),"还有"+leftAmount+"元待付款",1);
                return;
            }else{
                // 只对现金支付找零做处理，有combine的付款方式不处理找零
                for(PayModelData  payModelData : payModelDatas) {
                    // Only the first pay model is adjusted: the loop breaks after one entry. A
                    // negative leftAmount (change) is added to it. Example: shouldAmount 88.00,
                    // first model paid 100.00, leftAmount -12.00, so the first model becomes
                    // 88.00.
                    payModelData.setPayAmount(payModelData.getPayAmount().add(leftAmount));
                    break;
                }
                havePayAmount = havePayAmount.add(leftAmount);
            }
            checkout(curPayModelData);
            return;
        }
        if(curPayModelData == null){
            CateDialogHelper.showToastDialog(getDialog(),"请选择付款方式",1);
            return;
        }
            // Single-payment mode. checkBoxPay is not selected on this path, because mixed mode
            // returned above.
            switch (curPayModelData.getPayType()) {
                case "alipay":
                    // With Alipay disabled for the branch, an alipay selection goes through the wx
                    // flow. With it enabled, it checks out directly.
                    if(cateSM.getCurSubbranchSettingData().getIsUseAlipay() != 1){
                        if(checkBoxPay.isSelected()) wxOrAlipay();
                        else wx();
                        return;
                    }else{
                        checkout(curPayModelData);
                    }
                    break;
                case "wx"://微信，先调转设备提供的扫码接口进行付款，再上传付款信息
                    if(checkBoxPay.isSelected()) wxOrAlipay();
                    else wx();
                    break;
                case "free":
                        checkout(curPayModelData);
                        break;
                case "union_online":
                    if(checkBoxPay.isSelected()) unionOnline();
                    else unionOnline();
                    break;
                case "member_wallet":
                    //判断是否为特殊会员，并在抵扣支付的时候不再支持钱包支付，快速完成支付即可
                    if(payMember != null){
                        // Special-level members with a deduction percentage other than 100 cannot
                        // pay by wallet. The previous pay model is restored.
                        if(isSpecialLevel && deductionPercentage != 100){
                            //当前会员等级为现金抵扣优于折扣，并且抵扣比例不为100% 则不支持使用会员钱包支付
                            CateDialogHelper.showToastDialog(getDialog(),"当前会员等级不可使用会员钱包支付",1);
                            selectOLdPayModel();
                            return;
                        }
                    }
                    member();
                    break;
                case "credit":
                    //判断是否为特殊会员，并在抵扣支付的时候不再支持挂账支付
                    if(payMember != null){
                        if(isSpecialLevel && deductionPercentage != 100){
                            //当前会员等级为现金抵扣优于折扣，并且抵扣比例不为100% 则不支持使用挂账支付
                            CateDialogHelper.showToastDialog(getDialog(),"当前会员等级暂不可用挂账功能",1);
                            selectOLdPayModel();
                            return;
                        }
                    }
                    // Credit needs a debtor chosen first. Cancelling restores the previous pay
                    // model.
                    CateDialogHelper.showDialog(FindDebtorController.class,getDialog())
                            .initData(false)
                            .setConfirmListener(new FindDebtorController.ConfirmListener() {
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
                default://普通支付，输入金额，选择付款方式完成付款
                    checkout(curPayModelData);
                    break;
            }
    }

    @FXML
    public void onHybridPay(){
        // Only acts in mixed-payment mode, and only when the entered amount is above zero.
        if(!checkBoxPay.isSelected()) return;
        //当前付款方式不能为空
        if(curPayModelData == null) return;
        //当前付款方式的金额必须大于0
        if(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
            CateDialogHelper.showToastDialog(getDialog(),"支付金额必须大于0!",1);
            return;
        }
        switch (curPayModelData.getPayType()) {
            case "alipay":
                // isCombine decides between the combined wx/alipay flow and the single-channel
                // one.
                if(curPayModelData.isCombine()) wxOrAlipay();
                else alipay();
                break;
            case "wx"://微信，先调转设备提供的扫码接口进行付款，再上传付款信息
                if(curPayModelData.isCombine()) wxOrAlipay();
                else wx();
                break;
            case "union_online":
                unionOnline();
                break;
            case "member_wallet":
                //判断是否为特殊会员，并在抵扣支付的时候不再支持钱包支付，快速完成支付即可
                if(payMember != null){
                    if(isSpecialLevel && deductionPercentage != 100){
                        //当前会员等级为现金抵扣优于折扣，并且抵扣比例不为100% 则不支持使用会员钱包支付
                        CateDialogHelper.showToastDialog(getDialog(),"当前会员等级不可使用会员钱包支付",1);
                        selectOLdPayModel();
                        return;
                    }
                }
                member();
                break;
            case "credit":
                if (payMember != null) {
                    if (isSpecialLevel && deductionPercentage != 100) {
                        //当前会员等级为现金抵扣优于折扣，并且抵扣比例不为100% 则不支持使用挂账支付
                        CateDialogHelper.showToastDialog(getDialog(), "当前会员等级暂不可用挂账功能", 1);
                        selectOLdPayModel();
                        return;
                    }
                }
                CateDialogHelper.showDialog(FindDebtorController.class, getDialog())
                        .initData(false)
                        .setConfirmListener(new FindDebtorController.ConfirmListener() {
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
            // Other types, such as cash, need no external step. Their amount counts at checkout.
            default:
                break;
        }
    }

    @FXML
    public void onOpenCashbox() {

        // Without the permission, another staff member can authorize. The authorizing account's
        // own permission list is checked again before opening.
        if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")){
            openCashBox(cateSM.getCurStaffAccountData());
        }else{
            CateDialogHelper.showToastDialog(getDialog(),"您没有该权限",1);
            CateDialogHelper.showDialog(PermissionVerificationController.class,getDialog())
                    .initData("eatIn","eat_open_cash_box",currOrderInfoDataList.get(0))
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if(staffAccountData.getPermissionList().contains("eat_open_cash_box")){
                                openCashBox(staffAccountData);
                            }else{
                                CateDialogHelper.showToastDialog(getDialog(),"您没有该权限",1);
                            }
                        }
                    });
        }

    }

    private void openCashBox(StaffAccountData staffAccountData) {
        // If the opening staff account has a cash box password, the box opens only after the
        // password dialog confirms. Otherwise it opens directly.
        if(staffAccountData.getCashBoxPwd() !=null && !staffAccountData.getCashBoxPwd().isEmpty()){
            CateDialogHelper.showDialog(CashBoxPwdController.class).initData(staffAccountData,MixunTableData.FALSE).setCashBoxPwdListener(
                    () -> CateAppManager.getInstance().getCatePrinterManager().openCashBox());
        }else{
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
    }

    @FXML
    public void onConponDiscount() {
            //当前会员等级不可使用优惠券折扣
            if(isSpecialLevel){
                CateDialogHelper.showToastDialog(getDialog(),"该会员等级不能设置优惠折扣",1);
            }else{
                CateDialogHelper.showDialog(CheckoutDiscountCouponController.class,getDialog())
                        .showCouponDiscount(couponPrivilege,curDiscount,currOrderInfoDataList.get(0))
                        .setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
                            @Override
                            public void onConfirm(BigDecimal conponDiscount, BigDecimal discount) {
                                //通过discard（0-100 是折扣）计算折扣优惠总金额 ，将抹零设置为0，使用优惠券和折扣使用90，99的话，抹零为0。
                                maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                                curDiscount = discount;
                                // A discount of 0 is rejected and reset to 100, meaning no
                                // discount.
                                if (curDiscount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                                    curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
                                    CateDialogHelper.showToastDialog(getDialog(),rb.getString("dialog_input_discount_error"), 2);
                                }
                                couponPrivilege = conponDiscount;
                                aboutPrice();
                            }
                        });
            }
    }

    @FXML
    public void onMoLing() {
        if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_zero")){
            // The rounding amount is the fractional part of shouldAmount. Example: 57.80 gives
            // 0.80, which aboutPrice then applies.
            maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
            aboutPrice();
        }else{
            CateDialogHelper.showToastDialog(getDialog(), MXUtilsResources.getDefaultResourceBundle().getString("dialog_moling_permission_denied"), 2);
            CateDialogHelper.showDialog(PermissionVerificationController.class,getDialog())
                    .initData("eatIn","eat_order_zero", currOrderInfoDataList.get(0))
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(final StaffAccountData staffAccountData, final StaffAuthorizationRecordsData recordsData) {
                            if(staffAccountData.getPermissionList().contains("eat_order_zero")){
                                maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
                                aboutPrice();
                            }else{
                                CateDialogHelper.showToastDialog(getDialog(), rb.getString("dialog_moling_permission_denied"), 2);
                            }
                        }
                    });
        }

    }

    //--------------------------------------按钮监听部分-------------------------------------end------------
}
