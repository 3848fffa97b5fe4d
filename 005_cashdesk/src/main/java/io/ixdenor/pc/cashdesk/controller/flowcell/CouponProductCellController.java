/*
 * Shows a replaceable product inside a package: initView sets the name, hides the selection
 * overlay and its mark, and picks a thumbnail or a placeholder as the logo background.
 * initSelected and initUnSelected show or hide the overlay and mark together. Because initView
 * always hides them, a selected state must be applied again after every initView call.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 套餐内的可更换商品
 */
public class CouponProductCellController extends MXPaneCellController<ProductData> {
    
    public static final String PANE_NAME = "flowcell/coupon_product_flow_cell";
    
    @FXML private Label labelName;
    @FXML private Label labelSelected;
    @FXML private Label lbSelectBG;
    @FXML private Label lbLogo;
    
    @Override
    public void initView(int position) {
        ProductData item = getData();
        
        labelName.setText(item.getName());
        
        lbSelectBG.setVisible(false);
        labelSelected.setVisible(false);
        
        // Null, an empty string and the literal text null all count as having no thumbnail and get
        // the placeholder image.
        if (item.getThumbnail() == null || item.getThumbnail().equals("") || item.getThumbnail().equals("null")) {
            lbLogo.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("product_flow_cell_no_picture.png").toExternalForm()));
        } else {
            // The path is relative to the working directory; when the cached file is absent, the
            // placeholder is used instead.
            File thumbnailFile = new File("data/cache/image/" + item.getThumbnail());
            if (thumbnailFile.exists()) {
                // The URL is the cache directory URL with the thumbnail name appended, e.g. a.png
                // gives the cache URL followed by a.png.
                lbLogo.setStyle(String.format("-fx-background-image: url(%s%s)", MXResourcesManager.getDataURL("cache/image/").toExternalForm(), item.getThumbnail()));
            } else {
                lbLogo.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("product_flow_cell_no_picture.png").toExternalForm()));
            }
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
