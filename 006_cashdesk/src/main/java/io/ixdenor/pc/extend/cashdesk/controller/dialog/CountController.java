/*
 * A numeric keypad dialog used for four kinds of input chosen by type: guests when opening a
 * table, item quantity, discount percent and people count. setType attaches a text listener that
 * caps entries for the chosen type, clears the field and sets the labels and prompt. Keypad
 * buttons edit the text through onClick, and Enter or the confirm button runs sure. sure validates
 * the value and passes it as an int to the CountConfirmListener. Both a successful confirm and
 * cancel detach the text listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class CountController  extends MXDialogController {

	public static String PANE_NAME = "dialog/count";

	/**
	 * Values for type; the default 0 matches none of them, so no cap or type-specific check
	 * applies.
	 */
	public static int COUNT_TYPE_TABLE = 1; 
	public static int COUNT_TYPE_CHANGE_COUNT = 2;
	public static int COUNT_TYPE_DISCOUNT = 3;
	public static int COUNT_TYPE_CHANGE_PEOPLE = 4;
	@FXML
	private TextFieldIntegerImagePane lfCount;
	private CountConfirmListener confirmListener;

	private ResourceBundle rb;
	private SubbranchTableData tableData;
	@FXML
	private Button	btnDel;
	@FXML
	private Button	btnClear;
	
	private String keyboardValue = "";
	@FXML
	private Label lbTitle;
	@FXML
	private Label lbTips;
	@FXML
	private Label lbUnit;
	private int type = 0;
	private StaffAccountData staffAccountData;
	
	/**
	 * Kept as one instance so that removeListener detaches the same object setType added.
	 */
	private ChangeListener<String> Listener;
	
	@Override
	protected void onCreate() {
		rb = MXUtilsResources.getDefaultResourceBundle();
		// Caps typed values for each type. Table guests above 99 become 99, but only when a table
		// is set. Quantities above 10000 become 9999, discounts above 100 become 100, and people
		// above 99 become 99. The capped setText fires the listener again, this time within range.
		// Text that Integer.valueOf rejects, including numbers beyond int range, becomes "1". For
		// example, typing 150 as a discount leaves 100.
		Listener = (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			if (newValue != null && !newValue.trim().isEmpty()) {
				try {
					if (type == COUNT_TYPE_TABLE) {
						if (tableData != null && Integer.valueOf(newValue) > 99) {
							lfCount.getTextField().setText("99");
							CateDialogHelper.showToastDialog("就餐人数过大", 1);
						}
					} else if (type == COUNT_TYPE_CHANGE_COUNT) {
						if (Integer.valueOf(newValue) > 10000) {
							lfCount.getTextField().setText("9999");
							CateDialogHelper.showToastDialog("数量过大", 1);
						}
					} else if (type == COUNT_TYPE_DISCOUNT) {
						if (Integer.valueOf(newValue) > 100) {
							lfCount.getTextField().setText("100");
							CateDialogHelper.showToastDialog("数量过大", 1);
						}
					} else if (type == COUNT_TYPE_CHANGE_PEOPLE) {
						if (Integer.valueOf(newValue) > 99) {
							lfCount.getTextField().setText("99");
							CateDialogHelper.showToastDialog("就餐人数过大", 1);
						}
					}
				} catch (NumberFormatException e) {
					lfCount.getTextField().setText("1");
				}
			}
		};
	}
	
	public CountController setType(int type ,String title,String tips ,String unit){
		// The listener is attached here, so setType must be called before the dialog is used;
		// clearing afterwards fires it with empty text, which it ignores.
		lfCount.getTextField().textProperty().addListener(Listener);
		lfCount.getTextField().requestFocus();
		lfCount.getTextField().clear();
		this.type = type;
		lbTitle.setText(title);
		lbTips.setText(tips);
		lbUnit.setText(unit);
		// An empty unit hides the label and frees its layout space; unit must not be null.
		lbUnit.setVisible(!unit.isEmpty());
		lbUnit.setManaged(!unit.isEmpty());
		if (type == COUNT_TYPE_TABLE) {
			lfCount.setPromptText("请输入开台人数");
		} else if (type == COUNT_TYPE_CHANGE_COUNT) {
			lfCount.setPromptText("请输入商品数量");
		} else if (type == COUNT_TYPE_DISCOUNT) {
			lfCount.setPromptText("请输入商品折扣");
		} else if (type == COUNT_TYPE_CHANGE_PEOPLE) {
			lfCount.setPromptText("请输入人数");
		}
		return this;
	}
	
	public CountController setTable(SubbranchTableData tableData){
		this.tableData = tableData;
		return this;
	}

	public CountController setStaffAccount(StaffAccountData staffAccountData){
		this.staffAccountData = staffAccountData;
		return this;
	}

	@FXML
	public void sure() {
		// Guest and people counts reject empty input. A count above 99 is reset to 99 and also
		// rejected, so the user must confirm again.
		if (type == COUNT_TYPE_TABLE
				|| type == COUNT_TYPE_CHANGE_PEOPLE) {
			if (lfCount.getTextField().getText().isEmpty()) {
				CateDialogHelper.showToastDialog(rb.getString("tips_input_eat_count"), 1);
				return;
			} else {
				try {
					if (Integer.valueOf(lfCount.getTextField().getText().trim()) > 99) {
						CateDialogHelper.showToastDialog("就餐人数过大", 1);
						lfCount.getTextField().setText(String.valueOf(99));
						return;
					}
				} catch (NumberFormatException e) {
					lfCount.getTextField().setText("1");
					CateDialogHelper.showToastDialog("数据异常，请重试!", 1);
					return;
				}
			}
		} else if (type == COUNT_TYPE_DISCOUNT){
			if (lfCount.getTextField().getText().isEmpty()){
				CateDialogHelper.showToastDialog("输入折扣不能为空", 1);
				return;
			}
			// Compares in percent: the staff minimum discount is scaled by 100. With a minimum of
			// 0.8 the limit is 80, so an input of 75 is rejected with a toast naming 80.
			if (staffAccountData != null && MXUtilsBigDecimal.getBigDecimal(lfCount.getTextField().getText()).compareTo(staffAccountData.getProductMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100"))) == -1){
				CateDialogHelper.showToastDialog(String.format("当前员工整单最低优惠折扣为%s折", MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))), 1);
				return;
			}
		}
		try {
			// Applies to every type: values below 1 are rejected and the dialog stays open.
			if (Integer.valueOf(lfCount.getTextField().getText().trim()) < 1) {
				CateDialogHelper.showToastDialog("不能输入0!", 1);
			} else {
				// Detached before closing so later text changes raise no toasts while the dialog
				// is hidden.
				lfCount.getTextField().textProperty().removeListener(Listener);
				close();
				if (confirmListener != null){
					// The text is parsed again after close, so the listener gets the validated
					// value.
					confirmListener.onConfirm(Integer.valueOf(lfCount.getTextField().getText().trim()));
				}
			}
		} catch (NumberFormatException e) {
			lfCount.getTextField().setText("1");
			CateDialogHelper.showToastDialog("数据异常，请重试!", 1);
		}
	}

	@Override
	protected void onControl() {
		// Enter pressed in the input pane confirms just as the confirm button does.
		lfCount.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.ENTER) {
				sure();
			}
		});
	}

	@FXML
	public void cancel(){
		lfCount.getTextField().textProperty().removeListener(Listener);
		close();
	}
	
	public void setConfirmListener(CountConfirmListener confirmListener){
		this.confirmListener = confirmListener;
	}
	
	@FXML
	public void onClick(ActionEvent btn) {
		// Edits the trimmed field text. The delete button drops the last character, the clear
		// button empties it, and any other button appends its own label; for example, "12"
		// followed by button "5" gives "125".
		keyboardValue = lfCount.getTextField().getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (button == btnClear) {
			keyboardValue = "";
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		// Setting the text fires the cap listener, so keypad input is capped the same way as typed
		// input.
		lfCount.getTextField().setText(keyboardValue.trim());
	}

	public interface CountConfirmListener{
		
		void onConfirm(int count);
	}

}
