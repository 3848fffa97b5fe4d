/*
 * Dialog whose only action is cancel, which closes it; no state is kept.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;

public class CheckoutScanPayController extends MXDialogController {

	public static String PANE_NAME = "dialog/checkout_scan_pay";

	@FXML
	public void onCancel() {
		close();
	}
}
