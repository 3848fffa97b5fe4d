/*
 * Handles a scanned order code in a dialog. onStart builds a MixunEventHandler on the dialog whose
 * isEnd callback stores each non-blank code and calls scan, and onStartRepeat attaches it as a
 * filter for every input event. onCancel or a successful lookup detaches it before closing. scan
 * allows one lookup per 2 seconds, parses the code as an order id, and then either shows a
 * not-found toast or opens the found-order dialog.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;

import javafx.fxml.FXML;
import javafx.scene.input.InputEvent;

/**
 * 扫码点餐：找到订单
 */
public class TakeselfScanFoundOrderController extends MXDialogController {
	//xml文件
	public static String PANE_NAME = "dialog/takeself_scan_found_order";
	
	private long currentTime = 0;
	private String code = null;
	private io.ixdenor.pc.cashdesk.utils.MixunEventHandler eventHandler;

	private void scan(){
		// The timestamp is reset before parsing, so even a failed parse starts a new 2-second
		// window; e.g. scans at 0 ms and 1500 ms give the second one the too-frequent toast.
		if(System.currentTimeMillis() - currentTime > 2000){
			currentTime = System.currentTimeMillis();
			try{
				Long id = Long.valueOf(code);				
				if(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(id) == null){
					CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_not_find_the_order"), 2);
				}else{
					// The filter is detached before closing, as onCancel does, so this handler
					// stops receiving the dialog's input events.
					if(getDialog() != null) getDialog().removeEventFilter(InputEvent.ANY,eventHandler);
					close();
					// The order is looked up a second time here rather than reusing the result of
					// the null check.
					CateDialogHelper.showDialog(TakeselfFoundTheOrderController.class).setOrderInfo(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(id));
				}
			}catch(NumberFormatException e){
				CateDialogHelper.showToastDialog("扫码错误，请重扫!",1);
			}
		}else{
			CateDialogHelper.showToastDialog("扫码过于频繁!",1);
		}
	}
	
	protected void onStart() {
		 eventHandler = new MixunEventHandler(getDialog()){
			@Override
			public void isEnd(String code) {
				if(!code.trim().isEmpty() ){
					TakeselfScanFoundOrderController.this.code = code;
					TakeselfScanFoundOrderController.this.scan();
				}
			}
		};
	}
	
	@Override
	protected void onStartRepeat() {
		// Relies on onStart having already created eventHandler.
		if(getDialog() != null) getDialog().addEventFilter(InputEvent.ANY,eventHandler);
	}
	
	@FXML
	public void onCancel(){
		if(getDialog() != null) getDialog().removeEventFilter(InputEvent.ANY,eventHandler);
		close();
	}

}
