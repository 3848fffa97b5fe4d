/*
 * Lets the user pick one of the tables sharing the current table and passes it to a listener. Each
 * onStartRepeat reads the current table from CateSerializableManager and rebuilds one ToggleButton
 * per shared table in a single ToggleGroup. The group listener records the choice, and a change in
 * the floor table's data rebuilds the buttons. onConfirm closes the dialog and reports whatever
 * table was recorded.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class ChooseShareTableController extends MXDialogController {
    public static String PANE_NAME = "dialog/choose_share_table";
    private ChooseShareTableListner chooseShareTableListner;

    @FXML
    private FlowPane flowpaneTable;
    @FXML
    private Button buttonConfirm;

    /**
     * A single group lives for the dialog's lifetime, so at most one table button is on at a time.
     */
    private final ToggleGroup tableGroup = new ToggleGroup();

    /**
     * Working copy of the shared table list, refilled from currTableData on each rebuild.
     */
    private ArrayList<SubbranchTableData> currTableDataList;
    private SubbranchTableData selectedTableData;
    private SubbranchTableData currTableData;

    @Override
    protected void onCreate() {
        currTableDataList = new ArrayList<>();
    }

    private void initData() {
        // Reset on each rebuild so a choice made on the old buttons is not reported after they are
        // gone.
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
        // Must be read before initData, which depends on it; later data-change rebuilds reuse this
        // same table object.
        currTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
        initData();
    }

    @Override
    protected void onControl() {
        tableGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // A null new value keeps the last chosen table.
            if (newValue != null) {
                selectedTableData = (SubbranchTableData) newValue.getUserData();
            }
        });
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(), (MXDataObserverFx) observer -> {
            initData();
        });
    }


    public void setChooseShareTableListner(ChooseShareTableListner chooseShareTableListner) {
        this.chooseShareTableListner = chooseShareTableListner;
    }


    @FXML
    public void onConfirm() {


        close();
        // selectedTableData is null when no table was clicked since the last rebuild, and that
        // null is passed on; chooseShareTableListner is called without a null check, so it must be
        // set before confirming.
        chooseShareTableListner.onChooseListener(selectedTableData);
    }

    @FXML
    public void onCancel() {
        close();
    }

    public interface ChooseShareTableListner {
        void onChooseListener(SubbranchTableData table);
    }

    public interface TableSelectListener {
        void onListening(SubbranchTableData table);
    }

}
