/*
 * Drives the clear-table dialog: the user picks a floor, then a table on it, and a reason, and
 * confirming sends a clear-table action (code 2116) over the "cate" socket client. Choosing a
 * floor reloads the table pane, and choosing a table sets the warning text and the reason input
 * from the table status. sure() sends status 5 tables at once. Other tables must pass a
 * re-checkout check; status 2 is then sent directly, while statuses 3 and 4 also need a reason, no
 * partial online payment across combined tables, and the eat_clear_table permission or another
 * staff member's authorization. Reasons are type 9 dictionary toggles when any exist, otherwise
 * free text.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.CancelTableCellController;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.DictReasonCellController4Dialog;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionClearTable;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

/**
 * 餐台列表消台处理界面
 */
public class CancelTableController extends MXDialogController {
    public static String PANE_NAME = "dialog/cancel_table";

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
    private MXPaneCellManager<SubbranchTableData> tableFlowManager;

    private int MAX_FLOOR_NUM = 3;
    private int MAX_TABLE_NUM = 19;

    private CateSerializableManager cateSM;


    @FXML
    Label warnLabel;

    @FXML
    Label reasonLabel;
    @FXML
    TextArea reasonArea;

    private PageController floorPageController;
    private PageController tablePageController;

    // 存储当前选中的餐台Data
    private SubbranchTableData currTableData;

    // 消台原因列表
    private ArrayList<DictReasonData> dictReasonDatas;
    @FXML
    FlowPane flowReason;
    private MXToggleCellManager<DictReasonData> reasonFlowManager;
    @FXML
    Button btnReasonUp;
    @FXML
    Button btnReasonDown;
    private PageController reasonPageController;
    
    private int MAX_REASON_NUM = 7;
    
    @FXML
    GridPane gpReason;


    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        dictReasonDatas = new ArrayList<>();
        // Selecting a floor reloads the table pane for that floor through initCurrFloorData.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, new MXToggleCellManager.ChooseListener<SubbranchFloorData>() {
            @Override
            public void onChoose(SubbranchFloorData data) {
                initCurrFloorData();
            }
        });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);

        tableFlowManager = new MXPaneCellManager<>(flowTable, "flowcell/cancel_table_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Each table cell's node carries its CancelTableCellController as user data, and
                // that controller yields the clicked table.
                CancelTableCellController controller = (CancelTableCellController) ((Node) event.getSource()).getUserData();
                currTableData = (SubbranchTableData) controller.getData();
                tableFlowManager.refresh();
                initCurrTableData();
            }
        });
        tableFlowManager.setPageSize(MAX_TABLE_NUM);

        // 消台原因
        reasonFlowManager = MXToggleCellManager.createInstanceSingleM(flowReason, DictReasonCellController4Dialog.class);
        reasonFlowManager.setPageSize(MAX_REASON_NUM);

        // Each PageController pairs a cell manager with its up and down buttons for paging, so
        // they are built after the managers above.
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);

        reasonPageController = new PageController(reasonFlowManager, btnReasonUp, btnReasonDown);
        super.onCreate();
    }

    /**
     * Resets the chosen table and the typed reason before loading floors and reasons, so a table
     * left from an earlier showing cannot be confirmed.
     */
    public void initData() {
        currTableData = null;
        reasonArea.clear();

        initFloorData();
        initReasonData();
    }

    /**
     * 根据是否有消台原因字典，切换原因输入区的显示
     */
    private void clearReasonPane(boolean isShow, Object object) {
    	// When isShow is true, exactly one of reasonArea and gpReason (whichever object is)
    	// becomes visible; for example, object == gpReason shows the toggle grid and hides the
    	// text area. Managed is set along with visible, so a hidden input takes no layout space.
    	// With isShow false, both inputs are hidden and object is ignored.
    	if (isShow) {
        	reasonArea.setVisible(object == reasonArea);
        	reasonArea.setManaged(object == reasonArea);
        	gpReason.setVisible(object == gpReason);
        	gpReason.setManaged(object == gpReason);
		} else {
			reasonArea.setVisible(isShow);
	        reasonArea.setManaged(isShow);
	    	gpReason.setVisible(isShow);
	    	gpReason.setManaged(isShow);
		}
	}


    public SubbranchTableData getCurrTableData() {
        return currTableData;
    }


    // 确定
    @FXML
    public void sure() {
        if (currTableData != null) {
        	String reason = "";
        	// The reason comes from whichever input is shown: the selected toggle when type 9
        	// reasons exist, otherwise the trimmed free text. If no toggle is selected, the reason
        	// stays empty.
        	if (dictReasonDatas.size() > 0) {
        		if (reasonFlowManager.getSelectedData() != null) {
            		reason = reasonFlowManager.getSelectedData().getReason();
				}
			} else {
				reason = reasonArea.getText().trim();
			}
        	// Only statuses 3 and 4 demand a reason here; statuses 2 and 5 may go ahead with an
        	// empty one.
        	if (reason.isEmpty() && (currTableData.getStatus() == 3 || currTableData.getStatus() == 4)) {
        		CateDialogHelper.showToastDialog("消台原因不能为空", 1);
        		return;
			}
        	// Status 5 skips the re-checkout and payment checks and sends a bare clear action with
        	// only the table data set, then closes.
        	if (currTableData.getStatus() == 5) {
                ActionClearTable actionClearTable = new ActionClearTable();
				actionClearTable.setTableData(currTableData);
	            MixunSocketMain.getInstance().getClient("cate").getWorker()
	                    .writeJsonData(new MixunSocketData().setAction(2116).setData(actionClearTable));
	
	            cancel();
            } else {
            	// The second clause is reached only when the first is true, so its left half is
            	// then false and the test reduces to a re-checkout order with a nonzero product
            	// count. A re-checkout order with zero products falls through to
            	// clearTableNotPaid.
            	if (currTableData.getOrderInfoData().getIsReCheckout() == MixunTableData.TRUE && 
            			(currTableData.getOrderInfoData().getIsReCheckout() != MixunTableData.TRUE || currTableData.getOrderInfoData().getProductCount() != 0)) {
            		CateDialogHelper.showToastDialog("重新结账餐桌不能消台", 1);
				} else {
					clearTableNotPaid();
				}
            }
        } else {
            CateDialogHelper.showToastDialog("请选择餐台", 1);
        }
    }
    
    /**
     * 餐台不处于重新结账时的消台操作
     */
    private void clearTableNotPaid() {
	    if (currTableData != null) {
	        // Statuses other than 2, 3 and 4 do nothing here; status 5 never arrives because
	        // sure() handles it first.
	        if (currTableData.getStatus() == 3 || currTableData.getStatus() == 4) {
	        	// 判断并台中，是否有微信、支付宝、钱包支付了
	        	SubbranchTableData mainTable;
	        	// For a combined table, the check runs over the main table's combine list: a table
	        	// with no parent is itself the main table, otherwise its parent is. An uncombined
	        	// table checks its own list.
	        	if (currTableData.getCombineId() != 0 || currTableData.getCombineTableDataList().size() > 1) {
	        		if (currTableData.getParentData() == null) {
						mainTable = currTableData;
	        		} else {
	        			mainTable = currTableData.getParentData();
					}
				} else {
					mainTable = currTableData;
				}
	        	for (SubbranchTableData data : mainTable.getCombineTableDataList()) {
					// Any table whose order has tradeId 0 but non-empty paid info blocks clearing
					// for the whole group; null entries and tables without an order are skipped.
					if (data != null && data.getOrderInfoData() != null 
							&& data.getOrderInfoData().getTradeId() == 0 && !data.getOrderInfoData().getPaidInfo().isEmpty()) {
						CateDialogHelper.showToastDialog("当前餐台或者并台已经部分（微信/支付宝/钱包）支付了，不能消台", 1);
						return;
					}
				}
	        	// 强制消台
	        	forceClearTable(currTableData);
				
	        } else if (currTableData.getStatus() == 2) {
	        	// Status 2 needs no reason or permission; the dialog closes first, and the action
	        	// then carries only the table data.
	        	cancel();
	            ActionClearTable actionClearTable = new ActionClearTable();
	            actionClearTable.setTableData(currTableData);
	            MixunSocketMain.getInstance().getClient("cate").getWorker()
	                    .writeJsonData(new MixunSocketData().setAction(2116).setData(actionClearTable));
	        }
	    }
	}

	/**
     * 强制消台，无消台权限时弹出授权框
     * @param clearTable 消台的餐台
     */
    private void forceClearTable(SubbranchTableData clearTable) {
    	// The logged-in staff account's permission list decides whether authorization is needed.
    	if (cateSM.getStaffAccount().getPermissionList().contains("eat_clear_table")) {
    		// 有消台权限，直接消台
        	clearTable(clearTable, cateSM.getStaffAccount());
            
		} else { // 弹出授权框
			// orderInfoData stays null only when clearTable is null, and in that case an empty
			// module key is passed to the authorization dialog.
			OrderInfoData orderInfoData = null;
			if (clearTable != null) {
				orderInfoData = clearTable.getOrderInfoData();
			}
	        CateDialogHelper.showDialog(PermissionVerificationController.class, getDialog())
	        .initData(orderInfoData != null ? orderInfoData.getModuleKey() : "", "eat_clear_table", orderInfoData)
	        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {

                    // The authorizer's own permission is checked, and on success that account is
                    // recorded as the authorized person.
                    if (staffAccountData.getPermissionList().contains("eat_clear_table")) {
                    	// 授权人有消台权限，直接消台
                    	clearTable(clearTable, staffAccountData);
                    } else {
                        CateDialogHelper.showToastDialog("您没有消台权限！", 1);
                    }

                }
			});
		}
    	
	}

	/**
     * 消清台
     * @param clearTable 消台的数据
     * @param staffAccountData 授权人
     */
    private void clearTable(SubbranchTableData clearTable, StaffAccountData staffAccountData) {
    	// The reason is read again because this method also runs from the authorization callback,
    	// after the user may have changed the selection.
    	String reason = "";
    	if (dictReasonDatas.size() > 0) {
    		if (reasonFlowManager.getSelectedData() != null) {
        		reason = reasonFlowManager.getSelectedData().getReason();
			}
		} else {
			reason = reasonArea.getText().trim();
		}
    	if (reason.isEmpty()) {
    		CateDialogHelper.showToastDialog("消台原因不能为空", 1);
    		return;
		}
        ActionClearTable actionClearTable = new ActionClearTable();
        actionClearTable.setTableData(clearTable);
        // The sub nickname is always the logged-in staff member, while the authorized person may
        // be a different account that came from the authorization dialog.
        actionClearTable.setSubNickname(cateSM.getStaffAccount().getRealName());
        // The product amount sent is the order total with privileges applied, computed from the
        // order detail list.
        actionClearTable.setProductAmount(OrderInfoData.getAllAmountWithPrivilege(clearTable.getOrderInfoData().getOrderDetailDatas()));
        actionClearTable.setAuthorizedPerson(staffAccountData.getRealName());
        actionClearTable.setClearReason(reason);
        MixunSocketMain.getInstance().getClient("cate").getWorker()
                .writeJsonData(new MixunSocketData().setAction(2116).setData(actionClearTable));

        cancel();
    }
    


    // 取消退出
    @FXML
    public void cancel() {
        // Closes the dialog, empties the floor and table panes, and hides the warning and reason
        // inputs, so the next initData starts from a blank dialog; the reason pane's contents are
        // left for initReasonData to replace.
        close();
        floorFlowManager.clear();
        tableFlowManager.clear();

        warnLabel.setText("");

        reasonLabel.setVisible(false);
        clearReasonPane(false, null);
    }


    public void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.initNotHide();
    }

    public void initCurrFloorData() {
        tableFlowManager.initDatas(getTableDatas());
        tablePageController.init();
    }


    private List<SubbranchFloorData> getFloorDatas() {

        // The map values are copied so that sorting leaves the shared map alone. The wait-list and
        // re-checkout floors and any floor with no tables are excluded, and the rest are sorted by
        // the floor data's natural order.
        List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData> datas = new ArrayList<>();

        for (SubbranchFloorData subbranchFloorData : temps) {
            if (subbranchFloorData.getId() != cateSM.getWaitListFloorId()
                    && subbranchFloorData.getId() != cateSM.getRecheckoutFloorId()
                    && !cateSM.getTableListByFloorId(subbranchFloorData.getId()).isEmpty()) {
                datas.add(subbranchFloorData);
            }
        }

        Collections.sort(datas);
        return datas;
    }


    private List<SubbranchTableData> getTableDatas() {
        // With no floor selected, the table pane gets an empty list.
        if (floorFlowManager.getSelectedData() == null) {
            return new ArrayList<>();
        }
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager.getSelectedData().getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        // 状态为0和1的餐台不显示
        for (SubbranchTableData temp : temps) {
            // Every status other than 0 and 1 is listed, including statuses that initCurrTableData
            // has no case for.
            if (temp.getStatus() != 0 && temp.getStatus() != 1) {
                tableDataList.add(temp);
            }
        }
        Collections.sort(tableDataList);
        return tableDataList;
    }

    /**
     * 初始化当前餐台数据
     */
    private void initCurrTableData() {
        if (currTableData != null) {
            // Statuses 2 and 5 hide the reason input. Statuses 3 and 4 show it.
            switch (currTableData.getStatus()) {
                case 2:
                case 4:
                case 5:
                    // The status value indexes ApplicationConfig.TABLE_STATUS for the display
                    // name, so statuses 2, 4 and 5 must lie within that array.
                    warnLabel.setText("当前选中餐桌为\"" + ApplicationConfig.TABLE_STATUS[currTableData.getStatus()] + "\"状态，是否对当前餐桌进行消台操作？");
                    warnLabel.setTextFill(Color.BLUE);

                    // In this branch, only status 4 reveals the reason input; for statuses 2 and
                    // 5, clearReasonPane gets false and hides both inputs.
                    reasonLabel.setVisible(currTableData.getStatus() == 4);
                    clearReasonPane(currTableData.getStatus() == 4, dictReasonDatas.size() > 0 ? gpReason : reasonArea);
                    break;
                case 3:
                    warnLabel.setText("当前选中餐桌为\"就餐\"状态，消台将清除餐台数据（数据不可恢复），是否确定消台？");
                    warnLabel.setTextFill(Color.RED);

                    // 就餐状态需要填写原因
                    reasonLabel.setVisible(true);
                    clearReasonPane(true, dictReasonDatas.size() > 0 ? gpReason : reasonArea);
                    // The type 9 reasons are reloaded from the dictionary, so the toggle grid is
                    // rebuilt each time a dining table is picked.
                    if (dictReasonDatas.size() > 0) {
                    	initReasonData();
					}
                    break;
                default:
                    break;
            }
        } else {
            warnLabel.setText("");

            reasonLabel.setVisible(false);
            clearReasonPane(false, null);
        }
    }
    
    /**
     * 初始化消台原因数据
     */
    public void initReasonData() {
    	// The list is refilled in place rather than replaced, because sure() and clearTable() read
    	// its size to pick the reason source. Only non-null entries of type 9 whose status is TRUE
    	// are kept.
    	dictReasonDatas.clear();
    	for (DictReasonData dictReasonData : CateSerializableManager.getInstance().getDictReasonDatas()) {
    		if (dictReasonData != null && dictReasonData.getReasonType() == 9
    				&& dictReasonData.getStatus() == MixunTableData.TRUE) {
    			dictReasonDatas.add(dictReasonData);
			}
		}
        reasonFlowManager.initDatas(dictReasonDatas);
        reasonPageController.init();
    }
    
}
