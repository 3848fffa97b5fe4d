/*
 * Fills an order card from one order record: take number with a source badge, amount, table, short
 * order number, customer name and a colored status tag. The status tag is decided in layers:
 * delivery status 3 and 5 first, then checkout state, then delivery status 1 overriding that
 * checkout text and color.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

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
	public void initView(int position) {
		OrderInfoData item = getData();
		lbTakeNum.setText(item.getDailySerialNumber().isEmpty() ? "0000" : item.getDailySerialNumber());


		// Order sources 1 to 4 each get their own badge image beside the take number; any other
		// source clears the graphic.
		switch (item.getOrderFrom()){
			case 1: //微信
				lbTakeNum.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_wechat_label.png")));
				break;
			case 2:
				lbTakeNum.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_master_cashier_label.png")));
				break;
			case 3:
				lbTakeNum.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_point_machine_label.png")));
				break;
			case 4:
				lbTakeNum.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_alipay_label.png")));
				break;
			default:
				lbTakeNum.setGraphic(null);
				break;
		}

		lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getAllTruePrice())));
		if (item.getTableName() != null && !item.getTableName().isEmpty()){
			lbTableName.setText(item.getTableName());
		}else{
			lbTableName.setText("无");
		}
		// The tooltip copies the final label text, including the fallback, so the full text is
		// available on hover.
		lbTableName.setTooltip(new Tooltip(lbTableName.getText()));
		// Shows the last seven digits of the id, e.g. 12345678901 gives NO.5678901; an id under
		// seven digits makes substring throw StringIndexOutOfBoundsException.
		lbOrderNum.setText(String.format("NO.%s", String.valueOf(item.getId()).substring(String.valueOf(item.getId()).length() - 7, String.valueOf(item.getId()).length())));
		if (item.getUsername() != null && !item.getUsername().isEmpty()) {
			lbName.setText(item.getUsername());
		} else {
			// With no username, sources 1 and 4 get the self-order text; other sources show no name.
			if (item.getOrderFrom() == 4 || item.getOrderFrom() == 1)
				lbName.setText("自助点餐");
			else
				lbName.setText("");
		}
		lbName.setTooltip(new Tooltip(lbName.getText()));
		if (item.getDeliverStatus() == 3 || item.getDeliverStatus() == 5) {
			// ORDER_STATUS is indexed from status minus one, so status 3 reads entry 2 and status
			// 5 reads entry 4.
			lbOrderStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
			lbOrderStatus.setStyle("-fx-background-color: white;" + "-fx-text-fill: #333333;" + "-fx-border-color: #a0a0a0;" + "-fx-border-width: 1;");
		} else {

			// A nonzero trade id with no re-checkout flag counts as already cashed; otherwise the
			// red pending style applies, and sources 1 and 4 get the checkout-request text instead
			// of the waiting text.
			if (item.getTradeId() != 0 && item.getIsReCheckout() == MixunTableData.FALSE) {
				lbOrderStatus.setStyle("-fx-background-color: #07121C;" + "-fx-text-fill: white;");
				lbOrderStatus.setText("已收银");
			} else {
				lbOrderStatus.setStyle("-fx-background-color: #E7402B;" + "-fx-text-fill: white;");
				if (item.getOrderFrom() == 4 || item.getOrderFrom() == 1) {
					lbOrderStatus.setText("申请结账");
				} else {
					lbOrderStatus.setText("待收银");
				}
			}
			// Runs after the checkout branch, so status 1 replaces both its text and its color
			// with ORDER_STATUS entry 0 on a blue tag.
			if (item.getDeliverStatus() == 1) {
				lbOrderStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
				lbOrderStatus.setStyle("-fx-background-color: #0096FF;" + "-fx-text-fill: white;");
			}
		}
	}
}
