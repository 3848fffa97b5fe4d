/*
 * Pages through the takeout orders in CateSerializableManager's show list one at a time, showing
 * customer, address, remark, amounts, id, creation time and line items. onCreate saves the label
 * texts as format templates. onStartRepeat starts at the first order. onLast and onNext look up
 * the current order's index in that shared list on every call and move one step. The go-deal-with
 * button closes the dialog, switches to the main pane and opens its takeout view.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class ShowUntreatedTakeoutController extends MXDialogController {
    public static String PANE_NAME = "dialog/show_untreated_takeout";

    private OrderInfoData curOrderInfoData;

    @FXML
    private Label lbOrderCount;
    @FXML
    private Label lbCurCount;
    @FXML
    private Label lbName;
    @FXML
    private Label lbAddress;
    @FXML
    private Label lbRemark;
    @FXML
    private Label lbCouponAmount;
    @FXML
    private Label lbreceiveAmount;
    @FXML
    private Label lbOrderAmount;
    @FXML
    private Label lbpackageAmount;
    @FXML
    private Label lbOrderId;
    @FXML
    private Label lbCreateTime;
    /**
     * Format templates read from the labels in onCreate. initData overwrites those labels with
     * formatted values, so the templates must be kept separately.
     */
    private String lbOrderCountText;
    private String lbOrderIdText;
    private String lbCreateTimeText;

    @FXML
    private Button btnPageUp;
    @FXML
    private Button btnPageDown;

    @FXML
    private ListView<OrderDetailData> listViewInfo;

    private CateSerializableManager cateSM;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        // The texts are captured before anything is written, which keeps the templates intact for
        // every later initData call.
        lbOrderCountText = lbOrderCount.getText();
        lbOrderIdText = lbOrderId.getText();
        lbCreateTimeText = lbCreateTime.getText();
        lbCurCount.setText(String.valueOf(0));
        listViewInfo.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/show_takeout_order_detail_list_cell"));
    }

    @Override
    protected void onStartRepeat() {
        // The items are cleared first so an empty or missing order list shows no stale lines. In
        // that case the other labels keep their previous text.
        listViewInfo.getItems().clear();
        if (cateSM.getShowTakeOutOrderinfoDatas() != null && cateSM.getShowTakeOutOrderinfoDatas().size() > 0) {
            curOrderInfoData = cateSM.getShowTakeOutOrderinfoDatas().get(0);
            initData();
        }
    }

    /**
     * Does nothing when no order is current. The position shown is 1-based: for the third of five
     * orders, lbCurCount shows 3 and the count template receives 5.
     */
    public void initData() {
        if (curOrderInfoData != null) {
            lbOrderCount.setText(String.format(lbOrderCountText, cateSM.getShowTakeOutOrderinfoDatas().size()));
            lbCurCount.setText(String.valueOf(cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) + 1));

            lbName.setText(String.format("%s(%s)", curOrderInfoData.getNickname(), curOrderInfoData.getTelephone()));
            lbAddress.setText(curOrderInfoData.getAddress());
            if (curOrderInfoData.getRemark() != null && !curOrderInfoData.getRemark().isEmpty()) {
                lbRemark.setText(String.format("备注:%s", curOrderInfoData.getRemark()));
            } else {
                lbRemark.setText("备注:无");
            }
            // When a trade record exists for the order's trade id, the order amount is its income
            // amount and the coupon label shows its discount plus its coupon amount. Otherwise
            // both values are computed from the order's detail lines.
            OrderTradeData orderTradeData = cateSM.getOrderTradeDataHashMap().get(curOrderInfoData.getTradeId());
            if (orderTradeData != null) {
                lbOrderAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount())));
                lbCouponAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderDiscountAmount().add(orderTradeData.getOrderCouponAmount()))));
            } else {
                lbOrderAmount.setText(String.format("￥%s", OrderInfoData.getAllAmountWithPrivilege(curOrderInfoData.getOrderDetailDatas())));
                lbCouponAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllCouponAmount(curOrderInfoData.getOrderDetailDatas()))));
            }

            // Freight and package amount always come from the order itself, whichever source gave
            // the totals.
            lbreceiveAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getFreight())));
            lbpackageAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getPackageAmount())));

            lbOrderId.setText(String.format(lbOrderIdText, curOrderInfoData.getId()));
            lbCreateTime.setText(String.format(lbCreateTimeText, MXUtilsDateTime.date2String(curOrderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

            listViewInfo.setItems(FXCollections.observableArrayList(curOrderInfoData.getOrderDetailDatas()));

            // Both paging buttons are hidden when there is only one order.
            btnPageUp.setVisible(cateSM.getShowTakeOutOrderinfoDatas().size() > 1);
            btnPageDown.setVisible(cateSM.getShowTakeOutOrderinfoDatas().size() > 1);

            // At the first or last order the arrow image switches to the inactive variant. The
            // buttons remain clickable, and onLast and onNext answer with a toast at the ends.
            if (cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) <= 0) {
                btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
            } else {
                btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
            }

            if (cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) == cateSM.getShowTakeOutOrderinfoDatas().size() - 1) {
                btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
            } else {
                btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
            }

        }
    }

    @FXML
    public void onLast() {
        if (curOrderInfoData != null) {
            // The index is looked up again on every call. An order no longer in the list gives -1,
            // which counts as already first.
            if (cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) <= 0) {
                //当前已经是第一条了
                CateDialogHelper.showToastDialog("当前已经是第一条订单了", 1);
            } else {
                curOrderInfoData = cateSM.getShowTakeOutOrderinfoDatas().get(cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) - 1);
                initData();
            }
        }
    }

    @FXML
    public void onNext() {
        if (curOrderInfoData != null) {
            // For an order missing from a non-empty list, indexOf gives -1, which differs from
            // size - 1, so the next order shown is the one at index 0.
            if (cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) == cateSM.getShowTakeOutOrderinfoDatas().size() - 1) {
                //当前已经是最后一条了
                CateDialogHelper.showToastDialog("当前已经是最一条订单了", 1);
            } else {
                curOrderInfoData = cateSM.getShowTakeOutOrderinfoDatas().get(cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) + 1);
                initData();
            }
        }
    }

    @FXML
    public void onGoDealWith() {
        //去处理
        close();
        // The main pane controller is looked up after the switch, and initTakeout runs only if
        // that controller is registered.
        CateAppManager.getInstance().go2MainPane();
        if (MXController.getController(MainPaneController.class) != null) {
            ((MainPaneController) MXController.getController(MainPaneController.class)).initTakeout();
        }
    }

    @FXML
    public void onClose() {
        close();
    }

}
