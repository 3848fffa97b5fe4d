/*
 * Prompts for a new base price for a product, shows the product's name and cached thumbnail, and
 * turns the entry into an order detail for a ConfirmListener. onCreate builds a focus listener and
 * a text listener once. onStartRepeat attaches both to the price field and resets the prices,
 * while onConfirm and onCancel detach them. The text listener keeps basePrice and finalPrice in
 * step with the field, where finalPrice is the base price times the product's discount minus its
 * coupon. Confirm accepts only a positive finalPrice, but it passes basePrice on.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.io.File;
import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class InputProductTimePriceController extends MXDialogController {
    public static String PANE_NAME = "dialog/input_time_price";

    private ConfirmListener confirmListener;

    private ProductData product;

    @FXML
    private Label lbProductName;
    @FXML
    private TextFieldDecimalImagePane lfiNewBasePrice;
    @FXML
    private Button productPicture;

    @FXML
    private Button btnDel;
    @FXML
    private Button btnPoint;
    @FXML
    private Button btnClear;

    private String keyboardValue = "";

    /**
     * Becomes true once the price field gains focus; until then keypad presses change only
     * keyboardValue and never reach the field.
     */
    private boolean isInputUnitPrice = false;

    /**
     * Price as typed; zero when the field is empty.
     */
    private BigDecimal basePrice;

    /**
     * Price after the product's discount and coupon; confirm requires it to be above zero.
     */
    private BigDecimal finalPrice;

    private String moduleKey;

    private ChangeListener<Boolean> priceListener;
    private ChangeListener<String> priceTextListener;


    @Override
    protected void onCreate() {

        // On focus gain, marks the field as the keypad target, adds a highlight style class and
        // resets keyboardValue; losing focus changes nothing, so the flag stays true.
        priceListener = (observable, oldValue, newValue) -> {
            if (newValue) {
                isInputUnitPrice = true;
                lfiNewBasePrice.getTextField().getStyleClass().add("text-field-foused");
                keyboardValue = "";
            }
        };
        priceTextListener = (observable, oldValue, newValue) -> {
            try {
                if (newValue == null) {
                    return;
                }

                // Clearing the field resets both prices, so confirm rejects an empty entry.
                if (newValue.isEmpty()) {
                    basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    finalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    return;
                }

                // A lone point or minus sign is cleared through Platform.runLater, which applies
                // the change later on the FX thread instead of inside this change notification.
                if (lfiNewBasePrice.getTextField().getText().equals(".") || lfiNewBasePrice.getTextField().getText().equals("-")) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            lfiNewBasePrice.setText("");
                        }
                    });
                    return;
                }
                //输入的价格不能比10000大
                if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("10000")) == 1) {
                    // Restoring oldValue re-enters this listener with a value that already passed
                    // this check, so the prices are recomputed for it.
                    lfiNewBasePrice.getTextField().setText(oldValue);
                    CateDialogHelper.showToastDialog("菜品价格设置不能超过10000元", 1);
                    return;
                }

                basePrice = MXUtilsBigDecimal.getBigDecimal(newValue);

                // Example: base 100 with discount 0.8 and coupon 5 gives 100 × 0.8 − 5 = 75. A
                // large coupon can push this to zero or below, which confirm then rejects.
                finalPrice = basePrice.multiply(product.getBaseDiscount()).subtract(product.getBaseCoupon());

            } catch (Exception e) {
            }
        };
    }

    @Override
    protected void onStartRepeat() {

        // Listeners are attached on every showing and removed in onConfirm and onCancel; both
        // paths must keep that pairing, or repeated showings stack duplicate listeners.
        lfiNewBasePrice.getTextField().focusedProperty().addListener(priceListener);
        lfiNewBasePrice.getTextField().textProperty().addListener(priceTextListener);

        // The prices are reset directly because clear() on text that is already empty fires no
        // change, so the text listener would not reset them.
        basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        finalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        lfiNewBasePrice.getTextField().clear();
        lfiNewBasePrice.getTextField().requestFocus();
    }

    @FXML
    public void onConfirm() {
        // compareTo == 1 requires finalPrice to be strictly above zero; zero or negative results
        // show a toast and keep the dialog open.
        if (finalPrice.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lfiNewBasePrice.getTextField().focusedProperty().removeListener(priceListener);
            lfiNewBasePrice.getTextField().textProperty().removeListener(priceTextListener);
            close();
            // The order detail is built from basePrice, not finalPrice, together with the product,
            // moduleKey and the value 1.
            confirmListener.onConfirm(
                    CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(
                            product,
                            moduleKey,
                            1,
                            basePrice
                    ));
        } else {
            CateDialogHelper.showToastDialog("商品总额不能为零!", 1);
        }
    }

    @FXML
    public void onCancel() {
        lfiNewBasePrice.getTextField().focusedProperty().removeListener(priceListener);
        lfiNewBasePrice.getTextField().textProperty().removeListener(priceTextListener);
        close();
    }

    public void setConfirmListener(
            ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Stores the product and moduleKey that confirm later uses, fills in the name and picture, and
     * returns this for chaining.
     */
    public InputProductTimePriceController setProduct(ProductData productData, String moduleKey) {
        this.product = productData;
        this.moduleKey = moduleKey;
        initProduct(product);
        return this;
    }

    private void initProduct(ProductData data) {
        if (data != null) {
            lbProductName.setText(data.getName());
            StringBuilder sb = new StringBuilder();
            if (data.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) == -1) {
                sb.append(String.format("【%s折】", MXUtilsBigDecimal.bigDecimal2String_0(data.getBaseDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))));
            }
            if (data.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                sb.append(String.format("【优惠%s元】", MXUtilsBigDecimal.bigDecimal2String_2(data.getBaseCoupon())));
            }

            // A null, empty or literal "null" thumbnail falls back to the bundled placeholder
            // image.
            if (data.getThumbnail() == null || data.getThumbnail().equals("") || data.getThumbnail().equals("null")) {
                // Style changes go through Platform.runLater so they run on the FX application
                // thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
                    }
                });

            } else {
                // Only a thumbnail already present in the local cache directory is shown; if the
                // file is missing, the button style is left unchanged.
                File sf = new File("data/cache/image//" + data.getThumbnail());
                if (sf.exists()) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {

                            productPicture.setStyle(
                                    String.format("-fx-background-image: url(%s)",
                                            new StringBuilder(MXResourcesManager.getDataURL("").toExternalForm())
                                                    .append("/cache/image/")
                                                    .append(data.getThumbnail()).toString()
                                    )
                            );
                        }
                    });
                }
            }
        }
    }

    /**
     * 数字键盘 点击事件
     *
     * @param btn
     */
    @FXML
    private void onClick(ActionEvent btn) {
        // Only after the field has had focus does the keypad start from the field's text; before
        // that, it builds on keyboardValue alone.
        if (isInputUnitPrice) {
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
            // Digit and other keys append their own label text.
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        if (isInputUnitPrice) {
            // Writing the field runs the text listener, which recalculates the prices or reverts
            // values above 10000.
            lfiNewBasePrice.getTextField().setText(keyboardValue.trim());
        }
    }

    /**
     * 确认回调
     */
    public interface ConfirmListener {
        /**
         * Receives the order detail built from the entered base price, after the dialog has
         * closed.
         */
        void onConfirm(OrderDetailData orderDetail);
    }
}
