/*
 * A dialog for changing a weighed item on an open order. The user edits a new unit price and a
 * weight, typed or entered with an on-screen keypad, and picks a unit from four radio buttons.
 * Text listeners check each entry against caps and recompute the final amount as price × weight ×
 * discount − coupon. setOrderDetailData loads the item and fills the fields, which fires those
 * listeners. onConfirm writes the values back into the same OrderDetailData and sends it with
 * action 2161 on the "cate" socket client, either as a table order or as a fast-food order
 * depending on the branch's online method.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionFastOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.view.LabelTextFieldImagePane;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;

import java.io.File;
import java.math.BigDecimal;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

/**
 * 称重商品信息修改弹窗
 */
public class EditWeighInfoController extends MXDialogController {

    public static String PANE_NAME = "dialog/edit_weigh_info";

    private ResourceBundle rb;

    /**
     * Current weight unit text. It is set from the selected radio or from the item's own unit,
     * shown in the unit-price label and written to the item on confirm.
     */
    private String unit = "";

    @FXML
    private RadioButton rbOne, rbTwo, rbThree, rbFour;

    @FXML
    private Label lbProductName, lbProductUnitPrice, lbProductWeighUnit, lbFinalPrice, lbUnit;

    //新单价文本框
    @FXML
    private TextFieldDecimalImagePane lfiNewBasePrice;

    //重量输入框
    @FXML
    private LabelTextFieldImagePane lfiInputWeigh;

    //商品图片
    @FXML
    private Button productPicture;

    @FXML
    private Button btnDel;

    /**
     * Makes the four unit radios mutually exclusive. Its selection listener, added in onControl,
     * keeps unit in step with the chosen radio.
     */
    private ToggleGroup group;

    //键盘输入框文本框值
    private String keyboardValue = "";

    //标记一下是否单价输入框获得了焦点
    private boolean isInputUnitPrice = false;

    //标记一下是否重量输入框获得了焦点
    private boolean isInputWeight = false;

    //当前单价、原价及最终金额
    private BigDecimal newUnitPrice, basePrice, finalPrice;

    //称重商品实体
    private OrderDetailData orderDetailData;

    @Override
    protected void onCreate() {
        // The group is built here because onControl attaches a listener to its
        // selectedToggleProperty, so it must already exist by then.
        group = new ToggleGroup();
        rbOne.setToggleGroup(group);
        rbTwo.setToggleGroup(group);
        rbThree.setToggleGroup(group);
        rbFour.setToggleGroup(group);
        rb = MXUtilsResources.getDefaultResourceBundle();
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Resets the amounts so a reopened dialog starts from zero. Clearing the two fields fires
        // their text listeners, which see empty text, show 0.00 and return before touching
        // orderDetailData.
        basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        newUnitPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        finalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        lfiInputWeigh.getTextField().clear();
        lfiNewBasePrice.getTextField().clear();
        lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
    }

    @Override
    protected void onControl() {

        //单价文本框焦点事件监听
        lfiNewBasePrice.getTextField().focusedProperty().addListener((observable, oldValue, newValue) -> {
            // Acts only when focus is gained. It marks the price field as the keypad target and
            // empties keyboardValue. The weight pane loses its highlight with removeAll, which
            // drops every copy of the class, since add appends a new copy each time focus arrives.
            if (newValue) {
                isInputUnitPrice = true;
                lfiNewBasePrice.getTextField().getStyleClass().add("text-field-foused");
                lfiInputWeigh.getStyleClass().removeAll("text-field-foused");
                isInputWeight = false;
                keyboardValue = "";
            }
        });

        //重量文本框焦点事件监听
        lfiInputWeigh.getTextField().focusedProperty().addListener((observable, oldValue, newValue) -> {
            // Mirror of the price focus listener. The highlight class is added to the weight pane
            // itself but removed from the price text field.
            if (newValue) {
                isInputWeight = true;
                lfiInputWeigh.getStyleClass().add("text-field-foused");
                lfiNewBasePrice.getTextField().getStyleClass().removeAll("text-field-foused");
                isInputUnitPrice = false;
                keyboardValue = "";
            }
        });

        group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // newValue is null when no radio is selected, and then the labels are left as they
            // are. Otherwise the unit-price label is rebuilt from the current newUnitPrice with
            // the new unit.
            if (newValue != null) {
                if (newValue == rbOne) {
                    unit = rbOne.getText();
                } else if (newValue == rbTwo) {
                    unit = rbTwo.getText();
                } else if (newValue == rbThree) {
                    unit = rbThree.getText();
                } else if (newValue == rbFour) {
                    unit = rbFour.getText();
                }
                lbProductUnitPrice.setText(String.format("￥%s/%s", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));
                lbUnit.setText(unit);
            }
        });

        // Validates price edits in order: empty text shows 0.00, a lone "-" or "." is rejected,
        // then the price cap and the price × weight cap are checked. A rejected value is put back
        // with setText(oldValue), which fires this listener again with the old text, and that text
        // passes the checks.
        lfiNewBasePrice.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (newValue.isEmpty()) {
                    lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
                    return;
                }

                if (newValue.equals("-") || newValue.equals(".")) {
                    lfiNewBasePrice.getTextField().setText(oldValue);
                    return;
                }

                // compareTo returns 1 only when strictly greater, so 9999999.99 itself is
                // accepted.
                if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
                    lfiNewBasePrice.getTextField().setText(oldValue);
                    CateDialogHelper.showToastDialog("单价设置不能超过9999999.99元", 1);
                    return;
                }

                if (!lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
                    // The cap applies to the amount before discount and coupon. For example, price
                    // 5000000 × weight 2 = 10000000 exceeds 9999999.99, so the price reverts.
                    if (MXUtilsBigDecimal.getBigDecimal(newValue).multiply(MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim())).compareTo(MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
                        lfiNewBasePrice.getTextField().setText(oldValue);
                        CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元", 1);
                        return;
                    }
                }

                // newUnitPrice changes only after every check has passed, so a rejected entry
                // leaves the stored price and the label as they were.
                newUnitPrice = MXUtilsBigDecimal.getBigDecimal(newValue);

                lbProductUnitPrice.setText(String.format("￥%s/%s", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));

                // With no weight yet, the unit price is still stored and labelled, but the total
                // stays 0.00 and basePrice and finalPrice keep their earlier values.
                if (lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
                    lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
                    return;
                }

                basePrice = MXUtilsBigDecimal.getBigDecimal(newValue)
                        .multiply(MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText()));

                // Worked example: price 20 × weight 1.5 gives basePrice 30. With discount 0.8 that
                // is 24, and with coupon 2 finalPrice is 22. A coupon larger than the discounted
                // amount gives a negative result, which onConfirm rejects.
                finalPrice = basePrice
                        .multiply(orderDetailData.getBaseDiscount())
                        .subtract(orderDetailData.getBaseCoupon());

                lbFinalPrice.setText(String.format(rb.getString("format_rmb"), MXUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
            } catch (Exception e) {
            }
        });

        // The same flow as the price listener, with a cap of 9999.999 and an extra format check on
        // the weight.
        lfiInputWeigh.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (newValue.isEmpty()) {
                    lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
                    return;
                }

                if (newValue.equals("-") || newValue.equals(".")) {
                    lfiInputWeigh.getTextField().setText(oldValue);
                    return;
                }

                // Accepts digits with an optional dot and at most three decimals, so "1.2345"
                // fails. On failure the old text is restored and newValue takes that restored
                // text, so the checks below go on with the old weight instead of returning.
                if (!newValue.matches("\\d*([.]\\d{0,3})?$")) {
                    lfiInputWeigh.getTextField().setText(oldValue);
                    newValue = lfiInputWeigh.getTextField().getText().trim();
                }

                // Strictly greater than 9999.999 is rejected, so 9999.999 is allowed.
                if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("9999.999")) == 1) {
                    CateDialogHelper.showToastDialog("重量设置不能超过9999.999单位值", 1);
                    lfiInputWeigh.getTextField().setText(oldValue);
                    return;
                }

                if (!lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
                    if (MXUtilsBigDecimal.getBigDecimal(newValue).multiply(MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim())).compareTo(MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
                        lfiInputWeigh.getTextField().setText(oldValue);
                        CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元", 1);
                        return;
                    }
                }
                // A missing price leaves the total at 0.00. basePrice and finalPrice are not
                // recomputed here, but onConfirm refuses empty fields before it reads them.
                if (lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
                    lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
                    return;
                }

                basePrice = MXUtilsBigDecimal.getBigDecimal(newValue)
                        .multiply(MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText()));

                finalPrice = basePrice
                        .multiply(orderDetailData.getBaseDiscount())
                        .subtract(orderDetailData.getBaseCoupon());

                lbFinalPrice.setText(String.format(rb.getString("format_rmb"), MXUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
            } catch (Exception e) {
            }
        });
    }

    /**
     * Applies the edit only when both fields are filled and finalPrice, the last value the
     * listeners computed, is above zero. Otherwise it shows a toast and leaves the dialog open.
     */
    @FXML
    public void onConfirm() {

        if (lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("最新单价不能为空!", 1);
            return;
        }

        if (lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("菜品重量不能为空!", 1);
            return;
        }

        if (finalPrice.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            // The order is checked before orderDetailData is changed, so when the order is gone
            // the item is left untouched and the dialog closes.
            if (!isOrderFound()) {
                CateDialogHelper.showToastDialog("修改失败", 1);
                close();
                return;
            }
            orderDetailData.setIsPickProduct(0);
            // The weight is rounded half-up to three decimals, the same precision the weight
            // field's format check allows.
            orderDetailData.setWeight(MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim()).setScale(3, BigDecimal.ROUND_HALF_UP));
            orderDetailData.setWeightUnit(unit);
            orderDetailData.setBasePrice(basePrice);
            // The time price is the entered unit price times the item's current discount, passed
            // through bigDecimalFloor_2.
            orderDetailData.setTimePrice(MXUtilsBigDecimal.bigDecimalFloor_2(MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim()).multiply(orderDetailData.getBaseDiscount())));
            // Runs after weight, unit, basePrice and timePrice are written, so these two calls
            // work on the updated item.
            orderDetailData.setTruePrice(orderDetailData.getAmountWithPrivilege());
            orderDetailData.setTrueAmount();

            // For coupon type 2 the discount and coupon are replaced after truePrice and
            // trueAmount are set, so those two values still reflect the old discount.
            if (orderDetailData.getCouponType() == 2) {
                orderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                orderDetailData.setBaseCoupon(orderDetailData.getAmountWithoutPrivilege());
            }

            // Online method 1 sends the edit with the table that holds the order. Any other value
            // sends it with the fast-food order found by order id. Both paths use action 2161.
            if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
                //堂食订单修改
                SubbranchTableData tableData = null;

                for (SubbranchTableData table : CateSerializableManager.getInstance().getSubbranchTableMap().values()) {
                    if (table.getOrderInfoData() != null) {
                        if (table.getOrderInfoData().getId() == orderDetailData.getOrderId()) {
                            tableData = table;
                            break;
                        }
                    }
                }

                // tableData can be null here even after isOrderFound succeeded if the table map
                // changed in between, so this path shows its own failure toast.
                if (tableData != null) {
                    ActionOperateOrder actionOperateDish = new ActionOperateOrder();
                    actionOperateDish.getOrderDetailDataList().add(orderDetailData);
                    actionOperateDish.setTableData(tableData);

                    MixunSocketMain.getInstance().getClient("cate").getWorker()
                            .writeJsonData(new MixunSocketData()
                                    .setAction(2161)
                                    .setData(actionOperateDish));
                } else {
                    CateDialogHelper.showToastDialog("修改失败", 1);
                }
            } else {
                //快餐订单修改
                OrderInfoData orderInfoData = CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(orderDetailData.getOrderId());
                if (orderInfoData != null) {
                    ActionFastOperateOrder actionFastOperateOrder = new ActionFastOperateOrder();
                    actionFastOperateOrder.getOrderDetailDataList().add(orderDetailData);
                    actionFastOperateOrder.setOrderInfoData(orderInfoData);

                    MixunSocketMain.getInstance().getClient("cate").getWorker()
                            .writeJsonData(new MixunSocketData()
                                    .setAction(2161)
                                    .setData(actionFastOperateOrder));
                } else {
                    CateDialogHelper.showToastDialog("修改失败", 1);
                }
            }

            // The dialog closes whether the message was sent or a failure toast was shown.
            close();
        } else {
            CateDialogHelper.showToastDialog("商品总额不能为零!", 1);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    /**
     * Uses the same lookup as onConfirm: it scans the tables for a matching order id under online
     * method 1, and otherwise looks the id up in the order map.
     */
    private boolean isOrderFound() {
        if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
            for (SubbranchTableData table : CateSerializableManager.getInstance().getSubbranchTableMap().values()) {
                if (table.getOrderInfoData() != null && table.getOrderInfoData().getId() == orderDetailData.getOrderId()) {
                    return true;
                }
            }
            return false;
        }
        return CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(orderDetailData.getOrderId()) != null;
    }

    /**
     * Must be called before the user edits anything, because the text listeners read the discount
     * and coupon from orderDetailData. The order of the steps matters: the price field is filled,
     * then the unit radio is set, and the weight comes last.
     */
    public void setOrderDetailData(OrderDetailData orderDetailData) {
        this.orderDetailData = orderDetailData;
        lbProductName.setText(orderDetailData.getProductName());

        // The unit price is basePrice divided by weight, rounded half-up to two decimals, so
        // basePrice 30 at weight 1.5 gives 20.00. A zero weight shows 0.00 instead of dividing by
        // zero.
        lbProductUnitPrice.setText(String.format("￥%s/%s",
                orderDetailData.getWeight().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getBasePrice().divide(orderDetailData.getWeight(), 2, BigDecimal.ROUND_HALF_UP)), orderDetailData.getWeightUnit()));

        StringBuilder sb = new StringBuilder();

        // A discount below 1 is shown as a percentage. For example, 0.85 × 100 gives 85, shown
        // inside the 折 tag.
        if (orderDetailData.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) == -1) {
            sb.append(String.format("【%s折】", MXUtilsBigDecimal.bigDecimal2String_0(orderDetailData.getBaseDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))));
        }

        // The coupon tag is added only when the coupon is above zero, so a plain item leaves this
        // label empty.
        if (orderDetailData.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            sb.append(String.format("【优惠%s元】", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getBaseCoupon())));
        }

        lbProductWeighUnit.setText(sb.toString());

        if (orderDetailData.getWeight().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            // For a zero weight the whole basePrice goes into the price field. Setting the text
            // fires the price listener, which stores newUnitPrice before the radio selection below
            // relabels the unit price.
            lfiNewBasePrice.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getBasePrice()));
        } else {
            lfiNewBasePrice.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getBasePrice().divide(orderDetailData.getWeight(), 2, BigDecimal.ROUND_HALF_UP)));
        }

        // A unit is preselected only when it matches one of the four radio texts. Otherwise no
        // toggle fires and unit keeps the item's own unit.
        unit = orderDetailData.getWeightUnit();
        // setSelected fires the group listener only when the selection actually changes. That
        // listener writes the same unit again and redraws the unit-price label with the
        // newUnitPrice just set.
        if (orderDetailData.getWeightUnit().equals(rbOne.getText())) {
            rbOne.setSelected(true);
        } else if (orderDetailData.getWeightUnit().equals(rbTwo.getText())) {
            rbTwo.setSelected(true);
        } else if (orderDetailData.getWeightUnit().equals(rbThree.getText())) {
            rbThree.setSelected(true);
        } else if (orderDetailData.getWeightUnit().equals(rbFour.getText())) {
            rbFour.setSelected(true);
        }

        if (orderDetailData.getProductData() != null) {
            // A thumbnail that is null, empty or the text "null" gets the placeholder image. A
            // named thumbnail is used only if its file exists in the image cache, and otherwise
            // the button style is left unchanged.
            if (orderDetailData.getProductData().getThumbnail() != null && !(orderDetailData.getProductData().getThumbnail().equals("")) && !(orderDetailData.getProductData().getThumbnail().equals("null"))) {
                File sf = new File("data/cache/image//" + orderDetailData.getProductData().getThumbnail());
                if (sf.exists()) {
                    productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataURL("").toExternalForm() + "/cache/image/" + orderDetailData.getProductData().getThumbnail()));
                }
            } else {
                productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
            }

        } else {
            productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
        }

        // The weight is filled last so its listener finds the price field already set and computes
        // the final amount shown on open.
        lfiInputWeigh.getTextField().setText(orderDetailData.getWeight().toString());
    }

    /**
     * Handles the keypad for whichever field last gained focus. It reads that field's current
     * text, appends the pressed button's text or removes the last character for btnDel, and writes
     * the result back, where the field's text listener validates it. For example, "12" plus key
     * "5" becomes "125". With neither field focused, nothing is written.
     */
    @FXML
    private void onClick(ActionEvent btn) {

        if (isInputUnitPrice) {
            keyboardValue = lfiNewBasePrice.getTextField().getText().trim();
        } else if (isInputWeight) {
            keyboardValue = lfiInputWeigh.getTextField().getText().trim();
        }

        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            // Deleting from an empty value does nothing, which avoids calling substring with a
            // negative end.
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        if (isInputUnitPrice) {
            lfiNewBasePrice.getTextField().setText(keyboardValue.trim());
        } else if (isInputWeight) {
            lfiInputWeigh.getTextField().setText(keyboardValue.trim());
        }
    }
}
