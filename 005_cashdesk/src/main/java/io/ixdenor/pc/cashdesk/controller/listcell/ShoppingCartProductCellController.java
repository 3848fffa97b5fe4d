/*
 * Renders one order-detail row of the shopping cart list. initialize keeps the FXML texts of four
 * labels as format templates, and initView fills every label from an OrderDetailData. Each badge
 * is toggled with setManaged and setVisible together, so a hidden badge also gives up its layout
 * space. The row number prefers the item's position in the no-package list of whichever dialog
 * controller is present. initView also writes back to the item: it rebuilds the method text,
 * sometimes the property text, and for package items with order id 0 the property and method
 * prices.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.controller.dialog.OnlineOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;

/**
 * 订单商品项
 * 
 */
public class ShoppingCartProductCellController implements MXListCellController<OrderDetailData> {
	/**
	 * FXML resource name of the row layout this controller fills.
	 */
	public final static String PANE_NAME = "listcell/shopping_cart_product_list_cell";
	
	@FXML
	private Label lbIndex;
	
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
	 * The four ...Text fields hold the labels' FXML texts as String.format templates, each filled
	 * with one value in initView.
	 */
	private String lbMothodText;
	
	private String lbPropertyText;
	
	private String lbCouponAmountText;
	
	private String lbDiscountAmountText;
	
	@FXML
	private Separator stBackProduct;
	
	@FXML
	private GridPane rootPane;
	
	
	/**
	 * 初始化控制器
	 */
	public void initialize(URL location, ResourceBundle resources) {
		// The templates have to be read here, before any initView call, because initView
		// overwrites these labels' text with the filled-in result.
		lbMothodText = lbMothod.getText();
		lbPropertyText = lbProperty.getText();
		lbCouponAmountText = lbCouponAmount.getText();
		lbDiscountAmountText = lbDiscountAmount.getText();
	}
	
	
	/**
	 * 初始化显示
	 */
	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		// The default number is the list position plus one, so index 0 shows 1; the branches below
		// may replace it.
		lbIndex.setText(String.valueOf(index+1));
		if(MXController.getController(ShoppingCartProductController.class) != null && 
				MXController.getController(ShoppingCartProductController.class).getOrderDetailNoPackageDatas()!= null ) {
			ArrayList<OrderDetailData> orderDetailDatas = MXController.getController(ShoppingCartProductController.class).getOrderDetailNoPackageDatas();
			// indexOf gives -1 when the item is not in that list, which makes number 0 and keeps the
			// default number. The shopping cart dialog is checked first; the online order dialog
			// is used only when the first is absent or has no list.
			int number = orderDetailDatas.indexOf(item)+1;
			if(number > 0 && number <= orderDetailDatas.size()) {
				lbIndex.setText(String.valueOf(number));
			}
		}else if(MXController.getController(OnlineOrderController.class) != null && 
				MXController.getController(OnlineOrderController.class).getOrderDetailNoPackageDatas()!= null ) {
			ArrayList<OrderDetailData> orderDetailDatas = MXController.getController(OnlineOrderController.class).getOrderDetailNoPackageDatas();
			int number = orderDetailDatas.indexOf(item)+1;
			if(number > 0 && number <= orderDetailDatas.size()) {
				lbIndex.setText(String.valueOf(number));
			}
		}
		
		//设置背景
		rootPane.getStyleClass().removeAll("order-info-singular", "order-info-dual");
		if((index+1)%2==1) {
			rootPane.getStyleClass().add("order-info-singular");
		} else {
			rootPane.getStyleClass().add("order-info-dual");
		}
		
		//显示商品名称
		labelName.setText(item.getProductName());
	
		
		//套餐标识
		lbIsPackage.setManaged(item.getIsPackage() == MixunTableData.TRUE);
		lbIsPackage.setVisible(item.getIsPackage() == MixunTableData.TRUE);
		
		// The weigh badge shows for a time price above zero or for a pick product, the same two
		// cases that show lbWeight further down.
		lbIsWeigh.setManaged((item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1) || item.getIsPickProduct() == MixunTableData.TRUE);
		lbIsWeigh.setVisible((item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1) || item.getIsPickProduct() == MixunTableData.TRUE);
		
		lbIsGift.setManaged(item.getCouponType() == 2);
		lbIsGift.setVisible(item.getCouponType() == 2);
		
		lbIsTemp.setManaged(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
		lbIsTemp.setVisible(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
		
		lbIsTimePrice.setManaged(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
		lbIsTimePrice.setVisible(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
		
		lbIsHage.setManaged(item.getStatus() == 3);
		lbIsHage.setVisible(item.getStatus() == 3);
		
		// The undo badge shows while isPrintSplitOrder is false.
		lbIsUndo.setManaged(!item.isPrintSplitOrder());
		lbIsUndo.setVisible(!item.isPrintSplitOrder());
		//判断商品项是否有备注信息
		lbRemark.setText(String.format("备注：%s", item.getRemark()));
		// Only a non-empty remark is shown, so an empty remark never displays the bare prefix.
		lbRemark.setVisible(!item.getRemark().isEmpty());
		lbRemark.setManaged(!item.getRemark().isEmpty());
		
		// A count of zero shows the back badge and its separator; the count label below then shows
		// the cancelled plus refunded quantity instead.
		lbIsBack.setManaged(item.getCount() == 0);
		lbIsBack.setVisible(item.getCount() == 0);
		stBackProduct.setManaged(item.getCount() == 0);
		stBackProduct.setVisible(item.getCount() == 0);
		
		// Both weight labels are reset to hidden first, so they stay hidden for an item that needs
		// neither.
		lbWeightPrice.setManaged(false);
		lbWeightPrice.setVisible(false);
		lbWeight.setManaged(false);
		lbWeight.setVisible(false);
		
		//计量商品
		if(item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1) {
			lbWeightPrice.setManaged(true);
			lbWeightPrice.setVisible(true);
			
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);

			lbWeightPrice.setText(String.format("%s元/%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getTimePrice()), item.getWeightUnit()));
			// The weight is rounded half up to three places, e.g. 1.2345 shows as 1.235.
			lbWeight.setText(String.format("共%s%s", item.getWeight().setScale(3, BigDecimal.ROUND_HALF_UP), item.getWeightUnit()));
		}
		
		//称重商品项显示
		if(item.getIsPickProduct() == MixunTableData.TRUE) {
			// For a pick product the weight text becomes the approximate form, replacing the text
			// set above when the item also has a time price.
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);
			lbWeight.setText(String.format("【约%s%s】", item.getWeight().setScale(3, BigDecimal.ROUND_HALF_UP), item.getWeightUnit()));	
		}
		
		//串类菜品显示单价
		lbWeighPre.setManaged(false);
		lbWeighPre.setVisible(false);
		if(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE) {
			lbWeighPre.setManaged(true);
			lbWeighPre.setVisible(true);
			// The per-skewer price is the amount with privilege, and any negative amount is shown
			// as 0.00.
			lbWeighPre.setText(String.format("%s元/串", item.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==-1?"0.00":MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
		}
		
		
		//做法信息显示
		item.setMethodText(item.createMethodText());
		if(!item.getMethodText().trim().isEmpty()){
			String methodText = String.format(lbMothodText, item.getMethodText());
			lbMothod.setText(methodText);
			lbMothod.setManaged(true);
			lbMothod.setVisible(true);
		} else {
			lbMothod.setManaged(false);
			lbMothod.setVisible(false);
		}
		
		//属性信息显示
		if(CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_EAT_PAY) {
			item.setPropertyText(item.createPropertyText());
		}
		if(!item.getPropertyText().trim().isEmpty()){
			String propertyText = String.format(lbPropertyText, item.getPropertyText());
			lbProperty.setText(propertyText);
			lbProperty.setManaged(true);
			lbProperty.setVisible(true);
		} else {
			lbProperty.setManaged(false);
			lbProperty.setVisible(false);
		} 
		
		//优惠券
		if(item.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
			lbCouponAmount.setText(String.format(lbCouponAmountText, MXUtilsBigDecimal.bigDecimal2String_2(item.getBaseCoupon())));
			lbCouponAmount.setManaged(true);
			lbCouponAmount.setVisible(true);
		}else{
			lbCouponAmount.setManaged(false);
			lbCouponAmount.setVisible(false);
		}
		
		//折扣优惠
		if(item.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1"))!=0){
			lbDiscountAmount.setText(String.format(lbDiscountAmountText, MXUtilsBigDecimal.bigDecimalFloor_2(item.getBasePrice().multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))));
			lbDiscountAmount.setManaged(true);
			lbDiscountAmount.setVisible(true);
		}else{
			lbDiscountAmount.setManaged(false);
			lbDiscountAmount.setVisible(false);
		}
		
		//计算套餐主商品的属性及做法价格
		if(item.getIsPackage() == MixunTableData.TRUE && item.getOrderId() == 0){
				// Only package items with order id 0 get their property and method prices
				// recalculated and stored.
				item.setPropertyPrice(item.calculatePropertyPrice());
				item.setMethodPrice(item.calculateMethodPrice());
		}
		
		//显示商品数量
		labelCount.setText(String.valueOf(item.getCount()));
			
		//非套餐子商品时显示价格和数量
		if(item.getPackageId() == 0) {
			//显示商品价格
			labelPrice.setText(String.format("￥%s",item.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==-1?"0.00":MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
			if(item.getCount() == 0) {
				// For a zero count the label shows cancel plus refund count, e.g. 1 cancelled and
				// 2 refunded show 3.
				labelCount.setText(String.valueOf(item.getCancelCount()+item.getRefundCount()));
			}
			//是否是参与结算折扣
			lbIsOrderDiscount.setManaged(item.getIsOrderDiscount() == MixunTableData.FALSE);
			// The order-discount badge shows when the item's order-discount flag is FALSE.
			lbIsOrderDiscount.setVisible(item.getIsOrderDiscount() == MixunTableData.FALSE);
			//串显示
			if(item.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE) {
				// Skewer products show the count with the 串 unit; this also replaces the
				// cancel-plus-refund text set above.
				labelCount.setText(String.format("%d串", item.getCount()));
			}
			
			lbIndex.setVisible(true);
		}else{
			// Package child rows show no number and no price, and every discount label is hidden.
			lbIndex.setVisible(false);
			labelPrice.setText("");
			//是否是参与结算折扣
			lbIsOrderDiscount.setManaged(false);
			lbIsOrderDiscount.setVisible(false);
	
			//隐藏优惠券
			lbCouponAmount.setManaged(false);
			lbCouponAmount.setVisible(false);
			
			//隐藏折扣优惠
			lbDiscountAmount.setManaged(false);
			lbDiscountAmount.setVisible(false);	
			
			//不参与结算折扣
			lbIsOrderDiscount.setManaged(false);
			lbIsOrderDiscount.setVisible(false);
		}
		
	}
}
