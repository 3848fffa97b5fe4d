/*
 * Member lookup dialog that finds a member by card number, phone number or a card read, shows that
 * member's details and, after checks and a confirmation, hands the member to a registered
 * listener. Lookups are only sent as socket requests from query or scanCard. The labels and
 * curMemberInforData are filled later through initMemberInfo. paySure reads that stored member,
 * and onStartRepeat clears it together with the labels each time the dialog opens again. The combo
 * box's selected query type decides whether the text field and query button are used or the card
 * reader dialog is opened.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryMemberExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.MemberQueryMethods;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.view.LabelCombobox;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class MergeMemberController extends MXDialogController {
	public static String PANE_NAME = "dialog/merge_member";

	@FXML
	private LabelCombobox<MemberQueryMethods> comboBoxWalletsPay;
	@FXML
	private TextFieldIntegerImagePane textFieldMemberNum;
	@FXML
	private Button buttonWalletsPayQuery;
	@FXML
	private Label labelWalletsPayLevel;
	@FXML
	private Label labelWalletsPayName;
	@FXML
	private Label labelWalletsPayEntityCardNum;
	@FXML
	private Label labelWalletsPayPhone;
	@FXML
	private Label labelWalletsPayPoint;
	@FXML
	private Label labelWalletsPayBalance;

	/**
	 * Set only by initMemberInfo and cleared in onStartRepeat; paySure refuses to go on while it
	 * is null.
	 */
	private MemberInfoData curMemberInforData;
	/**
	 * Optional; paySure checks it for null before calling it, so the dialog still closes on
	 * confirm when none is set.
	 */
	private ConfirmListener confirmListener;

	@Override
	protected void onCreate() {
		// Insertion order fixes the indexes: index 0 is the phone query (type 2), then member
		// number (type 1), then card swiping (type 3).
		comboBoxWalletsPay.getCombobox().getItems()
				.add(new MemberQueryMethods(2, MXUtilsResources.getDefaultResourceBundle().getString("combobox_phone_query")));
		comboBoxWalletsPay.getCombobox().getItems()
				.add(new MemberQueryMethods(1, MXUtilsResources.getDefaultResourceBundle().getString("combobox_munber_query")));
		comboBoxWalletsPay.getCombobox().getItems()
				.add(new MemberQueryMethods(3, MXUtilsResources.getDefaultResourceBundle().getString("combobox_swiping_card_query")));
	}

	@Override
	protected void onStartRepeat() {
		labelWalletsPayLevel.setText("");
		labelWalletsPayName.setText("");
		labelWalletsPayEntityCardNum.setText("");
		labelWalletsPayPhone.setText("");
		labelWalletsPayPoint.setText("");
		labelWalletsPayBalance.setText("");
		textFieldMemberNum.getTextField().setText("");
		// Index 0 is the phone query, so each reopen starts there; the onControl listener only
		// runs if this actually changes the selection.
		comboBoxWalletsPay.getCombobox().getSelectionModel().select(0);
		// Dropping the previous member means a stale lookup can't be confirmed after the dialog is
		// reopened.
		curMemberInforData = null;
		super.onStartRepeat();
	}

	@Override
	protected void onControl() {
		// Type 1 searches by card number and type 2 by phone, both typed into the field; type 3
		// needs no typing.
		comboBoxWalletsPay.getCombobox().getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			switch (newValue.getType()) {
			case 1:
				buttonWalletsPayQuery.setDisable(false);
				textFieldMemberNum.setVisible(true);
				textFieldMemberNum.setPromptText(
						MXUtilsResources.getDefaultResourceBundle()
						.getString("dialog_please_input_member_number"));
				break;
			case 2:
				buttonWalletsPayQuery.setDisable(false);
				textFieldMemberNum.setVisible(true);
				textFieldMemberNum.setPromptText(
						MXUtilsResources.getDefaultResourceBundle()
						.getString("prompt_text_input_phone"));
				break;
			case 3:
				// For card swiping the field and query button are turned off and the reader dialog
				// opens as soon as the item is selected.
				buttonWalletsPayQuery.setDisable(true);
				textFieldMemberNum.setVisible(false);
				scanCard();
				break;
			}
		});

	}
	/**
	 * Opens the read-card dialog over this one; a successful read sends the same lookup request as
	 * query, but with the read code as the chip number.
	 */
	public void scanCard() {
		ReadCardController readCardController=CateDialogHelper.showDialog(ReadCardController.class, getDialog());
		readCardController.setScanSuccessLintener(new ReadCardController.ScanLintener() {
			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if(isSuccess){
					ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
					actionQueryMemberExactly.getSearch().setChipNumber(code);
					actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
					MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
							new MixunSocketData()
									.setAction(3010)
									.setData(actionQueryMemberExactly));
				}else{
					// A failed read switches back to the phone query, which shows the text field
					// and enables the query button again.
					comboBoxWalletsPay.getCombobox().getSelectionModel().select(0);
				}
			}
		});
	}
	@FXML
	public void query() {
		// Leading and trailing spaces are ignored, so a field containing only spaces counts as
		// empty and only shows a toast.
		if (textFieldMemberNum.getTextField().getText().toString().trim().isEmpty()) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle()
                    .getString("dialog_query_value_not_null"), 1);
		} else {
			// There is no branch for type 3, so with card swiping selected no request is sent from
			// here.
			switch (comboBoxWalletsPay.getCombobox().getSelectionModel().getSelectedItem().getType()) {
			case 1:
				ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
				actionQueryMemberExactly.getSearch().setCardNumber(textFieldMemberNum.getText().trim());
				actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
				MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
						new MixunSocketData()
								.setAction(3010)
								.setData(actionQueryMemberExactly));
				break;
			case 2:
				ActionQueryMemberExactly actionQueryMemberExactly2 = new ActionQueryMemberExactly();
				actionQueryMemberExactly2.getSearch().setPhone(textFieldMemberNum.getText().trim());
				actionQueryMemberExactly2.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
				MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
						new MixunSocketData()
								.setAction(3010)
								.setData(actionQueryMemberExactly2));
				break;
			}
		}
	}

	@FXML
	public void paySure() {
		// The checks run in order (a member is loaded, the member has no WeChat user id, both card
		// and chip numbers are present), and the first failure shows a toast and stops.
		if (curMemberInforData == null) {
			CateDialogHelper.showToastDialog("请先找到要绑定的实体卡!", 1);
			return;
		}

		// Any non-zero WeChat user id rejects the member, whatever its value.
		if (curMemberInforData.getWxUserId() != 0) {
			CateDialogHelper.showToastDialog("将要绑定的会员对象为微信会员，不能绑定!", 1);
			return;
		}
		// Both numbers must be non-empty; for example, a member with a card number but an empty
		// chip number is rejected.
		if (curMemberInforData.getCardNumber().isEmpty() || curMemberInforData.getChipNumber().isEmpty()) {
			CateDialogHelper.showToastDialog("将要绑定的实体卡数据异常，不能绑定!", 1);
			return;
		}

		CateDialogHelper.showConfirmDialog(getDialog(), "请确认将要绑定的实体卡会员信息,一经绑定,无法撤回!\n确认无误，请按【确定】,否则按【取消】.", new ConfirmController.ConfirmListener() {
			@Override
			public void onSubmit() {
				// The dialog is closed before the listener runs, so the listener receives the
				// member after this dialog is gone.
				close();
				if (confirmListener != null) {
					confirmListener.onConfirm(curMemberInforData);
				}
			}

			// Cancelling the confirmation leaves this dialog open with the same member loaded.
			@Override
			public void onCancel() {

			}
		});
	}

	@FXML
	public void payCancel() {
		close();
	}

	/**
	 * Replaces any earlier listener; only the last one set is told about a confirmed member.
	 */
	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public interface ConfirmListener {
		void onConfirm(MemberInfoData memberInfoData);
	}

	public void show(BigDecimal memberAmount) {
		if (memberAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			initMemberAmount(memberAmount);
		} else {
			initMemberAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		}
	}

	private void initMemberAmount(BigDecimal payCash) {
	}

	/**
	 * Stores the member for paySure and writes its level, name, card number, phone, points and
	 * balance into the labels.
	 */
	public void initMemberInfo(MemberInfoData memberInfoData) {
		if (memberInfoData != null) {
			curMemberInforData = memberInfoData;
			// The level text is looked up by level id; if the map has no entry, String.format
			// prints "null".
			labelWalletsPayLevel.setText(String.format("会员等级：%s",
					CateSerializableManager.getInstance().getMemberLevelDataHashMap().get(memberInfoData.getMemberLevelId())));
			labelWalletsPayName.setText(String.format("昵称：%s", memberInfoData.getName()));
			labelWalletsPayEntityCardNum.setText(String.format("实体卡：%s", memberInfoData.getCardNumber()));
			labelWalletsPayPhone.setText(String.format("手机号：%s", memberInfoData.getPhone()));
			labelWalletsPayPoint.setText(String.format("积分：%s", MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint())));
			labelWalletsPayBalance.setText(String.format("余额：%s",MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));
		} else {
            // A null member only shows a toast, so any member loaded earlier stays stored and
            // shown.
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle()
                    .getString("dialog_member_card_inexistence"), 1);
		}
	}

}
