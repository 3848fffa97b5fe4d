/*
 * Fills one takeout-order list row from an OrderInfoData. The row shows a daily sequence tag,
 * arrival time, delivery status and its style, total, item count, creation time, a source badge,
 * and payment and after-sale state. initView does all the work from top to bottom, and initialize
 * is empty. The trade record comes from the order itself or, if the order has none, from the
 * CateSerializableManager trade map keyed by trade id. Pay-type names come from that manager's
 * pay-model map. Steps later in initView can replace the source badge that the orderFrom switch
 * chose.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.data.Extra;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;

import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class TakeoutOrderCellController implements MXListCellController<OrderInfoData> {

    public static final String PANE_NAME = "listcell/takeout_order_list_cell";

    @FXML
    private Label lbTakeoutIndex;               // 外卖单索引
    @FXML
    private Label lbTakeoutArriveTime;          // 到达时间
    @FXML
    private Label lbTakeoutOrderStatus;         // 订单状态文本
    @FXML
    private Label lbTakeoutafterStatus;         // 售后状态文本
    @FXML
    private Label lbTakeoutTotal;               // 合计
    @FXML
    private Label lbTakeoutCount;               // 商品数量文本
    @FXML
    private Label lbTakeoutPayMethod;           // 支付方式文本
    @FXML
    private Label lbTakeoutCreateTime;          // 创建时间文本
    @FXML
    private Button btnOrderFrom;                // 订单来源logo

    @Override
    public void initView(int index, OrderInfoData data, boolean empty) {
        // The dash is written first, so the tag stays as a dash whenever extras are missing, fail
        // to parse, or hold neither sequence field.
        lbTakeoutIndex.setText("—");
        try {
            if (data.getExtras() != null && !data.getExtras().isEmpty()) {
                // Extras is a JSON string that fastjson parses into Extra. daySn wins over daySeq,
                // so daySn "12" shows "#12" even when daySeq is also set, and daySeq is used only
                // when daySn is null or empty.
                Extra extra = JSON.parseObject(data.getExtras(), Extra.class);
                if (extra != null) {
                    if (extra.getDaySn() != null && !extra.getDaySn().isEmpty())
                        lbTakeoutIndex.setText(String.format("#%s", extra.getDaySn()));
                    else if (extra.getDaySeq() != null && !extra.getDaySeq().isEmpty())
                        lbTakeoutIndex.setText(String.format("#%s", extra.getDaySeq()));
                }
            }
        } catch (Exception e) {
            // Malformed extras keep the dash placeholder.
        }
        try {
            // A negative parse result means there is no booking time. Any exception in this block
            // (null booking time, text shorter than 16 characters) also shows
            // "尽快送达".
            if (MXUtilsDateTime.string2LongDate(data.getBookingTime().toString()) < 0L) {
                lbTakeoutArriveTime.setText("尽快送达");
            } else {
                lbTakeoutArriveTime.setText(data.getBookingTime().toString().substring(0, 16));
            }
        } catch (Exception e) {
            lbTakeoutArriveTime.setText("尽快送达");
        }

        // deliverStatus indexes both the status text array and the status style array with no
        // offset, so its value must be a valid index in each.
        lbTakeoutOrderStatus.setText(ApplicationConfig.TAKEOUT_ORDER_STATUS[data.getDeliverStatus()]);
        lbTakeoutOrderStatus.setStyle(ApplicationConfig.TAKEOUT_ORDER_STATUS_STYLE[data.getDeliverStatus()]);
        // The total is the sum of the detail amounts with privilege from
        // OrderInfoData.getAllAmountWithPrivilege, plus the package amount and the freight. For
        // example, items 30, package 2 and freight 5 pass 37 to bigDecimal2String_2, and the
        // result follows the "￥" sign.
        lbTakeoutTotal.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(
                OrderInfoData.getAllAmountWithPrivilege(data.getOrderDetailDatas())
                        .add(data.getPackageAmount().add(data.getFreight())))));
        lbTakeoutCount.setText(String.valueOf(data.getProductCount()));
        lbTakeoutCreateTime.setText(MXUtilsDateTime.date2String(data.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
        // Each orderFrom value from 1 to 4 picks its own badge image, and any other value leaves
        // the button style untouched.
        switch (data.getOrderFrom()) {
            case 1:
                btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
                        MXResourcesManager.getDataImageURL("order_source_wechat_label.png")));
                break;
            case 2:
                btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
                        MXResourcesManager.getDataImageURL("order_source_master_cashier_label.png")));
                break;
            case 3:
                btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
                        MXResourcesManager.getDataImageURL("order_source_point_machine_label.png")));
                break;
            case 4:
                btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
                        MXResourcesManager.getDataImageURL("payment_way_alipay_label.png")));
                break;
            default:
                break;
        }
        // A tradeId of 0 means unpaid, so the after-sale label shows 未支付. The pay-method label is
        // both hidden and unmanaged, so it takes no layout space.
        if (data.getTradeId() == 0) {
            lbTakeoutafterStatus.setText("未支付");
            lbTakeoutPayMethod.setManaged(false);
            lbTakeoutPayMethod.setVisible(false);
        } else {
            // The trade attached to the order is preferred, and the cache is read only when that
            // is null. If both are null, the after-sale and pay-method labels are left unchanged.
            OrderTradeData orderTradeData = null;
            if (data.getOrderTradeData() != null) {
                orderTradeData = data.getOrderTradeData();
            } else {
                orderTradeData = (OrderTradeData) CateSerializableManager.getInstance()
                        .getOrderTradeDataHashMap().get(data.getTradeId());
            }

            if (orderTradeData != null) {
                // These pay-type codes override the badge set by orderFrom. If both kinds of code
                // appear, the first check wins.
                if (orderTradeData.getPayTypeList().contains("elemepay")) { //饿了么外卖订单
                    btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
                            MXResourcesManager.getDataImageURL("order_source_ele_label.png")));
                } else if (orderTradeData.getPayTypeList().contains("mt_wm_cash")
                        || (orderTradeData.getPayTypeList().contains("mt_wm_online"))) {
                    btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
                            MXResourcesManager.getDataImageURL("order_source_meituanwaimai_icon.png")));
                }

                // An afterSaleStatus of 0 shows 支付完成 instead of the array entry, but the style is
                // still read from index 0 of the style array. Any other value must be a valid
                // index in both arrays.
                lbTakeoutafterStatus.setText(orderTradeData.getAfterSaleStatus() == 0 ? "支付完成"
                        : ApplicationConfig.TAKEOUT_AFTER_ORDER_STATUS[orderTradeData.getAfterSaleStatus()]);
                lbTakeoutafterStatus.setStyle(ApplicationConfig.TAKEOUT_AFTER_ORDER_STATUS_STYLE[orderTradeData.getAfterSaleStatus()]);
                // A blank pay-type list skips the whole block, so the pay-method label keeps its
                // earlier text and visibility.
                if (!orderTradeData.getPayTypeList().trim().isEmpty()) {
                    String[] list = orderTradeData.getPayTypeList().split(",");
                    StringBuilder payMethod = new StringBuilder();
                    // The pay models are re-keyed by pay type on each call, so each
                    // comma-separated code can be looked up directly. Codes with no matching model
                    // are silently dropped.
                    HashMap<String, PayModelData> payModelHash = new HashMap<>();
                    for (PayModelData payModelData : CateSerializableManager.getInstance()
                            .getPayModelDataHashMap().values()) {
                        payModelHash.put(payModelData.getPayType(), payModelData);
                    }
                    for (String type : list) {
                        PayModelData payModelData = payModelHash.get(type);
                        if (payModelData != null)
                            payMethod.append(String.format("%s,", payModelData.getPayName()));
                    }
                    // This removes the trailing comma. For example, codes "a,b" with names X and Y
                    // build "X,Y," and then "X,Y". If no code matched, the label still becomes
                    // visible with empty text.
                    if (payMethod.length() > 0) payMethod.deleteCharAt(payMethod.length() - 1);
                    lbTakeoutPayMethod.setText(payMethod.toString());
                    lbTakeoutPayMethod.setManaged(true);
                    lbTakeoutPayMethod.setVisible(true);
                }
            }
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }
}
