/*
 * Fills one line-item row of a takeout order from an OrderDetailData. The row shows count, name,
 * price, flag tags, weight, method and property text, coupon and discount amounts, and remark.
 * Each optional label is toggled through managed and visible together, so hidden labels take no
 * layout space. initView formats several labels with templates that initialize captures from their
 * FXML text, so it depends on initialize having run first. While a ConfirmTakeoutOrderDialog
 * controller exists and is showing, initView also regenerates the item's method and property text
 * and stores them back on the data object.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.ConfirmTakeoutOrderDialog;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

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
     * format templates taken from the labels' initial text
     */
    private String lbMothodText;
    private String lbPropertyText;
    private String lbCouponAmountText;
    private String lbDiscountAmountText;

    @FXML
    private Separator stBackProduct;

    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {
        // The first price is the amount with privilege times the count, so 12.5 × 2 gives 25. The
        // block at the end replaces this for items whose packageId is 0.
        lbTakeoutDetailCount.setText(String.valueOf(data.getCount()));
        lbTakeoutDetailName.setText(data.getProductName());
        lbTakeoutDetailPrice.setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege()
                .multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount())))));
        lbIsPackage.setManaged(data.getIsPackage() == 1);
        lbIsPackage.setVisible(data.getIsPackage() == 1);
        // Here && binds tighter than ||. The tag shows when the time price is non-null and above
        // zero, or when the item is a picked product.
        lbIsWeigh.setManaged(data.getTimePrice() != null &&
                data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1
                || data.getIsPickProduct() == 1);
        lbIsWeigh.setVisible(data.getTimePrice() != null &&
                data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1
                || data.getIsPickProduct() == 1);
        lbIsGift.setManaged(data.getCouponType() == 2);
        lbIsGift.setVisible(data.getCouponType() == 2);
        lbIsTemp.setManaged(data.getProductType() == 3);
        lbIsTemp.setVisible(data.getProductType() == 3);
        lbIsTimePrice.setManaged(data.getProductType() == 2);
        lbIsTimePrice.setVisible(data.getProductType() == 2);
        lbIsHage.setManaged(data.getStatus() == 3);
        lbIsHage.setVisible(data.getStatus() == 3);
        // The undo tag shows for every item that is not marked print-split.
        lbIsUndo.setManaged(!data.isPrintSplitOrder());
        lbIsUndo.setVisible(!data.isPrintSplitOrder());
        lbRemark.setText(String.format("备注：%s", data.getRemark()));
        // An empty remark hides the label. getRemark is dereferenced directly, so it must not be
        // null.
        lbRemark.setVisible(!data.getRemark().isEmpty());
        lbRemark.setManaged(!data.getRemark().isEmpty());
        // A count of zero marks a returned item, and only then do the back tag and its separator
        // appear.
        lbIsBack.setManaged(data.getCount() == 0);
        lbIsBack.setVisible(data.getCount() == 0);
        stBackProduct.setManaged(data.getCount() == 0);
        stBackProduct.setVisible(data.getCount() == 0);
        // init weigh
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);
        lbWeight.setManaged(false);
        lbWeight.setVisible(false);
        if (data.getTimePrice() != null &&
                data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            // With a time price of 8.5, a weight of 2 and unit kg, the labels read "8.5元/kg" and
            // "共2kg".
            lbWeightPrice.setText(String.format("%s元/%s", data.getTimePrice(),
                    data.getWeightUnit()));
            lbWeight.setText(String.format("共%s%s", data.getWeight(),
                    data.getWeightUnit()));
        }
        // A picked product shows an approximate weight. When the time-price branch also applied,
        // this replaces that weight text but keeps the unit-price label.
        if (data.getIsPickProduct() == 1) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", data.getWeight(),
                    data.getWeightUnit()));
        }
        // init method
        if (MXController.getController(ConfirmTakeoutOrderDialog.class) != null
                && ((ConfirmTakeoutOrderDialog) (Object) MXController.getController(ConfirmTakeoutOrderDialog.class))
                .isShowing())
            data.setMethodText(data.createMethodText());
        if (!data.getMethodText().trim().isEmpty()) {
            // lbMothodText is the template captured in initialize, and the method text fills its
            // single format argument.
            String methodText = String.format(lbMothodText, data.getMethodText());
            lbMothod.setText(methodText);
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        } else {
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }
        // init property
        if (MXController.getController(ConfirmTakeoutOrderDialog.class) != null
                && ((ConfirmTakeoutOrderDialog) (Object) MXController.getController(ConfirmTakeoutOrderDialog.class))
                .isShowing())
            data.setPropertyText(data.createPropertyText());
        if (!data.getPropertyText().trim().isEmpty()) {
            String propertyText = String.format(lbPropertyText, data.getPropertyText());
            lbProperty.setText(propertyText);
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        } else {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }

        // init coupon amount
        if (data.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
            lbCouponAmount.setText(String.format(lbCouponAmountText, data.getBaseCoupon()));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        } else {
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }

        // init discount amount
        if (data.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {
            lbDiscountAmount.setText(String.format(lbDiscountAmountText, MXUtilsBigDecimal.
                    bigDecimalFloor_2(data.getBasePrice().multiply(MXUtilsBigDecimal.getBigDecimal("1")
                            .subtract(data.getBaseDiscount())))));
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        } else {
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
        }

        // init order price
        if (data.getIsPackage() == MixunTableData.TRUE && data.getOrderId() == 0) {
            data.setPropertyPrice(data.calculatePropertyPrice());
            data.setMethodPrice(data.calculateMethodPrice());
        }
        // For items whose packageId is 0, the multiplied price is replaced by the plain amount
        // with privilege, and a negative amount shows as "￥0.00". The count is written again with
        // the same value.
        if (data.getPackageId() == 0) {
            lbTakeoutDetailPrice.setText(String.format("￥%s", data.getAmountWithPrivilege()
                    .compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                    ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege())));
            lbTakeoutDetailCount.setText(String.valueOf(data.getCount()));
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // These four labels' FXML text is saved before initView overwrites it, so each row formats
        // from the original template and not from an earlier row's text.
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
        lbCouponAmountText = lbCouponAmount.getText();
        lbDiscountAmountText = lbDiscountAmount.getText();
    }
}
