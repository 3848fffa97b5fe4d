/*
 * Combines a PasswordField and a borderless clear button in an AnchorPane; the field fills the
 * pane and the button sits over its right end. The text listener and the focus listener both call
 * setClearButton, so the button appears only while the field is focused and non-empty. Pressing it
 * empties the field and puts focus back there. Prompt text lives in a pane property bound into the
 * field. getTextField exposes the field as a plain TextField.
 */
package io.ixdenor.pc.extend.cashdesk.view;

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
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

/**
 * 密码输入框 清楚图标pane
 */
@SuppressWarnings("restriction")
public class PassworkFieldImagePane extends AnchorPane {

	private Button btnClear;
	private PasswordField textField;
	private StringProperty promptText;
	private boolean isFocused = false;

	public PassworkFieldImagePane() {
		btnClear = new Button();
		textField = new PasswordField();
		// 右键
		textField.setContextMenu(new ContextMenu());
		btnClear.setGraphic(new ImageView(MXResourcesManager
				.getDataImage("input_reset_icon.png")));
		getChildren().add(textField);
		getChildren().add(btnClear);
		btnClear.setCursor(Cursor.HAND);
		// The inline style strips the button's background and padding, so only the icon shows over
		// the field.
		btnClear.setStyle("-fx-background-color: null; -fx-padding: 0;");
		btnClear.setVisible(false);
		// 定位
		AnchorPane.setBottomAnchor(textField, 0d);
		AnchorPane.setLeftAnchor(textField, 0d);
		AnchorPane.setRightAnchor(textField, 0d);
		AnchorPane.setTopAnchor(textField, 0d);

		// The button's anchors come from the field's padding as it stands before the setPadding
		// call below replaces it, plus 10 px on the right.
		AnchorPane.setBottomAnchor(btnClear, textField.getPadding().getTop());
		AnchorPane.setRightAnchor(btnClear, textField.getPadding().getRight() + 10);
		// The field padding below uses the pane's padding at construction. With none set, the
		// field reserves 50 px on the right for the button and 10 px on the left.
		AnchorPane.setTopAnchor(btnClear, textField.getPadding().getBottom());

		// 计算出按钮的大小加上图标宽度 作为预留
		textField.setPadding(new Insets(this.getPadding().getTop(), this.getPadding().getRight() + 50, this
				.getPadding().getBottom(), this.getPadding().getLeft() + 10));

		// 清空
		btnClear.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Clearing triggers the text listener, which hides the button. Requesting focus
				// keeps the caret in the field.
				textField.clear();
				textField.requestFocus();
			}
		});

		// 内容改变监听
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
				// The flag is recorded first; the following isHover test only decides whether to
				// refresh the button now, and skips that while the pointer rests on it so a click
				// there isn't lost.
				isFocused = newValue;
				// 当焦点在按钮上时，焦点还是处于文本框上的
				if (!btnClear.isHover()) {
					setClearButton();
				}
			}
		});

		promptText = new SimpleStringProperty(this, "promptText", "");
		textField.promptTextProperty().bind(promptText);
	}

	private void setClearButton() {
		// For example, text "x" with focus gives a visible button; losing focus or deleting the
		// last character hides it.
		if (!textField.getText().isEmpty() && isFocused) {
			btnClear.setVisible(true);
		} else {
			btnClear.setVisible(false);
		}
	}

	public StringProperty promptText() {
		return promptText;
	}

	public void setPromptText(String promptText) {
		this.promptText().set(promptText);
	}

	public String getPromptText() {
		// Returns "" only when the property is null; after construction it returns the bound
		// value, which starts as "".
		return promptText == null ? "" : promptText.getValue();
	}

	public TextField getTextField() {
		return textField;
	}

	public void setTextField(PasswordField textField) {
		this.textField = textField;
	}

}
