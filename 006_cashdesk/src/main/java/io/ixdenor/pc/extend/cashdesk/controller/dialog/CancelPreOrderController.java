/*
 * A dialog for cancelling a table's pre-checkout. A paged list shows floors that have tables, and
 * choosing a floor fills a paged table list with tables that have a pre-checkout themselves or
 * through their parent table. sure checks the current staff account for "eat_pre_order_cancel", or
 * asks PermissionVerificationController for an account that has it. goCancelPreCheckout then finds
 * the main table of a combined group and sends action 2155 with it over the "cate" socket client.
 * cancel closes the dialog and clears both lists.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

public class CancelPreOrderController extends MXDialogController {
    public static String PANE_NAME = "dialog/cancel_pre_order";

    @FXML Button btnFloorUp;
    @FXML Button btnFloorDown;
    @FXML Button btnTableUp;
    @FXML Button btnTableDown;
    @FXML FlowPane flowFloor;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;
    @FXML FlowPane flowTable;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;


    /**
     * Page sizes: 5 floors and 29 tables per page.
     */
    private int MAX_FLOOR_NUM = 5;
    private int MAX_TABLE_NUM = 29;

    private CateSerializableManager cateSM;
    private PageController floorPageController;
    private PageController tablePageController;
    /**
     * The floor manager's choose listener calls initCurrFloorData, so picking a floor reloads the
     * tables. Each PageController pairs a manager with its up and down buttons.
     */
    @Override protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class,new MXToggleCellManager.ChooseListener<SubbranchFloorData>() {
            @Override public void onChoose(SubbranchFloorData data) {
                initCurrFloorData();
            }
        });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);
        floorPageController = new PageController(floorFlowManager,btnFloorUp,btnFloorDown);
        tablePageController = new PageController(tableFlowManager,btnTableUp,btnTableDown);

        super.onCreate();
    }

    /**
     * 初始化当前楼层和桌台
     */
    public void initData(){
        // Only the floors load here; tables load once a floor is chosen.
        initFloorData();
    }

    @FXML public void sure(){
        if(cateSM.getStaffAccount().getPermissionList().contains("eat_pre_order_cancel")){
            goCancelPreCheckout();
        } else {
            CateDialogHelper.showToastDialog("您没有取消预结账权限！", 1);
            // When a table is selected, its order and that order's module key go to the
            // verification dialog; otherwise an empty key and a null order are passed.
            OrderInfoData orderInfoData = null;
            if(tableFlowManager.getSelectedData() != null){
                orderInfoData = tableFlowManager.getSelectedData().getOrderInfoData();
            }

            CateDialogHelper.showDialog(PermissionVerificationController.class,getDialog())
                    .initData(orderInfoData != null ? orderInfoData.getModuleKey() : "","eat_pre_order_cancel",orderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if(staffAccountData.getPermissionList().contains("eat_pre_order_cancel")){
                                goCancelPreCheckout();
                            } else{
                                CateDialogHelper.showToastDialog("您没有取消预结账权限！", 1);
                            }

                        }
                    });
        }
    }

    private void goCancelPreCheckout(){
        SubbranchTableData currTableData =  tableFlowManager.getSelectedData();
        if(currTableData != null){
            SubbranchTableData mainTable;
            // A table counts as standalone when its combine id is 0 and its combined list holds at
            // most one entry. Otherwise its parent, if it has one, is the main table, and that
            // table's pre-checkout flag is the one checked and sent.
            if(currTableData.getCombineId() == 0 && currTableData.getCombineTableDataList().size() <= 1){ // 没合并桌
                mainTable = currTableData;
            } else { // 合并桌
                if(currTableData.getParentData() != null) mainTable = currTableData.getParentData(); // mainTable 始终为主桌
                else mainTable = currTableData;
            }
            // A flag of 0 means there is no pre-checkout, so only a toast is shown and the dialog
            // stays open.
            if(mainTable.getHasPreCheckout() == 0) { // 无预结账
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_the_table_not_pre_chckout"),1);
            } else {
                ActionOperateOrder cancelPreCheckout = new ActionOperateOrder();
                cancelPreCheckout.setTableData(mainTable);
                // No reply is awaited; cancel closes the dialog right after the write.
                MixunSocketMain.getInstance().getClient("cate").getWorker()
                        .writeJsonData(new MixunSocketData().setAction(2155).setData(cancelPreCheckout));
                cancel();
            }
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_choose_table_please"),1);
        }
    }
    /**
     * 关闭当前界面
     */
    @FXML public void cancel(){
        // Both lists are cleared after closing, so a reopened dialog shows nothing until initData
        // runs.
        close();
        floorFlowManager.clear();
        tableFlowManager.clear();
    }


    /**
     * 初始化楼层号
     */
    public void initFloorData(){
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.initNotHide();
    }

    /**
     * 初始化当前楼层
     */
    public void initCurrFloorData(){
        // Keeps the selection across reloads. The selected table is looked up by id in the fresh
        // list and reselected at its new index; for example, id 7 now at index 1 gets
        // selectPosition(1). If the id is gone, the selection is dropped.
        SubbranchTableData subbranchTableData = tableFlowManager.getSelectedData();

        // 判断当前选择的桌台是否存在
        List<SubbranchTableData> datas = getTableDatas();
        if(subbranchTableData != null){
            boolean select = false;
            for(SubbranchTableData data : datas){
                if(data.getId() == subbranchTableData.getId()){
                    // Swaps in the instance from the fresh list, so indexOf finds it whatever
                    // equals does.
                    subbranchTableData = data;
                    select = true;
                    break;
                }
            }

            if(!select) subbranchTableData = null; // 桌台不存在，清空选择
        }

        tableFlowManager.initDatas(datas);
        if(subbranchTableData != null )
            tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));

        tablePageController.init();
    }

    private List<SubbranchFloorData> getFloorDatas(){
        // Copies the map's floors, keeps only those with at least one table, and sorts them by
        // SubbranchFloorData's natural order.
        List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData>  datas = new ArrayList<>();
        for(SubbranchFloorData subbranchFloorData : temps){
            if(!CateSerializableManager.getInstance().getTableListByFloorId(subbranchFloorData.getId()).isEmpty()){
                datas.add(subbranchFloorData);
            }
        }
        Collections.sort(datas);
        return datas;
    }

    private List<SubbranchTableData> getTableDatas(){

        // With no floor selected, the table list is empty.
        if (floorFlowManager.getSelectedData() == null) {
            return new ArrayList<>();
        }

        List<SubbranchTableData> temps   = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager.getSelectedData().getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();

        for(SubbranchTableData temp : temps){

            // A table is listed if it has a pre-checkout itself or its parent has one, so all
            // members of a pre-checked-out combined group appear.
            if( temp.getHasPreCheckout() != 0 || (temp.getParentData() != null && temp.getParentData().getHasPreCheckout() != 0) ){
                tableDataList.add(temp);
            }

        }
        Collections.sort(tableDataList);

        return tableDataList;
    }

}
