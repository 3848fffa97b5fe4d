/*
 * Shows one dish in a return dialog, where the buttons set how many of its units are marked for
 * return. The marked count stays within 0 and the dish count, and the count itself never changes.
 * Only this row's return label is redrawn. onChooseReason opens the CancelProductReasonController
 * dialog and writes the chosen reason's id and text onto the item stored by the last initView, so
 * it must follow an initView call.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.CancelProductReasonController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 菜单退单菜品单元格控制器
 */
public class CheckoutFoodBackCellController implements MXListCellController<OrderDetailData> {
	public static final String PANE_NAME = "listcell/checkout_food_back_list_cell";
	@FXML
	private Label labelIndex;
	@FXML
	private Label labelProductName;
	@FXML
	private Label labelCount;
	@FXML
	private Label labelReturn;
	@FXML
	private Label labelTotalAmount;
	@FXML
	private Button buttonMinus;
	@FXML
	private Button buttonAdd;
	
	/**
	 * Kept from initialize so initView can read the "label_rmb_" money format.
	 */
	private ResourceBundle resources;
	/** 返回单时传入的订单详情对象 */
	private OrderDetailData orderDetail;
	
	public void initialize(URL location, ResourceBundle resources) {
		this.resources = resources;
		
	}
	
	@Override
	public void initView(int index, final OrderDetailData data, boolean empty) {
		// Stored because onChooseReason takes no item parameter; a reused cell then writes the
		// reason to the item it now shows.
		orderDetail = data;
		labelIndex.setText(String.valueOf(index + 1));
		labelProductName.setText(data.getProductName());
		labelCount.setText(String.valueOf(data.getCount()));
		labelReturn.setText(String.valueOf(data.getApplyCancelCount()));
		// The stored trueAmount is shown as it is, without recalculation from the count.
		labelTotalAmount.setText(String.format(resources.getString("label_rmb_"),
				MXUtilsBigDecimal.bigDecimal2String_2(data.getTrueAmount())));
		
		buttonMinus.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The minus button stops at zero pending returns and shows a toast instead.
				if (data.getApplyCancelCount() != 0) {
					data.setApplyCancelCount(data.getApplyCancelCount() - 1);
					labelReturn.setText(String.valueOf(data.getApplyCancelCount()));
				} else {
					CateDialogHelper.showToastDialog("已超过菜品最大数量！", 1);
				}
				
			}
		});
		
		buttonAdd.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Add is refused once pending returns reach the count. It raises pending returns
				// without changing the count.
				if (data.getApplyCancelCount() < data.getCount()) {
					// With a count of 3, pending returns can go from 0 to 3; a fourth press shows
					// the toast.
					data.setApplyCancelCount(data.getApplyCancelCount() + 1);
					labelReturn.setText(String.valueOf(data.getApplyCancelCount()));
				} else {
					CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString(
							"dialog_current_food_count_zero"), 1);
				}
				
			}
		});
		
	}
	
	/**
	 * 弹出取消菜品原因选择对话框
	 */
	@FXML
	public void onChooseReason() {
		// The listener runs with the chosen reason and copies its id and text onto the stored
		// item.
		CateDialogHelper.showDialog(CancelProductReasonController.class).setReasonChooseListener(
				new CancelProductReasonController.CancelProductSelectListener() {
					
					@Override
					public void onListening(DictReasonData dictReason) {
						orderDetail.setCancelReasonId(dictReason.getId());
						orderDetail.setCancelReasonText(dictReason.getReason());
					}
				});
	}
	
}
