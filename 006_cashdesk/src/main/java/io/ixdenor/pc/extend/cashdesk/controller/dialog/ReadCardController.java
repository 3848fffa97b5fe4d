/*
 * Takes a code from keystroke input on the dialog and passes it to a listener. onStart builds one
 * handler that collects input and calls isEnd with the finished string, and onStartRepeat attaches
 * that handler for each showing. Both scan and onCancel detach the handler before closing, so
 * input typed later is not captured. An accepted code goes through a length check and a time
 * throttle before the listener gets it with a success flag.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

public class ReadCardController extends MXDialogController {
	public static String PANE_NAME = "dialog/read_card";

	@FXML
	private Label labelTitle;

	private ScanLintener scanSuccessLintener;

	private String code = null;

	/**
	 * These bounds are inclusive: 4 to 18 characters pass, while 3 or 19 are rejected with a
	 * toast.
	 */
	private int minLength = 4, maxLength = 18;

	private long currentTime = 0;

	private MixunEventHandler eventHandler;

	protected void onStart() {
		if (getDialog() != null) {
			eventHandler = new MixunEventHandler(getDialog()) {
				@Override
				public void isEnd(String input) {
					// Blank input, or a length outside minLength..maxLength, is rejected and the
					// dialog stays open for another read.
					if (input.trim().isEmpty() || input.length() < minLength || input.length() > maxLength) {
						CateDialogHelper.showToastDialog("读卡异常", 1);
					} else {
						code = input;
						scan();
					}
				}
			};
		}
	}

	@Override
	protected void onStartRepeat() {
		if (getDialog() != null) {
			getDialog().addEventFilter(InputEvent.ANY, eventHandler);
		}
	}

	public void setData(String title) {
		labelTitle.setText(title);
	}

	private void scan() {
		// Acceptances closer than 2000 ms apart only show a toast. For example, with currentTime
		// at 10000, a scan at 11500 is refused and one at 12001 goes through. Because currentTime
		// starts at 0, the first scan always passes.
		if ((System.currentTimeMillis() - currentTime) > 2000) {
			currentTime = System.currentTimeMillis();
			if (getDialog() != null) {
				getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
			}
			close();
			if (scanSuccessLintener != null) {
				scanSuccessLintener.onScanListener(code, true);
			}
		} else {
			CateDialogHelper.showToastDialog("扫码过于频繁!", 1);
		}
	}

	@FXML
	public void onCancel() {
		if (getDialog() != null) {
			getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
		}
		close();
		if (scanSuccessLintener != null) {
			// Cancelling reports an empty code with isScanSuccess false. The app's current control
			// is then re-synced.
			scanSuccessLintener.onScanListener("", false);
		}
		CateAppManager.getInstance().syncCurrentControl();
	}

	public void setScanSuccessLintener(ScanLintener scanSuccessLintener) {
		this.scanSuccessLintener = scanSuccessLintener;
	}

	public interface ScanLintener {
		public void onScanListener(String code, boolean isScanSuccess);
	}
}
