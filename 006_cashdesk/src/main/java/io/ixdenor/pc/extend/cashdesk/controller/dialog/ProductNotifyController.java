/*
 * Sends a notification for a dining table: the user picks a floor, then one table on it, then one
 * or more notify items, each from its own paged cell list. onCreate builds the three lists and
 * their page controllers, and the caller then invokes initData to load floors and notify items.
 * Choosing a floor triggers initCurrFloorData, which reloads that floor's tables. sure() sends the
 * choice over the socket, and cancel() closes the dialog and empties all three lists.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.NotifyCellController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionRemind;
import io.ixdenor.pc.extend.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.FlowPane;

public class ProductNotifyController extends MXDialogController {

    public static String PANE_NAME = "dialog/product_notify";

    @FXML
    Button btnFloorUp;

    @FXML
    Button btnFloorDown;

    @FXML
    Button btnTableUp;

    @FXML
    Button btnTableDown;

    @FXML
    Button btnNotifyUp;

    @FXML
    Button btnNotifyDown;


    @FXML
    FlowPane flowFloor;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;

    @FXML
    FlowPane flowTable;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;

    @FXML
    FlowPane flowNotify;
    private MXToggleCellManager<NotifyData> notifyFlowManager;

    /**
     * Cells per page for floors, tables and notify items respectively.
     */
    private int MAX_FLOOR_NUM = 5;
    private int MAX_TABLE_NUM = 19;
    private int MAX_NOTIFY_NUM = 9;

    private CateSerializableManager cateSM;

    private List<NotifyData> allNotifyData;

    @FXML
    Label warnLabel;
    @FXML
    Label reasonLabel;
    @FXML
    TextArea reasonArea;

    private PageController floorPageController;
    private PageController tablePageController;
    private PageController notifyPageController;


    @Override
    protected void onCreate() {
        this.cateSM = CateSerializableManager.getInstance();
        this.allNotifyData = new ArrayList<>();

        // Single-select floors whose selection callback reloads the table list, which is how the
        // table list follows the chosen floor.
        this.floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, (data)->{
        	initCurrFloorData();
        });
        this.floorFlowManager.setPageSize(MAX_FLOOR_NUM);

        //餐桌
        this.tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        this.tableFlowManager.setPageSize(MAX_TABLE_NUM);

        //标签
        this.notifyFlowManager = MXToggleCellManager.createInstanceMulti(flowNotify, NotifyCellController.class);
        this.notifyFlowManager.setPageSize(MAX_NOTIFY_NUM);

        // Each page controller drives its list's paging through the given up and down buttons.
        this.floorPageController = new PageController(this.floorFlowManager, btnFloorUp, btnFloorDown);
        this.tablePageController = new PageController(this.tableFlowManager, btnTableUp, btnTableDown);
        this.notifyPageController = new PageController(this.notifyFlowManager, btnNotifyUp, btnNotifyDown);



        super.onCreate();
    }

    public void initData() {
        initFloorData();
        initNotifyData();
    }

    @FXML
    public void sure() {
        SubbranchTableData currTableData = this.tableFlowManager.getSelectedData();
        // Both a table and at least one notify item must be chosen before anything is sent.
        if (currTableData == null || this.notifyFlowManager.getSelectedDatas().isEmpty()){
            CateDialogHelper.showToastDialog("请选择餐桌和知会内容", 1);
            return;
        }
        ArrayList<NotifyData> notifyDataList = new ArrayList<>();
        notifyDataList.addAll(this.notifyFlowManager.getSelectedDatas());
        ActionRemind actionRemind = new ActionRemind();
        // The message carries the chosen table's order info together with a copy of the selected
        // notify items.
        actionRemind.setOrderInfoData(currTableData.getOrderInfoData()).setNotifyDataArrayList(notifyDataList);
        // Written as JSON with action code 2109 through the worker of the socket client registered
        // as "cate".
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2109).setData(actionRemind));


        // cancel() both closes the dialog and clears the lists, so the next opening starts without
        // stale selections.
        this.cancel();
    }

    @FXML
    public void cancel() {
        this.close();
        this.floorFlowManager.clear();
        this.tableFlowManager.clear();
        this.notifyFlowManager.clear();
    }

    /**
     * 初始化楼层数据
     */
    public void initFloorData(){
        this.floorFlowManager.initDatas(getFloorDatas());
        this.floorPageController.initNotHide();
    }

    /**
     * 初始化当前楼层对应的餐桌数据
     */
    public void initCurrFloorData(){
        //记住之前的tableData
        SubbranchTableData subbranchTableData = this.tableFlowManager.getSelectedData();
        //获取最新的餐桌数据
        List<SubbranchTableData> datas = getTableDatas();

        // The old selection is matched by id against the freshly loaded tables and swapped for the
        // fresh instance, so indexOf below can find it in the new list; a table that no longer
        // qualifies leaves nothing selected.
        if (subbranchTableData != null){
            boolean select = false;
            for (SubbranchTableData tableData : datas) {
                if (tableData.getId() == subbranchTableData.getId()){
                    subbranchTableData = tableData;
                    select = true;
                    break;
                }
            }
            if (!select){
                subbranchTableData = null;
            }
        }
        this.tableFlowManager.initDatas(datas);
        if (subbranchTableData != null){
            this.tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));
        }
        this.tablePageController.init();
    }

    /**
     * 初始化知会数据
     */
    public void initNotifyData(){
        // The full list is cached in allNotifyData, and getNotifyDatas returns it unfiltered.
        this.allNotifyData = CateSerializableManager.getInstance().getAllNotifyDataList();
        this.notifyFlowManager.initDatas(getNotifyDatas());
        this.notifyPageController.init();
    }

    /**
     * 获取楼层数据
     */
    private List<SubbranchFloorData> getFloorDatas() {
        List<SubbranchFloorData> temps = new ArrayList<>(this.cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData> datas = new ArrayList<>();
        for (SubbranchFloorData subbranchFloorData : temps) {
            // Floors without any table are left out, and the rest are sorted by their natural
            // order.
            if(!CateSerializableManager.getInstance().getTableListByFloorId(subbranchFloorData.getId()).isEmpty()){
                datas.add(subbranchFloorData);
            }
        }
        Collections.sort(datas);
        return datas;
    }

    /**
     * 获取餐桌数据
     */
    private List<SubbranchTableData> getTableDatas() {
        // With no floor selected the table list is empty.
        if(this.floorFlowManager.getSelectedData() == null){
            return new ArrayList<>();
        }
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(this.floorFlowManager.getSelectedData().getId());

        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            //排除状态为 0 和 1 的餐桌
            if(temp.getStatus() == 0 || temp.getStatus() == 1){
                continue;
            }
            tableDataList.add(temp);
        }
        Collections.sort(tableDataList);
        return tableDataList;
    }

    /**
     * 获取知会数据
     */
    private List<NotifyData> getNotifyDatas() {
        return allNotifyData;
    }
}
