/*
 * A text field whose formatter accepts only text made of digits with at most one dot, read back as
 * a non-negative BigDecimal.
 */
package com.drasatro.javafx.view.field;

import java.math.BigDecimal;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * 只能输入非负小数的输入框
 */
public class MXFieldDecimal extends TextField {

	public static final String PATTERN = "\\d*(\\.\\d*)?";

	public MXFieldDecimal() {
		setTextFormatter(new TextFormatter<>(change -> change.getControlNewText().matches(PATTERN) ? change : null));
	}

	/**
	 * 输入的数值，没有数字时为0
	 */
	public BigDecimal getBigDecimal() {
		String text = getText() == null ? "" : getText();
		// Both "" and "." give zero; "3." parses as 3 and ".5" as 0.5.
		return text.matches("\\.?") ? BigDecimal.ZERO : new BigDecimal(text);
	}
}
