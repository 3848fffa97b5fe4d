/*
 * Fills one order card in a flow list from an OrderInfoData: a status badge, the card styling, the
 * amount, the table name, the operator name, an online-source icon and a shortened order number.
 * initialize fetches the table manager and the settings singleton once, and initView then runs for
 * each bound order. initView looks up the order's trade record, which decides both the amount text
 * and, for orders from other sources, which payment icon appears. The styling branch is chosen by
 * the current subbranch's online method and then by the order's deliver status. Each branch sets
 * the styles of the same labels again, so values from an earlier order are replaced.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class OrderModelCellController extends MXPaneCellController<OrderInfoData> {
    public static final String PANE_NAME = "flowcell/order_model_flow_cell";

    @FXML private Label lbNumber;
    @FXML private Label lbOrderStatus;
    @FXML private Label lbOrderAmount;
    @FXML private Label lbTableName;
    @FXML private Label lbOrderOpreateName;
    @FXML private VBox vbContent;
    @FXML private ImageView imgIsOnline;

    /**
     * Both managers are assigned in initialize, and initView reads them, so initView only works
     * after the FXML load has run initialize.
     */
    private CateDatabaseManager cateTable;
    private CateSerializableManager cateSM;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        cateTable = CateAppManager.getInstance().getCateTableManager();
        cateSM = CateSerializableManager.getInstance();
    }

    public void initView(int position) {
        final OrderInfoData order = getData();
        // A null result sends the amount to the detail-based total below and hides the icon for
        // orders from other sources.
        final OrderTradeData tradeData =cateTable.getOrderTradeTable().findDataById(order.getTradeId());
        // In eat-then-pay mode only the badge changes: a tradeId of 0 or a TRUE re-checkout flag
        // shows the awaiting-checkout text on one background, and anything else shows the
        // checked-out text. The card's style classes are left as they were in this branch.
        if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_EAT_PAY) {
            this.lbOrderStatus.setText(order.getTradeId() == 0L || order.getIsReCheckout() == MixunTableData.TRUE ? "待收银" : "已收银");
            this.lbOrderStatus.setStyle(order.getTradeId() == 0L || order.getIsReCheckout() == MixunTableData.TRUE ? "-fx-background-color: #e7402b;" : "-fx-background-color: #07121c;");
        } else {
        // Both classes are stripped before one is added back, so the card never carries both the
        // normal and the waste background.
        this.vbContent.getStyleClass().removeAll("bg-normal", "bg-waste");
        // Ordered and completed orders show the same payment-based badge as eat-then-pay mode,
        // with white text and the normal card colours.
        if(order.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED || order.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_COMPLETE) {
            this.lbOrderStatus.setText(order.getTradeId() == 0L || order.getIsReCheckout() == MixunTableData.TRUE ? "待收银" : "已收银");
            this.lbOrderStatus.setStyle(order.getTradeId() == 0L || order.getIsReCheckout() == MixunTableData.TRUE ? "-fx-background-color: #e7402b;-fx-text-fill: white;" : "-fx-background-color: #07121c;-fx-text-fill: white;");

            this.vbContent.getStyleClass().add("bg-normal");
            this.lbNumber.setStyle("-fx-text-fill: #333333;");
            this.lbOrderAmount.setStyle("-fx-text-fill: #E7402b;");
            this.lbTableName.setStyle("-fx-background-color: #979797 ;");
            this.lbOrderOpreateName.setStyle("-fx-background-color: #979797 ;");
        } else {
            this.vbContent.getStyleClass().clear();
            // Other statuses index the text and background arrays by deliverStatus - 1, so status
            // 1 reads element 0. A status of 0, or one above the array length, throws
            // ArrayIndexOutOfBoundsException.
            this.lbOrderStatus.setText(ApplicationConfig.ORDER_STATUS[order.getDeliverStatus() - 1]);
            this.lbOrderStatus.setStyle(ApplicationConfig.ORDER_STATUS_BACKGROUND_MUL[order.getDeliverStatus() - 1]);
            this.lbOrderStatus.setVisible(true);
            this.lbOrderStatus.setManaged(true);
            // Cancelled and refused orders get the waste background, white text and translucent
            // dark tags. Every other status keeps the normal colours.
            if(order.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL || order.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED) {
                this.vbContent.getStyleClass().add("bg-waste");
                this.lbNumber.setStyle("-fx-text-fill: white;");
                this.lbOrderStatus.setStyle("-fx-text-fill: #333333;-fx-background-color: white;");
                this.lbOrderAmount.setStyle("-fx-text-fill: white;");
                this.lbTableName.setStyle("-fx-background-color: rgba(0,0,0,0.4);");
                this.lbOrderOpreateName.setStyle("-fx-background-color: rgba(0,0,0,0.4);");
            } else {
                this.vbContent.getStyleClass().add("bg-normal");
                this.lbNumber.setStyle("-fx-text-fill: #333333;");
                // This replaces the badge style set above it, putting white text in front of the
                // array's background style.
                this.lbOrderStatus.setStyle("-fx-text-fill: white;" + ApplicationConfig.ORDER_STATUS_BACKGROUND_MUL[order.getDeliverStatus() - 1]);
                this.lbOrderAmount.setStyle("-fx-text-fill: #E7402b;");
                this.lbTableName.setStyle("-fx-background-color: #979797 ;");
                this.lbOrderOpreateName.setStyle("-fx-background-color: #979797 ;");
            }
        }
        }

        //金额
        if(tradeData == null) {
            // With no trade, the total comes from getAllAmountWithPrivilege over the order's
            // details from findDataListByOrderIdNotPackage, and the helper renders it with two
            // decimals.
            this.lbOrderAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderIdNotPackage(order.getId())))));
        } else {
            // With a trade, the income amount is inserted in its own string form rather than
            // through the two-decimal helper.
            this.lbOrderAmount.setText(String.format(String.format("￥%s", tradeData.getIncomeAmount())));
        }
        //桌台.房号
        if(order.getTableName() == null || order.getTableName().isEmpty()) {
            this.lbTableName.setText("——");
        } else {
            this.lbTableName.setText(order.getTableName());
        }

        //操作人
        this.lbOrderOpreateName.setText(CateAppManager.getInstance().getCateTableManager().getStaffAccountTable().findNameById(order.getUserId()));

        //设置来源
        switch (order.getOrderFrom()) {
            case ApplicationConfig.ORDER_FROM_WX:
                this.imgIsOnline.setVisible(true);
                this.imgIsOnline.setManaged(true);
                this.imgIsOnline.setImage(MXResourcesManager.getDataImage("order_source_wechat_label.png"));
                break;
            case ApplicationConfig.ORDER_FROM_ALIPAY:
                this.imgIsOnline.setVisible(true);
                this.imgIsOnline.setManaged(true);
                this.imgIsOnline.setImage(MXResourcesManager.getDataImage("payment_way_alipay_label.png"));
                break;
            default:
                if(tradeData == null) {
                    this.imgIsOnline.setVisible(false);
                } else if (tradeData.getPayTypeList().contains("wx")) {
                    this.imgIsOnline.setImage(MXResourcesManager.getDataImage("order_source_wechat_label.png"));
                    this.imgIsOnline.setVisible(true);
                    this.imgIsOnline.setManaged(true);
                } else if (tradeData.getPayTypeList().contains("alipay")) {
                    this.imgIsOnline.setImage(MXResourcesManager.getDataImage("payment_way_alipay_label.png"));
                    this.imgIsOnline.setVisible(true);
                    this.imgIsOnline.setManaged(true);
                } else {
                    this.imgIsOnline.setVisible(false);
                    this.imgIsOnline.setManaged(false);
                }
                break;
        }
        // The icon's visibility, set above, picks the number prefix, and a visible icon adds a
        // leading space. substring(12) drops the first 12 characters of the id's decimal form, so
        // a 19-digit id shows its last 7 digits. An id shorter than 12 digits throws
        // StringIndexOutOfBoundsException.
        if(imgIsOnline.isVisible()) {
            this.lbNumber.setText(String.format(" NO.%s", String.valueOf(order.getId()).substring(12)));
        }else {
            this.lbNumber.setText(String.format("NO.%s", String.valueOf(order.getId()).substring(12)));
        }
    }
}
