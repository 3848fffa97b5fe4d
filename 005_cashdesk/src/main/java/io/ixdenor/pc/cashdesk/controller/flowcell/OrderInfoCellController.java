/*
 * Renders one line of the current order, with package components nested inside through a child
 * cell manager. initialize must run before initView. It saves the FXML text of the method,
 * property, coupon and discount labels as %s templates, builds the child manager over
 * vboxPackageDetails, and derives a resolution key. initView then sizes the name by its byte
 * length, picks the icon and colors from the check and multi-select state, and toggles badges. It
 * also fills the price, count and weight rows. For unsaved lines (orderId 0) initView writes
 * regenerated method and property text and package extra prices back into the data. It copies the
 * parent's order and check flags onto each component before handing the components to the child
 * manager.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class OrderInfoCellController extends MXPaneCellController<OrderDetailData> {

	public static final String PANE_NAME = "flowcell/order_info_flow_cell";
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

	/**
	 * The label's original FXML text, used as a format template. It is saved once because setText
	 * later replaces the label text.
	 */
	private String lbMothodText;

	private String lbPropertyText;

	private String lbCouponAmountText;

	private String lbDiscountAmountText;

	@FXML
	private Separator stBackProduct;

	@FXML
	private Label lbIcon;

	@FXML
	private GridPane rootPane;

	@FXML
	private Label lbWeighPre;

	@FXML
	VBox vboxPackageDetails;

	/**
	 * Renders package components into vboxPackageDetails using the package detail cell pane.
	 */
	private MXPaneCellManager<OrderDetailData> orderDetailFlowManager;
	/**
	 * A buffer reused on each initView. It holds only the non-null components with a non-zero
	 * package id.
	 */
	private List<OrderDetailData> orderDetailDatas;

	/**
	 * A key such as "s1366x768", built once in initialize and matched against fixed sizes when
	 * sizing the name label.
	 */
	private String resolution = "";
	/**
	 * The product name re-decoded so its length equals its gb2312 byte count.
	 */
	private String nameLength = "";
	private String heightCss= "";
	private int height = 0;
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		lbMothodText = lbMothod.getText();
		lbPropertyText = lbProperty.getText();
		lbCouponAmountText = lbCouponAmount.getText();
		lbDiscountAmountText = lbDiscountAmount.getText();
		orderDetailDatas = new ArrayList<OrderDetailData>();
		orderDetailFlowManager = new MXPaneCellManager<OrderDetailData>(vboxPackageDetails,
				"flowcell/package_detail_flow_cell");
		
		// The screen size is truncated to int, so a 1366.0 by 768.0 screen gives the key
		// "s1366x768".
		final int screenWidth = (int) MXAppConfig.getScreenWidth();
		final int screenHeight = (int) MXAppConfig.getScreenHeight();
		resolution=String.format("s%sx%s", screenWidth,screenHeight);
	}

	@Override
	public void initView(int ind) {

		OrderDetailData orderDetailData = this.getData();
		if (orderDetailData.isOrder()) {
			rootPane.getStyleClass().add("order-info-order");
		} else {
			rootPane.getStyleClass().removeAll("order-info-order");
		}
		boolean isMultiSelect = false;
		// Multi-select applies only when an OrderPaneController exists and is also the current
		// root controller. Otherwise the cell uses the single-select icons.
		if (MXController.getController(OrderPaneController.class) != null
				&& MXAppManager.getRootController() instanceof OrderPaneController) {
			OrderPaneController orderPaneController = MXController
					.getController(OrderPaneController.class);

			isMultiSelect = orderPaneController.isMultiSelect();
		}

		labelName.setText(orderDetailData.getProductName());
		// Reset per call, so a failed encoding leaves no height from the previous data.
		heightCss="";
		height = 0;
		try {
			// Encoding to gb2312 and decoding as iso-8859-1 maps each byte to one char. A Chinese
			// character then counts 2 and an ASCII letter counts 1.
			nameLength = new String(labelName.getText().getBytes("gb2312"), "iso-8859-1");
			switch (resolution){
			case "s1024x768":
				
				// Rows are computed by ceiling division at 14 bytes per row on 1024x768. A
				// 15-character Chinese name is 30 bytes, so (29/14+1) gives 3 rows, or 60 px. An
				// empty name still gets one row, because -1/14 truncates to 0.
				height = 20*((nameLength.length()-1)/14+1);
				break;
			case "s1360x768":
			case "s1366x768":
				height = 20*((nameLength.length()-1)/22+1);
				break;
			default:
				// Other resolutions allow 20 bytes per row at 24 px each, so the same 30-byte name
				// gets 2 rows, or 48 px.
				height = 24*((nameLength.length()-1)/20+1);
				break;
			}
			if(height>0){
				heightCss=String.format("-fx-min-height: %d;-fx-max-height: %d;-fx-pref-height: %d;", height,height,height);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Checked lines get the selected background and dark text. Unchecked lines get white text.
		// The icon is a checkbox in multi-select mode and an ordering icon otherwise.
		if (orderDetailData.isCheck()) {
			if (isMultiSelect) {
				lbIcon.setStyle(String.format("-fx-background-image: url(%s)",
						 MXResourcesManager.getDataImageURL("check_box_focused_icon.png")));
			} else {
				lbIcon.setStyle(String.format("-fx-background-image: url(%s)",
						 MXResourcesManager.getDataImageURL("ordering_focused_icon.png")));
			}
			rootPane.getStyleClass().add("order-info-select");
			// setStyle replaces the whole inline style, so the height rules are appended to the
			// name's color each time.
			labelName.setStyle(String.format("-fx-text-fill: #333333;%s",heightCss));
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
			if (isMultiSelect) {
				lbIcon.setStyle(String.format("-fx-background-image: url(%s)",
						 MXResourcesManager.getDataImageURL("check_box_default_icon.png")));
			} else {
				lbIcon.setStyle(String.format("-fx-background-image: url(%s)",
						 MXResourcesManager.getDataImageURL("ordering_new_goods_icon.png")));
			}
			rootPane.getStyleClass().removeAll("order-info-select");
			labelName.setStyle(String.format("-fx-text-fill: white;%s",heightCss));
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
		// This runs after the icon choice above, so the checkout screen always shows its own icon
		// whatever the check state.
		if (MXAppManager.getRootController() instanceof CheckoutController) {
			lbIcon.setStyle(String.format("-fx-background-image: url(%s)",
					 MXResourcesManager.getDataImageURL("ordering_current_addition_goods_icon.png")));
		}
		// Each badge sets managed and visible together, so a hidden badge also gives up its layout
		// space.
		lbIsPackage.setManaged(orderDetailData.getIsPackage() == MixunTableData.TRUE);
		lbIsPackage.setVisible(orderDetailData.getIsPackage() == MixunTableData.TRUE);
		// The weigh badge shows for a time price strictly above zero, or for a pick product.
		lbIsWeigh.setManaged((orderDetailData.getTimePrice() != null && orderDetailData.getTimePrice()
				.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) || orderDetailData.getIsPickProduct()==MixunTableData.TRUE);
		lbIsWeigh.setVisible((orderDetailData.getTimePrice() != null && orderDetailData.getTimePrice()
				.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)|| orderDetailData.getIsPickProduct()==MixunTableData.TRUE);
		lbIsGift.setManaged((orderDetailData.getCouponType() == 2));
		lbIsGift.setVisible((orderDetailData.getCouponType() == 2));
		lbIsTemp.setManaged(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
		lbIsTemp.setVisible(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
		lbIsTimePrice.setManaged(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
		lbIsTimePrice.setVisible(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
		lbIsHage.setManaged((orderDetailData.getStatus() == 3));
		lbIsHage.setVisible((orderDetailData.getStatus() == 3));
		lbIsUndo.setManaged(!orderDetailData.isPrintSplitOrder());
		lbIsUndo.setVisible(!orderDetailData.isPrintSplitOrder());
		lbRemark.setText(String.format("备注：%s", orderDetailData.getRemark()));
		// The remark row is hidden when the remark is empty. The label text is still set to the
		// prefix alone.
		lbRemark.setVisible(!orderDetailData.getRemark().isEmpty());
		lbRemark.setManaged(!orderDetailData.getRemark().isEmpty());
		// A count of zero shows both the back marker and its separator.
		lbIsBack.setManaged(orderDetailData.getCount() == 0);
		lbIsBack.setVisible(orderDetailData.getCount() == 0);
		stBackProduct.setManaged(orderDetailData.getCount() == 0);
		stBackProduct.setVisible(orderDetailData.getCount() == 0);

		// Both weight rows start hidden, and only the branches below turn them back on.
		lbWeightPrice.setManaged(false);
		lbWeightPrice.setVisible(false);
		lbWeight.setManaged(false);
		lbWeight.setVisible(false);
		if (orderDetailData.getTimePrice() != null
				&& orderDetailData.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			lbWeightPrice.setManaged(true);
			lbWeightPrice.setVisible(true);
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);

			lbWeightPrice.setText(String.format("%s元/%s",
					MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTimePrice()),
					orderDetailData.getWeightUnit()));
			// The weight is rounded half-up to three decimals, so 1.23456 kg shows as 1.235.
			lbWeight.setText(
					String.format("共%s%s", orderDetailData.getWeight().setScale(3, BigDecimal.ROUND_HALF_UP), orderDetailData.getWeightUnit()));
		}
		// For a pick product this overwrites the weight text set just above with an approximate
		// form. The price-per-unit row keeps whatever state it already has.
		if (orderDetailData.getIsPickProduct() == MixunTableData.TRUE) 
		{
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);
			lbWeight.setText(String.format("【约%s%s】",orderDetailData.getWeight().setScale(3, BigDecimal.ROUND_HALF_UP),orderDetailData.getWeightUnit()));

		}
		lbWeighPre.setManaged(false);
		lbWeighPre.setVisible(false);
		if (orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE) {
			lbWeighPre.setManaged(true);
			lbWeighPre.setVisible(true);
			// For pre-weighed items the per-skewer price shows the amount with privilege, and a
			// negative amount is shown as "0.00".
			lbWeighPre.setText(String.format("%s元/串",
					orderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
							: MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getAmountWithPrivilege())));

		}

		// 做法
		if (orderDetailData.getOrderId() == 0) {
			// Only unsaved lines rebuild the method text from their current choices. Saved lines
			// keep the text already stored.
			orderDetailData.setMethodText(orderDetailData.createMethodText());
		}
		if (!orderDetailData.getMethodText().trim().isEmpty()) {
			String methodText = String.format(lbMothodText, orderDetailData.getMethodText());
			lbMothod.setText(methodText);
			lbMothod.setManaged(true);
			lbMothod.setVisible(true);
		} else {
			lbMothod.setManaged(false);
			lbMothod.setVisible(false);
		}
		// 属性
		if (orderDetailData.getOrderId() == 0) {
			orderDetailData.setPropertyText(orderDetailData.createPropertyText());
		}
		if (!orderDetailData.getPropertyText().trim().isEmpty()) {
			String propertyText = String.format(lbPropertyText, orderDetailData.getPropertyText());
			lbProperty.setText(propertyText);
			lbProperty.setManaged(true);
			lbProperty.setVisible(true);
		} else {
			lbProperty.setManaged(false);
			lbProperty.setVisible(false);
		}
		// 优惠
		if (orderDetailData.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
			String couponAmountText = String.format(lbCouponAmountText,
					MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getBaseCoupon()));

			lbCouponAmount.setText(couponAmountText);
			lbCouponAmount.setManaged(true);
			lbCouponAmount.setVisible(true);
		} else {
			lbCouponAmount.setManaged(false);
			lbCouponAmount.setVisible(false);
		}
		// 折扣
		if (orderDetailData.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {

			// The discount amount is basePrice times (1 - discount), passed through the floor
			// helper. A base price of 25 at 0.85 gives 25 x 0.15 = 3.75.
			String discountAmountText = String.format(lbDiscountAmountText,
					MXUtilsBigDecimal.bigDecimalFloor_2(orderDetailData.getBasePrice().multiply(
							MXUtilsBigDecimal.getBigDecimal("1").subtract(orderDetailData.getBaseDiscount()))));

			lbDiscountAmount.setText(discountAmountText);
			lbDiscountAmount.setManaged(true);
			lbDiscountAmount.setVisible(true);
		} else {
			lbDiscountAmount.setManaged(false);
			lbDiscountAmount.setVisible(false);
		}
		// 套餐加价
		if (orderDetailData.getIsPackage() == MixunTableData.TRUE && orderDetailData.getOrderId() == 0) {
			// Extra package prices are recomputed from current choices only for unsaved package
			// lines.
			orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
			orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
		}

		// Package id 0 marks a top-level line. Package components clear the price, skip the count
		// and always hide the order-discount marker.
		if (orderDetailData.getPackageId() == 0) {

			// A negative amount with privilege is shown as "0.00".
			labelPrice.setText(String.format("￥%s",
					orderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
							: MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getAmountWithPrivilege())));
			labelCount.setText(String.valueOf(orderDetailData.getCount()));
			if(orderDetailData.getCount() == 0){
				// A line whose count is zero shows cancelled plus refunded quantity instead. One
				// cancelled and two refunded gives "3".
				labelCount.setText(String.valueOf(orderDetailData.getCancelCount() + orderDetailData.getRefundCount()));
			}
			// The order-discount marker shows when the line is flagged as not order-discounted.
			lbIsOrderDiscount.setManaged((orderDetailData.getIsOrderDiscount() == MixunTableData.FALSE));
			lbIsOrderDiscount.setVisible((orderDetailData.getIsOrderDiscount() == MixunTableData.FALSE));
			
			if(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_MORE_METHOD){
				lbIcon.setVisible(false);
			}else{
				lbIcon.setVisible(true);
			}
			if(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE){
				// Pre-weighed items override the count with a skewer suffix, so a count of 5 gives
				// "5串".
				labelCount.setText(String.format("%d串", orderDetailData.getCount()));
			}
		} else {
			labelPrice.setText("");
			lbIsOrderDiscount.setManaged(false);
			lbIsOrderDiscount.setVisible(false);
			lbIcon.setVisible(true);
		}
		
		// The nested area is shown and laid out only for packages that have component lines.
		vboxPackageDetails
				.setVisible(orderDetailData.getIsPackage() == MixunTableData.TRUE
						&& orderDetailData.getOrderDetailDatas().size() > 0);
		vboxPackageDetails
				.setManaged(orderDetailData.getIsPackage() == MixunTableData.TRUE
						&& orderDetailData.getOrderDetailDatas().size() > 0);
		// Cleared on every call, so the child manager is reset even when this line has no
		// components.
		orderDetailFlowManager.clear();
		if (orderDetailData.getIsPackage() == MixunTableData.TRUE
				&& orderDetailData.getOrderDetailDatas().size() > 0) {
			orderDetailDatas.clear();
			try {
				// The data's own list is sorted in place by OrderDetailData's natural order. Any
				// exception is swallowed and the list is then used as it was.
				Collections.sort(orderDetailData.getOrderDetailDatas()); // 排序套餐详细
			} catch (Exception e) {

			}
			for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
				if (data != null  && data.getPackageId() != 0) {

					// Components inherit the parent's order and check flags, so their cells render
					// with the same selection state.
					data.setOrder(orderDetailData.isOrder());
					data.setCheck(orderDetailData.isCheck());
					orderDetailDatas.add(data);
				}
			}

			// The child manager renders the filtered, sorted components into vboxPackageDetails.
			orderDetailFlowManager.initDatas(orderDetailDatas);
		}
	}

}
