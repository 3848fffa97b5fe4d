/*
 * Applies on-screen number key presses to the text target last given to setTextTarget. It calls
 * the target's getText and setText by name through MXProxyHandlerSimple. A key with text appends
 * that text, and a key with empty text deletes the last character.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import com.drasatro.frame.aop.MXProxyHandlerSimple;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;

public class NumberKeyboardController implements Initializable {

	private MXProxyHandlerSimple<Object> proxy;

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
	}

	@SuppressWarnings("unchecked")
	@FXML
	public void onClick(ActionEvent btn) {
		Button button = (Button) btn.getSource();
		String content = button.getText();
		// Clicks that arrive before setTextTarget are ignored.
		if (proxy != null) {
			// A button without text acts as backspace
			String result = proxy.<String> doMethod("getText", new Object[] {});
			if (content.isEmpty()) {
				if (result.length() > 0) {
					result = result.substring(0, result.length() - 1);
				}
			} else {
				result += content;
			}
			proxy.doMethod("setText", new Object[] { result });
		}
	}

	/**
	 * Each call replaces the previous target.
	 */
	public void setTextTarget(Object textTarget) {
		proxy = new MXProxyHandlerSimple<Object>(textTarget);
	}
}
