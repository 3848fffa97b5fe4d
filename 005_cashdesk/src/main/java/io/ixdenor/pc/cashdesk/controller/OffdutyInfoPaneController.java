/*
 * Off-duty cash summary pane. initData clears the grid, lists each positive cash amount as a
 * title/value row, shows the reserve total and preloads the payment field. Typing and the keypad
 * in onClick both change the field through its text listener, which rolls back any text that is
 * not a valid amount.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;

import io.ixdenor.pc.cashdesk.view.TextFieldLabelPane;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class OffdutyInfoPaneController implements Initializable{
    @FXML private Label labelTotalReserveAcount;
    //人民币符号 ￥
    private String formatRMB;
    @FXML private Button btnPoint;
    @FXML private Button btnDel;

    @FXML private GridPane gdCash;

    /**
     * Scratch copy of the field text, rebuilt from the field on every click.
     */
    private String keyboardValue = "";


    @FXML  private TextFieldLabelPane textFieldPayment;

    private ResourceBundle rb;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Must be loaded before init, which reads label_rmb_unit from it.
        rb =  MXUtilsResources.getDefaultResourceBundle();
        init();
        textFieldPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Accepted input is empty, or an integer without leading zeros or a single 0,
                // optionally followed by a point and up to two digits, at most 9 characters. For
                // example, 12.5 and 0. pass, while 05, 1.234 or 1.2.3 revert to the old text.
                if((newValue.isEmpty()||newValue.matches("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$"))&&newValue.length()<=9){

                }else {
                    textFieldPayment.getTextField().setText(oldValue);
                }

            }
        });
    }

    private void init(){
        formatRMB = rb.getString("label_rmb_unit");
        gdCash.getChildren().clear();
        labelTotalReserveAcount.setText(String.format(formatRMB,"0.00"));
    }

    public void initData(BigDecimal eatInAcount,BigDecimal takeOutAcount,BigDecimal takeSelfAcount,BigDecimal subscribeAcount,
            BigDecimal topUpAcount,BigDecimal hangAcount, BigDecimal reserveAcount,String totalReserveAcount,String tfPayment) {

        // Clearing first keeps repeated calls from stacking duplicate rows.
        gdCash.getChildren().clear();

        add2CashPane(eatInAcount,rb.getString("label_eat_in_payable_cash"));

        add2CashPane(takeOutAcount,rb.getString("label_take_out_payable_cash"));

        add2CashPane(takeSelfAcount,rb.getString("label_take_self_payable_cash"));

        add2CashPane(subscribeAcount,rb.getString("label_subscribe_payable_cash"));

        add2CashPane(topUpAcount,rb.getString("label_top_up_payable_cash"));

        add2CashPane(hangAcount,rb.getString("label_hang_account_payable_cash"));

        add2CashPane(reserveAcount,rb.getString("label_spare_temporary_cash"));

        labelTotalReserveAcount.setText(String.format(formatRMB,totalReserveAcount));

        textFieldPayment.getTextField().setText(tfPayment);

        textFieldPayment.getTextField().requestFocus();
        textFieldPayment.getTextField().selectEnd();
    }


    private void add2CashPane(BigDecimal acount, String titleInfo){
        // Zero and negative amounts add no row; BigDecimal.compareTo returns 1 only when acount is
        // larger.
        if(acount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
            Label title = new Label(titleInfo);
            Label value = new Label(String.format(formatRMB,MXUtilsBigDecimal.bigDecimal2String_2(acount)));

            title.getStyleClass().add("label-off-duty");
            value.getStyleClass().add("label-off-duty");
            GridPane.setHgrow(title,Priority.ALWAYS);

            // Each row adds two labels, so half the child count is the next free row, e.g. after
            // three rows 6 children give row 3.
            int rowIndex = gdCash.getChildren().size()/2;

            gdCash.add(title,0,rowIndex);
            gdCash.add(value,1,rowIndex);
        }
    }

    public String getTextFieldPaymentText(){
        return textFieldPayment.getTextField().getText();
    }

    public void setTextFieldPaymentText(String value){
        textFieldPayment.getTextField().setText(value);
    }



    @FXML
    public void onClick(ActionEvent event) {

        // Starts from the field's current text, so typed and keypad input combine.
        keyboardValue = textFieldPayment.getTextField().getText().trim();

        Button button = (Button) event.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);


        if (button == btnDel) {
            if(keyboardValue.length() > 0){
                keyboardValue = keyboardValue.substring(0,keyboardValue.length() - 1);
            }
        }
        else if(button == btnPoint){
            // A second point is appended here without a check; the listener then restores the
            // previous text.
            keyboardValue = sb.append(".").toString();
        }
        else{
            keyboardValue = sb.append(((Button) event.getSource()).getText()).toString();
        }

        // setText runs the validation listener, so an invalid result leaves the field unchanged.
        textFieldPayment.getTextField().setText(keyboardValue.trim());

        textFieldPayment.getTextField().requestFocus();
        textFieldPayment.getTextField().selectEnd();
    }
}
