/*
 * Fills one summary row of a self-pickup order list from an OrderInfoData item: position, phone,
 * source badge, delivery status, received amount, create time, product count and booking time.
 * initialize keeps four label texts as format templates, and initView fills them with the item's
 * values. For paid orders, the received amount is looked up in the order trade table through
 * CateAppManager using the item's trade id.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class TakeselfMoreOrderCellController implements MXListCellController<OrderInfoData> {

    public static final String PANE_NAME = "listcell/takeself_more_order_list_cell";

    @FXML
    private Label lbIndex;
    @FXML
    private Label lbPhone;
    @FXML
    private Label lbTakeStus;
    @FXML
    private Label lbRevice;
    @FXML
    private Label lbCreateTime;
    @FXML
    private Label lbCount;
    @FXML
    private Label lbTakeTime;
    /**
     * Format templates read from FXML in initialize, before initView overwrites the labels.
     */
    private String lbReviceText;
    private String lbCreateTimeText;
    private String lbCountText;
    private String lbTakeTimeText;
    @FXML
    private ImageView imgIsWx;

    /**
     * Must run before initView, since initView formats with these templates.
     */
    public void initialize(URL location, ResourceBundle resources) {

        this.lbReviceText = this.lbRevice.getText();
        this.lbCreateTimeText = this.lbCreateTime.getText();
        this.lbCountText = this.lbCount.getText();
        this.lbTakeTimeText = this.lbTakeTime.getText();
    }

    @Override
    public void initView(int index, OrderInfoData item, boolean empty) {

        // The index is zero-based, so the first row shows "1".
        lbIndex.setText(String.valueOf(index + 1));
        lbPhone.setText(item.getTelephone());
        // The image is always loaded. Only its visibility depends on the order source.
        imgIsWx.setImage(MXResourcesManager.getDataImage("order_source_wechat_label.png"));
        imgIsWx.setVisible(item.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX);//是否是微信订单
        // deliverStatus is used one-based, so status 1 reads the first entry. It must lie between
        // 1 and the array length, or the lookup throws.
        lbTakeStus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
        // Any earlier label-statusN class is removed before adding the current one, so exactly one
        // remains. For example, status 2 leaves "label-status2".
        lbTakeStus.getStyleClass().removeIf(style -> style.matches("label-status\\d+"));
        lbTakeStus.getStyleClass().add(new StringBuilder("label-status").append(item.getDeliverStatus()).toString());
        // A fully paid order shows the income amount looked up by trade id. Any other pay status
        // shows "——".
        lbRevice.setText(String.format(this.lbReviceText, item.getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY ? MXUtilsBigDecimal.bigDecimal2String_2(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().getIncomeAmountById(item.getTradeId())) : "——"));
        // Only hour and minute are shown, and the date part is dropped.
        lbCreateTime.setText(String.format(this.lbCreateTimeText, MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "HH:mm")));
        lbCount.setText(String.format(this.lbCountText, item.getProductCount()));
        lbTakeTime.setText(String.format(this.lbTakeTimeText, MXUtilsDateTime.date2String(item.getBookingTime().getTime(), "HH:mm")));
    }
}
