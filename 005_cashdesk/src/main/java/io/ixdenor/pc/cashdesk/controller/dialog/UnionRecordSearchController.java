/*
 * Single-field search dialog: Enter or the confirm button closes it and passes the trimmed input
 * to the registered listener, and each showing starts with a cleared, focused field.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;

import javafx.fxml.FXML;
import javafx.scene.input.KeyEvent;

public class UnionRecordSearchController extends MXDialogController{
	
	public static String PANE_NAME = "dialog/union_record_search";
	
	@FXML
	private MXFieldInteger textFieldMessage;
	
	private UnionRecordSearchListener	    listener;

	@Override
	protected void onStartRepeat() {
		textFieldMessage.clear();
		textFieldMessage.requestFocus();
	}
	
	@Override
	protected void onControl() {
		textFieldMessage.setOnKeyPressed((KeyEvent event)->{
			switch (event.getCode()) {
			case ENTER:
				sure();
				break;
			default:
				break;
			}
		});
	}
	
	@FXML
	public void sure(){
		close();
		
		// Nothing is reported when the field is empty or no listener is set; the dialog is already
		// closed either way.
		if(textFieldMessage.getText().isEmpty() || listener == null)
			return;
		
		listener.onConfirm(textFieldMessage.getText().trim());
	}
	
	@FXML
	public void  cancel(){
		close();
	}
	
	public  void  setUnionRecordSearchListener(UnionRecordSearchListener  listener){
		this.listener = listener;
	}
	
	
	public interface UnionRecordSearchListener{
		
		public void  onConfirm(String  value);
	}
	

}
