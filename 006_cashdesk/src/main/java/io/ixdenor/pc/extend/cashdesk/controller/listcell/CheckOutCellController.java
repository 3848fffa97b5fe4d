/*
 * Shows one dish on the checkout screen and lets the cashier move single units between the dish
 * count and its pending-return count. Each button press changes the row's OrderDetailData, adjusts
 * the product count of the owning OrderInfoData held in CateSerializableManager's map under the
 * row's order id, and recomputes trueAmount. It then calls CateAppManager.syncCurrentControl so
 * the screen reflects the change. initialize must run before initView, because initView reads the
 * "label_rmb_" money format from the stored bundle.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 桌台菜品单元格控制器
 */
public class CheckOutCellController implements MXListCellController<OrderDetailData> {
	
	public static final String PANE_NAME = "listcell/check_out_list_cell";
	
	@FXML
	private Label lbIndex;// 序号
	
	@FXML
	private Label lbProductName;// 产品名称
	
	@FXML
	private Label lbCount;// 数量
	
	@FXML
	private Label lbDelivery;// 送出
	
	@FXML
	private Label lbReturn;// 退回
	
	@FXML
	private Label lbCoupon;// 单品优惠
	
	@FXML
	private Label lbTotalAmount;// 总价
	
	@FXML
	private Button buttonMinus;// 减少退菜数量
	
	@FXML
	private Button buttonAdd;// 增加退菜数量
	
	/**
	 * Set by initialize and read by initView for the "label_rmb_" money format.
	 */
	private ResourceBundle resources;
	
	public void initialize(URL location, ResourceBundle resources) {
		this.resources = resources;
		
	}
	
	@Override
	public void initView(int index, final OrderDetailData data, boolean empty) {
		lbIndex.setText(String.valueOf(index + 1));
		lbProductName.setText(data.getProductName());
		lbCount.setText(String.valueOf(data.getCount()));
		lbDelivery.setText(String.valueOf(data.getDeliverCount()));
		// The returned column sums cancelled, pending (applyCancel) and refunded units.
		lbReturn.setText(String.valueOf(data.getCancelCount() + data.getApplyCancelCount() + data.getRefundCount()));
		// The row coupon is the per-unit privilege times the count, e.g. 2.00 × 3 = 6.00.
		lbCoupon.setText(String.format(resources.getString("label_rmb_"), MXUtilsBigDecimal.bigDecimal2String_2(data
				.getPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));
		lbTotalAmount.setText(String.format(resources.getString("label_rmb_"), MXUtilsBigDecimal.bigDecimal2String_2(data
				.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));
		
		// 退菜、加菜的话需要同步更新hap表里的数据
		
		buttonMinus.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				// Only a pending return can be undone. The unit goes back to the count, and the
				// order's product count rises by one to match.
				if (data.getApplyCancelCount() != 0) {
					((OrderInfoData) (CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(data.getOrderId())))
							.plusProductCount(1);
					
					// The count changes before trueAmount is recomputed, so the new total uses the
					// new count, e.g. amount 10 and count 2→3 give 30.
					data.plusCount();
					data.setApplyCancelCount(data.getApplyCancelCount() - 1);
					data.setTrueAmount(data.getAmountWithPrivilege().multiply(
							MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))));
					
					// Called only after all data changes, so the current view is refreshed from
					// the updated order and row.
					CateAppManager.getInstance().syncCurrentControl();
				} else {
					CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString(
							"dialog_current_food_count_zero"), 1);
				}
			}
		});
		
		buttonAdd.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				// A zero count cannot move a unit to pending return, which keeps the count from
				// going negative. Otherwise one unit moves from the count to pending returns, and
				// the order's product count falls by one.
				if (data.getCount() != 0) {
					((OrderInfoData) (CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(data.getOrderId())))
							.plusProductCount(-1);
					
					// As in the minus handler, the count changes first so that trueAmount is
					// computed from the reduced count.
					data.minusCount();
					data.setApplyCancelCount(data.getApplyCancelCount() + 1);
					data.setTrueAmount(data.getAmountWithPrivilege().multiply(
							MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))));
					
					CateAppManager.getInstance().syncCurrentControl();
				} else {
					CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString(
							"dialog_current_food_count_zero"), 1);
				}
			}
		});
	
	}
	
}
