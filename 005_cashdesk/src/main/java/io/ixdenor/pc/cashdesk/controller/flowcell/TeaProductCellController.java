/*
 * Shows one product tile in a flow of selectable cells: a name and a price label, each with a
 * tooltip repeating its text, and a background picture. The picture is the product's cached
 * thumbnail when one is named and its file exists under the local cache directory, otherwise the
 * bundled goods_no_pic.jpg image.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXSelectedCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.io.File;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class TeaProductCellController extends MXSelectedCellController<ProductData> {
  public static final String PANE_NAME = "flowcell/tea_product_flow_cell";

  @FXML
  private Label lbPicture;
  @FXML
  private Label lbName;
  @FXML
  private Label lbAmount;

  public void initView(int index) {
    final ProductData productData = getData();
    lbName.setText(productData.getName());
    lbName.setTooltip(new Tooltip(lbName.getText()));
    // The price comes from ProductData.getRealPrice and is prefixed with the yuan sign.
    lbAmount.setText(String.format("￥%s", ProductData.getRealPrice(productData)));
    lbAmount.setTooltip(new Tooltip(lbAmount.getText()));
    // A thumbnail that is null, empty or the literal text "null" counts as absent. That case and a
    // missing cache file both fall back to the no-picture image.
    if (productData.getThumbnail() != null && !productData.getThumbnail().equals("") && !productData.getThumbnail().equals("null")) {
      File thumbnailFile = new File("data/cache/image//" + productData.getThumbnail());
      if (thumbnailFile.exists()) {
        Platform.runLater(new Runnable() {
          @Override
          public void run() {
            lbPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataURL("").toExternalForm() + "/cache/image/" + productData.getThumbnail()));
          }
        });
      } else {
        lbPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("goods_no_pic.jpg").toExternalForm()));
      }
    } else {
      Platform.runLater(new Runnable() {
        @Override
        public void run() {
          lbPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("goods_no_pic.jpg").toExternalForm()));
        }
      });
    }

  }

}
