/*
 * Sets paper width and business functions for a chosen print service. The two width radio buttons
 * share a toggle group. Each showing preselects the width from the first non-deleted printer
 * device record. It also sets the checkboxes from user config switch_all_order (default false) and
 * switch_checkout_order (default true). Confirm requires at least one checkbox. It then closes and
 * passes the print service, page type 1 for 58mm or 2 for 80mm, and both flags to the listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

import javax.print.PrintService;

public class ChoosePrinterBusinessController extends MXDialogController {

    public static String PANE_NAME = "dialog/choose_printer_business";

    @FXML
    private RadioButton rb58MM,rb80MM;
    @FXML
    private CheckBox checkBoxAllOrder, checkBoxCheckoutOrder;

    private ToggleGroup group;

    private ChoocePrinterBusinessListener listener;

    private PrintService printService;

    @Override
    protected void onCreate() {
        group=new ToggleGroup();
        rb58MM.setToggleGroup(group);
        rb80MM.setToggleGroup(group);
        // Default width before any showing is 58mm.
        rb58MM.setSelected(true);
    }

    @Override
    protected void onStartRepeat() {
        checkBoxAllOrder.setSelected(CateXmlConfig.getUserConfig().getBoolean("switch_all_order", false));
        checkBoxCheckoutOrder.setSelected(CateXmlConfig.getUserConfig().getBoolean("switch_checkout_order", true));
        // The config is saved right after reading. Checkbox changes are not written back to it in
        // this class.
        CateXmlConfig.getUserConfig().saveConfig();

        if (CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete().size() > 0) {
            // A stored page type of 1 selects 58mm, and any other value selects 80mm. With no
            // stored device, 58mm is selected.
            if(((PrinterDeviceData) CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete().get(0)).getPageType() == 1){
                rb58MM.setSelected(true);
            }else {
                rb80MM.setSelected(true);
            }
        }else {
            rb58MM.setSelected(true);
        }
    }

    /**
     * Kept only to be handed back to the listener on confirm.
     */
    public void setPrinservice(PrintService printService) {
        this.printService = printService;
    }

    @FXML
    public void onConfirm() {

        if (checkBoxAllOrder.isSelected() || checkBoxCheckoutOrder.isSelected()) {
            // With no listener set, confirm neither closes the dialog nor reports anything.
            if (listener != null){
                close();
                listener.setChoocePrinter(printService,rb58MM.isSelected()?1:2,checkBoxAllOrder.isSelected(),checkBoxCheckoutOrder.isSelected());
            }
        } else {
            // Shown when both business checkboxes are unchecked. The dialog stays open.
            CateDialogHelper.showToastDialog("业务功能至少选择一个", 1);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setChoocePrinterListener(ChoocePrinterBusinessListener listener) {
        this.listener = listener;
    }

    public interface ChoocePrinterBusinessListener {
        void setChoocePrinter(PrintService printService,int pageType, boolean allOrder, boolean checkoutOrder);
    }
}
