/*
 * Drives one row of the product management list: it shows the name, coupon, struck-through
 * original price, discount, status and price, and ties a checkbox to ProductManageController's
 * selected list. The checkbox listener adds getData() to that shared list or removes it. initView
 * sets the checkbox from the list while the listener is detached, so only user changes edit the
 * list.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.extend.cashdesk.controller.setting.ProductManageController;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;

import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.text.Text;

public class ProductManageCellController extends MXPaneCellController<ProductData> { 
	
	public final static String PANE_NAME="flowcell/product_manage_flow_cell";
	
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
	Text labelFoodOriginalPrice;
	
	private String labelFoodFavorableText;
	private String labelFoodOriginalPriceText;
	private String labelFoodDiscountText;
	private String labelFoodPriceText;
	
	@FXML
	public CheckBox checkboxFoodChooce;
	
	private ChangeListener<Boolean> changeListener;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The FXML label texts are kept as format templates, so initialize must run before
		// initView replaces them with formatted values.
		labelFoodFavorableText=labelFoodFavorable.getText();
		labelFoodOriginalPriceText=labelFoodOriginalPrice.getText();
		labelFoodDiscountText=labelFoodDiscount.getText();
		labelFoodPriceText=labelFoodPrice.getText();
		labelFoodOriginalPrice.setStrikethrough(true);
		changeListener=new ChangeListener<Boolean>(){
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				List<ProductData> selectedDatas=((ProductManageController)MXController.getController(ProductManageController.class)).getSelectedDatas();
				if(newValue){
					selectedDatas.add(getData());	
				}else{
					selectedDatas.remove(getData());	
				}
			}};
		checkboxFoodChooce.selectedProperty().addListener(changeListener);
		super.initialize(location, resources);
	}
	
	public void initView(int position) {
		ProductData item=getData();
		List<ProductData> selectedDatas=((ProductManageController)MXController.getController(ProductManageController.class)).getSelectedDatas();
		labelFoodName.setText(item.getName());	
		// compareTo(...) < 1 means the coupon is zero or negative, and that case shows "--".
		labelFoodFavorable.setText(item.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)<1?"--":String.format(labelFoodFavorableText, item.getBaseCoupon()));
		labelFoodOriginalPrice.setText(String.format(labelFoodOriginalPriceText,item.getBasePrice()));
		// A discount equal to 1 shows "--"; any other value is multiplied by 10 and shown with one
		// decimal, e.g. 0.85 shows as 8.5.
		labelFoodDiscount.setText(item.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1"))==0?"--":String.format(labelFoodDiscountText,MXUtilsBigDecimal.bigDecimal2String_1(item.getBaseDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10")))));
		// Statuses 1, 2 and 3 each set a background colour and a text from the resource bundle;
		// any other value leaves the label as it was.
		switch(item.getStatus()){
		case 1:
			labelFoodState.setStyle("-fx-background-color: rgb(130,192,21);");
			labelFoodState.setText(MXUtilsResources.getDefaultResourceBundle().getString("button_saleing"));
			break;
		case 2:
			labelFoodState.setStyle("-fx-background-color: rgb(255,69,95);");
			labelFoodState.setText(MXUtilsResources.getDefaultResourceBundle().getString("button_sold_out"));
			break;
		case 3:
			labelFoodState.setStyle("-fx-background-color: rgb(174,179,184);");
			labelFoodState.setText(MXUtilsResources.getDefaultResourceBundle().getString("button_shelves"));
			break;
		}
		BigDecimal price=item.getRealPrice();
		// A negative real price shows as 0.00; any other price shows with two decimals.
		labelFoodPrice.setText(String.format(labelFoodPriceText,price.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==-1?"0.00":MXUtilsBigDecimal.bigDecimal2String_2(price)));
		
		// Detaching the listener stops setSelected from adding the item to the selected list, or
		// removing it, while the checkbox only mirrors the list.
		checkboxFoodChooce.selectedProperty().removeListener(changeListener);
		checkboxFoodChooce.setSelected(selectedDatas.contains(item));
		checkboxFoodChooce.selectedProperty().addListener(changeListener);
	}
	
	/**
	 * 选择商品
	 */
	public void select(){
		// Flipping the checkbox fires the attached listener, which updates the selected list.
		checkboxFoodChooce.setSelected(!checkboxFoodChooce.isSelected());
	}
}
