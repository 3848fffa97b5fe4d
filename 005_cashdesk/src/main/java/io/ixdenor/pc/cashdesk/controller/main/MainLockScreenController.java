/*
 * Locks the ordering screen until the current staff member unlocks it, either with their password
 * or by swiping their staff card. lbLoginType toggles between the two modes, and card mode
 * installs an input filter on the main stage that passes each finished scan to scan. Both unlock
 * paths remove that filter, return to the main pane and re-enable the online order float. Every
 * showing resets to password mode and focuses the password field.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.cashdesk.view.ImagePassTextFieldPane;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.VBox;

/***
 * 点菜界面锁定屏幕
 */
public class MainLockScreenController extends MXController {

	public static final String PANE_NAME = "main/main_lock_screen";

	@FXML
	private ImagePassTextFieldPane passTextField;
	@FXML
	private Button buttonManualSelect;
	@FXML
	private Button buttonNetworkSelect;
	@FXML
	private VBox vbLoginByAccount;
	@FXML
	private VBox vbLoginByCard;
	@FXML
	private Button btnDel;
	/**
	 * Working copy of the password text that the on-screen keypad edits.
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
	private boolean isAccount = true; // 当前模式是否为账号模式
	// 条码抢夺焦点会导致输入框获取不到焦点，无法输入，因此在使用密码时拦截输入

	/**
	 * 最后一次刷卡的时间
	 */
	private long currentTime = 0;
	
	/**
	 * 刷卡标示监听器
	 */
	private MixunEventHandler eventHandler = new MixunEventHandler() {
		@Override
		public void isEnd(String code) {
			scan(code);
		}
	};

	private void scan(String number) {
		// Scans are throttled to one per 2000 ms; the time is recorded before the card is checked,
		// so a wrong card also starts the wait, e.g. a scan 1500 ms after the last one only shows
		// the "too frequent" toast.
		if (System.currentTimeMillis() - this.currentTime > 2000) {
			this.currentTime = System.currentTimeMillis();
			String card = CateSerializableManager.getInstance().getCurStaffAccountData().getCard();
			// A null stored card is replaced so equals has a receiver to call on.
			if (null == card) {
				card = "";
			}
			if (card.equals(number)) {
				// The stage-wide filter is removed before leaving, so card input stops being
				// intercepted on the main pane.
				MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
				CateAppManager.getInstance().go2MainPane();
				CateAppManager.getInstance().getRestaurantWorker().setOnlineOrderFloatStatus(true);
			} else {
				CateDialogHelper.showToastDialog("请使用当班员工卡", 1);
			}
		} else {
			// 刷卡过快
			CateDialogHelper.showToastDialog("扫码过于频繁!", 1);
		}
	}
	/**
	 * Value appended to the typed password before hashing in unLockAction.
	 */
	private String getMD5Key() {
		return "MD5_KEY_PLACEHOLDER";
	}

	@Override
	protected void onCreate() {
		lbBusinessName.setText(CateAppManager.getInstance().getCateTableManager().getSubbranchTable()
				.getFirstData().getBusinessName());

		showLoginType();
	}

	@Override
	protected void onControl() {
		passTextField.getTextField().setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ENTER)
				unLockAction();
		});

		lbLoginType.setOnMouseClicked(event -> {
			isAccount = !isAccount;
			showLoginType();
		});
	}

	private void showLoginType() {
		if (isAccount) {
			// Password mode detaches the card filter so typed keys reach the password field; card
			// mode attaches it to the whole main stage.
			MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
			lbLoginType.setText("使用员工卡登录");
			lbLoginType.setGraphic(new ImageView(MXResourcesManager.getDataImage("login_icon_use_swing_card.png")));
		} else {
			MXStateManager.findMainStage().addEventFilter(InputEvent.ANY, eventHandler);
			lbLoginType.setText("使用账号密码登录");
			lbLoginType.setGraphic(new ImageView(MXResourcesManager.getDataImage("login_icon_use_id.png")));
		}
		// Only one of the card and account panels is visible at a time, matching isAccount.
		vboxCard.setVisible(!isAccount);
		vboxAccount.setVisible(isAccount);
	}

	@Override
	protected void onStartRepeat() {
		// 刷新界面
		isAccount = true;
		// Forcing password mode here also removes any card filter left from the previous showing.
		showLoginType();

		passTextField.getTextField().requestFocus();
	}

	/***
	 * 登录动作
	 */
	protected void unLockAction() {
		// The trimmed input plus the key suffix is MD5-hashed and compared with the stored
		// password hash of the current staff account.
		String passwordMd5 = MXUtilsMD5.getMD5Code(String.valueOf(passTextField.getTextField().getText().trim()) + getMD5Key());
		if (passwordMd5.equals(CateSerializableManager.getInstance().getCurStaffAccountData().getPwd())) {
			MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
			CateAppManager.getInstance().go2MainPane();
			CateAppManager.getInstance().getRestaurantWorker().setOnlineOrderFloatStatus(true);
		} else
			CateDialogHelper.showErrorDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_pwd_error"), null);

		// The field is cleared after both success and failure.
		passTextField.getTextField().setText("");
	}

	/***
	 * 点击动作
	 * 
	 * @param btn
	 */
	@FXML
	public void onClick(ActionEvent btn) {
		// On-screen keypad: the delete button removes the last character and any other button
		// appends its own text, e.g. "12" then 3 gives "123" and delete gives "12" again; the
		// caret is put at the end afterwards.
		keyboardValue = passTextField.getTextField().getText().trim();

		Button button = ((Button) btn.getSource());

		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {
			if (keyboardValue.length() > 0)
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
		} else
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();

		passTextField.getTextField().setText(keyboardValue.trim());
		passTextField.getTextField().requestFocus();
		passTextField.getTextField().selectEnd();
	}

	@FXML
	public void go2login() {
		unLockAction();
	}
}
