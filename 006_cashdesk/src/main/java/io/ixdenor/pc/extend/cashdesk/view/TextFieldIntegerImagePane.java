/*
 * Places a whole-number field (MXFieldLong) in an AnchorPane with a borderless clear button over
 * its right side. The text listener updates the button and undoes an 18-character entry whose
 * first two characters parse above 91. The focus listener also updates the button and reports
 * focus gains and losses to an optional FocusListener. The prompt is a pane property bound into
 * the field. The remaining methods pass text, focus, clearing and the maximum value through to the
 * field.
 */
package io.ixdenor.pc.extend.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.field.MXFieldLong;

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

/**
 * 白色输入框 整数框
 * 
 */
public class TextFieldIntegerImagePane extends AnchorPane {

	private Button btnClear = new Button();
	private MXFieldLong textField = new MXFieldLong();
	private StringProperty promptText;
	/**
	 * Optional callback for focus changes; while it is null, focus changes only affect the button.
	 */
	private FocusListener focusListener;

	public TextFieldIntegerImagePane() {
		// 右键快捷键菜单默认不显示
		textField.setContextMenu(new ContextMenu());
		btnClear.setGraphic(new ImageView(MXResourcesManager.getDataImage("input_reset_icon.png")));
		getChildren().add(textField);
		getChildren().add(btnClear);
		btnClear.setCursor(Cursor.HAND);
		btnClear.setStyle("-fx-background-color: null; -fx-padding: 0;");
		btnClear.setVisible(false);
		AnchorPane.setBottomAnchor(textField, 0.0);
		AnchorPane.setLeftAnchor(textField, 0.0);
		AnchorPane.setRightAnchor(textField, 0.0);
		AnchorPane.setTopAnchor(textField, 0.0);

		// These anchors use the field's padding before the setPadding call below replaces it, plus
		// 10 px on the right.
		AnchorPane.setBottomAnchor(btnClear, this.textField.getPadding().getTop());
		AnchorPane.setRightAnchor(btnClear, this.textField.getPadding().getRight() + 10.0);
		AnchorPane.setTopAnchor(btnClear, this.textField.getPadding().getBottom());
		// The reserve comes from the pane's padding at construction: with none set, 50 px on the
		// right for the button and 10 px on the left.
		textField.setPadding(new Insets(this.getPadding().getTop(), this.getPadding().getRight() + 50, this
				.getPadding().getBottom(), this.getPadding().getLeft() + 10));

		// 清空
		btnClear.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Clearing fires the text listener, which hides the button because the new text is
				// empty; focus is then requested again.
				textField.clear();
				textField.requestFocus();
			}
		});

		// 内容改变监听
		textField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Reads the field's live focus state rather than a stored flag: typing while
				// focused shows the button, and emptying the field hides it.
				if (newValue != null && newValue.length() > 0 && textField.isFocused()) {
					btnClear.setVisible(true);
				} else {
					btnClear.setVisible(false);
				}
				try {
					// When the text reaches exactly 18 characters, its first two characters are
					// parsed. A value above 91 restores the old text: an entry starting "95" is
					// reverted, while one starting "11" stays. Restoring re-runs this listener
					// with the old text. If the two characters don't parse, the exception is
					// swallowed and the text is kept.
					if (newValue != null && newValue.length() == 18) {
						Long province = Long.valueOf(newValue.substring(0, 2));// 获取前两位
						if (province > 91l) {
							textField.setText(oldValue);
						}
					}
				} catch (NumberFormatException e) {
				}
			}
		});

		// 设置提示
		promptText = new SimpleStringProperty(this, "promptText", "");
		// While bound, the field's prompt can only change through this pane's property.
		textField.promptTextProperty().bind(promptText);

		textField.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// On gaining focus, the button appears only if there is text, and the listener, if
				// set, receives true.
				if (newValue) { // 获得焦点
					if (!textField.getText().isEmpty()) {
						btnClear.setVisible(true);
					}
					if (focusListener != null) {
						focusListener.onFocus(newValue);
					}
				} else {
					// On losing focus, nothing happens while the clear button holds focus.
					// Otherwise the button hides and the listener, if set, receives false.
					if (!btnClear.isFocused()) {
						btnClear.setVisible(false);
						if (focusListener != null) {
							focusListener.onFocus(newValue);
						}
					}
				}
			}
		});
	}

	public void setFocusListener(FocusListener focusListener) {
		this.focusListener = focusListener;
	}


	@Override
	public void requestFocus() {
		textField.requestFocus();
	}

	public void setMaxInt(int maxInt) {
		// The int widens to long for the field's limit.
		textField.setMaxLong(maxInt);
	}

	public StringProperty promptText() {
		return promptText;
	}

	public void setPromptText(String promptText) {
		this.promptText().set(promptText);
	}

	public String getPromptText() {
		return promptText == null ? "" : promptText.getValue();
	}

	public TextField getTextField() {
		return textField;
	}

	public void setTextField(MXFieldLong textField) {
		this.textField = textField;
	}
	
	

	/**
	 * Returns the text with surrounding whitespace removed; the field's own text is unchanged.
	 */
	public String getContentTrim() {
		return textField.getText().trim();
	}

	public void setText(String text) {
		this.textField.setText(text);
	}
	public String getText() {
		return this.textField.getText();
	}
	
	public void clear() {
		textField.clear();
	}
	/**
	 * Receives true when the field gains focus and false when it loses focus. A loss that occurs
	 * while the clear button is focused isn't reported.
	 */
	public interface FocusListener {
		void onFocus(boolean onFocus);
	}
}
