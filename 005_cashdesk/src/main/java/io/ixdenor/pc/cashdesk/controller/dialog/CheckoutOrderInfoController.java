/*
 * Lets the cashier pick a floor and a table, enter a people count and type a remark, then hands
 * these to a listener. Floors come from the serialized floor map, leaving out the recheckout
 * floor, and are sorted. Selecting a floor rebuilds the table buttons for that floor.
 * currTableTGBList and currTableDataList are filled side by side, so a button's position in the
 * first list is used as the index into the second. Whenever either the floor table or the table
 * table changes, the matching list is rebuilt.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelField;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldInteger;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class CheckoutOrderInfoController extends MXDialogController {

	public static String PANE_NAME = "dialog/checkout_order_info";

	@FXML
	private MixunLabelFieldInteger lfPeopleCount;
	@FXML
	private ListView<SubbranchFloorData> listViewFloor;
	@FXML
	private FlowPane flowContent;
	@FXML
	private MixunLabelField lfRemark;

	private HashMap<Long, SubbranchFloorData> floorDataMap;
	private ObservableList<SubbranchFloorData> floorObList;

	private ArrayList<ToggleButton> currTableTGBList;// 当前楼层的桌台列表
	private ArrayList<SubbranchTableData> currTableDataList;

	/**
	 * 当前选中楼层
	 */
	private SubbranchFloorData currFloorData;

	private SubbranchTableData selectedTableData;

	private ChooseTableSelectListener tableChooseListener;

	private final ToggleGroup tableGroup = new ToggleGroup();

	@Override
	protected void onCreate() {
		currTableDataList = new ArrayList<>();
		currTableTGBList = new ArrayList<>();
		floorDataMap = new HashMap<>();
		// Each floor row is drawn with the choose_table_list_cell layout.
		listViewFloor.setCellFactory(MXListCell.forListView(SubbranchFloorData.class, "listcell/choose_table_list_cell"));

		initData();
	}

	private void initData() {
		floorDataMap.clear();
		for (SubbranchFloorData floorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values()) {
			// The floor whose id equals the recheckout floor id is never offered.
			if (floorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId()) {
				floorDataMap.put(floorData.getId(), floorData);
			}
		}

		// The map's values come in no fixed order, so they are sorted by the floor data's natural
		// ordering before they are shown.
		floorObList = FXCollections.observableArrayList(floorDataMap.values());
		Collections.sort(floorObList);
		listViewFloor.setItems(floorObList);
	}

	/**
	 * 刷新当前桌位列表
	 */
	private void initTalbeData() {
		// The selection is cleared before the buttons are replaced, so a table from the previous
		// floor is never reported.
		selectedTableData = null;
		currTableTGBList.clear();
		flowContent.getChildren().clear();
		// With no current floor the pane is left empty.
		if (currFloorData == null) {
			return;
		}
		currTableDataList = CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable()
				.findDataByFloorId(currFloorData.getId());
		Collections.sort(currTableDataList);
		for (SubbranchTableData table : currTableDataList) {
			if (table.getFloorId() == currFloorData.getId()) {
				ToggleButton tgb = new ToggleButton();
				// A name longer than five characters is split at its middle. For example "ABCDEFG"
				// has length 7, so a newline goes in at index 3, giving "ABC" over "DEFG".
				if (table.getTableName().length() > 5) {
					tgb.setText(new StringBuffer(table.getTableName())
							.insert(table.getTableName().length() / 2, "\n").toString());
				} else {
					tgb.setText(table.getTableName());
				}
				// All buttons share the final tableGroup, so only one table can be selected at a
				// time.
				tgb.setToggleGroup(tableGroup);
				currTableTGBList.add(tgb);
				flowContent.getChildren().add(tgb);
			}
		}
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// The count is reset to 1 on every open, and the caret is placed after it.
		lfPeopleCount.getTextField().setText("1");
		lfPeopleCount.getTextField().selectEnd();
		// Selecting the first floor fires the floor listener, which builds that floor's tables. An
		// empty floor list selects nothing.
		listViewFloor.getSelectionModel().select(0);
	}

	/**
	 * 传递桌位单参数
	 */
	public void setOrderInfo(OrderInfoData infoData) {
		// A null argument leaves the current count unchanged.
		if (infoData != null) {
			lfPeopleCount.getTextField().setText(String.valueOf(infoData.getPeopleCount()));
		}
	}

	/**
	 * Both table observables rebuild their lists while the dialog is open.
	 */
	@Override
	protected void onControl() {

		// 大厅列表
		addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(),
				data -> initData());

		// 桌位列表
		addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(),
				data -> initTalbeData());

		// 楼层列表点击
		listViewFloor.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			// A null value, which comes when the selection is cleared, keeps the last floor.
			if (newValue != null) {
				currFloorData = newValue;
				initTalbeData();
			}
		});

		// 选中桌号
		tableGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			// When the toggle is cleared, selectedTableData keeps its previous value.
			if (newValue != null) {
				for (ToggleButton tgb : currTableTGBList) {
					if (newValue == tgb) {
						// The button's index in currTableTGBList picks the matching record in
						// currTableDataList.
						selectedTableData = currTableDataList.get(currTableTGBList.indexOf(tgb));
					}
				}
			}
		});

	}

	@FXML
	public void onConfirm() {
		// 如果开启强制更改需要输入人数
		if (CateXmlConfig.getUserConfig().getBoolean("switch_need_input_count", false)) {
			int count = 0;
			if (!lfPeopleCount.getTextField().getText().isEmpty()) {
				count = Integer.valueOf(lfPeopleCount.getTextField().getText());
				if (selectedTableData != null) {
					// The count is written onto the selected table record before the check for a
					// positive value.
					selectedTableData.setPeopleCount(count);
				}
				// Only a positive count closes the dialog. selectedTableData can be null when no
				// table was picked.
				if (count > 0) {
					// 选择完桌位了就关闭弹窗
					close();
					tableChooseListener.onListening(selectedTableData,
							Integer.valueOf(lfPeopleCount.getTextField().getText()),
							lfRemark.getTextField().getText().trim());
				} else {
					// A count of zero or less keeps the dialog open and shows the toast.
					CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_people_count"),
							1);
				}
			} else {
				CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_people_count"),
						1);
			}
		} else {
			// 选择完桌位了就关闭弹窗
			close();
			// Without the switch the count is passed on without any range check, and an empty
			// count as 0.
			tableChooseListener.onListening(selectedTableData, lfPeopleCount.getTextField().getText().isEmpty() ? 0 : Integer.valueOf(lfPeopleCount.getTextField().getText()),
					lfRemark.getTextField().getText().trim());
		}
	}

	@FXML
	public void onCancel() {
		// Cancel closes without calling the listener.
		close();
	}

	public void setTableChooseListener(ChooseTableSelectListener tableChooseListener) {
		this.tableChooseListener = tableChooseListener;
	}

	public static interface ChooseTableSelectListener {
		void onListening(SubbranchTableData tableData, int peopleCount, String remark);
	}
}
