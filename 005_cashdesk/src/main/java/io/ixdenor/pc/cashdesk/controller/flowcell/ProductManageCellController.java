/*
 * Renders one product in the product-management grid as a reusable cell: it shows name, coupon,
 * original and real price, discount and sale status, and a checkbox. The checkbox is tied to the
 * selected-products list held by ProductManageController. initialize reads the labels' FXML text
 * once and keeps it as format templates, and initView fills those templates each time the cell is
 * bound to a product. The checkbox listener adds or removes the bound product from the shared
 * list. initView detaches that listener while it restores the checkbox state, so rebinding never
 * changes the list.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.controller.setting.ProductManageController;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

public class ProductManageCellController extends MXPaneCellController<ProductData> {

	public static final String PANE_NAME = "flowcell/product_manage_flow_cell";

	@FXML
	private Label labelFoodName;

	@FXML
	private Label labelFoodFavorable;

	@FXML
	private Label labelFoodDiscount;

	@FXML
	private Label labelFoodState;

	@FXML
	private Label labelFoodPrice;

	@FXML
	Text labelFoodOriginalPrice;// 原始价格

	/**
	 * Format templates taken from the labels' FXML text in initialize. Each one must contain a
	 * placeholder, because initView passes it to String.format together with the value.
	 */
	private String labelFoodFavorableText;

	private String labelFoodOriginalPriceText;

	private String labelFoodDiscountText;

	private String labelFoodPriceText;

	@FXML
	public CheckBox checkboxFoodChooce;

	private ChangeListener<Boolean> changeListener;

	/**
	 * Both circles are created once and reused as the name label's graphic: showFlag is green and
	 * hideFlag is red.
	 */
	private Circle showFlag;

	private Circle hideFlag;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		hideFlag = new Circle(5, Color.web("red"));
		showFlag = new Circle(5, Color.web("rgb(130,192,21)"));
		labelFoodFavorableText = labelFoodFavorable.getText();
		labelFoodOriginalPriceText = labelFoodOriginalPrice.getText();
		labelFoodDiscountText = labelFoodDiscount.getText();
		labelFoodPriceText = labelFoodPrice.getText();
		labelFoodOriginalPrice.setStrikethrough(true);
		// The listener writes straight into the list that ProductManageController owns, so a
		// checkbox change here changes that controller's selection immediately.
		changeListener = (observable, oldValue, newValue) -> {
			List<ProductData> selectedDatas = MXController
					.getController(ProductManageController.class).getSelectedDatas();
			if (newValue) {
				selectedDatas.add(getData());
			} else {
				selectedDatas.remove(getData());
			}
		};
		checkboxFoodChooce.selectedProperty().addListener(changeListener);
		super.initialize(location, resources);
	}

	@Override
	public void initView(int position) {
		ProductData item = getData();
		List<ProductData> selectedDatas = MXController
				.getController(ProductManageController.class).getSelectedDatas();
		labelFoodName.setText(item.getName());
		// The visibility flag is set only when the current branch setting's isCustomStore equals
		// 1. Otherwise the label keeps whatever graphic it already had.
		if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getIsCustomStore() == 1) {
			if (item.getIsPadShow() == MixunTableData.FALSE) {
				labelFoodName.setGraphic(hideFlag);
			} else {
				labelFoodName.setGraphic(showFlag);
			}

		}
		// A coupon that is zero or negative (compareTo < 1) shows "--". For example, a coupon of 3
		// is formatted into the template instead.
		labelFoodFavorable
				.setText(item.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1 ? "--"
						: String.format(labelFoodFavorableText, item.getBaseCoupon()));
		labelFoodOriginalPrice.setText(
				String.format(labelFoodOriginalPriceText, item.getBasePrice()));
		// A discount of exactly 1 shows "--". Any other discount is multiplied by 10 before
		// formatting: 0.85 becomes 8.5, which goes through bigDecimal2String_1 into the template.
		labelFoodDiscount
				.setText(item.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) == 0 ? "--" : String
						.format(labelFoodDiscountText, MXUtilsBigDecimal.bigDecimal2String_1(
								item.getBaseDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10")))));
		// A status outside the three cases leaves the label's style and text as they already were.
		switch (item.getStatus()) {
			case ProductData.STATUS_ONSELL:
				labelFoodState.setStyle("-fx-background-color: rgb(130,192,21);");
				labelFoodState.setText(
						MXUtilsResources.getDefaultResourceBundle().getString("button_saleing"));
				break;
			case ProductData.STATUS_SELLOUT:
				labelFoodState.setStyle("-fx-background-color: rgb(255,69,95);");
				labelFoodState.setText(
						MXUtilsResources.getDefaultResourceBundle().getString("button_sold_out"));
				break;
			case ProductData.STATUS_UNSHELVE:
				labelFoodState.setStyle("-fx-background-color: rgb(174,179,184);");
				labelFoodState.setText(
						MXUtilsResources.getDefaultResourceBundle().getString("button_shelves"));
				break;
			default:
		    break;
		}
		// A negative real price is shown as "0.00". Any other price goes through
		// bigDecimal2String_2.
		BigDecimal price = item.getRealPrice();
		labelFoodPrice.setText(String.format(labelFoodPriceText,
				price.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
						: MXUtilsBigDecimal.bigDecimal2String_2(price)));
		// The listener is removed before setSelected, so restoring the checkbox for a reused cell
		// does not add the product to the list or remove it. The listener is added back right
		// afterwards.
		checkboxFoodChooce.selectedProperty().removeListener(changeListener);
		checkboxFoodChooce.setSelected(selectedDatas.contains(item));
		checkboxFoodChooce.selectedProperty().addListener(changeListener);
	}

	/**
	 * Flips the checkbox. The listener then updates the shared selection list just as a direct
	 * click would.
	 */
	public void select() {
		checkboxFoodChooce.setSelected(!checkboxFoodChooce.isSelected());
	}

}
