/*
 * A dialog for opening a table that charges a tea-seat fee. The cashier picks one tea product and
 * enters the diner count, either by typing or with the on-screen keypad. `setTable` fills in the
 * table name and an optional starting count. `onStartRepeat` attaches the count guard, clears the
 * field and loads the eat-in tea products. `onSure` checks the choice and the count, removes the
 * guard, closes the dialog and hands the product and count to the confirm listener. `onCancel`
 * also removes the guard, so adding it again on the next show does not stack copies.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

public class OpenTableNeedTeaFeeController extends MXDialogController{

	public static String PANE_NAME = "dialog/open_table_need_tea_fee";
	@FXML
	private TextFieldIntegerImagePane lfCount;
	@FXML
	private Button btnDel;
	@FXML
	private Button btnClear;
	private String keyboardValue = "";
	@FXML
	private FlowPane flowTeaProduct;
	private MXSelectedCellManager<ProductData> productManeger;
	private SubbranchTableData tableData;
	/**
	 * Text guard on the count field, distinct from `listener`, the confirm callback below.
	 */
	private ChangeListener<String> Listener;
	private OpenTableNeedTeaFeeConfirmListener listener;
	@FXML
	Label lbTableName;

	
	@Override
	protected void onCreate() {
		productManeger = MXSelectedCellManager.createInstance(flowTeaProduct, "flowcell/tea_product_flow_cell");
		// Blank text is ignored. A number above 99 is reset to "99" with a toast, but only once a
		// table is set. Non-numeric text is reset to "1". For example, "150" becomes "99", which
		// fires the guard again and then passes.
		Listener = (ObservableValue<? extends String> observable, String oldValue, String newValue) ->{
			if(newValue!=null&&!newValue.trim().isEmpty()){
				try {
					if (tableData!=null && Integer.valueOf(newValue)>99) {
							lfCount.getTextField().setText("99");
							CateDialogHelper.showToastDialog("就餐人数过大", 1);
					}
				} catch (NumberFormatException e) {
						lfCount.getTextField().setText("1");
				}
			}
		};
	}

	@Override
	protected void onStartRepeat() {
		// Attached on every show and removed on a successful confirm or on cancel.
		lfCount.getTextField().textProperty().addListener(Listener);
		lfCount.getTextField().requestFocus();
		lfCount.getTextField().clear();
		// Tea products for module key "eatIn" are reloaded on each show.
		ArrayList<ProductData> productDatas=CateSerializableManager.getInstance().getTeaProductByModuleKey("eatIn");
		productManeger.initDatas(productDatas);
	}

	/**
	 * 设置开台的桌台
	 * @param table 桌台实体类
	 * @param peopleCount 就餐人数
	 * @return 桌台打开窗口
	 */
	public OpenTableNeedTeaFeeController setTable(SubbranchTableData table,int peopleCount) {
		tableData = table;
		lbTableName.setText(tableData.getTableName());
		// A count of 0 or less leaves the field empty instead of showing "0".
		if(peopleCount>0){
			lfCount.getTextField().setText(String.valueOf(peopleCount));
		}else{
			lfCount.getTextField().clear();
		}
		return this;
	}

	@FXML
	public void onClick(ActionEvent btn){
		// The keypad starts from the field's current text, so typed and pressed digits combine:
		// with "1" in the field, pressing "2" gives "12", and Del then gives "1".
		keyboardValue = lfCount.getTextField().getText().trim();
		Button button = (Button)btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if(button==btnDel){//退格键
			if(keyboardValue.length()>0){
				keyboardValue = keyboardValue.substring(0,keyboardValue.length()-1);
			}
		}else if(button == btnClear){//清除键
			keyboardValue = "";
		}else{
			// Any other button appends its own label text.
			keyboardValue = sb.append(((Button)btn.getSource()).getText()).toString();
		}
		
		lfCount.getTextField().setText(keyboardValue.trim());
		
		// Focus and the caret return to the end of the field so typing can continue.
		lfCount.requestFocus();
		lfCount.getTextField().selectEnd();
	}
	
	@FXML
	public void onSure() {
		ProductData productData=productManeger.getSelectedData();
		if (productData == null) {
			CateDialogHelper.showToastDialog("请选择茶位费", 1);
			return;
		}
		try {
			// Checks run in order: product chosen, count entered, at most 99, at least 1, product
			// on sale, on offer now, enough stock.
			if (lfCount.getTextField().getText().isEmpty()) {
				CateDialogHelper.showToastDialog("请输入人数", 1);
				return;
			}
			if (Integer.valueOf(lfCount.getTextField().getText().trim())>99 ) {
				CateDialogHelper.showToastDialog("就餐人数过大", 1);
				lfCount.getTextField().setText(String.valueOf(99));
				return;
			}
			if (Integer.valueOf(lfCount.getTextField().getText().trim())<1 ) {
				CateDialogHelper.showToastDialog("不能输入0!", 1);
				return;
			}
			
			if(productData.getStatus() !=ProductData.STATUS_ONSELL){
				CateDialogHelper.showToastDialog("该商品已售罄或下架", 1);
				return;
			}
			if (!CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
				CateDialogHelper.showToastDialog("该商品暂无供应", 1);
				return;
			}	
			
			
			
			// Applies only to stock-tracked products. With `saleNum` 8, count 3 and `stockNum` 10,
			// 8 + 3 = 11 exceeds 10, so the count is rejected and the toast shows 2 left.
			if (productData.getIsStock() == MixunTableData.TRUE
				&& productData.getSaleNum()+Integer.valueOf(lfCount.getTextField().getText().trim())> productData.getStockNum()) {
				CateDialogHelper.showToastDialog(
						String.format("该商品点餐数量超过剩余库存数量:%s ", productData.getStockNum() - productData.getSaleNum()),
						1);
				return;
			}
			// The guard is removed before closing so the next show adds only one copy.
			lfCount.getTextField().textProperty().removeListener(Listener);
			close();
			if (listener!=null) {
				// The count is parsed again from the field after the dialog closes.
				listener.onConfirm(productData, Integer.valueOf(lfCount.getTextField().getText().trim()));
			}
		
			
		} catch (NumberFormatException e) {
			// A count that cannot be parsed, such as one too large for an int, resets the field to
			// "1".
			lfCount.getTextField().setText("1");
			CateDialogHelper.showToastDialog("数据异常，请重试!", 1);
		}
	}
	
	@FXML
	public void onCancel() {
		lfCount.getTextField().textProperty().removeListener(Listener);
		close();
	}

	public void setConfirmListener(OpenTableNeedTeaFeeConfirmListener listener) {
		this.listener=listener;
	}
	
	public interface OpenTableNeedTeaFeeConfirmListener{
		void onConfirm(ProductData productData,int count);
	}

}
