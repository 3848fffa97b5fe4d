/*
 * Collects a self-pickup order's customer name, phone, packaging fee, remark and pickup date and
 * time in a dialog. initData fills the fields from the stored current self-pickup order info, or
 * from defaults when there is none. It picks one of three date radio buttons (today, tomorrow, the
 * day after) and sets the hour and minute fields. The hour/minute step handlers change those
 * fields and redraw through setTime. onConfirm validates the input, builds the booking timestamp
 * and writes everything into the order info. It stores the result back in CateSerializableManager,
 * closes the dialog and notifies the optional listener. initData relies on onCreate having put the
 * radio buttons into one toggle group.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldStringImagePane;

import java.sql.Timestamp;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;

public class InputTakeselfInfoController extends MXDialogController {

	public static String PANE_NAME = "dialog/input_takeself_info";

	@FXML
	private Label lbSex;
	@FXML
	private TextFieldIntegerImagePane tfCustomerPhone;
	@FXML
	private TextFieldDecimalImagePane tfPackagingFee;
	@FXML
	private TextField tfCustomerName;
	@FXML
	private TextFieldStringImagePane tfRemark;

	/**
	 * True makes initSex show the male label and false the female label; onConfirm appends
	 * whatever lbSex shows to the name.
	 */
	private boolean sex = true;

	private OrderInfoData orderInfoData;

	@FXML
	private RadioButton rbFDate;
	@FXML
	private RadioButton rbCDate;
	@FXML
	private RadioButton rbTDate;

	private ToggleGroup dateGroup;
	@FXML
	private Label lbTime;
	@FXML
	private MXFieldInteger tfHour;
	@FXML
	private MXFieldInteger tfMinute;

	/**
	 * Hour stays in 0..23; minute is a multiple of ten after rounding or stepping, but a loaded
	 * booking time can set any minute.
	 */
	private int hour = 0;
	private int minute = 0;

	@Override
	protected void onCreate() {
		dateGroup = new ToggleGroup();
		rbFDate.setToggleGroup(dateGroup);
		rbCDate.setToggleGroup(dateGroup);
		rbTDate.setToggleGroup(dateGroup);
	}

	public InputTakeselfInfoController initData() {

		orderInfoData = CateSerializableManager.getInstance().getCurrTakeselfOrderInfoData();

		rbFDate.setText(MXUtilsDateTime.getCurrentDate("MM-dd"));
		// Day offsets are in milliseconds, so 86,400,000 per day; twice that still fits in an int.
		rbCDate.setText(MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 60 * 24, "MM-dd"));
		rbTDate.setText(MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 60 * 24 * 2, "MM-dd"));

		if (orderInfoData == null) {
			tfCustomerPhone.getTextField().setText("");
			tfPackagingFee.getTextField().setText("");
			tfCustomerName.setText("");
			tfRemark.getTextField().setText("");
			rbFDate.setSelected(true);

			String curtime = MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime(), "HH:mm");
			String addTime = MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + (1000 * 60 * 30), "HH:mm");

			String[] curTimes = curtime.split(":");
			String[] addTimes = addTime.split(":");

			// Suggests now plus 30 minutes rounded to the nearest ten, e.g. 10:47 gives 11:17 and
			// then (17+5)/10*10 = 20, so 11:20.
			minute = (Integer.valueOf(addTimes[1]) + 5) / 10 * 10;
			if (minute > 59) {
				minute = 0;
			}
			hour = Integer.valueOf(addTimes[0]);
			// A minute of 55 or more rounds to 60, which became 0 above, so the hour moves on:
			// 23:57 becomes 00:00.
			if (Integer.valueOf(addTimes[1]) >= 55) {
				hour = (hour + 1) % 24;
			}
			// The suggestion crossed midnight, e.g. now 23:40 gives 00:10 and hour 0 < 23, so
			// tomorrow is selected.
			if (hour < Integer.valueOf(curTimes[0])) {
				rbCDate.setSelected(true);
			}

			setTime();
		} else {
			tfCustomerPhone.getTextField().setText(orderInfoData.getTelephone());
			tfPackagingFee.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getPackageAmount()));
			// The last two characters are dropped as the honorific, and sex becomes false only
			// when the nickname ends with the female label.
			if (orderInfoData.getNickname().contains("先生") || orderInfoData.getNickname().contains("女士")) {
				StringBuffer sb = new StringBuffer(orderInfoData.getNickname());
				tfCustomerName.setText(sb.substring(0, sb.length() - 2));
				sex = !orderInfoData.getNickname().endsWith(MXUtilsResources.getDefaultResourceBundle().getString("label_female"));
				initSex();
			} else {
				tfCustomerName.setText(orderInfoData.getNickname());
			}

			// Booking dates are matched by MM-dd against the radio texts; any other date,
			// including DEFAULT_TIME, falls back to today.
			if (MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "MM-dd").equals(rbCDate.getText())) {
				rbCDate.setSelected(true);
			} else if (MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "MM-dd").equals(rbTDate.getText())) {
				rbTDate.setSelected(true);
			} else {
				rbFDate.setSelected(true);
			}

			tfRemark.getTextField().setText(orderInfoData.getRemark());
			
			String[] times = MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "HH:mm").split(":");
			hour = Integer.valueOf(times[0]);
			minute = Integer.valueOf(times[1]);
			
			// DEFAULT_TIME means no time was chosen, so the same suggestion as for a new order
			// replaces the loaded hour and minute.
			if(orderInfoData.getBookingTime().equals(CateTableData.DEFAULT_TIME)){
				String curtime = MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime(), "HH:mm");
				String addTime = MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + (1000 * 60 * 30), "HH:mm");

				String[] curTimes = curtime.split(":");
				String[] addTimes = addTime.split(":");

				minute = (Integer.valueOf(addTimes[1]) + 5) / 10 * 10;
				if (minute > 59) {
					minute = 0;
				}
				hour = Integer.valueOf(addTimes[0]);
				if (Integer.valueOf(addTimes[1]) >= 55) {
					hour = (hour + 1) % 24;
				}
				if (hour < Integer.valueOf(curTimes[0])) {
					rbCDate.setSelected(true);
				}
			}
			setTime();
		}
		return this;
	}

	private void setTime() {
		tfHour.setText(String.format("%02d", hour));
		tfMinute.setText(String.format("%02d", minute));
		// The label is built from the already zero-padded field texts, so 9:5 shows as 09 and 05.
		lbTime.setText(String.format("%s点%s分", tfHour.getText(), tfMinute.getText()));
	}

	@Override
	protected void onControl() {
		// Edits longer than 11 characters for the phone or 20 for the name are reverted to the
		// previous text; any exception in the check is ignored.
		tfCustomerPhone.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if (newValue.length() > 11) {
					tfCustomerPhone.getTextField().setText(oldValue);
				}
			} catch (Exception e) {
			}
		});
		tfCustomerName.textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if (newValue.length() > 20) {
					tfCustomerName.setText(oldValue);
				}
			} catch (Exception e) {
			}
		});
	}

	// 点击确定按钮

	@FXML
	public void onConfirm() {
		String name = tfCustomerName.getText().trim();
		String phone = tfCustomerPhone.getTextField().getText().trim();

		if (name.isEmpty() || phone.isEmpty()) {
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_completion_info"), 1);
		} else {
			// Accepts exactly 11 digits: a 13x to 19x prefix, then eight more digits.
			if (!phone.matches("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(19[0-9])|(16[0-9]))\\d{8}")) {
				CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_format_error"), 1);
			} else {
				if (orderInfoData == null) {
					// A new order info object is only created here, on a valid confirm, with the
					// type "selfTake".
					orderInfoData = CateAppManager.getInstance().getRestaurantWorker().createOrderInfoData("selfTake");
				}

				// Name plus sex label is the same form that initData splits again when the dialog
				// reopens.
				orderInfoData.setNickname(String.format("%s%s", name, lbSex.getText()));
				orderInfoData.setTelephone(phone);
				
				// The date comes from the selected radio and the time from hour and minute; e.g.
				// tomorrow with 09:30 gives the next day's date at 09:30:00.
				Timestamp bookingTime = CateTableData.DEFAULT_TIME;
				if (rbTDate.isSelected()) {
					bookingTime = Timestamp.valueOf(String.format("%s %02d:%02d:00", MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + (60 * 60 * 24 * 2) * 1000, "yyyy-MM-dd"), hour, minute));
				} else if (rbCDate.isSelected()) {
					bookingTime = Timestamp.valueOf(String.format("%s %02d:%02d:00", MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + (60 * 60 * 24) * 1000, "yyyy-MM-dd"), hour, minute));
				} else {
					bookingTime = Timestamp.valueOf(String.format("%s %02d:%02d:00", MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"), hour, minute));
				}
	
				// Rejecting keeps the dialog open, and nothing is stored back to the manager;
				// nickname and telephone are already set on orderInfoData by then.
				if (bookingTime.getTime() <= MXUtilsDateTime.getCurrentTimestamp().getTime()) {
					CateDialogHelper.showToastDialog("送达时间必须大于当前时间", 1);
					return;
				}
				
				orderInfoData.setBookingTime(bookingTime);

				String PackageFee = tfPackagingFee.getTextField().getText().trim();
				// A lone "." leaves the previous package amount in place.
				if (!PackageFee.contentEquals(".")) {
					orderInfoData.setPackageAmount(MXUtilsBigDecimal.getBigDecimal(PackageFee));
				}
				orderInfoData.setRemark(tfRemark.getTextField().getText().trim());

				// Stored back so the next initData reloads these values.
				CateSerializableManager.getInstance().setCurrTakeselfOrderInfoData(orderInfoData);

				// The dialog closes before the listener runs, and only a successful confirm
				// reaches it.
				close();
				if(listener != null) {
					listener.onConfirm();
				}
			}
		}
	}

	// 点击取消按钮

	@FXML
	public void onCancel() {

		close();
	}

	@FXML
	public void onSexChange() {
		if (sex) {
			sex = false;
		} else {
			sex = true;
		}
		initSex();
	}

	private void initSex() {
		if (sex) {
			lbSex.setText(MXUtilsResources.getDefaultResourceBundle().getString("label_male"));
		} else {
			lbSex.setText(MXUtilsResources.getDefaultResourceBundle().getString("label_female"));
		}
	}

	@FXML
	public void onHourMinus() {
		// Hours wrap around: 0 steps down to 23 and 23 steps up to 0.
		if (hour <= 0) {
			hour = 23;
		} else {
			hour -= 1;
		}
		setTime();
	}

	@FXML
	public void onHourAdd() {
		if (hour >= 23) {
			hour = 0;
		} else {
			hour += 1;
		}
		setTime();
	}

	@FXML
	public void onMinuteMinus() {
		// From 0 the minute wraps to 50; otherwise it drops by ten with a floor of 0, so a loaded
		// 35 goes 25, 15, 5, 0.
		if (minute <= 0) {
			minute = 50;
		} else {
			minute = Math.max(minute - 10, 0);
		}
		setTime();
	}

	@FXML
	public void onMinuteAdd() {
		// From 50 or more the minute wraps to 0, so a loaded 35 goes 45, 55, then 0.
		if (minute >= 50) {
			minute = 0;
		} else {
			minute += 10;
		}
		setTime();
	}
	
	/**
	 * This listener is optional, and onCancel never calls it.
	 */
	private InputTakeselfInfoListener listener;
	public void setInputTakeselfInfoListener(InputTakeselfInfoListener listener) {
		this.listener = listener;
	}
	
	/**
	 * onConfirm is called after the order info has been stored and the dialog closed.
	 */
	public interface InputTakeselfInfoListener {
		public void onConfirm();
	}

}
