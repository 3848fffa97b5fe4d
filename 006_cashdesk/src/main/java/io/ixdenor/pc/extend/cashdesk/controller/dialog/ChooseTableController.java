/*
 * Two-level table picker. A ListView of floors is filled once in onCreate, sorted, with the
 * recheckout floor left out. Selecting a floor rebuilds the table toggle buttons, sorted by their
 * sort value. The ToggleGroup listener maps the pressed button back to its SubbranchTableData.
 * Confirm checks the optional people count and the table, then closes and notifies the listener.
 * Config flags decide whether the count row is shown and whether the cancel button can be hidden.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldInteger;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

/**
 * <p>ChooseTableController</p>
 * <p>
 * 选择餐桌
 */

public class ChooseTableController extends MXDialogController {
    public static String PANE_NAME = "dialog/choose_table";

    @FXML
    private FlowPane flowpaneTable;
    @FXML
    private ListView<SubbranchFloorData> listviewFloor;
    @FXML
    private Button buttonConfirm;
    @FXML
    private HBox hbEatCount;
    @FXML
    private MixunLabelFieldInteger lfiEatCount;
    private final ToggleGroup tableGroup = new ToggleGroup();
    private ArrayList<SubbranchFloorData> floorDatas;
    private ObservableList<SubbranchFloorData> floorObList;

    /**
     * Parallel to currTableDataList: the group listener takes a button's index here and reads the
     * table at the same index there.
     */
    private ArrayList<ToggleButton> currTableTGBList;
    private ArrayList<SubbranchTableData> currTableDataList;

    private SubbranchFloorData currFloorData;
    private SubbranchTableData selectedTableData;

    private TableSelectListener tableChooseListener;
    private ResourceBundle rb;
    @FXML
    private Button buttonCancel;

    @Override
    protected void onCreate() {
        rb = MXUtilsResources.getDefaultResourceBundle();
        floorDatas = new ArrayList<>();
        currTableDataList = new ArrayList<>();
        currTableTGBList = new ArrayList<>();

        // Each floor row is drawn from its own list-cell layout instead of the default text cell.
        listviewFloor.setCellFactory(MXListCell.forListView(SubbranchFloorData.class, "listcell/choose_table_list_cell"));

        initData();
    }

    private void initData() {
        floorDatas.clear();
        for (SubbranchFloorData subbranchFloorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values()) {
            if (subbranchFloorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId()) {
                floorDatas.add(subbranchFloorData);
            }
        }
        floorObList = FXCollections.observableArrayList(floorDatas);
        // Uses SubbranchFloorData's natural ordering, so that type must be Comparable.
        Collections.sort(floorObList);
        listviewFloor.setItems(floorObList);
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Each start resets the people count to 1, so a count from an earlier opening is not
        // carried over.
        lfiEatCount.getTextField().setText("1");
        hbEatCount.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_need_input_count", false));

    }

    /**
     * Hides the cancel button only when both isHide and the mode_table_order config are true; any
     * other combination shows it again. setManaged(false) also removes its space from the layout.
     */
    public void setBottomButton(boolean isHide){
        if (isHide && CateXmlConfig.getUserConfig().getBoolean("mode_table_order", false)) {
            buttonCancel.setManaged(false);
            buttonCancel.setVisible(false);
        }else {
            buttonCancel.setManaged(true);
            buttonCancel.setVisible(true);
        }
    }

    @Override
    protected void onControl() {
        buttonConfirm.setOnAction(event -> {
            // With the count switch on, empty text gets a toast. Otherwise the count is range-checked
            // and written to the selected table before a table is required.
            if (CateXmlConfig.getUserConfig().getBoolean("switch_need_input_count", false)) {
                int count = 0;
                // Text "0" gives count 0 and a toast. Text "3" with a table picked sets the
                // table's people count to 3, closes the dialog and calls the listener. Text "3"
                // with no table picked shows the choose-table toast instead.
                if (!lfiEatCount.getTextField().getText().isEmpty()) {
                    count = Integer.valueOf(lfiEatCount.getTextField().getText());
                    if (count < 1) {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_people_count"), 1);
                        return;
                    }
                    if (selectedTableData != null) {
                        selectedTableData.setPeopleCount(count);
                    }
                    if (selectedTableData == null) {
                        CateDialogHelper.showToastDialog(rb.getString("tips_choose_a_table_please"), 1);
                        return;
                    }
                    close();
                    tableChooseListener.onListening(selectedTableData);
                } else {
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_people_count"), 1);
                }
            } else if (selectedTableData != null) {
                close();
                tableChooseListener.onListening(selectedTableData);
            } else {
                CateDialogHelper.showToastDialog(rb.getString("tips_choose_a_table_please"), 1);
            }
        });
        // Orders tables by ascending sort value. A sort of 1 comes before 5 because 1 - 5 is
        // negative.
        Comparator<SubbranchTableData> comparator = (o1, o2) -> o1.getSort() - o2.getSort();
        listviewFloor.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // A null selection, as when the list is cleared, leaves the current buttons and
            // selection untouched.
            if (newValue != null) {
                currFloorData = newValue;
                selectedTableData = null;
                for (ToggleButton oldTgb : currTableTGBList) {
                    // Removing old buttons from the shared group stops tables from the previous
                    // floor from staying in it and affecting which toggle is selected.
                    oldTgb.setToggleGroup(null);
                }
                currTableTGBList.clear();
                flowpaneTable.getChildren().clear();
                currTableDataList = CateSerializableManager.getInstance().findSubbranchTableDataByFloorId(currFloorData.getId());
                Collections.sort(currTableDataList, comparator);
                for (SubbranchTableData table : currTableDataList) {
                    // Only tables whose floor id matches the selected floor get a button.
                    if (table.getFloorId() == currFloorData.getId()) {
                        ToggleButton tgb = new ToggleButton();
                        tgb.setText(table.getTableName());
                        tgb.setToggleGroup(tableGroup);
                        currTableTGBList.add(tgb);
                        flowpaneTable.getChildren().add(tgb);
                    }
                }
            }
        });
        tableGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                for (ToggleButton tgb : currTableTGBList) {
                    if (newValue == tgb) {
                        // The table is found by position: the index of the pressed button in
                        // currTableTGBList is read from currTableDataList.
                        selectedTableData = currTableDataList.get(currTableTGBList.indexOf(tgb));
                    }
                }
            } else {
                // Clicking the selected table again would leave no toggle selected, so the old one
                // is re-selected and a table stays chosen.
                oldValue.setSelected(true);
            }
        });
    }

    protected void onStart() {
        // Selecting the first floor runs the floor listener, so tables are shown as soon as the
        // dialog opens.
        listviewFloor.getSelectionModel().select(0);
    }

    public interface TableSelectListener {
        void onListening(SubbranchTableData tableData);
    }

    public void setTableChooseListener(TableSelectListener tableChooseListener) {
        this.tableChooseListener = tableChooseListener;
    }

    @FXML
    public void onCancel() {
        close();
    }

    @Override
    public boolean isShowing() {
        // Returns false before a dialog has been created instead of dereferencing a null dialog.
        if (getDialog() == null) return false;
        return getDialog().isShowing();
    }
}
