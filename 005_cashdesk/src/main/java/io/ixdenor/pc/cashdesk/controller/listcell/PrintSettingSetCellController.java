/*
 * Renders one printer setting row with its printer name, a description and a toggle. Clicking the
 * toggle flips the setting's isPublic flag and saves it at once. The toggle's selected state and
 * its on/off text are both derived from isPublic, both when the row is drawn and after each click.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.PrinterSettingData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;

/**
 * 打印分机设置
 *
 */
public class PrintSettingSetCellController implements MXListCellController<PrinterSettingData>  {
	public static final String PANE_NAME = "listcell/print_setting_list_cell";

	@FXML
	private Label lbSettingName;
	@FXML
	private Label lbDetail;
	@FXML
	private ToggleButton tbIsLaunch;
	
	private CateDatabaseManager cateTable;

	@Override
	public void initView(int position, PrinterSettingData data, boolean empty) {
		// A missing device leaves only the setting name followed by a colon.
		PrinterDeviceData printer = cateTable.getPrinterDeviceTable().findDataById(data.getDeviceId());
		//设置名称及打印机
		lbSettingName.setText(String.format("%s:%s", data.getSettingName(),printer==null ? "" : printer.getName()));
		//描述
		lbDetail.setText(String.format("( 分机开启主打印机模式下， %s 只会在当前打印机出单 )", data.getSettingName()));
		//是否启用
		tbIsLaunch.setSelected(data.getIsPublic()==MixunTableData.TRUE);
		tbIsLaunch.setText(data.getIsPublic()==MixunTableData.TRUE ? "已开启" : "已关闭");
		// The handler captures this row's data, and each later initView replaces it with a handler
		// for the newly bound item, so clicks act on the item last bound.
		tbIsLaunch.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Turns TRUE into FALSE and any other value into TRUE, then saves the row with
				// justUpdateOnly before redrawing the toggle.
				if(data.getIsPublic() == MixunTableData.TRUE) data.setIsPublic(MixunTableData.FALSE);
				else data.setIsPublic(MixunTableData.TRUE);
				cateTable.getPrinterSettingTable().justUpdateOnly(data);
				tbIsLaunch.setSelected(data.getIsPublic()==MixunTableData.TRUE);
				tbIsLaunch.setText(data.getIsPublic()==MixunTableData.TRUE ? "已开启" : "已关闭");
			}
		});
	}

	/**
	 * Assigns the table manager used by initView and by the click handler.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		cateTable = CateAppManager.getInstance().getCateTableManager();
	}
}
