/*
 * Lets staff pick a floor and a table, or tick that no table is needed, before confirming a
 * verification. Floors are reloaded each time the dialog starts, and choosing a floor fills the
 * table pane for that floor. PageController pages each pane with its up and down buttons.
 * onConfirm closes the dialog and then reports the choice to an OnVerifyListener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.cashdesk.controller.flowcell.TableCellController4Dialog;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.FlowPane;

public class MarketingVerifyOrderController extends MXDialogController {

    public static String PANE_NAME = "dialog/marketing_verify_order";
    private OnVerifyListener onVerifyListener;
    @FXML
    private Button btnFloorUp;
    @FXML
    private Button btnFloorDown;
    @FXML
    private Button btnTableUp;
    @FXML
    private Button btnTableDown;
    @FXML
    private FlowPane flowFloor;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;
    @FXML
    private FlowPane flowTable;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;
    /**
     * Page sizes: five floors and 29 tables per page.
     */
    private int MAX_FLOOR_NUM = 5;
    private int MAX_TABLE_NUM = 29;
    private CateSerializableManager cateSM;
    private PageController floorPageController;
    private PageController tablePageController;
    @FXML
    private CheckBox cbNeedTable;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();

        // 楼层
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, new MXToggleCellManager.ChooseListener<SubbranchFloorData>() {

            @Override
            public void onChoose(SubbranchFloorData data) {
                initCurrFloorData();
            }
        });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);
        //餐桌
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);

        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
    }

    @Override
    protected void onStartRepeat() {
        // Each opening starts with the box cleared and the floors reloaded; the table pane is
        // refilled only when a floor is chosen.
        cbNeedTable.setSelected(false);
        initFloorData();
    }

    /**
     * 初始化楼层
     */
    private void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.init();
    }

    /**
     * 初始化当前楼层的餐台数据
     */
    private void initCurrFloorData() {
        tableFlowManager.initDatas(getTableDatas());
        tablePageController.init();
    }

    /**
     * 获取楼层
     */
    private List<SubbranchFloorData> getFloorDatas() {
        // Keeps only floors that have at least one table, then sorts them in their natural order.
        List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData> datas = new ArrayList<>();
        for (SubbranchFloorData subbranchFloorData : temps) {
            if (!cateSM.getTableListByFloorId(subbranchFloorData.getId()).isEmpty()) {
                datas.add(subbranchFloorData);
            }
        }
        Collections.sort(datas);
        return datas;
    }

    /**
     * 获取餐台数据
     */
    private List<SubbranchTableData> getTableDatas() {
        // Needs a selected floor; it is called only from the floor choose callback.
        // Collections.sort reorders the list that getTableListByFloorId returned, not a copy.
        List<SubbranchTableData> temps = cateSM.getTableListByFloorId(floorFlowManager.getSelectedData().getId());
        Collections.sort(temps);
        return temps;
    }

    @FXML
    public void onConfirm() {
        // Passes when the box is ticked or a table is chosen. isNeedTable is sent as the inverse
        // of the box, so a ticked box reports false and the table may be null.
        if (cbNeedTable.isSelected() || tableFlowManager.getSelectedData() != null) {
            close();
            if (onVerifyListener != null) {
                onVerifyListener.setComfirmVerify(!cbNeedTable.isSelected(), tableFlowManager.getSelectedData());
            }
        } else {
            CateDialogHelper.showToastDialog("请选择一个餐台", 1);
        }
    }

    @FXML
    public void onCancel() {
        close();
        // Clears the table pane after closing, so a reopened dialog shows no table from the last
        // session until a floor is chosen.
        tableFlowManager.clear();
    }


    public void setOnVerifyListener(OnVerifyListener onVerifyListener) {
        this.onVerifyListener = onVerifyListener;
    }


    public interface OnVerifyListener {
        void setComfirmVerify(boolean isNeedTable, SubbranchTableData tableData);
    }

}
