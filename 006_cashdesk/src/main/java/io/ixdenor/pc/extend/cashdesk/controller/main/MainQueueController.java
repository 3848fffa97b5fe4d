/*
 * JavaFX controller for a queue screen that lists today's queue orders per table type and issues
 * new queue numbers. onFresh loads the table types from CateSerializableManager into the combo box
 * and into a paged flow pane, with an extra history cell when today has history records. Selecting
 * a cell reloads showQueueOrderList, which the previous/next buttons page through 13 rows at a
 * time; findData swaps in search results instead. Focus listeners record which input pane the
 * on-screen keypad writes to, and onTakeNo saves a new order and sends it over the "cate" socket
 * client. tableTypeFlowManager is created in onControl, so onControl must run before onFresh.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsMath;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionStartQueue;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueTableData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;

public class MainQueueController extends MXController {

	public static final String PANE_NAME = "main/main_queue";

	@FXML
	private ListView<QueueOrderData> listviewQueueTakeNo;
	@FXML
	private ListView<QueueOrderData> listviewQueueHistory;

	/**
	 * The full list being paged; initCurQueueTable refills it, findData replaces it, and
	 * showQueueOrder shows slices of it.
	 */
	private ArrayList<QueueOrderData> showQueueOrderList;//其他队列列表展示
	/**
	 * Keyed by the selected type's code prefix; the value is the called number as prefix plus
	 * code.
	 */
	private HashMap<String, String> hashMapTakeNos;

	@FXML
	private Button btnTypeUp, btnTypeDown, btnLast, btnNext;
	@FXML
	private TextField tfSearch;
	@FXML
	private FlowPane flowTableType;
	private ArrayList<QueueTableData> queueTableDatas;
	private MXSelectedCellManager<QueueTableData> tableTypeFlowManager;
	private PageController tableTypeFlowController;
	private int MAX_TYPE_NUM = 7;//可显示7个Type
	/**
	 * A flow-pane entry for today's history, added after the real types; a non-zero history count
	 * on the selected entry means this cell is selected.
	 */
	private QueueTableData historyQueueTableData;

	private CateSerializableManager cateSM;
	/**
	 * Rows per page; curPage is 1-based and maxPage is 0 for an empty list.
	 */
	private int pageSize = 13;
	private int curPage = 1;
	private int maxPage = 1;

	@FXML
	private ComboBox<QueueTableData> cbTableType;
	@FXML
	private TextFieldIntegerImagePane tfPeopleCount;
	@FXML
	private TextFieldIntegerImagePane tfPhone;
	private String keyboardValue = "";
	@FXML
	private Button btnDel;
	/**
	 * Set by the focus listeners to whichever input pane last gained focus; until then the keypad
	 * does nothing.
	 */
	private TextFieldIntegerImagePane focusedTextField = null;

	ChangeListener<Boolean> tfPeopleCountChangeListenner;
	ChangeListener<Boolean> tfPhoneChangeListenner;
	ChangeListener<String> tfPeopleCountTextChangeListenner;
	ChangeListener<String> tfPhoneTextChangeListenner;

	@Override
	protected void onCreate() {
		cateSM = CateSerializableManager.getInstance();
		historyQueueTableData = new QueueTableData();
		showQueueOrderList = new ArrayList<QueueOrderData>();
		hashMapTakeNos = new HashMap<String, String>();
		listviewQueueTakeNo.setItems(FXCollections.<QueueOrderData>observableArrayList());
		listviewQueueHistory.setItems(FXCollections.<QueueOrderData>observableArrayList());
		tfSearch.setPromptText("请输入排队号或手机号搜索");
		tfPeopleCount.setPromptText("请输入就餐人数");
		tfPhone.setPromptText("请输入手机号码");
	}

	/**
	 * Clears and refills the combo box from the stored type map, sorted, with the first type
	 * preselected. If there are no types the combo stays empty, which onTakeNo guards against.
	 */
	private void initQueueTable()
	{
		cbTableType.getItems().clear();
		queueTableDatas = (ArrayList<QueueTableData>) CateAppManager.getInstance().getRestaurantWorker().changeHashMaP2ArrayList(cateSM.getQueueTableDataHashMap());
		Collections.sort(queueTableDatas);
		if (queueTableDatas.size() > 0) {
			cbTableType.getItems().addAll(queueTableDatas);
			cbTableType.getSelectionModel().select(queueTableDatas.get(0));
		}
		freshTableTypeData();
	}

	@Override
	protected void onControl() {
		// Choosing a type cell reloads and repages the order list for that cell.
		tableTypeFlowManager = MXSelectedCellManager.<QueueTableData>createInstance(flowTableType,
				"flowcell/queue_table_flow_cell", new MXSelectedCellManager.OnSelectedListener<QueueTableData>() {

					@Override
					public void onSelected(Node node, QueueTableData data) {
						initCurQueueTable();
					}
				});
		// Ties the up/down buttons to the flow manager, which shows MAX_TYPE_NUM cells per page.
		tableTypeFlowController = new PageController(tableTypeFlowManager, btnTypeUp, btnTypeDown);

		tableTypeFlowManager.setPageSize(MAX_TYPE_NUM);

		tfPhoneChangeListenner = new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {
				if(newValue){
					focusedTextField = tfPhone;
				}
			}
		};

		tfPeopleCountChangeListenner = new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {
				if(newValue){
					focusedTextField = tfPeopleCount;
				}
			}
		};

		// Accepts empty text or an integer of at most two characters; anything else is reverted.
		// For example, typing a third digit after "12" restores "12". The revert fires this
		// listener again with the old, valid value.
		tfPeopleCountTextChangeListenner = new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				if(newValue.isEmpty()){
					return;
				}else if(MXUtilsMath.isInteger(newValue) && newValue.length() <= 2){
					return;
				}else{
					tfPeopleCount.getTextField().setText(oldValue);
				}
			}
		};

		tfPhoneTextChangeListenner = new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				// Only the length is limited here, to 11 characters; the phone format is checked
				// in onTakeNo.
				if(newValue.length() > 11){
					tfPhone.getTextField().setText(oldValue);
				}
			}
		};

		addAllListener();

		listviewQueueTakeNo.setCellFactory(MXListCell.<QueueOrderData> forListView(QueueOrderData.class,
				"listcell/lineup_take_no_list_cell"));

		listviewQueueHistory.setCellFactory(MXListCell.<QueueOrderData> forListView(QueueOrderData.class,
				"listcell/lineup_history_list_cell"));
	}

	protected void onStart() {
		onFresh();
	}

	/**
	 * 初始化
	 */
	public void onFresh(){
		// Types are loaded first so a selected cell exists before the list loads. The final
		// initPageAction covers the case where nothing is selected and initCurQueueTable returns
		// early.
		initQueueTable();
		initCurQueueTable();
		initPageAction();
		tfPeopleCount.requestFocus();
	}

	@Override
	protected void onStartRepeat() {
		// The flag is cleared before refreshing, so each request triggers a single refresh.
		if (cateSM.isNeedRefreshQueue()) {
			cateSM.setNeedRefreshQueue(false);
			onFresh();
		}
	}

	/**
	 * The prefix is ignored; every type's count is recomputed.
	 */
	private void refresh(String codePrefix) {
		freshTableTypeData();
	}

	public void setOperation(QueueOrderData item, int code) {
		// Code 1 records the called number under the currently selected type's prefix. Codes 2 and
		// 3 become the item's status. Any code then refreshes the counts.
		if (code == 1) {// 叫号
			hashMapTakeNos.put(tableTypeFlowManager.getSelectedData().getCodePrefix(),
					item.getCodePrefix() + item.getCode());
		}
		if (code == 2 || code == 3) {
			item.setStatus(code);
		}
		refresh(item.getCodePrefix());
	}

	/**
	 * Shows today's matches in the take-no list without paging. Setting both page values to 1
	 * hides the page buttons.
	 */
	public void findData(String phoneOrCode){
		listviewQueueTakeNo.setVisible(true);
		listviewQueueTakeNo.setManaged(true);
		listviewQueueHistory.setVisible(false);
		listviewQueueHistory.setManaged(false);

		showQueueOrderList.clear();
		showQueueOrderList = QueueOrderData.queryTodayDataByPhoneOrNo
				(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), phoneOrCode);
		listviewQueueTakeNo.getItems().clear();
		listviewQueueTakeNo.getItems().addAll(showQueueOrderList);
		maxPage = 1;
		curPage = 1;
		initPageAction();
	}

	/////////////////////////////////////////////////右侧状态
	private void freshTableTypeData() {
		// Sorting and appending the history cell act on this copy, not on queueTableDatas. The
		// element objects are shared, so the counts are set on the real types.
		List<QueueTableData> floors = new ArrayList<QueueTableData>(queueTableDatas);
		for (QueueTableData queueTableData : floors) {
			// Entries with id 0 keep their existing queueing count.
			if(queueTableData.getId() != 0)
				queueTableData.setQueueingCount(QueueOrderData.findQueueOrderCountByCondition
						(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"),
								queueTableData.getCodePrefix(), 1));
		}

		historyQueueTableData.setHisturyCount(QueueOrderData.findHistoryCount
				(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")));

		Collections.sort(floors);// 进行重新排序

		// 若有历史数据，并且历史未加入
		if (historyQueueTableData.getHisturyCount() > 0 && !floors.contains(historyQueueTableData)) {
			floors.add(historyQueueTableData);
		}

		// The flow data is replaced first, then the paging controller is reset for the new cell
		// count.
		tableTypeFlowManager.initDatas(floors);
		tableTypeFlowController.init();
	}


	/**
	 * 右侧排队
	 */
	private void initCurQueueTable(){
		// With no selection, the lists and paging state are left as they were.
		if(tableTypeFlowManager.getSelectedData() == null) return;
		showQueueOrderList.clear();
		if(tableTypeFlowManager.getSelectedData().getHisturyCount() == 0)
		{
			showQueueOrderList.addAll(QueueOrderData.findQueueOrderByCondition
					(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"),
							tableTypeFlowManager.getSelectedData().getCodePrefix(), 1));
		}
		else
			showQueueOrderList.addAll(QueueOrderData.findHistoryData
					(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")));

		Collections.sort(showQueueOrderList);// 进行重新排序

		// Ceiling division: 27 orders give 27/13 = 2 plus 1 for the remainder, so 3 pages. An
		// empty list gives 0 pages, which hides the page buttons.
		maxPage = showQueueOrderList.size() / pageSize;
		if(showQueueOrderList.size() % pageSize > 0)
			maxPage += 1;
		curPage = 1;

		showQueueOrder(curPage);
		initPageAction();
	}

	/**
	 * 具体显示排队号码列表
	 * @param page
	 */
	private void showQueueOrder(int page)
	{
		// For page 3 of 27 orders, start is 26 and the end of 39 is clamped to 27. For an empty
		// list, page 1 yields subList(0, 0).
		int startIndex = (page - 1) * pageSize;
		int endIndex = page * pageSize;

		if(endIndex > showQueueOrderList.size())
			endIndex = showQueueOrderList.size();
		// The hidden list is also unmanaged, so it takes no layout space beside the shown one.
		if(tableTypeFlowManager.getSelectedData().getHisturyCount() == 0)
		{
			listviewQueueTakeNo.setVisible(true);
			listviewQueueTakeNo.setManaged(true);
			listviewQueueHistory.setVisible(false);        		//每次需要进行一次隐藏
			listviewQueueHistory.setManaged(false);

			listviewQueueTakeNo.getItems().clear();
			listviewQueueTakeNo.getItems().addAll(showQueueOrderList.subList(startIndex, endIndex));
		} else {
			listviewQueueTakeNo.setVisible(false);
			listviewQueueTakeNo.setManaged(false);
			listviewQueueHistory.setVisible(true);         		//每次需要进行一次显示
			listviewQueueHistory.setManaged(true);

			listviewQueueHistory.getItems().clear();
			listviewQueueHistory.getItems().addAll(showQueueOrderList.subList(startIndex, endIndex));
		}
	}

	@FXML
	public void onLast(){
		// Guards keep curPage within 1..maxPage, because the buttons at the limits are only
		// restyled, not disabled.
		if(curPage <= 1) return;
		curPage -= 1;
		initPageAction();
		showQueueOrder(curPage);
	}

	@FXML
	public void onNext(){
		if(curPage>= maxPage) return;
		curPage += 1;
		initPageAction();
		showQueueOrder(curPage);
	}

	private void initPageAction(){
		// Each call clears and replaces both buttons' style classes, so the enabled or disabled
		// look always matches curPage.
		if(maxPage > 1)
		{
			btnLast.setVisible(true);
			btnNext.setVisible(true);
			btnLast.getStyleClass().clear();
			btnNext.getStyleClass().clear();
			if(curPage > 1){
				btnLast.getStyleClass().add("btn-last");
			}else{
				btnLast.getStyleClass().add("btn-last-disable");
			}

			if(curPage < maxPage){
				btnNext.getStyleClass().add("btn-next");
			}else{
				btnNext.getStyleClass().add("btn-next-disable");
			}
		} else{
			btnLast.setVisible(false);
			btnNext.setVisible(false);
		}
	}

	@FXML
	public void onClick(ActionEvent btn){
		if(focusedTextField == null) return;

		// The new text is built from the focused field's trimmed text.
		keyboardValue = focusedTextField.getTextField().getText().trim();
		Button button = (Button)btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		// The delete button drops the last character; any other button appends its own label.
		if(button == btnDel){
			if(keyboardValue.length() > 0)
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
		}else{
			keyboardValue = sb.append(((Button)btn.getSource()).getText()).toString();
		}

		// setText runs the text listeners, so keypad input obeys the same limits as typing.
		focusedTextField.getTextField().setText(keyboardValue.trim());
		// Focus goes back to the field with the caret at the end, so the next key press still
		// targets it.
		focusedTextField.getTextField().requestFocus();
		focusedTextField.getTextField().selectEnd();
	}

	@FXML
	public void onSearch(){
		// Only an empty search is ignored; the text is passed on untrimmed.
		if(tfSearch.getText().isEmpty()) return;
		findData(tfSearch.getText());
	}

	//取号
	@FXML
	private void onTakeNo() {
		if (queueTableDatas.size() == 0) {
			CateDialogHelper.showToastDialog("您当前没有设置排队餐台，请于后台添加排队餐台类型。", 1);
			return;
		}
		// Accepts 11 digits starting with 13x, 14x, 15x, 17x, 18x or 199.
		boolean bool = tfPhone.getTextField().getText().trim().matches
				("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(19[9]))\\d{8}");
		// An empty phone is also accepted.
		if(bool || tfPhone.getTextField().getText().isEmpty()){
			QueueOrderData queueOrderDate = new QueueOrderData();
			// An empty people count is stored as 0.
			queueOrderDate.setPeopleCount(tfPeopleCount.getTextField().getText().isEmpty() ? 0 : Integer.parseInt(tfPeopleCount.getTextField().getText()));
			queueOrderDate.setFromType(1);
			// The new code is the number of existing orders for the selected prefix plus one; for
			// example, 5 existing orders give code 6.
			queueOrderDate.setCode(QueueOrderData.getQueueOrderCountByCodePrefix(
					cbTableType.getSelectionModel().getSelectedItem().getCodePrefix()) + 1);
			queueOrderDate.setTableType(cbTableType.getSelectionModel().getSelectedItem().getTableType());
			queueOrderDate.setPhone(tfPhone.getTextField().getText());
			queueOrderDate.setCodePrefix(cbTableType.getSelectionModel().getSelectedItem().getCodePrefix());
			// The order is stored in the shared order map under its id.
			cateSM.getQueueOrderDataHashMap().put(queueOrderDate.getId(), queueOrderDate);
			ActionStartQueue actionStartQueue = new ActionStartQueue();
			actionStartQueue.setCurTableType(queueOrderDate.getTableType());
			actionStartQueue.setPhone(queueOrderDate.getPhone());
			actionStartQueue.setCount(queueOrderDate.getPeopleCount());
			actionStartQueue.setPrint(true);
			// The type, phone, count and print flag are sent as action 22003.
			MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData
						(new MixunSocketData().setAction(22003).setData(actionStartQueue));
			// The inputs are cleared so the next customer starts empty.
			tfPeopleCount.getTextField().setText("");
			tfPhone.getTextField().setText("");
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_take_no_succeed"),
					1);
		}
		else {
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_format_error"),
							1);
		}
	}

	/**
	 * The listeners are kept in fields so removeAllListener can pass the same instances to
	 * removeListener.
	 */
	public void addAllListener(){
		tfPeopleCount.getTextField().focusedProperty().addListener(tfPeopleCountChangeListenner);
		tfPhone.getTextField().focusedProperty().addListener(tfPhoneChangeListenner);
		tfPeopleCount.getTextField().textProperty().addListener(tfPeopleCountTextChangeListenner);
		tfPhone.getTextField().textProperty().addListener(tfPhoneTextChangeListenner);
	}

	public void removeAllListener(){
		tfPeopleCount.getTextField().focusedProperty().removeListener(tfPeopleCountChangeListenner);
		tfPhone.getTextField().focusedProperty().removeListener(tfPhoneChangeListenner);
		tfPeopleCount.getTextField().textProperty().removeListener(tfPeopleCountTextChangeListenner);
		tfPhone.getTextField().textProperty().removeListener(tfPhoneTextChangeListenner);
	}
}
