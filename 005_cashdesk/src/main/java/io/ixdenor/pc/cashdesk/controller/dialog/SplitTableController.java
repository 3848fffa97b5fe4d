/*
 * Shows the tables that are currently combined with others in a paged grid and lets the user split
 * one of them. onCreate builds the cell manager and pager. onControl subscribes to changes in the
 * table table, so initTableDatas rebuilds the grid from getCombineTables whenever they occur. sure
 * hands the single selected table to the restaurant worker.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

public class SplitTableController extends MXDialogController {
    public static String PANE_NAME = "dialog/split_table";

    @FXML
    Button btnTableUp;
    @FXML
    Button btnTableDown;

    @FXML
    FlowPane flowTable;

    private MXSelectedCellManager<SubbranchTableData> tableFlowManager;
    /**
     * Page size for the grid, passed to the cell manager in onCreate.
     */
    private int MAX_TABLE_NUM = 29;

    private PageController tablePageController;

    @FXML
    public void sure() {
        // Only one table is split per confirm; with nothing selected the method does nothing and
        // the dialog stays open.
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        if (currTableData != null) {
            ArrayList<SubbranchTableData> selectedDataList = new ArrayList<>();
            selectedDataList.add(currTableData);
            // On success the dialog closes through cancel, which also clears the selection; on
            // failure a toast shows and the dialog stays open for another try.
            if (CateAppManager.getInstance().getRestaurantWorker().splitTable(selectedDataList)) {
                cancel();
            } else {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_split_failure"), 1);
            }
        }
    }

    @FXML
    public void cancel() {
        close();
        // Clearing the selection keeps it from carrying over to the next showing.
        tableFlowManager.clear();
    }

    @Override
    protected void onCreate() {
        tableFlowManager = MXSelectedCellManager.createInstanceMulti(flowTable, "flowcell/split_flow_cell");
        tableFlowManager.setPageSize(MAX_TABLE_NUM);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
    }

    @Override
    protected void onControl() {
        super.onControl();
        // Every change to the table table reloads the grid, so it follows combines and splits made
        // elsewhere.
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(), (MXDataObserverFx) arg -> initTableDatas());
    }


    public void initTableDatas() {
        tableFlowManager.initDatas(getCombineTables());
        // The pager is initialised after initDatas, so it works on the newly loaded data.
        tablePageController.init();
    }

    private List<SubbranchTableData> getCombineTables() {
        List<SubbranchTableData> allTables = CateSerializableManager.getInstance().getTableDatas();
        List<SubbranchTableData> target = new ArrayList<>();
        for (SubbranchTableData item : allTables) {
            // Null entries and tables on the recheckout floor are skipped.
            if (item != null && item.getFloorId() != CateSerializableManager.getInstance().getRecheckoutFloorId()) {
                // A table counts as combined when its combine list holds more than one table or it
                // has a non-zero combineId; a list of one with combineId 0 is left out.
                if (item.getCombineTableDataList().size() > 1 || item.getCombineId() != 0) {
                    target.add(item);
                }
            }
        }
        return target;
    }

}
