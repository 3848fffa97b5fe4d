/*
 * Dialog for adding a product sold at a market price: it shows the product's name and picture and
 * takes a unit price through a decimal field and keypad. The text listener keeps basePrice and
 * finalPrice (base times the product discount, minus its coupon) in step with the field and
 * rejects prices above 10000. onConfirm accepts only a positive finalPrice and emits an order
 * detail for quantity 1 at basePrice. The focus and text listeners are built once in onCreate,
 * attached in onStartRepeat and detached on confirm or cancel. setProduct must come before any
 * price text, since the listener reads the product's discount and coupon.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;

import java.io.File;
import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 时价菜品添加框
 * 注：默认添加就是 1 份。
 */
public class InputProductTimePriceController extends MXDialogController {

    public static String PANE_NAME = "dialog/input_time_price";

    private ConfirmListener confirmListener;

    private ProductData product;
    @FXML
    private Label lbProductName;//商品名称
    @FXML
    private TextFieldDecimalImagePane lfiNewBasePrice;

    @FXML
    private Button productPicture;//商品图片
    @FXML
    private Button btnDel; //删除
    @FXML
    private Button btnPoint; //点
    @FXML
    private Button btnClear; //清除

    private String keyboardValue = "";
    /**
     * Turns true on the first focus of the price field and is not reset here; until then keypad
     * clicks change only keyboardValue and the field is left untouched.
     */
    private boolean isInputUnitPrice = false;  //是否正在输入单价

    /**
     * Last accepted parsed price; both prices are reset to zero on empty text and in
     * onStartRepeat.
     */
    private BigDecimal basePrice;
    private BigDecimal finalPrice;

    /**
     * Passed unchanged to createOrderDetailDataByProduct.
     */
    private String moduleKey;

    private ChangeListener<Boolean> priceListener;

    //输入单价的时候
    private ChangeListener<String> priceTextListener;

    @Override
    protected void onCreate() {
        // On focus gain it marks price input as active, adds the focus style class and empties the
        // buffer so keypad entry starts from nothing.
        priceListener = (observable, oldValue, newValue) -> {
            if(newValue) {
                isInputUnitPrice = true;
                lfiNewBasePrice.getTextField().getStyleClass().add("text-field-foused");
                keyboardValue = "";   //input from zero
            }
        };

        priceTextListener = (observable, oldValue, newValue) -> {
            try {
                if (newValue == null) {
                    return;
                }

                // Empty text zeros both prices, so onConfirm rejects it.
                if(newValue.isEmpty()) {
                    basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    finalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    return;
                }

                // The clear is deferred with runLater, so it happens after this change
                // notification ends; the prices keep their previous values until the empty text
                // re-enters this listener.
                if(lfiNewBasePrice.getTextField().getText().equals(".") || lfiNewBasePrice.getTextField().getText().equals("-")) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            lfiNewBasePrice.setText("");
                        }
                    });
                    return;
                }

                BigDecimal sourceAmout = MXUtilsBigDecimal.getBigDecimal(newValue);
                // 10000 itself is accepted; 10000.01 puts back the previous text.
                if(sourceAmout.compareTo(MXUtilsBigDecimal.getBigDecimal("10000")) == 1) {
                    lfiNewBasePrice.getTextField().setText(oldValue);
                    CateDialogHelper.showToastDialog("菜品价格设置不能超过10000元", 1);
                    return;
                }

                basePrice = MXUtilsBigDecimal.getBigDecimal(newValue);
                // With base 50, discount 0.8 and coupon 5, finalPrice is 50 × 0.8 − 5 = 35; with
                // base 4, discount 1 and coupon 5 it is −1, which onConfirm rejects.
                finalPrice = basePrice.multiply(product.getBaseDiscount()).subtract(product.getBaseCoupon());

            }catch (Exception e) {
            }
        };
    }

    @Override
    protected void onStartRepeat() {
        // Attached on every showing and removed in onConfirm or onCancel.
        lfiNewBasePrice.getTextField().focusedProperty().addListener(priceListener);
        lfiNewBasePrice.getTextField().textProperty().addListener(priceTextListener);

        basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        finalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        // Requesting focus fires priceListener, which switches the keypad to editing the field.
        lfiNewBasePrice.getTextField().clear();
        lfiNewBasePrice.getTextField().requestFocus();
    }

    @FXML
    public void onConfirm() {
        // Only a strictly positive finalPrice confirms, yet the order detail is built from
        // basePrice, not finalPrice.
        if(finalPrice.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lfiNewBasePrice.getTextField().focusedProperty().removeListener(priceListener);
            lfiNewBasePrice.getTextField().textProperty().removeListener(priceTextListener);

            close();
            // Quantity is fixed at 1; confirmListener must be set before confirming, because it is
            // called without a null check.
            confirmListener.onConfirm(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(product, moduleKey, 1, basePrice));
        }else {
            CateDialogHelper.showToastDialog("商品总额不能为零!", 1);
        }
    }

    @FXML
    public void onCancel() {
        lfiNewBasePrice.getTextField().focusedProperty().removeListener(priceListener);
        lfiNewBasePrice.getTextField().textProperty().removeListener(priceTextListener);

        close();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Returns this for chaining, and fills the labels right away, so the FXML fields must already
     * be injected.
     */
    public InputProductTimePriceController setProduct(ProductData productData, String moduleKey) {
        this.product = productData;
        this.moduleKey = moduleKey;
        initProduct(this.product);
        return this;
    }

    private void initProduct(ProductData data) {

        if (data != null) {
            lbProductName.setText(data.getName());
            StringBuilder sb = new StringBuilder();
            // A discount below 1 is scaled to a percentage, so 0.85 becomes 85 before formatting.
            if (data.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) == -1) {
                sb.append(String.format("【%s折】",
                        MXUtilsBigDecimal.bigDecimal2String_0(data.getBaseDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))));
            }
            if (data.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                sb.append(String.format("【优惠%s元】",
                        MXUtilsBigDecimal.bigDecimal2String_2(data.getBaseCoupon())));
            }
            //显示图片
            if (data.getThumbnail() != null && !"".equals(data.getThumbnail()) && !data.getThumbnail().equals("null")) {
                // The picture is set only when the cached file exists; a missing file leaves the
                // button style unchanged, and a thumbnail of "null" counts as none.
                File sf = new File("data/cache/image//" + data.getThumbnail());
                if (sf.exists()) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataURL("").toExternalForm() + "/cache/image/" + data.getThumbnail()));
                        }
                    });
                }
            } else {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
                    }
                });
            }
        }
    }

    @FXML
    private void onClick(ActionEvent btn) {
        // Before the field has had focus, edits build on keyboardValue alone.
        if(isInputUnitPrice) {
            keyboardValue = lfiNewBasePrice.getTextField().getText().trim();
        }

        Button button = (Button) btn.getSource();

        StringBuilder sb = new StringBuilder(keyboardValue);

        if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        // Only when the field has had focus does it receive the edit, which the text listener then
        // checks and prices.
        if(isInputUnitPrice) {
            lfiNewBasePrice.getTextField().setText(keyboardValue.trim());
        }
    }

    public interface ConfirmListener {
        /**
         * orderDetail is built from the product, moduleKey, quantity 1 and basePrice.
         */
        void onConfirm(OrderDetailData orderDetail);
    }
}
