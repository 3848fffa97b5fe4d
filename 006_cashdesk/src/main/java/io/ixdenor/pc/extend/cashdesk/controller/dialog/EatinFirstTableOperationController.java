/*
 * Shows a dialog of eight table-operation buttons, each of which reports an integer operation code
 * to a registered listener. onCreate tags every button with its code, onClick reads the tag back
 * from the clicked button, and the listener set through setEatinFirstTableOperationListener
 * receives it. The cancel handler just closes the dialog.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

public class EatinFirstTableOperationController extends MXDialogController {
	public static String PANE_NAME = "dialog/eatin_first_table_operation";

	/** 打印全部订单 */
	public static final int TABLE_OPERATION_PRINT_ALL_ORDER = 0;
	/** 标注催菜 */
	public static final int TABLE_OPERATION_MARK_NOTIFY = 1;
	/** 清台 */
	public static final int TABLE_OPERATION_CLEAR_TABLE = 2;
	/** 取消反结帐 */
	public static final int TABLE_OPERATION_CANCEL_RECHECKOUT = 3;
	/** 换台 */
	public static final int TABLE_OPERATION_CHANGE_TABLE = 4;
	/** 共享餐台 */
	public static final int TABLE_OPERATION_SHARE_TABLE = 5;
	/** 多桌合并 */
	public static final int TABLE_OPERATION_COMBINE_TABLE = 6;
	/** 多桌拆分 */
	public static final int TABLE_OPERATION_SPLIT_TABLE = 7;

	@FXML
	private HBox hboxTop, hboxBottom;
	@FXML
	private Button btnPrintAllOrder, btnMarkNotify, btnClearTable,
			btnCancelReCheckout, btnChangeTable, btnShareTable,
			btnCombineTable, btnSplitTable;

	private EatinFirstTableOperationListener listener;

	@Override
	protected void onCreate() {
		// onClick relies only on this user data, so every button wired to onClick in the layout
		// must get a value here, or toString on a null user data fails.
		btnPrintAllOrder.setUserData(TABLE_OPERATION_PRINT_ALL_ORDER);
		btnMarkNotify.setUserData(TABLE_OPERATION_MARK_NOTIFY);
		btnClearTable.setUserData(TABLE_OPERATION_CLEAR_TABLE);
		btnCancelReCheckout.setUserData(TABLE_OPERATION_CANCEL_RECHECKOUT);
		btnChangeTable.setUserData(TABLE_OPERATION_CHANGE_TABLE);
		btnShareTable.setUserData(TABLE_OPERATION_SHARE_TABLE);
		btnCombineTable.setUserData(TABLE_OPERATION_COMBINE_TABLE);
		btnSplitTable.setUserData(TABLE_OPERATION_SPLIT_TABLE);
	}

	public void setTableOperation(SubbranchTableData table) {
		table.getStatus();
	}

	@FXML
	public void cancel() {
		close();
	}

	@FXML
	public void onClick(ActionEvent btn) {
		Button button = (Button) btn.getSource();
		if (listener != null) {
			close();
			// The boxed Integer is turned into text and parsed back, which gives the same code.
			// The dialog closes before the listener runs, and when no listener is set a click does
			// nothing and the dialog stays open.
			listener.onConfirm(Integer
					.valueOf(button.getUserData().toString()));
		}
	}

	public void setEatinFirstTableOperationListener(
			EatinFirstTableOperationListener listener) {
		this.listener = listener;
	}

	public interface EatinFirstTableOperationListener {
		void onConfirm(int operation);
	}

}
