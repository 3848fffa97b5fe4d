/*
 * Fills one order summary cell from the OrderInfoData returned by getData(). It shows the daily
 * serial number with a badge for the order source, the formatted total, the table name, a short
 * order number, the customer name and a status label. The status label's text and colors come from
 * the delivery status, the trade id and the re-checkout flag. Tooltips are built after the table
 * and name labels get their final text, so each tooltip matches what the label shows, placeholder
 * included.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class OrderCellController extends MXPaneCellController<OrderInfoData> {

	public static final String PANE_NAME = "flowcell/order_flow_cell";
	@FXML
	private Label lbTakeNum;
	@FXML
	private Label lbOrderStatus;

	@FXML
	private Label lbAmount;

	@FXML
	private Label lbTableName;

	@FXML
	private Label lbOrderNum;

	@FXML
	private Label lbName;
	@FXML
	private GridPane rootPane;

	@Override
	public void initView(int ind) {
		OrderInfoData orderInfoData = this.getData();

		// An empty serial number shows as "0000" rather than a blank label.
		lbTakeNum.setText(orderInfoData.getDailySerialNumber().isEmpty() ? "0000"
				: orderInfoData.getDailySerialNumber());
		// Only source codes 1 to 4 set a badge; any other value clears the graphic.
		switch (orderInfoData.getOrderFrom()) {
		case ApplicationConfig.ORDER_FROM_WX:
			lbTakeNum.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_wechat_label.png")));
			break;
		case ApplicationConfig.ORDER_FROM_MAIN_CLIENT:
			lbTakeNum
					.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_master_cashier_label.png")));
			break;
		case ApplicationConfig.ORDER_FROM_EXTENTION_CLIENT:
			lbTakeNum
					.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_point_machine_label.png")));
			break;
		case ApplicationConfig.ORDER_FROM_ALIPAY:
			lbTakeNum.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_alipay_label.png")));
			break;
		default:
			lbTakeNum.setGraphic(null);
			break;
		}

		// The total is formatted by the two-decimal helper and prefixed with the yuan sign.
		lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getAllTruePrice())));
		if (orderInfoData.getTableName() != null && !orderInfoData.getTableName().isEmpty()) {
			lbTableName.setText(orderInfoData.getTableName());
		} else {
			// A missing or empty table name shows this placeholder, so the tooltip below is never
			// empty.
			lbTableName.setText("无");
		}
		lbTableName.setTooltip(new Tooltip(lbTableName.getText()));
		// Only the last seven digits of the id are shown, so the id needs at least seven digits.
		// For example, id 123456789012 yields "NO.6789012".
		lbOrderNum.setText(String.format("NO.%s",
				String.valueOf(orderInfoData.getId()).substring(String.valueOf(orderInfoData.getId()).length() - 7,
						String.valueOf(orderInfoData.getId()).length())));
		if (orderInfoData.getUsername() != null && !orderInfoData.getUsername().isEmpty()) {
			lbName.setText(orderInfoData.getUsername());
		} else {
			// With no username, the two self-service sources show a fixed self-order label and all
			// other sources show nothing.
			if (orderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY
					|| orderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX) {
				lbName.setText("自助点餐");
			} else {
				lbName.setText("");
			}
		}
		lbName.setTooltip(new Tooltip(lbName.getText()));
		// Refused and cancelled orders take their text from ORDER_STATUS, which is indexed by
		// status minus one because the status codes start at 1. They get a neutral bordered style
		// and skip the payment checks.
		if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED
				|| orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL) {
			lbOrderStatus.setText(ApplicationConfig.ORDER_STATUS[orderInfoData.getDeliverStatus() - 1]);
			lbOrderStatus.setStyle(
					"-fx-background-color: white;-fx-text-fill: #333333;-fx-border-color: #a0a0a0;-fx-border-width: 1;");
		} else {
			// 判断是否已收银
			if (orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() == MixunTableData.FALSE) {
				lbOrderStatus.setStyle("-fx-background-color: #07121C;-fx-text-fill: white;");
				lbOrderStatus.setText("已收银");
			} else {
				lbOrderStatus.setStyle("-fx-background-color: #E7402B;-fx-text-fill: white;");
				// 判断订单来源
				if (orderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY
						|| orderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX) {
					lbOrderStatus.setText("申请结账");
				} else {
					lbOrderStatus.setText("待收银");
				}
			}
			// The waiting-list status is checked after the payment branch, so it overrides that
			// text and color whether or not the order is paid.
			if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {
				lbOrderStatus.setText(ApplicationConfig.ORDER_STATUS[orderInfoData.getDeliverStatus() - 1]);
				lbOrderStatus.setStyle("-fx-background-color: #0096FF;-fx-text-fill: white;");
			}
		}

	}

}
