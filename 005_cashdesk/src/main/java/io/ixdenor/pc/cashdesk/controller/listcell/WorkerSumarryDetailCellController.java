/*
 * Fills one detail row of a worker summary from a WorkerSumarryDetail with its order number,
 * cancelled count and amount, product count and order amount. Each getter already returns text, so
 * the values go to the labels unchanged with no formatting here. index and empty are not used.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.data.WorkerSumarryDetail;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 表格 WorkerSumarryDetail --- listcell 展示对象
 */
public class WorkerSumarryDetailCellController implements MXListCellController<WorkerSumarryDetail>{

    public final static String PANE_NAME = "listcell/worker_sumarry_detail_list_cell";

    @FXML
    private Label lbOrderNum;
    @FXML
    private Label lbCancelCount;
    @FXML
    private Label lbCancelAmount;
    @FXML
    private Label lbProductCount;
    @FXML
    private Label lbOrderAmount;

    /**
     * @param index 索引
     * @param data  数据
     * @param empty 该 CELL 是否是空白的 ( 不占项 )
     * @注意 该方法用于初始化显示数据，列表刷新动作会触发 CELL 重置
     */
    @Override
    public void initView(int index, WorkerSumarryDetail data, boolean empty) {
        // Each label is overwritten on every call, so nothing from an item shown earlier stays
        // after reuse.
        lbOrderNum.setText(data.getOrderNum());
        lbCancelCount.setText(data.getCancelCount());
        lbCancelAmount.setText(data.getCancelAmount());
        lbProductCount.setText(data.getProductCount());
        lbOrderAmount.setText(data.getOrderAmount());
    }

    public void initialize(URL location, ResourceBundle resources) {

    }
}
