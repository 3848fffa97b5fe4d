/*
 * Edits a label printer config: width, height, gap, X/Y reference, and direction as positive (0)
 * or reverse (1). onCreate puts the two direction radio buttons in one toggle group so only one
 * can be selected. initConfig fills the fields from a config. onConfirm parses the fields, writes
 * them into that same config object and passes it to the listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.print.core.MXLabelConfig;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

/**
 * 打印机设置
 */

public class PrinterConfigController extends MXDialogController {

    public static String PANE_NAME = "dialog/printer_config";

    @FXML
    TextFieldIntegerImagePane tfWidth;
    @FXML
    TextFieldIntegerImagePane tfHeight;
    @FXML
    TextFieldIntegerImagePane tfGap;
    @FXML
    TextFieldIntegerImagePane tfReferenceX;
    @FXML
    TextFieldIntegerImagePane tfReferenceY;
    @FXML
    RadioButton rbPositive;
    @FXML
    RadioButton rbReverse;

    private ToggleGroup group;

    private PrinterConfigListener listener;

    private MXLabelConfig config;

    @Override
    protected void onCreate() {
        group = new ToggleGroup();
        rbPositive.setToggleGroup(group);
        rbReverse.setToggleGroup(group);
    }

    /**
     * Must run before onConfirm, or onConfirm finds config null and only shows a toast. A null
     * argument is replaced by MXLabelConfig.createConfig. Returns this so calls can be chained.
     */
    public PrinterConfigController initConfig(MXLabelConfig config) {
        if (config == null)
            config = MXLabelConfig.createConfig();
        this.config = config;
        tfWidth.setText(String.valueOf(config.getWidth()));
        tfHeight.setText(String.valueOf(config.getHeight()));
        tfGap.setText(String.valueOf(config.getGap()));
        tfReferenceX.setText(String.valueOf(config.getReferenceX()));
        tfReferenceY.setText(String.valueOf(config.getReferenceY()));
        // A direction other than 0 or 1 leaves both radio buttons as they were.
        if (config.getDirection() == 0) {
            rbPositive.setSelected(true);
        } else if (config.getDirection() == 1) {
            rbReverse.setSelected(true);
        }
        return this;
    }

    @FXML
    public void onConfirm() {
        if (config == null) {
            CateDialogHelper.showToastDialog("数据异常，请重新打开设置", 1);
            return;
        }
        // All fields are parsed before anything is changed. A field that is not an integer keeps
        // the dialog open and leaves the config untouched.
        int width, height, gap, referenceX, referenceY;
        try {
            width = Integer.valueOf(tfWidth.getTextField().getText().trim());
            height = Integer.valueOf(tfHeight.getTextField().getText().trim());
            gap = Integer.valueOf(tfGap.getTextField().getText().trim());
            referenceX = Integer.valueOf(tfReferenceX.getTextField().getText().trim());
            referenceY = Integer.valueOf(tfReferenceY.getTextField().getText().trim());
        } catch (NumberFormatException e) {
            CateDialogHelper.showToastDialog("请输入正确的整数", 1);
            return;
        }
        // The dialog closes before the config changes. The config is changed in place, so a caller
        // that passed its own object to initConfig sees the new values even with no listener set.
        close();
        config.setWidth(width);
        config.setHeight(height);
        config.setGap(gap);
        // Direction becomes 0 only when positive is selected; reverse, or neither selected, gives
        // 1.
        config.setDirection(rbPositive.isSelected() ? 0 : 1);
        config.setReferenceX(referenceX);
        config.setReferenceY(referenceY);
        if (listener != null)
            listener.confirm(config);
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setPrinterConfigListener(PrinterConfigListener listener) {
        this.listener = listener;
    }

    public interface PrinterConfigListener {
        void confirm(MXLabelConfig config);
    }
}
