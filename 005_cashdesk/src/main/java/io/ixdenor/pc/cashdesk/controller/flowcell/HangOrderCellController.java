/*
 * Card for a held order: initView fills in the take number, the price total to two decimals, a
 * shortened order number, the creation time and a customer name.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXSelectedCellController;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class HangOrderCellController extends MXSelectedCellController<OrderInfoData> {
    
    public static final String PANE_NAME = "flowcell/hang_order_flow_cell";
    
    @FXML Label lbTakeNum;
    @FXML Label lbAmount;
    @FXML Label lbOrderNum;
    @FXML Label lbTime;
    @FXML Label lbName;

    
    @Override
    public void initView(int position) {
        OrderInfoData item = getData();
        // An empty serial number is shown as 0000.
        lbTakeNum.setText(item.getDailySerialNumber().isEmpty() ? "0000" : item.getDailySerialNumber());
        lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getAllTruePrice())));
        // Only the last seven characters of the id are shown, e.g. id 1234567890123 gives
        // NO:7890123.
        lbOrderNum.setText(String.format("NO:%s", String.valueOf(item.getId()).substring(String.valueOf(item.getId()).length() - 7, String.valueOf(item.getId()).length())));
        lbTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
        // A non-empty username wins. Otherwise Alipay and WeChat orders show a fixed self-ordering
        // label, and orders from any other source show nothing.
        if(item.getUsername() !=null && !item.getUsername().isEmpty()){
            lbName.setText(item.getUsername());
        }else{
            if( item.getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY|| item.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX){
                lbName.setText("自助点餐");
            }else{
                lbName.setText("");
            }
        }

        // The tooltip repeats whichever name text was chosen, including an empty one.
        lbName.setTooltip(new Tooltip(lbName.getText()));
    }

}
