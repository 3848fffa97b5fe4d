/*
 * Looks up takeout orders for the module key set by the caller, either every order on a chosen
 * date or a single order by id. Both lookups send an ActionGetOrderInfo with action code 3016 on
 * the "cate" socket client. The replies come back through showData or searchFail. For a date
 * lookup, showData groups the orders by staff member into list rows. For an id lookup, it records
 * the one order found. A keypad edits the id field through onClick, and onCheck closes the dialog
 * and passes the picked row to the listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderInfo;
import io.ixdenor.pc.extend.cashdesk.model.data.MoreOrderData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;

/**
 * 外卖更多业务:订单查询
 */
public class TakeoutMoreOrderController extends MXDialogController {
    public static String PANE_NAME = "dialog/takeout_more_order";

    /******************************************************
     * FXML 属性
     */
    @FXML
    private ListView<MoreOrderData> lvOpreator;
    @FXML
    private DatePicker dpTime;
    @FXML
    private MXFieldInteger tfOrderId;
    @FXML
    private Label lbStatus;
    @FXML
    private Label lbOrderId;

    /******************************************************
     * 业务属性
     */
    private TakeoutMoreOrderCheckListener listener = null;
    //查单的类型
    private String moduleKey = "";

    @FXML
    private Button btnDel;
    @FXML
    private Button btnClear;
    /**
     * Rebuilt from the field text on each keypad press, so direct typing and keypad input stay in
     * step.
     */
    private String keyboardValue = "";
    /**
     * Set by a successful single lookup and cleared by searchFail and on each showing; onMore
     * refuses to go on while it is null.
     */
    private OrderInfoData curOrderInfoData = null;

    /******************************************************
     * 页面生命周期
     */

    @Override
    protected void onCreate() {
        lvOpreator.setCellFactory(MXListCell.forListView(MoreOrderData.class, "listcell/more_order_list_cell"));
    }

    @Override
    protected void onControl() {
        // Picking a date sends the request at once; a cleared (null) date sends nothing.
        dpTime.setOnAction(event -> {
            if (dpTime.getValue() != null) {
                getOrder();
            }
        });

        // Pressing Enter in the id field does the same as the search button.
        tfOrderId.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                onSearch();
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        addAllListener();
        lvOpreator.getItems().clear();
        // The date handler ignores null, so this reset sends no request.
        dpTime.setValue(null);
        tfOrderId.clear();
        lbStatus.setText("状态:未查找");
        lbOrderId.setText("订单号:0");
        curOrderInfoData = null;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    private void getOrder() {
        // LocalDate.toString gives the ISO-8601 form, which is sent as the date string.
        if (dpTime.getValue() == null || dpTime.getValue().toString().trim().isEmpty()) {
            return;
        }
        // Rows are cleared before the request so results from an earlier lookup are not shown
        // while the reply is pending.
        lvOpreator.getItems().clear();
        ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
        actionGetOrderInfo.setModuleKey(moduleKey);
        actionGetOrderInfo.setDate(dpTime.getValue().toString().trim());

        // A date request carries only the date and the module key; onSearch sends the order id and
        // the module key under the same action code.
        MixunSocketMain.getInstance().getClient("cate").getWorker()
                .writeJsonData(
                        new MixunSocketData().setAction(3016)
                                .setData(actionGetOrderInfo));
    }

    private void addAllListener() {
    }

    private void removeAllListener() {
    }

    /**
     * 页面事件
     */

    @FXML
    public void onClose() {
        removeAllListener();
        close();
    }

    @FXML
    public void onSearch() {
        // An empty or blank field shows a toast and sends nothing.
        if (tfOrderId.getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入订单号!", 1);
            return;
        }
        ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
        try {
            // Long.valueOf rejects non-digits and values beyond the long range, and the catch
            // below turns both into a toast; for example "12a" sends nothing.
            Long orderId = Long.valueOf(tfOrderId.getText().trim());
            actionGetOrderInfo.setOrderId(orderId);
            actionGetOrderInfo.setModuleKey(moduleKey);
            MixunSocketMain.getInstance().getClient("cate").getWorker()
                    .writeJsonData(
                            new MixunSocketData().setAction(3016)
                                    .setData(actionGetOrderInfo));
        } catch (NumberFormatException e) {
            CateDialogHelper.showToastDialog("订单号有误，请输入格式正确的订单号!", 1);
        }

    }

    /**
     * socket
     */

    public void showData(boolean isAll, HashMap<Long, OrderInfoData> orderHashMap) {
        //更多业务全部加载
        if (isAll) {
            lvOpreator.getItems().clear();
            // Maps staff id to real name; null staff entries are skipped.
            HashMap<Long, String> staffName = new HashMap<>();
            for (StaffAccountData data : CateSerializableManager.getInstance().getAllStaffAccountHashMap().values()) {
                if (data != null) {
                    staffName.put(data.getId(), data.getRealName());
                }
            }

            //按照员工,聚合数据
            HashMap<Long, ArrayList<OrderInfoData>> staffOrderHash = new HashMap<>();
            for (OrderInfoData orderInfo : orderHashMap.values()) {
                // Orders with user id 0, or whose user is not in the staff map, are dropped. For
                // example, orders by users 5, 5, 7 and an unknown 9 give two rows: 5 with count 2
                // and 7 with count 1.
                if (orderInfo.getUserId() != 0 && staffName.get(orderInfo.getUserId()) != null) {
                    if (staffOrderHash.get(orderInfo.getUserId()) == null) {
                        ArrayList<OrderInfoData> arrayList = new ArrayList<>();
                        arrayList.add(orderInfo);
                        staffOrderHash.put(orderInfo.getUserId(), arrayList);
                    } else {
                        staffOrderHash.get(orderInfo.getUserId()).add(orderInfo);
                    }
                }
            }

            // Rows follow HashMap iteration order, so their order is not guaranteed.
            for (Map.Entry<Long, ArrayList<OrderInfoData>> data : staffOrderHash.entrySet()) {
                MoreOrderData moreOrderData = new MoreOrderData();
                moreOrderData.setName(staffName.get(data.getKey()));
                moreOrderData.setCount(data.getValue().size());
                moreOrderData.setOrderInfoDatas(data.getValue());
                moreOrderData.setModuleKey(moduleKey);
                lvOpreator.getItems().add(moreOrderData);
            }

            //查询单个订单
        } else {
            lbStatus.setText("状态:查找成功");
            // The map must hold at least one order; an empty map makes get(0) throw
            // IndexOutOfBoundsException.
            OrderInfoData orderInfoData = new ArrayList<>(orderHashMap.values()).get(0);//只有一个订单,取第一个既可
            lbOrderId.setText(String.format("订单号:%s", orderInfoData.getId()));
            curOrderInfoData = orderInfoData;
        }

    }

    /**
     * Puts the labels back to their "not found" state and drops the stored order, so onMore
     * refuses afterwards.
     */
    public void searchFail() {
        curOrderInfoData = null;
        lbStatus.setText("状态:查找失败");
        lbOrderId.setText("订单号:0");
    }

    @FXML
    public void onMore() {
        // Without an order from a successful single lookup, only a toast is shown.
        if (curOrderInfoData == null) {
            CateDialogHelper.showToastDialog("当前还没查找到订单，请先查找订单", 1);
            return;
        }

    }

    /**
     * 自定义内容点击
     */
    public void onCheck(MoreOrderData moreOrderData) {
        // The dialog closes before the listener runs, so the listener acts with the dialog already
        // closed.
        close();
        if (listener != null) {
            listener.onTakeCheckOrder(moreOrderData);
        }
    }


    public void setTakeoutMoreOrderCheckListener(TakeoutMoreOrderCheckListener listener) {
        this.listener = listener;
    }


    @FXML
    public void onClick(ActionEvent btn) {
        // Starts from the current field text, so keys typed directly are kept.
        keyboardValue = tfOrderId.getText().trim();

        // All keypad buttons share this handler. Delete and clear are recognised by object
        // identity, and any other button appends its own text. For example, "12" then Del gives
        // "1", and Del on an empty field leaves it empty.
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);

        if (button == btnDel) {//如果点击删除,删除最后一个
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        tfOrderId.setText(keyboardValue.trim());
        // Focus returns to the field with the caret at the end, so Enter and further typing
        // continue from there.
        tfOrderId.requestFocus();
        tfOrderId.selectEnd();
    }


    /***************************************************
     * 接口
     */

    public interface TakeoutMoreOrderCheckListener {
        /**
         * Receives the staff row the user picked, which includes that staff member's orders and
         * the module key.
         */
        void onTakeCheckOrder(MoreOrderData moreOrderData);
    }
}
