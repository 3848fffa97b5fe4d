/*
 * Renders one printer device's status card. It shows the name, the IP or a placeholder, the
 * printed and printing counts, a background chosen by status, and label-only buttons for label
 * printers. Clicking the card of a USB printer opens the chooser. The chosen print service name is
 * stored as the device IP, saved, its label config loaded, and printing restarted. The
 * anti-lost-order checkbox makes a network call on a worker thread, then updates the UI and saves
 * the final state on the FX thread. Button handlers pass the bound device to the printer manager.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsNetwork;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.print.MXPrintManager;
import com.drasatro.print.core.MXLabelConfig;
import com.drasatro.print.printer.MXNetworkPrinter;

import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterController;
import io.ixdenor.pc.cashdesk.controller.dialog.PrinterConfigController;
import io.ixdenor.pc.cashdesk.controller.setting.PrinterSettingController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.table.PrinterDeviceTable;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class PrinterStatusCellController extends MXPaneCellController<PrinterDeviceData>
{
	public static final String PANE_NAME = "flowcell/printer_status_flow_cell";
	@FXML
	private Label labelPrinterName;

	@FXML
	private Label labelPrinterIP;

	@FXML
	private Label labelPrinted;

	@FXML
	private Label labelPrinting;

	@FXML
	private VBox printerStatusFlowCell;

	@FXML
	private Button btnRightPrint;

	@FXML
	private Button btnLinePrint;

	@FXML
	private Button btneversePrint;

	@FXML
	private ToggleButton tgIsLockMain;

	@FXML
	Button btnPrinterConfig;

	@FXML
	CheckBox cbAvoidLostDoc;

	@FXML
	GridPane gpProgress;

	public void initView(int position)
	{
		PrinterDeviceData printerDeviceData = getData();
		// Both variables refer to the same bound device.
		final PrinterDeviceData item = getData();

		labelPrinterName.setText(item.getName());
		labelPrinterIP.setText(item.getIp().isEmpty() ? "无" : item.getIp());
		labelPrinted.setText(String.valueOf(item.getPrinted()));
		labelPrinting.setText(String.valueOf(item.getPrinting()));

		// The image name comes from the status; for example, status 2 gives
		// "printer_status_2.png".
		printerStatusFlowCell.setStyle(String.format("-fx-background-image: url(%s)",
				MXResourcesManager.getDataImageURL("printer_status_" + item.getStatus() + ".png").toExternalForm()));

		// The three direction buttons appear, and take layout space, only for label printers.
		if (printerDeviceData.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_LABEL)
		{
			btnRightPrint.setManaged(true);
			btnLinePrint.setManaged(true);
			btneversePrint.setManaged(true);
			btnRightPrint.setVisible(true);
			btnLinePrint.setVisible(true);
			btneversePrint.setVisible(true);
		}
		else
		{
			btnRightPrint.setManaged(false);
			btnLinePrint.setManaged(false);
			btneversePrint.setManaged(false);
			btnRightPrint.setVisible(false);
			btnLinePrint.setVisible(false);
			btneversePrint.setVisible(false);
		}

		btnPrinterConfig.setVisible(printerDeviceData.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_LABEL);
		btnPrinterConfig.setManaged(printerDeviceData.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_LABEL);

		// 芯烨打印机防丢单开关,仅在配置开启且打印机为网络IP时显示
		cbAvoidLostDoc.setVisible(
				CateXmlConfig.getUserConfig().getBoolean("switch_xinye_printer_prevent_lose_order", false)
						&& MXUtilsNetwork.isIp(printerDeviceData.getIp()));
		cbAvoidLostDoc.setManaged(
				CateXmlConfig.getUserConfig().getBoolean("switch_xinye_printer_prevent_lose_order", false)
						&& MXUtilsNetwork.isIp(printerDeviceData.getIp()));

		// The saved switch state is stored under the key from getIp_(), with false as the default.
		if (MXUtilsNetwork.isIp(printerDeviceData.getIp()))
		{
			cbAvoidLostDoc.setSelected(CateXmlConfig.getUserConfig().getBoolean(item.getIp_(), false));
		}

		// setOnMouseClicked replaces the previous handler, so a recycled cell never acts on its
		// old item.
		printerStatusFlowCell.setOnMouseClicked((event) ->
		{
			if (item.getInType() == ApplicationConfig.PRINTER_INTYPE_USB)
			{
				// For USB printers the ip field holds a print service name, and the chooser is
				// preset with it.
				CateDialogHelper.showDialog(ChoosePrinterController.class).selectTure(item.getIp())
						.setChoocePrinterListener((printService) ->
						{
							item.setIp(printService.getName());
							// The status is set to 0 and the row is saved before the printer is
							// reopened.
							item.setStatus(0);
							PrinterDeviceTable deviceTable = CateAppManager.getInstance().getCateTableManager()
									.getPrinterDeviceTable();
							deviceTable.update(item);

							if (item.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_LABEL)
							{
								MXLabelConfig mxLabelConfig = null;

								// A null or empty stored JSON falls back to the default config
								// from createConfig.
								if (item.getLabelConfig() != null && !item.getLabelConfig().isEmpty())
								{
									mxLabelConfig = JSON.parseObject(item.getLabelConfig(), MXLabelConfig.class);
								}
								else
								{
									mxLabelConfig = MXLabelConfig.createConfig();
								}
								if (mxLabelConfig != null)
								{
									MXPrintManager.loadConfig(mxLabelConfig, item.getIp());
								}

							}

							// The label config is loaded before the printer is opened and started.
							// The settings screen then rechecks its printers.
							MXPrintManager.open(item.getIp());
							MXPrintManager.startPrint(item.getIp());

							MXController.getController(PrinterSettingController.class).checkPrinter();
						});
			}
			else
			{
				CateDialogHelper.showToastDialog("该打印机不支持更换打印类型", 1);
			}
		});

		cbAvoidLostDoc.setOnMouseClicked((event) ->
		{
			gpProgress.setVisible(true);
			gpProgress.setManaged(true);

			// Read on the FX thread and captured, so the worker uses the value from the moment of
			// the click.
			boolean isOpen = cbAvoidLostDoc.isSelected();
			// The network call runs on a cached worker thread, and every UI change is posted back
			// with runLater.
			MXThreadManager.executeCached(() ->
			{
				boolean result = false;

				if (isOpen)
				{
					result = MXNetworkPrinter.getInstance().openCheck(item.getIp());
				}
				else
				{
					result = MXNetworkPrinter.getInstance().closeCheck(item.getIp());
				}

				if (result)
				{
					Platform.runLater(() ->
					{
						CateDialogHelper.showToastDialog("设置成功", 1);
					});
				}
				else
				{
					Platform.runLater(() ->
					{
						// On failure the checkbox is flipped back to its previous state.
						cbAvoidLostDoc.setSelected(!cbAvoidLostDoc.isSelected());
						CateDialogHelper.showToastDialog("设置失败", 1);
					});
				}

				// This task is queued after the success or failure task, so the value it saves is
				// the final state after any revert.
				Platform.runLater(() ->
				{
					gpProgress.setVisible(false);
					gpProgress.setManaged(false);

					CateXmlConfig.getUserConfig().setValue(item.getIp_(), cbAvoidLostDoc.isSelected()).saveConfig();
				});
			});
		});
	}

	@FXML
	public void onPrintTest()
	{
		CateAppManager.getInstance().getCatePrinterManager().devicePrintTest(getData());
	}

	@FXML
	public void onRightPrint()
	{
		// The three direction actions are reachable only from label printers, whose buttons are
		// visible.
		CateAppManager.getInstance().getCatePrinterManager().normalDirectionLabel(getData());
	}

	@FXML
	public void onLinePrint()
	{
		CateAppManager.getInstance().getCatePrinterManager().homeLabel(getData());
	}

	@FXML
	public void onReversePrint()
	{
		CateAppManager.getInstance().getCatePrinterManager().reverseDirectionLabel(getData());
	}

	@FXML
	public void onTryPrint()
	{
		// Restarts printing for the address stored in the device's ip field.
		MXPrintManager.startPrint(getData().getIp());
	}

	@FXML
	public void onConfig()
	{
		PrinterDeviceData printerDeviceData = getData();

		// Print configs are keyed by IP, so a null or empty IP stops here with a toast.
		if (printerDeviceData.getIp() == null || printerDeviceData.getIp().isEmpty())
		{
			CateDialogHelper.showToastDialog("请先设置打印机IP!", 1);
			return;
		}

		MXLabelConfig mxLabelConfig = null;

		if (printerDeviceData.getLabelConfig() != null && !printerDeviceData.getLabelConfig().isEmpty())
		{
			mxLabelConfig = JSON.parseObject(printerDeviceData.getLabelConfig(), MXLabelConfig.class);
		}
		else
		{
			mxLabelConfig = MXLabelConfig.createConfig();
		}

		CateDialogHelper.showDialog(PrinterConfigController.class).initConfig(mxLabelConfig)
				.setPrinterConfigListener((config) ->
				{
					// A null result is replaced with the default config. The config is then stored
					// as JSON on the device and saved to the table before the print manager loads
					// it.
					if (config == null)
					{
						config = MXLabelConfig.createConfig();
					}
					printerDeviceData.setLabelConfig(JSON.toJSONString(config));
					//保存config到数据库
					CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().update(printerDeviceData);
					MXPrintManager.loadConfig(config, printerDeviceData.getIp());
				});
	}
}
