/*
 * Dialog that lets a staff member authorize an action, either by picking an account and typing its
 * password or by scanning a staff card. onCreate builds the toggle group and its listener, and
 * onStart creates the scanner handler. Each initData call then stores the module key, permission
 * key, order and limits, attaches the listener, refills the account list and switches to account
 * mode. Choosing card mode installs an input filter so scanned codes reach scan, while onConfirm
 * handles the password path. Both paths close the dialog, build an authorization record, store it
 * only when the permission rules allow, and then hand it to the confirm listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.extend.cashdesk.view.PassTextFieldButton;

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
 * 权限验证弹框控制器
 */
public class PermissionVerificationController extends MXDialogController {

    public static String PANE_NAME = "dialog/permission_verification";

    @FXML
    private PassTextFieldButton pwdField;
    @FXML
    private ComboBox<StaffAccountData> comboboxAccount;

    private PermissionListener confirmListener;
    private ResourceBundle rb;
    private PermissionCancelListener cancelListener;
    @FXML
    private Button btnDel;
    /**
     * Holds the password text between keypad presses and is rebuilt from the field on every click.
     */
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
     * Time of the last accepted scan in milliseconds; it starts at 0, so the first scan always
     * passes the throttle.
     */
    private long currentTime = 0;
    private MixunEventHandler eventHandler;
    /**
     * Module and permission keys copied into every authorization record; permissionKey also
     * selects the rule that decides whether the record is stored.
     */
    private String moduleKey = "";
    private String permissionKey = "";
    private OrderInfoData orderInfoData;
    /**
     * When false, the record is still built and passed to the listener but never stored.
     */
    private boolean isAddRecord = false;
    private BigDecimal curCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 当前已使用优惠额度
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("1");// 当前折扣


    /**
     * Rejects a scan that comes within 2000 ms of the last accepted one, and only an accepted scan
     * moves currentTime. For example, scans at 10000, 11500 and 12100 ms give accepted, rejected
     * and accepted, because 12100 - 10000 = 2100.
     */
    private void scan(String code) {
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
        } else {
            CateDialogHelper.showToastDialog("扫码过于频繁!", 1);
            return;
        }

        StaffAccountData staffAccountData = null;
        // Linear search over all staff by card code; if several accounts share a card, the last
        // one met in map iteration wins.
        for (StaffAccountData data : CateSerializableManager.getInstance().getAllStaffAccountHashMap().values()) {
            if (code.equals(data.getCard())) {
                staffAccountData = data;
            }
        }

        if (staffAccountData == null) {
            CateDialogHelper.showToastDialog("不存在该员工卡", 1);
            return;
        }

        // Detaches the scanner filter before closing, so no further input reaches scan once the
        // card has been matched.
        if (getDialog() != null) {
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        }
        close();

        if (confirmListener != null) {
            StaffAuthorizationRecordsData staffAuthorizationRecords = new StaffAuthorizationRecordsData();
            staffAuthorizationRecords.setOperationUserId(CateSerializableManager.getInstance().getUserId());
            staffAuthorizationRecords.setAuthorizationUserId(staffAccountData.getId());
            staffAuthorizationRecords.setPermissionKey(permissionKey);
            staffAuthorizationRecords.setModuleKey(moduleKey);
            // Without an order, the record carries order id 0.
            if (orderInfoData != null) {
                staffAuthorizationRecords.setOrderId(orderInfoData.getId());
            } else {
                staffAuthorizationRecords.setOrderId(0L);
            }
            if (isAddRecord) {
                //根据权限添加不同的权限数据表记录
                if (permissionKey.equals("order_discount_coupon")) {//订单打折，送券权限
                    // For discounts and coupons, the record is stored only when the current coupon
                    // does not exceed the authorizer's maximum and the current discount is not
                    // below the authorizer's minimum times 100. With a minimum of 0.8 (80), a
                    // discount of 85 is recorded and 70 is not.
                    if (curCoupon.compareTo(staffAccountData.getOrderMaxCoupon()) == 1 || curDiscount.compareTo(staffAccountData.getOrderMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100"))) == -1) {

                    } else {
                        CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(staffAuthorizationRecords);
                    }
                } else if (permissionKey.equals("prohibit_delete_member")
                        || permissionKey.equals("prohibit_temp_product")) {//禁止类权限：授权人不受该限制时记录
                    if (!staffAccountData.getPermissionList().contains(permissionKey)) {
                        CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(staffAuthorizationRecords);
                    }
                } else {//其他订单action
                    // For any other key, the record is stored only if the authorizer's permission
                    // list contains it.
                    if (staffAccountData.getPermissionList().contains(permissionKey)) {
                        CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(staffAuthorizationRecords);
                    }
                }
            }

            // The listener receives the staff member and the record whether or not the record was
            // stored.
            confirmListener.onConfirm(staffAccountData, staffAuthorizationRecords);
        }
    }

    @Override
    protected void onCreate() {
        rb = MXUtilsResources.getDefaultResourceBundle();

        group = new ToggleGroup();
        tbAccount.setToggleGroup(group);
        tbCard.setToggleGroup(group);

        tbListener = (observable, oldValue, newValue) -> {
            if (newValue != null) {
                // Shows only the pane of the selected mode, and setManaged makes the hidden pane
                // take no layout space.
                vboxAccount.setVisible(newValue == tbAccount);
                vboxAccount.setManaged(newValue == tbAccount);
                gpCard.setVisible(newValue == tbCard);
                gpCard.setManaged(newValue == tbCard);

                // Without a dialog only the visibility changes, and no filter is touched.
                if (getDialog() == null) return;

                // Card mode filters every InputEvent on the dialog through eventHandler so scanner
                // input is captured; leaving card mode removes the filter.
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
     * Rebuilds the combo box from the staff map and skips null entries. A previous selection still
     * present by id is reselected as the fresh object; otherwise the first item is selected, and
     * an empty list leaves nothing selected.
     */
    public void initStaffData() {
    	StaffAccountData staffAccountData = (StaffAccountData) comboboxAccount.getSelectionModel().getSelectedItem();
		comboboxAccount.getItems().clear();
		boolean isFind = false;
		for (StaffAccountData t : CateSerializableManager.getInstance().getAllStaffAccountHashMap().values()) {
			if (t == null)
				continue;
			if (staffAccountData != null && staffAccountData.getId() == t.getId()) {
				staffAccountData = t;
				isFind = true;
			}
			comboboxAccount.getItems().add(t);
		}
		if (!isFind)
			staffAccountData = null;
		if (staffAccountData != null) {
			comboboxAccount.getSelectionModel().select(staffAccountData);
		} else if (comboboxAccount.getItems().size() > 0)
			comboboxAccount.getSelectionModel().select(0);
    }

    /**
     * The scanner handler is created only when a dialog exists; its isEnd callback forwards each
     * completed code to scan.
     */
    protected void onStart() {
        if (getDialog() != null) {
            eventHandler = new MixunEventHandler(getDialog()) {
                @Override
                public void isEnd(String code) {
                    scan(code);
                }
            };
        }
    }
    
    /**
     * Defaults to storing the record.
     */
    public PermissionVerificationController initData(String moduleKey, String permissionKey, OrderInfoData orderInfoData) {
        return initData(moduleKey, permissionKey, orderInfoData, true);
    }
    
    /**
     * Defaults the current coupon and discount to zero.
     */
    public PermissionVerificationController initData(String moduleKey, String permissionKey, OrderInfoData orderInfoData, boolean isAddRecord) {
        return initData(moduleKey, permissionKey, orderInfoData, isAddRecord, MXUtilsBigDecimal.BIG_DECIMAL_ZERO, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
    }

    /**
     * Call after onCreate, because it uses group and tbListener. The listener added here is
     * removed in close, so each call should be paired with a close to avoid attaching it twice.
     */
    public PermissionVerificationController initData(String moduleKey, String permissionKey,
                                                    OrderInfoData orderInfoData, boolean isAddRecord, BigDecimal curCoupon, BigDecimal curDiscount) {
        this.moduleKey = moduleKey;
        this.permissionKey = permissionKey;
        this.orderInfoData = orderInfoData;
        this.isAddRecord = isAddRecord;
        this.curCoupon = curCoupon;
        this.curDiscount = curDiscount;
        group.selectedToggleProperty().addListener(tbListener);
        initStaffData();
        // Selecting account mode fires the listener when the selection changes, which shows the
        // account pane and removes the scanner filter.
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

        if (getDialog() != null) {
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        }
        comboboxAccount.getItems().clear();
        super.close();
    }

    @FXML
    public void onConfirm() {
        StaffAccountData staffAccountData = (StaffAccountData) comboboxAccount.getSelectionModel().getSelectedItem();
        String password = pwdField.getTextField().getText().trim();
        // The trimmed password is hashed with the fixed key appended and compared with the stored
        // hash.
        String passwordMd5 = MXUtilsMD5.getMD5Code(password + getMD5Key());
        // In card mode, or when no account is selected, it only shows a toast asking for a staff
        // card.
        if (tbAccount.isSelected() && staffAccountData != null) {
            if (password.isEmpty()) {
                //密码为空
                CateDialogHelper.showWaringDialog(getDialog(), MXUtilsResources.getDefaultResourceBundle().getString("dialog_pwd_not_null"));
                return;
            }
            // A wrong password also clears the field so the user retypes it.
            if (passwordMd5.contentEquals(staffAccountData.getPwd()) == false) {
                //密码不一致
                CateDialogHelper.showErrorDialog(getDialog(), MXUtilsResources.getDefaultResourceBundle().getString("dialog_pwd_error"), null);
                pwdField.getTextField().setText("");
                return;
            }
        } else {
            CateDialogHelper.showToastDialog(rb.getString("tips_read_worker_card_first_please"), 1);
            return;
        }

        group.selectedToggleProperty().removeListener(tbListener);

        if (getDialog() != null) {
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        }
        close();

        // The record is built and filtered by the same permission rules as in scan.
        if (confirmListener != null) {
            StaffAuthorizationRecordsData staffAuthorizationRecords = new StaffAuthorizationRecordsData();
            staffAuthorizationRecords.setOperationUserId(CateSerializableManager.getInstance().getUserId());
            staffAuthorizationRecords.setAuthorizationUserId(staffAccountData.getId());
            staffAuthorizationRecords.setPermissionKey(permissionKey);
            staffAuthorizationRecords.setModuleKey(moduleKey);
            if (orderInfoData != null) {
                staffAuthorizationRecords.setOrderId(orderInfoData.getId());
            }

            if (isAddRecord) {
                //根据权限添加不同的权限数据表记录
                if (permissionKey.equals("order_discount_coupon")) {//订单打折，送券权限
                    if (curCoupon.compareTo(staffAccountData.getOrderMaxCoupon()) == 1 || curDiscount.compareTo(staffAccountData.getOrderMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100"))) == -1) {

                    } else {
                        CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(staffAuthorizationRecords);
                    }
                } else if (permissionKey.equals("prohibit_delete_member")
                        || permissionKey.equals("prohibit_temp_product")) {//禁止类权限：授权人不受该限制时记录
                    if (!staffAccountData.getPermissionList().contains(permissionKey)) {
                        CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(staffAuthorizationRecords);
                    }
                } else {//其他订单action
                    if (staffAccountData.getPermissionList().contains(permissionKey)) {
                        CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(staffAuthorizationRecords);
                    }
                }
            }

            confirmListener.onConfirm(staffAccountData, staffAuthorizationRecords);
        }
    }

    /**
     * Fixed salt appended before hashing; changing it breaks every comparison with the stored
     * hashes.
     */
    private String getMD5Key() {
        return "#&%@##%%^^&@$#%@$#^%&";
    }

    /**
     * Both setters return this so they can be chained after initData.
     */
    public PermissionVerificationController setConfirmListener(PermissionListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public PermissionVerificationController setCancelListener(PermissionCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    @FXML
    public void onClick(ActionEvent btn){
                keyboardValue = pwdField.getTextField().getText().trim();
                Button button = (Button) btn.getSource();
                StringBuilder sb = new StringBuilder(keyboardValue);
                if (button == btnDel) {
                    if (keyboardValue.length() > 0)
                        keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
                } else {
                    keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
                }
                pwdField.getTextField().setText(keyboardValue.trim());
    }

    /**
     * Called after the dialog closes, with the authorizer and the record.
     */
    public interface PermissionListener {
        void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecords);
    }

    public interface PermissionCancelListener {
        void onCancel();
    }
}
