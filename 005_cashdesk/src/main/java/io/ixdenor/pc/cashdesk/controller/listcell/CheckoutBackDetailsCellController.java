/*
 * Fills one row of the checkout list of returned or cancelled order items from an OrderDetailData.
 * initialize copies the FXML text of five labels as format templates, and initView later fills
 * those templates, so initialize must run before any initView call. The name cell joins the
 * product name, an optional time price and weight part, and for a package the child rows loaded
 * from the order detail table by parent id. Optional labels are switched with both managed and
 * visible, so a hidden label also gives up its layout space.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CheckoutBackDetailsCellController implements
		MXListCellController<OrderDetailData> {
	public static final String PANE_NAME = "listcell/checkout_back_details_list_cell";
	@FXML private Label lbCode, lbName, lbIsGift, lbIsHage, lbIsTemp, lbIsOrderDiscount, lbCount, lbPrice, lbMothod, lbProperty, lbCouponAmount, lbDiscountAmount;
	/**
	 * Saved templates let a reused cell be formatted again; formatting the live label text would
	 * lose the placeholders after the first row.
	 */
	private String lbPriceText, lbMothodText, lbPropertyText, lbCouponAmountText, lbDiscountAmountText;
	
	public void initialize(URL location, ResourceBundle resources) {
		lbPriceText = lbPrice.getText();
		lbMothodText = lbMothod.getText();
		lbPropertyText = lbProperty.getText();
		lbCouponAmountText = lbCouponAmount.getText();
		lbDiscountAmountText = lbDiscountAmount.getText();
	}

	@Override
	public void initView(int index, OrderDetailData orderDetail, boolean empty) {
		// Row numbers are 1-based: index 0 shows "1".
		lbCode.setText(String.valueOf(index + 1));
		StringBuilder allName = new StringBuilder();
		allName.append(orderDetail.getProductName());
		// compareTo returning 1 means the time price is above zero; a null or zero time price adds
		// no price and weight part.
		if (orderDetail.getTimePrice() != null && orderDetail.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			allName.append(String.format("【%s元/%s】【共%s%s】", MXUtilsBigDecimal.bigDecimal2String_2(orderDetail.getTimePrice()), orderDetail.getWeightUnit(), MXUtilsBigDecimal.bigDecimal2String_2(orderDetail.getWeight()), orderDetail.getWeightUnit()));
		}
		if (orderDetail.getIsPackage() == MixunTableData.TRUE) {
			String packageDetail="";
			// Child rows are read from the order detail table on every redraw, matched by this
			// row's id as parent id.
			for (OrderDetailData packageOrderDetailData:CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByParentId(orderDetail.getId())) {
				// Builds "name x count," per child, so two children give "A x2,B x1," with a
				// trailing comma.
				packageDetail=packageDetail+packageOrderDetailData.getProductName()+"x"+packageOrderDetailData.getCount()+",";
			}
			if (packageDetail.length()>0) {
				// The trailing comma is cut off first; if the rest is longer than 20 characters, a
				// line break goes after the 20th character, so a 25-character list shows as 20
				// plus 5.
				allName.append("【套】\n(").append(packageDetail.substring(0, packageDetail.length()-1).length()>20 ? new StringBuffer(packageDetail.substring(0, packageDetail.length()-1)).insert(20, "\n") : packageDetail.substring(0, packageDetail.length()-1)).append(")");
			} else {
				// A package with no child rows still gets the package marker and a line break.
				allName.append("【套】\n");
			}
		}
		lbName.setText(allName.toString());
		// Shows the sum of the three counts: apply-cancel 1, cancel 2 and refund 0 display as 3.
		lbCount.setText(String.valueOf(orderDetail.getApplyCancelCount() + orderDetail.getCancelCount() + orderDetail.getRefundCount()));
		// A negative amount after privileges shows as "0.00" rather than below zero.
		lbPrice.setText(String.format(lbPriceText, orderDetail.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(orderDetail.getAmountWithPrivilege())));
		// Only the managed flag is set for these two labels; this method does not change their
		// visibility.
		lbIsGift.setManaged(orderDetail.getCouponType() == 2);
		lbIsOrderDiscount.setManaged(orderDetail.getIsOrderDiscount() == MixunTableData.FALSE);
		// getMethodText must not return null; blank text and the literal "null" both hide the
		// label.
		if(!orderDetail.getMethodText().trim().equals("")&&!orderDetail.getMethodText().trim().equals("null")){
			lbMothod.setText(String.format(lbMothodText,
					orderDetail.getMethodText()));
			lbMothod.setManaged(true);
			lbMothod.setVisible(true);
		}else {
			lbMothod.setManaged(false);
			lbMothod.setVisible(false);
		}		
		if(!orderDetail.getPropertyText().trim().equals("")&&!orderDetail.getPropertyText().trim().equals("null")){
			lbProperty.setText(String.format(lbPropertyText,
					orderDetail.getPropertyText()));
			lbProperty.setManaged(true);
			lbProperty.setVisible(true);
		}else {
			lbProperty.setManaged(false);
			lbProperty.setVisible(false);
		}		
		// The coupon label appears only for an amount above zero; the BigDecimal goes into the
		// template unformatted.
		if (orderDetail.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1) {
			lbCouponAmount.setText(String.format(lbCouponAmountText,
					orderDetail.getBaseCoupon()));
			lbCouponAmount.setManaged(true);
			lbCouponAmount.setVisible(true);
		}else {
			lbCouponAmount.setManaged(false);
			lbCouponAmount.setVisible(false);
		}		
		// Shown whenever the discount is not exactly 1 by compareTo, so 1.00 also hides it; the
		// amount is basePrice × (1 − discount) floored to 2 places, e.g. 25 × (1 − 0.8) = 5.00.
		if (orderDetail.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {
			lbDiscountAmount.setText(String.format(lbDiscountAmountText,
					MXUtilsBigDecimal.bigDecimalFloor_2(orderDetail.getBasePrice()
							.multiply(MXUtilsBigDecimal.getBigDecimal("1")
									.subtract(orderDetail.getBaseDiscount())))));
			lbDiscountAmount.setManaged(true);
			lbDiscountAmount.setVisible(true);
		}else {
			lbDiscountAmount.setManaged(false);
			lbDiscountAmount.setVisible(false);
		}

	}

}
