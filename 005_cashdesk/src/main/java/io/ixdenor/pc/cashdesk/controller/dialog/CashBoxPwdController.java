/*
 * A keypad password dialog that checks a staff member's cash-box or login password. initData sets
 * the staff account and the password type. onClick and the keyboard both fill the field. onSure
 * hashes the trimmed input with MD5 and a fixed suffix, compares it with the matching stored hash,
 * and on a match closes the dialog before calling the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.view.PassTextFieldButton;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

public class CashBoxPwdController extends MXDialogController {

	public static String PANE_NAME = "dialog/cash_box_pwd";

	@FXML
	Button btnDel;
	@FXML
	PassTextFieldButton tfPwd;
	private String keyboardValue = "";
	private StaffAccountData staffAccountData;
	private CashBoxPwdListener listener;
	@FXML
	Label lbTitle;

	/**
	 * Sets both the title and prompt, and which stored hash onSure compares against.
	 */
	private int pwdType = 0;//0: 钱箱密码，1：登录密码

	/**
	 * Returns this so callers can chain setCashBoxPwdListener. Type values other than 0 and 1 show
	 * an error toast and close the dialog.
	 */
	public CashBoxPwdController initData(StaffAccountData staffAccountData, int pwdType) {
		if (staffAccountData == null) {
			CateDialogHelper.showToastDialog("数据异常", 1);
			close();
		}

		this.pwdType = pwdType;

		if (pwdType == 0) {
			lbTitle.setText("请输入钱箱密码");
			tfPwd.setPromptText("请输入钱箱密码");
		}else if(pwdType == 1){
			lbTitle.setText("请输入登录密码");
			tfPwd.setPromptText("请输入登录密码");
		}else{
			CateDialogHelper.showToastDialog("数据异常", 1);
			close();
		}

		this.staffAccountData = staffAccountData;
		tfPwd.getTextField().clear();
		tfPwd.getTextField().requestFocus();
		return this;
	}

	@Override
	protected void onControl() {
		super.onControl();

		// Pressing Enter in the field runs the same check as the confirm button.
		tfPwd.getTextField().setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				onSure();
			}
		});

		tfPwd.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			//控制密码最长为10位，超出时恢复为原值。
			if (newValue.length() > 10 && oldValue != null) {

				tfPwd.getTextField().setText(oldValue);
			}
		});

	}

	@FXML
	public void onSure() {

		// Surrounding spaces are ignored, and an empty entry is rejected before any hashing.
		String pwd = tfPwd.getTextField().getText().trim();
		String passwordMd5 = "";

		if (pwd.isEmpty()) {
			CateDialogHelper.showToastDialog("钱箱密码不能为空", 1);
			return;
		} else {
			// password: MD5(password + MD5_KEY)
			passwordMd5 = MXUtilsMD5.getMD5Code(pwd + getMD5Key());

			// A pwdType matching neither constant does nothing. On a match the dialog closes
			// first, so the listener runs with the dialog already gone.
			if (pwdType == MixunTableData.FALSE) {//钱箱密码验证
				if (passwordMd5.contentEquals(staffAccountData.getCashBoxPwd())) {
					close();
					if (listener != null) {
						listener.onConfirm();
					}
				} else {
					tfPwd.getTextField().requestFocus();
					CateDialogHelper.showToastDialog("钱箱密码错误", 1);
				}
			}else if(pwdType == MixunTableData.TRUE){//登录密码验证
				if (passwordMd5.contentEquals(staffAccountData.getPwd())) {
					close();
					if (listener != null) {
						listener.onConfirm();
					}
				} else {
					tfPwd.getTextField().requestFocus();
					CateDialogHelper.showToastDialog("登录密码错误", 1);
				}
			}
		}
	}

	@FXML
	public void onCancel() {
		close();
	}

	@FXML
	public void onClick(ActionEvent btn) {
		// Starts from the current field text. The delete button drops the last character (nothing
		// if empty), and any other button appends its label, e.g. "12" plus button "3" gives
		// "123". The length listener still caps the result at 10 characters.
		keyboardValue = tfPwd.getTextField().getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {

			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}

		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		tfPwd.getTextField().setText(keyboardValue.trim());
		tfPwd.getTextField().requestFocus();
		// The caret is put at the end so further typing appends.
		tfPwd.getTextField().selectEnd();

	}

	/**
	 * Constant appended to the password before hashing; changing it changes every computed hash
	 * and so every comparison in onSure.
	 */
	private String getMD5Key() {
		return "#&%@##%%^^&@$#%@$#^%&";
	}

	public void setCashBoxPwdListener(CashBoxPwdListener listener) {
		this.listener = listener;
	}

	/**
	 * Only a successful check is reported; cancelling closes the dialog without notifying the
	 * listener.
	 */
	public static interface CashBoxPwdListener {
		public void onConfirm();
	}
}
