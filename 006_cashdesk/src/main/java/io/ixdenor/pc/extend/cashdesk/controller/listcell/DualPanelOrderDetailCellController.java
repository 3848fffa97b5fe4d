/*
 * Renders one order line on the dual-panel screen. initialize keeps the label texts from the
 * layout as format templates, and adds a stylesheet matched to the current scene size when such a
 * file exists. initView fills the row: it numbers the line by its place in the main dual-panel
 * controller's detail list, switches tag labels on their flags, and writes method, property,
 * coupon and discount lines through the kept templates. For items with order id 0 it also rebuilds
 * the method and property texts on the item, and for packages it recomputes their prices. Rows
 * belonging to a package hide code, price and total and are drawn in grey.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.extend.cashdesk.controller.dual_panel.DualMainPaneController;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;

public class DualPanelOrderDetailCellController implements MXListCellController<OrderDetailData> {

	public static final String PANE_NAME = "listcell/dual_panel_order_detail_list_cell";

	@FXML
	private Label labelCode;
	@FXML
	private Label labelName;
	@FXML
	private Label labelPrice;
	@FXML
	private Label labelCount;
	@FXML
	private Label labelTotal;
	@FXML
	private Label lbIsPackage;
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
	private Label lbRemark;
	@FXML
	private Label lbIsBack;
	
	/**
	 * These four fields hold the layout's original label text, read once in initialize. Each
	 * initView then formats from the template rather than from text a previous item already wrote
	 * into the label.
	 */
	private String lbMothodText;
	private String lbPropertyText;
	private String lbCouponAmountText;
	private String lbDiscountAmountText;
	
	@FXML
	private Separator stBackProduct;

	@FXML
	private GridPane rootPane;

	public void initialize(URL location, ResourceBundle resources) {
		lbMothodText = lbMothod.getText();
		lbPropertyText = lbProperty.getText();
		lbCouponAmountText = lbCouponAmount.getText();
		lbDiscountAmountText = lbDiscountAmount.getText();
		
		// Load a resolution-specific stylesheet when one exists for the current scene size
		int x = (int) MXStateManager.findSceneManager("dual_panel_state").getCurrentScene().getWidth();
		// Width and height are cut to whole pixels. For example, a 1024×768 scene looks for
		// data/css/dual_panel/list_cell/s1024x768.css relative to the working directory.
		int y = (int) MXStateManager.findSceneManager("dual_panel_state").getCurrentScene().getHeight();
		File file = new File(String.format("data/css/dual_panel/list_cell/s%dx%d.css", x, y));
		if (file.exists()) {
			rootPane.getStylesheets().add(MXResourcesManager.getDataCssURL(String.format("dual_panel/list_cell/s%dx%d", x, y)).toExternalForm());
		}
	}

	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		// The list index plus one is only the fallback number.
		labelCode.setText(String.valueOf((index + 1)));
		DualMainPaneController controller = (DualMainPaneController) MXController.getController(DualMainPaneController.class);
		if (controller != null) {
			ArrayList<OrderDetailData> orderDetailDatas = controller.getDetailDatas();
			// When the main controller's detail list contains the item, its position there
			// replaces the fallback. indexOf matches by equals.
			if (orderDetailDatas != null && orderDetailDatas.indexOf(item) > -1)
				labelCode.setText(String.valueOf(orderDetailDatas.indexOf(item) + 1));
		}
		labelName.setText(item.getProductName());
		labelPrice.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
		labelCount.setText(String.valueOf(item.getCount()));
		// The total is the privilege price times the count. For example, 12.50 × 3 gives ￥37.50.
		labelTotal.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2( item.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(item.getCount())) ) )));

		// Each tag label is made both managed and visible only when its flag matches, so hidden
		// tags take no layout space. The flags are: package 1, coupon type 2, product type 3 or 2,
		// and status 3.
		lbIsPackage.setManaged(item.getIsPackage() == 1);
		lbIsPackage.setVisible(item.getIsPackage() == 1);
		lbIsGift.setManaged(item.getCouponType() == 2);
		lbIsGift.setVisible(item.getCouponType() == 2);
		lbIsTemp.setManaged(item.getProductType() == 3);
		lbIsTemp.setVisible(item.getProductType() == 3);
		lbIsTimePrice.setManaged(item.getProductType() == 2);
		lbIsTimePrice.setVisible(item.getProductType() == 2);
		lbIsHage.setManaged(item.getStatus() == 3);
		lbIsHage.setVisible(item.getStatus() == 3);
		
		// Shown for every item whose split order has not been printed.
		lbIsUndo.setManaged(!item.isPrintSplitOrder());
		lbIsUndo.setVisible(!item.isPrintSplitOrder());
		
		lbRemark.setText(String.format("备注：%s", item.getRemark()));
		lbRemark.setVisible(!item.getRemark().isEmpty());
		lbRemark.setManaged(!item.getRemark().isEmpty());
		
		// A count of zero marks a returned line, so the back label and its separator show
		// together.
		lbIsBack.setManaged(item.getCount() == 0);
		lbIsBack.setVisible(item.getCount() == 0);
		stBackProduct.setManaged(item.getCount() == 0);
		stBackProduct.setVisible(item.getCount() == 0);
		
		// The weight labels are hidden first because cells are reused. They reappear only when the
		// time price is above zero.
		lbWeightPrice.setManaged(false);
		lbWeightPrice.setVisible(false);
		lbWeight.setManaged(false);
		lbWeight.setVisible(false);
		if (item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			lbWeightPrice.setManaged(true);
			lbWeightPrice.setVisible(true);
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);
			lbWeightPrice.setText(String.format("%s元/%s", item.getTimePrice(), item.getWeightUnit()));
			lbWeight.setText(String.format("%s%s", item.getWeight(), item.getWeightUnit()));
		}
		
		// A pick product shows its approximate weight even when the time price branch did not run,
		// and it overrides any weight text that branch set.
		if (item.getIsPickProduct() == 1) {
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);
			lbWeight.setText(String.format("【约%s%s】", item.getWeight(), item.getWeightUnit()));
		}
		
		// Only items with order id 0 have their method text rebuilt; other items keep the text
		// they already carry.
		if (item.getOrderId() == 0) {
			item.setMethodText(item.createMethodText());
		}
		if (!item.getMethodText().trim().isEmpty()) {
			// The cached layout text acts as the format pattern, with the method text filling its
			// %s.
			String methodText = String.format(lbMothodText, item.getMethodText());
			lbMothod.setText(methodText);
			lbMothod.setManaged(true);
			lbMothod.setVisible(true);
		} else {
			lbMothod.setManaged(false);
			lbMothod.setVisible(false);
		}
		
		if (item.getOrderId() == 0) {
			item.setPropertyText(item.createPropertyText());
		}
		if (!item.getPropertyText().trim().isEmpty()) {
			String propertyText = String.format(lbPropertyText, item.getPropertyText());
			lbProperty.setText(propertyText);
			lbProperty.setManaged(true);
			lbProperty.setVisible(true);
		} else {
			lbProperty.setManaged(false);
			lbProperty.setVisible(false);
		}

		// The coupon line shows for any base coupon other than zero, negative values included.
		if (item.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
			lbCouponAmount.setText(String.format(lbCouponAmountText, item.getBaseCoupon()));
			lbCouponAmount.setManaged(true);
			lbCouponAmount.setVisible(true);
		} else {
			lbCouponAmount.setManaged(false);
			lbCouponAmount.setVisible(false);
		}
		
		// A base discount other than 1 shows the amount saved: base price × (1 − discount),
		// floored to two decimals. For example, 20.00 at 0.85 shows 3.00.
		if (item.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {
			lbDiscountAmount.setText(String.format(lbDiscountAmountText, MXUtilsBigDecimal.bigDecimalFloor_2(item.getBasePrice().multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))));
			lbDiscountAmount.setManaged(true);
			lbDiscountAmount.setVisible(true);
		} else {
			lbDiscountAmount.setManaged(false);
			lbDiscountAmount.setVisible(false);
		}
		
		// For package items with order id 0, the property and method prices are recalculated and
		// stored on the item itself.
		if (item.getIsPackage() == MixunTableData.TRUE && item.getOrderId() == 0) {
			item.setPropertyPrice(item.calculatePropertyPrice());
			item.setMethodPrice(item.calculateMethodPrice());
		}

		if (item.getPackageId() == 0) {
			// For top-level lines (package id 0), this overwrites the earlier price text, and a
			// negative price displays as 0.00.
			labelPrice.setText(String.format("￥%s", (item.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege()))));
			labelCount.setStyle("-fx-text-fill: #333333; ");
			labelName.setStyle("-fx-text-fill: #333333; ");
		} else {
			// Package members clear the number, price and total so that only their name and count
			// show, in grey.
			labelCode.setText("");
			labelPrice.setText("");
			labelTotal.setText("");
			labelCount.setStyle("-fx-text-fill: #666666; ");
			labelName.setStyle("-fx-text-fill: #666666; ");
		}
	}

}
