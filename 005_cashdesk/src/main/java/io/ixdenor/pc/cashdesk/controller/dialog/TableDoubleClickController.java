/*
 * Builds the action dialog shown for a table. setTableData picks which of the checkout, clear and
 * continue-order buttons appear, from the table's status and its order's trade. Each button closes
 * the dialog and reports a type code to the registered listener. setTableData needs the injected
 * controls, so it must run after loading and before the dialog is shown.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class TableDoubleClickController extends MXDialogController {
    public static String PANE_NAME = "dialog/table_double_click";
    @FXML
    private Label lbTableName;
    @FXML
    private Button btnClearTable;
    @FXML
    private Button btnContinueOrder;
    @FXML
    private Button btnCheckout;
    private DoubleClickConfirmListener confirmListener;

    public void setTableData(SubbranchTableData currTableData) {
        lbTableName.setText(currTableData.getTableName());

        // All three buttons start hidden and unmanaged on every call, so nothing from the previous
        // table shows through; unmanaged also takes them out of layout, so no empty gap is left.
        btnCheckout.setManaged(false);
        btnClearTable.setManaged(false);
        btnContinueOrder.setManaged(false);

        btnCheckout.setVisible(false);
        btnClearTable.setVisible(false);
        btnContinueOrder.setVisible(false);

        // ORDER shows clear and continue, EATING and PAY show all three, PAID shows clear only,
        // and any other status leaves every button hidden.
        switch (currTableData.getStatus()) {
            case ApplicationConfig.TABLE_STATUS_ORDER:
                btnClearTable.setManaged(true);
                btnContinueOrder.setManaged(true);
                btnClearTable.setVisible(true);
                btnContinueOrder.setVisible(true);
                break;
            case ApplicationConfig.TABLE_STATUS_EATING:
            case ApplicationConfig.TABLE_STATUS_PAY:

                btnClearTable.setManaged(true);
                btnContinueOrder.setManaged(true);
                btnCheckout.setManaged(true);

                btnClearTable.setVisible(true);
                btnContinueOrder.setVisible(true);
                btnCheckout.setVisible(true);
                break;
            case ApplicationConfig.TABLE_STATUS_PAID:
                btnClearTable.setManaged(true);
                btnClearTable.setVisible(true);
                break;
        }

        // The order is looked up by the table's order id; with no matching order the status rules
        // above stand unchanged.
        OrderInfoData curOrder = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(currTableData.getOrderId());
        if (curOrder != null) {
            // When the order has a trade and that trade is in the against-checkout state, clear is
            // hidden again, overriding the status rules; a trade id of 0 skips the lookup.
            if (curOrder.getTradeId() != 0
                    && CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrder.getTradeId()) != null
                    && CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrder.getTradeId()).getTradeStatus() == ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT) {
                btnClearTable.setManaged(false);
                btnClearTable.setVisible(false);
                return;
            }
        }
    }

    @Override
    protected void onControl() {
        // Each handler closes the dialog first and only then calls the listener, so anything the
        // listener opens comes after this dialog is gone; with no listener a press just closes.
        btnCheckout.setOnAction(event1 -> {
            close();
            if (confirmListener != null) {
                confirmListener.onConfirm(ApplicationConfig.DOUBLE_CLICK_CHECK_OUT);
            }
        });

        btnClearTable.setOnAction(event1 -> {
            close();
            if (confirmListener != null) {
                confirmListener.onConfirm(ApplicationConfig.DOUBLE_CLICK_CLEAR_TALE);
            }
        });

        btnContinueOrder.setOnAction(event1 -> {
            close();
            if (confirmListener != null) {
                confirmListener.onConfirm(ApplicationConfig.DOUBLE_CLICK_CONTINUE_ORDER);
            }
        });
    }

    @FXML
    public void cancel() {
        close();
    }

    public void setConfirmListener(DoubleClickConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Receives the ApplicationConfig DOUBLE_CLICK code of the pressed button.
     */
    public interface DoubleClickConfirmListener {
        void onConfirm(int type);
    }
}
