/*
 * Runs an entry dialog for a product sold by the skewer but priced from a weight. The weight field
 * drives the count field and the amount label. The count field drives the amount label and, when
 * it is the field being edited, writes a weight back. onCreate builds the four listeners once,
 * setProduct attaches them and fills the labels, and onConfirm or onCancel detach them before
 * closing. The isWeigh and isCount flags, set by focus changes and by the plus and minus buttons,
 * choose which field the on-screen keypad edits. An auto mode, stored in the user config, fills
 * the weight from scale readings instead.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.io.File;
import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class InputWeighPreController extends MXDialogController {

    /**
     * Receives the order line built by onConfirm, after the dialog has closed.
     */
    public interface WeighPreConfirmListener {
        void onConfirm(OrderDetailData orderDetailData);
    }

    public static String PANE_NAME = "dialog/input_weigh_pre";
    @FXML
    private Button btnPoint, btnClear, btnDel;
    @FXML
    private Label lbProductName, lbWeighPre, lbPrice, lbBasePrice, lbCoupon;
    @FXML
    private LabelTextFieldImagePane tfWeigh;
    @FXML
    private TextFieldIntegerImagePane tfCount;

    /**
     * Held between setProduct and onConfirm; the listeners read its per-skewer weight and real
     * price, so they assume setProduct has stored a product.
     */
    private ProductData productData;
    private String moduleKey = "";
    /**
     * Normally exactly one of these two flags is true; isWeigh also stops the count listener from
     * writing a weight back while the weight field is the source.
     */
    private boolean isWeigh = false;
    private boolean isCount = false;
    /**
     * Working copy of the active field's text while onClick applies a keypad button.
     */
    private String keyboardValue = "";

    private WeighPreConfirmListener listener;
    @FXML
    private CheckBox cbAuto;

    /**
     * Built in onCreate and kept as fields so the same instances can be removed again in
     * removeControlListener.
     */
    private ChangeListener<String> weighTextListener, countTextListener;
    private ChangeListener<Boolean> weighFocusedListener, countFocusedListener;
    @FXML
    GridPane gridPaneKeyboard;

    /**
     * Needs onCreate to have run first, since it attaches the listeners built there. With a null
     * product the fields are still cleared, but the labels, image and scale data are left
     * untouched. Returns this so the call can be chained.
     */
    public InputWeighPreController setProduct(ProductData productData, String moduleKey) {
        //必须为先注册监听器，保证在数据改变时可以联动
        addControlListener();
        // Clearing after attaching the listeners lets the weight listener reset the amount label
        // and empty the count when a previous weight was present.
        tfWeigh.getTextField().clear();
        tfCount.clear();
        if (productData != null) {
            this.productData = productData;
            this.moduleKey = moduleKey;
            //商品的名字
            lbProductName.setText(productData.getName());
            //每串串重量
            lbWeighPre.setText(String.format("每根串串重量:%s千克", productData.getWeightPer().stripTrailingZeros()));
            // The unit price comes from ProductData.getRealPrice, the same value the listeners
            // multiply by the count.
            lbPrice.setText(String.format("￥%s/串", MXUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData))));//价格和优惠的部分
            lbBasePrice.setText("最终金额:￥0.00");
            StringBuilder sb = new StringBuilder();
            // A base discount below 1 is shown as a percentage, so 0.85 times 100 gives 85.00
            // before formatting. A coupon above zero is added as a second tag, and with neither
            // the label shows the none text.
            if (productData.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) == -1) {
                sb.append(String.format("【%s折】", MXUtilsBigDecimal.bigDecimal2String_0(productData.getBaseDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))));
            }
            if (productData.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                sb.append(String.format("【优惠%s元】", MXUtilsBigDecimal.bigDecimal2String_2(productData.getBaseCoupon())));
            }
            lbCoupon.setText(String.format("优惠折扣: %s", sb.length() > 0 ? sb.toString() : "无"));
            //更新图片
            if (productData.getThumbnail() == null || productData.getThumbnail().equals("") || productData.getThumbnail().equals("null")) {
                Platform.runLater(() -> productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm())));
            } else {
                File sf = new File("data/cache/image/" + "/" + productData.getThumbnail());
                if (sf.exists()) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataURL("").toExternalForm() + "/cache/image/" + productData.getThumbnail()));
                        }
                    });
                }
            }
            // Prefills the weight from the last stored scale reading, which only takes effect when
            // auto mode is on.
            getAutoWeighData();
        }
        return this;
    }

    @Override
    protected void onStartRepeat() {
        // Restoring the checkbox fires its listener when the stored value differs, which reapplies
        // editability and keypad visibility and rereads the scale data.
        cbAuto.setSelected(CateXmlConfig.getUserConfig().getBoolean("auto_weigh_switch", false));
        // Each time the dialog is shown, the weight field has focus and is the keypad target.
        tfWeigh.requestFocus();
        isWeigh = true;
        isCount = false;
    }

    private void getAutoWeighData() {
        // All three stored readings must be non-empty or nothing is applied, and only the weight
        // ends up in a field.
        String weigh = CateXmlConfig.getUserConfig().getString("electronic_weight", "");
        String unitPrice = CateXmlConfig.getUserConfig().getString("electronic_unit_price", "");
        String totalPrice = CateXmlConfig.getUserConfig().getString("electronic_total_price", "");
        if (weigh.isEmpty() || unitPrice.isEmpty() || totalPrice.isEmpty()) {
            return;
        }
        setAutoWeigh(MXUtilsBigDecimal.getBigDecimal(weigh), MXUtilsBigDecimal.getBigDecimal(unitPrice), MXUtilsBigDecimal.getBigDecimal(totalPrice));

    }

    @Override
    protected void onCreate() {
        // Handles every change to the weight text, including the ones this listener makes itself
        // with setText, which re-enter it with the reverted value.
        weighTextListener = (observable, oldValue, newValue) -> {
            try {
                if (newValue == null) {
                    return;
                }
                if (newValue.isEmpty()) {
                    lbBasePrice.setText("最终金额:￥0.00");
                    tfCount.setText("");
                    return;
                }
                // A lone minus or point is rolled back to the previous text; if the field still
                // reads just one of these after another edit, it is emptied.
                if (newValue.equals("-") || newValue.equals(".")) {
                    tfWeigh.getTextField().setText(oldValue);
                    return;
                } else if (tfWeigh.getTextField().getText().equals(".") || tfWeigh.getTextField().getText().equals("-")) {
                    tfWeigh.getTextField().setText("");
                    return;
                }
                // 正则表达式判断：必须是数字，最多三位小数
                if (!newValue.matches("\\d*([.]\\d{0,3})?$")) {
                    tfWeigh.getTextField().setText(oldValue);
                    newValue = tfWeigh.getTextField().getText().trim();
                }
                // A zero or negative per-skewer weight would make the divisions below meaningless,
                // so the weight is cleared with a toast instead.
                if (productData.getWeightPer().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
                    // 判断重量是否超过9999.999
                    if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("9999.999")) == 1) {
                        CateDialogHelper.showToastDialog("重量设置不能超过9999.999单位值", 1);
                        tfWeigh.getTextField().setText(oldValue);
                        return;
                    }
                    // Upper limit on the amount, checked with the weight divided by the per-skewer
                    // weight at two decimals; breaching it restores the old weight.
                    if (MXUtilsBigDecimal.getBigDecimal(newValue).divide(productData.getWeightPer(), 2, BigDecimal.ROUND_HALF_UP).multiply(ProductData.getRealPrice(productData)).compareTo(MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
                        tfWeigh.getTextField().setText(oldValue);
                        CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元", 1);
                        return;
                    }
                    if (tfWeigh.getTextField().getText().trim().isEmpty()) {
                        lbBasePrice.setText("最终金额:￥0.00");
                        return;
                    }
                    // The count is the weight divided by the per-skewer weight, rounded half up to
                    // a whole number, and the amount is the real price times that count. For
                    // example, 1.25 kg at 0.1 kg per skewer gives 12.5, rounded to 13, and at a
                    // price of 2.00 the label reads 26.00.
                    tfCount.setText(MXUtilsBigDecimal.bigDecimal2String_0(MXUtilsBigDecimal.getBigDecimal(newValue).divide(productData.getWeightPer(), 0, BigDecimal.ROUND_HALF_UP)));
                    lbBasePrice.setText(String.format("最终金额:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData).multiply(MXUtilsBigDecimal.getBigDecimal(tfCount.getText())).setScale(2, BigDecimal.ROUND_HALF_UP))));
                } else {
                    CateDialogHelper.showToastDialog("每根串串重量不能0，请前往后台设置", 1);
                    tfWeigh.getTextField().setText("");
                    return;
                }
            } catch (Exception ignored) {
            }
        };
        // Recomputes the amount from the count text. When the count is the active field it also
        // writes count times per-skewer weight at three decimals into the weight field, so 4 at
        // 0.1 gives 0.400, and that reruns the weight listener. Exceptions in either listener are
        // swallowed, leaving the fields as they were.
        countTextListener = (observable, oldValue, newValue) -> {
            try {
                if (newValue != null) {
                    // Emptying the count also empties the weight, which in turn resets the amount
                    // label.
                    if (newValue.isEmpty()) {
                        lbBasePrice.setText("最终金额:￥0.00");
                        tfWeigh.getTextField().setText("");
                        return;
                    }
                    lbBasePrice.setText(String.format("最终金额:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData).multiply(MXUtilsBigDecimal.getBigDecimal(tfCount.getText())).setScale(2, BigDecimal.ROUND_HALF_UP))));
                    if (!isWeigh) {
                        tfWeigh.getTextField().setText(String.valueOf(MXUtilsBigDecimal.getBigDecimal(newValue).multiply(productData.getWeightPer()).setScale(3,BigDecimal.ROUND_HALF_UP)));
                    }
                }
            } catch (Exception ignored) {
            }
        };

        // The flags change only when a field gains focus; losing focus leaves them as they are.
        weighFocusedListener = (observable, oldValue, newValue) -> {
            if (newValue) {
                isWeigh = true;
                isCount = false;
            }
        };
        countFocusedListener = (observable, oldValue, newValue) -> {
            if (newValue) {
                isWeigh = false;
                isCount = true;
            }
        };


        // Toggling auto mode saves the switch and then pulls the latest stored reading into the
        // weight field.
        cbAuto.selectedProperty().addListener((observable, oldValue, newValue) -> {
            autoWeigh(newValue);
            getAutoWeighData();
        });
        // The scale servers are started here only when no InputWeighInfoController instance is
        // registered.
        if (MXController.getController(InputWeighInfoController.class) == null) {
            CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
            CateAppManager.getInstance().getRestaurantWorker().startElectronicScalePServer();
        }

    }

    /**
     * Auto mode makes the weight field read-only and hides the keypad, so the weight can only come
     * from the scale. The warning appears when neither scale port name is configured, but the
     * switch is still saved.
     */
    private void autoWeigh(boolean isAuto) {
        CateXmlConfig.getUserConfig().setValue("auto_weigh_switch", isAuto).saveConfig();
        tfWeigh.getTextField().setEditable(!isAuto);
        if (isAuto && CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "").isEmpty() && CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", "").isEmpty()) {
            CateDialogHelper.showToastDialog("您还没设置电子秤，【自动称重】功能将不能使用，请往【堂食设置】进行设置", 2);
        }
        gridPaneKeyboard.setVisible(!isAuto);
    }

    /**
     * Public entry for scale readings. The weight is rounded half up to three decimals, so 1.23456
     * becomes 1.235, and it is written only in auto mode, where setting the text runs the weight
     * listener to derive the count and amount.
     */
    public void setAutoWeigh(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
        if (cbAuto.isSelected()) {
            tfWeigh.getTextField().setText(weight.setScale(3, BigDecimal.ROUND_HALF_UP).toString());
        }
    }

    private void addControlListener() {
        tfWeigh.getTextField().textProperty().addListener(weighTextListener);
        tfCount.getTextField().textProperty().addListener(countTextListener);
        tfWeigh.getTextField().focusedProperty().addListener(weighFocusedListener);
        tfCount.getTextField().focusedProperty().addListener(countFocusedListener);

    }

    /**
     * Must mirror addControlListener exactly so the next setProduct starts without duplicate
     * listeners.
     */
    private void removeControlListener() {
        tfWeigh.getTextField().textProperty().removeListener(weighTextListener);
        tfCount.getTextField().textProperty().removeListener(countTextListener);
        tfWeigh.getTextField().focusedProperty().removeListener(weighFocusedListener);
        tfCount.getTextField().focusedProperty().removeListener(countFocusedListener);
    }

    @FXML
    public void onConfirm() {
        // The checks run in order: weight present, count present, count at least one.
        if (tfWeigh.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("重量不能为空，请输入重量", 1);
            return;
        }
        if (tfCount.getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("数量不能空，请输入数量", 1);
            return;
        }
        if (Integer.valueOf(tfCount.getText().trim()) < 1) {
            CateDialogHelper.showToastDialog("数量必须大于0", 1);
            return;
        }
        // The order line is built from the count only; the weight serves just to derive it.
        // Listeners are detached before closing so no later text change recomputes anything, and
        // the callback runs after the dialog has closed.
        OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByWeighPre(productData, moduleKey, Integer.valueOf(tfCount.getText().trim()));
        removeControlListener();
        close();
        if (listener != null) {
            listener.onConfirm(orderDetailData);
        }
    }

    @FXML
    public void onCancel() {
        removeControlListener();
        close();
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // The keypad edits whichever field the flags mark; if neither flag is set, keyboardValue
        // keeps its previous contents.
        if (isWeigh) {
            keyboardValue = tfWeigh.getTextField().getText().trim();
        } else if (isCount) {
            keyboardValue = tfCount.getTextField().getText().trim();
        }
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        // Point appends a dot, delete drops the last character, clear empties the text, and any
        // other button appends its own label.
        if (button == this.btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else if (button == this.btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == this.btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        // Writing back goes through the text listeners, so an invalid weight, such as one with a
        // fourth decimal, is rolled back there.
        if (isWeigh) {
            tfWeigh.getTextField().setText(keyboardValue.trim());
        } else if (isCount) {
            tfCount.getTextField().setText(keyboardValue.trim());
        }
    }

    @FXML
    public void onAdd() {
        if (tfCount.getText().trim().isEmpty()) {
            return;
        }
        // Marking the count as active makes the count listener write the new weight back.
        isCount = true;
        isWeigh = false;
        Integer count = Integer.valueOf(tfCount.getText().trim());
        count += 1;
        tfCount.setText(String.valueOf(count));
    }

    @FXML
    public void onMinus() {
        if (tfCount.getText().trim().isEmpty()) {
            return;
        }
        isCount = true;
        isWeigh = false;
        Integer count = Integer.valueOf(tfCount.getText().trim());
        // The count never goes below zero here, and a zero count is still rejected by onConfirm.
        if (count > 0) {
            count -= 1;
            tfCount.setText(String.valueOf(count));
        }
    }

    public void setWeighPreConfirmListener(WeighPreConfirmListener listener) {
        this.listener = listener;
    }

    @FXML
    private Button productPicture;
}
