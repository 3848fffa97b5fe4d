/*
 * Fills one order-detail row of a found self-pickup order from an OrderDetailData item. Its logic
 * matches the takeout detail cell, but it has no package or weigh badges. Count and price go
 * through templates read from the labels, and a coupon shows only when it is above zero.
 * initialize captures six label texts as format templates, and initView fills them in. When the
 * ConfirmTakeoutOrderDialog controller exists and is showing, the item's method and property texts
 * are rebuilt. Package lines with order id 0 get their property and method prices recomputed on
 * the item.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.controller.dialog.ConfirmTakeoutOrderDialog;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;

public class TakeselfFoundOrderDetailsCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/takeself_found_order_details_list_cell";

    @FXML
    private Label labelName;
    @FXML
    private Label labelNumber;
    @FXML
    private Label labelPrice;
    @FXML
    private Label lbIsGift;
    @FXML
    private Label lbIsHage;
    @FXML
    private Label lbIsTemp;
    @FXML
    private Label lbIsTimePrice;
    @FXML
    private Label lbIsUndo;
    @FXML
    private Label lbWeightPrice;
    @FXML
    private Label lbWeight;
    @FXML
    private Label lbMothod;
    @FXML
    private Label lbProperty;
    @FXML
    private Label lbCouponAmount;
    @FXML
    private Label lbDiscountAmount;
    @FXML
    private Label lbRemark;
    @FXML
    private Label lbIsBack;
    /**
     * Templates read from the FXML text in initialize. initView formats them and overwrites the
     * labels, so they must be captured first.
     */
    private String labelNumberText;
    private String labelPriceText;
    private String lbMothodText;
    private String lbPropertyText;
    private String lbCouponAmountText;
    private String lbDiscountAmountText;
    @FXML
    private Separator stBackProduct;

    /**
     * Must run before initView, because every template here feeds String.format there.
     */
    public void initialize(URL location, ResourceBundle resources) {
        this.labelNumberText = this.labelNumber.getText();
        this.labelPriceText = this.labelPrice.getText();
        this.lbMothodText = this.lbMothod.getText();
        this.lbPropertyText = this.lbProperty.getText();
        this.lbCouponAmountText = this.lbCouponAmount.getText();
        this.lbDiscountAmountText = this.lbDiscountAmount.getText();
    }

    /**
     * Count and price are written here and written again at the end for items without a package
     * id.
     */
    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {

        this.labelName.setText(data.getProductName());
        this.labelNumber.setText(String.format(this.labelNumberText, data.getCount()));
        // This price is the unit amountWithPrivilege, not multiplied by count.
        this.labelPrice.setText(String.format(this.labelPriceText, MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege())));
        lbIsGift.setManaged(data.getCouponType() == 2);
        lbIsGift.setVisible(data.getCouponType() == 2);
        lbIsTemp.setManaged(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
        lbIsTemp.setVisible(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
        lbIsTimePrice.setManaged(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
        lbIsTimePrice.setVisible(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
        // Shown only when status equals 3.
        lbIsHage.setManaged(data.getStatus() == 3);
        lbIsHage.setVisible(data.getStatus() == 3);
        // Shown whenever the item is not a printed split order.
        lbIsUndo.setManaged(!data.isPrintSplitOrder());
        lbIsUndo.setVisible(!data.isPrintSplitOrder());
        // getRemark must not be null. The text is set even when the label stays hidden.
        lbRemark.setText(String.format("备注：%s", data.getRemark()));
        lbRemark.setVisible(!data.getRemark().isEmpty());
        lbRemark.setManaged(!data.getRemark().isEmpty());
        // A zero count shows the back label together with its separator.
        lbIsBack.setManaged(data.getCount() == 0);
        lbIsBack.setVisible(data.getCount() == 0);
        stBackProduct.setManaged(data.getCount() == 0);
        stBackProduct.setVisible(data.getCount() == 0);
        // Both weight labels start hidden. The blocks below reveal them case by case.
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);
        lbWeight.setManaged(false);
        lbWeight.setVisible(false);
        // Requires timePrice strictly above zero. For example, 20, kg and 1.5 give "20元/kg" and
        // "1.5kg", with no "共" prefix.
        if (data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s", data.getTimePrice(), data.getWeightUnit()));
            lbWeight.setText(String.format("%s%s", data.getWeight(), data.getWeightUnit()));
        }
        // A pick product overwrites the weight text set above, for example "【约1.5kg】".
        if (data.getIsPickProduct() == MixunTableData.TRUE) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", data.getWeight(), data.getWeightUnit()));
        }
        // The method text is rebuilt only while that dialog is showing. Otherwise the stored value
        // is used, and it must not be null.
        if (MXController.getController(ConfirmTakeoutOrderDialog.class) != null
                && MXController.getController(ConfirmTakeoutOrderDialog.class).isShowing()) {
            data.setMethodText(data.createMethodText());
        }
        if (!data.getMethodText().trim().isEmpty()) {
            String methodText = String.format(this.lbMothodText, data.getMethodText());

            this.lbMothod.setText(methodText);
            this.lbMothod.setManaged(true);
            this.lbMothod.setVisible(true);
        } else {
            this.lbMothod.setManaged(false);
            this.lbMothod.setVisible(false);
        }
        // Property text follows the same rule: rebuilt only while the dialog is showing.
        if (MXController.getController(ConfirmTakeoutOrderDialog.class) != null
                && MXController.getController(ConfirmTakeoutOrderDialog.class).isShowing()) {
            data.setPropertyText(data.createPropertyText());
        }
        if (!data.getPropertyText().trim().isEmpty()) {
            String propertyText = String.format(this.lbPropertyText, data.getPropertyText());

            this.lbProperty.setText(propertyText);
            this.lbProperty.setManaged(true);
            this.lbProperty.setVisible(true);
        } else {
            this.lbProperty.setManaged(false);
            this.lbProperty.setVisible(false);
        }
        // Only a coupon above zero shows. Zero or negative hides it.
        if (data.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbCouponAmount.setText(String.format(this.lbCouponAmountText, data.getBaseCoupon()));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        } else {
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }
        // Discount is basePrice × (1 − baseDiscount), for example 18 × 0.15 = 2.70. A discount of
        // exactly 1 hides the label.
        if (data.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {
            lbDiscountAmount.setText(String.format(this.lbDiscountAmountText, MXUtilsBigDecimal.bigDecimalFloor_2(data.getBasePrice().multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(data.getBaseDiscount())))));
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        } else {
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
        }
        // These prices are written back to the item only. No label here reads them.
        if (data.getIsPackage() == MixunTableData.TRUE && data.getOrderId() == 0L) {
            data.setPropertyPrice(data.calculatePropertyPrice());
            data.setMethodPrice(data.calculateMethodPrice());
        }
        // With no package id, a negative amount shows as "0.00" inside the price template.
        // Otherwise the amount goes in with two decimals.
        if (data.getPackageId() == 0L) {
            this.labelNumber.setText(String.format(this.labelNumberText, data.getCount()));
            this.labelPrice.setText(String.format(this.labelPriceText, data.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege())));
        }
    }
}
