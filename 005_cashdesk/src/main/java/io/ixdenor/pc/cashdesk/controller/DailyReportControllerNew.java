/*
 * Drives the shift start and handover screen of the cash desk. Each time the pane is shown,
 * onStartRepeat loads the latest work record to decide between an on-duty form and an off-duty
 * form, and the isNeedOffDuty flag then chooses which action the main button runs. goDuty opens a
 * new work record, and goHandOver closes the open one using detail records handed in earlier
 * through initHandOverInfo. A handed-over shift can be reopened by offDutyAgain. The business
 * pane's next and previous buttons page through records, skipping archived copies.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.main.child.MainSumarryController;
import io.ixdenor.pc.cashdesk.controller.offduty.StaffOrderSummaryController;
import io.ixdenor.pc.cashdesk.controller.setting.ProductManageController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.data.MemberRechargeData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.BusinessPane;
import io.ixdenor.pc.cashdesk.view.OffdutyInfoPane;
import io.ixdenor.pc.cashdesk.view.OndutyInfoPane;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.WindowEvent;

public class DailyReportControllerNew extends MXController {

	public static String PANE_NAME = "daily_report_pane_new";
	@FXML
	private Label labelOperator;
	@FXML
	private BusinessPane businessPane;
	private BusinessPaneController businessPaneController;

	/**
	 * The record currently shown and acted on; it starts as the latest server-pad record, moves
	 * when paging, and is read by handover, redo and both summary screens.
	 */
	private WorkRecordData workRecordData;
	/**
	 * True while the latest record has not been handed over. It selects the off-duty form and
	 * offDuty(); when false, the on-duty form and goDuty() are used.
	 */
	private boolean isNeedOffDuty;
	@FXML
	private Button buttonDailyReport;

	private boolean isFirstGoWork;

	/**
	 * These five detail records are stored by initHandOverInfo and written as rows by goHandOver,
	 * so initHandOverInfo must run before a handover.
	 */
	private WorkRecordDetailData subbranchWorkRecordDetailData;
	private WorkRecordDetailData eatInWorkRecordDetailData;
	private WorkRecordDetailData takeOutWorkRecordDetailData;
	private WorkRecordDetailData selfTakeWorkRecordDetailData;
	private WorkRecordDetailData bookWorkRecordDetailData;
	@FXML
	private OffdutyInfoPane offdutyInfoPane;
	private OffdutyInfoPaneController offdutyInfoPaneController;

	@FXML
	private OndutyInfoPane ondutyInfoPane;
	private OndutyInfoPaneController ondutyInfoPaneController;
	@FXML
	private Label lbMainTitle;
	private CateAppManager cateAppManager;

	private ResourceBundle rb;
	@FXML
	private Button btnOffDutyAgain;

	@Override
	protected void onCreate() {
		cateAppManager = CateAppManager.getInstance();
		rb = MXUtilsResources.getDefaultResourceBundle();
		businessPaneController = businessPane.getController();
		offdutyInfoPaneController = offdutyInfoPane.getController();
		ondutyInfoPaneController = ondutyInfoPane.getController();
	}

	@Override
	protected void onControl() {

		// The button's userData holds the time of the last click in milliseconds, and every click
		// overwrites it, even one that is ignored. For example, clicks at 0, 800 and 1500 ms run
		// only the first, because each gap to the previous click is 1000 ms or less.
		buttonDailyReport.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				if (buttonDailyReport.getUserData() == null || System.currentTimeMillis() - (long) buttonDailyReport.getUserData() > 1000) {

					// The work runs on a cached pool thread, so any dialog it raises is posted
					// back to the FX thread with Platform.runLater.
					MXThreadManager.executeCached(new Runnable() {

						@Override
						public void run() {
							// Only emptiness is checked here. Text that is not a number reaches
							// new BigDecimal in goHandOver or goDuty, which throws
							// NumberFormatException.
							if (isNeedOffDuty) {
								String amount = offdutyInfoPaneController.getTextFieldPaymentText();
								if (amount.isEmpty()) {
									Platform.runLater(new Runnable() {
										@Override
										public void run() {
											CateDialogHelper.showWaringDialog("请输入金额");
										}
									});
								} else {
									offDuty();
								}
							} else {
								String amount = ondutyInfoPaneController.getTextFieldPaymentText();
								if (amount.isEmpty()) {
									Platform.runLater(new Runnable() {
										@Override
										public void run() {
											CateDialogHelper.showWaringDialog("请输入金额");
										}
									});
								} else {
									goDuty();
								}
							}
						}
					});
				}
				buttonDailyReport.setUserData(System.currentTimeMillis());
			}
		});
		btnOffDutyAgain.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				if (workRecordData != null) {
					// Only the staff member recorded as having handed over the shown record may
					// reopen it; anyone else gets a warning naming both accounts.
					if (CateSerializableManager.getInstance().getCurStaffAccountData().getId() == workRecordData.getHandoverUserId()) {
						CateDialogHelper.showConfirmDialog("选择重新交班将会恢复上一班未交班状态，是否进行重新交班？", new ConfirmController.ConfirmListener() {
							@Override
							public void onSubmit() {
								offDutyAgain();
							}

							@Override
							public void onCancel() {
							}
						});
					} else {
						CateDialogHelper
								.showWaringDialog(String.format("当前登陆的账号为【%s】,上一班交班的用户为【%s】，请切换账号为上一班交班用户再进行【重新交班】",
										CateSerializableManager.getInstance().getCurStaffAccountData().getRealName(), workRecordData.getHandoverUsername()));
					}

				}

			}
		});

		// Paging steps the id by one in either direction, then findTrueWorkRecord skips archived
		// copies. The pane is always refreshed, even with null, but the shown record only changes
		// when a match is found.
		businessPaneController.setBusinessActionListener(new BusinessPaneController.BusinessActionListener() {
			@Override
			public void buttonNext() {
				WorkRecordData data = cateAppManager.getCateTableManager().getWorkRecordTable()
						.findDataByIdIncludeDelete(workRecordData.getId() + 1);
				data = findTrueWorkRecord(data, true);
				businessPaneController.initWorkRecordData(data);
				if (data == null) {
					return;
				}
				workRecordData = data;
				WorkRecordData recordData = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData();

				// The redo button is shown only when the displayed record is the latest server-pad
				// record and that record has been handed over, which is the same test offDutyAgain
				// repeats.
				if (recordData == null || recordData.getHandoverStatus() == WorkRecordData.HANDOVER_STATUS_NOT || recordData.getId() != workRecordData.getId()) {
					btnOffDutyAgain.setVisible(false);
				} else {
					btnOffDutyAgain.setVisible(true);
				}
			}

			@Override
			public void buttonLast() {
				WorkRecordData data = cateAppManager.getCateTableManager().getWorkRecordTable()
						.findDataByIdIncludeDelete(workRecordData.getId() - 1);
				data = findTrueWorkRecord(data, false);
				businessPaneController.initWorkRecordData(data);
				if (data == null) {
					return;
				}
				workRecordData = data;
				WorkRecordData recordData = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData();

				if (recordData == null || recordData.getHandoverStatus() == WorkRecordData.HANDOVER_STATUS_NOT || recordData.getId() != workRecordData.getId()) {
					btnOffDutyAgain.setVisible(false);
				} else {
					btnOffDutyAgain.setVisible(true);
				}
			}
		});

	}

	/**
	 * Reopens the last handed-over shift. It keeps a deleted copy holding the closing figures and
	 * moves the detail rows onto that copy. It then clears the live record back to the
	 * not-handed-over state and returns to the main pane.
	 */
	private void offDutyAgain() {
		WorkRecordData reWorkRecordData = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData();
		// The condition is checked again here, because the shown record may no longer be the
		// latest handed-over one when the confirm dialog is submitted.
		if (reWorkRecordData == null || reWorkRecordData.getHandoverStatus() == WorkRecordData.HANDOVER_STATUS_NOT || reWorkRecordData.getId() != workRecordData.getId()) {
			CateDialogHelper.showToastDialog("请选择最新已交班班次的记录进行重新交班", 1);
			return;
		}
		// reWorkRecordData is a separate object fetched with the same id as workRecordData.
		// Marking it deleted and adding it as a row keeps the closed totals, while the live record
		// is reset below.
		reWorkRecordData.setIsDelete(MixunTableData.TRUE);
		reWorkRecordData.setOriginalWorkRecordId(reWorkRecordData.getId());
		cateAppManager.getCateTableManager().getWorkRecordTable().addData(reWorkRecordData);
		ArrayList<WorkRecordDetailData> recordDetailDatas = cateAppManager.getCateTableManager().getWorkRecordDetailTable()
				.findDataListByWorkRecordId(workRecordData.getId());
		// Each detail row takes whatever id reWorkRecordData carries after addData, so the figures
		// stay with the archived copy rather than the reopened shift.
		for (WorkRecordDetailData data : recordDetailDatas) {
			data.setWorkRecordId(reWorkRecordData.getId());
		}
		cateAppManager.getCateTableManager().getWorkRecordDetailTable().update(recordDetailDatas);

		// The handover user is cleared and the status is set back to not handed over. As a result,
		// the next onStartRepeat sees an open shift and shows the off-duty form.
		workRecordData.setHandoverUserId(0);
		workRecordData.setHandoverUsername("");
		workRecordData.setHandoverStatus(WorkRecordData.HANDOVER_STATUS_NOT);
		workRecordData.setEndTime(MXUtilsDateTime.getCurrentTimestamp());

		// Every money total is reset to zero so that the reopened shift's figures can be filled in
		// again.
		workRecordData.setTradeAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setCouponAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setZeroAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setCashAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setCreditAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setUnionAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setMemberAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setWxpayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setThirdCashAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setHandInAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setOperatingExpenses(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setErrorAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setRemark("");
		workRecordData.setMemberWalletAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setMemberPointAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setEscapeAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setCancelAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setEatIncome(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setRechargeIncome(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setCreditBack(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setEatWaitAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setOtherWaitAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setRechargeCashAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setRechargeUnionAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setRechargeWxpayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setRechargeOtherAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setCreditCashAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setCreditAliAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setCreditWxpayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setCreditOtherAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setEatInCashAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setTakeOutCashAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setSelfTakeCashAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setBookCashAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
		workRecordData.setCreditCashAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);

		// The cached record and the table row are both updated, so the main screen and later
		// lookups see the same reopened state.
		CateSerializableManager.getInstance().setWorkRecordData(workRecordData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().update(workRecordData);

		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				cateAppManager.go2MainPane();
			}
		});
	}

	/**
	 * This runs each time the pane is shown and also after a handover. The latest server-pad
	 * record picks one of three states: none (first start, on-duty form), not handed over
	 * (off-duty form), or handed over (on-duty form prefilled from that record).
	 */
	@Override
	protected void onStartRepeat() {
		CateSerializableManager.getInstance().setOffDutyFlag(0);
		isFirstGoWork = true;
		// Here the field is reset to the newest record, which undoes any earlier paging through
		// older records.
		workRecordData = cateAppManager.getCateTableManager().getWorkRecordTable().findServerPadLastData();
		labelOperator.setText(String.format("%s(%s)", CateSerializableManager.getInstance().getCurStaffAccountData().getRealName(),
				CateSerializableManager.getInstance().getCurStaffAccountData().getPostName()));
		if (workRecordData == null) { // 如果是第一次开工
			isNeedOffDuty = false;
			offdutyInfoPane.setVisible(false);
			offdutyInfoPane.setManaged(false);
			ondutyInfoPane.setVisible(true);
			ondutyInfoPane.setManaged(true);
			btnOffDutyAgain.setVisible(false);
			lbMainTitle.setText(String.format("欢迎使用本餐饮软件,今天是%s", MXUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy年MM月dd日")));
			businessPaneController.initFirstIn();
		} else {
			businessPaneController.initWorkRecordData(workRecordData);
			if (workRecordData.getHandoverStatus() == WorkRecordData.HANDOVER_STATUS_NOT) {
				isNeedOffDuty = true;
				offdutyInfoPane.setVisible(true);
				offdutyInfoPane.setManaged(true);
				ondutyInfoPane.setVisible(false);
				ondutyInfoPane.setManaged(false);
			} else {
				isNeedOffDuty = false;
				offdutyInfoPane.setVisible(false);
				offdutyInfoPane.setManaged(false);
				ondutyInfoPane.setVisible(true);
				ondutyInfoPane.setManaged(true);
				ondutyInfoPaneController.setTextFieldPaymentText("");
				// The on-duty form waits for the business pane to work out the cash amount. It
				// then fills in the previous backup amount, that cash amount and the operating
				// expenses.
				businessPaneController.setOnInitWorkRecordDataCallBack(new BusinessPaneController.InitWorkRecordDataCallBack() {
					@Override
					public void callBack(BigDecimal cashAmount) {
						ondutyInfoPaneController.initData(workRecordData.getBackupAmount(), cashAmount, workRecordData.getOperatingExpenses());
					}
				});
			}
			lbMainTitle.setText(isNeedOffDuty ? "发现未交班记录" : "上一次交班情况");
			if (isNeedOffDuty) {
				btnOffDutyAgain.setVisible(false);
			} else {
				btnOffDutyAgain.setVisible(true);
			}
		}
		buttonDailyReport.setText(isNeedOffDuty ? "下班" : "上班");
		// Closing the main window while this pane is set up exits the whole application through
		// CateAppManager.
		MXStateManager.findMainStage().setOnCloseRequest(new EventHandler<WindowEvent>() {

			@Override
			public void handle(WindowEvent event) {
				CateAppManager.getInstance().exit();
			}
		});
	}

	/**
	 * Receives the computed shift totals and detail records. The off-duty form is filled in only
	 * when a handover is pending, and the should-hand cash amount is passed for both of the last
	 * two values. The detail records are kept for goHandOver in every case.
	 */
	public void initHandOverInfo(WorkRecordData workRecordData, WorkRecordDetailData subbranchWorkRecordDetailData,
			WorkRecordDetailData eatInWorkRecordDetailData, WorkRecordDetailData takeOutWorkRecordDetailData,
			WorkRecordDetailData selfTakeWorkRecordDetailData, WorkRecordDetailData bookWorkRecordDetailData) {
		if (isNeedOffDuty) {
			offdutyInfoPaneController.initData(workRecordData.getEatInCashAmount(), workRecordData.getTakeOutCashAmount(),
					workRecordData.getSelfTakeCashAmount(), workRecordData.getBookCashAmount(), workRecordData.getRechargeCashAmount(),
					workRecordData.getCreditAmount(), workRecordData.getBackupAmount(), workRecordData.getShouldHandCashAmount(),
					workRecordData.getShouldHandCashAmount());
		}
		this.subbranchWorkRecordDetailData = subbranchWorkRecordDetailData;
		this.eatInWorkRecordDetailData = eatInWorkRecordDetailData;
		this.takeOutWorkRecordDetailData = takeOutWorkRecordDetailData;
		this.selfTakeWorkRecordDetailData = selfTakeWorkRecordDetailData;
		this.bookWorkRecordDetailData = bookWorkRecordDetailData;
	}

	/**
	 * Runs the latest-record query, but its result is not used.
	 */
	protected void onStart() {
		cateAppManager.getCateTableManager().getWorkRecordTable().findServerPadLastData();
	}

	/**
	 * Counts unfinished eat-in, takeout and take-self orders before the handover. When there are
	 * none, the handover goes ahead at once on the worker thread; otherwise the operator chooses
	 * whether to go on or to go and deal with them.
	 */
	private void offDuty() {
		int takeOutCount = cateAppManager.getCateTableManager().getOrderInfoTable().findCountOfTakeoutOrderNotComplete();
		int eatInCount = cateAppManager.getCateTableManager().getOrderInfoTable().findCountOfEatInOrderNotComplete();
		int takeSelfCount = cateAppManager.getCateTableManager().getOrderInfoTable().findCountOfTakeSelfOrderNotComplete();
		// The message is built from resource strings, one for each kind of order with a count
		// above zero, and then the order and off-duty prompt text is added.
		final StringBuilder message = new StringBuilder(rb.getString("message_exist_noe_deal"));
		if (eatInCount > 0) {
			message.append(rb.getString("message_eat_in"));
		}
		if (takeOutCount > 0) {
			message.append(rb.getString("message_takeout"));
		}
		if (takeSelfCount > 0) {
			message.append(rb.getString("message_takeself"));
		}
		// This drops the last character of the text built so far before the suffix strings are
		// added.
		message.deleteCharAt(message.length() - 1);
		message.append(rb.getString("message_order"));
		message.append(rb.getString("dialog_alerm_off_duty"));
		message.append(rb.getString("dialog_cancel_to_deal"));
		if (eatInCount > 0 || takeOutCount > 0 || takeSelfCount > 0) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					CateDialogHelper.showConfirmDialog(message.toString(), new ConfirmController.ConfirmListener() {

						@Override
						public void onSubmit() {
							goHandOver();
						}

						@Override
						public void onCancel() {
							// Cancel opens the main pane on one list in a fixed order: eat-in if
							// any eat-in order is open, else takeout, else take-self.
							cateAppManager.go2MainPane();
							if (eatInCount > 0) {
								getController(MainPaneController.class).initEat();
							} else if (takeOutCount > 0) {
								getController(MainPaneController.class).initTakeout();
							} else {
								getController(MainPaneController.class).initTakeSelf();
							}
						}
					});
				}
			});

		} else {
			goHandOver();
		}

	}

	/**
	 * @Description 进行交班操作
	 *
	 */
	private void goHandOver() {

		// These rows come from the fields set by initHandOverInfo, so that call must come first.
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable().addData(subbranchWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable().addData(eatInWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable().addData(takeOutWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable().addData(selfTakeWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable().addData(bookWorkRecordDetailData);
		final StaffAccountData staffAccountData = CateSerializableManager.getInstance().getCurStaffAccountData();
		workRecordData.setEndTime(MXUtilsDateTime.getCurrentTimestamp());
		workRecordData.setHandInAmount(new BigDecimal(offdutyInfoPaneController.getTextFieldPaymentText()));
		workRecordData.setHandoverUserId(staffAccountData.getId());
		workRecordData.setHandoverUsername(staffAccountData.getRealName());
		// The status tells a self-handover apart from one done by another account. The record's
		// own user id is compared with the account that is logged in now.
		if (workRecordData.getUserId() == staffAccountData.getId()) {
			workRecordData.setHandoverStatus(WorkRecordData.HANDOVER_STATUS_HAVE);
		} else {
			workRecordData.setHandoverStatus(WorkRecordData.HANDOVER_STATUS_OTHER_HAVE);
		}
		workRecordData.setSubbranchWorkRecordDetailData(subbranchWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().update(workRecordData);
		cateAppManager.getCatePrinterManager().printV3OffDuty(workRecordData);
		CateAppManager.getInstance().getCatePrinterManager().printOffDuty(workRecordData, subbranchWorkRecordDetailData, eatInWorkRecordDetailData,
				takeOutWorkRecordDetailData, selfTakeWorkRecordDetailData, bookWorkRecordDetailData);
		// Product categories for the shift are fetched and then ranked for the ranking printout.
		ArrayList<ProductCategoryData> productCategoryDatas = cateAppManager.getRestaurantWorker().offDutyJustGetProCate(workRecordData);
		try {
			// Categories are sorted by sale count, highest first. For counts 5 and 3, 5 minus 3 is
			// positive, so the comparator returns -1 and 5 comes first. Equal counts return 0. If
			// sorting throws, the exception is ignored and the list prints in its fetched order.
			Collections.sort(productCategoryDatas, new Comparator<ProductCategoryData>() {
				@Override
				public int compare(ProductCategoryData o1, ProductCategoryData o2) {
					if (o1 == o2) {
						return 0;
					}
					if (o1.getSaleCount() == o2.getSaleCount()) {
						return 0;
					} else {
						return o1.getSaleCount() - o2.getSaleCount() > 0 ? -1 : 1;
					}
				}
			});
		} catch (Exception e) {
		}

		cateAppManager.getCatePrinterManager().printMSCateRankingList(productCategoryDatas, String.valueOf(workRecordData.getId()));
		// The pending flag and the cached record are cleared before onStartRepeat runs on the FX
		// thread, where the new latest record then shows as handed over.
		isNeedOffDuty = false;
		CateSerializableManager.getInstance().setWorkRecordData(null);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				onStartRepeat();
			}
		});

	}

	/**
	 * Opens a new shift using the backup cash typed into the on-duty form. The local
	 * workRecordData hides the field of the same name, so the field still holds the previous
	 * record until onStartRepeat runs again.
	 */
	private void goDuty() {
		// The latest record is read before the new one is added. A null here means this is the
		// first shift ever, which also starts the service further down.
		WorkRecordData data = cateAppManager.getCateTableManager().getWorkRecordTable().findServerPadLastData();
		WorkRecordData workRecordData = new WorkRecordData();
		workRecordData.setBackupAmount(new BigDecimal(ondutyInfoPaneController.getTextFieldPaymentText()));
		workRecordData.setStartTime(MXUtilsDateTime.getCurrentTimestamp());
		workRecordData.setSubbranchId(CateSerializableManager.getInstance().getCurSubbranchData().getId());
		workRecordData.setUserId(CateSerializableManager.getInstance().getCurStaffAccountData().getId());
		workRecordData.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
		// This tag marks the record as created by this desk. findServerPadLastData is the lookup
		// this controller relies on to find such records.
		workRecordData.setOffDutyFrom("server_pad");
		cateAppManager.getCateTableManager().getWorkRecordTable().addData(workRecordData);
		CateSerializableManager.getInstance().setWorkRecordData(workRecordData);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				cateAppManager.go2MainPane();
				// When sold-out or unshelved products exist, a user config switch (false by
				// default) decides what happens. If it is on, all such products go back on sale
				// without asking; if it is off, a dialog offers to open product management on the
				// abnormal category.
				if (cateAppManager.getRestaurantWorker().isExistAbnormalProduct()) {
					if (CateXmlConfig.getUserConfig().getBoolean("switch_reset_product_status", false)) {
						ArrayList<ProductData> productDatas = new ArrayList<ProductData>();
						for (ProductData productData : new ArrayList<ProductData>(CateSerializableManager.getInstance().getProductMap().values())) {
							// Null entries in the product map are skipped, and only the sold-out
							// and unshelved statuses are collected for reset.
							if (productData == null) {
								continue;
							}
							if (productData.getStatus() == ProductData.STATUS_SELLOUT || productData.getStatus() == ProductData.STATUS_UNSHELVE) {
								productDatas.add(productData);
							}
						}
						cateAppManager.getRestaurantWorker().manageProductStatus(productDatas, ProductData.STATUS_ONSELL);
					} else {

						Platform.runLater(() -> {
							CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
									.setMessage("商品管理提示", "", "当前存在【售罄】或【下架】商品，", "是否前往修改状态？", true, true, false, true)
									.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {

										@Override
										public void onListener(boolean isConfirm) {
											if (isConfirm) {
												ProductManageController controller = (ProductManageController) cateAppManager
														.initRootPaneByFxmlName("setting/product_manage");
												controller.abnormalCategroy();
											}
										}
									});
						});
					}
				}
				// A null value means no shift existed before this one, so the service is started
				// once the main pane is showing.
				if (data == null) {
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							cateAppManager.startService();
						}
					});
				}
			}
		});

	}

	@FXML
	public void changeLoginAccount() {
		cateAppManager.logout();
	}

	public boolean isFirstGoWork() {
		return isFirstGoWork;
	}

	public void setFirstGoWork(boolean isFirstGoWork) {
		this.isFirstGoWork = isFirstGoWork;
	}

	/**
	 * @Description 触发上班/下班按钮
	 *
	 */
	public void onduty() {
		// Firing the button goes through the same 1000 ms click guard and amount check as a real
		// click.
		buttonDailyReport.fire();
	}

	/**
	 * memberRechargeData must not be null, because its remaining total is read even when no work
	 * record is loaded.
	 */
	public void intMemberRechargeData(MemberRechargeData memberRechargeData) {

		if (workRecordData != null) {
			workRecordData.setMemberRechargeData(memberRechargeData);
		}
		businessPaneController.initMemberRechargeData(memberRechargeData.getRemainTotal());
	}

	@FXML
	private void showProductConsumption() {
		cateAppManager.initRootPaneByFxmlName(MainSumarryController.PANE_NAME);
		// Both summary screens get the record currently shown, including one reached by paging,
		// and their back listeners rebuild this pane by name.
		getController(MainSumarryController.class).initData(workRecordData);
		getController(MainSumarryController.class).setMainBackListenner(new MainSumarryController.MainBackListenner() {
			@Override
			public void onBack() {
				cateAppManager.initRootPaneByFxmlName(DailyReportControllerNew.PANE_NAME);
			}
		});

	}

	@FXML
	private void showConsumptionDetail() {
		cateAppManager.initRootPaneByFxmlName(StaffOrderSummaryController.PANE_NAME);
		getController(StaffOrderSummaryController.class).initData(workRecordData)
				.setBackListenner(new StaffOrderSummaryController.BackListenner() {
					@Override
					public void onBack() {
						cateAppManager.initRootPaneByFxmlName(DailyReportControllerNew.PANE_NAME);
					}
				});
	}

	/**
	 * Walks from the given record in one direction: operator true steps up by id and false steps
	 * down. A record that is not deleted is returned. A deleted copy with a non-zero original id
	 * is skipped to the next id. A deleted record with an original id of 0 ends the search with
	 * null.
	 */
	private WorkRecordData findTrueWorkRecord(WorkRecordData data, boolean operator) {
		if (data == null) {
			return null;
		}
		long id = 0;
		if (operator) {
			id = data.getId() + 1;
		} else {
			id = data.getId() - 1;
		}
		if (data.getIsDelete() == MixunTableData.TRUE) {
			// For example, paging up from id 10 finds 11 deleted with original id 10, so 12 is
			// fetched and checked. If 12 is not deleted, it is returned.
			if (data.getOriginalWorkRecordId() != 0L) {

				data = cateAppManager.getCateTableManager().getWorkRecordTable().findDataByIdIncludeDelete(id);
			}
			else {
				data=null;
				return data;
			}
			
			return findTrueWorkRecord(data, operator);
		} else {
			return data;
		}

	}

}
