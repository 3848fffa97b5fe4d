/*
 * Runs a dialog in which a code is either captured from a scanner through an input-event filter on
 * the dialog or typed on an on-screen keypad, with two toggle buttons switching between the scan
 * and input panels. Both paths store the text in code and go through scan(), which detaches the
 * filter and the toggle listener, closes the dialog and hands the code to the registered
 * ScanLintener. Cancelling reports an empty code with false. The filter is attached only while
 * scan mode is selected, so keystrokes reach the text field in input mode.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.InputEvent;
import javafx.scene.layout.GridPane;

/**
 * 扫枪、输入兑换码对话框
 */
public class ScanCodeFindCardController extends MXDialogController {
    public static String PANE_NAME = "dialog/scan_code_find_card";
    @FXML
    private GridPane gdScan;//扫描面板
    @FXML
    private GridPane gdInput;//输入面板
    @FXML
    private TextFieldIntegerImagePane lfCouponCode;// 兑换码
    @FXML
    private Label labelTitle;
    @FXML
    private ToggleButton tgbScan, tgbInput;
    /**
     * Built in onCreate and shared by both toggles so that only one mode can be selected at a
     * time.
     */
    private ToggleGroup actionGroup;
    @FXML
    private Button btnDel, btnClear,buttonQuery;
    private String keyboardValue = "";
    private ChangeListener<Toggle> groupChangeListener;
    private ScanLintener scanSuccessLintener;
    private String code = null;
    /**
     * Time in milliseconds of the last accepted scan, used by scan() to throttle repeated scanner
     * callbacks; the initial zero lets the first scan through.
     */
    private long currentTime = 0;
    private MixunEventHandler eventHandler;

    @Override
    protected void onCreate() {
        actionGroup = new ToggleGroup();
        tgbScan.setToggleGroup(actionGroup);
        tgbInput.setToggleGroup(actionGroup);
    }

    protected void onStart() {
        eventHandler = new MixunEventHandler(getDialog()) {
            @Override
            public void isEnd(String scanCode) {
                code = scanCode;
                scan();
            }
        };
    }

    @Override
    protected void onStartRepeat() {
        // Needs groupChangeListener to have been built by onControl before this runs; selecting
        // tgbScan afterwards drives the listener into scan mode whenever the selection actually
        // changes.
        addAllListener();
        tgbScan.setSelected(true);
        if (getDialog() != null) {
            getDialog().addEventFilter(InputEvent.ANY, eventHandler);
        }
    }

    @Override
    protected void onControl() {
        groupChangeListener = (observable, oldValue, newValue) -> {
            if(newValue != null) {
                if (tgbScan.isSelected()) {
                    gdScan.setVisible(true);
                    gdInput.setVisible(false);
                    lfCouponCode.getTextField().clear();
                    if (getDialog() != null) {
                        getDialog().addEventFilter(InputEvent.ANY, eventHandler);
                    }
                    buttonQuery.setVisible(false);
                    buttonQuery.setManaged(false);
                } else {
                    if (getDialog() != null) {
                        getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                    }
                    gdInput.setVisible(true);
                    gdScan.setVisible(false);
                    buttonQuery.setVisible(true);
                    buttonQuery.setManaged(true);
                }
            }else{
                // A null new value means the selected toggle was clicked again and cleared, so it
                // is reselected to keep one mode active.
                oldValue.setSelected(true);
            }
        };
    }

    @FXML
    public void onQuery(){
        code = lfCouponCode.getTextField().getText().trim();
        if(code.isEmpty()){
            CateDialogHelper.showToastDialog("请输入核销码",1);
        }else{
            scan();
        }
    }

    // 扫描成功的回调可能是多次调用的
    private void scan() {
        // Input mode skips the throttle; in scan mode a second hit 1500 ms after the last accepted
        // one fails 1500 > 2000 and only shows the toast.
        if (System.currentTimeMillis() - currentTime > 2000||tgbInput.isSelected()) {
            currentTime = System.currentTimeMillis();
            // Detached here because onStartRepeat registers the listener and filter again the next
            // time the dialog is shown.
            removeAllListener();
            if (getDialog() != null) {
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
            }
            close();
            if (scanSuccessLintener != null) {
                scanSuccessLintener.onScanListener(code, true);
            }
        } else {
            CateDialogHelper.showToastDialog("扫码过于频繁!", 1);
        }
    }

    @FXML
    public void onCancel() {
        removeAllListener();
        if (getDialog() != null) {
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        }
        close();

        if (scanSuccessLintener != null) {
            // An empty code with false lets the caller tell a cancel apart from a successful scan.
            scanSuccessLintener.onScanListener("", false);
        }
    }

    public void setScanSuccessLintener(ScanLintener listener) {
        this.scanSuccessLintener = listener;
    }

    private void addAllListener() {
        actionGroup.selectedToggleProperty().addListener(groupChangeListener);
    }

    public void removeAllListener() {
        actionGroup.selectedToggleProperty().removeListener(groupChangeListener);
    }

    @FXML
    public void onClick(ActionEvent btn) {
        keyboardValue = lfCouponCode.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        // Keypad handling: the delete key drops the last character, the clear key empties the
        // text, and any other button appends its own label, so "12" becomes "123" with key 3 or
        // "1" with delete.
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        lfCouponCode.getTextField().setText(keyboardValue.trim());
        // Focus and the caret go back to the end of the field so further keys continue after the
        // last character.
        lfCouponCode.getTextField().requestFocus();
        lfCouponCode.getTextField().selectEnd();
    }

    public interface ScanLintener {
        void onScanListener(String code, boolean isSuccess);
    }
}
