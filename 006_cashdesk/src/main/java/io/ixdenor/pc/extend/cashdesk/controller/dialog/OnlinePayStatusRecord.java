/*
 * Shows a dialog that lists the payment attempts for one order or credit record and lets the
 * cashier query again or restart payment. showInfo stores the ActionWxPay and fills the header.
 * intRecordData or intNetErr then switches between the record list and an error panel.
 * freshRecordData updates one row's status text by trade id. reQuery sends the same action 2162
 * query as the status dialog, and rePay follows the same restart rules as the status dialog's
 * retry but has no countdown to cancel.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryOrderRes;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryPayRecord;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionWxPay;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayRecordData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

public class OnlinePayStatusRecord extends MXDialogController {
    public static String PANE_NAME = "dialog/online_pay_record";
    @FXML
    private Label lbOrderNum;
    @FXML
    private Label lbPayableAmount;

    @FXML
    private ListView<PayRecordData> lvPayRecord;

    @FXML
    private VBox vbRecord;
    @FXML
    private VBox vbErr;

    /**
     * Set by showInfo; reQuery and rePay read it, and while it is null they do nothing beyond
     * closing and showing a toast.
     */
    private ActionWxPay curPayData;

    @Override
    protected void onCreate() {
        // Each PayRecordData row is drawn with the pay_record_list_cell layout.
        lvPayRecord.setCellFactory(MXListCell.forListView(PayRecordData.class, "listcell/pay_record_list_cell"));
        super.onCreate();
    }

    @Override
    protected void onStartRepeat() {

    }

    //重新支付
    @FXML
    public void rePay() {
        // Restarts payment like the status dialog does. Order payments restart on the root
        // checkout page or collection screen. The combined wx/alipay entry is preferred when the
        // option is on, the branch uses alipay and both models are configured. Credit records are
        // repaid directly for wx or alipay only.
        close();

        if (curPayData != null) {
            if (curPayData.getCreditRecordData() == null) {//走点单支付流程
                // combine counts the pay models of type wx or alipay, and the combined path needs
                // exactly two of them.
                int combine = 0;
                for (PayModelData data : CateSerializableManager.getInstance().getPayModelDataHashMap().values()) {
                    if (data.getPayType().equals("wx") || data.getPayType().equals("alipay")) {
                        combine++;
                    }
                }

                MainPaneController mainPaneController = (MainPaneController) MXController.getController(MainPaneController.class);
                MainCollectionController mainCollectionController = (MainCollectionController) MXController.getController(MainCollectionController.class);
                if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false) && CateSerializableManager.getInstance().getSubbranchSettingData().getIsUseAlipay() == 1 && combine == 2) {//一键切换支付宝微信
                    if (MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController) {
                        ((CheckoutController) MXController.getController(CheckoutController.class)).wxOrAlipay();
                    }

                    if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {//扫码收款
                        mainCollectionController.wxOrAlipay();
                    }
                    return;
                }

                if (curPayData.getPayType().equals("wx")) {
                    if (MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController) {
                        ((CheckoutController) MXController.getController(CheckoutController.class)).wx();
                    }

                    if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {//扫码收款
                        mainCollectionController.wx();
                    }
                    return;
                }

                if (curPayData.getPayType().equals("alipay")) {
                    if (MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController) {
                        ((CheckoutController) MXController.getController(CheckoutController.class)).alipay();
                    }

                    if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {//扫码收款
                        mainCollectionController.alipay();
                    }
                    return;
                }

                if (curPayData.getPayType().equals("union_online")) {//银联下单扫码
                    if (MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController) {
                        ((CheckoutController) MXController.getController(CheckoutController.class)).unionOnline();
                    }
                    if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {//扫码收款
                        mainCollectionController.unionOnline();
                    }
                    return;
                }
            } else {//反结账重做扫码，直接调用rc充值走
                if (curPayData.getPayType().equals("wx")) {
                    CateAppManager.getInstance().getRestaurantWorker().creditBackWxPay(MXUtilsBigDecimal.getBigDecimal(curPayData.getShouldAmount()), curPayData.getCreditRecordData());
                } else if (curPayData.getPayType().equals("alipay")) {
                    CateAppManager.getInstance().getRestaurantWorker().creditBackAliPay(MXUtilsBigDecimal.getBigDecimal(curPayData.getShouldAmount()), curPayData.getCreditRecordData());
                }
            }
        } else {
            CateDialogHelper.showToastDialog("请重新扫码支付", 1);
        }
    }

    //重新查询支付结果
    @FXML
    public void reQuery() {
        // Builds the same query as the status dialog's failure path. A credit record is sent with
        // its id and module key "credit", and an order with its order id. A null payment sends
        // nothing.
        if (curPayData != null) {
            ActionQueryPayRecord data = new ActionQueryPayRecord();
            if (curPayData.getCreditRecordData() != null) {
                data.setOrderId(curPayData.getCreditRecordData().getId());
                data.setModuleKey("credit");
            } else {
                data.setOrderId(curPayData.getOrderInfoData().getId());
            }
            data.setPayType(curPayData.getPayType());
            data.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2162).setData(data));
        }
    }

    /**
     * Copies the response's Chinese status text onto the first listed record whose trade id
     * matches. A null response is ignored. With no match no row changes, but the list is still
     * redrawn.
     */
    public void freshRecordData(ActionQueryOrderRes actionQueryOrderRes) {
        if (actionQueryOrderRes != null) {
            for (PayRecordData data : lvPayRecord.getItems()) {
                if (data.getTradeId() == actionQueryOrderRes.getTradeId()) {
                    data.setTipsStr(actionQueryOrderRes.getTradeStatusZh());
                    break;
                }
            }
            // The row was changed in place, which ListView does not observe, so refresh() redraws
            // the cells.
            lvPayRecord.refresh();
        }
    }

    //更新支付信息
    public OnlinePayStatusRecord showInfo(ActionWxPay payData) {
        // Header shows the credit record id when there is one, otherwise the order id, plus the
        // due amount. Returns this for chaining.
        this.curPayData = payData;
        if (payData.getCreditRecordData() != null) {
            lbOrderNum.setText(String.format("订单编号：%s", payData.getCreditRecordData().getId()));
        } else {
            lbOrderNum.setText(String.format("订单编号：%s", payData.getOrderInfoData().getId()));
        }
        lbPayableAmount.setText(String.format("应付金额：￥%s", payData.getShouldAmount()));

        return this;
    }

    /**
     * Shows the record panel and replaces the list contents with the given records; an empty list
     * gives an empty panel.
     */
    public void intRecordData(ArrayList<PayRecordData> recordList) {
        vbRecord.setVisible(true);
        vbRecord.setManaged(true);
        vbErr.setVisible(false);
        vbErr.setManaged(false);

        lvPayRecord.getItems().clear();
        lvPayRecord.getItems().addAll(recordList);
    }

    /**
     * Hides the record list and shows the error panel, while the old items stay in the list.
     */
    public void intNetErr() {
        vbRecord.setVisible(false);
        vbRecord.setManaged(false);
        vbErr.setVisible(true);
        vbErr.setManaged(true);
    }
}
