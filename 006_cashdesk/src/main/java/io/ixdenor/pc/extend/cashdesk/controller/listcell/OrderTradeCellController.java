/*
 * Renders one settled trade in a list cell: initView labels the row by its moduleKey, fills
 * amount, trade id, item count, duration and checkout time, and toggles the after-sale, free and
 * payment icons. initialize must run first because it loads the resource bundle whose
 * format_income_amount pattern initView uses, and it sets the WeChat and Alipay images that
 * initView only shows or hides.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class OrderTradeCellController implements MXListCellController<OrderTradeData> {

    public static final String PANE_NAME = "listcell/order_trade_list_cell";
    @FXML
    private Label lbPayableAmount;

    @FXML
    private Label lbTradeNumber;
    @FXML
    private Label lbProductCount;

    @FXML
    private Label lbEatDuration;

    @FXML
    private Label lbTableName;

    @FXML
    private Label lbCreateTime;


    @FXML
    private Label lbIsFree;

    @FXML
    private Label lbReFundStatus;

    //微信icon
    @FXML
    private ImageView imgIsWx;
    //支付宝icon
    @FXML
    private ImageView imgIsAli;

    //国际化
    private ResourceBundle resourceBundle;


    public void initialize(URL location, ResourceBundle resources) {

        // Uses the default bundle from MXUtilsResources, not the resources argument passed in.
        resourceBundle = MXUtilsResources.getDefaultResourceBundle();

        imgIsWx.setImage(MXResourcesManager.getDataImage("wechat_icon.png"));
        imgIsAli.setImage(MXResourcesManager.getDataImage("alipay_icon.png"));

    }

    @Override
    public void initView(int index, OrderTradeData currOrderTradeData, boolean empty) {
        // A null moduleKey throws in a String switch. Unknown keys clear the table name.
        switch (currOrderTradeData.getModuleKey()) {
            // eatIn rows show the trade's own table name; the other known modules show fixed
            // labels instead.
            case "eatIn":
                //堂食
                lbTableName.setText(currOrderTradeData.getTableName());
                break;
            case "takeOut":
                lbTableName.setText("外卖流水");
                break;
            case "selfTake":
                lbTableName.setText("自取流水");
                break;
            case "member":
                lbTableName.setText("钱包流水");
                break;
            default:
                lbTableName.setText("");
                break;
        }
        lbPayableAmount.setText(currOrderTradeData.getIncomeAmount().toString());
        lbTradeNumber.setText(String.format("流水号:%s", String.valueOf(currOrderTradeData.getId())));
        lbProductCount.setText(String.format("点餐数量:%s", currOrderTradeData.calculateOrderDetailCount()));
        lbEatDuration.setText(String.format("就餐时长:%s", currOrderTradeData.calculateDurationTime()));
        lbCreateTime.setText(String.format("结账时间:%s", MXUtilsDateTime.date2String(currOrderTradeData.getCreateTime())));

        // afterSaleStatus is used directly as an index into ApplicationConfig.AFTER_STATUS, and
        // only values above 0 reach that lookup.
        if (currOrderTradeData.getAfterSaleStatus() > 0) {
            lbReFundStatus.setVisible(true);
            lbReFundStatus.setManaged(true);
            lbReFundStatus.setText(ApplicationConfig.AFTER_STATUS[currOrderTradeData.getAfterSaleStatus()]);
        } else {
            lbReFundStatus.setVisible(false);
            lbReFundStatus.setManaged(false);
        }


        // This text, built with the format_income_amount pattern and two decimals, is what
        // lbPayableAmount finally shows.
        lbPayableAmount.setText(String.format(resourceBundle.getString("format_income_amount"), MXUtilsBigDecimal.bigDecimal2String_2(currOrderTradeData.getIncomeAmount())));
        lbIsFree.setVisible(currOrderTradeData.getOrderCouponType() == 2);
        lbIsFree.setManaged(currOrderTradeData.getOrderCouponType() == 2);

        boolean isWx = false;
        boolean isAli = false;

        // payTypeList is comma-separated and matched exactly: "wx,alipay" shows both icons, while
        // an entry such as " alipay" with a leading space matches neither.
        for (String type : currOrderTradeData.getPayTypeList().split(",")) {
            if (type.contentEquals("wx")) {
                isWx = true;
            }
            if (type.contentEquals("alipay")) {
                isAli = true;
            }

        }
        // Setting managed together with visible makes a hidden icon give up its layout space.
        imgIsWx.setVisible(isWx);
        imgIsWx.setManaged(isWx);
        imgIsAli.setVisible(isAli);
        imgIsAli.setManaged(isAli);


    }

}
