/*
 * Wraps a PasswordField in an AnchorPane with a clear button drawn over its right edge. The button
 * is shown only while the field has focus and holds text. Listeners on the field's text and focus
 * both call setClearButton, which reads the isFocused flag that the focus listener keeps. Pressing
 * the button empties the field and returns focus to it. The prompt text is held by this pane and
 * bound one way onto the field.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;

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
import javafx.scene.control.PasswordField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

/**
 * 密码输入框，带清除按钮
 */
public class PassTextFieldButton extends AnchorPane {

	private Button btnClear;
	private PasswordField textField;

	private StringProperty promptText;

	/**
	 * Mirrors the field's focus state; only the focus listener writes it, and setClearButton reads
	 * it.
	 */
	private boolean isFocused = false;

	public PassTextFieldButton() {
		getStylesheets().add(
				MXResourcesManager.getDataCssURL("image_combobox")
						.toExternalForm());
		getStyleClass().add("image-combobox");

		btnClear = new Button();
		textField = new PasswordField();
		// 添加空菜单，屏蔽系统默认右键
		textField.setContextMenu(new ContextMenu());
		btnClear.setGraphic(new ImageView(MXResourcesManager
				.getDataImage("input_reset_icon.png")));

		getChildren().add(textField);
		getChildren().add(btnClear);
		textField.getStyleClass().add("combobox");
		btnClear.setCursor(Cursor.HAND);
		btnClear.setVisible(false);

		AnchorPane.setBottomAnchor(textField, 0.0);
		AnchorPane.setLeftAnchor(textField, 0.0);
		AnchorPane.setRightAnchor(textField, 0.0);
		AnchorPane.setTopAnchor(textField, 0.0);

		// With no left anchor, the button sits 10 from the right and is stretched to the pane
		// height minus 10 above and below.
		AnchorPane.setBottomAnchor(btnClear, 10.0);
		AnchorPane.setRightAnchor(btnClear, 10.0);
		AnchorPane.setTopAnchor(btnClear, 10.0);

		// Reads the pane's padding as it is at construction, so later padding changes on the pane
		// do not reach the field. The extra 50 on the right keeps typed characters out from under
		// the button.
		textField.setPadding(new Insets(getPadding().getTop(), getPadding()
				.getRight() + 50, getPadding().getBottom(), getPadding()
				.getLeft() + 60));

		btnClear.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				textField.clear();
				textField.requestFocus();
			}
		});

		textField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				setClearButton();
			}
		});

		textField.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {
				isFocused = newValue;

				// When focus leaves because the button itself is being pressed, the pointer is
				// over it, so the hide is skipped. The button then stays shown long enough for its
				// action to run, and that action refocuses the field.
				if (!btnClear.isHover()) {
					setClearButton();
				}
			}
		});

		promptText = new SimpleStringProperty(this, "promptText", "");
		// One-way binding: the field's prompt follows promptText, so setting the field's prompt
		// directly would throw while it is bound.
		textField.promptTextProperty().bind(promptText);
	}

	private void setClearButton() {
		if (!textField.getText().isEmpty() && isFocused) {
			btnClear.setVisible(true);
		} else {
			btnClear.setVisible(false);
		}
	}

	public PasswordField getTextField() {
		return textField;
	}

	public void setTextField(PasswordField textField) {
		this.textField = textField;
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

}
