/*
 * Renders one returned dish in a return-details list. It shows the name, returned units and price,
 * plus tags and optional method, property, coupon and discount lines. An optional line that does
 * not apply is made unmanaged and invisible, so it takes no layout space. initialize copies the
 * FXML texts of the formatted labels as templates, and initView fills those templates with
 * String.format.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 退单明细单元格控制器
 */
public class CheckoutBackDetailsCellController implements MXListCellController<OrderDetailData> {
	public static final String PANE_NAME = "listcell/checkout_back_details_list_cell";
	// 序号
	@FXML
	private Label lbCode;
	// 产品名称
	@FXML
	private Label lbName;
	// 是否是套餐
	@FXML
	private Label lbIsPaclage;
	// 是否是赠菜
	@FXML
	private Label lbIsGift;
	// 是否打包
	@FXML
	private Label lbIsHage;
	// 是否是时价菜品
	@FXML
	private Label lbIsTemp;
	// 是否可折扣
	@FXML
	private Label lbIsOrderDiscount;
	// 数量
	@FXML
	private Label lbCount;
	// 价格
	@FXML
	private Label lbPrice;
	// 做法
	@FXML
	private Label lbMothod;
	// 属性
	@FXML
	private Label lbProperty;
	// 单品优惠
	@FXML
	private Label lbCouponAmount;
	// 单品折扣
	@FXML
	private Label lbDiscountAmount;
	// 国际化单段保存
	private String lbPriceText;
	private String lbMothodText;
	private String lbPropertyText;
	private String lbCouponAmountText;
	private String lbDiscountAmountText;
	
	/**
	 * The label texts read here are the templates from the FXML. initView overwrites those labels,
	 * so it must format from these copies; formatting the label's current text would reuse an
	 * already-filled string when the cell is reused.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		lbPriceText = lbPrice.getText();
		lbMothodText = lbMothod.getText();
		lbPropertyText = lbProperty.getText();
		lbCouponAmountText = lbCouponAmount.getText();
		lbDiscountAmountText = lbDiscountAmount.getText();
		
	}
	
	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		lbCode.setText(String.valueOf(index + 1));
		StringBuilder stringBuilder = new StringBuilder();
		// Package items show the package detail name in place of the product name.
		if (item.getIsPackage() == MixunTableData.TRUE) {
			stringBuilder.append(item.getPackageDetailName());
			
		} else {
			stringBuilder.append(item.getProductName());
		}
		
		// The price-by-weight suffix is added only for a positive time price: it gives the unit
		// price per weight unit and the total weight, both formatted by bigDecimal2String_2.
		if (item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			stringBuilder.append(String.format("【%s元/%s】【共%s%s】", MXUtilsBigDecimal.bigDecimal2String_2(item.getTimePrice()),
					item.getWeightUnit(), MXUtilsBigDecimal.bigDecimal2String_2(item.getWeight()), item.getWeightUnit()));
		}
		lbName.setText(stringBuilder.toString());
		
		// 数量显示退单数量
		lbCount.setText(String.valueOf(item.getApplyCancelCount() + item.getCancelCount() + item.getRefundCount()));
		
		// 该退单的主要退单价格
		lbPrice.setText(String.format(lbPriceText, item.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
				: MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
		
		// The gift tag appears only for coupon type 2; managed and visible are set together so a
		// hidden tag leaves no gap.
		lbIsGift.setManaged(item.getCouponType() == 2);
		lbIsGift.setVisible(item.getCouponType() == 2);
		
		// This tag appears when the item is marked as not order-discountable (FALSE).
		lbIsOrderDiscount.setManaged(item.getIsOrderDiscount() == MixunTableData.FALSE);
		lbIsOrderDiscount.setVisible(item.getIsOrderDiscount() == MixunTableData.FALSE);
		
		// Blank text and the literal text "null" both hide the method line.
		if (item.getMethodText().trim().isEmpty() || item.getMethodText().trim().equals("null")) {
			lbMothod.setManaged(false);
			lbMothod.setVisible(false);
			
		} else {
			lbMothod.setText(String.format(lbMothodText, item.getMethodText()));
			lbMothod.setManaged(true);
			lbMothod.setVisible(true);
		}
		
		// The property line follows the same rule as the method line.
		if (item.getPropertyText().trim().isEmpty() || item.getPropertyText().trim().equals("null")) {
			lbProperty.setManaged(false);
			lbProperty.setVisible(false);
		} else {
			lbProperty.setText(String.format(lbPropertyText, item.getPropertyText()));
			lbProperty.setManaged(true);
			lbProperty.setVisible(true);
		}
		// Only a positive base coupon is shown, and it is passed to the template unformatted.
		if (item.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			lbCouponAmount.setText(String.format(lbCouponAmountText, item.getBaseCoupon()));
			lbCouponAmount.setManaged(true);
			lbCouponAmount.setVisible(true);
		} else {
			lbCouponAmount.setManaged(false);
			lbCouponAmount.setVisible(false);
		}
		
		// The discount line appears when the base discount is not 1. The amount is the base price
		// × (1 − discount), rounded down by bigDecimalFloor_2; e.g. 25 × (1 − 0.85) = 3.75.
		if (item.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {
			lbDiscountAmount.setText(String.format(lbDiscountAmountText, MXUtilsBigDecimal.bigDecimalFloor_2(item.getBasePrice()
					.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))));
			lbDiscountAmount.setManaged(true);
			lbDiscountAmount.setVisible(true);
		} else {
			lbDiscountAmount.setManaged(false);
			lbDiscountAmount.setVisible(false);
		}
		
	}
	
}
