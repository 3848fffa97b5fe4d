/*
 * Flow-pane dialog for moving order lines to another table. setDataList works out the current
 * table group, shows it in the label, and fills flowTable with every table from
 * CateSerializableManager that is not in that group; it fills flowProduct with the lines. Clicking
 * a table cell moves the single selection flag onto that table and redraws the cells. Clicking a
 * product cell calls the cell controller's select. onConfirm moves selectedDatas from the table
 * reported by getCurSubbranchTableData to the chosen table.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXPaneCellManager;
import javafx.event.EventHandler;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.ProductTurnCellController;
import io.ixdenor.pc.cashdesk.controller.flowcell.ProductTurnTableCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class ProductTurnTableController extends MXDialogController {
    public static String PANE_NAME = "dialog/product_turn_table";

    @FXML
    private Label labelTable;

    @FXML
    private FlowPane flowProduct;

    private MXPaneCellManager<OrderDetailData> productFlowManager;

    private ArrayList<OrderDetailData> selectedDatas;

    @FXML
    private FlowPane flowTable;
    private MXPaneCellManager<SubbranchTableData> tableFlowManager;
    private ArrayList<SubbranchTableData> tableDataList;

    private SubbranchTableData selectTableData;

    private ArrayList<SubbranchTableData> curTableList;//选中的所有餐台
    private ArrayList<OrderDetailData> dataList;//要转单的所有产品


    private ResourceBundle rb;

    @Override
    protected void onCreate() {
        rb = MXUtilsResources.getDefaultResourceBundle();
        selectedDatas = new ArrayList<>();
        dataList = new ArrayList<>();
        tableDataList = new ArrayList<>();
        curTableList = new ArrayList<>();
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        selectedDatas.clear();
        if (selectTableData != null) {
            selectTableData.setTurnIsSelected(false);
            selectTableData = null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onControl() {
        // setDataList relies on tableFlowManager being created here. The click handler gets the
        // cell controller from the node's user data, unflags the previous table, flags the new one
        // and redraws all cells to show the change.
        tableFlowManager = new MXPaneCellManager<>(flowTable, "flowcell/product_turn_table_flow_cell", (EventHandler<MouseEvent>) event -> {
            ProductTurnTableCellController controller = (ProductTurnTableCellController) ((Node) event.getSource()).getUserData();
            if (selectTableData != null) {
                selectTableData.setTurnIsSelected(false);
            }
            selectTableData = controller.getData();
            selectTableData.setTurnIsSelected(true);
            tableFlowManager.initDatas(tableDataList);
        });
    }

    /**
     * Only membership in the current group excludes a table; status is not checked here.
     */
    private void initTableData(ArrayList<SubbranchTableData> curTableDataList) {
        tableDataList.clear();

        for (SubbranchTableData data : CateSerializableManager.getInstance().getTableDatas()) {
            if (!curTableDataList.contains(data)) {
                tableDataList.add(data);
            }

        }

        tableFlowManager.initDatas(tableDataList);
    }

    @SuppressWarnings("unchecked")
    private void initProductData() {
        // A new cell manager is built on each setDataList call, bound to the list just stored.
        productFlowManager = new MXPaneCellManager<>(flowProduct, "flowcell/product_turn_flow_cell", (EventHandler<MouseEvent>) event -> {
            ProductTurnCellController controller = (ProductTurnCellController) ((Node) event.getSource()).getUserData();
            controller.select();
        });
        productFlowManager.initDatas(dataList);
    }

    public ArrayList<OrderDetailData> getSelectedDatas() {
        return selectedDatas;
    }

    public void setDataList(ArrayList<OrderDetailData> dataList, SubbranchTableData data) {
        StringBuilder sb = new StringBuilder();
        curTableList.clear();
        // A table holding a combined list of more than one table brings in the whole group. A
        // member (non-zero combineId) brings in its parent's group; otherwise the table stands
        // alone.
        if (data.getCombineTableDataList().size() > 1) {
            curTableList.addAll(data.getCombineTableDataList());
        } else if (data.getCombineId() != 0) {
            curTableList.addAll(data.getParentData().getCombineTableDataList());
        } else {
            curTableList.add(data);
        }

        // Joins names with underscores and drops the leading one: tables A1 and A2 give "A1_A2".
        for (SubbranchTableData table : curTableList) {
            sb.append("_").append(table.getTableName());
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        sb.trimToSize();
        labelTable.setText(String.format("当前餐桌：%s", sb));
        this.dataList = dataList;
        initTableData(curTableList);
        initProductData();
    }

    @FXML
    public void onConfirm() {
        // Returns silently when no line has been chosen.
        if (selectedDatas.size() == 0) {
            return;
        }
        if(selectTableData != null){
            // If the transfer reports failure, a toast is shown, but the dialog closes either way.
            if(!CateAppManager.getInstance().getRestaurantWorker().shiftProduct(CateSerializableManager.getInstance().getCurSubbranchTableData(),selectTableData, selectedDatas,CateSerializableManager.getInstance().getCurStaffAccountData().getRealName(), true,"",CateSerializableManager.getInstance().getCurStaffAccountData().getId())){
                CateDialogHelper.showToastDialog(rb.getString("tips_the_table_had_checkout"),1);
            }
            close();
        }else{
            CateDialogHelper.showToastDialog(rb.getString("tips_choose_a_table_please"), 1);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }
}
