/*
 * Checkout confirmation dialog. For a non-negative receivable it shows the receivable, received
 * and change amounts. For a negative receivable it switches to a refund pane where the cashier
 * picks a refund method. setCheckoutConfirmInfo fills whichever pane applies and lists the amounts
 * paid per pay type. onConfirm validates the chosen refund method and forwards it, or null, to the
 * listener, dropping repeats within five seconds. setCheckoutConfirmInfo formats the label
 * templates captured in onCreate, so it must run after onCreate.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class CheckoutInfoConfirmController extends MXDialogController {

    public static String PANE_NAME = "dialog/checkout_info_confirm";

    private CheckOutConfirmListener checkOutConfirmListener;

    @FXML
    private Label
            labelreceivable,
            labelreceived,
            labelZhaoling;

    /**
     * FXML label texts captured once as String.format patterns, so repeated calls format the
     * template rather than already-filled text.
     */
    private String
            labelreceivableText,
            labelreceivedText,
            labelZhaolingText;
    @FXML
    private Label
            lbOne,lbTwo,
            lbThree;

    @FXML
    private Button buttonSure;


    /**
     * Time of the last forwarded confirmation; starting at 0 lets the first one through.
     */
    private long currentTime = 0;

    @FXML
    private Label lbFour;
    @FXML
    private ListView<Label> lvPayment;
    @FXML
    private GridPane gpRefundMethod;
    @FXML
    private Label lbRefund;
    @FXML
    private GridPane gridPaneInfo,gpRefund;

    /**
     * Refund mode only: per pay type, the total amount taken from the order's trade details.
     */
    private HashMap<String,BigDecimal> payTypeAmountMap;
    /**
     * The negative receivable; onConfirm compares its absolute value with per-method totals.
     */
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private ToggleGroup refundGroup;
    private boolean isRefund = false;
    @Override
    protected void onCreate() {
        labelreceivableText = labelreceivable.getText();
        labelreceivedText = labelreceived.getText();
        labelZhaolingText = labelZhaoling.getText();
        payTypeAmountMap = new HashMap<>();
    }


    public CheckoutInfoConfirmController setCheckoutConfirmInfo(BigDecimal receivable, BigDecimal received, BigDecimal zhaoling, HashMap<String,BigDecimal> paidDatas, ArrayList<OrderTradeDetailData> detailDatas,String moduleKey){
        labelreceivable.setText(String.format(labelreceivableText, MXUtilsBigDecimal.bigDecimal2String_2(receivable)));
        labelreceived.setText(String.format(labelreceivedText,MXUtilsBigDecimal.bigDecimal2String_2(received)));
        labelZhaoling.setText(String.format(labelZhaolingText, MXUtilsBigDecimal.bigDecimal2String_2(zhaoling)));

        // A negative receivable means money goes back to the customer.
        if(receivable.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==-1){
            isRefund = true;
            this.shouldRefund = receivable;
            this.payTypeAmountMap.clear();
            // Trade details are aggregated only when the branch refunds to the original method or
            // the module is not "eatIn". Otherwise the map stays empty and only cash is offered,
            // if a cash pay model exists.
            if(CateSerializableManager.getInstance().getCurSubbranchSettingData().getIsRefundOrigin()==ApplicationConfig.IS_REFUND_ORIGIN_TRUE || !moduleKey.equals("eatIn")) {
                if (detailDatas != null) {
                    for (OrderTradeDetailData data : detailDatas) {
                        if (data != null && getRefundMethod(data)) {
                            // Rows with the same pay type are summed; for example, two "wx" rows
                            // of 30 and 20 give 50.
                            if (payTypeAmountMap.get(data.getPayType()) != null) {
                                payTypeAmountMap.put(data.getPayType(), payTypeAmountMap.get(data.getPayType()).add(data.getAmount()));
                            } else {
                                payTypeAmountMap.put(data.getPayType(), data.getAmount());
                            }
                        }
                    }
                }
            }
            lbRefund.setText(String.format("-￥%s",MXUtilsBigDecimal.bigDecimal2String_2(receivable.abs())));
            gridPaneInfo.setVisible(false);
            gridPaneInfo.setManaged(false);
            gpRefund.setVisible(true);
            gpRefund.setManaged(true);

            ArrayList<PayModelData> datas = new ArrayList<>();
            boolean isCash = false;

            for(Map.Entry<String,BigDecimal> payType:this.payTypeAmountMap.entrySet()){
                // compareTo >= 1 keeps only strictly positive totals; "member_point" is never
                // offered as a refund method.
                if(payType.getValue().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)>=1 && !payType.getKey().equals("member_point")) {
                    PayModelData data = CateAppManager.getInstance().getCateTableManager().getPayModelTable().findPayModeByPayType(payType.getKey());
                    // The contains check relies on PayModelData equality to skip duplicates, and
                    // cash always goes to the front.
                    if (data!=null && !datas.contains(data)) {
                        if(data.getPayType().equals("cash")){
                            datas.add(0,data);
                            isCash = true;
                        }else
                            datas.add(data);
                    }
                }
            }

            // Cash is offered first even when nothing was paid in cash.
            if(!isCash){
                PayModelData data = CateAppManager.getInstance().getCateTableManager().getPayModelTable().findPayModeByPayType("cash");
                if(data!=null)
                    datas.add(0,data);
            }

            refundGroup = new ToggleGroup();
            gpRefundMethod.getChildren().clear();
            // Lays the options out in two columns: i=0 goes to column 0 row 0, i=1 to column 1 row
            // 0, and i=2 to column 0 row 1. The left column grows, and cash starts selected.
            for(int i=0;i<datas.size();i++) {
                RadioButton rb = new RadioButton(datas.get(i).getPayName());
                rb.setToggleGroup(refundGroup);
                rb.setUserData(datas.get(i));
                if (i % 2 == 0) {
                    GridPane.setHgrow(rb, Priority.ALWAYS);
                }
                gpRefundMethod.add(rb, i % 2, i / 2);
                if (datas.get(i).getPayType().equals("cash"))
                    rb.setSelected(true);
            }


        }else {
            isRefund = false;
            gridPaneInfo.setVisible(true);
            gridPaneInfo.setManaged(true);
            gpRefund.setVisible(false);
            gpRefund.setManaged(false);
            labelreceivable.setText(String.format(labelreceivableText, MXUtilsBigDecimal.bigDecimal2String_2(receivable)));
            labelreceived.setText(String.format(labelreceivedText, MXUtilsBigDecimal.bigDecimal2String_2(received)));
            labelZhaoling.setText(String.format(labelZhaolingText, MXUtilsBigDecimal.bigDecimal2String_2(zhaoling)));


            // Sends the change, floored to 2 decimals, to the customer display only when the
            // branch's online method setting equals 3.
            if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 3) {
                CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(ApplicationConfig.CUSTOMER_DIAPLAY_CHANGE, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(zhaoling)));
            }
        }

        // The paid list is rebuilt on every call, and its heading label is hidden and unmanaged
        // when there are no payments.
        lvPayment.getItems().clear();
        if(paidDatas!=null && paidDatas.size()>0){
            for(Map.Entry<String,BigDecimal> data:paidDatas.entrySet()){
                String payName = CateAppManager.getInstance().getCateTableManager().getPayModelTable().getPayName(data.getKey());
                Label label = new Label(String.format("%s: ￥%s元",payName,MXUtilsBigDecimal.bigDecimal2String_2(data.getValue())));
                label.getStyleClass().add("label-pay-list");
                lvPayment.getItems().add(label);
            }
        }
        lbFour.setManaged(paidDatas!=null && paidDatas.size()>0);
        lbFour.setVisible(paidDatas!=null && paidDatas.size()>0);
        return this;
    }

    /**
     * Returns false for "union", "alipay" and "wx" rows when running as a union POS, which leaves
     * those amounts out of the refund options.
     */
    private boolean getRefundMethod(OrderTradeDetailData data){
        if(CateSerializableManager.getInstance().isUnionPos() && (data.getPayType().equals("union") || data.getPayType().equals("alipay") || data.getPayType().equals("wx"))){
            return false;
        }else
            return true;
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Re-enables the confirm button whenever the dialog runs its onStartRepeat hook.
        buttonSure.setDisable(false);
    }

    @FXML
    public void onConfirm(){
        if(isRefund){
            if(refundGroup.getSelectedToggle()==null){
                CateDialogHelper.showToastDialog("请选择一个退款方式",1);
                return;
            }

            PayModelData curPayModelData = (PayModelData) refundGroup.getSelectedToggle().getUserData();

            // For wx, alipay, member_wallet and union_online, a refund larger than that method's
            // paid total is refused; for example, a refund of 60 against 50 paid by wx. Methods
            // with no entry in the map skip this check.
            if(curPayModelData!=null && payTypeAmountMap.get(curPayModelData.getPayType())!=null && (curPayModelData.getPayType().equals("wx") ||
                    curPayModelData.getPayType().equals("alipay") || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("union_online")) &&
                    shouldRefund.abs().compareTo(payTypeAmountMap.get(curPayModelData.getPayType()))==1){
                CateDialogHelper.showToastDialog(String.format("%s%s%s","退款金额大于",curPayModelData.getPayName(),"支付金额,请重新选择退款方式!"),5);
                return;
            }

            // The dialog closes even when the throttle below suppresses the listener call.
            close();
            // ignore repeated confirmations within five seconds
            if(checkOutConfirmListener!=null && System.currentTimeMillis()-currentTime>5000) {
                currentTime = System.currentTimeMillis();
                checkOutConfirmListener.onListening(curPayModelData);
            }

        }else {
            close();
            if(checkOutConfirmListener!=null && System.currentTimeMillis()-currentTime>5000) {
                currentTime = System.currentTimeMillis();
                // Outside refund mode no method is chosen, so the listener receives null.
                checkOutConfirmListener.onListening(null);
            }
        }
    }

    @FXML
    public void onCancel(){

        close();
    }

    public void setCheckOutConfirmListener(CheckOutConfirmListener listener){
        this.checkOutConfirmListener = listener;
    }


    /**
     * Receives the chosen refund pay model, or null for a normal checkout.
     */
    public interface CheckOutConfirmListener{
        void onListening(PayModelData curPayModelData);
    }
}
