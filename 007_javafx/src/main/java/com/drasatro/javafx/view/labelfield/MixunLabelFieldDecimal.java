/*
 * A label field whose input is an MXFieldDecimal, so only non-negative decimals can be typed.
 */
package com.drasatro.javafx.view.labelfield;

import com.drasatro.javafx.view.field.MXFieldDecimal;

/**
 * 标签加小数输入框
 */
public class MixunLabelFieldDecimal extends MixunLabelField {

	public MixunLabelFieldDecimal() {
		super(new MXFieldDecimal());
	}
}
