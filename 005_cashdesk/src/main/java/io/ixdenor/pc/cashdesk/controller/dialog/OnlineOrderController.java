/*
 * Shows one waiting online order at a time, from a wait list that initOrderInfo and refresh1 read
 * again from the order table each time. The methods share waitList, curPage and orderInfoData:
 * showOrder fills the labels and product list for waitList.get(curPage) and records that order as
 * orderInfoData, and the arrow handlers move curPage. onReceive and onRefused hand the order to
 * RestaurantWorker. afterDeal then clears orderInfoData, so refresh1 shows the first remaining
 * order or closes the dialog. onCreate must run before any of these, since it sets db.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.Collections;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * 待接单的线上堂食订单（点单方式 2）：逐条显示等待接单的订单（deliverStatus 为 1），可接单、拒单或翻到另一条。
 * The method-1 counterpart, for scan-to-order carts on tables, is ShoppingCartProductController.
 */
public class OnlineOrderController extends MXDialogController {

    public static String PANE_NAME = "dialog/online_order";

    @FXML
    ListView<OrderDetailData> lvProduct;
    @FXML
    Label lbCreateTime;
    @FXML
    Label lbTableInfo;
    @FXML
    Label lbPeople;
    @FXML
    Label lbCount;
    @FXML
    Label lbAmount;
    @FXML
    Button btnOrderUp;
    @FXML
    Button btnOrderDown;
    @FXML
    Label lbOrderInfo;

    /**
     * cateSM and db stay null until onCreate runs.
     */
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;

    /**
     * The orders waiting to be received, read again on every refresh.
     */
    private ArrayList<OrderInfoData> waitList = new ArrayList<>();
    /**
     * The order now shown. It is null once that order has been received or refused, which makes
     * refresh1 start again at the first waiting order.
     */
    private OrderInfoData orderInfoData;
    /**
     * Zero-based index of the shown order in waitList; the label shows this value plus one.
     */
    private int curPage = 0;

    /**
     * Top-level lines of the shown order; package child lines are not included.
     */
    private ArrayList<OrderDetailData> orderDetailNoPackageDatas = new ArrayList<>();

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        db = CateAppManager.getInstance().getCateTableManager();
        lvProduct.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/shopping_cart_product_list_cell"));
    }

    /**
     * Shows this order. An order not (yet) in the wait list is put at its head.
     */
    public void initOrderInfo(OrderInfoData orderInfoData) {
        // The caller's order is looked up by id in this fresh list, so a newer copy of the same
        // row is found.
        waitList = db.getOrderInfoTable().getWaitListData();
        int index = indexOf(orderInfoData);
        if (index < 0) {
            // An order not yet in the list goes first, e.g. waiting [A, B] with C passed in gives
            // [C, A, B] at page 0.
            waitList.add(0, orderInfoData);
            index = 0;
        }
        curPage = index;
        showOrder(waitList.get(curPage));
    }

    /**
     * Reads the wait list again: keeps the shown order while it still waits, else shows the first,
     * and closes when nothing waits.
     */
    public void refresh1() {
        waitList = db.getOrderInfoTable().getWaitListData();
        // With an empty list the shown order is forgotten and the dialog closes.
        if (waitList.isEmpty()) {
            orderInfoData = null;
            close();
            return;
        }
        // The shown order keeps its place while it still waits, even at a new index: B shown at
        // index 1, A dealt with elsewhere, new list [B, C] shows B at page 0.
        int index = orderInfoData == null ? -1 : indexOf(orderInfoData);
        curPage = index < 0 ? 0 : index;
        showOrder(waitList.get(curPage));
    }

    /**
     * Returns the same list object every time; showOrder clears and refills it, so a caller
     * holding it sees it change when another order is shown.
     */
    public ArrayList<OrderDetailData> getOrderDetailNoPackageDatas() {
        return orderDetailNoPackageDatas;
    }

    private int indexOf(OrderInfoData data) {
        for (int i = 0; i < waitList.size(); i++) {
            // Two orders count as the same here when their ids match.
            if (waitList.get(i).getId() == data.getId()) {
                return i;
            }
        }
        return -1;
    }

    private void showOrder(OrderInfoData data) {
        orderInfoData = data;
        // Lines are read from the detail table only when the order carries none.
        if (data.getOrderDetailDatas() == null || data.getOrderDetailDatas().isEmpty()) {
            data.setOrderDetailDatas(db.getOrderDetailTable().getRealOrderDetailByOrderId(data.getId()));
        }
        orderDetailNoPackageDatas.clear();
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
        int count = 0;
        for (OrderDetailData orderDetailData : data.getOrderDetailDatas()) {
            // Null entries are skipped in both the list and the count.
            if (orderDetailData == null) {
                continue;
            }
            orderDetailNoPackageDatas.add(orderDetailData);
            orderDetailDatas.add(orderDetailData);
            // A package counts each child times the package count; one without children counts
            // itself.
            if (orderDetailData.getIsPackage() == MixunTableData.TRUE && orderDetailData.getOrderDetailDatas() != null
                    && orderDetailData.getOrderDetailDatas().size() > 0) {
                // Package parts are listed with their package, then the whole list is sorted by
                // OrderDetailData's own ordering. A package of count 2 with parts of count 1 and 3
                // counts 2×1 + 2×3 = 8; the package line itself adds nothing.
                orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());
                for (OrderDetailData child : orderDetailData.getOrderDetailDatas()) {
                    count += child.getCount() * orderDetailData.getCount();
                }
            } else {
                count += orderDetailData.getCount();
            }
        }
        Collections.sort(orderDetailDatas);
        lvProduct.setItems(FXCollections.observableArrayList(orderDetailDatas));

        lbCreateTime.setText(String.format("下单时间:%s", MXUtilsDateTime.date2String(data.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        lbTableInfo.setText(data.getTableName());
        lbPeople.setText(String.valueOf(data.getPeopleCount()));
        lbCount.setText(String.valueOf(count));
        // The amount is summed through OrderInfoData over the same list that is shown, package
        // parts included.
        lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderDetailDatas))));

        // The arrows are hidden and take no layout space when only one order waits.
        boolean more = waitList.size() > 1;
        btnOrderUp.setManaged(more);
        btnOrderUp.setVisible(more);
        btnOrderDown.setManaged(more);
        btnOrderDown.setVisible(more);
        // Each end shows the inactive arrow: with 3 orders, page 0 has an inactive previous arrow
        // and an active next one, and page 2 the reverse.
        btnOrderUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL(
                curPage == 0 ? "arrows_page_previous_null_icon.png" : "arrows_page_previous_valid_icon.png")));
        btnOrderDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL(
                curPage == waitList.size() - 1 ? "arrows_page_last_null_icon.png" : "arrows_page_last_valid_icon.png")));
        lbOrderInfo.setText(String.format("共%d条，当前第%d条订单", waitList.size(), curPage + 1));
    }

    /**
     * 接单：确认入座订单；已付款的订单同时打印点单与结账单。
     */
    @FXML
    public void onReceive() {
        // With no order shown, the button only closes the dialog.
        if (orderInfoData == null) {
            close();
            return;
        }
        // The trade is fetched before confirmOrder, which sets the staff member and shift on both
        // the order and its trade.
        OrderTradeData orderTrade = db.getOrderTradeTable().findDataById(orderInfoData.getTradeId());
        CateAppManager.getInstance().getRestaurantWorker()
                .confirmOrder(orderInfoData, orderTrade, cateSM.getUserId(), cateSM.getWorkRecordDataId());
        // A non-zero tradeId marks a paid order. The kitchen slip prints from a copy of its lines
        // and, when the trade row is found, the checkout receipt prints too.
        if (orderInfoData.getTradeId() != 0L) {
            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
            orderInfoDatas.add(orderInfoData);
            CateAppManager.getInstance().getCatePrinterManager().printOrder(orderInfoData, new ArrayList<>(orderInfoData.getOrderDetailDatas()), true, "");
            if (orderTrade != null) {
                CateAppManager.getInstance().getCatePrinterManager().printCheckout(orderTrade, orderInfoDatas, null, "");
            }
        }
        CateAppManager.getInstance().syncCurrentControl();
        afterDeal();
    }

    /**
     * 拒单：已通过微信或支付宝付款的订单会原路全额退款，先提示。
     */
    @FXML
    public void onRefused() {
        if (orderInfoData == null) {
            close();
            return;
        }
        // The order is kept in a local, so the confirm callback refuses the order shown at the
        // click even if orderInfoData changes before the user confirms.
        OrderInfoData refused = orderInfoData;
        String message = "是否确定拒绝订单？";
        OrderTradeData orderTrade = refused.getTradeId() == 0L ? null : db.getOrderTradeTable().findDataById(refused.getTradeId());
        if (orderTrade != null) {
            // The pay type is compared with the whole payTypeList text, so a list of more than one
            // type, such as "wx,cash", gets the plain question.
            if (orderTrade.getPayTypeList().equals("alipay")) {
                message = "该订单已经通过支付宝付款，拒绝后会通过支付宝渠道全额退款，是否确定拒绝订单？";
            } else if (orderTrade.getPayTypeList().equals("wx")) {
                message = "该订单已经通过微信付款，拒绝后会通过微信渠道全额退款，是否确定拒绝订单？";
            }
        }
        // The refusal runs only after the user confirms; cancelling leaves the order waiting.
        CateDialogHelper.showConfirmDialog(getDialog(), message, () -> {
            CateAppManager.getInstance().getRestaurantWorker().refuseOrder(refused, cateSM.getCurStaffAccountData());
            CateAppManager.getInstance().syncCurrentControl();
            afterDeal();
        });
    }

    private void afterDeal() {
        if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
            CateAppManager.getInstance().getRestaurantWorker().onlineOrderTips();//未开启在线订单弹框时提示
        }
        // Clearing the shown order before refresh1 makes it show the first waiting order rather
        // than look for the one just handled.
        orderInfoData = null;
        refresh1();
    }

    @FXML
    public void onCancel() {
        close();
    }

    @FXML
    public void onOrderUp() {
        // The size check also guards against a list that shrank since curPage was set.
        if (curPage > 0 && waitList.size() > curPage) {
            curPage--;
            showOrder(waitList.get(curPage));
        }
    }

    @FXML
    public void onOrderDown() {
        // Stops at the last index; with a single order nothing moves.
        if (curPage < waitList.size() - 1) {
            curPage++;
            showOrder(waitList.get(curPage));
        }
    }
}
