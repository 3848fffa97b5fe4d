/*
 * A dialog that applies one action (gift, discount, coupon or return) to a single order line the
 * cashier picks. `setDataList` stores the action code and the lines, then sets the titles and
 * draws the lines. Clicking a cell makes that line the only selected one. `onConfirm` checks the
 * entered value against the rules for the action, then closes and passes the line and value to the
 * listener. `initData` uses `tableFlowManager`, so `onControl` must already have created it before
 * `setDataList` is called.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldInteger;

import io.ixdenor.pc.cashdesk.controller.flowcell.OrderDetailActionCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

public class OrderDetailActionController extends MXDialogController{

	public static String PANE_NAME = "dialog/order_detail_action";
	@FXML
	private FlowPane flowpaneTable;
	/**
	 * Created in `onControl`; every click on a line cell redraws all lines through it.
	 */
	private MXPaneCellManager<OrderDetailData> tableFlowManager;
	private ResourceBundle rb;
	@FXML
	private Button buttonConfirm;
	@FXML
	private Label actionTitle;
	@FXML
	private Label inputTitle;
	@FXML
	private MixunLabelFieldInteger inputValue;
	private OrderDetailData selectedData;
	private ArrayList<OrderDetailData> dataList;
	private ActionDataChooseListener actionDataChooseListener;
	/**
	 * Stays 0 until `setDataList` runs. An unknown code leaves the titles unchanged and takes the
	 * default branch in `onConfirm`.
	 */
	private int actionCode = 0;
	
	@Override
	protected void onCreate() {
		rb = MXUtilsResources.getDefaultResourceBundle();
	}
	
	private void initData() {
		// The title texts come from the resource bundle loaded in `onCreate`.
		switch (actionCode) {
		case ApplicationConfig.ACTION_CODE_GIFT:
			actionTitle.setText(rb.getString("label_gift"));
			inputTitle.setText(rb.getString("label_input_gift_count"));
			break;
		case ApplicationConfig.ACTION_CODE_DISCOUNT:
			actionTitle.setText(rb.getString("label_discount"));
			inputTitle.setText(rb.getString("label_input_discount"));
			break;
		case ApplicationConfig.ACTION_CODE_COUPON:
			actionTitle.setText(rb.getString("label_coupon"));
			inputTitle.setText(rb.getString("label_input_coupon"));
			break;
		case ApplicationConfig.ACTION_CODE_CANCEL:
			actionTitle.setText(rb.getString("label_return"));
			inputTitle.setText(rb.getString("label_input_return"));
			break;
		default:
			break;
		}
		tableFlowManager.initDatas(dataList);
	}
	
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// On each show, the previous line loses its selected flag and the input is cleared, so no
		// line starts out selected.
		if (selectedData!=null) {
			selectedData.setSelected(false);
			selectedData=null;
		}
		inputValue.getTextField().clear();
	}
	
	@Override
	protected void onControl() {
		// The cell controller is read from the clicked node's user data. The old line is unflagged
		// and the new one flagged, and then all lines are redrawn to show the single selection.
		tableFlowManager = new MXPaneCellManager<>(flowpaneTable,"flowcell/order_detail_action_flow_cell", mouseEvent -> {
			OrderDetailActionCellController controller = (OrderDetailActionCellController)((Node)mouseEvent.getSource()).getUserData();
			if (selectedData!=null) {
				selectedData.setSelected(false);
			}
			selectedData = controller.getData();
			selectedData.setSelected(true);
			tableFlowManager.initDatas(dataList);
		});
	}
	
	@FXML
	public void onConfirm(){
		String vale = inputValue.getTextField().getText();
		if (selectedData == null) {
			CateDialogHelper.showToastDialog(rb.getString("tips_select_product_please"), 1);
		}else if(vale.isEmpty()){
			CateDialogHelper.showToastDialog(rb.getString("tips_input_count_amount"), 1);
		}else{
			switch (actionCode) {
			case ApplicationConfig.ACTION_CODE_DISCOUNT:
				// A result of 1 from `compareTo` means greater, so any value above 100 is
				// rejected.
				if(MXUtilsBigDecimal.getBigDecimal(vale).compareTo(MXUtilsBigDecimal.getBigDecimal("100"))==1){
					CateDialogHelper.showToastDialog("当前员工整单最高优惠折扣为100折", 1);
					return;
				}
				
				// The lower limit is the staff member's minimum product discount times 100. With a
				// minimum of 0.8 the limit is 80, so 75 is rejected and the toast shows 80.
				if(MXUtilsBigDecimal.getBigDecimal(vale).compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getProductMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))==-1){
					CateDialogHelper.showToastDialog(String.format("当前员工整单最低优惠折扣为%s折", MXUtilsBigDecimal.bigDecimal2String_0(CateSerializableManager.getInstance().getCurStaffAccountData().getProductMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))), 1);
					return;
				}
				
				// Closing before calling the listener means the listener runs after the dialog is
				// gone.
				close();
				if (actionDataChooseListener!=null) {
					actionDataChooseListener.onChooseListenner(selectedData, MXUtilsBigDecimal.getBigDecimal(vale));
				}
				break;
			case ApplicationConfig.ACTION_CODE_COUPON:
				// A coupon above the staff maximum puts the maximum into the field and keeps the
				// dialog open so the cashier can confirm again.
				if(MXUtilsBigDecimal.getBigDecimal(vale).compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getProductMaxCoupon())==1){
					inputValue.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_0(CateSerializableManager.getInstance().getCurStaffAccountData().getProductMaxCoupon()));
					CateDialogHelper.showToastDialog(String.format("当前员工单品最大优惠金额为%s元", MXUtilsBigDecimal.bigDecimal2String_0(CateSerializableManager.getInstance().getCurStaffAccountData().getProductMaxCoupon())), 1);
					return;
				}
				close();
				if (actionDataChooseListener!=null) {
					actionDataChooseListener.onChooseListenner(selectedData, MXUtilsBigDecimal.getBigDecimal(vale));
				}
				break;
			// Gift, return and any other code pass the entered value on without a range check.
			default:
				close();
				if (actionDataChooseListener!=null) {
					actionDataChooseListener.onChooseListenner(selectedData, MXUtilsBigDecimal.getBigDecimal(vale));
				}
				break;
			}
		}
	}
	
	@FXML
	public void onCancel(){
		close();
	}
	
	/**
	 * Keeps a reference to the caller's list, not a copy, and redraws the dialog right away.
	 */
	public void setDataList(ArrayList<OrderDetailData> dataList,int actionCode) {
		this.actionCode = actionCode;
		this.dataList = dataList;
		initData();
	}
	
	public void setDataChooseListener(ActionDataChooseListener dataChooseListener){
		this.actionDataChooseListener = dataChooseListener;
	}
	
	public interface ActionDataChooseListener{
		void onChooseListenner(OrderDetailData data,BigDecimal value);
	}

}
