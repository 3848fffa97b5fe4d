/*
 * Shows a product found by a bar-code scan and lets the cashier pick a quantity before adding it
 * to the cart. getProductData fills every label, the status badge and the picture from one
 * ProductData, and resets the quantity to 1. onMinus and onCountAdd change that quantity.
 * onAddProduct refuses unshelved or sold-out products. Otherwise it closes the dialog and passes
 * an order detail, built from the product, moduleKey and quantity, to the registered
 * AddShoppingCartLintener. The dialog can be reused: each getProductData call clears the status
 * styling and the count left by the previous product.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ScanBarCodeFoundTheOrderController extends MXDialogController
{
	public static String PANE_NAME = "dialog/scan_bar_code_found_the_order";
	@FXML
	private Label labelScanSucceed;
	@FXML
	private Label labelName;
	@FXML
	private Label labelTruePrice;
	@FXML
	private Label labelOriginalPrice;
	@FXML
	private Label labelCount;
	
	/**
	 * Holds the original label text, used as a format template with the bar code as its argument;
	 * it is captured once so later setText calls do not overwrite the placeholder.
	 */
	private String labelScanSucceedText;
	@FXML
	private Button btnProductPicture;
	private ProductData productData;
	private AddShoppingCartLintener listener;
	/**
	 * Quantity to add; kept at 1 or more by onMinus, and reset to 1 for each new product.
	 */
	private int count;
	private String moduleKey;
	
	@FXML
	private Label labelStatus;
	
	@FXML
	private ImageView ivProductPicture;
	
	@Override
	protected void onCreate()
	{
		// This must run before the first getProductData call, which formats this saved text.
		labelScanSucceedText = this.labelScanSucceed.getText();
	}

	/**
	 * Loads the product into the view and returns this so the caller can chain further setup, such
	 * as registering the listener.
	 */
	public ScanBarCodeFoundTheOrderController getProductData(ProductData productData, String moduleKey){
		this.productData = productData;
		this.moduleKey = moduleKey;
		labelScanSucceed.setText(String.format(labelScanSucceedText, productData.getBarCode()));
		labelName.setText(productData.getName());
		labelName.setTooltip(new Tooltip(labelName.getText()));
		// The real price and the base price are each formatted to two decimals with a currency
		// prefix, so a discount shows as two different amounts.
		labelTruePrice.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData))));
		labelOriginalPrice.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(productData.getBasePrice())));
		count = 1;
		labelCount.setText(String.valueOf(count));
		
		// Visibility and style classes are reset first because a reused dialog may still show the
		// previous product's badge.
		labelStatus.setVisible(true);
		labelStatus.setManaged(true);
		labelStatus.getStyleClass().removeAll("label-status-sellout");
		labelStatus.getStyleClass().removeAll("label-status-unshelve");
		// On-sell products hide the badge and take it out of layout; sold-out and unshelved get
		// their own text and style class; any other status keeps the reset badge with whatever
		// text it last had.
		switch (productData.getStatus()) {
			case ProductData.STATUS_ONSELL:
				labelStatus.setVisible(false);
				labelStatus.setManaged(false);
				break;
			case ProductData.STATUS_SELLOUT:
				labelStatus.setText("售罄");
				labelStatus.getStyleClass().add("label-status-sellout");
				break;
			case ProductData.STATUS_UNSHELVE:
				labelStatus.setText("下架");
				labelStatus.getStyleClass().add("label-status-unshelve");
				break;
			default:
				break;
		}
		
		// A null, empty or literal "null" thumbnail name falls back to the placeholder image.
		if(productData.getThumbnail()!=null&&!productData.getThumbnail().equals("")&&!productData.getThumbnail().equals("null")){
			// The existence check uses a path relative to the working directory, while the image
			// itself is loaded through a URL built from the data resource root.
			File sf = new File("data/cache/image//"+productData.getThumbnail());
			if(sf.exists()){
				btnProductPicture.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataURL("").toExternalForm()+"/cache/image/"+productData.getThumbnail()));
				ivProductPicture.setImage(new Image(MXResourcesManager.getDataURL("").toExternalForm()+"/cache/image/"+productData.getThumbnail()));
			}else{
				btnProductPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("goods_no_pic.jpg").toExternalForm()));
				ivProductPicture.setImage(MXResourcesManager.getDataImage("goods_no_pic.jpg"));
			}
		}else{
			btnProductPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("goods_no_pic.jpg").toExternalForm()));
			ivProductPicture.setImage(MXResourcesManager.getDataImage("goods_no_pic.jpg"));
		}
		
		return this;
	}
	
	@FXML
	public void onCancel()
	{
		close();
	}
	
	@FXML
	public void onAddProduct() {
		// Without a loaded product there is nothing to add, so the dialog closes after the toast.
		if(productData==null){
			CateDialogHelper.showToastDialog("商品数据异常!",1);
			close();
			return;
		}
		
		// Unshelved and sold-out products show a toast but leave the dialog open, so the cashier
		// can cancel.
		if (productData.getStatus() == ProductData.STATUS_UNSHELVE) {
			CateDialogHelper.showToastDialog("该商品已下架不能加入购物车!",1);
			return;
		} else if(productData.getStatus() == ProductData.STATUS_SELLOUT){
			CateDialogHelper.showToastDialog("该商品已售罄不能加入购物车!",1);
			return ;
		}
		
		// The dialog closes before the callback runs, so the listener's work happens with this
		// dialog already gone.
		close();
		if (listener != null)
		{
			listener.onAddShoppingCartLintener(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData,moduleKey, count));
		}
	}
	
	public void setAddShoppingCartLintener(AddShoppingCartLintener lintener)
	{
		listener = lintener;
	}

	@FXML
	public void onMinus() {
		// The quantity never drops below 1; there is no upper bound in onCountAdd.
		if(count>1){
			count--;
			labelCount.setText(String.valueOf(count));
		}
	}
	@FXML
	public void onCountAdd() {
		count++;
		labelCount.setText(String.valueOf(count));
	}

	public interface AddShoppingCartLintener
	{
		public void onAddShoppingCartLintener(OrderDetailData orderDetail);
	}
}
