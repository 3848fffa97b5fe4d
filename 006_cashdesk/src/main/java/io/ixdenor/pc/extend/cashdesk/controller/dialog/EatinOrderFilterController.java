/*
 * Builds a single-choice list of order filters as toggle buttons and reports the chosen
 * StaffAccountData to a listener. Each time the dialog is shown, onStartRepeat rebuilds the
 * buttons. First come the fixed entries marked by their account strings: all orders, PC orders
 * only when the multi-shift setting is 0, and phone and extension orders. After them come all
 * cached staff accounts. The ToggleGroup is created once in onCreate, and the listener added in
 * onControl reacts to every selection.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class EatinOrderFilterController extends MXDialogController {
	public static String PANE_NAME = "dialog/eatin_order_filter";

	@FXML
	private VBox vboxCh;// 垂直排列

	private ToggleGroup group;// 单选按钮组

	private EatinOrderFilterConfirmListener listener;

	@Override
	protected void onCreate() {
		group = new ToggleGroup();
	}

	@Override
	protected void onStartRepeat() {
		// The toggles are copied first because setToggleGroup(null) removes each one from the
		// group's own list, which would otherwise change under the loop. Detaching them stops the
		// group from keeping buttons that are no longer shown.
		for (Toggle old : new ArrayList<Toggle>(group.getToggles())) {
			old.setToggleGroup(null);
		}
		vboxCh.getChildren().clear();// 清空

		ArrayList<StaffAccountData> accountDatas = new ArrayList<StaffAccountData>();// 筛选账户列表
		StaffAccountData allStaffAccount = new StaffAccountData();// 全部订单
		// Downstream code can tell these fixed entries apart from real staff only by this account
		// string, since they are built here rather than taken from the staff cache.
		allStaffAccount
				.setAccount("all_staff_account");
		allStaffAccount.setRealName("全部订单");
		accountDatas.add(allStaffAccount);

		if (CateSerializableManager.getInstance().getSubbranchSettingData()
				.getIsMultiShift() == 0) {// 多班制点餐的开关未开启，则显示PC订单
			StaffAccountData pcStaffAccount = new StaffAccountData();// PC订单
			pcStaffAccount
					.setAccount("pc_staff_account");
			pcStaffAccount.setRealName("PC订单");
			accountDatas.add(pcStaffAccount);
		}
		StaffAccountData phoneAndExtentionStaffAccount = new StaffAccountData();// 手机和分机订单
		phoneAndExtentionStaffAccount
				.setAccount("phone_and_extention_staff_accont");
		phoneAndExtentionStaffAccount.setRealName("手机和分机订单");
		accountDatas.add(phoneAndExtentionStaffAccount);
		// Staff accounts follow the fixed entries in the order of the staff map's values.
		accountDatas.addAll(CateSerializableManager.getInstance()
				.getAllStaffAccountHashMap().values());

		for (StaffAccountData data : accountDatas) {
			ToggleButton tb = new ToggleButton();
			tb.setText(data.getRealName());
			tb.setUserData(data);
			tb.setToggleGroup(group);
			tb.setCursor(Cursor.DEFAULT);
			VBox.setVgrow(tb, Priority.ALWAYS);
			vboxCh.getChildren().add(tb);
		}
	}

	@Override
	protected void onControl() {
		group.selectedToggleProperty().addListener(
				new ChangeListener<Toggle>() {

					@Override
					public void changed(
							ObservableValue<? extends Toggle> observable,
							Toggle oldValue, Toggle newValue) {
						if (newValue != null) {
							if (listener != null) {
								close();
								listener.onConfirm((StaffAccountData) newValue
										.getUserData());
							}
						} else {
							// 不允许取消选中，恢复之前的选择
							oldValue.setSelected(true);
						}
					}
				});
	}

	public void setEatinOrderFilterConfirm(
			EatinOrderFilterConfirmListener listener) {
		this.listener = listener;
	}

	public interface EatinOrderFilterConfirmListener {
		void onConfirm(StaffAccountData accountData);
	}
}
