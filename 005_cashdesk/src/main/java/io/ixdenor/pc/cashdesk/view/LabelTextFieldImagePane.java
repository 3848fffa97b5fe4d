/*
 * Builds a text input: a TextField fills the pane, with a Label drawn over its left part and a
 * clear button on its right. After each layout pass, layoutChildren widens the field's left
 * padding once the label's width is known. The clear button shows only when the field is focused,
 * holds text and is editable; setClearButton checks this on text changes and on focus changes,
 * using the isFocused flag kept by the focus listener. Prompt and label text live in properties of
 * this pane that are bound to the field and the label.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class LabelTextFieldImagePane extends AnchorPane {

	private Label label;
	private Button btnClear;
	private TextField textField;
	private StringProperty promptText;
	private SimpleStringProperty labelText;
	protected Insets textFieldPadding;
	private boolean isFocused = false;

	public LabelTextFieldImagePane() {
		label = new Label();
		btnClear = new Button();
		textField = new TextField();
		textField.setContextMenu(new ContextMenu());

		btnClear.setGraphic(new ImageView(MXResourcesManager.getDataImage("input_reset_icon.png")));

		getChildren().add(textField);
		getChildren().add(label);
		getChildren().add(btnClear);

		btnClear.setCursor(Cursor.HAND);
		// With no background and no padding, only the reset icon shows.
		btnClear.setStyle("-fx-background-color: null; -fx-padding: 0;");

		btnClear.setVisible(false);
		AnchorPane.setBottomAnchor(textField, 0.0);
		AnchorPane.setLeftAnchor(textField, 0.0);
		AnchorPane.setRightAnchor(textField, 0.0);
		AnchorPane.setTopAnchor(textField, 0.0);
		AnchorPane.setBottomAnchor(label, 0.0);
		AnchorPane.setLeftAnchor(label, 10.0);
		AnchorPane.setTopAnchor(label, 0.0);
		// These anchors read the field's padding before it is replaced below, so they use its
		// initial values.
		AnchorPane.setBottomAnchor(btnClear, textField.getPadding().getTop());
		AnchorPane.setRightAnchor(btnClear, textField.getPadding().getRight() + 10);
		AnchorPane.setTopAnchor(btnClear, textField.getPadding().getBottom());
		// Right padding +50 reserves room for the clear button; the left side is widened later in
		// layoutChildren to fit the label.
		textField.setPadding(new Insets(getPadding().getTop(), getPadding().getRight() + 50, getPadding().getBottom(),
				getPadding().getLeft()));

		btnClear.setOnAction((event) -> {
			textField.clear();
			textField.requestFocus();
		});

		// 输入框内容变化监听器
		textField.textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				setClearButton();
			} catch (Exception e) {
			}
		});

		// 输入框焦点变化监听器
		textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
			isFocused = newValue.booleanValue();
			// While the pointer is over the clear button, losing focus does not hide it, so a
			// click that moves focus to the button still clears the field.
			if (!btnClear.isHover()) {
				setClearButton();
			}

		});

		promptText = new SimpleStringProperty(this, "promptText", "");
		textField.promptTextProperty().bind(promptText);

		labelText = new SimpleStringProperty(this, "labelText", "");
		label.textProperty().bind(labelText);
	}

	private void setClearButton() {
		// The button is also hidden for a non-editable field: focused with text "12" but not
		// editable, it stays hidden.
		if (textField.getText().isEmpty() || !isFocused || !textField.isEditable()) {
			btnClear.setVisible(false);
		} else {
			btnClear.setVisible(true);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Left padding only grows when it is below the label width, by adding that width: 0 with a
		// 50 px label becomes 50, and on the next pass 50 is not below 50, so it stays.
		textFieldPadding = textField.getPadding();
		if (textField.getPadding().getLeft() < label.getWidth()) {
			textField.setPadding(new Insets(textFieldPadding.getTop(), textFieldPadding.getRight(),
					textFieldPadding.getBottom(), textFieldPadding.getLeft() + label.getWidth()));
		}
	}

	public StringProperty promptText() {
		return promptText;
	}

	public void setPromptText(String promptText) {
		promptText().set(promptText);
	}

	public String getPromptText() {
		return promptText == null ? "" : promptText.getValue();
	}

	public TextField getTextField() {
		return textField;
	}

	public void setTextField(TextField textField) {
		this.textField = textField;
	}

	public final StringProperty LabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		LabelText().set(labelText);
	}

	public String getLabelText() {
		return labelText == null ? "" : labelText.getValue();
	}

}
