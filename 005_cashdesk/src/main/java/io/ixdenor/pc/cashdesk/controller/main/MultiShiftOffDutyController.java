/*
 * Drives the store-wide multi-shift handover screen. Each time the pane starts it loads the latest
 * duty-period record and renders it through initWorkRecordData. That method totals every cashier's
 * work record into income, channel, top-up and credit-repayment labels and rebuilds one grid row
 * per cashier. curWorkDutyTime is the shared state: onLast/onNext replace it, the summary and
 * print handlers pass it on, and the handover flow closes it. Handover runs onOffDuty, then
 * offDuty after confirmation, then clientOffDuty for each selected work record, and finally
 * mainOffDuty, which saves the period, clears the session and logs out.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.dialog.OtherPayDetailController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowAndConfirmInfoController;
import io.ixdenor.pc.cashdesk.controller.main.child.FinanceBusinesePrintController;
import io.ixdenor.pc.cashdesk.controller.main.child.MainSumarryController;
import io.ixdenor.pc.cashdesk.controller.main.child.MoreShiftRecordController;
import io.ixdenor.pc.cashdesk.controller.main.child.PayMethodSumarryController;
import io.ixdenor.pc.cashdesk.controller.main.child.WorkerSumarryController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionStatisticMember;
import io.ixdenor.pc.cashdesk.model.data.MakeSumarryData;
import io.ixdenor.pc.cashdesk.model.data.MemberRechargeData;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 *  多班次下班
 * 
 */

public class MultiShiftOffDutyController extends MXController {
	
	/**
	 * Layout name of this pane, in the same form as the PANE_NAME constants that the handlers
	 * below pass to initRootPaneByFxmlName.
	 */
	public static final String PANE_NAME = "main/multi_shift_off_duty";
	@FXML private Label lbDate;
	@FXML private Label lbDuration;
	@FXML private Label lbWorker;
	@FXML private GridPane gdWorkerSumarry;

	/**
	 * Duty period currently on screen. It stays null until onStartRepeat finds a record, and
	 * onLast, onNext or a handover may replace it. The detail, print and summary handlers pass it
	 * on without checking it.
	 */
	private WorkDutyTimeData curWorkDutyTime;

	private CateDatabaseManager db;
	private CateSerializableManager cateSM;
	/**
	 * Money format pattern from the resource bundle, filled through String.format with a
	 * two-decimal amount string.
	 */
	private String formatRMB;
	private ResourceBundle rb;
	
	/**
	 * Set by offDuty when any non-main work record is still open. It is reset at the start of each
	 * offDuty call and decides whether a second confirmation dialog is shown.
	 */
	boolean isContainNotHandover=false;

	/******************************   四大统计	******************************/	
	@FXML private Label labelAllIncome;
	@FXML private Label labelOrderIncome;
	@FXML private Label labelTopUpIncome;
	@FXML private Label labelHangRepayment;
	@FXML private Label lbMemberRemainTotal;
	@FXML private Label lbCreditRefundTotal;
	
	/******************************   营业额 	******************************/		
	@FXML private Label lbIncomeEat;
	@FXML private Label lbOrderAmountEat;
	@FXML private Label lbCouponAmountEat;
	@FXML private Label lbCancelAmountEat;
	@FXML private Label lbZeroAmountEat;
	@FXML private Label lbFreeAmountEat;
	@FXML private Label lbCreditAmountEat;
	@FXML private Label lbWalletAmountEat;
	@FXML private GridPane  gdIncomeRight;

	@FXML private Label lbIncomeTakeout;
	@FXML private Label lbOrderAmountTakeout;
	@FXML private Label lbCouponAmountTakeout;
	@FXML private Label lbCancelAmountTakeout;
	@FXML private Label lbZeroAmountTakeout;
	@FXML private Label lbFreeAmountTakeout;
	@FXML private Label lbCreditAmountTakeout;
	@FXML private Label lbWalletAmountTakeout;

	@FXML private Label lbIncomeTakeSelf;
	@FXML private Label lbOrderAmountTakeSelf;
	@FXML private Label lbCouponAmountTakeSelf;
	@FXML private Label lbCancelAmountTakeSelf;
	@FXML private Label lbZeroAmountTakeSelf;
	@FXML private Label lbFreeAmountTakeSelf;
	@FXML private Label lbCreditAmountTakeSelf;
	@FXML private Label lbWalletAmountTakeSelf;

	@FXML private Label lbIncomeTotal;
	@FXML private Label lbOrderAmountTotal;
	@FXML private Label lbCouponAmountTotal;
	@FXML private Label lbCancelAmountTotal;
	@FXML private Label lbZeroAmountTotal;
	@FXML private Label lbFreeAmountTotal;
	@FXML private Label lbCreditAmountTotal;
	@FXML private Label lbWalletAmountTotal;
	
	/******************************   充值收银 ******************************/		
	@FXML private Label lbCashTopup;
	@FXML private Label lbUnionTopup;
	@FXML private Label lbWxTopup;
	@FXML private Label lbAliTopup;	
	@FXML private Label lbOtherTopup;
	
	/******************************   挂账还款  *****************************/		
	@FXML private Label lbCashCredit;
	@FXML private Label lbUnionCredit;	
	@FXML private Label lbWxCredit;
	@FXML private Label lbAliCredit;
	@FXML private Label lbMemberWalletCredit;

	/**
	 * Recharge amounts by payment type, gathered from every work record of the displayed period.
	 * It is cleared at the start of each render, so it matches the period on screen; onOtherTopup
	 * merges it by type.
	 */
	private ArrayList<PayTypeAmount> rechargePayTypeAmounts;

	
	@Override
	protected void onCreate() {
		super.onCreate();	
		// Managers, bundle and format are looked up once per controller instance; the list is
		// created here so each render can clear it instead of replacing it.
		cateSM = CateSerializableManager.getInstance();
		db = CateAppManager.getInstance().getCateTableManager();
		rb = MXUtilsResources.getDefaultResourceBundle();
		formatRMB = rb.getString("label_unit_rmb");
		rechargePayTypeAmounts = new ArrayList<PayTypeAmount>();
	}
	
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// Reloads the latest duty period every time the pane starts, so a period picked with
		// onLast/onNext is replaced by the newest one. If no record exists, initWorkRecordData
		// returns at once and the labels keep their old text.
		curWorkDutyTime=db.getWorkDutyTimeTable().findServerLastData();
		initWorkRecordData(curWorkDutyTime);
	}
	
	@Override
	protected void onControl() {
		super.onControl();
	}	
	
	/**
	 * Recomputes every figure and grid row from one duty period; a null period leaves the screen
	 * untouched. Top figures add per-record sums, the channel table subtracts deductions from
	 * gross order amounts, and the grid gets seven cells per cashier.
	 */
	private void initWorkRecordData(WorkDutyTimeData workDutyTimeData){
		if(workDutyTimeData==null){
			return;
		}
		// The header always shows today's date, whichever period is displayed.
		lbDate.setText(String.format("交班(%s)", MXUtilsDateTime.getCurrentDate()));	
		
		String duration = "";
		String start=MXUtilsDateTime.date2String(workDutyTimeData.getStartTime().getTime(), "yyyy-MM-dd HH:mm");
		String end="";	
		// A non-zero handover user marks a closed period, so its stored end time bounds the
		// duration; an open period is measured up to now. Integer division truncates to whole
		// hours: 9,000,000 ms (2.5 h) shows as 2.
		if(workDutyTimeData.getHandoverUserId()!=0){
			duration = String.valueOf((workDutyTimeData.getEndTime().getTime()-workDutyTimeData.getStartTime().getTime()) / (1000 * 60 * 60));
			end=MXUtilsDateTime.date2String(workDutyTimeData.getEndTime().getTime(), "yyyy-MM-dd HH:mm");
		}else{
			duration = String.valueOf((System.currentTimeMillis()-workDutyTimeData.getStartTime().getTime()) / (1000 * 60 * 60));	
			end="现在";
		}
		lbDuration.setText(String.format("  上班时长:%s小时(%s — %s)", duration,start,end));	
		lbWorker.setText(String.format("  上班员工:%s", workDutyTimeData.getUsername()));

		// Runs on the period before any of its work records are read below.
		CateAppManager.getInstance().getRestaurantWorker().multiShiftOffDuty(workDutyTimeData);
		
		// Only an open period asks the server for member statistics and shows the right-hand
		// income grid. For a closed period the grid is hidden, and setManaged(false) also removes
		// its layout space.
		if(workDutyTimeData.getHandoverUserId()==0){
			//获取在线订单统计
			ActionStatisticMember actionStatisticMember=new ActionStatisticMember();
			actionStatisticMember.setStartTime(MXUtilsDateTime.date2String(workDutyTimeData.getStartTime()));
			
			// The request is skipped when the server connection has no worker, and no message is
			// shown in that case.
			if(MixunSocketMain.getInstance().getClient("server").getWorker() != null){
				MixunSocketMain.getInstance().getClient("server")
				.getWorker()
				.writeJsonData(
						new MixunSocketData().setAction(SocketAction4Internet.MEMBER_OFF_DUTY_STATISTIC).setData(actionStatisticMember));
			}
			gdIncomeRight.setVisible(true);
			gdIncomeRight.setManaged(true);
		}else{
			gdIncomeRight.setVisible(false);
			gdIncomeRight.setManaged(false);
		}
		
		
		String allTotal = "";
		BigDecimal orderIncomeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; 
		BigDecimal rechargeIncomeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal creditIncomeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal creditRefundingAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// Outstanding credit is summed over every non-deleted credit account, not only this
		// period. Each account adds pay minus repaid, e.g. 300 charged and 120 repaid contributes
		// 180.
		ArrayList<CreditUserData> allCreditUserList=db.getCreditUserTable().getAllDataListNotDelete();
		for (CreditUserData creditUserData : allCreditUserList) {
			creditRefundingAmount=creditRefundingAmount.add(creditUserData.getCreditPayAmount().subtract(creditUserData.getCreditBackAmount()));
		}
		
		// Accumulators for the dine-in, takeout, self-take and store-wide columns, then for top-up
		// and credit repayment by payment method. All start at zero, so an empty period shows 0.00
		// everywhere.
		BigDecimal inconmeEat = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; 
		BigDecimal orderEat = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal couponEat = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal cancelEat = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal zeroEat = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal freeEat = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal creditEat = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal memberEat = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;			

		BigDecimal inconmeTakeout = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; 
		BigDecimal orderTakeout = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal couponTakeout = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal cancelTakeout = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal zeroTakeout = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal freeTakeout = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal creditTakeout = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal memberTakeout = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		
		BigDecimal inconmeTakeself = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; 
		BigDecimal orderTakeself = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal couponTakeself = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal cancelTakeself = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal zeroTakeself = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal freeTakeself = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal creditTakeself = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal memberTakeself = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

		BigDecimal inconmeTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; 
		BigDecimal orderTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal couponTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal cancelTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal zeroTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal freeTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal creditTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;	
		BigDecimal memberTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

		BigDecimal cashTopup = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; 
		BigDecimal unionTopup = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; 
		BigDecimal wxTopup = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal aliTopup = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; 
		BigDecimal otherTopup = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

		BigDecimal cashcredit = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; 
		BigDecimal unioncredit = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; 
		BigDecimal wxcredit = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal alicredit = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; 
		BigDecimal othercredit = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

		// The record count chooses between cashier rows and the empty-state label.
		int workRecordSize=workDutyTimeData.getWorkRecordDatas().size();
		// Keeps the first seven grid children, one row matching the seven cells added per cashier,
		// and removes everything after them. This clears the rows or empty-state label from a
		// previous render.
		gdWorkerSumarry.getChildren().remove(7, gdWorkerSumarry.getChildren().size());
		rechargePayTypeAmounts.clear();
		if(workRecordSize!=0){
			for (final WorkRecordData workRecordData : workDutyTimeData.getWorkRecordDatas()) {		

				BigDecimal workIncomeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				// Order income is cash, union, wx and ali amounts plus all other payment types,
				// e.g. 100 + 50 + 30 + 20 + 10 = 210. It is stored on the record and added to the
				// period's order income. Recharge and credit repayment are added afterwards, so
				// the row shows 210 + 50 + 40 = 300 while the order total gets only 210.
				BigDecimal otherAmount=initOtherAmount(workRecordData.getSubbranchWorkRecordDetailData().getPayTypeAmounts());
				workIncomeAmount=workRecordData.getSubbranchWorkRecordDetailData().getCashAmount().
						add(workRecordData.getSubbranchWorkRecordDetailData().getUnionAmount()).
						add(workRecordData.getSubbranchWorkRecordDetailData().getWxPayAmount()).
						add(workRecordData.getSubbranchWorkRecordDetailData().getAlipayAmount()).add(otherAmount);
				
				workRecordData.setOrderIncomeAmount(workIncomeAmount);
				orderIncomeAmount = orderIncomeAmount.add(workIncomeAmount);
				rechargeIncomeAmount=rechargeIncomeAmount.add(workRecordData.getRechargeIncome());
				workIncomeAmount = workIncomeAmount.add(workRecordData.getRechargeIncome());				
				creditIncomeAmount=creditIncomeAmount.add(workRecordData.getCreditBack());
				workIncomeAmount = workIncomeAmount.add(workRecordData.getCreditBack());				

				// Gross order amount per channel is order amount plus cancelled amount. The
				// cancelled amount is subtracted again in the income formula below, so the net
				// effect is the recorded order amount minus the other deductions.
				orderEat=orderEat.add(workRecordData.getEatInWorkRecordDetailData().getOrderAmount().add(workRecordData.getEatInWorkRecordDetailData().getCancelAmount()));
				orderTakeout=orderTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getOrderAmount().add(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount()));
				orderTakeself=orderTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getOrderAmount().add(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount()));
				orderTotal=orderTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getOrderAmount().add(workRecordData.getSubbranchWorkRecordDetailData().getCancelAmount()));
				
				couponEat=couponEat.add(workRecordData.getEatInWorkRecordDetailData().getCouponAmount());
				couponTakeout=couponTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getCouponAmount());
				couponTakeself=couponTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getCouponAmount());
				couponTotal=couponTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getCouponAmount());
				
				cancelEat=cancelEat.add(workRecordData.getEatInWorkRecordDetailData().getCancelAmount());
				cancelTakeout=cancelTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount());
				cancelTakeself=cancelTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount());
				cancelTotal=cancelTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getCancelAmount());
				
				zeroEat=zeroEat.add(workRecordData.getEatInWorkRecordDetailData().getZeroAmount());
				zeroTakeout=zeroTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getZeroAmount());
				zeroTakeself=zeroTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getZeroAmount());
				zeroTotal=zeroTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getZeroAmount());		

				freeEat=freeEat.add(workRecordData.getEatInWorkRecordDetailData().getFreeAmount());
				freeTakeout=freeTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getFreeAmount());
				freeTakeself=freeTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getFreeAmount());
				freeTotal=freeTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getFreeAmount());	
				
				creditEat=creditEat.add(workRecordData.getEatInWorkRecordDetailData().getCreditAmount());
				creditTakeout=creditTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getCreditAmount());
				creditTakeself=creditTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getCreditAmount());
				creditTotal=creditTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getCreditAmount());			
				
				memberEat=memberEat.add(workRecordData.getEatInWorkRecordDetailData().getMemberAmount());
				memberTakeout=memberTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getMemberAmount());
				memberTakeself=memberTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getMemberAmount());
				memberTotal=memberTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getMemberAmount());		
				
				// Income is recomputed from the running totals on every pass, so after the last
				// record it covers the whole period. Example: order 100 plus cancelled 20 gives
				// 120; minus coupon 5, cancelled 20, zero 0.5, free 0, credit 10 and member 15
				// leaves 69.5.
				inconmeEat=orderEat.subtract(couponEat).subtract(cancelEat).
				subtract(zeroEat).subtract(freeEat).subtract(creditEat).subtract(memberEat);
				
				inconmeTakeout=orderTakeout.subtract(couponTakeout).subtract(cancelTakeout).
						subtract(zeroTakeout).subtract(freeTakeout).subtract(creditTakeout).subtract(memberTakeout);
				
				inconmeTakeself=orderTakeself.subtract(couponTakeself).subtract(cancelTakeself).
						subtract(zeroTakeself).subtract(freeTakeself).subtract(creditTakeself).subtract(memberTakeself);
				
				inconmeTotal=orderTotal.subtract(couponTotal).subtract(cancelTotal).
						subtract(zeroTotal).subtract(freeTotal).subtract(creditTotal).subtract(memberTotal);
				
				cashTopup=cashTopup.add(workRecordData.getRechargeCashAmount());
				unionTopup=unionTopup.add(workRecordData.getRechargeUnionAmount());
				wxTopup=wxTopup.add(workRecordData.getRechargeWxpayAmount());
				aliTopup=aliTopup.add(workRecordData.getRechargeAlipayAmount());
				otherTopup=otherTopup.add(workRecordData.getRechargeOtherAmount());
				// Entries are appended as they are, with repeated types kept; merging by type
				// happens only when onOtherTopup opens the breakdown.
				rechargePayTypeAmounts.addAll(workRecordData.getRechargePayTypeAmounts());
				
				cashcredit=cashcredit.add(workRecordData.getCreditCashAmount());
				unioncredit=unioncredit.add(workRecordData.getCreditUnionAmount());
				wxcredit=wxcredit.add(workRecordData.getCreditWxpayAmount());
				alicredit=alicredit.add(workRecordData.getCreditAliAmount());				
				othercredit=othercredit.add(workRecordData.getCreditOtherAmount());			

				Label lbName=new Label(workRecordData.getUsername());	
				// The period's main work record gets the host icon and every other cashier gets
				// the extension icon.
				if(workRecordData.getId()==workDutyTimeData.getMainWorkRecordId()){
					lbName.setGraphic(new ImageView(MXResourcesManager.getDataImageURL("host_icon.png").toExternalForm()));
				}else{
					lbName.setGraphic(new ImageView(MXResourcesManager.getDataImageURL("extension_icon.png").toExternalForm()));
				}
				
				Label lbStartTime=new Label(MXUtilsDateTime.date2String(workRecordData.getStartTime()));	
				String endTime="";
				// A record not yet handed over has no end time, so fixed text is shown in its
				// place.
				if(workRecordData.getHandoverStatus()==WorkRecordData.HANDOVER_STATUS_NOT){
					endTime="还没下班";
				}else{
					endTime=MXUtilsDateTime.date2String(workRecordData.getEndTime());
				}
				Label lbEndTime=new Label(endTime);
				Label lbIncomeAmount=new Label(MXUtilsBigDecimal.bigDecimal2String_2(workIncomeAmount));				
				Label lbOrderCount=new Label(String.valueOf(workRecordData.getOrderCount()));
				Label lbCancelCount=new Label(String.valueOf(workRecordData.getCancelCount()));
				Label lbDetail=new Label("详情");
				// The handler captures this loop's record. Only a handed-over record opens the
				// detail pane; for an open record it just shows a toast.
				lbDetail.setOnMouseClicked(new EventHandler<Event>() {					
					@Override
					public void handle(Event event) {
						if(workRecordData.getHandoverStatus()!=WorkRecordData.HANDOVER_STATUS_NOT){
							CateAppManager.getInstance().initRootPaneByFxmlName(MoreShiftRecordController.PANE_NAME);
							MXController.getController(
									MoreShiftRecordController.class).initOneData(workRecordData);	
						}else{
							CateDialogHelper.showToastDialog("交班后才能查看详情", 1);
						}						
					}
				});		

				lbStartTime.getStyleClass().add("lb_set");
				lbEndTime.getStyleClass().add("lb_set");
				lbIncomeAmount.getStyleClass().add("lb_set");
				lbOrderCount.getStyleClass().add("lb_set");
				lbCancelCount.getStyleClass().add("lb_set");
				lbDetail.getStyleClass().add("lb_detail");
				
				// Row 0 holds the seven children kept above, so the first cashier goes to row 1.
				// indexOf gives the record's position in the period's list.
				int rowIndex=workDutyTimeData.getWorkRecordDatas().indexOf(workRecordData)+1;
				if(rowIndex==workRecordSize){
					lbName.getStyleClass().add("lb_set");
					lbCancelCount.getStyleClass().add("lb_set");
				}else{
					lbName.getStyleClass().add("lb_set");
					lbCancelCount.getStyleClass().add("lb_set");
				}
				
				Node[] workers = { 
						lbName,
						lbStartTime,
						lbEndTime,
						lbIncomeAmount,
						lbOrderCount,
						lbCancelCount,
						lbDetail 
						};	

				gdWorkerSumarry.addRow(rowIndex, workers);
			}
		}else{
			Label lbEmpty = new Label("暂无员工交班数据");
			lbEmpty.getStyleClass().add("lb_set_bottom");
			// With no work records, one label spanning all seven columns fills row 1.
			gdWorkerSumarry.add(lbEmpty, 0, 1,7,1);
		}
		
		// The grand total is order income plus recharge income plus credit repayment, the same
		// three parts that each cashier row adds.
		allTotal=MXUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount.add(rechargeIncomeAmount).add(creditIncomeAmount));
		labelAllIncome.setText(String.format(formatRMB, allTotal));
		labelOrderIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount)));		
		labelTopUpIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(rechargeIncomeAmount)));		
		labelHangRepayment.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(creditIncomeAmount)));	
		lbCreditRefundTotal.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(creditRefundingAmount))); 
		
		lbIncomeEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(inconmeEat));	
		lbOrderAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(orderEat));
		lbCouponAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(couponEat));
		lbCancelAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(cancelEat));
		lbZeroAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(zeroEat));
		lbFreeAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(freeEat));
		lbCreditAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(creditEat));
		lbWalletAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(memberEat));
		
		lbIncomeTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(inconmeTakeout));	
		lbOrderAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(orderTakeout));
		lbCouponAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(couponTakeout));
		lbCancelAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(cancelTakeout));
		lbZeroAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(zeroTakeout));
		lbFreeAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(freeTakeout));
		lbCreditAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(creditTakeout));
		lbWalletAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(memberTakeout));
		
		lbIncomeTakeSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(inconmeTakeself));	
		lbOrderAmountTakeSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(orderTakeself));
		lbCouponAmountTakeSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(couponTakeself));
		lbCancelAmountTakeSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(cancelTakeself));
		lbZeroAmountTakeSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(zeroTakeself));
		lbFreeAmountTakeSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(freeTakeself));
		lbCreditAmountTakeSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(creditTakeself));
		lbWalletAmountTakeSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(memberTakeself));
		
		lbIncomeTotal.setText(MXUtilsBigDecimal.bigDecimal2String_2(inconmeTotal));	
		lbOrderAmountTotal.setText(MXUtilsBigDecimal.bigDecimal2String_2(orderTotal));
		lbCouponAmountTotal.setText(MXUtilsBigDecimal.bigDecimal2String_2(couponTotal));
		lbCancelAmountTotal.setText(MXUtilsBigDecimal.bigDecimal2String_2(cancelTotal));
		lbZeroAmountTotal.setText(MXUtilsBigDecimal.bigDecimal2String_2(zeroTotal));
		lbFreeAmountTotal.setText(MXUtilsBigDecimal.bigDecimal2String_2(freeTotal));
		lbCreditAmountTotal.setText(MXUtilsBigDecimal.bigDecimal2String_2(creditTotal));
		lbWalletAmountTotal.setText(MXUtilsBigDecimal.bigDecimal2String_2(memberTotal));
		
		lbCashTopup.setText(MXUtilsBigDecimal.bigDecimal2String_2(cashTopup));
		lbUnionTopup.setText(MXUtilsBigDecimal.bigDecimal2String_2(unionTopup));
		lbWxTopup.setText(MXUtilsBigDecimal.bigDecimal2String_2(wxTopup));
		lbAliTopup.setText(MXUtilsBigDecimal.bigDecimal2String_2(aliTopup));
		lbOtherTopup.setText(MXUtilsBigDecimal.bigDecimal2String_2(otherTopup));
		// Only a strictly positive other top-up total gets the red tip icon and a hand cursor.
		// Zero or less resets the graphic and colour a previous render may have set.
		if(otherTopup.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
			lbOtherTopup.setGraphic(new ImageView(MXResourcesManager.getDataImage("tips_red18_icon.png")));
			lbOtherTopup.setStyle("-fx-text-fill: blue;-fx-cursor: hand ;");
		}else{
			lbOtherTopup.setGraphic(null);
			lbOtherTopup.setStyle("-fx-text-fill: black;");
		}
		
		lbCashCredit.setText(MXUtilsBigDecimal.bigDecimal2String_2(cashcredit));
		lbUnionCredit.setText(MXUtilsBigDecimal.bigDecimal2String_2(unioncredit));
		lbWxCredit.setText(MXUtilsBigDecimal.bigDecimal2String_2(wxcredit));
		lbAliCredit.setText(MXUtilsBigDecimal.bigDecimal2String_2(alicredit));
		lbMemberWalletCredit.setText(MXUtilsBigDecimal.bigDecimal2String_2(othercredit));		
	}

	/**
	 * Sums every payment-type amount in the list; an empty list gives zero.
	 */
	private BigDecimal initOtherAmount(ArrayList<PayTypeAmount> curPayTypeAmounts) {
		BigDecimal otherAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (PayTypeAmount payTypeAmount : curPayTypeAmounts) {
			otherAmount=otherAmount.add(payTypeAmount.getAmount());	
		}
		return otherAmount;
	}

	/**
	 * Stores member recharge figures on the current period when one is loaded. It always sets the
	 * member balance label, even when no period is loaded.
	 */
	public void initMemberRechargeData(MemberRechargeData memberRechargeData) {
		if(curWorkDutyTime!=null){
			curWorkDutyTime.setMemberRechargeData(memberRechargeData);
		}
		lbMemberRemainTotal.setText(String.format(rb.getString("label_unit_rmb"), 
				memberRechargeData.getRemainTotal()));	
	}
	

	@FXML
	public void onWorkDetail(){
		// Builds the cashier summary pane first, then fetches its controller and passes the
		// current period.
		CateAppManager.getInstance().initRootPaneByFxmlName(WorkerSumarryController.PANE_NAME);
		MXController.getController(
				WorkerSumarryController.class).initData(curWorkDutyTime);
	} 
	
	@FXML
    public void printBusiness(){
		// Here initRootPaneByFxmlName returns the print pane's controller. That controller
		// receives the period and a listener that goes back to the main pane.
		FinanceBusinesePrintController controller = CateAppManager.getInstance().initRootPaneByFxmlName(FinanceBusinesePrintController.PANE_NAME);
		controller.initData(curWorkDutyTime).setFinanceBusinesePrintListenner(new FinanceBusinesePrintController.FinanceBusinesePrintListenner() {
			@Override
			public void onBack() {
				CateAppManager.getInstance().go2MainPane();
			}
		});
	}
	
	@FXML
	public void onLast(){
		// Steps to the period before the current one by id. At the first record a toast appears
		// and the screen stays as it is; nothing happens while no period is loaded.
		if(curWorkDutyTime!=null){
			WorkDutyTimeData data=db.getWorkDutyTimeTable().findPreviousData(curWorkDutyTime.getId());
			if(data==null){
				CateDialogHelper.showToastDialog("没有更多记录了", 1);
				return;
			}else{
				curWorkDutyTime=data;
				initWorkRecordData(curWorkDutyTime);
			}
		}
	}
	
	@FXML
	public void onNext(){
		if(curWorkDutyTime!=null){
			// Mirror of onLast towards newer periods. The next onStartRepeat still jumps back to
			// the latest period.
			WorkDutyTimeData data=db.getWorkDutyTimeTable().findNextData(curWorkDutyTime.getId());
			if(data==null){
				CateDialogHelper.showToastDialog("没有更多记录了", 1);
				return;
			}else{
				curWorkDutyTime=data;
				initWorkRecordData(curWorkDutyTime);
			}
		}
	}
	
	@FXML
	public void onPaySumarry(){
		// Same pattern as onWorkDetail: build the payment-method pane, then pass the current
		// period to its controller.
		CateAppManager.getInstance().initRootPaneByFxmlName(PayMethodSumarryController.PANE_NAME);
		MXController.getController(
				PayMethodSumarryController.class).initPayMethod(curWorkDutyTime);
	}
	
	@FXML
	public void onProductSaleSumarry(){
		// Sale, category and cancel summaries share one pane and differ only in the first argument
		// to initData. Each sets a back listener that returns to the main pane.
		CateAppManager.getInstance().initRootPaneByFxmlName(MainSumarryController.PANE_NAME);
		MXController.getController(
				MainSumarryController.class).initData(1,curWorkDutyTime);	
		MXController.getController(
				MainSumarryController.class).setMainBackListenner(new MainSumarryController.MainBackListenner() {		
			@Override
			public void onBack() {
				CateAppManager.getInstance().go2MainPane();	
			}
		});
	}
	
	@FXML
	public void onProductCateSumarry(){
		CateAppManager.getInstance().initRootPaneByFxmlName(MainSumarryController.PANE_NAME);
		MXController.getController(
				MainSumarryController.class).initData(2,curWorkDutyTime);	
		MXController.getController(
				MainSumarryController.class).setMainBackListenner(()->CateAppManager.getInstance().go2MainPane());
	}
	
	@FXML
	public void onProductCancelSumarry(){
		CateAppManager.getInstance().initRootPaneByFxmlName(MainSumarryController.PANE_NAME);
		MXController.getController(
				MainSumarryController.class).initData(3,curWorkDutyTime);	
		MXController.getController(
				MainSumarryController.class).setMainBackListenner(()->CateAppManager.getInstance().go2MainPane());
	}

	/**
	 * The annotation rejects repeat clicks within 4000 ms and shows its message as a toast.
	 */
	@FXML
	@MXLimitMethod(value = "您点得太快了",interval = 4000,toast = 1)
	public void printDaySumarry(){
		// On confirmation the print count is raised and saved before printing. onOffDuty then sees
		// a non-zero count and leaves out its not-printed warning.
		CateDialogHelper.showDialog(ShowAndConfirmInfoController.class).showInfo("打印门店日结单", "", "是否打印门店日结单？", "马上打单", "先不打单").setNextActionListenner(()-> {					
			MultiShiftOffDutyController.this.curWorkDutyTime.plusPrintCount();
			MultiShiftOffDutyController.this.db.getWorkDutyTimeTable().update(MultiShiftOffDutyController.this.curWorkDutyTime);
			CateAppManager.getInstance().getCatePrinterManager().printMSDailyStatement(MultiShiftOffDutyController.this.curWorkDutyTime);
		});			
	}
	
	@FXML
	public void onOffDuty(){
		if(curWorkDutyTime!=null){
			// A zero print count adds a warning that the daily statement has not been printed.
			// Both dialogs call offDuty only when the user confirms.
			if(curWorkDutyTime.getPrintCount()==0){
				CateDialogHelper.showDialog(ShowAndConfirmInfoController.class).
				showInfo("全店交班", "", "当前班次还没打印门店日结单，是否确认交班?", "马上交班", "先不交班").
				setNextActionListenner(this::offDuty);
			}else{
				CateDialogHelper.showDialog(ShowAndConfirmInfoController.class).
				showInfo("全店交班", "", "是否进行全店交班？", "马上交班", "先不交班").
				setNextActionListenner(this::offDuty);
			}
			
		}
	}
	
	/**
	 * 下班
	 */
	protected void offDuty() {
		// Collects the main work record in every case, plus each other record still open. Only an
		// open non-main record sets the flag.
		isContainNotHandover=false;
		final ArrayList<WorkRecordData> notHandoverLlist=new ArrayList<WorkRecordData>();
		for (WorkRecordData data : curWorkDutyTime.getWorkRecordDatas()) {
			if(data.getId()==curWorkDutyTime.getMainWorkRecordId()){
				notHandoverLlist.add(data);
			}else{				
				if(data.getHandoverStatus()==WorkRecordData.HANDOVER_STATUS_NOT){
					notHandoverLlist.add(data);
					isContainNotHandover=true;
				}
			}
		}
		
		// With no other record open, the handover runs at once; otherwise a second confirmation
		// wraps the same steps. Client records are closed before mainOffDuty because mainOffDuty
		// ends with logout.
		if(!isContainNotHandover){
			for (final WorkRecordData data : notHandoverLlist) {			
				clientOffDuty(data);
			}
			mainOffDuty();
			return;
		}else{
			CateDialogHelper.showDialog(ShowAndConfirmInfoController.class).
			showInfo("全店交班", "", "发现未交班的收银机，是否进行全店下班操作？", "马上交班", "先不交班").
			setNextActionListenner(()->{
				for (final WorkRecordData data : notHandoverLlist) {			
					clientOffDuty(data);
				}
				mainOffDuty();
			});
			return;
		}		
	}

	/**
	 * 处理 分平板下班信息
	 * @param data 
	 */
	protected void clientOffDuty(WorkRecordData data) {
		// Closes one work record: status handed over, end time now, handover user and name from
		// the period, hand-in amount from the should-hand cash amount. The slip prints before the
		// database writes. Then the record is updated and its four detail records (store-wide,
		// dine-in, takeout, self-take) are added.
		data.setHandoverStatus(WorkRecordData.HANDOVER_STATUS_HAVE);
		data.setEndTime(MXUtilsDateTime.getCurrentTimestamp());
		data.setHandoverUserId(curWorkDutyTime.getUserId());
		data.setHandoverUsername(curWorkDutyTime.getUsername());
		data.setHandInAmount(MXUtilsBigDecimal.getBigDecimal(data.getShouldHandCashAmount()));
		CateAppManager.getInstance().getCatePrinterManager().printMSClientOffDuty(data);
		db.getWorkRecordTable().update(data);
		db.getWorkRecordDetailTable().addData(data.getSubbranchWorkRecordDetailData());
		db.getWorkRecordDetailTable().addData(data.getEatInWorkRecordDetailData());
		db.getWorkRecordDetailTable().addData(data.getTakeOutWorkRecordDetailData());
		db.getWorkRecordDetailTable().addData(data.getSelfTakeWorkRecordDetailData());
	}
	
	/**
	 * 主收银机 下班处理
	 */
	protected void mainOffDuty() {	
		// The period's handover user is the staff member logged in now, unlike clientOffDuty,
		// which copies the period's own user.
		curWorkDutyTime.setHandoverUserId(cateSM.getCurStaffAccountData().getId());
		curWorkDutyTime.setHandoverUsername(cateSM.getCurStaffAccountData().getRealName());
		curWorkDutyTime.setEndTime(MXUtilsDateTime.getCurrentTimestamp());
		
        // The production summary list is stored as a JSON string on the period before the single
        // update, which also saves the end time.
        ArrayList<MakeSumarryData> dataList=CateAppManager.getInstance().getRestaurantWorker().multiShiftOffDutyGetProArea(curWorkDutyTime);
    	curWorkDutyTime.setMakeSumarryDetail(JSON.toJSONString(dataList));
		db.getWorkDutyTimeTable().update(curWorkDutyTime);
		// Session state is cleared and the online-order flag turned off before logout, which runs
		// last.
		cateSM.setWorkDutyTimeData(null);
		cateSM.setWorkRecordData(null);
		//去掉上班时在server登记的标志  
		CateAppManager.getInstance().getRestaurantWorker().setOnlineOrderFloatStatus(false);
		CateAppManager.getInstance().logout();		
	}
	
	@FXML
	public void onOtherTopup(){
		// Merges the recharge entries by type, e.g. A 10, B 5, A 3 becomes A 13 and B 5. The first
		// entry of each type is copied through a JSON round trip, so later additions change the
		// copy and not the kept entries. With no entries no dialog opens.
		if(rechargePayTypeAmounts.size()>0){
			HashMap<String,PayTypeAmount> hashMap=new HashMap<String,PayTypeAmount>();
			for (PayTypeAmount data : rechargePayTypeAmounts) {
				PayTypeAmount payTypeAmount=hashMap.get(data.getType());
				if(payTypeAmount!=null){
					payTypeAmount.setAmount(payTypeAmount.getAmount().add(data.getAmount()));
				}else{
					payTypeAmount=JSON.parseObject(JSON.toJSONString(data), PayTypeAmount.class);
				}
				hashMap.put(data.getType(), payTypeAmount);
			}			
			OtherPayDetailController controller=CateDialogHelper.showDialog(OtherPayDetailController.class);
			controller.initdata("充值收银",new ArrayList<PayTypeAmount>(hashMap.values()));
		}
	}

}
