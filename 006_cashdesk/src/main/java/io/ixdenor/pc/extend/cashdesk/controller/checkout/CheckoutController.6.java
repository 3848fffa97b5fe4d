/*
 * Runs the checkout screen's scan-code payments for WeChat, Alipay, combined WeChat/Alipay,
 * "union_online" and member-wallet flows. Each entry method first looks up the trade already
 * recorded for the first order and collects the payments on it that would be refunded. When the
 * repay box is checked and such payments exist, a warning dialog lists them: confirming continues
 * the flow, and cancelling calls selectOLdPayModel. The continuation calls isHybridPay and
 * aboutPrice, picks the amount to charge, and opens a ScanCodePayController dialog. Its callback
 * checks the scanned code and hands it to KQOnlinePay or useWxOrAliPay, depending on
 * cateSM.isUnionPos().
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class CheckoutController extends MXController {


    /**
     * Amount input for mixed payment. In hybrid mode its trimmed text is parsed as the sum to
     * charge. After a code is accepted, the text field is made read-only so the amount can no
     * longer be edited.
     */
    @FXML private TextFieldDecimalImagePane lfPayment;

    /**
     * Replaced with the "alipay" entry from cateSM's pay type map when the combined WeChat/Alipay
     * scan reads an Alipay code outside hybrid mode, just before aboutPrice runs again.
     */
    private PayModelData curPayModelData = null;

    /**
     * Supplies the cached trades, trade details, pay type map and the isUnionPos switch that every
     * flow here reads.
     */
    private CateSerializableManager cateSM;
    /**
     * Orders being checked out. Element 0 provides the trade id for the refund check and the order
     * id sent to the scan dialog, so the list must hold at least one order or get(0) throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    //应付金额
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 已付金额
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;



    /**
     * When checked, and the first order's existing trade holds refundable payments, the refund
     * warning is shown before any scan dialog opens.
     */
    @FXML CheckBox chbRePay;

    /**
     * Mixed-payment toggle. When selected, the amount comes from lfPayment and true is passed on
     * as the hybrid flag; otherwise the remaining balance is charged.
     */
    @FXML private CheckBox checkBoxPay;

    // Two-digit prefixes that identify Alipay and WeChat payment codes
    private String aliPayStr = "^((25)||(26)||(27)||(28)||(29)||(30))";
    /**
     * Both patterns are applied with String.matches to the first two characters of a scanned code,
     * so those two characters must equal one of the listed numbers; for example a code starting
     * "13" counts as WeChat and one starting "28" as Alipay.
     */
    private String wxPayStr = "^((10)||(11)||(12)||(13)||(14)||(15))";

    /**
     * Entry for the combined WeChat/Alipay button; the payment type is decided later from the
     * scanned code rather than up front.
     */
    public void wxOrAlipay(){
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        // A trade id of 0 means the order has no earlier trade, so no refund message is built and
        // isRefund stays false.
        if (this.currOrderInfoDataList.get(0).getTradeId() != 0) {
            // A trade id that is missing from the cached map is treated the same as no trade.
            OrderTradeData orderTradeData = (OrderTradeData) this.cateSM.getOrderTradeDataHashMap().get(this.currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = this.cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for(OrderTradeDetailData data : orderTradeDetailDatas) {
                    // WeChat and Alipay lines count as refundable only when the desk is not a
                    // union POS; member_wallet and union_online lines always count, and any other
                    // pay type adds nothing to the message.
                    if (data.getPayType().equals("alipay") && !this.cateSM.isUnionPos()) {
                        isRefund = true;

                        // Each matching line appends its label and amount with no separator; a
                        // 12.50 Alipay line, for example, adds "支付宝支付12.50元".
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx") && !this.cateSM.isUnionPos()) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("union_online")) {
                        isRefund = true;
                        sb.append(String.format("银联在线支付%s元", data.getAmount()));
                    }
                }
                // The suffix is appended even when no line matched; the message is then unused,
                // because isRefund is still false.
                sb.append("（订单金额）！！");
            }
        }
        // Both conditions are required: with the repay box unchecked, or nothing refundable,
        // payment continues without any prompt.
        if (this.chbRePay.isSelected() && isRefund) {
            // The listener runs when the dialog closes. Confirming proceeds to the scan, and
            // cancelling restores the previously selected pay model.
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage(sb.toString(), "", "", true, true, true).setCheckoutRepayWarningListener((isConfirm) -> {
                if (isConfirm) {
                    this.nextWxOrAlipay();
                } else {
                    this.selectOLdPayModel();
                }
            });
        }else {
            this.nextWxOrAlipay();
        }
    }

    /**
     * isHybridPay and aboutPrice run before shouldAmount and havePaid are read, so the amount
     * picked below reflects the current checkbox state.
     */
    private void nextWxOrAlipay(){
        this.isHybridPay(this.checkBoxPay.isSelected());
        this.aboutPrice();
        BigDecimal amount;
        if (this.checkBoxPay.isSelected()) {
            // The typed amount is used as is in hybrid mode; it is not compared with the remaining
            // balance here.
            amount = MXUtilsBigDecimal.getBigDecimal(this.lfPayment.getTextField().getText().trim());
            this.onWxOrAlipayWithAmount(amount, true);
        } else {
            // Outside hybrid mode the remaining balance is charged, e.g. shouldAmount 100.00 minus
            // havePaid 30.00 gives 70.00.
            amount = this.shouldAmount.subtract(this.havePaid);
            this.onWxOrAlipayWithAmount(amount, false);
        }
    }

    private void onWxOrAlipayWithAmount(BigDecimal amount,boolean isHybirdPay){
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : this.currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        // The dialog is labelled as WeChat/Alipay but set up with the "wx" type; the callback
        // below corrects the type once a code is scanned.
        CateDialogHelper.showDialog(ScanCodePayController.class)
                .setData(amount, "微信/支付宝扫码支付", "wx", this.currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess) {
                    String type = "wx";
                    // Codes of two characters or fewer skip the prefix test and are charged as
                    // "wx".
                    if (code.length() > 2) {
                        if (code.substring(0, 2).matches(CheckoutController.this.aliPayStr)) {
                            type = "alipay";
                            // Outside hybrid mode an Alipay code switches the pay model, reruns
                            // aboutPrice and charges the freshly computed balance instead of the
                            // captured amount; the early return keeps the shared path below from
                            // charging a second time.
                            if (!isHybirdPay){
                                CheckoutController.this.curPayModelData = (PayModelData) CheckoutController.this.cateSM.getPayTypeDataHashMap().get(type);
                                CheckoutController.this.aboutPrice();
                                if (CheckoutController.this.cateSM.isUnionPos()) {
                                    CheckoutController.this.KQOnlinePay(code, type, isHybirdPay, CheckoutController.this.shouldAmount.subtract(CheckoutController.this.havePaid));
                                } else {
                                    CheckoutController.this.useWxOrAliPay(code, type, isHybirdPay, CheckoutController.this.shouldAmount.subtract(CheckoutController.this.havePaid));
                                }

                                CheckoutController.this.lfPayment.getTextField().setEditable(false);
                                return;
                            }
                        } else if (code.substring(0, 2).matches(CheckoutController.this.wxPayStr)) {
                            type = "wx";
                        }
                    }

                    // A union POS sends the code through KQOnlinePay; otherwise useWxOrAliPay
                    // handles it, with the same type, hybrid flag and amount.
                    if (CheckoutController.this.cateSM.isUnionPos()) {
                        CheckoutController.this.KQOnlinePay(code, type, isHybirdPay, amount);
                    } else {
                        CheckoutController.this.useWxOrAliPay(code, type, isHybirdPay, amount);
                    }

                    CheckoutController.this.lfPayment.getTextField().setEditable(false);
                } else {
                    // A failed or cancelled scan puts back the pay model that was selected before.
                    CheckoutController.this.selectOLdPayModel();
                }
            }
        });
    }

    /**
     * WeChat-only entry; the refund warning works as in wxOrAlipay, then nextWx continues.
     */
    public void wx(){

        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        // The assignment inside the condition performs the trade lookup only when the trade id is
        // non-zero, and the null check skips the message for trades that are not cached.
        if (this.currOrderInfoDataList.get(0).getTradeId() != 0 && (orderTradeData = (OrderTradeData)this.cateSM.getOrderTradeDataHashMap().get(this.currOrderInfoDataList.get(0).getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = this.cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");

            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                if (data.getPayType().equals("alipay") && !this.cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("wx") && !this.cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("member_wallet")) {
                    isRefund = true;
                    sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("union_online")) {
                    isRefund = true;
                    sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }
            }

            sb.append("（订单金额）！！");
        }

        if (this.chbRePay.isSelected() && isRefund) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage(sb.toString(), "", "", true, true, true).setCheckoutRepayWarningListener((isConfirm) -> {
                if (isConfirm) {
                    this.nextWx();
                } else {
                    this.selectOLdPayModel();
                }

            });
        } else {
            this.nextWx();
        }
    }

    /**
     * Same amount selection as nextWxOrAlipay, leading into the WeChat-only dialog.
     */
    private void nextWx(){
        this.isHybridPay(this.checkBoxPay.isSelected());
        this.aboutPrice();
        BigDecimal amount;
        if (this.checkBoxPay.isSelected()) {
            amount = MXUtilsBigDecimal.getBigDecimal(this.lfPayment.getTextField().getText().trim());
            this.onWxPayWithAmount(amount, true);
        } else {
            amount = this.shouldAmount.subtract(this.havePaid);
            this.onWxPayWithAmount(amount, false);
        }

    }

    /**
     * Unlike the combined flow, a scanned code must carry a WeChat prefix, and the captured amount
     * is always the one charged.
     */
    protected void onWxPayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();

        for (OrderInfoData data : this.currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        CateDialogHelper.showDialog(ScanCodePayController.class)
                .setData(amount, "微信支付", "wx", this.currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess) {
                    // The first two characters decide acceptance; an Alipay code scanned here is
                    // rejected rather than re-routed.
                    if (code.substring(0, 2).matches(CheckoutController.this.wxPayStr)) {
                        if (CheckoutController.this.cateSM.isUnionPos()) {
                            CheckoutController.this.KQOnlinePay(code, "wx", isHybirdPay, amount);
                        } else {
                            CheckoutController.this.useWxOrAliPay(code, "wx", isHybirdPay, amount);
                        }

                        CheckoutController.this.lfPayment.getTextField().setEditable(false);
                    } else {
                        // A wrong code shows a toast and restores the previous pay model, so the
                        // cashier must start the payment again.
                        CateDialogHelper.showToastDialog("非正确的微信支付码，请确认支付码。", 2);
                        CheckoutController.this.selectOLdPayModel();
                    }
                } else {
                    CheckoutController.this.selectOLdPayModel();
                }
            }
        });
    }

    /**
     * Alipay-only entry; the refund warning works as in wxOrAlipay, then nextAlipay continues.
     */
    public void alipay(){
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        if (this.currOrderInfoDataList.get(0).getTradeId() != 0 && (orderTradeData = (OrderTradeData)this.cateSM.getOrderTradeDataHashMap().get(this.currOrderInfoDataList.get(0).getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = this.cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");

            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                if (data.getPayType().equals("alipay") && !this.cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("wx") && !this.cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("member_wallet")) {
                    isRefund = true;
                    sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("union_online")) {
                    isRefund = true;
                    sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }
            }

            sb.append("（订单金额）！！");
        }

        if (this.chbRePay.isSelected() && isRefund) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage(sb.toString(), "", "", true, true, true).setCheckoutRepayWarningListener((isConfirm) -> {
                if (isConfirm) {
                    this.nextAlipay();
                } else {
                    this.selectOLdPayModel();
                }
            });
        } else {
            this.nextAlipay();
        }
    }

    /**
     * Same amount selection as the other next* methods, leading into the Alipay-only dialog.
     */
    private void nextAlipay(){
        this.isHybridPay(this.checkBoxPay.isSelected());
        this.aboutPrice();
        BigDecimal amount;
        if (this.checkBoxPay.isSelected()) {
            amount = MXUtilsBigDecimal.getBigDecimal(this.lfPayment.getTextField().getText().trim());
            this.onAliPayWithAmount(amount, true);
        } else {
            amount = this.shouldAmount.subtract(this.havePaid);
            this.onAliPayWithAmount(amount, false);
        }

    }

    /**
     * Accepts only codes with an Alipay prefix; the amount chosen in nextAlipay is charged in both
     * hybrid and full mode.
     */
    protected void onAliPayWithAmount(BigDecimal amount, boolean isHybridPay) {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();

        for (OrderInfoData data : this.currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        CateDialogHelper.showDialog(ScanCodePayController.class)
                .setData(amount, "支付宝支付", "alipay", this.currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess) {
                    // A WeChat code scanned here fails this test and falls to the rejection
                    // branch.
                    if (code.substring(0, 2).matches(CheckoutController.this.aliPayStr)) {
                        if (CheckoutController.this.cateSM.isUnionPos()) {
                            CheckoutController.this.KQOnlinePay(code, "alipay", isHybridPay, amount);
                        } else {
                            CheckoutController.this.useWxOrAliPay(code, "alipay", isHybridPay, amount);
                        }

                        CheckoutController.this.lfPayment.getTextField().setEditable(false);
                    } else {
                        // Same rejection handling as the WeChat flow, with the message naming
                        // Alipay.
                        CateDialogHelper.showToastDialog("非正确的支付宝支付码，请确认支付码。", 2);
                        CheckoutController.this.selectOLdPayModel();
                    }
                } else {
                    CheckoutController.this.selectOLdPayModel();
                }
            }
        });
    }


    private void KQOnlinePay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
    }


    /**
     * Entry for "union_online" payment; the refund warning works as in wxOrAlipay, then
     * nextUnionOnline continues.
     */
    public void unionOnline(){
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        if (this.currOrderInfoDataList.get(0).getTradeId() != 0 && (orderTradeData = (OrderTradeData)this.cateSM.getOrderTradeDataHashMap().get(this.currOrderInfoDataList.get(0).getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = this.cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");

            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                if (data.getPayType().equals("alipay") && !this.cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("wx") && !this.cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("member_wallet")) {
                    isRefund = true;
                    sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("union_online")) {
                    isRefund = true;
                    sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }
            }

            sb.append("（订单金额）！！");
        }

        if (this.chbRePay.isSelected() && isRefund) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage(sb.toString(), "", "", true, true, true).setCheckoutRepayWarningListener((isConfirm) -> {
                if (isConfirm) {
                    this.nextUnionOnline();
                } else {
                    this.selectOLdPayModel();
                }
            });
        } else {
            this.nextUnionOnline();
        }
    }

    /**
     * Same amount selection as the other next* methods, leading into the "union_online" dialog.
     */
    private void nextUnionOnline(){
        this.isHybridPay(this.checkBoxPay.isSelected());
        this.aboutPrice();
        BigDecimal amount;
        if (this.checkBoxPay.isSelected()) {
            amount = MXUtilsBigDecimal.getBigDecimal(this.lfPayment.getTextField().getText().trim());
            this.onUnionOnlineWithAmount(amount, true);
        } else {
            amount = this.shouldAmount.subtract(this.havePaid);
            this.onUnionOnlineWithAmount(amount, false);
        }

    }

    /**
     * No prefix test is applied: any successfully scanned value goes straight to useWxOrAliPay
     * with the "union_online" type, whatever isUnionPos returns.
     */
    private void onUnionOnlineWithAmount(BigDecimal amount, boolean isHybridPay){
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();

        for (OrderInfoData data : this.currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        CateDialogHelper.showDialog(ScanCodePayController.class)
                .setData(amount, "银联在线支付", "union_online", this.currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String sn, boolean isSuccess) {
                if (isSuccess) {
                    // The scanned value is passed on unchanged as the code, together with the
                    // amount captured when the dialog opened.
                    CheckoutController.this.useWxOrAliPay(sn, "union_online", isHybridPay, amount);
                    CheckoutController.this.lfPayment.getTextField().setEditable(false);
                } else {
                    CheckoutController.this.selectOLdPayModel();
                }

            }
        });
    }


    /**
     * Private entry for member-wallet payment; it builds the same refund warning from the first
     * order's trade, then continues with nextMember on confirm or when no warning is needed.
     */
    private void member(){
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        // Same combined trade-id check and cached lookup as the other entry methods; an id of 0 or
        // an uncached trade leaves isRefund false.
        if (this.currOrderInfoDataList.get(0).getTradeId() != 0 && (orderTradeData = (OrderTradeData)this.cateSM.getOrderTradeDataHashMap().get(this.currOrderInfoDataList.get(0).getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = this.cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");

            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                if (data.getPayType().equals("alipay") && !this.cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("wx") && !this.cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("member_wallet")) {
                    isRefund = true;
                    sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("union_online")) {
                    isRefund = true;
                    sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }
            }

            sb.append("（订单金额）！！");
        }

        // A cancelled warning restores the previous pay model, as in the other flows.
        if (this.chbRePay.isSelected() && isRefund) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage(sb.toString(), "", "", true, true, true).setCheckoutRepayWarningListener((isConfirm) -> {
                if (isConfirm) {
                    this.nextMember();
                } else {
                    this.selectOLdPayModel();
                }
            });
        } else {
            this.nextMember();
        }
    }



}
