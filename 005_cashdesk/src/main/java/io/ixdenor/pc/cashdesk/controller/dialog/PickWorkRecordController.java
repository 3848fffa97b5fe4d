/*
 * Lets the user pick one or more work shifts within a date range. initData fills selectMap with
 * the ids of records already chosen, then queries the records between the two picker dates and
 * ticks those ids. Changing either date re-runs the query, clicking a row flips its selected flag,
 * and onSure passes every flagged record to the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;

public class PickWorkRecordController extends MXDialogController {
	public static String PANE_NAME = "dialog/pick_work_record";
	@FXML
	DatePicker dpStart, dpEnd;
	@FXML
	ListView<WorkRecordData> lvWorkRecord;
	private ArrayList<WorkRecordData> datas;
	private PickWorkRecordListener listener;
	/**
	 * Keyed by record id, so records loaded again after a date change are still ticked if they
	 * were passed to initData.
	 */
	private HashMap<Long, WorkRecordData> selectMap;

	@Override
	protected void onCreate() {
		super.onCreate();
		selectMap = new HashMap<>();
		dpStart.setValue(LocalDate.now());
		dpEnd.setValue(LocalDate.now());
		lvWorkRecord.setCellFactory(MXListCell.forListView(WorkRecordData.class, "listcell/pick_workrecord_list_cell"));
	}

	public PickWorkRecordController initData(ArrayList<WorkRecordData> workRecordDatas) {
		selectMap.clear();
		if (workRecordDatas != null && workRecordDatas.size() > 0) {
			for (WorkRecordData workRecordData : workRecordDatas) {
				if (workRecordData != null) {
					selectMap.put(workRecordData.getId(), workRecordData);
				}
			}
		} else {
			// With nothing chosen before, the range goes back to today in both pickers.
			dpStart.setValue(LocalDate.now());
			dpEnd.setValue(LocalDate.now());
		}
		initData();
		return this;
	}

	private void initData() {
		lvWorkRecord.getItems().clear();
		if (dpStart.getValue() != null && dpEnd.getValue() != null) {
			// The start gets midnight and the end gets the last second, so equal dates cover that
			// whole day.
			String startTime = String.format("%s 00:00:00", dpStart.getValue().toString());
			String endTime = String.format("%s 23:59:59", dpEnd.getValue().toString());
			datas = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable()
					.findDataByTime(startTime, endTime);
			for (WorkRecordData data : datas) {
				// Only the flag on the loaded objects is set; selectMap itself is never changed by
				// clicks.
				if (data != null && selectMap.get(data.getId()) != null) data.setSelected(true);
			}
			lvWorkRecord.setItems(FXCollections.observableArrayList(datas));
		}
	}

	@Override
	protected void onControl() {
		super.onControl();
		dpStart.setOnAction(event -> {
			if (dpStart.getValue() != null) {
				initData();
			}
		});
		dpEnd.setOnAction(event -> {
			if (dpEnd.getValue() != null) {
				initData();
			}
		});
		lvWorkRecord.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				// The list's own selection is used only as a click signal; the real state is the
				// record's flag, and refresh redraws the cells to show it.
				newValue.setSelected(!newValue.isSelected());
				lvWorkRecord.refresh();
				// The row is let go once this change is done, so a second click on it flips it back.
				Platform.runLater(() -> lvWorkRecord.getSelectionModel().clearSelection());
			}
		});
	}

	@FXML
	public void onSure() {
		ArrayList<WorkRecordData> selectDatas = new ArrayList<>();
		// Reads the flags on the records from the latest query, so ticks on records outside the
		// current range are not returned.
		for (WorkRecordData workRecordData : datas) {
			if (workRecordData != null && workRecordData.isSelected()) {
				selectDatas.add(workRecordData);
			}
		}
		// With nothing ticked, the dialog stays open and a toast asks for a shift.
		if (selectDatas.size() > 0) {
			close();
			if (listener != null) {
				listener.onConfirm(selectDatas);
			}
		} else {
			CateDialogHelper.showToastDialog("请选择班次", 1);
		}
	}

	@FXML
	public void onCancel() {
		close();
	}

	@FXML
	public void onSelectDateStart() {
		dpStart.show();
	}

	@FXML
	public void onSelectDateEnd() {
		dpEnd.show();
	}

	public void setPickWorkRecordListener(PickWorkRecordListener listener) {
		this.listener = listener;
	}

	public interface PickWorkRecordListener {
		void onConfirm(ArrayList<WorkRecordData> workRecords);
	}
}
