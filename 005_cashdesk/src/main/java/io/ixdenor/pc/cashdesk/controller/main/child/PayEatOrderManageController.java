package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleGroup;

public class PayEatOrderManageController extends MXController {

    public static String PANE_NAME = "main/child/pay_eat_order_manage";

    private CateAppManager cateApp;
    private CateSerializableManager cateSM;

    @FXML
    DatePicker datePicker;

    @FXML
    Label lbDate;
    private String date;

    //全部，已收银，已取消，待接单
    @FXML
    RadioButton rbAll, rbCheckouted, rbCanceled, rbWaiting;
    private ToggleGroup group;

    //日期汇总
    @FXML
    Label lbDateStr;

    @FXML
    Label lbOrderCount;//订单数量

    @FXML
    Label lbCheckoutedCount;//已收银
    @FXML
    Label lbCanceledCount;//已取消

    @FXML
    ListView<OrderInfoData> lvOrder;

    @FXML
    ListView<OrderDetailData> lvOrderDetail;

    @FXML
    Button btnProductUp, btnProductDown;

    private ArrayList<OrderInfoData> orderInfoDatas;
    private PageBack<OrderInfoData> orderInfoPageBack;
    private int MAX_ORDER_INFO_NUM = 11;

    private OrderInfoData orderInfoData;
    @FXML
    Button btnReceive, btnRefused, btnOrderDetail;
    @FXML
    Separator sline;

    @Override
    protected void onCreate() {
        super.onCreate();
        cateApp = CateAppManager.getInstance();
        cateSM = CateSerializableManager.getInstance();

        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        lbDateStr.setText(String.format("%s汇总", date));

        group = new ToggleGroup();
        rbAll.setToggleGroup(group);
        rbCheckouted.setToggleGroup(group);
        rbCanceled.setToggleGroup(group);
        rbWaiting.setToggleGroup(group);
        rbAll.setSelected(true);

        lvOrder.setCellFactory(MXListCell.forListView(OrderInfoData.class, "listcell/pay_eat_order_list_cell"));
        lvOrderDetail.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/hang_order_detail_cell"));

        btnReceive.setManaged(false);
        btnReceive.setVisible(false);
        btnRefused.setManaged(false);
        btnRefused.setVisible(false);
        btnOrderDetail.setManaged(false);
        btnOrderDetail.setVisible(false);
        sline.setManaged(false);
        sline.setVisible(false);
    }

    private void getOrderDetail(OrderInfoData orderInfoData) {
        orderInfoData.setOrderDetailDatas(cateApp.getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
        for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
            orderDetailData.setOrderInfoData(orderInfoData);
            //如果是套餐
            if (orderDetailData.getOrderDetailDatas().size() > 0) {
                for (OrderDetailData packageDetailData : orderDetailData.getOrderDetailDatas()) {
                    packageDetailData.setOrderInfoData(orderInfoData);
                }
            }
        }
    }

    @Override
    protected void onControl() {
        super.onControl();
        datePicker.setOnAction(event -> {
            if (datePicker.getValue() != null) {
                date = datePicker.getValue().toString();
                lbDate.setText(date);
            }
        });
        lvOrder.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                orderInfoData = newValue;
                lvOrderDetail.getItems().clear();

                getOrderDetail(newValue);
                try {
                    Collections.sort(newValue.getOrderDetailDatas());
                } catch (Exception e) {
                }

                for (OrderDetailData orderDetailData : newValue.getOrderDetailDatas()) {
                    if (orderDetailData != null && orderDetailData.getCount() > 0) {
                        lvOrderDetail.getItems().add(orderDetailData);
                    }
                }

                btnReceive.setManaged(newValue.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST);
                btnReceive.setVisible(newValue.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST);

                btnRefused.setManaged(newValue.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST);
                btnRefused.setVisible(newValue.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST);

                btnOrderDetail.setManaged(true);
                btnOrderDetail.setVisible(true);
                sline.setManaged(true);
                sline.setVisible(true);
            }
        });

        addObservable(cateApp.getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) observable -> {
            initOrder(false);
        });
    }

    protected void onStart() {
        initOrder(false);
    }

    private void initOrder(boolean isShowMesaage) {
        orderInfoData = null;
        String startDate = String.format("%s 00:00:00", date);
        String endDate = String.format("%s 23:59:59", date);
        int type = -1;
        if (rbCanceled.isSelected()) {
            type = MixunTableData.TRUE;
        } else if (rbCheckouted.isSelected()) {
            type = MixunTableData.FALSE;
        } else if (rbWaiting.isSelected()) {
            type = 2;
        }
        orderInfoDatas = cateApp.getCateTableManager().getOrderInfoTable().
                findDataByFinishOrder("eatIn", startDate, endDate, type);
        Collections.sort(orderInfoDatas);
        if (orderInfoDatas.size() == 0 && isShowMesaage) {
            CateDialogHelper.showToastDialog("暂无数据", 1);
        }

        lbDateStr.setText(String.format("%s汇总", date));
        lbOrderCount.setText(String.format("订单数量:%d单", orderInfoDatas.size()));

        int checkoutCount = 0;
        int cancelCount = 0;
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            if (orderInfoData != null) {
                if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_COMPLETE) {
                    ++checkoutCount;
                }

                if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL) {
                    ++cancelCount;
                }
            }
        }
        lbCheckoutedCount.setText(String.format("已 收 银:%d单", checkoutCount));

        lbCanceledCount.setText(String.format("已 取 消:%d单", cancelCount));

        orderInfoPageBack = new PageBack<>(MAX_ORDER_INFO_NUM, btnProductUp, btnProductDown);
        if (orderInfoData != null) {
            boolean isHaved = false;
            for (OrderInfoData data : orderInfoDatas) {
                if (data != null && data.getId() == orderInfoData.getId()) {
                    orderInfoData = data;
                    isHaved = true;
                    break;
                }
            }

            if (isHaved) {
                orderInfoPageBack.curPage = orderInfoDatas.indexOf(orderInfoData) / MAX_ORDER_INFO_NUM + 1;
            } else {
                orderInfoData = null;
            }
        }
        showData();

        if (orderInfoDatas.size() == 0) {
            lvOrderDetail.getItems().clear();
            btnReceive.setManaged(false);
            btnReceive.setVisible(false);

            btnRefused.setManaged(false);
            btnRefused.setVisible(false);
            btnOrderDetail.setManaged(false);
            btnOrderDetail.setVisible(false);
            sline.setManaged(false);
            sline.setVisible(false);
        }
    }

    private void showData() {
        Platform.runLater(() -> {
            orderInfoPageBack.initPageData(orderInfoDatas);

            for (OrderInfoData orderInfoData : orderInfoPageBack.target) {
                if (orderInfoData != null) {
                    OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId(), "createTime");
                    if (orderTradeData != null) {
                        orderInfoData.setCheckoutTime(orderTradeData.getCreateTime());
                    }
                }
            }
            lvOrder.setItems(FXCollections.observableArrayList(orderInfoPageBack.target));
            if (lvOrder.getItems().size() > 0) {
                if (orderInfoData != null) {
                    lvOrder.getSelectionModel().select(orderInfoData);
                } else {
                    lvOrder.getSelectionModel().select(0);
                }
            }
        });
    }

    @FXML
    public void onDate() {
        if (!datePicker.isShowing()) {
            datePicker.show();
        }
    }

    @FXML
    public void onSearch() {
        initOrder(true);
    }

    @FXML
    public void onReset() {
        datePicker.setValue(LocalDate.now());
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);

        lbDateStr.setText(String.format("%s汇总", date));
        rbAll.setSelected(true);

        initOrder(false);
    }

    @FXML
    public void onProductUp() {
        if (orderInfoPageBack != null) {
            if (orderInfoPageBack.pageUp()) {
                showData();
            }
        }
    }

    @FXML
    public void onProductDown() {
        if (orderInfoPageBack != null) {
            if (orderInfoPageBack.pageDown()) {
                showData();
            }
        }
    }

    @FXML
    public void onClose() {
        cateApp.go2MainPane();
    }

    @FXML
    public void onReceive() {
        if (orderInfoData == null) {
            CateDialogHelper.showToastDialog("请选择一条订单", 1);
            return;
        }

        OrderTradeData orderTrade = cateApp.getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId());
        cateApp.getRestaurantWorker().confirmOrder(orderInfoData, orderTrade, cateSM.getUserId(), cateSM.getWorkRecordDataId());


        if (orderInfoData.getTradeId() != 0) {
            ArrayList<OrderDetailData> printOrderDetailDataArrayList = new ArrayList<>(orderInfoData.getOrderDetailDatas());
            ArrayList<OrderInfoData> orderdataList = new ArrayList<>();
            orderdataList.add(orderInfoData);
            cateApp.getCatePrinterManager().printOrder(orderInfoData, printOrderDetailDataArrayList, true, "");

            if (orderTrade != null) {
                cateApp.getCatePrinterManager().printCheckout(orderTrade, orderdataList, null, "");
            }
        }

        cateApp.syncCurrentControl();
    }

    @FXML
    public void onRefused() {
        if (orderInfoData == null) {
            CateDialogHelper.showToastDialog("请选择一条订单", 1);
            return;
        }

        CateDialogHelper.showConfirmDialog("拒绝接单该订单将失效，线上支付的金额则原路退回，是否继续？", new ConfirmController.ConfirmListener() {
            @Override
            public void onSubmit() {
                cateApp.getRestaurantWorker().refuseOrder(orderInfoData, cateSM.getCurStaffAccountData());
                cateApp.syncCurrentControl();
            }
        });
    }

    @FXML
    public void onOrderDetail() {
        if (orderInfoData == null) {
            CateDialogHelper.showToastDialog("请选择一条订单", 1);
            return;
        }
        OrderInfoController orderInfoController = cateApp.initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
        orderInfoController.setOrderInfoData(orderInfoData, null).setBackPane(PANE_NAME);
    }
}
