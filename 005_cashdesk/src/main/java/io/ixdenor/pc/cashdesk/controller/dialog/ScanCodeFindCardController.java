/*
 * Asks for a card or coupon code, either from a scanner or from an on-screen keypad, and reports
 * the result through a ScanLintener. Two toggle buttons in one group switch between the modes.
 * Scan mode attaches a MixunEventHandler as an event filter on the dialog, and its isEnd callback
 * stores the value and calls scan. Input mode removes that filter and shows the keypad and query
 * button. Every path that closes the dialog first detaches the toggle listener and the event
 * filter. It then reports either the code with true, or an empty code with false.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.InputEvent;
import javafx.scene.layout.GridPane;

public class ScanCodeFindCardController extends MXDialogController {

	public static String PANE_NAME = "dialog/scan_code_find_card";

	@FXML
	private GridPane gdScan;

	@FXML
	private GridPane gdInput;

	@FXML
	private TextFieldIntegerImagePane lfCouponCode;

	@FXML
	private Label labelTitle;

	@FXML
	private ToggleButton tgbScan;

	@FXML
	private ToggleButton tgbInput;
	private ToggleGroup actionGroup;

	@FXML
	private Button btnDel;

	@FXML
	private Button btnClear;

	@FXML
	private Button buttonQuery;

	/**
	 * Working copy of the text field contents while a keypad button is applied.
	 */
	private String keyboardValue = "";
	private ChangeListener<Toggle> groupChangeListener ;
	
	private ScanLintener scanSuccessLintener;

	/**
	 * Last code read, from the scanner or from the text field; passed to the listener by scan.
	 */
	private String code = null;
	/**
	 * Time in milliseconds of the last accepted scan, used for the two-second throttle.
	 */
	private long currentTime = 0L;
	private MixunEventHandler eventHandler;

	@Override
	protected void onCreate() {
		actionGroup = new ToggleGroup();
		tgbScan.setToggleGroup(actionGroup);
		tgbInput.setToggleGroup(actionGroup);
		
	}
	protected void onStart() {
		eventHandler = new MixunEventHandler(getDialog()) {
			@Override
			public void isEnd(String value) {
				code = value;
				scan();
			}
		};
	}
	@Override
	protected void onStartRepeat() {
		// Uses the listener built in onControl.
		addAllListener();
		
		// Every start begins in scan mode.
		tgbScan.setSelected(true);
		
		if (getDialog() != null)
		{
			getDialog().addEventFilter(InputEvent.ANY, eventHandler);
		}
		
	}
	@Override
	protected void onControl() {
		groupChangeListener = new ChangeListener<Toggle>()
			{
				@Override
				public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue)
				{
					
					// A null new toggle means the selected button was clicked again and
					// deselected; the old one is reselected so one mode is always active.
					if (newValue!=null)
					{
						if (tgbScan.isSelected())
						{
							gdScan.setVisible(true);
							gdInput.setVisible(false);
							// Switching to scan mode clears any typed code.
							lfCouponCode.getTextField().clear();
							if (getDialog() != null)
							{
								getDialog().addEventFilter(InputEvent.ANY, eventHandler);
							}
							buttonQuery.setVisible(false);
							buttonQuery.setManaged(false);
						} else {
							
							if (getDialog() != null)
							{
								getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
							}
							gdInput.setVisible(true);
							gdScan.setVisible(false);
							buttonQuery.setVisible(true);
							buttonQuery.setManaged(true);
							
						}
					}else{
						oldValue.setSelected(true);
					}
				}

			};
	}

	@FXML
	public void onQuery() {
		// Typed codes are trimmed; blank input is rejected with a toast and the dialog stays open.
		code = lfCouponCode.getTextField().getText().trim();
		if(code.isEmpty()){
			CateDialogHelper.showToastDialog("请输入核销码",1);
			return;
		}
		scan();
	}
	
	private void scan(){
		// Typed input skips the throttle; a scan is accepted only if more than 2000 ms have passed
		// since the last accepted one, e.g. a scan 1500 ms after an accepted one is rejected with
		// a toast.
		if (System.currentTimeMillis() - currentTime > 2000L || tgbInput.isSelected())
		{
			currentTime = System.currentTimeMillis();
			// The toggle listener and the filter are detached before closing so no further scans
			// or mode changes act on the closed dialog.
			removeAllListener();
			if (getDialog() != null)
			{
				getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
			}
			close();
			if (scanSuccessLintener != null)
			{
				scanSuccessLintener.onScanListener(code, true);
			}
		} else {
			CateDialogHelper.showToastDialog("扫码过于频繁!",1);
		}
	}
	@FXML
	public void onCancel()
	{
		removeAllListener();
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
	public void setScanSuccessLintener(ScanLintener scanSuccessLintener)
	{
		this.scanSuccessLintener = scanSuccessLintener;
	}

	public interface ScanLintener {
		public void onScanListener(String code, boolean isSuccess);
	}
	
	private void addAllListener() {
		actionGroup.selectedToggleProperty().addListener(groupChangeListener);
	}

	public void removeAllListener() {
		actionGroup.selectedToggleProperty().removeListener(groupChangeListener);
	}
	
	/**
	 * Handles every keypad button: btnDel drops the last character, btnClear empties the field,
	 * and any other button appends its own text.
	 */
	@FXML
	public void onClick(ActionEvent btn) {

		// 获取当前field 内容
		keyboardValue = lfCouponCode.getTextField().getText().trim();

		Button button = (Button)btn.getSource();

		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {
			if (keyboardValue.length()>0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		}else if (button == btnClear) {
			keyboardValue = "";
		}else {
			keyboardValue = sb.append(((Button)btn.getSource()).getText()).toString();
		}


		// Focus and the caret go back to the end of the field so further typing appends.
		lfCouponCode.getTextField().setText(keyboardValue.trim());

		// 重置光标到末尾
		lfCouponCode.getTextField().requestFocus();
		lfCouponCode.getTextField().selectEnd();
	}



}
