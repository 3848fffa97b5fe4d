/*
 * Fills one selectable order-line cell for a bulk action. It shows the line's selection state and
 * product name, then one title/value pair chosen by the action code currently held by the
 * CateSerializableManager singleton. The value shows the line count for gift and cancel actions,
 * the discount as a percentage, or the coupon amount.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class OrderDetailActionCellController extends MXPaneCellController<OrderDetailData> {

	public static final String PANE_NAME = "flowcell/order_detail_action_flow_cell";
	@FXML
	private Label productName;

	@FXML
	private Label title;

	@FXML
	private Label value;

	@FXML
	private ToggleButton tbIsSelected;

	@FXML
	private Label textStatus;

	@Override
	public void initView(int ind) {
		OrderDetailData orderDetailData = this.getData();
		tbIsSelected.setSelected(orderDetailData.isSelected());
		productName.setText(orderDetailData.getProductName());
		// Gift and cancel share the count display. Any action code not listed leaves title and
		// value unchanged.
		switch (CateSerializableManager.getInstance().getActionCode()) {
		case ApplicationConfig.ACTION_CODE_GIFT:
		case ApplicationConfig.ACTION_CODE_CANCEL:
			title.setText("数量：");
			value.setText(String.format("%s份", orderDetailData.getCount()));
			break;
		case ApplicationConfig.ACTION_CODE_DISCOUNT: // 打折
			title.setText("折扣：");
			// The base discount is a fraction scaled to a whole percent, so 0.85 becomes "85%".
			// The doubled percent sign prints a literal percent.
			value.setText(String.format("%s%%",
					MXUtilsBigDecimal.bigDecimal2String_0(orderDetailData.getBaseDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))));
			break;
		case ApplicationConfig.ACTION_CODE_COUPON: // 优惠
			title.setText("优惠");
			// The coupon is printed straight from the BigDecimal, without the two-decimal
			// formatting used elsewhere.
			value.setText(String.format("￥%s", orderDetailData.getBaseCoupon()));
			break;
		default:
			break;
		}
	}

}
