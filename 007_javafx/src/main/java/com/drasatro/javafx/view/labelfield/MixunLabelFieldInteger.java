/*
 * A label field whose input is an MXFieldInteger, so only digits can be typed.
 */
package com.drasatro.javafx.view.labelfield;

import com.drasatro.javafx.view.field.MXFieldInteger;

/**
 * 标签加整数输入框
 */
public class MixunLabelFieldInteger extends MixunLabelField {

	public MixunLabelFieldInteger() {
		super(new MXFieldInteger());
	}
}
