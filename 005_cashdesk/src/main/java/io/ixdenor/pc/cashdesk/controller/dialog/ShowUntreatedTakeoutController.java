/*
 * Shows pending takeout orders from CateSerializableManager's shared list in a dialog, one order
 * per page. Each time the dialog opens, onStartRepeat points curOrderInfoData at the first order,
 * and initData fills every label, the detail list and the paging arrows from it. onLast and onNext
 * move curOrderInfoData by one position in that same list and render again through initData.
 * onGoDealWith closes the dialog and hands over to the main pane's takeout view. The position is
 * found again with indexOf each time, so no separate index is kept.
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
 * 展示未处理外卖
 */
public class ShowUntreatedTakeoutController extends MXDialogController {

    public static String PANE_NAME = "dialog/show_untreated_takeout";

    /**
     * The order now on screen. It is an element of the shared list, and its position there sets
     * the counter and both arrow states.
     */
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
     * Templates read from the labels' FXML text in onCreate and reused as String.format patterns,
     * because initData overwrites the labels themselves.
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
        // These reads must come before any initData call, or the templates would hold already
        // formatted text and lose their placeholders.
        lbOrderCountText = lbOrderCount.getText();
        lbOrderIdText = lbOrderId.getText();
        lbCreateTimeText = lbCreateTime.getText();

        // The counter reads 0 until an order is rendered.
        lbCurCount.setText(String.valueOf(0));
        listViewInfo.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/show_takeout_order_detail_list_cell"));
    }

    @Override
    protected void onStartRepeat() {
        // The detail list is emptied on every opening. When the shared list is null or empty,
        // nothing else is refreshed.
        listViewInfo.getItems().clear();
        if(cateSM.getShowTakeOutOrderinfoDatas() != null && cateSM.getShowTakeOutOrderinfoDatas().size() > 0){
            curOrderInfoData = cateSM.getShowTakeOutOrderinfoDatas().get(0);
            initData();
        }
    }

    /**
     * Renders curOrderInfoData and does nothing when it is null. Example: with three pending
     * orders and the second shown, the count template gets 3, the counter reads 2 and both arrows
     * use the valid icons.
     */
    public void initData(){
        if(curOrderInfoData != null) {
            lbOrderCount.setText(String.format(lbOrderCountText, cateSM.getShowTakeOutOrderinfoDatas().size()));
            // indexOf is zero-based, hence the +1. An order that is no longer in the list gives -1
            // and so shows 0.
            lbCurCount.setText(String.valueOf(cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData)+1));

            lbName.setText(String.format("%s(%s)", curOrderInfoData.getNickname(), curOrderInfoData.getTelephone()));
            lbAddress.setText(curOrderInfoData.getAddress());
            if(curOrderInfoData.getRemark()!=null && !curOrderInfoData.getRemark().isEmpty()){
                lbRemark.setText(String.format("备注:%s",curOrderInfoData.getRemark()));
            } else {
                lbRemark.setText("备注:无");
            }

            // Uses the stored trade record for this order's trade id when there is one. Its income
            // amount becomes the order amount, and its discount plus coupon amounts become the
            // shown reduction.
            OrderTradeData orderTradeData=CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId());
            if (orderTradeData!=null){
                lbOrderAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount())));
                lbCouponAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderDiscountAmount().add(orderTradeData.getOrderCouponAmount()))));
            }else {
                // With no trade record, both amounts are computed from the order's detail lines
                // instead.
                lbOrderAmount.setText(String.format("￥%s", OrderInfoData.getAllAmountWithPrivilege(curOrderInfoData.getOrderDetailDatas())));
                lbCouponAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllCouponAmount(curOrderInfoData.getOrderDetailDatas()))));
            }
            lbreceiveAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getFreight())));
            lbpackageAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getPackageAmount())));

            lbOrderId.setText(String.format(lbOrderIdText, curOrderInfoData.getId()));
            // getTime turns the creation date into epoch milliseconds for the date formatter.
            lbCreateTime.setText(String.format(lbCreateTimeText, MXUtilsDateTime.date2String(curOrderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

            listViewInfo.setItems(FXCollections.observableArrayList(curOrderInfoData.getOrderDetailDatas()));

            // The paging arrows appear only when more than one order is pending.
            btnPageUp.setVisible(cateSM.getShowTakeOutOrderinfoDatas().size()>1);
            btnPageDown.setVisible(cateSM.getShowTakeOutOrderinfoDatas().size()>1);
            // At the first position, or when the order is missing (index -1), the previous arrow
            // gets the inactive icon.
            if(cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) <= 0){
                btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
            } else {
                btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
            }
            // With a single order, index 0 equals size-1, so the next arrow also gets the inactive
            // icon.
            if(cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) == cateSM.getShowTakeOutOrderinfoDatas().size()-1){
                btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
            } else {
                btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
            }

        }
    }

    /**
     * Steps back one order. At the first position it shows a toast saying this is already the
     * first order, and nothing moves.
     */
    @FXML
    public  void onLast(){
        if(curOrderInfoData != null) {
            if(cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) <= 0) {
                CateDialogHelper.showToastDialog("当前已经是第一条订单了", 1);
            } else {
                curOrderInfoData = cateSM.getShowTakeOutOrderinfoDatas().get((cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) - 1));
                initData();
            }
        }
    }

    /**
     * Steps forward one order. At the last position it shows a toast instead of moving.
     */
    @FXML
    public  void onNext(){
        if(curOrderInfoData != null) {
            if(cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) == cateSM.getShowTakeOutOrderinfoDatas().size()-1) {
                CateDialogHelper.showToastDialog("当前已经是最一条订单了", 1);
            } else {
                curOrderInfoData = cateSM.getShowTakeOutOrderinfoDatas().get((cateSM.getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) + 1));
                initData();
            }
        }
    }

    /**
     * The dialog closes before the switch to the main pane. The takeout view is set up only if a
     * MainPaneController instance is registered.
     */
    @FXML
    public void onGoDealWith(){
        close();
        CateAppManager.getInstance().go2MainPane();
        if(MXController.getController(MainPaneController.class) != null) {
            MXController.getController(MainPaneController.class).initTakeout();
        }
    }

    @FXML
    public void onClose(){
        close();
    }
}
