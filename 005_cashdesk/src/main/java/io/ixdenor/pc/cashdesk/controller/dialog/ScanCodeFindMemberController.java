/*
 * Waits for a member code from a scanner and hands it to a ScanMemberLintener. A MixunEventHandler
 * is created at start and attached as an event filter on the dialog each time it is shown. Its
 * isEnd callback ignores blank values and passes the rest to scan. A scan is accepted only if more
 * than 2000 ms have passed since the last accepted one. It then detaches the filter, closes the
 * dialog and reports the code with true. Cancelling reports an empty code with false.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

public class ScanCodeFindMemberController extends MXDialogController
{
	public static String PANE_NAME = "dialog/scan_code_find_member";
	
	@FXML
	private Label labelTitle;

	private ScanMemberLintener scanSuccessLintener;
	
	private String code = null;
	/**
	 * Time of the last accepted scan; 0 lets the first scan through.
	 */
	private long currentTime = 0L;
	private MixunEventHandler eventHandler;
	
	protected void onStart()
	{
		eventHandler = new MixunEventHandler(getDialog()){

			@Override
			public void isEnd(String value) {
				if(!value.trim().isEmpty()){
					code = value;
					scan();
				}
			}
			
		};
	}
	
	@Override
	protected void onStartRepeat()
	{
		if (getDialog() != null)
		{
			getDialog().addEventFilter(InputEvent.ANY, eventHandler);
		}
		
	}
	
	private void scan() {

		if (System.currentTimeMillis() - currentTime > 2000L) {
			currentTime = System.currentTimeMillis();
			if (getDialog() != null) {
				// The filter is removed before closing so later scanner input does not reach this
				// dialog.
				getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
			}
			close();
			if (scanSuccessLintener != null) {
				scanSuccessLintener.onScanListener(code, true);
			}
		} else {
			CateDialogHelper.showToastDialog("扫码过于频繁!",1);
		}
	}

	@FXML
	public void onCancel()
	{
		if (getDialog() != null)
		{
			getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
		}
		close();
		if (scanSuccessLintener != null)
		{
			scanSuccessLintener.onScanListener("", false);
		}
	}
	
	/**
	 * 监听
	 */
	public void setScanMemberSuccessLintener(ScanMemberLintener scanSuccessLintener)
	{
		this.scanSuccessLintener = scanSuccessLintener;
	}
	
	public interface ScanMemberLintener {
		public void onScanListener(String code,boolean isSuccess);
	}
}
