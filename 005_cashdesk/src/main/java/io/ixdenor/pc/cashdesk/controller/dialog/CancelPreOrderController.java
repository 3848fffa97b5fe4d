/*
 * Dialog for undoing the pre-checkout state of a dine-in table. Floors that have tables are paged
 * in one single-select list. Picking a floor fills a second paged list with that floor's tables
 * that are pre-checked-out, either themselves or through their parent table. Confirming checks the
 * eat_pre_order_cancel permission on the current staff account, or else on an account entered in a
 * PermissionVerificationController dialog. It then clears the flag and the checkout fields on the
 * group's main table and saves it, while observers on the floor, order and table data keep both
 * lists current.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.cashdesk.controller.flowcell.TableCellController4Dialog;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

public class CancelPreOrderController extends MXDialogController {
    public static String PANE_NAME = "dialog/cancel_pre_order";

    @FXML
    Button btnFloorUp;
    @FXML
    Button btnFloorDown;

    @FXML
    Button btnTableUp;
    @FXML
    Button btnTableDown;

    @FXML
    FlowPane flowFloor;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;

    @FXML
    FlowPane flowTable;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;

    // 每页х个区域
    private int MAX_FLOOR_NUM = 5;
    // 每页xx桌
    private int MAX_TABLE_NUM = 29;

    private CateSerializableManager cateSM;
    private PageController floorPageController;
    private PageController tablePageController;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();

        // Choosing a floor rebuilds the table list for that floor, so the table list always
        // reflects the currently selected floor.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, new MXToggleCellManager.ChooseListener<SubbranchFloorData>() {
            @Override
            public void onChoose(SubbranchFloorData data) {
                initCurrFloorData();
            }
        });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);

        // The table list has no choose listener; its selection is only read when the user
        // confirms.
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);

        // Each PageController pairs one list manager with its up and down buttons.
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);

        // This call must come after floorPageController is created, because initFloorData uses it.
        initFloorData();

        super.onCreate();
    }

    public void initData() {
        initFloorData();
    }

    @Override
    protected void onControl() {
        super.onControl();
        // A change in floor data reloads the floors. A change in orders or tables only reloads the
        // current floor's tables, which keeps the selected table where possible.
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(), (MXDataObserverFx) observer -> {
            initFloorData();
        });
        addObservable(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) observer -> {
            initCurrFloorData();
        });
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(), (MXDataObserverFx) observer -> {
            initCurrFloorData();
        });
    }

    @FXML
    public void sure() {
        // The permission is checked on the staff account currently logged in. If it is missing,
        // another account can authorise the action through the verification dialog.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_pre_order_cancel")) {
            goCancelPreCheckout();
        } else {
            CateDialogHelper.showToastDialog("您没有取消预结账权限！", 1);

            // With no table selected, the verification dialog gets an empty module key and a null
            // order.
            OrderInfoData orderInfoData = null;
            if (tableFlowManager.getSelectedData() != null) {
                orderInfoData = tableFlowManager.getSelectedData().getOrderInfoData();
            }
            CateDialogHelper
                    .showDialog(PermissionVerificationController.class, getDialog())
                    .initData(orderInfoData != null ? orderInfoData.getModuleKey() : "", "eat_pre_order_cancel", orderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            // The check is repeated on the account that was just verified, and it
                            // must hold that same permission. goCancelPreCheckout then acts on
                            // whatever table is selected at that moment.
                            if (staffAccountData.getPermissionList().contains("eat_pre_order_cancel")) {
                                goCancelPreCheckout();
                            } else {
                                CateDialogHelper.showToastDialog("您没有取消预结账权限！", 1);
                            }
                        }
                    });
        }
    }

    private void goCancelPreCheckout() {
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        if (currTableData != null) {
            SubbranchTableData mainTable;
            // A table counts as combined when it has a nonzero combineId or a combine list with
            // more than one entry. The flag is read and cleared on its parent when it has one, and
            // otherwise on the table itself.
            if (currTableData.getCombineId() != 0 || currTableData.getCombineTableDataList().size() > 1) {
                if (currTableData.getParentData() != null) {
                    mainTable = currTableData.getParentData();
                } else {
                    mainTable = currTableData;
                }
            } else {
                mainTable = currTableData;
            }

            // Only the main table's flag is tested. This matches getTableDatas, which also lists
            // child tables whose parent is pre-checked-out.
            if (mainTable.getHasPreCheckout() == MixunTableData.FALSE) {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_the_table_not_pre_chckout"), 1);
            } else {
                // Clearing the flag also blanks the discount, coupon and zero-amount checkout
                // fields on the table's order, and then saves the table. A later pre-checkout
                // therefore starts without the earlier values.
                mainTable.setHasPreCheckout(MixunTableData.FALSE);
                OrderInfoData theOrderInforData = mainTable.getOrderInfoData();
                theOrderInforData.setCheckoutDiscount("");
                theOrderInforData.setCheckoutCoupon("");
                theOrderInforData.setCheckoutZeroAmount("");
                CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(mainTable);

                // After the change is synced, cancel closes the dialog and empties both lists.
                CateAppManager.getInstance().syncCurrentControl();
                cancel();
            }
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_choose_table_please"), 1);
        }
    }

    @FXML
    public void cancel() {
        close();
        floorFlowManager.clear();
        tableFlowManager.clear();
    }

    private void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.initNotHide();
    }


    /**
     * Rebuilds the current floor's tables while keeping the selection. The new list holds fresh
     * objects, so the old selection is matched by id rather than by reference.
     */
    private void initCurrFloorData() {
        SubbranchTableData subbranchTableData  = tableFlowManager.getSelectedData();
        List<SubbranchTableData> datas = getTableDatas();
        if(null != subbranchTableData){
            boolean select = false;
            for (SubbranchTableData data : datas) {
                if(data.getId() == subbranchTableData.getId()){
                    subbranchTableData = data;
                    select = true;
                    break;
                }
            }
            // If the selected table is no longer pre-checked-out, or the floor changed, it is not
            // in the new list and nothing is reselected.
            if(!select){
                subbranchTableData = null;
            }
        }

        tableFlowManager.initDatas(datas); // 如果tableFlowManager中的数据发生改变，会移除选中的数据
        if(null != subbranchTableData){
            // Example: if the selected id 12 now sits at index 3 of datas, position 3 is selected.
            // indexOf finds it because subbranchTableData was taken from datas itself.
            tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));
        }
        tablePageController.init();
    }

    // region ------------------------ 获取区域/桌台 数据
    // 有桌台的区域数据
    private List<SubbranchFloorData> getFloorDatas() {
        // Floors come from the cached map, and only floors with at least one table are kept. The
        // result is sorted by the natural order of SubbranchFloorData.
        List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData> datas = new ArrayList<>();
        for (SubbranchFloorData subbranchFloorData : temps) {
            if (!CateSerializableManager.getInstance().getTableListByFloorId(subbranchFloorData.getId()).isEmpty()) {
                datas.add(subbranchFloorData);
            }
        }
        Collections.sort(datas);
        return datas;
    }

    // 当前区域中已预结账的桌台数据
    private List<SubbranchTableData> getTableDatas() {
        // With no floor selected the table list is empty.
        if (floorFlowManager.getSelectedData() == null) return new ArrayList<>();

        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager.getSelectedData().getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();

        for (SubbranchTableData temp : temps) {
            // A table is listed when its own flag is not FALSE, or when its parent's flag is not
            // FALSE. This way every member of a pre-checked-out combined group can be picked.
            if (temp.getHasPreCheckout() != MixunTableData.FALSE ||
                    (temp.getParentData() != null && temp.getParentData().getHasPreCheckout() != MixunTableData.FALSE)) {
                tableDataList.add(temp);
            }
        }

        Collections.sort(tableDataList);
        return tableDataList;
    }

}
