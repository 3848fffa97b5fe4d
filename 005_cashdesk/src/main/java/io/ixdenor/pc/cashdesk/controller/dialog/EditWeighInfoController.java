/*
 * Edits a weighed item on an order in a dialog. The cashier picks a weight unit, enters a new unit
 * price and a weight by typing or with the on-screen keypad, and sees a live final price. onCreate
 * groups the unit buttons, and onStartRepeat resets totals and fields. setOrderDetailData then
 * fills labels and fields from the item, which fires the text listeners set up in onControl. Those
 * listeners keep newUnitPrice, basePrice and finalPrice in step with the fields. onConfirm checks
 * the inputs and writes them to the item, then either notifies the listener or stores the detail
 * and recomputes the order's product amount.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

public class EditWeighInfoController extends MXDialogController  {
	
	public static String PANE_NAME = "dialog/edit_weigh_info";
	
	private ResourceBundle rb;
	
	/**
	 * Weight unit shown in the price and unit labels and written to the item on confirm. It comes
	 * from the item's own unit or from the selected unit button.
	 */
	private String unit = "";	//单位
	
	@FXML
	private RadioButton rbOne;
	
	@FXML
	private RadioButton rbTwo;
	
	@FXML
	private RadioButton rbThree;
	
	@FXML
	private RadioButton rbFour;
		
	@FXML
	private Label lbProductName;
	
	@FXML
	private Label lbProductUnitPrice;
	
	@FXML
	private Label lbProductWeighUnit;
	
	@FXML
	private Label lbFinalPrice;
	
	@FXML
	private Label lbUnit;
	
	@FXML
	private TextFieldDecimalImagePane lfiNewBasePrice;
	
	@FXML
	private LabelTextFieldImagePane lfiInputWeigh;
	
	@FXML
	private Button productPicture;
	
	@FXML
	private Button btnDel;
	
	private ToggleGroup group;
	
	/**
	 * Keypad buffer. onClick reloads it from the target field's current text before each key, so
	 * it always starts from what the field shows.
	 */
	private String keyboardValue = "";
	
	/**
	 * These two flags are set by the focus listeners and never both true. They choose which field
	 * the keypad writes to. Before either field has been focused, both are false and keypad
	 * presses change nothing.
	 */
	private boolean isInputUnitPrice = false;
	private boolean isInputWeight = false;
	
	private BigDecimal newUnitPrice;	//最新单价
	private BigDecimal basePrice;		//单价乘以重量，折扣优惠前的总价
	private BigDecimal finalPrice;		//最终金额
	
	private OrderDetailData orderDetailData;
	
	private EditWeightInfoListener listener;
	
	@Override
	protected void onCreate() {
		
		// Putting all four unit buttons in one group lets only one be selected. The group's
		// listener in onControl turns the selection into unit.
		group = new ToggleGroup(); 
		rbOne.setToggleGroup(group);
		rbTwo.setToggleGroup(group);
		rbThree.setToggleGroup(group);
		rbFour.setToggleGroup(group);
		
		rb = MXUtilsResources.getDefaultResourceBundle();
	}
	
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		
		// Resetting on each reopening keeps the previous item's totals out. A zero finalPrice
		// makes onConfirm refuse until a valid price and weight give a positive total. Clearing
		// the fields fires their text listeners, which for empty text only show the zero amount.
		basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		
		newUnitPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		
		finalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		
		lfiInputWeigh.getTextField().clear();
		lfiNewBasePrice.getTextField().clear();
		
		lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00")); 
	}
	
	@Override
	protected void onControl() {
		
		lfiNewBasePrice.getTextField().focusedProperty().addListener((observable, oldValue, newValue) -> {
			try {
				// Only gaining focus is handled. Losing focus leaves the flags as they are, so the
				// keypad keeps targeting the last focused field.
				if (newValue) {
					isInputUnitPrice = true;
					
					lfiNewBasePrice.getTextField().getStyleClass().add("text-field-foused");
					
					lfiInputWeigh.getStyleClass().removeAll("text-field-foused");
					
					isInputWeight = false;
					
					keyboardValue = "";
				}
			} catch (Exception e) {
			}
			
		});
		
		lfiInputWeigh.getTextField().focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				isInputWeight = true;
				
				lfiInputWeigh.getStyleClass().add("text-field-foused");
				
				lfiNewBasePrice.getTextField().getStyleClass().removeAll("text-field-foused");
				
				isInputUnitPrice = false;
				
				keyboardValue = "";
			}
			
		});
		
		// A null selection is ignored, so unit keeps its last value. The price label is rebuilt
		// from newUnitPrice so that only the unit part changes.
		group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				
				if (newValue == rbOne) {
					unit = rbOne.getText();
				} else if (newValue == rbTwo) {
					unit = rbTwo.getText();
				} else if (newValue == rbThree) {
					unit = rbThree.getText();
				} else if (newValue == rbFour) {
					unit = rbFour.getText();
				}
				
				lbProductUnitPrice.setText(String.format("￥%s/%s", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));
				
				lbUnit.setText(unit);
				
			}
		});
		
		// Checks run in order: empty text, a lone sign or point, the price cap, then price times
		// weight against the same cap. Any rejected text is put back to oldValue, which fires this
		// listener again with the old text. The checks use strictly greater than, so exactly
		// 9999999.99 is accepted. For example, with weight 2, a price of 5000000 gives 10000000
		// and is rejected with a toast. Any exception from parsing or computing is swallowed,
		// leaving fields and labels as they were.
		lfiNewBasePrice.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if (newValue.isEmpty()) {
					lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00")); 
					return;
				} else if ((newValue.equals("-") || newValue.equals("."))) {
					lfiNewBasePrice.getTextField().setText(oldValue);
					return;
				} else if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
					lfiNewBasePrice.getTextField().setText(oldValue);
					CateDialogHelper.showToastDialog("单价设置不能超过9999999.99元", 1);
					return;
				} else if (!lfiInputWeigh.getTextField().getText().trim().isEmpty() &&
						MXUtilsBigDecimal.getBigDecimal(newValue).multiply(MXUtilsBigDecimal.getBigDecimal(
								lfiInputWeigh.getTextField().getText().trim())).compareTo(MXUtilsBigDecimal.getBigDecimal(
										"9999999.99")) == 1) {	//已有重量时，单价乘以重量不能超过上限
					
					lfiNewBasePrice.getTextField().setText(oldValue);
					CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元", 1);
					return;
				}
				
				newUnitPrice = MXUtilsBigDecimal.getBigDecimal(newValue);

				lbProductUnitPrice.setText(String.format("￥%s/%s", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));
				
				// newUnitPrice and its label are already updated here, so the unit price shows
				// even while the weight field is empty and the total stays at zero.
				if (lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
					lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00")); 
					return;
				}
				
				basePrice = MXUtilsBigDecimal.getBigDecimal(newValue).multiply(MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText()));
				
				// Example: price 12.50 and weight 0.800 give a basePrice of 10.00. A discount of
				// 0.9 makes 9.00, and a coupon of 1 leaves a finalPrice of 8.00.
				finalPrice = basePrice.multiply(orderDetailData.getBaseDiscount()).subtract(orderDetailData.getBaseCoupon());
				
				lbFinalPrice.setText(String.format(rb.getString("format_rmb"), MXUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
			} catch (Exception e) {
			}
		});
		
		lfiInputWeigh.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if (newValue.isEmpty()) {
					lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00")); 
					return;
				} else if ((newValue.equals("-") || newValue.equals("."))) {
					lfiInputWeigh.getTextField().setText(oldValue);
					return;
				} else if (!newValue.matches("\\d*([.]\\d{0,3})?$")) {
					lfiInputWeigh.getTextField().setText(oldValue);
					newValue = lfiInputWeigh.getTextField().getText().trim();
				}
				
				// The weight is capped at 9999.999, and weight times an entered price is capped at
				// 9999999.99, as in the price listener.
				if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("9999.999")) == 1) {
					CateDialogHelper.showToastDialog("重量设置不能超过9999.999单位值", 1);
					lfiInputWeigh.getTextField().setText(oldValue);
				return;
				} else if (!lfiNewBasePrice.getTextField().getText().trim().isEmpty() &&
						MXUtilsBigDecimal.getBigDecimal(newValue).multiply(MXUtilsBigDecimal.getBigDecimal(
								lfiNewBasePrice.getTextField().getText().trim())).compareTo(MXUtilsBigDecimal.getBigDecimal(
										"9999999.99")) == 1) {
					lfiInputWeigh.getTextField().setText(oldValue);
					CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元", 1);
					return;
				}
				
				// With no price entered, the total shows zero and basePrice and finalPrice keep
				// their earlier values.
				if (lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
					lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
					return;
				}

				basePrice = MXUtilsBigDecimal.getBigDecimal(newValue).multiply(MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText()));
				
				finalPrice = basePrice.multiply(orderDetailData.getBaseDiscount()).subtract(orderDetailData.getBaseCoupon());
				
				lbFinalPrice.setText(String.format(rb.getString("format_rmb"), MXUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
			} catch (Exception e) {
			}
			
		});
		
	}
	
	//关闭当前dialog并提交称重后的订单明细数据
	@FXML
	public void onConfirm() {
		
		// Both fields must be non-empty before the finalPrice check below. That check reads
		// finalPrice as computed by the text listeners, not the field text.
		if(lfiNewBasePrice.getTextField().getText().trim().isEmpty()){
			CateDialogHelper.showToastDialog("最新单价不能为空!", 1);
			return;
		}
		
		if(lfiInputWeigh.getTextField().getText().trim().isEmpty()){
			
			CateDialogHelper.showToastDialog("菜品重量不能为空!", 1);
			
			return;
		}
		
		// Only a strictly positive total is saved. A zero total, or a coupon at or above the
		// discounted base, ends in the toast below.
		if (finalPrice.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			
			String strWeight = lfiInputWeigh.getTextField().getText().trim();
			orderDetailData.setIsPickProduct(MixunTableData.FALSE);
			// The weight is stored with three decimals, rounded half-up, to match the three
			// decimals the weight field allows.
			orderDetailData.setWeight(MXUtilsBigDecimal.getBigDecimal(
					strWeight).setScale(3, BigDecimal.ROUND_HALF_UP));
			orderDetailData.setWeightUnit(unit);
			orderDetailData.setBasePrice(basePrice);
			// The time price is the entered unit price times the discount, floored to two
			// decimals. For example, 12.50 × 0.85 = 10.625 is stored as 10.62.
			orderDetailData.setTimePrice(
					MXUtilsBigDecimal.bigDecimalFloor_2(MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim()).multiply(orderDetailData.getBaseDiscount())));
			
			orderDetailData.setTruePrice(orderDetailData.getAmountWithPrivilege());
			orderDetailData.setTrueAmount();
			
			if (orderDetailData.getCouponType() == 2) {	//商品折扣重置为1，优惠金额设为不含优惠的总额
				orderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
				
				orderDetailData.setBaseCoupon(orderDetailData.getAmountWithoutPrivilege());
			}
			
			if (orderDetailData.getOrderId() == 0) {	//下单模式点单
				
				// The dialog is closed before the listener runs, so the listener's work happens
				// with the dialog already gone.
				close();
				
				if (listener != null) {
					
					listener.onConfrim();
				}
				
			} else {	//点餐模式点单
				//更新订单明细表中的数据
				CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().update(orderDetailData);
		
				// The order is re-read by id after the detail row is stored, so the recount below
				// includes the edited item.
				OrderInfoData orderInfoData = 
						CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(orderDetailData.getOrderId());
				
				// When no order matches, the dialog is not closed here, though the page below is
				// still synced.
				if (orderInfoData != null) {
					
					// With online method 1, the order held on the table entry is used in place of
					// the stored one. If that order is null, the stored one is kept.
					if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1 
							&&
						CateSerializableManager.getInstance().getSubbranchTableDataMap().get(orderInfoData.getTableId()) != null) {
						
						OrderInfoData tableOrderInfoData = CateSerializableManager
								.getInstance()
								.getSubbranchTableDataMap()
								.get(orderInfoData.getTableId())
								.getOrderInfoData();
						
						if (tableOrderInfoData != null) {
							orderInfoData = tableOrderInfoData;
						}
					} 
					
					// The details are fetched by the id of whichever order was chosen above, which
					// may be the table's order rather than the stored one.
					ArrayList<OrderDetailData> orderDetailDataList = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderId(
							orderInfoData.getId());
					
					// The product amount is rebuilt from every detail of the order, so the edited
					// item's new price is counted.
					orderInfoData.setProductAmount(OrderInfoData.getAllAmountWithoutPrivilege(orderDetailDataList));
					
					orderInfoData.setOrderDetailDatas(orderDetailDataList);
					
					CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
					
					close();
				}
				
				//刷新当前page
				CateAppManager.getInstance().syncCurrentControl();
			}
		} else {
			CateDialogHelper.showToastDialog("商品总额不能为零!", 1);
		}
	}
	
	//关闭当前dialog
	@FXML
	public void onCancel() {
		
		close();
	}
	
	/**
	 * Fills the dialog from the item and returns this for chaining. It must run after
	 * onStartRepeat. The unit price is basePrice divided by weight to two decimals, half-up: for
	 * example, 10.00 and 0.800 give 12.50. The item is assigned first because the text listeners
	 * read its discount and coupon when the fields are set below.
	 */
	public EditWeighInfoController setOrderDetailData(OrderDetailData orderDetailData) {
		
		this.orderDetailData = orderDetailData;
		
		lbProductName.setText(orderDetailData.getProductName());
		
		lbProductUnitPrice.setText(String.format("￥%s/%s", orderDetailData.getWeight().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "0.00" : MXUtilsBigDecimal
				.bigDecimal2String_2(orderDetailData.getBasePrice().divide(orderDetailData.getWeight(), 2, BigDecimal.ROUND_HALF_UP)), 
				orderDetailData.getWeightUnit()));
		
		StringBuilder builder = new StringBuilder();
		
		// A discount below 1 is shown as a whole percentage: 0.85 becomes 85 in the label.
		if (orderDetailData.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) == -1) {	//折扣小于1，有折扣优惠
			
			builder.append(String.format("【%s折】", MXUtilsBigDecimal
							.bigDecimal2String_0(orderDetailData.getBaseDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))));
		} 
		
		if (orderDetailData.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {	//有优惠金额
			
			builder.append(String.format("【优惠%s元】", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getBaseCoupon())));
		}
		
		lbProductWeighUnit.setText(builder.toString());
		
		// With zero weight the item's base price itself goes into the price field, to avoid
		// dividing by zero.
		if (orderDetailData.getWeight().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
			
			lfiNewBasePrice.getTextField().setText(MXUtilsBigDecimal
					.bigDecimal2String_2(orderDetailData.getBasePrice())); 
			
		} else {
			
			lfiNewBasePrice.getTextField().setText(MXUtilsBigDecimal
					.bigDecimal2String_2(orderDetailData.getBasePrice().divide(orderDetailData.getWeight(), 
							2, BigDecimal.ROUND_HALF_UP))); 
		}
		
		// A weight unit that matches none of the four buttons leaves the previous selection in
		// place, but the unit stays the item's own.
		unit = orderDetailData.getWeightUnit();
		// Selecting a button fires the group listener, which sets unit to that button's text.
		if(orderDetailData.getWeightUnit().equals(rbOne.getText())){
			
			rbOne.setSelected(true);
			
		}else if(orderDetailData.getWeightUnit().equals(rbTwo.getText())){
			
			rbTwo.setSelected(true);
			
		}else if(orderDetailData.getWeightUnit().equals(rbThree.getText())){
			
			rbThree.setSelected(true);
			
		}else if(orderDetailData.getWeightUnit().equals(rbFour.getText())){
			
			rbFour.setSelected(true);
		}
		
		//图片路径
		if (orderDetailData.getProductData() != null && orderDetailData.getProductData().getThumbnail() != null && 
				!orderDetailData.getProductData().getThumbnail().equals("") && !orderDetailData.getProductData().getThumbnail().equals("null")) {
			
			//本地路径
			File sf = new File("data/cache/image//" + orderDetailData.getProductData().getThumbnail());
			
			// A thumbnail with no cached file leaves the button's earlier style in place. The
			// placeholder image is used only when the item has no thumbnail.
			if (sf.exists() ){
				
				productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataURL("").toExternalForm()
							+ "/cache/image/"
							+ orderDetailData.getProductData().getThumbnail()));
			}
		} else {
			
			productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL(
					"product_flow_cell_no_logo.png").toExternalForm()));
		}
		
		//显示当前重量
		lfiInputWeigh.getTextField().setText(orderDetailData.getWeight().toString());
		
		return this;
	}
	
	/**
	 * Keypad handler. It starts from the target field's current text, removes the last character
	 * for the delete key or appends the pressed button's label, then writes the result back. For
	 * example, "12.3" plus "4" becomes "12.34". The field's text listener then checks the new text
	 * and may put the old value back.
	 */
	@FXML
	private void onClick(ActionEvent btn) {
		
		if (isInputUnitPrice) {
			
			keyboardValue = lfiNewBasePrice.getTextField().getText().trim();
			
		} else if (isInputWeight) {
			
			keyboardValue = lfiInputWeigh.getTextField().getText().trim();
			
		}
		
		Button button = ((Button) btn.getSource());
		
		StringBuilder builder = new StringBuilder(keyboardValue);
	
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			} 
			
		} else {
			keyboardValue = builder.append(((Button) btn.getSource()).getText()).toString();
		}
		
		if (isInputUnitPrice) {	//单价输入框输入
			
			lfiNewBasePrice.getTextField().setText(keyboardValue.trim());
			
		} else if (isInputWeight) {	//商品重量输入框输入
			
			lfiInputWeigh.getTextField().setText(keyboardValue.trim());
		} 
	}
	
	public void setEditWeightInfoListener(EditWeightInfoListener listener) {
		
		this.listener = listener;
	}
	
	/**
	 * Callback fired by onConfirm only for items whose order id is 0, after the dialog has closed.
	 */
	public interface EditWeightInfoListener {

		public void onConfrim();
	}
	
}
