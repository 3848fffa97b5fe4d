/*
 * Shows the pending takeout order held by CateSerializableManager so it can be confirmed and sends
 * it. onStartRepeat fills the labels and detail list only when both the order and a non-empty
 * detail list exist. onConfirm builds an ActionTakeoutOrderDish from the same order and detail
 * list and shows a progress message. It then writes the action as socket action 2110 on the "cate"
 * client and closes without waiting for a reply.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionTakeoutOrderDish;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class ConfirmTakeoutOrderDialog extends MXDialogController {

	public static String PANE_NAME = "dialog/confirm_takeout_order";

	@FXML
	ListView<OrderDetailData> lvTakeoutOrderDetail;

	@FXML
	Label lbCreateTime;

	@FXML
	Label lbDeliveryTime;

	@FXML
	Label OrderAmount;

	@FXML
	Label lbTel;

	@FXML
	Label lbRemark;

	@FXML
	Label lbAddress;

	/**
	 * The amount label's initial text, kept as the format pattern, so the label defined in the
	 * layout must carry the format specifier for the amount.
	 */
	private String OrderAmountText;
	private ObservableList<OrderDetailData> orderDetailDataList;
	private OrderInfoData orderInfoData;

	@Override
	protected void onCreate() {
		super.onCreate();
		// Read once at creation, before any setText, so the pattern survives every later opening.
		OrderAmountText = OrderAmount.getText();
		lvTakeoutOrderDetail.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/takeout_order_detail_list_cell"));
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		orderInfoData = CateSerializableManager.getInstance().getCurTakeoutOrderData();
		// When there is no order or the detail list is empty, the labels keep whatever the
		// previous opening left in them.
		if (orderInfoData != null) {
			ArrayList<OrderDetailData> currOrderDetailList = CateSerializableManager.getInstance().getCurTakeoutOrderDetailList();
			if (currOrderDetailList != null && currOrderDetailList.size() > 0) {
				// Shows the moment the dialog opens, not a time taken from the order.
				lbCreateTime.setText(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				// Keeps the first 16 characters of the booking time's string form; a shorter
				// string would throw StringIndexOutOfBoundsException.
				lbDeliveryTime.setText(orderInfoData.getBookingTime().toString().substring(0, 16));
				lbTel.setText(String.format("%s(%s)", orderInfoData.getTelephone(),orderInfoData.getNickname()));
				// Total is the detail lines' amount with privilege plus freight plus package
				// amount, formatted by bigDecimal2String_2; for example 50 + 5 + 2 gives 57.
				OrderAmount.setText(String.format(OrderAmountText,
						MXUtilsBigDecimal.bigDecimal2String_2(
								OrderInfoData.getAllAmountWithPrivilege(currOrderDetailList).add(orderInfoData.getFreight()).add(orderInfoData.getPackageAmount()))));
				lbRemark.setText(orderInfoData.getRemark());
				lbAddress.setText(orderInfoData.getAddress());
				orderDetailDataList = FXCollections.observableArrayList(currOrderDetailList);
				lvTakeoutOrderDetail.setItems(orderDetailDataList);
			}
		}
	}

	@FXML
	public void onConfirm(){
		if (orderInfoData != null) {
			ArrayList<OrderDetailData> orderDetailDataArrayList = CateSerializableManager.getInstance().getCurTakeoutOrderDetailList();
			// In multi-shift mode, the order is stamped with the current work record id before
			// sending.
			if (CateSerializableManager.getInstance().isMultiShif()) {
				orderInfoData.setWorkRecordId(CateSerializableManager.getInstance().getWorkRecordDataId());
			}
			ActionTakeoutOrderDish actionTakeoutOrderDish = new ActionTakeoutOrderDish();
			// The total and split print targets are set to "local_printer" only when the matching
			// print setting exists, and are otherwise left unset.
			if (CateSerializableManager.getInstance().existPrintSetting("take_out_total_order")) {
				actionTakeoutOrderDish.setIp("local_printer");
			}
			if (CateSerializableManager.getInstance().existPrintSetting("take_out_split_order")) {
				actionTakeoutOrderDish.setSplitIp("local_printer");
			}
			actionTakeoutOrderDish.setOrderDetailDataList(orderDetailDataArrayList)
					.setOrderInfoData(orderInfoData)
					.setAccount(CateSerializableManager.getInstance().getActionMessageLogin().getUsername());
			CateAppManager.getInstance().showMessageDialog("提交外卖订单中...");
			// Fire-and-forget write; the result arrives elsewhere, and the dialog closes right
			// after sending.
			MixunSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new MixunSocketData().setAction(2110).setData(actionTakeoutOrderDish));
			close();
		}
	}

	@FXML
	public void onCancel(){
		close();
	}

}
