/*
 * Asks whether to act on the current table's order alone or on the orders of every table in its
 * combined group. On each open it collects the group's tables: the current table's own combine
 * list if that has more than one entry, otherwise the parent's list when combineId is nonzero. It
 * then lists the group's table names in a label and gathers their orders with the current table's
 * order first. The two buttons pass either the first order alone or the whole list to the
 * listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 选择单或多个账单
 */

public class CombineTableOrderController extends MXDialogController {

    public static String PANE_NAME = "dialog/combine_table_order";

    private SubbranchTableData currTableData;
    private ArrayList<SubbranchTableData> currTableDataList;
    @FXML
    private Label labelSingleTable;
    @FXML
    private Label labelMuchTable;
    private CombineTableOrderConfirmListener listener;
    private ArrayList<OrderInfoData> orderInfoDatas;

    public interface CombineTableOrderConfirmListener {
        void onCombineTableOrder(ArrayList<OrderInfoData> orderInfoDatas);
    }


    @Override
    protected void onCreate() {
        currTableDataList = new ArrayList<>();
        orderInfoDatas = new ArrayList<>();
    }

    @Override
    protected void onStartRepeat() {
        // The fields are reused across openings, so both lists are cleared before being refilled.
        orderInfoDatas.clear();
        currTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
        labelSingleTable.setText(currTableData.getTableName());
        currTableDataList.clear();
        // For example, a parent table with entries [A, B, C] uses all three. A child B has a
        // single entry and a nonzero combineId, so it uses its parent's list. A lone table leaves
        // both lists empty.
        if (currTableData.getCombineTableDataList().size() > 1) {
            currTableDataList.addAll(currTableData.getCombineTableDataList());
        } else {
            if (currTableData.getCombineId() != 0) {
                currTableDataList.addAll(currTableData.getParentData().getCombineTableDataList());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (SubbranchTableData data : currTableDataList) {
            // Builds the label text as, for example, "A; B; C; ", with a trailing separator.
            sb.append(String.format("%s; ", data.getTableName()));
            if (data.getOrderInfoData() != null) {
                // 当前桌台的账单排在第一位
                if (currTableData.getOrderInfoData() != null && data.getOrderInfoData() == currTableData.getOrderInfoData()) {
                    // The orders are compared by identity; the match goes to index 0 so
                    // onSingleOrder picks it.
                    orderInfoDatas.add(0, data.getOrderInfoData());
                } else {
                    orderInfoDatas.add(data.getOrderInfoData());
                }
            }
        }
        labelMuchTable.setText(sb.toString());
    }

    public void setCombineTableOrderConfirm(CombineTableOrderConfirmListener listener){
        this.listener=listener;
    }

    @FXML
    public void onSingleOrder(){
        if (listener!=null){
            ArrayList<OrderInfoData> infoDatas = new ArrayList<>();
            // Needs at least one collected order, or get(0) throws. If the current table has no
            // order, index 0 holds the first group table's order.
            infoDatas.add(orderInfoDatas.get(0));
            close();
            listener.onCombineTableOrder(infoDatas);
        }
    }

    @FXML
    public void onMuchOrder(){
        if (listener!=null){
            close();
            // Passes the field itself, which is cleared the next time the dialog opens.
            listener.onCombineTableOrder(orderInfoDatas);
        }
    }

    @FXML
    public void onCancel(){
        close();
    }


}
