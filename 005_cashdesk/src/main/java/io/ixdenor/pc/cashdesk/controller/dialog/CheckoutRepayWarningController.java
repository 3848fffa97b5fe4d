/*
 * Shows a confirmation warning made of a title, a main warning line, two optional message lines, a
 * tips box and an optional button. When a text is empty, setMessage shows built-in default text in
 * its place, and the flags decide which parts are shown. Sure and cancel close the dialog and
 * report true or false. The button path checks the eat_update_product permission, either for the
 * current staff member or through a permission verification dialog. It then passes every sold-out
 * or unshelved product to the restaurant worker.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class CheckoutRepayWarningController extends MXDialogController {

	public static String PANE_NAME = "dialog/checkout_repay_warning";

	private CheckoutRepayWarningListener listener;

	@FXML
	private Label lbWarnMessage;

	@FXML
	private Label lbMessageOne;

	@FXML
	private Label lbMessageTwo;

	@FXML
	private HBox hboxTips;
	@FXML
	Label labelTitle;
	@FXML
	Button btnOnSale;

	/**
	 * The seven-argument form always hides the product button.
	 */
	public CheckoutRepayWarningController setMessage(String title, String warnMessage, String messageOne, String messageTwo,
			boolean isMessageOne, boolean isMessageTwo, boolean isTips) {
		return setMessage(title, warnMessage, messageOne, messageTwo,
				isMessageOne, isMessageTwo, isTips, false);
	}

	public CheckoutRepayWarningController setMessage(String title, String warnMessage, String messageOne, String messageTwo,
	                                                 boolean isMessageOne, boolean isMessageTwo, boolean isTips, boolean isProductMessage) {
		// title must not be null, because isEmpty is called on it directly. The other three texts
		// may also be null.
		if (title.isEmpty()) {
			labelTitle.setText("操作提示");
		} else {
			labelTitle.setText(title);
		}
		if (warnMessage == null || warnMessage.isEmpty()) {
			lbWarnMessage.setText("线上支付包括微信支付、支付宝支付和会员支付。");
		} else {
			lbWarnMessage.setText(warnMessage);
		}

		if (messageOne == null || messageOne.isEmpty()) {
			lbMessageOne.setText("开启重置支付后，结账时将把上次收银的");
		} else {
			lbMessageOne.setText(messageOne);
		}

		if (messageTwo == null || messageTwo.isEmpty()) {
			lbMessageTwo.setText("线上支付金额全部自动退还!是否继续进行？");
		} else {
			lbMessageTwo.setText(messageTwo);
		}

		// Visibility and managed are set together, so hidden parts leave no empty space in the
		// layout.
		lbMessageOne.setVisible(isMessageOne);
		lbMessageOne.setManaged(isMessageOne);
		lbMessageTwo.setVisible(isMessageTwo);
		lbMessageTwo.setManaged(isMessageTwo);
		hboxTips.setVisible(isTips);
		hboxTips.setManaged(isTips);
		btnOnSale.setVisible(isProductMessage);
		btnOnSale.setManaged(isProductMessage);
		// Returns this so the caller can chain further setup on the same dialog.
		return this;
	}

	/**
	 * 设置简单的消息
	 */
	public void setSimpleMessage(String warnMessage, CheckoutRepayWarningListener listener) {
		// Replaces the listener, hides both message lines and shows the tips box. The title and
		// the product button are left as they were.
		this.listener = listener;
		lbWarnMessage.setText(warnMessage);
		lbMessageOne.setVisible(false);
		lbMessageOne.setManaged(false);
		lbMessageTwo.setVisible(false);
		lbMessageTwo.setManaged(false);
		hboxTips.setVisible(true);
		hboxTips.setManaged(true);
	}

	@FXML
	public void onSure() {
		// Closes before notifying, and the listener is optional.
		close();
		if (listener != null) {
			listener.onListener(true);
		}
	}

	@FXML
	public void onCancel() {
		close();
		if (listener != null) {
			listener.onListener(false);
		}
	}

	public void setCheckoutRepayWarningListener(CheckoutRepayWarningListener listener) {
		this.listener = listener;
	}

	public static interface CheckoutRepayWarningListener {
		void onListener(boolean isOk);
	}


	@FXML
	public void onSale() {
		//判断是否有商品管理权限
		if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList()
				.contains("eat_update_product")) {
			oneKeySale();
		} else {
			CateDialogHelper.showToastDialog(getDialog(),"您没有商品管理模块权限！", 1);
			// After the toast, the verification dialog is opened for the same permission. The
			// staff member it returns is checked again before the action runs.
			CateDialogHelper
					.showDialog(PermissionVerificationController.class, getDialog()).initData("","eat_update_product",null).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData data) {
					if (staffAccountData.getPermissionList().contains("eat_update_product")) {
						oneKeySale();
					} else {
						CateDialogHelper.showToastDialog(getDialog(),"您没有商品管理模块权限！", 1);
					}

				}
			});
		}
	}

	private void oneKeySale() {
		ArrayList<ProductData> productDatas = new ArrayList<>();
		// The loop runs over a new list built from the map values, and null entries are skipped.
		for (ProductData data : new ArrayList<>(CateSerializableManager.getInstance().getProductMap().values())) {
			if (data != null && (data.getStatus() == ProductData.STATUS_SELLOUT
			|| data.getStatus() == ProductData.STATUS_UNSHELVE)) {
				productDatas.add(data);
			}
		}
		// The collected products are passed with the argument 1, even when the list is empty. A
		// success toast is then shown and the dialog closes.
		CateAppManager.getInstance().getRestaurantWorker().manageProductStatus(productDatas, 1);
		CateDialogHelper.showToastDialog(getDialog(), "操作成功", 1);
		close();
	}
}
