/*
 * Drives an eat-in order search screen. Sliders pick an hour range on one date, check boxes and
 * dialogs set an optional table and staff filter, and radio buttons pick an order status and
 * whether to search by checkout time or order time. initOrder turns these choices into query
 * arguments, fetches matching orders from the order table, and hands them to a PageBack pager
 * whose current page is drawn as cells in a flow pane. The filter state lives in fields (date,
 * startTime, endTime, subbranchTableData, staffAccountData), and the listeners and handlers keep
 * the labels in step with them through initCondition. Listeners are attached on every
 * onStartRepeat and detached whenever the screen is left, either by closing it or by opening an
 * order's details.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;

import io.ixdenor.pc.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectTableController;
import io.ixdenor.pc.cashdesk.controller.flowcell.OrderCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class EatinSearchController extends MXController {

    /**
     * Name of this screen's layout. It is also handed to the order detail screen as the pane to
     * return to.
     */
    public static String PANE_NAME = "main/child/eatin_search";

    @FXML
    private HBox hboxClose;

    @FXML
    private Button btnProductUp;

    @FXML
    private Button btnProductDown;

    private CateAppManager cateApp;

    @FXML
    private Label lbTableName;

    @FXML
    private Label lbOrderName;

    @FXML
    private Label lbDate;

    @FXML
    private Label lbTime;

    private StaffAccountData staffAccountData;

    private SubbranchTableData subbranchTableData;

    @FXML
    private CheckBox cbOrderName;

    @FXML
    private CheckBox cbTableName;

    /**
     * Hour strings in HH:00 form, shown in lbTime and used to build the query range. The defaults
     * cover the whole day, and onReset restores them.
     */
    private String startTime = "00:00";

    private String endTime = "24:00";

    /**
     * Selected day as yyyy-MM-dd text, set from the current date or from the date picker. It
     * prefixes both ends of the query range.
     */
    private String date;

    @FXML
    private TextFieldIntegerImagePane tfOrderId;

    @FXML
    private GridPane gpDate;

    @FXML
    private DatePicker datePicker;

    @FXML
    private FlowPane flowContent;

    private MXPaneCellManager<OrderInfoData> flowCellManager;

    @FXML
    private Slider sliderStart;

    @FXML
    private Slider sliderEnd;

    /**
     * Full result list of the last search. The same list is reused and cleared on each search, and
     * the pager slices it into pages.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;

    /**
     * Pager over orderInfoDatas. It is only created in initOrder, so the page up and page down
     * handlers need a search to have run first.
     */
    private PageBack<OrderInfoData> orderInfoPageBack;

    /**
     * Cells per page. It stays 45 unless onCreate matches the screen size to a smaller layout.
     */
    private int MAX_ORDER_INFO_NUM = 45;

    /**
     * The listeners are kept in fields so that the same instances that were added can later be
     * removed.
     */
    private ChangeListener<Number> sliderStartListener;

    private ChangeListener<Number> sliderEndListener;

    private ChangeListener<Boolean> datePickerListener;

    private ChangeListener<Boolean> cbTableNameListener;

    private ChangeListener<Boolean> cbOrderNameListener;


    @FXML
    private RadioButton rbAll;

    @FXML
    private RadioButton rbWaitingList;

    @FXML
    private RadioButton rbWaitCashier;

    @FXML
    private RadioButton rbHasCashier;

    @FXML
    private RadioButton rbHasRefused;

    @FXML
    private RadioButton rbHasCancel;

    /**
     * Each status radio button carries its status code as user data, which initOrder reads back;
     * -1 stands for all statuses.
     */
    private ToggleGroup statusGroup;

    @FXML
    RadioButton rbCheckoutTime;

    @FXML
    RadioButton rbOrderTime;

    private ToggleGroup timeGroup;

    @Override
    protected void onCreate() {
        // The progress shown here is closed by showData once the first page of results has been
        // drawn.
        MXProgressIndicator.showProgress();
        int x = (int) MXAppConfig.getScreenWidth();
        int y = (int) MXAppConfig.getScreenHeight();
        // Page size depends on the screen resolution
        String layoutName = String.format("s%sx%s", x, y);
        // For a 1366x768 screen the key is s1366x768, which gives 40 per page; any size not listed
        // keeps 45.
        switch (layoutName) {
            case "s1280x1024":
                MAX_ORDER_INFO_NUM = 44;
                break;
            case "s1280x800":
            case "s1366x768":
            case "s1360x768":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1024x768":
                MAX_ORDER_INFO_NUM = 32;
                break;
        }
        orderInfoDatas = new ArrayList<>();
        cateApp = CateAppManager.getInstance();
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        // Sets the initial hour strings from the sliders' starting positions and refreshes the
        // condition labels.
        getHour(sliderStart.getValue(), sliderEnd.getValue());

        statusGroup = new ToggleGroup();
        rbAll.setToggleGroup(statusGroup);
        rbAll.setUserData(-1);

        rbWaitingList.setToggleGroup(statusGroup);
        rbWaitingList.setUserData(ApplicationConfig.DELIVER_STATUS_WAITING_LIST);

        rbWaitCashier.setToggleGroup(statusGroup);
        rbWaitCashier.setUserData(ApplicationConfig.DELIVER_STATUS_WAIT_CASHED);

        rbHasCashier.setToggleGroup(statusGroup);
        rbHasCashier.setUserData(ApplicationConfig.DELIVER_STATUS_HAS_CASHED);

        rbHasRefused.setToggleGroup(statusGroup);
        rbHasRefused.setUserData(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED);

        rbHasCancel.setToggleGroup(statusGroup);
        rbHasCancel.setUserData(ApplicationConfig.DELIVER_STATUS_CANCEL);

        rbAll.setSelected(true);

        timeGroup = new ToggleGroup();
        rbCheckoutTime.setToggleGroup(timeGroup);
        rbOrderTime.setToggleGroup(timeGroup);
        rbCheckoutTime.setSelected(true);

        flowCellManager = new MXPaneCellManager<OrderInfoData>(flowContent, "flowcell/order_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Each cell node carries its OrderCellController as user data, and that controller
                // gives back the order shown in the cell.
                OrderCellController controller = (OrderCellController) ((Node) event.getSource()).getUserData();
                OrderInfoData orderInfoData = controller.getData();
                if (orderInfoData == null) {
                    CateDialogHelper.showToastDialog("订单数据异常", 1);
                    return;
                }
                // Details are loaded before the detail screen is shown, so that screen receives a
                // filled order. The back pane makes it return here, and the listeners come off
                // because this screen is being left.
                getOrderDetail(orderInfoData);
                CateAppManager.getInstance().initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
                MXController.getController(OrderInfoController.class).setOrderInfoData(orderInfoData, null);
                MXController.getController(OrderInfoController.class).setBackPane(PANE_NAME);
                removeAllControlListener();
            }
        });

        sliderStartListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // A move that would leave the start hour not earlier than the end hour is undone
                // by setting the old value back. That set fires this listener again with the legal
                // old value, which then updates the hours.
                if (isIegal()) {
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                } else {
                    if (oldValue != null) {
                        sliderStart.setValue(oldValue.doubleValue());
                    }
                }
            }
        };

        sliderEndListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (isIegal()) {
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                } else {
                    if (oldValue != null) {
                        sliderEnd.setValue(oldValue.doubleValue());
                    }
                }
            }
        };

        datePickerListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The picker takes up layout space only while its popup is showing.
                datePicker.setManaged(newValue);
            }
        };

        cbTableNameListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // A checked box means no filter on that field, so initCondition drops the chosen
                // value and redraws the labels.
                initCondition();
            }
        };

        cbOrderNameListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                initCondition();
            }
        };
    }

    /**
     * Replaces the order's details with those read from the detail table by order id. It then
     * points each detail, and each nested package detail one level down, back at the order.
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

    // Maps slider positions to whole hours of the day
    private void getHour(double startValue, double endValue) {
        // The cast applies to the slider value before the arithmetic, so the position is truncated
        // and then scaled by 6/25. A value of 50 gives 300/25 = 12, shown as 12:00, and 41 gives
        // 246/25 = 9, padded to 09:00.
        int shour = (int) startValue * 6 / 25;
        if (shour < 10) {
            startTime = String.format("0%d:00", shour);
        } else {
            startTime = String.format("%d:00", shour);
        }
        int ehour = (int) endValue * 6 / 25;
        if (ehour < 10) {
            endTime = String.format("0%d:00", ehour);
        } else {
            endTime = String.format("%d:00", ehour);
        }
        initCondition();
    }

    /**
     * Uses the same hour formula as getHour and accepts only a start hour strictly before the end
     * hour, so equal hours count as an empty range and are refused.
     */
    private boolean isIegal() {
        int shour = (int) sliderStart.getValue() * 6 / 25;
        int ehour = (int) sliderEnd.getValue() * 6 / 25;
        if (shour >= ehour) {
            return false;
        }
        return true;
    }

    @Override
    protected void onControl() {
        // Clicking anywhere on the date grid opens the picker popup.
        gpDate.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (!datePicker.isShowing()) {
                    datePicker.show();
                }
            }
        });
        datePicker.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // A cleared picker leaves the previous date in place.
                if (datePicker.getValue() != null) {
                    date = datePicker.getValue().toString();
                    lbDate.setText(date);
                }
            }
        });
        hboxClose.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                onClose();
            }
        });
    }

    /**
     * Called on every onStartRepeat. Each path that leaves the screen removes these listeners;
     * otherwise a later start would add the same listeners again and they would fire twice.
     */
    private void addControlListener() {
        sliderStart.valueProperty().addListener(sliderStartListener);
        sliderEnd.valueProperty().addListener(sliderEndListener);
        datePicker.showingProperty().addListener(datePickerListener);
        cbTableName.selectedProperty().addListener(cbTableNameListener);
        cbOrderName.selectedProperty().addListener(cbOrderNameListener);
    }

    private void removeAllControlListener() {
        sliderStart.valueProperty().removeListener(sliderStartListener);
        sliderEnd.valueProperty().removeListener(sliderEndListener);
        datePicker.showingProperty().removeListener(datePickerListener);
        cbTableName.selectedProperty().removeListener(cbTableNameListener);
        cbOrderName.selectedProperty().removeListener(cbOrderNameListener);
    }

    /**
     * A checked box wins over any stored choice. Labels show the chosen table or staff name, or a
     * placeholder when there is none, plus the current hour range.
     */
    private void initCondition() {
        if (cbTableName.isSelected()) {
            subbranchTableData = null;
        }
        if (cbOrderName.isSelected()) {
            staffAccountData = null;
        }
        if (subbranchTableData != null) {
            lbTableName.setText(subbranchTableData.getTableName());
        } else {
            lbTableName.setText("无");
        }
        if (staffAccountData != null) {
            lbOrderName.setText(staffAccountData.getRealName());
        } else {
            lbOrderName.setText("无");
        }
        lbTime.setText(String.format("%s-%s", startTime, endTime));
    }

    /**
     * Both boxes start checked, so the first search runs with no table filter and no staff filter.
     */
    protected void onStart() {
        cbOrderName.setSelected(true);
        cbTableName.setSelected(true);
    }

    @Override
    protected void onStartRepeat() {
        addControlListener();
        // Reloads the results silently each time the screen is shown again.
        initOrder(false);
    }

    @FXML
    public void onClose() {
        removeAllControlListener();
        cateApp.go2MainPane();
    }

    @FXML
    public void onProductDown() {
        // Redraws only when the pager reports that the page actually moved.
        if (orderInfoPageBack.pageDown()) {
            showData();
        }
    }

    @FXML
    public void onProductUp() {
        if (orderInfoPageBack.pageUp()) {
            showData();
        }
    }

    @FXML
    public void onSearch() {
        // Unlike the automatic reloads, a search started by hand shows a message when nothing
        // matches.
        initOrder(true);
    }

    private void initOrder(boolean isShowMesaage) {
        // Both ends share the chosen date. With startTime 08:00 and endTime 24:00, the range is
        // that date followed by 08:00:00 and 24:00:00.
        String startDate = String.format("%s %s:00", date, startTime);
        String endDate = String.format("%s %s:00", date, endTime);
        String account = "";
        if (staffAccountData != null && !staffAccountData.getRealName().isEmpty()) {
            account = staffAccountData.getRealName();
        }
        String tableName = "";
        if (subbranchTableData != null && !subbranchTableData.getTableName().isEmpty()) {
            tableName = subbranchTableData.getTableName();
        }
        // With an empty order id, the query receives 0; an order id too long for a long stops the
        // search. Likewise, with no table or staff, it receives empty strings.
        long orderId = 0;
        // Validation comes before the list is cleared, so a bad order id keeps the previous
        // results on screen.
        if (!tfOrderId.getTextField().getText().trim().isEmpty()) {
            try {
                orderId = Long.valueOf(tfOrderId.getTextField().getText().trim());
            } catch (NumberFormatException e) {
                CateDialogHelper.showToastDialog("订单号无效", 1);
                return;
            }
        }
        orderInfoDatas.clear();
        // Stays -1, meaning all statuses, when no button is selected or when its user data is not
        // a number.
        int delieverStatus = -1;
        if (statusGroup.getSelectedToggle() != null && statusGroup.getSelectedToggle().getUserData() != null) {
            try {
                delieverStatus = Integer.valueOf(statusGroup.getSelectedToggle().getUserData().toString());
            } catch (NumberFormatException e) {
            }
        }
        ArrayList<OrderInfoData> datas;
        // Checkout-time mode uses findDatasBySearch. Order-time mode uses findDatasByCondition and
        // then sorts by the orders' own natural ordering, keeping the fetched order if the sort
        // throws.
        if (rbCheckoutTime.isSelected()) {
            datas = cateApp.getCateTableManager().getOrderInfoTable().findDatasBySearch("eatIn", startDate, endDate, tableName, account, orderId,delieverStatus);
        } else {
            datas = cateApp.getCateTableManager().getOrderInfoTable().findDatasByCondition("eatIn", startDate, endDate, tableName, account, orderId,delieverStatus);
        }
        // Null rows from the query are dropped.
        for (OrderInfoData orderInfoData : datas) {
            if (orderInfoData != null) {
                orderInfoDatas.add(orderInfoData);
            }
        }
        if (rbOrderTime.isSelected()) {
            try {
                Collections.sort(orderInfoDatas);
            } catch (Exception e) {
            }
        }
        if (orderInfoDatas.size() == 0 && isShowMesaage) {
            CateDialogHelper.showToastDialog("暂无数据", 1);
        }
        // A new pager is built on each search, so the results start at their first page and the up
        // and down buttons are bound to it.
        orderInfoPageBack = new PageBack<OrderInfoData>(MAX_ORDER_INFO_NUM, btnProductUp, btnProductDown);
        showData();
    }

    private void showData() {
        // Runs on the JavaFX thread. The pager is given the whole list, the cell manager draws the
        // pager's current page, and the progress indicator shown in onCreate is closed.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                orderInfoPageBack.initPageData(orderInfoDatas);
                flowCellManager.initDatas(orderInfoPageBack.target);
                MXProgressIndicator.closeProgress();
            }
        });
    }

    @FXML
    public void onReset() {
        // The end slider moves to its maximum before the start slider moves to its minimum.
        // Starting from a legal range, each step keeps the start before the end, so the listeners
        // undo neither move.
        datePicker.setValue(LocalDate.now());
        sliderEnd.setValue(sliderEnd.getMax());
        sliderStart.setValue(sliderStart.getMin());
        startTime = "00:00";
        endTime = "24:00";
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        // The fields are also cleared directly, because setSelected(true) on an already checked
        // box fires no change and so triggers no initCondition.
        staffAccountData = null;
        cbOrderName.setSelected(true);
        subbranchTableData = null;
        cbTableName.setSelected(true);
        tfOrderId.getTextField().clear();
        initCondition();
        initOrder(false);
    }

    @FXML
    public void onSelectTable() {
        CateDialogHelper.showDialog(SelectTableController.class).isChangeTable(false).
                setSelectTableListener(new SelectTableController.SelectTableListener() {
                    @Override
                    public void onConfirm(SubbranchTableData subbranchTableData) {
                        if (subbranchTableData != null) {
                            // The table is stored and its box unchecked, so later initCondition
                            // calls keep the choice. initCondition is still called directly
                            // because the box may already be unchecked, and then no change fires.
                            EatinSearchController.this.subbranchTableData = subbranchTableData;
                            cbTableName.setSelected(false);
                            initCondition();
                        }
                    }
                });
    }

    @FXML
    public void onSelectOrderName() {
        CateDialogHelper.showDialog(SelectOrderPersonController.class).initData().
                setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {
                    @Override
                    public void onConfirm(StaffAccountData accountData) {
                        if (accountData != null) {
                            // Same pattern as the table choice: store the staff member, uncheck
                            // the box so the choice survives, then refresh the labels.
                            EatinSearchController.this.staffAccountData = accountData;
                            cbOrderName.setSelected(false);
                            initCondition();
                        }
                    }
                });
    }
}
