/*
 * Fills one takeout order card from an OrderInfoData: a masked phone with a source badge, the true
 * price, the creation time, the delivery time and the delivery status. The delivery status indexes
 * the TAKEOUT_ORDER_STATUS text and style arrays directly, so it must lie within their bounds. The
 * pay-status label is always hidden.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class TakeoutOrderCellController extends MXPaneCellController<OrderInfoData>{

    public final static String PANE_NAME = "flowcell/takeout_order_flow_cell";
   
    @FXML private Label lbPhone;
    @FXML private Label lbAmount;
    @FXML private Label lbCreateTime;
    @FXML private Label lbTakeTime;
    @FXML private Label lbStatus;
    @FXML private Label lbPayStatus;
    
    public void initView(int positio) {
        OrderInfoData item = getData();
        if (item.getTelephone() != null && !item.getTelephone().isEmpty()) {
            StringBuffer buffer = new StringBuffer(item.getTelephone());
            // Characters 3 to 6 become ****, so 12345678901 turns into 123****8901. A number of 3
            // to 6 characters has its whole tail replaced, and one shorter than 3 makes replace
            // throw StringIndexOutOfBoundsException.
            lbPhone.setText(buffer.replace(3, 7, "****").toString());
            // Source codes 1 to 4 pick a badge. Any other code clears the graphic.
            switch (item.getOrderFrom()) {
            case ApplicationConfig.ORDER_FROM_WX:
                lbPhone.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_wechat_label.png")));
                break;
            case ApplicationConfig.ORDER_FROM_MAIN_CLIENT:
                lbPhone.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_master_cashier_label.png")));
                break;
            case ApplicationConfig.ORDER_FROM_EXTENTION_CLIENT:
                lbPhone.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_point_machine_label.png")));
                break;
            case ApplicationConfig.ORDER_FROM_ALIPAY:
                lbPhone.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_alipay_label.png")));
                break;
            default:
                lbPhone.setGraphic(null);
                break;
            }
        } else {
            lbPhone.setGraphic(null);
        }
        
        lbAmount.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(item.getAllTruePrice())));
        
        lbCreateTime.setText(String.format("下单时间:%s",MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        
        // A booking time that parses to a negative value, or any failure including a null booking
        // time, shows the as-soon-as-possible text instead of a clock time.
        try {
            if (MXUtilsDateTime.string2LongDate(item.getBookingTime().toString()) < 0) {
                lbTakeTime.setText("送达时间:尽快送达");
            } else {
                lbTakeTime.setText(String.format("送达时间:%s",MXUtilsDateTime.date2String(item.getBookingTime().getTime(), "yyyy-MM-dd HH:mm")));
            }
        }catch (Exception e) {
            lbTakeTime.setText("送达时间:尽快送达");
        }
        // Unlike the self-pickup card, deliverStatus is a zero-based index here.
        lbStatus.setText(ApplicationConfig.TAKEOUT_ORDER_STATUS[item.getDeliverStatus()]);
        lbStatus.setStyle(ApplicationConfig.TAKEOUT_ORDER_STATUS_STYLE[item.getDeliverStatus()]);  
        
        lbPayStatus.setVisible(false);
        
    }

}
