/*
 * A horizontal box with a label followed by a text field that grows to fill the spare width. Text
 * and prompt accessors go to the field and label accessors go to the label. Subclasses pass a
 * specialised field through the protected constructor.
 */
package com.drasatro.javafx.view.labelfield;

import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * 标签加输入框
 */
public class MixunLabelField extends HBox {

	private final Label label = new Label();
	private final TextField textField;

	public MixunLabelField() {
		this(new TextField());
	}

	protected MixunLabelField(TextField textField) {
		this.textField = textField;
		setAlignment(Pos.CENTER_LEFT);
		setSpacing(8);
		HBox.setHgrow(textField, Priority.ALWAYS);
		getChildren().addAll(label, textField);
	}

	public TextField getTextField() {
		return textField;
	}

	public String getLabelText() {
		return label.getText();
	}

	public void setLabelText(String text) {
		label.setText(text);
	}

	public String getText() {
		return textField.getText();
	}

	public void setText(String text) {
		textField.setText(text);
	}

	public String getPromptText() {
		return textField.getPromptText();
	}

	public void setPromptText(String text) {
		textField.setPromptText(text);
	}

	/**
	 * 输入框获得或失去焦点时调用
	 */
	public void setFocusedListener(Consumer<Boolean> listener) {
		// Each call adds another listener and keeps the earlier ones; the listener gets true when
		// the field gains focus and false when it loses it.
		textField.focusedProperty().addListener((observable, oldValue, newValue) -> listener.accept(newValue));
	}
}
