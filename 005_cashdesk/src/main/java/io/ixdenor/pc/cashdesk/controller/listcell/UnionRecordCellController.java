/*
 * Fills one list row for a UnionRecordData with its id, amount, creation time, payment status,
 * payer details parsed from the record's JSON paid info, and a pay-type icon. All the work is in
 * initView, which runs again each time the cell is bound to another item. For that reason the
 * status style classes and the name and number labels are reset before they are filled again.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.data.UnionPaidInfoData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * 表格 UnionRecord --- listcell 展示对象
 */
public class UnionRecordCellController implements MXListCellController<UnionRecordData> {

    /**
     * Identifies the cell layout that pairs with this controller.
     */
    public final static String PANE_NAME = "listcell/union_record_list_cell";

    @FXML
    private Label lbRecordId;
    @FXML
    private Label lbPayAmount;
    @FXML
    private Label lbCreateTime;
    @FXML
    private Label lbStatus;
    @FXML
    private Label lbName;
    @FXML
    private Label lbNumber;
    @FXML
    private ImageView ivPayType;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, UnionRecordData item, boolean empty) {
        lbRecordId.setText(String.valueOf(item.getId()));
        // The amount is inserted through %s as it is, so its own string form decides the digits
        // shown.
        lbPayAmount.setText(String.format("￥%s", item.getAmount()));
        // The creation time is passed as epoch milliseconds and printed to the minute, so 09:05:42
        // shows as 09:05.
        lbCreateTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
        // All three status classes are removed before one is added, because a reused cell would
        // otherwise stack styles from earlier rows.
        lbStatus.getStyleClass().removeAll("label-status-wait-pay");
        lbStatus.getStyleClass().removeAll("label-status-pay");
        lbStatus.getStyleClass().removeAll("label-status-refund");
        // isPay 0 means unpaid and 1 means paid; any other value adds no status class and leaves
        // the text unchanged.
        if (item.getIsPay() == 0) {
            lbStatus.setText("未支付");
            lbStatus.getStyleClass().add("label-status-wait-pay");
        } else if (item.getIsPay() == 1) {
            lbStatus.setText("已支付");
            lbStatus.getStyleClass().add("label-status-pay");
        }
        // A non-empty old voucher replaces the text with refunded, and the refund class is added
        // next to the paid or unpaid class already there.
        if (!item.getOldVoucher().isEmpty()) {
            lbStatus.getStyleClass().add("label-status-refund");
            lbStatus.setText("已退款");
        }
        // Both payer labels start hidden and unmanaged, so they take no layout space unless the
        // paid info below fills them.
        lbName.setVisible(false);
        lbName.setManaged(false);
        lbNumber.setVisible(false);
        lbNumber.setManaged(false);
        // When parsing gives null, both payer labels stay hidden.
        UnionPaidInfoData unionPaidInfoData = JSONObject.parseObject(item.getPaidInfo(), UnionPaidInfoData.class);
        if (unionPaidInfoData != null) {
            // "credit" shows only the payer line, while "member" adds the member number. A line is
            // shown when either of its parts is non-empty, so phone "" and name "A" still shows
            // "挂账人: (A)".
            if (unionPaidInfoData.getModuleKey().equals("credit")) {
                lbName.setText(String.format("挂账人:%s (%s)", unionPaidInfoData.getPhone(), unionPaidInfoData.getName()));
                lbName.setVisible(!unionPaidInfoData.getPhone().isEmpty() || !unionPaidInfoData.getName().isEmpty());
                lbName.setManaged(!unionPaidInfoData.getPhone().isEmpty() || !unionPaidInfoData.getName().isEmpty());
            } else if (unionPaidInfoData.getModuleKey().equals("member")) {
                lbName.setText(String.format("充值会员:%s (%s)", unionPaidInfoData.getPhone(), unionPaidInfoData.getName()));
                lbNumber.setText(String.format("会员号:%s", unionPaidInfoData.getMemberNum()));
                lbName.setVisible(!unionPaidInfoData.getPhone().isEmpty() || !unionPaidInfoData.getName().isEmpty());
                lbName.setManaged(!unionPaidInfoData.getPhone().isEmpty() || !unionPaidInfoData.getName().isEmpty());
                lbNumber.setVisible(!unionPaidInfoData.getMemberNum().isEmpty());
                lbNumber.setManaged(!unionPaidInfoData.getMemberNum().isEmpty());
            }
        }
        // For any other pay type no image is set, so the view keeps what it showed before.
        switch (item.getPayType()) {
            case "alipay":
                ivPayType.setImage(MXResourcesManager.getDataImage("payment_way_alipay_label.png"));
                break;
            case "wx":
                ivPayType.setImage(MXResourcesManager.getDataImage("order_source_wechat_label.png"));
                break;
            case "union":
                ivPayType.setImage(MXResourcesManager.getDataImage("payment_way_unionpay_card_label.png"));
                break;
        }
    }

}
