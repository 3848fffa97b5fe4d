/*
 * A text field whose formatter accepts only digits, including empty text; its pattern is also used
 * by the integer input dialog.
 */
package com.drasatro.javafx.view.field;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * 只能输入数字的输入框
 */
public class MXFieldInteger extends TextField {

	public static final String PATTERN = "\\d*";

	public MXFieldInteger() {
		setTextFormatter(new TextFormatter<>(change -> change.getControlNewText().matches(PATTERN) ? change : null));
	}
}
