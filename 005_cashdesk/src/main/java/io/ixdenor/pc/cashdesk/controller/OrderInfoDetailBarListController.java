/*
 * Renders one order-detail line. The label texts loaded from FXML for method, property, coupon and
 * discount are saved in initialize as String.format templates. setValue then fills the text fields
 * and toggles every badge and extra line from an OrderDetailData. Each optional label is switched
 * through both managed and visible, so hidden labels take up no layout space. Price is written
 * twice: first from the amount without privilege, then, only for items outside a package, from the
 * privileged amount.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;

public class OrderInfoDetailBarListController implements Initializable {


    @FXML
    private Label lbBarIndex;
    @FXML
    private Label lbBarProductName;
    @FXML
    private Label lbBarProductCount;
    @FXML
    private Label lbBarCoupon;
    @FXML
    private Label lbBarPrice;
    @FXML
    private Label lbBarCreateTime;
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
    private Label lbIsBack;

    @FXML
    private Label lbMothod;
    @FXML
    private Label lbProperty;
    @FXML
    private Label lbWeightPrice;
    @FXML
    private Label lbWeight;
    @FXML
    private Label lbCouponAmount;
    @FXML
    private Label lbDiscountAmount;
    @FXML
    private Label lbRemark;
    @FXML
    private Label lbCancalReason;
    @FXML
    private Label lbGiftReason;

    @FXML
    private Separator stBackProduct;

    /**
     * These are template copies taken in initialize, so repeated setValue calls keep formatting
     * from the original FXML text.
     */
    private String lbMothodText;
    private String lbPropertyText;
    private String lbCouponAmountText;
    private String lbDiscountAmountText;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
        lbCouponAmountText = lbCouponAmount.getText();
        lbDiscountAmountText = lbDiscountAmount.getText();
    }

    /**
     * The index is zero-based, so the first row shows 1. The item must not be null, and its create
     * time, remark, method text, property text, base coupon, base discount and base price are
     * dereferenced without checks.
     */
    public void setValue(int index, OrderDetailData item) {
        /** 序号 **/
        lbBarIndex.setText(String.valueOf(index + 1));
        // A packageId of 0 marks an item that is not part of a package. Package sub-items keep
        // their row but hide the number.
        lbBarIndex.setVisible(item.getPackageId() == 0L);

        /** 商品名称 **/
        lbBarProductName.setText(item.getProductName());
        lbBarProductCount.setText(String.valueOf(item.getCount()));

        /** 优惠 **/
        lbBarCoupon.setText(String.format("￥%s",
                MXUtilsBigDecimal.bigDecimal2String_2(item.getPrivilege())));

        /** 单价 **/
        lbBarPrice.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item
                .getAmountWithoutPrivilege())));

        /** 下单时间 **/
        lbBarCreateTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(),
                "yyyy-MM-dd HH:mm"));

        /** 是否为套餐 **/
        lbIsPackage.setManaged(item.getIsPackage() == MixunTableData.TRUE);
        // Pairing setManaged with setVisible makes a hidden badge drop out of layout instead of
        // leaving a gap. The same pattern is used for every optional label below.
        lbIsPackage.setVisible(item.getIsPackage() == MixunTableData.TRUE);

        /** 是否为称重商品 **/
        lbIsWeigh.setManaged(item.getTimePrice() != null && item.getTimePrice().compareTo
                        (MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 || item
                .getIsPickProduct() == MixunTableData.TRUE);
        // Because && binds tighter than ||, the badge shows when timePrice is non-null and
        // strictly positive, or when the item is a pick product.
        lbIsWeigh.setVisible(item.getTimePrice() != null && item.getTimePrice().compareTo
                        (MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 || item
                .getIsPickProduct() == MixunTableData.TRUE);

        /** 是否为赠送商品 **/
        lbIsGift.setManaged(item.getCouponType() == 2);
        lbIsGift.setVisible(item.getCouponType() == 2);
        // couponType 2 both raises the gift badge and reveals the reason line. An empty or null
        // reason shows a fixed "none" text.
        if (item.getCouponType() == 2) {
            lbGiftReason.setManaged(true);
            lbGiftReason.setVisible(true);
            if (item.getGiftReasonText() != null && !item.getGiftReasonText().isEmpty()) {
                lbGiftReason.setText(String.format("赠送理由:%s", item.getGiftReasonText()));
            } else {
                lbGiftReason.setText("赠送理由:无");
            }
        } else {
            lbGiftReason.setManaged(false);
            lbGiftReason.setVisible(false);
        }

        /** 是否为临时商品 **/
        lbIsTemp.setManaged(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
        lbIsTemp.setVisible(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);

        /** 是否为时时价商品 **/
        lbIsTimePrice.setManaged(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
        lbIsTimePrice.setVisible(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);

        /** 是否为划单商品 **/
        lbIsHage.setManaged(item.getStatus() == 3);
        // Status 3 is the only value that shows this badge.
        lbIsHage.setVisible(item.getStatus() == 3);

        /** 是否是已点菜根据此标识 **/
        lbIsUndo.setManaged(!item.isPrintSplitOrder());
        // The badge shows while the item has not been printed as a split order.
        lbIsUndo.setVisible(!item.isPrintSplitOrder());

        /** 是否为退菜商品 **/
        lbIsBack.setManaged(item.getCount() == 0);
        // A count of 0 alone drives the return badge, the cancel-reason line and the separator
        // below.
        lbIsBack.setVisible(item.getCount() == 0);

        lbRemark.setText(String.format("备注：%s", item.getRemark()));
        lbRemark.setVisible(!item.getRemark().isEmpty());
        lbRemark.setManaged(!item.getRemark().isEmpty());


        if (item.getCount() == 0) {
            lbCancalReason.setManaged(true);
            lbCancalReason.setVisible(true);
            if (item.getCancelReasonText() != null && !item.getCancelReasonText().isEmpty()) {
                lbCancalReason.setText(String.format("退单理由:%s", item.getCancelReasonText()));
            } else {
                lbCancalReason.setText("退单理由:无");
            }
        } else {
            lbCancalReason.setManaged(false);
            lbCancalReason.setVisible(false);
        }

        /** 退菜分割线 **/
        stBackProduct.setManaged(item.getCount() == 0);
        stBackProduct.setVisible(item.getCount() == 0);

        /** 称重商品 **/
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);
        lbWeight.setManaged(false);
        lbWeight.setVisible(false);
        // compareTo returning 1 means strictly greater than zero. For example, timePrice 12.5 with
        // unit kg and weight 2 gives "12.5元/kg" and "共2kg".
        if (item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal
                .BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s",
                    item.getTimePrice(), item.getWeightUnit()));
            lbWeight.setText(String.format("共%s%s", item.getWeight(), item.getWeightUnit()));
        }

        // This runs after the timed-price branch, so for a pick product it overwrites lbWeight
        // with the approximate-weight text, even if that branch already set it.
        if (item.getIsPickProduct() == MixunTableData.TRUE) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", item.getWeight(), item.getWeightUnit()));
        }

        /** 做法显示 **/
        if (!item.getMethodText().trim().isEmpty()) {
            String methodText = String.format(lbMothodText, item.getMethodText());
            lbMothod.setText(methodText);
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        } else {
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }
        /** 属性显示 **/
        if (!item.getPropertyText().trim().isEmpty()) {
            String propertyText = String.format(lbPropertyText, item.getPropertyText());
            lbProperty.setText(propertyText);
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        } else {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }
        /** 优惠显示 **/
        if (item.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbCouponAmount.setText(String.format(lbCouponAmountText, item.getBaseCoupon()));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        } else {
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }
        /** 折扣显示 **/
        if (item.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {
            lbDiscountAmount.setText(String.format(lbDiscountAmountText,
                            MXUtilsBigDecimal.bigDecimalFloor_2(item.getBasePrice()
                                    .multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(item
                                            .getBaseDiscount())))
                    )
            );
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        } else {
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
        }

        // Only for non-package items, the price label set earlier is replaced by the amount with
        // privilege. A negative result is shown as "0.00".
        if (item.getPackageId() == 0L) {
            lbBarPrice.setText(String.format("￥%s",
                    item.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal
                            .BIG_DECIMAL_ZERO) == -1 ? "0.00" :
                            MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
        }
    }
}
