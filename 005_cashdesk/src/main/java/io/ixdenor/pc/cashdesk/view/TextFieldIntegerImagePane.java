/*
 * Provides a whole-number entry field built on MXFieldLong, with an overlaid clear button in an
 * AnchorPane. This pane keeps no focus flag: the text listener checks textField.isFocused()
 * directly. The focus listener shows or hides the button and forwards focus changes to an optional
 * FocusListener. The text listener also rejects any 18-character value whose first two digits
 * exceed 91 by restoring the previous text. Clearing through the button happens only while the
 * field is editable.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.field.MXFieldLong;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

/**
 * 基于长整形的 图标输入框
 *
 */
public class TextFieldIntegerImagePane extends AnchorPane {

    private Button btnClear = new Button();
    private MXFieldLong textField = new MXFieldLong();

    private StringProperty promptText;

    /**
     * Optional callback; while it is null, focus changes are simply not reported.
     */
    private FocusListener focusListener;

    public TextFieldIntegerImagePane() {

        // 添加空菜单，屏蔽系统默认右键
        textField.setContextMenu(new ContextMenu());
        btnClear.setGraphic(new ImageView(MXResourcesManager
                .getDataImage("input_reset_icon.png")));

        getChildren().add(textField);
        getChildren().add(btnClear);
        btnClear.setCursor(Cursor.HAND);
        // Clicking the button leaves focus on the field, so the button stays visible for the click.
        btnClear.setFocusTraversable(false);
        btnClear.setStyle("-fx-background-color: null; -fx-padding: 0;");
        btnClear.setVisible(false);

        AnchorPane.setBottomAnchor(textField, 0.0);
        AnchorPane.setLeftAnchor(textField, 0.0);
        AnchorPane.setRightAnchor(textField, 0.0);
        AnchorPane.setTopAnchor(textField, 0.0);

        AnchorPane.setBottomAnchor(btnClear, textField.getPadding().getTop());
        AnchorPane.setRightAnchor(btnClear, textField.getPadding().getRight() + 10);
        AnchorPane.setTopAnchor(btnClear, textField.getPadding().getBottom());

        // The pane's padding is read once, here. With zero padding the field gets a right inset of
        // 50 for the button and a left inset of 10.
        textField.setPadding(new Insets(getPadding().getTop(), getPadding()
                .getRight() + 50, getPadding().getBottom(), getPadding()
                .getLeft() + 10));

        btnClear.setOnAction(event -> {
            // On a read-only field the press does nothing.
            if (textField.isEditable()) {
                textField.clear();
                textField.requestFocus();
            }
        });

        textField.textProperty().addListener((observable, oldValue, newValue) -> {

            try {
                // The button shows only for non-empty text while the field holds focus, so text
                // set from code on an unfocused field keeps the button hidden.
                if (newValue != null && newValue.length() > 0 && textField.isFocused()) {
                    btnClear.setVisible(true);
                } else {
                    btnClear.setVisible(false);
                }
                //长度等于18时，前两位不允许大于91
                if (newValue != null && newValue.length() == 18 && Long.valueOf(newValue.substring(0, 2)) > 91L) {
                    textField.setText(oldValue);
                }
            } catch (Exception e) {

            }

        });

        promptText = new SimpleStringProperty(this, "promptText", "");
        textField.promptTextProperty().bind(promptText);

        textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                if (!textField.getText().isEmpty()) {
                    btnClear.setVisible(true);
                }
                // Gaining focus is always reported, whether or not the button was shown.
                if (focusListener != null) {
                    focusListener.onFocus(newValue);
                }
            } else {
                // If focus went to the clear button, the button stays visible and no loss is
                // reported to the listener.
                if (!btnClear.isFocused()) {
                    btnClear.setVisible(false);
                    if (focusListener != null) {
                        focusListener.onFocus(newValue);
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
        // The int limit is widened to long and handed to the field.
        textField.setMaxLong(maxInt);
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

    public void setTextField(MXFieldLong textField) {
        this.textField = textField;
    }

    public String getContentTrim() {
        // Trims leading and trailing whitespace from the current text.
        return textField.getText().trim();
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

    /**
     * Receives true when the field gains focus and false when it loses focus to anything other
     * than the clear button.
     */
    public interface FocusListener {
        void onFocus(boolean isFocus);
    }
}
