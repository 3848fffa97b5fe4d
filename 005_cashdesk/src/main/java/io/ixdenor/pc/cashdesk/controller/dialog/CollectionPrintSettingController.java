/*
 * Dialog that sets up two receipt-printing profiles side by side: one for printing at the cash
 * desk, and one for online quick pay. Each profile has an auto-print checkbox, a 58 or 80
 * paper-width choice and one printer picked from a pane of printer cells. initData loads all three
 * values for both profiles from the user config, and the two printer lists are built the same way.
 * A type toggle shows one profile's panel at a time. onConfirm refuses to save until both profiles
 * have a printer, then writes all six keys at once.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.MemberPrinterCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

/**
 * 收银打单和线上打单设置
 */
public class CollectionPrintSettingController extends MXDialogController {
    /**
     * Pane identifier under which this dialog's layout is registered.
     */
    public static String PANE_NAME = "dialog/collection_print_setting";
    @FXML
    private FlowPane flowPanePrinter;
    private MXPaneCellManager<PrinterDeviceData> printerCellManager;
    private ArrayList<PrinterDeviceData> printerList;
    private PrinterDeviceData curPrinterDeviceData = null;
    @FXML
    CheckBox cbAutoPrint;
    @FXML
    RadioButton rb58;
    @FXML
    RadioButton rb80;
    private ToggleGroup group;

    private ToggleGroup groupOnline;
    private ToggleGroup groupType;
    // 线上/收银端配置
    @FXML
    RadioButton rbCashdesk;
    @FXML
    RadioButton rbOnline;
    @FXML
    ScrollPane spCashdesk;
    @FXML
    GridPane gpCashdeskSetting;
    @FXML
    ScrollPane spOnline;
    @FXML
    GridPane gpOnlineSetting;
    @FXML
    FlowPane flowPaneOnlinePrinter;
    @FXML
    RadioButton rbOnline58;
    @FXML
    RadioButton rbOnline80;
    @FXML
    CheckBox cbOnlineAutoPrint;
    private MXPaneCellManager<PrinterDeviceData> printerOnlineCellManager;
    private ArrayList<PrinterDeviceData> printerOnlineList;
    private PrinterDeviceData curOnlinePrinterDeviceData = null;

    @Override
    protected void onCreate() {
        // Cell clicks give single selection by hand: the controller is read from the clicked
        // node's user data, the previously chosen printer is unflagged and the clicked one
        // flagged. Then refresh redraws the cells so the highlight moves.
        printerCellManager = new MXPaneCellManager<>(flowPanePrinter, "flowcell/member_printer_flow_cell", event -> {
            MemberPrinterCellController controller = (MemberPrinterCellController) ((Node) event.getSource()).getUserData();
            if (curPrinterDeviceData != null) curPrinterDeviceData.setSelect(false);
            curPrinterDeviceData = controller.getData();
            curPrinterDeviceData.setSelect(true);
            printerCellManager.refresh();
        });

        // Same single-selection handling as the cash desk pane, but it tracks its own current
        // printer so the two profiles pick independently.
        printerOnlineCellManager = new MXPaneCellManager<>(flowPaneOnlinePrinter, "flowcell/member_printer_flow_cell", event -> {
            MemberPrinterCellController controller = (MemberPrinterCellController) ((Node) event.getSource()).getUserData();
            if (curOnlinePrinterDeviceData != null) curOnlinePrinterDeviceData.setSelect(false);
            curOnlinePrinterDeviceData = controller.getData();
            curOnlinePrinterDeviceData.setSelect(true);
            printerOnlineCellManager.refresh();
        });

        printerList = new ArrayList<>();
        printerOnlineList = new ArrayList<>();
        // Grouping makes 58 and 80 mutually exclusive; 58 is preselected until initData applies
        // the saved width.
        group = new ToggleGroup();
        rb58.setToggleGroup(group);
        rb80.setToggleGroup(group);
        rb58.setSelected(true);


        // The profile-type group decides which settings panel is visible, with the cash desk panel
        // as the starting choice.
        groupType = new ToggleGroup();
        rbCashdesk.setToggleGroup(groupType);
        rbOnline.setToggleGroup(groupType);
        rbCashdesk.setSelected(true);

        groupOnline = new ToggleGroup();
        rbOnline58.setToggleGroup(groupOnline);
        rbOnline80.setToggleGroup(groupOnline);
        rbOnline58.setSelected(true);

    }

    @Override
    protected void onControl() {
        super.onControl();
        // 切换收银端/线上设置面板
        groupType.selectedToggleProperty().addListener((ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) -> {
            spCashdesk.setVisible(rbCashdesk.isSelected());
            spCashdesk.setManaged(rbCashdesk.isSelected());
            gpCashdeskSetting.setVisible(rbCashdesk.isSelected());
            gpCashdeskSetting.setManaged(rbCashdesk.isSelected());

            spOnline.setVisible(rbOnline.isSelected());
            spOnline.setManaged(rbOnline.isSelected());
            gpOnlineSetting.setVisible(rbOnline.isSelected());
            gpOnlineSetting.setManaged(rbOnline.isSelected());
        });
    }

    public CollectionPrintSettingController initData() {
        // Missing keys fall back to auto-print on, no saved printer and 58 mm paper.
        cbAutoPrint.setSelected(CateXmlConfig.getUserConfig().getBoolean("collection_is_auto_print", true));
        String selectPrinterDeviceId = CateXmlConfig.getUserConfig().getString("collection_printer_id", "");
        int paperType = CateXmlConfig.getUserConfig().getInt("collection_paper_type", 58);
        // Any stored width other than 58 or 80 falls back to 58; a stored 76, for example, selects
        // rb58.
        if (paperType == 58) {
            rb58.setSelected(true);
        } else if (paperType == 80) {
            rb80.setSelected(true);
        } else {
            rb58.setSelected(true);
        }
        printerList.clear();
        for (PrinterDeviceData data : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete()) {
            // Label printers are left out of the list. A printer is preselected when its id in
            // string form equals the saved id, so id 12 matches "12". An empty saved id matches no
            // printer.
            if (data != null && data.getPrintType() != ApplicationConfig.DEVICE_PRINT_TYPE_LABEL) {
                if (String.valueOf(data.getId()).equals(selectPrinterDeviceId)) {
                    data.setSelect(true);
                    curPrinterDeviceData = data;
                }
                printerList.add(data);
            }
        }
        // Cells are built from the filtered list, showing the selection flags set above.
        printerCellManager.initDatas(printerList);

        //线上快速买单打印机配置
        cbOnlineAutoPrint.setSelected(CateXmlConfig.getUserConfig().getBoolean("collection_quick_pay_is_auto_print", true));
        // The quick pay profile uses its own keys but the same defaults and fallback rules as the
        // cash desk profile.
        String selectOnlinePrinterDeviceId = CateXmlConfig.getUserConfig().getString("collection_quick_pay_printer_id", "");
        int onlinePaperType = CateXmlConfig.getUserConfig().getInt("collection_quick_pay_paper_type", 58);
        if (onlinePaperType == 58) {
            rbOnline58.setSelected(true);
        } else if (onlinePaperType == 80) {
            rbOnline80.setSelected(true);
        } else {
            rbOnline58.setSelected(true);
        }
        printerOnlineList.clear();
        // The printer table is read again with the same label-printer filter, matched against the
        // quick pay printer id.
        for (PrinterDeviceData data : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete()) {
            if (data != null && data.getPrintType() != ApplicationConfig.DEVICE_PRINT_TYPE_LABEL) {
                if (String.valueOf(data.getId()).equals(selectOnlinePrinterDeviceId)) {
                    data.setSelect(true);
                    curOnlinePrinterDeviceData = data;
                }
                printerOnlineList.add(data);
            }
        }
        printerOnlineCellManager.initDatas(printerOnlineList);
        return this;
    }

    @FXML
    public void onConfirm() {
        //收银打单机配置
        String selectPrinterDeviceId = "";
        String onlinePrinter = "";
        for (PrinterDeviceData data : printerList) {
            if (data.isSelect()) {
                selectPrinterDeviceId = String.valueOf(data.getId());
                break;
            }
        }
        if (selectPrinterDeviceId.isEmpty()) {
            // When the cash desk profile has no printer, its panel is brought forward so the
            // prompt matches what is on screen. Nothing is saved.
            if (!rbCashdesk.isSelected()) {
                rbCashdesk.setSelected(true);
            }
            CateDialogHelper.showToastDialog("请选择一个打印机作为收银端买单打印机", 1);
            return;
        }

        //线上快速买单打印机配置
        for (PrinterDeviceData data : printerOnlineList) {
            if (data.isSelect()) {
                onlinePrinter = String.valueOf(data.getId());
                break;
            }
        }
        if (onlinePrinter.isEmpty()) {
            // When the quick pay profile has no printer, its panel is switched in before the
            // prompt. The method returns without saving.
            if (!rbOnline.isSelected()) {
                rbOnline.setSelected(true);
            }
            CateDialogHelper.showToastDialog("请选择一个打印机作为线上快速买单打印机", 1);
            return;
        }

        // Widths are resolved from the radio buttons, with 58 used if neither button is selected.
        int paperType = 0;
        int onlinePaperType = 0;
        if (rb58.isSelected()) {
            paperType = 58;
        } else if (rb80.isSelected()) {
            paperType = 80;
        } else {
            paperType = 58;
        }

        if (rbOnline58.isSelected()) {
            onlinePaperType = 58;
        } else if (rbOnline80.isSelected()) {
            onlinePaperType = 80;
        } else {
            onlinePaperType = 58;
        }
        // All six values are written in one chain, and saveConfig then persists them together. A
        // failed check above therefore leaves every stored setting unchanged.
        CateXmlConfig.getUserConfig().setValue("collection_is_auto_print", cbAutoPrint.isSelected())
                .setValue("collection_printer_id", selectPrinterDeviceId)
                .setValue("collection_paper_type", paperType)
                .setValue("collection_quick_pay_is_auto_print", cbOnlineAutoPrint.isSelected())
                .setValue("collection_quick_pay_printer_id", onlinePrinter)
                .setValue("collection_quick_pay_paper_type", onlinePaperType)
                .saveConfig();
        CateDialogHelper.showToastDialog("保存成功", 1);
        close();
    }

    @FXML
    public void onCancel() {
        close();
    }

    /**
     * Forgets the tracked printers when the dialog hides. initData sets them again only when a
     * saved id matches a listed printer.
     */
    @Override
    public void onHide() {
        super.onHide();
        curPrinterDeviceData = null;
        curOnlinePrinterDeviceData = null;
    }
}
