/*
 * Fills one checkout list row for an OrderDetailData and switches between a return view and an
 * ordered view, depending on the product type of the registered CheckoutController. initialize
 * stores the label texts loaded from FXML as format templates, and initView formats values into
 * them on each call, so initialize must run first. A label that does not apply is hidden with both
 * setVisible(false) and setManaged(false), so it takes no layout space. Package sub-items get an
 * indent, a package-name tag and a purple name, and their price is left blank.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class CheckoutOrderDetailCellController implements MXListCellController<OrderDetailData> {
	public static final String PANE_NAME = "listcell/checkout_order_detail_list_cell";

	@FXML private Label lbSpace, lbIsPackageDetail, lbBack, lbName, lbIsGift, lbIsHage, lbIsTemp, lbIsTimePrice, lbWeightPrice, lbWeight, lbIsOrderDiscount, lbCount, lbPrice, lbMothod, lbProperty,lbCouponAmount,lbDiscountAmount;
    /**
     * Format templates are read once from the FXML labels. initView later writes formatted text
     * into the same labels, so reading getText again would return an already formatted value.
     */
    private String lbPriceText,lbMothodText,lbPropertyText,lbCouponAmountText,lbDiscountAmountText;

	public void initialize(URL location, ResourceBundle resources) {
        lbPriceText = lbPrice.getText();
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
        lbCouponAmountText = lbCouponAmount.getText();
        lbDiscountAmountText = lbDiscountAmount.getText();
	}

	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
        // If no CheckoutController is registered, the ordered branch runs. Otherwise any product
        // type other than PRODUCT_TYPE_ORDERED shows the return view. That view shows the lbBack
        // tag and a count that sums the applied-cancel, cancelled and refunded quantities, so 1 +
        // 2 + 0 shows 3.
        if(MXController.getController(CheckoutController.class) != null && MXController.getController(CheckoutController.class).getProductType() != CheckoutController.PRODUCT_TYPE_ORDERED){ //退单
            lbName.setGraphic(null);
            lbCount.setText(String.valueOf(item.getApplyCancelCount() + item.getCancelCount() + item.getRefundCount()));
            lbBack.setVisible(true);
            lbBack.setManaged(true);
            //设置字体颜色
            lbName.setStyle("-fx-text-fill: red;");
            lbPrice.setStyle("-fx-text-fill: red;");
            lbCount.setStyle("-fx-text-fill: red;");
        }else{ //下单
            lbName.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_submitted16_icon.png")));
            lbCount.setText(String.valueOf(item.getCount()));
            lbBack.setVisible(false);
            lbBack.setManaged(false);
            //设置字体颜色
            lbName.setStyle("-fx-text-fill: #333333;");
            lbPrice.setStyle("-fx-text-fill: #333333;");
            lbCount.setStyle("-fx-text-fill: #333333;");
        }

		//适用折扣
		if(item.getPackageId() == 0){
		    // A package id of 0 marks a stand-alone item: it gets no indent and a black name. The
		    // lbName color set here or in the package branch replaces the red or grey chosen
		    // above. The order-discount tag is shown when getIsOrderDiscount() equals FALSE.
		    lbSpace.setManaged(false);
		    //设置字体颜色
            lbName.setStyle("-fx-text-fill: rgb(0,0,0); ");
			lbIsOrderDiscount.setManaged(item.getIsOrderDiscount() == MixunTableData.FALSE);
			lbIsOrderDiscount.setVisible(item.getIsOrderDiscount() == MixunTableData.FALSE);
			// The price shown is the amount after privileges, formatted with two decimals into the
			// template kept by initialize.
			lbPrice.setText(String.format(lbPriceText,MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
		} else{
            // Package sub-item: the spacer takes layout space to indent the row, and the tag shows
            // the package's first name. The icon set above is removed and the price is blanked.
            lbSpace.setManaged(true);
			lbIsPackageDetail.setText(item.getPackageFirstName());
            //设置字体颜色
            lbName.setStyle("-fx-text-fill: #ac21e0; ");
			lbIsOrderDiscount.setManaged(false);
			lbIsOrderDiscount.setVisible(false);
			lbName.setGraphic(null);
			lbPrice.setText("");
		}

		//产品名称
		lbName.setText(item.getProductName());
		//是否赠品
		lbIsGift.setManaged(item.getCouponType() == 2);
		lbIsGift.setVisible(item.getCouponType() == 2);

		//是否套餐子项目
        lbIsPackageDetail.setManaged(item.getPackageId() != 0);
        lbIsPackageDetail.setVisible(item.getPackageId() != 0);
		//临时菜
		lbIsTemp.setManaged(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
		lbIsTemp.setVisible(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
		//称重菜
		lbIsTimePrice.setManaged(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
		lbIsTimePrice.setVisible(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
		// Status 3 shows the lbIsHage tag; any other status hides it.
		lbIsHage.setManaged(item.getStatus() == 3);
		lbIsHage.setVisible(item.getStatus() == 3);

		//重量和价格
		if(item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			// The weight and unit-price labels appear only for a time price above zero, and a null
			// time price hides them. For example, a time price of 38 with unit kg and weight 1.5
			// shows "38元/kg" and "1.5kg".
			lbWeightPrice.setManaged(true);
			lbWeightPrice.setVisible(true);
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);
			lbWeightPrice.setText(String.format("%s元/%s", item.getTimePrice(), item.getWeightUnit()));
			lbWeight.setText(String.format("%s%s", item.getWeight(), item.getWeightUnit()));
		}else{
			lbWeightPrice.setManaged(false);
			lbWeightPrice.setVisible(false);
			lbWeight.setManaged(false);
			lbWeight.setVisible(false);
		}

		//做法
		if (item.getMethodText().trim().equals("") || item.getMethodText().trim().equals("null")) {
			// Method text that is blank, or is the literal text "null" after trimming, hides the
			// label. The property text below follows the same rule.
			lbMothod.setManaged(false);
			lbMothod.setVisible(false);
		} else {
            lbMothod.setText(String.format(lbMothodText,item.getMethodText()));
			lbMothod.setManaged(true);
			lbMothod.setVisible(true);
		}
		//属性
        if (item.getPropertyText().trim().equals("") || item.getPropertyText().trim().equals("null")) {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        } else {
            lbProperty.setText(String.format(lbPropertyText,item.getPropertyText()));
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        }
        //券金额
		if(item.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
            // The coupon label appears only when the base coupon is greater than zero; zero or a
            // negative value hides it.
            lbCouponAmount.setText(String.format(lbCouponAmountText,item.getBaseCoupon()));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        }else{
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }
        //折扣金额
        if(item.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1"))!=0){
            // A base discount of exactly 1 means no discount and hides the label. Otherwise the
            // amount shown is basePrice × (1 − baseDiscount) passed through bigDecimalFloor_2, so
            // a base price of 50 at discount 0.85 gives 7.50.
            lbDiscountAmount.setText(String.format(lbDiscountAmountText,MXUtilsBigDecimal.bigDecimalFloor_2(item.getBasePrice().multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))));
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        }else{
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
        }
	}
}
