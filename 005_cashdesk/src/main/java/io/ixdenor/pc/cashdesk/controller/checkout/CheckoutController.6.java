package io.ixdenor.pc.cashdesk.controller.checkout;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.PosOnlinePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

/**
 * Checkout screen for scan-code and online payments. Each public entry point first warns about
 * automatic refunds of an earlier trade, then charges either the balance or a typed hybrid amount.
 */
public class CheckoutController extends MXController {

    private MXPaneCellManager<PayModelData> payFlowCellManager;

    @FXML
    private TextFieldDecimalImagePane lfPayment;

    @FXML
    CheckBox chbRePay;//是否退款
    private PayModelData curPayModelData = null;

    CateSerializableManager cateSM;
    ArrayList<OrderInfoData> currOrderInfoDataList;
    private CateDatabaseManager db;
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;  //应付金额
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;  //已付金额
    private MemberInfoData payMember;//付款人信息
    /**
     * Amount already paid, keyed by pay type.
     */
    HashMap<String, BigDecimal> paidDataMap;
    @FXML
    private CheckBox checkBoxPay;

    public void alipay() {
        boolean haveAlipayOrWx = false;
        StringBuilder sb = new StringBuilder();
        // Only the first order's trade is consulted, and trade id 0 means there is no earlier
        // trade. The warning lists only entries the system refunds automatically. Alipay and
        // WeChat entries count only when the POS is not in union mode, while member wallet and
        // union online entries always count.
        if (currOrderInfoDataList.get(0).getTradeId() != 0L) {
            OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    } else if(data.getPayType().equals("union_online")){
                        haveAlipayOrWx = true;
                        sb.append(String.format("银联在线支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        // The refund warning is shown only when repay is ticked and at least one refundable entry
        // exists. Otherwise payment goes ahead at once. Cancelling restores the previous pay
        // model.
        if (chbRePay.isSelected() && haveAlipayOrWx) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                    .setMessage("", sb.toString(), "", "", true, true, true)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                nextAlipay();
                            } else {
                                selectOLdPayModel();
                            }
                        }
                    });
        } else {
            nextAlipay();
        }
    }

    private void nextAlipay() {
        isHybridPay(checkBoxPay.isSelected());

        aboutPrice();
        //混合支付
        if (checkBoxPay.isSelected()) {
            //混合支付，显示的是支付的金额，输入的也是想要支付的金额
            BigDecimal payAmount = MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
            // In hybrid mode the amount typed in lfPayment is charged, not the balance.
            onAliPayWithAmount(payAmount, true);
        } else {
            // Outside hybrid mode the outstanding balance is charged. For example, 120.00 due with
            // 50.00 already paid charges 70.00.
            onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    protected void onAliPayWithAmount(final BigDecimal amount, final boolean isHybridPay) {
        final ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        final String payType = "alipay";

        // The dialog is tied to the first order's id, even when several orders are being checked
        // out together.
        CateDialogHelper.showDialog(ScanCodePayController.class)
                .setData(amount, "支付宝支付", "alipay", currOrderInfoDataList.get(0).getId(), "eatIn").setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess) {
                    // The scanned code needs at least two characters, because substring(0, 2)
                    // throws on a shorter string.
                    if (code.substring(0, 2).matches(aliPayStr)) {
                        if (cateSM.isUnionPos()) {
                            // In union POS mode the code goes through the card terminal's online
                            // payment. Otherwise it goes through the direct WeChat/Alipay path.
                            KQOnlinePay(code, payType, isHybridPay, amount);
                        } else {
                            useWxOrAliPay(code, payType, isHybridPay, amount);
                        }
                        // Once a valid code has been handed to a payment path, the amount field
                        // becomes read-only.
                        lfPayment.getTextField().setEditable(false);
                    } else {
                        CateDialogHelper.showToastDialog("非正确的支付宝支付码，请确认支付码。", 2);
                        // A code with the wrong prefix is rejected and the previous pay model is
                        // restored.
                        selectOLdPayModel();
                    }
                } else {
                    //收款失败
                    selectOLdPayModel();
                }
            }
        });

    }

    /**
     * Same flow as alipay(), but accepts only WeChat codes.
     */
    public void wx() {
        boolean haveAlipayOrWx = false;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0L) {
            OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    } else if(data.getPayType().equals("union_online")){
                        haveAlipayOrWx = true;
                        sb.append(String.format("银联在线支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && haveAlipayOrWx) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                    .setMessage("", sb.toString(), "", "", true, true, true)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                nextWx();
                            } else {
                                selectOLdPayModel();
                            }
                        }
                    });
        } else {
            nextWx();
        }
    }

    private void nextWx() {

        isHybridPay(checkBoxPay.isSelected());

        aboutPrice();
        //混合支付
        if (checkBoxPay.isSelected()) {
            BigDecimal payAmount = MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
            onWxPayWithAmount(payAmount, true);
        } else {
            onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    protected void onWxPayWithAmount(final BigDecimal amount, final boolean isHybirdPay) {
        final ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        final String payType = "wx";
        CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount,
                "微信支付", payType, currOrderInfoDataList.get(0).getId(),
                "eatIn").setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess) {
                    // Only codes whose prefix matches wxPayStr are accepted. The same
                    // two-character precondition applies.
                    if (code.substring(0, 2).matches(wxPayStr)) {
                        if (cateSM.isUnionPos()) {
                            KQOnlinePay(code, payType, isHybirdPay, amount);
                        } else {
                            useWxOrAliPay(code, payType, isHybirdPay, amount);
                        }
                        lfPayment.getTextField().setEditable(false);
                    } else {
                        CateDialogHelper.showToastDialog("非正确的微信支付码，请确认支付码。", 2);
                        selectOLdPayModel();
                    }
                } else {
                    //收款失败
                    selectOLdPayModel();
                }
            }
        });
    }

    //微信/支付宝扫码支付
    public void wxOrAlipay() {
        // Same refund warning as alipay(), but the scanned code's prefix decides Alipay or WeChat.
        boolean haveAlipayOrWx = false;

        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0L) {
            OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    } else if(data.getPayType().equals("union_online")){
                        haveAlipayOrWx = true;
                        sb.append(String.format("银联在线支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && haveAlipayOrWx) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                    .setMessage("", sb.toString(), "", "", true, true, true)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                nextWxOrAlipay();
                            } else {
                                selectOLdPayModel();
                            }
                        }
                    });
        } else {
            nextWxOrAlipay();
        }
    }

    private void nextWxOrAlipay() {
        isHybridPay(checkBoxPay.isSelected());

        aboutPrice();
        //混合支付
        if (checkBoxPay.isSelected()) {
            //混合支付，显示的是支付的金额，输入的也是想要支付的金额
            BigDecimal payAmount = MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
            onWxOrAlipayWithAmount(payAmount, true);
        } else {
            onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    private void onWxOrAlipayWithAmount(final BigDecimal amount, final boolean isHybirdPay) {
        final ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount,
                "微信/支付宝扫码支付", "wx", currOrderInfoDataList.get(0).getId(),
                "eatIn").setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess) {
                    String type = "wx";
                    // Codes of two characters or fewer skip the prefix test and go through as
                    // "wx". Longer codes that match neither prefix also keep "wx".
                    if (code.length() > 2) {
                        if (code.substring(0, 2).matches(aliPayStr)) {
                            type = "alipay";
                            // For an Alipay code outside hybrid mode, switch the current pay model
                            // to Alipay and charge the freshly recomputed balance, not the amount
                            // captured when the dialog opened. The return keeps the shared path
                            // below from charging a second time.
                            if (!isHybirdPay) {
                                curPayModelData = db.getPayModelTable().findPayModeByPayType(type);
                                aboutPrice();
                                if (cateSM.isUnionPos()) {
                                    KQOnlinePay(code, type, isHybirdPay, shouldAmount.subtract(havePaid));
                                } else {
                                    useWxOrAliPay(code, type, isHybirdPay, shouldAmount.subtract(havePaid));
                                }
                                lfPayment.getTextField().setEditable(false);
                                return;
                            }
                        } else if (code.substring(0, 2).matches(wxPayStr)) {
                            type = "wx";
                        }
                    }
                    if (cateSM.isUnionPos()) {
                        // Hybrid Alipay payments, WeChat codes and unrecognised codes are all
                        // charged the amount chosen before scanning.
                        KQOnlinePay(code, type, isHybirdPay, amount);
                    } else {
                        useWxOrAliPay(code, type, isHybirdPay, amount);
                    }
                    lfPayment.getTextField().setEditable(false);
                } else {
                    //收款失败
                    selectOLdPayModel();
                }
            }
        });
    }

    /**
     * Matched with String.matches against the first two characters of a scanned code, so the
     * two-character prefix must equal one of the listed pairs. For example, "28…" is treated as
     * Alipay and "13…" as WeChat.
     */
    private String aliPayStr = "^((25)||(26)||(27)||(28)||(29)||(30))";
    private String wxPayStr = "^((10)||(11)||(12)||(13)||(14)||(15))";

    //快钱刷卡，微信和支付宝在线支付
    private void KQOnlinePay(String code, final String payType, final boolean isHybridPay, final BigDecimal payAmount) {
        // A successful payment is recorded as a union record with phone type "kuaiqian" and source
        // "pc_server".
        CateDialogHelper.showDialog(PosOnlinePayController.class).pay(payAmount, payType, code).setPosOnlinePayListener(new PosOnlinePayController.PosOnlinePayListener() {
            @Override
            public void onSucceed(String result, RespInfoData respInfoData) {
                // An empty result counts as a failed payment and restores the previous pay model.
                if (result.isEmpty()) {
                    selectOLdPayModel();
                } else {
                    // Cleared before the put, so the map holds only the latest online record.
                    cateSM.getUnionRecordHashMap().clear();
                    UnionRecordData unionRecordData = new UnionRecordData();
                    unionRecordData.setPayType(payType);
                    unionRecordData.setOrderId(currOrderInfoDataList.get(0).getId());
                    unionRecordData.setAmount(payAmount);
                    unionRecordData.setResult(result);
                    unionRecordData.setIsPay(1);
                    unionRecordData.setPhoneType("kuaiqian");
                    unionRecordData.setFromType("pc_server");
                    // The terminal's trace number is kept as the voucher for this record.
                    unionRecordData.setVoucher(respInfoData.getTrace());
                    CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
                    cateSM.getUnionRecordHashMap().put(payType, unionRecordData);
                    // Overwrites the current pay model's amount with this payment, so
                    // curPayModelData must be set before this callback runs. A positive amount is
                    // stored under its pay type, and zero or negative removes the entry. Because
                    // the map is keyed by pay type, a second payment of the same type replaces the
                    // first.
                    curPayModelData.setPayAmount(payAmount);
                    if (curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                    } else {
                        paidDataMap.remove(curPayModelData.getPayType());
                    }
                    aboutPrice();
                    payFlowCellManager.refresh();
                    // In hybrid mode the payment is added as one line of the mix and checkout
                    // stays open. Otherwise this single payment settles the order.
                    if (isHybridPay) {
                        addPayType(payType, payAmount, payMember, 0L, unionRecordData.getId());
                    } else {
                        goCheckout();
                    }
                }
            }
        });
    }

    /**
     * Same refund warning as alipay(), then payment goes through the union online path.
     */
    public void unionOnline() {

        boolean haveAlipayOrWx = false;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0L) {
            OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    } else if(data.getPayType().equals("union_online")){
                        haveAlipayOrWx = true;
                        sb.append(String.format("银联在线支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && haveAlipayOrWx) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                    .setMessage("", sb.toString(), "", "", true, true, true)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                nextUnionOnline();
                            } else {
                                selectOLdPayModel();
                            }
                        }
                    });
        } else {
            nextUnionOnline();
        }
    }

    private void nextUnionOnline() {

        isHybridPay(checkBoxPay.isSelected());

        aboutPrice();
        //混合支付
        if (checkBoxPay.isSelected()) {
            BigDecimal payAmount = MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
            onUnionOnlineWithAmount(payAmount, true);
        } else {
            onUnionOnlineWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

}
