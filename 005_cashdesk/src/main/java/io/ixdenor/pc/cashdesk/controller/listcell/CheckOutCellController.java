/*
 * Renders one line of the checkout list and lets the cashier shift units between the ordered count
 * and the pending-cancel count. Each button updates the detail record and the parent order's
 * product count together, recomputes the amount actually paid, then calls syncCurrentControl to
 * refresh the current screen. The RMB format comes from the bundle stored in initialize, which
 * must run first.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class CheckOutCellController implements MXListCellController<OrderDetailData> {
  public static final String PANE_NAME = "listcell/check_out_list_cell";

  @FXML
  private Label lbIndex;
  @FXML
  private Label lbProductName;
  @FXML
  private Label lbCount;
  @FXML
  private Label lbDelivery;
  @FXML
  private Label lbReturn;
  @FXML
  private Label lbCoupon;
  @FXML
  private Label lbTotalAmount;
  @FXML
  private Button buttonMinus;
  @FXML
  private Button buttonAdd;

  private ResourceBundle resources;

  @Override
  public void initView(int index, final OrderDetailData data, boolean empty) {
    lbIndex.setText(String.valueOf(index + 1));
    lbProductName.setText(data.getProductName());
    lbCount.setText(String.valueOf(data.getCount()));
    lbDelivery.setText(String.valueOf(data.getDeliverCount()));
    // The return column adds cancelled, pending-cancel and refunded units.
    lbReturn.setText(String.valueOf(data.getCancelCount() + data.getApplyCancelCount() + data.getRefundCount()));
    // The coupon is the per-unit privilege times the count, e.g. 2.00 × 3 gives 6.00, formatted
    // with the label_rmb_ pattern.
    lbCoupon.setText(String.format(resources.getString("label_rmb_"), MXUtilsBigDecimal.bigDecimal2String_2(data.getPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));
    lbTotalAmount.setText(String.format(resources.getString("label_rmb_"), MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));
    // setOnAction replaces any earlier handler, and each handler captures this call's record. The
    // minus button calls plusCount, lowers the pending-cancel count by one and adds one to the
    // order's product count. It shows a toast instead when nothing is pending.
    buttonMinus.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        if (data.getApplyCancelCount() != 0) {
          CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(data.getOrderId()).plusProductCount(1);
          data.plusCount();
          data.setApplyCancelCount(data.getApplyCancelCount() - 1);
          // The paid amount follows the new count, for example 3 units at 10.00 after privilege
          // give 30.00.
          data.setTrueAmount(data.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))));//真正支付金额是减免后的
          CateAppManager.getInstance().syncCurrentControl();
        } else {
          CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_current_food_count_zero"), 1);
        }
      }
    });

    // The add button does the reverse: minusCount, one more pending-cancel unit, and one less on
    // the order. It is refused with the same toast when the count is zero.
    buttonAdd.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        if (data.getCount() != 0) {
          CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(data.getOrderId()).plusProductCount(-1);
          data.minusCount();
          data.setApplyCancelCount(data.getApplyCancelCount() + 1);
          data.setTrueAmount(data.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))));//真正支付金额是减免后的
          CateAppManager.getInstance().syncCurrentControl();
        } else {
          CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_current_food_count_zero"), 1);
        }
      }
    });
  }

  public void initialize(URL location, ResourceBundle resources) {
    this.resources = resources;
  }
}
