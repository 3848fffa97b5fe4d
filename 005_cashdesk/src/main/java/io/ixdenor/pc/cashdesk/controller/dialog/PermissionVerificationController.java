/*
 * Asks a staff member to authorize an action, either by picking an account and typing a password
 * on an on-screen keypad, or by scanning a staff card. initData depends on onCreate having built
 * the toggle group and tbListener. It stores the permission context, attaches tbListener, reloads
 * the staff list and switches to account mode. Both the password path and the card path close the
 * dialog and build an authorization record. The record is stored through the restaurant worker
 * only when the permission rules pass, and the staff and record then go to the confirm listener.
 * tbListener keeps the card-scan input filter attached only while card mode is selected, and close
 * detaches both.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.table.StaffAccountTable;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.cashdesk.view.PassTextFieldButton;

import java.math.BigDecimal;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.InputEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * 权限校验
 *
 */
public class PermissionVerificationController extends MXDialogController {
	public static String PANE_NAME = "dialog/permission_verification";
	@FXML
	private PassTextFieldButton pwdField;
	@FXML
	private ComboBox<StaffAccountData> comboboxAccount;
	private StaffAccountTable staffAccountTable;
	private PermissionListener confirmListener;
	private ResourceBundle rb;
	private PermissionCancelListener cancelListener;
	@FXML
	private Button btnDel;
	private String keyboardValue = "";
	@FXML
	private ToggleButton tbAccount;
	@FXML
	private ToggleButton tbCard;
	private ToggleGroup group;
	@FXML
	private VBox vboxAccount;
	@FXML
	private GridPane gpCard;
	private ChangeListener<Toggle> tbListener;
	/**
	 * Time in milliseconds of the last scan that got past the throttle; starting at zero lets the
	 * first scan through.
	 */
	private long currentTime = 0;
	/**
	 * Throttles card scans to one per two seconds. If the last accepted scan was at 10000 ms, a
	 * scan at 11500 gives a difference of 1500, which is not over 2000, so it is refused with a
	 * toast; a scan at 12001 passes.
	 */
	private void scan(String code) {
		if (System.currentTimeMillis() - currentTime > 2000) {
			currentTime = System.currentTimeMillis();
			// The time is stamped before the lookup, so a scan of an unknown card still starts a
			// new two-second window.
			StaffAccountData staffAccountData = staffAccountTable.findStaffAccountByCard(code);
			if (staffAccountData != null) {
				if (getDialog() != null) {
					// Detaching the filter first stops further card input from reaching scan while
					// the dialog is closing.
					getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
				}
				close();
				if (confirmListener != null) {
					StaffAuthorizationRecordsData recordsData = new StaffAuthorizationRecordsData();
					recordsData.setOperationUserId(CateSerializableManager.getInstance().getUserId());
					recordsData.setAuthorizationUserId(staffAccountData.getId());
					recordsData.setPermissionKey(permissionKey);
					recordsData.setModuleKey(moduleKey);
					if (orderInfoData != null) {
						recordsData.setOrderId(orderInfoData.getId());
					} else {
						recordsData.setOrderId(0L);
					}
					if (isAddRecord) {
						// For discount and coupon approval, the record is stored only if the
						// coupon is at most the staff's maximum and the discount is at least the
						// minimum discount times 100. With a maximum coupon of 50 and a minimum
						// discount of 0.8, a coupon of 30 with a discount of 85 passes (85 ≥ 80),
						// but a discount of 75 does not.
						if (permissionKey.equals("order_discount_coupon")) {
							if (curCoupon.compareTo(staffAccountData.getOrderMaxCoupon()) != 1 && curDiscount
									.compareTo(staffAccountData.getOrderMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100"))) != -1) {
								CateAppManager.getInstance().getRestaurantWorker()
										.addStaffAuthorizationRecords(recordsData);
							}
						} else if (permissionKey.equals("prohibit_delete_member") || permissionKey.equals("prohibit_temp_product")) {
							if (!staffAccountData.getPermissionList().contains(permissionKey)) {
								CateAppManager.getInstance().getRestaurantWorker()
										.addStaffAuthorizationRecords(recordsData);
							}
						} else if(staffAccountData.getPermissionList().contains(permissionKey)) {
							CateAppManager.getInstance().getRestaurantWorker()
									.addStaffAuthorizationRecords(recordsData);
						}
					}
					// The listener gets the record whether or not it was stored above.
					confirmListener.onConfirm(staffAccountData, recordsData);
				}
			} else {
				CateDialogHelper.showToastDialog("不存在该员工卡", 1);
			}
		} else {
			CateDialogHelper.showToastDialog("扫码过于频繁!", 1);
		}
	}

	private MixunEventHandler eventHandler;

	@Override
	protected void onCreate() {
		rb = MXUtilsResources.getDefaultResourceBundle();
		group = new ToggleGroup();
		tbAccount.setToggleGroup(group);
		tbCard.setToggleGroup(group);
		staffAccountTable = CateAppManager.getInstance().getCateTableManager().getStaffAccountTable();
		// Each mode's pane is shown and given layout space only while its toggle is selected. The
		// scan filter is added for card mode and removed for account mode.
		tbListener = (observable, oldValue, newValue) -> {
			if (newValue != null) {
				vboxAccount.setVisible(newValue == tbAccount);
				vboxAccount.setManaged(newValue == tbAccount);
				gpCard.setVisible(newValue == tbCard);
				gpCard.setManaged(newValue == tbCard);
				if (getDialog() == null)return;
				if (newValue == tbCard) {
					getDialog().addEventFilter(InputEvent.ANY, eventHandler);
				} else {
					getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
				}
			} else if (oldValue != null) {
				oldValue.setSelected(true);
			}
		};
	}

	/**
	 * Reloads the staff who are not deleted, while keeping the previous choice by matching id,
	 * since the reloaded objects may be new instances. If that id is gone, the first entry is
	 * chosen; an empty list leaves nothing selected.
	 */
	public void initStaffData() {
		StaffAccountData staffAccountData = comboboxAccount.getSelectionModel().getSelectedItem();
		comboboxAccount.getItems().clear();
		boolean isFind = false;

		for (StaffAccountData t : staffAccountTable.getAllDataListNotDelete()) {
			if (t != null) {
				if (staffAccountData != null && staffAccountData.getId() == t.getId()) {
					staffAccountData = t;
					isFind = true;
				}
				comboboxAccount.getItems().add(t);
			}
		}

		if (!isFind) staffAccountData = null;
		if (staffAccountData != null) comboboxAccount.getSelectionModel().select(staffAccountData);
		else if (comboboxAccount.getItems().size() > 0) comboboxAccount.getSelectionModel().select(0);
	}

	@Override
	protected void onStart() {
		if(getDialog()!=null) {
			// The handler exists only if a dialog was present at start, and it hands each
			// completed code to scan.
			eventHandler=new MixunEventHandler(getDialog()) {
				@Override
				public void isEnd(String code) {
					scan(code);
				}
			};
		}
	}

	/**
	 * Context set by initData; it is copied into every authorization record and drives the storage
	 * rules.
	 */
	private String moduleKey = "", permissionKey = "";
	private OrderInfoData orderInfoData;
	private boolean isAddRecord = false;
	private BigDecimal curCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("1");

	/**
	 * Shortest form: the record is stored if the rules pass, and coupon and discount are both
	 * zero.
	 */
	public PermissionVerificationController initData(String moduleKey, String permissionKey, OrderInfoData orderInfoData) {
		initData(moduleKey, permissionKey, orderInfoData, true);
		return this;
	}
	public PermissionVerificationController initData(String moduleKey, String permissionKey, OrderInfoData orderInfoData, boolean isAddRecord) {
		// Passes zero for both coupon and discount, not the field defaults of zero and one.
		initData(moduleKey, permissionKey, orderInfoData, isAddRecord, MXUtilsBigDecimal.BIG_DECIMAL_ZERO, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		return this;
	}
	public PermissionVerificationController initData(String moduleKey, String permissionKey, OrderInfoData orderInfoData,
													 boolean isAddRecord, BigDecimal curCoupon, BigDecimal curDiscount) {
		this.moduleKey = moduleKey;
		this.permissionKey = permissionKey;
		this.orderInfoData = orderInfoData;
		this.isAddRecord = isAddRecord;
		this.curCoupon = curCoupon;
		this.curDiscount = curDiscount;
		// close removes this listener, so each initData should be matched by one close to avoid
		// attaching it twice.
		group.selectedToggleProperty().addListener(tbListener);
		initStaffData();
		// Choosing account mode makes tbListener hide the card pane and detach the scan filter,
		// when this changes the selection.
		tbAccount.setSelected(true);
		pwdField.getTextField().setText("");
		pwdField.requestFocus();
		return this;
	}

	@FXML
	public void onCancel() {
		close();
		if (cancelListener != null) {
			cancelListener.onCancel();
		}
	}

	@Override
	public void close() {
		group.selectedToggleProperty().removeListener(tbListener);
		if(getDialog()!=null){
			getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
		}
		// Emptying the list here is safe because initData refills it through initStaffData.
		comboboxAccount.getItems().clear();
		super.close();
	}

	@FXML
	public void onConfirm() {
		StaffAccountData staffAccountData = comboboxAccount.getSelectionModel().getSelectedItem();
		// The typed text is trimmed, then hashed together with the fixed key, and compared against
		// the stored value.
		String password = pwdField.getTextField().getText().trim();
		String passwordMd5 = MXUtilsMD5.getMD5Code(password + getMD5Key());
		// This branch runs only in account mode with an account chosen. Card mode, or an empty
		// selection, falls through to the tip toast.
		if (tbAccount.isSelected()&&staffAccountData != null) {
			if (password.isEmpty()) {
				CateDialogHelper.showWaringDialog(getDialog(),
						MXUtilsResources.getDefaultResourceBundle().getString("dialog_pwd_not_null"));
				return;
			}
			// Only an exact match with the stored hash authorizes; on a mismatch the field is
			// cleared for a retry.
			if (passwordMd5.contentEquals(staffAccountData.getPwd())) {
				group.selectedToggleProperty().removeListener(tbListener);
				if (getDialog() != null) {
					getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
				}
				close();
				if (confirmListener != null) {
					StaffAuthorizationRecordsData recordsData = new StaffAuthorizationRecordsData();
					recordsData.setOperationUserId(CateSerializableManager.getInstance().getUserId());
					recordsData.setAuthorizationUserId(staffAccountData.getId());
					recordsData.setPermissionKey(permissionKey);
					recordsData.setModuleKey(moduleKey);
					if (orderInfoData != null) {
						recordsData.setOrderId(orderInfoData.getId());
					}
					if (isAddRecord) {
						if (permissionKey.equals("order_discount_coupon")) {
							if (curCoupon.compareTo(staffAccountData.getOrderMaxCoupon()) != 1 && curDiscount
									.compareTo(staffAccountData.getOrderMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100"))) != -1) {
								CateAppManager.getInstance().getRestaurantWorker()
										.addStaffAuthorizationRecords(recordsData);
							}
						} else if (permissionKey.equals("prohibit_delete_member") || permissionKey.equals("prohibit_temp_product")) {
							if (!staffAccountData.getPermissionList().contains(permissionKey)) {
								CateAppManager.getInstance().getRestaurantWorker()
										.addStaffAuthorizationRecords(recordsData);
							}
						} else if (staffAccountData.getPermissionList().contains(permissionKey)) {
							CateAppManager.getInstance().getRestaurantWorker()
									.addStaffAuthorizationRecords(recordsData);
						}
					}
					// As in scan, the listener runs after close and gets the record whether or not
					// it was stored.
					confirmListener.onConfirm(staffAccountData, recordsData);
				}
			} else {
				CateDialogHelper.showErrorDialog(getDialog(),
						MXUtilsResources.getDefaultResourceBundle().getString("dialog_pwd_error"), null);
				pwdField.getTextField().setText("");
			}
		}else{
			CateDialogHelper.showToastDialog(rb.getString("tips_read_worker_card_first_please"),1);
		}
	}

	/**
	 * Appended to the password before MD5 hashing. Changing it would stop every stored password
	 * hash from matching.
	 */
	private String getMD5Key() {
		return "#&%@##%%^^&@$#%@$#^%&";
	}

	public PermissionVerificationController setConfirmListener(PermissionListener listener) {
		this.confirmListener = listener;
		return this;
	}

	public PermissionVerificationController setCancelListener(PermissionCancelListener listener) {
		this.cancelListener = listener;
		return this;
	}

	public interface PermissionCancelListener {
		void onCancel();
	}

	public interface PermissionListener {
		void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData);
	}

	@FXML
	public void onClick(ActionEvent btn) {
		// Keypad handler: it reads the current field, removes the last character on the delete
		// button, otherwise appends the pressed button's text, and writes the result back.
		keyboardValue = pwdField.getTextField().getText().trim();
		Button button = (Button) btn.getSource();

		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		pwdField.getTextField().setText(keyboardValue.trim());
	}
}
