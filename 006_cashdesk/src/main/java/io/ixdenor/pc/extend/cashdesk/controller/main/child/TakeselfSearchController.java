/*
 * Drives the self-pickup order search screen. The date, two hour sliders, a create-or-booking-time
 * toggle, the status radio buttons and the order id or phone fields are packed into an action 3016
 * request on the "cate" socket client. The server's page of results comes back through
 * getOrderInfoData and fills a flow of order cells. Clicking a cell sends action 3018 and waits up
 * to ten seconds; getOrderDetail takes the reply, caches it and opens the order info pane. The
 * isGet flag links the click, the timeout and the reply, and curPage with totalPage carries paging
 * from one request to the next.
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

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.TakeselfOrderCellController;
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

public class TakeselfSearchController extends MXController
{
    /**
     * Pane name sent with each detail request and handed to the order info pane as the pane to
     * return to.
     */
    public static String PANE_NAME = "main/child/takeself_search";

    @FXML
    private HBox hboxClose;
    @FXML
    private Button btnProductUp, btnProductDown;

    private CateAppManager cateApp;

    //label
    @FXML
    private Label lbDate, lbTime;
    /**
     * Hours are held as "HH:00" strings built by getHour, and the date as yyyy-MM-dd; initOrder
     * joins them into the search bounds.
     */
    private String startTime = "00:00", endTime = "24:00", date;

    //TextField
    @FXML
    private TextFieldIntegerImagePane tfOrderId, tfPhone;
    @FXML
    private DatePicker datePicker;

    @FXML
    private FlowPane flowContent;
    private MXPaneCellManager<OrderInfoData> flowCellManager;

    @FXML
    private Slider sliderStart, sliderEnd;

    /**
     * Non-null results of the last query in sorted order, cleared and refilled by
     * getOrderInfoData.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;
    /**
     * Orders per page, sent as pageNum; it stays 45 unless onCreate matches the screen size to a
     * smaller count.
     */
    private int MAX_ORDER_INFO_NUM = 45;
    private ChangeListener<Number> sliderStartListener, sliderEndListener;
    private ChangeListener<Boolean> datePickerListener;
    private ChangeListener<Toggle> DateListener;

    @FXML
    private ToggleButton tbCreateTime, tbBookingTime;
    private ToggleGroup timeGroup;

    @FXML
    private RadioButton rbAll, rbWaitPay, rbPaid, rbWaitTake, rbWaitList, rbCancel, rbRehuse, rbTaked;
    private ToggleGroup orderStatusGroup;
    /**
     * Set only by onSearch, so an empty result shows the no-data toast once; paging, reset and
     * reload queries stay silent. It is cleared after each result.
     */
    private boolean isShowMesaage = false;

    //page about
    private int curPage = 1;
    private int totalPage = 1;
    /**
     * True only while a detail request from a cell click is pending; the timeout and the first
     * handled reply clear it, so late or repeated detail replies are ignored.
     */
    private boolean isGet = false;

    /**
     * 初始化控件，并设置监听器
     */
    @Override
    protected void onCreate()
    {
        // Screen size picks the page size: a 1366x768 screen builds the key "s1366x768" and gets
        // 40 orders per page, 1024x768 gets 32, and any unlisted size keeps 45.
        int width = (int) MXAppConfig.getScreenWidth();
        int height = (int) MXAppConfig.getScreenHeight();
        String key = String.format("s%sx%s", width, height);
        switch (key)
        {
            case "s1024x768":
                MAX_ORDER_INFO_NUM = 32;
                break;
            case "s1366x768":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1360x768":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1280x800":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1280x1024":
                MAX_ORDER_INFO_NUM = 40;
                break;
            default:
                break;
        }
        orderInfoDatas = new ArrayList<>();
        cateApp = CateAppManager.getInstance();
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        timeGroup = new ToggleGroup();
        tbCreateTime.setToggleGroup(timeGroup);
        tbBookingTime.setToggleGroup(timeGroup);

        orderStatusGroup = new ToggleGroup();
        rbAll.setToggleGroup(orderStatusGroup);
        rbWaitPay.setToggleGroup(orderStatusGroup);
        rbPaid.setToggleGroup(orderStatusGroup);
        rbWaitTake.setToggleGroup(orderStatusGroup);
        rbWaitList.setToggleGroup(orderStatusGroup);
        rbRehuse.setToggleGroup(orderStatusGroup);
        rbCancel.setToggleGroup(orderStatusGroup);
        rbTaked.setToggleGroup(orderStatusGroup);

        // deliver status codes sent with the search request
        rbTaked.setUserData(4);
        rbWaitTake.setUserData(2);
        rbWaitList.setUserData(1);
        rbRehuse.setUserData(3);
        rbCancel.setUserData(5);
        // The pay-status radios get no user data, because initOrder maps them to payStatus
        // instead. The "%" on rbAll is never parsed, since initOrder skips the deliver-status
        // branch when rbAll is selected.
        rbAll.setUserData("%");

        rbAll.setSelected(true);

        // Shows the initial slider range in lbTime before any listener is attached.
        getHour(sliderStart.getValue(), sliderEnd.getValue());

        flowCellManager = new MXPaneCellManager<>(flowContent, "flowcell/takeself_order_flow_cell", new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                // Each cell node carries its controller as user data, and that controller holds
                // the order it shows; an empty cell returns without sending a request.
                TakeselfOrderCellController controller = (TakeselfOrderCellController) ((Node) event.getSource()).getUserData();
                OrderInfoData orderInfoData = (OrderInfoData) controller.getData();
                if (orderInfoData == null) return;
                // Set before sending so that getOrderDetail accepts the reply; if no reply closes
                // the dialog first, it calls timeout after 10000 ms.
                isGet = true;
                ActionGetOrderDetailExactly actionGetOrderDetailExactly = new ActionGetOrderDetailExactly();
                actionGetOrderDetailExactly.setOrderInfoData(orderInfoData);
                actionGetOrderDetailExactly.setPaneName(PANE_NAME);
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3018).setData(actionGetOrderDetailExactly));
                MessageDialog.showTimeout("正在获取订单详情...", () -> timeout(), 10000);
            }
        });

        sliderStartListener = new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
                // A move that would make the start hour not earlier than the end hour is undone by
                // writing back the old value. That write fires this listener again with a legal
                // value, which then refreshes the label.
                if (isIegal())
                {
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                } else
                {
                    if (oldValue != null)
                    {
                        sliderStart.setValue(oldValue.doubleValue());
                    }
                }
            }
        };

        // Same rule as the start listener, here undoing moves of the end slider.
        sliderEndListener = new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
                if (isIegal())
                {
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                } else
                {
                    if (oldValue != null)
                    {
                        sliderEnd.setValue(oldValue.doubleValue());
                    }
                }
            }
        };
        datePickerListener = new ChangeListener<Boolean>()
        {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                // The picker takes layout space only while its popup is showing.
                datePicker.setManaged(newValue);
            }
        };

        DateListener = new ChangeListener<Toggle>()
        {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue)
            {
                // Keeps one time basis selected: clicking the selected toggle would leave the
                // group empty, so the old toggle is selected again.
                if (newValue == null && oldValue != null)
                {
                    oldValue.setSelected(true);
                }
            }
        };
    }

    /**
     * 订单详情界面绑定
     */
    public void getOrderDetail(ActionGetOrderDetailExactly actionGetOrderDetailExactly)
    {
        // Handles the action 3018 reply only while a click request is pending; clearing isGet
        // first turns a duplicate reply into a no-op.
        if (isGet)
        {
            isGet = false;
            MessageDialog.closeTimeoutLoading();
            OrderInfoData orderInfoData = actionGetOrderDetailExactly.getOrderInfoData();
            if (orderInfoData == null)
            {
                CateDialogHelper.showToastDialog("订单数据异常", 1);
                return;
            }
            OrderTradeData orderTradeData = actionGetOrderDetailExactly.getOrderTradeData();
            if (orderTradeData != null)
            {
                // The trade and the order, with its detail lines attached, are cached by id in the
                // shared serializable maps before the order info pane reads them.
                CateSerializableManager.getInstance().getOrderTradeDataHashMap().put(orderTradeData.getId(), orderTradeData);
            }
            orderInfoData.setOrderDetailDatas(actionGetOrderDetailExactly.getOrderDetailDatas());
            CateSerializableManager.getInstance().getOrderInfoDataHashMap().put(orderInfoData.getId(), orderInfoData);
            // The pane is created first; only then is its controller fetched and given the order,
            // along with this pane as the way back.
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
            ((OrderInfoController) MXController.getController(OrderInfoController.class)).setOrderInfoData(orderInfoData, null);
            ((OrderInfoController) MXController.getController(OrderInfoController.class)).setBackPane(PANE_NAME);
            // Listeners come off because this pane is being left; onStartRepeat adds them again
            // when it is shown once more.
            removeAllControlListener();
        }
    }

    /**
     * Called by the loading dialog after 10 seconds; clearing isGet makes getOrderDetail drop any
     * later reply.
     */
    private void timeout()
    {
        isGet = false;
        CateDialogHelper.showToastDialog("获取订单详情失败", 1);
    }

    /**
     * 获取时间信息
     */
    private void getHour(double startValue, double endValue)
    {
        // The cast applies to the slider value before the multiply, so the value is truncated and
        // then scaled with integer division. For example, 42 gives 252/25 = 10, shown as "10:00";
        // 100 gives "24:00"; and 4 gives 0, shown as "00:00".
        int shour = (int) startValue * 6 / 25;
        if (shour < 10)
        {
            startTime = String.format("0%d:00", shour);
        } else
        {
            startTime = String.format("%d:00", shour);
        }

        int ehour = (int) endValue * 6 / 25;
        if (ehour < 10)
        {
            endTime = String.format("0%d:00", ehour);
        } else
        {
            endTime = String.format("%d:00", ehour);
        }
        lbTime.setText(String.format("时段:%s-%s", startTime, endTime));
    }

    /**
     * 判断选择开始时间和结束时间的合法性
     */
    private boolean isIegal()
    {
        // Uses the same truncating mapping as getHour, so two slider values inside one hour count
        // as equal and are rejected; 42 and 45 both map to hour 10.
        int shour = (int) sliderStart.getValue() * 6 / 25;
        int ehour = (int) sliderEnd.getValue() * 6 / 25;
        if (shour >= ehour)
        {
            return false;
        }
        return true;
    }

    @Override
    protected void onControl()
    {
        // Only a non-null pick changes the date; clearing the picker leaves the last chosen date
        // in place.
        datePicker.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                if (datePicker.getValue() != null)
                {
                    date = datePicker.getValue().toString();
                    lbDate.setText(date);
                }
            }
        });
        hboxClose.setOnMouseClicked(new EventHandler<MouseEvent>()
        {

            @Override
            public void handle(MouseEvent event)
            {
                onClose();
            }
        });
    }

    /**
     * Called from onStartRepeat each time the pane is shown. The matching removal on close and on
     * opening an order keeps any listener from being registered twice.
     */
    private void addControlListener()
    {
        sliderStart.valueProperty().addListener(sliderStartListener);
        sliderEnd.valueProperty().addListener(sliderEndListener);
        datePicker.showingProperty().addListener(datePickerListener);
        timeGroup.selectedToggleProperty().addListener(DateListener);
    }

    private void removeAllControlListener()
    {
        sliderStart.valueProperty().removeListener(sliderStartListener);
        sliderEnd.valueProperty().removeListener(sliderEndListener);
        datePicker.showingProperty().removeListener(datePickerListener);
        timeGroup.selectedToggleProperty().removeListener(DateListener);
    }

    /**
     * 默认按下单时间查询
     */
    protected void onStart()
    {
        // Create time is the default search basis; once the listeners are added, DateListener
        // stops it from being left unselected.
        tbCreateTime.setSelected(true);
    }

    @Override
    protected void onStartRepeat()
    {
        // Each showing re-attaches the listeners and reloads the current page with the filters as
        // they were left.
        addControlListener();
        initOrder();
    }

    /**
     * 关闭方法
     */
    @FXML
    public void onClose()
    {
        removeAllControlListener();
        cateApp.go2MainPane();
    }

    /**
     * 下一页
     */
    @FXML
    public void onProductDown()
    {
        // Moves to the next page only when the last response reported more pages; totalPage comes
        // from getOrderInfoData.
        if (curPage < totalPage)
        {
            curPage++;
            initOrder();
        }
    }

    /**
     * 上一页
     */
    @FXML
    public void onProductUp()
    {
        if (curPage > 1)
        {
            curPage--;
            initOrder();
        }
    }

    /**
     * 点击查询
     */
    @FXML
    public void onSearch()
    {
        // A new search starts again at page 1 and allows the no-data toast.
        isShowMesaage = true;
        curPage = 1;
        initOrder();
    }

    //查询
    private void initOrder()
    {
        orderInfoDatas.clear();
        String startDate;
        String endDate;
        // Each bound is the chosen date plus the hour and ":00" seconds. For example, a startTime
        // of "08:00" gives the date followed by " 08:00:00", and the default end hour gives "
        // 24:00:00".
        startDate = String.format("%s %s:00", date, startTime);
        endDate = String.format("%s %s:00", date, endTime);
        ActionGetOrderExactly actionGetOrderExactly = new ActionGetOrderExactly();
        actionGetOrderExactly.getActionGetOrderSearch().setModuleKey("selfTake");
        // The toggles decide whether the bounds filter on creation time or on booking time.
        if (tbCreateTime.isSelected())
        {
            actionGetOrderExactly.getActionGetOrderSearch().setStartCreateTime(startDate);
            actionGetOrderExactly.getActionGetOrderSearch().setEndCreateTime(endDate);
        } else if (tbBookingTime.isSelected())
        {
            actionGetOrderExactly.getActionGetOrderSearch().setStartBookingTime(startDate);
            actionGetOrderExactly.getActionGetOrderSearch().setEndBookingTime(endDate);
        }
        // Waiting-for-payment and paid filter by payStatus 1 and 3. Any other status except "all"
        // sends its radio's user data as deliverStatus, and a value that does not parse leaves it
        // at 0.
        if (rbWaitPay.isSelected())
        {
            actionGetOrderExactly.getActionGetOrderSearch().setPayStatus(1);
        } else if (rbPaid.isSelected())
        {
            actionGetOrderExactly.getActionGetOrderSearch().setPayStatus(3);
        } else if (!rbAll.isSelected())
        {
            int deliverStatus = 0;
            try
            {
                deliverStatus = Integer.valueOf(orderStatusGroup.getSelectedToggle().getUserData().toString());
            } catch (NumberFormatException e)
            {
            }
            actionGetOrderExactly.getActionGetOrderSearch().setDeliverStatus(deliverStatus);
        }
        // Only the "all" and picked-up filters ask for picked-up orders to be included.
        if (rbAll.isSelected() || rbTaked.isSelected())
        {
            actionGetOrderExactly.getActionGetOrderSearch().setShowTakeOrder(true);
        }
        // Blank or whitespace-only fields are not sent, and non-blank values are sent trimmed.
        if (!tfOrderId.getTextField().getText().trim().isEmpty())
        {
            actionGetOrderExactly.getActionGetOrderSearch().setOrderId(tfOrderId.getTextField().getText().trim());
        }
        if (!tfPhone.getTextField().getText().trim().isEmpty())
        {
            actionGetOrderExactly.getActionGetOrderSearch().setPhone(tfPhone.getTextField().getText().trim());
        }
        // Requests the summary list only, with MAX_ORDER_INFO_NUM orders per page and the current
        // page number; the reply arrives in getOrderInfoData.
        actionGetOrderExactly.setGetDetail(false);
        actionGetOrderExactly.getPage().setPageNum(MAX_ORDER_INFO_NUM);
        actionGetOrderExactly.getPage().setPageCurrent(curPage);
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3016).setData(actionGetOrderExactly));
    }

    //填充数据
    @MXRunOnFx
    public void getOrderInfoData(ArrayList<OrderInfoData> orderInfoList, ActionPage actionPage)
    {
        // Drops null entries and sorts the rest by OrderInfoData's own ordering before the cells
        // are filled.
        orderInfoDatas.clear();
        for (OrderInfoData orderInfoData : orderInfoList)
        {
            if (orderInfoData == null) continue;
            orderInfoDatas.add(orderInfoData);
        }
        Collections.sort(orderInfoDatas);
        if (orderInfoDatas.size() == 0 && isShowMesaage)
        {
            CateDialogHelper.showToastDialog("暂无数据", 1);
        }
        // With no page info, totalPage, curPage and the paging buttons keep their previous state.
        if (actionPage != null)
        {
            totalPage = actionPage.getPageTotal();
            // A single-page result pulls curPage back to 1.
            if (totalPage == 1)
            {
                curPage = 1;
            }
            // The paging buttons are laid out and shown only when there is more than one page.
            btnProductUp.setManaged(actionPage.getPageTotal() > 1);
            btnProductUp.setVisible(actionPage.getPageTotal() > 1);
            btnProductDown.setManaged(actionPage.getPageTotal() > 1);
            btnProductDown.setVisible(actionPage.getPageTotal() > 1);
            // The first page shows the inactive previous icon and the last page shows the inactive
            // next icon. The buttons still respond, but onProductUp and onProductDown stop at the
            // bounds.
            if (curPage == 1)
            {
                btnProductUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
            } else
            {
                btnProductUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
            }
            if (curPage == actionPage.getPageTotal())
            {
                btnProductDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
            } else
            {
                btnProductDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
            }
        }
        isShowMesaage = false;
        flowCellManager.initDatas(orderInfoDatas);
    }

    /**
     * 重置所有条件
     */
    @FXML
    public void onReset()
    {
        // While the pane is shown, setting the sliders fires their listeners. The hour strings and
        // the label are then set directly to the full day, and the query runs without the no-data
        // toast.
        rbAll.setSelected(true);
        tbCreateTime.setSelected(true);
        sliderStart.setValue(sliderStart.getMin());
        sliderEnd.setValue(sliderEnd.getMax());
        startTime = "00:00";
        endTime = "24:00";
        datePicker.setValue(LocalDate.now());
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        tfOrderId.getTextField().clear();
        tfPhone.getTextField().clear();
        lbTime.setText(String.format("时段:%s-%s", startTime, endTime));
        curPage = 1;
        initOrder();
    }

    /**
     * 显示日历界面
     */
    @FXML
    public void onDate()
    {
        // Opening the popup also makes the picker managed, through datePickerListener.
        if (!datePicker.isShowing())
        {
            datePicker.show();
        }
    }
}
