/*
 * Renders one row of the other-payments list: its 1-based position, the display name of the pay
 * type, and the amount formatted with the label_unit_rmb pattern. The name comes from the pay
 * model table, and initialize must run first so that the resource bundle is set.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class OtherPayCellController  implements MXListCellController<PayTypeAmount>{
	public static final String PANE_NAME = "listcell/other_pay_list_cell";
	private ResourceBundle resourceBundle;
	@FXML
	private Label lbIndex;
	@FXML
	private Label lbOtherPayName;
	@FXML
	private Label lbOtherPayAmount;
	
	@Override
	public void initView(int index, PayTypeAmount data, boolean empty) {
		// index is zero-based, so the first row shows 1.
		lbIndex.setText(String.valueOf(index+1));
		String payName = CateAppManager.getInstance().getCateTableManager().getPayModelTable().getPayName(data.getType());
		// When the lookup returns an empty name, the row shows the raw type code instead.
		lbOtherPayName.setText(payName.isEmpty() ? data.getType() : payName);
		lbOtherPayAmount.setText(String.format(resourceBundle.getString("label_unit_rmb"),MXUtilsBigDecimal.bigDecimal2String_2(data.getAmount())));
	}
	
	/**
	 * initView reads the label_unit_rmb pattern from this bundle.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		resourceBundle = MXUtilsResources.getDefaultResourceBundle();
	}

}
