/*
 * Drives one row of a list where the cashier sets how many units of an ordered item to return.
 * initView shows the row and binds the minus and plus buttons, which change applyCancelCount on
 * the OrderDetailData itself and keep it between 0 and the ordered count. onChooseReason opens a
 * reason dialog and writes the chosen reason onto the item bound last. initialize keeps the
 * resource bundle that initView reads for the amount format, so it must run first.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.controller.dialog.CancelProductReasonController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class CheckoutFoodBackCellController implements
		MXListCellController<OrderDetailData> {
	public static final String PANE_NAME = "listcell/checkout_food_back_list_cell";
	@FXML
	private Label labelIndex, labelProductName, labelCount, labelReturn,
			labelTotalAmount;
	@FXML
	private Button buttonMinus, buttonAdd;
	private ResourceBundle resources;
	/**
	 * Holds the item from the latest initView call; the reason listener writes to this field, not
	 * to a captured copy.
	 */
	private OrderDetailData orderDetail;

	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {
		orderDetail = data;
		labelIndex.setText(String.valueOf(index + 1));
		labelProductName.setText(data.getProductName());
		labelCount.setText(String.valueOf(data.getCount()));
		labelReturn.setText(String.valueOf(data.getApplyCancelCount()));
		labelTotalAmount.setText(String.format(
				resources.getString("label_rmb_"), MXUtilsBigDecimal
						.bigDecimal2String_2(data.getTrueAmount())));
		// Handlers are replaced on each initView, so a reused cell's buttons act only on the row
		// now shown; each handler captures that row's data.
		buttonMinus.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Stops at zero: with apply-cancel at 0 a toast is shown and nothing changes.
				if (data.getApplyCancelCount() != 0) {
					data.setApplyCancelCount(
							data.getApplyCancelCount() - 1);
					labelReturn.setText(String.valueOf(data.getApplyCancelCount()));
				} else {
					CateDialogHelper.showToastDialog("退菜数量不能低于 0 !",
							1);
				}
			}
		});
		buttonAdd.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Upper bound is the ordered count: with count 3 and apply-cancel 2 the press
				// raises it to 3, and a further press only shows a toast.
				if (data.getCount() - data.getApplyCancelCount() > 0) {
					data.setApplyCancelCount(
							data.getApplyCancelCount() + 1);
					labelReturn.setText(String.valueOf(data.getApplyCancelCount()));
				} else {
					CateDialogHelper.showToastDialog("退菜数量不能超过菜品最大数量!",
							1);
				}
			}
		});
	}

	@FXML
	public void onChooseReason(){
		// The listener is attached to the dialog controller returned by showDialog; the selection
		// sets both the reason id and its text.
		CateDialogHelper.showDialog(CancelProductReasonController.class)
		.setReasonChooseListener(new CancelProductReasonController.CancelProductSelectListener() {
			@Override
			public void onListening(DictReasonData dictReason) {
				// Only the cancel reason fields of orderDetail are written here; the return count
				// is left unchanged.
				orderDetail.setCancelReasonId(dictReason.getId());
				orderDetail.setCancelReasonText(dictReason.getReason());
			}
		});	
	}

	public void initialize(URL location, ResourceBundle resources) {
		this.resources = resources;
	}
}
