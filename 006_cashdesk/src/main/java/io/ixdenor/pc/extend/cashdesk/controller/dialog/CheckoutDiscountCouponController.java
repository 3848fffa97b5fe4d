/*
 * Dialog for entering an order-level coupon amount and discount percentage through two text fields
 * and an on-screen keypad. showCouponDiscount attaches the field listeners and shows the order's
 * current values as prompts. onSure uses those values for any empty field and checks the result
 * against the logged-in staff account's limits. Within limits the values go straight to the
 * listener; otherwise it offers authorization through PermissionVerificationController and checks
 * the authorizing account's limits again. Listeners are added on each show and removed in comfirm
 * and onCancel, so showCouponDiscount must be called before the keypad or onSure is used.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class CheckoutDiscountCouponController extends MXDialogController {
	public static String PANE_NAME = "dialog/checkout_discount_coupon";

	@FXML private TextFieldDecimalImagePane lfCoupon;
	@FXML private TextFieldIntegerImagePane lfDiscount;
	@FXML private Button btnPoint;
	@FXML private Button btnDel;

	/**
	 * Scratch text, rebuilt on each keypad press from the focused field's current text.
	 */
	private String keyboardValue = "";
	
	/**
	 * Mark which field last gained focus; the keypad writes only there, and does nothing until one
	 * field has been focused.
	 */
	private boolean isCoupon = false;
	private boolean isDiscount = false;
	
	private CheckoutDiscountCouponControllerListener listener;
	//目前优惠券
	private BigDecimal curCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	//当前折扣
	private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");

	//优惠券
	private BigDecimal coupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	//折扣
	private BigDecimal discount = MXUtilsBigDecimal.getBigDecimal("100");
	/**
	 * Kept as fields so the same instances can be removed again in removeAllListener.
	 */
	private ChangeListener<Boolean> couponFocusedListener;
	private ChangeListener<Boolean> discountFocusedListener;
	private ChangeListener<String> couponTextListener;
	private ChangeListener<String> discountTextListener;
	private OrderInfoData orderInfoData;

	@Override
	protected void onCreate() {
		// Acts only on gaining focus; losing focus leaves the flags as they were, so the last
		// focused field stays the keypad target.
		couponFocusedListener = (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
			if (newValue) {
				isCoupon = true;
				isDiscount = false;
			}
		};

		discountFocusedListener = (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
			if (newValue) {
				isCoupon = false;
				isDiscount = true;
			}
		};

		// Reverts a lone "." or "-" and any amount above 10000 to the previous text. Text that
		// fails to parse is reverted to the previous text as well.
		couponTextListener = (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			try {
				if (newValue != null && !newValue.isEmpty()) {
					if (newValue.equals(".") || newValue.equals("-")) {
						// Setting the text here triggers this listener again with the old value,
						// which passes the checks and stops.
						lfCoupon.getTextField().setText(oldValue);
					} else{
						// A compareTo result of 1 means strictly greater, so 10000 itself is kept
						// and "10000.5" is reverted.
						if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("10000")) == 1) {
							lfCoupon.getTextField().setText(oldValue);
						}
					}
				}
			} catch (Exception ex) {
				lfCoupon.getTextField().setText(oldValue);
				
			}
		};

		// Reverts whole numbers above 100. Text that does not parse as an int, such as "9.5",
		// stays as typed, and onSure later reads it as a decimal.
		discountTextListener = (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			try {
				if (newValue != null && !newValue.isEmpty()) {
					int value = Integer.valueOf(newValue);
					if (value > 100) {
						lfDiscount.getTextField().setText(oldValue);
					}
				}
			} catch (Exception ex) {
				
			}
		};
	}

	private void addAllListener() {
		lfCoupon.getTextField().focusedProperty().addListener(couponFocusedListener);
		lfDiscount.getTextField().focusedProperty().addListener(discountFocusedListener);
		lfCoupon.getTextField().textProperty().addListener(couponTextListener);
		lfDiscount.getTextField().textProperty().addListener(discountTextListener);
	}

	private void removeAllListener() {
		lfCoupon.getTextField().focusedProperty().removeListener(couponFocusedListener);
		lfDiscount.getTextField().focusedProperty().removeListener(discountFocusedListener);
		lfCoupon.getTextField().textProperty().removeListener(couponTextListener);
		lfDiscount.getTextField().textProperty().removeListener(discountTextListener);
	}

	/**
	 * Clears both fields so that empty text in onSure means "keep the order's value"; returns this
	 * for chaining.
	 */
	public CheckoutDiscountCouponController showCouponDiscount(BigDecimal orderCoupon, BigDecimal orderDiscount, OrderInfoData orderInfoData) {
		addAllListener();
		lfCoupon.getTextField().clear();
		// The coupon prompt is shown with two decimals and the discount prompt with none.
		lfCoupon.setPromptText(MXUtilsBigDecimal.bigDecimal2String_2(orderCoupon));
		lfDiscount.getTextField().clear();
		lfDiscount.setPromptText(MXUtilsBigDecimal.bigDecimal2String_0(orderDiscount));
		coupon = orderCoupon;
		discount = orderDiscount;
		this.orderInfoData = orderInfoData;
		return this;
	}

	/**
	 * Appends the pressed digit or a point, or removes the last character, then writes the result
	 * back. The text listeners can then revert it: for example, coupon "9999" plus "9" gives
	 * "99999", which is above 10000 and goes back to "9999".
	 */
	@FXML
	public void onClick(ActionEvent btn) {
		if (isCoupon) {
			keyboardValue = lfCoupon.getTextField().getText().trim();
		} else if (isDiscount) {
			keyboardValue = lfDiscount.getTextField().getText().trim();
		}
		// Digit buttons supply their own label text as the character to append.
		Button button = ((Button) btn.getSource());
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() -1);
			}
		} else if (button == btnPoint) {
			keyboardValue = sb.append(".").toString();
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}

		if (isCoupon) {
			lfCoupon.getTextField().setText(keyboardValue.trim());
		} else if (isDiscount) {
			lfDiscount.getTextField().setText(keyboardValue.trim());
		}
	}
	
	@FXML
	public void onSure() {
		// Starts from the values passed to showCouponDiscount; a non-empty field overrides its
		// value.
		curCoupon = coupon;
		curDiscount = discount;
		if (!lfCoupon.getTextField().getText().trim().isEmpty()) {
			curCoupon = MXUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim());
		}
		if (!lfDiscount.getTextField().getText().trim().isEmpty()) {
			curDiscount = MXUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim());
		}
		// Needs authorization when the coupon is above the account's maximum, or when the discount
		// is below its minimum scaled to a percent. For example, a minimum of 0.8 becomes 80, so
		// entering 70 asks for authorization.
		if (curCoupon.compareTo(CateSerializableManager.getInstance().getStaffAccount().getOrderMaxCoupon()) == 1
				|| curDiscount.compareTo(CateSerializableManager.getInstance().getStaffAccount().getOrderMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100"))) == -1) {
			CateDialogHelper.showConfirmDialog(getDialog(), "您权限不足，是否申请授权？", new ConfirmController.ConfirmListener() {
				@Override
				public void onSubmit() {
					
					if (!lfCoupon.getTextField().getText().trim().isEmpty()) {
						curCoupon = MXUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim());
					}
					if (!lfDiscount.getTextField().getText().trim().isEmpty()) {
						curDiscount = MXUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim());
					}
					// Passes the order's module key, the permission key "order_discount_coupon"
					// and the requested amounts to the verification dialog.
					CateDialogHelper.showDialog(PermissionVerificationController.class, getDialog()).initData(orderInfoData.getModuleKey(), "order_discount_coupon", orderInfoData, true, curCoupon, curDiscount)
							.setConfirmListener(new PermissionVerificationController.PermissionListener() {
								@Override
								public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
									// Checks the requested values against the authorizing
									// account's own limits; if they fail, only a toast is shown
									// and this dialog stays open.
									if (curCoupon.compareTo(staffAccountData.getOrderMaxCoupon()) == 1
											|| curDiscount.compareTo(staffAccountData.getOrderMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100"))) == -1) {
										CateDialogHelper.showToastDialog("您的权限不足", 1);
									} else {
										comfirm(curCoupon, curDiscount);
									}
								}
							});
				}

				@Override
				public void onCancel() {
					
				}
			});
		} else {
			comfirm(curCoupon, curDiscount);
		}
	}

	/**
	 * Removes the listeners before closing, then passes the final values to the listener if one is
	 * set; without a listener the dialog just closes.
	 */
	private void comfirm(BigDecimal coupon, BigDecimal discount) {
		removeAllListener();
		close();
		if (listener != null) {
			listener.onConfirm(coupon, discount);
		}
	}

	@FXML
	public void onCancel() {
		removeAllListener();
		close();
	}
	
	public void setCheckoutDiscountCouponControllerListener(CheckoutDiscountCouponControllerListener l) {
		listener = l;
	}
	
	/**
	 * Callback that receives the coupon amount and the discount percentage once they pass the
	 * limit checks.
	 */
	public static interface CheckoutDiscountCouponControllerListener {
		public void onConfirm(BigDecimal coupon, BigDecimal discount);
	}
}
