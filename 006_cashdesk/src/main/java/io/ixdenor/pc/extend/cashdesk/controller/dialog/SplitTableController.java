/*
 * Dialog listing tables that are part of a table combination so one can be passed to the
 * restaurant worker's splitTable. onCreate builds a paged cell manager. initTableDatas fills it
 * and resets paging. sure sends the table returned by getSelectedData as a one-element list, then
 * closes the dialog and clears it.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

/*
* 功能： 选择并台
*/
public class SplitTableController extends MXDialogController {

    public static String PANE_NAME = "dialog/split_table";

    @FXML Button btnTableUp;
    @FXML Button btnTableDown;

    @FXML FlowPane flowTable;
	private MXSelectedCellManager<SubbranchTableData> tableFlowManager;

    /**
     * Twenty-nine table cells per page.
     */
    private int MAX_TABLE_NUM = 29;
    private PageController tablePageController;

    @FXML
    public void sure() {
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        // With nothing selected, sure does nothing and the dialog stays open.
        if (currTableData != null) {
            ArrayList<SubbranchTableData> selectedDataList = new ArrayList<>();
            selectedDataList.add(currTableData);
            CateAppManager.getInstance().getRestaurantWorker().splitTable(selectedDataList);
            cancel();
        }

    }
    @FXML
    public void cancel() {
        close();
        // Clearing after close means initTableDatas must run again before the next use.
        tableFlowManager.clear();
    }

    @Override
    protected void onCreate() {
        tableFlowManager = MXSelectedCellManager.createInstanceMulti(flowTable, "flowcell/split_flow_cell");
        tableFlowManager.setPageSize(MAX_TABLE_NUM);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
    }

    public void initTableDatas() {
        tableFlowManager.initDatas(getCombineTables());
        tablePageController.init();
    }

    /**
     * Keeps tables that are non-null, are not on the floor whose id getRecheckoutFloorId returns,
     * and either list more than one combined table or carry a non-zero combine id. The result
     * keeps the order in which getTableDatas returns them.
     */
    private List<SubbranchTableData> getCombineTables(){
        ArrayList<SubbranchTableData> allTables = CateSerializableManager.getInstance().getTableDatas();
        List<SubbranchTableData> target = new ArrayList<>();
        //联台餐台
        for(SubbranchTableData item : allTables){
            if(item==null)
                continue;
            if(item.getFloorId()== CateSerializableManager.getInstance().getRecheckoutFloorId())
                continue;
            if(item.getCombineTableDataList().size()>1||item.getCombineId()!=0) {
                target.add(item);
                continue;
            }
        }
        return  target;
    }
}
