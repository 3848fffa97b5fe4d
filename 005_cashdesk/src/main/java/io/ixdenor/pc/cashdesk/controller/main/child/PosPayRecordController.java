/*
 * A JavaFX screen that lists payment records for the current shift, for a picked date or for one
 * order id, and shows the amounts and dishes of the selected record. Every reload refills one
 * shared record list, sorts it, selects the first row and calls initRecordData. initRecordData
 * either hides the bottom pane or hands the record to initCurrOrderTradeData, which fills the
 * amount labels and, through getCurrOrderDetail, nests package sub-dishes under their parent dish.
 * A change in the union record table fires the on-duty toggle, so the view falls back to the shift
 * list. onRefund checks the selected record before a confirm dialog opens the refund dialog.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;

import io.ixdenor.pc.cashdesk.controller.dialog.PosRefundController;
import io.ixdenor.pc.cashdesk.controller.dialog.UnionRecordSearchController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

/**
 * 结账记录：按本班次、日期或单号查询交易记录
 */
public class PosPayRecordController extends MXController {

    public static String PANE_NAME = "main/child/pos_pay_record";

    @FXML
    private ToggleButton tbOnDuty;
    @FXML
    private ToggleButton tbSearch;
    /**
     * Made in onCreate rather than injected; its selection listener in onControl is where both
     * toggle buttons are handled.
     */
    private ToggleGroup group;

    @FXML
    private DatePicker dpEatIn;
    @FXML
    private ListView<UnionRecordData> lvPosRecord;

    @FXML
    private Label lbPaymentMethod;
    @FXML
    private Label lbGuestUnit;
    @FXML
    private Label lbTotalAmount;
    @FXML
    private Label lbPayableAmount;
    @FXML
    private Label lbCouponAmount;
    @FXML
    private Label lbZeroAmount;
    @FXML
    private Label lbIncomeAmount;
    @FXML
    private Label lbChangeAmount;

    //国际化
    private String fmtPaymentMethod;
    /**
     * Each fmt string is passed to String.format with one string argument, either a two-decimal
     * amount or the dash placeholder "——".
     */
    private String fmtGuestUnit;
    private String fmtTotalAmount;
    private String fmtPayableAmount;
    private String fmtCouponAmount;
    private String fmtZeroAmount;
    private String fmtIncomeAmount;
    private String fmtChangeAmount;

    @FXML
    private GridPane gpBottom;
    @FXML
    private Button btnRefund;
    @FXML
    private ListView<OrderInfoData> listviewEatOrder;

    /**
     * Fetched once in onCreate; cateTable supplies every table query on this screen.
     */
    private CateSerializableManager cateSM;
    private CateAppManager cateApp;
    private CateDatabaseManager cateTable;

    private ResourceBundle rb;

    /**
     * The one list behind lvPosRecord: each query clears and refills it in place, so the later
     * setItems calls set the same list again.
     */
    private ObservableList<UnionRecordData> unionRecordObList;
    /**
     * initCurrOrderTradeData replaces this with a new list for each record, so the list bound here
     * is only the first one.
     */
    private ObservableList<OrderInfoData> orderInfoObList;

    //该订单相关的金额信息
    private OrderTradeData tradeData;

    /**
     * The other handlers use the group and lists created here.
     */
    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        cateTable = cateApp.getCateTableManager();

        rb = MXUtilsResources.getDefaultResourceBundle();
        fmtTotalAmount = rb.getString("label_eat_in_order_total");
        fmtIncomeAmount = rb.getString("label_eat_in_order_paid_in");
        fmtCouponAmount = rb.getString("label_eat_in_order_favorable_total");
        fmtChangeAmount = rb.getString("label_eat_in_order_zhao_ling");
        fmtPayableAmount = rb.getString("label_eat_in_order_cope_with");
        fmtGuestUnit = rb.getString("label_eat_in_order_guest_unit");
        fmtZeroAmount = rb.getString("label_eat_in_order_mo_ling");
        fmtPaymentMethod = rb.getString("label_eat_in_order_payment_method");

        group = new ToggleGroup();
        tbOnDuty.setToggleGroup(group);
        tbSearch.setToggleGroup(group);

        lvPosRecord.setCellFactory(MXListCell.forListView(UnionRecordData.class, "listcell/union_record_list_cell"));

        listviewEatOrder.setCellFactory(MXListCell.forListView(OrderInfoData.class, "listcell/business_order_info_list_cell"));

        unionRecordObList = FXCollections.observableArrayList();
        lvPosRecord.setItems(unionRecordObList);

        orderInfoObList = FXCollections.observableArrayList();
        listviewEatOrder.setItems(orderInfoObList);
    }

    @Override
    protected void onStartRepeat() {

    }

    /**
     * Selecting the on-duty toggle goes through the group listener set up in onControl, which
     * loads the shift's records.
     */
    protected void onStart() {
        tbOnDuty.setSelected(true);
    }

    @Override
    protected void onControl() {
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // newValue is null when the selected toggle is clicked again or fired, because a
                // ToggleGroup then has nothing selected.
                if (newValue != null) {
                    if (newValue == tbOnDuty) {
                        showOndutyData();
                    } else if (newValue == tbSearch) {
                        // The search dialog returns the text the user typed as an order id.
                        CateDialogHelper.showDialog(UnionRecordSearchController.class).setUnionRecordSearchListener(new UnionRecordSearchController.UnionRecordSearchListener() {
                            @Override
                            public void onConfirm(String id) {
                                // An empty id is ignored. Long.valueOf runs before the list is
                                // cleared, so a non-numeric id drops into the empty catch and
                                // leaves the current list as it was.
                                if (!id.isEmpty()) {
                                    try {
                                        Long orderId = Long.valueOf(id);
                                        unionRecordObList.clear();
                                        unionRecordObList.addAll(cateTable.getUnionRecordTable().getRecordByOrderId(orderId));
                                        // Sorting uses the natural ordering of UnionRecordData.
                                        Collections.sort(unionRecordObList);
                                        lvPosRecord.setItems(unionRecordObList);
                                        if (lvPosRecord.getItems().size() > 0) {
                                            lvPosRecord.getSelectionModel().select(0);
                                        } else {
                                            //提示查询结果为空
                                            CateDialogHelper.showToastDialog("查询结果为空!", 1);
                                        }
                                        // Needed for an empty result: the selection listener
                                        // ignores a null item, so without this call the bottom
                                        // pane and the old dish list would stay visible.
                                        initRecordData();
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                        });
                    }
                } else oldValue.setSelected(true);
            }
        });

        // Loads the details whenever another record row is selected. Null selections from clearing
        // the list are handled by the explicit initRecordData calls.
        lvPosRecord.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<UnionRecordData>() {
            @Override
            public void changed(ObservableValue<? extends UnionRecordData> observable, UnionRecordData oldValue, UnionRecordData newValue) {
                if (newValue != null) {
                    initRecordData();
                }
            }
        });

        dpEatIn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // LocalDate.toString gives the ISO form yyyy-MM-dd, and that string is the key
                // passed to getRecordByDay.
                if (dpEatIn.getValue() != null) {
                    unionRecordObList.clear();
                    unionRecordObList.addAll(cateTable.getUnionRecordTable().getRecordByDay(dpEatIn.getValue().toString()));
                    Collections.sort(unionRecordObList);
                    lvPosRecord.setItems(unionRecordObList);
                    if (lvPosRecord.getItems().size() > 0) {
                        lvPosRecord.getSelectionModel().select(0);
                    }
                    initRecordData();
                }
            }
        });

        // Any change to the union record table fires tbOnDuty. That switches away from search
        // results, or goes through the null branch above when tbOnDuty is already selected, and
        // either way reloads the shift list.
        addObservable(cateApp.getCateTableManager().getUnionRecordTable().getTableObservable(), (MXDataObserverFx) observable -> {
            tbOnDuty.fire();
        });
    }

    /**
     * 查询本班次订单
     */
    private void showOndutyData() {
        // Same reload pattern as the search and date handlers: clear, fill, sort, select the first
        // row, then refresh the detail area.
        unionRecordObList.clear();
        unionRecordObList.addAll(cateTable.getUnionRecordTable().getRecordByOnduty());
        Collections.sort(unionRecordObList);
        lvPosRecord.setItems(unionRecordObList);
        if (lvPosRecord.getItems().size() > 0) {
            lvPosRecord.getSelectionModel().select(0);
        }
        initRecordData();
    }

    /**
     * Refreshes the bottom area for the current selection. With no selection it hides the pane and
     * clears the dish list. Otherwise a record with non-empty paid info also hides it, and any
     * other record gets its trade amounts loaded and the pane shown.
     */
    private void initRecordData() {
        // The refund button is hidden on every refresh and shown again only for a selected record
        // whose old voucher is empty.
        btnRefund.setVisible(false);
        if (lvPosRecord.getSelectionModel().getSelectedIndex() < 0) {
            gpBottom.setVisible(false);
            listviewEatOrder.getItems().clear();
        } else {
            UnionRecordData unionRecordData = lvPosRecord.getSelectionModel().getSelectedItem();
            if (unionRecordData == null) {
                return;
            }
            if (unionRecordData.getOldVoucher().isEmpty()) {
                btnRefund.setVisible(true);
            }
            if (unionRecordData.getPaidInfo() != null && !unionRecordData.getPaidInfo().isEmpty()) {
                gpBottom.setVisible(false);
                listviewEatOrder.getItems().clear();
            } else {
                initCurrOrderTradeData(unionRecordData);
                gpBottom.setVisible(true);
            }
        }

    }

    /**
     * Chooses between two sources. An empty trade number, or one with no row in the trade table,
     * shows the record's single order with dashes for all amounts. Otherwise it shows the trade
     * and every order that carries that trade id.
     */
    protected void initCurrOrderTradeData(UnionRecordData unionRecordData) {
        if (unionRecordData.getTradeNumber().isEmpty() || cateTable.getOrderTradeTable().findDataById(unionRecordData.getTradeNumber()) == null) {
            OrderInfoData orderInfoData = cateTable.getOrderInfoTable().findDataById(unionRecordData.getOrderId());
            //显示单个总订单
            tradeData = null;
            orderInfoObList = FXCollections.observableArrayList(orderInfoData);
        } else {
            try {
                tradeData = cateTable.getOrderTradeTable().findDataById(unionRecordData.getTradeNumber());
                // The trade number must parse as a Long. A non-numeric value ends in the catch,
                // which gives an empty dish list and dash amounts.
                orderInfoObList = FXCollections.observableArrayList(cateTable.getOrderInfoTable().findDataListByTradeId(Long.valueOf(unionRecordData.getTradeNumber())));
            } catch (NumberFormatException e) {
                tradeData = null;
                orderInfoObList = FXCollections.observableArrayList();
            }
        }
        // Fills each order's dish tree before the list is shown. getCurrOrderDetail skips a null
        // order.
        for (OrderInfoData orderInfoData : orderInfoObList) {
            getCurrOrderDetail(orderInfoData);
        }
        listviewEatOrder.setItems(orderInfoObList);
        if (tradeData != null) {
            BigDecimal tradeEatOfNum = MXUtilsBigDecimal.getBigDecimal(String.valueOf(tradeData.getPeopleCount()));
            // Fewer than two people shows the whole income as the per-guest amount, which also
            // avoids dividing by zero. For example, 100.00 over 3 people gives 33.33 (half-up, 2
            // places), while 100.00 for 1 person stays 100.00.
            if (tradeEatOfNum.compareTo(MXUtilsBigDecimal.getBigDecimal("2")) == -1) {
                lbGuestUnit.setText(String.format(fmtGuestUnit,
                        MXUtilsBigDecimal.bigDecimal2String_2(tradeData.getIncomeAmount())));
            } else {
                lbGuestUnit.setText(String.format(fmtGuestUnit,
                        MXUtilsBigDecimal.bigDecimal2String_2(tradeData.getIncomeAmount().divide(tradeEatOfNum, 2, BigDecimal.ROUND_HALF_UP))));
            }
            lbTotalAmount.setText(String.format(fmtTotalAmount, MXUtilsBigDecimal.bigDecimal2String_2(tradeData.getProductRealAmount())));
            // The shown discount is coupon plus discount amount, e.g. 5.00 + 3.00 shows 8.00.
            lbCouponAmount.setText(String.format(fmtCouponAmount, MXUtilsBigDecimal.bigDecimal2String_2(tradeData.getOrderCouponAmount().add(tradeData.getOrderDiscountAmount()))));
            lbPayableAmount.setText(String.format(fmtPayableAmount, MXUtilsBigDecimal.bigDecimal2String_2(tradeData.getPayableAmount())));
            lbZeroAmount.setText(String.format(fmtZeroAmount, MXUtilsBigDecimal.bigDecimal2String_2(tradeData.getOrderZeroAmount())));
            lbIncomeAmount.setText(String.format(fmtIncomeAmount, MXUtilsBigDecimal.bigDecimal2String_2(tradeData.getIncomeAmount())));
            lbChangeAmount.setText(String.format(fmtChangeAmount, MXUtilsBigDecimal.bigDecimal2String_2(tradeData.getChangeAmount())));

            // Comma-separated pay type codes are mapped to names, and a name already present in
            // the built text is not added again. For example, codes "1,2,1" naming Cash, Card,
            // Cash give "Cash,Card".
            String typeList = tradeData.getPayTypeList();
            if (!typeList.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                String[] typs = typeList.split(",");
                for (String type : typs) {
                    String payName = cateTable.getPayModelTable().getPayName(type);
                    if (!stringBuilder.toString().contains(payName)) {
                        stringBuilder.append(payName).append(",");
                    }
                }
                // Only changes capacity, not the text.
                stringBuilder.trimToSize();
                // Removes the trailing comma that each appended name leaves behind.
                if (stringBuilder.length() > 1) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                lbPaymentMethod.setText(String.format(fmtPaymentMethod, stringBuilder.toString()));
            } else {
                lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));
            }
        } else {
            lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));
            lbGuestUnit.setText(String.format(fmtGuestUnit, "——"));
            lbTotalAmount.setText(String.format(fmtTotalAmount, "——"));
            lbPayableAmount.setText(String.format(fmtPayableAmount, "——"));
            lbCouponAmount.setText(String.format(fmtCouponAmount, "——"));
            lbZeroAmount.setText(String.format(fmtZeroAmount, "——"));
            lbIncomeAmount.setText(String.format(fmtIncomeAmount, "——"));
            lbChangeAmount.setText(String.format(fmtChangeAmount, "——"));
        }
    }

    /**
     * 获取当前订单的详情，套餐子菜挂到所属的主菜下
     *
     * @param currOrderInfoData
     */
    private void getCurrOrderDetail(OrderInfoData currOrderInfoData) {
        // Runs only while the order has no details yet. Selecting the same order again reuses the
        // loaded tree instead of adding duplicate rows.
        if (currOrderInfoData != null && currOrderInfoData.getOrderDetailDatas().size() == 0) {

            // Sub-dishes are held back until every package parent has been seen, so their order in
            // the query result does not matter.
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            HashMap<Long, OrderDetailData> orderDetailDataMap = new HashMap<>();
            List<OrderDetailData> orderDetailDataList = cateTable.getOrderDetailTable().findDataListByOrderId(currOrderInfoData.getId());
            for (OrderDetailData orderDetailData : orderDetailDataList) {
                //处理数据层级
                if (orderDetailData.getPackageId() == 0) {
                    currOrderInfoData.getOrderDetailDatas().add(orderDetailData);
                    if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {
                        //母的菜添加到map
                        orderDetailDataMap.put(orderDetailData.getId(), orderDetailData);
                    }
                } else {
                    orderDetailDatas.add(orderDetailData);
                }
            }
            for (OrderDetailData orderDetailData : orderDetailDatas) {
                // A sub-dish whose parentId matches no package parent is left out of the tree.
                if (orderDetailDataMap.get(orderDetailData.getParentId()) != null) {
                    orderDetailDataMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
                }
            }
        }
    }

    @FXML
    public void go2back() {
        CateAppManager.getInstance().go2MainPane();
    }

    /**
     * Checks run in this order, and each one stops with a toast: the union POS port setting, a
     * selected row, a paid record, no existing refund voucher, and an order from "pc_server". The
     * refund dialog gets the record only after the user confirms.
     */
    @FXML
    public void onRefund() {
        if (cateSM.isUnionPos()) {
            // On a union POS, refunds need this user config key to be non-empty.
            if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
                return;
            }
        }
        if (lvPosRecord.getSelectionModel().getSelectedIndex() < 0) {
            CateDialogHelper.showToastDialog("请先选择一条记录", 1);
            return;
        }
        final UnionRecordData unionRecordData = lvPosRecord.getSelectionModel().getSelectedItem();
        if (unionRecordData == null) {
            return;
        }
        if (unionRecordData.getIsPay() == 0) {
            CateDialogHelper.showToastDialog("未支付的记录不能进行退款", 1);
            return;
        }
        if (!unionRecordData.getOldVoucher().isEmpty()) {
            CateDialogHelper.showToastDialog("已经退款了不能进行退款", 1);
            return;
        }
        if (!unionRecordData.getFromType().equals("pc_server")) {
            CateDialogHelper.showToastDialog("只能选择来自PC端的订单进行退款", 1);
            return;
        }
        CateDialogHelper.showConfirmDialog("确定要退款?", ()->CateDialogHelper.showDialog(PosRefundController.class).showRefund(unionRecordData));
    }
}
