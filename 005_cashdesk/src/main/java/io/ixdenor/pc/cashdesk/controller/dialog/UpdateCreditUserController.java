/*
 * Edits a credit user's name, phone and remark: initInfo loads the record, onSure validates the
 * fields and saves them to the credit user table, and a length listener keeps the phone field to
 * at most 11 characters. After a save it syncs the current control and refreshes
 * FindDebtorController if that dialog is showing.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldStringImagePane;

import javafx.fxml.FXML;

public class UpdateCreditUserController extends MXDialogController {
	
	public static String PANE_NAME = "dialog/update_credit_user";
	
	@FXML
	private TextFieldStringImagePane tfName;
	@FXML
	private TextFieldStringImagePane tfRemark;
	@FXML
	private TextFieldIntegerImagePane tfPhone;
	
	private CreditUserData curCreditUserData;
	/**
	 * Phone number loaded by initInfo; keeping the same number skips the duplicate check in
	 * onSure.
	 */
	private String phone = "";
	
	
	@Override
	protected void onControl() {
		tfPhone.getTextField().textProperty().addListener((observable, oldValue, newValue)->{
			try{
				// Any edit that would make the text longer than 11 characters is undone by
				// restoring the previous text.
				if(newValue != null && !newValue.isEmpty() && newValue.length() > 11){
					tfPhone.setText(oldValue);
				}
			}catch(Exception e){
				
			}
		});
	}

	
	public void    initInfo(CreditUserData creditUserData){
		curCreditUserData = creditUserData;
		tfName.getTextField().setText(curCreditUserData.getUsername());
		tfPhone.setText(curCreditUserData.getCellphone());
		tfRemark.getTextField().setText(curCreditUserData.getRemark());
		tfName.requestFocus();
		tfName.getTextField().selectEnd();
		phone = creditUserData.getCellphone();
	}
	
	@FXML
	public void   onSure(){
		String name = tfName.getTextField().getText().trim();
		String phone = tfPhone.getText().trim();

		String  remark =  tfRemark.getTextField().getText().trim();
		if(name.isEmpty()){
			CateDialogHelper.showToastDialog("姓名不能为空!",1);
			tfName.requestFocus();
			tfName.getTextField().selectEnd();
			return;
		}
		if(phone.isEmpty()){
			CateDialogHelper.showToastDialog("手机号码不能为空!",1);
			tfPhone.requestFocus();
			tfPhone.getTextField().selectEnd();
			return;
		}

		// A changed number that the credit user table already holds is rejected before the format
		// check runs.
		if (!phone.equals(this.phone)){
			CreditUserData isExitData = CateAppManager.getInstance().getCateTableManager().getCreditUserTable().findDataPhone(phone);
			if (isExitData != null) {
				CateDialogHelper.showToastDialog("电话号码已经存在",1);
				return;
			}
		}
		// Needs exactly 11 digits: one of the listed prefixes, such as 13x or 15x where the third
		// digit is 0-3 or 5-9, then 8 more digits, so 13812345678 passes and 15412345678 fails.
		if(!phone.matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[0-9])|(16[0-9]))\\d{8}$")){
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_format_error"),1);
			tfPhone.requestFocus();
			tfPhone.getTextField().selectEnd();
			return;
		}
		
		// Fields are written to the record passed to initInfo and then persisted with update.
		curCreditUserData.setCellphone(phone);
		curCreditUserData.setUsername(name);
		curCreditUserData.setRemark(remark);
		CateAppManager.getInstance().getCateTableManager().getCreditUserTable().update(curCreditUserData);
		
		
		CateAppManager.getInstance().syncCurrentControl();
		
		FindDebtorController controller = MXController.getController(FindDebtorController.class);
		if(controller != null && controller.isShowing()){
			controller.refresh1();
		}
		close();
	}
	@FXML
	public void   onCancel(){
		close();
	}
}
