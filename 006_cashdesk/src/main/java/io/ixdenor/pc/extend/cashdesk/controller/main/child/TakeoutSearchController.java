/*
 * Drives a takeout order search panel: the user picks a date, an hour range on two sliders, a time
 * type, a delivery status, and an optional order id or phone, and the panel sends these over the
 * "cate" socket client as a paged query. Result pages arrive through getOrderInfoData, which fills
 * a flow pane of order cells and sets up the page buttons. Clicking a cell asks for that order's
 * details, and getOrderDetail then opens the order info pane with this pane as its back target.
 * Slider, picker and toggle listeners are added each time the pane starts and removed whenever it
 * is left.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.TakeoutOrderCellController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderDetailExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionPage;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.resident.MessageDialog;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

/**
 * 外卖订单查询面板
 *
 */
public class TakeoutSearchController extends MXController {

    /**
     * Sent with detail requests and handed to the order info pane as its back pane, so that pane
     * can return here.
     */
    public static String PANE_NAME = "main/child/takeout_search";

    @FXML
    private HBox hboxClose;
    @FXML
    private Button btnProductUp;
    @FXML
    private Button btnProductDown;

    private CateAppManager cateApp;
    @FXML
    private Label lbDate;
    @FXML
    private Label lbTime;
    private String startTime = "00:00";
    private String endTime = "24:00";
    private String date;
    @FXML
    private TextFieldIntegerImagePane tfOrderId;
    @FXML
    private TextFieldIntegerImagePane tfPhone;
    @FXML
    private DatePicker datePicker;
    @FXML
    private FlowPane flowContent;
    private MXPaneCellManager<OrderInfoData> flowCellManager;
    @FXML
    private Slider sliderStart;
    @FXML
    private Slider sliderEnd;
    private ArrayList<OrderInfoData> orderInfoDatas;
    /**
     * Number of orders requested per page; onCreate lowers it for some known screen sizes and
     * keeps 45 for any other.
     */
    private int MAX_ORDER_INFO_NUM = 45;
    private ChangeListener<Number> sliderStartListener;
    private ChangeListener<Number> sliderEndListener;
    private ChangeListener<Boolean> datePickerListener;
    private ChangeListener<Toggle> DateListener;

    @FXML
    private ToggleButton tbCreateTime;
    @FXML
    private ToggleButton tbSendTime;
    private ToggleGroup timeGroup;
    @FXML
    private RadioButton rbAll;
    @FXML
    private RadioButton rbWaitList;
    @FXML
    private RadioButton rbComfrim;
    @FXML
    private RadioButton rbComplete;
    @FXML
    private RadioButton rbRehuse;
    @FXML
    private RadioButton rbCancel;
    private ToggleGroup orderStatusGroup;
    /**
     * Set only by onSearch so that an empty result shows a toast for an explicit search, but not
     * after paging or reset.
     */
    private boolean isShowMesaage = false;
    /**
     * Both counters are 1-based; totalPage is taken from each reply's page info.
     */
    private int curPage = 1;
    private int totalPage = 1;

    @Override
    protected void onCreate() {
        int screenWidth = (int) MXAppConfig.getScreenWidth();
        int screenHeight = (int) MXAppConfig.getScreenHeight();
        String resolution = String.format("s%sx%s",screenWidth,screenHeight);
        // Builds a key such as "s1024x768" from the screen size in pixels; resolutions not listed
        // keep the default of 45.
        switch (resolution){
            case "s1024x768":
                MAX_ORDER_INFO_NUM = 32;
                break;
            case "s1280x800":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1280x1024":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1360x768":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1366x768":
                MAX_ORDER_INFO_NUM = 40;
                break;
        }

        orderInfoDatas = new ArrayList<>();
        cateApp = CateAppManager.getInstance();

        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        timeGroup = new ToggleGroup();
        tbCreateTime.setToggleGroup(timeGroup);
        tbSendTime.setToggleGroup(timeGroup);

        orderStatusGroup = new ToggleGroup();
        rbAll.setToggleGroup(orderStatusGroup);
        rbWaitList.setToggleGroup(orderStatusGroup);
        rbComfrim.setToggleGroup(orderStatusGroup);
        rbRehuse.setToggleGroup(orderStatusGroup);
        rbComplete.setToggleGroup(orderStatusGroup);
        rbCancel.setToggleGroup(orderStatusGroup);
        rbAll.setSelected(true);

        // Fills the time label from the sliders' initial positions before any listener is
        // attached.
        getHour(sliderStart.getValue(), sliderEnd.getValue());

        flowCellManager = new MXPaneCellManager<>(flowContent, "flowcell/takeout_order_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {

                // Each cell node carries its controller as user data, and that controller holds
                // the order shown in the cell.
                TakeoutOrderCellController controller = (TakeoutOrderCellController) ((Node) mouseEvent.getSource()).getUserData();

                OrderInfoData orderInfoData = (OrderInfoData) controller.getData();

                if (orderInfoData == null) {
                    return;
                }
                // Marks a detail request as outstanding; getOrderDetail ignores replies unless
                // this is set, and timeout clears it after 10 seconds.
                isGet = true;
                ActionGetOrderDetailExactly actionGetOrderDetailExactly = new ActionGetOrderDetailExactly();
                actionGetOrderDetailExactly.setOrderInfoData(orderInfoData);
                actionGetOrderDetailExactly.setPaneName(PANE_NAME);
                // Action 3018 asks for one order's details; the reply is handled by
                // getOrderDetail.
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3018).setData(actionGetOrderDetailExactly));
                MessageDialog.showTimeout("正在获取订单详情...", () -> timeout(), 10000);
            }
        });

        sliderStartListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldV, Number newV) {
                // A move that would make the start hour reach or pass the end hour is undone by
                // restoring the old value, and setting it back fires this listener again.
                if (isIegal()) {
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                } else {
                    if (oldV != null) {
                        sliderStart.setValue(oldV.doubleValue());
                    }
                }
            }
        };
        sliderEndListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldV, Number newV) {
                if (isIegal()) {
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                } else {
                    if (oldV != null) {
                        sliderEnd.setValue(oldV.doubleValue());
                    }
                }
            }
        };
        datePickerListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The picker takes layout space only while its popup is showing.
                datePicker.setManaged(newValue);
            }
        };

        // 时间类型切换监听
        DateListener = new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A toggle group lets the selected button be clicked off, leaving nothing
                // selected; reselecting the old toggle keeps one time type always chosen.
                if (newValue == null && oldValue != null) {
                    // 防止只有1个选中时取消选择
                    oldValue.setSelected(true);
                }
            }
        };
    }

    /**
     * 去获取订单详情
     * */
    private boolean isGet = false;
    /**
     * Completes a detail request: stores the order with its detail lines, and the trade record if
     * one came back, in the shared maps keyed by id, then switches to the order info pane.
     */
    public void getOrderDetail(ActionGetOrderDetailExactly actionGetOrderDetailExactly){
        // Replies that arrive after timeout, or with no request outstanding, are dropped, and
        // clearing the flag means a duplicate reply is dropped too.
        if(isGet){
            isGet = false;
            MessageDialog.closeTimeoutLoading();
            OrderInfoData orderInfoData = actionGetOrderDetailExactly.getOrderInfoData();
            if (orderInfoData == null) {
                CateDialogHelper.showToastDialog("订单数据异常",1);
                return;
            }
            orderInfoData.setOrderDetailDatas(actionGetOrderDetailExactly.getOrderDetailDatas());
            CateSerializableManager.getInstance().getOrderInfoDataHashMap().put(orderInfoData.getId(),orderInfoData);
            if (actionGetOrderDetailExactly.getOrderTradeData() != null) {
                OrderTradeData orderTradeData = actionGetOrderDetailExactly.getOrderTradeData();
                CateSerializableManager.getInstance().getOrderTradeDataHashMap().put(orderTradeData.getId(), orderTradeData);
            }

            CateAppManager.getInstance().initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
            ((OrderInfoController)MXController.getController(OrderInfoController.class)).setOrderInfoData(orderInfoData,null);
            ((OrderInfoController)MXController.getController(OrderInfoController.class)).setBackPane(PANE_NAME);

            // Leaving the pane here bypasses onClose, so listeners must be removed here as well;
            // onStartRepeat adds them again on return.
            removeAllControlListener();
        }

    }

    /**
     * 去获取订单详情超时
     * */
    private void timeout(){
        isGet = false;
        CateDialogHelper.showToastDialog("获取订单详情失败",1);
    }

    private void getHour(double start, double end) {
        // The cast applies to start alone, so the value is truncated before the integer
        // arithmetic: 100 gives 100*6/25 = 24, so "24:00", and 41.7 gives 41*6/25 = 9, so "09:00".
        int shour = (int) start * 6 / 25;
        // Pads single-digit hours so the string always has the HH:00 form used in the query
        // timestamps.
        if (shour < 10) {
            startTime = String.format("0%d:00", shour);
        } else {
            startTime = String.format("%d:00", shour);
        }

        int ehour = (int) end * 6 / 25;

        if (ehour < 10) {
            endTime = String.format("0%d:00", ehour);
        } else {
            endTime = String.format("%d:00", ehour);
        }
        lbTime.setText(String.format("时段:%s-%s", startTime, endTime));
    }

    /**
     * Uses the same truncated hour formula as getHour, so two slider positions that map to the
     * same hour are rejected, not just crossing positions.
     */
    private boolean isIegal() {
        int shour = (int) sliderStart.getValue() * 6 / 25;
        int ehour = (int) sliderEnd.getValue() * 6 / 25;
        if (shour >= ehour) {
            return false;
        }
        return true;
    }


    /**
     * These handlers stay in place for the controller's lifetime, unlike the listeners added in
     * addControlListener.
     */
    @Override
    protected void onControl() {
        datePicker.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                // Clearing the picker leaves the previous date in place.
                if (datePicker.getValue() != null) {
                    date = datePicker.getValue().toString();
                    lbDate.setText(date);
                }
            }
        });
        hboxClose.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                onClose();
            }
        });
    }

    /**
     * Paired with removeAllControlListener; it runs on every start of the pane, so each exit path
     * must remove the listeners first.
     */
    private void addControlListener() {
        sliderStart.valueProperty().addListener(sliderStartListener);
        sliderEnd.valueProperty().addListener(sliderEndListener);
        datePicker.showingProperty().addListener(datePickerListener);
        timeGroup.selectedToggleProperty().addListener(DateListener);
    }

    private void removeAllControlListener() {
        sliderStart.valueProperty().removeListener(sliderStartListener);
        sliderEnd.valueProperty().removeListener(sliderEndListener);
        datePicker.showingProperty().removeListener(datePickerListener);
        timeGroup.selectedToggleProperty().removeListener(DateListener);
    }

    /**
     * Selecting create time starts the time-type group with one toggle selected.
     */
    protected void onStart() {
        tbCreateTime.setSelected(true);
    }

    /**
     * Runs each time the pane is shown: it reattaches listeners and reloads the current page with
     * the present criteria.
     */
    @Override
    protected void onStartRepeat() {
        addControlListener();
        initOrder();
    }

    @FXML
    public void onClose() {
        removeAllControlListener();
        cateApp.go2MainPane();
    }

    @FXML
    public void onProductDown() {
        // curPage moves only within 1..totalPage, and each step asks the server for the new page.
        if (curPage < totalPage) {
            curPage++;
            initOrder();
        }
    }

    @FXML
    public void onProductUp() {
        if (curPage > 1) {
            curPage--;
            initOrder();
        }
    }

    @FXML
    public void onSearch()
    {
        // A new search always restarts from page 1.
        curPage = 1;
        isShowMesaage = true;
        initOrder();

    }


    /**
     * Builds and sends the paged order query; the results arrive later, so the list is only
     * cleared here.
     */
    private void initOrder() {
        orderInfoDatas.clear();
        // Joins the chosen date with the slider hours, so a startTime of "09:00" gives "<date>
        // 09:00:00"; the default end becomes "<date> 24:00:00".
        String startDate = String.format("%s %s:00", date, startTime);
        String endDate = String.format("%s %s:00", date, endTime);

        ActionGetOrderExactly actionGetOrderExactly = new ActionGetOrderExactly();
        actionGetOrderExactly.getActionGetOrderSearch().setModuleKey("takeOut");
        actionGetOrderExactly.setGetDetail(false);

        // The range filters creation time or booking time, depending on the selected toggle; with
        // neither selected, no time filter is sent.
        if (tbCreateTime.isSelected()) {
            actionGetOrderExactly.getActionGetOrderSearch().setStartCreateTime(startDate);
            actionGetOrderExactly.getActionGetOrderSearch().setEndCreateTime(endDate);
        } else if(tbSendTime.isSelected()){
            actionGetOrderExactly.getActionGetOrderSearch().setStartBookingTime(startDate);
            actionGetOrderExactly.getActionGetOrderSearch().setEndBookingTime(endDate);
        }

        // The status code is the selected button's position in the group, in the order onCreate
        // added them: all 0, wait list 1, confirm 2, refuse 3, complete 4, cancel 5. Reordering
        // those calls changes the codes sent, and no selection gives -1.
        actionGetOrderExactly.getActionGetOrderSearch().setDeliverStatus(orderStatusGroup.getToggles().indexOf(orderStatusGroup.getSelectedToggle()));
        if (!tfOrderId.getTextField().getText().trim().isEmpty()) {
            actionGetOrderExactly.getActionGetOrderSearch().setOrderId(tfOrderId.getTextField().getText().trim());
        }
        if (!tfPhone.getTextField().getText().trim().isEmpty()) {
            actionGetOrderExactly.getActionGetOrderSearch().setPhone(tfPhone.getTextField().getText().trim());
        }
        actionGetOrderExactly.getPage().setPageNum(MAX_ORDER_INFO_NUM);
        actionGetOrderExactly.getPage().setPageCurrent(curPage);
        // Action 3016 is the order list query with details turned off; its reply fills the pane
        // through getOrderInfoData.
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3016).setData(actionGetOrderExactly));
    }

    @MXRunOnFx
    public void getOrderInfoData(ArrayList<OrderInfoData> orderInfoList, ActionPage actionPage) {
        orderInfoDatas.clear();
        for (OrderInfoData orderInfoData : orderInfoList) {
            if (orderInfoData != null)
                orderInfoDatas.add(orderInfoData);
        }
        Collections.sort(orderInfoDatas);
        if (orderInfoDatas.size() == 0 && isShowMesaage) {
            CateDialogHelper.showToastDialog("暂无数据",1);
        }
        // With no page info, the page counters and buttons keep their previous state.
        if(actionPage!=null) {
           totalPage = actionPage.getPageTotal();
            // A single-page reply resets curPage, so a later page request starts from page 1.
            if(totalPage==1){
                curPage = 1;
            }
            // Paging buttons are hidden and take no layout space when only one page exists.
            btnProductUp.setManaged(actionPage.getPageTotal() > 1);
            btnProductUp.setVisible(actionPage.getPageTotal() > 1);
            btnProductDown.setManaged(actionPage.getPageTotal() > 1);
            btnProductDown.setVisible(actionPage.getPageTotal() > 1);
            // The null icons mark the first and last page, where the matching button can't move.
            if (curPage == 1) {
                btnProductUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
            } else {
                btnProductUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
            }

            if (curPage == actionPage.getPageTotal()) {
                btnProductDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
            } else {
                btnProductDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
            }
        }
        // Reset after every reply, so only the reply to an explicit search can show the empty
        // toast.
        isShowMesaage = false;
        flowCellManager.initDatas(orderInfoDatas);


    }

    @FXML
    public void onReset() {
        rbAll.setSelected(true);
        tbCreateTime.setSelected(true);
        startTime = "00:00";
        endTime = "24:00";
        datePicker.setValue(LocalDate.now());
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        tfOrderId.getTextField().clear();
        tfPhone.getTextField().clear();
        lbTime.setText(String.format("时段:%s-%s", startTime, endTime));
        initOrder();
    }

    @FXML
    public void onDate(){
       // Opens the date picker popup only when it isn't already showing.
       if(!datePicker.isShowing()){
           datePicker.show();
       }
    }
}
