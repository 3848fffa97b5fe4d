/*
 * Last registration step. It takes a registration code and sends it with the device UUID as a
 * register action over the "server" socket client. The UUID is read in onStartRepeat, and the
 * Enter key and the confirm button both go through onConfirm. Cancel asks for confirmation, then
 * exits the application.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.RegisterData;

import javafx.fxml.FXML;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

public class RegisteredController_3 extends MXController {
	public static String PANE_NAME = "registered_3";
	
	@FXML private TextField codeTextField;
	
	/**
	 * Stays empty until onStartRepeat runs. A confirm before that would send an empty key.
	 */
	private String deviceUniqueKey = "";

	@Override
	protected void onCreate() {
		// An empty ContextMenu replaces the field's default right-click menu.
		codeTextField.setContextMenu(new ContextMenu());
	}
	
	@Override
	protected void onControl() {
		codeTextField.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ENTER)
				onConfirm();
		});
	}
	
	@Override
	@MXRunOnCache
	protected void onStartRepeat() {
		deviceUniqueKey = CateAppManager.getInstance().getRestaurantWorker().getDeviceUuid();
	}
	
	@FXML
	public void onCancel() {
		CateDialogHelper.showConfirmDialog("您确定要退出程序吗？", () -> {
			CateAppManager.getInstance().exit();
		});
	}

	@FXML
	public void onConfirm() {
		String code = codeTextField.getText().trim();
		// Surrounding whitespace is trimmed, so a blank entry counts as empty and nothing is sent.
		if (code.isEmpty()) {
			CateDialogHelper.showWaringDialogResource("re_code_empty");
			return;
		}
		// A missing or stopped worker stops the flow with an information dialog before any
		// progress indicator appears.
		MixunClientWorker worker = MixunSocketMain.getInstance().getClient("server").getWorker();
		if (worker == null || !worker.isRunning()) {
			CateDialogHelper.showInformationDialogResource("dialog_server_link_fail");
			return;
		}
		// The progress indicator is shown here and not hidden in this method. The register request
		// is only written; no reply is handled here.
		MXProgressIndicator.showProgress();
		worker.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_REGISTER).setData(new RegisterData().setRegisterCode(code).setDeviceUniqueKey(deviceUniqueKey)));
	}

	@Override
	protected boolean saveCached() {
		return false;
	}
}
