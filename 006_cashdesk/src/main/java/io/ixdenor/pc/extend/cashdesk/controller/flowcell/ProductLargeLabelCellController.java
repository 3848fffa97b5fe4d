/*
 * Fills a larger, text-only product cell from getData() with the name in one of three font-size
 * classes chosen by byte length, an optional code, a price text chosen by product type, and
 * sold-out and offer-time buttons. initView can run again on the same controller, so the size
 * classes are cleared first and the hover listener is added only once.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.manager.MXAppManager;

import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.io.UnsupportedEncodingException;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

/**
 * 商品视图控制类
 */

public  class ProductLargeLabelCellController extends MXPaneCellController<ProductData>{
	
	public final static String PANE_NAME="flowcell/product_large_label_flow_cell";

	@FXML 
	private Label labelName;
	@FXML 
	private Label labelCode;
	@FXML
	private Label labelPrice;
	@FXML
	private Button buttonSellStatus;
	@FXML
	private AnchorPane rootPane;
	@FXML 
	private Button buttonOfferTime;
	private ChangeListener<Boolean> listener=null;

	public void initView(int position) {
		ProductData item=getData();
		labelName.setText(item.getName());	
		labelName.getStyleClass().removeAll("product-font-size-normal","product-font-size-big","product-font-size-small");
		try {
			// GB2312 bytes counted as ISO-8859-1 chars make a Chinese character count as 2: more
			// than 32 takes the small class, 29 to 32 the normal class, and anything less the big
			// class; e.g. 15 Chinese characters give 30 and take the normal class.
			String name=new String (labelName.getText().getBytes( "gb2312"),"iso-8859-1");
			if(name.length()>32){
				labelName.getStyleClass().add("product-font-size-small");
			}else if(name.length()>28){
				labelName.getStyleClass().add("product-font-size-normal");
			}else{
				labelName.getStyleClass().add("product-font-size-big");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An empty code or the text "null" hides the label and removes it from layout; getCode()
		// must not be null here.
		if(item.getCode().equals("")||item.getCode().equals("null")){
			labelCode.setManaged(false);
			labelCode.setVisible(false);
		}else{
			labelCode.setManaged(true);
			labelCode.setVisible(true);
			labelCode.setText(item.getCode().equals("null")?"":item.getCode());
		}
		if(item.getType()==2){
			labelPrice.setText("【时价】");
		}else if(item.getType()==4){
			// Unlike the other cell, type 4 formats getRealPrice() rather than the base price,
			// with two decimals per weight unit.
			labelPrice.setText(String.format("%s元/%s",MXUtilsBigDecimal.bigDecimal2String_2(item.getRealPrice()),item.getWeightUnit()));
		}else if(item.getType()==8){
			labelPrice.setText(String.format("%s元/串",MXUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice())));
		}else{
			labelPrice.setText(String.format("￥%s",ProductData.getRealPrice(item)));
		}
		
		if(item.getStatus()==2&&CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item)){
			buttonSellStatus.setVisible(true);
		}else{
			buttonSellStatus.setVisible(false);
		}
		if(CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item)){
			buttonOfferTime.setManaged(false);
			buttonOfferTime.setVisible(false);
		}else{
			buttonOfferTime.setManaged(true);
			buttonOfferTime.setVisible(true);
		}
		// Installed once. On hover the name gains the label-white class and the price turns white;
		// when the pointer leaves, both revert.
		if(listener==null){
			listener=(observable, oldValue, newValue) -> {
				if(newValue){
					labelName.getStyleClass().add("label-white");
					labelPrice.setStyle("-fx-text-fill: white ;");
				}else{
					labelName.getStyleClass().removeAll("label-white");
					labelPrice.setStyle("-fx-text-fill: #ED622C ;");
				}
			};
			rootPane.hoverProperty().addListener(listener);
		}
		// The narrow class is added only when an OrderPaneController is the root and the
		// switch_order_operation_model setting, default true, is on.
		if(MXAppManager.getRootController() instanceof OrderPaneController&&CateXmlConfig.getUserConfig().getBoolean("switch_order_operation_model",true)){
			rootPane.getStyleClass().add("root-small-width");
		}else{
			rootPane.getStyleClass().removeAll("root-small-width");
		}
	}
}
