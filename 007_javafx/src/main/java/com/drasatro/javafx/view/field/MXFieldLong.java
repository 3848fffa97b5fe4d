/*
 * A text field that accepts empty text or 1 to 18 digits whose value is at most maxLong.
 */
package com.drasatro.javafx.view.field;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * 只能输入不大于最大值的整数的输入框
 */
public class MXFieldLong extends TextField {

	/**
	 * Limits later edits only; a 19-digit entry is always rejected whatever the limit.
	 */
	private long maxLong = Long.MAX_VALUE;

	public MXFieldLong() {
		setTextFormatter(new TextFormatter<>(change -> {
			String text = change.getControlNewText();
			if (text.isEmpty()) {
				return change;
			}
			// 18 digits always fit in a long
			return text.matches("\\d{1,18}") && Long.parseLong(text) <= maxLong ? change : null;
		}));
	}

	/**
	 * The current text is not checked again, so the new limit applies only to later edits.
	 */
	public void setMaxLong(long maxLong) {
		this.maxLong = maxLong;
	}
}
