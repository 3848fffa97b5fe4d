/*
 * Builds a password input: a PasswordField fills the pane, with a lock image on the left and a
 * clear button on the right drawn over it. The clear button is hidden unless the field is focused
 * and holds text; setClearButton decides this from the isFocused flag, which the focus listener
 * keeps current, and it runs on every text change and on focus changes. Clicking the image focuses
 * the field, and clicking the button empties it and refocuses. Prompt text is held in a property
 * of this pane bound to the field's prompt, so callers set it through setPromptText.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.PasswordField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class ImagePassTextFieldPane extends AnchorPane {

	// 图片
	private ImageView imageView;
	// 删除按钮
	private Button btnClear;
	// 文本
	private PasswordField textField;
	// 记录选中状态
	private boolean isFocused = false;
	// 提示文本
	private StringProperty promptText;

	public ImagePassTextFieldPane() {
		getStylesheets().add(MXResourcesManager.getDataCssURL("image_combobox").toExternalForm());

		imageView = new ImageView();
		btnClear = new Button();
		textField = new PasswordField();
		// A ContextMenu with no items replaces the field's default one.
		textField.setContextMenu(new ContextMenu());

		imageView.setImage(MXResourcesManager.getDataImage("login_icon_password.png"));

		btnClear.setGraphic(new ImageView(MXResourcesManager.getDataImage("input_reset_icon.png")));

		// The order of adding sets stacking: the field lies at the bottom, and the image and
		// button sit above it.
		getChildren().add(textField);
		getChildren().add(imageView);
		getChildren().add(btnClear);

		btnClear.setCursor(Cursor.HAND);
		btnClear.setVisible(false);
		AnchorPane.setBottomAnchor(textField, 0.0);
		AnchorPane.setLeftAnchor(textField, 0.0);
		AnchorPane.setRightAnchor(textField, 0.0);
		AnchorPane.setTopAnchor(textField, 0.0);
		AnchorPane.setBottomAnchor(imageView, 10.0);
		AnchorPane.setLeftAnchor(imageView, 10.0);
		AnchorPane.setTopAnchor(imageView, 10.0);
		AnchorPane.setBottomAnchor(btnClear, 10.0);
		AnchorPane.setRightAnchor(btnClear, 10.0);
		AnchorPane.setTopAnchor(btnClear, 10.0);
		// Right padding +50 leaves room for the clear button and left +60 for the image; with zero
		// pane padding the text starts 60 px from the left.
		textField.setPadding(new Insets(getPadding().getTop(), getPadding().getRight() + 50, getPadding().getBottom(),
				getPadding().getLeft() + 60));
		imageView.setOnMouseClicked(new EventHandler<Event>() {
			public void handle(Event event) {
				textField.requestFocus();
			}
		});

		imageView.fitWidthProperty().addListener(new ChangeListener<Number>() {
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// Whenever the image's fit width changes, left padding becomes that width and top
				// and bottom padding drop to zero.
				textField.setPadding(new Insets(0.0D, getPadding().getRight() + 50, 0.0D, imageView.getFitWidth()));
			}
		});
		btnClear.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				// Emptying the text fires the text listener, which hides the button; focus goes
				// back to the field so typing can continue.
				textField.setText("");
				textField.requestFocus();
			}
		});
		textField.textProperty().addListener(new ChangeListener<String>() {
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				setClearButton();
			}
		});
		textField.focusedProperty().addListener(new ChangeListener<Boolean>() {
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				isFocused = newValue.booleanValue();
				// While the pointer is over the clear button, losing focus does not hide it, so a
				// click that moves focus to the button still reaches its action.
				if (!btnClear.isHover()) {
					setClearButton();
				}
			}
		});
		promptText = new SimpleStringProperty(this, "textFieldPromptText", "");
		textField.promptTextProperty().bind(promptText);
	}

	private void setClearButton() {
		// Shown only with both text and focus: "ab" while focused shows the button, and the same
		// text after focus leaves hides it.
		if ((textField.getText().isEmpty()) || (!isFocused)) {
			btnClear.setVisible(false);
		} else {
			btnClear.setVisible(true);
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
