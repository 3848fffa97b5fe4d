/*
 * Wraps a PasswordField in an AnchorPane, styled from the image_combobox stylesheet, with a clear
 * button laid over its right edge. The field fills the pane and its inner padding keeps typed
 * characters from running under the button. The text listener and the focus listener both call
 * setClearButton, which shows the button only while the field is focused and holds text. Pressing
 * the button empties the field and gives it focus again. Prompt text is a property of the pane,
 * bound one way into the field.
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
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

@SuppressWarnings("restriction")
public class PassTextFieldButton extends AnchorPane {

	private Button btnClear;
	private PasswordField textField;
	private StringProperty promptText;
	/**
	 * Last focus value reported by the field's focus listener, kept so that setClearButton can
	 * combine focus with the current text.
	 */
	private boolean isFocused = false;

	public PassTextFieldButton() {
		this.getStylesheets().add(
				MXResourcesManager.getDataCssURL("image_combobox").toExternalForm());
		this.getStyleClass().add("image-combobox");
		btnClear = new Button();
		textField = new PasswordField();
		// 右键
		textField.setContextMenu(new ContextMenu());
		btnClear.setGraphic(new ImageView(MXResourcesManager.getDataImage("input_reset_icon.png")));
		getChildren().add(textField);
		getChildren().add(btnClear);
		textField.getStyleClass().add("combobox");
		btnClear.setCursor(Cursor.HAND);
		btnClear.setVisible(false);
		// 定位
		AnchorPane.setBottomAnchor(textField, 0d);
		AnchorPane.setLeftAnchor(textField, 0d);
		AnchorPane.setRightAnchor(textField, 0d);
		AnchorPane.setTopAnchor(textField, 0d);

		// The button sits 10 px from the right, top and bottom. The field padding below is
		// computed once from the pane's padding: with none set, the field reserves 50 px on the
		// right and 60 px on the left, and later changes to the pane's padding don't reach it.
		AnchorPane.setBottomAnchor(btnClear, 10d);
		AnchorPane.setRightAnchor(btnClear, 10d);
		AnchorPane.setTopAnchor(btnClear, 10d);

		// 计算出按钮的大小加上图标宽度 作为预留
		textField.setPadding(new Insets(this.getPadding().getTop(), this.getPadding().getRight() + 50, this
				.getPadding().getBottom(), this.getPadding().getLeft() + 60));

		// 清空
		btnClear.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Clearing fires the text listener, which hides the button. Focus is then
				// requested so typing can continue at once.
				textField.clear();
				textField.requestFocus();
			}
		});
		

		// 内容改变监听
		textField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue,
					String newValue) {

				setClearButton();
			}
		});
		textField.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
					Boolean newValue) {
				// The flag is stored even when the update below is skipped, so the next text
				// change still sees the true focus state.
				isFocused = newValue;
				// 当焦点在按钮上时，焦点还是处于文本框上的
				if (!btnClear.isHover()) {
					setClearButton();
				}
			}
		});

		promptText = new SimpleStringProperty(this, "promptText", "");
		// While bound, the field's own prompt can't be set directly. Change it through
		// setPromptText or promptText().
		textField.promptTextProperty().bind(promptText);
	}

	private void setClearButton() {
		// Both conditions must hold. For example, "abc" with focus shows the button; "abc" without
		// focus, or an empty field with focus, hides it.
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
		this.promptText().set(promptText);
	}

	public String getPromptText() {
		// Returns "" only if the property is null; after construction it holds the bound value,
		// which starts as "".
		return promptText == null ? "" : promptText.getValue();
	}
}
