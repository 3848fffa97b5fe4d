/*
 * Fills one row of a list of checked-out orders from an OrderInfoData: position, order id, daily
 * serial number, total amount, account name and checkout time. initView sets all six labels on
 * every call, so a reused cell keeps nothing from the order it showed before.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class PayEatOrderCellController implements MXListCellController<OrderInfoData>
{

    public static final String PANE_NAME = "listcell/pay_eat_order_list_cell";

    @FXML
    Label lbIndex;
    @FXML
    Label lbOrderId;
    @FXML
    Label lbDailySerialNumber;
    @FXML
    Label lbOrderAmount;
    @FXML
    Label lbUserName;
    @FXML
    Label lbCheckoutTime;

    @Override
    public void initView(int index, OrderInfoData item, boolean empty)
    {
        // index is zero-based, so the first row shows 1.
        lbIndex.setText(String.valueOf(index + 1));   // 排序序号
        lbOrderId.setText(String.valueOf(item.getId()));  // 订单号
        lbDailySerialNumber.setText(item.getDailySerialNumber()); // 当日流水号
        lbOrderAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getAllTruePrice()))); // 订单金额
        // A null or empty username shows 无 instead.
        lbUserName.setText(item.getUsername() != null && !item.getUsername().isEmpty() ? item.getUsername() : "无"); // 账号名
        // 买单时间
        lbCheckoutTime.setText(MXUtilsDateTime.date2String(item.getCheckoutTime().getTime(), "yyyy-MM-dd HH:mm"));
    }

}
