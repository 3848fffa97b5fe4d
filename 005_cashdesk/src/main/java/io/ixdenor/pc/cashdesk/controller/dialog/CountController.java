/*
 * A keypad dialog that reads a positive integer in one of four modes: people count when opening a
 * table, item quantity, discount percent, or changed people count. The caller calls setType before
 * each showing, and optionally setTable, setStaffAccount and setConfirmListener. setType attaches
 * a text listener that caps the typed value for the chosen mode. Number buttons and the delete and
 * clear buttons edit the field's text, and Enter or the confirm button runs sure. sure checks the
 * value, removes the text listener, closes the dialog and passes the integer to the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

/**
 * 就餐人数弹窗，或修改商品数量的弹窗
 */

public class CountController extends MXDialogController {

    public static String PANE_NAME = "dialog/count";
    /**
     * Mode codes for setType; the initial type 0 matches none of them, so no cap applies until
     * setType is called.
     */
    public static int COUNT_TYPE_TABLE = 1;
    public static int COUNT_TYPE_CHANGE_COUNT = 2;
    public static int COUNT_TYPE_DISCOUNT = 3;
    public static int COUNT_TYPE_CHANGE_PEOPLE=4;

    @FXML
    private TextFieldIntegerImagePane lfCount;
    private CountConfirmListener confirmListener;
    private ResourceBundle rb;
    private SubbranchTableData tableData;
    @FXML
    private Button btnDel, btnClear;
    /**
     * Working copy of the field text, rebuilt from the field on each keypad press.
     */
    private String keyboardValue = "";
    @FXML
    private Label lbTitle;
    @FXML
    private Label lbTips, lbUnit;
    private int type = 0;
    private StaffAccountData staffAccountData;
    private ChangeListener<String> textListener;


    @Override
    protected void onCreate() {
        rb = MXUtilsResources.getDefaultResourceBundle();

        // Caps the value for the current mode. Table mode caps at 99, and only once a table is
        // set. Quantity mode turns values above 10000 into 9999. Discount caps at 100, and people
        // mode at 99. Setting the capped text fires the listener again with a value that passes.
        // For example, typing 150 in discount mode leaves 100.
        textListener = (observable, oldValue, newValue) -> {
            try {
                if (newValue != null && !newValue.trim().isEmpty()) {
                    try {
                        if (type == CountController.COUNT_TYPE_TABLE) {
                            if (tableData != null && Integer.valueOf(newValue) > 99) {
                                lfCount.getTextField().setText("99");
                                CateDialogHelper.showToastDialog("就餐人数过大", 1);
                            }
                        } else if (type == CountController.COUNT_TYPE_CHANGE_COUNT) {
                            if (Integer.valueOf(newValue) > 10000) {
                                lfCount.getTextField().setText("9999");
                                CateDialogHelper.showToastDialog("数量过大", 1);
                            }
                        } else if (type == CountController.COUNT_TYPE_DISCOUNT) {
                            if (Integer.valueOf(newValue) > 100) {
                                lfCount.getTextField().setText("100");
                                CateDialogHelper.showToastDialog("数量过大", 1);
                            }
                        }else if (type == CountController.COUNT_TYPE_CHANGE_PEOPLE) {
                            if (Integer.valueOf(newValue) > 99) {
                                lfCount.getTextField().setText("99");
                                CateDialogHelper.showToastDialog("就餐人数过大", 1);
                            }
                        }
                    } catch (NumberFormatException e) {
                        // Text that Integer.valueOf cannot parse, such as non-digits or a value
                        // beyond int range, is replaced by "1".
                        lfCount.getTextField().setText("1");
                    }
                }
            } catch (Exception e) {

            }
        };

    }
    public CountController setType(int type, String title, String tips, String unit) {
        // Each call adds the listener again; sure and cancel remove it. A setType call that is not
        // paired with one of them leaves a duplicate listener attached.
        lfCount.getTextField().textProperty().addListener(textListener);
        lfCount.getTextField().requestFocus();
        // Clearing after the listener is attached is harmless because the listener ignores empty
        // text.
        lfCount.getTextField().clear();
        this.type = type;
        lbTitle.setText(title);
        lbTips.setText(tips);
        lbUnit.setText(unit);
        // An empty unit hides the label and removes it from layout; unit must not be null.
        lbUnit.setVisible(!unit.isEmpty());
        lbUnit.setManaged(!unit.isEmpty());

        if (type == COUNT_TYPE_TABLE) {
            this.lfCount.setPromptText("请输入开台人数");
        } else if (type == COUNT_TYPE_CHANGE_COUNT) {
            this.lfCount.setPromptText("请输入商品数量");
        } else if (type == COUNT_TYPE_DISCOUNT) {
            this.lfCount.setPromptText("请输入商品折扣");
        } else if (type == COUNT_TYPE_CHANGE_PEOPLE) {
            this.lfCount.setPromptText("请输入人数");
        }
        return this;
    }

    public CountController setTable(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }
    public CountController setStaffAccount(StaffAccountData staffAccountData) {
        this.staffAccountData = staffAccountData;
        return this;
    }
    @FXML
    public void sure() {
        // Both people modes require non-empty text and at most 99. Too large a value is reset to
        // 99 and the dialog stays open.
        if (this.type == COUNT_TYPE_TABLE || type==CountController.COUNT_TYPE_CHANGE_PEOPLE) {
            if (lfCount.getTextField().getText().isEmpty()) {
                CateDialogHelper.showToastDialog(rb.getString("tips_input_eat_count"), 1);
                return;
            }
            if (Integer.valueOf(lfCount.getTextField().getText().trim()) > 99) {
                CateDialogHelper.showToastDialog("就餐人数过大", 1);
                lfCount.getTextField().setText(String.valueOf(99));
                return;
            }
        } else if (this.type== COUNT_TYPE_DISCOUNT){
            if (lfCount.getTextField().getText().isEmpty()) {
                CateDialogHelper.showToastDialog("输入折扣不能为空", 1);
                return;
            }
            // The discount is compared with the staff minimum × 100. For example, a minimum of 0.8
            // gives 80, so entering 75 is rejected with a toast naming 80折.
            if (staffAccountData!=null&&MXUtilsBigDecimal.getBigDecimal(lfCount.getTextField().getText()).compareTo(staffAccountData.getProductMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))==-1) {
                CateDialogHelper.showToastDialog(String.format("当前员工整单最低优惠折扣为%s折", MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))),1);
                return;
            }
        }

        try {
            // Zero or negative values are refused and the dialog stays open.
            if (Integer.valueOf(lfCount.getTextField().getText().trim()) < 1) {
                CateDialogHelper.showToastDialog("不能输入0!", 1);
            }else {
                // The listener is removed before closing, so the next setType attaches exactly
                // one. The callback runs after close.
                lfCount.getTextField().textProperty().removeListener(textListener);
                this.close();
                if (confirmListener != null)
                    confirmListener.onConfirm(Integer.valueOf(lfCount.getTextField().getText().trim()));

            }
        } catch (NumberFormatException e) {
            // Parse failure resets the field to "1" and keeps the dialog open.
            lfCount.getTextField().setText("1");
            CateDialogHelper.showToastDialog("数据异常，请重试!", 1);
        }

    }

    @Override
    protected void onControl() {
        // Enter in the input pane confirms, the same as the confirm button.
        lfCount.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                sure();
            }
        });
    }

    @FXML
    public void cancel() {
        // Removing the listener here keeps the next setType from stacking a second copy.
        this.close();
        lfCount.getTextField().textProperty().removeListener(textListener);
    }

    public void setConfirmListener(CountConfirmListener listener) {
        this.confirmListener = listener;
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // Starts from the field's current trimmed text. Delete drops the last character, clear
        // empties the text, and any other button appends its label. For example, "12" plus button
        // "3" gives "123". Setting the text triggers the cap listener.
        keyboardValue = lfCount.getTextField().getText().trim();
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
        lfCount.getTextField().setText(keyboardValue.trim());
    }

    public interface CountConfirmListener {
        void onConfirm(int number);
    }
}
