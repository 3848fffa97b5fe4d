/*
 * Lists credit customers and the credit records of the selected one. Three radio buttons in one
 * toggle group choose a filter type of 0, 1 or 2, which is passed to
 * CreditUserData.getDataByAwaitPay. initData reloads the sorted user list and keeps the current
 * selection only while it is still listed, refreshing its records. Records come from the
 * serializable manager's map keyed by user id. Typing in the phone field replaces the list with
 * phone matches, and clearing that field reloads the filtered list.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main.child;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;

public class DebtorDisplayController extends MXController {
	public static String PANE_NAME = "main/child/debtor_display";

	private CateSerializableManager cateSM;

	@FXML
	private ListView<CreditUserData> lvDebtor;
	@FXML
	private ListView<CreditRecordData> lvRecord;

	/**
	 * The user last picked in lvDebtor. It is kept across reloads while still present and drives
	 * which records lvRecord shows.
	 */
	private CreditUserData curUserData;

	@FXML
	private RadioButton rbAll;
	@FXML
	private RadioButton rbAwaitDebt;
	@FXML
	private RadioButton rbNotDebt;
	private ToggleGroup group;
	@FXML
	private Label labelRecord;
	@FXML
	private MXFieldInteger lfPhone;

	@Override
	protected void onCreate() {
		super.onCreate();

		// The group is built in code, so exactly one of the three buttons can be selected at a
		// time.
		group = new ToggleGroup();
		rbAll.setToggleGroup(group);
		rbAwaitDebt.setToggleGroup(group);
		rbNotDebt.setToggleGroup(group);
		// With rbAll selected, initData starts with type 0.
		rbAll.setSelected(true);

		cateSM = CateSerializableManager.getInstance();
		lvDebtor.setCellFactory(MXListCell.forListView(CreditUserData.class, "listcell/credit_user_cell"));
		lvDebtor.setItems(FXCollections.observableArrayList());
		lvRecord.setCellFactory(MXListCell.forListView(CreditRecordData.class, "listcell/credit_record_cell"));
		lvRecord.setItems(FXCollections.observableArrayList());

		labelRecord.setGraphic(new ImageView(MXResourcesManager.getDataImage("credit_user_record_icon.png")));
	}

	@Override
	protected void onStartRepeat() {
		initData();
	}

	private void initData() {
		// Maps the selection to a type: all is 0, awaiting is 1 and not-debt is 2. The value stays
		// 0 if none is selected.
		int type = 0;
		if (rbAll.isSelected()) {
			type = 0;
		} else if (rbAwaitDebt.isSelected()) {
			type = 1;
		} else if (rbNotDebt.isSelected()) {
			type = 2;
		}
		ArrayList<CreditUserData> userDatas;
		lvDebtor.getItems().clear();
		// 按所选类型获取赊账用户
		userDatas = CreditUserData.getDataByAwaitPay(type);
		// The order comes from CreditUserData's own compareTo.
		Collections.sort(userDatas);
		lvDebtor.getItems().addAll(userDatas);
		if (curUserData != null) {
			// contains uses equals. A selected user absent from the new list is dropped, so its
			// records are not reloaded.
			if (!userDatas.contains(curUserData)) {
				curUserData = null;
			}
		}
		if (curUserData != null) {
			lvRecord.getItems().clear();
			// A missing entry means the user has no records, and the record list stays empty after
			// the clear.
			ArrayList<CreditRecordData> dataList = cateSM.getCreditRecordDataHashMap().get(curUserData.getId());
			if (dataList != null) {
				Collections.sort(dataList);
				lvRecord.getItems().addAll(dataList);
			}
		}
	}

	@Override
	protected void onControl() {
		super.onControl();
		lvDebtor.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CreditUserData>() {

			@Override
			public void changed(ObservableValue<? extends CreditUserData> observable, CreditUserData oldValue,
					CreditUserData newValue) {
				// A null value arrives when the selection is cleared, for example when the list is
				// emptied during a reload. It is ignored, so curUserData keeps the last real pick.
				if (newValue != null) {
					curUserData = newValue;
					ArrayList<CreditRecordData> dataList = cateSM.getCreditRecordDataHashMap().get(newValue.getId());
					lvRecord.getItems().clear();
					if (dataList != null) {
						Collections.sort(dataList);
						lvRecord.getItems().addAll(dataList);
					}
				}
			}
		});
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// Deselection gives null, and no reload is done for it.
				if (newValue != null) {
					initData();
				}
			}
		});
		lfPhone.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Clearing the field reloads the full filtered list.
				if (newValue == null || newValue.isEmpty()) {
					initData();
					return;
				}
				// 最多11 位
				if (newValue.length() > 11) {
					// Restoring the old text fires this listener again with the old value, which
					// runs the search. This call then continues and searches the same text again.
					// Typing a 12th digit therefore leaves the 11 earlier ones.
					lfPhone.setText(oldValue);
				}
                lvDebtor.getItems().clear();
                // Reads the field rather than newValue, so a reverted over-long entry is searched
                // with the restored text.
                ArrayList<CreditUserData> userDatas = cateSM.findCreditUserDataByPhone(lfPhone.getText().trim());
                Collections.sort(userDatas);
                lvDebtor.getItems().addAll(userDatas);
                if (curUserData != null) {
                    if (!userDatas.contains(curUserData)) {
                        curUserData = null;
                    }
                }
                if (curUserData != null) {
                    lvRecord.getItems().clear();
                    ArrayList<CreditRecordData> dataList = cateSM.getCreditRecordDataHashMap().get(curUserData.getId());
                    if (dataList != null) {
                        Collections.sort(dataList);
                        lvRecord.getItems().addAll(dataList);
                    }
                }
			}
		});
	}

	@FXML
	public void takeoutBack() {
		// Returns to the main pane.
		CateAppManager.getInstance().go2MainPane();
	}
}
