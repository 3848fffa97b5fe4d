/*
 * Fills a compact fast-food product cell from its ProductData with name, code, price text and the
 * sell-out and offer-time buttons, using the same productOfferTime rules as the other product
 * cells. It has no picture or hover handling, and each initView call first clears the name's
 * graphic so a reused cell drops a weight badge left by an earlier product.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.ProductData;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class ProductFastFoodCellController extends MXPaneCellController<ProductData> {

    public static final String PANE_NAME = "flowcell/product_fast_food_flow_cell";

    @FXML
    private Label labelName;
    @FXML
    private Label labelCode;
    @FXML
    private Label labelPrice;
    @FXML
    private Button btnSellStatus;
    @FXML
    private Button btnOfferTime;

    /**
     * Price text by type: temporary price shows a fixed marker, weight price shows base price per
     * weight unit plus a 称 badge as the name's graphic, and all other types, WEIGHT_PRE included,
     * show ￥ and the real price. The code label is blanked for "null" but never hidden.
     */
    public void initView(int position) {
        final ProductData item = getData();
        labelName.setText(item.getName());
        labelCode.setText(item.getCode().equals("null") ? "" : item.getCode());
        labelName.setGraphic(null);
        if (item.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
            labelPrice.setText("【临时价】");
        } else if (item.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
            labelPrice.setText(String.format("%s元/%s",
                    MXUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice()),
                    item.getWeightUnit()
            ));

            final Label label = new Label("称");
            label.getStyleClass().add("label-type-weight");
            labelName.setGraphic(label);
        } else {
            labelPrice.setText(String.format("￥%s",
                    ProductData.getRealPrice(item)));
        }
        // Sell-out shows only for STATUS_SELLOUT with productOfferTime true; the offer-time button
        // shows and takes space only when productOfferTime is false.
        if (item.getStatus() == ProductData.STATUS_SELLOUT) {
            //进入是否停售时间
            if (CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item))
                btnSellStatus.setVisible(true);
            else {
                btnSellStatus.setVisible(false);
            }

        } else {
            btnSellStatus.setVisible(false);
        }
        if(CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item)){
            btnOfferTime.setManaged(false);
            btnOfferTime.setVisible(false);
        }else {
            btnOfferTime.setManaged(true);
            btnOfferTime.setVisible(true);
        }
    }
}
