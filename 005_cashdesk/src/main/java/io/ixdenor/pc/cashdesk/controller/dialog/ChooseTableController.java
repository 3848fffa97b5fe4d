/*
 * Shows the dining floors in a list and, for the chosen floor, one toggle button per table, then
 * hands the picked table to a listener. Picking a floor rebuilds the buttons from the table store,
 * and picking a button sets selectedTableData by matching its position in the button list to the
 * sorted table list. Confirm checks the optional people-count field and a selection, closes the
 * dialog and only then notifies the listener. The floor list reloads whenever the floor table's
 * observable fires.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldInteger;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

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

public class ChooseTableController extends MXDialogController {

    public static String PANE_NAME = "dialog/choose_table";

    @FXML
    private FlowPane flowpaneTable;
    @FXML
    private ListView<SubbranchFloorData> listviewFloor;
    @FXML
    private Button buttonConfirm;
    @FXML
    private Button buttonCancel;
    @FXML
    private HBox hbEatCount;
    @FXML
    private MixunLabelFieldInteger lfiEatCount;

    /**
     * One group for all table buttons, so at most one table is selected at a time even after the
     * buttons are rebuilt for another floor.
     */
    private final ToggleGroup tableGroup = new ToggleGroup();

    private ArrayList<SubbranchFloorData> floorDatas;
    private ObservableList<SubbranchFloorData> floorObList;

    /**
     * Parallel to currTableDataList: the button at index i stands for the table at index i, so
     * buttons must be added in the same order as the sorted table list.
     */
    private ArrayList<ToggleButton> currTableTGBList;
    private ArrayList<SubbranchTableData> currTableDataList;

    private SubbranchFloorData currFloorData;
    /**
     * Reset to null on every floor change, so confirm cannot return a table from a floor that is
     * no longer shown.
     */
    private SubbranchTableData selectedTableData;

    private ResourceBundle rb;

    @Override
    protected void onCreate() {
        rb = MXUtilsResources.getDefaultResourceBundle();

        floorDatas = new ArrayList<>();
        currTableDataList = new ArrayList<>();
        currTableTGBList = new ArrayList<>();

        // Each floor row is rendered by the named cell layout rather than by the floor's toString.
        listviewFloor.setCellFactory(MXListCell.forListView(SubbranchFloorData.class, "listcell/choose_table_list_cell"));

        initData();
    }

    /**
     * Rebuilds the floor list from the cached floor map; it is called once from onCreate and again
     * on each floor-table change.
     */
    private void initData() {
        floorDatas.clear();
        for (SubbranchFloorData SubbranchFloorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values()) {
            // The floor whose id equals the recheckout floor id is left out, so its tables can
            // never be chosen here.
            if(SubbranchFloorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId())
                floorDatas.add(SubbranchFloorData);
        }
        floorObList = FXCollections.observableArrayList(floorDatas);
        // Sorts by SubbranchFloorData's own natural ordering, so the displayed floor order comes
        // from that class's compareTo.
        Collections.sort(floorObList);
        listviewFloor.setItems(floorObList);
    }

    /**
     * Runs on each showing: the people count goes back to 1 and the count row is shown only when
     * switch_need_input_count is true (default false).
     */
    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        lfiEatCount.getTextField().setText("1");
        hbEatCount.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_need_input_count", false));
    }

    //隐藏右下角按钮判断
    public void setBottomButton(boolean isHide) {
        // The cancel button is hidden only when both isHide and mode_table_order are true;
        // setManaged(false) also frees its layout space, and every other case shows it again.
        if (isHide && CateXmlConfig.getUserConfig().getBoolean("mode_table_order", false)) {
            buttonCancel.setManaged(false);
            buttonCancel.setVisible(false);
        } else {
            buttonCancel.setManaged(true);
            buttonCancel.setVisible(true);
        }
    }

    @Override
    protected void onControl() {
        // Any change to the floor table reloads the floor list through initData.
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(),
                (MXDataObserverFx) data -> initData());
        // With the people-count switch on, confirm needs a non-empty count of at least 1 and a
        // selected table; with it off, only a selected table. Each failed check shows a toast and
        // leaves the dialog open.
        buttonConfirm.setOnAction((event) -> {
            //判断是否需要就餐人数,并判断就餐人数的合法性
            if (CateXmlConfig.getUserConfig().getBoolean("switch_need_input_count", false)) {
                // Example: text "3" sets count to 3 and passes; "0" gives count 0 and the
                // people-count toast.
                int count = 0;
                if (!lfiEatCount.getTextField().getText().isEmpty()) {
                    count = Integer.valueOf(lfiEatCount.getTextField().getText());
                    if (count < 1) {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_people_count"), 1);
                        return;
                    }
                    // The count is written onto the table object before the selection check, so it
                    // travels to the listener inside selectedTableData.
                    if (selectedTableData != null) selectedTableData.setPeopleCount(count);
                    if (selectedTableData == null) {
                        CateDialogHelper.showToastDialog(rb.getString("tips_choose_a_table_please"), 1);
                        return;
                    } else {
                        // The dialog closes before the listener runs, so the listener can open
                        // another dialog.
                        close();
                        tableChooseListener.onListening(selectedTableData);
                    }


                } else {
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_people_count"), 1);
                }
            } else {
                // In this branch the listener is null-checked, so a missing listener just closes
                // the dialog.
                if (selectedTableData != null) {
                    close();
                    if (tableChooseListener != null)
                        tableChooseListener.onListening(selectedTableData);
                } else {
                    CateDialogHelper.showToastDialog(rb.getString("tips_choose_a_table_please"), 1);
                }
            }

        });

        // Orders tables by ascending sort value; for sorts 3 and 5 it returns -2, so the table
        // with sort 3 comes first.
        final Comparator<SubbranchTableData> comparator = new Comparator<SubbranchTableData>() {
            @Override
            public int compare(SubbranchTableData o1, SubbranchTableData o2) {
                return o1.getSort() - o2.getSort();
            }
        };
        // Changing floor clears the selection, detaches the old buttons from the shared group, and
        // builds new buttons for the new floor's tables in sort order.
        listviewFloor.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                currFloorData = newValue;
                selectedTableData = null;
                // Removing the old buttons from tableGroup keeps them out of the group's selection
                // once they leave the pane.
                for (ToggleButton oldTgb : currTableTGBList) {
                    oldTgb.setToggleGroup(null);
                }
                currTableTGBList.clear();
                flowpaneTable.getChildren().clear();
                // The returned list replaces currTableDataList and is sorted in place, which sets
                // the order that the button indexes rely on.
                currTableDataList = CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().findDataByFloorId(currFloorData.getId());
                Collections.sort(currTableDataList, comparator);
                // Only tables whose floor id matches the current floor get a button.
                for (SubbranchTableData table : currTableDataList) {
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
        // Maps the selected button back to its table through its index in currTableTGBList.
        tableGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                for (ToggleButton tgb : currTableTGBList) {
                    if (newValue == tgb) {
                        selectedTableData = currTableDataList.get(currTableTGBList.indexOf(tgb));
                    }
                }
            } else {
                // When the group reports no selection, the previously selected button is selected
                // again, so clicking the active table does not leave the dialog with no table
                // picked.
                oldValue.setSelected(true);
            }
        });
    }

    /**
     * Selecting the first floor fires the floor listener, so the first floor's tables appear as
     * soon as the dialog starts.
     */
    protected void onStart() {
        listviewFloor.getSelectionModel().select(0);
    }

    /**
     * Callback that receives the confirmed table, with the people count set when that switch is
     * on.
     */
    public interface TableSelectListener {
        void onListening(SubbranchTableData tableData);
    }

    private TableSelectListener tableChooseListener;

    public void setTableChooseListener(TableSelectListener tableChooseListener) {
        this.tableChooseListener = tableChooseListener;
    }

    @FXML
    public void onCancel() {
        close();
    }
}
