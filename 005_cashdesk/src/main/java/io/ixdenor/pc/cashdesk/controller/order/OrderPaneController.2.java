package io.ixdenor.pc.cashdesk.controller.order;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

@MXBindTag
public class OrderPaneController extends MXController {
    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private String moduleKey;
    private List<OrderInfoData> curOrderInfoDataList;
    private OrderInfoData curOrderInfoData;
    private SubbranchTableData curTableData;
    private int peopleCount;
    /**
     * This holds rows already submitted to the order. It is refilled from the stored orders on
     * each entry.
     */
    private ArrayList<OrderDetailData> submintOrderDetails;
    /**
     * This holds rows not yet submitted, including dishes restored from the detail map.
     */
    private ArrayList<OrderDetailData> unSubmitOrderDetails;
    private OrderDetailData orderDetailData;
    private OrderDetailData curOrderDetailData;
    @FXML
    private CheckBox cbScanAutoOrder;
    @FXML
    private Label lbTableName;
    @FXML
    private Label lbPeopleCount;
    @FXML
    private ToggleButton tbOrdered;
    @FXML
    private ToggleButton tbUnOrder;
    @FXML
    private VBox vboxOrdered;
    @FXML
    private Label lbOrderId;
    @FXML
    private GridPane gpUnOrder;
    @FXML
    private TextField tfSearch;
    @FXML
    private Button btnNotPrintDetail;
    @FXML
    private Button btnCallUp;
    @FXML
    private Button btnCallIn;
    @FXML
    private Button btnOrderTurn;
    @FXML
    private Button btnPrint;
    @FXML
    private HBox hboxOrder;
    @FXML
    private VBox vboxTakeoutInfo;
    @FXML
    private GridPane gpTakeoutInfo;
    @FXML
    private Label lbPackagePrice;
    @FXML
    private Label lbDeliveryPrice;
    @FXML
    private Label lbCustomerAndPhone;
    @FXML
    private Label lbCustomerAddress;
    @FXML
    private Label lbInputInfo;
    private boolean isNeedInputInfo;
    private boolean isNeedCommit;
    @FXML
    private Label lbSelectCount;
    @FXML
    private CheckBox cbMoreSelect;
    @FXML
    private CheckBox cbProductSelect;
    @FXML
    ListView<OrderDetailData> lvOrderInfo;
    /**
     * This is true until the first eat-in load completes.
     */
    private boolean isFrist;
    @FXML
    GridPane gpSelect;
    @FXML
    Label lbMoreSelect;
    @FXML
    GridPane actionBarUnOrder;
    @FXML
    GridPane actionBarOrdered;
    @FXML
    Button btnOrderTurn1;
    @FXML
    Button btnMethodProperty;
    private boolean orderOperationModel;
    private boolean orderOperationModelTemp;
    private StaffAccountData staffAccountDataTemp;

    public void orderType(String moduleKey, StaffAccountData staffAccountData) {
        staffAccountDataTemp = staffAccountData;
        tfSearch.requestFocus();
        tfSearch.selectEnd();
        // The operation model defaults to on. It decides which of lbMoreSelect and cbMoreSelect is
        // shown; exactly one of them is visible.
        orderOperationModel = CateXmlConfig.getUserConfig().getBoolean("switch_order_operation_model", true);
        lbMoreSelect.setVisible(orderOperationModel);
        lbMoreSelect.setManaged(orderOperationModel);
        cbMoreSelect.setVisible(!orderOperationModel);
        cbMoreSelect.setManaged(!orderOperationModel);
        btnMethodProperty.setText("属性/做法");
        if (orderOperationModel) {
            actionBarUnOrder.setVisible(true);
            actionBarUnOrder.setManaged(true);
            actionBarOrdered.setVisible(false);
            actionBarOrdered.setManaged(false);
            gpSelect.setVisible(false);
            gpSelect.setManaged(false);
        } else {
            actionBarUnOrder.setVisible(false);
            actionBarUnOrder.setManaged(false);
            actionBarOrdered.setVisible(false);
            actionBarOrdered.setManaged(false);
        }
        vboxOrdered.setVisible(false);
        vboxOrdered.setManaged(false);
        gpUnOrder.setVisible(false);
        gpUnOrder.setManaged(false);
        gpSelect.setVisible(false);
        gpSelect.setManaged(false);
        orderDetailData = null;
        curOrderDetailData = null;
        isNeedCommit = false;
        lbSelectCount.setVisible(false);
        cbProductSelect.setVisible(false);
        cbScanAutoOrder.setSelected(CateXmlConfig.getUserConfig().getBoolean("scan_auto_order", false));
        // 模块变化就重新初始化列表
        if(!this.moduleKey.equals(moduleKey) || orderOperationModelTemp != orderOperationModel) {
            this.moduleKey = moduleKey;
            initCategoryOneData();
            initProduct();
            orderOperationModelTemp = orderOperationModel;
        }
        submintOrderDetails.clear();
        unSubmitOrderDetails.clear();
        lvOrderInfo.getItems().clear();
        if (moduleKey.equals("eatIn")) {
            hboxOrder.setVisible(true);
            hboxOrder.setManaged(true);
            vboxTakeoutInfo.setVisible(false);
            vboxTakeoutInfo.setManaged(false);
            gpTakeoutInfo.setVisible(false);
            gpTakeoutInfo.setManaged(false);
            lbInputInfo.setVisible(false);
            lbInputInfo.setManaged(false);
            lbTableName.setVisible(true);
            lbPeopleCount.setVisible(true);
            tbOrdered.setSelected(true);
            initEatinOrder();
            initInfo();
            submintOrderDetails.clear();
            unSubmitOrderDetails.clear();
            lvOrderInfo.getItems().clear();
            if (curOrderInfoData != null) {
                for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                    // This iterates over a copy of the order's detail list, not the list itself.
                    // Rows with id 0 get no property or method lookup but are still added.
                    for (OrderDetailData data : new ArrayList<>(orderInfoData.getOrderDetailDatas())) {
                        if(null != data && data.getId() != 0L){
                            data.setPropertyDataList(cateApp.getCateTableManager().getOrderDetailPropertyTable().findDataByOrderDetailId(data.getId()));
                            data.setMethodDataList(cateApp.getCateTableManager().getOrderDetailMethodTable().findDataByOrderDetailId(data.getId()));
                        }
                        submintOrderDetails.add(data);
                    }
                }
            } else {
                tbUnOrder.setSelected(true);
            }
            // 排序前拿去空数据
            try {
                // Nulls were kept by the loop above and must go before sorting, because sorting
                // calls compareTo on each element. If sorting still throws, the exception is
                // swallowed and the list keeps its insertion order.
                submintOrderDetails.removeAll(Collections.singleton(null));
                Collections.sort(submintOrderDetails);
            } catch (Exception ignored) {
            }
            if (curOrderInfoData != null) {
                // Unsubmitted dishes are restored only when every order in the list has a
                // non-empty entry in the detail map. With two merged tables where one entry is
                // missing, nothing is restored. When restoring, only the current order's entry is
                // read.
                boolean existProduct = true;
                for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                    if (null == cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()) ||
                            cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()).size() == 0) {
                        existProduct = false;
                        break;
                    }
                }
                if (existProduct) {
                    unSubmitOrderDetails.addAll(cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()));
                    lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
                    CateDialogHelper.showToastDialog("存在上次点餐未下单的菜品，已自动恢复", 1);
                    tbUnOrder.setSelected(true);
                } else {
                    // If nothing can be restored and nothing was submitted, the view falls back to
                    // the unsubmitted tab. Any detail already restored is dropped.
                    if (submintOrderDetails.size() == 0) {
                        unSubmitOrderDetails.clear();
                        tbUnOrder.setSelected(true);
                    }
                }
            }
            // The submitted list replaces the view only on the submitted tab and only when it has
            // rows. Otherwise the restored or empty list stays.
            if (tbOrdered.isSelected() && submintOrderDetails.size() > 0) {
                lvOrderInfo.setItems(FXCollections.observableArrayList(submintOrderDetails));
            }
            addListener();
            // 首次进入且无菜品时，加入一条空数据并隐藏列表
            if (isFrist && submintOrderDetails.size() == 0 && unSubmitOrderDetails.size() == 0){
                // The placeholder row is added on a later FX pulse, after the clears above.
                // isFrist is reset inside the runnable, so it stays true until that runnable runs.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        OrderDetailData data = new OrderDetailData();
                        lvOrderInfo.getItems().add(data);
                        lvOrderInfo.setVisible(false);
                        isFrist = false;
                    }
                });
            }else{
                lvOrderInfo.setVisible(true);
                isFrist = false;
            }
            setBottom();
            if (tbOrdered.isSelected()) {
                actionBarUnOrder.setVisible(false);
                actionBarUnOrder.setManaged(false);
                if(orderOperationModel){
                    actionBarOrdered.setVisible(true);
                    actionBarOrdered.setManaged(true);
                } else {
                    vboxOrdered.setVisible(true);
                    vboxOrdered.setManaged(true);
                }
            } else {
                actionBarOrdered.setVisible(false);
                actionBarOrdered.setManaged(false);
                if(orderOperationModel){
                    actionBarUnOrder.setVisible(true);
                    actionBarUnOrder.setManaged(true);
                }
                else {
                    actionBarUnOrder.setVisible(false);
                    actionBarUnOrder.setManaged(false);
                }
            }
            // 点餐模式就自动选择餐位
            if (curOrderInfoData == null && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2 && CateXmlConfig.getUserConfig().getBoolean("switch_pre_choose_table", false)){
                onEditInfo();
            }

            MXProgressIndicator.closeProgress();
        } else if (moduleKey.equals("takeOut")) {
            showButton(false);
            btnPrint.setVisible(false);
            tbUnOrder.setSelected(true);
            hboxOrder.setVisible(false);
            hboxOrder.setManaged(false);
            vboxTakeoutInfo.setVisible(true);
            vboxTakeoutInfo.setManaged(true);
            gpTakeoutInfo.setVisible(true);
            gpTakeoutInfo.setManaged(true);
            lbTableName.setVisible(false);
            lbPeopleCount.setVisible(false);
            // A fresh take-out order is created on every entry. It is stored in cateSM before
            // initTakeoutOrder, because that method reads it back from cateSM.
            curOrderInfoData = cateApp.getRestaurantWorker().createOrderInfoData("takeOut");
            cateSM.setCurrTakeoutOrderInfoData(curOrderInfoData);
            addListener();
            initTakeoutOrder();
            setBottom();
            MXProgressIndicator.closeProgress();
        } else if (moduleKey.equals("selfTake")) {
            showButton(false);
            btnPrint.setVisible(false);
            tbUnOrder.setSelected(true);
            hboxOrder.setVisible(false);
            hboxOrder.setManaged(false);
            vboxTakeoutInfo.setVisible(true);
            vboxTakeoutInfo.setManaged(true);
            gpTakeoutInfo.setVisible(true);
            gpTakeoutInfo.setManaged(true);
            lbTableName.setVisible(false);
            lbPeopleCount.setVisible(false);
            // The same ordering applies as for take-out: store first, then initTakeselfOrder reads
            // it back.
            curOrderInfoData = cateApp.getRestaurantWorker().createOrderInfoData("selfTake");
            cateSM.setCurrTakeselfOrderInfoData(curOrderInfoData);
            addListener();
            initTakeselfOrder();
            setBottom();
            MXProgressIndicator.closeProgress();
        }
        // This runs for all three modules and makes the final choice. With the operation model on,
        // one of the two action bars shows; with it off, only vboxOrdered can show, on the
        // submitted tab.
        if (tbOrdered.isSelected()) {
            actionBarUnOrder.setVisible(false);
            actionBarUnOrder.setManaged(false);
            if(orderOperationModel){
                actionBarOrdered.setVisible(true);
                actionBarOrdered.setManaged(true);
                vboxOrdered.setVisible(false);
                vboxOrdered.setManaged(false);
            }
            else {
                vboxOrdered.setVisible(true);
                vboxOrdered.setManaged(true);
                actionBarOrdered.setVisible(false);
                actionBarOrdered.setManaged(false);
            }
        } else {
            actionBarOrdered.setVisible(false);
            actionBarOrdered.setManaged(false);
            if(orderOperationModel){
                actionBarUnOrder.setVisible(true);
                actionBarUnOrder.setManaged(true);
            }
            else {
                actionBarUnOrder.setVisible(false);
                actionBarUnOrder.setManaged(false);
            }
        }
    }

    private void initEatinOrder() {
        if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
            curOrderInfoDataList = cateSM.getCurOrderInfoDatas();
            // With online method 1, the list holds the orders of merged tables and the first one
            // is treated as the current order. The list must be non-empty, or get(0) throws.
            curOrderInfoData = curOrderInfoDataList.get(0);
            if (curOrderInfoData == null) {
                CateDialogHelper.showToastDialog("订单数据异常，请检查!", 1);
                CateAppManager.getInstance().go2MainPane();
                return;
            }
            curTableData = cateSM.getSubbranchTableDataMap().get(curOrderInfoData.getTableId());
            showButton(true);
        }else {
            // In the other mode there is at most one order. The list stays empty when none exists
            // yet, and callers check curOrderInfoData for null.
            curOrderInfoData = CateSerializableManager.getInstance().getCurrOrderInfoData();
            curOrderInfoDataList = new ArrayList<>();
            if(null != curOrderInfoData){
                curOrderInfoDataList.add(curOrderInfoData);
            }
            curTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
            showButton(false);
        }
    }

    private void initTakeoutOrder() {
        isNeedInputInfo = true;
        curOrderInfoData = cateSM.getCurrTakeoutOrderInfoData();
        if (curOrderInfoData != null) {
            // Customer info counts as complete only when name, phone and address are all
            // non-empty. These getters must not return null.
            if (!curOrderInfoData.getNickname().isEmpty() &&
                    !curOrderInfoData.getTelephone().isEmpty() &&
                    !curOrderInfoData.getAddress().isEmpty()) {
                isNeedInputInfo = false;
            }
            lbCustomerAndPhone.setText(String.format("%s(%s)", curOrderInfoData.getNickname(), curOrderInfoData.getTelephone()));
            lbCustomerAddress.setText(curOrderInfoData.getAddress());
            lbCustomerAddress.setVisible(true);
            lbCustomerAddress.setManaged(true);
            lbDeliveryPrice.setVisible(true);
            lbDeliveryPrice.setManaged(true);
            lbDeliveryPrice.setText(String.format("配送费:￥%s;", MXUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getFreight())));
            lbPackagePrice.setText(String.format("打包费:￥%s;", MXUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getPackageAmount())));
        }
        lbInputInfo.setText("请输入顾客外卖信息");
        // The prompt label and the info box are always shown opposite to each other.
        lbInputInfo.setVisible(isNeedInputInfo);
        lbInputInfo.setManaged(isNeedInputInfo);
        vboxTakeoutInfo.setVisible(!isNeedInputInfo);
        vboxTakeoutInfo.setManaged(!isNeedInputInfo);
    }
    private void initTakeselfOrder() {
        isNeedInputInfo = true;
        curOrderInfoData = cateSM.getCurrTakeselfOrderInfoData();
        if (curOrderInfoData != null) {
            // Self-pickup needs only name and phone. The address and delivery-fee labels are
            // hidden.
            if (!curOrderInfoData.getNickname().isEmpty() &&
                    !curOrderInfoData.getTelephone().isEmpty()) {
                isNeedInputInfo = false;
            }
            lbCustomerAndPhone.setText(String.format("%s(%s)", curOrderInfoData.getNickname(), curOrderInfoData.getTelephone()));
            lbCustomerAddress.setVisible(false);
            lbCustomerAddress.setManaged(false);
            lbDeliveryPrice.setVisible(false);
            lbDeliveryPrice.setManaged(false);
            lbPackagePrice.setText(String.format("打包费:￥%s;", MXUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getPackageAmount())));
        }
        lbInputInfo.setText("请输入顾客自取信息");
        lbInputInfo.setVisible(isNeedInputInfo);
        lbInputInfo.setManaged(isNeedInputInfo);
        vboxTakeoutInfo.setVisible(!isNeedInputInfo);
        vboxTakeoutInfo.setManaged(!isNeedInputInfo);
    }


    private void showButton(boolean isVisible) {
        btnNotPrintDetail.setVisible(isVisible);
        btnNotPrintDetail.setManaged(isVisible);
        btnCallUp.setVisible(isVisible);
        btnCallUp.setManaged(isVisible);
        btnCallIn.setVisible(isVisible);
        btnCallIn.setManaged(isVisible);
        btnOrderTurn.setVisible(isVisible);
        btnOrderTurn.setManaged(isVisible);
        btnOrderTurn1.setVisible(isVisible);
        btnOrderTurn1.setManaged(isVisible);
        // btnPrint toggles only visibility, not managed, so it keeps its layout slot while hidden.
        btnPrint.setVisible(isVisible);
    }

    private void initInfo() {
        if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
            // 餐桌信息
            StringBuilder tableNameBuilder = new StringBuilder();
            peopleCount = 0;
            for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                // Every name gets a leading "_" and the first character is then removed. For
                // example, tables "A1" and "A2" give "_A1_A2", then "A1_A2". This needs at least
                // one order. The people count is summed across all merged orders.
                tableNameBuilder.append("_").append(orderInfoData.getTableName());
                peopleCount += orderInfoData.getPeopleCount();
            }
            tableNameBuilder.deleteCharAt(0);
            tableNameBuilder.trimToSize();
            lbTableName.setText(tableNameBuilder.toString());
            lbPeopleCount.setText(String.format("%d人", peopleCount));
            lbOrderId.setText(String.format("订单编号:%s", curOrderInfoData.getId()));
            // A missing table record sends the user back to the main pane. The labels above have
            // already been set.
            if (curTableData == null) {
                cateApp.go2MainPane();
                CateDialogHelper.showToastDialog("你所选的餐台已经在后台被删除了，请检查后台数据!!!", 2);
                return;
            }
        }else {
            // When there is no order, or the order has no table name, the placeholder "无餐台" is
            // shown along with 0 people and order id "无".
            String tableName = "";
            if (curOrderInfoData != null &&
                    null != curOrderInfoData.getTableName() &&
                    !curOrderInfoData.getTableName().isEmpty()) {
                tableName = curOrderInfoData.getTableName();
            } else {
                tableName = "无餐台";
            }
            if (curOrderInfoData != null){
                lbPeopleCount.setText(String.format("%d人", curOrderInfoData.getPeopleCount()));
                // 订单信息
                lbOrderId.setText(String.format("订单编号:%s", curOrderInfoData.getId()));
            }else{
                lbPeopleCount.setText(String.format("%d人", 0));
                lbOrderId.setText("订单编号:无");
            }
            lbTableName.setText(tableName);
        }
    }

}
