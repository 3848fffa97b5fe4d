/*
 * Lets the user pick how many of each order line to move from one table to another, then hands the
 * chosen lines to the restaurant worker's shiftProduct. initOrderDetail fills the list and the two
 * table labels, onStartRepeat attaches three listeners, and sure or cancel detach them again. The
 * list selection, the count field, the on-screen keypad and the move-all checkbox all feed each
 * row's turnCount. Typed values are parsed and capped in the count field's listener. A row takes
 * part in the move only when its turnCount is above zero.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class TurnProduct_2Controller extends MXDialogController{
	
	public static String	PANE_NAME = "dialog/turn_product_2";
	
	@FXML
	private ListView<OrderDetailData> lvProdut;
	
	/**
	 * The same list passed to initOrderDetail; its rows' turnCount values are changed in place and
	 * later filtered in sure.
	 */
	private ArrayList<OrderDetailData> orderDetailDatas;
	
	/**
	 * Row currently selected in the list; the count field reads from and writes to it, and it is
	 * reset to null on each showing.
	 */
	private OrderDetailData				curOrderDetailData;
	private ChangeListener<OrderDetailData> lvListener;

	@FXML
	Label lbTable1;
	@FXML
	Label lbTable2;
	@FXML
	CheckBox cbAllTurn;
	@FXML
	Button btnDel;
	@FXML
	TextFieldIntegerImagePane lfCount;
	/**
	 * Field text captured before a keypad press and rebuilt by onClick.
	 */
	private String keyboardValue ="";
	private ChangeListener<String> textListener;
	private ChangeListener<Boolean> cbListener;
	
	/**
	 * Source table, shown in lbTable1; currTableData is the destination, shown in lbTable2.
	 */
	private SubbranchTableData   tableData;
	private SubbranchTableData   currTableData;
	
	@Override
	protected void onCreate() {
		
		lvProdut.setCellFactory(MXListCell.<OrderDetailData>forListView(OrderDetailData.class, "listcell/order_detail_turn_list_cell"));
		
		lvListener = (observable , oldValue ,newValue)->{
			if(newValue != null){
				curOrderDetailData = newValue;
				if(curOrderDetailData != null){
					// Setting the text fires textListener, which caps the value and writes it back
					// to the same row.
					lfCount.getTextField().setText(curOrderDetailData.getTurnCount()+"");
				}
			}
		};
		
		textListener = (observable, oldValue ,newValue)->{
			try{
				// Empty text, for example after the keypad deletes the last digit, leaves the
				// row's turnCount as it was.
				if(newValue == null || newValue.isEmpty() ||  curOrderDetailData == null)
					return;
				try{
					int count = Integer.valueOf(newValue);
					// Caps at the row's full quantity: typing 15 on a row of 10 shows a toast,
					// puts 10 back in the field and stores 10; the re-fired listener then sees 10
					// and keeps it.
					if(count > curOrderDetailData.getCount()){
						count = curOrderDetailData.getCount();
						CateDialogHelper.showToastDialog(String.format("最多可转数量%d个!", count),1);
					}
					lfCount.getTextField().setText(count+"");
					curOrderDetailData.setTurnCount(count);
					lvProdut.refresh();
					
				}catch(NumberFormatException e){
					return;
				}
				
			}catch(Exception e){}
			
		};
		
		// Checking the box sets every row's turnCount to its full count and unchecking sets all to
		// zero; the field is then re-synced to the selected row.
		cbListener =(observable , oldValue ,newValue)->{
			for(OrderDetailData data : orderDetailDatas){
				if(data != null){
					if(newValue)
						data.setTurnCount(data.getCount());
					else
						data.setTurnCount(0);
				}
			}
			lvProdut.refresh();
			if(curOrderDetailData != null)
				lfCount.getTextField().setText(curOrderDetailData.getTurnCount()+"");
		};
		
	}
	
	public    TurnProduct_2Controller   initOrderDetail(SubbranchTableData tableData1 ,SubbranchTableData tableData2, ArrayList<OrderDetailData>orderDetailDatas){
		this.orderDetailDatas = orderDetailDatas;
		tableData =tableData1;
		currTableData = tableData2;
		lbTable1.setText(tableData1.getTableName());
		lbTable2.setText(tableData2.getTableName());
		lvProdut.getItems().clear();
		lvProdut.getItems().addAll(orderDetailDatas);
		// When lvListener is attached, selecting the first row makes it current and loads its
		// turnCount into the field.
		if(lvProdut.getItems().size() > 0){
			lvProdut.getSelectionModel().select(0);
		}
		cbAllTurn.setSelected(false);
		return this;
	}
	
	@Override
	protected void onStartRepeat() {
		curOrderDetailData = null;
		// Listeners are added on each showing and removed in sure and cancel, so the dialog must
		// be left through one of those to avoid adding them twice.
		lvProdut.getSelectionModel().selectedItemProperty().addListener(lvListener);
		
		lfCount.getTextField().textProperty().addListener(textListener);
		
		cbAllTurn.selectedProperty().addListener(cbListener);
		
	}
	
	@FXML
	public void    sure(){
		if(tableData == null)
			return;
		
		if(currTableData == null){
			CateDialogHelper.showToastDialog("请选择转入的餐台",1);
			return;
		}
		
		if(orderDetailDatas.size() ==0)
			return;
		
		ArrayList<OrderDetailData> selectedDatas = new ArrayList<OrderDetailData>();
		
		// Only rows with a positive turnCount are collected; rows left at zero are skipped.
		for(OrderDetailData data: orderDetailDatas){
			if(data.getTurnCount() > 0){
				selectedDatas.add(data);
			}
		}
		if(selectedDatas.size() ==0){
			CateDialogHelper.showToastDialog("请选择要转出的菜品", 1);
			return;
		}
				
		
		// A false result keeps the dialog open with a toast saying the table has asked to check
		// out or already has; the listeners are removed only on success.
		if(!CateAppManager.getInstance().getRestaurantWorker().shiftProduct(tableData, currTableData, selectedDatas,
				CateSerializableManager.getInstance().getCurStaffAccountData().getRealName(),true, "",
				CateSerializableManager.getInstance().getCurStaffAccountData().getId())){
			
			CateDialogHelper.showToastDialog("您所选的餐桌申请结账或已经结账", 1);
		}else{
			lvProdut.getSelectionModel().selectedItemProperty().removeListener(lvListener);
			lfCount.getTextField().textProperty().removeListener(textListener);
			cbAllTurn.selectedProperty().removeListener(cbListener);
			close();
		}
	}
	
	@FXML
	public void cancel(){
		close();
		// Clears every turnCount so the shared rows carry no leftover move amounts.
		for(OrderDetailData data : orderDetailDatas){
			if(data != null)
				data.setTurnCount(0);
		}
		lvProdut.getSelectionModel().selectedItemProperty().removeListener(lvListener);
		lfCount.getTextField().textProperty().removeListener(textListener);
		cbAllTurn.selectedProperty().removeListener(cbListener);
	}
	
	@FXML
	public void onClick(ActionEvent btn){
		// Keypad handler: the delete button drops the last character and any other button appends
		// its own text, so "1" then "5" gives "15"; writing it back fires textListener for
		// capping.
		keyboardValue = lfCount.getTextField().getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
    	if(button == btnDel){//删除
    		if(keyboardValue.length() > 0){
				keyboardValue = keyboardValue.substring(0, keyboardValue.length()-1);
			}
    	}else{
    		keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
    	}
    	lfCount.getTextField().setText(keyboardValue.trim());
    	lfCount.requestFocus();
		lfCount.getTextField().selectEnd();
	}
	
	
	/**
	 * Re-shows the selected row's turnCount in the count field; does nothing when no row is
	 * selected.
	 */
	public void refresh1(){
		if(curOrderDetailData != null)
			lfCount.getTextField().setText(curOrderDetailData.getTurnCount()+"");
	}
	
	

}
