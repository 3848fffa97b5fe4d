/*
 * Renders one order line in a list cell: initView reads an OrderDetailData and sets label text,
 * CSS style classes, inline text colours and the visibility of tag, weight, method, property,
 * coupon and discount labels. initialize must run first, because it saves the FXML text of four
 * labels as format patterns that initView later fills with String.format, and it builds the
 * MXPaneCellManager that draws a package's child lines into vboxPackageDetails. The styling
 * depends on shared state read through MXController and MXAppManager: whether the root controller
 * is an OrderPaneController, and that controller's multi-select flag. For lines with orderId 0,
 * initView also writes regenerated method text, property text and package prices back into the
 * data object.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class OrderInfoCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/order_info_list_cell";
    @FXML
    private Label labelName;
    @FXML
    private Label labelPrice;
    @FXML
    private Label labelCount;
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
    private Label lbIsOrderDiscount;

    @FXML
    private Label lbRemark;
    @FXML
    private Label lbIsBack;
    @FXML
    private Label lbWeighPre;
    /**
     * Format patterns taken from the labels' initial FXML text in initialize; each needs one %s,
     * since initView fills them with the method text, property text, coupon amount and discount
     * amount.
     */
    private String lbMothodText, lbPropertyText, lbCouponAmountText, lbDiscountAmountText;
    @FXML
    private Separator stBackProduct;
    @FXML
    private Label lbIcon;


    @FXML
    private GridPane rootPane;

    @FXML
    VBox vboxPackageDetails;

    /**
     * Draws a package's child lines into vboxPackageDetails with the package_detail_flow_cell
     * pane; it is cleared on every initView and refilled only for packages.
     */
    private MXPaneCellManager<OrderDetailData> orderDetailFlowManager;

    //打包商品集合
    private ArrayList<OrderDetailData> orderDetailDatas;

    /**
     * Must run before initView: the first initView overwrites these labels' text, so reading the
     * patterns any later would capture filled text instead of the pattern.
     */
    public void initialize(URL location, ResourceBundle resources) {
        //初始化系统资源消息（国际化）
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
        lbCouponAmountText = lbCouponAmount.getText();
        lbDiscountAmountText = lbDiscountAmount.getText();
        // Reused buffer: initView clears and refills it for each package that has children, then
        // hands it to orderDetailFlowManager.
        orderDetailDatas = new ArrayList<>();

        orderDetailFlowManager = new MXPaneCellManager<>(vboxPackageDetails, "flowcell/package_detail_flow_cell");
    }

    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {
        try {
            // True only when an OrderPaneController is registered and is also the current root; on
            // any other screen the order and selection styling are skipped.
            boolean isOrderPane = MXController.getController(OrderPaneController.class) != null &&
                    MXAppManager.getRootController() instanceof OrderPaneController;
            // getStyleClass().add can append the same class again when a cell is reused, and
            // removeAll in the else branch drops every copy.
            if (data.isOrder() && isOrderPane) {
                rootPane.getStyleClass().add("order-info-order");
            } else {
                rootPane.getStyleClass().removeAll("order-info-order");
            }
            boolean isMultiSelect = false;
            // Multi-select mode only chooses which icon image lbIcon shows; off the order pane it
            // stays false.
            if (isOrderPane)
                isMultiSelect = ((OrderPaneController) MXController.getController(OrderPaneController.class)).isMultiSelect();
            // Checked rows get the select class and dark #333333 text, unchecked rows get white
            // text; every label colour is set in both branches because a reused cell keeps the
            // inline style of its previous item.
            if (data.isCheck() && isOrderPane) {
                //选中
                if (isMultiSelect)
                    lbIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("check_box_focused_icon.png")));
                else
                    lbIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("ordering_focused_icon.png")));
                rootPane.getStyleClass().add("order-info-select");
                labelName.setStyle("-fx-text-fill: #333333;");
                labelPrice.setStyle("-fx-text-fill: #333333;");
                labelCount.setStyle("-fx-text-fill: #333333;");
                lbRemark.setStyle("-fx-text-fill: #333333;");
                lbMothod.setStyle("-fx-text-fill: #333333;");
                lbProperty.setStyle("-fx-text-fill: #333333;");
                lbWeightPrice.setStyle("-fx-text-fill: #333333;");
                lbWeight.setStyle("-fx-text-fill: #333333;");
                lbCouponAmount.setStyle("-fx-text-fill: #333333;");
                lbDiscountAmount.setStyle("-fx-text-fill: #333333;");
                lbIsOrderDiscount.setStyle("-fx-text-fill: #333333;");

            } else {
                if (isMultiSelect)
                    lbIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("check_box_default_icon.png")));
                else
                    lbIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("ordering_new_goods_icon.png")));
                rootPane.getStyleClass().removeAll("order-info-select");
                labelName.setStyle("-fx-text-fill: white;");
                labelPrice.setStyle("-fx-text-fill: white;");
                labelCount.setStyle("-fx-text-fill: white;");
                lbRemark.setStyle("-fx-text-fill: white;");
                lbMothod.setStyle("-fx-text-fill: white;");
                lbProperty.setStyle("-fx-text-fill: white;");
                lbWeightPrice.setStyle("-fx-text-fill: white;");
                lbWeight.setStyle("-fx-text-fill: white;");
                lbCouponAmount.setStyle("-fx-text-fill: white;");
                lbDiscountAmount.setStyle("-fx-text-fill: white;");
                lbIsOrderDiscount.setStyle("-fx-text-fill: white;");
            }
            // Runs after the selection branch so that on the checkout screen this icon replaces
            // whichever one was just chosen.
            if (MXAppManager.getRootController() instanceof CheckoutController) {
                //结账界面
                lbIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("ordering_current_addition_goods_icon.png")));
            }

            labelName.setText(data.getProductName());
            lbIsPackage.setManaged(data.getIsPackage() == 1);
            lbIsPackage.setVisible(data.getIsPackage() == 1);
            // lbIsWeigh shows when timePrice is strictly above zero (compareTo returns 1) or the
            // line is a pick product, so a zero or null timePrice alone hides it.
            lbIsWeigh.setManaged((data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) || data.getIsPickProduct() == 1);
            lbIsWeigh.setVisible((data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) || data.getIsPickProduct() == 1);
            lbIsGift.setManaged(data.getCouponType() == 2);
            lbIsGift.setVisible(data.getCouponType() == 2);
            lbIsTemp.setManaged(data.getProductType() == 3);
            lbIsTemp.setVisible(data.getProductType() == 3);
            lbIsTimePrice.setManaged(data.getProductType() == 2);
            lbIsTimePrice.setVisible(data.getProductType() == 2);
            lbIsHage.setManaged(data.getStatus() == 3);
            lbIsHage.setVisible(data.getStatus() == 3);
            // lbIsUndo is shown whenever isPrintSplitOrder is false.
            lbIsUndo.setManaged(!data.isPrintSplitOrder());
            lbIsUndo.setVisible(!data.isPrintSplitOrder());

            lbRemark.setText(String.format("备注：%s", data.getRemark()));
            // Hidden on a null or empty remark; the text is still set first, so a null remark
            // leaves "null" in the hidden label.
            lbRemark.setVisible((data.getRemark() != null) && (!data.getRemark().isEmpty()));
            lbRemark.setManaged((data.getRemark() != null) && (!data.getRemark().isEmpty()));

            // A count of 0 shows the lbIsBack tag and the stBackProduct separator; the same zero
            // count later switches labelCount to cancelled plus refunded quantities.
            lbIsBack.setManaged(data.getCount() == 0);
            lbIsBack.setVisible(data.getCount() == 0);

            stBackProduct.setManaged(data.getCount() == 0);
            stBackProduct.setVisible(data.getCount() == 0);

            //计重
            lbWeightPrice.setManaged(false);
            lbWeightPrice.setVisible(false);
            lbWeight.setManaged(false);
            lbWeight.setVisible(false);

            // Both weight labels were hidden just above so a reused cell never keeps them; this
            // block reopens them. Example: weight 1.23456 with unit kg gives "共1.235kg" after
            // HALF_UP rounding to three places, and the price label shows timePrice through
            // bigDecimal2String_2 followed by "元/kg".
            if (data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                lbWeightPrice.setManaged(true);
                lbWeightPrice.setVisible(true);
                lbWeight.setManaged(data.getWeight() != null);
                lbWeight.setVisible(data.getWeight() != null);
                lbWeightPrice.setText(String.format("%s元/%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getTimePrice()), data.getWeightUnit()));
                //计重
                if (data.getWeight() != null)
                    lbWeight.setText(String.format("共%s%s", data.getWeight().setScale(3, BigDecimal.ROUND_HALF_UP), data.getWeightUnit()));
            }

            //拣货称重
            if (data.getIsPickProduct() == 1 && data.getWeight() != null) {
                // Runs after the timePrice block, so for a pick product with a weight its "【约…】"
                // text replaces the "共…" text, and the label is shown even without a positive
                // timePrice.
                lbWeight.setManaged(true);
                lbWeight.setVisible(true);
                lbWeight.setText(String.format("【约%s%s】", data.getWeight().setScale(3, BigDecimal.ROUND_HALF_UP), data.getWeightUnit()));
            }


            lbWeighPre.setManaged(false);
            lbWeighPre.setVisible(false);

            // productType 8 shows lbWeighPre with amountWithPrivilege per "串", printing 0.00 for a
            // negative amount; the same type also rewrites labelCount further down.
            if (data.getProductType() == 8) {
                lbWeighPre.setManaged(true);
                lbWeighPre.setVisible(true);
                lbWeighPre.setText(String.format("%s元/串", data.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege())));

            }


            // Only lines not yet submitted (orderId 0) rebuild their method text. Submitted lines
            // keep the stored text.
            if (data.getOrderId() == 0) {
                //未下单，判断其是否有其他属性....
                data.setMethodText(data.createMethodText());
            }
            // If the text is null or blank after trim, the method label is hidden rather than shown
            // with only the pattern.
            if (data.getMethodText() != null && !data.getMethodText().trim().isEmpty()) {

                // Formats the pattern saved in initialize; formatting the label's current text
                // instead would nest the previous item's output.
                String methodText = String.format(lbMothodText, data.getMethodText());
                lbMothod.setText(methodText);
                lbMothod.setManaged(true);
                lbMothod.setVisible(true);
            } else {
                lbMothod.setManaged(false);
                lbMothod.setVisible(false);
            }

            if (data.getOrderId() == 0) {
                //未下单，判断其是否有其他属性....
                data.setPropertyText(data.createPropertyText());
            }
            if (data.getPropertyText() != null && !data.getPropertyText().trim().isEmpty()) {

                String propertyText = String.format(lbPropertyText, data.getPropertyText());
                lbProperty.setText(propertyText);
                lbProperty.setManaged(true);
                lbProperty.setVisible(true);
            } else {
                lbProperty.setManaged(false);
                lbProperty.setVisible(false);
            }

            //---------------优惠金额---------------------------------

            if (data.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
                // Shown for any non-zero baseCoupon, negative values included, formatted to two
                // places into the saved pattern.
                lbCouponAmount.setText(String.format(lbCouponAmountText, MXUtilsBigDecimal.bigDecimal2String_2(data.getBaseCoupon())));
                lbCouponAmount.setManaged(true);
                lbCouponAmount.setVisible(true);
            } else {
                lbCouponAmount.setManaged(false);
                lbCouponAmount.setVisible(false);
            }
            // A baseDiscount equal to 1 (compareTo, so 1.00 counts too) hides the label; otherwise
            // the amount off is basePrice × (1 − baseDiscount) through bigDecimalFloor_2, e.g.
            // basePrice 20 and baseDiscount 0.85 give 20 × 0.15 = 3.00.
            if (data.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {

                lbDiscountAmount.setText(String.format(lbDiscountAmountText, MXUtilsBigDecimal.bigDecimalFloor_2(data.getBasePrice().multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(data.getBaseDiscount())))));
                lbDiscountAmount.setManaged(true);
                lbDiscountAmount.setVisible(true);
            } else {
                lbDiscountAmount.setManaged(false);
                lbDiscountAmount.setVisible(false);
            }

            //---------------优惠金额---------------------------------


            if (data.getIsPackage() == MixunTableData.TRUE) {
                // Unsubmitted package lines recompute and store their property and method prices
                // on every render; submitted packages keep the stored prices.
                if (data.getOrderId() == 0) {
                    //当未下单的打包商品时，实际计算其打包商品的属性价格和做法加价
                    data.setPropertyPrice(data.calculatePropertyPrice());
                    data.setMethodPrice(data.calculateMethodPrice());
                }

            }


            // Only top-level lines (packageId 0) set price, count, the order-discount tag and the
            // icon; package children only hide the order-discount tag and leave the rest as it
            // was.
            if (data.getPackageId() == 0) {
                // A negative amountWithPrivilege prints as zero, e.g. -1.50 shows "￥0.00".
                labelPrice.setText(String.format("￥%s", data.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege())));
                labelCount.setText(String.valueOf(data.getCount()));
                // A fully returned line shows cancelCount + refundCount instead, e.g. 2 cancelled
                // and 1 refunded show "3".
                if (data.getCount() == 0)
                    labelCount.setText(String.valueOf(data.getCancelCount() + data.getRefundCount()));
                lbIsOrderDiscount.setManaged(data.getIsOrderDiscount() == MixunTableData.FALSE);
                lbIsOrderDiscount.setVisible(data.getIsOrderDiscount() == MixunTableData.FALSE);

                // productType 7 hides the icon; every other type shows it again, which also resets
                // a cell reused from a type 7 line.
                if (data.getProductType() == 7) {
                    lbIcon.setVisible(false);
                } else {
                    lbIcon.setVisible(true);
                }
                if (data.getProductType() == 8) {
                    // Replaces the count set above, including the cancel-plus-refund value: count
                    // 4 shows "4串" and count 0 shows "0串".
                    labelCount.setText(String.format("%d串", data.getCount()));

                }


            } else {
                lbIsOrderDiscount.setManaged(false);
                lbIsOrderDiscount.setVisible(false);
            }

            // The child box appears only for a package whose getOrderDetailDatas list is
            // non-empty; this check uses the raw list size, before the null and packageId
            // filtering below.
            vboxPackageDetails.setVisible(data.getIsPackage() == MixunTableData.TRUE && data.getOrderDetailDatas().size() > 0);
            vboxPackageDetails.setManaged(data.getIsPackage() == MixunTableData.TRUE && data.getOrderDetailDatas().size() > 0);

            // Cleared on every call so a cell reused for a non-package line drops the previous
            // package's children.
            orderDetailFlowManager.clear();
            if (data.getIsPackage() == MixunTableData.TRUE && data.getOrderDetailDatas().size() > 0) {
                orderDetailDatas.clear();
                for (OrderDetailData orderDetailData : data.getOrderDetailDatas()) {
                    // Only non-null children with a non-zero packageId are drawn; each gets the
                    // parent's order and check flags so it renders with the same highlight as its
                    // package.
                    if (orderDetailData != null && orderDetailData.getPackageId() != 0) {
                        orderDetailData.setOrder(data.isOrder());
                        orderDetailData.setCheck(data.isCheck());
                        orderDetailDatas.add((orderDetailData));
                    }
                }
                orderDetailFlowManager.initDatas(orderDetailDatas);
            }


        } catch (Exception E) {
        }

    }

}
