/*
 * Fills one row of the per-worker order summary from a WorkerOrderSumarry with its position,
 * worker name, order count, order amount and returned-order count. initView overwrites each of
 * these labels on every call, so a reused cell shows only the new item.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.data.WorkerOrderSumarry;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 表格 work 汇总 --- listcell 展示对象
 */
public class WorkerSumarryCellController implements MXListCellController<WorkerOrderSumarry>{

    public final static String PANE_NAME = "listcell/worker_sumarry_list_cell";

    @FXML
    private Label lbIndex;
    @FXML
    private Label lbWorkerName;
    @FXML
    private Label lbOrderCount;
    @FXML
    private Label lbProductTotalAmount;
    @FXML
    private Label lbReturnCount;

    /**
     * @param index 索引
     * @param data  数据
     * @param empty 该 CELL 是否是空白的 ( 不占项 )
     * @注意 该方法用于初始化显示数据，列表刷新动作会触发 CELL 重置
     */
    @Override
    public void initView(int index, WorkerOrderSumarry data, boolean empty) {
        // The zero-based index is shifted by one for display.
        lbIndex.setText(String.valueOf(index+1));
        lbWorkerName.setText(data.getWorkerName());
        lbOrderCount.setText(String.valueOf(data.getOrderCount()));
        // Only the amount gets the ￥ prefix, added in front of the helper's two-decimal string.
        lbProductTotalAmount.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(data.getOrderAmount())));
        lbReturnCount.setText(String.valueOf(data.getOrderBack()));
    }

    public void initialize(URL location, ResourceBundle resources) {

    }
}
