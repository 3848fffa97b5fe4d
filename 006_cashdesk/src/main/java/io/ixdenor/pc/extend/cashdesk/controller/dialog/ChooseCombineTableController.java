/*
 * Dialog for picking tables to combine. Each showing rebuilds a flow pane with one toggle button
 * per current order, labelled with the order's table name and carrying the order as its user data.
 * Confirm collects the orders of all selected buttons in pane order, closes, and hands the list to
 * the ChooseCombineTableListner.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;

/**
 * 并桌选择桌台
 */
public class ChooseCombineTableController extends MXDialogController {


    public static String PANE_NAME = "dialog/choose_combine_table";

    @FXML
    private FlowPane flowpaneTable;
    @FXML
    private Button buttonConfirm;

    private ChooseCombineTableListner chooseCombineTableListner;
    /**
     * A copy of the manager's current orders, refilled on every showing.
     */
    private ArrayList<OrderInfoData> curOrderInforList;
    /**
     * The same list instance is cleared and refilled on each confirm and handed to the listener. A
     * listener that keeps the reference will see it change on the next confirm.
     */
    private ArrayList<OrderInfoData> selectedOrderInforList;


    @Override
    protected void onCreate() {
        curOrderInforList = new ArrayList<>();
        selectedOrderInforList = new ArrayList<>();
    }

    private void initData() {
        flowpaneTable.getChildren().clear();

        curOrderInforList.clear();
        curOrderInforList.addAll(CateSerializableManager.getInstance().getCurOrderInfoDatas());
        for (OrderInfoData data : curOrderInforList) {
            ToggleButton tgb = new ToggleButton();
            tgb.setText(data.getTableName());
            // The user data ties each button to its order, so confirm reads the order straight
            // from the button without matching indexes.
            tgb.setUserData(data);
            flowpaneTable.getChildren().add(tgb);
        }
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Rebuilding on every showing clears earlier selections and follows the current order set.
        initData();
    }

    @Override
    protected void onControl() {

    }

    @FXML
    public void onConfirm() {
        selectedOrderInforList.clear();
        for (Node node : flowpaneTable.getChildren()) {
            // The cast holds because initData adds only ToggleButtons to this pane.
            ToggleButton tg = (ToggleButton) node;
            if (tg.isSelected()) {
                selectedOrderInforList.add(((OrderInfoData) tg.getUserData()));
            }
        }
        close();
        //发送合并信息
        chooseCombineTableListner.onChooseListener(selectedOrderInforList);

    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setChooseCombineTableListner(ChooseCombineTableListner chooseCombineTableListner) {
        this.chooseCombineTableListner = chooseCombineTableListner;
    }

    public interface TableSelectListener {
        void onListening(SubbranchTableData tableData);
    }

    public interface ChooseCombineTableListner {
        void onChooseListener(ArrayList<OrderInfoData> orderInfoList);
    }
}
