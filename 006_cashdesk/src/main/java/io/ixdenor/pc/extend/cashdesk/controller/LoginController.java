/*
 * Drives the cash-desk login screen. It offers two modes: password login for a staff account
 * picked from a combobox, or staff-card login through an input filter on the main stage. onCreate
 * resets app modules, loads tables and staff, and waits for the cash register settings before
 * starting the dual screen. onHide refills the staff list and returns to account mode. Both login
 * paths show a waiting dialog and send an ActionMessageLogin over the "cate" socket client. Window
 * close requests are replaced by a close-warning dialog.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import com.drasatro.frame.core.MXOptions;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.javafx.config.MXXmlConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.CloseWarningController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.controller.dual_panel.DualMainPaneController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.extend.cashdesk.model.table.EatSubbranchCashRegisterSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.extend.cashdesk.view.ImageComboboxPane;
import io.ixdenor.pc.extend.cashdesk.view.ImagePassTextFieldPane;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

public class LoginController extends MXController {

	public static String PANE_NAME = "login";
	/**
	 * Set in onCreate, and initStaffAccount reads it, so syncStaff must not run before onCreate.
	 */
	private CateSerializableManager csm;

	@FXML
	private ImageComboboxPane<StaffAccountData> userCombobox;
	@FXML
	private ImagePassTextFieldPane passTextField;
	@FXML
	private Button btnDel;

	/**
	 * Working copy of the password while an on-screen key is applied. It is re-read from the field
	 * on every click.
	 */
	private String keyboardValue = "";
	@FXML
	private Label lbBusinessName;
	@FXML
	private VBox vboxCard;
	@FXML
	private VBox vboxAccount;
	@FXML
	private Label lbLoginType;

	/**
	 * True shows the account pane with no card filter. False shows the card pane and installs
	 * eventHandler on the main stage.
	 */
	private boolean isAccount = true;


	/**
	 * Writes the current database version into the user config only when none is stored, so an
	 * existing value is kept.
	 */
	public LoginController() {
		MXXmlConfig userconfig = CateXmlConfig.getUserConfig();
		if (userconfig.getString("database_version",
				"").isEmpty()) {
			userconfig.setValue("database_version",
					CateAppManager.getInstance().getDatabaseVersion()).saveConfig();
		}
	}

	// Collects card reader input while card login is active
	private MixunEventHandler eventHandler = new LoginCardScanHandler(this);

	@Override
	protected void onCreate() {
			// Resets the restaurant worker's app modules before anything else for this screen is
			// loaded.
			CateAppManager.getInstance().getRestaurantWorker().resetAppModule();

		csm = CateSerializableManager.getInstance();

		CateAppManager.getInstance().getCateTableManager().initialize();

		lbBusinessName.setText(csm.getCurSubbranchData().getBusinessName());

		csm.setDeviceUUID(
				CateAppManager.getInstance().getRestaurantWorker().getDeviceUuid());


		// Starts in account mode, so syncStaff also removes any card filter left on the stage.
		isAccount = true;
		syncStaff();

		btnClose.setVisible(MXStateManager.findMainStage().isFullScreen());

		try {
			ArrayList<EatSubbranchCashRegisterSettingData> settingDatas = CateAppManager.getInstance().getRestaurantWorker().changeHashMaP2ArrayList(csm.getEatSubbranchCashRegisterSettingHashMap());
			// When a latch is returned, onCreate blocks until it counts down. A null latch skips
			// the wait.
			CountDownLatch countDown = csm.createEatSubbranchCashRegisterSettingData(settingDatas);
			if (countDown != null) {
				countDown.await();
			}
			// The dual pane is initialised later on the FX thread, and only if a
			// DualMainPaneController exists.
			Platform.runLater(()->{
				MXOptions.IfNotNullT(MXController.getController(DualMainPaneController.class))
						.then_(next -> next.initDual());
			});
		} catch (InterruptedException e) {
			// An interrupted wait is only printed, and the dual screen is then never scheduled.
			e.printStackTrace();
		}
	}

	@Override
	protected void onStartRepeat() {
		// Closing the window is vetoed. A minimised window is restored so the warning dialog is
		// seen, and only the dialog's off-duty callback exits the app.
		MXStateManager.findMainStage().setOnCloseRequest(event -> {
			event.consume();
			if (MXStateManager.findMainStage().isIconified()) {
				MXStateManager.findMainStage().setIconified(false);
			}
			CateDialogHelper.showDialog(CloseWarningController.class).setOnOffOndutyListener(new CloseWarningController.OnOffOndutyListener() {

				@Override
				public void onOffOndutyListener() {
					CateAppManager.getInstance().exit();
				}
			});
		});
		passTextField.getTextField().requestFocus();
		super.onStartRepeat();
	}

	@Override
	public void onHide() {
		super.onHide();
		// Leaving the screen returns to account mode, which also takes the card filter off the
		// stage.
		isAccount = true;
		syncStaff();
		passTextField.getTextField().requestFocus();
	}

	public void syncStaff() {
		initStaffAccount();
		showLoginType();
	}



	/**
	 * Rebuilds the list from scratch in the map's iteration order and selects the first entry.
	 * With no staff, nothing is selected and loginAction does nothing.
	 */
	private void initStaffAccount() {
		userCombobox.getCombobox().getItems().clear();
		this.csm.getAllStaffAccountHashMap().forEach(new BiConsumer<String, StaffAccountData>() {
			@Override
			public void accept(String key, StaffAccountData value) {
				userCombobox.getCombobox().getItems().add(value);
			}
		});
		userCombobox.getCombobox().getSelectionModel().selectFirst();
		passTextField.getTextField().requestFocus();
	}

	@Override
	protected void onControl() {
		super.onControl();

		// Pressing Enter in the password field submits the same way as the login button.
		passTextField.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					loginAction();
				}
			}
		});
		// Clicking the mode label toggles between account and card login.
		lbLoginType.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				isAccount = !isAccount;
				showLoginType();
			}
		});

		// Keeps the close button visible only while the stage is full screen, matching the check
		// in onCreate.
		MXStateManager.findMainStage().fullScreenProperty().addListener((observable, oldValue, newValue) -> {
			btnClose.setVisible(newValue);
		});
	}



	protected void onStart() {
		// Clears the main pane manager when the screen starts, then resets the selection and
		// focus.
		MXStateManager.findMainSceneManager().findMainPaneManager().clear();
		userCombobox.getCombobox().getSelectionModel().selectFirst();
		passTextField.getTextField().requestFocus();
	}

	/**
	 * Switches the stage-wide card filter and the visible pane to match isAccount. The label
	 * offers the other mode, with that mode's icon.
	 */
	private void showLoginType() {
		if (isAccount) {
			MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
			lbLoginType.setText("使用员工卡登录");
			lbLoginType.setGraphic(new ImageView(MXResourcesManager
					.getDataImage("login_icon_use_swing_card.png")));
		} else {
			MXStateManager.findMainStage().addEventFilter(InputEvent.ANY, eventHandler);


			lbLoginType.setText("使用账号密码登录");
			lbLoginType.setGraphic(new ImageView(MXResourcesManager
					.getDataImage("login_icon_use_id.png")));
		}
		vboxCard.setVisible(!isAccount);
		vboxAccount.setVisible(isAccount);
	}

	private String getMD5Key() {
		return "MD5_KEY_PLACEHOLDER";
	}

	@FXML
	public void go2login(ActionEvent event) {
		loginAction();
	}

	/**
	 * Does nothing when no staff account is selected. The password is trimmed and concatenated
	 * with getMD5Key before hashing, so a typed " 123 " is hashed as 123 followed by the key. It
	 * is sent with the device UUID as action code 3.
	 */
	private void loginAction() {
		if (this.userCombobox.getCombobox().getSelectionModel().getSelectedItem() != null) {
			CateAppManager.getInstance().showMessageDialog("登录中");
			String username = this.userCombobox.getCombobox().getSelectionModel().getSelectedItem()
					.getAccount();
			String password = this.passTextField.getTextField().getText().trim();
			String passwordAfterEncrypt = MXUtilsMD5.getMD5Code(password + this.getMD5Key());
			ActionMessageLogin actionMessageLogin = new ActionMessageLogin();
			actionMessageLogin.setDeviceUUID(CateSerializableManager.getInstance().getDeviceUUID());
			actionMessageLogin.setUsername(username);
			actionMessageLogin.setPassword(passwordAfterEncrypt);
			MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
					new MixunSocketData().setData(actionMessageLogin).setAction(3));
		}
	}

	@FXML
	public void onClick(ActionEvent btn) {
		// The field text is the base on each click, so keys typed directly and on-screen keys stay
		// in sync.
		keyboardValue = passTextField.getTextField().getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		// The delete button removes one trailing character and leaves an empty value empty. Any
		// other button appends its own text, so "12" followed by key 3 gives "123".
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else {
			keyboardValue =
					sb.append(((Button) btn.getSource()).getText()).toString();
		}
		passTextField.getTextField().setText(keyboardValue.trim());
		passTextField.getTextField().requestFocus();
		passTextField.getTextField().selectEnd();
	}

	protected boolean saveCached() {
		return false;
	}

	@FXML
	Button btnClose;
	/**
	 * Asks for confirmation first. On submit, the app manager's exit runs and then the JVM stops
	 * with status 0.
	 */
	@FXML
	public void onClose() {
		CateDialogHelper.showConfirmDialog("确定关闭系统？", new ConfirmController.ConfirmListener() {
			@Override
			public void onSubmit() {
				CateAppManager.getInstance().exit();
				System.exit(0);
			}
		});

	}

}
