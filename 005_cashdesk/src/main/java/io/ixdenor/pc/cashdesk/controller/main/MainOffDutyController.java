/*
 * Drives the shift-handover screen. Each time it is shown, it loads the newest work record into
 * the business pane and lets the user step to neighbouring records by id. On confirmation it warns
 * about unfinished orders, then saves the five detail records, stamps and updates the work record,
 * prints the reports and a category sales ranking, and logs out. The workRecordData field is the
 * shared state: stepping replaces it only when a record is found, and handover sets it back to
 * null. goHandOver persists the detail fields that initHandOverInfo stored, so that call has to
 * come before it.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.controller.BusinessPaneController;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.OffdutyInfoPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.main.child.MainSumarryController;
import io.ixdenor.pc.cashdesk.controller.offduty.StaffOrderSummaryController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.data.MemberRechargeData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;
import io.ixdenor.pc.cashdesk.view.BusinessPane;
import io.ixdenor.pc.cashdesk.view.OffdutyInfoPane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * <p>
 * 交班视图
 *
 */
public class MainOffDutyController extends MXController {
	public static final String PANE_NAME = "main/main_off_duty";

	private CateAppManager cateAppManager;
	private CateSerializableManager cateSerializableManager;

	/**
	 * Record currently shown and acted on. It is null until onStartRepeat finds one and null again
	 * after goHandOver.
	 */
	private WorkRecordData workRecordData = null;
	/**
	 * These five detail records are kept from initHandOverInfo until goHandOver stores and prints
	 * them.
	 */
	private WorkRecordDetailData subbranchWorkRecordDetailData;
	private WorkRecordDetailData eatInWorkRecordDetailData;
	private WorkRecordDetailData takeOutWorkRecordDetailData;
	private WorkRecordDetailData selfTakeWorkRecordDetailData;
	private WorkRecordDetailData bookWorkRecordDetailData;


	private ResourceBundle rb;

	@FXML
	private BusinessPane businessPane;// 营业面板
	private BusinessPaneController businessPaneController;

	@FXML
	private OffdutyInfoPane offdutyInfoPane;// 交班信息面板
	private OffdutyInfoPaneController offdutyInfoPaneController;

	@FXML
	private Label lbMainTitle;

	@Override
	protected void onCreate() {
		cateSerializableManager = CateSerializableManager.getInstance();
		cateAppManager = CateAppManager.getInstance();

		businessPaneController = businessPane.getController();
		offdutyInfoPaneController = offdutyInfoPane.getController();
		rb = MXUtilsResources.getDefaultResourceBundle();
	}

	@Override
	protected void onControl() {
		super.onControl();

		// 设置营业面板按键回调监听
		businessPaneController.setBusinessActionListener(new BusinessPaneController.BusinessActionListener() {
			@Override
			public void buttonNext() {
				// With no record loaded there is no id to step from.
				if (workRecordData == null) {
					return;
				}
				// Looks up id+1 including deleted rows, and findTrueWorkRecord walks further
				// forward past deleted ones. For example, from id 7 with row 8 deleted and a
				// nonzero originalWorkRecordId, it tries id 9.
				WorkRecordData data = findTrueWorkRecord(
						cateAppManager.getCateTableManager().getWorkRecordTable()
								.findDataByIdIncludeDelete(workRecordData.getId() + 1), true);
				// The pane gets null when no neighbour exists, but the field keeps the old record,
				// so the next press starts again from the same id.
				initData(data);

				if (data != null) {
					workRecordData = data;
				}
			}

			@Override
			public void buttonLast() {
				if (workRecordData == null) {
					return;
				}
				// Same walk as buttonNext but towards lower ids, starting from id-1.
				WorkRecordData data = findTrueWorkRecord(cateAppManager.getCateTableManager().getWorkRecordTable()
						.findDataByIdIncludeDelete(workRecordData.getId() - 1), false);
				initData(data);

				if (data != null) {
					workRecordData = data;
				}
			}
		});
	}

	@Override
	protected void onStartRepeat() {
		lbMainTitle.setText(String.format("交班(%s)",
				MXUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy年MM月dd日")));
		// Marks the app as being on the handover screen in the serializable manager.
		CateSerializableManager.getInstance().setOffDutyFlag(1);
		// The starting record is whatever findServerPadLastData returns, which may be null.
		workRecordData = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData();
		initData(workRecordData);
		if (workRecordData == null) {
			return;
		}
	}

	private void initData(WorkRecordData workRecordData) {
		businessPaneController.initWorkRecordData(workRecordData);
	}

	/**
	 * 用于向表格中传递应移交金额等相关信息，参数即为详情表的数据
	 */
	public void initHandOverInfo(WorkRecordData workRecordData,
			WorkRecordDetailData subbranchWorkRecordDetailData, WorkRecordDetailData eatInWorkRecordDetailData,
			WorkRecordDetailData takeOutWorkRecordDetailData, WorkRecordDetailData selfTakeWorkRecordDetailData,
			WorkRecordDetailData bookWorkRecordDetailData) {
		// The pane receives the six cash amounts, then the backup amount, then the should-hand
		// amount, which is passed for both of the last two parameters.
		offdutyInfoPaneController.initData(workRecordData.getEatInCashAmount(), workRecordData.getTakeOutCashAmount(),
				workRecordData.getSelfTakeCashAmount(), workRecordData.getBookCashAmount(),
				workRecordData.getRechargeCashAmount(), workRecordData.getCreditCashAmount(),

				workRecordData.getBackupAmount(), workRecordData.getShouldHandCashAmount(),
				workRecordData.getShouldHandCashAmount());
		// Kept only so that goHandOver can persist and print them later.
		this.subbranchWorkRecordDetailData = subbranchWorkRecordDetailData;
		this.eatInWorkRecordDetailData = eatInWorkRecordDetailData;
		this.takeOutWorkRecordDetailData = takeOutWorkRecordDetailData;
		this.selfTakeWorkRecordDetailData = selfTakeWorkRecordDetailData;
		this.bookWorkRecordDetailData = bookWorkRecordDetailData;
	}

	/**
	 * The argument must be non-null because getRemainTotal is called on it even when no record is
	 * loaded.
	 */
	public void intMemberRechargeData(MemberRechargeData memberRechargeData) {
		if (workRecordData != null) {
			workRecordData.setMemberRechargeData(memberRechargeData);
		}

		businessPaneController.initMemberRechargeData(memberRechargeData.getRemainTotal());
	}

	/**
	 * 按下确认交班
	 */
	@FXML
	public void confirmHandOver() {
		if (workRecordData == null) {
			// 未初始化数据前，就点击了确定交班，直接返回
			return;
		}
		// A record already handed over only produces a toast, so confirming twice never repeats
		// the handover.
		if (workRecordData.getHandoverStatus() == WorkRecordData.HANDOVER_STATUS_NOT) {
			// 查找未完成订单个数
			int takeOutCount = cateAppManager.getCateTableManager().getOrderInfoTable()
					.findCountOfTakeoutOrderNotComplete();
			int eatInCount = cateAppManager.getCateTableManager().getOrderInfoTable()
					.findCountOfEatInOrderNotComplete();
			int takeSelfCount = cateAppManager.getCateTableManager().getOrderInfoTable()
					.findCountOfTakeSelfOrderNotComplete();

			// The message is built from the bundle prefix plus one fragment for each order type
			// that has unfinished orders.
			StringBuilder message = new StringBuilder(rb.getString("message_exist_noe_deal"));
			if (eatInCount > 0) {
				message.append(rb.getString("message_eat_in"));
			}
			if (takeOutCount > 0) {
				message.append(rb.getString("message_takeout"));
			}
			if (takeSelfCount > 0) {
				message.append(rb.getString("message_takeself"));
			}
			// Removes the last character before the order suffix is added. When no fragment was
			// appended, the message is never shown, because that case goes straight to goHandOver.
			message.deleteCharAt(message.length() - 1);
			message.append(rb.getString("message_order"));
			message.append(rb.getString("dialog_alerm_off_duty"));
			message.append(rb.getString("dialog_cancel_to_deal"));

			if (eatInCount <= 0 && takeOutCount <= 0 && takeSelfCount <= 0) {
				// 没有未完成订单，则直接进行交班
				goHandOver();
			} else {
				// The confirm dialog is scheduled on the JavaFX application thread.
				Platform.runLater(new Runnable() {
					// 有未完成订单，询问用户是否继续进行交班操作
					@Override
					public void run() {
						CateDialogHelper.showConfirmDialog(message.toString(), new ConfirmController.ConfirmListener() {
							@Override
							public void onSubmit() {
								goHandOver();
							}

							@Override
							public void onCancel() {
								// 点击【取消】返回到未完成订单页面
								CateAppManager.getInstance().go2MainPane();

								// Cancel opens the first category that has unfinished orders, in
								// the order eat-in, takeout, take-self. For example, counts 0, 2,
								// 3 open the takeout view.
								if (eatInCount > 0) {
									MXController.getController(MainPaneController.class)
											.initEat();
								} else if (takeOutCount > 0) {
									MXController.getController(MainPaneController.class)
											.initTakeout();
								} else {
									MXController.getController(MainPaneController.class)
											.initTakeSelf();
								}
							}
						});
					}
				});
			}
		} else {
			CateDialogHelper.showToastDialog(rb.getString("dialog_already_off_duty"), 1);
		}
	}

	/**
	 * 执行交班
	 */
	protected void goHandOver() {
		if (workRecordData == null) {
			// 未初始化数据前，就点击了确定交班，直接返回
			return;
		}

		// The detail rows are written before the parent record is updated and before anything is
		// printed.
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable()
				.addData(subbranchWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable()
				.addData(eatInWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable()
				.addData(takeOutWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable()
				.addData(selfTakeWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable()
				.addData(bookWorkRecordDetailData);

		// 更新workRecord Data
		workRecordData.setEndTime(MXUtilsDateTime.getCurrentTimestamp());
		// The hand-in amount is parsed from the text the user typed in the handover info pane.
		workRecordData.setHandInAmount(
				MXUtilsBigDecimal.getBigDecimal(offdutyInfoPaneController.getTextFieldPaymentText()));
		workRecordData.setHandoverUserId(cateSerializableManager.getCurStaffAccountData().getId());
		workRecordData.setHandoverUsername(cateSerializableManager.getCurStaffAccountData().getRealName());
		// Setting HAVE makes a later confirmHandOver on this same record show the
		// already-handed-over toast.
		workRecordData.setHandoverStatus(WorkRecordData.HANDOVER_STATUS_HAVE);
		workRecordData.setSubbranchWorkRecordDetailData(subbranchWorkRecordDetailData);

		// 更新到数据库
		CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().update(workRecordData);

		// 打印机打印
		cateAppManager.getCatePrinterManager().printV3OffDuty(workRecordData);
		cateAppManager.getCatePrinterManager().printOffDuty(workRecordData, subbranchWorkRecordDetailData,
				eatInWorkRecordDetailData, takeOutWorkRecordDetailData, selfTakeWorkRecordDetailData,
				bookWorkRecordDetailData);

		// Category sales for this record feed the ranking printout.
		ArrayList<ProductCategoryData> productCategoryDatas = cateAppManager.getRestaurantWorker().offDutyJustGetProCate(workRecordData) ;

		// Any exception from sorting is swallowed, and the list is then printed in whatever order
		// it has.
		try {
			// 按销量从高到低排序
			Collections.sort(productCategoryDatas, new Comparator<ProductCategoryData>() {
	
				@Override
				public int compare(ProductCategoryData o1, ProductCategoryData o2) {
					if (o1 == o2) {
						return 0;
					}
	
					if (o1.getSaleCount() == o2.getSaleCount()) {
						return 0;
					}
	
					// Sorts in descending order of sale count, with equal counts comparing as 0.
					// For example, counts 5, 9, 2 become 9, 5, 2.
					return o1.getSaleCount()-o2.getSaleCount()>0?-1:1;
				}
	
			});
		} catch (Exception e) {
			
		}
	

		// The ranking is labelled with the record id converted to a string.
		cateAppManager.getCatePrinterManager().printMSCateRankingList(productCategoryDatas,
				String.valueOf(workRecordData.getId()));
		
		// 清空本地数据
		workRecordData = null;
		// Local state is cleared after printing, since printing reads workRecordData. Clearing the
		// shared copy, logging out and resetting the pane text end the shift.
		CateSerializableManager.getInstance().setWorkRecordData(null);
		cateAppManager.logout();
		CateAppManager.getInstance().getRestaurantWorker().setOnlineOrderFloatStatus(false);
		offdutyInfoPaneController.setTextFieldPaymentText("");
	}

	@FXML
	public void buttonCurrent() {
		// Reloads the newest record exactly as when the screen is shown.
		onStartRepeat();
	}

	@FXML
	public void onLastReord() {
	}

	@FXML
	public void onNextRecord() {
	}

	@FXML
	private void showProductConsumption() {
		// The root pane is switched first so that getController finds the summary controller
		// before initData is called on it.
		CateAppManager.getInstance().initRootPaneByFxmlName(MainSumarryController.PANE_NAME);
		MXController.getController(MainSumarryController.class).initData(workRecordData);
		MXController.getController(MainSumarryController.class)
				.setMainBackListenner(new MainSumarryController.MainBackListenner() {
					@Override
					public void onBack() {
						CateAppManager.getInstance().go2MainPane();
					}
				});
	}

	@FXML
	private void showConsumptionDetail() {
		// Same pattern as showProductConsumption: switch the pane, pass the record, and go back to
		// the main pane on back.
		CateAppManager.getInstance().initRootPaneByFxmlName(StaffOrderSummaryController.PANE_NAME);
		MXController.getController(StaffOrderSummaryController.class)
				.initData(workRecordData);
		MXController.getController(StaffOrderSummaryController.class)
				.setBackListenner(new StaffOrderSummaryController.BackListenner() {
					@Override
					public void onBack() {
						CateAppManager.getInstance().go2MainPane();
					}
				});
	}

	/**
	 * 检查workrecorddata是否被删除，如果被删除且有原始记录，则按operator方向递归检查相邻元素
	 *
	 * @param operator
	 *            true : + , false : -
	 */
	private WorkRecordData findTrueWorkRecord(WorkRecordData workRecord, boolean operator) {
		// A failed lookup, for example past the first or last id, ends the walk with null.
		if (workRecord == null) {
			return null;
		}

		long id = 0;

		// The next candidate id is taken from this record's own id in the chosen direction, not
		// from the caller's starting id.
		if (operator) {
			id = workRecord.getId() + 1;
		} else {
			id = workRecord.getId() - 1;
		}

		// A deleted record with a nonzero originalWorkRecordId is skipped by recursing to its
		// neighbour. A deleted record with 0 ends the walk as null, and a record that is not
		// deleted is returned as it is. For example, going down from 10, if 9 is deleted with
		// original 4 and 8 is deleted with original 0, the result is null.
		if (workRecord.getIsDelete() == MixunTableData.TRUE) {
			if (workRecord.getOriginalWorkRecordId() != 0) {
				workRecord = cateAppManager.getCateTableManager().getWorkRecordTable().findDataByIdIncludeDelete(id);
				return findTrueWorkRecord(workRecord, operator);
			} else {
				workRecord = null;
			}
		}

		return workRecord;
	}
}
