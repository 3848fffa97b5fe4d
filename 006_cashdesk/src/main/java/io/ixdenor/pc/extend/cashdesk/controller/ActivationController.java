/*
 * Activation screen for the cash desk, with two modes. In manual mode the user types a server IP
 * address, with the local network prefix filled in already. In network mode the user types a store
 * number of at most 10 characters. The toggle listener sets the prompt and the starting text, and
 * the text listener keeps the input in the shape each mode needs. onLogin saves the value to the
 * user config and passes it to the restaurant worker, which either connects or activates.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsNetwork;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldStringImagePane;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

/**
 * 系统配置界面
 *
 */
public class ActivationController extends MXController {
	public static String PANE_NAME = "activation/activation";
	
	@FXML
	private Label lbConnectType;
	@FXML
	private TextFieldStringImagePane tfInput;

	@FXML
	private ToggleButton tbManualActivation;
	@FXML
	private ToggleButton tbNetworklActivation;
	private ToggleGroup groupActivationType;
	private String keyboardValue = "";
	@FXML
	private Button btnDel;
	@FXML
	Button btnClose;

	@Override
	protected void onCreate() {
		groupActivationType = new ToggleGroup();
		tbManualActivation.setToggleGroup(groupActivationType);
		tbNetworklActivation.setToggleGroup(groupActivationType);
		// The close button is visible only while the main stage is full screen; the listener added
		// in onControl keeps it in step afterwards.
		btnClose.setVisible(MXStateManager.findMainStage().isFullScreen());
	}

	@Override
	protected void onControl() {
		// Clicking the already selected toggle deselects it, so newValue is null; the old toggle
		// is then reselected, which keeps one mode always chosen.
		groupActivationType.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				if (newValue == tbManualActivation) {
					lbConnectType.setText("请输入IP地址:");
					tfInput.getTextField().setText(getIP());
					tfInput.getTextField().requestFocus();
					tfInput.getTextField().selectEnd();
				} else {
					lbConnectType.setText("请输入门店编号:");
					tfInput.getTextField().setText("");
					tfInput.getTextField().requestFocus();
				}
			} else {
				oldValue.setSelected(true);
			}
		});
		// When input breaks the mode's rule, the field is set back to oldValue; that setText fires
		// this listener again, and the restored value then passes.
		tfInput.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if (newValue == null) {
					return;
				}
				if (!tbManualActivation.isSelected()) {
					if (tbNetworklActivation.isSelected() && newValue.length() > 10) {
						tfInput.getTextField().setText(oldValue);
						tfInput.getTextField().requestFocus();
						tfInput.getTextField().selectEnd();
					}
					return;
				}
				if (newValue.contains(getIP())) {
					String newString = newValue.replace(getIP(), "");
					if (newString.length() > 3) {
						tfInput.getTextField().setText(oldValue);
						tfInput.getTextField().requestFocus();
						tfInput.getTextField().selectEnd();
					}
				} else {
					tfInput.getTextField().setText(getIP());
					tfInput.getTextField().requestFocus();
					tfInput.getTextField().selectEnd();
				}
			} catch (Exception e) {
			}

		});
		// fullscreen
		MXStateManager.findMainStage().fullScreenProperty()
				.addListener((observable, oldValue, newValue) -> btnClose.setVisible(newValue));
	}

	@Override
	protected void onStartRepeat() {
		// Each restart selects manual mode; if it was not already selected, the toggle listener
		// refills the prefix.
		tbManualActivation.setSelected(true);
	}

	@FXML
	public void onLogin() {
		if (tbManualActivation.isSelected()) {
			// An empty field, or one ending in a dot such as the bare prefix, counts as an
			// incomplete address.
			if (tfInput.getTextField().getText().isEmpty() || tfInput.getTextField().getText().trim().endsWith(".")) {
				CateDialogHelper.showToastDialog("请输入完整IP地址", 1);
			} else {
					// The IP is saved first and then read back from the config, so the connection
					// uses the stored, trimmed value.
					CateXmlConfig.getUserConfig().setValue("serverIp", tfInput.getTextField().getText().trim());
					CateXmlConfig.getUserConfig().saveConfig();
					CateAppManager.getInstance().getRestaurantWorker()
							.connectServer(CateXmlConfig.getUserConfig().getString("serverIp", ""), 23688);
			}
		} else {
			if (tbNetworklActivation.isSelected() && tfInput.getTextField().getText().isEmpty()) {
				CateDialogHelper.showToastDialog("请输入门店编号", 1);
			} else {
				CateXmlConfig.getUserConfig().setValue("appId", tfInput.getTextField().getText().trim());
				CateXmlConfig.getUserConfig().saveConfig();
				String subbranchNumber = CateXmlConfig.getUserConfig().getString("appId", "");
				// The key is the MD5 of the store number followed by today's date as yyyyMMdd; for
				// store "1001" that is the MD5 of "1001" plus the eight-digit date.
				String key = MXUtilsMD5.getMD5Code(
						String.format("%s%s", subbranchNumber, MXUtilsDateTime.getCurrentDate("yyyyMMdd")));
				CateAppManager.getInstance().getRestaurantWorker().activateDeviceWithInternet(subbranchNumber, key);
			}
		}
	}

	@FXML
	public void onClick(ActionEvent btn) {
		// The delete button drops the last character and any other button appends its own label;
		// the result goes through setText, so the text listener still applies the mode's rules.
		keyboardValue = tfInput.getTextField().getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		tfInput.getTextField().setText(keyboardValue.trim());
		tfInput.getTextField().selectEnd();
	}

	private String getIP() {
		String ip = MXUtilsNetwork.getAreaIp();
		int point = ip.lastIndexOf(".");
		// Keeps everything up to and including the last dot; an address with no dot gives -1 + 1 =
		// 0, which yields an empty string.
		return ip.substring(0, point + 1);
	}

	@FXML
	public void onClose() {
		// The system exits only after the user confirms; the app manager is shut down before the
		// JVM stops.
		CateDialogHelper.showConfirmDialog("确定关闭系统？", new ConfirmController.ConfirmListener() {
			@Override
			public void onSubmit() {
				CateAppManager.getInstance().exit();
				System.exit(0);
			}
		});
	}
}
