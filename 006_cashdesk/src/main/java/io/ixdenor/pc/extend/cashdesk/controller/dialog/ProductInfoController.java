/*
 * Shows a product's name with its computed price and its thumbnail, taken from the local image
 * cache when present and from a placeholder otherwise.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ProductInfoController extends MXDialogController {

	public static String PANE_NAME = "dialog/product_info";
	
	@FXML
	private Label labelProductName;
    
	@FXML
	private ImageView imageProduct;	
	
	public void setProductInfo(ProductData item){
		// Price is base price times base discount minus base coupon, formatted by
		// bigDecimal2String_2: 20 × 0.8 − 2 gives 14.
		labelProductName.setText(String.format("%s(￥%s)", item.getName(), MXUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice().multiply(item.getBaseDiscount()).subtract(item.getBaseCoupon()))));
        // A null, empty or literal "null" thumbnail name goes straight to the placeholder image.
        if (item.getThumbnail() != null && !item.getThumbnail().equals("") && !item.getThumbnail().equals("null")){ //有缩略图时查看本地缓存
            File sf = new File("data/cache/image//" + item.getThumbnail());
            // Existence is checked under data/cache/image relative to the working directory; a
            // missing file falls back to the placeholder.
            if (sf.exists()){
                imageProduct.setImage(new Image(MXResourcesManager.getDataURL("").toExternalForm() + "/cache/image/" + item.getThumbnail()));
            }else {
                imageProduct.setImage(new Image(MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
            }
        }else {
            imageProduct.setImage(new Image(MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
        }
	}


	@FXML
	public void onCancel(){
		close();
	}
}
