/*
 * Backs a dialog that records a repayment against a credit user's outstanding balance. initInfo
 * must run first: it stores the user, fills the labels and pre-fills the amount with the remaining
 * balance, and onSure does nothing while no user is set. onSure validates the chosen pay type and
 * amount, builds a repayment record, then branches on the pay type. Cash and union settle locally
 * by building a trade and its detail and sending them over the socket client. Wx, alipay and
 * member wallet close the dialog and hand off to the restaurant worker, and the wallet case goes
 * through a wallet payment dialog first.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldDecimal;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionCreditCash;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;

import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class RepaymentController extends MXDialogController {
	public static String PANE_NAME = "dialog/repayment";

	@FXML
	private ToggleButton tgCash, tgWx, tgAli, tgUnion, tgMember;

	@FXML
	private Label lbPhone, lbName, lbRepaymentIncase, lbRepaymentAllAmount;

	@FXML
	private MixunLabelFieldDecimal lfPayAmount;

	private ToggleGroup paymentGroup;

	private CreditUserData curUserData;

	private CateSerializableManager cateSM;

	/**
	 * Holds the remaining balance, which is credit pay amount minus credit back amount. initInfo
	 * sets it, and onSure uses it as the upper bound for a repayment.
	 */
	private BigDecimal AllRepaymentAmount;

	@Override
	protected void onCreate() {
		cateSM = CateSerializableManager.getInstance();

		// pay type
		paymentGroup = new ToggleGroup();
		tgCash.setUserData("cash");
		tgWx.setUserData("wx");
		tgAli.setUserData("alipay");
		tgUnion.setUserData("union");
		tgMember.setUserData("member_wallet");
		tgCash.setToggleGroup(paymentGroup);
		tgWx.setToggleGroup(paymentGroup);
		tgAli.setToggleGroup(paymentGroup);
		tgUnion.setToggleGroup(paymentGroup);
		tgMember.setToggleGroup(paymentGroup);
	}

	@Override
	protected void onStartRepeat() {
		// init
		lfPayAmount.getTextField().clear();
		// Clearing the field and reselecting cash on each showing keeps the previous repayment's
		// entry from carrying over.
		tgCash.setSelected(true);

		tgUnion.setVisible(!cateSM.isOpenUnionPay());
	}

	@FXML
	public void onSure() {
		if (curUserData != null) {
			if (paymentGroup.getSelectedToggle() == null) {
				CateDialogHelper.showToastDialog("请选择支付方式", 1);
				return;
			}
			// A lone decimal point is refused with its own message before any parsing.
			if(lfPayAmount.getTextField().getText().trim().equals(".")) {
				CateDialogHelper.showToastDialog("请输入大于0的还款金额", 1);
				return;
			}
			BigDecimal payAmount = MXUtilsBigDecimal.getBigDecimal(lfPayAmount.getTextField().getText().trim());
			// Zero is refused. A repayment equal to the remaining balance is allowed, but more is
			// not: with 150.00 remaining, 150.00 passes and 150.01 is rejected.
			if (payAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
				CateDialogHelper.showToastDialog("请输入还款金额", 1);
				return;
			}
			if (payAmount.compareTo(AllRepaymentAmount) == 1) {
				CateDialogHelper.showToastDialog("还款金额不能大于待还款金额", 2);
				return;
			}
			CreditRecordData creditRecordData = new CreditRecordData();
			creditRecordData.setCreditUserId(curUserData.getId());
			creditRecordData.setAmount(payAmount);
			// The record gets record type 2, this user and the current subbranch. The same record
			// object goes to whichever branch handles the pay type.
			creditRecordData.setRecordType(2);
			creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
			// The Object cast selects String.valueOf(Object), which turns the toggle's user data
			// into its key string.
			String payType = String.valueOf((Object) paymentGroup.getSelectedToggle().getUserData());
			creditRecordData.setPayType(payType);
			switch (payType) {
			case "wx":
				close();
				CateAppManager.getInstance().getRestaurantWorker().creditBackWxPay(payAmount, creditRecordData);
				break;
			case "cash":
			case "union":
				// Cash and union count as already collected, so the user's repaid total is raised
				// locally before the trade is sent.
				curUserData.plusCreditBackAmount(payAmount);
				// order trade
				OrderTradeData orderTradeData = new OrderTradeData();
				if (cateSM.isMultiShif()) {
					orderTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
				}
				orderTradeData.setUserId(cateSM.getStaffAccount().getId());
				orderTradeData.setUserName(cateSM.getStaffAccount().getRealName());
				orderTradeData.setModuleKey("credit");
				orderTradeData.setPayableAmount(payAmount);
				orderTradeData.setIncomeAmount(payAmount);
				orderTradeData.setReceiveAmount(payAmount);
				orderTradeData.setPaidAmount(payAmount);
				orderTradeData.setPayTypeList(payType);
				orderTradeData.setTradeStatus(1);
				orderTradeData.setPayStatus(3);
				// The record and the detail both point at the new trade's id, which ties all three
				// together in the single action sent below.
				creditRecordData.setTradeId(orderTradeData.getId());
				creditRecordData.setIsPay(MixunTableData.TRUE);
	
				OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
				orderTradeDetailData.setPayType(payType);
				orderTradeDetailData.setCashType(1);
				orderTradeDetailData.setAmount(payAmount);
				orderTradeDetailData.setModuleKey("credit");
				orderTradeDetailData.setTradeId(orderTradeData.getId());
	
				ActionCreditCash actionCreditCash = new ActionCreditCash();
				actionCreditCash.setCreditUserData(curUserData);
				actionCreditCash.setCreditRecordData(creditRecordData);
				actionCreditCash.setOrderTradeData(orderTradeData);
				ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
				orderTradeDetailDatas.add(orderTradeDetailData);
				actionCreditCash.setOrderTradeDetailDatas(orderTradeDetailDatas);
				// Action 3014 sends the user, the record, the trade and its one detail to the
				// "cate" socket client. The dialog closes only after the write.
				MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
						new MixunSocketData().setAction(3014).setData(actionCreditCash));

				close();
				break;
			case "alipay":
				close();
				CateAppManager.getInstance().getRestaurantWorker().creditBackAliPay(payAmount, creditRecordData);
				break;
			case "member_wallet":
				close();
				// The wallet dialog is shown with the amount. The payment is passed on only from
				// its confirm callback, along with the chosen member.
				CateDialogHelper.showDialog(WalletsPayController.class).show(payAmount).setConfirmListener(new WalletsPayController.ConfirmListener() {
					@Override
					public void onConfirm(MemberInfoData member) {
						RepaymentController.this.close();
						CateAppManager.getInstance().getRestaurantWorker().creditBackMemberPay(member, payAmount, creditRecordData);
					}
				});
				
				break;
			}
		}
	}

	@FXML
	public void onCancel() {
		close();
	}

	public void initInfo(CreditUserData curData) {
		this.curUserData = curData;
		lbName.setText(curUserData.getUsername());
		lbPhone.setText(curUserData.getCellphone());
		lbRepaymentAllAmount
				.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(curUserData.getCreditPayAmount())));
		// For example, a credit pay amount of 500 and a credit back amount of 350 leave 150. That
		// value is shown as the outstanding label and pre-filled as the pay amount.
		AllRepaymentAmount = curUserData.getCreditPayAmount().subtract(curUserData.getCreditBackAmount());
		lbRepaymentIncase.setText(
				String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(AllRepaymentAmount)));

		lfPayAmount.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(AllRepaymentAmount));
	}
}
