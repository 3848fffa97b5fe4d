/*
 * Backs a dialog shown after a scanned bar code matches a product. getProductData must be called
 * first: it stores the product and module key, fills the bar code, name, prices, status badge and
 * picture, and resets the quantity to 1. The minus and plus buttons adjust that quantity.
 * onAddProduct refuses products in status 2 or 3. Otherwise it closes and passes an optional
 * listener an order detail built by the restaurant worker from the product, module key and
 * quantity.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ScanBarCodeFoundTheOrderController extends MXDialogController {
	public static String PANE_NAME = "dialog/scan_bar_code_found_the_order";

	@FXML
	private Label labelScanSucceed, labelName, labelTruePrice, labelOriginalPrice, labelCount;

	/**
	 * Keeps the scan-success label's original text as a format template. Each call therefore
	 * formats from this template rather than from a label already filled with an earlier bar code.
	 */
	private String labelScanSucceedText;

	@FXML
	private Button btnProductPicture;

	private ProductData productData;

	private AddShoppingCartLintener lintener;

	private int count;

	private String moduleKey;

	@FXML
	private Label labelStatus;
	
	@FXML
	private ImageView ivProductPicture;

	@Override
	protected void onCreate() {
		labelScanSucceedText = labelScanSucceed.getText();
	}

	public ScanBarCodeFoundTheOrderController getProductData(ProductData productData, String moduleKey) {
		this.productData = productData;
		this.moduleKey = moduleKey;
		labelScanSucceed.setText(String.format(labelScanSucceedText, productData.getBarCode()));
		labelName.setText(productData.getName());
		labelTruePrice.setText(String.format("￥%s",
				MXUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData))));
		labelOriginalPrice
				.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(productData.getBasePrice())));
		count = 1;
		labelCount.setText(String.valueOf(count));

		labelStatus.setVisible(true);
		labelStatus.setManaged(true);
		// Both status style classes are dropped, and the badge is made visible, before the switch,
		// so a previous product's status does not carry over. Status 1 hides the badge, and
		// statuses 2 and 3 set text and a matching class. Any other value leaves the badge visible
		// with its old text.
		labelStatus.getStyleClass().removeAll("label-status-sellout");
		labelStatus.getStyleClass().removeAll("label-status-unshelve");
		switch (productData.getStatus()) {
		case 1:
			labelStatus.setVisible(false);
			labelStatus.setManaged(false);
			break;
		case 2:
			labelStatus.setText("售罄");
			labelStatus.getStyleClass().add("label-status-sellout");
			break;
		case 3:
			labelStatus.setText("下架");
			labelStatus.getStyleClass().add("label-status-unshelve");
			break;
		}
		// The literal string "null" is treated like a missing thumbnail. A named thumbnail is
		// shown only if its file exists under data/cache/image; otherwise both the button and the
		// image view fall back to placeholder images.
		if (productData.getThumbnail() != null && !productData.getThumbnail().equals("") && !productData.getThumbnail().equals("null")) {
			File sf = new File("data/cache/image//" + productData.getThumbnail());
			if(sf.exists()) {
				btnProductPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataURL("").toExternalForm() + "/cache/image/" + productData.getThumbnail()));
				ivProductPicture.setImage(new Image(MXResourcesManager.getDataURL("").toExternalForm() + "/cache/image/" + productData.getThumbnail()));
			} else {
				btnProductPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
				ivProductPicture.setImage(MXResourcesManager.getDataImage("product_flow_cell_no_picture.png"));
			}
		} else {
			btnProductPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
			ivProductPicture.setImage(MXResourcesManager.getDataImage("product_flow_cell_no_picture.png"));
		}

		return this;
	}

	@FXML
	public void onCancel() {
		close();
	}

	@FXML
	public void onAddProduct() {
		// Statuses 3 and 2 block adding and keep the dialog open. The check reads the stored
		// product, so getProductData must have run.
		if (productData.getStatus() == 3) {
			CateDialogHelper.showToastDialog("该商品已下架不能加入购物车!", 1);
			return;
		}
		if (productData.getStatus() == 2) {
			CateDialogHelper.showToastDialog("该商品已售罄不能加入购物车!", 1);
			return;
		}

		close();
		if (lintener != null) {
			lintener.onAddShoppingCartLintener(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, moduleKey, count));
		}
	}

	public void setAddShoppingCartLintener(AddShoppingCartLintener lintener) {
		this.lintener = lintener;
	}

	@FXML
	public void onMinus() {
		// The quantity never drops below 1, while onCountAdd has no upper bound.
		if (count > 1) {
			count--;
			labelCount.setText(String.valueOf(count));
		}
	}

	@FXML
	public void onCountAdd() {
		count++;
		labelCount.setText(String.valueOf(count));
	}

	public interface AddShoppingCartLintener {
		public void onAddShoppingCartLintener(OrderDetailData orderDetailData);
	}
}
