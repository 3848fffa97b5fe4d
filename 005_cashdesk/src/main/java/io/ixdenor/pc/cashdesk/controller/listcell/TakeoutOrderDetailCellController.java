/*
 * Fills one order-detail row of a list from an OrderDetailData item, with count, name, price,
 * badges, weight, method, property, coupon, discount and remark. initialize keeps the FXML text of
 * four labels as format templates, and initView later fills those templates with the item's
 * values. Each optional label is shown or hidden by setting managed and visible together, so a
 * hidden label also gives up its layout space. While the ConfirmTakeoutOrderDialog controller
 * exists and is showing, initView rebuilds the item's method and property texts. For a package
 * line with order id 0 it also recomputes the item's property and method prices, so the call
 * writes back into the data object.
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

public class TakeoutOrderDetailCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/takeout_order_detail_list_cell";

    @FXML
    private Label lbTakeoutDetailCount;
    @FXML
    private Label lbTakeoutDetailName;
    @FXML
    private Label lbTakeoutDetailPrice;
    @FXML
    private Label lbIsPackage;
    @FXML
    private Label lbIsWeigh;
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
     * Templates taken from the labels' FXML text. They must be read before initView overwrites
     * that text, or later rows would be formatted from an already filled-in string.
     */
    private String lbMothodText;
    private String lbPropertyText;
    private String lbCouponAmountText;
    private String lbDiscountAmountText;
    @FXML
    private Separator stBackProduct;

    /**
     * Badges and extra lines are each decided from the item on its own. The price and count set
     * first are set again at the end when the item has no package id.
     */
    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {

        lbTakeoutDetailCount.setText(String.valueOf(data.getCount()));
        lbTakeoutDetailName.setText(data.getProductName());
        // Line total is amountWithPrivilege times count. For example, 12.5 × 2 gives 25.00. Only
        // rows with a non-zero package id keep this value, because the block at the end replaces
        // it otherwise.
        lbTakeoutDetailPrice.setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount())))));
        lbIsPackage.setManaged(data.getIsPackage() == MixunTableData.TRUE);
        lbIsPackage.setVisible(data.getIsPackage() == MixunTableData.TRUE);
        // The badge shows when timePrice is strictly above zero (compareTo returns 1) or when the
        // item is a pick product. A null timePrice skips the first test and falls through to the
        // pick check.
        lbIsWeigh.setManaged((data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) || data.getIsPickProduct() == MixunTableData.TRUE);
        lbIsWeigh.setVisible((data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) || data.getIsPickProduct() == MixunTableData.TRUE);
        lbIsGift.setManaged(data.getCouponType() == 2);
        lbIsGift.setVisible(data.getCouponType() == 2);
        lbIsTemp.setManaged(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
        lbIsTemp.setVisible(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
        lbIsTimePrice.setManaged(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
        lbIsTimePrice.setVisible(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
        lbIsHage.setManaged(data.getStatus() == 3);
        lbIsHage.setVisible(data.getStatus() == 3);
        lbIsUndo.setManaged(!data.isPrintSplitOrder());
        lbIsUndo.setVisible(!data.isPrintSplitOrder());
        // The text is set even when the remark is hidden. getRemark must not be null, since
        // isEmpty is called on it.
        lbRemark.setText(String.format("备注：%s", data.getRemark()));
        lbRemark.setVisible(!data.getRemark().isEmpty());
        lbRemark.setManaged(!data.getRemark().isEmpty());
        // A count of zero shows both the back label and its separator.
        lbIsBack.setManaged(data.getCount() == 0);
        lbIsBack.setVisible(data.getCount() == 0);
        stBackProduct.setManaged(data.getCount() == 0);
        stBackProduct.setVisible(data.getCount() == 0);
        // Both weight labels start hidden, and each of the two cases below reveals only what it
        // needs.
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);
        lbWeight.setManaged(false);
        lbWeight.setVisible(false);
        // For example, timePrice 20, unit kg and weight 1.5 give "20元/kg" and "共1.5kg". If the
        // item is also a pick product, the next block replaces the weight text with "【约1.5kg】".
        if (data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s", data.getTimePrice(), data.getWeightUnit()));
            lbWeight.setText(String.format("共%s%s", data.getWeight(), data.getWeightUnit()));
        }
        if (data.getIsPickProduct() == MixunTableData.TRUE) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", data.getWeight(), data.getWeightUnit()));
        }
        // The method text is rebuilt only while that dialog is showing. Otherwise the text already
        // stored on the item is used. Either way getMethodText must not return null for the trim
        // below.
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
        // Same rule as for the method text: rebuilt into the item only while the dialog is
        // showing.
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
        // Any non-zero coupon shows, negative values included.
        if (data.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
            lbCouponAmount.setText(String.format(this.lbCouponAmountText, data.getBaseCoupon()));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        } else {
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }
        if (data.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {
            // The discount amount is basePrice × (1 − baseDiscount), passed through
            // bigDecimalFloor_2. For example, 18 × (1 − 0.85) = 2.70. A discount of exactly 1
            // hides the label.
            lbDiscountAmount.setText(String.format(this.lbDiscountAmountText, MXUtilsBigDecimal.bigDecimalFloor_2(data.getBasePrice().multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(data.getBaseDiscount())))));
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        } else {
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
        }
        // These recomputed prices are stored on the item only. No label in this row reads them.
        if (data.getIsPackage() == MixunTableData.TRUE && data.getOrderId() == 0L) {
            data.setPropertyPrice(data.calculatePropertyPrice());
            data.setMethodPrice(data.calculateMethodPrice());
        }
        // The price is the unit amountWithPrivilege with a "￥" prefix, not multiplied by count,
        // and a negative amount shows as "￥0.00". For example, amount 12.5 with count 2 gives
        // "￥12.50" in place of the 25.00 set earlier.
        if (data.getPackageId() == 0L) {
            lbTakeoutDetailPrice.setText(String.format("￥%s", data.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege())));
            lbTakeoutDetailCount.setText(String.valueOf(data.getCount()));
        }
    }

    /**
     * Must run before initView: the templates read here are passed to String.format, and a null
     * template there would throw.
     */
    public void initialize(URL location, ResourceBundle resources) {
        this.lbMothodText = this.lbMothod.getText();
        this.lbPropertyText = this.lbProperty.getText();
        this.lbCouponAmountText = this.lbCouponAmount.getText();
        this.lbDiscountAmountText = this.lbDiscountAmount.getText();
    }

    
}
