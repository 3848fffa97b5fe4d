/*
 * Fills one row of a fast-food order list from an OrderTradeData: the amount, serial number, item
 * count and checkout time, plus badges for refund status, free orders and the WeChat or Alipay
 * payment icons. initialize loads the resource bundle and sets the two icon images once. initView
 * then runs for each item, sets the texts and only switches each badge on or off.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class FastFoodOrderTradeCellController implements MXListCellController<OrderTradeData> {

    public static final String PANE_NAME = "listcell/fast_food_order_trade_list_cell";

    @FXML
    private Label lbPayableAmount;
    @FXML
    private Label lbTradeNumber;
    @FXML
    private Label lbProductCount;
    @FXML
    private Label lbCreateTime;
    @FXML
    private Label lbIsFree;
    @FXML
    private Label lbReFundStatus;

    @FXML
    private ImageView imgIsWx;
    @FXML
    private ImageView imgIsAli;

    private ResourceBundle resourceBundle;

    @Override
    public void initView(int index, OrderTradeData currOrderTradeData, boolean empty) {
        lbPayableAmount.setText(currOrderTradeData.getIncomeAmount().toString());
        lbTradeNumber.setText(String.format("流水号:%s", String.valueOf(currOrderTradeData.getId())));
        lbProductCount.setText(String.format("点餐数量:%s", currOrderTradeData.calculateOrderDetailCount()));
        lbCreateTime.setText(String.format("结账时间:%s", MXUtilsDateTime.date2String(currOrderTradeData.getCreateTime())));

        // A positive after-sale status indexes AFTER_STATUS directly, so status 2 shows
        // AFTER_STATUS[2]; zero or below hides the refund label.
        if(currOrderTradeData.getAfterSaleStatus() > 0 ){
            lbReFundStatus.setVisible(true);
            lbReFundStatus.setManaged(true);
            lbReFundStatus.setText(ApplicationConfig.AFTER_STATUS[currOrderTradeData.getAfterSaleStatus()]);
        }else{
            lbReFundStatus.setVisible(false);
            lbReFundStatus.setManaged(false);
        }

        // The amount text is finally set from the bundle's format_income_amount pattern, with the
        // income amount as its one argument.
        lbPayableAmount.setText(String.format(resourceBundle.getString("format_income_amount"), currOrderTradeData.getIncomeAmount()));
        lbIsFree.setVisible(currOrderTradeData.getOrderCouponType() == ApplicationConfig.ORDER_COUPON_TYPE_FREE);
        lbIsFree.setManaged(currOrderTradeData.getOrderCouponType() == ApplicationConfig.ORDER_COUPON_TYPE_FREE);
        // Pay types arrive as a comma-separated string, and a token must equal "wx" or "alipay"
        // exactly: "cash,wx" shows only the WeChat icon, and " wx" with a leading space shows
        // neither.
        String[] payList = currOrderTradeData.getPayTypeList().split(",");
        boolean hasWx = false;
        boolean hasAli = false;
        for (String payType : payList) {
            if (payType.contentEquals("wx")) {
                hasWx = true;
            }
            if (payType.contentEquals("alipay")) {
                hasAli = true;
            }
        }

        imgIsWx.setVisible(hasWx);
        imgIsWx.setManaged(hasWx);
        imgIsAli.setVisible(hasAli);
        imgIsAli.setManaged(hasAli);

    }

    public void initialize(URL location, ResourceBundle resources) {
        // The bundle comes from MXUtilsResources rather than the resources argument, and initView
        // needs it to format the amount.
        resourceBundle = MXUtilsResources.getDefaultResourceBundle();
        imgIsWx.setImage(MXResourcesManager.getDataImage("order_source_wechat_label.png"));
        imgIsAli.setImage(MXResourcesManager.getDataImage("payment_way_alipay_label.png"));
    }
}
