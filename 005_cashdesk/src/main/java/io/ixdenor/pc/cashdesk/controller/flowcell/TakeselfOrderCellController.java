/*
 * Fills one self-pickup order card from an OrderInfoData: a masked phone with a source badge, the
 * true price, the order and pickup times, a status chip and a payment icon. The chip takes its
 * text from ApplicationConfig.ORDER_STATUS and its colours from DELIVER_STATUS_BACKGROUND, both
 * indexed by deliverStatus minus one. A cancelled order then overrides both. The payment icon
 * shows cash-on-delivery or prepaid according to tradeId, and is hidden for cancelled or refused
 * deliveries.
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

public class TakeselfOrderCellController extends MXPaneCellController<OrderInfoData>{

    public final static String PANE_NAME = "flowcell/takeself_order_flow_cell";
   
    @FXML private Label lbPhone;
    @FXML private Label lbAmount;
    @FXML private Label lbCreateTime;
    @FXML private Label lbTakeTime;
    @FXML private Label lbStatus;
    
  
    /**
     * Holds six chip styles, one per deliverStatus from 1 to 6. Any other status falls outside
     * this array at the lookup below.
     */
    private String[] DELIVER_STATUS_BACKGROUND = {"-fx-background-color: -mx-color-yellow;-fx-text-fill: white ;",
                                    "-fx-background-color: -mx-color-blue;-fx-text-fill: white ;",
                                    "-fx-background-color: white;-fx-text-fill: -mx-color-t1 ;",
                                    "-fx-background-color: -mx-color-red;-fx-text-fill: white ;",
                                    "-fx-background-color: #555555;-fx-text-fill: white ;",
                                    "-fx-background-color: rgb(134,161,186);-fx-text-fill: white ;"};
    
    @FXML private Label lbPayStatus;
    
    public void initView(int position) {
        OrderInfoData item = getData();
        if (item.getTelephone() != null && !item.getTelephone().isEmpty()) {
            
            StringBuffer buffer = new StringBuffer(item.getTelephone());
            // Applies the same masking as the takeout card, so 12345678901 shows as 123****8901.
            lbPhone.setText(buffer.replace(3, 7, "****").toString());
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
            // Without a phone, both the text and the badge are cleared.
            lbPhone.setText("");
            lbPhone.setGraphic(null);
        }
        
        lbAmount.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(item.getAllTruePrice())));
        
        lbCreateTime.setText(String.format("下单时间:%s",MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        
        // There is no fallback here: if getBookingTime() returns null, getTime() throws
        // NullPointerException.
        lbTakeTime.setText(String.format("取餐时间:%s",MXUtilsDateTime.date2String(item.getBookingTime().getTime(), "yyyy-MM-dd HH:mm")));

        lbStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus()-1]);
        lbStatus.setStyle(DELIVER_STATUS_BACKGROUND[item.getDeliverStatus()-1]);   
        // This check runs after the lookups, so a cancelled order still needs an in-range
        // deliverStatus before its chip is replaced with the grey 已取消 style.
        if (item.getOrderStatus() ==ApplicationConfig.ORDER_STATUS_CANCEL) {
            lbStatus.setText("已取消");
            lbStatus.setStyle("-fx-background-color: #555555;-fx-text-fill: white ;");  
        }
        
        // A tradeId of 0 picks the cash-on-delivery icon, and any other value picks the prepaid
        // one.
        if (item.getTradeId()==0) {
            lbPayStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("help_oneself_cash_on_delivery_icon.png")));
        }else {
            lbPayStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("help_oneself_prepaid_icon.png")));
            
        }
        // Visibility is set on both branches, so a later call with a different status never
        // inherits the hidden state.
        if (item.getDeliverStatus()==ApplicationConfig.DELIVER_STATUS_CANCEL||item.getDeliverStatus()==ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED) {
            lbPayStatus.setVisible(false);
        } else {
            lbPayStatus.setVisible(true);
        }
    }

}
