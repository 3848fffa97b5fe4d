/*
 * Renders one order line of a shopping cart or online order in a list cell. It shows the row
 * number, name, badges, weight, remark, method, property, coupon and discount, then the price and
 * count. Cells are reused, so each optional label is shown or hidden on every call. setManaged is
 * paired with setVisible so a hidden label also gives up its layout space. The row number is taken
 * from the shopping cart controller's non-package list when that controller exists. Otherwise it
 * comes from the online order controller, and failing both, from the cell index. Some calls also
 * write recalculated values back into the item.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlineOrderController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;

public class ShoppingCartProductCellController implements MXListCellController<OrderDetailData> {
    public static final String PANE_NAME = "listcell/shopping_cart_product_list_cell";

    @FXML
    private Label lbIndex, labelName, labelPrice, labelCount, lbIsPackage, lbIsWeigh, lbIsGift, lbIsHage, lbIsTemp, lbIsTimePrice, lbIsUndo;

    @FXML
    private Label lbWeightPrice, lbWeight, lbMothod, lbProperty, lbCouponAmount, lbDiscountAmount, lbIsOrderDiscount, lbRemark, lbIsBack, lbWeighPre;

    /**
     * Format templates copied from the FXML label text before initView overwrites those labels;
     * each is filled with String.format.
     */
    private String lbMothodText, lbPropertyText, lbCouponAmountText, lbDiscountAmountText;

    @FXML
    private Separator stBackProduct;

    @FXML
    private GridPane rootPane;

    public void initialize(URL location, ResourceBundle resources) {
        // Must run before the first initView. Reading the text later would get the
        // already-formatted text of a previous row instead of the template.
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
        lbCouponAmountText = lbCouponAmount.getText();
        lbDiscountAmountText = lbDiscountAmount.getText();
    }

    @Override
    public void initView(int index, OrderDetailData item, boolean isEmpty) {

        // Default row number; it is replaced below when the item is found in a controller's list.
        lbIndex.setText(String.valueOf(index + 1));

        if (MXController.getController(ShoppingCartProductController.class) != null && MXController.getController(ShoppingCartProductController.class).getOrderDetailNoPackageDatas() != null) {
            ArrayList<OrderDetailData> orderDetailDatas = MXController.getController(ShoppingCartProductController.class).getOrderDetailNoPackageDatas();
            // indexOf returns -1 when the item is absent, giving flag 0, which fails the check and
            // keeps index + 1. An item at position 2 gives flag 3.
            int flag = orderDetailDatas.indexOf(item) + 1;
            if (flag > 0 && flag <= orderDetailDatas.size())
                lbIndex.setText(String.valueOf(flag));
        } else if (MXController.getController(OnlineOrderController.class) != null && MXController.getController(OnlineOrderController.class).getOrderDetailNoPackageDatas() != null) {
            ArrayList<OrderDetailData> orderDetailDatas = MXController.getController(OnlineOrderController.class).getOrderDetailNoPackageDatas();
            int flag = orderDetailDatas.indexOf(item) + 1;
            if (flag > 0 && flag <= orderDetailDatas.size())
                lbIndex.setText(String.valueOf(flag));
        }
        // Both classes are removed first so a reused cell never carries both. Index 0 gives
        // (0+1)%2 == 1, the singular style; index 1 gives the dual style.
        rootPane.getStyleClass().removeAll("order-info-singular", "order-info-dual");
        if((index + 1) %2 == 1){
            rootPane.getStyleClass().add("order-info-singular");
        }else{
            rootPane.getStyleClass().add("order-info-dual");
        }

        labelName.setText(item.getProductName());
        lbIsPackage.setManaged(item.getIsPackage() == 1);
        lbIsPackage.setVisible(item.getIsPackage() == 1);

        // The weigh badge shows for a positive time price or for a pick product.
        // BigDecimal.compareTo returns exactly 1 when greater.
        lbIsWeigh.setManaged((item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) || item.getIsPickProduct() == 1);
        lbIsWeigh.setVisible((item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) || item.getIsPickProduct() == 1);

        lbIsGift.setManaged(item.getCouponType() == 2);
        lbIsGift.setVisible(item.getCouponType() == 2);

        lbIsTemp.setManaged(item.getProductType() == 3);
        lbIsTemp.setVisible(item.getProductType() == 3);

        lbIsTimePrice.setManaged(item.getProductType() == 2);
        lbIsTimePrice.setVisible(item.getProductType() == 2);

        lbIsHage.setManaged(item.getStatus() == 3);
        lbIsHage.setVisible(item.getStatus() == 3);

        // The undo badge shows while the item has not been printed as a split order.
        lbIsUndo.setManaged(!item.isPrintSplitOrder());
        lbIsUndo.setVisible(!item.isPrintSplitOrder());

        lbRemark.setText(String.format("备注：%s", item.getRemark()));
        // The text is always set, but the label is hidden when the remark is empty. A null remark
        // would throw here.
        lbRemark.setVisible(!item.getRemark().isEmpty());
        lbRemark.setManaged(!item.getRemark().isEmpty());

        // A count of zero shows the back badge and its separator together.
        lbIsBack.setManaged(item.getCount() == 0);
        lbIsBack.setVisible(item.getCount() == 0);

        stBackProduct.setManaged(item.getCount() == 0);
        stBackProduct.setVisible(item.getCount() == 0);


        // Both weight labels are reset to hidden first, so a reused cell does not keep them from a
        // previous row.
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);
        lbWeight.setManaged(false);
        lbWeight.setVisible(false);
        if (item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getTimePrice()), item.getWeightUnit()));
            // The weight is rounded half up to three decimals, so 1.23456 shows as 1.235, followed
            // by its unit.
            lbWeight.setText(String.format("共%s%s", item.getWeight().setScale(3, BigDecimal.ROUND_HALF_UP), item.getWeightUnit()));
        }

        // This runs after the time-price block. For a pick product it shows the weight label even
        // without a positive time price and replaces its text with the approximate form.
        if (item.getIsPickProduct() == 1) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", item.getWeight().setScale(3, BigDecimal.ROUND_HALF_UP), item.getWeightUnit()));
        }

        lbWeighPre.setManaged(false);
        lbWeighPre.setVisible(false);
        if (item.getProductType() == 8) {
            lbWeighPre.setManaged(true);
            lbWeighPre.setVisible(true);
            // A negative privileged amount is shown as 0.00 per unit instead of a negative price.
            lbWeighPre.setText(String.format("%s元/串", item.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
        }

        //做法
        if (!item.getMethodText().trim().isEmpty()) {
            String methodText = String.format(lbMothodText, item.getMethodText());
            lbMothod.setText(methodText);
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        } else {
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }
        // When the branch setting's online method is 1, the property text is rebuilt from the item
        // and stored back on it before the empty check below.
        if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
            item.setPropertyText(item.createPropertyText());
        }
        //属性
        if (!item.getPropertyText().trim().isEmpty()) {
            String propertyText = String.format(lbPropertyText, item.getPropertyText());
            lbProperty.setText(propertyText);
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        } else {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }

        //优惠券
        if (item.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbCouponAmount.setText(String.format(lbCouponAmountText, MXUtilsBigDecimal.bigDecimal2String_2(item.getBaseCoupon())));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        } else {
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }

        //优惠金额
        if (item.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {
            lbDiscountAmount.setText(String.format(lbDiscountAmountText, MXUtilsBigDecimal.bigDecimalFloor_2(item.getBasePrice().multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))));
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        } else {
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
        }

        //套餐且尚无订单号时，重新计算属性和做法价格
        if (item.getIsPackage() == MixunTableData.TRUE && item.getOrderId() == 0) {
            item.setPropertyPrice(item.calculatePropertyPrice());
            item.setMethodPrice(item.calculateMethodPrice());
        }
        labelCount.setText(String.valueOf(item.getCount()));

        // Rows with package id 0 show their price and number. Other rows blank the price, hide the
        // number, and hide the coupon and discount labels.
        if (item.getPackageId() == 0) {
            labelPrice.setText(String.format("￥%s", item.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
            if (item.getCount() == 0) {
                // A returned line with count 0 shows cancelled plus refunded instead, so cancel 1
                // and refund 2 show 3.
                labelCount.setText(String.valueOf(item.getCancelCount() + item.getRefundCount()));
            }

            lbIsOrderDiscount.setManaged(item.getIsOrderDiscount() == MixunTableData.FALSE);
            lbIsOrderDiscount.setVisible(item.getIsOrderDiscount() == MixunTableData.FALSE);

            // For product type 8, this replaces any count text set above with the count and a unit
            // suffix.
            if (item.getProductType() == 8)
                labelCount.setText(String.format("%d串", item.getCount()));

            lbIndex.setVisible(true);
        } else {
            labelPrice.setText("");
            lbIndex.setVisible(false);

            //套餐商品取消商品金额、优惠券、优惠金额，显示
            lbIsOrderDiscount.setManaged(false);
            lbIsOrderDiscount.setVisible(false);
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
            lbIsOrderDiscount.setManaged(false);
            lbIsOrderDiscount.setVisible(false);

        }
    }
}
