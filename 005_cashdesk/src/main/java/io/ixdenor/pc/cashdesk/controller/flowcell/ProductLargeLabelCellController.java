/*
 * Fills a larger product cell, without a picture, from its ProductData. The name gets one of three
 * font sizes chosen by GB2312 byte length, and the code label collapses when there is no code. The
 * price text depends on the product type, and there are sell-out and offer-time buttons plus a
 * hover effect. initView may run again on the same controller, so it removes the classes it sets
 * before adding them and adds the hover listener only once.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.manager.MXAppManager;

import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.UnsupportedEncodingException;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class ProductLargeLabelCellController extends MXPaneCellController<ProductData> {

    public static final String PANE_NAME = "flowcell/product_large_label_flow_cell";
    @FXML
    private Label labelName;
    @FXML
    private Label labelCode;
    @FXML
    private Label labelPrice;
    @FXML
    private Button buttonSellStatus;
    @FXML
    private AnchorPane rootPane;
    @FXML
    private Button buttonOfferTime;
    // 鼠标移上事件监听
    private ChangeListener<Boolean> listener = null;

    public void initView(int position) {
        final ProductData item = getData();
        labelName.setText(item.getName());
        labelName.getStyleClass().removeAll("product-font-size-normal","product-font-size-big","product-font-size-small");
        try {
            // 处理UTF8和GB2312的区别
            String s = new String(labelName.getText().getBytes("gb2312"),"iso-8859-1");
            // s.length() is the GB2312 byte count because ISO-8859-1 maps each byte to one char.
            // Above 32 bytes the small font is used, 29 to 32 the normal one, and up to 28 the big
            // one; 15 Chinese characters give 30 and select normal.
            if( s.length() > 32){
                labelName.getStyleClass().add("product-font-size-small");
            }else if( s.length() > 28){
                labelName.getStyleClass().add("product-font-size-normal");
            }else{
                labelName.getStyleClass().add("product-font-size-big");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty or "null" code makes the label both hidden and unmanaged, so its space in the
        // layout closes instead of leaving a blank gap.
        if(!item.getCode().equals("") && !item.getCode().equals("null")){
            labelCode.setManaged(true);
            labelCode.setVisible(true);
            labelCode.setText(item.getCode().equals("null") ? "" : item.getCode());
        }else{
            labelCode.setManaged(false);
            labelCode.setVisible(false);
        }

        // Same price rules as the standard product cell, except that weight-priced items show
        // getRealPrice rather than the base price per weight unit.
        if (item.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
            labelPrice.setText("【时价】");
        }else if(item.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE){
            labelPrice.setText(String.format("%s元/%s",
                    MXUtilsBigDecimal.bigDecimal2String_2(item.getRealPrice()),
                    item.getWeightUnit()
            ));
        }else if (item.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE) {
            labelPrice.setText(String.format("%s元/串",
                    MXUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice())
            ));
        }
        else {
            labelPrice.setText(String.format("￥%s",
                    ProductData.getRealPrice(item)));
        }
        // Sell-out shows only for STATUS_SELLOUT with productOfferTime true; the offer-time button
        // is hidden and unmanaged when productOfferTime is true, and shown and managed otherwise.
        if (item.getStatus() == ProductData.STATUS_SELLOUT) {
            //进入是否停售时间
            if (CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item))
                buttonSellStatus.setVisible(true);
            else {
                buttonSellStatus.setVisible(false);
            }

        } else {
            buttonSellStatus.setVisible(false);
        }
        if(CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item)){
            buttonOfferTime.setManaged(false);
            buttonOfferTime.setVisible(false);
        }else {
            buttonOfferTime.setManaged(true);
            buttonOfferTime.setVisible(true);
        }
        // Added once per controller. Hover puts the name in the label-white class and turns the
        // price white; leaving restores the orange price and removes every label-white entry from
        // the name.
        if (listener == null) {
            listener = (observable, oldValue, newValue) -> {
                if (newValue) {
                    labelName.getStyleClass().add("label-white");
                    labelPrice.setStyle("-fx-text-fill: white "+ ";");
                }
                else {
                    labelName.getStyleClass().removeAll("label-white");
                    labelPrice.setStyle("-fx-text-fill: #ED622C "+ ";");
                }
            };
            rootPane.hoverProperty().addListener(listener);
        }

        // Narrow root style when the root controller is an OrderPaneController and
        // switch_order_operation_model is true, which is the default when the setting is absent;
        // otherwise it is removed for a reused cell.
        if (MXAppManager.getRootController() instanceof OrderPaneController
                && CateXmlConfig.getUserConfig().getBoolean("switch_order_operation_model", true)
                ) {
            rootPane.getStyleClass().add("root-small-width");
        }else{
            rootPane.getStyleClass().removeAll("root-small-width");
        }
    }

    /**
     * Returns the preferred height set on the root pane, not its current laid-out height.
     */
    public double getPaneHeight() {
        return rootPane.getPrefHeight();
    }
}
