/*
 * Shows a weighed product with the scale's last stored reading and, on confirm, turns it into an
 * order line. The caller runs setProduct after the dialog's controls exist; it reads the
 * electronic_weight, unit price and total price keys from user config. createOrderDetail can
 * replace that reading later. onSure checks the weight, picks a price source and passes
 * createAutoWeighProduct's result to the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class FastFoodWeighProductController extends MXDialogController {

    public static String PANE_NAME = "dialog/fast_food_weigh_product";

    private FastFoodWeighProductListener listener;

    private ProductData product;
    private String moduleKey;

    @FXML private Label lbName;
    @FXML private Label lbWeigh;
    private BigDecimal weight = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal unitPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal totalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @Override
    protected void onStartRepeat() {
        // Only the first scale driver's key is checked here; the toast warns but does not close
        // the dialog.
        if (CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "").isEmpty()){
            CateDialogHelper.showToastDialog("您还没设置电子秤，【自动称重】功能将不能使用，请往【堂食设置】进行设置",2);
        }
    }

    public FastFoodWeighProductController setProduct(ProductData product,String moduleKey){
        this.product = product;
        this.moduleKey = moduleKey;
        lbName.setText(product.getName());
        // a dish already on the scale sends no new reading: the dialog starts from the scale's last one
        createOrderDetail(MXUtilsBigDecimal.getBigDecimal(CateXmlConfig.getUserConfig().getString("electronic_weight", "")),
                MXUtilsBigDecimal.getBigDecimal(CateXmlConfig.getUserConfig().getString("electronic_unit_price", "")),
                MXUtilsBigDecimal.getBigDecimal(CateXmlConfig.getUserConfig().getString("electronic_total_price", "")));
        return this;
    }

    /**
     * Stores all three values but shows only the weight; onSure reads the stored prices.
     */
    public void createOrderDetail(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice){
        this.weight = weight;
        this.unitPrice = unitPrice;
        this.totalPrice = totalPrice;
        lbWeigh.setText(String.format("%sKG", weight));
    }

    @FXML public void onCancel(){
        close();
    }

    public void setFastFoodWeighProductListener(FastFoodWeighProductListener listener){
        this.listener = listener;
    }

    @FXML public void onSure(){
        // compareTo below 1 rejects both zero and negative weights. For example, 0.000 compares
        // equal to zero and is rejected, and the dialog stays open.
        if (weight.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)<1){
            CateDialogHelper.showToastDialog("当前商品重量不能小于等于0!",1);
        } else {
            if (listener!=null){
                // This local shadows the field and stays zero when the base price is used.
                BigDecimal totalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                // A zero unit price from the scale means the scale is not pricing. In that case
                // the product's base price is used and a zero total is passed. Otherwise the
                // scale's own total goes through: for 0.5 kg at 20, the total is 10.
                if (this.unitPrice.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==0){
                    this.unitPrice = product.getBasePrice();
                }else {
                    totalPrice = this.totalPrice;
                }
                OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker()
                        .createAutoWeighProduct(product,moduleKey,weight,product.getWeightUnit(),totalPrice,MXUtilsBigDecimal.bigDecimalFloor_2(this.unitPrice),1);
                listener.createOrderDetail(orderDetailData);
            }
            // The dialog closes after a valid weight even when no listener is set.
            close();
        }
    }

    public interface FastFoodWeighProductListener {
        void createOrderDetail(OrderDetailData orderDetailData);
    }
}
