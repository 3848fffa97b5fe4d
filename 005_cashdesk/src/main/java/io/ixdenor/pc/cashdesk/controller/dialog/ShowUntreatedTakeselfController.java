/*
 * Presents pending self-pickup orders from CateSerializableManager's takeself list in a dialog,
 * one per page. On every opening, onStartRepeat selects the list's first order. initData then
 * renders the customer, remark, amounts, order id, creation time, detail lines and paging arrows
 * for curOrderInfoData. onLast and onNext shift curOrderInfoData to a neighbouring list element
 * and call initData again. onGoDealWith closes the dialog and opens the main pane's self-pickup
 * view. Unlike the takeout dialog, this one shows no address or delivery fee.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * 自提订单通知弹框
 */
public class ShowUntreatedTakeselfController extends MXDialogController {

    public static String PANE_NAME = "dialog/show_untreated_takeself";

    /**
     * The order being shown. The counter and arrow icons come from where this object sits in the
     * takeself list.
     */
    private OrderInfoData curOrderInfoData;

    @FXML
    private Label lbOrderCount;
    @FXML
    private Label lbCurCount;

    @FXML
    private Label lbName;
    @FXML
    private Label lbRemark;

    @FXML
    private Label lbCouponAmount;
    @FXML
    private Label lbOrderAmount;
    @FXML
    private Label lbpackageAmount;

    @FXML
    private Label lbOrderId;
    @FXML
    private Label lbCreateTime;

    /**
     * Format patterns captured from the labels' initial FXML text. They are kept because initData
     * replaces that text.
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
        // Must run before any initData call, or the patterns would already be filled in.
        lbOrderCountText = lbOrderCount.getText();
        lbOrderIdText = lbOrderId.getText();
        lbCreateTimeText = lbCreateTime.getText();

        lbCurCount.setText(String.valueOf(0));
        // Detail rows reuse the takeout detail cell layout.
        listViewInfo.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/show_takeout_order_detail_list_cell"));
    }

    @Override
    protected void onStartRepeat() {
        // Clears the detail list on each opening. If no pickup order is pending, the other labels
        // keep what they showed before.
        listViewInfo.getItems().clear();
        if(cateSM.getShowTakeselfOrderinfoDatas() != null && cateSM.getShowTakeselfOrderinfoDatas().size() > 0){
            curOrderInfoData = cateSM.getShowTakeselfOrderinfoDatas().get(0);
            initData();
        }
    }

    /**
     * Has no effect while curOrderInfoData is null. Example: with two pending orders and the last
     * one shown, the counter reads 2, the previous arrow is active and the next arrow uses the
     * inactive icon.
     */
    public void initData(){
        if(curOrderInfoData != null) {
            lbOrderCount.setText(String.format(lbOrderCountText, cateSM.getShowTakeselfOrderinfoDatas().size()));
            lbCurCount.setText(String.valueOf(cateSM.getShowTakeselfOrderinfoDatas().indexOf(curOrderInfoData)+1));

            lbName.setText(String.format("%s(%s)", curOrderInfoData.getNickname(), curOrderInfoData.getTelephone()));
            // A null or empty remark is shown with the "none" text.
            if(curOrderInfoData.getRemark()!=null && !curOrderInfoData.getRemark().isEmpty()){
                lbRemark.setText(String.format("备注:%s",curOrderInfoData.getRemark()));
            } else {
                lbRemark.setText("备注:无");
            }

            // Looks up the trade record by the order's trade id. When found, the order amount is
            // its income amount and the reduction is discount plus coupon.
            OrderTradeData orderTradeData=CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId());
            if (orderTradeData!=null){
                lbOrderAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount())));
                lbCouponAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderDiscountAmount().add(orderTradeData.getOrderCouponAmount()))));
            }else {
                // Fallback when no trade record exists: both totals come from the order's detail
                // lines.
                lbOrderAmount.setText(String.format("￥%s", OrderInfoData.getAllAmountWithPrivilege(curOrderInfoData.getOrderDetailDatas())));
                lbCouponAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllCouponAmount(curOrderInfoData.getOrderDetailDatas()))));
            }
            lbpackageAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getPackageAmount())));

            lbOrderId.setText(String.format(lbOrderIdText, curOrderInfoData.getId()));
            lbCreateTime.setText(String.format(lbCreateTimeText, MXUtilsDateTime.date2String(curOrderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

            // The list view gets a new observable list built from the order's detail lines.
            listViewInfo.setItems(FXCollections.observableArrayList(curOrderInfoData.getOrderDetailDatas()));

            // Both arrows are hidden when at most one order is pending.
            btnPageUp.setVisible(cateSM.getShowTakeselfOrderinfoDatas().size()>1);
            btnPageDown.setVisible(cateSM.getShowTakeselfOrderinfoDatas().size()>1);
            if(cateSM.getShowTakeselfOrderinfoDatas().indexOf(curOrderInfoData) <= 0){
                btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
            } else {
                btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
            }
            // A single pending order sits at index 0, which is also size-1, so the next arrow is
            // marked inactive.
            if(cateSM.getShowTakeselfOrderinfoDatas().indexOf(curOrderInfoData) == cateSM.getShowTakeselfOrderinfoDatas().size()-1){
                btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
            } else {
                btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
            }

        }
    }

    /**
     * Moves to the previous order, or shows an "already the first order" toast at index 0.
     */
    @FXML
    public  void onLast(){
        if(curOrderInfoData != null) {
            if(cateSM.getShowTakeselfOrderinfoDatas().indexOf(curOrderInfoData) <= 0) {
                CateDialogHelper.showToastDialog("当前已经是第一条订单了", 1);
            } else {
                curOrderInfoData = cateSM.getShowTakeselfOrderinfoDatas().get((cateSM.getShowTakeselfOrderinfoDatas().indexOf(curOrderInfoData) - 1));
                initData();
            }
        }
    }

    /**
     * Moves to the next order, or shows a toast when the current one is the last.
     */
    @FXML
    public  void onNext(){
        if(curOrderInfoData != null) {
            if(cateSM.getShowTakeselfOrderinfoDatas().indexOf(curOrderInfoData) == cateSM.getShowTakeselfOrderinfoDatas().size()-1) {
                CateDialogHelper.showToastDialog("当前已经是最一条订单了", 1);
            } else {
                curOrderInfoData = cateSM.getShowTakeselfOrderinfoDatas().get((cateSM.getShowTakeselfOrderinfoDatas().indexOf(curOrderInfoData) + 1));
                initData();
            }
        }
    }

    /**
     * Closes first, then switches to the main pane and, if its controller is registered, opens the
     * self-pickup view.
     */
    @FXML
    public void onGoDealWith(){
        close();
        CateAppManager.getInstance().go2MainPane();
        if(MXController.getController(MainPaneController.class) != null) {
            MXController.getController(MainPaneController.class).initTakeSelf();
        }
    }

    @FXML
    public void onClose(){
        close();
    }
}
