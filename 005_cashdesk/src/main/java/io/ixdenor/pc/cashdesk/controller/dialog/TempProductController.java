/*
 * Dialog for adding an item that is not on the menu: a name, price, production area, discount
 * flag, remark, and optionally a weight with one of four unit radio buttons. onCreate builds the
 * toggle group and the four listeners once. initData attaches them, fills the area list and clears
 * the fields, and must run before the dialog is shown. onConfirm or onCancel detaches them and
 * closes. onConfirm validates the input, computes prices, and hands an OrderDetailData built by
 * the restaurant worker to the registered TempProductListener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import static com.drasatro.frame.utils.MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
import static com.drasatro.frame.utils.MXUtilsBigDecimal.getBigDecimal;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.ProductMakeData;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldStringImagePane;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

/**点菜界面 ： 菜不存在
 * */
public class TempProductController extends MXDialogController {
	//xml文件
	public static String PANE_NAME = "dialog/temp_product";

	@FXML
	private LabelTextFieldImagePane tfTempName;

	@FXML
	private TextFieldDecimalImagePane flPrice;

	@FXML
	private ComboBox<ProductMakeData> comBoboxArea;

	@FXML
	private CheckBox cbDiscount;

	@FXML
	private TextFieldStringImagePane tfRemark;

	private TempProductListener listener;

	@FXML
	private CheckBox checkBoxIsWeigh;

	@FXML
	private LabelTextFieldImagePane tfWeigh;

	@FXML
	private RadioButton rbOne;

	@FXML
	private RadioButton rbTwo;

	@FXML
	private RadioButton rbThree;

	@FXML
	private RadioButton rbFour;

	private ToggleGroup group;

	@FXML
	private Label lbUnit;

	@FXML
	private HBox hboxUnit;

	/**
	 * Kept as fields so that removeAllListener can detach the same instances that initData
	 * attached.
	 */
	private ChangeListener<String> priceListener;
	private ChangeListener<Boolean> AutoListener;
	private ChangeListener<String> weighListener;
	private ChangeListener<Toggle> rbListener;

	@Override
	protected void onCreate() {
		group = new ToggleGroup();
		rbOne.setToggleGroup(group);
		rbTwo.setToggleGroup(group);
		rbThree.setToggleGroup(group);
		rbFour.setToggleGroup(group);

		priceListener = (observableValue, old, value) -> {
			try {
				if(value != null && !value.isEmpty()){
					// Price must be digits with at most two decimals and no more than 1000000;
					// otherwise the previous text is restored, e.g. typing "12.345" reverts to
					// "12.34".
					if (value.equals(".") || value.equals("-") || !value.matches("\\d*([.]\\d{0,2})?$") || getBigDecimal(value).compareTo(getBigDecimal("1000000")) == 1) {
						flPrice.getTextField().setText(old);
					}
				}
			} catch (Exception e) {
			}
		};

		// Toggling the weighing checkbox shows or hides the weight and unit controls.
		AutoListener = (observable, oldValue, newValue) -> isWeighProduct();

		weighListener = (observable1, old, newValue) -> {
			try {
				// Empty text is accepted so the field can be cleared.
				if (newValue == null || newValue.isEmpty()) {
					return;
				}
				if(newValue.equals("-") || newValue.equals(".")){
					tfWeigh.getTextField().setText(old);
					return;
				}
				if(tfWeigh.getTextField().getText().equals(".") || tfWeigh.getTextField().getText().equals("-")){
					tfWeigh.getTextField().setText("");
					return;
				}

				// Weight allows three decimals; on a mismatch the old text is restored and the
				// remaining checks run on it.
				if (!newValue.matches("\\d*([.]\\d{0,3})?$")) {
					tfWeigh.getTextField().setText(old);
					newValue = tfWeigh.getTextField().getText().trim();
				}

				// Caps the weight at 9999.999, reverting with a toast.
				if(getBigDecimal(newValue).compareTo(getBigDecimal("9999.999")) == 1){
					CateDialogHelper.showToastDialog("重量设置不能超过9999.999单位值",1);
					tfWeigh.getTextField().setText(old);
					return;
				}

				// With a price entered, weight times price must stay within 9999999.99; e.g. price
				// 5000 and weight 2000.001 give 10000005, so the weight reverts. Only weight edits
				// run this check here.
				if(!flPrice.getTextField().getText().trim().isEmpty() && getBigDecimal(newValue).multiply(getBigDecimal(flPrice.getTextField().getText().trim())).compareTo(getBigDecimal("9999999.99")) == 1){
					tfWeigh.getTextField().setText(old);
					CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元",1);
					return;
				}
			} catch (Exception e) {
			}
		};

		rbListener = (observableValue, oldValue, newValue) -> {
			if (newValue != null) {
				// The unit label mirrors the text of the selected radio button.
				lbUnit.setText(((RadioButton) newValue).getText());
			}
		};
	}

	/**
	 * @Desc 做先初始化数据 ， 先调用Init初始化数据 在show出去
	 */
	public TempProductController initData(){
		// Listeners are added on each call; onConfirm and onCancel remove them, so each showing
		// has a single set.
		addAllListener();

		//区域
		comBoboxArea.getItems().clear();
		for(ProductMakeData productMakeData : CateAppManager.getInstance().getCateTableManager().getProductMakeTable().getAllDataListNotDelete()){
			comBoboxArea.getItems().add(productMakeData);
		}
		if(comBoboxArea.getItems().size() > 0){
			// Preselects the first area so that makeId takes its id whenever any area exists.
			comBoboxArea.getSelectionModel().select(0);
		}
		tfTempName.getTextField().clear();
		flPrice.getTextField().clear();
		tfRemark.getTextField().clear();
		tfWeigh.getTextField().clear();
		cbDiscount.setSelected(false);
		// Syncs the weight controls with the checkbox, which initData does not reset.
		isWeighProduct();

		return this;
	}

	protected void onStart() {
		// Selects the first unit so that weighUnit is set by default; rbListener updates lbUnit if
		// initData attached it.
		rbOne.setSelected(true);
	}

	private void isWeighProduct(){
		// Managed and visible are toggled together so that hidden controls take no layout space.
		tfWeigh.setManaged(checkBoxIsWeigh.isSelected());
		tfWeigh.setVisible(checkBoxIsWeigh.isSelected());

		lbUnit.setManaged(checkBoxIsWeigh.isSelected());
		lbUnit.setVisible(checkBoxIsWeigh.isSelected());

		hboxUnit.setManaged(checkBoxIsWeigh.isSelected());
		hboxUnit.setVisible(checkBoxIsWeigh.isSelected());
	}

	private void addAllListener(){
		flPrice.getTextField().textProperty().addListener(priceListener);
		checkBoxIsWeigh.selectedProperty().addListener(AutoListener);
		tfWeigh.getTextField().textProperty().addListener(weighListener);
		group.selectedToggleProperty().addListener(rbListener);
	}

	private void removeAllListener(){
		flPrice.getTextField().textProperty().removeListener(priceListener);
		checkBoxIsWeigh.selectedProperty().removeListener(AutoListener);
		tfWeigh.getTextField().textProperty().removeListener(weighListener);
		group.selectedToggleProperty().removeListener(rbListener);
	}

	@FXML public void onConfirm(){

		if(tfTempName.getTextField().getText().isEmpty()){
			CateDialogHelper.showToastDialog("菜品名称不能为空",1);
			return;
		}
		// Without weighing, only a non-empty price is required; a zero price passes.
		if(!checkBoxIsWeigh.isSelected()) {
			if (flPrice.getTextField().getText().isEmpty()) {
				CateDialogHelper.showToastDialog("菜品价格不能为空",1);
				return;
			}
		}else{
			if(tfWeigh.getTextField().getText().trim().isEmpty()){
				CateDialogHelper.showToastDialog("菜品重量不能为空",1);
				return;
			}
			if(flPrice.getTextField().getText().trim().isEmpty()){
				CateDialogHelper.showToastDialog("菜品单价不能为空",1);
				return;
			}

			if(getBigDecimal(tfWeigh.getTextField().getText().trim()).compareTo(BIG_DECIMAL_ZERO) == 0){
				CateDialogHelper.showToastDialog("菜品重量不能为0",1);
				return;
			}

			if(getBigDecimal(flPrice.getTextField().getText().trim()).compareTo(BIG_DECIMAL_ZERO) == 0){
				CateDialogHelper.showToastDialog("菜品单价不能为0",1);
				return;
			}

			// Rechecks the total because the price can be edited after the weight, and price edits
			// do not test the product.
			if(getBigDecimal(flPrice.getTextField().getText().trim()).multiply(getBigDecimal(tfWeigh.getTextField().getText().trim())).compareTo(getBigDecimal("9999999.99")) == 1){
				CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元",1);
				return;
			}
		}

		BigDecimal basePrice = BIG_DECIMAL_ZERO;

		BigDecimal timePrice = BIG_DECIMAL_ZERO;

		String weighUnit = "";
		if (!checkBoxIsWeigh.isSelected()) {
			basePrice = getBigDecimal(flPrice.getTextField().getText().trim());
		} else {
			// For weighed items, basePrice is price times weight rounded half-up to 2 places, e.g.
			// 12.50 × 0.333 = 4.1625 → 4.16, and timePrice holds the unit price. Non-weighed items
			// keep timePrice at zero.
			basePrice = getBigDecimal(flPrice.getTextField().getText().trim()).multiply(getBigDecimal(tfWeigh.getTextField().getText().trim())).setScale(2, BigDecimal.ROUND_HALF_UP);

			timePrice = getBigDecimal(flPrice.getTextField().getText().trim()).setScale(2, BigDecimal.ROUND_HALF_UP);

			// If no unit is selected, weighUnit stays empty.
			if (rbOne.isSelected()) {
				weighUnit = rbOne.getText();
			} else if (rbTwo.isSelected()) {
				weighUnit = rbTwo.getText();
			} else if (rbThree.isSelected()) {
				weighUnit = rbThree.getText();
			} else if (rbFour.isSelected()) {
				weighUnit = rbFour.getText();
			}
		}

		// makeId stays 0 when no area is selected.
		long makeId = 0;
		if(comBoboxArea.getSelectionModel() != null && comBoboxArea.getSelectionModel().getSelectedItem() != null ){
			makeId = comBoboxArea.getSelectionModel().getSelectedItem().getId();
		}

		removeAllListener();
		close();

		if(listener != null){
			// The field values are read after close(), so this depends on close leaving the
			// fields' contents intact.
			listener.onConfirm(
					CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByTemp(tfTempName.getTextField().getText().trim() ,
							basePrice ,
							makeId ,
							cbDiscount.isSelected() ,
							tfRemark.getTextField().getText().trim(),
							getBigDecimal(tfWeigh.getTextField().getText().trim()),
							weighUnit,
							timePrice
					)
			);
		}
	}

	@FXML public void onCancel(){
		// Cancelling detaches the listeners the same way but never calls the confirm listener.
		removeAllListener();
		close();
	}

	public void setTempProductConfirm(TempProductListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the detail built from the dialog's values once validation passes.
	 */
	public interface TempProductListener{
		void onConfirm(OrderDetailData orderDetailData);
	}
}
