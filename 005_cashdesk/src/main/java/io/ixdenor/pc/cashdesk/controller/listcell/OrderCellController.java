/*
 * Fills one order card. initialize saves each label's layout text as a format pattern and caches
 * the table manager and resource bundle. initView looks up the order's trade and takes one of two
 * paths. Without a trade, the amount is summed from detail lines with privileges, and a
 * waiting-for-cashier badge may show. With a trade, the income amount, refund status, re-checkout
 * badge and free-order badge come from the trade. Then the source icon, delivery badge, serial
 * number, short order number, waiter, count and table labels are set.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * 类描述：订单
 */
public class OrderCellController implements MXListCellController<OrderInfoData> {

    public static final String PANE_NAME = "listcell/order_list_cell";

    @FXML
    private Label lbTakeNumber;
    @FXML
    private Label lbPayableAmount;
    @FXML
    private Label lbOrderNumber;
    @FXML
    private Label lbWaiterName;
    @FXML
    private Label lbProductCount;
    @FXML
    private Label lbTableName;
    @FXML
    private Label lbEatCount;

    @FXML
    private Label lbOrderStatus;

    /**
     * 重新结账
     */
    @FXML
    private Label lbNeedPay;

    /**
     * 免单订单
     */
    @FXML
    private Label lbIsFree;

    /**
     * 订单退款状态标签
     */
    @FXML
    private Label lbReFundStatus;

    /**
     * 微信/支付宝订单标识
     */
    @FXML
    private ImageView imgIsWx;

    /**
     * Patterns captured from the labels' starting text; values appear only where that layout text
     * has placeholders.
     */
    private String fmtTakeNumber;
    private String fmtOrderNumber;
    private String fmtWaiterName;
    private String fmtProductCount;
    private String fmtTableName;
    private String fmtEatCount;

    private CateDatabaseManager cateTable;

    private ResourceBundle resourceBundle;

    public void initialize(URL location, ResourceBundle resources) {
        // Must run before any initView, since setText later replaces the text and the pattern
        // cannot be read back.
        fmtTakeNumber = lbTakeNumber.getText();
        fmtOrderNumber = lbOrderNumber.getText();
        fmtWaiterName = lbWaiterName.getText();
        fmtProductCount = lbProductCount.getText();
        fmtTableName = lbTableName.getText();
        fmtEatCount = lbEatCount.getText();

        cateTable = CateAppManager.getInstance().getCateTableManager();
        resourceBundle = MXUtilsResources.getDefaultResourceBundle();
    }

    @Override
    public void initView(int index, OrderInfoData order, boolean empty) {
        // A null result means no trade exists for this trade id; that decides both branches below
        // and the fallback for the source icon.
        OrderTradeData tradeData = cateTable.getOrderTradeTable().findDataById(order.getTradeId());
        if (tradeData == null) {
            // The amount is computed from the detail lines returned by
            // findDataListByOrderIdNotPackage, with privileges applied, then shown as a
            // two-decimal string.
            lbPayableAmount.setText(String.format(resourceBundle.getString("format_payable_amonut"), MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderIdNotPackage(order.getId())))));
            // 判断订单状态
            if (order.getDeliverStatus() != ApplicationConfig.DELIVER_STATUS_CANCEL && order.getDeliverStatus() != ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED) {
                // Without a trade, the badge reads waiting-for-cashier unless the order was
                // cancelled or refused.
                lbNeedPay.setVisible(true);
                lbNeedPay.setManaged(true);

                lbNeedPay.setText(resourceBundle.getString("radiobutton_wait_cashier"));
            } else {
                lbNeedPay.setVisible(false);
                lbNeedPay.setManaged(false);
            }
            lbIsFree.setVisible(false);
            lbIsFree.setManaged(false);
            lbReFundStatus.setVisible(false);
            lbReFundStatus.setManaged(false);
        } else {
            // A positive afterSaleStatus indexes AFTER_STATUS directly, e.g. status 2 shows
            // AFTER_STATUS[2]; zero or below hides the label.
            if (tradeData.getAfterSaleStatus() > 0) {
                lbReFundStatus.setVisible(true);
                lbReFundStatus.setManaged(true);
                lbReFundStatus.setText(ApplicationConfig.AFTER_STATUS[tradeData.getAfterSaleStatus()]);
            } else {
                lbReFundStatus.setVisible(false);
                lbReFundStatus.setManaged(false);
            }
            // This branch passes the raw income amount to the pattern, not the two-decimal string
            // used when no trade exists.
            lbPayableAmount.setText(String.format(resourceBundle.getString("format_income_amount"), tradeData.getIncomeAmount()));
            lbNeedPay.setVisible(tradeData.getTradeStatus() == ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT);
            lbNeedPay.setManaged(tradeData.getTradeStatus() == ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT);
            lbIsFree.setVisible(tradeData.getOrderCouponType() == ApplicationConfig.ORDER_COUPON_TYPE_FREE);
            lbIsFree.setManaged(tradeData.getOrderCouponType() == ApplicationConfig.ORDER_COUPON_TYPE_FREE);
            // Text is replaced only for re-checkout; in every other case the label is already
            // hidden above.
            if (tradeData.getTradeStatus() == ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT) {
                lbNeedPay.setText("待重新结账");

            }
        }

        // An explicit WeChat or Alipay source decides the icon first. Other sources fall back to
        // the trade's payTypeList, checking "wx" before "alipay", so a list with both shows the
        // WeChat icon.
        switch (order.getOrderFrom()) {
            case ApplicationConfig.ORDER_FROM_WX: {
                imgIsWx.setVisible(true);
                imgIsWx.setManaged(true);
                imgIsWx.setImage(MXResourcesManager.getDataImage("order_source_wechat_label.png"));
            }
            break;
            case ApplicationConfig.ORDER_FROM_ALIPAY: {
                imgIsWx.setVisible(true);
                imgIsWx.setManaged(true);
                imgIsWx.setImage(MXResourcesManager.getDataImage("payment_way_alipay_label.png"));
            }
            break;
            default: {
                // 先根据 tradeId 找到 trade 信息，再根据 payTypeList 判断
                if (tradeData == null) {
                    imgIsWx.setVisible(false);
                    imgIsWx.setManaged(false);
                } else {
                    if (tradeData.getPayTypeList().contains("wx")) {
                        imgIsWx.setImage(MXResourcesManager.getDataImage("order_source_wechat_label.png"));
                        imgIsWx.setVisible(true);
                        imgIsWx.setManaged(true);
                    } else if (tradeData.getPayTypeList().contains("alipay")) {
                        imgIsWx.setImage(MXResourcesManager.getDataImage("payment_way_alipay_label.png"));
                        imgIsWx.setVisible(true);
                        imgIsWx.setManaged(true);
                    } else {
                        imgIsWx.setVisible(false);
                        imgIsWx.setManaged(false);
                    }
                }
            }
        }
        // Ordered and complete statuses show no badge. Other statuses index ORDER_STATUS and
        // ORDER_STATUS_BACKGROUND with status minus one, e.g. status 1 uses entry 0.
        if (order.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED || order.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_COMPLETE) {
            lbOrderStatus.setVisible(false);
            lbOrderStatus.setManaged(false);
        } else {
            lbOrderStatus.setText(ApplicationConfig.ORDER_STATUS[order.getDeliverStatus() - 1]);
            lbOrderStatus.setStyle(ApplicationConfig.ORDER_STATUS_BACKGROUND[order.getDeliverStatus() - 1]);
            lbOrderStatus.setVisible(true);
            lbOrderStatus.setManaged(true);
        }
        // An empty daily serial number shows "0000".
        lbTakeNumber.setText(String.format(fmtTakeNumber, order.getDailySerialNumber().isEmpty() ? "0000" : order.getDailySerialNumber()));
        // Only the id's digits from position 12 onward are shown, e.g. a 16-digit id shows its
        // last 4.
        lbOrderNumber.setText(String.format(fmtOrderNumber, String.valueOf(order.getId()).substring(12)));

        // The staff table name comes first, then the name stored on the order, then a dash when
        // both are empty.
        String waiterName = cateTable.getStaffAccountTable().findNameById(order.getUserId());
        if (waiterName.isEmpty()) {
            // 如果用户ID找不到，则取订单的名称
            if (order.getUsername().isEmpty()) {
                lbWaiterName.setText(String.format(fmtWaiterName, "——"));
            } else {
                lbWaiterName.setText(String.format(fmtWaiterName, order.getUsername()));
            }
        } else {
            lbWaiterName.setText(String.format(fmtWaiterName, waiterName));
        }

        lbProductCount.setText(String.format(fmtProductCount, order.getProductCount()));
        // An empty table name shows a dash.
        lbTableName.setText(String.format(fmtTableName, order.getTableName().isEmpty() ? "——" : order.getTableName()));
        lbEatCount.setText(String.format(fmtEatCount, order.getPeopleCount()));
    }
}
