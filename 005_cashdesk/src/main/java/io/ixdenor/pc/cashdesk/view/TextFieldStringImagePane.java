/*
 * Combines a text field and a clear button in one pane. The field fills the pane, and the button
 * sits over its right edge. The field's right padding is widened so the text runs short of the
 * button. The button shows only while the field is focused and holds text; pressing it empties the
 * field and gives focus back. Focus changes go to an optional FocusListener, and the prompt text
 * is a property of the pane that is bound into the field.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.field.MXFieldInteger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class TextFieldStringImagePane extends AnchorPane {
	private Button btnClear = new Button();
	private TextField textField = new TextField();
	private StringProperty promptText;

	public static interface FocusListener {
		public void onFocus(boolean isFocus);
	}

	private FocusListener focusListener;

	public TextFieldStringImagePane() {
		// Replaces the field's default edit menu with an empty one.
		textField.setContextMenu(new ContextMenu());
		btnClear.setGraphic(new ImageView(MXResourcesManager.getDataImage("input_reset_icon.png")));
		getChildren().add(textField);
		getChildren().add(btnClear);
		btnClear.setCursor(Cursor.HAND);
		btnClear.setStyle("-fx-background-color: null; -fx-padding: 0;");
		// Starts hidden; only the text and focus listeners below make it visible.
		btnClear.setVisible(false);

		AnchorPane.setBottomAnchor(textField, 0d);
		AnchorPane.setLeftAnchor(textField, 0d);
		AnchorPane.setRightAnchor(textField, 0d);
		AnchorPane.setTopAnchor(textField, 0d);

		// The button's vertical anchors come from the field's default padding, read here before
		// the padding is replaced below.
		AnchorPane.setBottomAnchor(btnClear, textField.getPadding().getTop());
		AnchorPane.setRightAnchor(btnClear, textField.getPadding().getRight() + 10);
		AnchorPane.setTopAnchor(btnClear, textField.getPadding().getBottom());

		// Builds on the pane's own padding, which is normally zero at this point. With zero
		// padding this gives insets of 0 top, 50 right, 0 bottom and 10 left, so typed text stops
		// short of the button.
		textField.setPadding(new Insets(getPadding().getTop(), getPadding().getRight() + 50, getPadding().getBottom(),
				getPadding().getLeft() + 10));

		btnClear.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Clearing fires the text listener with an empty value, which hides the button;
				// requestFocus then returns the caret to the field.
				textField.clear();
				textField.requestFocus();
			}
		});

		textField.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Both conditions are needed: text set from code while the field is unfocused
				// leaves the button hidden.
				if (newValue != null && newValue.length() > 0 && textField.isFocused()) {
					btnClear.setVisible(true);
				} else {
					btnClear.setVisible(false);
				}
			}

		});
		textField.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					if (!textField.getText().isEmpty())
						btnClear.setVisible(true);
					if (focusListener != null)
						focusListener.onFocus(newValue);
				} else {
					// If focus moved onto the clear button itself, the button stays visible and
					// the listener is not told, so the press can still complete its action.
					if (!btnClear.isFocused()) {
						btnClear.setVisible(false);
						if (focusListener != null)
							focusListener.onFocus(newValue);
					}
				}
			}

		});
		promptText = new SimpleStringProperty(this, "promptText", "");
		// Binding is one-way, so the prompt must be changed through this pane and not on the field
		// directly.
		textField.promptTextProperty().bind(promptText);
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

	/**
	 * Only reassigns the reference; the child node, listeners and binding from the constructor
	 * stay on the field created there.
	 */
	public void setTextField(MXFieldInteger textField) {
		this.textField = textField;
	}

	public void setFocusListener(FocusListener focusListener) {
		this.focusListener = focusListener;
	}

	public void setText(String text) {
		textField.setText(text);
	}

	public String getText() {
		return textField.getText();
	}

	public void clear() {
		textField.clear();
	}
}
