/*
 * Shows one product in a coupon flow cell: initView writes the name, hides the selection overlays
 * and picks a background image for the logo, while initSelected and initUnSelected show or hide
 * both overlay labels together.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CouponProductCellController extends MXPaneCellController<ProductData> {

	public static final String PANE_NAME = "flowcell/coupon_product_flow_cell";

	@FXML
	private Label labelName;
	@FXML
	private Label labelSelected;
	@FXML
	private Label lbSelectBG;
	@FXML
	private Label lbLogo;

	@Override
	public void initView(int position) {
		ProductData item = getData();
		labelName.setText(item.getName());

		lbSelectBG.setVisible(false);
		labelSelected.setVisible(false);
		// A thumbnail counts as present only if it is non-null, non-empty and not the literal text
		// "null"; anything else gets the no-picture image.
		if (item.getThumbnail() != null && !item.getThumbnail().equals("") && !item.getThumbnail().equals("null")) {
			// The cache check uses a path relative to the working directory, e.g. thumbnail a.png
			// looks for data/cache/image/a.png before that file's URL is used.
			File sf = new File("data/cache/image/" + item.getThumbnail());
			if (sf.exists()) {
				lbLogo.setStyle(String.format("-fx-background-image: url(%s%s)", MXResourcesManager.getDataURL("cache/image/").toExternalForm(), item.getThumbnail()));
			} else {
				lbLogo.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("product_flow_cell_no_picture.png").toExternalForm()));
			}
		} else {
			lbLogo.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("product_flow_cell_no_picture.png").toExternalForm()));
		}

	}

	public void initSelected() {
		lbSelectBG.setVisible(true);
		labelSelected.setVisible(true);
	}

	public void initUnSelected() {
		lbSelectBG.setVisible(false);
		labelSelected.setVisible(false);
	}
}
