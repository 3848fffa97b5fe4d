/*
 * On-duty cash pane. Three labels show spare, cash and expense amounts using format patterns taken
 * from their FXML text. A payment field accepts an amount typed or entered with the on-screen
 * keypad in onClick, and a text listener rolls back invalid input. Pressing Enter in the field
 * calls onduty on the registered DailyReportControllerNew controller.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.view.TextFieldLabelPane;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class OndutyInfoPaneController implements Initializable {

    @FXML
    private  Label labelSpare;
    @FXML private Label labelCash;
    @FXML private Label labelExpend;

    /**
     * Hold the original FXML label texts, which serve as format patterns after the labels are
     * overwritten.
     */
    private String labelSpareText;
    private String labelCashText;
    private String labelExpendText;

    @FXML private TextFieldLabelPane textFieldPayment;
    @FXML private Button btnDel;
    @FXML private Button btnPoint;

    private String keyboardValue = "";



    @Override
    public void initialize(URL location, ResourceBundle resources) {
        init();
        textFieldPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Same rule as the off-duty pane: empty, or an unpadded integer or 0 with up to
                // two decimals, at most 9 characters. For example, 100.50 passes and 100.505
                // reverts.
                if((newValue.isEmpty()||newValue.matches("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$"))&&newValue.length()<=9){

                }else {
                    textFieldPayment.getTextField().setText(oldValue);
                }

            }
        });
        textFieldPayment.getTextField().setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if(event.getCode() == KeyCode.ENTER) {
                    // Enter does nothing when no such controller is available.
                    if (MXController.getController(DailyReportControllerNew.class) != null) {
                        MXController.getController(DailyReportControllerNew.class).onduty();
                    }
                }
            }
        });
    }


    private void init(){
        // Patterns must be captured before the first setText; otherwise later formatting would
        // start from an already formatted value.
        labelSpareText = labelSpare.getText();
        labelCashText = labelCash.getText();
        labelExpendText = labelExpend.getText();
        labelSpare.setText(String.format(labelSpareText,"0.00"));
        labelCash.setText(String.format(labelCashText,"0.00"));
        labelExpend.setText(String.format(labelExpendText,"0.00"));
    }

    /**
     * Amounts are formatted with bigDecimal2String_2 into the saved patterns, so initData depends
     * on init having run.
     */
    public void initData(BigDecimal spare,BigDecimal cashAmount,BigDecimal expendAmount) {
        labelSpare.setText(String.format(labelSpareText, MXUtilsBigDecimal.bigDecimal2String_2(spare)));
        labelCash.setText(String.format(labelCashText, MXUtilsBigDecimal.bigDecimal2String_2(cashAmount)));
        labelExpend.setText(String.format(labelExpendText, MXUtilsBigDecimal.bigDecimal2String_2(expendAmount)));
        textFieldPayment.getTextField().requestFocus();
        textFieldPayment.getTextField().selectEnd();
    }



    public String getTextFieldPaymentText(){
        return textFieldPayment.getTextField().getText();
    }

    public void setTextFieldPaymentText(String value){
        textFieldPayment.getTextField().setText(value);
    }



    @FXML
    public void onClick(ActionEvent event) {

        // Reads the live field text each time, so keypad presses extend whatever was typed.
        keyboardValue = textFieldPayment.getTextField().getText().trim();

        Button button = (Button) event.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);


        if (button == btnDel) {
            // Delete on an empty field does nothing.
            if(keyboardValue.length() > 0){
                keyboardValue = keyboardValue.substring(0,keyboardValue.length() - 1);
            }
        }
        else if(button == btnPoint){
            keyboardValue = sb.append(".").toString();
        }
        else{
            keyboardValue = sb.append(((Button) event.getSource()).getText()).toString();
        }

        // setText passes through the listener, which restores the old text when the result is
        // invalid, e.g. after a second point.
        textFieldPayment.getTextField().setText(keyboardValue.trim());

        textFieldPayment.getTextField().requestFocus();
        textFieldPayment.getTextField().selectEnd();
    }
}
