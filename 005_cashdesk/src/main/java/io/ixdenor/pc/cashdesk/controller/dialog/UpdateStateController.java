/*
 * Changes the sale status of a batch of products: the three grouped toggles map to codes 1, 2 and
 * 3, and onConfirm passes the list and code to the restaurant worker's manageProductStatus, then
 * clears the toggles, closes and notifies the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class UpdateStateController extends MXDialogController{

	public static String PANE_NAME = "dialog/update_state_pane";
	
	private ArrayList<ProductData>  productDatas;
	
	@FXML
	ToggleButton  btnSaling;
	@FXML
	ToggleButton  btnSoldOut;
	@FXML
	ToggleButton  btnShelves;
	
	private  ToggleGroup                   toggleGroup;
	
	private  UpdateStatusListener          listener;
	
	
	@Override
	protected void onCreate(){
		
		 toggleGroup = new ToggleGroup();
		 btnSaling.setToggleGroup(toggleGroup);
		 btnSoldOut.setToggleGroup(toggleGroup);
		 btnShelves.setToggleGroup(toggleGroup);
	}
	
	public UpdateStateController  initData(ArrayList<ProductData> productDatas){
		// A null list is replaced by an empty one so later calls get a non-null list.
		if(productDatas != null){
			this.productDatas = productDatas;
		}else{
			this.productDatas = new ArrayList<ProductData>();
		}
		return this;
	}
	
	@FXML
	public void   onConfirm(){
		if(toggleGroup.getSelectedToggle() != null){
			// Status stays 0 when none of the three buttons is selected, which takes the toast
			// branch; for example the sold-out toggle gives 2, which passes the 1 to 3 range
			// check.
			int  status = 0;
			
			if(btnSaling.isSelected()){     //销售
				status = 1;
			}else if(btnSoldOut.isSelected()){//售罄
				status = 2;
			}else if(btnShelves.isSelected()){//下架
				status = 3;
			}
			if(status > 0 && status < 4 ){
				CateAppManager.getInstance().getRestaurantWorker().manageProductStatus(productDatas, status);
				onCancel();
				if(listener != null){
					listener.onConfirm();
				}
			}else{
				CateDialogHelper.showToastDialog("状态异常", 1);
			}
		}
	}
	
	@FXML
	public void  onCancel(){
		toggleGroup.selectToggle(null);
		close();
	}
	
	public void   setUpdateStatusListener(UpdateStatusListener listener){
		this.listener = listener;
	}
	
	public interface   UpdateStatusListener{
		
		/**
		 * 改变状态成功
		 */
		public void onConfirm();
	}
}
