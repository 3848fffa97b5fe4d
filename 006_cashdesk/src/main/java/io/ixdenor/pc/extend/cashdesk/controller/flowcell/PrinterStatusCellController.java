/*
 * Renders a printer status card with the name, the IP or a placeholder, the printed and printing
 * counts, and a background image picked by status. Print type 2 shows the extra print buttons and
 * the label-config button. Clicking a card whose in type is 2 opens a printer chooser; the chosen
 * IP is saved, status is reset, the label config is reloaded for type 2, and the print manager
 * restarts with every stored IP. onConfig edits a label config stored as JSON on the device
 * record, and saveLabelConfig persists it and pushes it to the print manager for that IP.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.alibaba.fastjson.JSON;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.print.MXPrintManager;
import com.drasatro.print.core.MXLabelConfig;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.ChoosePrinterController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PrinterConfigController;
import io.ixdenor.pc.extend.cashdesk.controller.setting.PrinterSettingController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterDeviceTable;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class PrinterStatusCellController extends MXPaneCellController<PrinterDeviceData> {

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
    Button btnPrinterConfig;


    public void initView(int position) {
        PrinterDeviceData printerDeviceData =  this.getData();

        // Both locals refer to the same data object; the click handler captures item.
        PrinterDeviceData item = this.getData();

        labelPrinterName.setText(item.getName());
        // getIp must be non-null here because isEmpty is called on it directly; an empty IP shows
        // a placeholder text instead.
        labelPrinterIP.setText(item.getIp().isEmpty() ? "无" : item.getIp());
        labelPrinted.setText(String.valueOf(item.getPrinted()));
        labelPrinting.setText(String.valueOf(item.getPrinting()));

        // The image name is built from the status, so status 0 resolves printer_status_0.png;
        // toExternalForm gives the URL string that CSS expects.
        printerStatusFlowCell.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("printer_status_" + item.getStatus() + ".png").toExternalForm()));

        // Managed and visible are set together so that hidden buttons also take no layout space.
        if(printerDeviceData.getPrintType() == 2) {
            btnRightPrint.setManaged(true);
            btnLinePrint.setManaged(true);
            btneversePrint.setManaged(true);
            btnRightPrint.setVisible(true);
            btnLinePrint.setVisible(true);
            btneversePrint.setVisible(true);
        } else {
            btnRightPrint.setManaged(false);
            btnLinePrint.setManaged(false);
            btneversePrint.setManaged(false);
            btnRightPrint.setVisible(false);
            btnLinePrint.setVisible(false);
            btneversePrint.setVisible(false);
        }

        // The config button follows the same print-type-2 rule.
        btnPrinterConfig.setVisible(printerDeviceData.getPrintType() == 2);
        btnPrinterConfig.setManaged(printerDeviceData.getPrintType() == 2);

        // setOnMouseClicked holds a single handler, so each initView replaces the previous one and
        // binds the click to the current item.
        printerStatusFlowCell.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                if (item.getInType() == 2) {
                    CateDialogHelper.showDialog(ChoosePrinterController.class).selectTure(item.getIp())
                            .setChoocePrinterListener(new ChoosePrinterController.ChoocePrinterListener() {
                                @Override
                                public void setChoocePrinter(PrinterDeviceData printService) {
                                    item.setIp(printService.getIp());
                                    // Status goes back to 0 after the IP changes, until
                                    // checkPrinter reports again.
                                    item.setStatus(0);

                                    PrinterDeviceTable table = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable();
                                    table.update(item);
                                    if(item.getPrintType() == 2) {
                                        loadLabelConfig(item);
                                    }

                                    // The restart gets every stored device IP so the new address
                                    // is included, and then the registered settings controller
                                    // rechecks the printers.
                                    MXPrintManager.restart(table.getAllDeviceIp());
                                    ((PrinterSettingController) MXController.getController(PrinterSettingController.class)).checkPrinter();
                                }
                            });
                }
                else{
                    // Other in types cannot switch printer; a toast of type 1 is shown instead.
                    CateDialogHelper.showToastDialog("该打印机不支持更换打印类型",1);
                }
            }
        });
    }

    @FXML
    public void onPrintTest() {
        CateAppManager.getInstance().getCatePrinterManager().devicePrintTest((PrinterDeviceData) this.getData());
    }

    @FXML
    public void onRightPrint() {

    }

    @FXML
    public void onLinePrint() {

    }

    @FXML
    public void onReversePrint() {

    }

    @FXML
    public void onTryPrint() {
        MXPrintManager.startPrint(((PrinterDeviceData) getData()).getIp());
    }


    @FXML
    public void onConfig() {
        final PrinterDeviceData printerDeviceData = (PrinterDeviceData) getData();

        // A null or empty IP stops here with a toast, since the label config is loaded per IP.
        if (printerDeviceData.getIp() == null || printerDeviceData.getIp().isEmpty()) {
            CateDialogHelper.showToastDialog("请先设置打印机IP!", 1);
            return;
        }

        MXLabelConfig mxLabelConfig = null;
        // With no stored config a default is created; otherwise the stored JSON is parsed with
        // fastjson.
        if (printerDeviceData.getLabelConfig() == null || printerDeviceData.getLabelConfig().isEmpty()) {
            mxLabelConfig = MXLabelConfig.createConfig();
        } else {
            mxLabelConfig = JSON.parseObject(printerDeviceData.getLabelConfig(), MXLabelConfig.class);
        }
        CateDialogHelper.showDialog(PrinterConfigController.class)
                .initConfig(mxLabelConfig)
                .setPrinterConfigListener(new PrinterConfigController.PrinterConfigListener() {
                    @Override
                    public void confirm(MXLabelConfig config) {
                        // Confirming in the dialog persists the config and applies it to the
                        // printer.
                        saveLabelConfig(printerDeviceData, config);
                    }
                });
    }


    @MXRunOnCache
    private void loadLabelConfig(PrinterDeviceData printerDeviceData) {
        // Uses the same default-or-parse rule as onConfig, and skips loading when parsing gives
        // null.
        MXLabelConfig config = null;
        if (printerDeviceData.getLabelConfig() == null || printerDeviceData.getLabelConfig().isEmpty()) {
            config = MXLabelConfig.createConfig();
        } else {
            config = JSON.parseObject(printerDeviceData.getLabelConfig(), MXLabelConfig.class);
        }
        if (config != null) {
            MXPrintManager.loadConfig(config, printerDeviceData.getIp());
        }
    }

    @MXRunOnCache
    private void saveLabelConfig(PrinterDeviceData printerDeviceData, MXLabelConfig config) {
        // A null config is replaced by a default, so a config is always stored and loaded.
        if (config == null) {
            config = MXLabelConfig.createConfig();
        }

        // Stored as JSON on the device record, the same form that onConfig and loadLabelConfig
        // parse back.
        printerDeviceData.setLabelConfig(JSON.toJSONString(config));
        CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().update(printerDeviceData);

        MXPrintManager.loadConfig(config, printerDeviceData.getIp());
    }
}
