/*
 * Fills the finance dashboard with the previous day's business figures. It shows overall income
 * lines and four columns (dine-in, takeout, self-pickup and branch total), each with income,
 * original price, coupon, cancel, rounding, clearance, credit and wallet amounts, plus lists of
 * recent shift and credit records. onCreate caches the currency format string and database manager
 * and attaches empty lists, and onStartRepeat recomputes and rewrites every label and list each
 * time the pane is shown. The click handlers either switch to a detail pane or build a record for
 * today's range and pass it to a summary or print pane whose back listener returns to the main
 * pane.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.main.child.DebtorDisplayController;
import io.ixdenor.pc.cashdesk.controller.main.child.FinanceBusinesePrintController;
import io.ixdenor.pc.cashdesk.controller.main.child.MainSumarryController;
import io.ixdenor.pc.cashdesk.controller.main.child.MoreBusinessRecordController;
import io.ixdenor.pc.cashdesk.controller.main.child.MoreShiftRecordController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/***
 * 工作流合计界面
 */
public class MainFinanceController extends MXController {

	public final static String PANE_NAME = "main/main_finance";

	@FXML
	private Label lbDate;
	@FXML
	private Label labelAllIncome;// 总收入
	@FXML
	private Label labelOrderIncome;// 营业收入
	@FXML
	private Label labelTopUpIncome;// 充值收入
	@FXML
	private Label labelHangRepayment;// 挂账销账
	@FXML
	private Label lbEatIncome;// 堂食实收
	@FXML
	private Label lbTakeoutIncome;// 外卖实收
	@FXML
	private Label lbTakeselfIncome;// 自取实收
	@FXML
	private Label lbTotalIncome;// 综合实收
	@FXML
	private Label lbEatCoupon;// 堂食优惠券
	@FXML
	private Label lbTakeoutCoupon;// 外卖优惠券
	@FXML
	private Label lbTakeselfCoupon;// 自取优惠券
	@FXML
	private Label lbTotalCoupon;// 综合优惠券
	@FXML
	private Label lbEatOrderAmount;// 堂食原价
	@FXML
	private Label lbTakeoutOrderAmount;// 外卖原价
	@FXML
	private Label lbTakeselfOrderAmount;// 自取原价
	@FXML
	private Label lbTotalOrderAmount;// 综合原价
	@FXML
	private Label lbEatCancel;// 堂食退单
	@FXML
	private Label lbTakeoutCancel;// 外卖退单
	@FXML
	private Label lbTakeselfCancel;// 自取退单
	@FXML
	private Label lbTotalCancel;// 综合退单
	@FXML
	private Label lbEatGAL;// 堂食抹零
	@FXML
	private Label lbTakeoutGAL;// 外卖抹零
	@FXML
	private Label lbTakeselfGAL;// 自取抹零
	@FXML
	private Label lbTotalGAL;// 综合抹零
	@FXML
	private Label lbEatFree;// 堂食清账
	@FXML
	private Label lbTakeoutFree;// 外卖清账
	@FXML
	private Label lbTakeselfFree;// 自取清账
	@FXML
	private Label lbTotalFree;//综合清账
	@FXML
	private Label lbEatCredit;// 堂食挂账
	@FXML
	private Label lbTakeoutCredit;// 外卖挂账
	@FXML
	private Label lbTakeselfCredit;// 自取挂账
	@FXML
	private Label lbTotalCredit;// 综合挂账
	@FXML
	private Label lbEatWallet;// 堂食钱包
	@FXML
	private Label lbTakeoutWallet;// 外卖钱包
	@FXML
	private Label lbTakeselfWallet;// 自取钱包
	@FXML
	private Label lbTotalWallet;// 综合钱包

	@FXML
	private ListView<WorkRecordData> lvMainWorkRecord;
	@FXML
	private ListView<CreditRecordData> lvCreditRecord;

	/**
	 * Format string from the resource bundle with a placeholder that each formatted amount is
	 * substituted into; set in onCreate and used by every label in onStartRepeat.
	 */
	private String formatRMB;
	private CateDatabaseManager db;

	@Override
	protected void onCreate() {
		formatRMB = MXUtilsResources.getDefaultResourceBundle().getString("label_unit_rmb");
		db = CateAppManager.getInstance().getCateTableManager();

		// Each list gets its own observable list here, so onStartRepeat can clear and refill it
		// rather than replace it.
		lvMainWorkRecord.setItems(FXCollections.observableArrayList());
		lvMainWorkRecord.setCellFactory(MXListCell.forListView(WorkRecordData.class, "listcell/workrecord_list_cell"));

		lvCreditRecord.setItems(FXCollections.observableArrayList());
		lvCreditRecord.setCellFactory(MXListCell.forListView(CreditRecordData.class, "listcell/creditrecord_list_cell"));
	}

	@Override
	protected void onControl() {
	}

	protected void onStart() {
		// When no undeleted queue tables exist, a toast asks the user to add queue table types in
		// the back office; the screen still loads either way.
		if (db.getQueueTableTable().getAllDataListNotDelete().size() < 1) {
			CateDialogHelper.showToastDialog("您当前没有设置排队餐台，请于后台添加排队餐台类型。", 3);
		}
	}

	@Override
	protected void onStartRepeat() {
		// Subtracts 86,400,000 ms (one day) from now, so the statistics always cover the previous
		// calendar date and its string supplies the date part of the 00:00:00 to 23:59:59 range
		// below.
		String lastDate = MXUtilsDateTime.date2String(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
		lbDate.setText(String.format("营业统计（%s）", lastDate));

		// 计算获取统计数据
		WorkRecordData workRecordData = CateAppManager.getInstance().getRestaurantWorker()
				.caculateBusiness(String.format("%s 00:00:00", lastDate), String.format("%s 23:59:59", lastDate));

		// 设置营业收入
		WorkRecordDetailData curWorkRecordDetailData = workRecordData.getSubbranchWorkRecordDetailData();

		// Other payment types are summed from zero; an empty list adds nothing to the order
		// income.
		BigDecimal otherAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (PayTypeAmount payTypeAmount : curWorkRecordDetailData.getPayTypeAmounts())
			otherAmount = otherAmount.add(payTypeAmount.getAmount());
		// Order income is cash + union + WeChat + Alipay + other types from the branch-level
		// detail, e.g. 100 + 20 + 30 + 0 + (5 + 10) = 165.
		BigDecimal orderIncomeAmount = curWorkRecordDetailData.getCashAmount()
				.add(curWorkRecordDetailData.getUnionAmount()).add(curWorkRecordDetailData.getWxPayAmount())
				.add(curWorkRecordDetailData.getAlipayAmount()).add(otherAmount);
		// The derived figure is stored back on the record, so later readers of this record see the
		// same order income.
		workRecordData.setOrderIncomeAmount(orderIncomeAmount);

		// 设置总计收入
		String allTotal = MXUtilsBigDecimal
				.bigDecimal2String_2(orderIncomeAmount.add(workRecordData.getRechargeIncome())
						.add(workRecordData.getCreditBack()));

		// Total income adds recharge income and credit repayments to order income, e.g. 165 + 50 +
		// 10 shows as 225.00 through the two-decimal formatter.
		labelAllIncome.setText(String.format(formatRMB, allTotal));
		labelOrderIncome.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount)));
		labelTopUpIncome
				.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeIncome())));
		labelHangRepayment
				.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditBack())));

		// The same local is reused for each scope in turn; from here on the labels read the
		// dine-in detail.
		curWorkRecordDetailData = workRecordData.getEatInWorkRecordDetailData();
		lbEatIncome.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getIncomeAmount4Show())));
		lbEatOrderAmount.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getOrderAmount4Show())));
		lbEatCoupon.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCouponAmount())));
		lbEatCancel.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCancelAmount())));
		lbEatGAL.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getZeroAmount())));
		lbEatFree.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getFreeAmount())));
		lbEatCredit.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCreditAmount())));
		lbEatWallet.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getMemberAmount())));

		// Switches to the takeout detail for the takeout column.
		curWorkRecordDetailData = workRecordData.getTakeOutWorkRecordDetailData();
		lbTakeoutIncome.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getIncomeAmount4Show())));
		lbTakeoutOrderAmount.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getOrderAmount4Show())));
		lbTakeoutCoupon.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCouponAmount())));
		lbTakeoutCancel.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCancelAmount())));
		lbTakeoutGAL.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getZeroAmount())));
		lbTakeoutFree.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getFreeAmount())));
		lbTakeoutCredit.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCreditAmount())));
		lbTakeoutWallet.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getMemberAmount())));

		// Switches to the self-pickup detail for the self-pickup column.
		curWorkRecordDetailData = workRecordData.getSelfTakeWorkRecordDetailData();
		lbTakeselfIncome.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getIncomeAmount4Show())));
		lbTakeselfOrderAmount.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getOrderAmount4Show())));
		lbTakeselfCoupon.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCouponAmount())));
		lbTakeselfCancel.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCancelAmount())));
		lbTakeselfGAL.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getZeroAmount())));
		lbTakeselfFree.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getFreeAmount())));
		lbTakeselfCredit.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCreditAmount())));
		lbTakeselfWallet.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getMemberAmount())));

		// Fetches the branch-level detail again for the total column, because the local was
		// overwritten by the three per-scope blocks.
		curWorkRecordDetailData = workRecordData.getSubbranchWorkRecordDetailData();
		lbTotalIncome.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getIncomeAmount4Show())));
		lbTotalOrderAmount.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getOrderAmount4Show())));
		lbTotalCoupon.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCouponAmount())));
		lbTotalCancel.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCancelAmount())));
		lbTotalGAL.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getZeroAmount())));
		lbTotalFree.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getFreeAmount())));
		lbTotalCredit.setText(
				String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCreditAmount())));
		lbTotalWallet
				.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getMemberAmount())));

		//更新最近班次和挂账记录数据
		lvMainWorkRecord.getItems().clear();
		// The list is cleared first so repeated showings don't accumulate entries; only records
		// the table query treats as handed over, with 5 as its argument, are loaded.
		lvMainWorkRecord.getItems().addAll(db.getWorkRecordTable().findHasHandoverRecentData(5));

		lvCreditRecord.getItems().clear();
		// Cleared and refilled the same way, with 7 passed to the recent-data query.
		lvCreditRecord.getItems().addAll(db.getCreditRecordTable().findRecentData(7));
	}

	/*==========================查看更多点击事件================================*/

	@FXML
	private void moreBusiness() {
		CateAppManager.getInstance().initRootPaneByFxmlName(MoreBusinessRecordController.PANE_NAME);
	}

	@FXML
	private void moreWorkRecord() {
		CateAppManager.getInstance().initRootPaneByFxmlName(MoreShiftRecordController.PANE_NAME);
		// Runs after initRootPaneByFxmlName, so the controller lookup happens once the shift pane
		// has been loaded and it refreshes its data.
		MXController.getController(MoreShiftRecordController.class).initAndFresh();
	}

	@FXML
	private void moreCreditRecord() {
		CateAppManager.getInstance().initRootPaneByFxmlName(DebtorDisplayController.PANE_NAME);
	}

	/*==========================功能模块点击事件================================*/

	/***
	 * 查看统计点击事件
	 */
	@FXML
	public void showProdutSale() {
		// 计算当日营业状况
		String startTime = String.format("%s 00:00:00", LocalDate.now().toString());
		// LocalDate.toString gives an ISO yyyy-MM-dd date, so both handlers build a range covering
		// the whole of today.
		String endTime = String.format("%s 23:59:59", LocalDate.now().toString());

		// No figures are calculated here; the record carries only today's start and end
		// timestamps, and the summary pane is handed that range.
		WorkRecordData curWorkRecordData = new WorkRecordData();
			curWorkRecordData.setStartTime(MXUtilsDateTime.string2TimeStamp(startTime));
			curWorkRecordData.setEndTime(MXUtilsDateTime.string2TimeStamp(endTime));
		MainSumarryController controller = CateAppManager.getInstance()
				.initRootPaneByFxmlName(MainSumarryController.PANE_NAME);
		// The back listener sends the user to the main pane instead of returning to this dashboard
		// directly.
		controller.initData(1, curWorkRecordData)
				.setMainBackListenner(new MainSumarryController.MainBackListenner() {
					@Override
					public void onBack() {
						CateAppManager.getInstance().go2MainPane();
					}
				});
	}

	/***
	 * 打印工作流点击事件
	 */
	@FXML
	public void showPrintBusiness() {
		// 计算当日营业状况
		String startTime = String.format("%s 00:00:00", LocalDate.now().toString());
		String endTime = String.format("%s 23:59:59", LocalDate.now().toString());

		ArrayList<WorkRecordData> workRecordDatas = new ArrayList<>();
		// The serialized work record is only included in the calculation when one exists;
		// otherwise the list passed on stays empty.
		if (CateSerializableManager.getInstance().getWorkRecordData() != null)
			workRecordDatas.add(CateSerializableManager.getInstance().getWorkRecordData());

		WorkRecordData curWorkRecordData = CateAppManager.getInstance().getRestaurantWorker().caculateBusiness(startTime,
				endTime, workRecordDatas);

		// The range is stamped on the calculated record so the print pane receives today's start
		// and end along with the figures.
		curWorkRecordData.setStartTime(MXUtilsDateTime.string2TimeStamp(startTime));
		curWorkRecordData.setEndTime(MXUtilsDateTime.string2TimeStamp(endTime));

		FinanceBusinesePrintController controller = CateAppManager.getInstance()
				.initRootPaneByFxmlName(FinanceBusinesePrintController.PANE_NAME);
		controller.initData(curWorkRecordData)
				.setFinanceBusinesePrintListenner(new FinanceBusinesePrintController.FinanceBusinesePrintListenner() {
					@Override
					public void onBack() {
						CateAppManager.getInstance().go2MainPane();
					}
				});
	}
}
