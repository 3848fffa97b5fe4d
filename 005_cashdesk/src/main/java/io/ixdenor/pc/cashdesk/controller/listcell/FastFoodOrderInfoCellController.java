/*
 * Fills one row of the fast-food order list from an OrderDetailData: the name with a pending or
 * submitted icon, the price, the count or weight, flag labels, method and property text, coupon
 * and discount amounts, and the remark. initialize must run first, to save the FXML text of the
 * method, property, coupon and discount labels as format patterns. initView also writes back to
 * the item: it regenerates the method and property text and, for an unsubmitted package,
 * recalculates the property and method prices. Package item rows (nonzero packageId) show no price
 * or count and are drawn in purple.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;

/**
 * 点单详情产品列表
 */
public class FastFoodOrderInfoCellController implements MXListCellController<OrderDetailData> {
    public static final String PANE_NAME = "listcell/fast_food_order_info_list_cell";

    @FXML
    private Label labelName;
    @FXML
    private Label labelPrice;
    @FXML
    private Label labelCount;
    @FXML
    private Label lbIsGift;
    @FXML
    private Label lbIsHage;
    @FXML
    private Label lbIsTemp;
    @FXML
    private Label lbIsTimePrice;
    @FXML
    private Label lbIsUndo;//标记已撤销
    //多规格显示
    @FXML
    private Label lbWeightPrice;
    //约重的显示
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

    @FXML
    private Label lbWeighProduct;
    /**
     * 判断是否有打折
     */
    @FXML
    private Label lbIsOrderDiscount;


    /**
     * The patterns are captured once here because initView overwrites these labels' text with
     * filled-in values.
     */
    public void initialize(URL location, ResourceBundle resources) {
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
        lbCouponAmountText = lbCouponAmount.getText();
        lbDiscountAmountText = lbDiscountAmount.getText();
    }


    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {
        labelName.setText(item.getProductName());

        // An orderId of 0 means the item has not been submitted yet, so it gets the pending icon;
        // any other id gets the submitted icon.
        if (item.getOrderId() == 0) {//还没点单，还没提交，保存在本地列表中
            labelName.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_pending16_icon.png")));
        } else {
            labelName.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_submitted16_icon.png")));
        }
        lbIsGift.setManaged(item.getCouponType() == 2);
        lbIsGift.setVisible(item.getCouponType() == 2);

        lbIsTemp.setManaged(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
        lbIsTemp.setVisible(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
        lbIsTimePrice.setManaged(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
        lbIsTimePrice.setVisible(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
        lbIsHage.setManaged(item.getStatus() == 3);
        lbIsHage.setVisible(item.getStatus() == 3);
        lbIsUndo.setManaged(!item.isPrintSplitOrder());
        lbIsUndo.setVisible(!item.isPrintSplitOrder());

        lbRemark.setText(String.format("备注：%s", item.getRemark()));
        lbRemark.setVisible(!item.getRemark().isEmpty());
        lbRemark.setManaged(!item.getRemark().isEmpty());
        // A count of zero shows the back label. The separator shows both for a zero count and for
        // items flagged back-temp.
        lbIsBack.setManaged(item.getCount() == 0);
        lbIsBack.setVisible(item.getCount() == 0);
        stBackProduct.setManaged(item.getCount() == 0 || item.isBackTemp());
        stBackProduct.setVisible(item.getCount() == 0 || item.isBackTemp());
        /****************************对约重及多规格显示************************************/
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);
        lbWeight.setManaged(false);
        lbWeight.setVisible(false);
        boolean isWeighProduct = false;//判断是否有约重的产品
        // A time price strictly above zero makes this a weighed row. Both weight labels show, e.g.
        // price 30 with unit U reads 30元/U, and lbWeighProduct takes the place of the plain count.
        if (item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s", item.getTimePrice(), item.getWeightUnit()));
            lbWeight.setText(String.format("%s%s", item.getWeight(), item.getWeightUnit()));
            isWeighProduct = true;
        }
        lbWeighProduct.setManaged(isWeighProduct);
        lbWeighProduct.setVisible(isWeighProduct);
        labelCount.setManaged(!isWeighProduct);
        labelCount.setVisible(!isWeighProduct);
        // Pick products force the weight label on and replace its text with the bracketed
        // approximate form, overriding the text set above.
        if (item.getIsPickProduct() == MixunTableData.TRUE) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", item.getWeight(), item.getWeightUnit()));
        }

        item.createMethodText().isEmpty();
        // The method text is rebuilt from the item and stored back on it before use. lbMothodText
        // is the saved pattern, and blank text hides the label.
        item.setMethodText(item.createMethodText());
        if (!item.getMethodText().trim().isEmpty()) {
            String methodText = String.format(lbMothodText, item.getMethodText());
            lbMothod.setText(methodText);
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        } else {
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }

        // The property text is rebuilt and stored on the item in the same way, using
        // lbPropertyText as its pattern.
        item.setPropertyText(item.createPropertyText());
        if (!item.getPropertyText().trim().isEmpty()) {
            String propertyText = String.format(lbPropertyText, item.getPropertyText());
            lbProperty.setText(propertyText);
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        } else {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }

        // The coupon label shows only for a base coupon strictly above zero, formatted into the
        // saved coupon pattern.
        if (item.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbCouponAmount.setText(String.format(lbCouponAmountText, item.getBaseCoupon()));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        } else {
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }

        // Any base discount other than 1 shows the amount taken off: basePrice × (1 − discount),
        // floored to two decimals, so 20 at 0.85 gives 3.00.
        if (item.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {
            lbDiscountAmount.setText(String.format(lbDiscountAmountText, MXUtilsBigDecimal.bigDecimalFloor_2(
                    item.getBasePrice().multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract
                            (item.getBaseDiscount())))));
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        } else {
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
        }

        // 未提交的套餐重新计算属性和做法价格
        if (item.getIsPackage() == MixunTableData.TRUE && item.getOrderId() == 0) {
            item.setPropertyPrice(item.calculatePropertyPrice());
            item.setMethodPrice(item.calculateMethodPrice());
        }


        // A packageId of 0 marks a row that stands on its own and shows a price and count; other
        // values are items inside a package.
        if (item.getPackageId() == 0) {

            /**
             * 判断订单详情是否享受了折扣，并显示
             */
            lbIsOrderDiscount.setManaged(item.getIsOrderDiscount() == MixunTableData.FALSE);
            lbIsOrderDiscount.setVisible(item.getIsOrderDiscount() == MixunTableData.FALSE);

            // A negative amount with privilege is shown as 0.00.
            labelPrice.setText(String.format("￥%s", item.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
            labelCount.setText(String.valueOf(item.getCount()));
            // For a fully returned or back-temp item, the count column shows cancelled plus
            // refunded, e.g. 2 + 1 shows 3.
            if (item.getCount() == 0 || item.isBackTemp()) {//退空
                labelCount.setText(String.valueOf(item.getCancelCount() + item.getRefundCount()));
            }
            labelName.setStyle("-fx-text-fill: rgb(0,0,0); ");
            // Styles are set again on every call. PRODUCT_TYPE_MORE_METHOD rows lose the icon and
            // get orange text with a 16px left padding, and weighed rows get a red name and price.
            if (item.getProductType() == ApplicationConfig.PRODUCT_TYPE_MORE_METHOD) {
                labelName.setGraphic(null);
                labelName.setStyle("-fx-text-fill: rgb(244,165,108); -fx-padding: 0.0 0.0 0.0 16.0;");
                labelPrice.setStyle("-fx-text-fill: rgb(244,165,108);");
                labelCount.setStyle("-fx-text-fill: rgb(244,165,108);");
            } else {
                labelName.setStyle("-fx-text-fill: rgb(0,0,0); -fx-padding: 0.0;");
                labelPrice.setStyle("-fx-text-fill: rgb(0,0,0);");
                labelCount.setStyle("-fx-text-fill: rgb(0,0,0);");
                if (isWeighProduct) {//如果为约重则名称和价格格外标记
                    labelName.setStyle("-fx-text-fill: red;");
                    labelPrice.setStyle("-fx-text-fill: red;");
                }
            }
        } else {

            labelPrice.setText("");
            labelCount.setText("");

            // Package item rows also clear the icon and hide the order-discount flag.
            labelName.setStyle("-fx-text-fill: #ac21e0; ");

            labelName.setGraphic(null);
            lbIsOrderDiscount.setManaged(false);
            lbIsOrderDiscount.setVisible(false);
        }

    }

    private String lbMothodText;
    private String lbPropertyText;
    private String lbCouponAmountText;
    private String lbDiscountAmountText;
    /**
     * Shown for items with a zero count or flagged back-temp.
     */
    @FXML
    private Separator stBackProduct;
}
