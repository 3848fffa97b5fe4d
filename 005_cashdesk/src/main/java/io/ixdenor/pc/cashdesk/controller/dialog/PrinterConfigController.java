/*
 * Dialog for editing label printer settings. initConfig loads width, height, gap, X and Y offsets
 * and print direction from an MXLabelConfig into the fields and radio buttons, creating a default
 * config when given null. onConfirm checks every field, writes the values back into that same
 * object, closes, and passes the object to the listener. Confirming before initConfig only shows
 * an error toast.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.print.core.MXLabelConfig;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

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
    private PrinterConfigController.PrinterConfigListener listener;
    /**
     * The caller's object is edited in place, so its values change as soon as confirm succeeds.
     */
    private MXLabelConfig config;

    @Override
    protected void onCreate() {
        // The shared group makes the two direction radios exclusive.
        group = new ToggleGroup();
        rbPositive.setToggleGroup(group);
        rbReverse.setToggleGroup(group);
    }

    public PrinterConfigController initConfig(MXLabelConfig config) {
        if (config == null) {
            config = MXLabelConfig.createConfig();
        }
        this.config = config;

        tfWidth.setText(String.valueOf(config.getWidth()));
        tfHeight.setText(String.valueOf(config.getHeight()));
        tfGap.setText(String.valueOf(config.getGap()));
        tfReferenceX.setText(String.valueOf(config.getReferenceX()));
        tfReferenceY.setText(String.valueOf(config.getReferenceY()));
        // Direction 0 selects positive and 1 selects reverse. Any other value leaves the radios as
        // they were.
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
        if (tfWidth.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入打印纸的宽", 1);
            return;
        }
        if (tfHeight.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入打印纸的高", 1);
            return;
        }
        if (tfGap.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入打印纸的纸间距", 1);
            return;
        }
        if (tfReferenceX.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入打印纸的宽边距", 1);
            return;
        }
        if (tfReferenceY.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入打印纸的高边距", 1);
            return;
        }

        // All five values are parsed before any setter runs, so one bad entry leaves the config
        // unchanged.
        try {
            int width = Integer.valueOf(tfWidth.getTextField().getText().trim());
            int height = Integer.valueOf(tfHeight.getTextField().getText().trim());
            int gap = Integer.valueOf(tfGap.getTextField().getText().trim());
            int referenceX = Integer.valueOf(tfReferenceX.getTextField().getText().trim());
            int referenceY = Integer.valueOf(tfReferenceY.getTextField().getText().trim());
            config.setWidth(width);
            config.setHeight(height);
            config.setGap(gap);
            // If neither radio is selected the direction is saved as 1.
            config.setDirection(rbPositive.isSelected() ? 0 : 1);
            config.setReferenceX(referenceX);
            config.setReferenceY(referenceY);
        } catch (NumberFormatException ex) {
            CateDialogHelper.showToastDialog("请输入有效的数字", 1);
            return;
        }
        // The listener is notified only after every check passes and the dialog has closed.
        close();
        if (listener != null) {
            listener.confirm(config);
        }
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
