/*
 * Fills one numbered row of a checkout order list for an OrderDetailData. As in the detail cell,
 * initialize keeps the FXML label texts as format templates that initView fills, and optional tags
 * are hidden by setting setVisible and setManaged together. For a package item, the name lists
 * each child found by parent id on its own indented line with its count. That lookup queries the
 * order detail table on every render.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CheckoutOrderInfoCellController implements MXListCellController<OrderDetailData> {
	public static final String PANE_NAME = "listcell/checkout_order_info_list_cell";

	@FXML private Label lbCode, lbName, lbIsGift, lbIsHage, lbIsTemp, lbIsTimePrice, lbWeightPrice, lbWeight, lbIsOrderDiscount, lbCount, lbPrice, lbMothod, lbProperty,lbCouponAmount,lbDiscountAmount;
    /**
     * These templates must be read in initialize, before initView replaces the label text with
     * formatted values.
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
		// The row number is the zero-based cell index plus one, so index 0 shows 1.
		lbCode.setText(String.valueOf(index + 1));
        StringBuilder allName = new StringBuilder();
        allName.append(item.getProductName());
        // For a package, children are fetched from the order detail table by this item's id. For
        // example, a set with children Rice (count 1) and Soup (count 2) shows the package name
        // followed by "\n  Ricex1" and "\n  Soupx2".
        if (item.getIsPackage() == MixunTableData.TRUE) {
            List<OrderDetailData> orderDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByParentId(item.getId());
            for (OrderDetailData packageOrderDetailData : orderDetailDatas) {
                allName.append("\n  ").append(packageOrderDetailData.getProductName()).append("x").append(String.valueOf(packageOrderDetailData.getCount()));
            }
        }
		//产品名称
        lbName.setText(allName.toString());
		//数量
		lbCount.setText(String.valueOf(item.getCount()));
		//优惠后金额
		lbPrice.setText(String.format(lbPriceText,MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
		//是否赠品
		lbIsGift.setManaged(item.getCouponType() == 2);
		lbIsGift.setVisible(item.getCouponType() == 2);
		//临时菜
		lbIsTemp.setManaged(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
		lbIsTemp.setVisible(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
		//称重菜
		lbIsTimePrice.setManaged(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
		lbIsTimePrice.setVisible(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);

		//是否起菜
		lbIsHage.setManaged(item.getStatus() == 3);
		lbIsHage.setVisible(item.getStatus() == 3);

		//重量和价格
		if(item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			// The weight labels show only for a positive time price; a null time price hides them
			// without being dereferenced.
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

		//适用折扣
		lbIsOrderDiscount.setManaged(item.getIsOrderDiscount() == MixunTableData.FALSE);
		// The order-discount tag is shown when getIsOrderDiscount() equals FALSE; any other value
		// hides it.
		lbIsOrderDiscount.setVisible(item.getIsOrderDiscount() == MixunTableData.FALSE);
		//做法
		if (item.getMethodText().trim().equals("") || item.getMethodText().trim().equals("null")) {
			// Blank text, or the literal "null" after trimming, hides the method label; the
			// property label below follows the same rule.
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
            lbCouponAmount.setText(String.format(lbCouponAmountText,item.getBaseCoupon()));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        }else{
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }
        //折扣金额
        if(item.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1"))!=0){
            // A base discount of exactly 1 hides the label. Otherwise it shows basePrice × (1 −
            // baseDiscount) via bigDecimalFloor_2, so a price of 20 at discount 0.9 gives 2.00.
            lbDiscountAmount.setText(String.format(lbDiscountAmountText,MXUtilsBigDecimal.bigDecimalFloor_2(item.getBasePrice().multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))));
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        }else{
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
        }
		
	}
}
