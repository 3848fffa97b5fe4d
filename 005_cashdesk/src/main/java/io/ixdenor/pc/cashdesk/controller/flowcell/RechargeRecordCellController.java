/*
 * Renders one member wallet record as a selectable cell: creation time, recharge amount, and a
 * status label. The amount text includes the gift only when the gift cash is positive. The status
 * label's text and style class come from the record's isDelete flag.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXSelectedCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.model.table.MemberWalletRecordData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class RechargeRecordCellController
		extends MXSelectedCellController<MemberWalletRecordData> {

	public static final String PANE_NAME = "flowcell/recharge_record_flow_cell";

	@FXML
	Label lbRechargeTime;

	@FXML
	Label lbRechargeAmount;

	@FXML
	Label lbStatus;

	@Override
	public void initView(int position) {
		MemberWalletRecordData data = getData();
		lbRechargeTime.setText(MXUtilsDateTime.date2String(data.getCreateTime()));
		// A null gift, or a gift of zero or less, uses the plain form. For example, a base of 100
		// with a gift of 20 gives "充100元送20元", assuming bigDecimal2String_2 renders those values
		// that way.
		if (data.getGiftCash() != null
				&& data.getGiftCash().compareTo(MXUtilsBigDecimal
						.BIG_DECIMAL_ZERO) == 1) {
			lbRechargeAmount.setText(String.format("充%s元送%s元",
					MXUtilsBigDecimal.bigDecimal2String_2(data.getBaseCash()),
					MXUtilsBigDecimal.bigDecimal2String_2(data.getGiftCash())));
		} else {
			lbRechargeAmount.setText(String.format("充%s元", MXUtilsBigDecimal
					.bigDecimal2String_2(data.getBaseCash())));
		}
		// Both status classes are removed first because cells are reused, so only the class for
		// the current record remains.
		lbStatus.getStyleClass().removeAll("label-recharge-succeed", "label-recharge-return");
		if (data.getIsDelete() == MixunTableData.FALSE) {
			lbStatus.setText("成功充值");
			lbStatus.getStyleClass().add("label-recharge-succeed");
		} else if (data.getIsDelete() == MixunTableData.TRUE) {
			lbStatus.setText("已撤销");
			lbStatus.getStyleClass().add("label-recharge-return");
		}
	}

}
