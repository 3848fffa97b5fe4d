/*
 * Collects a diner count for a table through an integer field and keypad. The text listener clamps
 * each entry to the table's seat limit from setTable, or to 99 when that limit is 0. sure()
 * requires non-empty text, at most 99 and at least 1, then passes the count to the listener and
 * closes. setTable must be called before any non-empty text arrives, since the listener reads
 * tableData.getNum(). onCreate loads the bundle that supplies the toast texts.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldInteger;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class InputPeopleCountController extends MXDialogController {

    public static String PANE_NAME = "dialog/input_people_count";

    @FXML
    private MixunLabelFieldInteger lfPeopleCount;

    private InputPeopleConfirmListener confirmListener;

    /**
     * Loaded in onCreate; sure() reads its tips_* keys, so onCreate must run before any confirm.
     */
    private ResourceBundle rb;
    private SubbranchTableData tableData;

    @FXML
    private Button btnDel; //删除
    @FXML
    private Button btnClear; //清除

    private String keyboardValue = "";

    @Override
    protected void onCreate() {
        rb = MXUtilsResources.getDefaultResourceBundle();
        super.onCreate();
    }

    /**
     * The table's getNum() is its seat cap, with 0 meaning no per-table cap.
     */
    public void setTable(SubbranchTableData tableData) {
        this.tableData = tableData;
    }

    @FXML
    public void sure() {
        if (lfPeopleCount.getTextField().getText().isEmpty()) {
            CateDialogHelper.showToastDialog(rb.getString("tips_input_eat_count"), 1);
        } else {
            // This check runs before the listener check, so it applies even without a listener;
            // 120 is reset to 99 and the user must confirm again.
            if(Integer.valueOf(lfPeopleCount.getTextField().getText().trim()) >  99) {  //限定开桌人数最大99
                CateDialogHelper.showToastDialog("就餐人数不能超过餐桌最大容纳人数", 1);
                lfPeopleCount.getTextField().setText(String.valueOf(99));
                return;
            }
            // Without a listener a valid count leaves the dialog open; only cancel closes it.
            if (confirmListener != null) {
                if (Integer.valueOf(lfPeopleCount.getTextField().getText().trim()) < 1) {  //判断输入就餐人数不能为0
                    CateDialogHelper.showToastDialog(rb.getString("tips_eat_count_not_zero"), 1);
                } else {
                    // Unlike the amount dialog, the listener is called before close().
                    confirmListener.onConfirm(Integer.valueOf(lfPeopleCount.getTextField().getText().trim()));
                    close();
                }
            }
        }
    }

    @Override
    protected void onStartRepeat() {
        // Each reshow focuses and clears the field, so a previous count is not carried over.
        lfPeopleCount.getTextField().requestFocus();
        lfPeopleCount.getTextField().clear();
    }

    @Override
    protected void onControl() {
        super.onControl();

        // Enter submits through sure().
        lfPeopleCount.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if(event.getCode() == KeyCode.ENTER) {
                    sure();
                }
            }
        });

        // Clamps live input: with a limit of 8, typing 12 sets 8 and shows a toast; the new text
        // re-fires this listener and passes.
        lfPeopleCount.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null && !newValue.trim().isEmpty()) {
                        if (tableData.getNum() != 0 ) {  //0表示不限制人数
                            if(Integer.valueOf(newValue) > tableData.getNum()) {
                                lfPeopleCount.getTextField().setText(String.valueOf(tableData.getNum()));
                                CateDialogHelper.showToastDialog("超过该餐桌的最大人数限制!", 1);
                            }
                        } else {
                            // This ceiling applies only when the table has no limit; with a limit
                            // of 120, typing 110 passes here but sure() resets it to 99.
                            if(Integer.valueOf(newValue) > 99) {  //限定开桌人数最大99
                                lfPeopleCount.getTextField().setText("99");
                                CateDialogHelper.showToastDialog("就餐人数过大", 1);
                                return;
                            }
                        }
                }
            }
        });
    }

    @FXML
    public void cancel() {
        // Only closes; the listener interface has no cancel callback.
        close();
    }

    public void setConfirmListener(InputPeopleConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * 设置键盘
     */
    @FXML
    public void onClick(ActionEvent btn) {
        // Starts from the trimmed field text; del drops one character, clear empties it, and any
        // other button appends its label, which the clamp listener then checks.
        keyboardValue = lfPeopleCount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        lfPeopleCount.getTextField().setText(keyboardValue.trim());
    }

    public interface InputPeopleConfirmListener {
        /**
         * peopleCount is between 1 and 99.
         */
        void onConfirm(int peopleCount);
    }
}
