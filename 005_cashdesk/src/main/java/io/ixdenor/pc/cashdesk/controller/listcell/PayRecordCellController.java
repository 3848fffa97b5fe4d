/*
 * Renders one payment record row in the cash desk and offers two actions on it: re-querying the
 * online payment result over the socket client named "server", and manually confirming the payment
 * as successful. initView stores the bound record in curPayRecordData, which both actions read.
 * Manual confirmation runs confirmPay. If the logged-in staff or a verifying staff member holds
 * confirm_pay_result, onConfirmPay asks for confirmation. pay then completes the checkout and
 * writes a confirmation log row. The table manager is set in initialize, so that must run before
 * initView or pay.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXDialog;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.dialog.OnlinePayStatusRecord;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionQueryOrderRes;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CheckoutData;
import io.ixdenor.pc.cashdesk.model.table.LogConfirmPayRecordData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayRecordData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class PayRecordCellController implements MXListCellController<PayRecordData>{
	public static final String PANE_NAME = "listcell/pay_record_list_cell";
	
	/**
	 * Table manager set in initialize and read for the trade, pay model, checkout and confirmation
	 * log tables.
	 */
	private CateDatabaseManager cateDB;
	
	/**
	 *付款单号
	 */
	@FXML
	private Label lbTradeNum;
	
	/**
	 * 付款时间
	 */
	@FXML
	private Label lbPayTime;
	
	/**
	 * 付款方式名称
	 */
	@FXML
	private Label lbPayType;
	
	/**
	 * 实付金额
	 */
	@FXML
	private Label lbPayAmount;
	
	/**
	 * 支付状态信息
	 */
	@FXML
	private Label lbPayStatus;
	
	/**
	 * 当前绑定的数据
	 */
	private PayRecordData curPayRecordData;
	
	/**
	 * 父级弹出框
	 */
	private MXDialog dialog;

	@Override
	public void initView(int position, PayRecordData item, boolean empty) {
		// Kept so freshStatus, confirmPay and pay act on the record shown in this cell; both
		// actions do nothing while it is null.
		curPayRecordData = item;
		//付款单号
		lbTradeNum.setText(String.valueOf(item.getTradeId()));
		//付款时间
		OrderTradeData trade = cateDB.getOrderTradeTable().findDataByIdIncludeDelete(item.getTradeId());
		// The lookup includes deleted trades, so a removed trade still shows its creation time; an
		// unknown trade id leaves the label blank.
		lbPayTime.setText(trade == null ? "" : MXUtilsDateTime.date2String(trade.getCreateTime()));
		//付款方式名称
		lbPayType.setText(String.format("%s：",cateDB.getPayModelTable().getPayName(item.getPayType())));
		//实付金额
		lbPayAmount.setText(String.format("%s元",MXUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount())));
		
		//支付状态信息
		if (item.getTipsStr() == null) {
			lbPayStatus.setText("");
		}else {
			lbPayStatus.setText(item.getTipsStr());
			// Only the exact payment-succeeded text is drawn blue; any other non-null tip is drawn
			// red.
			if (item.getTipsStr().equals("支付成功")) {
				lbPayStatus.setStyle("-fx-text-fill: rgb(58.0,154.0,242.0);");
			}else {
				lbPayStatus.setStyle("-fx-text-fill: rgb(188,15,15);");
			}
		}
	}
	
	@FXML
	public void freshStatus() {
		if (curPayRecordData != null) {
			// The query carries the trade id, pay type and logged-in account; the request is only
			// written here, so any reply is handled outside this method.
			ActionQueryOrderRes data = new ActionQueryOrderRes();
			data.setTradeId(curPayRecordData.getTradeId());
			data.setPayType(curPayRecordData.getPayType());
			data.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
			MixunSocketMain.getInstance().getClient("server").getWorker()
			.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_QUERY_ORDER_RESULT).setData(data));
		}
	}
	
	@FXML
	public void confirmPay() {
		if (curPayRecordData != null) {
			// The logged-in staff's own permission list is checked first; holding
			// confirm_pay_result skips the verification dialog.
			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("confirm_pay_result")) {
				onConfirmPay();
			}else {
				OnlinePayStatusRecord statusRecord = MXController.getController(OnlinePayStatusRecord.class);
				// When the online pay status dialog is open, it becomes the parent for the next
				// dialog; otherwise dialog keeps its previous value, which is null until first
				// set.
				if (statusRecord != null && statusRecord.isShowing()) {
					dialog = statusRecord.getDialog();
				}
				
				CateDialogHelper.showToastDialog("您没有确定支付权限！", 1);
				
				OrderInfoData orderInfoData = new OrderInfoData();
				orderInfoData.setId(curPayRecordData.getOrderId());
				// Another staff member can authorise here; the order id is passed along with the
				// eatIn scene and the required permission code.
				CateDialogHelper.showDialog(PermissionVerificationController.class,dialog)
				.initData("eatIn", "confirm_pay_result",orderInfoData)
				.setConfirmListener(new PermissionVerificationController.PermissionListener() {
					
					@Override
					public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
						// The verified account is checked again, so passing verification without
						// confirm_pay_result only shows the toast.
						if (staffAccountData.getPermissionList().contains("confirm_pay_result")) {
							onConfirmPay();
						}else {
							CateDialogHelper.showToastDialog("您没有确定支付权限！", 1);
						}
					}
				});
			}
		}
	}
	
	private void onConfirmPay() {
		OnlinePayStatusRecord statusRecord = MXController.getController(OnlinePayStatusRecord.class);
		if (statusRecord != null && statusRecord.isShowing()) {
			dialog = statusRecord.getDialog();
		}
		// pay runs only when the user submits this confirmation; cancelling does nothing.
		CateDialogHelper.showConfirmDialog(dialog, "确定进行【人工确认支付成功】操作？如果消费者没有成功扣款进行了此操作后果商家自行负责。", new ConfirmController.ConfirmListener() {
			
			@Override
			public void onSubmit() {
				pay();
			}
		});
	}
	
	private void pay() {
		// Cached checkout data for this trade id is preferred, and the stored checkout table is
		// the fallback.
		VoidCheckoutData checkoutData = CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().get(curPayRecordData.getTradeId());
		if (checkoutData == null) {
			CheckoutData chData = cateDB.getCheckoutTable().findDataByNewTradeId(curPayRecordData.getTradeId());
			if (chData == null) {
				CateDialogHelper.showToastDialog("当前结账数据已经丢失，无法确认成功支付", 1);
				return ;
			}
			// Rebuilt from the stored checkout with exactly one trade detail holding this record's
			// pay type and amount; for example, a record paying 30.00 yields a single detail of
			// 30.00.
			checkoutData = new VoidCheckoutData();
			checkoutData.initData(chData);
			ArrayList<OrderTradeDetailData> tradeDetailList = new ArrayList<OrderTradeDetailData>();
			OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
			orderTradeDetailData.setPayType(curPayRecordData.getPayType());
			orderTradeDetailData.setAmount(curPayRecordData.getPayAmount());
			tradeDetailList.add(orderTradeDetailData);
			checkoutData.setTradeDetailDatas(tradeDetailList);
		}
		// Both paths need the trade data; without it nothing is closed, completed or logged.
		if (checkoutData.getOrderTradeData() == null) {
			CateDialogHelper.showToastDialog("流水数据已丢失，无法确认成功支付", 1);
			return ;
		}
		// All remaining steps, including the success handling and the log row, happen only while
		// the online pay status dialog is showing.
		if (MXController.getController(OnlinePayStatusRecord.class).isShowing()) {
			MXController.getController(OnlinePayStatusRecord.class).close();
			// A credit record selects the credit scan-code success path; otherwise the scan-code
			// order success path is used.
			if (checkoutData.getCreditRecordData() != null) {
				CateAppManager.getInstance().getRestaurantWorker().creditScanCodePaySuccess(checkoutData,null);
			}else {
				CateAppManager.getInstance().getRestaurantWorker().wxScanCodePaySuccess(checkoutData,null,"",true);
			}
			
			LogConfirmPayRecordData confirmPayRecordData = new LogConfirmPayRecordData();
			confirmPayRecordData.setConfirmTime(MXUtilsDateTime.getCurrentTimestamp());
			confirmPayRecordData.setTradeId(curPayRecordData.getTradeId());
			// The logged order id follows the same branch: the credit record's id, or the id of
			// the first order in the checkout.
			if (checkoutData.getCreditRecordData() != null) {
				confirmPayRecordData.setOrderId(checkoutData.getCreditRecordData().getId());
			}else {
				confirmPayRecordData.setOrderId(checkoutData.getOrderInfoDatas().get(0).getId());
			}
			confirmPayRecordData.setPayAmount(curPayRecordData.getPayAmount());
			confirmPayRecordData.setPayType(curPayRecordData.getPayType());
			// User id and real name are taken from the logged-in staff account.
			confirmPayRecordData.setUserId(CateSerializableManager.getInstance().getCurStaffAccountData().getId());
			confirmPayRecordData.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
			
			cateDB.getLogConfirmPayRecordTable().addData(confirmPayRecordData);
		}
	}
	
	/**
	 * Assigns cateDB, which initView and pay read.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		cateDB = CateAppManager.getInstance().getCateTableManager();
	}
}
