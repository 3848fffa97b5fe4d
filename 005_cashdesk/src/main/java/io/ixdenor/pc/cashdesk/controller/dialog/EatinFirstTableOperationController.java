/*
 * Shows a dialog of table-operation buttons that reports the chosen operation as an integer code.
 * onCreate stores one code in each button's user data. The shared onClick handler reads that code,
 * closes the dialog and passes the code to the registered listener. Escape or cancel closes the
 * dialog without notifying the listener, so callers register with
 * setEatinFirstTableOperationListener before a click.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;

public class EatinFirstTableOperationController extends MXDialogController {
	
	/**
	 * These codes are the values passed to onConfirm. Each is bound to one button in onCreate, so
	 * a new operation needs a constant, a button and a setUserData call.
	 */
	public static final int TABLE_OPERATION_PRINT_ALL_ORDER = 0; //打印整单
	public static final int TABLE_OPERATION_MARK_NOTIFY = 1; //标注叫起
	public static final int TABLE_OPERATION_CLEAR_TABLE = 2; //清台
	public static final int TABLE_OPERATION_CANCEL_RECHECKOUT = 3; //取消反结账
	public static final int TABLE_OPERATION_CHANGE_TABLE = 4; //换台
	public static final int TABLE_OPERATION_SHARE_TABLE = 5; //拼台
	public static final int TABLE_OPERATION_COMBINE_TABLE = 6; //合台
	public static final int TABLE_OPERATION_SPLIT_TABLE = 7; //拆台
	
	public static String PANE_NAME = "dialog/eatin_first_table_operation";	
	@FXML private HBox hboxTop;
	@FXML private HBox hboxBottom;
	@FXML private Button btnPrintAllOrder;
	@FXML private Button btnMarkNotify;
	@FXML private Button btnClearTable;
	@FXML private Button btnCancelReCheckout;
	@FXML private Button btnChangeTable;
	@FXML private Button btnShareTable;
	@FXML private Button btnCombineTable;
	@FXML private Button btnSplitTable;

	private EatinFirstTableOperationListener listener;

	@Override
	protected void onCreate() {
		// The int is stored as boxed user data, and onClick turns it back with toString and
		// Integer.valueOf; for example, clearing the table yields 2.
		btnPrintAllOrder.setUserData(TABLE_OPERATION_PRINT_ALL_ORDER);
		btnMarkNotify.setUserData(TABLE_OPERATION_MARK_NOTIFY);
		btnClearTable.setUserData(TABLE_OPERATION_CLEAR_TABLE);
		btnCancelReCheckout.setUserData(TABLE_OPERATION_CANCEL_RECHECKOUT);
		btnChangeTable.setUserData(TABLE_OPERATION_CHANGE_TABLE);
		btnShareTable.setUserData(TABLE_OPERATION_SHARE_TABLE);
		btnCombineTable.setUserData(TABLE_OPERATION_COMBINE_TABLE);
		btnSplitTable.setUserData(TABLE_OPERATION_SPLIT_TABLE);
	}

	/**
	 * The Escape handler is installed only when a root node exists, and it routes to cancel, which
	 * never calls the listener.
	 */
	protected void onStart() {
		if(getRoot() != null)
		getRoot().setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.ESCAPE) {
				cancel();
			}
		});
	}
	
	public void setTableOperation(SubbranchTableData dataTable) {
		dataTable.getStatus();
	}
	
	@FXML
	public void cancel() {
		close();
	}
	
	@FXML
	public void onClick(ActionEvent btn) {
		Button button = (Button) btn.getSource(); 
		// The dialog closes before the listener runs; with no listener set, a click only closes
		// it.
		close();
		if (listener != null)
			listener.onConfirm(Integer.valueOf(button.getUserData().toString()));
	}
	
	public void setEatinFirstTableOperationListener(EatinFirstTableOperationListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The callback receives one of the TABLE_OPERATION codes for the clicked button.
	 */
	public interface EatinFirstTableOperationListener {
		void onConfirm(int tableOperation);
	}
	
}
