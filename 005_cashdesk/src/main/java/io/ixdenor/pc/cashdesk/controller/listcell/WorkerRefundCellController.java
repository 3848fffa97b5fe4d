/*
 * Fills one refund row for an OrderRefundData with its position, order id, the count of items
 * actually cancelled, and the refund fee. The fee goes through the two-decimal helper. Only
 * initView does any work; initialize is empty.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 表格 WorkerRefund --- listcell 展示对象
 */
public class WorkerRefundCellController implements MXListCellController<OrderRefundData>{

    public final static String PANE_NAME = "listcell/worker_refund_list_cell";
    @FXML
    private Label lbIndex;
    @FXML
    private Label lbOrderNum;
    @FXML
    private Label lbCancelCount;
    @FXML
    private Label lbCancelAmount;

    /**
     * @param index     索引
     * @param data  数据
     * @param empty     该 CELL 是否是空白的 ( 不占项 )
     * @注意 该方法用于初始化显示数据，列表刷新动作会触发 CELL 重置
     */
    @Override
    public void initView(int index, OrderRefundData data, boolean empty) {
        // The index starts at 0, so the first row shows 1.
        lbIndex.setText(String.valueOf(index+1));
        lbOrderNum.setText(data.getOrderId());
        lbCancelCount.setText(String.valueOf(data.getRealCancelCount()));
        lbCancelAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getRefundFee()));
    }

    public void initialize(URL location, ResourceBundle resources) {

    }
}
