/*
 * Edits an open order's people count and table, then sends the change to the server. Floors from
 * the serialized manager fill a sorted list view, leaving out the recheckout floor. Choosing a
 * floor rebuilds a flow pane with one toggle button per table, and choosing a button sets
 * selectedTableData. onConfirm writes into the order passed to setOrderInfo and sends it as an
 * ActionOrderOperate over the "cate" socket client.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelField;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldInteger;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderOperate;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class CheckoutOrderInfoController extends MXDialogController {

    public static String PANE_NAME = "dialog/checkout_order_info";

    @FXML
    private MixunLabelFieldInteger lfPeopleCount;
    @FXML
    private ListView<SubbranchFloorData> listViewFloor;
    @FXML
    private FlowPane flowContent;
    @FXML
    private MixunLabelField lfRemark;

    /**
     * Keyed by floor id, so calling initData again replaces entries rather than adding duplicate
     * floors.
     */
    private HashMap<Long, SubbranchFloorData> floorDataMap;
    private ObservableList<SubbranchFloorData> floorObList;
    /**
     * The selection listener turns a button into a table by using the button's index in this list
     * as an index into currTableDataList.
     */
    private ArrayList<ToggleButton> currTableTGBList;

    private ArrayList<SubbranchTableData> currTableDataList;

    private SubbranchFloorData currFloorData;
    private SubbranchTableData selectedTableData;
    private final ToggleGroup tableGroup = new ToggleGroup();
    private OrderInfoData orderInfoData;

    @Override
    protected void onCreate() {
        currTableDataList = new ArrayList<>();
        currTableTGBList = new ArrayList<>();
        floorDataMap = new HashMap<>();
        // Each floor row is drawn from the given cell layout.
        listViewFloor.setCellFactory(MXListCell.forListView(SubbranchFloorData.class, "listcell/choose_table_list_cell"));
        initData();
    }

    public void initData() {
        // The floor whose id equals the manager's recheckout floor id is never offered.
        for (SubbranchFloorData floorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values())
            if (floorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId())
                floorDataMap.put(floorData.getId(), floorData);
        floorObList = FXCollections.observableArrayList(floorDataMap.values());
        // Order comes from SubbranchFloorData's own compareTo.
        Collections.sort(floorObList);
        listViewFloor.setItems(floorObList);
    }

    /**
     * 设置关联表
     */
    private void initTalbeData() {
        // Buttons from the previous floor are discarded, so any table chosen there must not stay
        // selected.
        selectedTableData = null;
        currTableTGBList.clear();
        flowContent.getChildren().clear();
        currTableDataList = CateSerializableManager.getInstance().findSubbranchTableDataByFloorId(currFloorData.getId());
        Collections.sort(currTableDataList);
        for (SubbranchTableData table : currTableDataList) {
            if (table.getFloorId() == currFloorData.getId()) {
                ToggleButton tgb = new ToggleButton();
                // Names longer than five characters get a line break at the middle. A 7-character
                // name breaks at index 3, giving 3 characters, a newline, then 4.
                if (table.getTableName().length() > 5)
                    tgb.setText(new StringBuffer(table.getTableName()).insert(table.getTableName().length() / 2, "\n").toString());
                else
                    tgb.setText(table.getTableName());
                // The shared ToggleGroup lets only one table button be selected at a time.
                tgb.setToggleGroup(tableGroup);
                currTableTGBList.add(tgb);
                flowContent.getChildren().add(tgb);
            }
        }
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Each showing resets the count to 1. setOrderInfo replaces it with the order's count if
        // it is called afterwards.
        lfPeopleCount.getTextField().setText("1");
        lfPeopleCount.getTextField().selectEnd();
        // Selecting the first floor fires the floor listener from onControl, which builds that
        // floor's table buttons.
        listViewFloor.getSelectionModel().select(0);
        initData();
    }

    public void setOrderInfo(OrderInfoData infoData) {
        if (infoData != null) {
            lfPeopleCount.getTextField().setText(String.valueOf(infoData.getPeopleCount()));
            orderInfoData = infoData;
        }
    }

    @Override
    protected void onControl() {
        // Switching floors rebuilds the table buttons and clears the chosen table.
        listViewFloor.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                currFloorData = newValue;
                initTalbeData();
            }
        });
        // A null new value means the toggle was deselected. selectedTableData then keeps its last
        // table.
        tableGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                for (ToggleButton tgb : currTableTGBList) {
                    if (newValue == tgb)
                        selectedTableData = currTableDataList.get(currTableTGBList.indexOf(tgb));
                }
            }
        });
    }

    @FXML
    public void onConfirm() {
        // When switch_need_input_count is on (default off), an empty field or a count of zero or
        // less shows a toast and leaves the dialog open.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_need_input_count", false)) {
            int count = 0;
            if (!lfPeopleCount.getTextField().getText().isEmpty()) {
                count = Integer.valueOf(lfPeopleCount.getTextField().getText());
                // The count is written to the selected table before the positive check, so a count
                // of 0 is stored there even though the order is not sent.
                if (selectedTableData != null) selectedTableData.setPeopleCount(count);
                if (count > 0) {
                    orderInfoData.setPeopleCount(Integer.valueOf(lfPeopleCount.getTextField().getText()));
                    if (selectedTableData != null) {
                        orderInfoData.setSubbranchFloorId(selectedTableData.getFloorId());
                        orderInfoData.setTableId(selectedTableData.getId());
                        orderInfoData.setTableName(selectedTableData.getTableName());
                    }
                    editInfo();
                } else {
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_people_count"), 1);
                }

            } else {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_people_count"), 1);
            }

        } else {
            // Without the switch, an empty field leaves the order's people count as it was. No
            // selected table leaves its floor and table as they were.
            if (!lfPeopleCount.getTextField().getText().isEmpty())
                orderInfoData.setPeopleCount(Integer.valueOf(lfPeopleCount.getTextField().getText()));
            if (selectedTableData != null) {
                orderInfoData.setSubbranchFloorId(selectedTableData.getFloorId());
                orderInfoData.setTableId(selectedTableData.getId());
                orderInfoData.setTableName(selectedTableData.getTableName());
            }
            editInfo();
        }
    }

    private void editInfo() {
        // The dialog closes before the request is sent. The message dialog below stays up while
        // the change is in progress.
        close();
        //发送修改订单请求
        ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
        actionOrderOperate.setOrderInfoData(orderInfoData);
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(24009).setData(actionOrderOperate));
        CateAppManager.getInstance().showMessageDialog("修改信息中...");
    }


    @FXML
    public void onCancel() {
        close();
    }

}
