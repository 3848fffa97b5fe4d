/*
 * Numeric keypad that edits the text of whatever target setTextTarget gives it, through a proxy
 * that calls getText and setText by name. Each press reads the current text. A button with an
 * empty label then removes the last character, and any other button appends its label, before the
 * text is written back. Presses before a target is set do nothing.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import com.drasatro.frame.aop.MXProxyHandlerSimple;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;

/**
 * 带一个小数点的数字键盘
 *
 */
public class DecimalKeyboardController implements Initializable{
	private MXProxyHandlerSimple<Object> proxy;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	@FXML
	public void onClick(ActionEvent btn){
		Button button=(Button)btn.getSource();
		String content=button.getText();
		if (proxy != null) {
			String result=(String)proxy.doMethod("getText", new Object[0]);
			if (content.isEmpty()) {
				if (result.length() > 0) {
					result=result.substring(0,result.length()-1);
				}
			} else {
				result=result+content;
			}
			proxy.doMethod("setText", new Object[]{result});		
		}
	}
	
	public void setTextTarget(Object textTarget) {
		proxy = new MXProxyHandlerSimple<Object>(textTarget);
	}
}
