/*
 * On-screen keyboard that edits the text of the object passed to setTextTarget. Each button click
 * appends the button's label, and a button with empty text removes the last character.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.frame.aop.MXProxyHandlerSimple;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;

public class DecimalKeyboardController implements Initializable {

    /**
     * Stays null until setTextTarget runs, so clicks before then do nothing.
     */
    private MXProxyHandlerSimple<Object> proxy;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    @FXML
    public void onClick(ActionEvent event) {

        Button button = (Button) event.getSource();
        String content = button.getText();
        if (proxy != null) {
            // The text is read back through the proxy on every click, so anything typed into the
            // target directly is kept and extended.
            String result = (String) proxy.doMethod("getText");

            if(content.isEmpty()){
                if(result.length()>0){
                    result = result.substring(0,result.length()-1);
                }
            }else {
                result += content;
            }
            proxy.doMethod("setText", result);
        }
    }

    public void setTextTarget(Object textTarget){
        proxy = new MXProxyHandlerSimple<>(textTarget);
    }
}
