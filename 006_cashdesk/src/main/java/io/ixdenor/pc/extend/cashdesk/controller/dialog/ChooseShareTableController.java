/*
 * Lets the user pick one of the tables linked to the current table. Each time the dialog starts,
 * onStartRepeat reads the current table from the serializable manager and initData rebuilds one
 * toggle button per linked table in a shared ToggleGroup. The group listener records the picked
 * table. onConfirm closes and passes it to the listener only when one has been picked.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

/**
 * 选择同台餐桌
 */

public class ChooseShareTableController extends MXDialogController {

    public static String PANE_NAME = "dialog/choose_share_table";
    @FXML
    private FlowPane flowpaneTable;
    @FXML
    private Button buttonConfirm;

    private final ToggleGroup tableGroup = new ToggleGroup();
    /**
     * Copy of the current table's share list. It is refilled in place on each start rather than
     * replaced.
     */
    private ArrayList<SubbranchTableData> currTableDataList;

    private SubbranchTableData selectedTableData;
    private SubbranchTableData currTableData;

    private ChooseShareTableListner chooseShareTableListner;

    @Override
    protected void onCreate() {
        currTableDataList = new ArrayList<>();
    }

    private void initData() {
        // Clearing the previous pick means confirming right after the dialog opens does nothing
        // until a button is chosen.
        selectedTableData = null;
        flowpaneTable.getChildren().clear();
        currTableDataList.clear();
        currTableDataList.addAll(currTableData.getShareTableDataList());
        for (SubbranchTableData table : currTableDataList) {
            ToggleButton tgb = new ToggleButton();
            tgb.setText(table.getTableName());
            tgb.setToggleGroup(tableGroup);
            tgb.setUserData(table);
            flowpaneTable.getChildren().add(tgb);
        }
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // currTableData must be set before initData, which reads its share list.
        currTableData = CateSerializableManager.getInstance().getCurrSubbranchTableData();
        initData();
    }

    @Override
    protected void onControl() {
        tableGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // A null new value is ignored, so selectedTableData keeps the last picked table.
            if (newValue != null) {
                selectedTableData = (SubbranchTableData) newValue.getUserData();
            }
        });
    }

    public interface TableSelectListener {
        void onListening(SubbranchTableData tableData);
    }

    public void setChooseShareTableListner(ChooseShareTableListner chooseShareTableListner) {
        this.chooseShareTableListner = chooseShareTableListner;
    }

    @FXML
    public void onConfirm() {
        if (selectedTableData != null) {
            close();
            // chooseShareTableListner is called without a null check, after the dialog has closed.
            chooseShareTableListner.onChooseListener(selectedTableData);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    public interface ChooseShareTableListner {
        void onChooseListener(SubbranchTableData subbranchTableData);
    }
}
