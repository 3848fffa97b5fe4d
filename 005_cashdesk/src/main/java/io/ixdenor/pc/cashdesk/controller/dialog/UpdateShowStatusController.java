/*
 * Sets a show or hide flag on a batch of products: initData stores the list, onConfirm maps the
 * selected toggle to MixunTableData.TRUE or FALSE, and updateStatus writes that flag to each
 * product through updateNotUpload. After the loop it syncs the current control, clears the toggle
 * and closes, then calls the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

/**
 * 更新菜品在平板端的显示状态
 * @see  #PANE_NAME
 */
public class UpdateShowStatusController extends MXDialogController{

	public static String PANE_NAME = "dialog/update_show_status";
	
	private ArrayList<ProductData>  productDatas;
	
	@FXML
	ToggleButton  tbShow;
	@FXML
	ToggleButton  tbHide;
	
	private  ToggleGroup                   toggleGroup;
	
	private  UpdateShowStatusListener      listener;
	
	@Override
	protected void onCreate(){
		 toggleGroup = new ToggleGroup();
		 tbShow.setToggleGroup(toggleGroup);
		 tbHide.setToggleGroup(toggleGroup);
	}
	
	public UpdateShowStatusController  initData(ArrayList<ProductData> productDatas){
		// A null list becomes an empty one, so confirming then updates nothing instead of failing.
		if(productDatas != null){
			this.productDatas = productDatas;
		}else{
			this.productDatas = new ArrayList<ProductData>();
		}
		return this;
	}
	
	@FXML
	public void   onConfirm(){
		// With no toggle chosen the click does nothing and the dialog stays open.
		if(toggleGroup.getSelectedToggle() != null){
			if(tbHide.isSelected()){//隐藏
				updateStatus(MixunTableData.FALSE);
			}else if(tbShow.isSelected()){
				updateStatus(MixunTableData.TRUE);
			}
		}
	}
	
	/**
	 * 改变菜品状态
	 */
	private void  updateStatus(int isPadShow){
		for(ProductData productData :  productDatas){
			if(productData != null) {
				productData.setIsPadShow(isPadShow);
				CateAppManager.getInstance().getCateTableManager().getProductTable().updateNotUpload(productData);
			}
		}
		CateAppManager.getInstance().syncCurrentControl();
		onCancel();
		if(listener != null){
			listener.onConfirm();
		}
	}
	
	@FXML
	public void  onCancel(){
		// Clearing the selection means the next showing starts with neither toggle chosen.
		toggleGroup.selectToggle(null);
		close();
	}
	
	public void   setUpdateShowStatusListener(UpdateShowStatusListener listener){
		this.listener = listener;
	}
	
	public interface   UpdateShowStatusListener{
		
		/**
		 * 改变状态成功
		 */
		public void onConfirm();
	}
	
}
