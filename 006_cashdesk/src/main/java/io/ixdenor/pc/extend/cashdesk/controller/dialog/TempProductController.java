/*
 * Runs a dialog that builds an ad-hoc order line from a typed name, a price, an area, a discount
 * flag and a remark, plus an optional weight and unit. onCreate builds the radio group and four
 * listeners. initData attaches the listeners, fills the area combo box and clears the fields, and
 * onConfirm or onCancel detaches them before closing. The price and weight listeners police typing
 * by putting back the previous text whenever a new value breaks the format or a limit. onConfirm
 * validates the input, computes the prices and hands an OrderDetailData from the restaurant worker
 * to the registered TempProductListener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductMakeData;
import io.ixdenor.pc.extend.cashdesk.view.LabelTextFieldImagePane;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldStringImagePane;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

public class TempProductController extends MXDialogController {
    public static String PANE_NAME = "dialog/temp_product";

    @FXML
    private LabelTextFieldImagePane tfTempName;
    @FXML
    private TextFieldDecimalImagePane flPrice;
    @FXML
    private ComboBox<ProductMakeData> comBoboxArea;
    @FXML
    private CheckBox cbDiscount;
    @FXML
    private TextFieldStringImagePane tfRemark;

    /**
     * Receives the built order line on confirm; when it is null the dialog still closes but
     * nothing is reported.
     */
    private TempProductListener listener;

    //称重相关
    @FXML
    private CheckBox checkBoxIsWeigh;
    @FXML
    private LabelTextFieldImagePane tfWeigh;

    @FXML
    private RadioButton rbOne;
    @FXML
    private RadioButton rbTwo;
    @FXML
    private RadioButton rbThree;
    @FXML
    private RadioButton rbFour;
    /**
     * Created in onCreate so the four unit buttons are mutually exclusive; its selected toggle
     * drives lbUnit.
     */
    private ToggleGroup group;
    @FXML
    private Label lbUnit;
    @FXML
    private HBox hboxUnit;


    /**
     * The listener instances are kept in fields so removeAllListener can detach exactly the ones
     * that addAllListener attached.
     */
    private ChangeListener<String> priceListener;
    private ChangeListener<Boolean> AutoListener;
    private ChangeListener<String> weighListener;
    private ChangeListener<Toggle> rbListener;

    @Override
    protected void onCreate() {
        group = new ToggleGroup();
        rbOne.setToggleGroup(group);
        rbTwo.setToggleGroup(group);
        rbThree.setToggleGroup(group);
        rbFour.setToggleGroup(group);

        priceListener = (observable, oldValue, newValue) -> {
            try {
                if (newValue == null || newValue.isEmpty())
                    return;
                // matches() needs the whole text to fit: digits, then optionally a dot and at most
                // two decimals. So "12.5" and ".5" pass while "12.345" is rejected, and a bare "."
                // or "-" is refused separately. Putting back oldValue fires this listener again,
                // this time with a value that already passed.
                if (newValue.equals(".") || newValue.equals("-") || !newValue.matches("\\d*([.]\\d{0,2})?$")) {
                    flPrice.getTextField().setText(oldValue);
                    return;

                }
                // compareTo == 1 means strictly greater, so 1000000 itself is accepted and
                // 1000000.01 is reverted.
                if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
                    flPrice.getTextField().setText(oldValue);
                    return;
                }
            } catch (Exception ex) {

            }


        };

        AutoListener = (observable, oldValue, newValue) -> {
            isWeighProduct();
        };

        weighListener = (observable, oldValue, newValue) -> {
            try {
                if (newValue == null || newValue.isEmpty())
                    return;
                if (newValue.equals("-") || newValue.equals(".")) {
                    tfWeigh.getTextField().setText(oldValue);
                    return;
                }
                if (tfWeigh.getTextField().getText().equals(".") || tfWeigh.getTextField().getText().equals("-")) {
                    tfWeigh.getTextField().setText("");
                    return;
                }
                // Uses the same format rule as the price but allows up to three decimals. After
                // reverting, newValue is re-read from the field so the limit checks below run on
                // the text actually shown. For example, typing "1.2345" over "1.234" leaves
                // "1.234" to be checked.
                if (!newValue.matches("\\d*([.]\\d{0,3})?$")) {
                    tfWeigh.getTextField().setText(oldValue);
                    newValue = tfWeigh.getTextField().getText().trim();
                }

                // A weight above 9999.999 is refused with a toast, while 9999.999 itself passes.
                if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("9999.999")) == 1) {
                    CateDialogHelper.showToastDialog("重量设置不能超过9999.999单位值", 1);
                    tfWeigh.getTextField().setText(oldValue);
                    return;
                }

                // The line total is checked only once a price has been typed. For example, a price
                // of 10000 and a weight of 1000 give 10000000, which is above 9999999.99, so the
                // weight is reverted.
                if (!flPrice.getTextField().getText().trim().isEmpty()) {
                    if (MXUtilsBigDecimal.getBigDecimal(newValue).multiply(
                            MXUtilsBigDecimal.getBigDecimal(flPrice.getTextField().getText().trim()))
                            .compareTo(MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
                        tfWeigh.getTextField().setText(oldValue);
                        CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元", 1);
                    }
                }
            } catch (Exception ex) {

            }


        };
        rbListener = (observable, oldValue, newValue) -> {
            // A null toggle arrives when the group loses its selection; the label then keeps its
            // previous text.
            if (newValue == null)
                return;
            RadioButton rb = (RadioButton) newValue;
            lbUnit.setText(rb.getText());
        };

    }

    /**
     * Attaches the listeners that onConfirm and onCancel later remove, reloads the area list from
     * CateSerializableManager with the first entry selected if there is one, and clears the
     * inputs. Clearing after attaching is harmless because both text listeners return early on
     * empty text.
     */
    public TempProductController initData() {
        addAllListener();
        comBoboxArea.getItems().clear();
        for (ProductMakeData productMakeData : CateSerializableManager.getInstance().getProductMakeDataList()) {
            comBoboxArea.getItems().add(productMakeData);
        }

        if (comBoboxArea.getItems().size() > 0) {
            comBoboxArea.getSelectionModel().select(0);
        }
        tfTempName.getTextField().clear();
        flPrice.getTextField().clear();
        tfRemark.getTextField().clear();
        tfWeigh.getTextField().clear();
        cbDiscount.setSelected(false);
        // Syncs the weight fields with whatever state the weighing check box holds, since that box
        // is not reset here.
        isWeighProduct();
        return this;
    }

    /**
     * Preselects the first unit button, which also sets lbUnit through rbListener when that
     * listener is attached.
     */
    protected void onStart() {
        rbOne.setSelected(true);

    }

    /**
     * managed follows visible so the hidden weight fields also give up their layout space.
     */
    private void isWeighProduct() {
        tfWeigh.setManaged(checkBoxIsWeigh.isSelected());
        tfWeigh.setVisible(checkBoxIsWeigh.isSelected());
        lbUnit.setManaged(checkBoxIsWeigh.isSelected());
        lbUnit.setVisible(checkBoxIsWeigh.isSelected());
        hboxUnit.setManaged(checkBoxIsWeigh.isSelected());
        hboxUnit.setVisible(checkBoxIsWeigh.isSelected());

    }

    private void addAllListener() {
        flPrice.getTextField().textProperty().addListener(priceListener);
        checkBoxIsWeigh.selectedProperty().addListener(AutoListener);
        tfWeigh.getTextField().textProperty().addListener(weighListener);
        group.selectedToggleProperty().addListener(rbListener);
    }

    private void removeAllListener() {
        flPrice.getTextField().textProperty().removeListener(priceListener);
        checkBoxIsWeigh.selectedProperty().removeListener(AutoListener);
        tfWeigh.getTextField().textProperty().removeListener(weighListener);
        group.selectedToggleProperty().removeListener(rbListener);
    }

    @FXML
    public void onConfirm() {
        // The name check uses the untrimmed text, so a name made of spaces passes here and is
        // trimmed to empty when the line is built.
        if (tfTempName.getTextField().getText().isEmpty()) {
            CateDialogHelper.showToastDialog("菜品名称不能为空", 1);
            return;
        }

        // Without weighing, only the presence of a price is required, so a price of 0 is accepted.
        // With weighing, the block below also rejects a zero weight and a zero unit price.
        if (!checkBoxIsWeigh.isSelected() && flPrice.getTextField().getText().isEmpty()) {
            CateDialogHelper.showToastDialog("菜品价格不能为空", 1);
            return;
        }

        if (checkBoxIsWeigh.isSelected()) {
            if (tfWeigh.getTextField().getText().trim().isEmpty()) {
                CateDialogHelper.showToastDialog("菜品重量不能为空", 1);
                return;
            }
            if (flPrice.getTextField().getText().trim().isEmpty()) {
                CateDialogHelper.showToastDialog("菜品单价不能为空", 1);
                return;
            }
            if (MXUtilsBigDecimal.getBigDecimal(tfWeigh.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                CateDialogHelper.showToastDialog("菜品重量不能为0", 1);
                return;
            }
            if (MXUtilsBigDecimal.getBigDecimal(flPrice.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                CateDialogHelper.showToastDialog("菜品单价不能为0", 1);
                return;
            }
        }

        BigDecimal basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal timePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        String weighUnit = "";
        if (!checkBoxIsWeigh.isSelected()) {
            basePrice = MXUtilsBigDecimal.getBigDecimal(flPrice.getTextField().getText().trim());
        } else {
            // A weighed line stores price times weight, rounded half-up to cents, as basePrice;
            // for example 12.5 × 1.235 = 15.4375 becomes 15.44. The unit price, rounded to cents,
            // goes into timePrice. An unweighed line keeps timePrice at zero and weighUnit empty.
            basePrice = MXUtilsBigDecimal.getBigDecimal(flPrice.getTextField().getText().trim()).multiply(
                    MXUtilsBigDecimal.getBigDecimal(tfWeigh.getTextField().getText().trim())).setScale(2, BigDecimal.ROUND_HALF_UP);
            timePrice = MXUtilsBigDecimal.getBigDecimal(flPrice.getTextField().getText().trim()).setScale(2, BigDecimal.ROUND_HALF_UP);

            if (rbOne.isSelected()) {
                weighUnit = rbOne.getText();

            } else if (rbTwo.isSelected()) {
                weighUnit = rbTwo.getText();

            } else if (rbThree.isSelected()) {
                weighUnit = rbThree.getText();

            } else if (rbFour.isSelected()) {
                weighUnit = rbFour.getText();

            }
        }

        // Listeners are detached before closing so that the next initData does not add a second
        // copy of each.
        removeAllListener();
        close();
        long makeId = 0;
        if (comBoboxArea.getSelectionModel() != null && comBoboxArea.getSelectionModel().getSelectedItem() != null)
            makeId = comBoboxArea.getSelectionModel().getSelectedItem().getId();
        // The field values are still read after close(), and the weight text is passed even for an
        // unweighed line; makeId stays 0 when no area is selected.
        if (listener != null)
            listener.onConfirm(CateAppManager.getInstance().getRestaurantWorker()
                    .createOrderDetailDataByTemp(tfTempName.getTextField().getText().trim(),
                            basePrice,
                            makeId,
                            cbDiscount.isSelected(),
                            tfRemark.getTextField().getText().trim(),
                            MXUtilsBigDecimal.getBigDecimal(tfWeigh.getTextField().getText().trim())
                            , weighUnit, timePrice));
    }

    @FXML
    public void onCancel() {
        // Does the same teardown as a confirm, but reports nothing to the listener.
        removeAllListener();
        close();
    }

    public void setTempProductConfirm(TempProductListener listener) {
        this.listener = listener;
    }

    public interface TempProductListener {
        void onConfirm(OrderDetailData orderDetailData);
    }
}
