/*
 * Shows a product's name, its net price and its thumbnail in a read-only dialog. When no cached
 * thumbnail exists, a placeholder image is shown instead.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.model.table.ProductData;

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
        // Net price is base price times base discount minus base coupon: 20 × 0.9 − 2 gives 16,
        // shown after a fullwidth yen sign.
        labelProductName.setText(String.format("%s( \uffe5%s )",item.getName(), MXUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice().multiply(item.getBaseDiscount()).subtract(item.getBaseCoupon())) ));
        // A null, empty or literal "null" thumbnail uses the placeholder image.
        if (item.getThumbnail() == null || item.getThumbnail().equals("") || item.getThumbnail().equals("null")){
            imageProduct.setImage(new Image(MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
            return;
        }
        //1.先判断是否有缓存图片
        File sf = new File("data/cache/image//"+item.getThumbnail());
        // The cache file is looked up relative to the working directory, but the image is loaded
        // through the data URL. Both point at /cache/image/, so the two paths must stay in step.
        if (sf.exists()){
            imageProduct.setImage(new Image(MXResourcesManager.getDataURL("").toExternalForm() + "/cache/image/"+item.getThumbnail()));
        }
        else{
            imageProduct.setImage(new Image(MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
        }

    }
    
    @FXML
    public void onCancel(){
        close();
    }
}
