/*
 * Renders one recharge summary row with the payment method names, base amount and gift amount. The
 * amount labels use format patterns from the default resource bundle, filled with each amount as a
 * two-decimal string.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.data.RechargeDetial;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class RechargePayCellController implements MXListCellController<RechargeDetial> {
	
	public static final String PANE_NAME = "listcell/recharge_pay_list_cell";
	
	private ResourceBundle rb;
	
	@FXML
	private Label lbPayName;
	
	@FXML
	private Label lbBaseAmount;
	
	@FXML
	private Label lbGiftAmount;

	public void initialize(URL location, ResourceBundle resources) {
		// The bundle passed in is not used; the label keys are read from the default bundle
		// instead.
		rb = MXUtilsResources.getDefaultResourceBundle();
	}

	@Override
	public void initView(int position, RechargeDetial item, boolean empty) {
		// An empty pay list gives a blank name and skips the pay model lookup.
		if (item.getPayList().isEmpty()) {
			lbPayName.setText("");
		}else {
			lbPayName.setText(CateAppManager.getInstance().getCateTableManager().getPayModelTable().getPayName(item.getPayList()));
		}
		
		lbBaseAmount.setText(String.format(rb.getString("label_recharge_rmb_unit"), MXUtilsBigDecimal.bigDecimal2String_2(item.getBaseCashTotal())));
		
		lbGiftAmount.setText(String.format(rb.getString("label_gift_rmb_unit"), MXUtilsBigDecimal.bigDecimal2String_2(item.getGiftCashTotal())));
	}

}
