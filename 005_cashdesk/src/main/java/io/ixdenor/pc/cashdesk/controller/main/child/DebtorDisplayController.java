/*
 * Drives a two-list debtor screen: the left list pages through credit users, and the right list
 * pages through the credit records of the user picked on the left. The users come either from the
 * radio-button filter or from a phone-number search typed into lfPhone. onCreate binds the radio
 * buttons into one ToggleGroup and sets up both ListViews. onStartRepeat resets both pages and
 * reloads. onControl attaches the listeners that keep the lists in step. Both sides share one
 * pattern: a show method cuts the requested page out of the full list, stores the page count, and
 * restyles that side's paging buttons.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.cashdesk.controller.dialog.RepaymentController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerSearch;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

public class DebtorDisplayController extends MXController {

	public static String PANE_NAME = "main/child/debtor_display";
	private CateDatabaseManager db;
	@FXML
	private ListView<CreditUserData> lvDebtor;
	@FXML
	private ListView<CreditRecordData> lvRecord;

	private CreditUserData curUserData;
	@FXML
	private RadioButton rbAll;
	@FXML
	private RadioButton rbAwaitDebt;
	@FXML
	private RadioButton rbNotDebt;
	private ToggleGroup group;
	
	@FXML private TextFieldIntegerSearch lfPhone;
	@FXML private Label lbReamrk;
	@FXML private Label lbCreatetime;
	@FXML private Button btnLeftLast;
	@FXML private Button btnLeftNext;
	@FXML private Button btnLast;
	@FXML private Button btnNext;
	
	/**
	 * Page numbers start at 1. The max page values are recomputed by the show methods each time a
	 * list is displayed.
	 */
	private int curUserPage = 1;
	private int maxUserPage = 1;
	private int userPageSize = 11;
	/**
	 * Holds the whole unpaged user list, so the left paging buttons can re-slice it without
	 * querying again.
	 */
	private ArrayList<CreditUserData> curUserDatas = new ArrayList<CreditUserData>();
	private int curRecordPage = 1;
	private int maxRecordPage = 1;
	private int recordPageSize = 12;
	@Override
	protected void onCreate() {
		super.onCreate();

		group = new ToggleGroup();
		rbAll.setToggleGroup(group);
		rbAwaitDebt.setToggleGroup(group);
		rbNotDebt.setToggleGroup(group);
		rbAll.setSelected(true);
		
		db = CateAppManager.getInstance().getCateTableManager();
		lvDebtor.setCellFactory(MXListCell.forListView(CreditUserData.class, "listcell/credit_user_cell"));
		lvDebtor.setItems(FXCollections.observableArrayList());
		lvRecord.setCellFactory(MXListCell.forListView(CreditRecordData.class, "listcell/credit_record_cell"));
		lvRecord.setItems(FXCollections.observableArrayList());
		
	}

	@Override
	protected void onStartRepeat() {
		curRecordPage = 1;
		curUserPage = 1;
		initData();
		
	}
	/**
	 * The selected radio button becomes type 0, 1 or 2 for getDataByAwaitPay, and the result is
	 * sorted before paging.
	 */
	private void initData(){

		int type = 0;
		if(rbAll.isSelected()){
			type = 0;
		}else if(rbAwaitDebt.isSelected()){
			type = 1;
		}else if(rbNotDebt.isSelected()){
			type =2;
		}
		ArrayList<CreditUserData> userDatas = CreditUserData.getDataByAwaitPay(type);
		Collections.sort(userDatas);
		showCreditUserDatas(userDatas, curUserPage);
		
		// The reload creates new user objects, so the selection is matched by id and swapped for
		// the fresh instance. If the user is no longer in the filtered list, the selection is
		// dropped.
		if(curUserData!=null){
			//如果再次初始化刷新，更新curUserData
			boolean isFind = false;
			for(CreditUserData creditUserData : userDatas){
				if(creditUserData.getId()==curUserData.getId()){
					curUserData = creditUserData;
					isFind = true;
					break;
				}
			}
			if(!isFind){
				curUserData = null;
			}
		}
		if(curUserData!=null){
			curRecordPage = 1;
			ArrayList<CreditRecordData> dataList =  db.getCreditRecordTable().findDataListByUserId(curUserData.getId());
			Collections.sort(dataList);
			showCreditRecordDatas(dataList, curRecordPage);
		}
	}
	
	//把数据分页
	private void showCreditRecordDatas(ArrayList<CreditRecordData> dataList,int page){
		
		// Page count is rounded up. For example, 25 records at 12 per page gives 25/12 = 2, plus 1
		// for the remainder of 1, so 3 pages; page 3 shows indices 24 up to 25.
		maxRecordPage = dataList.size()/recordPageSize;
		if(dataList.size()%recordPageSize>0){
			
			maxRecordPage+=1;
		}
		int startIndex = (page-1)*recordPageSize;
		int endIndex = page*recordPageSize;
		// Clamping keeps subList within bounds on the last page. An empty list gives 0 pages, and
		// page 1 shows subList(0, 0), so nothing appears and the buttons are hidden.
		if(endIndex>dataList.size()){
			
			endIndex = dataList.size();
		}
		lvRecord.getItems().clear();
		lvRecord.getItems().addAll(dataList.subList(startIndex, endIndex));
		initRightPageAction();
	}
	private void showCreditUserDatas(ArrayList<CreditUserData> dataList,int page){
		
		maxUserPage = dataList.size()/userPageSize;
		if(dataList.size()%userPageSize>0){
			
			maxUserPage+=1;
		}
		int startIndex = (page-1)*userPageSize;
		int endIndex = page*userPageSize;
		if(endIndex>dataList.size()){
			
			endIndex = dataList.size();
		}

		// Whatever list was shown last, filtered or searched, becomes the list that onUserLast and
		// onUserNext page through.
		curUserDatas = dataList;
		lvDebtor.getItems().clear();
		lvDebtor.getItems().addAll(dataList.subList(startIndex, endIndex));
		initLeftPageAction();
	}
	
	@Override
	protected void onControl() {
		super.onControl();
		
		lfPhone.setPromptText("输入手机号码搜索");
		lfPhone.setSearchListenner(new TextFieldIntegerSearch.SearchListenner() {
			
			@Override
			public void onSearch(String value) {
			}
		});
		
		lvDebtor.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CreditUserData>() {
			
			@Override
			public void changed(ObservableValue<? extends CreditUserData> observable, CreditUserData oldData,	CreditUserData newData) {
				
				// A null newData comes from clearing the items. It is ignored so the current
				// selection and its records stay as they are.
				if(null != newData){
					
					if ( oldData != null) {
						oldData.setSelected(false);
					}
					
					curUserData = newData;
					curUserData.setSelected(true);
					// The selected flag lives on the data objects, so the cells must be refreshed
					// to redraw the old and new highlight.
					lvDebtor.refresh();
					
					curRecordPage = 1;
					initCurUserData();
				}
			}
		});
		
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable,	Toggle oldValue, Toggle newValue) {
				
				// A null toggle means the group has nothing selected, so there is no filter to
				// reload with.
				if(null != newValue){
					
					curUserPage = 1;
					initData();
				}
			}
			
			
		});
		lfPhone.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue) {
				
				if(null != newValue && !newValue.isEmpty()){
					
					// Text longer than 11 characters is reverted. That setText fires this listener
					// again with the restored value, and the query below also reads the field's
					// current text, so the search uses the reverted value.
					if(newValue.length()>11){
						
						//如果超过一定的范围则不让其再输入下去
						lfPhone.getTextField().setText(oldValue);
					}
					ArrayList<CreditUserData> userDatas = db.getCreditUserTable().findataListByNameOrPhone("", lfPhone.getTextField().getText().trim());
					Collections.sort(userDatas);
					curUserPage = 1;
					showCreditUserDatas(userDatas, curUserPage);
					// Records are cleared because the search result may not contain the current
					// user. Emptying the field reloads the full filtered list.
					lvRecord.getItems().clear();
				} else {
					curUserPage = 1;
					initData();
				}
			}
		});
		
	}
	
	
	protected void initCurUserData() {
		
		
		// Called from paging and from selection; with no user selected there are no labels or
		// records to fill.
		if(curUserData == null){
			return ;
		}
		String remark = curUserData.getRemark().isEmpty()?"无备注":curUserData.getRemark();  
		
		lbReamrk.setText(String.format("%s(%s)", curUserData.getUsername(),remark));
		lbCreatetime.setText(String.format("创建日期:%s", MXUtilsDateTime.date2String(curUserData.getCreateTime().getTime(), "yyyy-MM-dd")));
		
		// Records are fetched again on every page move rather than kept, so each page reflects the
		// current database contents.
		ArrayList<CreditRecordData> dataList =  db.getCreditRecordTable().findDataListByUserId(curUserData.getId());
		Collections.sort(dataList);
		showCreditRecordDatas(dataList, curRecordPage);
		
	}
	
	@FXML
	public void onReturn(){
		// Repayment needs a target, so a toast asks for a selection instead of opening the dialog.
		if(curUserData==null){
			
			CateDialogHelper.showToastDialog("请选择还款对象", 1);
			return;
		}
		
		CateDialogHelper.showDialog(RepaymentController.class).initInfo(curUserData);
	}

	@FXML
	public void onUserLast(){
		
		// These guards are what actually stop paging past either end, since the buttons are only
		// restyled, never disabled.
		if(curUserPage<=1){
			return;
		}
		curUserPage--;
		showCreditUserDatas(curUserDatas, curUserPage);
	}
	@FXML
	public void onUserNext(){
		
		if(curUserPage>=maxUserPage){
			return;
		}
		curUserPage++;
		showCreditUserDatas(curUserDatas, curUserPage);
	}
	/**
	 * With one page or none, both left buttons are hidden. Otherwise their style classes are wiped
	 * and set to the enabled or "-disable" variant to match the current position. For example,
	 * page 1 of 3 gives btn-last-disable and btn-next.
	 */
	private void initLeftPageAction(){
		
		if(maxUserPage>1){
			
			btnLeftLast.setVisible(true);
			btnLeftNext.setVisible(true);
			
			btnLeftLast.getStyleClass().clear();
			btnLeftNext.getStyleClass().clear();
			
			if(curUserPage>1){
				
				btnLeftLast.getStyleClass().add("btn-last");
			}else{
				
				btnLeftLast.getStyleClass().add("btn-last-disable");
			}
			
			if(curUserPage<maxUserPage){
				
				btnLeftNext.getStyleClass().add("btn-next");
			}else{
				
				btnLeftNext.getStyleClass().add("btn-next-disable");
			}
		}else{
			
			btnLeftLast.setVisible(false);
			btnLeftNext.setVisible(false);
		}
	}
	
	
	@FXML
	public void onLast(){
		
		// Only the page counter changes here; initCurUserData reloads the selected user's records
		// and shows the new page.
		if(curRecordPage<=1){
			return;
		}
		curRecordPage--;
		initCurUserData();
	}
	
	@FXML
	public void onNext(){
		
		if(curRecordPage>=maxRecordPage){
			return;
		}
		curRecordPage++;
		initCurUserData();
	}
	
	/**
	 * Mirrors initLeftPageAction for the record buttons, driven by curRecordPage and
	 * maxRecordPage.
	 */
	private void initRightPageAction(){
		
		if(maxRecordPage>1){
			
			btnLast.setVisible(true);
			btnNext.setVisible(true);
			
			btnLast.getStyleClass().clear();
			btnNext.getStyleClass().clear();
			
			if(curRecordPage>1){
				
				btnLast.getStyleClass().add("btn-last");
			}else{
				
				btnLast.getStyleClass().add("btn-last-disable");
			}
			
			if(curRecordPage<maxRecordPage){
				
				btnNext.getStyleClass().add("btn-next");
			}else{
				
				btnNext.getStyleClass().add("btn-next-disable");
			}
		}else{
			
			btnLast.setVisible(false);
			btnNext.setVisible(false);
		}
	}
	
	
	@FXML
	public void buttonBack(){
		
		CateAppManager.getInstance().go2MainPane();
	}
	
	@FXML
	public void onAddCreditUser(){
		
		
		// Opens the debtor lookup dialog, passing true to its initData.
		CateDialogHelper.showDialog(FindDebtorController.class).initData(true);
	}
}
