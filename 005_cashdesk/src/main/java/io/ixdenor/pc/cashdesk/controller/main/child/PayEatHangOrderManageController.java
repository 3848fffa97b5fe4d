/*
 * Shows the dine-in ("eatIn") hung orders of one chosen day, a page at a time, in a flow pane, and
 * lists the dishes of the selected order beside them. onCreate sets the page size from the screen
 * resolution and makes selecting a cell load that order's details. onControl tracks date picks and
 * reloads whenever the order-info table's observable fires, and onStart does the first load.
 * initOrder queries the day and builds a new pager, then showData fills the page and restores the
 * selection. Take passes the selected order to the registered listener, and cancel asks for
 * confirmation before cancelling.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.FlowPane;

public class PayEatHangOrderManageController extends MXController {
    public static String PANE_NAME = "main/child/pay_eat_hang_order_manage";

    private CateAppManager cateApp;

    @FXML
    DatePicker datePicker;
    @FXML
    Label lbDate;
    @FXML
    Label lbDateStr;
    @FXML
    Label lbOrderCount;

    /**
     * Day as yyyy-MM-dd; initOrder builds its search range from it, and the picker, reset and
     * onCreate each set it.
     */
    private String date;

    // 订单数据
    private ArrayList<OrderInfoData> orderInfoDatas;
    // 显示的内容数量
    private int MAX_ORDER_INFO_NUM = 24;
    // page
    private PageBack<OrderInfoData> orderInfoPageBack;
    @FXML
    Button btnProductUp;// 上一页
    @FXML
    Button btnProductDown;// 下一页

    @FXML
    FlowPane flowContent;
    private MXSelectedCellManager<OrderInfoData> flowCellManager;

    @FXML
    ListView<OrderDetailData> lvOrderDetail;
    private HangOrderTakeListener listener;

    public interface HangOrderTakeListener {
        void onTake(OrderInfoData orderInfoData);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // 根据屏幕分辨率设置每页显示数量
        int getScreenWidth = (int) MXAppConfig.getScreenWidth();
        int getScreenHeight = (int) MXAppConfig.getScreenHeight();
        // Truncated sizes are joined into a key, e.g. 1440 by 900 gives "s1440x900", which selects
        // 27 orders per page.
        String size = String.format("s%sx%s", getScreenWidth, getScreenHeight);
        switch (size) {
        case "s1280x800":
            MAX_ORDER_INFO_NUM = 24;
            break;
        case "s1366x768":
            MAX_ORDER_INFO_NUM = 24;
            break;
        case "s1440x900":
            MAX_ORDER_INFO_NUM = 27;
            break;
        case "s1360x768":
            MAX_ORDER_INFO_NUM = 24;
            break;
        case "s1024x768":
            MAX_ORDER_INFO_NUM = 16;
            break;
        }
        // 初始化订单
        orderInfoDatas = new ArrayList<>();
        cateApp = CateAppManager.getInstance();
        // Starts on today, so the first load in onStart shows today's hung orders.
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        lbDateStr.setText(String.format("%s汇总", date));

        // 初始化菜品
        lvOrderDetail.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/hang_order_detail_cell"));

        // 初始化挂单列表
        flowCellManager = MXSelectedCellManager.createInstance(flowContent, "flowcell/hang_order_flow_cell", new MXSelectedCellManager.OnSelectedListener<OrderInfoData>() {

            @Override
            public void onSelected(Node t, OrderInfoData orderInfoData) {
                if (orderInfoData != null) {
                    // 显示选中的菜品
                    lvOrderDetail.getItems().clear();
                    // Lines are reloaded from the detail table on every selection, so the list
                    // shows stored rows and not whatever the order held before.
                    getOrderDetail(orderInfoData);
                    try {
                        // If sorting throws, the error is swallowed and the lines keep their
                        // stored order.
                        Collections.sort(orderInfoData.getOrderDetailDatas());
                    } catch (Exception e) {
                    }
                    for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                        // Null lines and lines whose count is zero or less are not shown.
                        if (orderDetailData != null && orderDetailData.getCount() > 0) {
                            lvOrderDetail.getItems().add(orderDetailData);
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the order's lines with the rows stored for its id, then points every line and every
     * package sub-line (one level deep) back at this order.
     */
    private void getOrderDetail(OrderInfoData orderInfoData) {
        orderInfoData.setOrderDetailDatas(cateApp.getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
        for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
            orderDetailData.setOrderInfoData(orderInfoData);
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
        // A picked date only changes the label and the field; the list is reloaded on the next
        // search or table change. LocalDate.toString gives the same yyyy-MM-dd form as the initial
        // date.
        datePicker.setOnAction(event -> {
            if (datePicker.getValue() != null) {
                date = datePicker.getValue().toString();
                lbDate.setText(date);
            }
        });
        // Any change to the order-info table reloads the current day without a toast.
        addObservable(cateApp.getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) (data) -> {
            initOrder(false);
        });
    }

    protected void onStart() {
        initOrder(false);
    }

    private void initOrder(boolean isShowMesaage) {
        // Covers the whole day to the second: a date D gives "D 00:00:00" to "D 23:59:59".
        String searchStartDate = String.format("%s 00:00:00", date);
        String searchEndDate = String.format("%s 23:59:59", date);
        orderInfoDatas = cateApp.getCateTableManager().getOrderInfoTable().findDataByHangOrder("eatIn", searchStartDate, searchEndDate);
        Collections.sort(orderInfoDatas);
        if (orderInfoDatas.size() == 0) {
            // The empty toast appears only for an explicit search, not for automatic reloads.
            if (isShowMesaage) {
                CateDialogHelper.showToastDialog("暂无数据", 1);
            }
        }

        lbDateStr.setText(String.format("%s汇总", date));
        lbOrderCount.setText(String.format("挂单数量:%d单", orderInfoDatas.size()));

        // 设置page
        orderInfoPageBack = new PageBack<OrderInfoData>(MAX_ORDER_INFO_NUM, btnProductUp, btnProductDown);
        showData();

        // 如果没有订单
        if (orderInfoDatas.size() == 0) {
            // With no orders nothing gets selected, so the detail list would still show the
            // previous order's lines; both are cleared here.
            lvOrderDetail.getItems().clear();
            flowCellManager.clearSelected();
        }
    }

    @MXRunOnFx
    private void showData() {
        // Selection is captured before initDatas replaces the cells, so the same order can be
        // selected again afterwards.
        final OrderInfoData curOrderInfoData = flowCellManager.getSelectedData();
        // 设置page数据
        orderInfoPageBack.initPageData(orderInfoDatas);
        flowCellManager.initDatas(orderInfoPageBack.target);

        if (curOrderInfoData != null) {
            // First tries to find the same object on the new page.
            if (orderInfoPageBack.target.indexOf(curOrderInfoData) > -1) {
                flowCellManager.select(orderInfoPageBack.target.indexOf(curOrderInfoData));
            }
            OrderInfoData tempOrderInfo = curOrderInfoData;
            // A reload produces new objects, so the match falls back to the order id.
            for (OrderInfoData temp : orderInfoPageBack.target) {
                if (temp != null && tempOrderInfo != null) {
                    if (temp.getId() == tempOrderInfo.getId()) {
                        tempOrderInfo = temp;
                        break;
                    }
                }
            }
            // If the previous order is not on this page, the first cell is selected instead, so a
            // non-empty list never shows with nothing selected.
            if (orderInfoPageBack.target.indexOf(tempOrderInfo) > -1) {
                flowCellManager.select(orderInfoPageBack.target.indexOf(tempOrderInfo));
            } else if (orderInfoDatas.size() > 0) {
                flowCellManager.select(0);
            }
        } else {
            if (orderInfoDatas.size() > 0) {
                flowCellManager.select(0);
            }
        }
        // Closed after every redraw, whether or not a progress indicator was opened.
        MXProgressIndicator.closeProgress();
    }

    @FXML
    public void onSearch() {
        initOrder(true);
    }

    @FXML
    public void onReset() {
        // Picker and field are both set back to today before reloading, so the label and the query
        // agree.
        datePicker.setValue(LocalDate.now());
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        lbDateStr.setText(String.format("%s汇总", date));
        initOrder(false);
    }

    @FXML
    public void onProductUp() {
        if (orderInfoPageBack != null) {
            // Redraws only when the pager reports that the page actually moved.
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
    public void onDate() {
        if (!datePicker.isShowing()) {
            datePicker.show();
        }
    }

    @FXML
    public void onTake() {
        final OrderInfoData orderInfoData = flowCellManager.getSelectedData();
        if (orderInfoData != null) {
            // The main pane is shown before the listener is called, so the listener acts with that
            // pane in place.
            cateApp.go2MainPane();
            if (listener != null) {
                listener.onTake(orderInfoData);
            }
        } else {
            CateDialogHelper.showToastDialog("请选择一条挂单的订单", 1);
        }
    }

    @FXML
    public void onCacel() {
        final OrderInfoData orderInfoData = flowCellManager.getSelectedData();
        if (orderInfoData != null) {
            // An order with no trade id but recorded payments has been partly paid by WeChat,
            // Alipay or wallet, and cancelling it is refused.
            if (orderInfoData.getTradeId() == 0l && !orderInfoData.getPaidInfo().isEmpty()) {
                CateDialogHelper.showToastDialog("当前订单已经部分（微信/支付宝/钱包）支付了，不能取消", 1);
            } else {
                CateDialogHelper.showConfirmDialog("确认要取消该挂单？", new ConfirmController.ConfirmListener() {

                    @Override
                    public void onSubmit() {
                        // Cancels under the current staff account, then syncs the current control
                        // so the list reflects the cancellation.
                        cateApp.getRestaurantWorker().cancelOrder(orderInfoData, CateSerializableManager.getInstance().getCurStaffAccountData());
                        cateApp.syncCurrentControl();
                    }
                });
            }
        } else {
            CateDialogHelper.showToastDialog("请选择一条挂单的订单", 1);
        }
    }

    /**
     * Without a listener, taking an order only returns to the main pane.
     */
    public void setHangOrderTakeListener(HangOrderTakeListener listener) {
        this.listener = listener;
    }
}
