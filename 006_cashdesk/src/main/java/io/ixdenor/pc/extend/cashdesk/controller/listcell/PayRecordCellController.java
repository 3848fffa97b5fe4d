/*
 * Renders one online payment record in a list cell and offers two actions on it, both sent as JSON
 * over the socket client named "cate". initView binds the record and fills the trade number, time,
 * pay type, amount and status labels. freshStatus asks for the current status of that trade.
 * confirmPay marks the payment as succeeded by hand, but only after a confirm dialog, and only for
 * a staff account holding "confirm_pay_result". That account is either the logged-in one or one
 * checked in a permission verification dialog. Both actions depend on the record stored by
 * initView.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXDialog;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlinePayStatusRecord;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryOrderRes;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class PayRecordCellController implements MXListCellController<PayRecordData> {
    public static final String PANE_NAME = "listcell/pay_record_list_cell";

    @FXML
    private Label lbTradeNum, lbPayTime, lbPayType, lbPayAmount, lbPayStatus;

    /**
     * Set by initView; both button handlers return early while it is null, before any row data has
     * been bound.
     */
    private PayRecordData curPayRecordData;
    /**
     * Owner for the permission and confirm dialogs. It is replaced only while the payment record
     * window is showing, so otherwise it keeps the value from an earlier call, or null at first.
     */
    private MXDialog dialog;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, PayRecordData data, boolean isEmpty) {
        // Stored before the labels are filled so the buttons act on the record this cell currently
        // shows.
        curPayRecordData = data;

        lbTradeNum.setText(String.valueOf(data.getTradeId()));
        lbPayTime.setText(MXUtilsDateTime.date2String(data.getCreateTime()));

        String payName = "";
        // Only "alipay" and "wx" map to a display name. Any other code leaves payName empty, so
        // the label shows just the trailing colon.
        switch (data.getPayType()) {
            case "alipay":
                payName = "支付宝支付";
                break;
            case "wx":
                payName = "微信支付";
                break;
        }

        lbPayType.setText(String.format("%s：", payName));

        lbPayAmount.setText(String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(data.getPayAmount())));
        // A null tips string clears the label. Otherwise the text is shown blue when it equals the
        // success text exactly and red for any other text.
        if (data.getTipsStr() == null) {
            lbPayStatus.setText("");
        } else {
            lbPayStatus.setText(data.getTipsStr());
            if (data.getTipsStr().equals("支付成功")) {
                lbPayStatus.setStyle("-fx-text-fill: rgb(58.0,154.0,242.0);");
            } else {
                lbPayStatus.setStyle("-fx-text-fill: rgb(188,15,15);");
            }

        }
    }

    @FXML
    public void freshStatus() {
        if (curPayRecordData == null) return;

        // The query carries the bound record's trade id and pay type plus the logged-in account,
        // and goes out with action 2163. No reply is handled in this class.
        ActionQueryOrderRes data = new ActionQueryOrderRes();
        data.setTradeId(curPayRecordData.getTradeId());
        data.setPayType(curPayRecordData.getPayType());
        data.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
        MixunSocketMain.getInstance().getClient("cate").
                getWorker().writeJsonData(new MixunSocketData().setAction(2163).setData(data));

    }

    @FXML
    public void confirmPay() {
        if (curPayRecordData == null) return;

        // The logged-in staff's permission list is checked first. Without the permission, another
        // staff account must pass the verification dialog and hold the same permission before
        // onConfirmPay runs.
        if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("confirm_pay_result")) {
            onConfirmPay();
        } else {
            //切换上级弹窗
            OnlinePayStatusRecord onlinePayStatusRecord = MXController.getController(OnlinePayStatusRecord.class);
            if (onlinePayStatusRecord != null && onlinePayStatusRecord.isShowing()) {
                dialog = onlinePayStatusRecord.getDialog();
            }

            // The toast appears before the verification dialog opens, so the user sees why a
            // second login is requested.
            CateDialogHelper.showToastDialog("您没有确定支付权限！", 1);

            OrderInfoData orderInfoData = new OrderInfoData();
            // Only the order id is set on this object; it gives the verification dialog the order
            // this authorization belongs to.
            orderInfoData.setId(curPayRecordData.getOrderId());
            CateDialogHelper.showDialog(PermissionVerificationController.class,dialog)
                    .initData("eatIn","confirm_pay_result",orderInfoData).setConfirmListener(new PermissionVerificationController.PermissionListener(){
                @Override
                public void onConfirm(StaffAccountData staffAccountData,StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                    // The verified account is checked again, because passing verification does not
                    // by itself prove it holds this permission.
                    if(staffAccountData.getPermissionList().contains("confirm_pay_result")){
                        onConfirmPay();
                    }else{
                        CateDialogHelper.showToastDialog("您没有确定支付权限！", 1);
                    }
                }
            });
        }

    }

    /**
     * Runs only after a permission check passes. It asks for explicit confirmation and, on submit,
     * sends the bound record itself with action 2164.
     */
    private void onConfirmPay(){

        OnlinePayStatusRecord onlinePayStatusRecord = MXController.getController(OnlinePayStatusRecord.class);
        if (onlinePayStatusRecord != null && onlinePayStatusRecord.isShowing()) {
            dialog = onlinePayStatusRecord.getDialog();
        }

        CateDialogHelper.showConfirmDialog(dialog, "确定进行【人工确认支付成功】操作？如果消费者没有成功扣款进行了此操作后果商家自行负责。", new ConfirmController.ConfirmListener() {
            @Override
            public void onSubmit() {
                // The username on the record is overwritten with the logged-in account just before
                // sending. After a second staff member authorized the action, the sender is still
                // the logged-in account.
                curPayRecordData.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                MixunSocketMain.getInstance().getClient("cate").
                        getWorker().writeJsonData(new MixunSocketData().setAction(2164).setData(curPayRecordData));
            }
        });
    }

}
